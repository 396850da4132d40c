/*
 * Routes many unrelated callbacks through one object: each constructor picks an integer kind and
 * stores the object those callbacks act on in payload, and each callback casts payload to the type
 * it needs. A few methods branch on kind (onMarkerTap, onTabSelected, toString), while the rest
 * assume one payload type: map gestures need a LocationOverlay, the content accessors a
 * ContentInfo, the settings methods a File or SettingsController, and the session methods a
 * SessionComponent. Calling a method on a handler built for another kind fails at that cast. In
 * the settings path, then() fetches settings JSON and writes it to the cache file held by a second
 * handler, which readCachedSettings() reads back. In the session path, updateSession and
 * detectForeground mark a start as pending when the session has expired, and startSession logs the
 * session events and clears that flag.
 */
package app.bottommenu

import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import accessibility.NodeProviderBase
import analytics.AnalyticsService
import analytics.ErrorEventSink
import analytics.EventLogger
import analytics.Flags
import analytics.SessionComponent
import analytics.UploadCallback
import analytics.Uploader
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.View
import app.poi.PoiSubCategoryView
import com.google.android.gms.internal.measurement.SessionResetCounter
import com.google.android.gms.internal.measurement.SessionSwitchesSupplier
import com.google.android.gms.internal.measurement.SessionSwitches
import com.google.gson.internal.SettingsEndpoint
import com.galbefen.MainActivity
import constraints.ConstraintTags
import controllers.ConstraintController
import controllers.NetworkStateConstraint
import controllers.NetworkTypeConstraint
import controllers.TrackerConstraint
import core.SettingsController
import app.cycling.CyclingView
import etraffic.ETrafficView
import app.oblalio.OblaLioView
import fragments.Screen
import fragments.ScreenCallback
import http.HttpResponse
import http.ResponseParser
import inputcontent.InputContentApi25
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import mapactions.MapActions
import maps.MapGestureListener
import app.map.listener.MarkerClickListener
import app.wayfinder.LocationOverlay
import app.wayfinder.WayFinderController
import markers.Boundary
import app.map.marker.Marker
import markers.PaddedMarkerIcon
import net.HttpRequest
import org.json.JSONException
import org.json.JSONObject
import panels.InsetsPanel
import app.wayfinder.ItemData
import random.SeededRandom
import app.routesearch.RouteSearchP2PDetailPresenter as P2PDetailView
import settings.SettingsRequest
import app.mapui.TrafficSignView
import state.Idle
import storage.FileStore
import support.IoUtils
import app.ui4.HorizontalTabBar
import app.ui4.HeaderScrollCallback as TabSelectionListener
import tasks.AsyncResult
import tasks.ResultSource
import tasks.ResultStep
import threads.NamedThreadFactory
import trackers.TrackerSet
import app.geo.NamedLocation
import com.galbefen.AppUtils
import util.JsonBuilder
import viewcompat.ContentPayload
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.work.Logger as WorkLogger
import workmodel.JobSpec

/**
 * Shared handler whose behaviour depends on [kind]; [payload] holds the object it acts on.
 */
class TypedHandler(
    val kind: Int,
    var payload: Any?
) : TabSelectionListener, ResultStep, ContentPayload, ResponseParser, ScreenCallback, UploadCallback,
    ErrorEventSink, OnApplyWindowInsetsListener, MapGestureListener, MarkerClickListener {
    /**
     * Kind 8: parse() uses this Charset to decode every response body.
     */
    constructor(charset: Charset) : this(8, charset)
    /**
     * Kind 4: clip, source, flags, contentInfo and toString all read this ContentInfo.
     */
    constructor(contentInfo: ContentInfo) : this(4, contentInfo)
    /**
     * Kind 1: the payload is the settings cache file inside store.filesDir, which
     * readCachedSettings() reads and then() writes through controller.cache; the cast throws if
     * filesDir is not a File.
     */
    constructor(store: FileStore) : this(1, File(store.filesDir as File, "com.crashlytics.settings.json"))
    constructor(trackers: TrackerSet) : this(5, null) {
        val network = trackers.networkTracker
        // Kind 5: allConstraintsMet walks this list, so every controller added here takes part in
        // each check; one network tracker is shared by four of the seven controllers.
        payload = listOf<ConstraintController>(
            TrackerConstraint(trackers.chargeTracker, 0),
            TrackerConstraint(trackers.batteryTracker),
            TrackerConstraint(trackers.storageTracker, 4),
            TrackerConstraint(network, 2),
            TrackerConstraint(network, 3),
            NetworkStateConstraint(network),
            NetworkTypeConstraint(network)
        )
    }

    constructor(factory: NamedThreadFactory) : this(27, null) {
        // Kind 27: with zero core threads and a SynchronousQueue, each task is handed straight to
        // a thread, so a new thread starts whenever none is idle, with no upper bound, and idle
        // threads end after 60 seconds.
        payload = ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            factory
        )
    }

    constructor(kind: Int) : this(kind, null) {
        // Kind 7 gets an accessibility node provider chosen by SDK level and bound to this
        // handler, whose createNodeInfo, findFocus and performAction then answer null, null and
        // false. Every kind except 7 and 19 gets an AtomicReference starting at Idle.DEFAULT, so
        // handlers whose callbacks need another payload type must be built with the primary
        // constructor instead.
        when (kind) {
            7 -> {
                payload = if (Build.VERSION.SDK_INT >= 26) NodeProviderApi26(this) else NodeProviderBase(this)
            }
            // kind 19 keeps an empty payload
            19 -> Unit
            else -> {
                payload = AtomicReference<Any>(Idle.DEFAULT)
            }
        }
    }

    constructor(uri: Uri?, clipDescription: ClipDescription?, linkUri: Uri?) : this(11, null) {
        // Kind 11: from API 25 the three values go into InputContentApi25; below that they go into
        // an HttpRequest along with 10.
        payload = if (Build.VERSION.SDK_INT >= 25) {
            InputContentApi25(uri, clipDescription, linkUri)
        } else {
            HttpRequest(uri, clipDescription, linkUri, 10)
        }
    }

    /**
     * The unchecked cast checks nothing until an element is read, and only markers[0] is ever
     * used, so an empty list throws IndexOutOfBoundsException. onTap below always passes a
     * one-element list.
     */
    override fun onMarkerTap(markerType: String, tapped: List<*>) {
        @Suppress("UNCHECKED_CAST")
        val markers = tapped as List<Marker>
        when (kind) {
            20 -> {
                // The cast throws ClassCastException before any dialog opens if the first marker
                // is not a traffic sign (NamedLocation).
                markers[0] as NamedLocation
                // The dialog is filled from the tapped sign first, and then the map is centred on
                // that sign.
                val layer = payload as TrafficSignView
                layer.activity.trafficSignDialog.bindData(markers[0] as NamedLocation)
                layer.map.centerOn(markers[0].lat, markers[0].lon)
            }
            22 -> {
                val isStop = markerType == "p2p_stop"
                val view = payload as P2PDetailView
                // A "p2p_stop" tap on any marker other than those with ids "ORI" and "DEST" opens
                // the action menu for a carpark, with a street view option. Every other tap,
                // including taps on origin and destination, goes to the generic marker details.
                if (isStop && markers[0].id != "ORI" && markers[0].id != "DEST") {
                    view.mapOverlayController.moveTo(markers[0].lat, markers[0].lon)
                    val options = arrayListOf("STREET_VIEW")
                    // The menu receives the carpark's type, its name taken from the marker id, and
                    // its coordinates as one JSON object.
                    val data = JsonBuilder.objectOf("TYPE", "CARPARK")
                    data.put("NAME", markers[0].id)
                    data.put("LAT", markers[0].lat)
                    data.put("LON", markers[0].lon)
                    view.activity.actionMenu().show("routeSearchP2PDetailView", options, data)
                } else {
                    MapActions.showMarkerDetails(view.activity, view.mapOverlayController, markerType, markers, "routeSearchP2PDetailView")
                }
            }
            else -> {
                // For every kind other than 20 and 22, only "roadwork" taps do anything: the
                // selection goes back to index 0 before reload.
                if (markerType == "roadwork") {
                    val view = payload as OblaLioView
                    view.selectedIndex = 0
                    view.reload()
                }
            }
        }
    }

    /**
     * Single clicks are ignored here; marker hits are handled in onTap.
     */
    override fun onSingleClick() {
    }

    /**
     * onTap turns screen taps into map positions using these offsets and this boundary, so they
     * must be stored after every pan.
     */
    override fun onOffsetChanged(offsetX: Int, offsetY: Int, boundary: Boundary) {
        val controller = payload as LocationOverlay
        controller.offsetX = offsetX
        controller.offsetY = offsetY
        controller.boundary = boundary
    }

    /**
     * index is used directly as a position in each view's lists, so an index past their end
     * throws.
     */
    override fun onTabSelected(index: Int) {
        when (kind) {
            0 -> {
                // Kind 0 keeps the panel and its tab scroller on the same index before refreshing;
                // tabScroller must be non-null.
                val panel = payload as ScrollTabsView
                panel.selectedIndex = index
                panel.tabScroller!!.selectedIndex = index
                HorizontalTabBar.refreshTabs(panel.tabScroller!!)
                panel.refresh()
            }
            21 -> {
                app.text.SharedHelpers.logInt(index, "headerScroll Index >>> ")
                val view = payload as PoiSubCategoryView
                view.headerScroll.selectedIndex = index
                HorizontalTabBar.refreshTabs(view.headerScroll)
                // The category code for the tab comes from categoryCodeMap at the same index, and
                // the API call then loads that category for the current region.
                view.selectedCategoryCode = view.categoryCodeMap[index]
                val header = view.tabHeaderValue[index]
                view.callAPI2(view.selectedCategoryCode, view.regionIndex, true)
            }
            23 -> {
                val view = payload as CyclingView
                view.horizontalScroll.selectedIndex = index
                HorizontalTabBar.refreshTabs(view.horizontalScroll)
                // Kind 23 opens the chosen route, redraws, then centres the map on the centre and
                // zoom stored in MainActivity.
                view.openRouteAt(index)
                view.refreshMap()
                MapActions.centerMap(
                    view.activity,
                    view.map,
                    MainActivity.centerLat,
                    MainActivity.centerLon,
                    MainActivity.centerZoom,
                    true,
                    "cyclingView",
                    null
                )
            }
            26 -> {
                val view = payload as ETrafficView
                // Kind 26 maps tabs 0 to 3 to screen names, and tabs 1 to 3 also scroll their list
                // to the top. Any other index gives an empty name, so logScreen is skipped.
                val screen = when (index) {
                    0 -> "ETRAFFIC_MY_TRAFFIC"
                    1 -> {
                        view.mainLayout.newsList.scrollToPosition(0)
                        "ETRAFFIC_NEW_LIST"
                    }
                    2 -> {
                        view.mainLayout.eventList.scrollToPosition(0)
                        "ETRAFFIC_EVENT_LIST"
                    }
                    3 -> {
                        view.mainLayout.roadworksList.scrollToPosition(0)
                        "ETRAFFIC_ROADWORKS_LIST"
                    }
                    else -> ""
                }
                if (screen.length > 0) {
                    AppUtils.logScreen(screen)
                }
                view.tabScroller().selectedIndex = index
                view.tabScroller().apply { layoutType = view.tabStyle; HorizontalTabBar.refreshTabs(this) }
                // The list type follows the tab: index 2 gives 1, index 3 gives 0, and any other
                // index gives -1.
                val listType = when (index) {
                    2 -> 1
                    3 -> 0
                    else -> -1
                }
                view.showList(index, listType)
            }
            else -> {
                // The default branch rebuilds the item list from the subcategory at this index.
                // subCatNames[index] must be a key of itemsBySubCat, or the !! throws.
                val view = payload as WayFinderController
                view.horizontalScroll.selectedIndex = index
                HorizontalTabBar.refreshTabs(view.horizontalScroll)
                // Clearing first leaves only the selected subcategory's items, each copied field
                // by field with the final flag set to false.
                view.items.clear()
                val subCatName = view.subCatNames[index]
                val size = view.itemsBySubCat[subCatName]!!.size
                for (i in 0 until size) {
                    val name = view.itemsBySubCat[subCatName]!![i].name
                    val address = view.itemsBySubCat[subCatName]!![i].address
                    val lat = view.itemsBySubCat[subCatName]!![i].latitude
                    val lon = view.itemsBySubCat[subCatName]!![i].longitude
                    val poiType = view.itemsBySubCat[subCatName]!![i].poiType
                    val png = view.itemsBySubCat[subCatName]!![i].png
                    val svg = view.itemsBySubCat[subCatName]!![i].svg
                    val walkDist = view.itemsBySubCat[subCatName]!![i].walkDist
                    val walkTime = view.itemsBySubCat[subCatName]!![i].walkTime
                    view.items.add(ItemData(name, address, lat, lon, poiType, png, svg, walkDist, walkTime, false))
                }
                // The adapter is told once, after the whole list has been rebuilt.
                view.wayFinderItemAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The scale is stored before redraw, and the boundary is updated only after redraw returns.
     */
    override fun onScaleChanged(scale: Float, boundary: Boundary) {
        val controller = payload as LocationOverlay
        controller.scale = scale
        controller.redraw()
        controller.boundary = boundary
    }

    /**
     * Hit-tests the tap against every on-screen marker, and does nothing at all unless the overlay
     * has a listener.
     */
    override fun onTap(x: Float, y: Float) {
        val controller = payload as LocationOverlay
        val boundary = controller.boundary
        val left = boundary.left
        val top = boundary.top
        val hits = ArrayList<Pair<String, Marker>>()
        if (controller.listener != null) {
            val tileSize = 512f
            val scale = controller.scale
            // Screen position converted into map units relative to the boundary
            val mapX = (x - controller.offsetX) / scale / tileSize + left
            val mapY = (y - controller.offsetY) / controller.scale / tileSize + top
            for ((icon, marker) in controller.mapView.onScreenMarkers) {
                val type = icon.type
                val (anchorX, anchorY) = icon.anchor
                // The icon's box is split around its anchor. For a 64-pixel-wide icon with anchorX
                // 0.5 at scale 1, the left and right extents are each 64 * 0.5 / 512 = 0.0625 map
                // units.
                var leftExtent = icon.image.width * anchorX / tileSize / controller.scale
                val restX = 1 - anchorX
                var rightExtent = icon.image.width * restX / tileSize / controller.scale
                var topExtent = icon.image.height * anchorY / tileSize / controller.scale
                val restY = 1 - anchorY
                val currentScale = controller.scale
                var bottomExtent = icon.image.height * restY / tileSize / currentScale
                // Padding widens the box on each side in the same proportion as the anchor split.
                if (icon is PaddedMarkerIcon) {
                    val padding = icon.padding
                    leftExtent += anchorX * padding / tileSize / currentScale
                    rightExtent = restX * padding / tileSize / currentScale + rightExtent
                    topExtent += anchorY * padding / tileSize / currentScale
                    bottomExtent += padding * restY / tileSize / currentScale
                }
                val point = marker.position
                // Both comparisons are strict, so a tap exactly on a box edge counts as a miss.
                if (point.x - leftExtent < mapX && mapX < point.x + rightExtent) {
                    if (point.y - topExtent < mapY && mapY < point.y + bottomExtent) {
                        hits.add(type to marker)
                    }
                }
            }
            if (!hits.isEmpty()) {
                if (hits.size > 1) {
                    // When several boxes overlap, hits are sorted by ascending marker y, and the
                    // one with the smallest y is reported.
                    hits.sortWith(compareBy { it.second.position.y })
                }
                val listener = controller.listener!!
                // Only the top hit reaches the listener, as a one-element list with its icon type.
                listener.onMarkerTap(hits[0].first, listOf(hits[0].second))
            } else {
                // A tap with a listener but no hit clears the current selection.
                controller.clearSelection()
            }
        }
        val remaining = ArrayList<Any>()
        if (hits.isEmpty()) {
            remaining.isEmpty()
        }
    }

    /**
     * Stores the zoom level, updates the scale bar, stores the scale and redraws, and sets the
     * boundary last; onZoomEnd runs this same sequence.
     */
    override fun onZoom(x: Double, y: Double, zoomLevel: Int, boundary: Boundary, scale: Float) {
        val controller = payload as LocationOverlay
        controller.zoomLevel = zoomLevel
        controller.scaleBar.setZoom(zoomLevel)
        controller.scale = scale
        controller.redraw()
        controller.mode == "NAVIGATION"
        controller.boundary = boundary
    }

    override fun onTouchUp() {
        payload as LocationOverlay
    }

    /**
     * Only an empty or null origin is accepted; any other origin throws before logging. Accepted
     * errors are logged as "_err" under origin "auto" with the current wall-clock time.
     */
    override fun onError(params: Bundle?, origin: String?) {
        val empty = TextUtils.isEmpty(origin)
        val logger = payload as EventLogger
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        logger.logEventInternal("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    // Seeded generators fill the buffer with nextBytes instead of generateSeed
    fun generateSeed(): ByteArray {
        // The payload must be a MultiHandler whose own payload is a SecureRandom; 48 bytes are
        // returned either way.
        val storedPayload = payload as MultiHandler
        val random = storedPayload.payload as SecureRandom
        if (random is SeededRandom) {
            val bytes = ByteArray(48)
            random.nextBytes(bytes)
            return bytes
        }
        return random.generateSeed(48)
    }

    override fun clip(): ClipData? {
        // These accessors need a kind-4 handler; a null payload throws through the !!.
        return (payload as ContentInfo?)!!.clip
    }

    override fun source(): Int {
        return (payload as ContentInfo?)!!.source
    }

    override fun flags(): Int {
        return (payload as ContentInfo?)!!.flags
    }

    override fun contentInfo(): ContentInfo? {
        return (payload as ContentInfo?)
    }

    /**
     * Upload results are passed on to the Uploader unchanged.
     */
    override fun onResult(
        url: String?,
        status: Int,
        error: IOException?,
        body: ByteArray?,
        headers: MutableMap<String?, MutableList<String?>>?
    ) {
        (payload as Uploader).handleResult(url, status, error, body, headers)
    }

    /**
     * Copies the left, top and right system-window insets into the panel, applies them, and
     * returns the insets unchanged so they keep propagating.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val left = insets.systemWindowInsetLeft
        val panel = payload as InsetsPanel
        panel.leftInset = left
        panel.topInset = insets.systemWindowInsetTop
        panel.rightInset = insets.systemWindowInsetRight
        panel.applyInsets()
        return insets
    }

    @Throws(JSONException::class)
    override fun then(result: Any?): AsyncResult {
        // then() needs a SettingsController payload. An IOException during the request is logged
        // and leaves settingsJson null, so nothing is cached or published, while JSONException and
        // other failures propagate to the caller.
        val controller = payload as SettingsController
        val request = controller.request as SettingsRequest
        val client = controller.client as SettingsEndpoint
        val url = client.url
        var writer: FileWriter? = null
        var settingsJson: JSONObject?
        try {
            val queryParams = SettingsEndpoint.queryParams(request)
            val httpRequest = HttpRequest(url, queryParams)
            // The request's headers must be a HashMap, or this cast throws.
            val headers = httpRequest.headers as HashMap<String, String>
            headers.put("User-Agent", "Crashlytics Android SDK/18.3.6")
            headers.put("X-CRASHLYTICS-DEVELOPER-TOKEN", "YOUR_DEVELOPER_TOKEN")
            SettingsEndpoint.applyHeaders(httpRequest, request)
            val requestMessage = "Requesting settings from $url"
            // Levels 3 and 2 are Log.DEBUG and Log.VERBOSE; these messages are built but written
            // only when the tag allows that level.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", requestMessage, null)
            }
            val paramsMessage = "Settings query params were: $queryParams"
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", paramsMessage, null)
            }
            settingsJson = client.parseResponse(httpRequest.execute())
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Settings request failed.", e)
            settingsJson = null
        }
        if (settingsJson != null) {
            // The parsed settings supply expiresAt, which is written into the JSON before caching
            // so the cached copy carries its expiry.
            val settings = (controller.parser as MultiHandler).parseSettings(settingsJson)
            val expiresAt = settings.expiresAt
            val cache = controller.cache as TypedHandler
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null)
            }
            try {
                settingsJson.put("expires_at", expiresAt)
                // The cache file is the payload of the kind-1 handler held in controller.cache. A
                // write failure is only logged, and the settings are still published below.
                writer = FileWriter(cache.payload as File)
                writer.write(settingsJson.toString())
                writer.flush()
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e)
            } finally {
                IoUtils.closeLogging(writer, "Failed to close settings writer.")
            }
            SettingsController.logSettings("Loaded settings: ", settingsJson)
            val instanceId = request.instanceId
            // The request's instance id is stored in private shared preferences after each
            // successful fetch.
            val editor = (controller.context as Context)
                .getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).edit()
            editor.putString("existing_instance_identifier", instanceId)
            editor.apply()
            (controller.settings as AtomicReference<Any?>).set(settings)
            ((controller.pendingResult as AtomicReference<*>).get() as ResultSource).complete(settings)
        }
        // A completed null result is returned whether or not the fetch succeeded; callers get the
        // settings through controller.settings or the pending result.
        return android.support.v4.media.session.CompletedResults.forResult(null)
    }

    /**
     * These three accessibility answers expose no virtual nodes, take no focus and perform no
     * action.
     */
    fun createNodeInfo(virtualViewId: Int): NodeInfo? {
        return null
    }

    fun findFocus(focus: Int): NodeInfo? {
        return null
    }

    fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * Moves change nothing; the cast only checks the payload type.
     */
    override fun onMove(x: Double, y: Double) {
        payload as LocationOverlay
    }

    /** The map's camera after a move or zoom: the overlay's frame and scale, and its location markers placed in it. */
    override fun onCameraMoved(centerX: Double, centerY: Double, zoomLevel: Int, grid: app.map.marker.MapViewport, scale: Float) {
        // The new grid and scale are stored before the location markers are updated, so the
        // markers are placed with the new values.
        val controller = payload as LocationOverlay
        controller.mapOrigin = grid
        controller.scale = scale
        controller.updateMyLocationMarkers()
    }

    /**
     * Changes only the zoom level and the scale bar; scale and boundary stay as they were.
     */
    override fun onZoomLevelChanged(x: Double, y: Double, zoomLevel: Int) {
        val controller = payload as LocationOverlay
        controller.zoomLevel = zoomLevel
        controller.scaleBar.setZoom(zoomLevel)
    }

    override fun onZoomEnd(x: Double, y: Double, zoomLevel: Int, boundary: Boundary, scale: Float) {
        // A zoom end repeats the full onZoom update with the final values.
        this.onZoom(x, y, zoomLevel, boundary, scale)
        payload as LocationOverlay
    }

    override fun parse(response: HttpResponse): Any {
        // Reads the whole body and decodes it with the kind-8 charset.
        val bytes = response.body.bytes()
        return String(bytes, payload as Charset)
    }

    /**
     * Releases the location overlay held as payload.
     */
    override fun onRelease() {
        (payload as LocationOverlay).release()
    }

    /**
     * A controller blocks the work only if it applies to the spec and its tracker's current state
     * blocks it. An empty controller list always returns true.
     */
    fun allConstraintsMet(workSpec: JobSpec): Boolean {
        val controllers = payload as List<*>
        val blocking = ArrayList<ConstraintController>()
        for (item in controllers) {
            val controller = item as ConstraintController
            if (controller.appliesTo(workSpec) && controller.isBlocked(controller.tracker.currentState())) {
                blocking.add(controller)
            }
        }
        if (!blocking.isEmpty()) {
            // Logs the blocking controllers' class names, for example "Work 7 constrained by
            // TrackerConstraint, NetworkTypeConstraint".
            WorkLogger.get().debug(
                ConstraintTags.TAG,
                "Work " + workSpec.id + " constrained by " + blocking.joinToString(transform = { it.javaClass.simpleName })
            )
        }
        return blocking.isEmpty()
    }

    override fun toString(): String {
        // Kind 4 prints its ContentInfo, kind 12 adds its Screen to the default text, and every
        // other kind prints the default text only.
        return when (this.kind) {
            4 -> "ContentInfoCompat{" + (this.payload as ContentInfo) + "}"
            12 -> super.toString() + "{fragment=" + (this.payload as Screen) + "}"
            else -> super.toString()
        }
    }

    /**
     * Returns null when the cache file is missing, unreadable or not valid JSON; errors are
     * logged, not thrown, and the stream is closed in the finally block even when it is null.
     */
    fun readCachedSettings(): JSONObject? {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var obj: JSONObject? = null
        var fileInputStream: FileInputStream? = null
        try {
            val file = payload as File
            if (file.exists()) {
                fileInputStream = FileInputStream(file)
                val readFully: String? = IoUtils.readText(fileInputStream)
                obj = JSONObject(readFully)
            } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
            }
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
        } finally {
            IoUtils.closeLogging(fileInputStream, "Error while closing settings cache file.")
        }
        return obj
    }

    /**
     * Must run on the worker thread. If the session has expired it marks a start as pending, and
     * only if the process is foreground does it start the session right away; otherwise the flag
     * stays set for the next updateSession.
     */
    fun detectForeground() {
        val component = this.payload as SessionComponent
        component.checkOnWorkerThread()
        val service = component.host as AnalyticsService
        val stored = service.state
        AnalyticsService.checkState(stored)
        if (stored.isSessionExpired(System.currentTimeMillis())) {
            val pendingState = service.state
            AnalyticsService.checkState(pendingState)
            pendingState.sessionStartPending.set(true)
            val processInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(processInfo)
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val logger = service.logger
                AnalyticsService.checkLogger(logger)
                logger.debug.log("Detected application was in foreground")
                startSession(false, System.currentTimeMillis())
            }
        }
    }

    /**
     * Checks the thread and that the component is active. An expired session sets the pending
     * flag, counts a reset and, if that flag is enabled, resets the identity.
     */
    fun updateSession(appInBackground: Boolean, timeMillis: Long) {
        val component = payload as SessionComponent
        component.checkOnWorkerThread()
        component.checkActive()
        val service = component.host as AnalyticsService
        val stored = service.state
        AnalyticsService.checkState(stored)
        if (stored.isSessionExpired(timeMillis)) {
            val pendingState = service.state
            AnalyticsService.checkState(pendingState)
            pendingState.sessionStartPending.set(true)
            SessionResetCounter.countReset()
            if (service.config.isEnabled(null, Flags.SESSION_RESET)) {
                service.identity().reset()
            }
        }
        val activityState = service.state
        AnalyticsService.checkState(activityState)
        // The activity time is recorded on every call, before the pending check, whether or not
        // the session expired.
        activityState.lastActivityTime.set(timeMillis)
        val startState = service.state
        AnalyticsService.checkState(startState)
        // A pending flag left set earlier, for example by detectForeground, also starts a session
        // here.
        if (startState.sessionStartPending.get()) {
            startSession(appInBackground, timeMillis)
        }
    }

    /**
     * Returns early when the service is disabled, which leaves the pending flag as it was.
     */
    fun startSession(appInBackground: Boolean, timeMillis: Long) {
        val component = payload as SessionComponent
        component.checkOnWorkerThread()
        val service = component.host as AnalyticsService
        if (!service.isEnabled()) {
            return
        }
        val stored = service.state
        AnalyticsService.checkState(stored)
        stored.lastActivityTime.set(timeMillis)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val logger = service.logger
        AnalyticsService.checkLogger(logger)
        logger.debug.logWith(elapsedRealtime, "Session started, time")
        // The session id is the start time in whole seconds: 12345678 ms gives id 12345.
        val sessionId = timeMillis / 1000L
        val events = service.events
        AnalyticsService.checkEvents(events)
        // The id is set as the "_sid" user property and stored in state before the pending flag is
        // cleared.
        events.setUserProperty(timeMillis, sessionId, "auto", "_sid")
        val idState = service.state
        AnalyticsService.checkState(idState)
        idState.sessionId.set(sessionId)
        val pendingState = service.state
        AnalyticsService.checkState(pendingState)
        pendingState.sessionStartPending.set(false)
        val params = Bundle()
        params.putLong("_sid", sessionId)
        // "_aib" is added only when its flag is enabled and the app is in the background.
        if (service.config.isEnabled(null, Flags.BACKGROUND_PARAM) && appInBackground) {
            params.putLong("_aib", 1L)
        }
        val sessionEvents = service.events
        AnalyticsService.checkEvents(sessionEvents)
        // The "_s" session-start event carries the id and, when set, the background marker.
        sessionEvents.logEvent(timeMillis, params, "auto", "_s")
        SessionSwitchesSupplier.holder.supplier.get() as SessionSwitches
        // A "_ssr" event with the first referrer is logged only when its flag is enabled and a
        // referrer is stored.
        if (service.config.isEnabled(null, Flags.SESSION_REFERRER)) {
            val referrerState = service.state
            AnalyticsService.checkState(referrerState)
            val referrer = referrerState.firstReferrer.get()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerParams = Bundle()
                referrerParams.putString("_ffr", referrer)
                val referrerEvents = service.events
                AnalyticsService.checkEvents(referrerEvents)
                referrerEvents.logEvent(timeMillis, referrerParams, "auto", "_ssr")
            }
        }
    }
}
