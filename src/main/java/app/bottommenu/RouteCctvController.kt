/*
 * Builds and fills a screen that lists CCTV cameras along a route. showCctvView must run first: it
 * inflates the layout, creates mainLayout and the header, and wires the back and refresh
 * listeners. loadCctvData then rebuilds cctvItems as an origin marker, one camera item per
 * distinct NAME, and a destination marker, and attaches a new adapter over that list. scrollToCctv
 * reads cctvData and mainLayout, so calling it before showCctvView fails on an uninitialized
 * lateinit property.
 */
package app.bottommenu

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecyclerViewBinding
import app.model2.LocationLink
import app.recycler.RecyclerViewUtils
import app.ui2.RouteCctvAdapter
import app.ui4.HeaderController
import app.util2.UiHelper
import util.ViewFinder
import webcast.ResponseHandler
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Controller for the "Live Traffic CCTV" view that lists the CCTV cameras
 * along a route.
 *
 * @param context The MainActivity that hosts this view.
 */
class RouteCctvController(val context: MainActivity) {

    lateinit var mainLayout: RecyclerViewBinding
    lateinit var newHeaderView: HeaderController
    lateinit var leftListener: CctvToolbarListener
    lateinit var rightListener: CctvToolbarListener
    lateinit var routeCctvAdapter: RouteCctvAdapter
    var origin = ""
    var destination = ""
    /**
     * The same list object is passed to the adapter in setupRecycler; loadCctvData clears and
     * refills it in place.
     */
    val cctvItems = ArrayList<Any>()
    var cctvData = JSONArray()

    init {
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    var fromView = ""

    fun getRouteCctvView(): LinearLayout {
        // -1 is MATCH_PARENT, so the root fills its parent in both dimensions.
        mainLayout.rootLayout.layoutParams = LinearLayout.LayoutParams(-1, -1)
        return mainLayout.rootLayout
    }

    /** Scrolls the list to the CCTV item whose "id" matches [id]. */
    fun scrollToCctv(id: String) {
        // Defaults to 0, so an id with no match scrolls to position 0. The loop does not stop at
        // the first hit, so the last match wins: for ids a, b, a, the id "a" gives 2.
        val position = Ref.IntRef()
        val length = cctvData.length()
        for (i in 0 until length) {
            if (id == JSONObject(cctvData.get(i).toString()).getString("id")) {
                position.element = i
            }
        }
        val element = position.element
        // cctvData.get throws JSONException when the array is empty, even if no id matched.
        UiHelper.log("CCTV scroll to position = " + element + " data = " + cctvData.get(element))
        // The IntRef itself is handed over, so the task reads position.element when it runs 500 ms
        // later.
        context.runDelayed(500L, ScrollToPositionTask(this, position))
    }

    fun applyBackgroundTheme() {
        mainLayout.rootLayout.setBackgroundColor(UiHelper.getColorResource(context, 3))
    }

    /** Sets the header title to the "CCTV along route" text. */
    fun updateTitle() {
        val newCo = context.getString(com.galbefen.R.string.live_traffic_cctv_along_route)
        newHeaderView.setHeaderLabel(newCo)
        newHeaderView.refreshLayout()
    }

    /** Configures the adapter of the recycler view. */
    fun setupRecycler() {
        val listener = ResponseHandler(16, this)
        routeCctvAdapter = RouteCctvAdapter(context, cctvItems, listener)
        mainLayout.contentView.adapter = routeCctvAdapter
        RecyclerViewUtils.setOrientation(mainLayout.contentView, 1)
    }

    /**
     * Inflates the CCTV layout and sets up its header with back and refresh buttons.
     *
     * @param fromView the view that opened this one
     */
    fun showCctvView(fromView: String) {
        this.fromView = fromView
        val view = LayoutInflater.from(context).inflate(R.layout.route_cctv_view, null, false)
        // Bind the required children; the id of the first missing one is reported
        var missingId = R.id.route_cctv_banner_view
        if (ViewFinder.findChildView<LinearLayout>(view, R.id.route_cctv_banner_view) != null) {
            missingId = R.id.route_cctv_header_view
            val headerLayout = ViewFinder.findChildView<LinearLayout>(view, R.id.route_cctv_header_view)
            if (headerLayout != null) {
                missingId = R.id.route_cctv_recycler_view
                val recyclerView = ViewFinder.findChildView<RecyclerView>(view, R.id.route_cctv_recycler_view)
                if (recyclerView != null) {
                    // Assumes the inflated root of route_cctv_view is a LinearLayout; any other
                    // root type makes this cast throw.
                    mainLayout = RecyclerViewBinding(headerLayout, recyclerView, view as LinearLayout)
                    this.fromView = fromView
                    newHeaderView = HeaderController(context)
                    newHeaderView.showBackButton()
                    leftListener = CctvToolbarListener(this, 0)
                    rightListener = CctvToolbarListener(this, 1)
                    HeaderController.configureLeftButton(newHeaderView, leftListener, R.drawable.back, false)
                    HeaderController.resetHeaderLayout(newHeaderView)
                    newHeaderView.setContentView(LinearLayout(context))
                    newHeaderView.setRightButton(2, rightListener, R.drawable.refresh_v2, "", false, false)
                    // The talkback description is the refresh label followed directly by the
                    // button label, with no separator added.
                    newHeaderView.headerViews.rightButton.contentDescription = context.getString(com.galbefen.R.string.general_refresh) + context.getString(com.galbefen.R.string.talkback_button)
                    // Clears the header container first, so repeated calls replace the header
                    // instead of stacking copies.
                    mainLayout.headerLayout.removeAllViews()
                    mainLayout.headerLayout.addView(newHeaderView.getHeaderView())
                    updateTitle()
                    return
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun loadCctvData(fromView: String, ori: String, dest: String, data: JSONArray) {
        this.fromView = fromView
        this.cctvData = data
        this.cctvItems.clear()
        // Camera names already added; a later item with the same NAME is skipped and the first one
        // is kept. For names A, B, A the list becomes origin, A, B, destination.
        val seen = ArrayList<String>()
        UiHelper.log("CLICK ON CCTV data = " + data)
        cctvItems.add(LocationLink('O', ori))
        val n = data.length()
        for (i in 0 until n) {
            val item = data.getJSONObject(i)
            val location = item.getString("NAME")
            val url = item.getString("URL")
            // Only the converted URL is stored in the item; the raw URL from the data is not kept.
            val processedUrl = UiHelper.getCctvImageUrl(url)
            val lat = item.getDouble("LAT")
            val lon = item.getDouble("LNG")
            var isNew = true
            if (seen.size > 0) {
                for (existing in seen) {
                    if (existing == location) {
                        isNew = false
                    }
                }
            }
            if (isNew) {
                UiHelper.log("[cctv] location: " + location + " | url: " + processedUrl + " | lat: " + lat + " | lon: " + lon)
                cctvItems.add(LocationLink(location, 'I', processedUrl))
                seen.add(location)
            }
        }
        // The destination marker goes last, after all cameras, matching the origin marker added
        // first.
        cctvItems.add(LocationLink('D', dest))
        updateTitle()
        applyBackgroundTheme()
        // A new adapter is created on every load, replacing the previous one on the recycler view.
        setupRecycler()
    }
}
