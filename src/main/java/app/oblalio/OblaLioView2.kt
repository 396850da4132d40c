/*
 * Holds the views, bitmaps and map layers behind an incident map screen. Construction inflates the
 * incidents layout, reads the display density and creates a main-thread coroutine scope. Its
 * SupervisorJob keeps one failed child from cancelling the others. mainLayout and map are lateinit
 * and the marker overlays start null, so callers must set them before using getMapViewMain or the
 * alias getters, which throw otherwise.
 */
package app.oblalio

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.TripleRowBinding
import app.map.marker.LineLayer
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.ui.SpecialEffectsUtils
import app.ui4.HeaderController
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class OblaLioView2(
    val activity: MainActivity
) {
    var currentTitle: String = ""
    lateinit var mainLayout: TripleRowBinding
    lateinit var map: MapOverlayController
    val inflater: LayoutInflater = LayoutInflater.from(
        activity
    )
    val mainView: LinearLayout
    var webView: HeaderController? = null
    var queueList: Overlay? = null
    var closureList: Overlay? = null
    var newsList: Overlay? = null
    var iconBitmap: Bitmap? = null
    var markerBitmap: Bitmap? = null
    var arrowBitmap: Bitmap? = null

    init {
        // The layout is inflated with no parent, so the returned root is the LinearLayout itself
        // and no parent layout params are applied.
        mainView = inflater.inflate(
            R.layout.incidents_view,
            null
        ) as LinearLayout
    }

    val density: Float = SpecialEffectsUtils.getDisplayMetricsFor(
        Main.currentTheme,
        Main.currentMode,
        activity
    ).density
    val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main
    )
    val items = ArrayList<Any?>()
    /**
     * Both line layers exist from construction, so their getters never fail, unlike the
     * marker-list getters that unwrap the nullable overlays.
     */
    val trafficQueue = LineLayer(
        "Traffic Queue",
        ArrayList(),
        true
    )
    val roadClosure = LineLayer(
        "Road Closure",
        ArrayList(),
        true
    )
    val entries = ArrayList<Any?>()
    val mapViewTag = "OblaLioMapView"

    /**
     * Resizes thirdRow through SharedHelpers with -1 for both dimensions before returning it, so
     * every caller gets the row already sized. mainLayout must be assigned first.
     */
    fun getMapViewMain(): LinearLayout {
        SharedHelpers.setLinearLayoutSize(
            -1,
            -1,
            mainLayout.thirdRow
        )
        return mainLayout.thirdRow
    }

    // The map's incident layers under the names the incident response (DispatchLambda) uses: the
    // closure and queue marker lists, their lines, the lists of layers handed to the map, and the map.
    val roadClosureMarkerList: Overlay get() = closureList!!
    val trafficQueueMarkerList: Overlay get() = queueList!!
    val roadClosureLines: LineLayer get() = roadClosure
    val trafficQueueLines: LineLayer get() = trafficQueue
    val markerLayers: ArrayList<Any?> get() = items
    val lineLayers: ArrayList<Any?> get() = entries
    val mapController: MapOverlayController get() = map
}
