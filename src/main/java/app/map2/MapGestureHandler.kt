package app.map2

import app.map.marker.MapViewport
import app.map.overlays.MapLayerController
import com.galbefen.MainActivity
import maps.MapGestureListener

/**
 * Follows a controller's map view: keeps the controller's centre, grid, scale and zoom up to
 * date (markers resized when the zoom changes, the my-location marker and tracker moved), saves
 * the centre of the home map, and hands a tapped marker to the layer controller.
 */
class MapGestureHandler(
    private val controller: MapOverlayController,
    private val fromView: String
) : MapGestureListener {

    override fun onCameraMoved(centerX: Double, centerY: Double, zoomLevel: Int, grid: MapViewport, scale: Float) {
        controller.centerPixelX = centerX
        controller.centerPixelY = centerY
        controller.viewport = grid
        controller.mapScale = scale
        if (zoomLevel != controller.mapZoom) {
            controller.mapZoom = zoomLevel
            controller.resizeOverlays(controller, zoomLevel, fromView)
        }
        if (fromView == "homeView") {
            val (latitude, longitude) = MapTileUtils.tileToLatLng(centerX / 512, centerY / 512, zoomLevel)
            MainActivity.mapCenterLat = latitude - MapTileUtils.latOffset
            MainActivity.mapCenterLon = longitude - MapTileUtils.lngOffset
            MainActivity.mapZoom = zoomLevel
        }
        if (controller.myLocationViews.isNotEmpty()) controller.updateMyLocationView()
        controller.updateTracker()
    }

    override fun onScaleChanged(scale: Float, grid: MapViewport) {
        controller.mapScale = scale
        controller.viewport = grid
        if (controller.myLocationViews.isNotEmpty()) controller.updateMyLocationView()
    }

    /** A marker under the tap goes to the layer controller; else lines under it to the screen's line listener. */
    override fun onTap(x: Float, y: Float) {
        val hit = controller.mapView.markerAt(x, y)
        if (hit != null) {
            val markerListener = controller.markerClickListener
            if (markerListener != null) markerListener(hit.first.type, listOf(hit.second))
            else MapLayerController.onMapMarkerClick(controller.mainActivity, controller, hit.first.type, listOf(hit.second), fromView)
            return
        }
        val listener = controller.lineClickListener ?: return
        val lines = controller.mapView.linesAt(x, y, 16 * controller.density)
        if (lines.isNotEmpty()) listener.onLinesLoaded(ArrayList<Any>(lines))
    }

    /** A long press on the map goes to the screen's camera follower as a click on that point. */
    override fun onLongPress(worldX: Double, worldY: Double, zoomLevel: Int) {
        val (latitude, longitude) = MapTileUtils.tileToLatLng(worldX / 512, worldY / 512, zoomLevel)
        controller.tracker?.onMapClick(latitude - MapTileUtils.latOffset, longitude - MapTileUtils.lngOffset)
    }

    override fun onSingleClick() {
    }
}
