/*
 * Shows shortcuts as horizontally paged grids of two rows that can be swiped and reordered by
 * dragging. The outer adapter turns each shortCutData entry, a list of JSON shortcut descriptions,
 * into ShortCutItem objects and a parallel list of names, and passes the shortCutItems instance to
 * an inner AppLogger grid adapter. CustomLayoutManager places the grid children page by page,
 * measures the content height and holds the paging state: current page, scroll offset and the
 * settling and scrollingToPage flags. Touch release, edge drags and the public scrollToPage all
 * call CustomLayoutManager.scrollToPage. A drag move writes the new name order to the shortcut
 * table and the home view.
 */
package com.galbefen.view.home

import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.AppHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import databinding.ShortCutViewPagerBinding
import itemtouch.ItemMoveCallback
import model.ShortCutItem
import org.json.JSONObject
import kotlin.math.ceil

/**
 * onCreateViewHolder must run before the height listener set in onBindViewHolder fires, because
 * that listener uses the lateinit gridAdapter that onCreateViewHolder assigns.
 */
class ShortCutPagerAdapterNew(context: MainActivity, shortCutData: HashMap<Int, Any?>, bType: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var activity: MainActivity
        private set
    val logTag = "ShortCutPagerAdapter"
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Keyed by adapter position; each value is cast to an ArrayList whose elements are read as
     * JSONObject.
     */
    private var shortCutData: HashMap<Int, Any?> = HashMap()
    private var shortCutType = ""
    private var recyclerView: RecyclerView? = null
    /**
     * Used only for shortcuts with a negative type; each value is cast to a HashMap where 'I'
     * gives an icon Int and 'L' a string resource id.
     */
    private var defaultShortCuts: LinkedHashMap<String, Any> = LinkedHashMap()
    private var density: Int = 0
    /**
     * Names in display order, kept at the same indices as shortCutItems; onMoved reorders it and
     * persists it.
     */
    var shortCutNames = ArrayList<String>()
        private set
    /**
     * This same instance goes to gridAdapter in onCreateViewHolder, and onBindViewHolder clears
     * and refills it in place rather than replacing it.
     */
    private var shortCutItems = ArrayList<ShortCutItem>()
    private lateinit var gridAdapter: AppLogger
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Replaced on every bind; the touch listener, drag callback and handleItemClick read this
     * property, so they act on the newest manager.
     */
    var layoutManager: CustomLayoutManager = CustomLayoutManager(context, 1, 1)
        private set
    /**
     * Starting page for the next CustomLayoutManager built in onBindViewHolder; the live manager
     * keeps its own currentPage.
     */
    private var currentPage = 1
    /**
     * Holds at most one pending height listener so that a rebind can remove the old one before
     * adding another.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        this.activity = context
        // Truncated by toInt, so a density of 2.75 is stored as 2.
        density = activity.resources.displayMetrics.density.toInt()
        this.defaultShortCuts = AppHelper.getShortCutMap(activity)
        this.shortCutType = bType
        this.shortCutData = shortCutData
    }

    /**
     * One pager item per key in shortCutData.
     */
    override fun getItemCount(): Int = shortCutData.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // onCreateViewHolder later overwrites this with the inner grid RecyclerView, which is the
        // view the public scrollToPage scrolls.
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PagerViewHolder).run {
            val dataSet = shortCutData[position] as ArrayList<Any>
            // Each page holds columnCount x 2 items: with 4 columns a page holds 8, so 13
            // shortcuts give ceil(13 / 8.0) = 2 pages.
            val totalPage = ceil(dataSet.size.toDouble() / (Main.shortCutColumnCount() * 2)).toInt()

            layoutManager = CustomLayoutManager(activity, currentPage, totalPage)
            // A single page turns off the flag that the manager's A() reports.
            if (totalPage == 1) layoutManager.scrollEnabled = false
            recyclerView.layoutManager = layoutManager
            layoutListener?.let { recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                // contentHeight stays 0 until onLayoutChildren has laid out children, so the
                // listener keeps waiting through earlier layout passes.
                if (layoutManager.contentHeight > 0) {
                    AppHelper.log(logTag, "other view recyclerView Height " + layoutManager.contentHeight)
                    recyclerView.layoutParams.height = layoutManager.contentHeight
                    gridAdapter.notifyDataSetChanged()

                    // Removes itself once it has applied a height, so the height is set only once
                    // per bind.
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                    layoutListener = null
                }
            }
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

            // Both lists are rebuilt from scratch on each bind, so a rebind drops any order that
            // is not also in shortCutData.
            shortCutNames.clear()
            shortCutItems.clear()
            for (i in dataSet.indices) {
                val data: JSONObject = shortCutData[position]?.run {
                    (this as ArrayList<*>)[i] as JSONObject
                }!!
                var name = data.getString("name")
                var type = data.getInt("type")
                var icon = 0
                var label = ""
                var image = ""

                // Type 6 brings its own label and image in the JSON. Other non-negative types read
                // icon and label from the map for that type, and a name missing there makes !!
                // throw NullPointerException. Negative types use defaultShortCuts and keep icon 0
                // and an empty label when the name is absent.
                if (type == 6) {
                    label = data.getString("label")
                    image = data.getString("image")
                } else if (type >= 0) {
                    val shortCutMap = AppHelper.getShortCutMapByType(activity, type)
                    (shortCutMap[name]!! as HashMap<Char, Any>).run {
                        icon = this['I'] as Int
                    }
                    (shortCutMap[name]!! as HashMap<Char, Any>).run {
                        label = activity.getString(this['L'] as Int)
                    }
                } else {
                    if (defaultShortCuts.containsKey(name)) {
                        (defaultShortCuts[name]!! as HashMap<Char, Any>).run {
                            icon = this['I'] as Int
                        }

                        (defaultShortCuts[name]!! as HashMap<Char, Any>).run {
                            label = activity.getString(this['L'] as Int)
                        }
                    }
                }
                shortCutItems.add(
                    ShortCutItem(
                        name, icon, label, type, image
                    )
                )
                shortCutNames.add(name)
            }
            // Snaps the pager when the finger lifts, using the offset the manager gathered in K1.
            recyclerView.setOnTouchListener { view, event ->
                // stop scroll logic here
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    // The threshold is a tenth of the page width: with pageWidth 888 it is 88, so
                    // a release at scrollOffset 100 goes to the next page and a release at -50
                    // returns to the current one.
                    val pageHalfWidth: Int = layoutManager.pageWidth / 10
                    if (layoutManager.scrollOffset > pageHalfWidth) {
                        layoutManager.scrollToPage(recyclerView, 1)
                    } else if (layoutManager.scrollOffset < -pageHalfWidth) {
                        layoutManager.scrollToPage(recyclerView, -1)
                    } else if (layoutManager.scrollOffset != 0) {
                        layoutManager.scrollToPage(recyclerView, 0)
                    }
                }
                // Returning false does not consume the event, so the RecyclerView still gets it.
                false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        // Inflated without a parent, so full-size layout params are set by hand.
        val binding = ShortCutViewPagerBinding.inflate(inflater).apply {
            shortCutViewPagerLayout.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        }

        PagerViewHolder(binding.shortCutViewPagerLayout).apply {
            // Reassigned each time a holder is created, so the field always names the newest grid
            // adapter; item clicks go to handleItemClick.
            gridAdapter = AppLogger(activity, shortCutItems) { item ->
                handleItemClick(item)
            }
            recyclerView.adapter = gridAdapter
            recyclerView.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            recyclerView.post {
                recyclerView.A0()
            }
            // From here the adapter's recyclerView field points at the inner grid, not the pager
            // list.
            this@ShortCutPagerAdapterNew.recyclerView = recyclerView
            val callback: ItemMoveCallback = object : ItemMoveCallback(gridAdapter) {
                // 1 or -1 arms a page flip in v toward the next or previous page, and 0 disarms
                // it; v resets it after each flip, so one armed drag flips at most one page.
                private var direction: Int = 0
                override fun interpolateOutOfBoundsScroll(
                    recyclerView: RecyclerView,
                    viewSize: Int,
                    viewSizeOutOfBounds: Int,
                    totalSize: Int,
                    msSinceStartScroll: Long
                ): Int {
                    // Returning 0 stops ItemTouchHelper from auto-scrolling when a dragged item
                    // nears an edge; page changes during a drag come from v instead.
                    return 0
                }

                // Arms direction from the remainder of n() by columnCount: with 4 columns, n() = 7
                // leaves 3 and sets 1, and n() = 4 leaves 0 and sets -1. Other remainders keep the
                // old value.
                override fun A(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        if (viewHolder is AppLogger.ShortCutViewHolder) {
                            gridAdapter.toggleHighlight(viewHolder)
                            layoutManager.dragging = true
                            // try to move to next or last page
                            if (viewHolder.n() % layoutManager.columnCount == layoutManager.columnCount - 1) {
                                direction = 1
                            } else if (viewHolder.n() % layoutManager.columnCount == 0) {
                                direction = -1
                            }
                            AppHelper.log(
                                logTag,
                                "selected dragging " + viewHolder.n() % layoutManager.columnCount
                            )
                        }
                    } else {
                        AppHelper.log(logTag, "selected no drag")
                        // Ending the drag also disarms any pending page flip.
                        layoutManager.dragging = false
                        direction = 0
                    }
                    super.A(viewHolder, actionState)
                }

                override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                    super.clearView(recyclerView, viewHolder)
                    if (viewHolder is AppLogger.ShortCutViewHolder) {
                        // Calls toggleHighlight a second time, pairing with the call in A when the
                        // drag started.
                        gridAdapter.toggleHighlight(viewHolder)
                        gridAdapter.onItemClear(viewHolder)
                    }
                }

                override fun v(
                    canvas: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder?,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    // Acts only while the finger is still driving the drag, not during the settle
                    // animation.
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                        AppHelper.log(logTag, "Dragging move x $dX || $direction")
                        viewHolder?.let {
                            // The item must pass half its own width: a 200 px wide item flips the
                            // page once dX goes beyond 100 in the armed direction.
                            val limit = viewHolder.itemView.width / 2
                            // settling stays true for 1500 ms after a flip, so a drag held past
                            // the edge cannot flip several pages in a row.
                            if (layoutManager.settling != true) {
                                if (direction > 0 && dX > limit) {
                                    // isDragging makes scrollToPage scroll a full pageWidth
                                    // instead of the remainder to the page edge.
                                    layoutManager.scrollToPage(recyclerView, 1, true)
                                    direction = 0 // Reset the direction
                                    AppHelper.log(logTag, "Dragging move Next Page $dX || $direction")
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        gridAdapter.n(0, 1)
                                        gridAdapter.n(1, 0)
                                    }, 100)
                                } else if (direction < 0 && dX < -limit) {
                                    layoutManager.scrollToPage(recyclerView, -1, true)
                                    direction = 0 // Reset the direction
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        gridAdapter.n(0, 1)
                                        gridAdapter.n(1, 0)
                                    }, 100)
                                    AppHelper.log(
                                        logTag,
                                        "Dragging move Previous Page $dX || $direction"
                                    )
                                }
                            }
                        }
                    }
                }

                override fun y(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    gridAdapter.onItemMove(viewHolder.k(), target.k())

                    val fromPos = viewHolder.k()
                    val toPos = target.k()
                    AppHelper.log(logTag, "Drag $fromPos to $toPos")

                    // Returns true for every pair of holders.
                    return true
                }

                override fun onMoved(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    fromPos: Int,
                    target: RecyclerView.ViewHolder,
                    toPos: Int,
                    x: Int,
                    y: Int
                ) {
                    super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)

                    AppHelper.log(logTag, "Dragging move data move from $fromPos to $toPos")

                    // try to keep dragging the card to the next or last page
                    if (
                        toPos % layoutManager.columnCount == layoutManager.columnCount - 1
                    ) {
                        direction = 1
                    } else if (
                        toPos % layoutManager.columnCount == 0
                    ) {
                        direction = -1
                    }

                    // Moves the name by value: for [a, b, c], fromPos 0 and toPos 2, removing a
                    // leaves [b, c] and inserting at 2 gives [b, c, a].
                    shortCutNames[fromPos].run {
                        shortCutNames.remove(this)
                        shortCutNames.add(toPos, this)

                        AppHelper.log(logTag, "Dragging move data remove $fromPos $this")
                        AppHelper.log(logTag, "Dragging move data add $toPos $this")
                    }

                    // Rewrites the whole table: all rows are deleted, then one row per name is
                    // inserted with seq set to its index, so the stored seq follows shortCutNames.
                    AppHelper.execSql("DELETE FROM shortcut", null)
                    for (i in shortCutNames.indices) {
                        val sqlQuery =
                            "INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)"
                        val args = arrayListOf<HashMap<Char, String>>()
                        // The name and the index as text are passed as the two query arguments, in
                        // placeholder order.
                        args.add(hashMapOf('s' to shortCutNames[i]))
                        args.add(hashMapOf('l' to i.toString()))
                        AppHelper.execSql(sqlQuery, args)
                    }

                    // pass the new shortcut order to the home view
                    activity.getHomeView().updateShortCutOrder(shortCutNames)
                }
            }
            // Attaches drag handling to the inner grid, not to the pager list.
            itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper?.attachToRecyclerView(recyclerView)
            callback.D(3)
        }
        return PagerViewHolder(binding.shortCutViewPagerLayout)
    }

    /**
     * Wraps one pager page; recyclerView is the inner grid of shortcut cells.
     */
    inner class PagerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView
        private val contentLayout: LinearLayout

        init {
            this.contentLayout = view.findViewById(R.id.short_cut_view_pager_layout)
            this.recyclerView = view.findViewById(R.id.shortcut_recycler_view)
        }
    }

    /**
     * Lays out children as pages of columnCount x 2 cells placed side by side. scrollOffset is the
     * horizontal distance in pixels moved away from currentPage, positive toward the next page,
     * and it is reset to 0 whenever a page scroll completes.
     */
    class CustomLayoutManager(val activity: MainActivity, toPage: Int, totalPage: Int) :
        RecyclerView.LayoutManager() {
        var scrollOffset = 0
        var dragging = false
        var contentHeight = 0
        /**
         * Set for 1500 ms after a drag or multi-page scroll ends; v ignores edge drags meanwhile.
         */
        var settling = false
        /**
         * When true, K1 allows offsets up to scrollRange instead of one page, and scrollToPage
         * scrolls whole pages.
         */
        var scrollingToPage = false
        val columnCount = Main.shortCutColumnCount()
        private val rowCount = 2
        private val pageItemCount = columnCount * rowCount // calculate by column x row
        var currentPage = toPage // Starting from 1
        var pageCount = totalPage // Starting from 1
            private set
        /**
         * Screen width minus 64 dp: a 1080 px screen at density 3 gives 1080 - 192 = 888.
         */
        var pageWidth = Main.screenWidth() - (64 * Main.screenDensity()).toInt()
            private set
        /**
         * Computed once from the starting page count, so it spans every page: 888 x 3 pages =
         * 2664.
         */
        private var scrollRange = pageWidth * totalPage
        private val handler = Handler(Looper.getMainLooper())
        var scrollEnabled = true

        override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
            // Default child width is the whole scroll range.
            return RecyclerView.LayoutParams(scrollRange, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            M(recycler)

            // Clamps a page that is out of range after the item count shrank, so the current page
            // is never placed past the last one.
            if (currentPage > pageCount) {
                currentPage = pageCount
            }

            val itemCount = i()
            // Initialise the row tracking variables
            var rightRowHeight = 0
            var bottomRowHeight = 0
            var leftRowHeight = 0
            // Pages before the current one start off-screen to the left: with currentPage 2, page
            // 1 begins at -pageWidth and page 2 at 0.
            var xOffset = -pageWidth * (currentPage - 1)
            var page = 1
            var yOffset = 0
            for (i in 0 until itemCount) {
                val view: View = recycler.getViewForPosition(i)

                t(view)

                N0(view, 0, 0)

                // Helper variables to work with
                val width: Int = i0(view)
                val height: Int = h0(view)

                // reset row height at the second row of each page
                if (i % pageItemCount == columnCount) {
                    leftRowHeight = 0
                }

                // leftRowHeight is the tallest height seen so far in the row, and each child gets
                // that height.
                if (height > leftRowHeight) {
                    leftRowHeight = height
                }

                // rightRowHeight ends up as the tallest first-row height across all pages, and
                // bottomRowHeight as the tallest second-row height; their sum becomes
                // contentHeight.
                if (i % pageItemCount < columnCount) {
                    // First row items
                    if (leftRowHeight > rightRowHeight) {
                        rightRowHeight = leftRowHeight
                    }
                } else {
                    // Second row items
                    if (leftRowHeight > bottomRowHeight) {
                        bottomRowHeight = leftRowHeight
                    }
                }
                L0(
                    view,
                    xOffset,
                    yOffset,
                    xOffset + width,
                    yOffset + leftRowHeight
                )

                if ((i + 1) % columnCount == 0) { // Reach next row
                    yOffset += leftRowHeight // Set Appropriate Y offset, for the current row index
                    // Every row of page p starts at (p - currentPage) x pageWidth: with
                    // currentPage 1, a row on page 2 restarts at pageWidth once page has become 2.
                    xOffset = -pageWidth * (currentPage - 1 - (page - 1)) // reset the view offset
                } else {
                    xOffset += width // Increment the horizontal tracker
                }
                if ((i + 1) % pageItemCount == 0) { // Reach next page
                    // The next page's first row starts one page width further right, at the top.
                    xOffset += pageWidth
                    page++
                    yOffset = 0
                }
            }
            // Update the content height
            contentHeight = rightRowHeight + bottomRowHeight
        }

        /**
         * Adds dx to scrollOffset and limits it to one page either way. Example: pageWidth 888,
         * offset 800 and dx 200 give 1000, which is clamped to 888, so P0 gets -(888 - 800) = -88.
         */
        override fun K1(
            dx: Int,
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State
        ): Int { // Fix scroller to stop at right places
            val oldOffset = scrollOffset
            scrollOffset += dx
            // While scrollingToPage is set, the limit widens to scrollRange so that a multi-page
            // scroll is not stopped at one page.
            var xLimit = pageWidth
            if (scrollingToPage) {
                xLimit = scrollRange
            }
            scrollOffset = scrollOffset.coerceIn(-xLimit, xLimit)
            if (scrollOffset == xLimit) {
                P0(-(xLimit - oldOffset))
            } else if (scrollOffset == -xLimit) {
                P0(-(-xLimit - oldOffset))
            } else {
                // On the first page a leftward pull is refused by moving the children back and
                // snapping the offset to 0; the last page does the same for a rightward pull. A
                // single page takes the first-page branch.
                if (currentPage == 1) { // Drag to next page when there is only next page
                    if (scrollOffset in 1 until xLimit) {
                        P0(-dx)
                    } else if (scrollOffset <= 0) {
                        P0(oldOffset)
                        scrollOffset = 0
                    }
                } else if (currentPage == pageCount) { // Drag to prev page when there is only prev page
                    if (scrollOffset < 0 && scrollOffset > -xLimit) {
                        P0(-dx)
                    } else if (scrollOffset >= 0) {
                        P0(oldOffset)
                        scrollOffset = 0
                    }
                } else { // Otherwise scroll freely
                    P0(-dx)
                }
            }
            // Always returns the full dx, even when the offset was clamped.
            return dx
        }

        /**
         * Reports scrollEnabled, which onBindViewHolder clears for a single-page grid.
         */
        override fun A(): Boolean {
            return scrollEnabled
        }

        /**
         * pageDiff 0 snaps back to currentPage; ±1 finishes the swipe from the current offset, or
         * scrolls a full page when isDragging; while scrollingToPage is set, it scrolls pageDiff
         * whole pages.
         */
        fun scrollToPage(recyclerView: RecyclerView, pageDiff: Int = 0, isDragging: Boolean = false) {
            val targetPage = currentPage + pageDiff
            // Page number is out of range
            if (targetPage <= 0 || targetPage > pageCount) {
                return
            }

            activity.getHomeView().setPageScrolling(true)
            // The work runs 50 ms later on the main looper, after the touch event is handled.
            handler.postDelayed({
                recyclerView.I1() // Stop scrolling before the smooth scroll

                // Scrolls by -scrollOffset, so it undoes exactly the distance moved: offset 120
                // scrolls back -120.
                if (pageDiff == 0) { // Scroll back to the current page
                    smoothScrollByThen(recyclerView, -scrollOffset) {
                        // callback when smoothScroll stops
                        scrollOffset = 0
                        activity.getHomeView().setPageScrolling(false)
                    }
                } else {
                    // smoothScroll to nearest next/last page
                    val offset = if (scrollOffset > 0) {
                        // The rest of the way to the neighbouring page: pageWidth 888 and
                        // scrollOffset 300 give 588, and -300 gives -588. Its sign follows the
                        // offset, not pageDiff; at offset 0 no scroll happens, yet currentPage
                        // still becomes targetPage.
                        pageWidth - scrollOffset
                    } else if (scrollOffset < 0){
                        -pageWidth - scrollOffset
                    } else {
                        0
                    }

                    if (!isDragging && !scrollingToPage) {
                        smoothScrollByThen(recyclerView, offset) {
                            currentPage = targetPage
                            activity.getHomeView().setCurrentShortCutPage(currentPage)
                            scrollOffset = 0
                            activity.getHomeView().setPageScrolling(false)
                        }
                    } else {
                        // A drag scrolls one whole page toward pageDiff, whatever the current
                        // offset.
                        val scrollPages = if (isDragging) {
                            if (pageDiff > 0) {
                                pageWidth
                            } else {
                                -pageWidth
                            }
                        } else {
                            // pageDiff is held within ±pageCount before multiplying: pageDiff 2
                            // with pageWidth 888 scrolls 1776.
                            val nextTarget = if (pageDiff > pageCount) { pageCount } else { pageDiff }
                            val toPage = if (pageDiff < -pageCount) { -pageCount } else { nextTarget }
                            toPage * pageWidth
                        }

                        smoothScrollByThen(recyclerView, scrollPages) {
                            currentPage = targetPage
                            activity.getHomeView().setCurrentShortCutPage(currentPage)
                            scrollOffset = 0
                            activity.getHomeView().setPageScrolling(false)
                            scrollingToPage = false
                            // Opens the 1500 ms window in which v makes no edge flips.
                            settling = true
                            handler.postDelayed({
                                settling = false
                            }, 1500)
                        }
                    }
                }
            }, 50)
        }

        /**
         * Runs onFinished once the scroll returns to idle; it runs at once when dx is 0, because
         * no scroll would start to report idle.
         */
        fun smoothScrollByThen(
            recyclerView: RecyclerView,
            dx: Int,
            onFinished: () -> Unit
        ) {
            // Fast exit if nothing to do
            if (dx == 0) {
                onFinished()
                return
            }

            // Add one-time listener
            recyclerView.n(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    rv: RecyclerView,
                    newState: Int
                ) {
                    // After reaching idle the listener runs onFinished and then passes itself to
                    // k1.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        AppHelper.log("otherFunctionViewScrollAdapter", "Smooth Scroll finished $dx")
                        onFinished()
                        rv.k1(this)
                    }
                }
            })

            // Start smooth scroll
            recyclerView.y1(dx, 0)
        }
    }

    private fun handleItemClick(item: ShortCutItem) {
        AppHelper.log(logTag, "Item click ${item.name}")
        // Passes the manager's page along with the name, so the home view knows which page the
        // click came from.
        this.activity.getHomeView().onShortCutClick(item.name, layoutManager.currentPage)
    }

    /**
     * Does nothing while a page jump is in progress. Example: currentPage 1 and toPage 3 give
     * dragAmt 2 and set scrollingToPage, so the manager scrolls 2 x pageWidth and ends on page 3.
     */
    fun scrollToPage(toPage: Int) {
        if (layoutManager.scrollingToPage != true) {
            val dragAmt = toPage - layoutManager.currentPage
            // The flag is set only for a real in-range move; otherwise the manager's scrollToPage
            // either returns early or, for dragAmt 0, snaps back without leaving the flag set.
            layoutManager.scrollingToPage = dragAmt != 0 && toPage in 1..layoutManager.pageCount
            recyclerView?.run {
                this@ShortCutPagerAdapterNew.layoutManager.scrollToPage(this, dragAmt)
            }
        }
    }

    fun setCurrentPage(newPage: Int) {
        AppHelper.log(logTag, "Update Current page to $newPage from " + layoutManager.currentPage)
        // Changes only the adapter field, which takes effect when the next bind builds a new
        // CustomLayoutManager.
        currentPage = newPage
    }
}
