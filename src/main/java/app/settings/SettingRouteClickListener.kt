/*
 * Handles clicks on the route setting rows. Index 0 goes back and refreshes the settings view. Any
 * other index flips Main.showRouteLine and saves the new value.
 */
package app.settings

import android.view.View
import com.galbefen.Main
import com.galbefen.MainActivity
import app.screens.ActivityHolder
import app.util2.UiHelper

class SettingRouteClickListener(
	val activity: ActivityHolder,
	val itemIndex: Int
	) : View.OnClickListener {

	override fun onClick(v: View?) {
		when (itemIndex) {
			0 -> {
				(activity.host as MainActivity).apply{
					// The setting view is refreshed after navigating back, so it shows any changed
					// values.
					goBack()
					getSettingView().refresh()
				}
			}
			else -> {
				Main.showRouteLine = !Main.showRouteLine
				UiHelper.setSharedPreferencesBoolean(activity.host as MainActivity, "showRouteLine", Main.showRouteLine)
			}
		}
	}
}
