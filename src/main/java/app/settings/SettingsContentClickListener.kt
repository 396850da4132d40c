/*
 * Handles clicks on the car park settings screen, with the action chosen by the index given at
 * creation. Index 0 closes the settings subview, then refreshes the settings view and its list.
 * Every other index flips Main.shortTermParkPrivate, saves it under the preference key
 * "shortTermParkPrivate" and asks the owner to redraw its icons.
 */
package app.settings

import android.view.View
import app.util2.UiHelper
import com.galbefen.Main

class SettingsContentClickListener(b: SettingCarparkView, index: Int) : View.OnClickListener {
    val owner = b
    val index = index
    override fun onClick(view: View) {
        when (index) {
            0 -> {
                owner.activity.closeSettingSubview()
                // Both refresh calls go to the settings view fetched from the activity after the
                // subview is closed.
                owner.activity.getSettingView().refresh()
                owner.activity.getSettingView().refreshList()
            }

            1 -> {
                // This branch and the else branch do the same thing, so index 1 and any other
                // nonzero index toggle the same flag.
                Main.shortTermParkPrivate = !Main.shortTermParkPrivate
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "shortTermParkPrivate",
                    Main.shortTermParkPrivate
                )
                // Redraws the icons after the flag is saved, so the screen shows the new value.
                owner.updateIcons()
            }

            else -> {
                Main.shortTermParkPrivate = !Main.shortTermParkPrivate
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "shortTermParkPrivate",
                    Main.shortTermParkPrivate
                )
                owner.updateIcons()
            }
        }
    }
}
