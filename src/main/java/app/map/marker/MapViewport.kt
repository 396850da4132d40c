package app.map.marker

import app.map2.MapTileUtils
import geo.LatLng
import kotlin.math.floor
import kotlin.math.pow

/**
 * The map's camera in tile units at [zoom]: the centre (x, y, fractional tiles; also read as
 * worldX/worldY, originX/originY and tileX/tileY), the tiles to load around it (rangeMin/Max,
 * span tiles each side of the centre tile) and the tiles on screen (viewMin/Max, also read as
 * minX/maxX/minY/maxY), worked out from the screen bounds when known, else from cols and rows.
 */
class MapViewport {
    var zoom = 16
    var x = 0.0
    var y = 0.0
    var cols = 0
    var rows = 0
    var rangeMinX = 0
    var rangeMaxX = 0
    var rangeMinY = 0
    var rangeMaxY = 0
    var viewMinX = 0
    var viewMaxX = 0
    var viewMinY = 0
    var viewMaxY = 0
    private var spanX = 0
    private var spanY = 0
    private var screenWidth = 0
    private var screenHeight = 0

    val worldX: Double get() = x
    val worldY: Double get() = y
    val originX: Double get() = x
    val originY: Double get() = y
    val tileX: Double get() = x
    val tileY: Double get() = y
    val minX: Int get() = viewMinX
    val maxX: Int get() = viewMaxX
    val minY: Int get() = viewMinY
    val maxY: Int get() = viewMaxY

    /** Centres on a point in degrees at a zoom. */
    fun setCenter(latitude: Double, longitude: Double, zoom: Int) {
        this.zoom = zoom
        val (tileX, tileY) = MapTileUtils.latLngToTile(latitude, longitude, zoom)
        x = tileX
        y = tileY
        updateBounds()
    }

    fun setLocation(latitude: Double, longitude: Double, zoom: Int) = setCenter(latitude, longitude, zoom)

    fun moveTo(latitude: Double, longitude: Double, zoom: Int) = setCenter(latitude, longitude, zoom)

    /** Changes the zoom, keeping the same place in the centre. */
    @JvmName("changeZoom")
    fun setZoom(zoom: Int) {
        val factor = 2.0.pow(zoom - this.zoom)
        x *= factor
        y *= factor
        this.zoom = zoom
        updateBounds()
    }

    fun setScreenBounds(left: Int, top: Int, right: Int, bottom: Int) {
        screenWidth = right - left
        screenHeight = bottom - top
        updateBounds()
    }

    fun computeBounds(spanX: Int, spanY: Int, cols: Int, rows: Int) {
        this.spanX = spanX
        this.spanY = spanY
        this.cols = cols
        this.rows = rows
        updateBounds()
    }

    /** The centre in world units (tiles * 512). */
    fun centerPoint(): LatLng = LatLng(x * 512, y * 512)

    fun getCenterPoint(): LatLng = centerPoint()

    private fun updateBounds() {
        val centerX = floor(x).toInt()
        val centerY = floor(y).toInt()
        rangeMinX = centerX - spanX
        rangeMaxX = centerX + spanX
        rangeMinY = centerY - spanY
        rangeMaxY = centerY + spanY
        if (screenWidth > 0 && screenHeight > 0) {
            val halfWidth = screenWidth / 2.0 / 512
            val halfHeight = screenHeight / 2.0 / 512
            viewMinX = floor(x - halfWidth).toInt()
            viewMaxX = floor(x + halfWidth).toInt()
            viewMinY = floor(y - halfHeight).toInt()
            viewMaxY = floor(y + halfHeight).toInt()
        } else {
            viewMinX = centerX - cols
            viewMaxX = centerX + cols
            viewMinY = centerY - rows
            viewMaxY = centerY + rows
        }
    }
}
