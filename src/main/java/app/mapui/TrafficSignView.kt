/*
 * Builds a traffic-sign screen with a header, a map and a search bar, inflated from
 * traffic_sign_view. The constructor checks that six child views exist and reads the starting map
 * center and zoom from MainActivity. getTrafficSignView returns the root sized to fill its parent,
 * but show() does the wiring. It fills the header, puts a new MapOverlayController into its
 * container and overlays a layer button. It also hooks map events and the incident layer, styles
 * the search bar and then calls fetchStreetParking with the current map position. Header,
 * layer-button and search-bar clicks all go to TrafficSignClickListener, told apart by the kinds
 * 0, 1 and 2.
 */
package app.mapui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.JobLambda
import app.bottommenu.TypedHandler
import app.listener.MapEventDispatcher
import app.map2.MapOverlayController
import app.search.KeywordSearchDialog
import app.startup.BaseRequestHolder
import app.ui3.LoadingDialog
import app.ui4.HeaderController
import app.trafficsign.BitOps
import util.ViewFinder
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class TrafficSignView(context: MainActivity) {

    /**
     * Kept as the concrete MainActivity so loadingDialog, strings and the shared map position can
     * be reached without casts.
     */
    val activity: MainActivity = context
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others, and
     * Dispatchers.Main runs them on the UI thread; the scope is handed to attachIncidentLayer in
     * show().
     */
    val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Empty until show() stores the name of the screen that opened this one.
     */
    private var fromView: String = ""

    /**
     * Converts dp to pixels for the layer button: with density 3.0, the 35 dp button becomes 105
     * px.
     */
    val density = context.resources.displayMetrics.density
    /**
     * First assigned in show(), so reading it earlier, for example through addMarker, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var map: MapOverlayController
    private val binding: BaseRequestHolder
    private val header: HeaderController
    val incidentsView: LinearLayout
    /**
     * Start values come from MainActivity at construction and are read again in show().
     */
    private var centerLat: Double
    private var centerLon: Double
    private var zoom: Int
    val helper: KeywordSearchDialog

    companion object

    /**
     * Returns the value of field 'fromView'.
     */
    fun getFromView(): String {
        return fromView
    }

    init {
        val inflater =
            LayoutInflater.from(context)
        // Inflated with no parent and attachToRoot false, so the root's XML layout params are not
        // applied; getTrafficSignView sets the size instead.
        val root = inflater.inflate(R.layout.traffice_sign_view, null, false)
        // Each lookup throws a NullPointerException naming the missing resource, so a layout
        // without one of these IDs fails here rather than at a later cast.
        binding = BaseRequestHolder(
            ViewFinder.findView<LinearLayout?>(root, R.id.traffic_sign_header_view)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${root.getResources().getResourceName(
                        R.id.traffic_sign_header_view
                    )}"
                ), ViewFinder.findView<LinearLayout?>(root, R.id.traffic_sign_map_view)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${root.getResources().getResourceName(
                        R.id.traffic_sign_map_view
                    )}"
                ), ViewFinder.findView<LinearLayout?>(root, R.id.traffic_sign_search_go_view)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${root.getResources().getResourceName(
                        R.id.traffic_sign_search_go_view
                    )}"
                ), ViewFinder.findView<ImageView?>(root, R.id.traffic_sign_search_img)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${root.getResources().getResourceName(
                        R.id.traffic_sign_search_img
                    )}"
                ), ViewFinder.findView<TextView?>(root, R.id.traffic_sign_search_label)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${root.getResources().getResourceName(
                        R.id.traffic_sign_search_label
                    )}"
                ), ViewFinder.findView<LinearLayout?>(root, R.id.traffic_sign_search_view)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${root.getResources().getResourceName(
                        R.id.traffic_sign_search_view
                    )}"
                ),
            root as LinearLayout,
            6
        )
        header = HeaderController(context)
        UiHelper.applyConfig(Main.configValue, Main.configExtra)
        // Inflated without a parent and later passed to attachIncidentLayer, which receives it as
        // a detached view.
        incidentsView = inflater.inflate(R.layout.incidents_view, null) as LinearLayout
        centerLat = MainActivity.mapLat
        centerLon = MainActivity.mapLon
        zoom = MainActivity.mapZoom

        helper = KeywordSearchDialog(activity)
        RelativeLayout(context)
    }

    fun getTrafficSignView(): LinearLayout {
        // -1 is the value of MATCH_PARENT, so the root fills its parent in both directions.
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, binding.body as LinearLayout)
        val main = (binding.body as LinearLayout)
        return main
    }

    fun fetchStreetParking(lat: Double, lon: Double, zoom: Int) {
        UiHelper.logDebug("ON STREET LAT =||$lat||LON =||$lon||ZOOM =||$zoom")

        // The loading dialog is shown first, then the work is handed to BitOps.execute with a
        // JobLambda bound to this view.
        val loading: LoadingDialog = activity.loadingDialog
        loading.show(
            activity.getString(R.string.general_loading),
            true
        )
        BitOps.execute(activity, JobLambda(26, this))
    }

    fun styleSearchBar() {
        (binding.contentType as LinearLayout).setBackgroundColor(
            UiHelper.getColorResource(
                activity, 3
            )
        )
        // binding.path is the same view that show() makes clickable as the search field.
        UiHelper.applyBackgroundStyleOrDefault(binding.path as LinearLayout, 50, 62, 3, activity)
        (binding.queries as ImageView).setImageDrawable(
            UiHelper.tintDrawableWithDefaults(activity, R.drawable.search, 44)
        )
    }

    fun setSearchLabel() {
        header.refreshLayout()
        (binding.heads as TextView).setText(R.string.on_street_park_search_field)
        UiHelper.applyTextStyleDefaults(binding.heads as TextView, R.dimen.font_size_normal, 2, activity)
    }


    /**
     * The steps run in order: the header first, then the map, the overlay button, the listeners
     * and the search bar, and last the fetch.
     */
    fun show(fromView: String) {
        // Stored so getFromView can report which screen opened this one.
        this.fromView = fromView
        header.showBackButton(true)
        val c: Context = activity

        header.setHeaderLabel(c.getString(R.string.traffic_sign_rlcsc_title))
        header.setLeftButton(TrafficSignClickListener(this@TrafficSignView, 0),
            R.drawable.bottom_home, true, true, 81)
        header.balanceRightButtons()
        header.setContentView(LinearLayout(c))

        (binding.method as LinearLayout).removeAllViews()
        (binding.method as LinearLayout).addView(header.getHeaderView())

        centerLat = MainActivity.mapLat
        centerLon = MainActivity.mapLon
        zoom = MainActivity.mapZoom
        // A new controller is built on each show(); isLoaded is reset before updateView2 positions
        // it at the current center and zoom.
        map = MapOverlayController(c).apply {
            isLoaded = false
            updateView2(centerLat, centerLon, zoom, false, "TrafficSignView")
        }

        (binding.baseUrl as LinearLayout).removeAllViews()
        (binding.baseUrl as LinearLayout).addView(map.getMainLayout())


        map.getMainLayout()
        // The button is a square 35 dp on each side, so with density 2.0 it is 70 px.
        val btnSize = (35 * density).toInt()
        // Create layout params
        val params = RelativeLayout.LayoutParams(
            btnSize, btnSize
        ).apply {
            // Pinned to the bottom-right corner, 24 dp up from the bottom and 60 dp in from the
            // right edge.
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            bottomMargin = (24 * density).toInt()
            rightMargin = (60 * density).toInt()
        }

        // Create the container
        val btnContainer = RelativeLayout(c).apply {
            layoutParams = params
        }

        // Create background ImageView
        val blurCircle = ImageView(c).apply {
            layoutParams = LinearLayout.LayoutParams(
                btnSize, // Width in pixels
                btnSize  // Height in pixels
            )
            setImageResource(R.drawable.blur_circle)
        }

        // Create foreground ImageView
        val mapLayer = ImageView(c).apply {
            // A 28 dp icon centered on the 35 dp circle leaves 3.5 dp on each side, which is 7 px
            // at density 2.0.
            val iconSize = (28 * density).toInt()
            layoutParams = RelativeLayout.LayoutParams(
                iconSize, iconSize
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            setImageResource(R.drawable.map_layer)
        }

        // Assemble the components
        btnContainer.addView(blurCircle)
        // The circle is added first, so the icon draws on top of it.
        btnContainer.addView(mapLayer)

        btnContainer.apply {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            // Screen readers read the layer label followed by the talkback button suffix.
            contentDescription =
                c.getString(R.string.general_layer) + c.getString(
                    R.string.talkback_button
                )
        }

        // The same params are passed with the container, and clicks go to TrafficSignClickListener
        // kind 1.
        map.addViewToMain(
            btnContainer,
            params,
            TrafficSignClickListener(this@TrafficSignView, 1),
            0
        )

        // Map events and handler messages are routed back to this view through these two objects.
        map.eventListener = MapEventDispatcher(8, this@TrafficSignView)

        map.handlerListener = TypedHandler(20, this@TrafficSignView)

        map.attachIncidentLayer(activity, scope, map, incidentsView)

        // Tapping the search bar goes to TrafficSignClickListener kind 2.
        val search = binding.path as View
        search.contentDescription =
            c.getString(R.string.on_street_park_search_field) + c.getString(
                R.string.talkback_button
            )
        search.setOnClickListener(
            TrafficSignClickListener(
                this@TrafficSignView,
                2
            )
        )

        setSearchLabel()
        styleSearchBar()
        // The position is read again from MainActivity just before the fetch, so the fetch uses
        // the values current at this point.
        centerLat = MainActivity.mapLat
        centerLon = MainActivity.mapLon
        zoom = MainActivity.mapZoom
        fetchStreetParking(centerLat, centerLon, zoom)
    }

    /** The place picked in the keyword search, marked on the map: one marker, replaced on each pick. */
    val searchPointMarkers: app.map.marker.Overlay by lazy {
        // The bitmap is decoded and scaled to 80x80 px only once, on first access, because of
        // lazy.
        app.map.marker.Overlay("searchPoint", android.graphics.Bitmap.createScaledBitmap(android.graphics.BitmapFactory.decodeResource(activity.resources, R.drawable.direction_dest_2x), 80, 80, true), arrayListOf<app.map.marker.Marker>())
    }
    /**
     * Uses map, so it must run after show() has assigned it.
     */
    fun addMarker(lat: Double, lng: Double) {
        searchPointMarkers.clearMarkers()
        searchPointMarkers.addMarker(app.map.marker.Marker(lat, lng, "searchPoint"))
        map.addMarkerList(searchPointMarkers)
        // Visibility is switched on by the overlay's type so the new marker is drawn.
        map.setLayerVisible(searchPointMarkers.type, true)
    }
}
