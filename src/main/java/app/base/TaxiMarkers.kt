/*
 * Holds one shared set of taxi map markers for six kinds, each with a plain and a clock version.
 * Every kind has a scaled bitmap and an Overlay built from that bitmap. loadMarkerImages fills all
 * the lateinit fields, decoding the bitmaps before building the overlays. It must run before
 * clearAllMarkerLists or any field read, or those reads throw
 * UninitializedPropertyAccessException. Because the object is a singleton, the bitmaps and
 * overlays outlive any one MainActivity and are reused on later loads.
 */
package app.base

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.core.view.allViews
import androidx.customview.poolingcontainer.callPoolingContainerOnRelease as releasePoolingContainer
import app.map.marker.Overlay
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * Fields are public lateinit vars, so any caller can replace an overlay or bitmap after loading. A
 * replaced bitmap does not update the Overlay that already captured the old one.
 */
@Suppress("unused", "PropertyName")
object TaxiMarkers {

    // taxi
    lateinit var ntTaxiMarkerList: Overlay
    lateinit var urbanTaxiMarkerList: Overlay
    lateinit var lantauTaxiMarkerList: Overlay
    lateinit var ntUrbanTaxiMarkerList: Overlay
    lateinit var xhTaxiMarkerList: Overlay
    lateinit var fleetTaxiMarkerList: Overlay

    /**
     * Bitmaps for the plain overlays, already scaled to the marker size. Each overlay above is
     * built from its matching bitmap here.
     */
    lateinit var ntMarkerTaxiImg: Bitmap
    lateinit var urbanTaxiMarkerImg: Bitmap
    lateinit var lantauTaxiMarkerImg: Bitmap
    lateinit var ntUrbanTaxiMarkerImg: Bitmap
    lateinit var xhTaxiMarkerImg: Bitmap
    lateinit var fleetTaxiMarkerImg: Bitmap

    // taxi clock
    lateinit var ntTaxiMarkerClockList: Overlay
    lateinit var urbanTaxiMarkerClockList: Overlay
    lateinit var lantauTaxiMarkerClockList: Overlay
    lateinit var ntUrbanTaxiMarkerClockList: Overlay
    lateinit var xhTaxiMarkerClockList: Overlay
    lateinit var fleetTaxiMarkerClockList: Overlay

    /**
     * Clock bitmaps pair one-to-one with the clock overlays above, the same way the plain bitmaps
     * pair with the plain overlays.
     */
    lateinit var ntMarkerTaxiClockImg: Bitmap
    lateinit var urbanTaxiMarkerClockImg: Bitmap
    lateinit var lantauTaxiMarkerClockImg: Bitmap
    lateinit var ntUrbanTaxiMarkerClockImg: Bitmap
    lateinit var xhTaxiMarkerClockImg: Bitmap
    lateinit var fleetTaxiMarkerClockImg: Bitmap

    /**
     * A member extension, so it resolves only inside TaxiMarkers or in a with(TaxiMarkers) scope.
     * The import alias gives the library function a different name, so this call cannot resolve
     * back to this member and recurse.
     */
    fun View.callPoolingContainerOnRelease() {
        // The listener holder is the pooling container library's own (private) class, so the
        // release goes through the library.
        releasePoolingContainer()
    }

    /**
     * Empties the markers of all twelve overlays but keeps the Overlay objects and their bitmaps,
     * so they can be refilled without calling loadMarkerImages again.
     */
    fun clearAllMarkerLists() {
        urbanTaxiMarkerList.clearMarkers()
        ntTaxiMarkerList.clearMarkers()
        lantauTaxiMarkerList.clearMarkers()
        ntUrbanTaxiMarkerList.clearMarkers()
        xhTaxiMarkerList.clearMarkers()
        fleetTaxiMarkerList.clearMarkers()

        urbanTaxiMarkerClockList.clearMarkers()
        ntTaxiMarkerClockList.clearMarkers()
        lantauTaxiMarkerClockList.clearMarkers()
        ntUrbanTaxiMarkerClockList.clearMarkers()
        xhTaxiMarkerClockList.clearMarkers()
        fleetTaxiMarkerClockList.clearMarkers()
    }

    /**
     * Each field is checked on its own, so a second call decodes nothing and keeps the existing
     * objects. A call after a partial failure fills in only what is still missing.
     */
    fun loadMarkerImages(context: MainActivity) {
        // Only decode and create resources if needed
        if (!::urbanTaxiMarkerImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_urban)
            urbanTaxiMarkerImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::ntMarkerTaxiImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_nt)
            ntMarkerTaxiImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::lantauTaxiMarkerImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_urban_lantau)
            lantauTaxiMarkerImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::ntUrbanTaxiMarkerImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_nt_urban)
            ntUrbanTaxiMarkerImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::xhTaxiMarkerImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_xh)
            xhTaxiMarkerImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::fleetTaxiMarkerImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_fleet)
            fleetTaxiMarkerImg = scaleBitmapToMarkerSize(context, bitmap)
        }

        if (!::urbanTaxiMarkerClockImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_urban_clock)
            urbanTaxiMarkerClockImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::ntMarkerTaxiClockImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_nt_clock)
            ntMarkerTaxiClockImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::lantauTaxiMarkerClockImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_lantau_clock)
            lantauTaxiMarkerClockImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::ntUrbanTaxiMarkerClockImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_nt_urban_clock)
            ntUrbanTaxiMarkerClockImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::xhTaxiMarkerClockImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_xh_clock)
            xhTaxiMarkerClockImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        if (!::fleetTaxiMarkerClockImg.isInitialized) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.pt_taxi_fleet_clock)
            fleetTaxiMarkerClockImg = scaleBitmapToMarkerSize(context, bitmap)
        }
        // Overlays come after all bitmaps because each one reads its bitmap field here. An overlay
        // that already exists is kept as is, even if its bitmap field was later reassigned.
        if (!::urbanTaxiMarkerList.isInitialized) { urbanTaxiMarkerList = Overlay("urban taxi", urbanTaxiMarkerImg, ArrayList()) }
        if (!::ntTaxiMarkerList.isInitialized) { ntTaxiMarkerList = Overlay("nt taxi", ntMarkerTaxiImg, ArrayList()) }
        if (!::lantauTaxiMarkerList.isInitialized) { lantauTaxiMarkerList = Overlay("lantau taxi", lantauTaxiMarkerImg, ArrayList()) }
        if (!::ntUrbanTaxiMarkerList.isInitialized) { ntUrbanTaxiMarkerList = Overlay("nt urban taxi", ntUrbanTaxiMarkerImg, ArrayList()) }
        if (!::xhTaxiMarkerList.isInitialized) { xhTaxiMarkerList = Overlay("xh taxi", xhTaxiMarkerImg, ArrayList()) }
        if (!::fleetTaxiMarkerList.isInitialized) { fleetTaxiMarkerList = Overlay("fleet taxi", fleetTaxiMarkerImg, ArrayList()) }

        if (!::urbanTaxiMarkerClockList.isInitialized) { urbanTaxiMarkerClockList = Overlay("urban taxi clock", urbanTaxiMarkerClockImg, ArrayList()) }
        if (!::ntTaxiMarkerClockList.isInitialized) { ntTaxiMarkerClockList = Overlay("nt taxi clock", ntMarkerTaxiClockImg, ArrayList()) }
        if (!::lantauTaxiMarkerClockList.isInitialized) { lantauTaxiMarkerClockList = Overlay("lantau taxi clock", lantauTaxiMarkerClockImg, ArrayList()) }
        if (!::ntUrbanTaxiMarkerClockList.isInitialized) { ntUrbanTaxiMarkerClockList = Overlay("nt urban taxi clock", ntUrbanTaxiMarkerClockImg, ArrayList()) }
        if (!::xhTaxiMarkerClockList.isInitialized) { xhTaxiMarkerClockList = Overlay("xh taxi clock", xhTaxiMarkerClockImg, ArrayList()) }
        if (!::fleetTaxiMarkerClockList.isInitialized) { fleetTaxiMarkerClockList = Overlay("fleet taxi clock", fleetTaxiMarkerClockImg, ArrayList()) }
    }

    /**
     * Scales a decoded resource to a square marker without keeping its aspect ratio. The filter
     * flag is false, so pixels are sampled without smoothing.
     */
    fun scaleBitmapToMarkerSize(context: MainActivity, bitmap: Bitmap): Bitmap {
        // The side length is density times 32, truncated to an Int. For example, a density of 2.0
        // gives 64 px, 2.625 gives 84 px and 1.5 gives 48 px.
        val markerSize = (32 * context.resources.displayMetrics.density).toInt() // 32dp per side
        return Bitmap.createScaledBitmap(bitmap, markerSize, markerSize, false)
    }

    /**
     * Byte is signed, so the continuation bytes 0x80 to 0xBF are -128 to -65. The comparison
     * returns true for ASCII bytes 0x00 to 0x7F (0 to 127) and for 0xC0 to 0xFF (-64 to -1). For
     * example, 0xBF (-65) gives false, 0xC3 (-61) gives true and 0x41 (65) gives true.
     */
    fun isUtf8LeadByte(value: Byte): Boolean {
        // Values greater than -65 (0xBF) are not UTF-8 continuation bytes
        return value > (-65).toByte()
    }

}
