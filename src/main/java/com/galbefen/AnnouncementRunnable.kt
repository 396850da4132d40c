/*
 * Fetches announcements on the activity's coroutine scope, hides the announcement container when
 * the list is empty and otherwise shows it, using setData the first time and updateData
 * afterwards. When the fetch coroutine finishes, whatever the outcome, it reposts itself on the
 * activity's handler, so the check repeats.
 */
package com.galbefen

import android.view.View
import announcement.AnnouncementRepository
import kotlinx.coroutines.launch

class AnnouncementRunnable(private val activity: MainActivity): Runnable {

    override fun run() {
        MainActivity.activityScope(activity).launch {
            AnnouncementRepository.fetch(activity, { announcements ->
                if (announcements.size == 0) {
                    activity.announcementSection().announcementViewContainer.visibility = View.GONE
                } else {
                    activity.announcementSection().announcementViewContainer.visibility = View.VISIBLE
                    // isLoaded decides between the first fill and an in-place refresh of an
                    // already loaded section.
                    if (!activity.announcementSection().isLoaded) {
                        activity.announcementSection().setData(announcements)
                    } else {
                        activity.announcementSection().updateData(announcements)
                    }
                }
            }, {
                AppHelper.log("MainActivity", "Error: Announcement JSONException")
            })
        }.invokeOnCompletion {
            AppHelper.log("MainActivity", "Annoc -> Complete")
            // Reschedule the next announcement check
            MainActivity.uiScope(activity).launch {
                AppHelper.log("MainActivity", "Annoc -> Start to wait 15 mins")
                // 20000 ms is 20 seconds; reposting this same instance from invokeOnCompletion
                // keeps the loop running after success, error or cancellation.
                activity.handler()!!.postDelayed(this@AnnouncementRunnable, 20000.toLong())
            }
        }
    }
}
