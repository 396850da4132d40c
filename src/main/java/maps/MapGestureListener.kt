package maps

import app.map.marker.MapViewport

/** What the raster map view reports of the user's gestures and its camera; each is optional. */
interface MapGestureListener {
    /** The centre (world units), zoom, tile grid and scale after a move or zoom. */
    fun onCameraMoved(centerX: Double, centerY: Double, zoomLevel: Int, grid: MapViewport, scale: Float) {}

    /** The drawing scale changed during a pinch or zoom animation. */
    fun onScaleChanged(scale: Float, grid: MapViewport) {}

    /** A tap at a point of the view (pixels). */
    fun onTap(x: Float, y: Float) {}

    /** A long press at a point of the map (world units at zoomLevel). */
    fun onLongPress(worldX: Double, worldY: Double, zoomLevel: Int) {}

    /** A single tap that did not move the map. */
    fun onSingleClick() {}

    // The other gesture reports a map handler may take (screen offset, frame, zoom steps, touch end, release); each optional
    fun onOffsetChanged(offsetX: Int, offsetY: Int, boundary: markers.Boundary) {}
    fun onScaleChanged(scale: Float, boundary: markers.Boundary) {}
    fun onZoom(x: Double, y: Double, zoomLevel: Int, boundary: markers.Boundary, scale: Float) {}
    fun onZoomLevelChanged(x: Double, y: Double, zoomLevel: Int) {}
    fun onZoomEnd(x: Double, y: Double, zoomLevel: Int, boundary: markers.Boundary, scale: Float) {}
    fun onMove(x: Double, y: Double) {}
    fun onTouchUp() {}
    fun onRelease() {}
}
