/*
 * Completion callback that clears owner.isAnnouncing in both cases; when speakNext is false it
 * also schedules speakUnspoken(false) on the activity after 1000 ms.
 */
package app.announcement

import app.util2.UiHelper

class SpeechFinishCallback(private val speakNext: Boolean, private val owner: AnnouncementView) :
    () -> Unit {
    override fun invoke() {
        if (speakNext) {
            UiHelper.logDebug("Announcement speak next")
            owner.isAnnouncing = false
        } else {
            UiHelper.logDebug("Announcement speak finish")
            owner.isAnnouncing = false
            owner.activity.runDelayed(1000L) {
                owner.speakUnspoken(false)
            }
        }
    }
}
