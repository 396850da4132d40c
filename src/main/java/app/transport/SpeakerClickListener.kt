/*
 * Speaks this listener's fixed text through the page's activity when the view is clicked, then
 * writes that text to the log under a tts tag.
 */
package app.transport

import android.view.View
import app.ui.SpecialEffectsUtils

class SpeakerClickListener(
    private val page: TransportInfoView, private val speech: String, private val action: Int): View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Only the speech text varies between listeners; the flag, empty string and null
                // are the same on every click.
                page.activity.speak(page.activity, speech, true, "", null)
                SpecialEffectsUtils.logConcat("[tts] Click on Speaker | speech: ", speech)

            }
            else -> {
                page.activity.speak(page.activity, speech, true, "", null)
                SpecialEffectsUtils.logConcat("[tts] Click on Speaker | speech: ", speech)

            }
        }
    }
}
