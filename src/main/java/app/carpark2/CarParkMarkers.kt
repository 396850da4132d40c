/*
 * Builds and caches the bitmaps and marker overlays used to draw car parks on a map, and starts
 * the network request for car parks around a map centre. initMarkerIcons fills the lateinit
 * bitmaps and nullable overlay fields, guarding each one so repeat calls reuse what already
 * exists. It then groups the overlays into two lookup maps, one keyed by entrance type code and
 * one by vacancy status. fetchNearbyCarParks calls initMarkerIcons first, so both maps exist
 * before the request is sent. It then posts a JSON query and passes the reply to
 * CarParkResponseHandler together with a CarParkListCallback. All state lives on this singleton
 * and is shared across calls, and each new request cancels the one still held in nearbyRequest.
 */
package app.carpark2

import android.graphics.Bitmap
import app.map.marker.BitmapOverlay
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.net.ApiCaller
import app.net.HttpRequest
import app.graphics.BitmapUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.graphics.DrawableLoader
import app.recycler.RecyclerViewUtils
import org.json.JSONArray
import org.json.JSONObject

object CarParkMarkers {
    /**
     * Holds the last request sent, so the next fetch can cancel it before replacing it; null until
     * the first request goes out.
     */
    var nearbyRequest: HttpRequest? = null

    /**
     * Maps a vacancy status key such as "VACANCY_RED_EV" to its overlay; assigned once in
     * initMarkerIcons, and reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var vacancyMarkerMap: Map<String, BitmapOverlay>

    /**
     * Entrance-type icons, decoded as 24 dp squares; Main.languageCode at the first
     * initMarkerIcons call decides which drawable set is used.
     */
    lateinit var inCarParkImg: Bitmap
    lateinit var outCarParkImg: Bitmap
    lateinit var inOutCarParkImg: Bitmap
    /**
     * Maps entrance type code "1", "2" or "3" to the in, out or in-out overlay.
     */
    lateinit var carParkTypeMap: Map<String, Overlay>
    /** The entrance type overlays and the vacancy overlays, once initMarkerIcons has built them. */
    val carParkOverlays: Map<String, Overlay>? get() = if (::carParkTypeMap.isInitialized) carParkTypeMap else null
    /**
     * The isInitialized check lets callers test for null instead of catching an exception from an
     * unset lateinit field.
     */
    val vacancyOverlays: Map<String, BitmapOverlay>? get() = if (::vacancyMarkerMap.isInitialized) vacancyMarkerMap else null
    /** The same maps under the names the response handler reads: entrance type and vacancy status. */
    val runInOutMarkerMap: Map<String, Overlay> get() = carParkTypeMap
    /**
     * Unlike vacancyOverlays, these getters read the lateinit fields directly, so they throw if
     * used before initMarkerIcons has run.
     */
    val colorMarkerMap: Map<String, BitmapOverlay> get() = vacancyMarkerMap
    /**
     * Entrance-type overlays, created with empty marker lists; this file sets each one once and
     * never replaces it, so the same instances are shared by every fetch.
     */
    var inCarParkList: Overlay? = null
    var outCarParkList: Overlay? = null
    var inOutCarParkList: Overlay? = null

    /**
     * Vacancy icons, each loaded at 30 by 36 dp, in four colours for each of the plain, EV and
     * EV-off sets.
     */
    lateinit var generalCarParkImg: Bitmap
    lateinit var carParkWithVacancyImg: Bitmap
    lateinit var fullCarParkImg: Bitmap
    lateinit var closedCarParkImg: Bitmap
    lateinit var generalCarParkEVacancyImg: Bitmap
    lateinit var carParkWithEVacancyImg: Bitmap
    lateinit var fullCarParkEVacancyImg: Bitmap
    lateinit var closedCarParkEVacancyImg: Bitmap
    lateinit var generalCarParkEVacancyOffImg: Bitmap
    lateinit var carParkWithEVacancyOffImg: Bitmap
    lateinit var fullCarParkEVacancyOffImg: Bitmap
    lateinit var closedCarParkEVacancyOffImg: Bitmap

    /**
     * One overlay per vacancy icon; each is assigned once in initMarkerIcons and reused
     * afterwards.
     */
    var generalCarParkList: BitmapOverlay? = null
    var carParkWithVacancyList: BitmapOverlay? = null
    var fullCarParkList: BitmapOverlay? = null
    var closedCarParkList: BitmapOverlay? = null
    var generalCarParkEVacancyList: BitmapOverlay? = null
    var carParkWithEVacancyList: BitmapOverlay? = null
    var fullCarParkEVacancyList: BitmapOverlay? = null
    var closedCarParkEVacancyList: BitmapOverlay? = null
    var generalCarParkEVacancyOffList: BitmapOverlay? = null
    var carParkWithEVacancyOffList: BitmapOverlay? = null
    var fullCarParkEVacancyOffList: BitmapOverlay? = null
    var closedEvOffList: BitmapOverlay? = null
    /**
     * Read-only alias for closedEvOffList, so the closed EV-off overlay can also be read under the
     * same naming pattern as the other eleven vacancy overlays.
     */
    val closedCarParkEVacancyOffList: BitmapOverlay? get() = closedEvOffList

    /**
     * Starts one second before the object is first initialised and is overwritten with the current
     * time whenever a request is sent.
     */
    var lastRequestTime: Long = System.currentTimeMillis().let {
        System.currentTimeMillis() - 1000
    }

    /**
     * Sends the nearby car park query for the given centre and type. The caller's callback is not
     * invoked here; it is handed to CarParkListCallback along with the query values, and that
     * object goes to the response handler.
     */
    @JvmStatic
    fun fetchNearbyCarParks(
        context: MainActivity,
        mapCenterLat: Double,
        mapCenterLon: Double,
        carParkType: String,
        map: MapOverlayController,
        callback: (MutableCollection<BitmapOverlay>, MutableCollection<Overlay>, ArrayList<String>) -> Unit,
        errorCallback: () -> Unit
    ) {
        // Read once, so the callback keeps the mode that was active when the request was made.
        val selectedMode = Main.selectedMode
        // Radius 3000.0 and size 0.5 are not changed anywhere in this method, so the callback and
        // the "radius" field of the request carry the same value.
        var radius = 3000.0
        var currentSize = 0.5

        // Must run before the request, because the response handler is built to use the marker
        // maps; repeat calls only build what is still missing.
        initMarkerIcons(context)

        // Built before the throttle check, so it is created even on calls that return early.
        val cpc = CarParkListCallback(
            context, mapCenterLat, mapCenterLon,
            radius,
            currentSize,
            carParkType,
            selectedMode,
            callback
        )
        val currentRadius = radius
        // Compares the stored timestamp itself with the threshold, not the elapsed time
        if (lastRequestTime < 2000L) {
            // Returning here sends nothing and leaves any earlier request in flight.
            return
        }
        // Stamped before sending, so the stored time marks when the request left, not when it was
        // answered.
        lastRequestTime = System.currentTimeMillis()
        // Screen density is passed on to the response handler.
        val density = context.resources.displayMetrics.density
        // Request body: the map centre, the caller's car park type as "cartype", and
        // "isShowAllEvCharger" fixed at "Y"; the same object is also given to the handler.
        val param = JSONObject().apply {
            put("lang", Main.languageCode)
            put("lat", mapCenterLat)
            put("lon", mapCenterLon)
            put("cartype", carParkType)
            put("radius", currentRadius)
            put("isShowAllEvCharger", "Y")
        }
        // Cancels the request still held, if any, so a new fetch supersedes the previous one
        // instead of running alongside it.
        nearbyRequest?.cancel()
        // Posts to the "getnearbycarpark3" endpoint on Main.productionUrl and keeps the returned
        // handle so the next fetch can cancel it.
        nearbyRequest = ApiCaller.sendRequest(
            context,
            Main.productionUrl,
            "getnearbycarpark3",
            param,
            CarParkResponseHandler(map, param, context, carParkType, density, cpc)
        )
    }

    /**
     * Builds every bitmap and overlay not yet present, in dependency order: bitmaps first, then
     * the overlays that wrap them, then the maps that hold the overlays. Each step is guarded, so
     * calling it again is harmless, but moving a map literal above its overlays would make its !!
     * throw.
     */
    @JvmStatic
    fun initMarkerIcons(activity: MainActivity) {
        val density = activity.resources.displayMetrics.density
        // Each vacancy overlay gets currentSize 10 dp, for example 30 px at density 3.0.
        val markerOffset = 10 * density
        // The language is checked only while the icons are unset; once loaded they stay, even if
        // Main.languageCode changes later.
        if (Main.languageCode == "EN") {
            if (!CarParkMarkers::inCarParkImg.isInitialized) {
                // !! throws NullPointerException if DrawableLoader returns no drawable for this
                // resource.
                val d = DrawableLoader.getDrawable(activity, R.drawable.cp_in_e)!!
                // 24 dp in pixels, truncated by toInt: at density 2.75 this is 66.
                val wh = (24 * density).toInt()
                inCarParkImg = BitmapUtils.toBitmap(d, wh, wh, 4)
            }
            if (!CarParkMarkers::outCarParkImg.isInitialized) {
                val d = DrawableLoader.getDrawable(activity, R.drawable.cp_out_e)!!
                val wh = (24 * density).toInt()
                outCarParkImg = BitmapUtils.toBitmap(d, wh, wh, 4)
            }
            if (!CarParkMarkers::inOutCarParkImg.isInitialized) {
                val d = DrawableLoader.getDrawable(activity, R.drawable.cp_in_out_e)!!
                val wh = (24 * density).toInt()
                inOutCarParkImg = BitmapUtils.toBitmap(d, wh, wh, 4)
            }
        } else {
            if (!CarParkMarkers::inCarParkImg.isInitialized) {
                val d = DrawableLoader.getDrawable(activity, R.drawable.cp_in)!!
                val wh = (24 * density).toInt()
                inCarParkImg = BitmapUtils.toBitmap(d, wh, wh, 4)
            }
            if (!CarParkMarkers::outCarParkImg.isInitialized) {
                val d = DrawableLoader.getDrawable(activity, R.drawable.cp_out)!!
                val wh = (24 * density).toInt()
                outCarParkImg = BitmapUtils.toBitmap(d, wh, wh, 4)
            }
            if (!CarParkMarkers::inOutCarParkImg.isInitialized) {
                val d = DrawableLoader.getDrawable(activity, R.drawable.cp_in_out)!!
                val wh = (24 * density).toInt()
                inOutCarParkImg = BitmapUtils.toBitmap(d, wh, wh, 4)
            }
        }
        // These overlays wrap the entrance bitmaps, so they must be created after the bitmaps
        // above.
        if (inCarParkList == null) {
            inCarParkList = Overlay(
                "in car park",
                inCarParkImg,
                ArrayList()
            )
        }
        if (outCarParkList == null) {
            outCarParkList = Overlay(
                "out car park",
                outCarParkImg,
                ArrayList()
            )
        }
        if (inOutCarParkList == null) {
            inOutCarParkList = Overlay(
                "in out car park",
                inOutCarParkImg,
                ArrayList()
            )
        }
        // All three overlays were assigned just above, so the !! operators here find values.
        if (!CarParkMarkers::carParkTypeMap.isInitialized) {
            carParkTypeMap = mapOf(
                "1" to inCarParkList!!,
                "2" to outCarParkList!!,
                "3" to inOutCarParkList!!,
            )
        }
        // Vacancy icon size in pixels, truncated: at density 2.0 this is 60 by 72.
        val resizeW = (30 * density).toInt()
        val resizeH = (36 * density).toInt()
        if (!CarParkMarkers::generalCarParkImg.isInitialized) {
            generalCarParkImg = RecyclerViewUtils.loadBitmap(activity, R.drawable.carpark_general, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::carParkWithVacancyImg.isInitialized) {
            carParkWithVacancyImg = RecyclerViewUtils.loadBitmap(activity, R.drawable.carpark_vacancy, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::fullCarParkImg.isInitialized) {
            fullCarParkImg = RecyclerViewUtils.loadBitmap(activity, R.drawable.carpark_full, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::closedCarParkImg.isInitialized) {
            closedCarParkImg = RecyclerViewUtils.loadBitmap(activity, R.drawable.carpark_closed, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::generalCarParkEVacancyImg.isInitialized) {
            generalCarParkEVacancyImg = RecyclerViewUtils.loadBitmap(activity, R.drawable.vacancy_blue_ev, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::carParkWithEVacancyImg.isInitialized) {
            carParkWithEVacancyImg = RecyclerViewUtils.loadBitmap(activity, R.drawable.vacancy_green_ev, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::fullCarParkEVacancyImg.isInitialized) {
            fullCarParkEVacancyImg = RecyclerViewUtils.loadBitmap(activity, R.drawable.vacancy_red_ev, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::closedCarParkEVacancyImg.isInitialized) {
            closedCarParkEVacancyImg =
                RecyclerViewUtils.loadBitmap(activity, R.drawable.vacancy_grey_ev, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::generalCarParkEVacancyOffImg.isInitialized) {
            generalCarParkEVacancyOffImg =
                RecyclerViewUtils.loadBitmap(activity, R.drawable.vacancy_blue_ev_off, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::carParkWithEVacancyOffImg.isInitialized) {
            carParkWithEVacancyOffImg =
                RecyclerViewUtils.loadBitmap(activity, R.drawable.vacancy_green_ev_off, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::fullCarParkEVacancyOffImg.isInitialized) {
            fullCarParkEVacancyOffImg =
                RecyclerViewUtils.loadBitmap(activity, R.drawable.vacancy_red_ev_off, resizeW, resizeH, 4)
        }
        if (!CarParkMarkers::closedCarParkEVacancyOffImg.isInitialized) {
            closedCarParkEVacancyOffImg =
                RecyclerViewUtils.loadBitmap(activity, R.drawable.vacancy_grey_ev_off, resizeW, resizeH, 4)
        }

        // The four plain vacancy overlays use markerPosition "middle", while the EV and EV-off
        // overlays below use "CarParkEV".
        if (generalCarParkList == null) {
            val l = BitmapOverlay(
                "general car park",
                generalCarParkImg,
                ArrayList()
            )
            generalCarParkList = l
            // The overlay is stored in its field before it is configured; because the field and l
            // are the same object, both properties show up on the stored overlay.
            l.markerPosition = "middle"
            l.currentSize = markerOffset
        }

        if (carParkWithVacancyList == null) {
            val l =
                BitmapOverlay(
                    "car park with vacancy",
                    carParkWithVacancyImg, ArrayList()
                )
            carParkWithVacancyList = l
            l.markerPosition = "middle"
            l.currentSize = markerOffset
        }

        if (fullCarParkList == null) {
            val l = BitmapOverlay(
                "full car park",
                fullCarParkImg, ArrayList()
            )
            fullCarParkList = l
            l.markerPosition = "middle"
            l.currentSize = markerOffset
        }

        if (closedCarParkList == null) {
            val l =
                BitmapOverlay(
                    "closed car park",
                    closedCarParkImg, ArrayList()
                )
            closedCarParkList = l
            l.markerPosition = "middle"
            l.currentSize = markerOffset
        }

        // EV overlays share the size of the plain ones but use the "CarParkEV" position.
        if (generalCarParkEVacancyList == null) {
            val l =
                BitmapOverlay(
                    "general car park ev", generalCarParkEVacancyImg,
                    ArrayList()
                )
            generalCarParkEVacancyList = l
            l.markerPosition = "CarParkEV"
            l.currentSize = markerOffset
        }

        if (carParkWithEVacancyList == null) {
            val l =
                BitmapOverlay(
                    "car park with ev", carParkWithEVacancyImg,
                    ArrayList()
                )
            carParkWithEVacancyList = l
            l.markerPosition = "CarParkEV"
            l.currentSize = markerOffset
        }

        if (fullCarParkEVacancyList == null) {
            val l =
                BitmapOverlay(
                    "full car park ev", fullCarParkEVacancyImg,
                    ArrayList()
                )
            fullCarParkEVacancyList = l
            l.markerPosition = "CarParkEV"
            l.currentSize = markerOffset
        }

        if (closedCarParkEVacancyList == null) {
            val l =
                BitmapOverlay(
                    "closed car park ev", closedCarParkEVacancyImg,
                    ArrayList()
                )
            closedCarParkEVacancyList = l
            l.markerPosition = "CarParkEV"
            l.currentSize = markerOffset
        }
        // The EV-off set mirrors the EV set above, with its own bitmaps and names.
        if (generalCarParkEVacancyOffList == null) {
            val l =
                BitmapOverlay(
                    "general car park ev off", generalCarParkEVacancyOffImg,
                    ArrayList()
                )
            generalCarParkEVacancyOffList = l
            l.markerPosition = "CarParkEV"
            l.currentSize = markerOffset
        }

        if (carParkWithEVacancyOffList == null) {
            val l =
                BitmapOverlay(
                    "car park with ev off", carParkWithEVacancyOffImg,
                    ArrayList()
                )
            carParkWithEVacancyOffList = l
            l.markerPosition = "CarParkEV"
            l.currentSize = markerOffset
        }

        if (fullCarParkEVacancyOffList == null) {
            val l =
                BitmapOverlay(
                    "full car park ev off", fullCarParkEVacancyOffImg,
                    ArrayList()
                )
            fullCarParkEVacancyOffList = l
            l.markerPosition = "CarParkEV"
            l.currentSize = markerOffset
        }

        // Stored in closedEvOffList, which closedCarParkEVacancyOffList exposes.
        if (closedEvOffList == null) {
            val l =
                BitmapOverlay(
                    "closed car park ev off", closedCarParkEVacancyOffImg,
                    ArrayList()
                )
            closedEvOffList = l
            l.markerPosition = "CarParkEV"
            l.currentSize = markerOffset
        }

        // Built once from the same overlay objects held in the individual fields, so markers added
        // through the map are visible through those fields and vice versa.
        if (!CarParkMarkers::vacancyMarkerMap.isInitialized) {
            vacancyMarkerMap = mapOf(
                "VACANCY_BLUE" to generalCarParkList!!,
                "VACANCY_GREEN" to carParkWithVacancyList!!,
                "VACANCY_RED" to fullCarParkList!!,
                "VACANCY_GREY" to closedCarParkList!!,
                "VACANCY_BLUE_EV" to generalCarParkEVacancyList!!,
                "VACANCY_GREEN_EV" to carParkWithEVacancyList!!,
                "VACANCY_RED_EV" to fullCarParkEVacancyList!!,
                "VACANCY_GREY_EV" to closedCarParkEVacancyList!!,
                "VACANCY_BLUE_EV_OFF" to generalCarParkEVacancyOffList!!,
                "VACANCY_GREEN_EV_OFF" to carParkWithEVacancyOffList!!,
                "VACANCY_RED_EV_OFF" to fullCarParkEVacancyOffList!!,
                "VACANCY_GREY_EV_OFF" to closedEvOffList!!,
            )
        }
    }
}
