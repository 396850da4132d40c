/*
 * Loads and holds the cycling map data: district bounds, point-of-interest overlays for toilets,
 * scenery, hubs and parking, TCSS station markers and cycle track polylines. All of this lives in
 * top-level state that every caller shares. Each loader first calls initMarkers, so the lateinit
 * bitmaps and overlays exist before any parse or request touches them. The POI and track loaders
 * compare a locally stored last-update string with a server-side one, then either parse cached
 * text from shared preferences or send an API request and pass the result to a handler.
 * parseCycleLines accepts JSON or a delimiter-separated text form; if both fail, it resets the
 * stored update marker and reloads.
 */
package app.cycle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import app.bounds.BoundsData
import app.cache.callbacks.ApiResultHandler
import app.callbacks.ActivityCallback
import app.district.CyclePoint
import app.graphics.BitmapUtils
import app.map.marker.BitmapOverlay
import app.map.marker.LatLngPoint
import app.map.marker.LineLayer
import app.map.marker.Marker
import app.map.marker.Overlay
import app.map.marker.Polyline
import app.map.marker.TextMarker
import app.model2.ConfigValue
import app.net.ApiCaller
import app.torrovio.ApiCallbackHandler
import app.util2.Helpers
import app.util2.Helpers.logJsonException
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Index 0 holds the all-districts entry built from BoundsData; entries parsed from JSON follow it
 * with ids starting at 1.
 */
val districts = ArrayList<CyclePoint>()

lateinit var cycleHubs: BitmapOverlay
lateinit var cycleScenes: BitmapOverlay
lateinit var cycleToilets: BitmapOverlay
lateinit var cycleParkingSpace: Overlay

lateinit var cyclingHubMarkerImg: Bitmap
lateinit var cyclingSceneryMarkerImg: Bitmap
lateinit var cyclingToiletMarkerImg: Bitmap
lateinit var cyclingParkingSpaceMarkerImg: Bitmap

/**
 * Holds one Overlay per TCSS station, appended by addTcssMarker; loadTcss empties it before each
 * request.
 */
val tcssMarkers = ArrayList<Overlay>()
val cycleTrack = LineLayer("Cycle Track", ArrayList(), false)
val tcssLabel = "TCSS"

/**
 * Re-entry guard for parseCycleLines; its fallback path calls loadCycleLines, and a nested parse
 * started from there returns immediately while this is still true.
 */
var isLoadingTracks = false

/** 初始化單車 POI Marker 圖片和 Overlay */
fun initMarkers(context: MainActivity) {
    // Turns 30 dp into pixels for the icon bitmaps; for example, a density of 2.0 gives a 60×60
    // bitmap.
    val density: Float = context.resources.displayMetrics.density

    //初始化單車泊車位 Markers
    if(!::cyclingParkingSpaceMarkerImg.isInitialized) {
        cyclingParkingSpaceMarkerImg = BitmapFactory.decodeResource(context.resources, R.drawable.carpark_blue1)
    }

    // 初始化單車 hub Markers
    if(!::cyclingHubMarkerImg.isInitialized) {
        cyclingHubMarkerImg = context.getDrawable(R.drawable.map_layer_cycle_hub)!!.let {
            val size = (30 * density).toInt()
            BitmapUtils.drawableToBitmap(it, size, size, 4)
        }
    }

    // 初始化單車風景 Markers
    if(!::cyclingSceneryMarkerImg.isInitialized) {
        cyclingSceneryMarkerImg = context.getDrawable(R.drawable.map_layer_scenery)!!.let {
            val size = (30 * density).toInt()
            BitmapUtils.drawableToBitmap(it, size, size, 4)
        }
    }

    // 初始化單車洗手間 Markers
    if(!::cyclingToiletMarkerImg.isInitialized) {
        cyclingToiletMarkerImg = context.getDrawable(R.drawable.map_layer_toilet)!!.let {
            val size = (30 * density).toInt()
            BitmapUtils.drawableToBitmap(it, size, size, 4)
        }
    }

    // The overlays are built after the bitmaps above because each constructor reads one of those
    // lateinit images and would throw if it were unset.
    if(!::cycleToilets.isInitialized) {
        cycleToilets = BitmapOverlay("cycleToilets", cyclingToiletMarkerImg, ArrayList()).apply {
            caption = "above"
            priority = Color.BLACK
            index = Color.YELLOW
            fontSize = 16f
        }
    }

    if(!::cycleScenes.isInitialized) {
        cycleScenes = BitmapOverlay("cycleScenes", cyclingSceneryMarkerImg, ArrayList())
    }

    if(!::cycleHubs.isInitialized) {
        cycleHubs = BitmapOverlay("cycleHubs", cyclingHubMarkerImg, ArrayList())
    }

    if(!::cycleParkingSpace.isInitialized) {
        // loadParkingSpaces uses this overlay's type as the API route name.
        cycleParkingSpace = Overlay("getCycParking", cyclingParkingSpaceMarkerImg, ArrayList()).apply {
            title = "middle"
        }
    }
}

/** 解析地區範圍資料 */
fun parseDistricts(context: MainActivity, districtRes: String) {
    // The array is parsed before districts is cleared, so malformed input throws and leaves the
    // previous list untouched.
    val jsonArray = JSONArray(districtRes)

    districts.clear()
    // This i is used only for the all-districts id of 0; the loop below declares its own i.
    var i = 0

    with(BoundsData.bounds) {
        val maxPoint = get("max")!! as Map<*, *>
        val minPoint = get("min")!! as  Map<*, *>

        // The arguments follow the top-left lat, top-left lng, bottom-right lat, bottom-right lng
        // order of the JSON fields at 124, so max lat and min lng form the top-left corner. The
        // casts and !! throw if bounds lacks max or min, or lat or lng.
        val districtPoint = CyclePoint(i, context.getString(R.string.district_all), (maxPoint["lat"]!! as Number).toDouble(), (minPoint["lng"]!! as Number).toDouble(), (minPoint["lat"]!! as Number).toDouble(), (maxPoint["lng"]!! as Number).toDouble(), 22.297897, 114.172774, "Y")

        districts.add(districtPoint)
    }

    for(i in 0 until jsonArray.length()) {
        val district = jsonArray.getJSONObject(i)
        // Ids are shifted by one so they follow the entry at index 0. A missing key throws
        // JSONException and leaves districts partly filled.
        val districtPoint = CyclePoint(i+1, district.getString("name"), district.getDouble("left_top_lat"), district.getDouble("left_top_lon"), district.getDouble("bottom_right_lat"), district.getDouble("bottom_right_lon"), district.getDouble("center_lat"), district.getDouble("center_lon"), district.getString("cycle_track"))
        districts.add(districtPoint)
    }
}

/** 解析有關單車的 POI 資料 */
fun parseCyclePois(result: String): Int {
    // Counts how many of the three arrays were loaded, from 0 to 3. Each array has its own try, so
    // a missing "scene" key still lets "hub" load.
    var successCount = 0
    // This parse sits outside the try blocks, so a result that is not a JSON object throws
    // JSONException to the caller.
    val jsonObj = JSONObject(result)
    try {
        val toilets = jsonObj.getJSONArray("toilet")
        addPoisFromJson(cycleToilets, toilets)
        successCount++
    } catch (e: JSONException) { logJsonException("getCyclePOIs[toilet]: ", e) }

    try {
        val scenes = jsonObj.getJSONArray("scene")
        addPoisFromJson(cycleScenes, scenes)
        successCount++
    } catch (e: JSONException) { logJsonException("getCyclePOIs[scene]: ", e) }

    try {
        val hubs = jsonObj.getJSONArray("hub")
        addPoisFromJson(cycleHubs, hubs)
        successCount++
    } catch (e: JSONException) { logJsonException("getCyclePOIs[hub]: ", e) }

    return successCount
}

fun addPoisFromJson(cyclePoi: Overlay, jsonArray: JSONArray) {
    val count = jsonArray.length()
    // Markers are cleared only when new data exists, so an empty array keeps the overlay's
    // previous markers.
    if(count > 0) cyclePoi.clearMarkers()

    for(i in 0 until count) {
        val poi = jsonArray.getJSONObject(i)

        val id = poi.getString("id")
        val lat = poi.getDouble("lat")
        val lon = poi.getDouble("lon")
        val name = poi.getString("name")
        val url = poi.getString("url")

        val marker = TextMarker(lat, lon, id, name, url)
        cyclePoi.addMarker(marker)
    }
}

fun loadCyclePois(context: MainActivity, onFinished: () -> Unit) {
    // 初始化單車 POI Marker 圖片和 Overlays
    initMarkers(context)

    // 檢查是否需要更新有關單車的 POI 資料
    val localLastupdate = Helpers.getSharedPreferencesStr2(context, "CYCLE_POI_LAST_UPDATE", "1970-01-01")!!
    // Throws if the route cache has no CYCLE_POI_LAST_UPDATE entry or its value is null.
    val serverLastupdate = with(Main.routeCache) {
        (get("CYCLE_POI_LAST_UPDATE") as ConfigValue?)?.value!!
    }

    // When the cache is current, the cached POIs are parsed and onFinished runs synchronously;
    // otherwise onFinished goes to the request handler.
    if(localLastupdate >= serverLastupdate) {
        val cyclePois = Helpers.getSharedPreferencesStr2(context, "CYCLE_POI", "")!!
        parseCyclePois(cyclePois)
        onFinished()
    } else {
        val params = JSONObject().put("lang", Main.languageCode).put("type", "toilet,scene,hub")
        ApiCaller.sendRequest(context, Main.hkeServerUrl, "getCycPoi", params, ApiResultHandler(context, onFinished))
    }
}

/** 載入單車泊車位資料 */
fun loadParkingSpaces(context: MainActivity, onLoad: () -> Unit) {
    // 初始化單車 POI Marker 圖片和 Overlays
    initMarkers(context)

    cycleParkingSpace.clearMarkers()
    val reqParams = JSONObject().put("lang", Main.languageCode)
    ApiCaller.sendRequest(context, Main.hkeServerUrl, cycleParkingSpace.type, reqParams, ApiCallbackHandler(2, onLoad))
}

/** 載入 TCSS 站點資料 */
fun loadTcss(context: MainActivity, onFinished: () -> Unit) {
    val density = context.resources.displayMetrics.density

    Helpers.printLog("getTCSS")

    // 初始化單車 POI Marker 圖片和 Overlays
    initMarkers(context)

    tcssMarkers.clear()
    val reqParams = JSONObject().put("lang", Main.languageCode)
    // tcssMarkers was emptied before this call, so it stays empty until the response is handled.
    ApiCaller.sendRequest(context, Main.hkeServerUrl, "getTcssloc", reqParams, MarkersJsonHandler(context, density, onFinished))
}

fun loadCycleLines(context: MainActivity, loadTracks: ((Boolean) -> Unit)?) {
    // 初始化單車 POI Marker 圖片和 Overlays
    initMarkers(context)

    val lastCycleRes = Helpers.getSharedPreferencesStr2(context, "CYCLE_LINE", "")!!
    val lastUpdate = Helpers.getSharedPreferencesStr2(context, "CYCLE_LINE_LAST_UPDATE", "1970-01-01")!!
    // lastCheck is true when the local update string sorts at or after the route setting's value.
    val lastCheck = lastUpdate >= app.util2.UiHelper.getRouteSetting(1, "CYCLE_LINE_LAST_UPDATE")

    Helpers.logDebug("[line] getTracks lastCycleRes: $lastCycleRes | isUpToDate: $lastCheck")

    // A request is sent when nothing is cached or the cache is stale; otherwise the cached text is
    // parsed right away.
    if((lastCycleRes == "") || !lastCheck) {
        Helpers.printLog("getCycLine false")
        val route_name = "getCycLine"
        val params = JSONObject().put("lang", Main.languageCode)
        ApiCaller.sendRequest(context, Main.hkeServerUrl, route_name, params, ActivityCallback(context, 16))
    } else {
        Helpers.printLog("getCycLine true")
        parseCycleLines(context, lastCycleRes)
    }

    // Runs straight after the request is sent or the parse finishes, not when a response arrives.
    // It receives true only when the cache is stale, so an empty but current cache still passes
    // false.
    loadTracks?.invoke(!lastCheck)
}

/** 解析單車路線資料 */
fun parseCycleLines(activity: MainActivity, result: String) {
    if (isLoadingTracks) return

    isLoadingTracks = true
    try {
        // Segments are cleared only here; the delimiter path below appends to whatever this loop
        // added before it failed.
        cycleTrack.segments.clear()
        val trackAll: JSONArray = JSONArray(result)
        for(i in 0 until trackAll.length()) {
            val track = trackAll.getJSONObject(i)

            // The colour field has no leading '#'; for example, "FF0000" becomes "#FF0000" before
            // parsing.
            val cycleColor = Color.parseColor("#" + track.getString("colour"))
            val cycleType = track.getString("type")
            val cycleName = track.getString("name")
            val trackCoor = track.getJSONArray("points")

            val trackPoints: ArrayList<LatLngPoint> = ArrayList()
            for(j in 0 until trackCoor.length()) {
                val coordinate = trackCoor.getJSONObject(j)
                val lat = coordinate.getDouble("lat")
                val lng = coordinate.getDouble("lon")
                trackPoints.add(LatLngPoint(lat, lng))
            }

            Helpers.logDebug("[cyc] [line] type: $cycleType | color: $cycleColor")
            Helpers.logDebug("[cyc] [line] trackPoints : $trackPoints")

            cycleTrack.addSegment(Polyline(cycleColor, cycleType, trackPoints))
        }

        isLoadingTracks = false
        // Returning here skips the delimiter fallback once the JSON parse succeeds.
        return
    } catch(e: JSONException) {
        // 非 JSON 格式時改用分隔符格式解析
    }

    try {
        // Text form: tracks are separated by "|###|", and each track is "info|**|coords". The info
        // part is "colour||type||name", and coords are "lng||lat" pairs joined by "|*|". For
        // example, "00FF00||a||b|**|114.1||22.3" gives one point with lat 22.3 and lng 114.1.
        val tracks = result.split("|###|")

        for(t in tracks) {
            val dataPiece : List<String> = t.split("|**|")
            val trackInfo : List<String> = dataPiece[0].split("||")
            val trackCoordinates : List<String> = dataPiece[1].split("|*|")

            val trackPoints: ArrayList<LatLngPoint> = ArrayList()
            for(c in trackCoordinates) {
                val coordinates : List<String> = c.split("||")
                // The longitude comes first in each pair, so index 1 holds the latitude.
                val lat = coordinates[1].toDouble()
                val lng = coordinates[0].toDouble()
                trackPoints.add(LatLngPoint(lat, lng))
            }

            val cycleColor = Color.parseColor("#" + trackInfo[0])
            val cycleType = trackInfo[1]
            val cycleName = trackInfo[2]
            cycleTrack.addSegment(Polyline(cycleColor, cycleType, trackPoints))
            Helpers.logDebug("$cycleColor, $cycleType, $cycleName: $trackPoints")
        }
    }catch (e: java.lang.Exception) {
        Helpers.setSharedPreferencesString(activity, "CYCLE_LINE_LAST_UPDATE", "1970-01-01")
        loadCycleLines(activity, null)
    }

    isLoadingTracks = false
}

/** 創建 TCSS 站點的 Marker */
fun addTcssMarker(markerId: Int, markerImag: Bitmap, markerLat: Double, markerLng: Double, markerName: String) {
    // Each station gets its own overlay named by its id, with the anchor set to 0.5, 0.5, and
    // holds a single marker.
    Overlay("cycleTCSS_$markerId", markerImag, ArrayList()).apply {
        setAnchor(0.5f to 0.5f)
        addMarker(Marker(markerId.toString(), markerLat, markerLng, markerName, false))
    }.let {
        tcssMarkers.add(it)
    }
}
