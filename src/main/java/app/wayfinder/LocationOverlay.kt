/*
 * Builds and drives a map overlay: a root SensorLayout holding the tile map, an attribution label,
 * a pulsing centre marker, a switch button, position and heading markers, and animated way-finder
 * circles. initMapView must run first, because it creates the lateinit mainLayout and mapView that
 * most other methods touch. Location broadcasts store the fix in location and currentPoint.
 * updateMyLocationMarkers then turns the world distance from mapOrigin into pixel translations,
 * rotated by heading in "NAVIGATION" mode. redraw re-places way finders and markers from the
 * shared mapOrigin, offsets and mapScale, and release unregisters the sensor listener and cancels
 * the pulse animator.
 */
package app.wayfinder

import app.compat.ViewApi29
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.bottommenu.DispatchHolder
import app.bottommenu.TypedHandler
import app.carpark3.ClickListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.map.MwyMapView
import layouts.CyclingController
import kotlin.jvm.internal.Ref
import app.map2.MapTileUtils
import app.map2.PulseRingUpdateListener
import app.map2.SensorLayout
import app.map.marker.MapViewport
import app.sensor.listener.SensorEventHandler
import app.tasks3.TaskRunnable
import app.util2.UiHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LocationOverlay(val context: Context) {

    // calculate width & height for each views
    private val density = context.resources.displayMetrics.density
    /**
     * Same value as density; the ripple container and centre marker sizes are computed from it.
     */
    val scaleFactor = context.resources.displayMetrics.density

    companion object {
        /**
         * Lives in the companion, so every instance shares it; the location receiver sets it true,
         * and updateMyLocationMarkers builds markers only while it is true.
         */
        var gpsEnabled: Boolean = false
        private const val MARKER_ID_WAYFINDER = "wayFinder"
    }

    lateinit var switchDirectionImageBtn: ImageView
    /**
     * Pixel shift added to each way finder's left edge after rotation (offsetY does the same for
     * its top); both start at 0.
     */
    var offsetX: Int = 0
    var offsetY: Int = 0
    /**
     * Cast at construction, so any Context that is not a MainActivity throws ClassCastException
     * before the overlay exists.
     */
    val activity = context as MainActivity
    private val cal = Calendar.getInstance()
    private val df = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
    /**
     * Falls back to "0000-00-00" when the preference is absent; todayGpsTime is formatted once at
     * construction as yyyy-MM-dd, so it does not advance if the overlay outlives the day.
     */
    private var lastGpsTime = UiHelper.getSharedPreferencesStr2(context, "last_gps_date", "0000-00-00")
    private var todayGpsTime = df.format(cal.time)
    /**
     * Initial value of mode; markers are rotated only when mode equals "NAVIGATION", so this value
     * leaves them unrotated.
     */
    val MODE_SHOW_DIRECTION = "NORMAL"
    /** A location picked on the map; the locate button centres on it before the current one. */
    var selectedLocation: Location? = null
    private var lastLat = 0.0
    private var lastLng = 0.0
    var heading = 0f
    private var location: Location? = null
    /**
     * User position in world coordinates, moved with the same latitude/longitude shift moveMapTo
     * applies, so the marker and the map centre share one frame.
     */
    private val currentPoint = MapViewport()
    private val descIcon = TextView(context)
    /**
     * 35 dp truncated to pixels; at density 2.0 that is 70 px.
     */
    private val wf_width = (35 * density).toInt()
    private val wf_height = (35 * density).toInt()
    private val lpSwitchDirection = RelativeLayout.LayoutParams(wf_width, wf_height)

    private var updateListener: android.content.BroadcastReceiver? = null
    /**
     * release unregisters exactly this instance.
     */
    val sensorEventListener: android.hardware.SensorEventListener = SensorEventHandler(2, this)
    var sensorManager: SensorManager? = null

    /**
     * Sizes follow SensorManager conventions: three axis readings, a 3x3 rotation matrix as nine
     * floats, and three orientation angles.
     */
    val accelerometerValues = FloatArray(3)
    val magneticFieldValues = FloatArray(3)
    val rotationMatrix = FloatArray(9)
    val orientationValues = FloatArray(3)
    var compassAngle = 0f

    /**
     * Keyed by Boolean: false is the plain position marker, true the heading marker; this map,
     * myMarkersView and mLayoutParams are filled together on the first build in
     * updateMyLocationMarkers.
     */
    private val layoutResById: MutableMap<Boolean, Int> = mutableMapOf()
    val myMarkersView: MutableMap<Boolean, ImageView> = mutableMapOf()

    private val mLayoutParams: MutableMap<Boolean, RelativeLayout.LayoutParams> = mutableMapOf()

    private val myDirectionIcon: MutableMap<Boolean, Int> = mutableMapOf()
    private val lpDirectionBtn = RelativeLayout.LayoutParams(wf_width, wf_height)
    private val lpLeftBtn = RelativeLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt())
    private val inflater = LayoutInflater.from(context)
    private val placeholderIcon = ImageView(context)
    private val errorLayout = CyclingController.inflate(inflater)
    private val lpErrorLayout = RelativeLayout.LayoutParams(-1, -2)
    private val lpErrorLayoutFull = RelativeLayout.LayoutParams(-1, -2)

    lateinit var mapView: MwyMapView
    lateinit var mainLayout: SensorLayout
    /**
     * Multiplies the 512 px per world unit used to place the position markers; the scale property
     * reads and writes this field.
     */
    var mapScale = 1f
    var mapEventHandler: DispatchHolder? = null
    /**
     * Screen frame: worldX/worldY is subtracted from positions to get offsets, and minX..maxX,
     * minY..maxY bound the marker visibility test.
     */
    var mapOrigin = MapViewport()
    var zoomLevel: Int = 16
    /**
     * initMapView sets this and zoomLevel to the same value; zoomLevel is the one passed to
     * currentPoint.moveTo.
     */
    var zoom = 16
    private val lang = Main.languageCode

    private val ev = ArgbEvaluator()
    /**
     * Counts 0 to 10; initMapView makes it repeat forever and attaches the pulse listener, and
     * release cancels it.
     */
    val vAnimator = ValueAnimator.ofInt(0, 10)
    var maxRadius = 10
    var animationDuration = 150
    /**
     * Bound to the main looper, so the task posted in initMapView runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val centerBallMarker = ImageView(context)
    private val centerBallContainer = RelativeLayout(context)
    private val fenceView = ImageView(context)

    /**
     * Layout params are fixed once here. The switch button sits 24 dp from the bottom-right
     * corner, the attribution 8 dp, and the direction button 60 dp from the right. The 35 dp
     * switch plus its 24 dp margin reaches 59 dp, so the direction button ends 1 dp to its left.
     */
    init {
        lpSwitchDirection.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lpSwitchDirection.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        val bottomMargin = (24 * density).toInt()
        lpSwitchDirection.bottomMargin = bottomMargin
        lpSwitchDirection.rightMargin = bottomMargin
        val descParams = RelativeLayout.LayoutParams(-2, -2)
        descParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        val descMargin = (8 * density).toInt()
        descParams.rightMargin = descMargin
        descParams.bottomMargin = descMargin
        descIcon.text = MapTileUtils.attributions[lang]
        descIcon.textSize = 12f
        descIcon.setTextColor(Color.BLACK)
        // The helper is only called on API level 29 or later.
        if (Build.VERSION.SDK_INT >= 29) {
            ViewApi29.configure(descIcon)
        }
        descIcon.layoutParams = descParams
        descIcon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        lpDirectionBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lpDirectionBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lpDirectionBtn.bottomMargin = bottomMargin
        lpDirectionBtn.rightMargin = (60 * density).toInt()
        lpLeftBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lpLeftBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lpLeftBtn.bottomMargin = bottomMargin
        lpLeftBtn.leftMargin = (20 * density).toInt()
        lpErrorLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        val errorBg = Color.parseColor("#777777")
        // The error banner gets a grey background and is pinned to the bottom at full width by
        // lpErrorLayout.
        errorLayout.nearbyCarparkFilterView.setBackgroundColor(errorBg)
        UiHelper.applyTextStyle(errorLayout.nearbyCarparkFilterLabel1, R.dimen.font_size_normal, 18, context)
        errorLayout.nearbyCarparkFilterView.layoutParams = lpErrorLayout
    }

    var state = 1
    var createdAt = System.currentTimeMillis()
    var lastUpdateTime = System.currentTimeMillis()

    /**
     * Reads the lateinit mainLayout, so calling it before initMapView throws
     * UninitializedPropertyAccessException; it forces software rendering and makes the layout fill
     * its parent.
     */
    fun prepareMainLayout(): SensorLayout {
        this.mainLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        this.mainLayout.layoutParams = RelativeLayout.LayoutParams(-1, -1)
        return this.mainLayout
    }

    /**
     * The first call builds the button and adds it to mainLayout; later calls only make it visible
     * again, so it is never added twice. initMapView must have run first.
     */
    fun showSwitchDirectionButton() {

        if (this::switchDirectionImageBtn.isInitialized) {
            this.switchDirectionImageBtn.visibility = View.VISIBLE
            return
        }
        // false maps to the compass icon shown at first, true to the direction-mode icon.
        this.myDirectionIcon.put(false, R.drawable.compass)
        this.myDirectionIcon.put(true, R.drawable.direction_mode)
        val switchContainer = RelativeLayout(context)
        switchContainer.layoutParams = this.lpSwitchDirection
        val bgCircle = ImageView(context)
        val bgParams = LinearLayout.LayoutParams((35 * density).toInt(), (35 * density).toInt())
        bgCircle.layoutParams = bgParams // border of the btn
        bgCircle.setImageResource(R.drawable.blur_circle)
        this.switchDirectionImageBtn = ImageView(context)
        this.switchDirectionImageBtn.setImageResource(this.myDirectionIcon[false]!!)
        val iconParams = RelativeLayout.LayoutParams(
            (28 * density).toInt(),
            (28 * density).toInt()
        )

        iconParams.addRule(13)
        this.switchDirectionImageBtn.layoutParams = iconParams
        this.switchDirectionImageBtn.setImageResource(this.myDirectionIcon[false]!!)
        this.switchDirectionImageBtn.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        switchContainer.addView(bgCircle)
        switchContainer.addView(this.switchDirectionImageBtn)
        // The container carries the spoken label, while the inner icon is hidden from
        // accessibility.
        switchContainer.contentDescription = (context.getString(R.string.general_location) +
                context.getString(R.string.talkback_button))
        this.mainLayout.addView(switchContainer, -2)
        this.switchDirectionImageBtn.setOnClickListener(ClickListener(24, this))
    }

    fun initMapView(lat: Double, lng: Double, zoom: Int) {

        // These are stored before views are built because the start-position check below reads
        // them.
        lastLat = lat
        lastLng = lng
        this.zoom = zoom
        zoomLevel = zoom
        updateListener = locationBroadcastReceiver
        // The root layout and map are recreated on each call, replacing any earlier ones held in
        // these fields.
        this.mainLayout = SensorLayout(this, context, 1)
        this.mapView = MwyMapView(activity)
        this.mapView.setMapType(this.mapView.TILE_MODE_WAYFINDER)
        this.mapView.setLang(lang)
        this.mapView.layoutParams = RelativeLayout.LayoutParams(-1, -1)
        this.mapView.setMapExtraEventListener(TypedHandler(28, this))
        this.mainLayout.addView(this.mapView, -1)
        // A view can have only one parent, so the attribution is detached first; otherwise a
        // second initMapView call would throw IllegalStateException on addView.
        this.descIcon.parent?.let { (it as ViewGroup).removeView(this.descIcon) }
        this.mainLayout.addView(this.descIcon)
        // The saved position is reused only when both coordinates are positive and the zoom is 16
        // to 20; for example, lat 0.0 or zoom 15 falls back to the fixed centre at zoom 10.
        if (lastLat > 0.0 && lastLng > 0.0 && this.zoom in 16..20) {
            moveMapTo(lastLat, lastLng, this.zoom)
        } else {
            moveMapTo(22.297897, 114.172774, 10)
        }

        // For example, scaleFactor 2.0 gives a 320 px square ripple container.
        val containerSize = (160f * scaleFactor).toInt()
        var rippleParams = RelativeLayout.LayoutParams(containerSize, containerSize)
        rippleParams.addRule(13) // Center
        // Ripple
        centerBallContainer.layoutParams = rippleParams
        val rippleView = ImageView(context)
        val rParams = RelativeLayout.LayoutParams(containerSize, containerSize)
        rParams.addRule(13)
        rippleView.layoutParams = rParams
        val rippleDrawable = GradientDrawable()
        rippleDrawable.shape = GradientDrawable.OVAL
        rippleDrawable.cornerRadius = 20f
        // The drawable starts fully transparent with a 28 px white stroke; the update listener
        // receives it together with the radius holder and rippleView.
        rippleDrawable.alpha = 0
        rippleDrawable.setColor(Color.parseColor("#00CDFF"))
        rippleDrawable.setStroke(28, Color.parseColor("#FFFFFF"))

        vAnimator.repeatCount = ValueAnimator.INFINITE
        val radius = Ref.IntRef()
        // Old listeners are removed first, so repeated initMapView calls do not stack pulse
        // listeners on the shared animator.
        vAnimator.removeAllUpdateListeners()
        vAnimator.addUpdateListener(PulseRingUpdateListener(radius, this, rippleView, rippleDrawable, 1))

        rippleView.setImageDrawable(rippleDrawable)

        // The container and marker are fields reused across calls, so emptying the container first
        // prevents duplicate children.
        centerBallContainer.removeAllViews()
        centerBallContainer.addView(rippleView)

        // Static Point
        val baseSize = 28
        val iconSize = (baseSize * scaleFactor).toInt()
        val centerParams = RelativeLayout.LayoutParams(iconSize, iconSize)
        centerParams.addRule(13)
        centerBallMarker.layoutParams = centerParams
        centerBallMarker.setImageResource(R.drawable.map_center)
        centerBallContainer.addView(centerBallMarker)

        centerBallContainer.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        centerBallContainer.layoutParams = rippleParams
        // The high z keeps the ripple and centre marker drawn above siblings with lower z.
        centerBallContainer.z = 100f
        // The same single-parent rule as the attribution applies: detach before re-adding.
        centerBallContainer.parent?.let { (it as RelativeLayout).removeView(centerBallContainer) }
        this.mainLayout.addView(centerBallContainer, -2)
        handler.postDelayed(TaskRunnable(22, this), 500)
    }

    /**
     * Each centre request is shifted by -0.000231 latitude and +0.000046 longitude, so (10.0,
     * 20.0) becomes (9.999769, 20.000046); the receiver and the marker build apply the same shift
     * to currentPoint.
     */
    fun moveMapTo(lat: Double, lng: Double, zoom: Int) {
        // the map center is shifted by a fixed offset
        this.mapView.setCenterAndZoom(
            -0.000231 + lat, 4.6e-05 + lng, zoom
        )
    }

    val wayFinderViews = mutableListOf<ImageView>()
    /**
     * Cleared first, so repeated calls replace views rather than pile them up. Each on-screen
     * "wayFinder" marker becomes a circle placed at its world distance from mapOrigin times 512,
     * rotated by the map rotation, shifted by the offsets, and moved back by half its size so it
     * is centred. For example, a 0.1 difference is 51.2 px; with a 100 px circle the margin is
     * 1.2, truncated to 1.
     */
    fun drawWayFinders() {
        clearWayFinders()
        // Grows with the app font scale; for example, 1.3 gives 130 px circles.
        val reSize = 100 * Main.defaultFontScale   // wayfinder size
        val screenMarkers = mapView.onScreenMarkers
        val context = context

        for ((overlay, marker) in screenMarkers) {
            if (marker.markerId == MARKER_ID_WAYFINDER) {
                val half = reSize * 0.5f
                val pos = marker.position
                val size = 512f
                val refMapView = mapOrigin

                val x = (pos.latitude - refMapView.worldX).toFloat() * size
                val y = (pos.longitude - refMapView.worldY).toFloat() * size
                val (finalX, finalY) = MapTileUtils.rotatePoint(x, y, mapView.mapRotationDegree, false)
                val left = finalX + offsetX - half
                val top = finalY + offsetY - half

                val wF = ImageView(context)
                wF.setImageDrawable(context.getDrawable(R.drawable.circular_svg))
                val params = RelativeLayout.LayoutParams(reSize.toInt(), reSize.toInt())
                params.leftMargin = left.toInt()
                params.topMargin = top.toInt()
                params.addRule(RelativeLayout.ABOVE, mapView.id)
                wayFinderViews.add(wF)
                mainLayout.addView(wF, params)

                UiHelper.logDebug("mapppp $left, $top, ${mapView.width}, ${mapView.height}")
            }
        }

        // All circles share one Animation instance, and fillAfter holds each at its final frame.
        val animation = AnimationUtils.loadAnimation(context, R.anim.wayfinder_ani)
        animation.fillAfter = true
        for (view in wayFinderViews) {
            view.startAnimation(animation)
        }
    }

    /**
     * Animations are cleared before removal, and the list is emptied so the next draw starts with
     * no stale views.
     */
    fun clearWayFinders() {
        wayFinderViews.forEach { view ->
            view.clearAnimation()
            view.parent?.let { (it as ViewGroup).removeView(view) }
        }
        wayFinderViews.clear()
    }

    /**
     * Handles three cases. With no markers yet, it builds them only once gpsEnabled is true and
     * leaves both hidden. With markers and currentPoint inside mapOrigin's bounds (compared after
     * truncating to Int), it shows the position marker and translates both. Otherwise it hides
     * both.
     */
    fun updateMyLocationMarkers() {
        val posMarker = myMarkersView

        val mapOrigin = mapOrigin
        val minLng: Int = mapOrigin.minX.toInt()
        val maxLng: Int = mapOrigin.maxX.toInt()

        if (posMarker.isEmpty()) {
            if (!gpsEnabled) {
                posMarker[false]?.visibility = View.GONE
                posMarker[true]?.visibility = View.GONE
            } else if (posMarker.isEmpty()) {
                this.layoutResById.put(false, R.drawable.my_position)
                this.layoutResById.put(true, R.drawable.my_direction)
                // The 120x120 px position marker is centred in the layout.
                this.mLayoutParams.put(false, RelativeLayout.LayoutParams(120, 120))
                this.mLayoutParams[false]!!.addRule(RelativeLayout.CENTER_IN_PARENT)
                // invisible anchor at the center that the direction marker is aligned to
                val alignMarker = View(context)
                val alignParams = RelativeLayout.LayoutParams(0, 0)
                alignParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                alignMarker.layoutParams = alignParams
                alignMarker.id = View.generateViewId()
                this.mainLayout.addView(alignMarker, -2) // addView at Sensor Layout

                // The direction marker is 120x211 px with its top pulled 155 px above the
                // zero-size centre anchor. The pivot (60, 155) set below is therefore the layout
                // centre, with 60 being half its width, so rotation turns about the user's point.
                this.mLayoutParams.put(true, RelativeLayout.LayoutParams(120, 211))
                this.mLayoutParams[true]!!.topMargin = -155
                this.mLayoutParams[true]!!.addRule(RelativeLayout.CENTER_HORIZONTAL, alignMarker.id)
                this.mLayoutParams[true]!!.addRule(RelativeLayout.ALIGN_TOP, alignMarker.id)
                posMarker.put(false, ImageView(context))
                posMarker[false]!!.layoutParams = this.mLayoutParams[false]!!
                posMarker[false]!!.setImageResource(this.layoutResById[false]!!)
                posMarker[false]!!.setBackgroundColor(0)
                posMarker[false]!!.visibility = View.GONE
                posMarker.put(true, ImageView(context))
                posMarker[true]!!.layoutParams = this.mLayoutParams[true]!!
                posMarker[true]!!.setImageResource(this.layoutResById[true]!!)
                posMarker[true]!!.setBackgroundColor(0)

                this.mainLayout.addView(posMarker[false], -2)
                this.mainLayout.addView(posMarker[true], -2)
                posMarker[true]!!.visibility = View.GONE
                posMarker[true]!!.pivotX = 60.0f
                posMarker[true]!!.pivotY = 155.0f
                // On the first build with a fix, currentPoint is moved but nothing is placed; the
                // next call, with markers present, does the placement.
                val loc = location

                if (loc != null) {
                    val lat = loc.latitude + -0.000231
                    val lng = loc.longitude + 4.6e-05
                    val z = zoomLevel
                    currentPoint.moveTo(lat, lng, z)
                } else {
                    posMarker[false]!!.visibility = View.GONE
                    posMarker[true]!!.visibility = View.GONE
                }
            }

        } else if (minLng <= currentPoint.worldX.toInt() && currentPoint.worldX.toInt() <= maxLng && mapOrigin.minY <= currentPoint.worldY.toInt() && currentPoint.worldY.toInt() <= mapOrigin.maxY) {
                // Only the position marker is shown here; the heading marker stays hidden but
                // keeps the same translation.
                posMarker[false]?.visibility = View.VISIBLE
                posMarker[true]?.visibility = View.GONE
                // The offset is the world difference times 512 times mapScale; for example, 0.01
                // at mapScale 2 gives 10.24 px.
                var mx = ((currentPoint.worldX - mapOrigin.worldX) * 512 * mapScale).toFloat()
                var my = ((currentPoint.worldY - mapOrigin.worldY) * 512 * mapScale).toFloat()

            // Computes x' = mx·cos + my·sin and y' = my·cos − mx·sin; at heading 90 this gives x'
            // = my and y' = −mx.
            if (mode == "NAVIGATION") {
                // rotate the offset by the current heading
                val radians = Math.toRadians(heading.toDouble())
                val cos = Math.cos(radians)
                val sin = Math.sin(radians)
                val rotMatrix = Pair(
                    (my * sin + mx * cos).toFloat(),
                    (my * cos + -mx * sin).toFloat()
                )

                mx = rotMatrix.first
                my = rotMatrix.second
            }

            // Both markers get the same translation, so switching which one is visible does not
            // move the position.
            posMarker[false]!!.translationX = mx
            posMarker[false]!!.translationY = my
            posMarker[true]!!.translationX = mx
            posMarker[true]!!.translationY = my

        } else {
            posMarker[true]!!.visibility = View.GONE
            posMarker[false]!!.visibility = View.GONE
        }
    }

    // region what its sensor layout uses
    /** Takes the location service's broadcasts: the new location is kept and the markers placed again. */
    val locationBroadcastReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: android.content.Intent?) {
            // Returns with nothing changed when the intent or its location extra is missing;
            // otherwise the fix is stored before gpsEnabled is set.
            location = intent?.getParcelableExtra<Location>("com.galbefen.extra.LOCATION") ?: return
            gpsEnabled = true
            // The fix gets the same shift as moveMapTo at the current zoomLevel; on the very first
            // fix, the following call only builds the markers.
            currentPoint.moveTo(location!!.latitude + -0.000231, location!!.longitude + 4.6e-05, zoomLevel)
            updateMyLocationMarkers()
        }
    }
    // endregion

    // region the map event handler's view of the overlay (TypedHandler kind 28)
    /** The part of the tile map on screen, as the map last reported it. */
    var boundary = markers.Boundary(0.0, 0.0, 0.0, 0.0)
    /**
     * An alias of mapScale, so setting it changes marker pixel offsets on the next update.
     */
    var scale: Float
        get() = mapScale
        set(value) { mapScale = value }
    /** The zoom follows the map's: the camera frame (mapOrigin) takes each new zoom. */
    val scaleBar: MapViewport get() = mapOrigin
    /** "NORMAL", or the mode the overlay is switched to. */
    var mode = MODE_SHOW_DIRECTION
    /** Told of a tapped marker; with none, taps are ignored. */
    var listener: app.map.listener.MarkerClickListener? = null

    /** Places the way finder and location views again at the current scale and frame. */
    fun redraw() {
        // Way finders are placed first, then the location markers, both from the current
        // mapOrigin.
        drawWayFinders()
        updateMyLocationMarkers()
    }

    /** A tap on no marker: the picked location is dropped. */
    fun clearSelection() {
        // The selection is dropped before the markers are laid out again.
        selectedLocation = null
        updateMyLocationMarkers()
    }

    /** The map is let go: sensors and the pulse animation stop. */
    fun release() {
        // With sensorManager null, the ?. skips unregistering; the animator is cancelled in either
        // case.
        sensorManager?.unregisterListener(sensorEventListener)
        vAnimator.cancel()
    }
    // endregion
}
