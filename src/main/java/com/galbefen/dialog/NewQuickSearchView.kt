/*
 * Runs a quick search screen for MainActivity. It inflates one binding and fills sections for
 * current location, bookmarks, history, keyword results, map results and transport stops. Picking
 * an entry opens a PoiPanelView or sets a route origin or destination. Typed text goes to
 * SearchRunnable through a TextWatcher installed in buildDialog, and results come back through
 * handleOsmResult, handleMapResult and searchTransport. Each of these fills a full list and copies
 * at most three entries into a preview list, and the expand toggles swap each adapter between the
 * two. The selection handlers, buildDialog and initView all read mode, which setSearchMode sets;
 * buildDialog also stores fromView.
 */
package com.galbefen.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.galbefen.AppHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import widget.ItemScrollListener
import widget.ItemScrollView
import widget.SearchBarView
import widget.SwipeCallback

import model.HistoryItem
import model.LocationItem
import model.RouteItem
import model.TransportStop

import bookmark.MyBookmarkView

import java.net.URLEncoder
import java.util.ArrayList
import java.util.LinkedHashMap

import kotlin.collections.arrayListOf
import kotlin.collections.hashMapOf

import adapter.HistoryAdapter
import adapter.RouteAdapter
import adapter.SearchResultAdapter
import adapter.TransportStopAdapter

import category.CategoryView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import api.ApiClient
import api.ApiRequest

import poi.PoiPanelView

import tf.d0_2
import tf.e0_2
import tf.j1_2
import tf.o0_2

import databinding.NewQuickSearchViewBinding

/**
 * Holds every view reference and list for one quick search screen. MainActivity serves as the
 * context for inflating views and as the target of navigation calls such as showView,
 * setPoiPanelView and closeQuickSearch.
 */
class NewQuickSearchView(context: MainActivity) {

  /**
   * Used as the log tag and as the source name passed to PoiPanelView.show, the bookmark view and
   * the category view; init assigns the same value again.
   */
  private var tag = "NewQuickSearchView"
  private lateinit var activity: MainActivity

  /**
   * Parallel lists: index i of itemKeys, itemTitles and itemIcons describes one shortcut button,
   * and the index reported by an itemScroll click is looked up in itemKeys.
   */
  private lateinit var itemKeys: ArrayList<String>
  private lateinit var itemTitles: ArrayList<String>
  private lateinit var itemIcons: ArrayList<Drawable>
  /**
   * Recreated by every setupItemScroll call; being public and lateinit, reading it before
   * setupItemScroll has run throws UninitializedPropertyAccessException.
   */
  lateinit var itemScroll: ItemScrollView

  private lateinit var mainLayout: NewQuickSearchViewBinding
  private lateinit var inflater: LayoutInflater
  private lateinit var mainScope: d0_2
  private lateinit var ioScope: d0_2
  private lateinit var handler : Handler

  private lateinit var screenSize : IntArray
  private var density = 0F

  /**
   * HTML colour strings picked in init from the theme mode and spliced into the location-settings
   * prompt that buildDialog builds.
   */
  private var textColor = ""
  private var accentColor = ""

  /**
   * Backing list of bookmarkAdapter; loadBookmarks clears and refills this same instance, so the
   * adapter never needs a new list.
   */
  private lateinit var bookmarkList: ArrayList<LocationItem>
  private lateinit var bookmarkAdapter: SearchResultAdapter
  private lateinit var historyAdapter: HistoryAdapter
  private lateinit var historyList: ArrayList<HistoryItem>

  /**
   * Trimmed search box text, updated on every text change; updateBusResults records it as the bus
   * search input.
   */
  var inputText = ""
  private lateinit var routeJson: JSONArray
  private lateinit var otherJson: JSONArray
  private lateinit var routeList: ArrayList<RouteItem>
  private lateinit var routeAdapter: RouteAdapter
  private lateinit var itemTouchHelper : ItemTouchHelper
  /**
   * Latest SearchRunnable created by the text watcher; cancelTextChange removes it from handler's
   * queue.
   */
  private var textChangeRunnable: Runnable? = null
  /**
   * Kept so buildDialog can detach the watcher it attached last time before attaching a new one.
   */
  private var searchTextWatcher: TextWatcher? = null
  /**
   * System.currentTimeMillis() at the most recent text change.
   */
  var lastInputTime: Long = 0
  private val alnumRegex = Regex("^[A-Za-z0-9].*")

  /**
   * Full map result list from handleMapResult; locList holds its first three entries for the
   * collapsed section, and toggleKeywordExpand switches the adapter between the two.
   */
  private lateinit var mapResults: ArrayList<LocationItem>
  private lateinit var locList: ArrayList<LocationItem>
  private lateinit var locAdapter: SearchResultAdapter
  /**
   * Maps a search text to the non-empty OSM result list parsed for it; entries are added in
   * handleOsmResult and not removed anywhere in this class.
   */
  private lateinit var keywordCache: LinkedHashMap<String, ArrayList<LocationItem>>
  /**
   * Deduplicated OSM results for the current keyword; keywordItems holds at most its first three
   * for the collapsed section.
   */
  private lateinit var keywordResults: ArrayList<LocationItem>

  private lateinit var keywordItems: ArrayList<LocationItem>
  private lateinit var keywordAdapter: SearchResultAdapter

  private lateinit var searchView: SearchBarView

  /**
   * Each flag is true while its section shows the full list and is flipped by the matching toggle
   * method.
   */
  private var newKeywordExpanded = false
  private lateinit var transportAdapter: TransportStopAdapter
  /**
   * transportStops gathers rail stations first and bus stops after them for the current search;
   * busStops is the preview of at most three shown while collapsed.
   */
  private lateinit var transportStops: ArrayList<TransportStop>
  private lateinit var busStops: ArrayList<TransportStop>
  private var keywordExpanded = false
  private var busExpanded = false

  /**
   * Groups of labels and layouts that setupLabels and applyTheme style together.
   */
  private lateinit var titleLabels: ArrayList<TextView>
  private lateinit var noResultLabels: ArrayList<TextView>
  private lateinit var showMoreLabels: ArrayList<TextView>
  private lateinit var titleLayouts: ArrayList<FrameLayout>
  private lateinit var contentLayouts: ArrayList<LinearLayout>

  /**
   * Name of the view that opened the dialog, stored by buildDialog and checked by selectLocation
   * and by the home or office shortcut.
   */
  private var fromView = ""
  private var lastKeyword = ""  // keyword of the last processed keyword search
  /**
   * Selection mode. Values compared in this class are set_ori, set_dest, set_bm_home and
   * set_bm_office; Location is the default and the fallback.
   */
  private var mode = "Location"

  /**
   * Handles that cancelOsmRequest and cancelTdRequest stop; they start as null.
   */
  private var osmApiThread: Thread? = null
  private var osmApiRequest: ApiRequest? = null
  private var tdApiThread: Thread? = null
  private var tdApiRequest: ApiRequest? = null

  /**
   * Builds views, adapters and listeners once per instance. Several fields get the same values
   * here as in their declarations.
   */
  init {
    activity = context
    tag = "NewQuickSearchView"
    itemKeys = ArrayList()
    itemTitles = ArrayList()
    itemIcons = ArrayList()

    // One SearchBarView per instance; initView puts its view into the bar container and
    // buildDialog attaches the text watcher to its input.
    searchView = SearchBarView(activity)

    inflater = LayoutInflater.from(activity)
    // Inflated without a parent; getView hands back the root for the caller to attach.
    mainLayout = NewQuickSearchViewBinding.inflate(inflater)
    mainScope = e0_2.a(j1_2.b(null, 1, null).plus(o0_2.c()))
    ioScope = e0_2.a(j1_2.b(null, 1, null).plus(o0_2.b()))
    screenSize = AppHelper.getScreenSize(Main.getThemeMode(), Main.getDisplayMode())
    density = activity.resources.displayMetrics.density

    textColor = ""
    accentColor = ""

    bookmarkList = ArrayList()
    historyList = ArrayList()

    inputText = ""
    routeJson = JSONArray()
    otherJson = JSONArray()
    routeList = ArrayList()

    mapResults = ArrayList()
    locList = ArrayList()
    keywordCache = LinkedHashMap()
    keywordResults = ArrayList()
    keywordItems = ArrayList()

    transportStops = ArrayList()
    busStops = ArrayList()

    fromView = ""
    lastKeyword = ""
    mode = "Location"
    // Main-looper handler whose queue cancelTextChange clears of the pending SearchRunnable.
    handler = Handler(Looper.getMainLooper())

    // On MOVE or CANCEL the event is rewritten to MOVE and the parent is asked not to intercept,
    // so the drag stays with this scroll view. Returning false lets the view still process the
    // event normally.
    mainLayout.newQuickSearchScrollView.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_MOVE ||
        event.actionMasked == MotionEvent.ACTION_CANCEL
      ) {
        event.action = MotionEvent.ACTION_MOVE
        view.parent.requestDisallowInterceptTouchEvent(true)
      }
      false
    }

    // These lists share one section order: current location, bookmark, history, route, keyword,
    // bus, rail, other search. noResultLabels and showMoreLabels use their own shorter orders.
    titleLayouts = arrayListOf(mainLayout.quickSearchCurrentLocationTitleView,mainLayout.quickSearchBookmarkTitleView,mainLayout.quickSearchHistoryTitleView,mainLayout.quickSearchRouteTitleView,
      mainLayout.quickSearchNewKeywordSearchTitleView,mainLayout.quickSearchBusSearchTitleView,mainLayout.quickSearchMtrLrtSearchTitleView,mainLayout.quickSearchKeywordSearchTitleView)
    contentLayouts = arrayListOf(mainLayout.quickSearchCurrentLocationView,mainLayout.quickSearchBookmarkView,mainLayout.quickSearchHistoryView,mainLayout.quickSearchRouteContentView,
      mainLayout.quickSearchNewKeywordSearchView,mainLayout.quickSearchBusSearchView,mainLayout.quickSearchMtrLrtSearchView,mainLayout.quickSearchKeywordSearchView)
    titleLabels = arrayListOf(mainLayout.quickSearchCurrentLocationTitle,mainLayout.quickSearchBookmarkTitle,mainLayout.quickSearchHistoryTitle,mainLayout.quickSearchRouteTitle,
      mainLayout.quickSearchNewKeywordSearchTitle,mainLayout.quickSearchBusSearchTitle,mainLayout.quickSearchMtrLrtSearchTitle,mainLayout.quickSearchKeywordSearchTitle)
    noResultLabels = arrayListOf(mainLayout.quickSearchNewKeywordSearchStatusLabel,mainLayout.quickSearchBookmarkStatusLabel,mainLayout.quickSearchHistoryStatusLabel,mainLayout.quickSearchBusSearchStatusLabel,
      mainLayout.quickSearchMtrLrtSearchStatusLabel,mainLayout.quickSearchKeywordSearchStatusLabel)

    // Theme mode 0 picks the darker text colour and any other mode the lighter one; the accent is
    // the same in both.
    if (Main.getThemeMode() == 0) {
      textColor = "#4A4A4A"
      accentColor = "#008CDB"
    } else {
      textColor = "#A7ACAE"
      accentColor = "#008CDB"
    }

    // bookmark list
    bookmarkAdapter = SearchResultAdapter(activity, bookmarkList) { data ->
      selectLocation(data)
    }
    // Bookmark rows open the POI panel through selectLocation.
    mainLayout.quickSearchBookmarkList.adapter = bookmarkAdapter
    mainLayout.quickSearchBookmarkList.layoutManager = LinearLayoutManager(activity)

    // history list
    historyAdapter = HistoryAdapter(activity, historyList) { data ->
      handleHistoryItem(data)
    }
    // History rows go to handleHistoryItem, which turns the stored category into a route type.
    mainLayout.quickSearchHistoryList.adapter = historyAdapter
    mainLayout.quickSearchHistoryList.layoutManager = LinearLayoutManager(activity)

    // history swipe gesture
    itemTouchHelper = ItemTouchHelper(object: SwipeCallback(activity) {
      // Removes the row at the index read from holder.k() through the history adapter; the
      // direction argument is not used.
      override fun B(holder: RecyclerView.ViewHolder, direction: Int) {
        val index = holder.k()
        getHistoryAdapter().removeItem(index)
      }
    })
    itemTouchHelper.attachToRecyclerView(mainLayout.quickSearchHistoryList)
    // A touch down on the history list hides the soft keyboard. Returning false leaves scrolling
    // and swiping to the list.
    mainLayout.quickSearchHistoryList.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_DOWN) {
        val imm = activity.getSystemService(
          Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
      }
      false
    }

    // route list
    routeAdapter = RouteAdapter(activity, routeList)
    mainLayout.quickSearchRouteList.adapter = routeAdapter
    mainLayout.quickSearchRouteList.layoutManager = LinearLayoutManager(activity)

    // location list
    locAdapter = SearchResultAdapter(activity, locList) { data ->
      onSearchItemSelected(data)
      // URLEncoder with UTF-8 turns a space into "+" and non-ASCII characters into %XX bytes. The
      // location name and lastKeyword are both encoded.
      val urlEncoded = URLEncoder.encode(data.name.toString(), "utf-8")
      AppHelper.recordAction("QUICK_SEARCH_POPUP_LOC&input=" + URLEncoder.encode(getLastKeyword(), "utf-8") + "&loc=" + urlEncoded)
      AppHelper.log(getTag(), "recordAction [searchDataItemClicked-longPressDialogIsShowing-oldKeyWord] input: " + getLastKeyword() + " loc: " + data.name + " | " + urlEncoded)
    }
    // Map result rows first open the POI panel, then record the pick with the last keyword and the
    // row name both URL-encoded.
    mainLayout.quickSearchKeywordSearchList.adapter = locAdapter
    mainLayout.quickSearchKeywordSearchExpandButton.setOnClickListener { view ->
      toggleKeywordExpand(view)
    }
    // The talkback description is the expand label's current text plus the button suffix; each
    // toggle press rewrites it.
    mainLayout.quickSearchKeywordSearchExpandButton.contentDescription = mainLayout.quickSearchKeywordSearchExpandLabel.text.toString() + activity.getString(R.string.talkback_button)

    // keyword list
    keywordAdapter = SearchResultAdapter(activity, keywordItems) { data ->
      onSearchItemSelected(data)
      val urlEncoded = URLEncoder.encode(data.name.toString(), "utf-8")
      // Here the last keyword is appended unencoded, while the row name is URL-encoded.
      AppHelper.recordAction("QUICK_SEARCH_POPUP_KEYWORD&input=" + getLastKeyword() + "&loc=" + urlEncoded)
      AppHelper.log(getTag(), "recordAction [searchDataItemClicked-longPressDialogIsShowing-keyword] input: " + getLastKeyword() + " loc: " + data.name + " | " + urlEncoded)
    }
    mainLayout.quickSearchNewKeywordSearchList.adapter = keywordAdapter
    mainLayout.quickSearchNewKeywordSearchExpandButton.setOnClickListener { view ->
      toggleNewKeywordExpand(view)
    }
    mainLayout.quickSearchNewKeywordSearchExpandButton.contentDescription = mainLayout.quickSearchNewKeywordSearchExpandLabel.text.toString() + activity.getString(R.string.talkback_button)

    // bus list
    transportAdapter = TransportStopAdapter(activity, busStops) { data ->
      onTransportStopSelected(data, getLastKeyword())
    }
    // Transport rows dispatch on stop type and record the last processed keyword as the input.
    mainLayout.quickSearchBusSearchList.adapter = transportAdapter
    mainLayout.quickSearchBusSearchList.canScrollVertically(0)
    mainLayout.quickSearchBusSearchList.canScrollHorizontally(0)
    mainLayout.quickSearchBusSearchExpandButton.setOnClickListener { view ->
      toggleBusExpand(view)
    }
    mainLayout.quickSearchBusSearchExpandButton.contentDescription = mainLayout.quickSearchBusSearchExpandLabel.text.toString() + activity.getString(R.string.talkback_button)

    // Show-more labels of the four expandable sections, given one shared font in setupLabels.
    showMoreLabels = arrayListOf(mainLayout.quickSearchNewKeywordSearchExpandLabel,mainLayout.quickSearchKeywordSearchExpandLabel,
      mainLayout.quickSearchBusSearchExpandLabel, mainLayout.quickSearchMtrLrtSearchExpandLabel)
  }

  /**
   * Flips newKeywordExpanded and rebinds the keyword list. Collapsing builds a fresh adapter over
   * keywordItems, the preview of up to three; expanding builds one over keywordResults, the full
   * list. The label, talkback text and arrow icon follow the new state. Adapters made here only
   * open the POI panel and do not record the popup action as the init adapters do.
   */
  private fun toggleNewKeywordExpand(view: View) {
    if (newKeywordExpanded) {
      newKeywordExpanded = false
      mainLayout.quickSearchNewKeywordSearchExpandLabel.text = activity.getString(R.string.general_expend)
      mainLayout.quickSearchNewKeywordSearchExpandButton.contentDescription = activity.getString(R.string.general_expend) + activity.getString(R.string.talkback_button)
      mainLayout.quickSearchNewKeywordSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(activity,
        R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
      // A new adapter is created rather than reusing the old one, so the list shown is whichever
      // backing list is passed here.
      keywordAdapter = SearchResultAdapter(activity, keywordItems) { data ->
        onSearchItemSelected(data)
      }
      keywordAdapter.l()
      mainLayout.quickSearchNewKeywordSearchList.adapter = keywordAdapter
    } else {
      newKeywordExpanded = true
      mainLayout.quickSearchNewKeywordSearchExpandLabel.text = activity.getString(R.string.general_collapse)
      mainLayout.quickSearchNewKeywordSearchExpandButton.contentDescription = activity.getString(R.string.general_collapse) + activity.getString(R.string.talkback_button)
      mainLayout.quickSearchNewKeywordSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(activity,
        R.drawable.up, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
      keywordAdapter = SearchResultAdapter(activity, keywordResults) { data ->
        onSearchItemSelected(data)
      }
      keywordAdapter.l()
      mainLayout.quickSearchNewKeywordSearchList.adapter = keywordAdapter
    }
  }

  /**
   * Same pattern for map results: collapsed binds locList, expanded binds mapResults.
   */
  private fun toggleKeywordExpand(view: View) {
    if (keywordExpanded) {
      keywordExpanded = false
      mainLayout.quickSearchKeywordSearchExpandLabel.text = activity.getString(R.string.general_expend)
      mainLayout.quickSearchKeywordSearchExpandButton.contentDescription = activity.getString(R.string.general_expend) + activity.getString(R.string.talkback_button)
      mainLayout.quickSearchKeywordSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(activity,
        R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
      locAdapter = SearchResultAdapter(activity, locList) { data ->
        onSearchItemSelected(data)
      }
      locAdapter.l()
      mainLayout.quickSearchKeywordSearchList.adapter = locAdapter
    } else {
      keywordExpanded = true
      mainLayout.quickSearchKeywordSearchExpandLabel.text = activity.getString(R.string.general_collapse)
      mainLayout.quickSearchKeywordSearchExpandButton.contentDescription = activity.getString(R.string.general_collapse) + activity.getString(R.string.talkback_button)
      mainLayout.quickSearchKeywordSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(activity,
        R.drawable.up, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
      locAdapter = SearchResultAdapter(activity, mapResults) { data ->
        onSearchItemSelected(data)
      }
      locAdapter.l()
      mainLayout.quickSearchKeywordSearchList.adapter = locAdapter
    }
  }

  /**
   * Same pattern for transport stops: collapsed binds busStops, expanded binds transportStops. In
   * both states a row's own type decides bus or rail handling.
   */
  private fun toggleBusExpand(view: View) {
    if (busExpanded) {
      busExpanded = false
      mainLayout.quickSearchBusSearchExpandLabel.text = activity.getString(R.string.general_expend)
      mainLayout.quickSearchBusSearchExpandButton.contentDescription = activity.getString(R.string.general_expend) + activity.getString(R.string.talkback_button)
      mainLayout.quickSearchBusSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(activity,
        R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
      transportAdapter = TransportStopAdapter(activity, busStops) { data ->
        onTransportStopSelected(data, getLastKeyword())
      }
      transportAdapter.l()
      mainLayout.quickSearchBusSearchList.adapter = transportAdapter
    } else {
      busExpanded = true
      mainLayout.quickSearchBusSearchExpandLabel.text = activity.getString(R.string.general_collapse)
      mainLayout.quickSearchBusSearchExpandButton.contentDescription = activity.getString(R.string.general_collapse) + activity.getString(R.string.talkback_button)
      mainLayout.quickSearchBusSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(activity,
        R.drawable.up, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
      transportAdapter = TransportStopAdapter(activity, transportStops) { data ->
        onTransportStopSelected(data, getLastKeyword())
      }
      transportAdapter.l()
      mainLayout.quickSearchBusSearchList.adapter = transportAdapter
    }
  }

  fun getMainLayout() : NewQuickSearchViewBinding {
    return mainLayout
  }

  /**
   * Finds routes whose number columns start with keyword and returns them as RouteItem entries.
   * routeType is spliced into the SQL text as an IN list, so it must be a parenthesised list such
   * as the default (1,2,8). The local routeList shadows the field of the same name; neither the
   * field nor routeAdapter is touched.
   */
  fun searchRoutes(keyword: String, routeType: String = "(1,2,8)"): ArrayList<Any> {
    val routeList = ArrayList<Any>()
    val tempResultList = ArrayList<RouteItem>()

    // Each column name follows the app language: EN and SC pick their own columns and any other
    // value falls back to the C columns.
    val routeNameName = when {
      Main.getLanguage() == "EN" -> "ROUTE_NAMEE"
      Main.getLanguage() == "SC" -> "ROUTE_NAMES"
      else -> "ROUTE_NAMEC"
    }
    val startLocName = when {
      Main.getLanguage() == "EN" -> "LOC_START_NAMEE"
      Main.getLanguage() == "SC" -> "LOC_START_NAMES"
      else -> "LOC_START_NAMEC"
    }
    val endLocName = when {
      Main.getLanguage() == "EN" -> "LOC_END_NAMEE"
      Main.getLanguage() == "SC" -> "LOC_END_NAMES"
      else -> "LOC_END_NAMEC"
    }
    val hyperLinkName = when {
      Main.getLanguage() == "EN" -> "HYPERLINK_E"
      Main.getLanguage() == "SC" -> "HYPERLINK_S"
      else -> "HYPERLINK_C"
    }
    val fareRemarkName = when {
      Main.getLanguage() == "EN" -> "FARE_REMARK_E"
      Main.getLanguage() == "SC" -> "FARE_REMARK_S"
      else -> "FARE_REMARK_C"
    }

    // Temp table RS holds names of ROUTE_TYPE 8 routes and DB holds names of routes with company
    // code DB or PI. Each table is dropped first, so a repeated search starts from scratch.
    AppHelper.queryDb("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_RS", null, Main.getDatabase()!!)
    val tempSql1 = "CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_RS AS SELECT " + routeNameName + " ROUTE_NAME FROM TROUTE WHERE ROUTE_TYPE=8"
    AppHelper.queryDb(tempSql1, null, Main.getDatabase()!!)
    AppHelper.queryDb("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_DB", null, Main.getDatabase()!!)
    val tempSql2 = "CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_DB AS SELECT " + routeNameName + " ROUTE_NAME FROM TROUTE WHERE COMPANY_CODE='DB' OR COMPANY_CODE='PI'"
    AppHelper.queryDb(tempSql2, null, Main.getDatabase()!!)
    // Names present in both tables are joined into a quoted list: names A and B give 'A','B',
    // after the substring trims the trailing comma.
    val tempRowIds = AppHelper.queryDb("SELECT * FROM TT_PT_ROUTE_KEYWORD_SEARCH_DB WHERE ROUTE_NAME IN (SELECT ROUTE_NAME FROM TT_PT_ROUTE_KEYWORD_SEARCH_RS)", null, Main.getDatabase()!!)
    var tempRouteNames = ""
    for (i in 0 until tempRowIds.size) {
      tempRouteNames +=  "'" + AppHelper.getValue(tempRowIds, i,"ROUTE_NAME")!! + "',"
    }
    if (tempRouteNames.length > 0) {
      tempRouteNames = tempRouteNames.substring(0, tempRouteNames.length - 1)
    }
    AppHelper.queryDb("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_RT", null, Main.getDatabase()!!)
    // RT keeps the matching routes, with language columns renamed to NAME, SNAME, ENAME, HYPERLINK
    // and FARE_REMARK. Rows are ordered by number, prefix, suffix, district, name, company,
    // special type and sequence count.
    val tempSql3 = "CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_RT AS SELECT ROUTE_ID, COMPANY_CODE, DISTRICT, " + routeNameName + " NAME, ROUTE_TYPE," +
      "SERVICE_MODE, SPECIAL_TYPE, JOURNEY_TIME, FULL_FARE, " + startLocName + " SNAME, " + endLocName + " ENAME, " + hyperLinkName + " HYPERLINK, " +
      "MAX_ROUTE_SEQ, IS_CIRCULAR_ORG, " + fareRemarkName + " FARE_REMARK FROM TROUTE WHERE (ROUTE_TYPE IN " + routeType + ") AND (ROUTE_NUMBER LIKE ? " +
      "OR RTnSUF LIKE ? OR PREnRT LIKE ? OR PREnRTnSUF LIKE ?) ORDER BY ROUTE_NUMBER, ROUTE_PREFIX , ROUTE_SUFFIX, " +
      "DISTRICT, " + routeNameName + ",COMPANY_CODE, SPECIAL_TYPE,MAX_ROUTE_SEQ"
    // One prefix pattern fills all four placeholders; keyword 1 becomes 1%, so any column value
    // starting with 1 matches.
    val tempParams = arrayListOf(
      hashMapOf('s' to "$keyword%"),
      hashMapOf('s' to "$keyword%"),
      hashMapOf('s' to "$keyword%"),
      hashMapOf('s' to "$keyword%"),
    )
    AppHelper.queryDb(tempSql3, tempParams, Main.getDatabase()!!)
    // Type 8 routes whose name is in the shared list are removed from RT. The step is skipped when
    // the list is empty, which would otherwise leave IN () in the SQL.
    if (tempRouteNames != "") {
      AppHelper.queryDb("DELETE FROM TT_PT_ROUTE_KEYWORD_SEARCH_RT WHERE NAME IN (" + tempRouteNames + ") AND ROUTE_TYPE=8", null, Main.getDatabase()!!)
    }

    val tempRows = AppHelper.queryDb("SELECT * FROM TT_PT_ROUTE_KEYWORD_SEARCH_RT", null, Main.getDatabase()!!)
    for (i in 0 until tempRows.size) {
      val routeId = AppHelper.getValue(tempRows, i, "ROUTE_ID")!!
      val companyCode = AppHelper.getValue(tempRows, i, "COMPANY_CODE")!!
      val district = AppHelper.getValue(tempRows, i, "DISTRICT")!!
      val name = AppHelper.getValue(tempRows, i, "NAME")!!
      // This routeType shadows the parameter inside the loop and holds the row's own ROUTE_TYPE.
      val routeType = AppHelper.getValue(tempRows, i, "ROUTE_TYPE")!!
      val serviceMode = AppHelper.getValue(tempRows, i, "SERVICE_MODE")!!
      val specialType = AppHelper.getValue(tempRows, i, "SPECIAL_TYPE")!!.toInt()
      val journeyTime = AppHelper.getValue(tempRows, i, "JOURNEY_TIME")!!.toDouble()
      val fullFare = AppHelper.getValue(tempRows, i, "FULL_FARE")!!.toDouble()
      val sname = AppHelper.getValue(tempRows, i, "SNAME")!!
      val ename = AppHelper.getValue(tempRows, i, "ENAME")!!
      val hyperlink = AppHelper.getValue(tempRows, i, "HYPERLINK")!!
      val maxRouteSeq = AppHelper.getValue(tempRows, i, "MAX_ROUTE_SEQ")!!.toInt()
      // A null or empty IS_CIRCULAR_ORG counts as 0.
      val isCircularOrg = if (AppHelper.getValue(tempRows, i, "IS_CIRCULAR_ORG").isNullOrEmpty()) 0 else AppHelper.getValue(tempRows, i, "IS_CIRCULAR_ORG")!!.toInt()
      val fareRemark = AppHelper.getValue(tempRows, i, "FARE_REMARK")!!
      // Each row becomes a RouteItem whose sixth argument is 1.
      tempResultList.add(
        RouteItem(
          routeId, companyCode, district, name, routeType, 1, serviceMode, specialType,
          journeyTime, fullFare, sname, ename, hyperlink, maxRouteSeq, isCircularOrg, fareRemark
        )
      )
    }
    if(tempResultList.size > 0) {
      val limit = tempResultList.size
      for (resIndex in 0 until limit) {
        routeList.add(tempResultList.get(resIndex))
        // two-way non-circular routes also get an entry for the opposite direction
        if(tempResultList.get(resIndex).maxRouteSeq == 2 && tempResultList.get(resIndex).isCircularOrg == 0){
          // The copy equals the original except that its sixth argument is 2. Rows X
          // (MAX_ROUTE_SEQ 2, IS_CIRCULAR_ORG 0) and Y (MAX_ROUTE_SEQ 1) give three items: X with
          // 1, X with 2, Y with 1.
          routeList.add(RouteItem(tempResultList.get(resIndex).routeId, tempResultList.get(resIndex).companyCode,
            tempResultList.get(resIndex).district, tempResultList.get(resIndex).name,
            tempResultList.get(resIndex).routeType, 2, tempResultList.get(resIndex).serviceMode,
            tempResultList.get(resIndex).specialType, tempResultList.get(resIndex).journeyTime,
            tempResultList.get(resIndex).fullFare, tempResultList.get(resIndex).startName,
            tempResultList.get(resIndex).endName, tempResultList.get(resIndex).hyperlink,
            tempResultList.get(resIndex).maxRouteSeq, tempResultList.get(resIndex).isCircularOrg,
            tempResultList.get(resIndex).fareRemark))
        }
      }
    }
    return routeList
  }

  /**
   * Shows the transport section, clears transportStops and adds rail stations on the calling
   * thread, then starts the bus query on a new thread. The order matters because queryBusStops
   * caps its additions by how many rail entries are already present.
   */
  fun searchTransport(keyword: String) {
    mainLayout.quickSearchBusSearchContent.visibility = View.VISIBLE
    transportStops.clear()

    // MTR and LRT
    searchRailStations(keyword)
    // The bus thread adds to transportStops after the rail entries and later posts
    // updateBusResults.
    searchBusStops(keyword)
  }

  /**
   * Adds metro stations found through MTR_STOP_ALIAS, then light rail stops found through
   * PT_STOP_ALIAS, to transportStops, on the calling thread.
   */
  fun searchRailStations(searchText: String) {
    val tempShortNameName =
      when {
        Main.getLanguage() == "EN" -> "STOP_NAMEE"
        Main.getLanguage() == "SC" -> "STOP_NAMES"
        else -> "STOP_NAMEC"
      }
    // English input always searches the English name column, whatever the app language.
    val stopName =
      if (AppHelper.isEnglish(searchText)) {
        "STOP_NAMEE"
      } else {
        tempShortNameName
      }
    // The (?i) flag makes matching case-insensitive. Every match is removed and the text around it
    // is kept as is, including spaces.
    val removeKeywordRegex = Regex("(?i)\u7ad9+|\u7ad9+|stop+")
    val tempKeyword = removeKeywordRegex.replace(searchText, "")
    // Alias names are matched as a substring. GROUP BY C.STOP_ID keeps one row per aliased stop,
    // and the stop code joins the mapping table to the coordinates.
    val mtrQuery = "SELECT A.STOP_ID, A.MTR_STOPCODE, A." + stopName + " NAME, A.LINE_ID, B.LNG, B.LAT, A.MTR_LINECODE FROM MTR_POLYU_STOPLINE_MAPPING A, MTR_STOP B,MTR_STOP_ALIAS C " +
      "WHERE C.NAME LIKE ? AND A.STOP_ID = C.STOP_ID AND A.MTR_STOPCODE=B.STOPCODE GROUP BY C.STOP_ID"
    val mtrParams = arrayListOf(
      hashMapOf('s' to "%$tempKeyword%")
    )
    val tempRows1 = AppHelper.queryDb(mtrQuery, mtrParams, Main.getDatabase()!!)
    for (j in 0 until tempRows1.size) {
      val stopId = AppHelper.getValue(tempRows1, j, "STOP_ID")!!
      val railStopCode = AppHelper.getValue(tempRows1, j, "MTR_STOPCODE")!!
      val name = AppHelper.getValue(tempRows1, j, "NAME")!!
      val lineID = AppHelper.getValue(tempRows1, j, "LINE_ID")!!
      val lat = AppHelper.getValue(tempRows1, j, "LAT")!!.toDouble()
      val lng = AppHelper.getValue(tempRows1, j, "LNG")!!.toDouble()
      val mtrLineCode = AppHelper.getValue(tempRows1, j, "MTR_LINECODE")!!
      // Metro entries carry stop code, name, line ID and line code.
      transportStops.add(TransportStop("Rail", "", "", "", stopId, "", lat, lng, "", "", railStopCode, name, lineID, mtrLineCode))
      AppHelper.log(tag,"Transport List add rail "+name+" | "+transportStops)
    }
    // light rail stops found through the stop alias table
    for (j in 0 until 2) {
      // The loop runs at most twice and stops after the first pass that adds light rail rows.
      var searchLRTKeyword = ""
      if(j == 1) {
        searchLRTKeyword = tempKeyword
        val inputTxtFilter = Regex("(?i)\u8f15\u9435+|\u8f7b\u94c1+|Light Rail+|LRT+")
        searchLRTKeyword = inputTxtFilter.replace(searchLRTKeyword, "")
      }

      // Alias names are matched against tempKeyword, trimmed, as a substring.
      val stopId = AppHelper.queryDb("SELECT STOP_ID FROM PT_STOP_ALIAS WHERE NAME LIKE ?", arrayListOf(
        hashMapOf('s' to "%${tempKeyword.trim()}%")),Main.getDatabase()!!)
      var tempStopId = ""
      // A pass with no alias match adds nothing. Otherwise the stop IDs are joined with commas,
      // the trailing comma is removed, and the list goes into the IN clause below.
      if(!stopId.isEmpty()) {
        for (i in 0 until stopId.size) {
          tempStopId += AppHelper.getValue(stopId, i, "STOP_ID")!! + ","
        }
        tempStopId =
          tempStopId.substring(0, tempStopId.length - 1)
        // Light rail rows come from ROUTE_TYPE 6 routes whose stop is in the alias list or whose
        // name starts with the original search text. Grouping by name keeps one row per stop name.
        val tempStopSearchQry = "SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, B." + stopName + " NAME, C.LAT, " +
          "C.LON, A.ROUTE_TYPE, B." + stopName + "  FROM TROUTE A, TRSTOP B, TSTOP C WHERE A.ROUTE_TYPE=6 AND A.ROUTE_ID=B.ROUTE_ID " +
          "AND B.STOP_ID=C.STOP_ID AND (B.STOP_ID IN (" + tempStopId + ") OR B." + stopName + " LIKE ?) " +
          "GROUP BY B." + stopName + " ORDER BY B.STOP_ID"

        val tempParams = arrayListOf(
          hashMapOf('s' to "$searchText%"),
        )
        val tempRows = AppHelper.queryDb(
          tempStopSearchQry,
          tempParams,
          Main.getDatabase()!!
        )

        for (i in 0 until tempRows.size) {
          val stopId = AppHelper.getValue(tempRows, i, "STOP_ID")!!
          var systemName = AppHelper.getValue(tempRows, i, "NAME")!!
          // The localized light rail label is appended to the name in parentheses.
          systemName = systemName + "(" + activity.getString(R.string.transport_info_lrt) + ")"
          val systemStopCode = systemName
          val lat = AppHelper.getValue(tempRows, i, "LAT")!!.toDouble()
          val lon = AppHelper.getValue(tempRows, i, "LON")!!.toDouble()
          // Light rail entries leave every text field empty except stop ID and the decorated name.
          transportStops.add(
            TransportStop(
              "Rail",
              "",
              "",
              "",
              stopId,
              "",
              lat,
              lon,
              "",
              "",
              "",
              systemName,
              "",
              ""
            )
          )
          AppHelper.log(
            tag,
            "Transport List add lrt " + systemStopCode + " | " + transportStops
          )
        }
        if (tempRows.size > 0) {
          break
        }
      }
    }


    // The rail status label is hidden whatever the number of stations found.
    mainLayout.quickSearchMtrLrtSearchStatusLabel.visibility = View.GONE
  }

  fun getRouteAdapter() : RouteAdapter{
    return routeAdapter
  }

  fun getSearchView() : SearchBarView{
    return searchView
  }

  fun getLastKeyword() : String {
    return lastKeyword
  }

  fun getMapResults() : ArrayList<LocationItem>{
    return mapResults
  }

  fun getTag() : String {
    return tag
  }

  fun getKeywordItems() : ArrayList<LocationItem>{
    return keywordItems
  }

  fun getLocList() : ArrayList<LocationItem>{
    return locList
  }

  /**
   * Sets match-parent LinearLayout.LayoutParams on the root each time before returning it.
   */
  fun getView() : ViewGroup {
    mainLayout.newQuickSearchView.layoutParams = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
    return mainLayout.newQuickSearchView
  }

  /**
   * Rebuilds a POI object from a history row and opens a fresh PoiPanelView with it; nothing
   * happens when AppHelper.isClickAllowed returns false.
   */
  fun handleHistoryItem(data: HistoryItem) {
    if (AppHelper.isClickAllowed(activity)) {
      val poiObject = JSONObject()
      poiObject.put("LAT", data.lat)
      poiObject.put("LON", data.lon)
      poiObject.put("DISPLAY_NAME", data.displayName)
      poiObject.put("CATEGORY", data.category)
      poiObject.put("STOP_ID", data.stopId)
      poiObject.put("ft", data.ft)
      poiObject.put("id", data.id)
      var type = 0
      // Known categories map to ROUTE_TYPE codes. An unlisted category keeps 0, and MTR also
      // overwrites ft with the exit marker.
      when(data.category){
        "BUS"-> type = 1
        "GMB"-> type = 2
        "TRAM"-> type = 5
        "FERRY"-> type = 8
        "LRT"-> type = 7
        "RS"-> type = 11
        "MTR"-> {
          type = 0
          poiObject.put("ft","pts-mtrexit")
        }
      }
      poiObject.put("ROUTE_TYPE", type)

      // Bookmark-setting modes open the panel as SET_LOCATION; every other mode uses QUICK_DIRECT.
      // selectLocation makes the same choice.
      val quickSearchMode = if (mode == "set_bm_home" || mode == "set_bm_office") "SET_LOCATION" else "QUICK_DIRECT"

      activity.setPoiPanelView(PoiPanelView(activity))
      activity.getPoiPanelView().show(tag,
        poiObject, data.displayName, mode, quickSearchMode
      )
      activity.showView(activity.getPoiPanelView().getView())
    }
  }

  /**
   * True only for exactly two parts split on comma plus space, each of which survives a round trip
   * through Int or Double parsing. 22.3, 114.1 passes; 22.30, 114 fails because 22.30 prints back
   * as 22.3; 22.3,114.1 fails because there is no space after the comma.
   */
  fun isCoordinate(input:String) : Boolean {
    val aKeyword = input.split(", ")
    var flag = false
    if (aKeyword.size == 2) {
      val aWord1 = aKeyword.get(0)
      val isInt1 = aWord1 == aWord1.toIntOrNull().toString() || aWord1 == aWord1.toDoubleOrNull().toString()
      val aWord2 = aKeyword.get(1)
      val isInt2 = aWord2 == aWord2.toIntOrNull().toString() || aWord2 == aWord2.toDoubleOrNull().toString()
      if (isInt1 && isInt2 ) {
        flag = true
      }
    }
    return flag
  }

  /**
   * Opens a fresh POI panel for a station and records the pick. An empty lineCode marks the entry
   * LRT and anything else MTR; ft is always pts-mtrexit and the stop ID is reused as id.
   */
  fun onRailStopSelected(data: TransportStop, keyword:String) {
    var responseBody = JSONObject()

    responseBody.put("LAT", data.lat)
    responseBody.put("LON", data.lon)
    responseBody.put("DISPLAY_NAME", data.railName)
    val rTtype = if (data.lineCode == "") "LRT" else "MTR"
    responseBody.put("CATEGORY", rTtype)
    responseBody.put("STOP_ID", data.stopId)
    responseBody.put("LINE_CODE", data.lineCode)
    responseBody.put("ft", "pts-mtrexit")
    responseBody.put("id", data.stopId)

    activity.setPoiPanelView(PoiPanelView(activity))
    activity.getPoiPanelView().show(tag,
      responseBody, data.railName, mode, "QUICK_SEARCH")
    activity.getPoiPanelView().setKeyword(data.railName)
    activity.showView(activity.getPoiPanelView().getView())

    // Only the station name is URL-encoded; keyword goes into the action string as passed.
    val locStr = URLEncoder.encode(data.railName, "utf-8")

    AppHelper.recordAction("QUICK_SEARCH_POPUP_RAIL&input=" + keyword +"&loc=" + locStr + "&type=" + rTtype)
    AppHelper.log(tag, "recordAction [mtrLrtSearchDataItemClicked-longPressDialogIsShowing] input: " + keyword +" | loc: " + data.railName + "-"+locStr + " | rtpye = " + rTtype)
  }

  /**
   * Parses an OSM search response into short names, caches non-empty results under the search
   * text, and posts them to showKeywordResults on the UI thread. An empty body, or one containing
   * <!DOCTYPE html>, posts showNoKeywordResult instead. Any other body must be a JSON array;
   * JSONArray throws JSONException otherwise.
   */
  fun handleOsmResult(searchText: String, result: String) {
    var tempSearchList : ArrayList<LocationItem>
    // Single quotes are stripped only in the copy used for logging and the recorded action; the
    // cache key and lastKeyword use searchText unchanged.
    var keywordKey = searchText.replace("'","")
    val isEn = AppHelper.isEnglish(searchText)
    // Responses longer than 10 characters are logged as their first 8; shorter ones are logged
    // whole.
    val logResponse = if(result.length > 10) result.subSequence(0,8) else result
    AppHelper.log(tag,"quicksearch osm *"+keywordKey+"* "+logResponse)
    // The full response goes into a Crashlytics custom key.
    activity.getCrashlytics().setCustomKeys { key("OSM API RESPONSE", result) }
    // Only the first occurrence check matters: indexOf returns -1 when the HTML marker is absent
    // anywhere in the body.
    if(result.indexOf("<!DOCTYPE html>", 0) == -1 && result.length > 0) {
      var jsonObj = JSONArray(result)
      keywordResults.clear()
      tempSearchList = ArrayList<LocationItem>()
      for (index in 0 until jsonObj.length()) {
        val job = jsonObj.getJSONObject(index) as JSONObject
        val lat = job.getDouble("lat")
        val lon = job.getDouble("lon")
        val type = job.getString("type")
        // Non-English names lose every space; both kinds collapse doubled commas.
        var write = if(isEn) {
          job.getString("display_name").replace(",,",",")
        }else {
          job.getString("display_name").replace(" ","").replace(",,",",")
        }
        // keep the first three parts of the display name
        var keywordRes = ""
        // Each pass moves the text up to and including the next comma into keywordRes. A,B,C,D,E
        // gives A,B,C once the last comma is trimmed. A,B gives A, because the later passes find
        // no comma and add nothing. A name with no comma leaves keywordRes empty, so the whole
        // name is used.
        for(i in 0 until 3) {
          val tempStr = write.substring(0, write.indexOf(",")+1)
          keywordRes += tempStr
          write = write.substring(write.indexOf(",")+1)
        }
        keywordRes = if (keywordRes.lastIndexOf(",") >= 0) keywordRes.substring(0, keywordRes.lastIndexOf(",")) else write
        // bus_stop and bus_station results get the localized bus stop label appended.
        if(type == "bus_stop" || type == "bus_station") {
          keywordRes += "("+activity.getString(R.string.route_search_bus_stop)+")"
        }
        tempSearchList.add(LocationItem(R.drawable.map_d, true, keywordRes, "", lat, lon, 0))
      }
      if(!tempSearchList.isEmpty()) {
        // Only a non-empty list is cached, so a search with no usable rows leaves any earlier
        // entry for that text in place.
        keywordCache[searchText] = tempSearchList
      }

      // keywordItems is emptied here, before the refill that showKeywordResults performs on the UI
      // thread.
      keywordItems.clear()

      //Click Text Search
      AppHelper.recordAction("QUICK_SEARCH_KEYWORD&input=" + keywordKey)
      AppHelper.log(tag, "recordAction [keyword] keyword: " + keywordKey + " ")

      // lastKeyword changes only on the success path; it is the input recorded when a result row
      // is later picked.
      lastKeyword = searchText
      activity.runOnUiThread {
        showKeywordResults(tempSearchList)
      }
    } else {
      activity.runOnUiThread {
        showNoKeywordResult()
      }
    }
  }

  /**
   * Parses the map search response into mapResults, copies up to three entries into locList, and
   * sets the status label, list and expand button. The method changes views directly, so it has to
   * run on the UI thread.
   */
  fun handleMapResult(searchText: String, result: String) {
    val logResponse = if(result.length > 10) result.subSequence(0,8) else result
    AppHelper.log(tag,"quicksearch mappa *"+searchText+"* "+logResponse)
    var json : JSONArray

    // From SDK 31 the body is parsed as is; below that every backslash is removed before parsing.
    if (Build.VERSION.SDK_INT >= 31) {
      json = JSONArray(result)
    } else {
      var ss = result.replace("\\", "");
      json = JSONArray(ss)
    }
    mapResults.clear()
    for (i in 0 until json.length()) {
      val obj = json.getJSONObject(i)
      // Both the <br> and <Br> spellings are removed from name and address.
      var name = obj.getString("name").replace("<br>", "").replace("<Br>", "")
      val address = obj.getString("address").replace("<br>", "").replace("<Br>", "")
      val lat = obj.getDouble("lat")
      val lng = obj.getDouble("lng")
      val ft = obj.getString("ft")
      val id = obj.getString("id")

      // Map items are tagged 'H' and keep the server's ft and id, which onSearchItemSelected
      // passes on to the POI panel.
      mapResults.add(LocationItem(R.drawable.map_d, true, name, address, lat, lng, 0, 'H', ft, id))
      if (mapResults.size == 0) {
        mainLayout.quickSearchKeywordSearchStatusLabel.visibility = View.VISIBLE
        mainLayout.quickSearchKeywordSearchStatusLabel.text = activity.getString(R.string.general_no_result)
      } else {
        mainLayout.quickSearchKeywordSearchStatusLabel.visibility = View.GONE
        mainLayout.quickSearchKeywordSearchList.visibility = View.VISIBLE
        locAdapter.l()
      }
    }
    locList.clear()
    // No results hides the list and expand button and shows the no-result label.
    if (mapResults.isEmpty()) {
      mainLayout.quickSearchKeywordSearchStatusLabel.visibility = View.VISIBLE
      mainLayout.quickSearchKeywordSearchStatusLabel.text = activity.getString(R.string.general_no_result)
      mainLayout.quickSearchKeywordSearchList.visibility = View.GONE
      mainLayout.quickSearchKeywordSearchExpandButton.visibility = View.GONE
    } else {
      AppHelper.recordAction("QUICK_SEARCH_LOC&input=" + searchText)
      AppHelper.log(tag, "recordAction [loc] input: " + searchText)
      // With 5 results, locList gets items 0 to 2 and the expand button shows; with 3 or fewer,
      // all go in and the button hides.
      if(mapResults.size <= 3) {
        for (i in 0 until mapResults.size) {
          locList.add(mapResults[i])
        }
        mainLayout.quickSearchKeywordSearchExpandButton.visibility = View.GONE
      } else {
        for (i in 0 .. 2) {
          locList.add(mapResults[i])
        }
        mainLayout.quickSearchKeywordSearchExpandButton.visibility = View.VISIBLE
      }
    }
    locAdapter.l()
  }

  /**
   * Removes the last SearchRunnable from handler's queue; does nothing when none was created.
   */
  fun cancelTextChange() {
    textChangeRunnable?.let { handler.removeCallbacks(it) }
  }

  /**
   * Each call is null-safe and does nothing for a handle that is null.
   */
  fun cancelOsmRequest() {
    osmApiThread?.interrupt()
    osmApiRequest?.cancel()
  }

  /**
   * Stores a picked point as route origin for set_ori or destination for set_dest, clearing ft and
   * POI id. It then shows the route search view, sets its previous view to homeView and reselects
   * its current tab. Any other mode does nothing.
   */
  fun setLocation(mode : String, lat: Double, lon : Double, name: String) {
    if (mode == "set_ori") {
      activity.setOriginLat(lat)
      activity.setOriginLon(lon)
      activity.setOriginName(name)
      activity.setOriginFt("")
      activity.setOriginPoiId("")
      activity.showView(activity.getRouteSearchView().getView())
      activity.getRouteSearchView().setPreviousView("homeView")
      activity.getRouteSearchView().selectTab(activity.getRouteSearchView().getSelectedTab(), false)
    } else if (mode == "set_dest") {
      activity.setDestinationLat(lat)
      activity.setDestinationLon(lon)
      activity.setDestinationName(name)
      activity.setDestinationFt("")
      activity.setDestinationPoiId("")
      activity.showView(activity.getRouteSearchView().getView())
      activity.getRouteSearchView().setPreviousView("homeView")
      activity.getRouteSearchView().selectTab(activity.getRouteSearchView().getSelectedTab(), false)
    }

  }

  fun cancelTdRequest() {
    tdApiThread?.interrupt()
    tdApiRequest?.cancel()
  }

  /**
   * Opens a fresh POI panel for a bookmark row.
   */
  fun selectLocation(data: LocationItem) {
    val route_type = ArrayList<String>()
    if(fromView == "xbi2ContentView") {
      AppHelper.log(tag, "NQSD>>>>> 5 " + activity.getXbi2ContentView().getSelectedItem().getType())
      if(activity.getXbi2ContentView().getSelectedItem().getType() == "D") {
        route_type.add("SET_ORIGIN")
        route_type.add("BOOKMARK")
        route_type.add("MAP_LOC")
        route_type.add("STREET_VIEW")
      }else {
        route_type.add("ROUTE_SEARCH")
        route_type.add("BOOKMARK")
        route_type.add("MAP_LOC")
        route_type.add("STREET_VIEW")
      }
    }else{
      route_type.add("ROUTE_SEARCH")
      route_type.add("SET_ORIGIN")
      route_type.add("STREET_VIEW")
      route_type.add("MAP_LOC")
    }

    // The panel gets only coordinates and name for such rows.
    val poiObject = JSONObject()
    poiObject.put("LAT", data.lat)
    poiObject.put("LON", data.lon)
    poiObject.put("DISPLAY_NAME", data.name)

    val quickSearchMode = if (mode == "set_bm_home" || mode == "set_bm_office") "SET_LOCATION" else "QUICK_DIRECT"

    activity.setPoiPanelView(PoiPanelView(activity))
    activity.getPoiPanelView().show(tag,
      poiObject, data.name, mode, quickSearchMode)

    // The bookmark name becomes the panel keyword only in the bookmark-setting modes.
    if (mode == "set_bm_home" || mode == "set_bm_office") {
      activity.getPoiPanelView().setKeyword(data.name)
    }
    activity.showView(activity.getPoiPanelView().getView())
  }

  /**
   * Restores collapsed labels and down arrows, and rebinds the keyword, map and bus lists to fresh
   * adapters over their preview lists. The click handlers match the recording handlers installed
   * in init.
   */
  fun resetExpandState() {
    mainLayout.quickSearchKeywordSearchExpandLabel.text = activity.getString(R.string.general_expend)
    mainLayout.quickSearchKeywordSearchExpandIcon.setImageDrawable(
      AppHelper.getTintedDrawable(
        activity,
        R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"
      )
    )
    // location list
    locAdapter = SearchResultAdapter(
      activity,
      locList
    ) { data ->
      onSearchItemSelected(data)
      val urlEncoded = URLEncoder.encode(data.name.toString(), "utf-8")
      AppHelper.recordAction("QUICK_SEARCH_POPUP_LOC&input=" + URLEncoder.encode(getLastKeyword(), "utf-8") + "&loc=" + urlEncoded)
      AppHelper.log(
        getTag(),
        "recordAction [searchDataItemClicked-longPressDialogIsShowing-oldKeyWord] input: " + getLastKeyword() + " loc: " + data.name + " | " + urlEncoded
      )
    }
    mainLayout.quickSearchKeywordSearchList.adapter = locAdapter

    // keyword list
    mainLayout.quickSearchNewKeywordSearchExpandLabel.text = activity.getString(R.string.general_expend)
    mainLayout.quickSearchNewKeywordSearchExpandIcon.setImageDrawable(
      AppHelper.getTintedDrawable(
        activity,
        R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"
      )
    )
    keywordAdapter = SearchResultAdapter(
      activity,
      keywordItems
    ) { data ->
      onSearchItemSelected(data)
      val urlEncoded = URLEncoder.encode(data.name.toString(), "utf-8")
      AppHelper.recordAction("QUICK_SEARCH_POPUP_KEYWORD&input=" + getLastKeyword() + "&loc=" + urlEncoded)
      AppHelper.log(
        getTag(),
        "recordAction [searchDataItemClicked-longPressDialogIsShowing-keyword] input: " + getLastKeyword() + " loc: " + data.name + " | " + urlEncoded
      )
    }
    mainLayout.quickSearchNewKeywordSearchList.adapter = keywordAdapter

    // bus list
    mainLayout.quickSearchBusSearchExpandLabel.text = activity.getString(R.string.general_expend)
    mainLayout.quickSearchBusSearchExpandIcon.setImageDrawable(
      AppHelper.getTintedDrawable(
        activity,
        R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"
      )
    )
    transportAdapter = TransportStopAdapter(activity, busStops) { data ->
      onTransportStopSelected(data, getLastKeyword())
    }
    mainLayout.quickSearchBusSearchList.adapter = transportAdapter
  }

  /**
   * Prepares the screen for one opening. It stores fromView, adjusts the header for
   * bookmark-setting modes, seeds the search box and sets up the current location row. It then
   * reinstalls the text watcher, layout managers and touch listeners, and finally loads history,
   * applies theme and labels and focuses the input. Because it reads mode, setSearchMode must run
   * first for a new mode to take effect.
   */
  fun buildDialog(fromView: String, Search: String = "") {
    this.fromView = fromView
    AppHelper.log(tag, "NewQuickSearchDialog buildDialog FROM VIEW ="+fromView)
    AppHelper.log(tag, "NewQuickSearchDialog mode ="+mode)

    mainLayout.newQuickSearchTitleView.visibility = View.GONE
    // Bookmark-setting modes show a title and hide the close button, the scroll container, the
    // option row and the bus section.
    if(mode == "set_bm_home" || mode == "set_bm_office") {
      mainLayout.newQuickSearchTitleView.visibility = View.VISIBLE
      mainLayout.newQuickSearchCloseButton.visibility = View.GONE
      mainLayout.quickSearchViewScrollContainer.visibility = View.GONE
      mainLayout.quickSearchOptionView.visibility = View.GONE
      mainLayout.quickSearchBusSearchContent.visibility = View.GONE
      mainLayout.newQuickSearchTitle.text = if(mode == "set_bm_home") activity.getString(R.string.new_quick_search_home_set) else activity.getString(R.string.new_quick_search_office_set)
      AppHelper.setTextStyle(mainLayout.newQuickSearchTitle, R.dimen.FONT_SIZE_LG_ORI, 1, activity, "COLOR_TD_SURFACE_TEXT_PRI","title",2)
    }

    // A non-empty Search is shown in the box and passed to searchRoutes unless it is a coordinate
    // pair or contains the current location text. In those cases, and for an empty Search, the box
    // is cleared.
    if (Search.length > 0) {
      if (!Search.contains(", ") || !isCoordinate(Search)) {
        if (!Search.contains(activity.getString(R.string.general_current_location))) {
          searchRoutes(Search)
          searchView.setText(Search)
        } else {
          searchView.setText("")
        }
      } else {
        searchView.setText("")
      }
    } else {
      searchView.setText("")
    }

    mainLayout.quickSearchKeywordSearchIcon.setImageDrawable(activity.getDrawable(R.drawable.map_d))
    mainLayout.newQuickSearchCloseButton.setOnClickListener { view -> onCloseClick(view) }
    mainLayout.newQuickSearchBackButton.setOnClickListener { view -> onBackClick(view) }
    mainLayout.newQuickSearchCloseButton.contentDescription = activity.getString(R.string.general_close) + activity.getString(R.string.talkback_button)
    mainLayout.newQuickSearchBackButton.contentDescription = activity.getString(R.string.general_close) + activity.getString(R.string.talkback_button)

    // Without location permission the whole current location row is hidden.
    if(activity.isLocationPermissionGranted()) {
      mainLayout.quickSearchCurrentLocationContainer.visibility = View.VISIBLE
      if (activity.getCurrentLocation() != null) {
        mainLayout.quickSearchCurrentLocationLabel.text = activity.getString(R.string.general_current_location)
        AppHelper.setTextFont(
          mainLayout.quickSearchCurrentLocationLabel,
          R.dimen.font_size_large, 6, activity)
        mainLayout.quickSearchCurrentLocationView.contentDescription = mainLayout.quickSearchCurrentLocationLabel.text.toString() + activity.getString(R.string.talkback_button)
        val lat = activity.getCurrentLocation()!!.latitude
        val lng = activity.getCurrentLocation()!!.longitude
        // cName is a captured var, so the click handler sees the name that the API callback stores
        // later. A click before the reply arrives passes an empty name.
        var cName = ""
        mainLayout.quickSearchCurrentLocationView.setOnClickListener { view ->
          handleCurrentLocationClick(lat, lng, cName, fromView, view)
        }

        // The request body carries lang, m set to pt, and loc with lat and lon.
        val obj = JSONObject()
        obj.put("lang", Main.getLanguage())
        obj.put("m", "pt")
        val locObj = JSONObject()
        locObj.put("lat", lat)
        locObj.put("lon", lng)
        obj.put("loc", locObj)
        // The reply updates the label and the activity's current location name.
        ApiClient.request(
          activity,
          Main.getApiServer(),
          "getPoiByLoc",
          obj
        ) { response ->
          var placeName = activity.getString(R.string.route_search_unknown_location)
          // An empty response leaves the unknown-location text. An error key shows its message,
          // and results uses the v field of its first entry. A JSONException, including one from
          // an empty results array, is logged and the label keeps its earlier text.
          try {
            cName = ""
            if (response.length > 0) {
              var json = JSONObject(response)
              if (json.has("error")) {
                placeName = json.getString("error")
                mainLayout.quickSearchCurrentLocationLabel.text = placeName
              } else if (json.has("results")) {
                placeName = json.getJSONArray("results").getJSONObject(0).getString("v")
                cName = placeName
              }
            }
            mainLayout.quickSearchCurrentLocationLabel.text = placeName
            activity.setCurrentLocationName(placeName)
            mainLayout.quickSearchCurrentLocationView.contentDescription = mainLayout.quickSearchCurrentLocationLabel.text.toString() + activity.getString(R.string.talkback_button)
          } catch (e: JSONException) {
            AppHelper.log(getTag(), "Exception = " + e)
          }
        }
      }else{
        // Without a known location the label becomes an HTML prompt whose middle part is
        // underlined in accentColor. Tapping it opens location settings and closes the quick
        // search.
        val str = "<font color=" + textColor + ">" + activity.getString(R.string.setting_location1) + "</font> <font color=" + accentColor + "><u>" + activity.getString(R.string.setting_location2) + "</u></font> <font color=" + textColor + ">" + activity.getString(R.string.setting_location3) + "</font>"
        mainLayout.quickSearchCurrentLocationLabel.text = Html.fromHtml(str)
        mainLayout.quickSearchCurrentLocationView.setOnClickListener { view -> onLocationSettingsClick(view) }
        mainLayout.quickSearchCurrentLocationView.contentDescription = mainLayout.quickSearchCurrentLocationLabel.text.toString() + activity.getString(R.string.talkback_button)
      }
    }else{
      mainLayout.quickSearchCurrentLocationContainer.visibility = View.GONE
    }

    // search view
    searchTextWatcher?.let { searchView.getBinding().searchInput.removeTextChangedListener(it) }
    // Removing the previous watcher first keeps repeated buildDialog calls from stacking listeners
    // on the same input.
    searchTextWatcher = object: TextWatcher{
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Whitespace is trimmed before storing, so a change that only adds spaces leaves inputText
        // as it was.
        lastInputTime = System.currentTimeMillis()
        inputText = s.toString().trim()
      }
      // Each edit cancels the queued runnable, then calls run() on a new SearchRunnable for this
      // view and fromView directly on the current thread.
      override fun afterTextChanged(s: Editable?) {
        cancelTextChange()
        textChangeRunnable = SearchRunnable(this@NewQuickSearchView, fromView)
        textChangeRunnable?.run()
      }
    }
    searchView.getBinding().searchInput.addTextChangedListener(searchTextWatcher)

    // Fresh layout managers are attached to the four result lists on every build.
    val keywordManager = KeywordLinearLayoutManager(activity)
    mainLayout.quickSearchKeywordSearchList.layoutManager = keywordManager

    val newKeywordManager = NewKeywordLinearLayoutManager(activity)
    mainLayout.quickSearchNewKeywordSearchList.layoutManager = newKeywordManager

    val busManager = BusKeywordLinearLayoutManager(activity)
    mainLayout.quickSearchBusSearchList.layoutManager = busManager

    val mtrManager = MtrLrtKeywordLinearLayoutManager(activity)
    mainLayout.quickSearchMtrLrtSearchList.layoutManager = mtrManager

    // The nested lists turn MOVE and CANCEL into MOVE and stop their grandparent from
    // intercepting, so a drag inside a list is not taken over by the outer scroll view.
    mainLayout.quickSearchKeywordSearchList.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_MOVE ||
        event.actionMasked == MotionEvent.ACTION_CANCEL
      ) {
        event.action = MotionEvent.ACTION_MOVE
        view.parent.parent.requestDisallowInterceptTouchEvent(true)
      }
      false
    }

    mainLayout.quickSearchBusSearchList.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_MOVE ||
        event.actionMasked == MotionEvent.ACTION_CANCEL
      ) {
        event.action = MotionEvent.ACTION_MOVE
        view.parent.parent.requestDisallowInterceptTouchEvent(true)
      }
      false
    }

    mainLayout.quickSearchMtrLrtSearchList.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_MOVE ||
        event.actionMasked == MotionEvent.ACTION_CANCEL
      ) {
        event.action = MotionEvent.ACTION_MOVE
        view.parent.parent.requestDisallowInterceptTouchEvent(true)
      }
      false
    }

    mainLayout.quickSearchKeywordSearchList.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_MOVE ||
        event.actionMasked == MotionEvent.ACTION_CANCEL
      ) {
        event.action = MotionEvent.ACTION_MOVE
        view.parent.parent.requestDisallowInterceptTouchEvent(true)
      }
      false
    }

    // A touch down on the empty area, the result scroll view or the route list hides the keyboard
    // without consuming the event.
    mainLayout.quickSearchNullView.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_DOWN) {
        // hide keyboard
        val imm = activity
          .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
          view.windowToken,
          0
        )
      }
      false
    }

    mainLayout.quickSearchResultScrollView.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_DOWN) {
        // hide keyboard
        val imm = activity
          .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
          view.windowToken,
          0
        )
      }
      false
    }

    mainLayout.quickSearchRouteList.setOnTouchListener { view, event ->
      if (event.actionMasked == MotionEvent.ACTION_DOWN) {
        // hide keyboard
        val imm = activity
          .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
          view.windowToken,
          0
        )
      }
      false
    }

    // The loading view starts hidden on each build.
    mainLayout.newQuickSearchLoadingView.visibility = View.GONE

    // History is reloaded on every build, so entries saved since the last opening appear.
    loadHistory()
    applyTheme()
    setupLabels()
    searchView.focusInput()
  }

  /**
   * Opens a fresh POI panel for a keyword or map result, with category LOCATION, the item's ft and
   * id, and QUICK_SEARCH as entry. The item name also becomes the panel keyword.
   */
  fun onSearchItemSelected(data: LocationItem) {
    val poiObject = JSONObject()
    poiObject.put("LAT", data.lat)
    poiObject.put("LON", data.lon)
    poiObject.put("DISPLAY_NAME", data.name)
    poiObject.put("CATEGORY", "LOCATION")
    poiObject.put("ft", data.ft)
    poiObject.put("id", data.id)

    activity.setPoiPanelView(PoiPanelView(activity))
    activity.getPoiPanelView().show(tag,
      poiObject, data.name, mode, "QUICK_SEARCH")
    activity.getPoiPanelView().setKeyword(data.name)
    activity.showView(activity.getPoiPanelView().getView())

    AppHelper.log(tag, "recordAction [searchDataItemClicked-longPressDialogIsShowing]")
  }

  /**
   * Applies theme backgrounds, tints and colours by name through AppHelper; both initView and
   * buildDialog call it. All four expand icons are reset to the down arrow here.
   */
  fun applyTheme() {
    AppHelper.setBackgroundStyle(mainLayout.newQuickSearchContentView, 76, activity,
      "COLOR_TD_SURFACE_BG_CONTRAST")
    AppHelper.setBackgroundStyle(mainLayout.newQuickSearchScrollView, 76, activity,
      "COLOR_TD_SURFACE_BG_CONTRAST")
    AppHelper.setBackgroundStyle(mainLayout.quickSearchNullView, 1, activity,
      "COLOR_TD_SURFACE_BG_BASE")
    AppHelper.setBackgroundStyle(mainLayout.quickSearchKeywordSearchContent, 1, activity,
      "COLOR_TD_SURFACE_BG_BASE")
    AppHelper.setBackgroundStyle(mainLayout.quickSearchNewKeywordSearchContent, 1, activity,
      "COLOR_TD_SURFACE_BG_BASE")
    AppHelper.setBackgroundStyle(mainLayout.quickSearchBusSearchContent, 1, activity,
      "COLOR_TD_SURFACE_BG_BASE")
    AppHelper.setBackgroundStyle(mainLayout.quickSearchMtrLrtSearchContent, 1, activity,
      "COLOR_TD_SURFACE_BG_BASE")
    for (item in 0 until titleLayouts.size) {
    }
    for (item in 0 until contentLayouts.size) {
    }
    mainLayout.setCurrentLocationIcon.setImageDrawable(AppHelper.getTintedDrawable(activity,
      R.drawable.current_location_v2, 37, 20, 20, "COLOR_TD_BRAND_SEC"))
    mainLayout.setMapLocationIcon.setImageDrawable(AppHelper.getTintedDrawable(activity,
      R.drawable.map, 37, 20, 20, "COLOR_TD_BRAND_SEC"))
    mainLayout.newQuickSearchCloseIcon.setColorFilter(getColor("COLOR_TD_SURFACE_TEXT_PRI"))
    mainLayout.newQuickSearchMainView.setBackgroundColor(getColor("COLOR_TD_SURFACE_BG_BASE"))
    mainLayout.quickSearchKeywordSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(
      activity,
      R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
    mainLayout.quickSearchNewKeywordSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(
      activity,
      R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
    mainLayout.quickSearchBusSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(
      activity,
      R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
    mainLayout.quickSearchMtrLrtSearchExpandIcon.setImageDrawable(AppHelper.getTintedDrawable(
      activity,
      R.drawable.down, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
    AppHelper.setBackgroundStyle(mainLayout.newQuickSearchHeader, 1, activity,
      "COLOR_TD_SURFACE_BG_BASE")
    AppHelper.setBackgroundStyle(mainLayout.quickSearchViewScrollContainer, 1, activity,
      "COLOR_TD_SURFACE_BG_BASE")
  }

  /**
   * Sets texts, fonts and talkback descriptions for every section and builds the OpenStreetMap
   * credit line.
   */
  fun setupLabels() {
    // Every no-result label gets the same text and body style.
    for (item in 0 until noResultLabels.size) {
      noResultLabels[item].text = activity.getString(R.string.general_no_result)
      AppHelper.setTextStyle(
        noResultLabels[item], R.dimen.FONT_SIZE_SM_ORI,
        6, activity, "COLOR_TD_SURFACE_TEXT_PRI","body",2)
    }
    for (item in 0 until titleLabels.size) {
      AppHelper.setTextFont(titleLabels[item], R.dimen.FONT_SIZE_XS_ORI,
        18, activity, "COLOR_TD_SURFACE_TEXT_SEC")
    }

    for (item in 0 until showMoreLabels.size) {
      AppHelper.setTextFont(showMoreLabels[item], R.dimen.FONT_SIZE_XS_ORI,
        74, activity, "COLOR_TD_SURFACE_TEXT_SEC")
    }
    mainLayout.quickSearchCurrentLocationTitle.text = activity.getString(R.string.general_current_location)
    mainLayout.quickSearchBookmarkTitle.text = activity.getString(R.string.home_search_location_bookmark_title)
    mainLayout.quickSearchHistoryTitle.text = activity.getString(R.string.general_history)
    mainLayout.quickSearchRouteTitle.text = activity.getString(R.string.shortcut_setting_add_bus_search)
    mainLayout.quickSearchNewKeywordSearchTitle.text = activity.getString(R.string.route_search_keyword)
    mainLayout.quickSearchBusSearchTitle.text = activity.getString(R.string.main_button_transport)
    mainLayout.quickSearchMtrLrtSearchTitle.text = activity.getString(R.string.route_search_rail_station)
    mainLayout.quickSearchKeywordSearchTitle.text = activity.getString(R.string.route_search_other_search)

    mainLayout.setCurrentLocationLabel.text = activity.getString(R.string.new_quick_my_location)
    mainLayout.setMapLocationLabel.text = activity.getString(R.string.new_quick_map_select)
    AppHelper.setTextFont(mainLayout.quickSearchCurrentLocationLabel,R.dimen.FONT_SIZE_SM_ORI,
      6, activity, "COLOR_TD_SURFACE_TEXT_PRI")
    AppHelper.setTextFont(mainLayout.setCurrentLocationLabel,R.dimen.FONT_SIZE_SM_ORI,
      1, activity, "COLOR_TD_SURFACE_TEXT_PRI")
    AppHelper.setTextFont(mainLayout.setMapLocationLabel,R.dimen.FONT_SIZE_SM_ORI,
      1, activity, "COLOR_TD_SURFACE_TEXT_PRI")

    val mapLink : Spanned
    if (Main.getLanguage() == "EN") {
      mapLink = Html.fromHtml(activity.getString(R.string.general_copyright)+" <a href='https://www.openstreetmap.org/copyright'>@OpenStreetMap</a>",Html.FROM_HTML_MODE_COMPACT)
    }else if (Main.getLanguage() == "TC") {
      mapLink = Html.fromHtml(activity.getString(R.string.general_copyright)+" <a href='https://www.openstreetmap.org/copyright/zh-TW'>@OpenStreetMap</a>",Html.FROM_HTML_MODE_COMPACT)
    } else {
      mapLink = Html.fromHtml(activity.getString(R.string.general_copyright)+" <a href='https://www.openstreetmap.org/copyright/zh-CN'>@OpenStreetMap</a>",Html.FROM_HTML_MODE_COMPACT)
    }

    // Each URLSpan is replaced by an OpenLinkSpan over the same range and with the same flags. The
    // text and LinkMovementMethod are set inside the loop, so they are applied only when the HTML
    // produced at least one link.
    val strBuilder = SpannableStringBuilder(mapLink)
    val urls = strBuilder.getSpans(0, mapLink.length, URLSpan::class.java)
    for (span in urls) {
      val start = strBuilder.getSpanStart(span)
      val end = strBuilder.getSpanEnd(span)
      val flags = strBuilder.getSpanFlags(span)
      strBuilder.setSpan(OpenLinkSpan(span, this), start, end, flags)
      strBuilder.removeSpan(span)
      mainLayout.quickSearchNewKeywordSearchCopyright.text = strBuilder
      mainLayout.quickSearchNewKeywordSearchCopyright.movementMethod = LinkMovementMethod.getInstance()
    }
    AppHelper.setTextFont(mainLayout.quickSearchNewKeywordSearchCopyright,R.dimen.FONT_SIZE_XXS_ORI,
      67, activity, "COLOR_TD_SURFACE_TEXT_SEC")

    // content descriptions for accessibility

    mainLayout.quickSearchCurrentLocationTitleView.contentDescription = activity.getString(R.string.general_current_location)
    mainLayout.quickSearchBookmarkTitleView.contentDescription = activity.getString(R.string.general_my_bookmark)
    mainLayout.quickSearchHistoryTitleView.contentDescription = activity.getString(R.string.general_history)
    mainLayout.quickSearchKeywordSearchTitle.contentDescription = activity.getString(R.string.route_search_other_search)

    mainLayout.quickSearchNewKeywordSearchTitle.contentDescription = activity.getString(R.string.route_search_keyword)
    mainLayout.quickSearchBusSearchTitle.contentDescription = activity.getString(R.string.main_button_transport)
    mainLayout.quickSearchMtrLrtSearchTitle.contentDescription = activity.getString(R.string.route_search_rail_station)
    mainLayout.quickSearchRouteTitle.contentDescription = activity.getString(R.string.shortcut_setting_add_bus_search)
  }


  /**
   * Only stores the mode; sections already built keep their state until buildDialog or initView
   * runs again.
   */
  fun setSearchMode(m:String){
    AppHelper.log(tag, "NEW QUICK SEARCH VIEW set mode search "+m +" "+fromView)
    mode = m
  }

  /**
   * Stop types other than Bus and Rail are ignored.
   */
  fun onTransportStopSelected(data: TransportStop, input: String){
    if(data.type == "Bus") {
      onBusStopSelected(data, input)
    } else if (data.type == "Rail") {
      onRailStopSelected(data, input)
    }
  }

  /**
   * Rebuilds the shortcut strip: bookmark first, home and office only when an e_bookmark row of
   * TYPE 1 or 2 exists, and category last. A click index is resolved through itemKeys, so the
   * three parallel lists must be appended in step.
   */
  fun setupItemScroll() {
    itemKeys.clear()
    itemTitles.clear()
    itemIcons.clear()

    itemKeys.add("bookmark")
    itemTitles.add(activity.getString(R.string.general_my_bookmark))
    itemIcons.add(AppHelper.getTintedDrawable(activity,
      R.drawable.bookmark_v2, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_BRAND_SEC"))

    // The listener below captures these query results, so the home and office targets are the rows
    // present when this method ran.
    val homeBookmark = AppHelper.queryLocal("SELECT * FROM e_bookmark WHERE TYPE = 1", null)
    if (homeBookmark.size > 0) {
      itemKeys.add("home")
      itemTitles.add(activity.getString(R.string.new_quick_search_home))
      itemIcons.add(AppHelper.getTintedDrawable(activity,
        R.drawable.home_v2, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_BRAND_SEC"))
    }
    val officeBookmark = AppHelper.queryLocal("SELECT * FROM e_bookmark WHERE TYPE = 2", null)
    if (officeBookmark.size > 0) {
      itemKeys.add("office")
      itemTitles.add(activity.getString(R.string.new_quick_search_office))
      itemIcons.add(AppHelper.getTintedDrawable(activity,
        R.drawable.office, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_BRAND_SEC"))
    }

    itemKeys.add("category")
    itemTitles.add(activity.getString(R.string.shortcut_CATEGORY))
    itemIcons.add(AppHelper.getTintedDrawable(activity,
      R.drawable.more_v2, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_BRAND_SEC"))

    // A new ItemScrollView is built around the same container on each call.
    itemScroll = ItemScrollView(activity, mainLayout.quickSearchViewItemScroll)
    itemScroll.setStyle("IMAGE_BUTTON")
    itemScroll.setIcons(itemIcons.toTypedArray())
    itemScroll.setColors("COLOR_TD_SURFACE_BG_BRAND_SEC_MIN", "COLOR_TD_SURFACE_TEXT_PRI")
    itemScroll.setTitles(itemTitles.toTypedArray())
    itemScroll.setOnItemClickListener(object : ItemScrollListener {
      override fun onItemClick(index: Int) {
        AppHelper.log(getTag(), "itemScroll Index >>> $index")
        val key = itemKeys[index]
        when(key) {
          "bookmark" -> {
            // The bookmark view is created and initialised once, then reconfigured with the
            // current mode and first tab on every tap.
            if (!getActivity().isBookmarkViewInitialized()) {
              getActivity().setBookmarkView(MyBookmarkView(getActivity()))
              getActivity().getBookmarkView().init(getTag())
            }
            getActivity().getBookmarkView().setMode(mode)
            getActivity().getBookmarkView().setSelectedTab(0)
            getActivity().showNamedView(getActivity().getBookmarkView().getView(), "MyBookmarkView", "")
            getActivity().getBookmarkView().updateTitle()
            getActivity().getBookmarkView().updateList()
            getActivity().getBookmarkView().updateButtons()
            AppHelper.recordAction("SC_BOOKMARK")
          }
          "home", "office" -> {
            val bookmark = if (key == "home") homeBookmark else officeBookmark
            // From the route search view, the first row's coordinates and changedName go to
            // setLocation, which acts only in set_ori or set_dest.
            if(getFromView() == "routeSearchView") {
              setLocation(mode,
                AppHelper.getValue(bookmark, 0, "lat")!!.toDouble(),
                AppHelper.getValue(bookmark, 0, "lon")!!.toDouble(),
                AppHelper.getValue(bookmark, 0, "changedName")!!
              )
            }else{
              // Anywhere else the panel opens in set_ori or set_dest if one is active, otherwise
              // Location, titled with the home or office label and showing changedName.
              val currentMode = if (mode == "set_ori" || mode == "set_dest") mode else "Location"
              val name = if (key == "home") getActivity().getString(R.string.new_quick_search_home) else getActivity().getString(R.string.new_quick_search_office)
              val poiObject = JSONObject()
              poiObject.put("LAT", AppHelper.getValue(bookmark, 0, "lat")!!.toDouble())
              poiObject.put("LON", AppHelper.getValue(bookmark, 0, "lon")!!.toDouble())
              poiObject.put("DISPLAY_NAME", AppHelper.getValue(bookmark, 0, "changedName")!!)

              getActivity().setPoiPanelView(PoiPanelView(getActivity()))
              getActivity().getPoiPanelView().show(getTag(), poiObject, name, currentMode)
              getActivity().showView(getActivity().getPoiPanelView().getView())
            }
          }
          "category" -> {
            // bClick is true only while picking an origin or destination; category init runs on
            // every tap, not only on creation.
            val bClick = if (mode == "set_ori" || mode == "set_dest") true else false
            if (!getActivity().isCategoryViewInitialized()) {
              getActivity().setCategoryView(CategoryView(getActivity()))
            }
            getActivity().getCategoryView().init(getTag(), bClick)
            getActivity().showNamedView(getActivity().getCategoryView().getView(), "poiViewNew", "")
          }
        }
      }
    })
  }

  /**
   * Sets up the shortcut strip, the search bar, the set-location row and the theme. The fromView
   * parameter only decides whether the my-location and map-selection row is shown; it does not
   * change the stored fromView.
   */
  fun initView(fromView : String = "HomeView") {
    setupItemScroll()
    var hint = activity.getString(R.string.new_home_go_search)
    if(mode == "set_bm_home" || mode == "set_bm_office")
      hint =  activity.getString(R.string.new_quick_search_bookmark_hint)

    searchView.setup(hint, true, View.OnClickListener { view -> onClearSearchClick(view) })
    // Clearing the container first leaves a single search bar even after repeated calls.
    mainLayout.newQuickSearchBarContainer.removeAllViews()
    mainLayout.newQuickSearchBarContainer.addView(searchView.getView())

    mainLayout.setLocationView.visibility = View.GONE
    // The my-location and map-selection row is shown only when opened from routeSearchView or
    // MyBookmarkViewNew.
    if(fromView == "routeSearchView" || fromView == "MyBookmarkViewNew") {
      mainLayout.setLocationView.visibility = View.VISIBLE
    }
    mainLayout.setCurrentLocationView.setOnClickListener{ view -> onMyLocationClick(view) }
    mainLayout.setCurrentLocationView.contentDescription = activity.getString(R.string.new_quick_my_location) + activity.getString(R.string.talkback_button)
    mainLayout.setMapLocationView.setOnClickListener{ view -> onMapSelectClick(view) }
    mainLayout.setMapLocationView.contentDescription = activity.getString(R.string.new_quick_map_select) + activity.getString(R.string.talkback_button)

    applyTheme()
    setupLabels()
  }

  /**
   * routeType 1 is sent as BUS, 2 as GMB, and any other value as an empty category, both in the
   * panel data and in the recorded action. The stop's stopList goes along as STOP_LIST.
   */
  fun onBusStopSelected(data: TransportStop, keyword: String) {
    var responseBody = JSONObject()

    val category = if (data.routeType == "1") "BUS" else if (data.routeType == "2") "GMB" else ""
    responseBody.put("LAT", data.lat)
    responseBody.put("LON", data.lon)
    responseBody.put("DISPLAY_NAME", data.name)
    responseBody.put("STOP_ID", data.stopId)
    responseBody.put("ROUTE_TYPE", data.routeType)
    responseBody.put("CATEGORY", category)
    responseBody.put("STOP_LIST",data.stopList)

    activity.setPoiPanelView(PoiPanelView(activity))
    activity.getPoiPanelView().show(tag,
      responseBody, data.name, mode, "QUICK_SEARCH")
    activity.getPoiPanelView().setKeyword(data.name)
    activity.showView(activity.getPoiPanelView().getView())

    val locStr = URLEncoder.encode(data.name, "utf-8")
    val rtype = if (data.routeType == "1") "BUS" else if (data.routeType == "2") "GMB" else ""

    AppHelper.recordAction("QUICK_SEARCH_POPUP_BUS&input=" + keyword + "&loc=" + locStr + "&rtype=" + rtype)
    AppHelper.log(tag, "recordAction [busSearchDataItemClicked-longPressDialogIsShowing] input: " + keyword + " | loc: " + data.name + " - " + locStr + " | rtype: " + rtype)
  }

  fun close(){
    activity.closeQuickSearch()
  }

  /**
   * Reloads type 0 bookmarks, most recently edited first. The displayed name is changedName;
   * displayName is only logged.
   */
  fun loadBookmarks() {
    bookmarkList.clear()
    val tempList = AppHelper.queryLocal("SELECT * FROM e_bookmark WHERE type=? ORDER BY edit_date DESC",
      arrayListOf(hashMapOf('s' to "0")))
    for (i in 0 until tempList.size) {
      val displayName = AppHelper.getValue(tempList, i, "displayName")!!
      val lat = AppHelper.getValue(tempList, i, "lat")!!.toDouble()
      val lon = AppHelper.getValue(tempList, i, "lon")!!.toDouble()
      val type = AppHelper.getValue(tempList, i, "type")!!.toInt()
      val changedName = AppHelper.getValue(tempList, i, "changedName")!!
      AppHelper.log(tag, "BOOKMARK >>>>" + displayName + "||" + lat + "||" + lon + "||"+type)
      bookmarkList.add(LocationItem(R.drawable.bookmark_v2, true, changedName, "", lat, lon, 0, 'B'))
    }
    // An empty result shows the no-result label instead of the list.
    if (bookmarkList.size == 0) {
      mainLayout.quickSearchBookmarkStatusLabel.text = activity.getString(R.string.general_no_result)
      mainLayout.quickSearchBookmarkStatusLabel.visibility = View.VISIBLE
    } else {
      mainLayout.quickSearchBookmarkStatusLabel.visibility = View.GONE
      bookmarkAdapter.l()
    }
  }

  /**
   * Each call starts a new plain Thread for queryBusStops; the thread is not kept.
   */
  fun searchBusStops(keyword: String) {
    Thread {
      queryBusStops(keyword)
    }.start()
  }

  /**
   * Looks up a theme colour by name through AppHelper.
   */
  fun getColor(name: String): Int {
    return AppHelper.getThemeColor(activity, name)
  }

  fun getActivity() : MainActivity {
    return activity
  }

  fun getFromView() : String{
    return fromView
  }

  /**
   * Reloads up to 20 type 2 history rows, newest first. A null in any column read here throws at
   * !! and stops the reload.
   */
  fun loadHistory() {
    historyList.clear()
    AppHelper.log(tag, "GET HISTORY")
    val historyWords = AppHelper.queryLocal("SELECT * FROM e_keywordsearch_selected_history WHERE type = 2 ORDER BY create_date DESC LIMIT 20", null)
    for (k in 0 until historyWords.size) {
      val keyword = AppHelper.getValue(historyWords, k, "keyword")!!
      val hiLat = AppHelper.getValue(historyWords, k, "lat")!!
      val hiLon = AppHelper.getValue(historyWords, k, "lon")!!
      val sType = AppHelper.getValue(historyWords, k, "type")!!
      val icon = AppHelper.getValue(historyWords, k, "icon")!!
      val ft = AppHelper.getValue(historyWords, k, "ft")!!
      val id = AppHelper.getValue(historyWords, k, "id")!!
      val stopID = AppHelper.getValue(historyWords, k, "stopID")!!
      AppHelper.log(tag, "SEARCH HISTORY >>>>" + keyword + "||" + sType + "||" + stopID)
      // The four 0.0 arguments are fixed; only lat and lon come from the row.
      historyList.add(HistoryItem(keyword, icon, sType, hiLat.toDouble(), hiLon.toDouble(), 0.0, 0.0, 0.0, 0.0, ft, id, stopID))
    }
    if (historyList.size == 0) {
      mainLayout.quickSearchHistoryStatusLabel.visibility = View.VISIBLE
    } else {
      mainLayout.quickSearchHistoryStatusLabel.visibility = View.GONE
      historyAdapter.l()
    }
  }

  fun getHistoryAdapter() : HistoryAdapter{
    return historyAdapter
  }

  fun getKeywordResults() : ArrayList<LocationItem> {
    return keywordResults
  }

  // event listeners

  private fun onCloseClick(view: View) {
    close()
  }

  /**
   * Clears the box and switches from the result views back to the empty view.
   */
  private fun onClearSearchClick(view: View) {
    searchView.setText("")
    mainLayout.quickSearchNullView.visibility = View.VISIBLE
    mainLayout.quickSearchResultView.visibility = View.GONE
    mainLayout.quickSearchResultScrollView.visibility = View.GONE
  }

  private fun onBackClick(view: View) {
    close()
  }

  /**
   * Does nothing without a current location. In origin or destination mode it closes first, then
   * sets the point with the stored current location name. In bookmark-setting modes it opens a
   * SET_LOCATION panel and positions its map location panel on the point.
   */
  private fun onMyLocationClick(view: View) {
    if (activity.getCurrentLocation() != null) {
      val lat = activity.getCurrentLocation()!!.latitude
      val lng = activity.getCurrentLocation()!!.longitude
      val locName = activity.getCurrentLocationName()

      if(mode == "set_ori" || mode == "set_dest") {
        close()
        setLocation(mode, lat, lng, locName)
      } else if (mode == "set_bm_home" || mode == "set_bm_office") {
        val posLat = activity.getCurrentLocation()?.latitude ?: 22.297897
        val posLng = activity.getCurrentLocation()?.longitude ?: 114.172774

        val title = if(mode == "set_bm_office") activity.getString(R.string.new_quick_search_office_set) else activity.getString(R.string.new_quick_search_home_set)
        val poiObject = JSONObject()
        poiObject.put("LAT", posLat)
        poiObject.put("LON", posLng)
        poiObject.put("DISPLAY_NAME", "")

        activity.setPoiPanelView(PoiPanelView(activity))
        activity.getPoiPanelView().show(tag,
          poiObject, title, mode, "SET_LOCATION")
        activity.getPoiPanelView().getMapLocationPanel().setLocation("MapLocationPanelView", posLat, posLng, "SET_LOCATION", mode)
        activity.showView(activity.getPoiPanelView().getView())
      }
    }
  }

  private fun onMapSelectClick(view: View) {
    // Without a current location the map selection opens at fixed fallback coordinates.
    val posLat = activity.getCurrentLocation()?.latitude ?: 22.297897
    val posLng = activity.getCurrentLocation()?.longitude ?: 114.172774

    val title = activity.getString(R.string.poi_location_set_location_title)
    val poiObject = JSONObject()
    poiObject.put("LAT", posLat)
    poiObject.put("LON", posLng)
    poiObject.put("DISPLAY_NAME", "")

    activity.setPoiPanelView(PoiPanelView(activity))
    activity.getPoiPanelView().showMapSelection(tag, poiObject, title, mode, "SET_LOCATION", false)
    activity.showView(activity.getPoiPanelView().getView())
  }

  /**
   * Runs on the thread started by searchBusStops. It finds stops on ROUTE_TYPE 1 or 2 routes whose
   * name in any language column contains keyword, one row per name and stop ID. Each stop is
   * appended to transportStops with the names of the routes serving it, and then updateBusResults
   * is posted to the UI thread.
   */
  private fun queryBusStops(keyword: String) {
    val tempShortNameName =
      when {
        Main.getLanguage() == "EN" -> "STOP_NAMEE"
        Main.getLanguage() == "SC" -> "STOP_NAMES"
        else -> "STOP_NAMEC"
      }
    val stopName =
      if (AppHelper.isEnglish(keyword)) {
        "STOP_NAMEE"
      } else {
        tempShortNameName
      }

    // The display column follows the language or English input, but matching runs on all three
    // name columns, so a stop can be found by a name in another language.
    val query = "SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, B." + stopName + " NAME, C.LAT, C.LON, A.ROUTE_TYPE " +
      "FROM TROUTE A, TRSTOP B, TSTOP C " +
      "WHERE A.ROUTE_TYPE IN (1,2) AND (B.STOP_NAMEC LIKE ? OR B.STOP_NAMES LIKE ? OR B.STOP_NAMEE LIKE ?) " +
      "AND A.ROUTE_ID=B.ROUTE_ID AND B.STOP_ID=C.STOP_ID " +
      "GROUP BY B." + stopName + ",B.STOP_ID " +
      "ORDER BY B." + stopName + ",B.STOP_ID"

    val params = arrayListOf(
      hashMapOf('s' to "%$keyword%"),
      hashMapOf('s' to "%$keyword%"),
      hashMapOf('s' to "%$keyword%"),
    )
    val tempRows = AppHelper.queryDb(query, params, Main.getDatabase()!!)

    val shortNameName =
      when {
        Main.getLanguage() == "EN" -> "ROUTE_NAMEE"
        Main.getLanguage() == "SC" -> "ROUTE_NAMES"
        else -> "ROUTE_NAMEC"
      }

    // at most 20 stops in total, rail stations included
    var limit = 20 - transportStops.size
    // With 5 rail entries the limit starts at 15: 40 rows add 15 stops and 8 rows add 8. More than
    // 20 rail entries give a negative limit, and the loop adds nothing.
    if(tempRows.size <= limit) {
      limit = tempRows.size
    }
    for (i in 0 until limit) {
      val routeId = AppHelper.getValue(tempRows, i, "ROUTE_ID")!!
      val routeSeq = AppHelper.getValue(tempRows, i, "ROUTE_SEQ")!!
      val stopSeq = AppHelper.getValue(tempRows, i, "STOP_SEQ")!!
      val stopId = AppHelper.getValue(tempRows, i, "STOP_ID")!!
      val systemName = AppHelper.getValue(tempRows, i, "NAME")!!
      val lat = AppHelper.getValue(tempRows, i, "LAT")!!.toDouble()
      val lon = AppHelper.getValue(tempRows, i, "LON")!!.toDouble()
      val routeType = AppHelper.getValue(tempRows, i, "ROUTE_TYPE")!!

      // Lists the route names that serve the stop, with ROUTE_NUMBER cast to integer so that 2
      // sorts before 10.
      val routeNumberQry = "SELECT DISTINCT " + shortNameName + " NAME FROM TROUTE A, TRSTOP B WHERE B.STOP_ID = ? AND A.ROUTE_ID = B.ROUTE_ID " +
        "ORDER BY ROUTE_PREFIX, CAST(ROUTE_NUMBER AS INTEGER), ROUTE_SUFFIX, DISTRICT, " + shortNameName + ", SPECIAL_TYPE"
      val routeParams = arrayListOf(hashMapOf('l' to stopId))
      val tempRowsStop = AppHelper.queryDb(routeNumberQry, routeParams, Main.getDatabase()!!)

      var routeNumbers = ""
      for(k in 0 until tempRowsStop.size) {
        val name = AppHelper.getValue(tempRowsStop, k, "NAME")!!
        routeNumbers += "$name, "
      }
      // dropLast(2) removes the final comma and space; with no routes the empty string stays
      // empty.
      routeNumbers = routeNumbers.dropLast(2)
      transportStops.add(
        TransportStop(
          "Bus", routeId, routeSeq, stopSeq, stopId,
          systemName, lat, lon, routeType, 
          routeNumbers, "", "", "", ""
        )
      )
      AppHelper.log(tag, "Transport List add bus " + systemName + " | " + transportStops)
    }
    activity.runOnUiThread {
      updateBusResults()
    }
  }

  /**
   * Runs on the UI thread after the bus query. It rebuilds busStops from the first three
   * transportStops and shows the expand button only when more exist; an empty list hides the whole
   * section.
   */
  private fun updateBusResults() {
    busStops.clear()
    mainLayout.quickSearchBusSearchStatusLabel.visibility = View.GONE
    if (transportStops.size == 0){
      mainLayout.quickSearchBusSearchStatusLabel.visibility = View.VISIBLE
      mainLayout.quickSearchBusSearchExpandButton.visibility = View.GONE
      mainLayout.quickSearchBusSearchContent.visibility = View.GONE
    } else {
      AppHelper.recordAction("QUICK_SEARCH_BUS&input=" + inputText)
      AppHelper.log(tag, "recordAction [bus] input: " + inputText)

      mainLayout.quickSearchBusSearchExpandButton.visibility = View.VISIBLE
      if(transportStops.size <= 3) {
        mainLayout.quickSearchBusSearchExpandButton.visibility = View.GONE
        for (i in 0 until transportStops.size) {
          busStops.add(transportStops[i])
        }
      }else{
        for (i in 0 .. 2) {
          busStops.add(transportStops[i])
        }
      }
    }
    transportAdapter.l()
  }

  /**
   * Handles a tap on the current location row in one of three ways, by mode. Origin or destination
   * closes and sets the point; bookmark-setting modes open a SET_LOCATION panel; any other mode
   * opens a QUICK_DIRECT panel in Location mode. An empty cName falls back to the localized
   * my-location text.
   */
  private fun handleCurrentLocationClick(lat: Double, lng: Double, cName: String, fromView: String, view: View) {
    if(mode == "set_ori" || mode == "set_dest") {
      close()
      setLocation(mode, lat, lng, cName)
    } else if (mode == "set_bm_home" || mode == "set_bm_office") {
      val name = if (cName == "") activity.getString(R.string.poi_dialog_my_loc_tv) else cName
      val title = if(mode == "set_bm_home") activity.getString(R.string.new_quick_search_home_set) else activity.getString(R.string.new_quick_search_office_set)
      val poiObject = JSONObject()
      poiObject.put("LAT", lat)
      poiObject.put("LON", lng)
      poiObject.put("DISPLAY_NAME", name)

      activity.setPoiPanelView(PoiPanelView(activity))
      activity.getPoiPanelView().show(tag,
        poiObject, title, mode, "SET_LOCATION")
      activity.showView(activity.getPoiPanelView().getView())
    }else{
      val title = if (cName == "") activity.getString(R.string.poi_dialog_my_loc_tv) else cName
      val poiObject = JSONObject()
      poiObject.put("LAT", lat)
      poiObject.put("LON", lng)
      poiObject.put("DISPLAY_NAME", title)
      activity.setPoiPanelView(PoiPanelView(activity))
      activity.getPoiPanelView().show(tag,
        poiObject, title, "Location", "QUICK_DIRECT")
      activity.showView(activity.getPoiPanelView().getView())

      AppHelper.log(tag,"recordAction [quick_search_current_Location_label] fromView: "+fromView)
    }
  }

  /**
   * Opens system location settings, then closes the quick search.
   */
  private fun onLocationSettingsClick(view: View) {
    activity.openLocationSettings()
    close()
  }

  // UI builders

  private fun showKeywordResults(tempSearchList: ArrayList<LocationItem>) {
    // merge new results, skipping duplicate names
    for (i in 0 until tempSearchList.size) {
      // The first item is always added; each later one is added only when no earlier item has the
      // same name. Names X, Y, X, Z leave X, Y, Z.
      if (i == 0) {
        keywordResults.add(tempSearchList[i])
      } else {
        var flag = false
        for (j in 0 until keywordResults.size) {
          if (keywordResults[j].name == tempSearchList[i].name) {
            flag = true
          }
        }
        if (flag == false) {
          keywordResults.add(tempSearchList[i])
        }
      }
    }
    if (keywordResults.isEmpty()) {
      mainLayout.quickSearchNewKeywordSearchContent.visibility = View.GONE
    } else {
      // Up to three results all go into keywordItems with no expand button; more than three put
      // the first three there and show the button.
      if (keywordResults.size <= 3) {
        mainLayout.quickSearchNewKeywordSearchContent.visibility = View.VISIBLE
        for (i in 0 until keywordResults.size) {
          keywordItems.add(keywordResults.get(i))
        }
        mainLayout.quickSearchNewKeywordSearchExpandButton.visibility = View.GONE
      } else {
        mainLayout.quickSearchNewKeywordSearchContent.visibility = View.VISIBLE
        for (i in 0 .. 2) {
          keywordItems.add(keywordResults.get(i))
        }
        mainLayout.quickSearchNewKeywordSearchExpandButton.visibility = View.VISIBLE
      }
    }
    mainLayout.quickSearchNewKeywordSearchStatusLabel.visibility = View.GONE
    mainLayout.quickSearchNewKeywordSearchList.visibility = View.VISIBLE
    keywordAdapter.l()
  }

  /**
   * Shows the no-result label and hides the keyword section.
   */
  private fun showNoKeywordResult() {
    mainLayout.quickSearchNewKeywordSearchStatusLabel.visibility = View.VISIBLE
    mainLayout.quickSearchNewKeywordSearchStatusLabel.text = activity.getString(R.string.general_no_result)
    mainLayout.quickSearchNewKeywordSearchContent.visibility = View.GONE
    keywordAdapter.l()
  }
}
