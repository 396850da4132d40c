/*
 * Builds the live traffic page from three views: mode tabs, a pull-to-refresh wrapper and a scroll
 * area that render fills from the bookmark tables. showMode marks a tab, renders the stored data,
 * then calls launchMode to fetch new values; the LiveTrafficCallback from that fetch renders the
 * same mode again. render records the mode in the shared companion currentMode, which the
 * pull-to-refresh collector and startAutoRefresh read back. stopAutoRefresh only cancels a
 * runnable that startAutoRefresh has already created.
 */
package app.tordato

import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import app.bookmark2.SwitchRunnable
import app.cctv.CctvMapHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import n4.RangeOrContainsFilter
import app.journey.JourneyTimeView
import app.journeytime.JourneyTimes
import app.speedmap.SpeedMapPanels
import app.ui.SpecialEffectsUtils
import ui.routegrid.RouteGrid
import app.util3.ScreenHolder

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import app.util2.UiHelper

class LiveTrafficView(context: MainActivity){

    companion object{
        /**
         * The string resource ids double as mode identifiers and as tab tags, and their order sets
         * the tab order from left to right.
         */
        val MODES = arrayOf(R.string.live_traffic_snapshot, R.string.live_traffic_speed_panel, R.string.live_traffic_journey_time)
        /**
         * Shared by every instance, so it keeps the last mode rendered by any of them.
         */
        var currentMode = R.string.live_traffic_snapshot
    }
    val activity: MainActivity
    lateinit var mainLayout: ScreenHolder
    lateinit var emptyLayout: LinearLayout
    lateinit var emptyLinearParams: LinearLayout.LayoutParams
    lateinit var fullLayoutParams: LinearLayout.LayoutParams
    lateinit var emptyText: TextView
    lateinit var emptyButton: TextView
    /**
     * Created on the first start and then reused, so removeCallbacks always gets the same instance
     * that was posted.
     */
    private var switchRunnable: SwitchRunnable? = null
    val density: Float
    val padding: Int
    /**
     * With a SupervisorJob, a failed refresh coroutine does not cancel the scope for later pulls,
     * and Dispatchers.Main keeps the view updates on the UI thread.
     */
    val scope: CoroutineScope
    val handler: Handler
    /** The tab text colours: unmarked, marked. */
    private val tabColors: IntArray
    init {
        val theme = Main.currentTheme
        val colors = UiHelper.themeColors(theme, Main.currentMode)
        val textSize= context.resources.getDimension(R.dimen.font_size_normal)
        val unselectedTabBorderColor = UiHelper.getColorResource(context, 18)
        val selectedTabBorderColor= UiHelper.getColorResource(context, 34)
        activity = context
        density = activity.resources.displayMetrics.density
        // This is 20 dp in pixels. For example, a density of 2.0 gives 40 px, and the tabs and
        // button use half of that (20 px) as vertical padding.
        padding = (20 * density).toInt()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        handler = Handler(Looper.getMainLooper())
        // The page's views: the content container (tabs, pull-to-refresh, list) and the empty
        // state (its text and the button to the real-time tab where items are bookmarked).
        mainLayout = ScreenHolder.inflateLiveTrafficView(LayoutInflater.from(context))
        // The same params are used for the empty text and, in render, for the empty layout itself.
        emptyLinearParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        fullLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        emptyLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL; setPadding(padding, padding, padding, padding) }
        emptyText = TextView(context).apply { gravity = Gravity.CENTER; setTextColor(colors[6]) }
        emptyButton = TextView(context).apply {
            gravity = Gravity.CENTER
            text = context.getString(R.string.live_traffic_add_realtime_traffic)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            setTextColor(selectedTabBorderColor)
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        emptyLayout.addView(emptyText, emptyLinearParams)
        emptyLayout.addView(emptyButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // One tab per mode: a tap shows that mode's bookmarks and fetches their latest values.
        val tabs = mainLayout.tertiary as LinearLayout
        // Each tab has width 0 and weight 1, so the three tabs share the row equally.
        MODES.forEach { mode ->
            tabs.addView(TextView(context).apply {
                // showMode compares this tag with the mode to decide which tab is marked.
                tag = mode
                gravity = Gravity.CENTER
                text = context.getString(mode)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                setPadding(0, padding / 2, 0, padding / 2)
                setOnClickListener { showMode(mode) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        tabColors = intArrayOf(unselectedTabBorderColor, selectedTabBorderColor)
        (mainLayout.secondary as SwipeRefreshLayout).setOnRefreshListener { scope.launch { LiveTrafficRefreshCollector(this@LiveTrafficView).collect(this) } }
    }

    /** Shows the mode's bookmarks, marks its tab and fetches their latest values (the callback renders again). */
    fun showMode(mode: Int) {
        val tabs = mainLayout.tertiary as LinearLayout
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as TextView
            // Index 1 of tabColors is the marked colour. The tab whose tag equals the mode gets
            // it, and every other tab gets index 0.
            tab.setTextColor(tabColors[if (tab.tag == mode) 1 else 0])
        }
        // Rendering first shows the stored bookmarks at once; launchMode's callback then renders
        // them again with the new values.
        render(mode)
        launchMode(mode)
    }

    /** Shows the mode on show and refreshes it now and every minute (SwitchRunnable 2, MultiCallback 26). */
    fun startAutoRefresh() {
        val runnable = switchRunnable ?: SwitchRunnable(2, this).also { switchRunnable = it }
        // Removing the runnable before posting it means repeated starts do not queue extra copies.
        handler.removeCallbacks(runnable)
        showMode(currentMode)
        // The 60000 ms delay is one minute before the first repeat.
        handler.postDelayed(runnable, 60000)
    }

    fun stopAutoRefresh() {
        switchRunnable?.let { handler.removeCallbacks(it) }
    }
    /**
     * Starts the fetch for a mode, and any id outside MODES starts nothing. Each callback carries
     * the mode, so render runs again for that same mode when the fetch ends.
     */
    fun launchMode(mode: Int){
        when (mode) {
            R.string.live_traffic_snapshot -> {
                CctvMapHelper.fetchDistrictSnapshots(activity, LiveTrafficCallback(this, mode, 0))
            }

            R.string.live_traffic_speed_panel -> {
                SpeedMapPanels.fetchSpeedPanels(activity,LiveTrafficCallback(this, mode, 1))
            }
            R.string.live_traffic_journey_time -> {
                JourneyTimes.fetch(activity, LiveTrafficCallback(this, mode, 2))
            }
        }
    }
    fun render(selectedTabIdx: Int)
    {
        // Storing the mode here is what lets pull-to-refresh and the auto-refresh repeat the page
        // the user last saw.
        currentMode = selectedTabIdx
        (mainLayout.primary as ScrollView).removeAllViews()

        // The empty message joins five strings, then adds two more pieces, so the mode's label
        // appears twice. For example, the snapshot mode places the snapshot label both before and
        // after the real-time button name.
        emptyText.text = SpecialEffectsUtils.buildFive(activity.getString(R.string.live_traffic_my_realtime1),
            activity.getString(selectedTabIdx), activity.getString(R.string.live_traffic_my_realtime2), activity.getString(R.string.main_button_real_time), " - "
        ).append(activity.getString(selectedTabIdx)).append(activity.getString(R.string.live_traffic_my_realtime3)).toString()
        UiHelper.applyTextStyleDefaults(emptyText, R.dimen.font_size_little_large, 6, activity)

        if(selectedTabIdx == R.string.live_traffic_snapshot)
        {
            val list  = UiHelper.executeSql("SELECT cctvId AS id, url, name FROM etraffic_cctv_bookmark", null)
            // With no bookmarked cameras, the empty state appears, and its button uses listener
            // mode 0.
            if(list.size == 0){
                emptyLayout.layoutParams = emptyLinearParams
                (mainLayout.primary as ScrollView).addView(emptyLayout)
                emptyButton.setOnClickListener(LiveTrafficClickListener(this, selectedTabIdx, 0))
            }
            else {
                val overview = RouteGrid(activity)
                overview.screenName = "MyLiveTrafficConditionsView"
                // The query rows are cast without a check to string-to-string maps for the grid.
                RouteGrid.populateGridWithDefaults(overview, mainLayout.primary as ScrollView, list as ArrayList<HashMap<String, String>>)
            }
        }
        if(selectedTabIdx == R.string.live_traffic_speed_panel)
        {
            // Every column of the panel bookmarks is passed on to the grid.
            val list  = UiHelper.executeSql("SELECT * FROM bookmark_speed_map_panel", null)
            if(list.size == 0){
                emptyLayout.layoutParams = emptyLinearParams
                (mainLayout.primary as ScrollView).addView(emptyLayout)
                // The speed-panel empty state uses listener mode 1.
                emptyButton.setOnClickListener(LiveTrafficClickListener(this, selectedTabIdx, 1))
            }
            else {
                val overview = RouteGrid(activity)
                overview.screenName = "MyLiveTrafficConditionsView"
                RouteGrid.populateGridWithDefaults(overview, mainLayout.primary as ScrollView, list as ArrayList<HashMap<String, String>>, intArrayOf(2), 0.828125)
            }
        }
        if(selectedTabIdx == R.string.live_traffic_journey_time)
        {
            val result = JourneyTimes.get(
                activity,
                false
            )
            UiHelper.logDebug("MY LIVE TRAFFIC VIEW JOURNEY TIME JOURNEY TIME DATA CNT =${result.markers.size}")
            val list  = UiHelper.executeSql("SELECT * FROM bookmark_journey_time", null)
            val locIdList = arrayListOf<Any?>()
            list.forEach{
                UiHelper.logDebug("MY LIVE TRAFFIC VIEW JOURNEY TIME BOOKMARK DATA =${it?.get("loc_id")!!}")
                // The !! makes a bookmark row that lacks loc_id throw here.
                locIdList.add(it?.get("loc_id")!!)
            }

            // The filter is built from the bookmarked loc_id values. Only the journey-time markers
            // for which it returns true are kept for the view.
            val filter = RangeOrContainsFilter(1, locIdList)
            val matchedEvents = result.markers.filter { marker ->
                filter(marker) as Boolean
            }.toMutableList<Any?>()
            val view = JourneyTimeView(activity)
            UiHelper.logDebug("MY LIVE TRAFFIC VIEW JOURNEY TIME BOOKMARK CNT ${list.size}")
            UiHelper.logDebug("MY LIVE TRAFFIC VIEW JOURNEY TIME MARKERS SIZE =${matchedEvents.size}")
            // The view is given only the matched markers, not the whole result from
            // JourneyTimes.get.
            view.inflateView("MyLiveTrafficConditionsView",matchedEvents)
            view.showAll = true
            // The check uses the bookmark count, not the match count. So bookmarks with no
            // matching markers still show the journey-time view, not the empty state.
            if(list.size == 0){
                emptyLayout.layoutParams = emptyLinearParams
                (mainLayout.primary as ScrollView).addView(emptyLayout)
                // The journey-time empty state uses listener mode 2.
                emptyButton.setOnClickListener(LiveTrafficClickListener(this, selectedTabIdx, 2))
            }
            else{
                (mainLayout.primary as ScrollView).addView(view.resolveContentView(true))
            }
        }
    }
}
