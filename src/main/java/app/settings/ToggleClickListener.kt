/*
 * Handles every click on the voiceover settings screen, with the action picked by the index given
 * at creation. Index 0 closes the settings subview and refreshes the settings view. Each other
 * index flips one Main flag and saves it under a preference key that matches the flag's name.
 * After saving, index 1 shows or hides the activity's voiceover button, and all other indexes call
 * updateSwitches so every switch matches Main again.
 */
package app.settings

import android.view.View
import app.util2.UiHelper
import com.galbefen.Main

class ToggleClickListener(b: SettingsVoiceoverView, index: Int) : View.OnClickListener {
    val owner = b
    val index = index

    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                owner.activity.closeSettingSubview()
                // Unlike the car park listener, this back action refreshes the settings view but
                // not its list.
                owner.activity.getSettingView().refresh()
            }

            1 -> {
                Main.voiceoverEnable = !Main.voiceoverEnable
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "voiceoverEnable",
                    Main.voiceoverEnable
                )
                // Does not call updateSwitches. Instead it sets the voiceover button to VISIBLE or
                // to GONE, and GONE also removes the button from the layout.
                if (Main.voiceoverEnable) {
                    owner.activity.getVoiceoverController().getVoiceoverButton().visibility = View.VISIBLE
                } else {
                    owner.activity.getVoiceoverController().getVoiceoverButton().visibility = View.GONE
                }
            }

            2 -> {
                Main.speakAutoMaster = !Main.speakAutoMaster
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "speakAutoMaster",
                    Main.speakAutoMaster
                )
                // updateSwitches re-reads all seven flags, so every switch matches Main after the
                // toggle is saved.
                owner.updateSwitches()
            }

            3 -> {
                Main.speakRoadIncident = !Main.speakRoadIncident
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "speakRoadIncident",
                    Main.speakRoadIncident
                )
                owner.updateSwitches()
            }

            4 -> {
                Main.speakHeavyTraffic = !Main.speakHeavyTraffic
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "speakHeavyTraffic",
                    Main.speakHeavyTraffic
                )
                owner.updateSwitches()
            }

            5 -> {
                Main.speakRailwayIncident = !Main.speakRailwayIncident
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "speakRailwayIncident",
                    Main.speakRailwayIncident
                )
                owner.updateSwitches()
            }

            6 -> {
                Main.speakOtherNews = !Main.speakOtherNews
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "speakOtherNews",
                    Main.speakOtherNews
                )
                owner.updateSwitches()
            }

            else -> {
                // Index 7 and any index not handled above land here and toggle speakWeather.
                Main.speakWeather = !Main.speakWeather
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "speakWeather",
                    Main.speakWeather
                )
                owner.updateSwitches()
            }
        }
    }
}
