/*
 * Holds the PTI marker bitmaps and map overlays as app-wide singletons and fills them from the
 * td_pti table. load builds the two bitmaps and the "pti", "pti_near" and "pti_large" overlays
 * only the first time. After that it clears and refills the regular and large overlays and records
 * each PTI's boundary in markerData. The accessor properties and getPtiMarkers hand these objects
 * to other code, returning null or a fresh empty overlay when an overlay is missing. localizeName
 * reads the pipe-separated strings that load stores as marker data.
 */
package app.pti2

import android.graphics.Bitmap
import app.graphics.BitmapUtils
import app.map.marker.BitmapOverlay
import app.map.marker.TextMarker
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.util2.Helpers
import app.util2.UiHelper

object PtiMarkers {

    /**
     * Created in load; reading it earlier throws UninitializedPropertyAccessException, and so do
     * ptiIcon and getPtiMarkers.
     */
    lateinit var ptiImg: Bitmap

    lateinit var ptiLargeImg: Bitmap

    lateinit var ptiMarkerList: BitmapOverlay

    /**
     * Built and styled in load, but load never fills or clears it.
     */
    lateinit var ptiMarkerNearList: BitmapOverlay

    lateinit var ptiMarkerLargeList: BitmapOverlay

    // The "pti_large" layer on the map: only the large marker near the user, styled like
    // ptiMarkerLargeList, which keeps every large marker for the search.
    val ptiNearLargeMarkers: BitmapOverlay by lazy {
        // Reading this before load has set ptiLargeImg and ptiMarkerLargeList throws; the style is
        // copied once, on first access, and not refreshed.
        BitmapOverlay("pti_large", ptiLargeImg, ArrayList()).apply {
            caption = ptiMarkerLargeList.caption
            fontSize = ptiMarkerLargeList.fontSize
            priority = ptiMarkerLargeList.priority
            index = ptiMarkerLargeList.index
            anchor = ptiMarkerLargeList.anchor
        }
    }

    /**
     * Becomes true only after a non-prod load reads at least 15 rows; until then every load call
     * clears and refills the markers.
     */
    var loaded: Boolean = false

    // The same overlays under the names the pti marker job reads
    val ptiIcon: Bitmap get() = ptiImg
    val ptiMarkers: BitmapOverlay get() = ptiMarkerList
    /**
     * Returns null instead of throwing when load has not run.
     */
    val ptiLargeMarkers: BitmapOverlay? get() = if (::ptiMarkerLargeList.isInitialized) ptiMarkerLargeList else null

    // PTI id -> boundary (minLat, maxLat, minLng, maxLng)
    val markerData = HashMap<Int, HashMap<String, Double>>()

    /**
     * The JvmName keeps this from clashing with the JVM getter of ptiMarkers, which is also
     * getPtiMarkers; the fallback still needs ptiImg, so it throws before load.
     */
    @JvmName("requirePtiMarkers") fun getPtiMarkers(): BitmapOverlay {
        // Returns a new, unstored overlay when the markers have not been loaded yet
        return if (::ptiMarkerList.isInitialized) ptiMarkerList else BitmapOverlay("pti", ptiImg, ArrayList())
    }

    fun localizeName(s: String?): String {
        // Field 0 of the string holds the MTR station id, so names start at 1: EN gives 1, SC
        // gives 2, any other code gives 3.
        val numLocalization = when (Main.languageCode) {
            "EN" -> 1; "SC" -> 2; else -> 3
        }
        // A null input gives ""; a string with too few fields throws IndexOutOfBoundsException.
        // Example: "id|A|B|C" with EN gives "A".
        return s?.split("|")?.get(numLocalization) ?: ""
    }

    fun load(context: MainActivity, callback: (() -> Any?)?) {
        // Once loaded, the callback runs at once and nothing is rebuilt.
        if (loaded) {
            callback?.invoke()
            return
        }
        val density = context.resources.displayMetrics.density
        val markerIcon = context.getDrawable(R.drawable.pti_marker)!!
        // get colors
        val priority: Int
        val index: Int
        // Sizes are dp converted to px: at density 2.0, 44 becomes 88 and 70 becomes 140.
        val pixelSize: Int = (44 * density).toInt()
        val size: Int = (32 * density).toInt()
        val largePixelSize: Int = (70 * density).toInt()
        val largeSize: Int = (50 * density).toInt()
        val captionFontSize: Float = 16f * density
        priority = UiHelper.getColorResource(context, 18)
        index = UiHelper.getColorResource(context, 19)
        // create markers
        if (!::ptiImg.isInitialized) {
            // Bitmaps and overlays are created only once per process; later loads reuse them and
            // keep their first style.
            ptiImg = BitmapUtils.drawableToBitmap(markerIcon, pixelSize, size, 4)
        }
        if (!::ptiLargeImg.isInitialized) {
            ptiLargeImg = BitmapUtils.drawableToBitmap(markerIcon, largePixelSize, largeSize, 4)
        }
        if (!::ptiMarkerList.isInitialized) {
            ptiMarkerList = BitmapOverlay("pti", ptiImg, ArrayList())
            ptiMarkerList.caption = "pti"
            ptiMarkerList.fontSize = captionFontSize
            ptiMarkerList.priority = priority
            ptiMarkerList.index = index
            ptiMarkerList.anchor = (0.5f to 0.5f)
        }
        if (!::ptiMarkerNearList.isInitialized) {
            ptiMarkerNearList = BitmapOverlay("pti_near", ptiImg, ArrayList())
            ptiMarkerNearList.caption = "pti"
            ptiMarkerNearList.fontSize = captionFontSize
            ptiMarkerNearList.priority = priority
            ptiMarkerNearList.index = index
            ptiMarkerNearList.anchor = (0.5f to 0.5f)
        }

        if (!::ptiMarkerLargeList.isInitialized) {
            ptiMarkerLargeList = BitmapOverlay("pti_large", ptiLargeImg, ArrayList())
            ptiMarkerLargeList.caption = "pti"
            ptiMarkerLargeList.fontSize = captionFontSize
            ptiMarkerLargeList.priority = priority
            ptiMarkerLargeList.index = index
            ptiMarkerLargeList.anchor = (0.5f to 0.5f)
        }
        // Only the regular and large overlays are emptied before refilling; markerData is not
        // cleared, so ids from an earlier load stay.
        ptiMarkerList.clearMarkers()
        ptiMarkerLargeList.clearMarkers()

        // get pti locations
        if (Main.buildFlavor != "prod") {
            // transportDatabase must be non-null here or the !! throws.
            val rs = UiHelper.query("SELECT * FROM td_pti", null, Main.transportDatabase!!)
            for (i in 0 until rs.size) {
                val id = UiHelper.getResultField(i, "id", rs)
                val mtrStationId = UiHelper.getResultField(i, "mid", rs)
                val lat0 = Helpers.getDouble(i, "lat", rs)
                val long0 = Helpers.getDouble(i, "lng", rs)
                val min_lat = Helpers.getDouble(i, "boundary_min_lat", rs)
                val max_lat = Helpers.getDouble(i, "boundary_max_lat", rs)
                val min_long = Helpers.getDouble(i, "boundary_min_lng", rs)
                val max_long = Helpers.getDouble(i, "boundary_max_lng", rs)
                val name_en = UiHelper.getResultField(i, "name_en", rs)
                val name_tc = UiHelper.getResultField(i, "name_tc", rs)
                val name_sc = UiHelper.getResultField(i, "name_sc", rs)
                val name_en2 = UiHelper.getResultField(i, "name2_en", rs)
                val name_tc2 = UiHelper.getResultField(i, "name2_tc", rs)
                val name_sc2 = UiHelper.getResultField(i, "name2_sc", rs)

                // Fields are laid out for localizeName(): index 1 = EN, 2 = SC, 3 = TC
                val data = "$mtrStationId|$name_en|$name_sc|$name_tc"
                // The leading "|" leaves field 0 empty, so localizeName finds name2_en at 1,
                // name2_sc at 2 and name2_tc at 3, as in "|A|B|C".
                val extraData = (StringBuilder()).append("|").append(name_en2).append("|").append(name_sc2).append("|").append(name_tc2).toString()
                UiHelper.logDebug("[pti] data: $data")
                UiHelper.logDebug("[pti] extraData: $extraData")
                // A null id throws at !! and a non-numeric one at toInt(); duplicate ids keep the
                // last row's boundary.
                markerData[id!!.toInt()] = hashMapOf(
                    "minLat" to (min_lat), "maxLat" to (max_lat), "minLng" to (min_long), "maxLng" to (max_long),
                )
                val mk = TextMarker(id, lat0, long0, data)
                ptiMarkerList.addMarker(mk)
                // The large marker takes its arguments in a different order and also carries the
                // second-name string.
                val largeMk = TextMarker(lat0, long0, id, data, extraData)
                ptiMarkerLargeList.addMarker(largeMk)
            }
            UiHelper.logDebug("[pti] rs.size: " + rs.size)

            // Fewer than 15 rows leaves loaded false, so the next load clears and queries again.
            if (rs.size >= 15) {
                loaded = true
            }
        }
        // Runs on every path that reaches here, whether or not loading finished.
        callback?.invoke()
    }
}
