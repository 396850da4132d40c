package app.home

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galbefen.R
import com.galbefen.ui_control.LockableNestedScrollView

/**
 * The views of the home search panel, built in code: the search box, and in a scroll view the
 * banner, the shortcut pages with their dots, the five bookmark strips (route stops, routes,
 * locations, car parks, route searches, each with an icon, a title and an edit button) and the
 * news list. Several views are known to the home page's parts under two names; both are here.
 */
class HomeSearchBinding(context: Context) {
    private val density = context.resources.displayMetrics.density
    private fun dp(value: Int) = (value * density).toInt()

    val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val searchBarLayout = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(dp(16), dp(8), dp(16), dp(8)) }
    val homeSearchGo = TextView(context).apply { setPadding(dp(12), dp(10), dp(12), dp(10)); isClickable = true; setHint(R.string.new_home_go_search) }
    val scrollView = LockableNestedScrollView(context)
    val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val bannerContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val shortcutFrame = FrameLayout(context)
    val pager = ViewPager2(context)
    val pageIndicator = LinearLayout(context).apply { gravity = Gravity.CENTER }
    val expandContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; layoutTransition = LayoutTransition() }

    private inner class Section(context: Context, titleId: Int) {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val header = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(dp(16), dp(8), dp(16), dp(4)) }
        val icon = ImageView(context)
        val title = TextView(context).apply { setText(titleId) }
        val editButton = TextView(context).apply {
            setText(R.string.general_edit)
            background = GradientDrawable().apply { cornerRadius = dp(12).toFloat() }
            setPadding(dp(10), dp(2), dp(10), dp(2))
        }
        val list = RecyclerView(context)

        init {
            header.addView(icon, LinearLayout.LayoutParams(dp(20), dp(20)))
            header.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            header.addView(editButton)
            layout.addView(header)
            layout.addView(list)
            expandContainer.addView(layout)
        }
    }

    private val routeStop = Section(context, R.string.my_bookmark_route_stop)
    private val route = Section(context, R.string.my_bookmark_route)
    private val location = Section(context, R.string.my_bookmark_location)
    private val carPark = Section(context, R.string.my_bookmark_carpark)
    private val routeSearch = Section(context, R.string.my_bookmark_route_search)

    val routeStopSection: LinearLayout = routeStop.layout
    val routeStopBookmarkIcon: ImageView = routeStop.icon
    val homeSearchRouteStopBookmarkEditBtn: TextView = routeStop.editButton
    val routeStopRecyclerView: RecyclerView = routeStop.list
    val routeSection: LinearLayout = route.layout
    val routeBookmarkIcon: ImageView = route.icon
    val routeBookmarkEditBtn: TextView = route.editButton
    val routeRecyclerView: RecyclerView = route.list
    val locationSection: LinearLayout = location.layout
    val locationBookmarkIcon: ImageView = location.icon
    val locationBookmarkEditBtn: TextView = location.editButton
    val locationRecyclerView: RecyclerView = location.list
    val carParkSection: LinearLayout = carPark.layout
    val carParkBookmarkIcon: ImageView = carPark.icon
    val carParkBookmarkEditBtn: TextView = carPark.editButton
    val carParkRecyclerView: RecyclerView = carPark.list
    val routeSearchSection: LinearLayout = routeSearch.layout
    val routeSearchBookmarkIcon: ImageView = routeSearch.icon
    val routeSearchBookmarkEditBtn: TextView = routeSearch.editButton
    val routeSearchRecyclerView: RecyclerView = routeSearch.list

    /** The news list: a header (icon, title, expand/collapse button) over the list. */
    val infoSection = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val infoHeader = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(dp(16), dp(8), dp(16), dp(4)) }
    val infoIcon = ImageView(context)
    val infoTitle = TextView(context).apply { setText(R.string.traffic_info_news) }
    val refreshButton = ImageView(context)
    val infoRecyclerView = RecyclerView(context)

    val sharedViewContainer = FrameLayout(context)
    val pushTokenLabel = TextView(context).apply { visibility = View.GONE }

    // the same views under the names other parts use
    val homeScrollView: LockableNestedScrollView get() = scrollView
    val homeSearchRouteBookmarkEditBtn: TextView get() = routeBookmarkEditBtn
    val homeSearchRouteLocationEditBtn: TextView get() = locationBookmarkEditBtn
    val homeSearchRouteCarparkBookmarkEditBtn: TextView get() = carParkBookmarkEditBtn
    val homeSearchRouteP2pBookmarkEditBtn: TextView get() = routeSearchBookmarkEditBtn
    val newsRecyclerView: RecyclerView get() = infoRecyclerView
    val topSection: LinearLayout get() = bannerContainer
    val listSection: LinearLayout get() = expandContainer

    init {
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        searchBarLayout.addView(homeSearchGo, LinearLayout.LayoutParams(match, wrap))
        root.addView(searchBarLayout, LinearLayout.LayoutParams(match, wrap))
        shortcutFrame.addView(pager, FrameLayout.LayoutParams(match, match))
        infoHeader.addView(infoIcon, LinearLayout.LayoutParams(dp(20), dp(20)))
        infoHeader.addView(infoTitle, LinearLayout.LayoutParams(0, wrap, 1f))
        infoHeader.addView(refreshButton, LinearLayout.LayoutParams(dp(24), dp(24)))
        infoSection.addView(infoHeader)
        infoSection.addView(infoRecyclerView)
        content.addView(bannerContainer, LinearLayout.LayoutParams(match, wrap))
        content.addView(shortcutFrame, LinearLayout.LayoutParams(match, dp(270)))
        content.addView(pageIndicator, LinearLayout.LayoutParams(match, dp(16)))
        content.addView(expandContainer, LinearLayout.LayoutParams(match, wrap))
        content.addView(infoSection, LinearLayout.LayoutParams(match, wrap))
        content.addView(sharedViewContainer, LinearLayout.LayoutParams(match, wrap))
        content.addView(pushTokenLabel)
        scrollView.addView(content, FrameLayout.LayoutParams(match, wrap))
        root.addView(scrollView, LinearLayout.LayoutParams(match, 0, 1f))
    }
}
