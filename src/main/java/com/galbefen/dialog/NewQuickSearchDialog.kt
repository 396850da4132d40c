/*
 * Drives a quick-search bottom sheet: init inflates it, binds its views and gives each result
 * section an adapter, and buildDialog(...) runs on every showing to prefill the field, resolve the
 * current-location label over the API, reload bookmarks and history, then style and show the
 * sheet. Search methods fill separate sections: routes via temporary tables, bus stops on a worker
 * thread, MTR and light rail stops, and keyword and location results parsed from JSON text that
 * callers supply. Adapters keep the list objects they were built with, so every list is changed in
 * place before notifyDataSetChanged. Taps branch on fromView: route search writes an origin or
 * destination into the activity, and other views open a RouteLauncher.
 */
package com.galbefen.dialog

import android.graphics.Color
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
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.galbefen.AppHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.bookmark2.BookmarkAdapter
import adapter.BusSearchAdapter
import adapter.HistoryAdapter
import adapter.RailStopAdapter
import adapter.RouteAdapter
import api.ApiClient
import api.ApiRequest
import databinding.NewQuickSearchDialogBinding
import model.BusStopItem
import model.KeywordEntry
import model.RailStopItem
import model.RouteStop
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import popup.RouteLauncher
import tf.e0_2
import tf.j1_2
import tf.o0_2
import java.net.URLEncoder

/**
 * Not a Dialog itself: it owns one BottomSheetDialog, built in init and kept for the object's
 * whole life. Callers construct it once with the MainActivity and then call buildDialog(fromView,
 * text) for each showing. The tap handlers and search sections read fromView, which stays an empty
 * string until that first call.
 */
class NewQuickSearchDialog(context: MainActivity)
{
    /**
     * Every string resource, system service, database-backed flag and origin/destination setter
     * used in this class is reached through this activity, the same object passed to the
     * constructor.
     */
    var activity: MainActivity = context
    /**
     * Prefix for every AppHelper.log line written by this class.
     */
    val tag = "newQuickSearchDialog"

    // Layout inflater
    private val inflater = LayoutInflater.from(context)
    
    // Coroutine scopes
    private val mainScope = e0_2.a(j1_2.b(null).plus(o0_2.c()))
    private val ioScope = e0_2.a(j1_2.b(null).plus(o0_2.b()))

    private val screenSize = AppHelper.getScreenSize(Main.getThemeMode(), Main.getThemeStyle())
    /**
     * Screen density. applyTextLabels uses it to turn the pixel size of a font dimension back into
     * an sp value for the current-location label.
     */
    val density = activity.getResources().getDisplayMetrics().density

    // Color
    private var busStopsLabelColor: String = ""
    /**
     * Both colors are chosen in init from the theme mode and injected as HTML font colors into the
     * prompt that buildDialog shows when location is on but no position is known. They are empty
     * strings until init sets them.
     */
    private var busStopsHighlightColor: String = ""

    /**
     * Created first in init. bindViews looks up every view through this dialog, so the dialog must
     * exist and have its content view set before bindViews runs.
     */
    private lateinit var dialog: BottomSheetDialog
    private lateinit var behavior: BottomSheetBehavior<*>

    /**
     * Trimmed copy of the field text, written by the watcher's onTextChanged. The bus show-more
     * button and the bus recordAction read it when they run, so they see whatever is typed at that
     * moment, which may differ from the keyword behind the shown results. searchMtrLrt,
     * searchKeyword and searchLocation take a parameter with the same name that shadows this
     * field.
     */
    var searchText = ""
    private var osmResults: JSONArray = JSONArray()
    private var tdResults: JSONArray = JSONArray()
    /**
     * Backing list of routeAdapter. buildDialog clears it and adds the searchRoutes results into
     * the same object. Assigning a new list to this field would leave the adapter showing the old
     * one.
     */
    private var routeList: ArrayList<RouteStop> = ArrayList()

    private val AlphaNumRegex = Regex("^[A-Za-z0-9].*")
    /**
     * locationList holds every entry parsed by searchLocation. locationSearchList is the list
     * given to locationAdapter and holds at most the first three of them. The show-more button
     * passes the full locationList to the list dialog.
     */
    var locationList: ArrayList<KeywordEntry> = ArrayList()
    var locationSearchList: ArrayList<KeywordEntry> = ArrayList()

    // Keyword search cache & list
    private var keywordCache = LinkedHashMap<String, ArrayList<KeywordEntry>>()
    /**
     * Merged keyword results from the latest searchKeyword call, with duplicate names removed.
     * newKeywordList holds the first three for newKeywordAdapter, and the show-more button passes
     * this full list.
     */
    var keywordSearchList = ArrayList<KeywordEntry>()
    var newKeywordList = ArrayList<KeywordEntry>()

    // Bus search list
    private var busSearchList = ArrayList<BusStopItem>()
    private var busDisplayList = ArrayList<BusStopItem>()

    // Rail search list
    private var railStopList = ArrayList<RailStopItem>()
    /**
     * railStopList receives every MTR and light rail hit from searchMtrLrt. This list, which
     * railAdapter displays, receives at most the first three of them.
     */
    private var railDisplayList = ArrayList<RailStopItem>()

    // Data lists
    private var bookmarkList = ArrayList<KeywordEntry>()
    /**
     * Keywords loaded by loadHistory, newest first, and shown by historyAdapter. The list is
     * cleared and refilled on every load.
     */
    private var historyList = ArrayList<String>()

    /**
     * Every view below is lateinit and assigned in bindViews, so reading one before bindViews runs
     * throws UninitializedPropertyAccessException. The fields ending in Cd are section title
     * containers. applyTextLabels gives them content descriptions, and they are hidden together
     * with their sections.
     */
    private lateinit var dialogView: LinearLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var currentLocationTitleView: FrameLayout
    private lateinit var bookmarkTitleView: FrameLayout
    private lateinit var historyTitleView: FrameLayout
    private lateinit var newKeywordTitleView: FrameLayout
    private lateinit var busTitleView: FrameLayout
    private lateinit var mtrLrtTitleView: FrameLayout
    private lateinit var keywordTitleView: FrameLayout
    private lateinit var routeTitleView: FrameLayout
    private lateinit var currentLocationView: LinearLayout
    private lateinit var bookmarkView: LinearLayout
    private lateinit var historyView: LinearLayout
    private lateinit var newKeywordView: LinearLayout
    private lateinit var busSearchView: LinearLayout
    private lateinit var mtrLrtSearchView: LinearLayout
    private lateinit var keywordView: LinearLayout
    private lateinit var routeView: LinearLayout
    private lateinit var currentLocationTitle: TextView
    private lateinit var bookmarkTitle: TextView
    private lateinit var historyTitle: TextView
    private lateinit var newKeywordTitle: TextView
    private lateinit var busTitle: TextView
    private lateinit var mtrLrtTitle: TextView
    private lateinit var keywordTitle: TextView
    private lateinit var routeTitle: TextView
    private lateinit var newKeywordStatusLabel: TextView
    private lateinit var bookmarkStatusLabel: TextView
    private lateinit var historyStatusLabel: TextView
    private lateinit var busStatusLabel: TextView
    private lateinit var keywordStatusLabel: TextView
    private lateinit var mtrLrtStatusLabel: TextView
    private lateinit var bookmarkRecycleView: RecyclerView
    private lateinit var historyRecycleView: RecyclerView
    private lateinit var newKeywordRecycleView: RecyclerView
    private lateinit var busRecycleView: RecyclerView
    private lateinit var mtrLrtRecycleView: RecyclerView
    private lateinit var keywordRecycleView: RecyclerView
    private lateinit var routeRecycleView: RecyclerView
    private lateinit var newKeywordShowMore: TextView
    private lateinit var busShowMore: TextView
    private lateinit var mtrLrtShowMore: TextView
    private lateinit var keywordShowMore: TextView
    private lateinit var searchField: EditText
    private lateinit var currentLocationImg: ImageView
    private lateinit var backBtn: LinearLayout
    private lateinit var currentLocationLabel: TextView
    private lateinit var nullView: LinearLayout
    private lateinit var keywordListView: RelativeLayout
    private lateinit var keywordResultView: LinearLayout
    private lateinit var fieldClearView: LinearLayout
    private lateinit var expandView: LinearLayout
    private lateinit var contentView: LinearLayout
    private lateinit var fieldView: LinearLayout
    private lateinit var fieldIconImg: ImageView
    private lateinit var backView: ImageView
    private lateinit var copyrightLabel: TextView
    private lateinit var currentLocationTitleCd: FrameLayout
    private lateinit var bookmarkTitleCd: FrameLayout
    private lateinit var historyTitleCd: FrameLayout
    private lateinit var newKeywordTitleCd: FrameLayout
    private lateinit var busTitleCd: FrameLayout
    private lateinit var mtrLrtTitleCd: FrameLayout
    private lateinit var keywordTitleCd: FrameLayout
    private lateinit var routeTitleCd: FrameLayout
    private lateinit var topView: LinearLayout
    private lateinit var currentLocationRL: RelativeLayout
    private lateinit var keywordRL: RelativeLayout

    /**
     * Names the screen that opened the sheet and is set by buildDialog. Each tap handler checks
     * it. "routeSearchView" writes the picked place into the activity as origin or destination.
     * "xbi2ContentView" trims the launcher actions by the selected point type. Any other value
     * gets the default action list.
     */
    private var fromView: String = ""

    /**
     * Keyword behind the current keyword results. searchKeyword sets it only after a response
     * parses. Bus and rail taps, recordAction strings and the show-more headers read it, so they
     * can carry the previous keyword until a new keyword response arrives.
     */
    var lastKeyword: String = ""

    /**
     * Time of the last text change in milliseconds since the epoch, written in onTextChanged.
     */
    var lastTypeTime = 0L
    /**
     * The last runnable created by the watcher. cancelPendingSearch removes it from mainHandler's
     * queue if it is still queued there.
     */
    private var textChangeRunnable: Runnable? = null
    /**
     * The watcher currently attached to searchField. buildDialog removes it before adding a new
     * one. Without that step, every showing would add another listener and each edit would fire
     * all of them.
     */
    private var searchWatcher: TextWatcher? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Grouping lists built in init so that setupExpandView and applyTextLabels can style whole
     * sets of views in one loop each.
     */
    private lateinit var titleList: ArrayList<FrameLayout>
    private lateinit var listViewList: ArrayList<LinearLayout>
    private lateinit var titleTvList: ArrayList<TextView>
    private lateinit var noResultTvList: ArrayList<TextView>
    private lateinit var pLabelList: ArrayList<TextView>

    /**
     * Handles that cancelOsmRequest and cancelTdRequest act on. The ?. calls in those methods skip
     * any handle that is null.
     */
    private var osmApiThread: Thread? = null
    private var osmApiRequest: ApiRequest? = null
    private var tdApiThread: Thread? = null
    private var tdApiRequest: ApiRequest? = null

    // Adapters
    private lateinit var bookmarkAdapter: BookmarkAdapter
    /**
     * Each adapter is built in init around one of the list fields above and keeps that list
     * object. Results reach the screen only when that same list is cleared and refilled and
     * notifyDataSetChanged is called afterwards.
     */
    private lateinit var historyAdapter: HistoryAdapter
    lateinit var routeAdapter: RouteAdapter
    private lateinit var locationAdapter: BookmarkAdapter
    private lateinit var newKeywordAdapter: BookmarkAdapter
    private lateinit var busAdapter: BusSearchAdapter
    private lateinit var railAdapter: RailStopAdapter

    // Initialization
    init {

        // The dialog and its behavior are created before anything else, because bindViews and the
        // height setup below read views through the dialog.
        dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogStyle)
        behavior = dialog.behavior
        val binding = NewQuickSearchDialogBinding.inflate(inflater)
        val view = binding.newQuickSearchDialog
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        
        // Must come after setContentView, since every lookup in bindViews goes through
        // dialog.findViewById. It must also come before any view access below.
        bindViews()
        
        // 初始化对话框参数
        dialogView.layoutParams.height = Main.getScreenHeight()
        // Clears the window's own background so that only the layout's backgrounds are drawn.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        
        // layoutParams.height is in pixels, so on API 30 and later the sheet is 200 px shorter
        // than Main.getScreenHeight(). A reported height of 2400 gives 2200.
        if (Build.VERSION.SDK_INT >= 30) {
            dialogView.layoutParams.height = Main.getScreenHeight() - 200
        }
        
        // 设置触摸监听器
        scrollView.setOnTouchListener { v, event -> onScrollViewTouch(v, event) }

        // titleTvList, titleList and listViewList name the same eight sections in the same order:
        // current location, bookmark, history, route, keyword, bus, rail and other search.
        titleTvList = arrayListOf<TextView>(
            currentLocationTitle,
            bookmarkTitle,
            historyTitle,
            routeTitle,
            newKeywordTitle,
            busTitle,
            mtrLrtTitle,
            keywordTitle
        )
        titleList = arrayListOf<FrameLayout>(
            currentLocationTitleView,
            bookmarkTitleView,
            historyTitleView,
            routeTitleView,
            newKeywordTitleView,
            busTitleView,
            mtrLrtTitleView,
            keywordTitleView
        )
        listViewList = arrayListOf<LinearLayout>(
            currentLocationView,
            bookmarkView,
            historyView,
            routeView,
            newKeywordView,
            busSearchView,
            mtrLrtSearchView,
            keywordView
        )
        // Six no-result labels. applyTextLabels gives all of them the same no-result text and a
        // bold typeface.
        noResultTvList = arrayListOf<TextView>(
            newKeywordStatusLabel,
            bookmarkStatusLabel,
            historyStatusLabel,
            busStatusLabel,
            mtrLrtStatusLabel,
            keywordStatusLabel
        )
        // Show-more labels that applyTextLabels relabels and restyles in one loop.
        pLabelList = arrayListOf<TextView>(
            newKeywordShowMore,
            busShowMore,
            keywordShowMore,
            mtrLrtShowMore,
            newKeywordShowMore
        )
        
        // 初始化主题颜色  
        if (Main.getThemeMode() == 0) {
            // Theme mode 0 gets one label color and every other mode gets another. The highlight
            // color is the same in both cases.
            busStopsLabelColor = "#4A4A4A"
            busStopsHighlightColor = "#008CDB"
        } else {
            busStopsLabelColor = "#A7ACAE"
            busStopsHighlightColor = "#008CDB"
        }
        
        // Bookmark taps go to openLocationResult, which resolves a location name before opening
        // the launcher.
        bookmarkAdapter = BookmarkAdapter(activity, bookmarkList, fun(f) {openLocationResult(f)})
        bookmarkRecycleView.adapter = bookmarkAdapter
        val bookmarkLayoutManager = LinearLayoutManager(activity)
        bookmarkRecycleView.setLayoutManager(bookmarkLayoutManager)
        
        // A history tap copies the keyword into the search field, provided fillSearchField allows
        // it, and that in turn fires the text watcher.
        historyAdapter = HistoryAdapter(activity, historyList, fun(s) {fillSearchField(s)})
        historyRecycleView.adapter = historyAdapter
        val historyLayoutManager = LinearLayoutManager(activity)
        historyRecycleView.setLayoutManager(historyLayoutManager)
        // Pressing on the history list closes the soft keyboard. The handler returns false, so
        // list items still receive their clicks.
        historyRecycleView.setOnTouchListener { v, event -> onHistoryListTouch(v, event) }
        
        // No click callback is passed to the route adapter here.
        routeAdapter = RouteAdapter(activity, routeList)
        routeRecycleView.adapter = routeAdapter
        val linearLayoutManager1 = LinearLayoutManager(activity)
        routeRecycleView.setLayoutManager(linearLayoutManager1)
        
        // locationAdapter shows the other-search location results held in locationSearchList. On a
        // tap, both lastKeyword and the place name are URL-encoded as UTF-8 before going into the
        // recordAction string, so a name such as "Main St" is sent as "Main+St".
        locationAdapter = BookmarkAdapter(activity, locationSearchList, fun(searchList) {
            openSearchItem(searchList)
            val loc = URLEncoder.encode(searchList.name.toString(), "utf-8")
            AppHelper.recordAction("QUICK_SEARCH_POPUP_LOC&input=${URLEncoder.encode(lastKeyword, "utf-8")}&loc=$loc")
            AppHelper.log(tag, "recordAction [searchDataItemClicked-longPressDialogIsShowing-oldKeyWord] input: $lastKeyword loc: ${searchList.name} | $loc")
        })
        // Despite its name, keywordRecycleView displays the location results held by
        // locationAdapter.
        keywordRecycleView.adapter = locationAdapter
        keywordShowMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onKeywordShowMoreClick(v)
            }
        })
        // Both branches must assign newKeywordAdapter, because updateNewKeywordResults and
        // showNewKeywordNoResult call notifyDataSetChanged on it. When keyword search is disabled,
        // the adapter is built on a separate empty list, so later changes to newKeywordList never
        // reach it, and the section container keywordRL is hidden.
        if (Main.isKeywordSearchEnabled()) {
            newKeywordAdapter = BookmarkAdapter(activity, newKeywordList, fun(searchList) {
                openSearchItem(searchList)
                val loc = URLEncoder.encode(searchList.name.toString(), "utf-8")
                AppHelper.recordAction("QUICK_SEARCH_POPUP_KEYWORD&input=$lastKeyword&loc=$loc")
                AppHelper.log(tag, "recordAction [searchDataItemClicked-longPressDialogIsShowing-keyword] input: $lastKeyword loc: ${searchList.name} | $loc")
            })
            newKeywordRecycleView.adapter = newKeywordAdapter
            newKeywordShowMore.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onNewKeywordShowMoreClick(v)
                }
            })
        } else {
            keywordRL.setVisibility(View.GONE)
            val emptyL = ArrayList<KeywordEntry>()
            newKeywordAdapter = BookmarkAdapter(activity, emptyL) { }
        }
        
        // busAdapter is given busSearchList, so that is the list whose contents appear. The
        // callback reads lastKeyword when the item is tapped, not when the adapter is built.
        busAdapter = BusSearchAdapter(activity, busSearchList, fun(m) {openBusSearchResult(m, lastKeyword)})
        busRecycleView.adapter = busAdapter
        busRecycleView.canScrollVertically(0)
        busRecycleView.canScrollHorizontally(0)
        busShowMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBusShowMoreClick(v)
            }
        })
        
        // railAdapter displays railDisplayList, the subset of at most three items. The full list
        // stays in railStopList for show-more.
        railAdapter = RailStopAdapter(activity, railDisplayList, fun(p) {openRailStopResult(p, lastKeyword)})
        mtrLrtRecycleView.adapter = railAdapter
        mtrLrtShowMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onMtrLrtShowMoreClick(v)
            }
        })
    }

    /**
     * While the finger moves, or when the gesture is cancelled, the event is relabelled as
     * ACTION_MOVE and the parent is asked to stop intercepting. ViewGroup passes that request on
     * to its own ancestors, so containers above, the sheet included, do not take over the drag.
     * Returning false leaves the event to the scroll view's own scrolling.
     */
    private fun onScrollViewTouch(v: View, e: MotionEvent): Boolean {
        if ((e.getActionMasked() == MotionEvent.ACTION_MOVE) || (e.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            e.setAction(MotionEvent.ACTION_MOVE)
            v.getParent().requestDisallowInterceptTouchEvent(true)
            return false
        }
        return false
    }

    /**
     * Works like onScrollViewTouch but starts the request at the list's grandparent. A cancel is
     * rewritten to a move, so the list treats it as continued movement rather than the end of the
     * gesture.
     */
    private fun onKeywordScrollTouch(v: View, e: MotionEvent): Boolean {
        if ((e.getActionMasked() == MotionEvent.ACTION_MOVE) || (e.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            e.setAction(MotionEvent.ACTION_MOVE)
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true)
        }
        return false
    }

    /**
     * The soft keyboard is hidden on the first touch; "input_method" is the value of
     * Context.INPUT_METHOD_SERVICE. Returning false lets the list handle the touch normally.
     */
    private fun onHistoryListTouch(v: View, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            val imm = activity.getSystemService("input_method") as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        return false
    }

    private fun onBusListTouch(v: View, e: MotionEvent): Boolean {
        if ((e.getActionMasked() == MotionEvent.ACTION_MOVE) || (e.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            e.setAction(MotionEvent.ACTION_MOVE)
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true)
        }
        return false
    }

    /**
     * Passes every location result, not only the three on screen, to the shared list dialog,
     * together with the "Old Keyword" header and lastKeyword.
     */
    private fun onKeywordShowMoreClick(v: View) {
        val array = JSONArray()
        
        for (item in locationList) {
            array.put(item)
        }
        activity.getSearchListDialog().showList(fromView, array, "Old Keyword", lastKeyword)
    }

    private fun onNullViewTouch(v: View, e: MotionEvent): Boolean {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            val imm = activity.getSystemService("input_method") as InputMethodManager
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
        }
        return false
    }

    /**
     * Same as the location show-more, but it passes the full merged keyword list under the
     * "Keyword" header.
     */
    private fun onNewKeywordShowMoreClick(v: View) {
        val array = JSONArray()
        for (item in keywordSearchList) {
            array.put(item)
        }
        activity.getSearchListDialog().showList(fromView,array, "Keyword", lastKeyword)
    }

    private fun onKeywordViewTouch(v: View, e: MotionEvent): Boolean {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            val imm = activity.getSystemService("input_method") as InputMethodManager
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
        }
        return false
    }

    /**
     * showBusList is called with the current field text from searchText and an empty final
     * argument.
     */
    private fun onBusShowMoreClick(v: View) {
        val array = JSONArray()
        for (item in busSearchList) {
            array.put(item)
        }
        activity.getSearchListDialog().showBusList(fromView, searchText, "Bus Search", "")
    }

    private fun onRouteListTouch(v: View, e: MotionEvent): Boolean {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            val imm = activity.getSystemService("input_method") as InputMethodManager
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
        }
        return false
    }

    /**
     * Passes every rail hit in railStopList, including those beyond the first three, with an empty
     * keyword.
     */
    private fun onMtrLrtShowMoreClick(v: View) {
        val array = JSONArray()
        for (item in railStopList) {
            array.put(item)
        }
        activity.getSearchListDialog().showList(fromView, array, "Rail Stop", "")
    }

    /**
     * SHOW_IMPLICIT only asks for the keyboard as an implicit request. buildDialog posts this call
     * 500 ms after show() and requestFocus() on the field.
     */
    private fun showKeyboard() {
        
        val imm = activity.getSystemService("input_method") as InputMethodManager
        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Closes the sheet and makes the activity's main layout the main view again. It is wired to
     * backBtn, which buildDialog makes visible only for route search.
     */
    private fun onBackClick(v: View) {
        dialog.dismiss()
        activity.setMainView(activity.getHomeController().getMainLayout())
    }

    /**
     * Receives the coordinates captured when the sheet was built and the name resolved by the
     * getPoiByLoc callback, which is empty until that response arrives. The fromView parameter
     * shadows the field, but buildDialog passes the same value.
     */
    private fun onCurrentLocationClick(
        fromView: String,
        lat: Double,
        lng: Double,
        cName: String,
        v: View
    ) {
        
        // In route search, point type "S" stores the place as origin and "E" stores it as
        // destination. POI type and id are set to empty strings, then the home view is restored
        // and the sheet is closed. Any other point type changes nothing and leaves the sheet open.
        if ((fromView == "routeSearchView")) {
            val searchMode = activity.getRouteSearchPointType()
            if ((searchMode == "S")) {
                activity.setOriginLat(lat)
                activity.setOriginLon(lng)
                activity.setOriginName(cName)
                activity.setOriginPoiType("")
                activity.setOriginPoiId("")
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            } else if ((searchMode == "E")) {
                activity.setDestLat(lat)
                activity.setDestLon(lng)
                activity.setDestName(cName)
                activity.setDestPoiType("")
                activity.setDestPoiId("")
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            }
        } else {
            // Outside route search, the current location opens a RouteLauncher. From
            // xbi2ContentView the action list depends on the selected point: point type "D" drops
            // route search and keeps set-origin, and any other type does the reverse. Both lists
            // keep BOOKMARK, MAP_LOC and STREET_VIEW.
            val launcher = RouteLauncher(activity)
            val data = JSONObject()
            data.put("LAT", lat)
            data.put("LON", lng)
            data.put("LOC_NAME", cName)
            data.put("TYPE", "QUICK_SEARCH")
            var actions: ArrayList<String> = arrayListOf("ROUTE_SEARCH", "SET_ORIGIN","BOOKMARK","STREET_VIEW", "MAP_LOC")
            if((fromView == "xbi2ContentView")) {
                if(activity.getXbi2Fragment().getSelectedLocation().getPointType() == "D") {
                    actions = arrayListOf("SET_ORIGIN", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
                } else {
                    actions = arrayListOf("ROUTE_SEARCH", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
                }
            }
            AppHelper.log(tag, "recordAction [quick_search_current_Location_label] fromView: $fromView")
            launcher.show(fromView, actions, data)
        }
    }

    /**
     * Wrapper so that theme colors are always looked up with this dialog's activity.
     */
    fun getThemeColor(arg: Int): Int {
        return AppHelper.getThemeColor(activity, arg)
    }

    /**
     * Uses the same origin/destination branching as the other tap handlers. Elsewhere, the global
     * long-press flag makes taps alternate. A tap with the flag clear sets it, opens the launcher
     * and clears it again after 1000 ms. A tap while the flag is set only clears it and opens
     * nothing, so a second tap within a second of the first is swallowed.
     */
    private fun openBusSearchResult(m: BusStopItem, keyword: String) {
        if ((fromView == "routeSearchView")) {
            val searchMode = activity.getRouteSearchPointType()
            if ((searchMode == "S")) {
                activity.setOriginLat(m.lat)
                activity.setOriginLon(m.lon)
                activity.setOriginName(m.name)
                activity.setOriginPoiType("")
                activity.setOriginPoiId("")
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            } else if ((searchMode == "E")) {
                activity.setDestLat(m.lat)
                activity.setDestLon(m.lon)
                activity.setDestName(m.name)
                activity.setDestPoiType("")
                activity.setDestPoiId("")
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            }
        } else {
            if (Main.isLongPressDialogShowing()) {
                Main.setLongPressDialogShowing(false)
            } else {
                Main.setLongPressDialogShowing(true)
                val launcher = RouteLauncher(activity)
                val data = JSONObject()
                data.put("LAT", m.lat)
                data.put("LON", m.lon)
                data.put("LOC_NAME", m.name)
                data.put("STOP_ID", m.stopId)
                data.put("ROUTE_TYPE", m.routeType)
                data.put("TYPE", "QUICK_SEARCH")
                var actions: ArrayList<String> = arrayListOf("ROUTE_SEARCH","SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC")
                if(fromView == "xbi2ContentView") {
                    AppHelper.log(tag, "NQSD>>>>> 2 " + activity.getXbi2Fragment().getSelectedLocation().getPointType())
                    if(activity.getXbi2Fragment().getSelectedLocation().getPointType() == "D") {
                        actions = arrayListOf("SET_ORIGIN", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
                    } else {
                        actions = arrayListOf("ROUTE_SEARCH", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
                    }
                }
                
                var mtrlStopName = URLEncoder.encode( m.name, "utf-8")
                var rType = ""
                // Route type "1" is logged as BUS and "2" as GMB; any other value leaves rtype
                // empty. The keyword goes into the string as given, while the stop name is
                // URL-encoded.
                if(m.routeType == "1") {
                    rType = "BUS"
                } else if(m.routeType == "2") {
                    rType = "GMB"
                }
                AppHelper.recordAction("QUICK_SEARCH_POPUP_BUS&input=$keyword&loc=$mtrlStopName&rtype=$rType")
                AppHelper.log(tag, "recordAction [busSearchDataItemClicked-longPressDialogIsShowing] input: $keyword | loc: ${m.name} - $mtrlStopName | rtype: $rType")
                launcher.show(fromView, actions, data)
                Handler(Looper.getMainLooper()).postDelayed(Runnable { dismissBookmarkPrompt() }, 1000)
            }
        }
        // Runs on every path, including route-search taps and swallowed taps. Both getters are
        // unwrapped with !!, so a null recorder or a null user database throws
        // NullPointerException here.
        val recordAction = Main.getUsageRecorder()!!
        val l = Main.getUserDb()!!
        recordAction.record(l, activity.getUsageRecord().recordId, 0)
    }

    /**
     * Posted 1000 ms after a bus tap opens the launcher. It clears the flag whether or not the
     * launcher is still open.
     */
    private fun dismissBookmarkPrompt() {
        Main.setLongPressDialogShowing(false)
    }

    /**
     * Public so that other code can close the sheet. Views and lists keep their state until the
     * next buildDialog.
     */
    fun dismissDialog() {
        dialog.dismiss()
    }

    /**
     * Refills bookmarkList from the local database with "0" as the bind value for type, most
     * recently edited first. Each entry is shown under its changedName alias with the bookmark
     * icon and type 'B'; displayName and type are only logged. Every column is unwrapped with !!,
     * so a null column throws NullPointerException, and a non-numeric lat or lon throws
     * NumberFormatException.
     */
    fun loadBookmarks() {
        bookmarkList.clear()
        // Load bookmark data
        var bookmarkData = AppHelper.queryLocalDb("SELECT * FROM e_bookmark WHERE type=? ORDER BY edit_date DESC", arrayListOf(hashMapOf(
            's' to "0"
        )))
        for (i in bookmarkData.indices) {
            val bookmarkName = AppHelper.getValue(bookmarkData, i, "displayName")!!
            val bLat = AppHelper.getValue(bookmarkData, i, "lat")!!.toDouble()
            val bLon = AppHelper.getValue(bookmarkData, i, "lon")!!.toDouble()
            val bType = AppHelper.getValue(bookmarkData, i, "type")!!.toInt()
            val bookmarkAlias = AppHelper.getValue(bookmarkData, i, "changedName")!!

            AppHelper.log(tag, "BOOKMARK >>>>" + bookmarkName + "||" + bLat + "||" + bLon + "||" + bType)
            bookmarkList.add(KeywordEntry(R.drawable.bookmark, true, bookmarkAlias, "", bLat, bLon, 0, 'B'))
        }

        // An empty result shows the no-result label. The adapter is notified in both branches,
        // because the list object was cleared in place.
        if(bookmarkList.size == 0) {
            bookmarkStatusLabel.text = activity.getString(R.string.general_no_result)
            bookmarkStatusLabel.visibility = View.VISIBLE
            bookmarkAdapter.notifyDataSetChanged()
        } else {
            bookmarkStatusLabel.visibility = View.GONE
            bookmarkAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Must be called on the UI thread, because it makes the bus section visible at once before
     * running the query on a new thread. Calls are never cancelled, so if two searches overlap,
     * the one that finishes last decides what is shown.
     */
    fun showBusSearch(keyword: String) {
        busSearchView.visibility = View.VISIBLE
        busTitleView.visibility = View.VISIBLE
        busTitleCd.visibility = View.VISIBLE

        Thread{ runBusSearch(keyword) }.start()
    }
    
    /**
     * Runs off the UI thread and touches no views until it posts back. The displayed column
     * follows the app language (EN, SC, otherwise the C column), but the keyword is matched
     * against all three name columns.
     */
    private fun runBusSearch(keyword: String) {
        val stopName = if (Main.getLanguage() == "EN") {
            "STOP_NAMEE"
        } else {
            if (Main.getLanguage() == "SC") {
                "STOP_NAMES"
            } else {
                "STOP_NAMEC"
            }
        }
    
        // English input always searches by the English stop name
        val stopName2 = if (AppHelper.isEnglish(keyword)) {
            "STOP_NAMEE"
        } else {
            stopName
        }

        // LIMIT 4 fetches one row more than the three that are shown, and that extra row decides
        // isShowMore below. Four rows give three items plus a show-more button; three or fewer
        // rows show all of them and hide the button. Grouping by name and stop ID gives one row
        // per stop even when several routes serve it.
        var query =
            "SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, B.$stopName2 NAME, C.LAT, C.LON, A.ROUTE_TYPE " +
            "FROM TROUTE A, TRSTOP B, TSTOP C " +
            "WHERE A.ROUTE_TYPE IN (1,2) " +
            "AND (B.STOP_NAMEC LIKE ? OR B.STOP_NAMES LIKE ? OR B.STOP_NAMEE LIKE ?) " +
            "AND A.ROUTE_ID=B.ROUTE_ID AND B.STOP_ID=C.STOP_ID " +

            "GROUP BY B.$stopName2,B.STOP_ID " +
            "ORDER BY B.$stopName2,B.STOP_ID LIMIT 4"

        // One bind value for each ? in the query, in order. Each wraps the keyword as %keyword%
        // for a substring match on one name column.
        val whereP = arrayListOf(
            hashMapOf(
                's' to "%$keyword%"
            ),
            hashMapOf(
                's' to "%$keyword%"
            ),
            hashMapOf(
                's' to "%$keyword%"
            )
        )
        // This runs on the worker thread started in showBusSearch. Rows are collected into a local
        // list here, which replaces busSearchList on the UI thread below.
        var busSearchResult = AppHelper.queryDb(query, whereP, Main.getTransportDb()!!)
        
        // Name column for the routes listed under each stop, chosen by language in the same way as
        // the stop name column.
        val routeName = if (Main.getLanguage() == "EN") {
            "ROUTE_NAMEE"
        } else {
            if (Main.getLanguage() == "SC") {
                "ROUTE_NAMES"
            } else {
                "ROUTE_NAMEC"
            }
        }
        
        val newBusList = ArrayList<BusStopItem>()
        var isShowMore = false
        
        var count = busSearchResult.size
        if (busSearchResult.size > 3) {
            isShowMore = true
            count = 3
        }

        // Each shown stop costs one more query, for the routes that serve it. Results are ordered
        // by prefix, then by numeric route number (the CAST makes 10 sort after 9), then suffix,
        // district, name and special type.
        for (i in 0 until count) {
            val routeId = AppHelper.getValue(busSearchResult, i, "ROUTE_ID")!!
            val routeSeq = AppHelper.getValue(busSearchResult, i, "ROUTE_SEQ")!!
            val stopSeq = AppHelper.getValue(busSearchResult, i, "STOP_SEQ")!!
            val stopId = AppHelper.getValue(busSearchResult, i, "STOP_ID")!!
            val name = AppHelper.getValue(busSearchResult, i, "NAME")!!
            val lat = AppHelper.getValue(busSearchResult, i, "LAT")!!.toDouble()
            val lng = AppHelper.getValue(busSearchResult, i, "LON")!!.toDouble()
            val rType = AppHelper.getValue(busSearchResult, i, "ROUTE_TYPE")!!

            // Stops of type 1 get the uppercased bus label in parentheses, and stops of type 2 get
            // the GMB label. Any other type keeps the plain name.
            var displayName = name
            if (rType == "1") {
                displayName = "$name(${activity.getString(R.string.transport_info_bus).uppercase()})"
            } else if (rType == "2") {
                displayName = "$name(${activity.getString(R.string.transport_GMB)})"
            }

            // Routes serving this stop
            val routeQuery = "SELECT DISTINCT $routeName NAME FROM TROUTE A, TRSTOP B WHERE B.STOP_ID = ? AND A.ROUTE_ID = B.ROUTE_ID ORDER BY ROUTE_PREFIX, CAST(ROUTE_NUMBER AS INTEGER), ROUTE_SUFFIX, DISTRICT, $routeName, SPECIAL_TYPE"
            val routeWhere = arrayListOf(hashMapOf('l' to stopId))
            val routeNameList = AppHelper.queryDb(routeQuery, routeWhere, Main.getTransportDb()!!)
            
            // Every route name is followed by ", ", the last one included, so routes 1 and 2A give
            // "1, 2A, ".
            var displayRoutes = ""
            for (j in 0 until routeNameList.size) {
                val rName = AppHelper.getValue(routeNameList, j, "NAME")!!
                displayRoutes = "$displayRoutes$rName, "
            }

            // Create BusStopItem
            val busStopItem = BusStopItem(routeId, routeSeq, stopSeq, stopId, displayName, lat, lng, rType, displayRoutes)
            
            newBusList.add(busStopItem)
        }

        // Update UI on main thread
        activity.runOnUiThread {
            // busSearchList is replaced inside runOnUiThread, so the adapter's list only ever
            // changes on the UI thread. The worker builds its rows in the separate local
            // newBusList.
            busSearchList.clear()
            busSearchList.addAll(newBusList)
            updateBusSearchUi(isShowMore)
        }
    }
    
    /**
     * Runs on the UI thread. With no results, the bus section, its title and its title container
     * are hidden. Otherwise a recordAction is sent with the current searchText, and the show-more
     * button follows isShowMore.
     */
    private fun updateBusSearchUi(isShowMore: Boolean) {
        busDisplayList.clear()
        
        // Hide no result label by default
        busStatusLabel.visibility = View.GONE
        
        if (busSearchList.size == 0) {
            busStatusLabel.visibility = View.VISIBLE
            busShowMore.visibility = View.GONE
            busSearchView.visibility = View.GONE
            busTitleView.visibility = View.GONE
            busTitleCd.visibility = View.GONE
        } else {
            AppHelper.recordAction("QUICK_SEARCH_BUS&input=$searchText")
            AppHelper.log(tag, "recordAction [bus] input: $searchText")
            if (!isShowMore) {
                busShowMore.visibility = View.GONE
            } else {
                busShowMore.visibility = View.VISIBLE
            }
        }
        busAdapter.notifyDataSetChanged()
    }

    /**
     * Handles bookmark taps. LOC_NAME is first set to the stored name and then overwritten with
     * the result of AppHelper.getLocationName. That resolved name is also what route search stores
     * as the origin or destination name. Unlike the search-result handlers, this one has no
     * long-press flag check and no usage record, and its default action list has no BOOKMARK
     * entry.
     */
    private fun openLocationResult(f: KeywordEntry) {
        val launcher = RouteLauncher(activity)
        val data = JSONObject()
        data.put("LAT", f.lat)
        data.put("LON", f.lon)
        data.put("LOC_NAME", f.name)
        data.put("TYPE", "QUICK_SEARCH")
        var locationName = f.name
        locationName = AppHelper.getLocationName(activity, locationName, f.lat, f.lon)
        data.put("LOC_NAME", locationName)
        var actions: ArrayList<String>
        if(fromView == "xbi2ContentView") {
            AppHelper.log(tag, "NQSD>>>>> 5 " + activity.getXbi2Fragment().getSelectedLocation().getPointType())
            if(activity.getXbi2Fragment().getSelectedLocation().getPointType() == "D") {
                actions = arrayListOf("SET_ORIGIN", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
            } else {
                actions = arrayListOf("ROUTE_SEARCH", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
            }
        } else {
            actions = arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "STREET_VIEW", "MAP_LOC")
        }

        if ((fromView == "routeSearchView")) {
            val searchMode = activity.getRouteSearchPointType()
            if ((searchMode == "S")) {
                activity.setOriginLat(f.lat)
                activity.setOriginLon(f.lon)
                activity.setOriginName(locationName)
                activity.setOriginPoiType("")
                activity.setOriginPoiId("")
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            } else if ((searchMode == "E")) {
                activity.setDestLat(f.lat)
                activity.setDestLon(f.lon)
                activity.setDestName(locationName)
                activity.setDestPoiType("")
                activity.setDestPoiId("")
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            }
        } else {
            launcher.show(fromView, actions, data)
        }
    }

    /**
     * Every lookup is unwrapped with !!, so an ID missing from the layout throws
     * NullPointerException during construction.
     */
    fun bindViews() {

        dialogView = dialog.findViewById(R.id.new_quick_search_dialog)!!
        scrollView = dialog.findViewById(R.id.new_quick_search_scroll_view)!!

        currentLocationTitleView = dialog.findViewById(R.id.quick_search_current_Location_title_view)!!
        bookmarkTitleView = dialog.findViewById(R.id.quick_search_bookmark_title_view)!!
        historyTitleView = dialog.findViewById(R.id.quick_search_history_title_view)!!
        routeTitleView = dialog.findViewById(R.id.quick_search_route_title_view)!!
        newKeywordTitleView = dialog.findViewById(R.id.quick_search_new_keyword_search_title_view)!!
        busTitleView = dialog.findViewById(R.id.quick_search_bus_search_title_view)!!
        mtrLrtTitleView = dialog.findViewById(R.id.quick_search_mtr_lrt_search_title_view)!!
        keywordTitleView = dialog.findViewById(R.id.quick_search_keyword_search_title_view)!!

        currentLocationView = dialog.findViewById(R.id.quick_search_current_Location_view)!!
        bookmarkView = dialog.findViewById(R.id.quick_search_bookmark_view)!!
        historyView = dialog.findViewById(R.id.quick_search_history_view)!!
        routeView = dialog.findViewById(R.id.quick_search_route_content_view)!!
        newKeywordView = dialog.findViewById(R.id.quick_search_new_keyword_search_view)!!
        busSearchView = dialog.findViewById(R.id.quick_search_bus_search_view)!!
        mtrLrtSearchView = dialog.findViewById(R.id.quick_search_mtr_lrt_search_view)!!
        keywordView = dialog.findViewById(R.id.quick_search_keyword_search_view)!!


        currentLocationTitle = dialog.findViewById(R.id.quick_search_current_Location_title)!!
        bookmarkTitle = dialog.findViewById(R.id.quick_search_bookmark_title)!!
        historyTitle = dialog.findViewById(R.id.quick_search_history_title)!!
        routeTitle = dialog.findViewById(R.id.quick_search_route_title)!!
        newKeywordTitle = dialog.findViewById(R.id.quick_search_new_keyword_search_title)!!
        busTitle = dialog.findViewById(R.id.quick_search_bus_search_title)!!
        mtrLrtTitle = dialog.findViewById(R.id.quick_search_mtr_lrt_search_title)!!
        keywordTitle = dialog.findViewById(R.id.quick_search_keyword_search_title)!!

        newKeywordStatusLabel = dialog.findViewById(R.id.quick_search_new_keyword_search_status_label)!!
        bookmarkStatusLabel = dialog.findViewById(R.id.quick_search_bookmark_status_label)!!
        historyStatusLabel = dialog.findViewById(R.id.quick_search_history_status_label)!!
        busStatusLabel = dialog.findViewById(R.id.quick_search_bus_search_status_label)!!
        mtrLrtStatusLabel = dialog.findViewById(R.id.quick_search_mtr_lrt_search_status_label)!!
        keywordStatusLabel = dialog.findViewById(R.id.quick_search_keyword_search_status_label)!!
        // 初始化RecyclerView列表
        bookmarkRecycleView = dialog.findViewById(R.id.quick_search_bookmark_recycle_view)!!
        historyRecycleView = dialog.findViewById(R.id.quick_search_history_recycle_view)!!
        routeRecycleView = dialog.findViewById(R.id.quick_search_route_recycle_view)!!
        keywordRecycleView = dialog.findViewById(R.id.quick_search_keyword_search_recycle_view)!!
        keywordShowMore = dialog.findViewById(R.id.quick_search_keyword_search_show_more)!!

        newKeywordRecycleView = dialog.findViewById(R.id.quick_search_new_keyword_search_recycle_view)!!
        newKeywordShowMore = dialog.findViewById(R.id.quick_search_new_keyword_search_show_more)!!

        busRecycleView = dialog.findViewById(R.id.quick_search_bus_search_recycle_view)!!
        busShowMore = dialog.findViewById(R.id.quick_search_bus_search_show_more)!!

        mtrLrtRecycleView = dialog.findViewById(R.id.quick_search_mtr_lrt_search_recycle_view)!!
        mtrLrtShowMore = dialog.findViewById(R.id.quick_search_mtr_lrt_search_show_more)!!

        searchField = dialog.findViewById(R.id.poi_dialog_search_field)!!
        currentLocationImg = dialog.findViewById(R.id.quick_search_current_Location_img)!!
        backBtn = dialog.findViewById(R.id.new_quick_search_back_view)!!
        currentLocationLabel = dialog.findViewById(R.id.quick_search_current_Location_label)!!
        nullView = dialog.findViewById(R.id.quick_search_null_view)!!
        keywordListView = dialog.findViewById(R.id.quick_search_route_detail_view)!!
        keywordResultView = dialog.findViewById(R.id.quick_search_keyword_view)!!
        fieldClearView = dialog.findViewById(R.id.new_quick_search_field_clear_view)!!
        expandView = dialog.findViewById(R.id.expand_view)!!
        contentView = dialog.findViewById(R.id.new_quick_search_content_view)!!
        fieldView = dialog.findViewById(R.id.new_quick_search_filed_view)!!
        fieldIconImg = dialog.findViewById(R.id.new_quick_search_field_icon_img)!!
        backView = dialog.findViewById(R.id.new_quick_search_back_btn)!!
        copyrightLabel = dialog.findViewById(R.id.quick_search_new_keyword_search_copyright)!!
        currentLocationTitleCd = dialog.findViewById(R.id.quick_search_current_Location_title_view_cd)!!
        bookmarkTitleCd = dialog.findViewById(R.id.quick_search_bookmark_title_view_cd)!!
        historyTitleCd = dialog.findViewById(R.id.quick_search_history_title_view_cd)!!
        keywordTitleCd = dialog.findViewById(R.id.quick_search_keyword_search_title_view_cd)!!
        newKeywordTitleCd = dialog.findViewById(R.id.quick_search_new_keyword_search_title_view_cd)!!
        busTitleCd = dialog.findViewById(R.id.quick_search_bus_search_title_view_cd)!!
        mtrLrtTitleCd = dialog.findViewById(R.id.quick_search_mtr_lrt_search_title_view_cd)!!
        routeTitleCd = dialog.findViewById(R.id.quick_search_route_title_view_cd)!!
        topView = dialog.findViewById(R.id.new_quick_search_head)!!
        currentLocationRL = dialog.findViewById(R.id.quick_search_current_Location_title_view_container)!!
        keywordRL = dialog.findViewById(R.id.quick_search_new_relative_view)!!
    }

    /**
     * Clearing the text also triggers the text watcher. The empty-state view comes back, and both
     * result containers are hidden.
     */
    private fun onFieldClearClick(v: View) {
        searchField.setText("")
        nullView.visibility = View.VISIBLE
        keywordListView.visibility = View.GONE
        keywordResultView.visibility = View.GONE
    }

    /**
     * Opens the activity's location settings and closes the sheet. It is wired to the prompt shown
     * when location is on but no position is known.
     */
    private fun onLocationSettingClick(v: View) {
        activity.openLocationSettings()
        dismissDialog()
    }

    /**
     * Attached to the expand handle in setupExpandView. Dismissing keeps this object and its views
     * for the next buildDialog.
     */
    private fun onExpandCloseClick(v: View) {
        dialog.dismiss()
    }

 /**
  * Same drag handling as onBusListTouch, applied to the rail list.
  */
 private fun onMtrLrtSearchTouch(v: View, e: MotionEvent): Boolean {
     if ((e.getActionMasked() == MotionEvent.ACTION_MOVE) || (e.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
         e.setAction(MotionEvent.ACTION_MOVE)
         v.getParent().getParent().requestDisallowInterceptTouchEvent(true)
     }
     return false
 }

    /**
     * Same body as onKeywordScrollTouch. buildDialog attaches both to keywordRecycleView, and the
     * later call is the one that stays, because a view holds a single OnTouchListener.
     */
    private fun onKeywordListTouch(v: View, e: MotionEvent): Boolean {
        if ((e.getActionMasked() == MotionEvent.ACTION_MOVE) || (e.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            e.setAction(MotionEvent.ACTION_MOVE)
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true)
        }
        return false
    }
    /**
     * Refills historyList with every history keyword whose type is not 1, newest first by
     * create_date, and passes null instead of bind values. The type column is only logged.
     */
    fun loadHistory() {
        historyList.clear()
        // Load history data
        var historyData = AppHelper.queryLocalDb("SELECT * FROM e_keywordsearch_history WHERE type<>1 ORDER BY create_date DESC", null)
        for (i in historyData.indices) {
            val hName = AppHelper.getValue(historyData, i, "keyword")!!
            val hType = AppHelper.getValue(historyData, i, "type")!!

            AppHelper.log(tag, "SEARCH HISTORY >>>>" + hName + "||" + hType)
            historyList.add(hName)
        }
        if(historyList.size == 0) {
            historyStatusLabel.visibility = View.VISIBLE
            historyAdapter.notifyDataSetChanged()
        } else {
            historyStatusLabel.visibility = View.GONE
            historyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs synchronously on the caller's thread against the transport database and returns a new
     * list, which buildDialog copies into routeList. The temporary tables are dropped and
     * recreated on every call, so rows from an earlier keyword never carry over. routeType is
     * pasted into the SQL as text, so it must be a parenthesized list like the default "(1,2,8)".
     */
    fun searchRoutes(keyword: String, routeType: String = "(1,2,8)"): ArrayList<RouteStop> {
        val routesSearchResult: ArrayList<RouteStop> = arrayListOf()
        val ptRoutes: ArrayList<RouteStop> = arrayListOf()

        val routeName: String
        val orignName: String
        val destName: String
        val linkJourney: String
        val linkFare: String
        if (Main.getLanguage() == "EN") {
            routeName = "ROUTE_NAMEE"
            orignName = "LOC_START_NAMEE"
            destName = "LOC_END_NAMEE"
            linkJourney = "HYPERLINK_E"
            linkFare = "FARE_REMARK_E"
        } else if (Main.getLanguage() == "SC") {
            routeName = "ROUTE_NAMES"
            orignName = "LOC_START_NAMES"
            destName = "LOC_END_NAMES"
            linkJourney = "HYPERLINK_S"
            linkFare = "FARE_REMARK_S"
        } else {
            routeName = "ROUTE_NAMEC"
            orignName = "LOC_START_NAMEC"
            destName = "LOC_END_NAMEC"
            linkJourney = "HYPERLINK_C"
            linkFare = "FARE_REMARK_C"
        }

        // The RS table collects the names of type 8 routes. The DB table collects the names of
        // routes with company code DB or PI. Names found in both tables are gathered next.
        AppHelper.queryDb("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_RS", null, Main.getTransportDb()!!)

        var query3 = "CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_RS AS SELECT $routeName ROUTE_NAME FROM TROUTE WHERE ROUTE_TYPE=8"
        AppHelper.queryDb(query3, null, Main.getTransportDb()!!)

        AppHelper.queryDb("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_DB", null, Main.getTransportDb()!!)

        query3 = "CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_DB AS SELECT $routeName ROUTE_NAME FROM TROUTE WHERE COMPANY_CODE=\'DB\' OR COMPANY_CODE=\'PI\'"
        AppHelper.queryDb(query3, null, Main.getTransportDb()!!)

        var query2 = "SELECT * FROM TT_PT_ROUTE_KEYWORD_SEARCH_DB WHERE ROUTE_NAME IN (SELECT ROUTE_NAME FROM TT_PT_ROUTE_KEYWORD_SEARCH_RS)"
        val searchResult2 = AppHelper.queryDb(query2, null, Main.getTransportDb()!!)

        // Route names that appear in both tables are removed from the type 8 results
        var exceptStr = ""
        // Builds a quoted SQL list from the shared names: R1 and R2 give "'R1','R2'" once the
        // trailing comma is cut. With no shared names the string stays empty, and the DELETE below
        // is skipped.
        for (i in searchResult2.indices) {
            val routeName1 = AppHelper.getValue(searchResult2, i, "ROUTE_NAME")!!
            exceptStr = "$exceptStr'$routeName1',"
        }
        if (exceptStr.isNotEmpty()) {
            exceptStr = exceptStr.substring(0, exceptStr.length - 1)
        }

        AppHelper.queryDb("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_RT", null, Main.getTransportDb()!!)

        // The RT table keeps the display columns under fixed aliases (NAME, SNAME, ENAME,
        // HYPERLINK, FARE_REMARK), so the row loop below reads the same column names in every
        // language.
        query3 = "CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_RT AS SELECT ROUTE_ID, COMPANY_CODE, DISTRICT, $routeName NAME, ROUTE_TYPE," +
                "SERVICE_MODE, SPECIAL_TYPE, JOURNEY_TIME, FULL_FARE, $orignName SNAME, $destName ENAME, $linkJourney HYPERLINK," +
                " MAX_ROUTE_SEQ, IS_CIRCULAR_ORG, $linkFare FARE_REMARK FROM TROUTE WHERE (ROUTE_TYPE IN $routeType)" +
                " AND (ROUTE_NUMBER LIKE ? OR RTnSUF LIKE ? OR PREnRT LIKE ? OR PREnRTnSUF LIKE ?)" +
                " ORDER BY ROUTE_NUMBER, ROUTE_PREFIX , ROUTE_SUFFIX, DISTRICT, $routeName," +
                "COMPANY_CODE, SPECIAL_TYPE," +
                "MAX_ROUTE_SEQ"

        // Four binds for the four LIKE placeholders, each keyword% for a prefix match. A keyword
        // of "1" matches 1, 10 and 1A.
        val whereP = arrayListOf(
            hashMapOf(
                's' to "$keyword%"
            ),
            hashMapOf(
                's' to "$keyword%"
            ),
            hashMapOf(
                's' to "$keyword%"
            ),
            hashMapOf(
                's' to "$keyword%"
            )
        )
        AppHelper.queryDb(query3, whereP, Main.getTransportDb()!!)

        if (exceptStr != "") {
            // Removes type 8 rows whose name also belongs to a DB or PI route. Rows of other types
            // with that name stay.
            query3 = "DELETE FROM TT_PT_ROUTE_KEYWORD_SEARCH_RT WHERE NAME IN ($exceptStr) AND ROUTE_TYPE=8"
            AppHelper.queryDb(query3, null, Main.getTransportDb()!!)
        }

        val query = "SELECT * FROM TT_PT_ROUTE_KEYWORD_SEARCH_RT"
        val searchResultByRDB = AppHelper.queryDb(query, null, Main.getTransportDb()!!)
        // Every row is read with !!, and the numeric columns are parsed, so a null column or a
        // non-numeric value throws here.
        for (i in searchResultByRDB.indices) {
            val route_id = AppHelper.getValue(searchResultByRDB, i, "ROUTE_ID")!!
            val company_code = AppHelper.getValue(searchResultByRDB, i, "COMPANY_CODE")!!
            val district = AppHelper.getValue(searchResultByRDB, i, "DISTRICT")!!
            val name = AppHelper.getValue(searchResultByRDB, i, "NAME")!!
            val route_type = AppHelper.getValue(searchResultByRDB, i, "ROUTE_TYPE")!!
            val service_mode = AppHelper.getValue(searchResultByRDB, i, "SERVICE_MODE")!!
            val specialType = AppHelper.getValue(searchResultByRDB, i, "SPECIAL_TYPE")!!.toInt()
            val journeyTime = AppHelper.getValue(searchResultByRDB, i, "JOURNEY_TIME")!!.toDouble()
            val fullFare = AppHelper.getValue(searchResultByRDB, i, "FULL_FARE")!!.toDouble()
            val sName = AppHelper.getValue(searchResultByRDB, i, "SNAME")!!
            val eName = AppHelper.getValue(searchResultByRDB, i, "ENAME")!!
            val hyperLink = AppHelper.getValue(searchResultByRDB, i, "HYPERLINK")!!
            val maxRouteSeq = AppHelper.getValue(searchResultByRDB, i, "MAX_ROUTE_SEQ")!!.toInt()

            // A null or empty IS_CIRCULAR_ORG counts as 0. Any other value is parsed with toInt.
            val circularValue = AppHelper.getValue(searchResultByRDB, i, "IS_CIRCULAR_ORG")
            val frontCircularRouteCheck = if (!circularValue.isNullOrEmpty()) AppHelper.getValue(searchResultByRDB, i, "IS_CIRCULAR_ORG")!!.toInt() else 0
            val fareRemark = AppHelper.getValue(searchResultByRDB, i, "FARE_REMARK")!!

            ptRoutes.add(
                RouteStop(
                    route_id,
                    company_code,
                    district,
                    name,
                    route_type,
                    1,
                    service_mode,
                    specialType,
                    journeyTime,
                    fullFare,
                    sName,
                    eName,
                    hyperLink,
                    maxRouteSeq,
                    frontCircularRouteCheck,
                    fareRemark
                )
            )
        }

        // Routes are copied in order, each as direction 1. A route with MAX_ROUTE_SEQ 2 and
        // circular flag 0 is followed directly by a copy with direction 2. A circular route, or
        // one with a single sequence, stays a single entry, so three matches with one
        // two-direction route give four entries.
        if (ptRoutes.size > 0) {
            for (i in 0 until ptRoutes.size) {
                val route = ptRoutes[i]
                routesSearchResult.add(ptRoutes[i])
                // Non-circular routes with two directions also get an entry for the return direction
                if (route.maxRouteSeq == 2 && route.circularFlag == 0) {
                    routesSearchResult.add(
                        RouteStop(
                            ptRoutes[i].routeId,
                            ptRoutes[i].companyCode,
                            ptRoutes[i].district,
                            ptRoutes[i].name,
                            ptRoutes[i].routeType,
                            2,
                            ptRoutes[i].serviceMode,
                            ptRoutes[i].specialType,
                            ptRoutes[i].journeyTime,
                            ptRoutes[i].fullFare,
                            ptRoutes[i].startName,
                            ptRoutes[i].endName,
                            ptRoutes[i].hyperlink,
                            ptRoutes[i].maxRouteSeq,
                            ptRoutes[i].circularFlag,
                            ptRoutes[i].fareRemark
                        )
                    )
                }
            }
        }
        return routesSearchResult
    }

    /**
     * Runs on the caller's thread and touches views, so it must be called on the UI thread. Both
     * rail lists are cleared first, and the section is shown until results are known. Runs of 站
     * and of "stop" in any case are removed before matching, so "Central Stop" becomes "Central "
     * and is matched with its trailing space inside %...%.
     */
    fun searchMtrLrt(searchText: String) {
        railStopList.clear()
        railDisplayList.clear()
        mtrLrtSearchView.visibility = View.VISIBLE
        mtrLrtTitleView.visibility = View.VISIBLE
        mtrLrtTitleCd.visibility = View.VISIBLE

        val stopNameLang =
            if (Main.getLanguage() == "EN") "STOP_NAMEE"
            else if (Main.getLanguage() == "SC") "STOP_NAMES"
            else "STOP_NAMEC"
        // Input that AppHelper.isEnglish accepts is displayed with English stop names whatever the
        // app language, the same rule bus search uses.
        val stopName2 = if (AppHelper.isEnglish(searchText)) "STOP_NAMEE" else stopNameLang

        val filtered = Regex("(?i)站+|站+|stop+").replace(searchText, "")


        // Matches the filtered text against MTR stop aliases. GROUP BY C.STOP_ID keeps one row per
        // stop even when several of its aliases match.
        val sql = "SELECT A.STOP_ID, A.MTR_STOPCODE, A.$stopName2 NAME, A.LINE_ID, B.LNG, B.LAT, A.MTR_LINECODE " +
                "FROM MTR_POLYU_STOPLINE_MAPPING A, MTR_STOP B,MTR_STOP_ALIAS C " +
                "WHERE C.NAME LIKE ? " +
                "AND A.STOP_ID = C.STOP_ID " +
                "AND A.MTR_STOPCODE=B.STOPCODE " +
                "GROUP BY C.STOP_ID"
        val paramsJoin = hashMapOf(
            's' to "%$filtered%"
        )
        val s2 = arrayListOf(paramsJoin)
        val joinList = AppHelper.queryDb(sql, s2, Main.getTransportDb()!!)
        for (i in joinList.indices) {
            val stopId = AppHelper.getValue(joinList, i, "STOP_ID")!!
            val stopCode = AppHelper.getValue(joinList, i, "MTR_STOPCODE")!!
            val stopName = AppHelper.getValue(joinList, i, "NAME")!!
            val lineId = AppHelper.getValue(joinList, i, "LINE_ID")!!
            val lat = AppHelper.getValue(joinList, i, "LAT")!!.toDouble()
            val lng = AppHelper.getValue(joinList, i, "LNG")!!.toDouble()
            val lineCode = AppHelper.getValue(joinList, i, "MTR_LINECODE")!!

            val railItem = RailStopItem(
                stopId,
                stopCode,
                stopName,
                lineId,
                lat,
                lng,
                lineCode
            )
            railStopList.add(railItem)
        }

        // Light rail stops: second pass retries without the light rail words
        for (i in 0 until 2) {
            // Makes two passes for light rail. The first uses the filtered text; the second also
            // strips the light rail words and trims. The loop stops after the first pass only if
            // it produced light rail rows, and a pass with no alias match moves straight on.
            // "Alpha LRT" is tried as %Alpha LRT% first and then as %Alpha%.
            var name = filtered
            if (i == 1) {
                name = "(?i)輕鐵+|轻铁+|Light Rail+|LRT+".toRegex().replace(filtered, "")
            }
            val p2 = HashMap<Char, String>()
            p2['s'] = "%${name.trim()}%"

            val selectQuery = "SELECT STOP_ID FROM PT_STOP_ALIAS WHERE NAME LIKE ?"
            val paramsList = arrayListOf(p2)
            val cursor2 = AppHelper.queryDb(selectQuery, paramsList, Main.getTransportDb()!!)
            if (cursor2.isNotEmpty()) {
                var stopId = ""
                for (j in 0 until cursor2.size) {
                    val stopNo = AppHelper.getValue(cursor2, j, "STOP_ID")!!
                    stopId += stopNo + ","
                }
                // Cuts the trailing comma so the stop IDs fit the IN (...) list pasted into the
                // next query. The extra LIKE bind uses the unfiltered searchText as a prefix.
                stopId = stopId.substring(0, stopId.length - 1)

                val selectQuery2 = "SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, " +
                        "B.${stopName2} NAME, C.LAT, C.LON, A.ROUTE_TYPE, B.${stopName2} " +
                        " FROM TROUTE A, TRSTOP B, TSTOP C " +
                        "WHERE A.ROUTE_TYPE=6 " +
                        "AND A.ROUTE_ID=B.ROUTE_ID " +
                        "AND B.STOP_ID=C.STOP_ID " +
                        "AND (B.STOP_ID IN (" + stopId + ") OR B.${stopName2} LIKE ?) " +
                        "GROUP BY B.${stopName2} " +
                        "ORDER BY B.STOP_ID"
                val p1 = HashMap<Char, String>()
                p1['s'] = "$searchText%"
                val paramsjoinList = arrayListOf(p1)

                var lrtList = AppHelper.queryDb(selectQuery2, paramsjoinList, Main.getTransportDb()!!)
                for (p in 0 until lrtList.size) {
                    val lrtStopId = AppHelper.getValue(lrtList, p, "STOP_ID")!!
                    // Light rail items get the LRT label in parentheses and carry an empty stop
                    // code, line ID and line code. openRailStopResult relies on the empty line
                    // code to tell them apart from MTR stops.
                    val line = AppHelper.getValue(lrtList, p, "NAME")!! + "(${activity.getString(R.string.transport_info_lrt)})"
                    val lat = AppHelper.getValue(lrtList, p, "LAT")!!.toDouble()
                    val lng = AppHelper.getValue(lrtList, p, "LON")!!.toDouble()

                    val railItem = RailStopItem(
                        lrtStopId,
                        "",
                        line,
                        "",
                        lat,
                        lng,
                        ""
                    )
                    railStopList.add(railItem)
                }
                if (lrtList.size > 0) {
                    break
                }
            }
        }

        mtrLrtStatusLabel.visibility = View.GONE
        // Update UI
        if (railStopList.isEmpty()) {
            mtrLrtStatusLabel.visibility = View.VISIBLE
            mtrLrtShowMore.visibility = View.GONE
            mtrLrtSearchView.visibility = View.GONE
            mtrLrtTitleView.visibility = View.GONE
            mtrLrtTitleCd.visibility = View.GONE

        } else {
            AppHelper.recordAction("QUICK_SEARCH_RAIL&input=$searchText")
            AppHelper.log(tag, "recordAction [rail] input: $searchText")
            // Three hits or fewer are all copied into railDisplayList. With more, only the first
            // three are copied and show-more appears, so five hits give three rows and the button.
            if (railStopList.size <= 3) {
                for (i in 0 until railStopList.size) {
                    railDisplayList.add(railStopList[i])
                }
                mtrLrtShowMore.visibility = View.GONE
            } else {
                for (i in 0 until 3) {
                    railDisplayList.add(railStopList[i])
                }
                mtrLrtShowMore.visibility = View.VISIBLE
            }
        }

        railAdapter.notifyDataSetChanged()

    }

 /**
  * Does nothing when AppHelper.canEdit(activity) returns false. Otherwise, setting the text fires
  * the watcher just as typing does.
  */
 private fun fillSearchField(s: String) {
     if (AppHelper.canEdit(activity)) {
         searchField.setText(s)
     }
 }
    
    fun isCoordinateInput(input: String): Boolean {
        // Expects exactly "lat, lng", a comma followed by one space. A part counts as a number
        // only if it prints back unchanged: "22.3" passes, "22.30" and "+22.3" do not. Both parts
        // must be numeric for true.
        val parts = input.split(", ")
        // Input that splits into any other number of parts, such as "1, 2, 3", is not treated as a
        // coordinate.
        if (parts.size == 2) {
            val lat = parts[0]
            val lng = parts[1]
            val isLatNumber =
                lat == lat.toIntOrNull().toString() || lat == lat.toDoubleOrNull().toString()
            val isLngNumber =
                lng == lng.toIntOrNull().toString() || lng == lng.toDoubleOrNull().toString()
            return isLatNumber && isLngNumber
        }
        return false
    }

    /**
     * Rail taps follow the same pattern as bus taps, but route search stores the POI type
     * "pts-mtrexit" and the stop ID instead of empty values.
     */
    private fun openRailStopResult(p: RailStopItem, keyword: String) {
        if ((fromView == "routeSearchView")) {
            val searchMode = activity.getRouteSearchPointType()
            if ((searchMode == "S")) {
                activity.setOriginLat(p.lat)
                activity.setOriginLon(p.lon)
                activity.setOriginName(p.name)
                activity.setOriginPoiType("pts-" + "mtrexit")
                activity.setOriginPoiId(p.stopId)
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            } else if ((searchMode == "E")) {
                activity.setDestLat(p.lat)
                activity.setDestLon(p.lon)
                activity.setDestName(p.name)
                activity.setDestPoiType("pts-" + "mtrexit")
                activity.setDestPoiId(p.stopId)
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            }
        } else {
            if (Main.isLongPressDialogShowing()) {
                Main.setLongPressDialogShowing(false)
            } else {
                Main.setLongPressDialogShowing(true)
                val launcher = RouteLauncher(activity)
                val data = JSONObject()
                data.put("LAT", p.lat)
                data.put("LON", p.lon)
                data.put("LOC_NAME", p.name)
                var stopCode = ""
                // An empty line code marks a light rail item from searchMtrLrt, so COMPANY_CODE
                // becomes "LRT"; any other line code gives "MTR".
                if (p.lineCode == "") {
                    stopCode = "LRT"
                } else {
                    stopCode = "MTR"
                }
                data.put("COMPANY_CODE", stopCode)
                data.put("STOP_ID", p.stopId)
                data.put("LINE_CODE", p.lineCode)

                data.put("TYPE", "QUICK_SEARCH")
                var actions: ArrayList<String> = arrayListOf()
                if(fromView == "xbi2ContentView") {
                    AppHelper.log(tag, "NQSD>>>>> 3 " + activity.getXbi2Fragment().getSelectedLocation().getPointType())
                    if(activity.getXbi2Fragment().getSelectedLocation().getPointType() == "D") {
                        actions = arrayListOf("SET_ORIGIN", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
                    } else {
                        actions = arrayListOf("ROUTE_SEARCH", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
                    }
                } else {
                    // The ETA action is added only for MTR stops that the activity reports as
                    // supporting ETA. Light rail stops and the xbi2ContentView lists never get it.
                    if (stopCode == "MTR" && activity.supportsEta("MTR_STOP", p.stopId)) {
                        actions = arrayListOf(
                            "ROUTE_SEARCH",
                            "SET_ORIGIN",
                            "BOOKMARK",
                            "STREET_VIEW",
                            "MAP_LOC",
                            "ETA"
                        )
                    } else {
                        actions = arrayListOf(
                            "ROUTE_SEARCH",
                            "SET_ORIGIN",
                            "BOOKMARK",
                            "STREET_VIEW",
                            "MAP_LOC"
                        )
                    }
                }

                var mtrlStopName = URLEncoder.encode( p.name, "utf-8")
                AppHelper.recordAction("QUICK_SEARCH_POPUP_RAIL&input=$keyword&loc=$mtrlStopName&type=$stopCode")
                AppHelper.log(tag, "recordAction [mtrLrtSearchDataItemClicked-longPressDialogIsShowing] input: $keyword | loc: ${p.name}-$mtrlStopName | rtpye = $stopCode")
                launcher.show(fromView, actions, data)
                Handler(Looper.getMainLooper()).postDelayed(Runnable { dismissRailPrompt() }, 1000)
            }
        }
        val recordAction = Main.getUsageRecorder()!!
        val l = Main.getUserDb()!!
        recordAction.record(l, activity.getUsageRecord().recordId, 0)
    }

    /**
     * Clears the long-press flag 1000 ms after a rail tap opened the launcher.
     */
    private fun dismissRailPrompt() {
        Main.setLongPressDialogShowing(false)
    }

    /**
     * Parses a JSON array of places, each with lat, lon, type and display_name, for the keyword
     * section. Clearing and parsing happen on the calling thread, and the screen update is posted
     * to the UI thread. A body that is not a JSON array, or an item missing a field, throws
     * JSONException out of this method before any update is posted.
     */
    fun searchKeyword(searchText: String, result: String) {
        
        // Single quotes are removed only for the log line and recordAction. Parsing, the cache key
        // and lastKeyword use the original text.
        val s_new = searchText.replace("'", "")

        val language = AppHelper.isEnglish(searchText)
        var newDisplayName = result
        // Log preview only: a response longer than 10 characters is cut to its first 8, so an
        // 11-character body logs 8 characters and a 10-character body logs whole.
        if (result.length > 10)
            newDisplayName = result.subSequence(0,8).toString()

        AppHelper.log(tag, "quicksearch osm *" + s_new + "* " + newDisplayName)

        // The whole raw response is attached to crash reports under the key "quick search".
        activity.getCrashlytics().setCustomKeys {
            key("quick search", result)
        }
        // A response containing an HTML doctype, or an empty response, counts as no result and is
        // not parsed.
        if (result.indexOf("<!DOCTYPE html>") == -1 && result.length > 0) {
                var resultArray = JSONArray(result)
                keywordSearchList.clear()
                val tempSearchList = ArrayList<KeywordEntry>()
                for (i in 0 until resultArray.length()) {
                    var jsonobject = resultArray.getJSONObject(i)
                    var lat = jsonobject.getDouble("lat")
                    var lon = jsonobject.getDouble("lon")
                    var type = jsonobject.getString("type")
                    var location = ""
                    var locStr = ""
                    var abbr = ""

                    // English input keeps the spaces in display_name, while other input has all
                    // spaces removed. Doubled commas are collapsed in both cases.
                    if (language == true) {
                        location = jsonobject.getString("display_name").replace(",,",",")
                    } else {
                        location = jsonobject.getString("display_name").replace(" ", "").replace(",,",",")
                    }
                    // Keep the first three comma-separated parts of the address
                    for (j in 0 until 3) {

                        // Each pass moves the text up to and including the next comma into abbr.
                        // When no comma is left, indexOf gives -1, the index becomes 0 and nothing
                        // moves. For "A,B,C" the passes take "A," and "B,", the final cut leaves
                        // "A,B", and the remaining "C" is dropped.
                        val index = location.indexOf(",") + 1
                        locStr = location.substring(0,index)
                        abbr += locStr

                        location = location.substring(index)
                    }

                    // Without any comma in display_name the whole name is kept. Example: "A,B,C,"
                    // is cut to "A,B,C".
                    abbr = if (abbr.lastIndexOf(",") >= 0) abbr.substring(0, abbr.lastIndexOf(",")) else location
                    // Bus stops and bus stations get the localized bus-stop label in parentheses
                    // after the shortened name.
                    if (type == "bus_stop" || type == "bus_station") {
                        abbr += "(" + activity.getString(R.string.route_search_bus_stop) + ")"
                    }

                    // Keyword entries use the destination icon and are built without the type
                    // letter, ft and id that location results pass.
                    tempSearchList.add(KeywordEntry(R.drawable.direction_dest_2x, true, abbr, "", lat, lon, 0))
                }

                // Only non-empty parses are cached, keyed by the unmodified searchText. An empty
                // result leaves any earlier entry for that text in place.
                if (!tempSearchList.isEmpty()) {
                    keywordCache[searchText] = tempSearchList
                }
                newKeywordList.clear()

                AppHelper.recordAction("QUICK_SEARCH_KEYWORD&input=$s_new")
                AppHelper.log(tag, "recordAction [keyword] keyword: $s_new ")
                // lastKeyword is set only here, so a no-result or HTML response keeps the previous
                // keyword.
                lastKeyword = searchText;
                activity.runOnUiThread {
                    updateNewKeywordResults(tempSearchList)
                }
        } else {
            // Show no results
            activity.runOnUiThread {
                showNewKeywordNoResult()
            }
        }

    }

    /**
     * Runs on the UI thread. searchKeyword has already cleared keywordSearchList, so the first
     * entry is always added, and each later entry only when no listed entry has the same name:
     * names A, B, A give A, B. newKeywordList then gets the first three, and show-more appears
     * only when more than three are listed.
     */
    private fun updateNewKeywordResults(tempSearchList: ArrayList<KeywordEntry>) {
        // Merge results, skipping entries whose name is already listed
        for (i in 0 until tempSearchList.size) {
            if (i == 0) {
                keywordSearchList.add(tempSearchList[i])
            } else {
                var found = false
                for (j in 0 until keywordSearchList.size) {
                    if (keywordSearchList[j].name == tempSearchList[i].name) {
                        found = true
                    }
                }
                if (!found) {
                    keywordSearchList.add(tempSearchList[i])
                }
            }
        }
        if (keywordSearchList.isEmpty()) {
            newKeywordView.visibility = View.GONE
            newKeywordTitleView.visibility = View.GONE
            newKeywordTitleCd.visibility = View.GONE
        } else if (keywordSearchList.size <= 3) {
            newKeywordView.visibility = View.VISIBLE
            newKeywordTitleView.visibility = View.VISIBLE
            newKeywordTitleCd.visibility = View.VISIBLE
            for (i in 0 until keywordSearchList.size) {
                newKeywordList.add(keywordSearchList[i])
            }
            newKeywordShowMore.visibility = View.GONE
        } else {
            newKeywordView.visibility = View.VISIBLE
            newKeywordTitleView.visibility = View.VISIBLE
            newKeywordTitleCd.visibility = View.VISIBLE
            for (i in 0 until 3) {
                newKeywordList.add(keywordSearchList[i])
            }
            newKeywordShowMore.visibility = View.VISIBLE
        }
        // For any non-empty count, the no-result label is hidden and the list is shown. An empty
        // merge instead hides the section, its title and its title container above.
        newKeywordStatusLabel.visibility = View.GONE
        newKeywordRecycleView.visibility = View.VISIBLE
        newKeywordAdapter.notifyDataSetChanged()
    }

    /**
     * Used for empty or HTML responses. It shows the no-result text and hides the keyword section,
     * its title and its title container.
     */
    private fun showNewKeywordNoResult() {
        newKeywordStatusLabel.visibility = View.VISIBLE
        newKeywordStatusLabel.text = activity.getString(R.string.general_no_result)
        newKeywordView.visibility = View.GONE
        newKeywordTitleView.visibility = View.GONE
        newKeywordTitleCd.visibility = View.GONE
        newKeywordAdapter.notifyDataSetChanged()
    }
    
    /**
     * Parses location results, each with name, address, lat, lng, ft and id, and updates views
     * directly, so it must be called on the UI thread. A malformed body or a missing field throws
     * JSONException out of the method.
     */
    fun searchLocation(searchText: String, result: String) {
        val displayResult = if (result.length > 10) result.subSequence(0, 8).toString() else result
        AppHelper.log(tag, "quicksearch mappa *" + searchText + "* " + displayResult)
        
        // On API 31 (S) and later the text is parsed as is. On older versions every backslash is
        // removed before parsing.
        val locResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            JSONArray(result)
        } else {
            val s = result.replace("\\", "")
            JSONArray(s)
        }
        locationList.clear()
        for (i in 0 until locResult.length()) {
            val jsonobject = locResult.getJSONObject(i)
            // Strips both <br> and <Br> from name and address; other spellings such as <BR> stay
            // in the text.
            var name = jsonobject.getString("name").replace("<br>", "").replace("<Br>", "")
            var address = jsonobject.getString("address").replace("<br>", "").replace("<Br>", "")
            var lat = jsonobject.getDouble("lat")
            var lng = jsonobject.getDouble("lng")
            var ft = jsonobject.getString("ft")
            var stopId = jsonobject.getString("id")
            AppHelper.log(tag, "quicksearch get loc stop id $stopId")

            // Location entries carry type 'H' plus their ft and id values. openSearchItem later
            // passes ft and id on as POI type and POI id.
            locationList.add(KeywordEntry(R.drawable.direction_dest_2x, true, name, address, lat, lng, 0, 'H', ft, stopId))
            if (locationList.size == 0) {
                keywordStatusLabel.visibility = View.VISIBLE
                keywordStatusLabel.text = activity.getString(R.string.general_no_result)
            } else {
                keywordStatusLabel.visibility = View.GONE

                keywordRecycleView.visibility = View.VISIBLE
                locationAdapter.notifyDataSetChanged()
            }
        }
        locationSearchList.clear()

        // An empty parse hides the list and shows the no-result text. Otherwise the first three
        // entries go into locationSearchList, and the show-more button appears only when there are
        // more than three.
        if (locationList.isEmpty()) {
            keywordStatusLabel.visibility = View.VISIBLE
            keywordStatusLabel.text = activity.getString(R.string.general_no_result)
            keywordRecycleView.visibility = View.GONE
            keywordShowMore.visibility = View.GONE
        } else {
            AppHelper.recordAction("QUICK_SEARCH_LOC&input=$searchText")
            AppHelper.log(tag, "recordAction [loc] input: $searchText")
            // Location search results - show up to 3 items, with more button if needed
            if (locationList.size <= 3) {
                // Show all items, no more button
                for (l in locationList) {
                    locationSearchList.add(l)
                }
                keywordShowMore.visibility = View.GONE
            } else {
                // Show first 3 items, with more button
                for (i in 0 until 3) {
                    locationSearchList.add(locationList[i])
                }
                keywordShowMore.visibility = View.VISIBLE
            }
        }
        locationAdapter.notifyDataSetChanged()
    }

    /**
     * Removes only the runnable that the watcher stored last, and only if it is still queued on
     * mainHandler.
     */
    private fun cancelPendingSearch() {
        textChangeRunnable?.let { mainHandler.removeCallbacks(it) }
    }
    
    /**
     * Interrupts osmApiThread and then cancels osmApiRequest. Each step is skipped when its handle
     * is null.
     */
    fun cancelOsmRequest() {
        osmApiThread?.interrupt()
        osmApiRequest?.let {
            it.cancel()
        }
    }
    
    /**
     * Same steps as cancelOsmRequest, applied to tdApiThread and tdApiRequest.
     */
    fun cancelTdRequest() {
        tdApiThread?.interrupt()
        tdApiRequest?.let {
            it.cancel()
        }
    }

    /**
     * Tap handler for keyword and location results. In route search, the entry's ft and id become
     * the POI type and POI id. Elsewhere they are also put into the launcher data, under the same
     * alternating long-press flag pattern as bus taps.
     */
    private fun openSearchItem(f: KeywordEntry) {
        if ((fromView == "routeSearchView")) {
            val searchMode = activity.getRouteSearchPointType()
            if ((searchMode == "S")) {
                activity.setOriginLat(f.lat)
                activity.setOriginLon(f.lon)
                activity.setOriginName(f.name)
                activity.setOriginPoiType(f.ft)
                activity.setOriginPoiId(f.id)
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            } else if ((searchMode == "E")) {
                activity.setDestLat(f.lat)
                activity.setDestLon(f.lon)
                activity.setDestName(f.name)
                activity.setDestPoiType(f.ft)
                activity.setDestPoiId(f.id)
                activity.setMainView(activity.getHomeController().getMainLayout())
                activity.getHomeController().setCurrentView("homeView")
                activity.getHomeController().switchView(activity.getHomeController().getHomeLayout(), false)
                dismissDialog()
            }
        } else {
            if (Main.isLongPressDialogShowing()) {
                
                Main.setLongPressDialogShowing(false)
            } else {
                Main.setLongPressDialogShowing(true)
                val launcher = RouteLauncher(activity)
                val data = JSONObject()
                data.put("LAT", f.lat)
                data.put("LON", f.lon)
                data.put("LOC_NAME", f.name)
                data.put("TYPE", "QUICK_SEARCH")
                data.put("ft", f.ft)
                data.put("id", f.id)
                var actions: ArrayList<String> = arrayListOf()
                if(fromView == "xbi2ContentView") {
                    AppHelper.log(tag, "NQSD>>>>> 4 " + activity.getXbi2Fragment().getSelectedLocation().getPointType())
                    if(activity.getXbi2Fragment().getSelectedLocation().getPointType() == "D") {
                        actions = arrayListOf("SET_ORIGIN", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
                    } else {
                        actions = arrayListOf("ROUTE_SEARCH", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
                    }
                } else {
                    actions = arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC")
                }

                AppHelper.log(tag, "recordAction [searchDataItemClicked-longPressDialogIsShowing]")
                launcher.show(fromView, actions, data)

                Handler(Looper.getMainLooper()).postDelayed(Runnable { dismissRoutePrompt() }, 1000)
            }
        }
        // Recorded on every path, including route-search taps and swallowed taps.
        val rec = Main.getUsageRecorder()!!
        rec.record(Main.getUserDb()!!, activity.getUsageRecord().recordId, 0)
    }

    private fun dismissRoutePrompt() {
        Main.setLongPressDialogShowing(false)
    }

    /**
     * Runs on every buildDialog, so removeAllViews comes first; otherwise each showing would add
     * another handle image. The "@%" token is removed from the talkback string before it becomes
     * the content description.
     */
    fun setupExpandView() {

        expandView.removeAllViews()
        var expandImg = activity.getDrawable(R.drawable.panel_2)!!
        AppHelper.addImage(activity, expandImg, 3, expandView)
        expandView.setContentDescription(activity.getString(R.string.talkback_click_to_reduce).replace("@%", ""))
        expandView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onExpandCloseClick(v)
            }
        })

        // Styles the content area, the scroll view, every title container and every section list,
        // using the lists built in init, and then styles the field and the header.
        AppHelper.applyBackgroundColor(contentView, 76, activity)
        AppHelper.applyBackgroundColor(scrollView, 76, activity)

        for (view in titleList) {
            AppHelper.applyViewStyle(view, 37, 0, 0, activity)
        }
        for (view in listViewList) {
            AppHelper.applyViewStyle(view, 3, 37, 5, activity)
        }
        AppHelper.applyViewStyle(fieldView, 3, 37, 5, activity)
        fieldIconImg.setImageDrawable(AppHelper.getTintedDrawable(activity, R.drawable.search, 37))
        backView.setColorFilter(getThemeColor(37))
        topView.setBackgroundColor(getThemeColor(76))
    }

    /**
     * Runs on every buildDialog. Hints, section titles, show-more texts and content descriptions
     * are read from resources each time.
     */
    fun applyTextLabels() {

        searchField.setHint(activity.getString(R.string.new_home_go_search))

        for (noResultLabel in noResultTvList) {
            AppHelper.applyTextStyle(noResultLabel, R.dimen.font_size_large, 6, activity)
            noResultLabel.text = activity.getString(R.string.general_no_result)
            noResultLabel.setTypeface(null, 1);//Typeface.BOLD
        }


        for (titleLabel in titleTvList) {
            AppHelper.applyTextStyle(titleLabel, R.dimen.font_size_large, 18, activity)
        }

        for (pLabel in pLabelList) {
            pLabel.text = activity.getString(R.string.route_search_show_more)
            AppHelper.applyTextStyle(pLabel, R.dimen.font_size_little_large, 74, activity)
            pLabel.setTextColor(Color.parseColor("#0057A3"))
        }

        currentLocationTitle.text = activity.getString(R.string.general_current_location)
        bookmarkTitle.text = activity.getString(R.string.general_my_bookmark)
        historyTitle.text = activity.getString(R.string.general_history)
        routeTitle.text = activity.getString(R.string.shortcut_setting_add_bus_search)
        newKeywordTitle.text = activity.getString(R.string.route_search_keyword)
        busTitle.text = activity.getString(R.string.new_quick_search_dialog_bus_stop)
        mtrLrtTitle.text = activity.getString(R.string.route_search_rail_station)
        keywordTitle.text = activity.getString(R.string.route_search_other_search)

        // getDimension returns pixels, so multiplying by the app font scale and dividing by
        // density gives an sp value. 48 px at density 3 with a scale of 1.0 sets 16 sp.
        currentLocationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (activity.getResources().getDimension(R.dimen.font_size_large) * Main.getFontScale()) / density)
        currentLocationLabel.setTypeface(null, 1)
        val cppStr = if(Main.getLanguage() == "EN") {
            activity.getString(R.string.general_copyright)+" <a href='https://www.openstreetmap.org/copyright'>@OpenStreetMap</a>"
        } else if(Main.getLanguage() == "TC") {
            activity.getString(R.string.general_copyright)+" <a href='https://www.openstreetmap.org/copyright/zh-TW'>@OpenStreetMap</a>"
        } else {
            activity.getString(R.string.general_copyright)+" <a href='https://www.openstreetmap.org/copyright/zh-CN'>@OpenStreetMap</a>"
        }

        val ss: Spanned = Html.fromHtml(cppStr, Html.FROM_HTML_MODE_COMPACT)

        val builder = SpannableStringBuilder(ss)

        // Replace the link spans with our own click handling
        val sps = builder.getSpans(0, cppStr.length, URLSpan::class.java)
        // Each URLSpan is replaced by a UrlClickSpan built from the original span and this object,
        // over the same range and with the same flags. The label text and LinkMovementMethod are
        // set inside the loop, so if the HTML yields no span, the label keeps its previous text.
        for (span in sps) {
            val start = builder.getSpanStart(span)
            val end = builder.getSpanEnd(span)
            val flags = builder.getSpanFlags(span)
            val span_new = UrlClickSpan(span, this)
            builder.setSpan(span_new, start, end, flags)
            builder.removeSpan(span)
            copyrightLabel.text = builder
            copyrightLabel.setMovementMethod(LinkMovementMethod.getInstance())
        }


        AppHelper.applyTextStyle(copyrightLabel, R.dimen.font_size_little_small, 67, activity)




        searchField.setTextColor(getThemeColor(6))
        searchField.setHintTextColor(Color.GRAY)
        
        currentLocationTitleCd.setContentDescription(activity.getString(R.string.general_current_location))
        bookmarkTitleCd.setContentDescription(activity.getString(R.string.general_my_bookmark))
        historyTitleCd.setContentDescription(activity.getString(R.string.general_history))
        keywordTitleCd.setContentDescription(activity.getString(R.string.route_search_other_search))
        newKeywordTitleCd.setContentDescription(activity.getString(R.string.route_search_keyword))
        busTitleCd.setContentDescription(activity.getString(R.string.new_quick_search_dialog_bus_stop))
        mtrLrtTitleCd.setContentDescription(activity.getString(R.string.route_search_rail_station))
        routeTitleCd.setContentDescription(activity.getString(R.string.shortcut_setting_add_bus_search))
    }

    /**
     * Entry point for every showing. It stores fromView for the tap handlers, prefills the field,
     * sets up the current-location row, replaces the text watcher, creates layout managers and
     * touch listeners, reloads bookmarks and history, restyles the views, shows the sheet and asks
     * for the keyboard. It must run after the constructor and before the search results are used.
     */
    fun buildDialog(fromView: String, Search: String = "") {
        this.fromView = fromView
        behavior.W0(3)
        behavior.V0(true)
        
        AppHelper.log(tag, "NewQuickSearchDialog buildDialog FROM VIEW =${this.fromView}")
        
        // Handle search field text
        if (fromView == "routeSearchView") {
            // Route search prefills only plain text. A non-empty Search is used unless it is a
            // "lat, lng" pair or contains the current-location string. "22.3, 114.1" is cleared,
            // while "22.3,114.1" has no ", " and is searched as text. Used text also runs
            // searchRoutes synchronously and puts the cursor at the end.
            var b = false
            if (Search.length > 0) {
                if (!Search.contains(", ") || !isCoordinateInput(Search)) {
                    var l = activity.getString(R.string.general_current_location)
                    if (!Search.contains(l)) {
                        searchField.setText(Search)
                        routeList.clear()
                        routeList.addAll(searchRoutes(Search))
                        routeAdapter.notifyDataSetChanged()
                        searchField.setSelection(Search.length)
                        b = true
                    }
                }
                if (b == false) {
                    searchField.setText("")
                }
            } else {
                searchField.setText("")
            }
        } else {
            searchField.setText("")
        }
        currentLocationImg.setImageDrawable(
            AppHelper.getTintedDrawable(
                activity,
                R.drawable.current_location,
                37
            )
        )
        
        // Show/hide back button based on fromView
        if (fromView == "routeSearchView") {
            // The back button is visible only for route search; its listener is set on every
            // showing either way.
            backBtn.visibility = View.VISIBLE
        } else {
            backBtn.visibility = View.GONE
        }
        
        // Set back button click listener
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackClick(v)
            }
        })
        
        // Check if location is enabled
        if (activity.isLocationEnabled() == true) {
            // With location enabled, the current-location row is shown. A known position gets the
            // plain label and a name lookup; without a position, a settings prompt is shown
            // instead.
            currentLocationRL.visibility = View.VISIBLE
            
            // Get current location from activity
            if (activity.getCurrentLocation() != null) {
                val placeholder = activity.getString(R.string.general_current_location)
                currentLocationLabel.text = placeholder
                AppHelper.applyTextStyle(currentLocationLabel, R.dimen.font_size_large, 6, activity)
                
                // The coordinates are read once here. The click handler keeps these values even if
                // the activity's location changes while the sheet is open.
                var LAT = activity.getCurrentLocation()!!.latitude
                var LON = activity.getCurrentLocation()!!.longitude
                var cName = ""
                
                // The lambda captures the local var cName, which the API callback below reassigns.
                // A tap after the response therefore passes the resolved name, and a tap before it
                // passes an empty string.
                currentLocationLabel.setOnClickListener { v -> onCurrentLocationClick(fromView, LAT, LON, cName, v) }

                var query = JSONObject()
                query.put("lang", Main.getLanguage())
                query.put("m", "pt")
                var queryLoc = JSONObject()
                queryLoc.put("lat", LAT)
                queryLoc.put("lon", LON)
                query.put("loc", queryLoc)

                // An empty body shows the unknown-location text. An "error" key shows that error.
                // A "results" key shows the first result's "v" and stores it as cName. An empty
                // results array or invalid JSON throws JSONException, which is caught and logged
                // before the label is set, so the label keeps its placeholder. Otherwise the shown
                // text is also passed to setCurrentLocationName.
                ApiClient.request(activity, Main.getApiServer(), "getPoiByLoc", query, fun(it: String) {

                    var cR = activity.getString(R.string.route_search_unknown_location)

                    try {
                        cName = ""
                        if (it.length > 0) {
                            val jsonobject = JSONObject(it)

                            if (jsonobject.has("error")) {
                                cR = jsonobject.getString("error")
                                currentLocationLabel.text = cR
                            } else if (jsonobject.has("results")) {
                                cR = jsonobject.getJSONArray("results").getJSONObject(0).getString("v")
                                cName = cR
                            }
                        }


                        currentLocationLabel.text = cR

                        activity.setCurrentLocationName(cR)

                    } catch (e: JSONException) {
                        AppHelper.log(tag, "Exception = $e")
                    }
                })
            } else {
                // Location service enabled but no location obtained
                var str1 = "<font color=$busStopsLabelColor>${activity.getString(R.string.setting_location1)}</font> " +
                           "<font color=$busStopsHighlightColor><u>${activity.getString(R.string.setting_location2)}</u></font> " +
                           "<font color=$busStopsLabelColor>${activity.getString(R.string.setting_location3)}</font>"
                // A three-part colored prompt: the middle part is underlined in the highlight
                // color, and a tap anywhere on the label opens the location settings.
                currentLocationLabel.text = Html.fromHtml(str1)
                currentLocationLabel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onLocationSettingClick(v)
                    }
                })
            }
        } else {
            // Location service disabled
            currentLocationRL.visibility = View.GONE
        }
        
        // Add text change listener
        searchField.setLongClickable(false)
        // Detaches the watcher left by the previous showing before the new one is attached.
        searchWatcher?.let { searchField.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Cancel any pending searches
                cancelPendingSearch()
                
                // The new runnable is stored in textChangeRunnable, where the next edit's
                // cancelPendingSearch can find it, and is then run directly on the current thread.
                var runnable = Runnable {
                }

                textChangeRunnable = runnable
                textChangeRunnable?.run()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            // Records the time and the trimmed text that the show-more code and recordAction read
            // later.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                lastTypeTime = System.currentTimeMillis()
                searchText = s.toString().trim()
            }
        }
        searchField.addTextChangedListener(watcher)
        searchWatcher = watcher
        
        // Add field clear button click listener
        fieldClearView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onFieldClearClick(v)
            }
        })
        
        // Result lists do not scroll on their own
        val keywordLinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean = false
        }
        // The keyword, new-keyword, bus and rail lists get their layout managers only here, so
        // their results cannot be laid out until buildDialog has run once.
        keywordRecycleView.layoutManager = keywordLinearLayoutManager
        val newKeywordLinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean = false
        }
        newKeywordRecycleView.layoutManager = newKeywordLinearLayoutManager
        val busKeywordLinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean = false
        }
        busRecycleView.layoutManager = busKeywordLinearLayoutManager
        val mtrLrtKeywordLinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean = false
        }
        mtrLrtRecycleView.layoutManager = mtrLrtKeywordLinearLayoutManager

        // Intercept touch events for all RecyclerViews
        keywordRecycleView.setOnTouchListener { v, e -> onKeywordListTouch(v, e) }
        // The drag handlers stop ancestors from intercepting moves over the result lists. The
        // handlers on the null view, the keyword result view and the route list only hide the
        // keyboard.
        busRecycleView.setOnTouchListener { v, e -> onBusListTouch(v, e) }
        mtrLrtRecycleView.setOnTouchListener { v, e -> onMtrLrtSearchTouch(v, e) }
        // Replaces the onKeywordListTouch listener set just above, because a view holds one
        // OnTouchListener; both handlers have the same body.
        keywordRecycleView.setOnTouchListener { v, e -> onKeywordScrollTouch(v, e) }
        nullView.setOnTouchListener { v, e -> onNullViewTouch(v, e) }
        keywordResultView.setOnTouchListener { v, e -> onKeywordViewTouch(v, e) }
        routeRecycleView.setOnTouchListener { v, e -> onRouteListTouch(v, e) }

        // Load data
        loadBookmarks()
        // Bookmarks and history are reloaded from the database on every showing. The sheet is then
        // styled, shown and focused, and the keyboard request is posted 500 ms later.
        loadHistory()
        
        // Setup expand view
        setupExpandView()
        
        // Apply text labels
        applyTextLabels()
        
        // Show dialog
        dialog.show()
        
        // Request focus for search field
        searchField.requestFocus()
        
        // Show keyboard after a delay
        Handler(Looper.getMainLooper()).postDelayed(Runnable { showKeyboard() }, 500)

    }

}
