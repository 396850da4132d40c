/*
 * Toggles one public-transport filter flag held on Main and saves its new value to shared
 * preferences under a matching key. The branch number fixed at construction chooses the flag. Each
 * click flips the flag in memory first and then stores the flipped value, so after every click the
 * stored value matches Main. The host sheet is used only to supply the activity for the preference
 * write.
 */
package app.clicks

import android.view.View
import app.util2.UiHelper
import com.galbefen.Main

/**
 * branch selects which flag a click toggles. Values 0 to 13 each map to one flag, and any other
 * value, including a negative one, falls through to the MTR flag.
 */
class FilterToggleListener(
    private val host: NearbyTypeSheet,
    private val branch: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each click inverts the current value rather than setting it, so two clicks on the same
        // listener restore the starting state; for example, filterBus goes from true to false and
        // back to true.
        when (branch) {
            0 -> {
                Main.filterLrt = !Main.filterLrt
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-LRT-Filter", Main.filterLrt)
            }
            1 -> {
                Main.filterFerry = !Main.filterFerry
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Ferry-Filter", Main.filterFerry)
            }
            2 -> {
                Main.filterTram = !Main.filterTram
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Tram-Filter", Main.filterTram)
            }
            3 -> {
                Main.filterPeakTram = !Main.filterPeakTram
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Peak-Tram-Filter", Main.filterPeakTram)
            }
            4 -> {
                Main.filterResidentsService = !Main.filterResidentsService
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Residents-Service-Filter", Main.filterResidentsService)
            }
            5 -> {
                Main.filterCrossHarborTaxi = !Main.filterCrossHarborTaxi
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Cross-Harbor-Taxi-Filter", Main.filterCrossHarborTaxi)
            }
            6 -> {
                Main.filterTaxiUrban = !Main.filterTaxiUrban
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Urban-Filter", Main.filterTaxiUrban)
            }
            7 -> {
                Main.filterTaxiNt = !Main.filterTaxiNt
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-NT-Filter", Main.filterTaxiNt)
            }
            8 -> {
                Main.ntUrbanTaxiFilter = !Main.ntUrbanTaxiFilter
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-NT-Urban-Filter", Main.ntUrbanTaxiFilter)
            }
            9 -> {
                Main.filterTaxiLantau = !Main.filterTaxiLantau
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Lantau-Filter", Main.filterTaxiLantau)
            }
            // Branch 10 toggles the same flag and key as branch 5, so listeners built with either
            // number both act on filterCrossHarborTaxi.
            10 -> {
                Main.filterCrossHarborTaxi = !Main.filterCrossHarborTaxi
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Cross-Harbor-Taxi-Filter", Main.filterCrossHarborTaxi)
            }
            11 -> {
                Main.filterTaxiFleet = !Main.filterTaxiFleet
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Fleet-Filter", Main.filterTaxiFleet)
            }
            12 -> {
                Main.filterBus = !Main.filterBus
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Bus-Filter", Main.filterBus)
            }
            13 -> {
                Main.filterGmb = !Main.filterGmb
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-GMB-Filter", Main.filterGmb)
            }
            else -> {
                Main.filterMtr = !Main.filterMtr
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-MTR-Filter", Main.filterMtr)
            }
        }
    }
}
