/*
 * Draws route layers on the map, with mode choosing which of the panel's marker and line layers go
 * to the overlay controller. Modes 1 and 2 show marker and polyline sets and then reload car park
 * markers. Any other mode shows the cycling layers and passes a new mode-0 instance to loadTcss.
 * Mode 0 copies the loaded tcssMarkers into the controller, makes their numbered layers visible,
 * and registers a location source.
 */
package app.routesearch

import app.carpark3.MapEventLambda
import app.cycle.loadTcss
import app.cycle.tcssMarkers
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.util2.UiHelper
import com.google.android.gms.internal.measurement.PairHolder
import com.galbefen.Main

class MapDrawLambda(
    private val owner: RouteSearchPanel,
    private val source: MapOverlayController,
    private val mode: Int
) : () -> Unit {
    /**
     * Builds the mode-0 instance that the cycling branch hands to loadTcss.
     */
    constructor(source: MapOverlayController, owner: RouteSearchPanel) : this(owner, source, 0)

    override fun invoke() {
        when (mode) {
            0 -> {
                // Takes a snapshot of tcssMarkers at call time, logging each marker's type.
                val markers = ArrayList<Overlay>()
                for (marker in tcssMarkers) {
                    UiHelper.logDebug("[tcss] getTCSS call back type: " + marker.type)
                    markers.add(marker)
                }
                source.addMarkers(markers)
                val topMarkerTypeList = ArrayList<Array<String>>()
                if (markers.isNotEmpty()) {
                    // Layer names follow list position, so markers at positions 0 and 1 give
                    // cycleTCSS_0 and cycleTCSS_1, each wrapped in its own one-element array.
                    for (i in markers.indices) {
                        source.setLayerVisible("cycleTCSS_$i", true)
                        topMarkerTypeList.add(arrayOf("cycleTCSS_$i"))
                    }
                    // Registers the location source only when at least one marker was added, on
                    // the activity map's overlay controller.
                    val locationSource = MapEventLambda(4, owner)
                    owner.activity.mapView().overlayController.registerLocationSource(PairHolder(owner, locationSource))
                }
                // Runs even when there are no markers, passing an empty list.
                source.setTopMarkerTypes(topMarkerTypeList)
            }
            1 -> {
                val info = owner.activity.mapView().getMapSize()
                val mapWidth = info.first
                val mapHeight = info.second
                val screenWidth = Main.screenWidth
                val screenHeight = Main.screenHeight
                UiHelper.logDebug("[full map] showFullMap (" + mapWidth + " | " + mapHeight + ") (" + screenWidth + ") | (" + screenHeight + ")")
                val markers = listOf(
                    owner.currentLocationLayer,
                    owner.tollMarkers,
                    owner.roadTollMarkers,
                    owner.chtTollMarkers,
                    owner.busLayer,
                    owner.originLayer,
                    owner.destinationLayer,
                    owner.includePointLayer
                )
                val polygons = listOf(owner.driveLineList, owner.driveLineBoderList)
                // Uses integer division, and the coerceAtLeast guard keeps the divisor at 1 or
                // more: a height of 1000 gives 512 / 8 = 64, while any height under 250 gives 512
                // / 1 = 512.
                source.showMarkers(markers, polygons, 512 / (mapHeight / 125).coerceAtLeast(1))
                source.reloadCarParkMarkers(source, "")
            }
            2 -> {
                val info = owner.activity.mapView().getMapSize()
                val mapHeight = info.second
                val markers = listOf(owner.originLayer, owner.destinationLayer, owner.wayFinderLayer)
                val polygons = listOf(owner.walkLineList, owner.walkLineBoderList)
                // Uses the same height-based scale as mode 1.
                source.showMarkers(markers, polygons, 512 / (mapHeight / 125).coerceAtLeast(1))
                source.reloadCarParkMarkers(source, "")
            }
            else -> {
                val info = owner.activity.mapView().getMapSize()
                val mapHeight = info.second
                val markers = listOf(
                    owner.originLayer,
                    owner.hubMarkers,
                    owner.sceneMarkers,
                    owner.cycleToiletLayer,
                    owner.coachMarkers,
                    owner.destinationLayer
                )
                val polygons = listOf(owner.cyclingLineList, owner.cyclingLineBoderList)
                source.showMarkers(markers, polygons, 512 / (mapHeight / 125).coerceAtLeast(1))
                val a = owner.activity
                val overlayController = a.mapView().overlayController
                // Unlike modes 1 and 2, this branch does not reload car park markers, and the
                // callback draws into the map view's own overlay controller.
                loadTcss(a, MapDrawLambda(overlayController, owner))
            }
        }
    }
}
