/*
 * Turns a switch change into an in-memory flag on Main plus a stored boolean preference, so the
 * map layer's setting survives restarts. The listener is built with the RideMapLayer that supplies
 * the activity used as the preferences context, and with a fixed integer that selects which flag
 * and key pair it writes. Nothing is read back or returned, and the same value goes to both places
 * on every callback.
 */
package app.maplayer2

import android.widget.CompoundButton
import app.util2.UiHelper
import com.galbefen.Main

// Stores the switch state in Main and persists it under the preference key chosen by position.
class FilterToggleListener(val host: RideMapLayer, val position: Int) : CompoundButton.OnCheckedChangeListener {
    /**
     * Invoked by CompoundButton with the switch's new checked value; the view argument is not
     * consulted, so behaviour depends only on position and newState.
     */
    override fun onCheckedChanged(view: CompoundButton, newState: Boolean) {
        // Position is set once in the constructor, so a listener instance always updates the same
        // pair; a switch given the wrong position silently toggles another setting.
        when (position) {
            0 -> {
                // The Main flag is set before the preference write, so code reading Main sees the
                // new value as soon as this callback runs.
                Main.ptBusFilterEnable = newState
                // The string is the stored preference name; changing it makes the previously saved
                // value unreachable under the new key.
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Bus-Filter", newState)
            }
            1 -> {
                Main.ptFerryEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Ferry", newState)
            }
            2 -> {
                Main.ptGmbFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-GMB-Filter", newState)
            }
            3 -> {
                Main.ptTramEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Tram", newState)
            }
            4 -> {
                Main.ptPeakTramEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Peak-Tram", newState)
            }
            5 -> {
                Main.ptResidentsServiceEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Residents-Service", newState)
            }
            6 -> {
                Main.ptCrossHarborTaxiEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Cross-Harbor-Taxi", newState)
            }
            7 -> {
                Main.ptTaxiUrbanEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Urban", newState)
            }
            8 -> {
                Main.ptTaxiNtEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-NT", newState)
            }
            9 -> {
                Main.ptCrossHarborTaxiEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Cross-Harbor-Taxi", newState)
            }
            10 -> {
                Main.ptTaxiLantauEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Lantau", newState)
            }
            11 -> {
                Main.ptTaxiNtFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-NT-Filter", newState)
            }
            12 -> {
                Main.ptTaxiNtUrbanEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-NT-Urban", newState)
            }
            13 -> {
                Main.ptTaxiFleetEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Fleet", newState)
            }
            14 -> {
                // MTR and LRT filters are set here at 14 and 17, while the matching MTR and LRT
                // enable flags are written by RailToggleListener instead.
                Main.ptMtrFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-MTR-Filter", newState)
            }
            15 -> {
                Main.ptRoutingBusEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Routing-Bus", newState)
            }
            16 -> {
                Main.ptRoutingGmbEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Routing-Gmb", newState)
            }
            17 -> {
                Main.ptLrtFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-LRT-Filter", newState)
            }
            18 -> {
                Main.ptFerryFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Ferry-Filter", newState)
            }
            19 -> {
                Main.ptTramFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Tram-Filter", newState)
            }
            20 -> {
                Main.ptPeakTramFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Peak-Tram-Filter", newState)
            }
            21 -> {
                Main.ptResidentsServiceFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Residents-Service-Filter", newState)
            }
            22 -> {
                Main.ptCrossHarborTaxiFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Cross-Harbor-Taxi-Filter", newState)
            }
            23 -> {
                Main.ptCrossHarborTaxiFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Cross-Harbor-Taxi-Filter", newState)
            }
            24 -> {
                Main.ptTaxiUrbanFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Urban-Filter", newState)
            }
            25 -> {
                Main.ptTaxiLantauFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Lantau-Filter", newState)
            }
            26 -> {
                Main.ptTaxiNtUrbanFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-NT-Urban-Filter", newState)
            }
            27 -> {
                Main.ptTaxiFleetFilterEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Taxi-Fleet-Filter", newState)
            }
            // The enable and filter flags for one mode are not at adjacent positions: the bus
            // filter is 0 and bus enable is 28, and the GMB filter is 2 while GMB enable is the
            // fallback branch.
            28 -> {
                Main.ptBusEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-Bus", newState)
            }
            else -> {
                // Any position not listed, such as 29 or -1, falls through to here and writes the
                // GMB flag under PT-GMB, so an out-of-range position is not rejected.
                Main.ptGmbEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-GMB", newState)
            }
        }
    }
}
