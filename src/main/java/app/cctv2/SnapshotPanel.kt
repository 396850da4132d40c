/*
 * Shows CCTV snapshots in a grid, picked through two tab bars: one for regions and one for the
 * districts of the chosen region. showDistrictList fetches district data, rebuilds the region list
 * and districtIndex, then calls selectRegion. selectRegion stores the chosen tabs in companion
 * fields, so the choice carries over to later panels. It then calls showSnapshots, which turns the
 * district's JSON camera list into row maps for RouteGrid. Periodic refresh posts
 * nextAPITaskRunnable on a main-thread Handler every 60000 ms; stopCallbacks removes the pending
 * post and startCallbacks restarts it.
 */
package app.cctv2

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bookmark2.SwitchRunnable
import app.cctv.CctvMapHelper
import app.poi.CallbackDispatcher
import app.routesearch.RouteTaskLambda
import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONArray
import org.json.JSONObject
import ui.routegrid.RouteGrid
import app.util3.ScreenHolder
import app.startup.BaseRequestHolder
import app.util2.UiHelper

class SnapshotPanel(context: MainActivity) {

    val activity: MainActivity
    val scope : CoroutineScope
    var columnCount : Int
    val handler: Handler
    lateinit var nextAPITaskRunnable: Runnable
    val mainLayout: ScreenHolder
    /**
     * Holds the region keys in tab order, so a regionBar position indexes this list and then
     * districtIndex.
     */
    val snapshotViews : ArrayList<String>
    val selectedKeys = ArrayList<String>()
    /**
     * Holds the district keys that fetchData2 redraws; selectRegion leaves exactly one key here,
     * the district on screen.
     */
    val districtKeys = ArrayList<String>()
    /**
     * Maps each region key to its district keys, in the order the district tabs show them.
     */
    val districtIndex = LinkedHashMap<String, List<String>>()
    val snapshotCache = LinkedHashMap<String, Any>()
    val headerView: LinearLayout
    private val regionBar: HorizontalTabBar
    private val districtBar: HorizontalTabBar

    init {
        activity = context
        // Defaults to 2 columns; a stored value that isn't an integer makes toInt throw here.
        columnCount = UiHelper.getSharedPreferencesStr2(context, "snapshot:no_of_columns", "2")!!.toInt()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        handler = Handler(Looper.getMainLooper())
        val inflater = LayoutInflater.from(context)
        mainLayout = ScreenHolder.inflateLiveTrafficView(inflater)
        BaseRequestHolder.inflateLiveTrafficConditions(inflater)
        UiHelper.buildRegionTable()
        snapshotViews = ArrayList<String>()
        headerView = activity.liveTrafficConditionsView.binding.liveTrafficConditionsHeaderView as LinearLayout
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        // The district list: a tab per region (snapshotViews, displayMode) and a tab per district
        // of it (districtIndex, languageIndex); a pull fetches again and redraws (RouteTaskLambda 3).
        val tabs = mainLayout.tertiary as LinearLayout
        tabs.orientation = LinearLayout.VERTICAL
        regionBar = HorizontalTabBar(context, tabs)
        districtBar = HorizontalTabBar(context, tabs)
        regionBar.eventListener = object : HeaderScrollCallback {
            // Picking a region always starts at its first district.
            override fun onTabSelected(position: Int) = selectRegion(position, 0)
        }
        districtBar.eventListener = object : HeaderScrollCallback {
            // Picking a district keeps the current region.
            override fun onTabSelected(position: Int) = selectRegion(displayMode, position)
        }
        (mainLayout.secondary as SwipeRefreshLayout).setOnRefreshListener {
            CctvMapHelper.fetchDistrictSnapshots(activity) { RouteTaskLambda(3, this).invoke() }
        }
    }

    /**
     * Fetches the cameras by district, lists the regions and districts and shows the district
     * picked; the district shown is fetched again every minute (SwitchRunnable 17, DispatchLambda 12).
     */
    fun showDistrictList() {
        CctvMapHelper.fetchDistrictSnapshots(activity) {
            snapshotViews.clear()
            CctvMapHelper.cctvPendingList.forEach { snapshotViews.add(it as String) }
            districtIndex.clear()
            for (region in snapshotViews) districtIndex[region] = CctvMapHelper.cctvCameraMap[region] as List<String>
            regionBar.renderTabs(snapshotViews.map { CctvMapHelper.cctvMarkerMap[it] as String }.toTypedArray())
            // A stored region index beyond the new list falls back to 0; the district index is
            // range-checked inside selectRegion.
            if (snapshotViews.size > 0) selectRegion(if (displayMode < snapshotViews.size) displayMode else 0, languageIndex)
        }
        if (!this::nextAPITaskRunnable.isInitialized) nextAPITaskRunnable = SwitchRunnable(17, this)
        // Removing any pending post first keeps a single scheduled run, even when this method is
        // called repeatedly.
        stopCallbacks()
        handler.postDelayed(nextAPITaskRunnable, 60000)
    }

    /** Marks the region and district tabs and shows the district's cameras. */
    fun selectRegion(region: Int, district: Int) {
        // The district tabs are re-rendered only when the region changes or the bar was never
        // drawn; picking another district in the same region only moves the highlight. region must
        // be a valid index into snapshotViews, or this throws.
        if (region != displayMode || !districtBar.isInitialized) districtBar.renderTabs(districtIndex[snapshotViews[region]]!!.toTypedArray())
        displayMode = region
        val names = districtIndex[snapshotViews[region]]!!
        // An out-of-range district falls back to the first. For example, district 5 in a region
        // with 3 districts gives 0.
        languageIndex = if (district < names.size) district else 0
        regionBar.selectedIndex = displayMode
        HorizontalTabBar.refreshTabs(regionBar)
        districtBar.selectedIndex = languageIndex
        HorizontalTabBar.refreshTabs(districtBar)
        districtKeys.clear()
        districtKeys.add(names[languageIndex])
        showSnapshots(columnCount, names[languageIndex])
    }

    companion object {
        /**
         * These companion fields are shared by every SnapshotPanel, so the last region and
         * district chosen survive a new panel instance.
         */
        var languageIndex = 0
        var displayMode = 0
        val columnIcons = listOf(R.drawable.one_column, R.drawable.two_columns, R.drawable.three_columns)
    }


    /**
     * Re-fetches the district data and redraws the grid for each key in districtKeys.
     */
    fun fetchData2() {
        UiHelper.log("CCTV fetchData()")
        CctvMapHelper.fetchDistrictSnapshots(activity) {
            for (key in districtKeys) {
                showSnapshots(columnCount, key)
            }
        }

    }

    fun columnButtonDescription(): String {
        val template = activity.getString(R.string.snapshot_change_no_of_column_btn_content_description)
        // Gives the next count in the cycle 1→2→3→1. For example, columnCount 2 gives 3, and 3
        // gives (3 % 3) + 1 = 1.
        return template.replace("{no_of_column}", "${(columnCount % 3) + 1}");
    }

    fun loadDistrictKeys(districtKey: String) {
        districtKeys.clear()
        // districtKey must be a key of districtIndex, otherwise the !! throws before the loop
        // starts.
        for (key in districtIndex.get(districtKey)!!) {
            try {
                districtKeys.add(key)
            } catch (e: NullPointerException) {
            }
        }
    }


    fun stopCallbacks() {
        if (this::nextAPITaskRunnable.isInitialized) {
            handler.removeCallbacks(nextAPITaskRunnable)
            UiHelper.log("Exit auto refresh")
        }
    }

    fun setHeaderButton(resourceId: Int,  description: String) {
        headerView.findViewById<ImageView>(R.id.header_right2_btn)!!.setImageResource(resourceId)
        headerView.findViewById<ImageView>(R.id.header_right2_btn)!!.setColorFilter(UiHelper.getColorResource(activity, 29))
        headerView.findViewById<ImageView>(R.id.header_right2_btn)!!.setContentDescription(description + activity.getString(R.string.talkback_button))

    }


    /**
     * districtId must be present in cctvStateMap as a JSONArray, or the !! or the cast throws.
     * Each element needs key, description, lat, lng and url, or getString/getDouble throw a
     * JSONException. "myorder" and "bearing" are left as empty strings, and lat/lon are stored as
     * the text form of the double.
     */
    fun showSnapshots(columnCount: Int, districtId: String) {
        val snapshotData= ArrayList<HashMap<String, String>>()
        val snapshots = CctvMapHelper.cctvStateMap.get(districtId)!! as JSONArray
        for (j in 0 until snapshots.length()) {
            val c: JSONObject = snapshots.getJSONObject(j)
            val cctvId = c.getString("key")
            val name = c.getString("description")
            val lat = "${c.getDouble("lat")}"
            val lon = "${c.getDouble("lng")}"
            val url: String = UiHelper.getCctvImageUrl(c.getString("url"))
            snapshotData.add(
                hashMapOf(
                    "myorder" to "",
                    "districtId" to districtId,
                    "cctvId" to cctvId,
                    "bearing" to "",
                    "name" to name,
                    "lat" to lat,
                    "lon" to lon,
                    "id" to cctvId,
                    "url" to url
                )
            )
        }
        // A new RouteGrid is built on every call and fills the primary ScrollView with the rows at
        // the given column count.
        RouteGrid(activity).populateGrid(
            mainLayout.primary as ScrollView, snapshotData, columnCount, intArrayOf(0), 1.0,"cctv", CallbackDispatcher(3, this))
    }


    /**
     * On the first call the runnable is created and run once straight away, without a delayed
     * post. On later calls the data is fetched immediately and one run is scheduled 60000 ms
     * ahead. The leading stopCallbacks removes any earlier post, so at most one is pending.
     */
    fun startCallbacks() {
        stopCallbacks();
        UiHelper.log("startCallbacks 1")
        if (!this::nextAPITaskRunnable.isInitialized) {
            UiHelper.log("startCallbacks 2")
            nextAPITaskRunnable = Runnable { AutoRefreshCoroutine(this).run() }
            nextAPITaskRunnable.run()
        } else {
            fetchData2() // Fetch data immediately
            handler.postDelayed(nextAPITaskRunnable, 60000); // Schedule next update
        }
    }
}
