/*
 * Logs a fixed announcement JSONException message through UiHelper whenever invoked.
 */
package app.settings

import app.util2.UiHelper

object AnnouncementErrorHandler : () -> Unit {
    override fun invoke() {
        UiHelper.printLog("Error: Announcement JSONException")
    }
}
