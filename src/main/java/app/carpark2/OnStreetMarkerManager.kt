/*
 * Keeps one shared set of on-street parking overlays and fills them from a nearby-spots request
 * around a map centre. fetchMarkers skips the work when the centre and zoom have not changed,
 * unless it is forced. Otherwise it clears the overlays and builds the request body: vacancy
 * filters, a bounding box padded around the screen, and a mode chosen from the zoom. On first use
 * it creates the marker bitmaps, then the overlays that draw them. Last, it cancels the previous
 * request and sends a new one. addMarker sorts a single marker into one of the 30 overlays by its
 * context, meter type and colour, so fetchMarkers must have run once before addMarker or
 * clearMarkers can do anything.
 */
package app.carpark2

import android.graphics.Bitmap
import android.graphics.Color
import app.map.marker.Overlay
import app.map2.MapTileUtils
import app.map.marker.MapMarker
import app.net.ApiCaller
import app.net.HttpRequest
import app.ui2.ResponseCallback
import app.util2.UiHelper
import app.recycler.RecyclerViewUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * A Kotlin object, so the saved position, the cached bitmaps and overlays, and the request handle
 * are shared by every caller for the life of the process.
 */
object OnStreetMarkerManager {

    val ZOOM_LIMIT = 17

    /**
     * lastLat and lastLon start at -999.0, which is outside the valid latitude and longitude
     * ranges, so the first fetchMarkers call can never match them and is never skipped.
     */
    private var lastLat = -999.0
    private var lastLon = -999.0
    /**
     * Set to System.currentTimeMillis() on each fetch that gets past the duplicate check.
     */
    private var lastUpdateTime = System.currentTimeMillis()
    /**
     * -1 makes the first comparison fail for any zoom of 0 or above.
     */
    private var lastZoomLevel = -1

    /**
     * Every Bitmap field is created once, on the first fetchMarkers call, from that call's context
     * and display density, and then reused, so a later density change does not resize the markers.
     */
    private lateinit var districtMarkerImg: Bitmap

    private lateinit var motorLotMarkerImg: Bitmap
    private lateinit var disabledLotMarkerImg: Bitmap
    private lateinit var disabledAvailableMarkerImg: Bitmap
    private lateinit var disabledOccupiedMarkerImg: Bitmap
    private lateinit var disabledUnavailableMarkerImg: Bitmap

    /**
     * Receives every marker whose detail.context is none of "P", "G", "C", "M" or "D".
     */
    private lateinit var districtMarkerList: Overlay

    /**
     * Coach overlays for markers with context "C" whose meterType is not "N"; the matching
     * non-meter set is further down.
     */
    private lateinit var coachLotMarkerList: Overlay
    private lateinit var coachAvailableMarkerList: Overlay
    private lateinit var coachOccupiedMarkerList: Overlay
    private lateinit var coachUnavailableMarkerList: Overlay
    /**
     * Motor overlay: addMarker puts every context "M" marker here, whatever its colour or meter
     * type.
     */
    private lateinit var motorLotMarkerList: Overlay
    /**
     * Disabled overlays for context "D", split by colour only.
     */
    private lateinit var disabledLotMarkerList: Overlay
    private lateinit var disabledAvailableMarkerList: Overlay
    private lateinit var disabledOccupiedMarkerList: Overlay
    private lateinit var disabledUnavailableMarkerList: Overlay

    /**
     * Holds all 30 overlays, with the district overlay first, followed by the others in the same
     * order as onStreetLayerNames. It is public and lateinit, so reading it before the first
     * fetchMarkers call throws UninitializedPropertyAccessException.
     */
    lateinit var onStreetParkingLots: MutableList<Overlay>

    /**
     * Keeps only the newest request; each fetchMarkers call cancels it and then replaces it.
     */
    private lateinit var getNearbyOspRequests: HttpRequest


    /**
     * Meter parking overlays, filled by addMarker for context "P" when meterType is anything other
     * than "N".
     */
    private lateinit var generalMeterMarkerList: Overlay
    private lateinit var availableMeterMarkerList: Overlay
    private lateinit var occupiedMeterMarkerList: Overlay
    private lateinit var unavailableMeterMarkerList: Overlay

    /**
     * Non-meter parking overlays, filled for context "P" when meterType is exactly "N".
     */
    private lateinit var generalNonMeterMarkerList: Overlay
    private lateinit var availableNonMeterMarkerList: Overlay
    private lateinit var occupiedNonMeterMarkerList: Overlay
    private lateinit var unavailableNonMeterMarkerList: Overlay

    /**
     * Goods overlays for context "G" with meterType "N".
     */
    private lateinit var truckLotNonMarkerList: Overlay
    private lateinit var truckAvailableNonMarkerList: Overlay
    private lateinit var truckOccupiedNonMarkerList: Overlay
    private lateinit var truckUnavailableNonMarkerList: Overlay

    /**
     * Goods overlays for context "G" with any other meterType.
     */
    private lateinit var truckLotMarkerList: Overlay
    private lateinit var truckAvailableMarkerList: Overlay
    private lateinit var truckOccupiedMarkerList: Overlay
    private lateinit var truckUnavailableMarkerList: Overlay

    /**
     * Coach overlays for context "C" with meterType "N".
     */
    private lateinit var coachLotNonMarkerList: Overlay
    private lateinit var coachAvailableNonMarkerList: Overlay
    private lateinit var coachOccupiedNonMarkerList: Overlay
    private lateinit var coachUnavailableNonMarkerList: Overlay

    /**
     * These bitmaps are public but lateinit, so reading one before the first fetchMarkers call
     * throws.
     */
    lateinit var generalMeterMarkerImg: Bitmap
    lateinit var availableMeterMarkerImg: Bitmap
    lateinit var occupiedMeterMarkerImg: Bitmap
    lateinit var unavailableMeterMarkerImg: Bitmap

    lateinit var generalNonMeterMarkerImg: Bitmap
    lateinit var availableNonMeterMarkerImg: Bitmap
    lateinit var occupiedNonMeterMarkerImg: Bitmap
    lateinit var unavailableNonMeterMarkerImg: Bitmap

    lateinit var truckLotMarkerImg: Bitmap
    lateinit var truckAvailableMarkerImg: Bitmap
    lateinit var truckOccupiedMarkerImg: Bitmap
    lateinit var truckUnavailableMarkerImg: Bitmap

    lateinit var truckLotNonMarkerImg: Bitmap
    lateinit var truckAvailableNonMarkerImg: Bitmap
    lateinit var truckOccupiedNonMarkerImg: Bitmap
    lateinit var truckUnavailableNonMarkerImg: Bitmap

    lateinit var coachLotNonMarkerImg: Bitmap
    lateinit var coachAvailableNonMarkerImg: Bitmap
    lateinit var coachOccupiedNonMarkerImg: Bitmap
    lateinit var coachUnavailableNonMarkerImg: Bitmap

    lateinit var coachLotMarkerImg: Bitmap
    lateinit var coachAvailableMarkerImg: Bitmap
    lateinit var coachOccupiedMarkerImg: Bitmap
    lateinit var coachUnavailableMarkerImg: Bitmap

    /**
     * Its 29 entries are the names of the overlays at indexes 1 to 29 of onStreetParkingLots, in
     * the same order. "onStreetDistrict" is not included. Adding or renaming an overlay needs a
     * matching change here to keep the two in step.
     */
    val onStreetLayerNames = arrayListOf(
        "onStreetNonMeter",
        "onStreetNonMeterAvailable",
        "onStreetNonMeterOccupied",
        "onStreetNonMeterUnavailable",
        "onStreetMeter",
        "onStreetMeterAvailable",
        "onStreetMeterOccupied",
        "onStreetMeterUnavailable",
        "onStreetGoodNonMeter",
        "onStreetGoodNonAvailable",
        "onStreetGoodNonOccupied",
        "onStreetGoodNonUnavailable",
        "onStreetGood",
        "onStreetGoodAvailable",
        "onStreetGoodOccupied",
        "onStreetGoodUnavailable",
        "onStreetCoachNonMeter",
        "onStreetCoachNonAvailable",
        "onStreetCoachNonOccupied",
        "onStreetCoachNonUnavailable",
        "onStreetCoach",
        "onStreetCoachAvailable",
        "onStreetCoachOccupied",
        "onStreetCoachUnavailable",
        "onStreetMotor",
        "onStreetDisable",
        "onStreetDisableAvailable",
        "onStreetDisableOccupied",
        "onStreetDisableUnavailable"
    )

    /**
     * Passes isRefresh = false, so it goes through the same duplicate check as any other call. A
     * second call with the same lat, lng and zoom returns without clearing or fetching.
     */
    fun refreshMarkers(
        context: MainActivity,
        notstartLat: Double,
        notstartLng: Double,
        zoom: Int,
        type: JSONArray,
        typeNm: JSONArray,
        fromView: String,
        callback: (Any?) -> Unit
    ) {
        // Forwards every argument unchanged; only isRefresh is fixed.
        fetchMarkers(
            context,
            notstartLat,
            notstartLng,
            zoom,
            type,
            typeNm,
            fromView,
            false,
            callback
        )
    }

    /**
     * Empties the markers of every overlay but keeps the overlays, the bitmaps and the saved
     * position. Because the position is kept, a following non-forced fetchMarkers call with the
     * same centre and zoom returns early and leaves the overlays empty.
     */
    fun clearMarkers() {
        // Before the first fetchMarkers call the list does not exist yet, and this is a no-op.
        if (::onStreetParkingLots.isInitialized) {
            onStreetParkingLots.forEach { list ->
                list.clearMarkers()
            }
        }
    }

    /**
     * Steps run in this order: duplicate check, clear, save state, build the request body, create
     * bitmaps, create overlays, build the overlay list, cancel the old request, clear again, send.
     * The callback is handed to ResponseCallback and is not called here, so this method returns
     * before any result arrives.
     */
    fun fetchMarkers(
        context: MainActivity,
        stillLat: Double,
        stillLon: Double,
        zoom: Int,
        type: JSONArray,
        typeNm: JSONArray,
        fromView: String,
        isRefresh: Boolean,
        callback: (Any?) -> Unit
    ) {

        // Each comparison prints true or false, which shows which value made the call skip or
        // proceed.
        UiHelper.logDebug("[on street marker] isForceUpdate: $isRefresh | LAT: ${lastLat == stillLat} | LON: ${lastLon == stillLon} | ZOOMLV: ${lastZoomLevel == zoom}")

        // Coordinates are compared with exact Double equality, so even the smallest pan causes a
        // new fetch. With isRefresh true the request is sent even when nothing has changed.
        if (!isRefresh && lastLat == stillLat && lastLon == stillLon && lastZoomLevel == zoom) {
            return
        }

        // On later calls this empties the old markers before the new request. On the first call
        // the overlay list is not yet built, so nothing happens here.
        clearMarkers()

        // setup zoom level and time
        lastLat = stillLat
        // The state is saved before the request is sent. If the request then fails, a repeat call
        // with the same centre and zoom still returns early at the check above unless isRefresh is
        // true.
        lastLon = stillLon
        lastUpdateTime = System.currentTimeMillis()
        lastZoomLevel = zoom

        // decide calling what
        val mode = when (zoom) {
            in 10..13 -> "18district"
            in 14..16 -> "district"
            else -> ""
        }

        // prepare request data
        val data = JSONObject()
        // check states
        if (fromView == "MapLayerController") {
            //meter
            data.put("onOffM", "Y")
            // From "MapLayerController", the meter vacancy filter follows
            // Main.nearbyParkingSpaceEnable and the non-meter filter follows
            // Main.nonNearbyOnStreetSpaceEnable. onOffM and onOffNm are "Y" in every branch.
            if (Main.nearbyParkingSpaceEnable) // for onstreet use Nonmeter and meter
            {
                data.put("vacancyOnly", "Y")
            } else {
                data.put("vacancyOnly", "N")
            }

            //nonmeter
            data.put("onOffNm", "Y")
            if (Main.nonNearbyOnStreetSpaceEnable) // for onstreet use Nonmeter and meter
            {
                data.put("vacancyOnlyNm", "Y")
            } else {
                data.put("vacancyOnlyNm", "N")
            }
        } else if (fromView == "onStreetParkingView") {
            //meter
            data.put("onOffM", "Y")

            // From "onStreetParkingView", two different flags decide vacancyOnly and
            // vacancyOnlyNm.
            if (Main.nearbyOnStreetParkingSpaceEnable) // for onstreet use Nonmeter and meter
            {
                data.put("vacancyOnly", "Y")
            } else {
                data.put("vacancyOnly", "N")
            }

            //nonmeter
            data.put("onOffNm", "Y")
            if (Main.nonNearbyOnStreetParkingSpaceEnable) // for onstreet use Nonmeter and meter
            {
                data.put("vacancyOnlyNm", "Y")
            } else {
                data.put("vacancyOnlyNm", "N")
            }

        } else {
            //meter
            data.put("onOffM", "Y")

            // Any other fromView value, including an empty one, falls through to the two cycle
            // flags.
            if (Main.cycleNearbyOnStreetParkingSpaceEnable) // for onstreet use Nonmeter and meter
            {
                data.put("vacancyOnly", "Y")
            } else {
                data.put("vacancyOnly", "N")
            }

            //nonmeter
            data.put("onOffNm", "Y")
            if (Main.nonCycleNearbyOnStreetParkingSpaceEnable) // for onstreet use Nonmeter and meter
            {
                data.put("vacancyOnlyNm", "Y")
            } else {
                data.put("vacancyOnlyNm", "N")
            }
        }

        // Converts the centre into tile coordinates at the requested zoom, using MapTileUtils.
        var (x, y) = MapTileUtils.latLngToTile(stillLat, stillLon, zoom)

        // Multiplying by 512 treats a tile as 512 pixels wide, so x and y become pixel positions
        // at this zoom and can be shifted by screen sizes.
        x *= 512
        y *= 512

        // visible area around the centre, padded by one tile on each side
        val halfWidth = Main.screenWidth / 2
        // Half the screen in pixels, measured from the centre point to each edge.
        val halfHeight = Main.screenHeight / 2
        // Example: with tile x = 100, halfWidth = 540 and one padding tile of 512, the pixel x is
        // 51200 - 540 - 512 = 50148, which divided by 512 is tile x 97.945. y is shifted the same
        // way with halfHeight, and the point is converted back to latitude and longitude.
        val (minLat, minLng) = MapTileUtils.tileToLatLng((x - halfWidth - 512).toDouble() / 512.toDouble(), (y - halfHeight - 512).toDouble() / 512.toDouble(), zoom)
        // The opposite corner: 51200 + 540 + 512 = 52252, which is tile x 102.055. The corner from
        // the smaller tile coordinates is sent as minLat/minLng, and this one as maxLat/maxLng.
        val (maxLat, maxLng) = MapTileUtils.tileToLatLng((x + halfWidth + 512).toDouble() / 512.toDouble(), (y + halfHeight + 512).toDouble() / 512.toDouble(), zoom)

        // The centre, both box corners, mode, zoom and the two type arrays go into the same JSON
        // body as the vacancy flags.
        data.put("lang", Main.languageCode)
        data.put("lat", stillLat)
        data.put("lon", stillLon)
        data.put("maxLat", maxLat)
        data.put("maxLng", maxLng)
        data.put("minLat", minLat)
        data.put("minLng", minLng)
        // mode is "18district" for zoom 10 to 13 and "district" for zoom 14 to 16. It is an empty
        // string for any other zoom, such as 9 or 17. The same value is also given to
        // ResponseCallback.
        data.put("mode", mode)
        data.put("zoomLevel", zoom)
        // type and typeNm are put in unchanged as JSON arrays under "type" and "type_nm".
        data.put("type", type)
        data.put("type_nm", typeNm)

        // Marker bitmaps are sized in density-independent units. At a density of 3.0, carparkWidth
        // is 81 px and carparkHeight is 60 px.
        val density = context.resources.displayMetrics.density
        val carparkWidth = (27f * density).toInt()
        val carparkHeight = (20f * density).toInt()
        val carparkFloor = 4

        // The bitmaps must be created before the overlays below, because each Overlay constructor
        // reads its bitmap field, and reading a lateinit field that was never set throws.
        if (!::districtMarkerImg.isInitialized) {
            districtMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_district_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::generalNonMeterMarkerImg.isInitialized) {
            generalNonMeterMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_district_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::availableNonMeterMarkerImg.isInitialized) {
            availableNonMeterMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_pc_nm_green, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::occupiedNonMeterMarkerImg.isInitialized) {
            occupiedNonMeterMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_pc_nm_red, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::unavailableNonMeterMarkerImg.isInitialized) {
            unavailableNonMeterMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_pc_nm_gray, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::generalMeterMarkerImg.isInitialized) {
            generalMeterMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_p_blue_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::availableMeterMarkerImg.isInitialized) {
            availableMeterMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_p_green_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::occupiedMeterMarkerImg.isInitialized) {
            occupiedMeterMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_p_red_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::unavailableMeterMarkerImg.isInitialized) {
            unavailableMeterMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_p_gray_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::truckLotNonMarkerImg.isInitialized) {
            truckLotNonMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_g_non_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::truckAvailableNonMarkerImg.isInitialized) {
            truckAvailableNonMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_g_nm_green, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::truckOccupiedNonMarkerImg.isInitialized) {
            truckOccupiedNonMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_g_nm_red, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::truckUnavailableNonMarkerImg.isInitialized) {
            truckUnavailableNonMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_g_nm_gray, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::truckLotMarkerImg.isInitialized) {
            truckLotMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_g_blue_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::truckAvailableMarkerImg.isInitialized) {
            truckAvailableMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_g_green_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::truckOccupiedMarkerImg.isInitialized) {
            truckOccupiedMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_g_red_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::truckUnavailableMarkerImg.isInitialized) {
            truckUnavailableMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_g_gray_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::coachLotNonMarkerImg.isInitialized) {
            coachLotNonMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_c_non_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::coachAvailableNonMarkerImg.isInitialized) {
            coachAvailableNonMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_c_nm_green, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::coachOccupiedNonMarkerImg.isInitialized) {
            coachOccupiedNonMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_c_nm_red, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::coachUnavailableNonMarkerImg.isInitialized) {
            coachUnavailableNonMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_c_nm_gray, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::coachLotMarkerImg.isInitialized) {
            coachLotMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_c_blue_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::coachAvailableMarkerImg.isInitialized) {
            coachAvailableMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_c_green_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::coachOccupiedMarkerImg.isInitialized) {
            coachOccupiedMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_c_red_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::coachUnavailableMarkerImg.isInitialized) {
            coachUnavailableMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_c_gray_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::motorLotMarkerImg.isInitialized) {
            motorLotMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.on_street_m_blue_marker, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::disabledLotMarkerImg.isInitialized) {
            disabledLotMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_d_nm_blue, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::disabledAvailableMarkerImg.isInitialized) {
            disabledAvailableMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_d_nm_green, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::disabledOccupiedMarkerImg.isInitialized) {
            disabledOccupiedMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_d_nm_red, carparkHeight, carparkWidth, carparkFloor)
        }

        if (!::disabledUnavailableMarkerImg.isInitialized) {
            disabledUnavailableMarkerImg = RecyclerViewUtils.getBitmapFromDrawable(context, R.drawable.osp_d_nm_grey, carparkHeight, carparkWidth, carparkFloor)
        }



        // Only the district overlay sets title, zoomLevel, currentSize and tag; every other
        // overlay keeps Overlay's defaults.
        if (!::districtMarkerList.isInitialized) {
            districtMarkerList = Overlay("onStreetDistrict", districtMarkerImg, arrayListOf())
            districtMarkerList.title = "above"
            districtMarkerList.zoomLevel = -1
            districtMarkerList.currentSize = 28f
            // parseColor reads eight hex digits as #AARRGGBB, so "bf" is the alpha, about 75%
            // opaque.
            districtMarkerList.tag = Color.parseColor("#bf6090fd")
        }

        // Each overlay is created once with an empty marker list. Its name string is the matching
        // entry in onStreetLayerNames.
        if (!::generalNonMeterMarkerList.isInitialized) {
            generalNonMeterMarkerList = Overlay("onStreetNonMeter", generalNonMeterMarkerImg, arrayListOf())
        }

        if (!::availableNonMeterMarkerList.isInitialized) {
            availableNonMeterMarkerList = Overlay("onStreetNonMeterAvailable", availableNonMeterMarkerImg, arrayListOf())
        }

        if (!::occupiedNonMeterMarkerList.isInitialized) {
            occupiedNonMeterMarkerList = Overlay("onStreetNonMeterOccupied", occupiedNonMeterMarkerImg, arrayListOf())
        }

        if (!::unavailableNonMeterMarkerList.isInitialized) {
            unavailableNonMeterMarkerList = Overlay("onStreetNonMeterUnavailable", unavailableNonMeterMarkerImg, arrayListOf())
        }

        if (!::generalMeterMarkerList.isInitialized) {
            generalMeterMarkerList = Overlay("onStreetMeter", generalMeterMarkerImg, arrayListOf())
        }

        if (!::availableMeterMarkerList.isInitialized) {
            availableMeterMarkerList = Overlay("onStreetMeterAvailable", availableMeterMarkerImg, arrayListOf())
        }

        if (!::occupiedMeterMarkerList.isInitialized) {
            occupiedMeterMarkerList = Overlay("onStreetMeterOccupied", occupiedMeterMarkerImg, arrayListOf())
        }

        if (!::unavailableMeterMarkerList.isInitialized) {
            unavailableMeterMarkerList = Overlay("onStreetMeterUnavailable", unavailableMeterMarkerImg, arrayListOf())
        }

        if (!::truckLotNonMarkerList.isInitialized) {
            truckLotNonMarkerList = Overlay("onStreetGoodNonMeter", truckLotNonMarkerImg, arrayListOf())
        }

        if (!::truckAvailableNonMarkerList.isInitialized) {
            truckAvailableNonMarkerList = Overlay("onStreetGoodNonAvailable", truckAvailableNonMarkerImg, arrayListOf())
        }

        if (!::truckOccupiedNonMarkerList.isInitialized) {
            truckOccupiedNonMarkerList = Overlay("onStreetGoodNonOccupied", truckOccupiedNonMarkerImg, arrayListOf())
        }

        if (!::truckUnavailableNonMarkerList.isInitialized) {
            truckUnavailableNonMarkerList = Overlay("onStreetGoodNonUnavailable", truckUnavailableNonMarkerImg, arrayListOf())
        }

        if (!::truckLotMarkerList.isInitialized) {
            truckLotMarkerList = Overlay("onStreetGood", truckLotMarkerImg, arrayListOf())
        }

        if (!::truckAvailableMarkerList.isInitialized) {
            truckAvailableMarkerList = Overlay("onStreetGoodAvailable", truckAvailableMarkerImg, arrayListOf())
        }

        if (!::truckOccupiedMarkerList.isInitialized) {
            truckOccupiedMarkerList = Overlay("onStreetGoodOccupied", truckOccupiedMarkerImg, arrayListOf())
        }

        if (!::truckUnavailableMarkerList.isInitialized) {
            truckUnavailableMarkerList = Overlay("onStreetGoodUnavailable", truckUnavailableMarkerImg, arrayListOf())
        }

        if (!::coachLotNonMarkerList.isInitialized) {
            coachLotNonMarkerList = Overlay("onStreetCoachNonMeter", coachLotNonMarkerImg, arrayListOf())
        }

        if (!::coachAvailableNonMarkerList.isInitialized) {
            coachAvailableNonMarkerList = Overlay("onStreetCoachNonAvailable", coachAvailableNonMarkerImg, arrayListOf())
        }

        if (!::coachOccupiedNonMarkerList.isInitialized) {
            coachOccupiedNonMarkerList = Overlay("onStreetCoachNonOccupied", coachOccupiedNonMarkerImg, arrayListOf())
        }

        if (!::coachUnavailableNonMarkerList.isInitialized) {
            coachUnavailableNonMarkerList = Overlay("onStreetCoachNonUnavailable", coachUnavailableNonMarkerImg, arrayListOf())
        }

        if (!::coachLotMarkerList.isInitialized) {
            coachLotMarkerList = Overlay("onStreetCoach", coachLotMarkerImg, arrayListOf())
        }

        if (!::coachAvailableMarkerList.isInitialized) {
            coachAvailableMarkerList = Overlay("onStreetCoachAvailable", coachAvailableMarkerImg, arrayListOf())
        }

        if (!::coachOccupiedMarkerList.isInitialized) {
            coachOccupiedMarkerList = Overlay("onStreetCoachOccupied", coachOccupiedMarkerImg, arrayListOf())
        }

        if (!::coachUnavailableMarkerList.isInitialized) {
            coachUnavailableMarkerList = Overlay("onStreetCoachUnavailable", coachUnavailableMarkerImg, arrayListOf())
        }

        if (!::motorLotMarkerList.isInitialized) {
            motorLotMarkerList = Overlay("onStreetMotor", motorLotMarkerImg, arrayListOf())
        }

        if (!::disabledLotMarkerList.isInitialized) {
            disabledLotMarkerList = Overlay("onStreetDisable", disabledLotMarkerImg, arrayListOf())
        }

        if (!::disabledAvailableMarkerList.isInitialized) {
            disabledAvailableMarkerList = Overlay("onStreetDisableAvailable", disabledAvailableMarkerImg, arrayListOf())
        }

        if (!::disabledOccupiedMarkerList.isInitialized) {
            disabledOccupiedMarkerList = Overlay("onStreetDisableOccupied", disabledOccupiedMarkerImg, arrayListOf())
        }

        if (!::disabledUnavailableMarkerList.isInitialized) {
            disabledUnavailableMarkerList = Overlay("onStreetDisableUnavailable", disabledUnavailableMarkerImg, arrayListOf())
        }

        // Built once, after every overlay exists. clearMarkers and the clear below run over this
        // list, so any new overlay must be added here or it will never be cleared.
        if (!::onStreetParkingLots.isInitialized) {
            onStreetParkingLots = mutableListOf<Overlay>(
                districtMarkerList,
                generalNonMeterMarkerList,
                availableNonMeterMarkerList,
                occupiedNonMeterMarkerList,
                unavailableNonMeterMarkerList,
                generalMeterMarkerList,
                availableMeterMarkerList,
                occupiedMeterMarkerList,
                unavailableMeterMarkerList,
                truckLotNonMarkerList,
                truckAvailableNonMarkerList,
                truckOccupiedNonMarkerList,
                truckUnavailableNonMarkerList,
                truckLotMarkerList,
                truckAvailableMarkerList,
                truckOccupiedMarkerList,
                truckUnavailableMarkerList,
                coachLotNonMarkerList,
                coachAvailableNonMarkerList,
                coachOccupiedNonMarkerList,
                coachUnavailableNonMarkerList,
                coachLotMarkerList,
                coachAvailableMarkerList,
                coachOccupiedMarkerList,
                coachUnavailableMarkerList,
                motorLotMarkerList,
                disabledLotMarkerList,
                disabledAvailableMarkerList,
                disabledOccupiedMarkerList,
                disabledUnavailableMarkerList
            )
        }


        // fetch result from api
        val host = if (Main.buildFlavor == "dev") {
            "https://test-server.example/"
        } else {
            // The "dev" build flavour sends to a fixed test host. Every other flavour uses
            // Main.hkeServerUrl.
            Main.hkeServerUrl
        }

        // Only one handle is kept. The previous request must be cancelled before the field is
        // overwritten, because afterwards it could no longer be reached.
        if (::getNearbyOspRequests.isInitialized) {
            getNearbyOspRequests.cancel()
        }
        // This runs after onStreetParkingLots is sure to exist, so the overlays are emptied here
        // even on a call where the earlier clearMarkers found the list not yet built.
        onStreetParkingLots.forEach { list ->
            list.clearMarkers()
        }

        // Sends "getnearbyOsp" with the body built above. ResponseCallback receives this request's
        // mode and zoom together with the caller's callback. The returned handle is kept so the
        // next call can cancel it.
        getNearbyOspRequests = ApiCaller.sendRequest(
            context,
            host,
            "getnearbyOsp",
            data,
            ResponseCallback(
                mode,
                zoom,
                callback
            )
        )
    }

    /**
     * Needs fetchMarkers to have run once, because every overlay used here is lateinit and throws
     * if it was never set.
     */
    fun addMarker(marker: MapMarker) {

        // The "as String" casts here and below throw if the value is null or is not a String.
        when (marker.detail.context as String) {
            "P" -> { //parking
                // isMeter is true when meterType is exactly "N", and such markers go to the
                // NonMeter overlays. For example, meterType "N" with colour "GREEN" lands in
                // availableNonMeterMarkerList.
                val isMeter = marker.detail.meterType as String == "N"
                // Only the four exact upper-case colours are handled. A marker with any other
                // colour, such as "green" or "YELLOW", is dropped without an error.
                when (marker.detail.markerColor as String) {
                    "GREEN" -> {
                        if (isMeter) availableNonMeterMarkerList.addMarker(marker)
                        else availableMeterMarkerList.addMarker(marker)
                    }

                    "BLUE" -> {
                        if (isMeter) generalNonMeterMarkerList.addMarker(marker)
                        else generalMeterMarkerList.addMarker(marker)
                    }

                    "GRAY" -> {
                        if (isMeter) unavailableNonMeterMarkerList.addMarker(marker)
                        else unavailableMeterMarkerList.addMarker(marker)
                    }

                    "RED" -> {
                        if (isMeter) occupiedNonMeterMarkerList.addMarker(marker)
                        else occupiedMeterMarkerList.addMarker(marker)
                    }
                }
            }

            "G" -> { //goods
                // Goods follow the same rule as parking: meterType "N" goes to the truck Non
                // overlays, and every other value goes to the metered truck overlays.
                val isMeter = marker.detail.meterType as String == "N"
                when (marker.detail.markerColor as String) {
                    "GREEN" -> {
                        if (isMeter) truckAvailableNonMarkerList.addMarker(marker)
                        else truckAvailableMarkerList.addMarker(marker)
                    }

                    "BLUE" -> {
                        if (isMeter) truckLotNonMarkerList.addMarker(marker)
                        else truckLotMarkerList.addMarker(marker)
                    }

                    "GRAY" -> {
                        if (isMeter) truckUnavailableNonMarkerList.addMarker(marker)
                        else truckUnavailableMarkerList.addMarker(marker)
                    }

                    "RED" -> {
                        if (isMeter) truckOccupiedNonMarkerList.addMarker(marker)
                        else truckOccupiedMarkerList.addMarker(marker)
                    }
                }
            }

            "C" -> { //coach
                // Coach markers are split the same way, between the coach Non overlays and the
                // metered coach overlays.
                val isMeter = marker.detail.meterType as String == "N"
                when (marker.detail.markerColor as String) {
                    "GREEN" -> {
                        if (isMeter) coachAvailableNonMarkerList.addMarker(marker)
                        else coachAvailableMarkerList.addMarker(marker)
                    }

                    "BLUE" -> {
                        if (isMeter) coachLotNonMarkerList.addMarker(marker)
                        else coachLotMarkerList.addMarker(marker)
                    }

                    "GRAY" -> {
                        if (isMeter) coachUnavailableNonMarkerList.addMarker(marker)
                        else coachUnavailableMarkerList.addMarker(marker)
                    }

                    "RED" -> {
                        if (isMeter) coachOccupiedNonMarkerList.addMarker(marker)
                        else coachOccupiedMarkerList.addMarker(marker)
                    }
                }
            }

            "M" -> { //motor
                // Colour and meterType are not read for motor markers, so all of them share one
                // overlay and one image.
                motorLotMarkerList.addMarker(marker)
            }

            "D" -> { //disable
                // meterType is not read for disabled markers; only the colour picks the overlay,
                // and unknown colours are dropped.
                when (marker.detail.markerColor as String) {
                    "GREEN" -> {
                        disabledAvailableMarkerList.addMarker(marker)
                    }

                    "BLUE" -> {
                        disabledLotMarkerList.addMarker(marker)
                    }

                    "GRAY" -> {
                        disabledUnavailableMarkerList.addMarker(marker)
                    }

                    "RED" -> {
                        disabledOccupiedMarkerList.addMarker(marker)
                    }
                }
            }

            else -> {
                // Any other context value goes to the district overlay and is drawn with
                // districtMarkerImg.
                districtMarkerList.addMarker(marker)
            }
        }
    }

}
