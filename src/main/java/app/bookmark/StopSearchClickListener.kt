/*
 * Opens the ETA screen for a stop from a bookmark list. Variant 0 opens the MTR ETA view and any
 * other value the LRT ETA view. Each view is created on the activity the first time it is needed
 * and reused afterwards. The stop is set up on it, tagged with whether the user came from the home
 * search layout or the bookmark view, and the resulting view is shown through
 * MainActivity.showView.
 */
package app.bookmark

import app.bookmark2.BookmarkAdapter
import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.util2.UiHelper
import com.galbefen.MainActivity

class StopSearchClickListener(
    private val host: BookmarkAdapter,
    private val stopId: String,
    private val variant: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (variant) {
            0 -> {
                // The initialization check creates the view only once, so later clicks reuse the
                // same instance and its state.
                if (!host.activity.isMtrEtaViewInitialized()) {
                    host.activity.mtrEtaView = app.bottommenu.MtrEtaView(host.activity)
                }
                UiHelper.logDebug(
                    "HomeSearchView = " + host.activity.homeView.searchLayout +
                        (" , current = " + host.activity.currentView)
                )
                // This identity comparison decides the origin tag: only when the current view is
                // the home search layout is "homeView" passed, otherwise "bookmarkView".
                if (host.activity.currentView == host.activity.homeView.searchLayout) {
                    host.activity.mtrEtaView.setup(stopId, fromView = "homeView")
                } else {
                    host.activity.mtrEtaView.setup(stopId, fromView = "bookmarkView")
                }
                MainActivity.showView(
                    host.activity,
                    host.activity.mtrEtaView.getMtrEtaView()
                )
            }

            else -> {
                if (!host.activity.isLrtEtaViewInitialized()) {
                    host.activity.lrtEtaView = app.bottommenu.LrtEtaView(host.activity)
                }
                if (host.activity.currentView == host.activity.homeView.searchLayout) {
                    host.activity.lrtEtaView.setupView(stopId, "homeView")
                } else {
                    // The bookmark path passes three extra arguments ("ALL" and two empty
                    // strings), while the home path leaves them to setupView's defaults.
                    host.activity.lrtEtaView
                        .setupView(stopId, "bookmarkView", "ALL", "", "")
                }
                MainActivity.showView(
                    host.activity,
                    host.activity.lrtEtaView.getEtaView()
                )
            }
        }
    }
}
