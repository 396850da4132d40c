/*
 * Keeps roadwork marker items, their two marker icons and the two overlays built from them, and
 * mirrors the items into the etraffic_roadworks table and into Main.mapCacheD. fetchRoadworks
 * loads the icons and overlays, then asks the server for roadworks with a MultiCallback of code 3.
 * saveRoadworks writes whatever the roadworks list holds at the time of the call. The overlay
 * getters throw until loadRoadworkImages has built the overlays, so it must run first.
 */
package app.cache.callbacks

import android.graphics.Bitmap
import app.beacon.ActivityAction
import app.graphics.BitmapUtils
import app.map.marker.Overlay
import app.model.MarkerItem
import app.net.ApiCaller
import app.ui2.MultiCallback
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONObject

object RoadworkCache {
    // roadworks markers
    private var roadworkBlueImg: Bitmap? = null
    var roadworkImg: Bitmap? = null
    private var roadworkBlueMarkers: Overlay? = null
    private var roadworkMarkers: Overlay? = null

    /**
     * Overlay type names: index 0 names the plain overlay and index 1 the blue one.
     */
    val roadworkTypes = listOf("Roadworks",
        "Roadworks_blue")

    val roadworks = ArrayList<MarkerItem>()
    var lastResult = ""

    /**
     * Clears mapCacheD and the table first, so after the loop both reflect only the current
     * roadworks list.
     */
    fun saveRoadworks(activity: MainActivity) {
        Main.mapCacheD.clear()
        UiHelper.executeSql("DELETE FROM etraffic_roadworks", null)
        UiHelper.logDebug("roadworks.size: " + roadworks.size)
        roadworks.forEach { markerItem ->
            val parameters = arrayListOf(
                hashMapOf('s' to markerItem.id),
                hashMapOf('s' to markerItem.title),
                hashMapOf('s' to "roadworks"), 
                hashMapOf('s' to markerItem.dateRange),
                hashMapOf('s' to markerItem.index.toString()),
                hashMapOf('s' to markerItem.markerColor)
            )
            // dateRange fills the period column, the item index fills region, and type is fixed to
            // "roadworks".
            UiHelper.executeSql(
                "INSERT INTO etraffic_roadworks (roadworkId, title, type, period, region, markerColor) " +
                        "VALUES (?, ?, ?, ?, ?, ?)",
                parameters
            )
            // Keyed by id, so a later item with the same id overwrites the earlier lat/lng pair.
            Main.mapCacheD[markerItem.id] = markerItem.lat to markerItem.lng
        }
        UiHelper.logDebug("ROADWORK PAIR LAT LON: ${Main.mapCacheD}")
        // ActivityAction 3 is scheduled 500 ms after the rows are written.
        activity.runDelayed(
            500L,
            ActivityAction(activity, 3)
        )
    }

    fun fetchRoadworks(context: MainActivity, function: ((Boolean) -> Unit)?) {
        val scale: Float = context.resources.displayMetrics.density

        loadRoadworkImages(context)

        val request = JSONObject().put("lang", Main.languageCode)
        val url = Main.hkeServerUrl

        // The reply goes to a MultiCallback with code 3 and the caller's function, which may be
        // null.
        ApiCaller.sendRequest(context, url, "getroadworks3", request, MultiCallback(3, context, function))
    }

    /**
     * Returns the blue overlay, throwing UninitializedPropertyAccessException until
     * loadRoadworkImages has set it.
     */
    fun getRoadworkBlueMarkers(): Overlay {
        val markers = roadworkBlueMarkers
        if (markers == null) {
            throw UninitializedPropertyAccessException("lateinit property roadworkBlueMarkers has not been initialized")
        }
        return markers
    }

    fun getRoadworkMarkers(): Overlay {
        val markers = roadworkMarkers
        if (markers == null) {
            throw UninitializedPropertyAccessException("lateinit property roadworkMarkers has not been initialized")
        }
        return markers
    }

    fun loadRoadworkImages(context: MainActivity) {
        val scale: Float = context.resources.displayMetrics.density
        // Icons are 32 density-independent pixels square, so a density of 2.0 gives 64 px.
        val iconSize = (32 * scale).toInt()
        // Each icon and each overlay is made only while its field is still null, so repeated calls
        // from fetchRoadworks reuse the existing objects.
        if (roadworkImg == null) {
            val bitmapDrawable = context.getDrawable(R.drawable.map_layer_road_work)
            val tempRoadworkImg = BitmapUtils.toBitmap(bitmapDrawable!!, iconSize, iconSize, 4)
            roadworkImg = tempRoadworkImg
        }

        if (roadworkBlueImg == null) {
            val bitmapDrawable = context.getDrawable(R.drawable.map_layer_road_work_blue)
            val tempRoadworkBlueImg = BitmapUtils.toBitmap(bitmapDrawable!!, iconSize, iconSize, 4)
            roadworkBlueImg = tempRoadworkBlueImg
        }

        if (roadworkMarkers == null) {
            // The plain overlay starts with the plain icon and an empty item list; the blue one
            // below is built the same way from the blue icon.
            roadworkMarkers = Overlay(roadworkTypes[0], (roadworkImg?: throw UninitializedPropertyAccessException("lateinit property roadworkImg has not been initialized")), arrayListOf())
        }

        if (roadworkBlueMarkers == null) {
            roadworkBlueMarkers = Overlay(roadworkTypes[1], roadworkBlueImg?: throw UninitializedPropertyAccessException("lateinit property roadworkBlueImg has not been initialized"), arrayListOf())
        }
    }
}
