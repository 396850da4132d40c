/*
 * Test screen built on ExpandViewController that fills four slots: a map overlay in MAIN, plain
 * placeholder layouts in EXPAND and MENU, and a header with a back button in HEADER. showView does
 * all of the building and must run before anything reads mapView or newHeaderView, since both are
 * lateinit. Map position events reach this view through a MapEventDispatcher wrapping it. The
 * pending auto-update task is kept in listAdapter and exposed as nullable through
 * autoUpdateRunnable, which reads null until a task has been set and ignores null assignments.
 */
package app.mapview

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.carpark3.ClickListener
import app.carpark3.MapEventLambda
import app.listener.MapEventDispatcher
import app.map2.MapOverlayController
import app.transport.AutoUpdateTask
import app.ui4.ExpandViewController
import app.ui4.HeaderController
import app.model2.ConfigValue
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class MapPlaceholderView(main : MainActivity) : ExpandViewController(main) {

    private lateinit var mapView : MapOverlayController

    private lateinit var listAdapter : AutoUpdateTask
    private lateinit var newHeaderView : HeaderController
    private val relativeLayout = RelativeLayout(main)
    private val imageView = ImageView(main)
    /**
     * NEARBY_ROUTE_DIST from the config cache, or 256 when absent, divided by 222000; e.g. 444
     * gives 0.002. It is read once, when the view is constructed.
     */
    val nearbyRadius = (if(Main.CONFIG_CACHE_1["NEARBY_ROUTE_DIST"] == null)256.0 else (Main.CONFIG_CACHE_1["NEARBY_ROUTE_DIST"] as ConfigValue).value.toDouble())/222000
    var lastUpdate = 0L
    val handler = Handler(Looper.getMainLooper())

    companion object {
        // Held in the companion, so every instance shares them; both start at 0.0.
        var zoomMin = 0.0
        var zoomMax = 0.0
    }

   /**
    * JvmName gives this method the JVM name requireViewName, so Java callers use that name while
    * Kotlin callers use getViewName.
    */
   @JvmName("requireViewName") fun getViewName() : String {
       return viewName
   }

    fun showView(fromView : String) {
            // viewName is set twice in showView; robinTestMapView, set later, is the value left
            // afterwards.
            this.viewName = "robinTestView"
            newHeaderView = HeaderController(activity)
            HeaderController.showBackButton(newHeaderView, true, 2)
            newHeaderView.applyBackgroundColors()

            // The back button uses ClickListener mode 11 with this view as its target.
            val backClickListener = ClickListener(11, this)

            newHeaderView.setLeftButton(backClickListener, R.drawable.back, false, true, 0x51)
            newHeaderView.setHeaderLabel("Robin Test Map View")

            newHeaderView.setContentView(LinearLayout(activity))
            viewName = "robinTestMapView"

        // Calls the parent's setupClickListeners directly, because this class's override throws.
        super.setupClickListeners()
            mapView = MapOverlayController(activity)
            mapView.updateView2(
                MainActivity.mapCacheB, MainActivity.mapCacheC, MainActivity.mapCacheD, false,
                ""
            )
            mapView.centerRingLayout.visibility = View.GONE

            // Map position events come back to this view through dispatcher mode 6 and
            // MapEventLambda mode 3.
            mapView.mapPositionTracker = MapEventDispatcher(6, MapEventLambda(3, this))
            this.attachViewToSlot(mapView.mainLayout, "MAIN")  // attach view to main slot

            // add expand view placeholder
            val expandView =  LinearLayout(activity)
            // -1 is MATCH_PARENT, so the placeholder fills its slot in both directions.
            expandView.layoutParams = LinearLayout.LayoutParams(-1,-1)
            expandView.setBackgroundColor(Color.BLACK)
            val textView = TextView(activity)
            textView.text = "Expand view placeholder"
            textView.setTextColor(Color.GREEN)
            expandView.addView(textView)
            this.attachViewToSlot(expandView, "EXPAND") // attach view to expand slot


            // add menu placeholder
            val menuView = LinearLayout(activity)
            menuView.layoutParams = LinearLayout.LayoutParams(-1,-1)
            menuView.setBackgroundColor(Color.BLACK)
            val textView1 = TextView(activity)
            textView1.text = "This is menu placeholder"
            textView1.setTextColor(Color.GREEN)
            menuView.addView(textView1)
            // The menu placeholder is built like the expand one, differing only in its text.
            this.attachViewToSlot(menuView, "MENU") // attach view to menu slot

            // The header is attached last, after the three content slots.
            this.attachViewToSlot(newHeaderView.getHeaderView(), "HEADER")

            this.setHeightParams(200, 0, -99)
    }

    override fun setupClickListeners() {
        // Overridden to throw, so any call that reaches this class's version fails; showView
        // avoids it by calling super.
        throw NullPointerException()
        }

    // region the pending auto update of a map move (listAdapter holds it), as the map event callback names it
    var autoUpdateRunnable: AutoUpdateTask?
        get() = if (::listAdapter.isInitialized) listAdapter else null
        set(value) { if (value != null) listAdapter = value }
    // endregion
}
