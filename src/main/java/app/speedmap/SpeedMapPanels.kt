/*
 * Keeps one shared overlay of speed-panel markers and its marker bitmap, and fills the overlay
 * either from a server request or from a local table. Every public function first calls
 * ensureInitialized, so the lateinit fields are set before use. Both loaders clear the overlay
 * before refilling it, and the server path passes the caller's callback to
 * SnapshotResponseHandler.
 */
package app.speedmap

import android.graphics.Bitmap
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.util2.UiHelper
import geo.LatLng
import app.map.marker.Overlay
import app.map.model.StopMarker
import app.net.ApiCaller
import org.json.JSONObject

object SpeedMapPanels {
    lateinit var speedPanels: Overlay

    lateinit var speedPanelMarkerImg: Bitmap

    fun getSpeedPanels(context: MainActivity): Overlay {
        ensureInitialized(context)
        return speedPanels
    }

    fun fetchSpeedPanels(context: MainActivity, onResponse: (() -> Unit)?) {
        ensureInitialized(context)
        // The markers are cleared at once, before the request is sent.
        speedPanels.clearMarkers()
        val params = JSONObject().put("lang", Main.languageCode)
        ApiCaller.sendRequest(
            context,
            Main.hkeServerUrl,
            "speedmappanel",
            params,
            SnapshotResponseHandler(0, onResponse)
        )
    }

    fun loadPanelsFromDatabase(context: MainActivity): ArrayList<*> {
        ensureInitialized(context)
        speedPanels.clearMarkers()
        val result = UiHelper.executeSql("SELECT * FROM speed_map_panel", null)
        result.forEach {
            // Null rows are skipped, but a row missing any column, or holding a non-string value,
            // throws; non-numeric lat or lon text throws NumberFormatException.
            if (it != null) {
                speedPanels.addMarker(
                    StopMarker(
                        id = it["id"]!! as String,
                        lat = (it["lat"]!! as String).toDouble(),
                        lng = (it["lon"]!! as String).toDouble(),
                        coordinate = LatLng(0.0, 0.0),
                        label = null,
                        name = it["name"]!! as String,
                        link = it["url"]!! as String,
                    )
                )
            }
        }
        // Returns the raw rows, null entries included, not the markers.
        return result
    }

    /** Creates the scaled marker image and the empty panel overlay on first use. */
    fun ensureInitialized(context: MainActivity) {
        // The bitmap must be set first, because the overlay constructor takes it; its size is 40
        // by 60 dp, so a density of 2.0 gives 80 by 120 pixels.
        if (!::speedPanelMarkerImg.isInitialized) {
            val density = context.resources.displayMetrics.density
            speedPanelMarkerImg = app.text.SharedHelpers.decodeScaledBitmap(
                context,
                R.drawable.smp_marker_no_shadow,
                (40 * density).toInt(),
                (60 * density).toInt(),
                true
            )
        }
        if (!::speedPanels.isInitialized) {
            speedPanels = Overlay("speed_panel", speedPanelMarkerImg, ArrayList())
        }
    }
}
