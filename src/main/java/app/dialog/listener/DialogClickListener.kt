/*
 * Handles clicks in the taxi type sheet. Each action code either flips one global taxi flag in
 * Main and saves its new value, or applies the filter and closes the sheet. The flags change at
 * once, but this class calls applyTaxiTypeFilter only under action 0.
 */
package app.dialog.listener

import android.view.View
import app.clicks.NearbyTypeSheet
import com.galbefen.Main
import app.util2.UiHelper

/**
 * ## (`Int`) 0
 *
 * Close button of the dialog.
 * Closes the dialog.
 *
 * ## Other values
 *
 * Toggles one of the taxi options and stores it under its preference key.
 */

class DialogClickListener(private val owner: NearbyTypeSheet, private val action: Int) : View.OnClickListener {
    public override fun onClick(view: View) {
        when (this.action) {
            0 -> {
                owner.activity.taxiView().applyTaxiTypeFilter()
                owner.dialog.dismiss()
            }

            1 -> {
                // The flag is flipped first and the new value is stored: if it was true it becomes
                // false, and false is saved under its key.
                Main.crossHarborTaxiEnabled = !Main.crossHarborTaxiEnabled
                UiHelper.setSharedPreferencesBoolean(owner.activity, "TV-Cross-Harbor-Taxi", Main.crossHarborTaxiEnabled)
            }

            2 -> {
                Main.urbanTaxiEnabled = !Main.urbanTaxiEnabled
                UiHelper.setSharedPreferencesBoolean(owner.activity, "TV-Taxi-Urban", Main.urbanTaxiEnabled)
            }

            3 -> {
                Main.ntTaxiEnabled = !Main.ntTaxiEnabled
                UiHelper.setSharedPreferencesBoolean(owner.activity, "TV-Taxi-NT", Main.ntTaxiEnabled)
            }

            4 -> {
                Main.ntUrbanTaxiEnabled = !Main.ntUrbanTaxiEnabled
                UiHelper.setSharedPreferencesBoolean(owner.activity, "TV-Taxi-NT-Urban", Main.ntUrbanTaxiEnabled)
            }

            5 -> {
                Main.lantauTaxiEnabled = !Main.lantauTaxiEnabled
                UiHelper.setSharedPreferencesBoolean(owner.activity, "TV-Taxi-Lantau", Main.lantauTaxiEnabled)
            }

            else -> {
                // Any action outside 0 to 5, negatives and 6 or more included, lands here and
                // toggles showFleetTaxi.
                Main.showFleetTaxi = !Main.showFleetTaxi
                UiHelper.setSharedPreferencesBoolean(owner.activity, "TV-Fleet-Taxi", Main.showFleetTaxi)
            }
        }
    }
}
