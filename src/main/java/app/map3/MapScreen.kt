/*
 * Holds a map page's shared state: the activity, an inflater, density read once at construction, a
 * main-thread coroutine scope, and view bindings. Layout-backed members rely on lateinit fields
 * that must be assigned before use. The header, marker bitmap and marker overlay are nullable
 * fields exposed through non-null properties that throw until they are set.
 */
package app.map3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.ItemBinding
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.ui4.HeaderController
import app.util3.ExpandViewBinding
import com.galbefen.MainActivity

class MapScreen(context: MainActivity) {
    val activity: MainActivity = context
    val inflater: LayoutInflater = LayoutInflater.from(context)
    lateinit var mainLayout: ExpandViewBinding
    lateinit var map : MapOverlayController
    private val density5 = context.resources.displayMetrics.density
    private var mapSettings: HeaderController? = null
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings, and
     * Dispatchers.Main runs launched work on the main thread unless a coroutine switches
     * dispatchers.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var mapBitmap: Bitmap? = null
    private var mapOverlay: Overlay? = null


    /**
     * Inflated with no parent as soon as the object is constructed, before mainLayout or map
     * exist.
     */
    val weatherView: ItemBinding = ItemBinding.inflate(inflater)

    val mapLocationView: LinearLayout
        get() {
            // Reads mainLayout, so it throws if that lateinit is unassigned; the cast throws if
            // the view is not a LinearLayout. The size helper gets -1, -1 again on every read.
            val locationView = mainLayout.mapLocationViewMain as LinearLayout
            app.text.SharedHelpers.setLinearLayoutSize(-1, -1, locationView)
            return locationView
        }

    /** The map location page's header, marker image and marker layer, under the names the place menu sets them by. */
    var newHeaderView: HeaderController
        get() = mapSettings ?: throw UninitializedPropertyAccessException("newHeaderView")
        set(value) { mapSettings = value }
    /**
     * Reading this before a set throws UninitializedPropertyAccessException, like lateinit, and
     * the value lives in the nullable mapBitmap.
     */
    var locationMarkerImg: Bitmap
        get() = mapBitmap ?: throw UninitializedPropertyAccessException("locationMarkerImg")
        set(value) { mapBitmap = value }
    var locationMarker: Overlay
        get() = mapOverlay ?: throw UninitializedPropertyAccessException("locationMarker")
        set(value) { mapOverlay = value }
    val density: Float get() = density5
    /**
     * Goes through the mapLocationView getter, so each call repeats the cast and the size reset.
     */
    fun getRootView(): LinearLayout = mapLocationView
}
