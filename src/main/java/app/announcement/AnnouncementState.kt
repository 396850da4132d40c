/*
 * Recomputes the voiceCompleted and textCompleted flags in the shared AnnouncementView.stateMap
 * for one announcement, combining global settings with the stored voiceCompleted column.
 */
package app.announcement

import com.galbefen.Main
import app.util2.UiHelper

object AnnouncementState {
    fun refreshVoiceState(id: String) {
        // The item starts as done when other-news speech is off or the device check has passed.
        AnnouncementView.stateMap["voiceCompleted"] = !Main.newsOnOtherEnable || Main.isDeviceChecked
        AnnouncementView.stateMap["textCompleted"] = false
        if (id != "") AnnouncementView.stateMap["id"] = id
        if (AnnouncementView.stateMap["id"] as String != "") {
            // The stored id goes through toInt, so a non-numeric id throws NumberFormatException;
            // an empty incoming id reuses the one already stored.
            val br =
                UiHelper.executeSql(
                    "SELECT 1 FROM em_announcement WHERE id = ? AND lang = ? AND voiceCompleted = 'Y'",
                    arrayListOf(
                        hashMapOf('s' to (AnnouncementView.stateMap["id"] as String).toInt().toString()),
                        hashMapOf('s' to Main.languageCode)
                    )
                )
            AnnouncementView.stateMap["voiceCompleted"] = br.size != 0 || AnnouncementView.stateMap["voiceCompleted"] as Boolean
        }
    }
}
