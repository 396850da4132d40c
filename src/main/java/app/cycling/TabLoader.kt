/*
 * Zero-argument action on a CyclingView, with the step chosen by kind. Kind 0 publishes the tcss
 * markers, and kind 1 draws the cycle track and opens the first route. Kind 2 sets up the route
 * tabs or loads the lines first, and kind 3 opens the first route. Kinds 4 and above add marker
 * groups. Every kind except 2 and 3 finishes with refreshMap.
 */
package app.cycling

import app.cycle.cycleTrack
import app.cycle.cycleHubs
import app.cycle.cycleParkingSpace
import app.cycle.cycleScenes
import app.cycle.cycleToilets
import app.cycle.isLoadingTracks
import app.cycle.loadCycleLines
import app.cycle.tcssMarkers
import app.map.marker.Overlay
import app.util2.DispatchLambda
import app.util2.UiHelper

class TabLoader(private val owner: CyclingView, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                val v = owner
                val items = ArrayList<Overlay>()
                // Each marker is copied into a new list, which then replaces incidentItems.
                for (o in tcssMarkers) { UiHelper.logDebug("[tcss] getTCSS call back type: ${o.type}"); items.add(o) }
                v.incidentItems = items
                v.refreshMap()
            }
            1 -> {
                val v = owner
                // The track line is skipped while isLoadingTracks is true, but the first route
                // still opens and the map still refreshes.
                if (!isLoadingTracks) v.map.addLine(cycleTrack)
                v.openRouteAt(0)
                v.refreshMap()
            }
            2 -> {
                val v = owner
                if (v.routeList.size > 0) {
                    v.horizontalScroll.selectedIndex = 0
                    v.horizontalScroll.renderTabs(v.routeList.map { it.toString() }.toTypedArray())
                    v.openRouteAt(0)
                } else {
                    UiHelper.logInfo("[cyc] updateDistricts initTab")
                    // With no routes yet, the lines are loaded and kind 3 then opens route 0.
                    loadCycleLines(v.activity, DispatchLambda(v, TabLoader(v, 3)))
                }
            }
            3 -> { owner.openRouteAt(0); Unit }
            4 -> { CyclingView.addMarkerIfAbsent(owner, cycleParkingSpace); owner.refreshMap() }
            else -> { CyclingView.addMarkerIfAbsent(owner, cycleHubs); CyclingView.addMarkerIfAbsent(owner, cycleScenes); CyclingView.addMarkerIfAbsent(owner, cycleToilets); owner.refreshMap() }
        }
    }
}
