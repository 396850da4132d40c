/*
 * Builds a scrolling list of journey-time rows for the activity and keeps it current. inflateView
 * must run before any other method: it records the caller's view name, chooses the data, creates
 * the container, scroll view and refresh layout, and renders once. renderJourneyTimes keeps only
 * the entries whose ids pass the current mode filter, sorts them by id and adds one clickable row
 * per match. startAutoRefresh fetches and re-renders on a 60-second cycle on the main-thread
 * handler until stopAutoRefresh removes the pending callback.
 */
package app.journey

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.JourneyTimeViewBinding
import app.journeytime.JourneyTimes
import app.refresh.TrafficDialogs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import transport.stop.RealTimeStop
import app.ui2.DialogViewHelper
import app.util2.Helpers
import app.util2.UiHelper

class JourneyTimeView(private val context: MainActivity) {
    fun getActivity(): MainActivity = context

    lateinit var mainLayout: JourneyTimeViewBinding
    private lateinit var container: CyclingView
    lateinit var scrollView: ScrollView
    lateinit var refreshLayout: SwipeRefreshLayout
    private var fromView: String = ""
    /**
     * Elements are cast to RealTimeStop when rendering, so any other element type throws
     * ClassCastException.
     */
    lateinit var journeyTimesData: MutableList<Any?>
    /**
     * Left uninitialised until the first startAutoRefresh call; its initialisation state tells
     * that first call apart from later ones.
     */
    private lateinit var nextAPITaskRunnable: Runnable
    /**
     * When true, rendering ignores the mode filter; inflateView resets it to false.
     */
    var showAll: Boolean = false
    val scope = CoroutineScope(Job() + Dispatchers.Main)
    val handler = Handler(Looper.getMainLooper())

    /**
     * In portrait, scrollView must have no parent yet, because ViewGroup.addView throws for a
     * child that already has one. Landscape returns the bare scroll view with no pull-to-refresh
     * wrapper.
     */
    fun resolveContentView(land: Boolean): ViewGroup {
        if(!land){
            refreshLayout.addView(scrollView)
            refreshLayout.layoutParams =  matchParams
            renderJourneyTimes(journeyTimesData)
            mainLayout.journeyTimeContentView.removeAllViews()
            mainLayout.journeyTimeContentView.addView(refreshLayout)
            mainLayout.journeyTimeView.layoutParams =  matchParams
            return mainLayout.journeyTimeView
        }
        scrollView.layoutParams = matchWrapParams

        return scrollView
    }

    fun stopAutoRefresh(){
        if(::nextAPITaskRunnable.isInitialized){
            handler.removeCallbacks(nextAPITaskRunnable)
        }
    }

    /**
     * The parameter shadows the property, and the list passed in is sorted in place.
     */
    fun renderJourneyTimes(journeyTimesData: MutableList<Any?>){
        container.removeAllViews()
        var idArray: MutableList<String> = mutableListOf()
        // With mode "ALL" or showAll, every key is kept. Otherwise a key is kept only if its value
        // equals the mode. Example: {A->"X", B->"Y"} with mode "X" gives [A].
        for ((id, mode) in Main.recentSearchMapB) {
            if(Main.journeyTimeMode == "ALL" || showAll) {
                idArray.add(id)
            }else {
                if (mode == Main.journeyTimeMode) {
                    idArray.add(id)
                }
            }
        }
        UiHelper.logDebug("GO RENDER JOURNEY TIME DATA ${journeyTimesData}")
        UiHelper.logDebug("GO RENDER JOURNEY TIME MAIN MAP${Main.recentSearchMapB}")
        UiHelper.logDebug("GO RENDER JOURNEY TIME ID ARRAY${idArray}")
        updateModeLabel()
        // Sorting by id keeps the row order stable across refreshes, whatever order the fetch
        // returns.
        journeyTimesData!!.sortWith(compareBy { (it as RealTimeStop).id })

        for (d in journeyTimesData!!) {
            if(idArray.contains((d as RealTimeStop).id)) {
                val jtViewer = MarkerViewBuilder(context).buildMarkerView(d, "")
                // A row opens its dialog: on my live traffic it removes the bookmark, elsewhere it adds one.
                jtViewer.setOnClickListener {
                    val mine = fromView == "MyLiveTrafficConditionsView"
                    // The dialog gets a newly built view, not jtViewer, because jtViewer already
                    // sits in container and a view can have only one parent.
                    TrafficDialogs.showElementDialog(context, MarkerViewBuilder(context).buildMarkerView(d, ""), d.id,
                        if (mine) "REMOVE" else "ADD", null, d, BookmarkClickHandler(this, if (mine) 0 else 1))
                }
                // Runs only on Android 10 (Q) and later, and is called once for each matching row.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    DialogViewHelper.applyGestureInsets(container)
                }
                container.addView(jtViewer)
            }
        }
    }

    /**
     * On the first call, the runnable is created and run at once; its recursive call takes the
     * else branch. Each later call clears any pending run before posting a new one, so only one
     * cycle stays queued, and a manual refresh restarts the 60-second wait.
     */
    fun startAutoRefresh(){
        stopAutoRefresh()
        if (!::nextAPITaskRunnable.isInitialized) {
            nextAPITaskRunnable = Runnable {
                startAutoRefresh()
            }
            nextAPITaskRunnable.run()
        }else {
            JourneyTimes.fetch(context) {
                // Replaces the list with a fresh copy of the stored markers before re-rendering.
                journeyTimesData = ArrayList<Any?>(JourneyTimes.get(context, false).markers)
                renderJourneyTimes(journeyTimesData)
            }
            // Run again in 60 seconds
            handler.postDelayed(nextAPITaskRunnable, 60_000)
        }
    }

    /**
     * This reads Main.recentSearchMap, not the recentSearchMapB that rendering filters on. When
     * that map is non-empty and the mode is not "ALL", the mode must be one of its keys, or the !!
     * throws.
     */
    fun updateModeLabel(){
        val recentSearchMap = Main.recentSearchMap

        UiHelper.logDebug("ALEX AAA" + recentSearchMap + "||" + Main.journeyTimeMode)
        val label = if(Main.journeyTimeMode == "ALL" || recentSearchMap.size == 0){
            context.getString(R.string.general_all)
        } else{
            UiHelper.logDebug("ALEX BBB" + recentSearchMap + "||" + Main.journeyTimeMode)
            recentSearchMap[Main.journeyTimeMode]!!
        }
        Helpers.setTextConcat(context.getString(R.string.live_traffic_journey_time_mode), " ", label, mainLayout.journeyTimeFilterLabel)
    }

    fun inflateView(fromView: String, jtData: MutableList<Any?>?){
        this.fromView = fromView
        showAll = false

        var tempJtData = JourneyTimes.get(context, false)
        // A null jtData falls back to a copy of the stored markers, although tempJtData is loaded
        // in either case.
        journeyTimesData = jtData ?: ArrayList<Any?>(tempJtData.markers)

        val inflater = LayoutInflater.from(context)
        val viewBind = JourneyTimeViewBinding.inflate(inflater)

        this.mainLayout = viewBind

        container = CyclingView(this, context)
        scrollView = ScrollView(context)
        refreshLayout = SwipeRefreshLayout(context, null)
        container.layoutParams = matchWrapParams
        container.gravity = Gravity.CENTER_HORIZONTAL
        container.orientation = LinearLayout.VERTICAL
        container.setBackgroundColor(UiHelper.getColorResource(context, 3))

        renderJourneyTimes(journeyTimesData)
        scrollView.addView(container)
        // The spinner is hidden at once, before the asynchronous fetch has finished.
        refreshLayout.setOnRefreshListener{
            startAutoRefresh()
            refreshLayout.isRefreshing = false
        }

        mainLayout.journeyTimeFilterImgView.setOnClickListener(app.ui2.ActionClickListener(9, this))

        val colorInt = UiHelper.getColorResource(context, 6)
        mainLayout.journeyTimeFilterImg.setColorFilter(colorInt)
        UiHelper.applyTextStyleDefaults(
            tv = mainLayout.journeyTimeFilterLabel,
            sizeRes = R.dimen.font_size_normal,
            colorRes = 6,
            baseContext = context,
        )
    }

    /**
     * These LayoutParams objects are shared by every instance, so views given them hold the same
     * object and a change to its fields on one view reaches all of them.
     */
    companion object {
        val matchParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val matchWrapParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
