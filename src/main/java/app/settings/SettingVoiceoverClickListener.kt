/*
 * Handles voiceover screen clicks. Index 0 goes back and refreshes the settings view. Index 1
 * enables voiceover and any other index disables it; both save the value and redraw the check
 * icons.
 */
package app.settings

import android.view.View
import com.galbefen.Main
import app.util2.UiHelper

class SettingVoiceoverClickListener(
	val activity: SettingSpeakView,
	val itemIndex: Int
) : View.OnClickListener {

	override fun onClick(v: View?) {
		when (itemIndex) {
			0 -> {
				activity.c.apply{
					goBack()
					getSettingView().refresh()
				}
			}
			1 -> {
				// Sets rather than toggles, so tapping the same row twice leaves the value
				// unchanged.
				Main.voiceoverEnable = true
				UiHelper.setSharedPreferencesBoolean(activity.c, "voiceoverEnable", true)
				activity.updateVoiceoverState()
			}
			else -> {
				Main.voiceoverEnable = false
				UiHelper.setSharedPreferencesBoolean(activity.c, "voiceoverEnable", false)
				activity.updateVoiceoverState()
			}
		}
	}
}
