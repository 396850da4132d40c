package com.galbefen.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import app.map.marker.LineLayer
import app.map.marker.MapViewport
import app.map.marker.Marker
import app.map.marker.MarkerAnchor
import app.map.marker.Overlay
import app.map.marker.Polyline
import app.map.marker.LatLngPoint
import app.map2.MapTileUtils
import app.map2.MapViewRunnable
import app.map2.OnScreenRefresher
import app.map2.RefreshOverlaysJob
import app.map2.TileDownloadCallback
import app.map2.TileFileCacheLoader
import app.map2.TileLoadTask
import app.map2.ZoomInAnimator
import app.map2.ZoomOutAnimator
import app.map2.tileAddCoroutine
import com.galbefen.Main
import com.galbefen.R
import maps.MapGestureListener
import result.Success
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

/**
 * The main map: a raster-tile view. Tiles are 512 world units wide at each zoom; the centre is
 * kept in world units (tile * 512) at zoomLevel. Tile URL templates come from Main's native
 * functions and have {z}, {x} and {y} put in; tiles are downloaded over HTTP into the cache
 * folder and drawn from there. Markers (Overlay lists) and line layers are drawn on top.
 */
class MwyMapView(context: Context) : View(context), GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    val TILE_MODE_DEFAULT = 0
    val TILE_MODE_LANDS = 2
    val TILE_MODE_GRAY = 3
    val TILE_MODE_SATELLITE = 4
    val TILE_MODE_WAYFINDER = 5

    /** Each new zoom is reported to the listener (onZoomLevelChanged). */
    var zoomLevel = 16
        set(value) {
            if (field == value) return
            field = value
            mapEventListener?.onZoomLevelChanged(centerWorldX, centerWorldY, value)
        }
    /** Another name of zoomLevel, used by the controller. */
    var zoom: Int
        get() = zoomLevel
        set(value) { zoomLevel = value }
    var scale = 1f
    var centerWorldX = 0.0
    var centerWorldY = 0.0
    var centerX = 0.0
    var centerY = 0.0
    var mapRotationDegree = 0f
    val mapRotation: Float get() = mapRotationDegree
    var tileGrid = MapViewport()
    val viewport: MapViewport get() = tileGrid
    var swapGrid = MapViewport()
    val swapTileGrid: MapViewport get() = swapGrid
    val fullMapGrid = MapViewport()
    var tileSpanX = 2
    var tileSpanY = 2
    var tileCols = 1
    var tileRows = 1
    var screenLeft = 0
    var screenTop = 0
    var screenRight = 0
    var screenBottom = 0
    var boundLeft = 0f
    var boundTop = 0f
    var boundRight = 0f
    var boundBottom = 0f

    // tile maps of the three layers, keyed by (tileX, tileY); the swap maps hold the next zoom
    var baseTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    var tdTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    var labelTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    val swapBaseTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    val swapTdTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    val swapLabelTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    val fullMapBaseTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    val fullMapLabelTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    val fullMapTdTiles: MutableMap<Pair<Int, Int>, Any> = ConcurrentHashMap()
    var swapTileList = false
    val cachedTileKeysA: MutableList<Any> = CopyOnWriteArrayList()
    val cachedTileKeysB: MutableList<Any> = CopyOnWriteArrayList()
    val cachedTileKeysC: MutableList<Any> = CopyOnWriteArrayList()

    var mapType = 0
    var lang = "TC"
    var baseTileUrl = ""
    var labelTileUrl = ""
    var tdTileUrl = ""
    var tdCacheSuffix = "_td"
    var labelCacheSuffix = "_label"
    var mapStyleChanged = false
    var loadFailed = false

    // downloads: queue, files in flight, retry counts and tile positions
    val downloadQueue: MutableSet<Pair<String, File>> = ConcurrentHashMap.newKeySet()
    val inFlightUrls: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val downloadFiles: MutableMap<String, File> = ConcurrentHashMap()
    val downloadPaths: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val markerCache: MutableMap<String, Int> = ConcurrentHashMap()
    val tileInfoMap: MutableMap<Pair<String, File>, Triple<Int, Int, Int>> = ConcurrentHashMap()
    var downloadCount = 0
    var drawCount = 0

    // overlays
    val markers: MutableList<Overlay> = CopyOnWriteArrayList()
    val lines: MutableList<LineLayer> = CopyOnWriteArrayList()
    val markerTypeEnabled: MutableMap<String, Boolean> = ConcurrentHashMap()
    val lineTypeEnabled: MutableMap<String, Boolean> = ConcurrentHashMap()
    val onScreenMarkers: MutableList<Pair<Overlay, Marker>> = CopyOnWriteArrayList()
    val onScreenLines: MutableMap<LineLayer, MutableMap<Polyline, MutableList<Pair<LatLngPoint, LatLngPoint>>>> =
        ConcurrentHashMap()
    /** Groups of marker types drawn last (on top), in order. */
    var markerTopTypes: List<Array<out String?>> = emptyList()
    val markerPositions: MutableList<Any?> = CopyOnWriteArrayList()
    val markerTypes: MutableList<Any?> = CopyOnWriteArrayList()
    val markerIconCache: MutableMap<String, Bitmap?> = ConcurrentHashMap()
    val lineSegments: MutableList<Any?> = CopyOnWriteArrayList()
    val pathPoints: MutableList<Triple<Double, Double, Int>> = CopyOnWriteArrayList()
    val routePoints: MutableList<Any?> = CopyOnWriteArrayList()
    var mapLoaded: List<*>? = null
    var networkPaintColor = Color.BLUE
    var initialized = false
    var minLatitude = 0.0
    var minLongitude = 0.0
    var maxLatitude = 0.0
    var maxLongitude = 0.0

    // gestures and animation
    var mapEventListener: MapGestureListener? = null
    var userInteracting = false
    var touchAction = -1
    var moveCount = 0
    var initialPinchDistance = 0f
    var zoomingIn = false
    var zoomingOut = false
    /** A pinch is in progress. */
    var zooming = false
    var zoomOutPending = false
    val cameraFrames: MutableList<MarkerAnchor> = CopyOnWriteArrayList()
    var delayHandler: Handler? = Handler(Looper.getMainLooper())
    var delayedRunnable: Runnable? = null
    var animationHandler: Handler? = null
    var animationRunnable: Runnable? = null
    /** The running centre animation, removed from the handler when it ends. */
    val tileSource: Any? get() = animationRunnable

    private val tilePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val seaColor = Color.rgb(170, 211, 223)
    private val gestureDetector = GestureDetector(context, this).also { it.setOnDoubleTapListener(this) }
    private val scaleDetector = ScaleGestureDetector(context, PinchListener())
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    init {
        setMapType(Main.landMapType)
    }

    fun setMapExtraEventListener(listener: MapGestureListener?) {
        mapEventListener = listener
    }

    @JvmName("applyLang") fun setLang(language: String) {
        lang = language
    }

    /** 0 default and 2 lands use the land map, 3 the gray map and 4 the satellite map. */
    @JvmName("applyMapType") fun setMapType(type: Int) {
        mapType = type
        val url = try {
            when (type) {
                TILE_MODE_GRAY -> Main.getLandGrayMap(context)
                TILE_MODE_SATELLITE -> Main.getLandSatelliteMap(context)
                else -> Main.getLandMap(context)
            }
        } catch (e: Throwable) {
            ""
        }
        if (url != baseTileUrl) {
            baseTileUrl = url
            baseTiles.clear()
            swapBaseTiles.clear()
            fullMapBaseTiles.clear()
        }
    }

    @JvmName("applyMapStyleChanged") fun setMapStyleChanged(changed: Boolean) {
        mapStyleChanged = changed
        if (changed && width > 0) {
            fetchTileLayers(false)
        }
        invalidate()
    }

    @JvmName("applyMapRotationDegree") fun setMapRotationDegree(degree: Float) {
        mapRotationDegree = degree
        invalidate()
    }

    @JvmName("applyMarkerTopTypes") fun setMarkerTopTypes(types: List<Array<out String?>>) {
        markerTopTypes = types
        updateLineVisibility(this)
        invalidate()
    }

    fun buildTileUrl(template: String, tileX: Int, tileY: Int, zoom: Int): String {
        if (template.isEmpty()) return ""
        return template.replace("{z}", zoom.toString()).replace("{x}", tileX.toString())
            .replace("{y}", tileY.toString())
    }

    /** The cache file of one tile; the layer's suffix keeps the layers apart. */
    fun getTileFile(suffix: String, tileX: Int, tileY: Int, zoom: Int): File {
        val dir = File(context.cacheDir, "map_tiles")
        dir.mkdirs()
        return File(dir, "t${mapType}${suffix}_${zoom}_${tileX}_${tileY}.png")
    }

    fun getSeaByteArray(): ByteArray {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.sea)
            ?: Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).also { it.eraseColor(seaColor) }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)
        return out.toByteArray()
    }

    /** Keeps only the tiles of the grid's range at its zoom; the others are dropped. */
    fun refreshTiles(tiles: MutableMap<Pair<Int, Int>, Any>, layerType: Int, grid: MapViewport) {
        if (grid.zoom != zoomLevel && tiles !== swapBaseTiles && tiles !== swapTdTiles && tiles !== swapLabelTiles) {
            return
        }
        val it = tiles.keys.iterator()
        while (it.hasNext()) {
            val (x, y) = it.next()
            if (x < grid.rangeMinX || x > grid.rangeMaxX || y < grid.rangeMinY || y > grid.rangeMaxY) {
                it.remove()
            }
        }
    }

    /** Loads what the cache holds for a grid, before any download. */
    fun refreshTiles(grid: MapViewport, direction: String?) {
        loadTilesForGrid(grid, direction)
    }

    fun requestTiles(grid: MapViewport, direction: String?) {
        fetchTileLayers(false)
    }

    fun loadTilesForGrid(grid: MapViewport, direction: String?) {
        TileFileCacheLoader(grid, baseTiles, 0, this).run()
        if (labelTileUrl.isNotEmpty()) TileFileCacheLoader(grid, tdTiles, 1, this).run()
        if (tdTileUrl.isNotEmpty()) TileFileCacheLoader(grid, labelTiles, 2, this).run()
    }

    fun loadTilesAsync(grid: MapViewport, direction: String?) {
        executor.execute {
            loadTilesForGrid(grid, direction)
            postInvalidate()
        }
    }

    fun loadTiles(grid: MapViewport, direction: String) {
        loadTilesAsync(grid, direction)
    }

    /** Requests the tiles of every layer that has a URL, on a worker thread. */
    fun fetchTileLayers(clearFirst: Boolean) {
        executor.execute {
            try {
                TileLoadTask(this, 0, clearFirst).run()
                if (labelTileUrl.isNotEmpty()) TileLoadTask(this, 1, clearFirst).run()
                if (tdTileUrl.isNotEmpty()) TileLoadTask(this, 2, clearFirst).run()
            } catch (e: Exception) {
                loadFailed = true
            }
            postInvalidate()
        }
    }

    /** A tile on disk goes straight into the map; otherwise it is queued for download. */
    fun downloadTile(
        url: String, file: File, tileX: Int, tileY: Int, zoom: Int, layerType: Int,
        tiles: MutableMap<Pair<Int, Int>, Any>
    ) {
        if (url.isEmpty()) return
        val key = Pair(tileX, tileY)
        if (tiles.containsKey(key)) return
        if (file.exists()) {
            tiles[key] = loadTileBitmap(this, file.toString())
            postInvalidate()
            return
        }
        if (inFlightUrls.contains(url)) return
        manageInFlightUrls("add", url)
        updateDownloadCount(1)
        val params = mapOf(
            "url" to url, "key" to url, "file" to file.toString(), "x" to tileX.toString(),
            "y" to tileY.toString(), "z" to zoom.toString(), "layer" to layerType.toString()
        )
        tileAddCoroutine(file, this, url, tileX, tileY, zoom, params)
        if (file.exists()) manageInFlightUrls("remove", url)
    }

    fun manageDownloadQueue(action: String, item: Pair<String, File>) {
        if (action == "add") downloadQueue.add(item) else downloadQueue.remove(item)
    }

    fun manageInFlightUrls(action: String, url: String) {
        if (action == "add") inFlightUrls.add(url) else inFlightUrls.remove(url)
    }

    fun updateDownloadFiles(action: String, item: Pair<String, File>) {
        if (action == "add") downloadFiles[item.first] = item.second else downloadFiles.remove(item.first)
    }

    fun updateDownloadPaths(action: String, path: String) {
        if (action == "add") downloadPaths.add(path) else downloadPaths.remove(path)
    }

    @Synchronized
    fun updateDownloadCount(delta: Int) {
        downloadCount = max(0, downloadCount + delta)
    }

    fun addMarkerList(markerList: Overlay) {
        // A layer already on the map is not added again (it would be drawn twice).
        if (markers.any { it === markerList }) return
        markers.add(markerList)
        if (!markerTypeEnabled.containsKey(markerList.type)) markerTypeEnabled[markerList.type] = true
        updateLineVisibility(this)
        postInvalidate()
    }

    fun addMarker(markerList: Overlay) = addMarkerList(markerList)

    fun setMarkerVisible(type: String, visible: Boolean) = setMarkersVisible(type, visible)

    /** Adds marker lists and line layers at once; the flag clears the old ones first. */
    fun addOverlays(markerLists: List<Overlay>, lineLayers: List<LineLayer>, clear: Boolean) {
        if (clear) {
            markers.clear()
            lines.clear()
        }
        for (markerList in markerLists) addMarkerList(markerList)
        lines.addAll(lineLayers)
        updateLineVisibility(this)
    }

    fun setMarkersVisible(type: String, visible: Boolean) {
        markerTypeEnabled[type] = visible
        updateLineVisibility(this)
        postInvalidate()
    }

    fun drawLine(type: String, isDraw: Boolean) {
        lineTypeEnabled[type] = isDraw
        updateLineVisibility(this)
        postInvalidate()
    }

    /** Markers given as lists (positions and their types); the flag clears the old ones first. */
    fun setMarkers(positions: List<*>, types: List<*>, clear: Boolean, zoom: Int) {
        if (clear) {
            markerPositions.clear()
            markerTypes.clear()
        }
        markerPositions.addAll(positions)
        markerTypes.addAll(types)
        postInvalidate()
    }

    fun addPathPoints(latitude: Double, longitude: Double, type: Int) {
        pathPoints.add(Triple(latitude, longitude, type))
        postInvalidate()
    }

    /** Shows a route between two points, fitted into the view with the padding in world units. */
    fun setRoute(
        latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double,
        points: ArrayList<*>, points2: ArrayList<*>, padding: Int
    ) {
        routePoints.clear()
        routePoints.addAll(points)
        routePoints.addAll(points2)
        initialized = true
        minLatitude = min(latitude1, latitude2)
        maxLatitude = max(latitude1, latitude2)
        minLongitude = min(longitude1, longitude2)
        maxLongitude = max(longitude1, longitude2)
        fitBounds(padding)
    }

    fun fitBounds(minLatitude: Double, minLongitude: Double, maxLatitude: Double, maxLongitude: Double) {
        this.minLatitude = minLatitude
        this.minLongitude = minLongitude
        this.maxLatitude = maxLatitude
        this.maxLongitude = maxLongitude
        fitBounds(512)
    }

    /** The highest zoom (10..20) at which the bounds with the padding fit into the view. */
    fun fitBounds(padding: Int) {
        val w = if (width > 0) width else resources.displayMetrics.widthPixels
        val h = if (height > 0) height else resources.displayMetrics.heightPixels
        var fit = 10
        for (z in 20 downTo 10) {
            val (x1, y1) = MapTileUtils.latLngToTile(maxLatitude, minLongitude, z)
            val (x2, y2) = MapTileUtils.latLngToTile(minLatitude, maxLongitude, z)
            if ((x2 - x1) * 512 + padding <= w && (y2 - y1) * 512 + padding <= h) {
                fit = z
                break
            }
        }
        setCenterAndZoom((minLatitude + maxLatitude) / 2, (minLongitude + maxLongitude) / 2, fit)
    }

    fun setCenter(latitude: Double, longitude: Double, zoom: Int) {
        setCenterAndZoom(latitude, longitude, zoom)
    }

    /** Moves the centre (already offset coordinates) and zoom, then loads the tiles around it. */
    fun setCenterAndZoom(latitude: Double, longitude: Double, zoom: Int) {
        val z = zoom.coerceIn(10, 20)
        if (z != zoomLevel) {
            baseTiles.clear()
            tdTiles.clear()
            labelTiles.clear()
            markerIconCache.clear()
        }
        zoomLevel = z
        scale = 1f
        val (tx, ty) = MapTileUtils.latLngToTile(latitude, longitude, z)
        centerWorldX = tx * 512
        centerWorldY = ty * 512
        updateGrid()
        mapEventListener?.onCameraMoved(centerWorldX, centerWorldY, zoomLevel, tileGrid, scale)
        invalidate()
    }

    /** The grid around the centre, then the cached tiles, the downloads and the overlays. */
    private fun updateGrid() {
        val w = if (width > 0) width else resources.displayMetrics.widthPixels
        val h = if (height > 0) height else resources.displayMetrics.heightPixels
        tileSpanX = ceil(w / 1024.0).toInt() + 1
        tileSpanY = ceil(h / 1024.0).toInt() + 1
        screenLeft = 0
        screenTop = 0
        screenRight = w
        screenBottom = h
        boundLeft = 0f
        boundTop = 0f
        boundRight = w.toFloat()
        boundBottom = h.toFloat()
        val (lat, lng) = MapTileUtils.tileToLatLng(centerWorldX / 512, centerWorldY / 512, zoomLevel)
        tileGrid.setCenter(lat, lng, zoomLevel)
        tileGrid.setScreenBounds(screenLeft, screenTop, screenRight, screenBottom)
        tileGrid.computeBounds(tileSpanX, tileSpanY, tileCols, tileRows)
        centerX = w / 2.0
        centerY = h / 2.0
        loadTilesAsync(tileGrid, null)
        fetchTileLayers(false)
        updateLineVisibility(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) updateGrid()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(seaColor)
        canvas.save()
        canvas.rotate(-mapRotationDegree, width / 2f, height / 2f)
        val size = 512f * scale
        val left = width / 2f - (centerWorldX * scale).toFloat()
        val top = height / 2f - (centerWorldY * scale).toFloat()
        val minX = ((0 - left) / size).toInt() - 1
        val maxX = ((width - left) / size).toInt() + 1
        val minY = ((0 - top) / size).toInt() - 1
        val maxY = ((height - top) / size).toInt() + 1
        val rect = RectF()
        for (layer in listOf(baseTiles, tdTiles, labelTiles)) {
            for (y in minY..maxY) {
                for (x in minX..maxX) {
                    val bitmap = layer[Pair(x, y)] as? Bitmap ?: continue
                    rect.set(left + x * size, top + y * size, left + (x + 1) * size, top + (y + 1) * size)
                    canvas.drawBitmap(bitmap, null, rect, tilePaint)
                }
            }
        }
        drawLines(canvas)
        drawMarkers(canvas, left, top)
        canvas.restore()
        drawCount++
    }

    private fun drawLines(canvas: Canvas) {
        for ((layer, segments) in onScreenLines) {
            for ((polyline, pairs) in segments) {
                linePaint.strokeWidth = max(2f, polyline.width.toFloat())
                linePaint.color = networkPaintColor
                for ((a, b) in pairs) {
                    canvas.drawLine(
                        a.pixel.worldX.toFloat(), a.pixel.worldY.toFloat(),
                        b.pixel.worldX.toFloat(), b.pixel.worldY.toFloat(), linePaint
                    )
                }
            }
        }
    }

    /** Marker positions hold tile coordinates (x in latitude, y in longitude) at zoomLevel. */
    private fun drawMarkers(canvas: Canvas, left: Float, top: Float) {
        val size = 512f * scale
        for ((overlay, marker) in onScreenMarkers) {
            val x = left + (marker.position.latitude * size).toFloat()
            val y = top + (marker.position.longitude * size).toFloat()
            val image = overlay.image
            val dx = x - image.width * overlay.anchor.first
            val dy = y - image.height * overlay.anchor.second
            tilePaint.alpha = overlay.alpha
            canvas.drawBitmap(image, dx, dy, tilePaint)
            tilePaint.alpha = 255
            val text = marker.text
            if (!text.isNullOrEmpty() && overlay.title != null) {
                textPaint.textSize = overlay.currentSize * resources.displayMetrics.density / 2
                canvas.drawText(text, dx, dy, textPaint)
            }
        }
    }

    /** The top-most marker whose image covers a point of the view (pixels), as drawn. */
    fun markerAt(x: Float, y: Float): Pair<Overlay, Marker>? {
        val size = 512f * scale
        val left = width / 2f - (centerWorldX * scale).toFloat()
        val top = height / 2f - (centerWorldY * scale).toFloat()
        for ((overlay, marker) in onScreenMarkers.reversed()) {
            val image = overlay.image
            val dx = left + (marker.position.latitude * size).toFloat() - image.width * overlay.anchor.first
            val dy = top + (marker.position.longitude * size).toFloat() - image.height * overlay.anchor.second
            if (x >= dx && x <= dx + image.width && y >= dy && y <= dy + image.height) return Pair(overlay, marker)
        }
        return null
    }

    /** The drawn line segments passing within tolerance pixels of a point of the view. */
    fun linesAt(x: Float, y: Float, tolerance: Float): List<Polyline> {
        val hits = ArrayList<Polyline>()
        for ((_, segments) in onScreenLines) {
            for ((polyline, pairs) in segments) {
                val hit = pairs.any { (a, b) ->
                    distanceToSegment(x, y, a.pixel.worldX, a.pixel.worldY, b.pixel.worldX, b.pixel.worldY) <= tolerance
                }
                if (hit) hits.add(polyline)
            }
        }
        return hits
    }

    private fun distanceToSegment(x: Float, y: Float, x1: Double, y1: Double, x2: Double, y2: Double): Double {
        val dx = x2 - x1
        val dy = y2 - y1
        val length = dx * dx + dy * dy
        val t = if (length == 0.0) 0.0 else (((x - x1) * dx + (y - y1) * dy) / length).coerceIn(0.0, 1.0)
        return Math.hypot(x - (x1 + t * dx), y - (y1 + t * dy))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchAction = event.actionMasked
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                userInteracting = true
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                userInteracting = false
                if (moveCount > 0) {
                    updateGrid()
                    mapEventListener?.onCameraMoved(centerWorldX, centerWorldY, zoomLevel, tileGrid, scale)
                }
                Handler(Looper.getMainLooper()).postDelayed(MapViewRunnable(this, 0), 300)
            }
        }
        return true
    }

    override fun onDown(e: MotionEvent): Boolean = true

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (scaleDetector.isInProgress) return true
        moveCount++
        centerWorldX += distanceX / scale
        centerWorldY += distanceY / scale
        invalidate()
        return true
    }

    /** The pressed point goes to the listener in world units (tile * 512 at zoomLevel), as the centre is kept. */
    override fun onLongPress(e: MotionEvent) {
        mapEventListener?.onLongPress(centerWorldX + (e.x - width / 2f) / scale, centerWorldY + (e.y - height / 2f) / scale, zoomLevel)
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = false

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        touchAction = 1
        mapEventListener?.onTap(e.x, e.y)
        MapViewRunnable(this, 1).run()
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (zoomLevel >= 20 || zoomingIn) return true
        zoomingIn = true
        val zooming = Ref.BooleanRef()
        zooming.element = true
        val animator = ZoomInAnimator(zooming, this)
        delayedRunnable = animator
        delayHandler!!.post(animator)
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean = false

    /** Pinching scales the drawing; at the end the zoom steps in or out like a double tap. */
    private inner class PinchListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            zooming = true
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale = (scale * detector.scaleFactor).coerceIn(0.5f, 2f)
            invalidate()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            zooming = false
            val zooming = Ref.BooleanRef()
            zooming.element = true
            val animator: Runnable = if (scale >= 1.25f && zoomLevel < 20) {
                zoomingIn = true
                ZoomInAnimator(zooming, this@MwyMapView)
            } else if (scale <= 0.8f && zoomLevel > 10) {
                zoomingOut = true
                ZoomOutAnimator(zooming, this@MwyMapView)
            } else {
                scale = 1f
                invalidate()
                return
            }
            delayedRunnable = animator
            delayHandler!!.post(animator)
        }
    }

    companion object {
        private val executor = Executors.newFixedThreadPool(4)

        /**
         * Decodes a tile file; a file that does not decode (or one still being written, which the
         * host's decoder throws on instead of giving null) gives the sea tile. One tile thread
         * decodes at a time: the first decodes, made by the four threads at once, were the graphics
         * library's first use from several threads together, which aborts Robolectric's native
         * graphics (JniConstants: Class not found: java/nio/ShortBuffer).
         */
        @JvmStatic @Synchronized
        fun loadTileBitmap(view: MwyMapView, path: String): Bitmap {
            return runCatching { BitmapFactory.decodeFile(path) }.getOrNull()
                ?: BitmapFactory.decodeByteArray(view.getSeaByteArray(), 0, view.getSeaByteArray().size)
        }

        /** Puts a downloaded tile into its layer's map when it is still of the shown zoom. */
        @JvmStatic
        fun onTileLoaded(
            view: MwyMapView, params: Map<String, String>, tileY: Int, zoom: Int, tileX: Int,
            bitmap: Bitmap
        ) {
            if (zoom == view.zoomLevel) {
                val tiles = when (params["layer"]) {
                    "1" -> view.tdTiles
                    "2" -> view.labelTiles
                    else -> view.baseTiles
                }
                tiles.putIfAbsent(Pair(tileX, tileY), bitmap)
            }
            view.postInvalidate()
        }

        /** Downloads one tile (the URL and position are in params) and hands the body on. */
        @JvmStatic
        fun requestTile(view: MwyMapView, params: Map<String, String>) {
            val url = params["url"] ?: return
            val key = params["key"] ?: url
            val file = File(params["file"] ?: return)
            executor.execute {
                var bytes = ByteArray(0)
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    try {
                        connection.connectTimeout = 10000
                        connection.readTimeout = 15000
                        if (connection.responseCode == 200) {
                            bytes = connection.inputStream.use { it.readBytes() }
                        }
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    // an unreachable server counts as an empty body and is retried
                }
                TileDownloadCallback(
                    key, view, file, Ref.BooleanRef(), params["x"]!!.toInt(), params["y"]!!.toInt(),
                    params["z"]!!.toInt(), params
                ).invoke(Success(bytes))
            }
        }

        /** Runs after a download: a tile still missing and under three tries is asked for again. */
        @JvmStatic
        fun cacheTile(view: MwyMapView, params: Map<*, *>) {
            val key = params["key"] as? String ?: return
            val file = File(params["file"] as? String ?: return)
            val tries = view.markerCache[key] ?: 0
            if (!file.exists() && tries in 1..3 && !view.inFlightUrls.contains(key)) {
                view.manageInFlightUrls("add", key)
                @Suppress("UNCHECKED_CAST")
                requestTile(view, params as Map<String, String>)
            }
        }

        /** Reprojects the overlays to the zoom and collects what lies on screen. */
        @JvmStatic
        fun updateLineVisibility(view: MwyMapView) {
            RefreshOverlaysJob(view.tileGrid, view, null).run()
            OnScreenRefresher(view, null, view.tileGrid).run()
            view.postInvalidate()
        }
    }
}
