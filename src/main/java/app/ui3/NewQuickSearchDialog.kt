/*
 * Builds a bottom-sheet quick search dialog that stacks sections for current location, bookmarks,
 * search history, routes, bus stops, rail stations and place results. The init blocks inflate the
 * layout, bind the section views, group them into parallel lists for bulk styling, and attach
 * adapters that hold references to result lists owned by this class. buildDialog is the entry
 * point on each opening: it picks the starting text, then applySearchStyling reloads bookmarks and
 * history, installs the text watcher and shows the sheet. Results return through
 * onOsmSearchResult, onLocationSearchResult and searchMtrLrt, which refill those lists in place
 * and notify the adapters.
 */
package app.ui3

import app.ui2.KeywordSearchAdapter
import app.ui2.MultiItemAdapter
import app.ui2.MultiTypeAdapter
import app.ui2.RouteSearchAdapter
import app.ui2.TaskRunnable2
import app.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util3.ScreenHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.NewQuickSearchDialogBinding
import app.ui.SpecialEffectsUtils
import kotlin.jvm.internal.Ref
import app.model2.RouteGroup
import app.model2.RouteInfo
import app.model2.StopEta
import app.model2.StationStop
import app.net.ApiCaller
import app.net.HttpRequest
import org.json.JSONArray
import org.json.JSONObject
import app.recycler.RecyclerViewUtils
import app.tasks.TaskRunnable
import app.util2.Helpers
import app.util2.UiHelper

/**
 * Holds the views and result lists of one sheet for one activity. Constructing it builds the sheet
 * but does not show it, so buildDialog must run before anything is visible, and it can be called
 * again to reopen the same sheet.
 */
class NewQuickSearchDialog(val context: MainActivity) {
    val activity: MainActivity get() = context

    init {
        CoroutineScope(Job() + Dispatchers.Main)
        CoroutineScope(Job() + Dispatchers.Main)
    }

    /**
     * Read once at construction and used only to turn a dimension in pixels back into the scaled
     * text size given to the current-location label.
     */
    val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.displaySetting, context).density
    lateinit var newQuickSearchDialog : LinearLayout
    lateinit var newQuickSearchScrollView : NestedScrollView
    lateinit var quickSearchCurrentLocationTitleView: FrameLayout
    lateinit var quickSearchBookmarkTitleView : FrameLayout
    lateinit var quickSearchHistoryTitleView : FrameLayout
    lateinit var quickSearchRouteTitleView : FrameLayout
    lateinit var quickSearchNewKeywordSearchTitleView : FrameLayout
    lateinit var quickSearchBusSearchTitleView : FrameLayout
    lateinit var quickSearchMtrLrtSearchTitleView : FrameLayout
    lateinit var quickSearchKeywordSearchTitleView : FrameLayout
    lateinit var quickSearchCurrentLocationView: LinearLayout
    lateinit var quickSearchBookmarkView : LinearLayout
    lateinit var quickSearchHistoryView : LinearLayout
    lateinit var quickSearchRouteContentView : LinearLayout
    lateinit var quickSearchNewKeywordSearchView : LinearLayout
    lateinit var quickSearchBusSearchView : LinearLayout
    lateinit var quickSearchMtrLrtSearchView : LinearLayout
    lateinit var quickSearchKeywordSearchView : LinearLayout
    lateinit var quickSearchCurrentLocationTitle: TextView
    lateinit var quickSearchBookmarkTitle : TextView
    lateinit var quickSearchHistoryTitle : TextView
    lateinit var quickSearchRouteTitle : TextView
    lateinit var quickSearchNewKeywordSearchTitle : TextView
    lateinit var quickSearchBusSearchTitle : TextView
    lateinit var quickSearchMtrLrtSearchTitle : TextView
    lateinit var quickSearchKeywordSearchTitle : TextView
    lateinit var quickSearchNewKeywordSearchStatusLabel : TextView
    lateinit var quickSearchBookmarkStatusLabel : TextView
    lateinit var quickSearchHistoryStatusLabel : TextView
    lateinit var quickSearchBusSearchStatusLabel : TextView
    lateinit var quickSearchMtrLrtSearchStatusLabel : TextView
    lateinit var quickSearchKeywordSearchStatusLabel : TextView
    lateinit var quickSearchBookmarkRecycleView : RecyclerView
    lateinit var quickSearchHistoryRecycleView : RecyclerView
    lateinit var quickSearchRouteRecycleView : RecyclerView
    lateinit var quickSearchKeywordSearchRecycleView : RecyclerView
    lateinit var quickSearchKeywordSearchShowMore : TextView
    lateinit var quickSearchNewKeywordSearchRecycleView : RecyclerView
    lateinit var quickSearchNewKeywordSearchShowMore : TextView
    lateinit var quickSearchBusSearchRecycleView : RecyclerView
    lateinit var quickSearchBusSearchShowMore : TextView
    lateinit var quickSearchMtrLrtSearchRecycleView : RecyclerView
    lateinit var quickSearchMtrLrtSearchShowMore : TextView
    lateinit var poiDialogSearchField : EditText
    lateinit var quickSearchCurrentLocationImg: ImageView
    lateinit var newQuickSearchBackView : LinearLayout
    lateinit var quickSearchCurrentLocationLabel : TextView
    lateinit var quickSearchNullView : LinearLayout
    lateinit var quickSearchRouteDetailView : RelativeLayout
    lateinit var quickSearchKeywordView : LinearLayout
    lateinit var newQuickSearchFieldClearView : LinearLayout
    lateinit var expandView : LinearLayout
    lateinit var newQuickSearchContentView : LinearLayout
    lateinit var newQuickSearchFiledView : LinearLayout
    lateinit var newQuickSearchFieldIconImg : ImageView
    lateinit var newQuickSearchBackBtn : ImageView
    lateinit var quickSearchNewKeywordSearchCopyright : TextView
    lateinit var quickSearchCurrentLocationTitleCd : FrameLayout
    lateinit var quickSearchBookmarkTitleViewCd : FrameLayout
    lateinit var quickSearchHistoryTitleViewCd : FrameLayout
    lateinit var quickSearchKeywordSearchTitleViewCd : FrameLayout
    lateinit var quickSearchNewKeywordSearchTitleViewCd : FrameLayout
    lateinit var quickSearchBusSearchTitleViewCd : FrameLayout
    lateinit var quickSearchMtrLrtSearchTitleViewCd : FrameLayout
    lateinit var quickSearchRouteTitleViewCd : FrameLayout
    lateinit var newQuickSearchHead : LinearLayout
    lateinit var quickSearchCurrentLocationTitleViewContainer : RelativeLayout
    lateinit var quickSearchNewKeywordSearchContainer : RelativeLayout
    /**
     * titleView, contentView and titleLabel are filled in the same section order: current
     * location, bookmark, history, route, new keyword, bus, rail and keyword. They are only looped
     * over for styling, so the order matters only to keep the three lists readable side by side.
     */
    var titleLabel = ArrayList<TextView>()
    var noResultLabel = ArrayList<TextView>()
    var showMoreLabel  = ArrayList<TextView>()
    var titleView = ArrayList<FrameLayout>()
    var contentView = ArrayList<LinearLayout>()
    /**
     * Set on every buildDialog call to the screen that opened the sheet.
     */
    var lastFromView = ""
    /**
     * Written only after a place response has been parsed, so it holds the last text that produced
     * a parsed response, not the last text typed.
     */
    var lastSearchText = ""
    /**
     * Kept as hex strings rather than color ints because they are spliced straight into HTML font
     * tags for the location-settings prompt.
     */
    var normalTextColor = ""
    var highlightTextColor = ""

    /**
     * Both are vals, so they have to be assigned in the second init block before any code reads
     * them.
     */
    val dialog: BottomSheetDialog
    val bottomSheetBehavior: BottomSheetBehavior<*>

    /**
     * The adapters are given these same list objects, so each result list is cleared and refilled
     * in place and never reassigned; replacing one would leave its adapter showing the old list.
     */
    val bookmarkResults = ArrayList<StopEta>()
    val historyKeywords = ArrayList<String>()
    var lastRouteType = ""
    var routeJsonArray = JSONArray()
    var placeJsonArray = JSONArray()
    val ptRouteResults = ArrayList<RouteGroup>()
    /**
     * locationResults keeps every parsed location, while keywordResults holds only the first three
     * that the keyword section displays.
     */
    val locationResults = ArrayList<StopEta>()
    val keywordResults = ArrayList<StopEta>()
    /**
     * Keyed by the raw search text, so the same text typed again maps to the last non-empty place
     * list; a LinkedHashMap keeps keys in first-insertion order even when a value is replaced.
     */
    val keywordResultCache = LinkedHashMap<String, ArrayList<StopEta>>()
    val osmResults = ArrayList<StopEta>()
    val osmLocationCache = ArrayList<StopEta>()
    val busSearchResults = ArrayList<Any>()
    val mtrLrtSearchResults = ArrayList<Any>()
    /**
     * newKeywordResults keeps all rail matches for the show-more view, while mtrLrtKeywordResults
     * holds the first three that the rail adapter shows.
     */
    val newKeywordResults = ArrayList<Any>()
    val mtrLrtKeywordResults = ArrayList<Any>()
    val mainHandler = Handler(Looper.getMainLooper())

    lateinit var bookmarkAdapter: MultiItemAdapter
    lateinit var historyAdapter: KeywordSearchAdapter
    lateinit var routeAdapter: RouteSearchAdapter
    lateinit var keywordAdapter: MultiItemAdapter
    lateinit var newKeywordAdapter: MultiItemAdapter
    lateinit var busSearchAdapter: MultiTypeAdapter
    lateinit var mtrLrtSearchAdapter: MultiTypeAdapter

    var siteRefreshListener : TaskRunnable? = null
    var mainThread : Thread? = null
    var mainThreadCallback : HttpRequest? = null
    var workerThread : Thread? = null
    var workerThreadCallback : HttpRequest? = null
    var lastUpdateTime: Long = 0
    /**
     * Remembers the installed watcher so applySearchStyling can remove it before adding a new one.
     * It stays null until the first applySearchStyling call, which buildDialog uses to tell the
     * first opening from later ones.
     */
    private var searchTextWatcher: TextWatcher? = null

    init {
        val inflater = LayoutInflater.from(context)

        dialog = BottomSheetDialog(context, R.style.BottomSheetDialogStyle)
        bottomSheetBehavior = dialog.behavior
        val compile = "^[A-Za-z0-9].*".toRegex()

        // Only the root view of the binding is kept; the section views are then looked up through
        // the dialog after it is set as content.
        val view = NewQuickSearchDialogBinding.inflate(inflater).newQuickSearchDialog

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before the lookups below, because dialog.findViewById
        // searches the dialog's content.
        dialog.setContentView(view)

        // Each lookup uses !!, so a layout without one of these ids fails here at construction
        // instead of later when the view is used.
        newQuickSearchDialog  = dialog.findViewById<LinearLayout>(R.id.new_quick_search_dialog)!!;
        newQuickSearchScrollView  = dialog.findViewById<NestedScrollView>(R.id.new_quick_search_scroll_view)!!;
        quickSearchCurrentLocationTitleView  = dialog.findViewById<FrameLayout>(R.id.quick_search_current_Location_title_view)!!;
        quickSearchBookmarkTitleView  = dialog.findViewById<FrameLayout>(R.id.quick_search_bookmark_title_view)!!;
        quickSearchHistoryTitleView  = dialog.findViewById<FrameLayout>(R.id.quick_search_history_title_view)!!;
        quickSearchRouteTitleView  = dialog.findViewById<FrameLayout>(R.id.quick_search_route_title_view)!!;
        quickSearchNewKeywordSearchTitleView  = dialog.findViewById<FrameLayout>(R.id.quick_search_new_keyword_search_title_view)!!;
        quickSearchBusSearchTitleView  = dialog.findViewById<FrameLayout>(R.id.quick_search_bus_search_title_view)!!;
        quickSearchMtrLrtSearchTitleView  = dialog.findViewById<FrameLayout>(R.id.quick_search_mtr_lrt_search_title_view)!!;
        quickSearchKeywordSearchTitleView  = dialog.findViewById<FrameLayout>(R.id.quick_search_keyword_search_title_view)!!;
        quickSearchCurrentLocationView  = dialog.findViewById<LinearLayout>(R.id.quick_search_current_Location_view)!!;
        quickSearchBookmarkView  = dialog.findViewById<LinearLayout>(R.id.quick_search_bookmark_view)!!;
        quickSearchHistoryView  = dialog.findViewById<LinearLayout>(R.id.quick_search_history_view)!!;
        quickSearchRouteContentView  = dialog.findViewById<LinearLayout>(R.id.quick_search_route_content_view)!!;
        quickSearchNewKeywordSearchView  = dialog.findViewById<LinearLayout>(R.id.quick_search_new_keyword_search_view)!!;
        quickSearchBusSearchView  = dialog.findViewById<LinearLayout>(R.id.quick_search_bus_search_view)!!;
        quickSearchMtrLrtSearchView  = dialog.findViewById<LinearLayout>(R.id.quick_search_mtr_lrt_search_view)!!;
        quickSearchKeywordSearchView  = dialog.findViewById<LinearLayout>(R.id.quick_search_keyword_search_view)!!;
        quickSearchCurrentLocationTitle  = dialog.findViewById<TextView>(R.id.quick_search_current_Location_title)!!;
        quickSearchBookmarkTitle  = dialog.findViewById<TextView>(R.id.quick_search_bookmark_title)!!;
        quickSearchHistoryTitle  = dialog.findViewById<TextView>(R.id.quick_search_history_title)!!;
        quickSearchRouteTitle  = dialog.findViewById<TextView>(R.id.quick_search_route_title)!!;
        quickSearchNewKeywordSearchTitle  = dialog.findViewById<TextView>(R.id.quick_search_new_keyword_search_title)!!;
        quickSearchBusSearchTitle  = dialog.findViewById<TextView>(R.id.quick_search_bus_search_title)!!;
        quickSearchMtrLrtSearchTitle  = dialog.findViewById<TextView>(R.id.quick_search_mtr_lrt_search_title)!!;
        quickSearchKeywordSearchTitle  = dialog.findViewById<TextView>(R.id.quick_search_keyword_search_title)!!;
        quickSearchNewKeywordSearchStatusLabel  = dialog.findViewById<TextView>(R.id.quick_search_new_keyword_search_status_label)!!;
        quickSearchBookmarkStatusLabel  = dialog.findViewById<TextView>(R.id.quick_search_bookmark_status_label)!!;
        quickSearchHistoryStatusLabel  = dialog.findViewById<TextView>(R.id.quick_search_history_status_label)!!;
        quickSearchBusSearchStatusLabel  = dialog.findViewById<TextView>(R.id.quick_search_bus_search_status_label)!!;
        quickSearchMtrLrtSearchStatusLabel  = dialog.findViewById<TextView>(R.id.quick_search_mtr_lrt_search_status_label)!!;
        quickSearchKeywordSearchStatusLabel  = dialog.findViewById<TextView>(R.id.quick_search_keyword_search_status_label)!!;
        quickSearchBookmarkRecycleView  = dialog.findViewById<RecyclerView>(R.id.quick_search_bookmark_recycle_view)!!;
        quickSearchHistoryRecycleView  = dialog.findViewById<RecyclerView>(R.id.quick_search_history_recycle_view)!!;
        quickSearchRouteRecycleView  = dialog.findViewById<RecyclerView>(R.id.quick_search_route_recycle_view)!!;
        quickSearchKeywordSearchRecycleView  = dialog.findViewById<RecyclerView>(R.id.quick_search_keyword_search_recycle_view)!!;
        quickSearchKeywordSearchShowMore  = dialog.findViewById<TextView>(R.id.quick_search_keyword_search_show_more)!!;
        quickSearchNewKeywordSearchRecycleView  = dialog.findViewById<RecyclerView>(R.id.quick_search_new_keyword_search_recycle_view)!!;
        quickSearchNewKeywordSearchShowMore  = dialog.findViewById<TextView>(R.id.quick_search_new_keyword_search_show_more)!!;
        quickSearchBusSearchRecycleView  = dialog.findViewById<RecyclerView>(R.id.quick_search_bus_search_recycle_view)!!;
        quickSearchBusSearchShowMore  = dialog.findViewById<TextView>(R.id.quick_search_bus_search_show_more)!!;
        quickSearchMtrLrtSearchRecycleView  = dialog.findViewById<RecyclerView>(R.id.quick_search_mtr_lrt_search_recycle_view)!!;
        quickSearchMtrLrtSearchShowMore  = dialog.findViewById<TextView>(R.id.quick_search_mtr_lrt_search_show_more)!!;
        poiDialogSearchField  = dialog.findViewById<EditText>(R.id.poi_dialog_search_field)!!;
        quickSearchCurrentLocationImg  = dialog.findViewById<ImageView>(R.id.quick_search_current_Location_img)!!;
        newQuickSearchBackView  = dialog.findViewById<LinearLayout>(R.id.new_quick_search_back_view)!!;
        quickSearchCurrentLocationLabel  = dialog.findViewById<TextView>(R.id.quick_search_current_Location_label)!!;
        quickSearchNullView  = dialog.findViewById<LinearLayout>(R.id.quick_search_null_view)!!;
        quickSearchRouteDetailView  = dialog.findViewById<RelativeLayout>(R.id.quick_search_route_detail_view)!!;
        quickSearchKeywordView  = dialog.findViewById<LinearLayout>(R.id.quick_search_keyword_view)!!;
        newQuickSearchFieldClearView  = dialog.findViewById<LinearLayout>(R.id.new_quick_search_field_clear_view)!!;
        expandView  = dialog.findViewById<LinearLayout>(R.id.expand_view)!!;
        newQuickSearchContentView  = dialog.findViewById<LinearLayout>(R.id.new_quick_search_content_view)!!;
        newQuickSearchFiledView  = dialog.findViewById<LinearLayout>(R.id.new_quick_search_filed_view)!!;
        newQuickSearchFieldIconImg  = dialog.findViewById<ImageView>(R.id.new_quick_search_field_icon_img)!!;
        newQuickSearchBackBtn  = dialog.findViewById<ImageView>(R.id.new_quick_search_back_btn)!!;
        quickSearchNewKeywordSearchCopyright  = dialog.findViewById<TextView>(R.id.quick_search_new_keyword_search_copyright)!!;
        quickSearchCurrentLocationTitleCd  = dialog.findViewById<FrameLayout>(R.id.quick_search_current_Location_title_view_cd)!!;
        quickSearchBookmarkTitleViewCd  = dialog.findViewById<FrameLayout>(R.id.quick_search_bookmark_title_view_cd)!!;
        quickSearchHistoryTitleViewCd  = dialog.findViewById<FrameLayout>(R.id.quick_search_history_title_view_cd)!!;
        quickSearchKeywordSearchTitleViewCd  = dialog.findViewById<FrameLayout>(R.id.quick_search_keyword_search_title_view_cd)!!;
        quickSearchNewKeywordSearchTitleViewCd  = dialog.findViewById<FrameLayout>(R.id.quick_search_new_keyword_search_title_view_cd)!!;
        quickSearchBusSearchTitleViewCd  = dialog.findViewById<FrameLayout>(R.id.quick_search_bus_search_title_view_cd)!!;
        quickSearchMtrLrtSearchTitleViewCd  = dialog.findViewById<FrameLayout>(R.id.quick_search_mtr_lrt_search_title_view_cd)!!;
        quickSearchRouteTitleViewCd  = dialog.findViewById<FrameLayout>(R.id.quick_search_route_title_view_cd)!!;
        newQuickSearchHead  = dialog.findViewById<LinearLayout>(R.id.new_quick_search_head)!!;
        quickSearchCurrentLocationTitleViewContainer  = dialog.findViewById<RelativeLayout>(R.id.quick_search_current_Location_title_view_container)!!;
        quickSearchNewKeywordSearchContainer  = dialog.findViewById<RelativeLayout>(R.id.quick_search_new_relative_view)!!

        // The height is changed on the existing params object before the dialog is first shown, so
        // the new value is picked up at the first layout pass.
        val layoutParams = newQuickSearchDialog.layoutParams

        layoutParams.height =  Main.counterW

        // A transparent window background leaves only the layout's own backgrounds visible around
        // the sheet.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent);

        newQuickSearchScrollView.setOnTouchListener (ConsumeTouchListener(0));

        // Title containers in section order; the loops in applySearchStyling restyle them on each
        // opening.
        titleView.add(quickSearchCurrentLocationTitleView );
        titleView.add(quickSearchBookmarkTitleView );
        titleView.add(quickSearchHistoryTitleView );
        titleView.add(quickSearchRouteTitleView );
        titleView.add(quickSearchNewKeywordSearchTitleView );
        titleView.add(quickSearchBusSearchTitleView );
        titleView.add(quickSearchMtrLrtSearchTitleView );
        titleView.add(quickSearchKeywordSearchTitleView );

        contentView.add(quickSearchCurrentLocationView );
        contentView.add(quickSearchBookmarkView );
        contentView.add(quickSearchHistoryView );
        contentView.add(quickSearchRouteContentView );
        contentView.add(quickSearchNewKeywordSearchView );
        contentView.add(quickSearchBusSearchView );
        contentView.add(quickSearchMtrLrtSearchView );
        contentView.add(quickSearchKeywordSearchView );

        titleLabel.add(quickSearchCurrentLocationTitle );
        titleLabel.add(quickSearchBookmarkTitle );
        titleLabel.add(quickSearchHistoryTitle );
        titleLabel.add(quickSearchRouteTitle );
        titleLabel.add(quickSearchNewKeywordSearchTitle );
        titleLabel.add(quickSearchBusSearchTitle );
        titleLabel.add(quickSearchMtrLrtSearchTitle );
        titleLabel.add(quickSearchKeywordSearchTitle );

        // Only six status labels are collected, and in a different order from the titles; the list
        // is used only to set the same text and style on each.
        noResultLabel.add(quickSearchNewKeywordSearchStatusLabel );
        noResultLabel.add(quickSearchBookmarkStatusLabel );
        noResultLabel.add(quickSearchHistoryStatusLabel );
        noResultLabel.add(quickSearchBusSearchStatusLabel );
        noResultLabel.add(quickSearchMtrLrtSearchStatusLabel );
        noResultLabel.add(quickSearchKeywordSearchStatusLabel );

        // Only the normal color depends on the theme; the highlight color is the same in both
        // branches.
        if (Main.currentTheme == 0) {
            normalTextColor = "#4A4A4A";
            highlightTextColor = "#008CDB";
        } else {
            normalTextColor = "#A7ACAE";
            highlightTextColor = "#008CDB";
        }

        // The cast keeps the same list object, so bookmarks added to bookmarkResults later appear
        // in this adapter after notifyDataSetChanged.
        bookmarkAdapter =  MultiItemAdapter(context, bookmarkResults as ArrayList<Any>,SearchResultHandler(this, 2), 1)
        quickSearchBookmarkRecycleView.adapter = bookmarkAdapter
        quickSearchBookmarkRecycleView.layoutManager = LinearLayoutManager(context)

        // History rows come from historyKeywords, which loadSearchHistory clears and refills on
        // each opening.
        historyAdapter = KeywordSearchAdapter(context,historyKeywords,SearchResultHandler(this, 3) as Function1<Any, Boolean>)
        quickSearchHistoryRecycleView.adapter = historyAdapter
        RecyclerViewUtils.setLinearLayoutManager(quickSearchHistoryRecycleView,1);
        quickSearchHistoryRecycleView.setOnTouchListener(CoroutineErrorHandler(this,2));

        // The route adapter gets only the route list and no result handler.
        routeAdapter =  RouteSearchAdapter(context, ptRouteResults);
        quickSearchRouteRecycleView.adapter = routeAdapter
        quickSearchRouteRecycleView.layoutManager = LinearLayoutManager(context)

        // This adapter shows keywordResults, the trimmed list of at most three locations, not the
        // full locationResults.
        keywordAdapter =  MultiItemAdapter(context,keywordResults as ArrayList<Any>,SearchResultHandler(this,4),1)
        quickSearchKeywordSearchRecycleView.adapter = keywordAdapter;
        quickSearchKeywordSearchShowMore.setOnClickListener(SearchDialogClickListener(this,1));

        // The new-keyword section starts hidden, and its adapter gets a fresh empty list and
        // NoOpEventHandler, so it is not tied to any result list of this class.
        quickSearchNewKeywordSearchContainer.setVisibility(View.GONE);
        newKeywordAdapter =  MultiItemAdapter(context,ArrayList<Any>(),NoOpEventHandler,1);
        busSearchAdapter = MultiTypeAdapter(context,busSearchResults,SearchResultHandler(this,0),0);
        quickSearchBusSearchRecycleView.adapter = busSearchAdapter
        quickSearchBusSearchRecycleView.canScrollVertically(0);
        quickSearchBusSearchRecycleView.canScrollHorizontally(0);
        quickSearchBusSearchShowMore .setOnClickListener(SearchDialogClickListener(this,2));
        // The rail adapter is bound to the three-item list, so searchMtrLrt must refill
        // mtrLrtKeywordResults, not just newKeywordResults, for rows to change.
        mtrLrtSearchAdapter = MultiTypeAdapter(context, mtrLrtKeywordResults,SearchResultHandler(this,1),1);
        quickSearchMtrLrtSearchRecycleView.adapter = mtrLrtSearchAdapter
        quickSearchMtrLrtSearchShowMore .setOnClickListener(SearchDialogClickListener(this,3));

        // Collected only so the styling loop can give every show-more label the same text, size
        // and color.
        showMoreLabel.add(quickSearchNewKeywordSearchShowMore );
        showMoreLabel.add(quickSearchBusSearchShowMore );
        showMoreLabel.add(quickSearchKeywordSearchShowMore );
        showMoreLabel.add(quickSearchMtrLrtSearchShowMore );
        showMoreLabel.add(quickSearchNewKeywordSearchShowMore );
    }

    fun dismissDialog() {
        dialog.dismiss()
    }

    /**
     * Rebuilds the history list from the local database, newest first and leaving out rows whose
     * type is 1. The list is cleared first so repeated calls do not duplicate keywords, and the
     * empty label is shown only when no row is left.
     */
    fun loadSearchHistory() {
        val emptyLabel = quickSearchHistoryStatusLabel
        val keywords = historyKeywords
        keywords.clear()
        // The query has no bound parameters, so null is passed as the argument list.
        val rows = UiHelper.executeSql(
            "SELECT * FROM e_keywordsearch_history WHERE type<>1 ORDER BY create_date DESC", null
        )
        val count = rows.size
        for (i in 0 until count) {
            val keyword = UiHelper.getResultField(i, "keyword", rows)
            Helpers.logConcat("SEARCH HISTORY >>>>", keyword, "||", app.text.SharedHelpers.checkedResultField(i, keyword, "type", rows))
            // A row with a null keyword column throws here, because of the !!.
            keywords.add(keyword!!)
        }
        // Both branches notify the adapter, so the list redraws whether it became empty or not.
        if (keywords.size == 0) {
            emptyLabel.visibility = View.VISIBLE
            historyAdapter.notifyDataSetChanged()
        } else {
            emptyLabel.visibility = View.GONE
            historyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Opens the sheet for the screen named by fromView. With a non-empty Search from
     * routeSearchView, ordinary text is put in the field and searched; coordinates or the
     * current-location text leave the field empty. Every path ends in one applySearchStyling call.
     */
    fun buildDialog(fromView: String, Search: String) {
        val searchField = poiDialogSearchField
        lastFromView = fromView
        // Expanded state and skipCollapsed are set before showing, so the sheet opens at full
        // height and a downward drag hides it without stopping at a collapsed height.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true

        // The activity is told about the opening before the field text or sections are set up.
        context.onQuickSearchShown();

        UiHelper.logDebug("NewQuickSearchDialog buildDialog FROM VIEW =" + lastFromView);

        if (fromView == "routeSearchView" && Search.isNotEmpty()) {
            // A "lat, lng" pair or the current location text is not used as a search keyword
            var isCoordinate = false
            // Counts as coordinates only when the text splits on ", " into exactly two parts and
            // both parts round-trip through Int or Double parsing to the same string.
            // "22.3, 114.17" matches. "22.30, 114.170" does not, because 22.30 prints back as
            // "22.3". "Central, Kowloon" does not.
            if (Search.contains(", ")) {
                val coords = Search.split(", ")
                if (coords.size == 2) {
                    val lat = coords[0]
                    val latI = lat.toIntOrNull(); val latD = lat.toDoubleOrNull()
                    val latValid = lat == latI.toString() || lat == latD.toString()
                    val lng = coords[1]
                    val lngI = lng.toIntOrNull(); val lngD = lng.toDoubleOrNull()
                    val lngValid = lng == lngI.toString() || lng == lngD.toString()
                    // Both halves must match.
                    if (latValid && lngValid) isCoordinate = true
                }
            }
            // The current-location check is a substring match on the localized label, so any text
            // containing that label is treated as the current location.
            if (isCoordinate || Search.contains(context.getString(R.string.general_current_location))) {
                // Clearing the field here means the watcher added later starts from empty text.
                searchField.setText("")
            } else {
                searchField.setText(Search)
                // From the second opening on, the field's watcher searches the text set above; on
                // the first, applySearchStyling has not added it yet, so the keyword is searched
                // here as the watcher would.
                if (searchTextWatcher == null) {
                    lastRouteType = Search.trim()
                    TaskRunnable(this, fromView, 19, false).run()
                }
                // The cursor is moved to the end after setText, so the index is never past the new
                // text's length.
                searchField.setSelection(Search.length)
                applySearchStyling(fromView)
                // The early return keeps applySearchStyling from running a second time at the end
                // of the method.
                return
            }
        } else {
            // Any other source, or an empty Search, opens with an empty field.
            searchField.setText("")
        }
        applySearchStyling(fromView)
    }

    private fun applySearchStyling(fromView: String) {
        val searchField = poiDialogSearchField
        val backView = newQuickSearchBackView
        val curLocContainer = quickSearchCurrentLocationTitleViewContainer
        val curLocLabel = quickSearchCurrentLocationLabel
        val statusLabel = quickSearchBookmarkStatusLabel
        val recyclerView = quickSearchKeywordSearchRecycleView
        val expandContainer = expandView
        val copyrightLabel = quickSearchNewKeywordSearchCopyright
        quickSearchCurrentLocationImg.setImageDrawable(UiHelper.tintDrawableWithDefaults(context, R.drawable.current_location, 37))

        // The back button is shown only when the sheet was opened from routeSearchView.
        if (fromView == "routeSearchView") {
            backView.visibility = View.VISIBLE
        } else {
            backView.visibility = View.GONE
        }
        backView.setOnClickListener(SearchDialogClickListener(this,0))
        // The description joins two localized strings with no separator between them.
        backView.contentDescription = context.getString(R.string.talkback_back) + context.getString(R.string.talkback_button)
        // Without location permission the whole current-location row is hidden.
        if (context.isLocationPermissionGranted()) {
            curLocContainer.visibility = View.VISIBLE
            // With a known fix, one getPoiByLoc request goes out on each opening. The same Ref
            // object is handed to LocationResponseHandler and LocationClickListener, so whatever
            // the handler stores there is what a later tap reads; it starts as an empty string,
            // which a tap before the response arrives would see.
            if (context.currentLocation != null) {
                curLocLabel.text = context.getString(R.string.general_current_location)
                UiHelper.applyTextStyleDefaults(curLocLabel, R.dimen.font_size_large, 6, this.context)
                val lat = context.currentLocation!!.latitude
                val lng = context.currentLocation!!.longitude
                val resultContentRef = Ref.ObjectRef<String>()
                resultContentRef.element = ""
                curLocLabel.setOnClickListener(LocationClickListener(fromView, this, lat, lng, resultContentRef))
                // The request body has lang, m set to "pt" and a loc object with lat and lon; the
                // server key is lon, not lng.
                val contentObj = JSONObject()
                contentObj.put("lang", Main.languageCode)
                contentObj.put("m", "pt")
                val locObj = JSONObject()
                locObj.put("lat", lat)
                locObj.put("lon", lng)
                contentObj.put("loc", locObj)
                ApiCaller.sendRequest(context, Main.hkeServerUrl, "getPoiByLoc", contentObj, LocationResponseHandler(this, resultContentRef))
            } else {
                // Without a fix, the label shows three localized parts joined by spaces as HTML,
                // with the middle part underlined in the highlight color, and a tap goes to
                // SearchDialogClickListener code 5.
                val line1 = context.getString(R.string.setting_location1)
                val line2 = context.getString(R.string.setting_location2)
                val line3 = context.getString(R.string.setting_location3)
                val sb = StringBuilder()
                sb.append("<font color=").append(normalTextColor).append(">").append(line1).append("</font> <font color=")
                sb.append(highlightTextColor).append("><u>").append(line2).append("</u></font> <font color=")
                sb.append(normalTextColor).append(">").append(line3).append("</font>")
                // Html.fromHtml with a mode flag is the API 24 form of the call.
                curLocLabel.text = Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_COMPACT)
                curLocLabel.setOnClickListener(SearchDialogClickListener(this,5))
            }
        } else {
            curLocContainer.visibility = View.GONE
        }
        searchField.isLongClickable = false
        // Removing the previous watcher keeps reopenings from stacking watchers, each of which
        // would react to every edit.
        searchTextWatcher?.let { searchField.removeTextChangedListener(it) }
        // The new watcher is bound to the current fromView, so edits are handled for the screen
        // that opened this sheet.
        searchTextWatcher = SearchTextWatcher2(this, fromView)
        searchField.addTextChangedListener(searchTextWatcher)
        newQuickSearchFieldClearView.setOnClickListener(SearchDialogClickListener(this,6))

        // The section lists refuse vertical scrolling so they lay out at full height inside the
        // NestedScrollView, and only the outer view scrolls; new managers are made on each
        // opening.
        val keywordLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        recyclerView.layoutManager = keywordLayoutManager
        val newKeywordLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        quickSearchNewKeywordSearchRecycleView.layoutManager = newKeywordLayoutManager
        val busSearchLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        quickSearchBusSearchRecycleView.layoutManager = busSearchLayoutManager
        val mtrLrtSearchLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        quickSearchMtrLrtSearchRecycleView.layoutManager = mtrLrtSearchLayoutManager

        recyclerView.setOnTouchListener (ConsumeTouchListener(1));
        quickSearchBusSearchRecycleView.setOnTouchListener (ConsumeTouchListener(2));
        quickSearchMtrLrtSearchRecycleView.setOnTouchListener (ConsumeTouchListener(3));

        recyclerView.setOnTouchListener (ConsumeTouchListener(4));


        quickSearchNullView.setOnTouchListener(CoroutineErrorHandler(this, 0))
        quickSearchKeywordView.setOnTouchListener(CoroutineErrorHandler(this, 1))
        quickSearchRouteRecycleView.setOnTouchListener(CoroutineErrorHandler(this, 3))

        // Bookmarks are reloaded on each opening, newest edit first, with "0" bound as the type
        // value.
        bookmarkResults.clear()
        val rows = UiHelper.executeSql(
            "SELECT * FROM e_bookmark WHERE type=? ORDER BY edit_date DESC",
            arrayListOf<HashMap<Char, String>>(hashMapOf('s' to 0.toString())))
        val count = rows.size
        for (i in 0 until count) {
            // displayName is only logged; the list entry shows changedName. Both use !!, so a null
            // in either column throws.
            val displayName = UiHelper.getResultField(i, "displayName", rows)!!
            val latStr = UiHelper.getResultField(i, "lat", rows)
            // A non-numeric lat string throws NumberFormatException here.
            val lat = latStr!!.toDouble()
            val lng = Helpers.getDouble(i, "lon", rows)
            val stopType = app.text.SharedHelpers.resultFieldInt(i, "type", rows)
            val changedName = UiHelper.getResultField(i, "changedName", rows)!!
            val logBuilder = StringBuilder("BOOKMARK >>>>")
            logBuilder.append(displayName)
            logBuilder.append("||")
            logBuilder.append(lat)
            Helpers.appendDouble(logBuilder, "||", lng, "||")
            UiHelper.logDebug(logBuilder.append(stopType).toString())
            // Each bookmark gets the bookmark icon, an empty second text and the marker character
            // 'B'.
            bookmarkResults.add(
                StopEta(R.drawable.bookmark, true, changedName, "", lat, lng, 0, 'B')
            )
        }
        // An empty result shows the no-result text; both branches notify so stale rows from the
        // last opening are cleared.
        if (bookmarkResults.size == 0) {
            statusLabel.text = context.getString(R.string.general_no_result)
            statusLabel.visibility = View.VISIBLE
            bookmarkAdapter.notifyDataSetChanged()
        } else {
            statusLabel.visibility = View.GONE
            bookmarkAdapter.notifyDataSetChanged()
        }

        // History is refreshed on every opening as well, right after bookmarks.
        loadSearchHistory()
        // The expand handle is rebuilt on each opening, so old handle views are removed first to
        // avoid stacking them.
        expandContainer.removeAllViews()
        val arrowDrawable = context.getDrawable(R.drawable.panel_2)!!
        val arrowHolder = ScreenHolder.inflateExpandView(LayoutInflater.from(context))
        val bgColor = UiHelper.getColorResource(context,3)
        UiHelper.setDrawableTint(arrowDrawable, UiHelper.getColorResource(context,6))
        (arrowHolder.secondary  as LinearLayout).setBackgroundColor(bgColor)
        (arrowHolder.owner  as ImageView).setImageDrawable(arrowDrawable)
        val expandDrawable = context.getDrawable(R.drawable.round_expand_shadowed)
        // mutate() on a fresh copy of the constant state gives this drawable its own state, so
        // tinting it does not recolor other users of the same resource.
        val expandBg = expandDrawable!!.getConstantState()!!.newDrawable().mutate()
        UiHelper.setDrawableTint(expandBg, bgColor)
        val container = arrowHolder.primary  as LinearLayout
        UiHelper.setViewBackground(context, container, expandBg)
        // Only the tertiary view of the holder is added to expandView.
        expandContainer.addView(arrowHolder.tertiary  as FrameLayout)
        // The "@%" placeholder in the localized string is replaced with nothing.
        expandContainer.contentDescription = context.getString(R.string.talkback_click_to_reduce).replace("@%", "")
        expandContainer.setOnClickListener(SearchDialogClickListener(this,4))

        UiHelper.setDefaultBackground(newQuickSearchContentView, 76, context);
        UiHelper.setDefaultBackground(newQuickSearchScrollView, 76, context);
        for (item in titleView) {
            UiHelper.applyBackgroundStyleOrDefault(item, 37, 0, 0, context)
        }
        for (item in contentView) {
            UiHelper.applyBackgroundStyleOrDefault(item, 3, 37, 5, context)
        }
        UiHelper.applyBackgroundStyleOrDefault(newQuickSearchFiledView, 3, 37, 5, context)
        newQuickSearchFieldIconImg.setImageDrawable(UiHelper.tintDrawableWithDefaults(context, R.drawable.search, 37))
        newQuickSearchBackBtn.setColorFilter(UiHelper.getColorResource(context, 37))
        newQuickSearchHead.setBackgroundColor(UiHelper.getColorResource(context, 76))
        searchField.hint = context.getString(R.string.new_home_go_search)

        // Each status label gets the no-result text and bold face again on every opening.
        for (noResult in noResultLabel) {
            UiHelper.applyTextStyleDefaults(noResult, R.dimen.font_size_large, 6, this.context);
            noResult.text = context.getString(R.string.general_no_result)
            noResult.setTypeface(null, Typeface.BOLD)
        }
        for (title in titleLabel) {
            UiHelper.applyTextStyleDefaults(title, R.dimen.font_size_large, 18, this.context);
        }
        // The fixed color is set after the style helper, so it is the color that stays on the
        // show-more labels.
        for (showMore in showMoreLabel) {
            showMore.text = context.getString(R.string.route_search_show_more);
            UiHelper.applyTextStyleDefaults(showMore, R.dimen.font_size_little_large, 74, this.context);
            showMore.setTextColor(Color.parseColor("#0057A3"));
        }

        quickSearchCurrentLocationTitle.text = context.getString(R.string.general_current_location)
        quickSearchBookmarkTitle.text = context.getString(R.string.general_my_bookmark)
        quickSearchHistoryTitle.text = context.getString(R.string.general_history)
        quickSearchRouteTitle.text =  context.getString(R.string.shortcut_setting_add_bus_search)
        quickSearchNewKeywordSearchTitle.text = context.getString(R.string.route_search_keyword)
        quickSearchBusSearchTitle.text = context.getString(R.string.new_quick_search_dialog_bus_stop)
        quickSearchMtrLrtSearchTitle.text = context.getString(R.string.route_search_rail_station)
        quickSearchKeywordSearchTitle.text = context.getString(R.string.route_search_other_search)

        // getDimension gives pixels; multiplying by Main.fontAdjust and dividing by density gives
        // the value passed to setTextSize. A 54 px dimension on a density 3 screen with fontAdjust
        // 1.2 gives 54 × 1.2 / 3 = 21.6.
        val currentLocationTitleSize = context.getResources().getDimension(R.dimen.font_size_large)
        curLocLabel.setTextSize(currentLocationTitleSize * Main.fontAdjust / density)
        curLocLabel.setTypeface(null, Typeface.BOLD)

        val copyrightHtml = if (Main.languageCode == "EN") {
            Helpers.concat2(context.getString(R.string.general_copyright), " <a href='https://www.openstreetmap.org/copyright'>@OpenStreetMap</a>")
        } else if (Main.languageCode == "TC") {
            Helpers.concat2(context.getString(R.string.general_copyright), " <a href='https://www.openstreetmap.org/copyright/zh-TW'>@OpenStreetMap</a>")
        } else {
            Helpers.concat2(context.getString(R.string.general_copyright), " <a href='https://www.openstreetmap.org/copyright/zh-CN'>@OpenStreetMap</a>")
        }
        // The URLSpan end index is the HTML string's length, which is never shorter than the
        // rendered text, so the search covers every link.
        val spanned: Spanned = Html.fromHtml(copyrightHtml, Html.FROM_HTML_MODE_COMPACT)
        val copyrightText = SpannableStringBuilder(spanned)
        val urls = copyrightText.getSpans(0, copyrightHtml.length, URLSpan::class.java)
        for (span in urls) {
            val start = copyrightText.getSpanStart(span)
            val end = copyrightText.getSpanEnd(span)
            val flags = copyrightText.getSpanFlags(span)
            // Each URLSpan is swapped for a UrlClickableSpan over the same range with the same
            // flags, so link taps go through this class instead of the default handler.
            copyrightText.setSpan(UrlClickableSpan(span, this), start, end, flags)
            copyrightText.removeSpan(span)
            // The label text and movement method are set inside the loop, so they change only when
            // the string contains at least one link.
            copyrightLabel.text = copyrightText
            copyrightLabel.movementMethod = LinkMovementMethod.getInstance()
        }

        UiHelper.applyTextStyleDefaults(copyrightLabel, R.dimen.font_size_little_small, 67, this.context);

        searchField.setTextColor(UiHelper.getColorResource(context,6))
        searchField.setHintTextColor(-7829368);

        // These content descriptions repeat the section titles for accessibility, on containers
        // separate from the title text views.
        quickSearchCurrentLocationTitleCd.contentDescription = context.getString(R.string.general_current_location)
        quickSearchBookmarkTitleViewCd.contentDescription = context.getString(R.string.general_my_bookmark)
        quickSearchHistoryTitleViewCd.contentDescription = context.getString(R.string.general_history)
        quickSearchKeywordSearchTitleViewCd.contentDescription = context.getString(R.string.route_search_other_search)
        quickSearchNewKeywordSearchTitleViewCd.contentDescription = context.getString(R.string.route_search_keyword)
        quickSearchBusSearchTitleViewCd.contentDescription = context.getString(R.string.new_quick_search_dialog_bus_stop)
        quickSearchMtrLrtSearchTitleViewCd.contentDescription = context.getString(R.string.route_search_rail_station)
        quickSearchRouteTitleViewCd.contentDescription = context.getString(R.string.shortcut_setting_add_bus_search)
        // The dialog is shown only after all views are styled and filled, so it first appears
        // fully prepared.
        dialog.show()

        searchField.requestFocus();

        // Runs SearchViewUpdater(this,1) on the main looper 500 ms later.
        Handler(Looper.getMainLooper()).postDelayed(SearchViewUpdater(this,1),500);
    }

    /**
     * Handles a place search response for searchText. Text with an HTML doctype, or an empty
     * response, skips parsing and posts SearchViewUpdater(this,0). Otherwise each entry becomes a
     * StopEta with a shortened name, non-empty lists are cached by search text, and the list is
     * posted to the UI thread through TaskRunnable2 code 24.
     */
    fun onOsmSearchResult(searchText: String, result: String) {
        // Apostrophes are stripped only for logging and recordAction; the cache key and
        // lastSearchText keep the raw text.
        val safeKeyword = searchText.replace("'", "")
        // This flag chooses how display_name is cleaned: the first branch passes ",," and "," to
        // the helper, the second passes " " and "" and then collapses ",," itself.
        val keywordValid = UiHelper.isValidKeyword(searchText)
        // Only a short preview is logged: a 25-character result logs its first 8 characters, while
        // a result of 10 or fewer is logged whole.
        val preview = if (result.length > 10) result.subSequence(0, 8).toString() else result
        Helpers.logConcat("quicksearch osm *", safeKeyword, "* ", preview)
        AnalyticsTracker.setCustomKeys(AnalyticsTracker.getInstance()) { OsmLogResultHandler(result,0).invoke(it) }
        // An empty response, or one containing an HTML doctype, goes to SearchViewUpdater(this,0) on
        // the UI thread instead of being parsed. Any other text must be a JSON array, or JSONArray
        // throws.
        val noHtml = result.indexOf("<!DOCTYPE html>") == -1
        if (noHtml && result.isNotEmpty()) {
            // osmResults is cleared only after the array parses, so a parse failure leaves it as
            // it was.
            val jOutput = JSONArray(result)
            osmResults.clear()
            val placeNames = ArrayList<StopEta>()
            val resultCount = jOutput.length()
            for (i in 0 until resultCount) {
                val keywordOutput = jOutput.getJSONObject(i)
                // getDouble and getString throw if an entry lacks lat, lon or type, which stops
                // the whole response.
                val lat = keywordOutput.getDouble("lat")
                val lng = keywordOutput.getDouble("lon")
                val poiType = keywordOutput.getString("type")
                var remaining = if (keywordValid) Helpers.getJsonStringReplaced("display_name", "keywordOutput.getString(\"display_name\")", ",,", ",", keywordOutput)
                else Helpers.getJsonStringReplaced("display_name", "keywordOutput.getString(\"display_name\")", " ", "", keywordOutput).replace(",,", ",")
                var displayName = ""
                // Keep the first three comma-separated parts of the name
                for (level in 0..2) {
                    // For "Central, Hong Kong Island, Hong Kong, China" three passes collect
                    // "Central, Hong Kong Island, Hong Kong," and the trailing comma is cut below.
                    // With one comma, "A,B" yields "A", since the part after the last comma is not
                    // collected.
                    val part = remaining.substring(0, remaining.indexOf(",") + 1)
                    displayName = StringBuilder(displayName).append(part).toString()
                    remaining = remaining.substring(remaining.indexOf(",") + 1)
                }
                // If display_name had no comma at all, displayName is still empty here,
                // so the whole remaining name is used instead.
                displayName = if (displayName.lastIndexOf(",") >= 0) displayName.substring(0, displayName.lastIndexOf(",")) else remaining
                // Entries whose type is bus_stop or bus_station get the localized bus stop word
                // appended in parentheses.
                if (poiType == "bus_stop" || poiType == "bus_station") {
                    displayName = SpecialEffectsUtils.concatFour(displayName,"(",context.getString(R.string.route_search_bus_stop),")")
                }
                placeNames.add(StopEta(R.drawable.direction_dest_2x,true,displayName,"",lat,lng,0))
            }
            // An empty result is not cached, so a later search of the same text is not answered
            // from an empty list.
            if (placeNames.isNotEmpty()) {
                keywordResultCache[searchText] = placeNames
            }
            // The location cache is cleared on every parsed response, even an empty one.
            osmLocationCache.clear()
            UiHelper.recordAction("QUICK_SEARCH_KEYWORD&input=$safeKeyword")
            UiHelper.logDebug("recordAction [keyword] keyword: $safeKeyword ")
            lastSearchText = searchText
            // The row update runs on the UI thread because this callback may arrive on another
            // thread.
            context.runOnUiThread(TaskRunnable2(24,placeNames,this))
        } else {
            context.runOnUiThread(SearchViewUpdater(this,0));
        }
    }

    /**
     * Handles a location search response: it parses the array into locationResults, copies the
     * first three into keywordResults for display, and shows the show-more label only when more
     * than three exist. An empty array shows the no-result label and hides the list and the
     * show-more label.
     */
    fun onLocationSearchResult(searchText: String, result: String) {
        var outputVar = result
        val recyclerView = quickSearchKeywordSearchRecycleView
        val showMore = quickSearchKeywordSearchShowMore
        val statusLabel = quickSearchKeywordSearchStatusLabel
        val preview = if (outputVar.length > 10) outputVar.subSequence(0, 8).toString() else outputVar
        Helpers.logConcat("quicksearch mappa *", searchText, "* ", preview)
        // On API 31 and above the text is parsed as received; below it, every backslash is removed
        // first.
        val keywordsOutput = if (Build.VERSION.SDK_INT >= 31) JSONArray(
            outputVar
        ) else {
            outputVar = outputVar.replace("\\", "")
            JSONArray(outputVar)
        }
        val results = locationResults
        results.clear()
        val resultCount = keywordsOutput.length()
        for (i in 0 until resultCount) {
            val keywordOutput = keywordsOutput.getJSONObject(i)
            // The second argument to the helper is only a label; both "<br>" and "<Br>" are
            // removed from name and address.
            val name = Helpers.getJsonStringReplaced(
                "name",
                "outputRootObject.getString(\"name\")",
                "<br>",
                "",
                keywordOutput
            ).replace("<Br>", "")
            val address = Helpers.getJsonStringReplaced(
                "address",
                "outputRootObject.getString(\"address\")",
                "<br>",
                "",
                keywordOutput
            ).replace("<Br>", "")
            val lat = keywordOutput.getDouble("lat")
            // This response uses the key lng, while place responses use lon.
            val lng = keywordOutput.getDouble("lng")
            val ft = keywordOutput.getString("ft")
            val stopId = keywordOutput.getString("id")
            UiHelper.logDebug("quicksearch get loc stop id $stopId")
            // Each location gets the destination icon, the marker 'H' and its ft and id values.
            results.add(StopEta(R.drawable.direction_dest_2x, true, name, address, lat, lng, 0, 'H', ft, stopId))
            if (results.size == 0) {
                statusLabel.visibility = View.VISIBLE
                statusLabel.text = context.getString(R.string.general_no_result)
            } else {
                statusLabel.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                keywordAdapter.notifyDataSetChanged()
            }
        }
        // keywordResults is cleared only after the loop, so the adapter refreshes inside the loop
        // still see the previous rows.
        val keywordList = keywordResults
        keywordList.clear()
        if (results.isEmpty()) {
            statusLabel.visibility = View.VISIBLE
            statusLabel.text = context.getString(R.string.general_no_result)
            recyclerView.visibility = View.GONE
            showMore.visibility = View.GONE
        } else {
            UiHelper.recordAction("QUICK_SEARCH_LOC&input=$searchText")
            UiHelper.logDebug("recordAction [loc] input: $searchText")
            // With 5 results the first 3 are shown and show-more appears; with 3 or fewer all are
            // shown and it is hidden.
            if (results.size <= 3) {
                for (i in 0 until results.size) {
                    keywordList.add(results[i])
                }
                showMore.visibility = View.GONE
            } else {
                for (i in 0 until 3) {
                    keywordList.add(results[i])
                }
                showMore.visibility = View.VISIBLE
            }
        }
        // One last notify makes the adapter reflect the final keywordResults in every branch.
        keywordAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun queryPtRouteKeywordResults(owner: NewQuickSearchDialog, keyword: String): ArrayList<RouteInfo> {
            val resultList = ArrayList<RouteInfo>()
            val ptRoutes = ArrayList<RouteInfo>()
            val routeNameField: String
            val locStartNameField: String
            val locEndNameField: String
            val hyperlinkField: String
            val fareRemarkField: String
            when {
                Main.languageCode == "EN" -> {
                    routeNameField = "ROUTE_NAMEE"
                    locStartNameField = "LOC_START_NAMEE"
                    locEndNameField = "LOC_END_NAMEE"
                    hyperlinkField = "HYPERLINK_E"
                    fareRemarkField = "FARE_REMARK_E"
                }
                Main.languageCode == "SC" -> {
                    routeNameField = "ROUTE_NAMES"
                    locStartNameField = "LOC_START_NAMES"
                    locEndNameField = "LOC_END_NAMES"
                    hyperlinkField = "HYPERLINK_S"
                    fareRemarkField = "FARE_REMARK_S"
                }
                else -> {
                    routeNameField = "ROUTE_NAMEC"
                    locStartNameField = "LOC_START_NAMEC"
                    locEndNameField = "LOC_END_NAMEC"
                    hyperlinkField = "HYPERLINK_C"
                    fareRemarkField = "FARE_REMARK_C"
                }
            }

            // Each temporary table is dropped first so a table left from an earlier call is
            // replaced, not appended to.
            UiHelper.executeSqlOn("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_RS", null, Main.transportDatabase!!)
            val routeType8Query = RecyclerViewUtils.concat3( "CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_RS AS SELECT ", routeNameField , " ROUTE_NAME FROM TROUTE WHERE ROUTE_TYPE=8")
            UiHelper.executeSqlOn(routeType8Query, null, Main.transportDatabase!!)

            UiHelper.executeSqlOn("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_DB", null, Main.transportDatabase!!)
            val dbPiRoutesQuery = RecyclerViewUtils.concat3("CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_DB AS SELECT ", routeNameField , " ROUTE_NAME FROM TROUTE WHERE COMPANY_CODE='DB' OR COMPANY_CODE='PI'")
            UiHelper.executeSqlOn(dbPiRoutesQuery, null, Main.transportDatabase!!)

            // Route names present in both temporary tables are removed from the route type 8 results below
            val duplicateRoutes = UiHelper.executeSqlOn("SELECT * FROM TT_PT_ROUTE_KEYWORD_SEARCH_DB WHERE ROUTE_NAME IN (SELECT ROUTE_NAME FROM TT_PT_ROUTE_KEYWORD_SEARCH_RS)", null, Main.transportDatabase!!)
            val duplicateCount = duplicateRoutes.size
            var duplicateRouteNames = ""
            // Names X and Y become "'X','Y'," here, and the trailing comma is cut below to give
            // "'X','Y'" for the IN list.
            for (i in 0 until duplicateCount) {
                val name = UiHelper.getResultField(i, "ROUTE_NAME", duplicateRoutes)!!
                duplicateRouteNames = "$duplicateRouteNames'$name',"
            }
            if (duplicateRouteNames.isNotEmpty()) duplicateRouteNames = duplicateRouteNames.substring(0, duplicateRouteNames.length - 1)

            // The RT table selects route fields with the language-specific columns renamed to
            // NAME, SNAME, ENAME, HYPERLINK and FARE_REMARK, so the reads below do not depend on
            // the language.
            UiHelper.executeSqlOn("DROP TABLE IF EXISTS TT_PT_ROUTE_KEYWORD_SEARCH_RT", null, Main.transportDatabase!!)
            val createTempTableQuery = SpecialEffectsUtils.concatFive( "CREATE TEMPORARY TABLE TT_PT_ROUTE_KEYWORD_SEARCH_RT AS SELECT ROUTE_ID, COMPANY_CODE, DISTRICT, ", routeNameField ," NAME, ROUTE_TYPE,SERVICE_MODE, SPECIAL_TYPE, JOURNEY_TIME, FULL_FARE, ", locStartNameField ," SNAME, ");
            app.text.SharedHelpers.append4(
                createTempTableQuery,
                locEndNameField
            ," ENAME, ", hyperlinkField, " HYPERLINK, MAX_ROUTE_SEQ, IS_CIRCULAR_ORG, ");
            app.text.SharedHelpers.append4(
                createTempTableQuery,
                fareRemarkField
            ," FARE_REMARK FROM TROUTE WHERE (ROUTE_TYPE IN ", "(1,2,8)", ") AND (ROUTE_NUMBER LIKE ? OR RTnSUF LIKE ? OR PREnRT LIKE ? OR PREnRTnSUF LIKE ?) ORDER BY ROUTE_NUMBER, ROUTE_PREFIX , ROUTE_SUFFIX, DISTRICT, "
            );
            val finalTempTableQuery = Helpers.appendTwoStrings(createTempTableQuery, routeNameField, ",COMPANY_CODE, SPECIAL_TYPE,MAX_ROUTE_SEQ");
            // Four bound values, one per ? in the query, each a prefix pattern: keyword "1"
            // becomes "1%".
            val keywordParams = arrayListOf<HashMap<Char, String>>(
                hashMapOf('s' to "$keyword%"),
                hashMapOf('s' to "$keyword%"),
                hashMapOf('s' to "$keyword%"),
                hashMapOf('s' to "$keyword%"));

            UiHelper.executeSqlOn(finalTempTableQuery, keywordParams, Main.transportDatabase!!)
            // The delete runs only with a non-empty list, since an empty IN () would be invalid
            // SQL.
            if (duplicateRouteNames != "") {
                UiHelper.executeSqlOn(RecyclerViewUtils.concat3("DELETE FROM TT_PT_ROUTE_KEYWORD_SEARCH_RT WHERE NAME IN (", duplicateRouteNames, ") AND ROUTE_TYPE=8"), null, Main.transportDatabase!!)
            }
            val ptRouteResult = UiHelper.executeSqlOn("SELECT * FROM TT_PT_ROUTE_KEYWORD_SEARCH_RT", null, Main.transportDatabase!!)
            val ptRootCount = ptRouteResult.size
            // Each row becomes a RouteInfo with 1 in the sixth argument. The !! reads throw when
            // ROUTE_ID, DISTRICT, ROUTE_TYPE, SNAME, HYPERLINK, MAX_ROUTE_SEQ or FARE_REMARK is
            // null, and parseInt throws on a non-numeric MAX_ROUTE_SEQ.
            for (i in 0 until ptRootCount) {
                val routeId = UiHelper.getResultField(i, "ROUTE_ID", ptRouteResult)
                val companyCode = app.text.SharedHelpers.checkedResultField(i, routeId, "COMPANY_CODE", ptRouteResult)
                val district = UiHelper.getResultField(i, "DISTRICT", ptRouteResult)
                val name = app.text.SharedHelpers.checkedResultField(i, district, "NAME", ptRouteResult)
                val routeType = UiHelper.getResultField(i, "ROUTE_TYPE", ptRouteResult)
                val serviceMode = app.text.SharedHelpers.checkedResultField(i, routeType, "SERVICE_MODE", ptRouteResult)
                val specialType = app.text.SharedHelpers.resultFieldInt(i, "SPECIAL_TYPE", ptRouteResult)
                val journeyTime = Helpers.getDouble(i, "JOURNEY_TIME", ptRouteResult)
                val fullFare = Helpers.getDouble(i, "FULL_FARE", ptRouteResult)
                val startName = UiHelper.getResultField(i, "SNAME", ptRouteResult)
                val endName = app.text.SharedHelpers.checkedResultField(i, startName, "ENAME", ptRouteResult)
                val hyperLink = UiHelper.getResultField(i, "HYPERLINK", ptRouteResult)!!
                val maxRouteSeq = Integer.parseInt(UiHelper.getResultField(i, "MAX_ROUTE_SEQ", ptRouteResult)!!)
                val isCircularValue = UiHelper.getResultField(i, "IS_CIRCULAR_ORG", ptRouteResult)
                // A null or empty IS_CIRCULAR_ORG gives 0 instead of being parsed.
                val isCircular = if (isCircularValue != null && isCircularValue.isNotEmpty()) app.text.SharedHelpers.resultFieldInt(
                    i,
                    "IS_CIRCULAR_ORG",
                    ptRouteResult
                ) else 0
                val fareRemark = UiHelper.getResultField(i, "FARE_REMARK", ptRouteResult)!!
                ptRoutes.add(RouteInfo(routeId!!,companyCode,district!!,name,routeType!!,1,serviceMode,specialType,journeyTime,fullFare,startName!!,endName,hyperLink,maxRouteSeq,isCircular,fareRemark))
            }
            // Each route is copied in order; when its seqStart is 2 and seqEnd is 0, a second
            // RouteInfo from the same fields, with 2 in the sixth argument, is inserted right
            // after it.
            if (ptRoutes.size > 0) {
                val tempCount = ptRoutes.size
                for (i in 0 until tempCount) {
                    resultList.add(ptRoutes[i])
                    if (ptRoutes[i].seqStart == 2 && ptRoutes[i].seqEnd == 0) {
                        resultList.add(RouteInfo(ptRoutes[i].routeId,ptRoutes[i].companyCode,ptRoutes[i].district,ptRoutes[i].name,ptRoutes[i].routeType,2,ptRoutes[i].serviceMode,ptRoutes[i].frequency,ptRoutes[i].latitude,ptRoutes[i].longitude,ptRoutes[i].startName,ptRoutes[i].endName,ptRoutes[i].hyperLink,ptRoutes[i].seqStart,ptRoutes[i].seqEnd,ptRoutes[i].fareRemark))
                    }
                }
            }
            return resultList
        }
    }


    // region the rail stations of the typed text (TaskRunnable 19), as the other version's quick search (com.galbefen.dialog) has them
    /**
     * Lists the MTR stations whose aliases match the text and the light rail stops (by alias or name):
     * newKeywordResults keeps them all for "more" (SearchDialogClickListener 3), the first three are
     * shown (mtrLrtKeywordResults). A light rail stop has an empty line code (the popup's LRT branch).
     */
    fun searchMtrLrt(searchText: String) {
        // Both lists are cleared first so a new search never adds to the previous results.
        newKeywordResults.clear()
        mtrLrtKeywordResults.clear()
        val langName = if (Main.languageCode == "EN") "STOP_NAMEE" else if (Main.languageCode == "SC") "STOP_NAMES" else "STOP_NAMEC"
        // Text that passes isValidKeyword reads the English name column whatever the language;
        // other text reads the current language's column.
        val nameField = if (UiHelper.isValidKeyword(searchText)) "STOP_NAMEE" else langName
        // Station words are dropped before matching ("Central站" matches as "Central").
        val filtered = Regex("(?i)站+|stop+").replace(searchText, "")
        val db = Main.transportDatabase!!
        // Grouping by alias stop id lists a station once even when several of its aliases match.
        val stations = UiHelper.executeQuery("SELECT A.STOP_ID, A.MTR_STOPCODE, A.$nameField NAME, A.LINE_ID, B.LNG, B.LAT, A.MTR_LINECODE " +
                "FROM MTR_POLYU_STOPLINE_MAPPING A, MTR_STOP B, MTR_STOP_ALIAS C WHERE C.NAME LIKE ? AND A.STOP_ID = C.STOP_ID " +
                "AND A.MTR_STOPCODE = B.STOPCODE GROUP BY C.STOP_ID", arrayListOf(hashMapOf('s' to "%$filtered%")), db)
        // Every field is read with !!, so a station row missing any of these columns throws.
        for (i in stations.indices) {
            newKeywordResults.add(StationStop(UiHelper.getResultField(i, "LAT", stations)!!.toDouble(), UiHelper.getResultField(i, "LNG", stations)!!.toDouble(),
                UiHelper.getResultField(i, "STOP_ID", stations)!!, UiHelper.getResultField(i, "MTR_STOPCODE", stations)!!,
                UiHelper.getResultField(i, "NAME", stations)!!, UiHelper.getResultField(i, "LINE_ID", stations)!!, UiHelper.getResultField(i, "MTR_LINECODE", stations)!!))
        }
        // Light rail: a second pass also drops the light rail words; it runs only when the first finds none.
        for (pass in 0 until 2) {
            val name = if (pass == 1) Regex("(?i)輕鐵+|轻铁+|Light Rail+|LRT+").replace(filtered, "") else filtered
            // The alias text is trimmed here, unlike the rail station query above.
            val ids = UiHelper.executeQuery("SELECT STOP_ID FROM PT_STOP_ALIAS WHERE NAME LIKE ?", arrayListOf(hashMapOf('s' to "%${name.trim()}%")), db)
            // With no alias ids this pass adds nothing and the loop moves on to the next pass.
            if (ids.isEmpty()) continue
            // One bound value per alias id, then the raw search text as a prefix pattern for the
            // name test. With 2 ids the query gets "IN (?,?)" plus one more ?, so 3 values.
            val params = ArrayList<HashMap<Char, String>>()
            for (j in ids.indices) params.add(hashMapOf('s' to UiHelper.getResultField(j, "STOP_ID", ids)!!))
            params.add(hashMapOf('s' to "$searchText%"))
            // Only route type 6 stops are read; grouping by name lists a stop once even when
            // several routes serve it.
            val stops = UiHelper.executeQuery("SELECT B.STOP_ID, B.$nameField NAME, C.LAT, C.LON FROM TROUTE A, TRSTOP B, TSTOP C " +
                    "WHERE A.ROUTE_TYPE=6 AND A.ROUTE_ID=B.ROUTE_ID AND B.STOP_ID=C.STOP_ID AND (B.STOP_ID IN (" + ids.indices.joinToString(",") { "?" } +
                    ") OR B.$nameField LIKE ?) GROUP BY B.$nameField ORDER BY B.STOP_ID", params, db)
            for (p in stops.indices) {
                // Light rail stops get an empty stop code, line id and line code, and the
                // localized light rail word in parentheses after the name.
                newKeywordResults.add(StationStop(UiHelper.getResultField(p, "LAT", stops)!!.toDouble(), UiHelper.getResultField(p, "LON", stops)!!.toDouble(),
                    UiHelper.getResultField(p, "STOP_ID", stops)!!, "", UiHelper.getResultField(p, "NAME", stops)!! + "(" + activity.getString(R.string.transport_info_lrt) + ")", "", ""))
            }
            if (stops.size > 0) break
        }
        // The status label is shown only when nothing was found, and the rail section's view,
        // title and description container are hidden in that case.
        quickSearchMtrLrtSearchStatusLabel.visibility = View.GONE
        val found = if (newKeywordResults.isEmpty()) View.GONE else View.VISIBLE
        if (newKeywordResults.isEmpty()) quickSearchMtrLrtSearchStatusLabel.visibility = View.VISIBLE
        else UiHelper.recordAction("QUICK_SEARCH_RAIL&input=$searchText")
        quickSearchMtrLrtSearchView.visibility = found
        quickSearchMtrLrtSearchTitleView.visibility = found
        quickSearchMtrLrtSearchTitleViewCd.visibility = found
        // With 5 matches the first 3 are shown and show-more appears; with 3 or fewer it is
        // hidden.
        mtrLrtKeywordResults.addAll(newKeywordResults.take(3))
        quickSearchMtrLrtSearchShowMore.visibility = if (newKeywordResults.size > 3) View.VISIBLE else View.GONE
        mtrLrtSearchAdapter.notifyDataSetChanged()
    }
    // endregion
}
