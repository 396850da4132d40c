/*
 * Manages the CCTV camera overlays on the map. It lazily builds four marker overlays and their
 * icon bitmaps, clears them and sends snapshot requests to the server, and switches which layers
 * are visible for the current zoom. initLayers must run before any overlay is touched, and
 * fetchCctvSnapshots calls it itself. loadMarkerIcons must run before the overlays are built
 * because each overlay takes one of its bitmaps. Server replies go to SnapshotResponseHandler
 * along with the caller's optional callback, and all state lives in this singleton, shared by
 * every caller.
 */
package app.cctv

import android.graphics.Bitmap
import android.graphics.Color
import app.graphics.BitmapUtils
import app.map.marker.Overlay
import app.map.marker.Marker
import app.map2.MapOverlayController
import app.model2.ConfigValue
import app.net.ApiCaller
import app.speedmap.SnapshotResponseHandler
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONObject

object CctvMapHelper {
    /**
     * Names of layers that hold CCTV markers; each matches the name given to an overlay in
     * initLayers.
     */
    @JvmField val cctvLayerNames: List<String> = listOf(
        "getcctv",
        "getcctv_major",
        "getcctv_non_clustered",
    )

    val cctvMarkerMap = hashMapOf<Any, Any>()
    val cctvPendingList = arrayListOf<Any>()
    val cctvCameraMap = hashMapOf<Any, Any>()
    val cctvSelectionMap = hashMapOf<Any, Any>()
    val cctvStateMap = hashMapOf<Any, Any>()
    val cctvLabelMap = hashMapOf<Any, Any>()
    /**
     * Created once by initLayers and then reused; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var trafficSnapshots: Overlay
    lateinit var majorTrafficSnapshots: Overlay
    lateinit var clusteredTrafficSnapshots: Overlay
    lateinit var nonClusteredTrafficSnapshots: Overlay
    lateinit var trafficSnapshotMarkerImg: Bitmap
    lateinit var clusteredTrafficSnapshotMarkerImg: Bitmap

    fun updateLayerVisibility(zoom: Int, activity: MainActivity, mapOverlay: MapOverlayController) {
        // The threshold comes from the cached MAP_CCTV_MAJOR_ZOOM config entry and falls back to
        // 14 when it is absent; with 14, zoom 15 shows only the plain layer and zoom 14 shows the
        // major or clustered layers instead.
        val threshold = run {
            val configEntry = Main.routeCache["MAP_CCTV_MAJOR_ZOOM"]
            if (configEntry != null) (configEntry as ConfigValue).value.toInt() else 14
        }
        // Above the threshold the plain layer shows; at or below it the major/clustered layers show
        val showMarkers = zoom > threshold
        // In clustered mode the clustered and non-clustered layers take the major layer's place
        // below the threshold; the major layer is not touched here, and in plain mode the
        // clustered layers are left as they are.
        if (Main.isCctvClustered) {
            mapOverlay.setLayerVisible("getcctv", showMarkers)
            mapOverlay.setLayerVisible("getcctv_clustered", !showMarkers)
            mapOverlay.setLayerVisible("getcctv_non_clustered", !showMarkers)
        } else {
            mapOverlay.setLayerVisible("getcctv", showMarkers)
            mapOverlay.setLayerVisible("getcctv_major", !showMarkers)
        }
    }

    /**
     * Asks the server for district snapshots; the handler is built with 1 here and 2 in
     * fetchCctvSnapshots, and both pass the caller's callback on.
     */
    fun fetchDistrictSnapshots(activity: MainActivity, callback: (() -> Unit)?) {
        val jsonBody = JSONObject()
            .put("lang", Main.languageCode)
            .put("mode", "18_districts")
        val key = "etraffic_api_get_snapshots"
        val url = Main.serverUrl
        ApiCaller.sendRequest(activity, url, key, jsonBody, SnapshotResponseHandler(1, callback))
    }

    fun fetchCctvSnapshots(activity: MainActivity, callback: (() -> Unit)?) {
        // The overlays must exist before clearMarkers is called on them, and all four are emptied
        // so that markers from an earlier fetch do not stay on the map while the new request is in
        // flight.
        initLayers(activity)
        trafficSnapshots.clearMarkers()
        majorTrafficSnapshots.clearMarkers()
        clusteredTrafficSnapshots.clearMarkers()
        nonClusteredTrafficSnapshots.clearMarkers()
        val jsonBody = JSONObject().run {
            put("lang", Main.languageCode)
            // Y or N tells the server whether the app is in clustered mode, the same flag that
            // picks layers in updateLayerVisibility.
            put("cluster", if (Main.isCctvClustered) "Y" else "N")
        }
        val key = "getcctv"
        val url = Main.serverUrl
        ApiCaller.sendRequest(activity, url, key, jsonBody, SnapshotResponseHandler(2, callback))
    }

    fun loadMarkerIcons(activity: MainActivity) {
        val scale = activity.getResources().getDisplayMetrics().density
        val defaultDrawable = activity.getDrawable(R.drawable.td_cctv_map2)!!
        // Markers are 25 dp squares converted to pixels, so at a density of 2.0 each bitmap is 50
        // by 50; the !! throws if a drawable resource cannot be loaded.
        val markerSize = (25 * scale).toInt()
        trafficSnapshotMarkerImg = BitmapUtils.drawableToBitmap(defaultDrawable, markerSize, markerSize, 4)
        val clusteredDrawable = activity.getDrawable(R.drawable.cctv_location_svg)!!
        clusteredTrafficSnapshotMarkerImg = BitmapUtils.drawableToBitmap(clusteredDrawable, markerSize, markerSize, 4)
    }

    fun initLayers(activity: MainActivity) {
        // Each check lets its step run only once, so repeated calls reuse the same bitmaps and
        // overlays; icons come first because every overlay constructor takes one.
        if (!this::trafficSnapshotMarkerImg.isInitialized) loadMarkerIcons(activity)
        if (!this::trafficSnapshots.isInitialized) {
            val markers = arrayListOf<Marker>()
            trafficSnapshots = Overlay("getcctv", trafficSnapshotMarkerImg, markers)
        }
        if (!this::majorTrafficSnapshots.isInitialized) {
            val markers = arrayListOf<Marker>()
            majorTrafficSnapshots = Overlay("getcctv_major", trafficSnapshotMarkerImg, markers)
        }
        if (!this::clusteredTrafficSnapshots.isInitialized) {
            if (!this::clusteredTrafficSnapshotMarkerImg.isInitialized) loadMarkerIcons(activity)
            val markers = arrayListOf<Marker>()
            clusteredTrafficSnapshots = Overlay("getcctv_clustered", clusteredTrafficSnapshotMarkerImg, markers)
            // Only the clustered overlay gets these extra settings; tag holds the colour as a
            // parsed ARGB int.
            clusteredTrafficSnapshots.title = "above"
            clusteredTrafficSnapshots.zoomLevel = -1
            clusteredTrafficSnapshots.currentSize = 28f
            clusteredTrafficSnapshots.tag = Color.parseColor("#bf6090fd")
        }
        if (!this::nonClusteredTrafficSnapshots.isInitialized) {
            val markers = arrayListOf<Marker>()
            nonClusteredTrafficSnapshots = Overlay("getcctv_non_clustered", trafficSnapshotMarkerImg, markers)
        }
    }
}
