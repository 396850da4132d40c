package app.beacon

import com.galbefen.MainActivity

/**
 * Posted (after 500 ms) once a news cache has rewritten its table: [type] 1 incidents, 2 notices,
 * 3 roadworks. The loading dialog the cache's answer put up goes, and the traffic news list is
 * loaded again from the table while it is on screen.
 */
class ActivityAction(private val activity: MainActivity, private val type: Int) : Runnable {
    override fun run() {
        activity.loadingDialog.run { if (isShowing) dismiss() }
        if (type in 1..3 && activity.currentPage == "Traffic News" && activity.isOblaLioPageInitialized()) {
            activity.oblaLioPage.reloadList()
        }
    }
}
