/*
 * Runs one push-setting action per click, picked by the action code fixed at construction: open a
 * time picker for one of two slots, save, go back, or remove the push.
 */
package app.bookmark3

import android.view.View
import app.util2.UiHelper

internal class RouteStopPushClickListener(
    private val owner: RouteStopPushSettingView,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            1 -> {
                // Codes 1 and 2 open the picker on the first or second time value view.
                val time = owner.mainLayout.routeStopPushSettingTimeValue1
                owner.showTimePicker(time)
            }
            2 -> {
                val time = owner.mainLayout.routeStopPushSettingTimeValue2
                owner.showTimePicker(time)
            }
            3 -> {
                // Codes 3 and 4 both save the settings.
                owner.saveSettings()
            }
            4 -> {
                owner.saveSettings()
            }
            0 -> {
                // Left (back) button closes the push setting view
                owner.activity.goBack()
            }
            else -> {
                // Any code outside 0 to 4 removes the push keyed by the route id as a string, then
                // goes back.
                val routeStopPushId = owner.routeId.toString()
                val mainActivity = owner.activity
                UiHelper.removeRouteStopPush(mainActivity, routeStopPushId)
                mainActivity.goBack()
            }
        }
    }
}
