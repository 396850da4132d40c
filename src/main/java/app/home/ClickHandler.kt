/*
 * Click listener for the home view: mode 0 shows the activity's ActivityHolder content, building
 * the holder on first use; any other mode logs and opens the map layer dialog after installing a
 * layer menu task for this view.
 */
package app.home

import android.view.View
import app.screens.ActivityHolder
import app.transport.ViewUpdateTask
import app.util2.UiHelper
import com.galbefen.MainActivity

class ClickHandler(
    private val owner: HomeView,
    private val mode: Int // 0 = show the holder's view, otherwise map layer button
) : View.OnClickListener {

    override fun onClick(view: View) {
        val o = owner
        when (mode) {
            0 -> {
                val h = o.activity
                // The holder is built once per activity; later clicks reuse it and only re-prepare
                // it.
                if (!h.isActivityHolderInitialized()) h.activityHolder = ActivityHolder(h, 15)
                ActivityHolder.prepare(h.activityHolder)
                MainActivity.showView(h, h.activityHolder.contentView())
            }
            else -> {
                UiHelper.log("[hv] click map layer button")
                val d = o.activity.mapLayerButtonDialog
                d.setLayerMenu(ViewUpdateTask(4, o))
                o.activity.mapLayerButtonDialog.show("")
            }
        }
    }
}
