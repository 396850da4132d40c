/*
 * Click handler that deletes a bookmark item and then refreshes one bookmark list on the home
 * search view. The mode picks the list: 0 locations, 1 route searches, 2 route stops, 3 routes,
 * and any other value car parks. Every branch deletes first, then reloads, then dismisses the
 * dialog.
 */
package app.home

import android.view.View
import app.binding.GeneralDialog
import app.bookmark2.ItemData
import app.util2.UiHelper

class ButtonActionClickListener(private val owner: HomeSearchView, private val data: ItemData, private val dialog:
GeneralDialog, private val mode : Int
) : View.OnClickListener {

    /**
     * Secondary constructor takes data before owner and fixes mode at 3, the route-bookmark
     * branch.
     */
    constructor(data: ItemData, owner: HomeSearchView, dialog: GeneralDialog) : this(owner, data, dialog, 3)

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                UiHelper.deleteBookmark(owner.activity, data.type, data.data)
                owner.loadLocationBookmarks()
                dialog.dismiss()
            }
            1 -> {
                UiHelper.deleteBookmark(owner.activity, data.type, data.data)
                owner.loadRouteSearchBookmarks()
                dialog.dismiss()
            }
            2 -> {
                UiHelper.deleteBookmark(owner.activity, data.type, data.data)
                owner.loadRouteStopBookmarks()
                dialog.dismiss()
                // Only the route-stop branch also notifies the adapters, after the dialog has
                // closed.
                owner.notifyAdapters()
            }
            3 -> {
                // Logs the bookmark type and payload before deleting; apart from the logging and
                // which list is reloaded, this branch matches the others.
                UiHelper.logDebug("data.type = ${data.type}")
                val jsonObject = data.data
                UiHelper.logDebug("data.data = ${jsonObject}")

                UiHelper.deleteBookmark(owner.activity, data.type, jsonObject)
                owner.loadRouteBookmarks()
                dialog.dismiss()

            }
            else -> {
                UiHelper.deleteBookmark(owner.activity, data.type, data.data)
                owner.loadCarparkBookmarks()
                dialog.dismiss()
            }
        }
    }
}
