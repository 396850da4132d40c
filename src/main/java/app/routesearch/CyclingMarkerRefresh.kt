/*
 * Rebuilds cycling marker layers on the route search map: code 0 handles bike parking, and any
 * other code handles hubs, scenic spots and toilets. For each layer the mode "along" adds the
 * overlay from the view's overlays, while any other mode adds the standard layer. All of the
 * view's markers are then pushed to the map fragment. Last, each mode sets which of the layer's
 * plain and "_along" versions is visible.
 */
package app.routesearch

import app.cycle.cycleHubs
import app.cycle.cycleParkingSpace
import app.cycle.cycleScenes
import app.cycle.cycleToilets
import com.galbefen.Main

class CyclingMarkerRefresh(val routeSearchView: RouteSearchView, val type: Int) : Function0<Unit> {
    override fun invoke() {
        when(type) {
            0 -> {
                val tmp = this.routeSearchView
                // With mode "on" or "off" the standard parking layer is added; "off" only hides it
                // in the step below.
                if (Main.cycleParkingMode == "along") {
                    tmp.addMarker(tmp.overlays.getOverlay("cycParking"))
                } else {
                    tmp.addMarker(cycleParkingSpace)
                }
                // Markers must be added before visibility is set, so that the layers named below
                // are on the map.
                tmp.mapFragment.addMarkers(tmp.markers)
                // "on" shows only the plain layer, "along" only the "_along" layer, and "off"
                // hides both; any other mode value leaves visibility as it was.
                if (Main.cycleParkingMode == "on") {
                    tmp.mapFragment.setLayerVisible("getCycParking", true)
                    tmp.mapFragment.setLayerVisible("getCycParking_along", false)
                } else if (Main.cycleParkingMode == "along") {
                    tmp.mapFragment.setLayerVisible("getCycParking", false)
                    tmp.mapFragment.setLayerVisible("getCycParking_along", true)
                } else if (Main.cycleParkingMode == "off") {
                    tmp.mapFragment.setLayerVisible("getCycParking", false)
                    tmp.mapFragment.setLayerVisible("getCycParking_along", false)
                }
            }
            else -> {
                val tmp = this.routeSearchView
                if (Main.cycleHubsMode == "along") {
                    // Each of the three kinds is chosen on its own mode, so hubs can be "along"
                    // while scenes and toilets use their standard layers.
                    tmp.addMarker(tmp.overlays.getOverlay("hub"))
                } else {
                    tmp.addMarker(cycleHubs)
                }
                if (Main.cycleScenesMode == "along") {
                    tmp.addMarker(tmp.overlays.getOverlay("scene"))
                } else {
                    tmp.addMarker(cycleScenes)
                }
                if (Main.cycleToiletsMode == "along") {
                    tmp.addMarker(tmp.overlays.getOverlay("toilet"))
                } else {
                    tmp.addMarker(cycleToilets)
                }
                // The whole marker list of the view is pushed once, after all three kinds are
                // added.
                tmp.mapFragment.addMarkers(tmp.markers)
                // Each kind follows the same rule as parking, e.g. hubs "along" with toilets "off"
                // shows only cycleHubs_along and hides both toilet layers.
                if (Main.cycleHubsMode == "on") {
                    tmp.mapFragment.setLayerVisible("cycleHubs", true)
                    tmp.mapFragment.setLayerVisible("cycleHubs_along", false)
                } else if (Main.cycleHubsMode == "along") {
                    tmp.mapFragment.setLayerVisible("cycleHubs", false)
                    tmp.mapFragment.setLayerVisible("cycleHubs_along", true)
                } else if (Main.cycleHubsMode == "off") {
                    tmp.mapFragment.setLayerVisible("cycleHubs", false)
                    tmp.mapFragment.setLayerVisible("cycleHubs_along", false)
                }
                if (Main.cycleScenesMode == "on") {
                    tmp.mapFragment.setLayerVisible("cycleScenes", true)
                    tmp.mapFragment.setLayerVisible("cycleScenes_along", false)
                } else if (Main.cycleScenesMode == "along") {
                    tmp.mapFragment.setLayerVisible("cycleScenes", false)
                    tmp.mapFragment.setLayerVisible("cycleScenes_along", true)
                } else if (Main.cycleScenesMode == "off") {
                    tmp.mapFragment.setLayerVisible("cycleScenes", false)
                    tmp.mapFragment.setLayerVisible("cycleScenes_along", false)
                }
                if (Main.cycleToiletsMode == "on") {
                    tmp.mapFragment.setLayerVisible("cycleToilets", true)
                    tmp.mapFragment.setLayerVisible("cycleToilets_along", false)
                } else if (Main.cycleToiletsMode == "along") {
                    tmp.mapFragment.setLayerVisible("cycleToilets", false)
                    tmp.mapFragment.setLayerVisible("cycleToilets_along", true)
                } else if (Main.cycleToiletsMode == "off") {
                    tmp.mapFragment.setLayerVisible("cycleToilets", false)
                    tmp.mapFragment.setLayerVisible("cycleToilets_along", false)
                }
            }
        }
    }
}
