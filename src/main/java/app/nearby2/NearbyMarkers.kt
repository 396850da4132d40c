/*
 * Holds shared marker icons and map overlays for nearby transport stops, sorts stop markers into
 * overlays by type code, reads per-view enable flags from Main, and starts a background
 * nearby-stop lookup. loadNearbyStops builds state lazily on its first run. It decodes the icons
 * at screen density, wraps each icon in an overlay, collects all overlays with the taxi overlays
 * into markerLists, and then starts a thread running an ActivityTask. addTaxiStationMarker and
 * clearAllMarkers read the lateinit overlays, so they throw UninitializedPropertyAccessException
 * if called before the first loadNearbyStops. cancelNearbyStopRequest stops the pending request
 * and the thread.
 */
package app.nearby2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.text.SharedHelpers
import app.map.marker.BitmapOverlay
import app.map.marker.Overlay
import app.transport.model.TaxiStationMarker
import app.net.HttpRequest
import org.json.JSONObject
import app.base.TaxiMarkers
import app.util2.UiHelper

/**
 * Manages marker creation, icon loading, enable/disable flags, and clearing.
 */
object NearbyMarkers {

    /**
     * Set by loadNearbyStops to the thread it has just started, and cleared by
     * cancelNearbyStopRequest after interrupting it.
     */
    var nearbyThread: Thread? = null

    // Marker overlays
    lateinit var markerLists: List<Overlay>
    /**
     * Icons are decoded on the first loadNearbyStops and kept for the life of the process; reading
     * one earlier throws because it is lateinit.
     */
    lateinit var busMarkerImg: Bitmap
    lateinit var gmbMarkerImg: Bitmap
    lateinit var mtrMarkerImg: Bitmap
    lateinit var mtrExitMarkerImg: Bitmap
    /**
     * The numbered exit images are exitMarkerSize wide and 1.5 times that tall, unlike the square
     * icons above.
     */
    lateinit var mtrExit1Img: Bitmap
    lateinit var mtrExit2Img: Bitmap
    lateinit var mtrExit3Img: Bitmap
    lateinit var mtrExit4Img: Bitmap
    lateinit var mtrExit5Img: Bitmap
    lateinit var mtrExit6Img: Bitmap
    lateinit var mtrExit7Img: Bitmap
    lateinit var lrtMarkerImg: Bitmap
    lateinit var tramMarkerImg: Bitmap
    lateinit var peakTramMarkerImg: Bitmap
    lateinit var ferryMarkerImg: Bitmap
    lateinit var residentsMarkerImg: Bitmap
    /**
     * Each overlay is created once around its icon; addTaxiStationMarker fills them and
     * clearAllMarkers empties them.
     */
    lateinit var busMarkerList: Overlay
    lateinit var gmbMarkerList: Overlay
    lateinit var mtrMarkerList: Overlay
    /**
     * A BitmapOverlay rather than a plain Overlay, so loadNearbyStops can give it a caption and
     * font size.
     */
    lateinit var mtrExitMarkerList: BitmapOverlay
    lateinit var lrtMarkerList: Overlay
    lateinit var tramMarkerList: Overlay
    lateinit var peakTramMarkerList: Overlay
    lateinit var ferryMarkerList: Overlay
    lateinit var residentsMarkerList: Overlay

    /**
     * cancelNearbyStopRequest cancels whatever request is held here and then sets it to null.
     */
    var httpRequest: HttpRequest? = null
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and
     * Dispatchers.Main runs their work on the UI thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Maps short keys to the type strings that addTaxiStationMarker and isMarkerEnabled switch on.
     * For example "MTREXIT" gives "9", which both methods treat the same as "3" for MTR.
     */
    val typeCodes = mapOf(
        "BUS" to "1",
        "GMB" to "2",
        "TRAM" to "5",
        "PTRAM" to "6",
        "FERRY" to "8",
        "RS" to "11",

        "TXB" to "TAXI_NT_URBAN",
        "TXL" to "TAXI_LANTAU",
        "TXN" to "TAXI_NT",
        "TXU" to "TAXI_URBAN",
        "XHT" to "TAXI_XH",
        "TXF" to "TAXI_FLEET",

        "LRT" to "7",
        "MTR" to "3",
        "MTREXIT" to "9"
    )

    private var debugTime = System.currentTimeMillis() // timestamp of the latest nearby stop lookup

    /**
     * Picks the overlay from the marker's type string. A type matching no branch, such as "4", is
     * dropped without error. Type "9" goes into mtrMarkerList, not mtrExitMarkerList.
     */
    fun addTaxiStationMarker(taxiStationMarker: TaxiStationMarker) {
        when (taxiStationMarker.type) {
            "TAXI_LANTAU" -> TaxiMarkers.lantauTaxiMarkerList.addMarker(taxiStationMarker)
            "TAXI_NT_URBAN" -> TaxiMarkers.ntUrbanTaxiMarkerList.addMarker(taxiStationMarker)
            "TAXI_NT" -> TaxiMarkers.ntTaxiMarkerList.addMarker(taxiStationMarker)
            "TAXI_XH" -> TaxiMarkers.xhTaxiMarkerList.addMarker(taxiStationMarker)
            "TAXI_FLEET" -> TaxiMarkers.fleetTaxiMarkerList.addMarker(taxiStationMarker)
            "TAXI_URBAN" -> TaxiMarkers.urbanTaxiMarkerList.addMarker(taxiStationMarker)
            "1" -> busMarkerList.addMarker(taxiStationMarker)
            "2" -> gmbMarkerList.addMarker(taxiStationMarker)
            "5" -> tramMarkerList.addMarker(taxiStationMarker)
            "6" -> peakTramMarkerList.addMarker(taxiStationMarker) // peak tram
            "8" -> ferryMarkerList.addMarker(taxiStationMarker)
            "7" -> lrtMarkerList.addMarker(taxiStationMarker) // LRT
            "11" -> residentsMarkerList.addMarker(taxiStationMarker)
            "3", "9" -> mtrMarkerList.addMarker(taxiStationMarker) // mtr exit goes with mtr
        }
    }

    /**
     * callFrom must equal "TransportView" exactly to read the transportView flags; any other
     * value, null included, reads the pt flags. An unmatched type leaves result false. For
     * example, type "9" with callFrom null returns Main.ptMtrEnable.
     */
    fun isMarkerEnabled(
        transportType: String,
        callFrom: String?
    ): Boolean {
        var result = false
        if (callFrom == "TransportView") {
            when (transportType) {
                "TAXI_LANTAU" -> result = Main.transportViewTaxiLantauEnable
                "TAXI_NT_URBAN" -> result = Main.transportViewTaxiNtUrbanEnable
                "TAXI_NT" -> result = Main.transportViewTaxiNtEnable
                "TAXI_XH" -> result = Main.transportViewCrossHarborTaxiEnable
                "TAXI_FLEET" -> result = Main.transportViewTaxiFleetEnable
                "TAXI_URBAN" -> result = Main.transportViewTaxiUrbanEnable
                "1" -> result = Main.transportViewBusEnable
                "2" -> result = Main.transportViewGmbEnable
                "5" -> result = Main.transportViewTramEnable
                "6" -> result = Main.transportViewPeakTramEnable // peak tram
                "8" -> result = Main.transportViewFerryEnable
                "7" -> result = Main.transportViewLrtEnable // LRT
                "11" -> result = Main.transportViewResidentsServiceEnable
                "3", "9" -> // mtr exit goes with mtr
                    result = Main.transportViewMtrEnable
            }
        } else {
            when (transportType) {
                "TAXI_LANTAU" -> result = Main.ptTaxiLantauEnable
                "TAXI_NT_URBAN" -> result = Main.ptTaxiNtUrbanEnable
                "TAXI_NT" -> result = Main.ptTaxiNtEnable
                "TAXI_XH" -> result = Main.ptCrossHarborTaxiEnable
                "TAXI_FLEET" -> result = Main.ptTaxiFleetEnable
                "TAXI_URBAN" -> result = Main.ptTaxiUrbanEnable
                "1" -> result = Main.ptBusEnable
                "2" -> result = Main.ptGmbEnable
                "5" -> result = Main.ptTramEnable
                "6" -> result = Main.ptPeakTramEnable // peak tram
                "8" -> result = Main.ptFerryEnable
                "7" -> result = Main.ptLrtEnable // LRT
                "11" -> result = Main.ptResidentsServiceEnable
                "3", "9" -> // mtr exit goes with mtr
                    if (Main.ptMtrEnable) {
                        // result starts false, so this has the same effect as assigning
                        // Main.ptMtrEnable directly.
                        result = true
                    }
            }
        }
        return result
    }

    /**
     * Empties every overlay this object owns, including mtrExitMarkerList, which
     * addTaxiStationMarker never fills. It then delegates to TaxiMarkers for the taxi overlays.
     */
    fun clearAllMarkers() {
        busMarkerList.clearMarkers()
        gmbMarkerList.clearMarkers()
        mtrMarkerList.clearMarkers()
        mtrExitMarkerList.clearMarkers()
        lrtMarkerList.clearMarkers()
        tramMarkerList.clearMarkers()
        peakTramMarkerList.clearMarkers()
        ferryMarkerList.clearMarkers()
        residentsMarkerList.clearMarkers()
        TaxiMarkers.clearAllMarkerLists()
    }

    /**
     * Runs on the caller's thread up to starting nearbyThread, so the bitmap decoding on the first
     * call also happens there. Later calls skip decoding and only build a new task and thread.
     */
    fun loadNearbyStops(
        mainActivity: MainActivity, lang: String, lat: Double, lng: Double, radius: Double,
        callFrom: String, callbackFn: Function2<*, *, *>
    ) {
        UiHelper.logDebug("[getNearbyStop2] fromView: $callFrom")

        debugTime = System.currentTimeMillis()
        // Icon sizes follow screen density. At density 3.0, markerSize is 96 and exitMarkerSize is
        // 84, so each numbered exit image is 84 by 126.
        val sd = mainActivity.getResources().getDisplayMetrics().density
        val markerSize = (32 * sd).toInt()
        val exitMarkerSize = (28 * sd).toInt()

        // Called on every load and placed before markerLists is built, since that list reads the
        // TaxiMarkers overlays.
        TaxiMarkers.loadMarkerImages(mainActivity)

        // load marker images
        if (!::busMarkerImg.isInitialized) {
            // Each icon is decoded only while its property is uninitialized, so sizes come from
            // the density seen on the first call and later density changes are not applied.
            busMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.transport_type_1_3x,
                markerSize,
                markerSize,
                true
            )
        }
        if (!::gmbMarkerImg.isInitialized) {
            gmbMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.transport_type_2_3x,
                markerSize,
                markerSize,
                true
            )
        }
        if (!::mtrMarkerImg.isInitialized) {
            mtrMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.transport_type_3_3x,
                markerSize,
                markerSize,
                true
            )
        }
        if (!::mtrExitMarkerImg.isInitialized) {
            mtrExitMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.mtr_exit,
                exitMarkerSize,
                exitMarkerSize,
                true
            )
        }
        if (!::mtrExit1Img.isInitialized) {
            // Numbered exits are decoded with BitmapFactory and then stretched to a 1:1.5 box,
            // rather than going through SharedHelpers.decodeScaledBitmap like the other icons.
            mtrExit1Img = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.mtr_exit_1),
                exitMarkerSize,
                (exitMarkerSize * 1.5).toInt(),
                true
            )
        }
        if (!::mtrExit2Img.isInitialized) {
            mtrExit2Img = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.mtr_exit_2),
                exitMarkerSize,
                (exitMarkerSize * 1.5).toInt(),
                true
            )
        }
        if (!::mtrExit3Img.isInitialized) {
            mtrExit3Img = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.mtr_exit_3),
                exitMarkerSize,
                (exitMarkerSize * 1.5).toInt(),
                true
            )
        }
        if (!::mtrExit4Img.isInitialized) {
            mtrExit4Img = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.mtr_exit_4),
                exitMarkerSize,
                (exitMarkerSize * 1.5).toInt(),
                true
            )
        }
        if (!::mtrExit5Img.isInitialized) {
            mtrExit5Img = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.mtr_exit_5),
                exitMarkerSize,
                (exitMarkerSize * 1.5).toInt(),
                true
            )
        }
        if (!::mtrExit6Img.isInitialized) {
            mtrExit6Img = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.mtr_exit_6),
                exitMarkerSize,
                (exitMarkerSize * 1.5).toInt(),
                true
            )
        }
        if (!::mtrExit7Img.isInitialized) {
            mtrExit7Img = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.mtr_exit_7),
                exitMarkerSize,
                (exitMarkerSize * 1.5).toInt(),
                true
            )
        }
        if (!::lrtMarkerImg.isInitialized) {
            lrtMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.transport_type_7_3x,
                markerSize,
                markerSize,
                true
            )
        } // LRT
        if (!::tramMarkerImg.isInitialized) {
            tramMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.transport_type_5_3x,
                markerSize,
                markerSize,
                true
            )
        }
        if (!::peakTramMarkerImg.isInitialized) {
            peakTramMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.transport_type_6_3x,
                markerSize,
                markerSize,
                true
            )
        } // peak tram
        if (!::ferryMarkerImg.isInitialized) {
            ferryMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.transport_type_8_3x,
                markerSize,
                markerSize,
                true
            )
        }
        if (!::residentsMarkerImg.isInitialized) {
            residentsMarkerImg = SharedHelpers.decodeScaledBitmap(
                mainActivity,
                R.drawable.transport_type_11_3x,
                markerSize,
                markerSize,
                true
            )
        }

        // Overlays must be created after the icons, because each constructor reads its bitmap
        // property and an uninitialized one would throw.
        if (!::busMarkerList.isInitialized) {
            busMarkerList = Overlay("bus", busMarkerImg, ArrayList())
        }
        if (!::gmbMarkerList.isInitialized) {
            gmbMarkerList = Overlay("gmb", gmbMarkerImg, ArrayList())
        }
        if (!::mtrMarkerList.isInitialized) {
            mtrMarkerList = Overlay("mtr", mtrMarkerImg, ArrayList())
        }
        if (!::mtrExitMarkerList.isInitialized) {
            // Caption and font size are set only when the overlay is first created. The font
            // scales with density, for example 48 at density 3.0.
            mtrExitMarkerList = BitmapOverlay("mtr-exit", mtrExitMarkerImg, ArrayList())
            mtrExitMarkerList.caption = "mtr-exit"
            mtrExitMarkerList.fontSize = 16 * sd
        }
        if (!::lrtMarkerList.isInitialized) {
            lrtMarkerList = Overlay(
                "lrt",
                lrtMarkerImg,
                ArrayList()
            )
        } // LRT
        if (!::tramMarkerList.isInitialized) {
            tramMarkerList = Overlay("tram", tramMarkerImg, ArrayList())
        }
        if (!::peakTramMarkerList.isInitialized) {
            peakTramMarkerList = Overlay(
                "peak tram",
                peakTramMarkerImg,
                ArrayList()
            ) // peak tram
        }
        if (!::ferryMarkerList.isInitialized) {
            ferryMarkerList = Overlay("ferry", ferryMarkerImg, ArrayList())
        }
        if (!::residentsMarkerList.isInitialized) {
            residentsMarkerList = Overlay("rs", residentsMarkerImg, ArrayList())
        }
        // Built once with fifteen overlays in a fixed order. The taxi overlays are whatever
        // TaxiMarkers holds at this moment, so later reassignment there is not reflected here.
        if (!::markerLists.isInitialized) {
            markerLists = listOf(
                busMarkerList,
                gmbMarkerList,
                tramMarkerList,
                peakTramMarkerList,
                mtrMarkerList,
                mtrExitMarkerList,
                lrtMarkerList,
                ferryMarkerList,
                residentsMarkerList,
                TaxiMarkers.xhTaxiMarkerList,
                TaxiMarkers.urbanTaxiMarkerList,
                TaxiMarkers.ntTaxiMarkerList,
                TaxiMarkers.ntUrbanTaxiMarkerList,
                TaxiMarkers.lantauTaxiMarkerList,
                TaxiMarkers.fleetTaxiMarkerList
            )

            for (overlay in markerLists) {
                // Centres every marker on its point.
                overlay.setAnchor(kotlin.Pair(0.5f, 0.5f))
            }
            // Has to follow the loop, or the loop would reset the exit overlay to a centred
            // anchor.
            mtrExitMarkerList.setAnchor(kotlin.Pair(0.5f, 0.75f)) // mtr exit marker is anchored below its centre
        }

        // The query carries lang, lat, buffer and lon, with lng sent under the key "lon". Results
        // start as an empty list. callbackFn must really take (ArrayList<TaxiStationMarker>,
        // List<*>), because the cast is unchecked and a mismatch only fails when the callback is
        // invoked.
        val task = ActivityTask(
            mainActivity,
            JSONObject().apply {
                put("lang", lang)
                put("lat", lat)
                put("lon", lng)
                put("buffer", radius)
            },
            callFrom,
            ArrayList<TaxiStationMarker>(),
            callbackFn as (ArrayList<TaxiStationMarker>, List<*>) -> Unit
        )

        // A new thread is made on each call and overwrites the reference, so
        // cancelNearbyStopRequest can only reach the most recent one.
        nearbyThread = Thread(task)
        nearbyThread!!.start()
    }

    /**
     * Copies httpRequest into a local first so the null check and cancel act on the same object.
     * Both steps check for null, so calling this twice or before any load does nothing.
     */
    fun cancelNearbyStopRequest() {
        val request = httpRequest
        if (request != null) {
            request.cancel()
            httpRequest = null
        }
        if (nearbyThread != null) {
            // interrupt only sets the thread's interrupted flag; the thread stops only if the task
            // it runs responds to that flag.
            nearbyThread!!.interrupt()
            nearbyThread = null
        }
    }
}
