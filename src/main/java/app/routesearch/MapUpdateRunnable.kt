/*
 * Runnable whose variant picks one of two updates. Variant 0 starts loading parking spaces and
 * cycle points, each with its own CyclingMarkerRefresh callback. It then adds the cycle track
 * line, loads cycling data and car parks, draws lines and refreshes the map. Any other variant
 * clears the home view's sixth row and, when Main.newsOnOtherEnable is set, puts the addition view
 * back into it.
 */
package app.routesearch

import android.view.ViewGroup
import android.widget.LinearLayout
import com.galbefen.Main
import app.cycle.cycleTrack
import app.cycle.loadCyclePois
import app.cycle.loadParkingSpaces

class MapUpdateRunnable(
    private val host: RouteSearchView,
    private val variant: Int
) : Runnable {
    override fun run() {
        when (variant) {
            0 -> {
                loadParkingSpaces(host.activity, CyclingMarkerRefresh(host, 0))
                val refresh = CyclingMarkerRefresh(host, 1)
                val activity = host.activity
                loadCyclePois(activity, refresh)
                val trackLine = cycleTrack
                val mapFragment = host.mapFragment
                mapFragment.addLine(trackLine)
                // The track line's flag comes from Main.isCyclingTrack, while the cycling line
                // below is always drawn with true.
                mapFragment.drawLine("Cycle Track", Main.isCyclingTrack)
                host.loadCyclingData()
                host.checkCyclingCarPark()
                mapFragment.drawLine("cycling", true)
                mapFragment.refresh()
            }
            else -> {
                (host.activity.homeView.bottomNav.mainLayout.sixthRow as LinearLayout).removeAllViews()
                val activity = host.activity
                if (Main.newsOnOtherEnable) {
                    // Detach the news view from any previous container before re-adding it
                    if (activity.getAdditionViewProvider().getView().parent != null) {
                        // A View can have only one parent, so addView below would throw if it were
                        // still attached elsewhere. This clears every child of that old parent,
                        // not just this view.
                        val parent = activity.getAdditionViewProvider().getView().parent
                        (parent as ViewGroup).removeAllViews()
                    }
                    (activity.homeView.bottomNav.mainLayout.sixthRow as LinearLayout).addView(activity.getAdditionViewProvider().getView())
                } else {
                    (activity.homeView.bottomNav.mainLayout.sixthRow as LinearLayout).removeAllViews()
                }
            }
        }
    }
}
