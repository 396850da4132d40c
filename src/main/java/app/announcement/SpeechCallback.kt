/*
 * Speech-completion callback whose kind picks the follow-up: kind 0 logs the state and advances to
 * the next announcement, and any other kind calls speakUnspoken(false).
 */
package app.announcement

import app.util2.UiHelper

class SpeechCallback(private val owner: AnnouncementView, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                UiHelper.logDebug("Finished TTS: state: ${AnnouncementView.stateMap}")
                owner.nextAnnouncement()
            }
            else -> {
                owner.speakUnspoken(false)
            }
        }
    }
}
