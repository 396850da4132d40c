package app.home

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.bookmark2.BookmarkAdapter
import app.bookmark2.ItemData
import app.bookmark2.SwitchRunnable
import app.bookmark3.BookmarkView
import app.dialog.NonCloseableDialogHelper
import app.promotion.PromotionData
import app.tasks2.BackgroundTask
import app.ui2.TransportListAdapter
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONObject

/**
 * The home page's expand panel: the search box, the shortcut pages, the bookmarks put on the home
 * screen (route stops, routes, locations, car parks, route searches; each strip can be edited and
 * reordered) and the news list (promotions from getPromotion).
 *
 * HomeView builds the strips' adapters in setupClickListeners; until then they are null.
 */
class HomeSearchView(val activity: MainActivity) {

    val mainLayout = HomeSearchBinding(activity)
    /** The panel's root, put in the home page's EXPAND slot. */
    val homeView: LinearLayout get() = mainLayout.root
    val contentPager: ViewPager2 get() = mainLayout.pager

    // the home bookmarks of each kind, newest first
    val routeStopList = ArrayList<ItemData>()
    val routeList = ArrayList<ItemData>()
    val locationList = ArrayList<ItemData>()
    val carParkList = ArrayList<ItemData>()
    val routeSearchList = ArrayList<ItemData>()

    @JvmField var newRouteStopAdapter: BookmarkAdapter? = null
    @JvmField var routeAdapter: BookmarkAdapter? = null
    @JvmField var locationAdapter: BookmarkAdapter? = null
    @JvmField var newCarParkAdapter: BookmarkAdapter? = null
    @JvmField var newRouteSearchAdapter: BookmarkAdapter? = null
    fun getNewRouteStopAdapter(): BookmarkAdapter = newRouteStopAdapter!!
    fun getRouteAdapter(): BookmarkAdapter = routeAdapter!!
    fun getLocationAdapter(): BookmarkAdapter = locationAdapter!!
    fun getNewCarParkAdapter(): BookmarkAdapter = newCarParkAdapter!!
    fun getNewRouteSearchAdapter(): BookmarkAdapter = newRouteSearchAdapter!!

    /** The promotions of the news list; infoItems is the same list as the adapter takes it. */
    val tempList = ArrayList<PromotionData>()
    @Suppress("UNCHECKED_CAST")
    val infoItems: ArrayList<Any> get() = tempList as ArrayList<Any>
    @JvmField var infoAdapter: TransportListAdapter? = null
    /** The pop-up that shows one promotion. */
    val promotionDialog = NonCloseableDialogHelper(activity)

    /** The shortcut types on each page of the shortcut pager, page 0 first. */
    val pageShortcuts = HashMap<Int, ArrayList<String>>()
    /** The tallest shortcut page measured so far; the pager keeps that height. */
    var viewPagerHeight = 0
    var isShortcutEditable = false

    /** True while the car park strip scrolls, and while the route stop strip scrolls. */
    var isReady = false
    var isLoaded = false
    var searchLoaded = false
    var routeStopLoaded = false
    var routeLoaded = false
    var locationLoaded = false
    var carParkLoaded = false

    var isRouteStopEditable = false
    var isRouteEditable = false
    var isLocationEditable = false
    var isCarparkEditable = false
    var isP2pEditable = false

    /** Whether the news list is expanded. */
    var isInitialized = false
    /** The scroll view's last scrollY, kept by its scroll listener. */
    var currentPage = 0
    var currentBannerIndex = 0
    /** Set to skip the next timed ETA refresh. */
    var skipNextSearch = false

    /** Bookmark clicks open what the bookmark page opens for them. */
    private val bookmarkPage by lazy { BookmarkView(activity) }

    fun getThemeColor(id: Int) = UiHelper.getColorResource(activity, id)

    fun updateEditButton(button: TextView, editable: Boolean) {
        button.text = activity.getString(if (editable) R.string.general_confirm else R.string.general_edit)
        button.contentDescription = button.text.toString() + activity.getString(R.string.talkback_button)
    }

    private fun rows(table: String) =
        UiHelper.executeSql("SELECT * FROM $table WHERE toHome='Y' ORDER BY ID DESC", null)

    /** Fills list with one item of the type per row, the row's columns under the given keys. */
    private fun load(type: String, table: String, list: ArrayList<ItemData>, editable: Boolean,
                     adapter: BookmarkAdapter?, section: View, vararg columns: Pair<String, String>) {
        list.clear()
        val rows = rows(table)
        for (i in rows.indices) {
            val data = JSONObject()
            for ((column, key) in columns) data.put(key, UiHelper.getResultField(i, column, rows) ?: "")
            if (type == "ROUTE_STOP") addRouteStopFields(data, rows, i)
            data.put("isEditable", editable)
            list.add(ItemData(type, data))
        }
        section.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        adapter?.initItemStates()
        adapter?.notifyDataSetChanged()
    }

    /** A route stop's destination, stop name and empty ETA, from the transport database. */
    private fun addRouteStopFields(data: JSONObject, rows: List<*>, i: Int) {
        val company = data.getString("COMPANY_CODE")
        if (company == "MTR") {
            data.put("LINE_CODE", UiHelper.getResultField(i, "param1", rows) ?: "")
            data.put("DIRECTION", UiHelper.getResultField(i, "param2", rows) ?: "")
        } else {
            data.put("PLATFORM", UiHelper.getResultField(i, "param1", rows) ?: "")
        }
        if (data.getString("FROM_STOP_SEQ").isEmpty()) data.put("FROM_STOP_SEQ", "1")
        // The stop's ETA push (its aux, -1 = none), which the bell's page (SwitchClickListener 11) reads.
        val push = UiHelper.executeSql("SELECT aux FROM mynews WHERE type='ETAPUSH' AND code=? LIMIT 1", arrayListOf(hashMapOf('s' to
            listOf("ROUTE_ID", "COMPANY_CODE", "ROUTE_SEQ", "FROM_STOP_ID", "FROM_STOP_SEQ").joinToString("||") { data.getString(it) })))
        data.put("PUSHAUX", UiHelper.getResultField(0, "aux", push)?.toIntOrNull() ?: -1)
        data.put("DEST", "")
        data.put("STOP_NAME", "")
        val db = Main.transportDatabase
        if (db != null) {
            val routeId = data.getString("ROUTE_ID")
            val route = UiHelper.queryDatabase(
                "SELECT LOC_START_NAMEE LOC_START_EN, LOC_START_NAMEC LOC_START_TC, LOC_START_NAMES LOC_START_SC, " +
                    "LOC_END_NAMEE LOC_END_EN, LOC_END_NAMEC LOC_END_TC, LOC_END_NAMES LOC_END_SC, IS_CIRCULAR_ORG " +
                    "FROM TROUTE WHERE ROUTE_ID=? LIMIT 1", listOf(mapOf('l' to routeId)), db
            )
            if (route.isNotEmpty()) {
                val end = if (data.getString("ROUTE_SEQ") == "1") "LOC_END_" else "LOC_START_"
                data.put("DEST", UiHelper.getLanguageField(0, end, Main.languageCode, route) ?: "")
                if (company != "MTR" && company != "LRT") {
                    data.put("IS_CIRCULAR_ORG", UiHelper.getResultField(0, "IS_CIRCULAR_ORG", route)?.toIntOrNull() ?: 0)
                }
            }
            val stop = UiHelper.queryDatabase(
                "SELECT rs.STOP_NAMEE STOP_NAME_EN, rs.STOP_NAMEC STOP_NAME_TC, rs.STOP_NAMES STOP_NAME_SC FROM TRSTOP rs " +
                    "WHERE rs.ROUTE_ID=? AND rs.ROUTE_SEQ=? AND rs.STOP_ID=? LIMIT 1",
                listOf(mapOf('l' to routeId), mapOf('l' to data.getString("ROUTE_SEQ")), mapOf('l' to data.getString("FROM_STOP_ID"))), db
            )
            if (stop.isNotEmpty()) data.put("STOP_NAME", UiHelper.getLanguageField(0, "STOP_NAME_", Main.languageCode, stop) ?: "")
        }
        data.put("ETA", "-")
        data.put("COUNTDOWN_TIME", "-")
    }

    fun loadRouteStopBookmarks() {
        load("ROUTE_STOP", "e_bookmark_route_stop", routeStopList, isRouteStopEditable, newRouteStopAdapter,
            mainLayout.routeStopSection, "id" to "ID", "routeId" to "ROUTE_ID", "routeName" to "ROUTE_NAME",
            "companyCode" to "COMPANY_CODE", "routeSeq" to "ROUTE_SEQ", "routeType" to "ROUTE_TYPE",
            "specialType" to "SPECIAL_TYPE", "stopID" to "FROM_STOP_ID", "stopSeq" to "FROM_STOP_SEQ")
        routeStopLoaded = true
    }

    fun loadRouteBookmarks() {
        load("ROUTE", "e_bookmark_route", routeList, isRouteEditable, routeAdapter, mainLayout.routeSection,
            "id" to "ID", "routeId" to "ROUTE_ID", "routeName" to "ROUTE_NAME", "companyCode" to "COMPANY_CODE",
            "routeSeq" to "ROUTE_SEQ", "routeType" to "ROUTE_TYPE", "specialType" to "SPECIAL_TYPE")
        routeLoaded = true
    }

    fun loadLocationBookmarks() {
        load("LOCATION", "e_bookmark", locationList, isLocationEditable, locationAdapter, mainLayout.locationSection,
            "id" to "ID", "displayName" to "DISPLAY_NAME", "changedName" to "CHANGED_NAME", "changedName" to "ADDRESS",
            "remark" to "REMARK", "lat" to "LAT", "lon" to "LON", "type" to "TYPE")
        locationLoaded = true
    }

    fun loadCarparkBookmarks() {
        load("CARPARK", "e_bookmark_carpark", carParkList, isCarparkEditable, newCarParkAdapter, mainLayout.carParkSection,
            "id" to "ID", "name" to "NAME", "address" to "ADDRESS", "parkid" to "PARK_ID", "eparkid" to "EPARK_ID",
            "lat" to "LAT", "lon" to "LON")
        carParkLoaded = true
    }

    fun loadRouteSearchBookmarks() {
        load("ROUTE_SEARCH", "e_bookmark_route_search", routeSearchList, isP2pEditable, newRouteSearchAdapter,
            mainLayout.routeSearchSection, "id" to "ID", "type" to "TYPE", "oName" to "ONAME", "olat" to "OLAT",
            "olon" to "OLON", "eName" to "ENAME", "elat" to "ELAT", "elon" to "ELON", "iName" to "INAME",
            "ilat" to "ILAT", "ilon" to "ILON", "oft" to "OFT", "stopOid" to "STOPOID", "eft" to "EFT",
            "stopEid" to "STOPEID", "walkingMode" to "walkingMode", "oid" to "OID", "did" to "DID", "radius" to "RADIUS")
        for (item in routeSearchList) {
            if (item.data.getString("RADIUS").isEmpty()) item.data.put("RADIUS", 200)
            item.data.put("WALKINGMODE", item.data.getString("walkingMode").ifEmpty { Main.walkRoute })
        }
        searchLoaded = true
    }

    /** Reloads every home bookmark strip and the shortcut pages. */
    fun reloadData() {
        loadRouteStopBookmarks()
        loadRouteBookmarks()
        loadLocationBookmarks()
        loadCarparkBookmarks()
        loadRouteSearchBookmarks()
        refreshShortcuts()
    }

    fun notifyAdapters() {
        for (adapter in listOf(newRouteStopAdapter, routeAdapter, locationAdapter, newCarParkAdapter, newRouteSearchAdapter)) {
            adapter?.notifyDataSetChanged()
        }
        infoAdapter?.notifyDataSetChanged()
    }

    fun applyTheme() {
        mainLayout.root.setBackgroundColor(getThemeColor(3))
        mainLayout.homeSearchGo.background = GradientDrawable().apply {
            cornerRadius = 20 * activity.resources.displayMetrics.density
            setColor(getThemeColor(66))
        }
        mainLayout.homeSearchGo.setTextColor(getThemeColor(6))
        for (button in listOf(mainLayout.homeSearchRouteStopBookmarkEditBtn, mainLayout.routeBookmarkEditBtn,
            mainLayout.locationBookmarkEditBtn, mainLayout.carParkBookmarkEditBtn, mainLayout.routeSearchBookmarkEditBtn)) {
            (button.background as? GradientDrawable)?.setColor(getThemeColor(37))
            button.setTextColor(getThemeColor(6))
        }
        mainLayout.refreshButton.setBackgroundResource(if (isInitialized) R.drawable.list_collapse_btn else R.drawable.list_expand_btn)
        mainLayout.newsRecyclerView.visibility = if (isInitialized) View.VISIBLE else View.GONE
    }

    /** Asks the server for the promotions of the news list; PromotionCallback fills it. */
    fun refreshInfo() {
        val params = listOf("lang" to Main.languageCode)
        Thread(BackgroundTask(21, params, this)).start()
    }

    /** Puts the saved shortcuts on pages of eight, or all built-in ones when none are saved; the add tile last, except in edit mode. */
    fun refreshShortcuts() {
        val saved = UiHelper.executeSql("SELECT * FROM shortcut WHERE type <> 'CYCROUTESEARCH' ORDER BY seq", null)
        val types = ArrayList<String>()
        for (i in saved.indices) UiHelper.getResultField(i, "type", saved)?.let { types.add(it) }
        if (types.isEmpty()) types.addAll(UiHelper.getShortcutMap<Any>(activity).keys.filter { it != "CYCROUTESEARCH" && it != "ADD" })
        if (!isShortcutEditable) types.add("ADD")
        pageShortcuts.clear()
        types.chunked(8).forEachIndexed { page, list -> pageShortcuts[page] = ArrayList(list) }
        if (pageShortcuts.isEmpty()) pageShortcuts[0] = ArrayList()
        mainLayout.pager.adapter = ShortCutPagerAdapter(activity, HashMap(pageShortcuts), if (isShortcutEditable) "UNADD" else "ADD")
        buildPageIndicators(0, pageShortcuts.size)
    }

    /** Takes a shortcut off the home pages (edit mode): the table keeps the tiles shown but this one. */
    fun removeShortcut(type: String) {
        val kept = pageShortcuts.keys.sorted().flatMap { pageShortcuts[it]!! }.filter { it != type && it != "ADD" }
        UiHelper.executeSql("DELETE FROM shortcut WHERE type <> 'CYCROUTESEARCH'", null)
        for (i in kept.indices) {
            UiHelper.executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)", arrayListOf(hashMapOf('s' to kept[i]), hashMapOf('l' to i.toString())))
        }
        refreshShortcuts()
    }

    /** One dot per page, the current one filled; hidden when there is only one page. */
    fun buildPageIndicators(current: Int, count: Int) {
        val indicator = mainLayout.pageIndicator
        indicator.removeAllViews()
        indicator.visibility = if (count > 1) View.VISIBLE else View.GONE
        val size = (6 * activity.resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            val dot = ImageView(activity)
            dot.setImageDrawable(GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == current) getThemeColor(77) else Color.LTGRAY)
            })
            indicator.addView(dot, LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
    }

    /** Shows the news item at index in the news list. */
    fun autoScrollNewsRecyclerView(index: Int, smooth: Boolean) {
        val list = mainLayout.newsRecyclerView
        val count = list.adapter?.itemCount ?: 0
        if (count == 0) return
        currentBannerIndex = index.coerceIn(0, count - 1)
        if (smooth) list.smoothScrollToPosition(currentBannerIndex) else list.scrollToPosition(currentBannerIndex)
    }

    /** The news list as tall as its rows while expanded, none while collapsed. */
    fun updateBannerHeight(animate: Boolean) {
        val list: RecyclerView = mainLayout.newsRecyclerView
        val params = list.layoutParams ?: return
        params.height = if (isInitialized) LinearLayout.LayoutParams.WRAP_CONTENT else 0
        list.layoutParams = params
        if (!animate) list.requestLayout()
    }

    /** Leaves edit mode in every strip and scrolls the panel back to its top. */
    fun clearSearch() {
        val wasShortcutEditable = isShortcutEditable
        isRouteStopEditable = false
        isRouteEditable = false
        isLocationEditable = false
        isCarparkEditable = false
        isP2pEditable = false
        isShortcutEditable = false
        for (button in listOf(mainLayout.homeSearchRouteStopBookmarkEditBtn, mainLayout.routeBookmarkEditBtn,
            mainLayout.locationBookmarkEditBtn, mainLayout.carParkBookmarkEditBtn, mainLayout.routeSearchBookmarkEditBtn)) {
            updateEditButton(button, false)
        }
        for (list in listOf(routeStopList, routeList, locationList, carParkList, routeSearchList)) {
            for (item in list) item.data.put("isEditable", false)
        }
        notifyAdapters()
        // The shortcut pages are rebuilt only when they leave edit mode, so the pager keeps its page otherwise.
        if (wasShortcutEditable) refreshShortcuts()
        mainLayout.scrollView.scrollTo(0, 0)
    }

    /** The timed ETA refresh of the route stop and car park strips, again a minute later (also while another page is on show, for the return). */
    fun search() {
        for (adapter in listOf(newRouteStopAdapter, newCarParkAdapter)) {
            adapter?.initItemStates()
            adapter?.notifyDataSetChanged()
        }
        if (!activity.isDestroyed) {
            Handler(Looper.getMainLooper()).postDelayed(SwitchRunnable(8, this), 60000L)
        }
    }

    fun onBookmarkClicked(item: ItemData) {
        if (item.data.optBoolean("isEditable", false)) return
        BookmarkView.handleBookmarkClick(bookmarkPage, item)
    }
}
