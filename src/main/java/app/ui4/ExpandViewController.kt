/*
 * Builds an abstract bottom panel from an inflated layout and moves it between numbered states 0
 * to 3. setHeightParams turns dp heights into pixel heights on shared layout-param objects.
 * setExpandState reads those heights, sets slot and page visibility for the chosen state, and in
 * drive mode shifts the route page's map. It then sizes the expand view, stores the state in
 * currentState and redraws the arrows. attachViewToSlot and setSlotVisible place content into
 * named containers and show or hide them. setupClickListeners must run before anything reads the
 * three lateinit click listeners, and setHeightParams before setExpandState, or every state keeps
 * the initial MATCH_PARENT height.
 */
package app.ui4

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.JobLambda
import app.binding.SettingsRowBinding
import app.ui3.ConsumeTouchListener
import app.ui3.SettingClickListener
import app.util2.Helpers
import app.util2.UiHelper
import com.google.android.material.textfield.TouchListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import util.ViewFinder

/**
 * Subclasses supply the page. viewName, set from outside, picks the page-specific branches in
 * setExpandState and updateFullScreenButton; with the empty default none of those branches runs.
 */
abstract class ExpandViewController(val activity: MainActivity) {

    /**
     * Pixels per dp; setHeightParams multiplies each dp sum by it.
     */
    val density: Float = activity.resources.displayMetrics.density

    /**
     * Property initializers and init blocks run in the order written, so the display size reaches
     * UiHelper after density is read and before the layout is inflated.
     */
    init {
        UiHelper.setDisplaySize(Main.displayWidth, Main.displayHeight)
    }

    val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * With a null parent the root's XML layout attributes are not applied, so the root has no
     * FrameLayout params until setExpandState assigns them. Each child lookup below throws as soon
     * as one id is absent.
     */
    val mainLayout: SettingsRowBinding = inflater.inflate(R.layout.expand_view_linear_view, null, false).let { view ->
        // Every child is required; the first missing one fails with its resource name
        fun <T : View> required(id: Int): T =
            ViewFinder.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val expandArrowImgView = required<FrameLayout>(R.id.expand_arrow_img_view)
        val expandArrowImgViewArrowImg1 = required<ImageView>(R.id.expand_arrow_img_view_arrow_Img1)
        val expandLineView = required<LinearLayout>(R.id.expand_line_view)
        val expandLineViewCenterLine = required<View>(R.id.expand_line_view_center_line)
        val expandLineViewLeftLine = required<View>(R.id.expand_line_view_left_line)
        val expandLineViewRightLine = required<View>(R.id.expand_line_view_right_line)
        val expandViewCopyRight = required<TextView>(R.id.expand_view_copy_right)
        val expandViewFrameExpandHomeView = required<FrameLayout>(R.id.expand_view_frame_expand_home_view)
        // Checked for presence only; the binding has no argument for this view.
        required<FrameLayout>(R.id.expand_view_frame_view)
        val expandViewLinearAddition1LineView = required<View>(R.id.expandViewLinearAddition1LineView)
        val expandViewLinearAddition1View = required<LinearLayout>(R.id.expand_view_linear_addition1_view)
        val expandViewLinearAddition2LineView = required<View>(R.id.expandViewLinearAddition2LineView)
        val expandViewLinearAddition2View = required<LinearLayout>(R.id.expand_view_linear_addition2_view)
        val expandViewLinearAddition3View = required<LinearLayout>(R.id.expand_view_linear_addition3_view)
        val expandViewLinearArrowImg1 = required<ImageView>(R.id.expand_view_linear_arrow_Img1)
        val expandViewLinearArrowImg2 = required<ImageView>(R.id.expand_view_linear_arrow_Img2)
        val expandViewLinearArrowLine = required<LinearLayout>(R.id.expand_view_linear_arrowLine)
        val expandViewLinearArrowLineView = required<LinearLayout>(R.id.expand_view_linear_arrowLine_view)
        val expandViewLinearArrowView = required<LinearLayout>(R.id.expand_view_linear_arrow_view)
        val expandViewLinearBackgroundCover = required<FrameLayout>(R.id.expandViewLinearBackgroundCover)
        // Checked for presence only, like the frame view above.
        required<LinearLayout>(R.id.expand_view_linear_banner_view)
        val expandViewLinearContentView = required<FrameLayout>(R.id.expand_view_linear_content_view)
        val expandViewLinearExpandContent = required<LinearLayout>(R.id.expand_view_linear_expand_content)
        val expandViewLinearExpandView = required<LinearLayout>(R.id.expand_view_linear_expand_view)
        val expandViewLinearExpandViewContainer = required<FrameLayout>(R.id.expand_view_linear_expand_view_container)
        val expandViewLinearExpandViewContainer2 = required<FrameLayout>(R.id.expand_view_linear_expand_view_container2)
        val expandViewLinearHeaderView = required<LinearLayout>(R.id.expand_view_linear_header_view)
        val expandViewLinearLineView = required<View>(R.id.expand_view_linear_line_view)
        val expandViewLinearMenuView = required<LinearLayout>(R.id.expand_view_linear_menu_view)
        val expandViewLinearOverlayView = required<LinearLayout>(R.id.expand_view_linear_overlay_view)
        val expandViewLinearRollingView = required<LinearLayout>(R.id.expand_view_linear_rolling_view)
        val expandViewLinearSmartKeyboard = required<LinearLayout>(R.id.expand_view_linear_smart_keyboard)
        // The root itself is cast; a layout whose root is not a LinearLayout throws
        // ClassCastException here.
        val expandViewLinearView = view as LinearLayout
        val expandViewMapView = required<FrameLayout>(R.id.expand_view_map_view)
        val expandViewTopAnimationContainer = required<LinearLayout>(R.id.expandViewTopAnimationContainer)
        // Arguments are positional, so their order must match the binding constructor's parameter
        // order exactly.
        SettingsRowBinding(
            expandArrowImgView, expandArrowImgViewArrowImg1, expandLineView,
            expandLineViewCenterLine, expandLineViewLeftLine, expandLineViewRightLine, expandViewCopyRight,
            expandViewFrameExpandHomeView, expandViewLinearAddition1LineView, expandViewLinearAddition1View,
            expandViewLinearAddition2LineView, expandViewLinearAddition2View, expandViewLinearAddition3View,
            expandViewLinearArrowImg1, expandViewLinearArrowImg2, expandViewLinearArrowLine,
            expandViewLinearArrowLineView, expandViewLinearArrowView, expandViewLinearBackgroundCover,
            expandViewLinearContentView, expandViewLinearExpandContent, expandViewLinearExpandView,
            expandViewLinearExpandViewContainer, expandViewLinearExpandViewContainer2, expandViewLinearHeaderView,
            expandViewLinearLineView, expandViewLinearMenuView, expandViewLinearOverlayView,
            expandViewLinearRollingView, expandViewLinearSmartKeyboard, expandViewLinearView,
            expandViewMapView, expandViewTopAnimationContainer
        )
    }
    var viewName = ""
    var isDraggable = true
    /**
     * The four groups whose layout-transition duration setupClickListeners sets to 100 ms. Each
     * one must carry a LayoutTransition for that call to succeed.
     */
    val sections = arrayOf<ViewGroup>(
        mainLayout.expandViewLinearContentView,
        mainLayout.expandViewLinearAddition3View,
        mainLayout.expandViewLinearExpandView,
        mainLayout.expandViewLinearSmartKeyboard
    )
    /**
     * Attached to the root and to the arrow line. showBaseViews puts it back on the root after
     * hideBaseViews swaps in a ConsumeTouchListener.
     */
    val touchListener = TouchListener(2, this)
    /**
     * Starts at 1. setExpandState reads it as the previous state until almost its last step, then
     * stores the new one.
     */
    var currentState = 1
    /**
     * All four state param objects start as MATCH_PARENT (-1) in both dimensions, and
     * setHeightParams overwrites their heights. Setting gravity on one of them changes that shared
     * object for every later use.
     */
    val targetCollapsedParams = FrameLayout.LayoutParams(-1, -1)
    val partialParams = FrameLayout.LayoutParams(-1, -1)
    /**
     * A var because setHeightParams replaces it with a fresh MATCH_PARENT instance when h2 is -99.
     */
    var expandedParams = FrameLayout.LayoutParams(-1, -1)
    /**
     * Height is always 60% of Main.screenHeight, taken when setHeightParams runs, and is
     * independent of density.
     */
    val extraParams = FrameLayout.LayoutParams(-1, -1)
    val fullParams = FrameLayout.LayoutParams(-1, -1)
    /**
     * Added to each dp height in setHeightParams before the density multiply.
     */
    val baseHeightDp = 40

    /**
     * These four are computed only in setHeightParams; the worked example there shows their
     * values.
     */
    var middleHeight01 = 0
    var middleHeight12 = 0
    var snapThreshold = 0
    var midHeight = 0
    var touchDownY = 0f
    var touchDownTime = 0L
    var lastTouchTime = 0L
    var touchDownHeight = 0
    var touchDownState = 0
    var currentHeight = 0
    var lastTouchY = 0f
    var isDragging = false
    var isAnimating = false

    /**
     * The val activity already produces a JVM getter named getActivity(); the JvmName keeps this
     * function's JVM signature from clashing with it.
     */
    @JvmName("requireActivity") fun getActivity(): MainActivity = activity
    /**
     * Callers pass 0 to 3. Any other value skips the state branches, but the sizing, per-page and
     * arrow steps still run and currentState still takes that value.
     */
    fun setExpandState(state: Int) {
        if (isDriveMode() && currentState != 1 && state == 1) {
            activity.getRouteSearchView().driveModeView.visibility = View.GONE
        }
        // The global is written before any layout work, so other code sees the requested state
        // even while this call is still running.
        Main.expandViewState = state
        UiHelper.logDebug("FROMVIEW = $viewName $state")
        // In the new UI, header and addition rows return to full opacity, and the whole root is
        // hidden while route ride mode is on.
        if(Main.isNewUi){
            mainLayout.expandViewLinearHeaderView.alpha = 1f
            mainLayout.expandViewLinearAddition1View.alpha = 1f
            mainLayout.expandViewLinearAddition2View.alpha = 1f
            mainLayout.expandViewLinearView.visibility = if(Main.routeRideMode) View.GONE else View.VISIBLE
        }
        // Re-shows the first expand container on every call, unless the second one is shown.
        mainLayout.expandViewLinearExpandView.visibility = View.VISIBLE
        mainLayout.expandViewLinearExpandViewContainer.visibility =
            if (mainLayout.expandViewLinearExpandViewContainer2.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // Each of the four branches assigns this and reads it only inside that branch, so no
        // uninitialized read happens for an out-of-range state.
        lateinit var newParams: FrameLayout.LayoutParams
        when (state) {
            // Collapsed state: header and main content shown at the smallest height. The addition
            // rows change only when the current view is the route page with a travel-mode menu.
            0 -> {
                setSlotVisible("HEADER", true)
                setSlotVisible("MAIN", true)
                newParams = targetCollapsedParams
                mainLayout.expandViewLinearView.layoutParams = newParams
                UiHelper.logDebug("GO VIEW 0 HEIGHT=${newParams.height}")
                // In the new UI, ride mode swaps ADDITION1 for ADDITION2; in every other case
                // ADDITION1 is shown.
                if (activity.isRouteSearchViewInitialized() && activity.getCurrentExpandView() == activity.getRouteSearchView().mainLayout.expandViewLinearView &&
                    (activity.getRouteSearchView().currentMenu == "DRIVE" || activity.getRouteSearchView().currentMenu == "WALKING" || activity.getRouteSearchView().currentMenu == "CYCLING")) {
                    if (Main.isNewUi) {
                        if (Main.routeRideMode) {
                            setSlotVisible("ADDITION1", false)
                            setSlotVisible("ADDITION2", true)
                        } else {
                            setSlotVisible("ADDITION1", true)
                        }
                    } else {
                        setSlotVisible("ADDITION1", true)
                    }
                }
            }

            1 -> {
                val isJustTransitioned = isDriveMode() && currentState != 1 && state == 1
                val delay = if (isJustTransitioned) 50L else 0L
                // Posted to the main looper even with zero delay, so the task runs after this call
                // returns rather than inline.
                Handler(Looper.getMainLooper()).postDelayed(ViewUpdateTask(this, 0), delay)
                newParams = partialParams
                mainLayout.expandViewLinearView.layoutParams = newParams
                UiHelper.logDebug("GO VIEW 1 HEIGHT=${newParams.height}")
                if (activity.isRouteSearchViewInitialized() && activity.getCurrentExpandView() == activity.getRouteSearchView().mainLayout.expandViewLinearView&&
                    (activity.getRouteSearchView().currentMenu == "DRIVE")) {
                    if (Main.isNewUi) {
                        // The gravity is set on partialParams itself. The cover then holds that
                        // same object, and later uses of partialParams keep BOTTOM gravity.
                        newParams.gravity = Gravity.BOTTOM
                        mainLayout.expandViewLinearBackgroundCover.layoutParams = newParams
                        mainLayout.expandViewLinearBackgroundCover.visibility = View.VISIBLE
                    }
                }
                if (activity.isTransportViewInitialized() && activity.getCurrentExpandView() == activity.getTransportView().getExpandView()) {
                    // The transport page's own panel only: a page it opens (the taxi page) sets its state before it shows.
                    if (this === activity.getTransportView() && activity.getTransportView().viewMode == 1) activity.getTransportView().setViewMode(0)
                    // This call still sees the old currentState; the call at the end of the method
                    // redraws with the new one.
                    updateArrowIcons()
                }
            }

            2 -> {
                // A height of exactly 0 hides the main content. For example, h2 = -40 in
                // setHeightParams gives (40 - 40) × density = 0.
                if (expandedParams.height == 0) {
                    setSlotVisible("MAIN", false)
                } else {
                    setSlotVisible("MAIN", true)
                }
                setSlotVisible("HEADER", true)
                // With h2 = -99 this is MATCH_PARENT (-1), which the sizing step below treats
                // differently from a pixel height.
                newParams = expandedParams
                mainLayout.expandViewLinearView.layoutParams = newParams
                UiHelper.logDebug("GO VIEW 2 HEIGHT= ${newParams.height}")
                if (activity.isRouteSearchViewInitialized() && activity.getCurrentExpandView() == activity.getRouteSearchView().mainLayout.expandViewLinearView &&
                    (activity.getRouteSearchView().currentMenu == "DRIVE" || activity.getRouteSearchView().currentMenu == "WALKING" || activity.getRouteSearchView().currentMenu == "CYCLING")
                ) {
                    setSlotVisible("ADDITION1", false)
                    setSlotVisible("ADDITION2", false)
                    if (Main.isNewUi) {
                        if (activity.getRouteSearchView().currentMenu == "DRIVE") {
                            setSlotVisible("HEADER", false) // Force hide header
                            // As with partialParams in state 1, this BOTTOM gravity stays on
                            // extraParams, which state 3 reuses.
                            extraParams.gravity = Gravity.BOTTOM
                            mainLayout.expandViewLinearBackgroundCover.layoutParams = extraParams
                            mainLayout.expandViewLinearBackgroundCover.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // Tallest fixed height, 60% of the screen. In the new UI the route page's drive menu
            // hides the header and both addition rows in this state.
            3 -> {
                newParams = extraParams
                mainLayout.expandViewLinearView.layoutParams = newParams
                UiHelper.logDebug("GO VIEW 3 HEIGHT= ${newParams.height}")
                if (activity.isRouteSearchViewInitialized() && activity.getCurrentExpandView() == activity.getRouteSearchView().mainLayout.expandViewLinearView&&
                    (activity.getRouteSearchView().currentMenu == "DRIVE")) {
                    if (Main.isNewUi) {
                        setSlotVisible("HEADER", false)
                        setSlotVisible("ADDITION1", false)
                        setSlotVisible("ADDITION2", false)
                        newParams.gravity = Gravity.BOTTOM
                        mainLayout.expandViewLinearBackgroundCover.layoutParams = newParams
                        mainLayout.expandViewLinearBackgroundCover.visibility = View.VISIBLE
                    }
                }
            }
        }
        // oldState must be read before currentState is reassigned below. adjustDriveHeight also
        // tests currentState, which here still holds the old state. So any move out of state 1, or
        // from 0, 2 or 3 back to 1, shifts the map, while 0→2 does not. The offset always uses
        // extraParams, even when the target is state 2. With partial 270 px and extra 1200 px,
        // leaving state 1 shifts by +930 and returning to it shifts by -930.
        val oldState = currentState
        if (isDriveMode()) {
            if (oldState > 1 && state == 1) {
                adjustDriveHeight(partialParams.height - extraParams.height)
            } else if (oldState == 0 && state == 1) {
                activity.getRouteSearchView().adjustMapHeight(partialParams.height - extraParams.height)
            } else if (oldState == 1 && state != 1) {
                adjustDriveHeight(extraParams.height - partialParams.height)
            }
        }
        // The state's height, where it has one, is the panel's; the root fills the page, so its header, form and map
        // frame keep the rest. Fully up without one, the panel covers the map, or, the expand view hidden, leaves the map all
        // but its handle and content; in drive mode (its header hidden) the route page's panel takes the whole page.
        val height = mainLayout.expandViewLinearView.layoutParams.height
        // Example: state 1 with partialParams at 420 px gives the expand view a fixed 420 px.
        // State 2 with h2 = -99 has height -1, which becomes -1 for the route page in drive mode,
        // a weighted fill if the expand content is shown, and WRAP_CONTENT if it is hidden.
        mainLayout.expandViewLinearExpandView.layoutParams = if (height > 0 || (viewName == "routeSearchView" && isDriveMode())) LinearLayout.LayoutParams(-1, height)
            else if (!isExpanded()) LinearLayout.LayoutParams(-1, -2) else LinearLayout.LayoutParams(-1, 0, 1f)
        // The root's height has already been read above, so the root is reset to fill its parent.
        // The state param objects are held by the root only briefly.
        mainLayout.expandViewLinearView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        (mainLayout.expandViewMapView.parent as View).visibility = if (state == 2 && height < 0 && isExpanded()) View.GONE else View.VISIBLE
        when (viewName){
            // Pulled fully up, the transport page's panel leaves its map a strip, which the copyright line gives way to.
            "transportView" -> mainLayout.expandViewCopyRight.visibility = if (state == 2) View.GONE else View.VISIBLE
            "homeView" -> {
                activity.getHomeView().mainLayout.expandViewLinearBackgroundCover.visibility = View.GONE
                mainLayout.expandViewCopyRight.visibility = if(state == 2) View.INVISIBLE else View.VISIBLE
                activity.getHomeView().footerView.visibility = if(state == 2) View.INVISIBLE else View.VISIBLE
                // Pulled fully up, the panel covers the map, so the map frame leaves it its share of the height.
                (mainLayout.expandViewMapView.parent as View).visibility = if(state == 2) View.GONE else View.VISIBLE
            }
            "routeSearchView" -> {
                if (Main.isNewUi && activity.getRouteSearchView().currentMenu == "DRIVE") {
                    // The category row shows in states 0 and 1 and hides in states 2 and 3.
                    if(state > 1){
                        activity.getRouteSearchView().resultListController.setCategoryVisible(false)
                    }else{
                        activity.getRouteSearchView().resultListController.setCategoryVisible(true)
                    }
                    activity.getRouteSearchView().resultListController.setContentAlpha(1f, true)
                    // Scheduled 250 ms later, after this call has returned.
                    MainActivity.runDelayed(250L, JobLambda(22, this))
                } else {
                    // Outside the new-UI drive menu, the route page's cover is hidden on every
                    // state change.
                    activity.getRouteSearchView().mainLayout.expandViewLinearBackgroundCover.visibility = View.GONE
                }
            }
            "routeSearchP2PDetailView" -> {
                activity.getHomeView().mainLayout.expandViewLinearBackgroundCover.visibility = View.GONE
                val contentView = activity.getRouteSearchP2PDetailView().routeSearchP2PContentView
                val contentBinding = contentView.binding
                // The header row is shown only in state 2; state 3 leaves it as it was.
                when (state) {
                    0 -> contentBinding.headerRow.visibility = View.GONE
                    2 -> contentBinding.headerRow.visibility = View.VISIBLE
                    1 -> contentBinding.headerRow.visibility = View.GONE
                }
            }
        }
        // Stored only here, after every read of the old value, including the drive-map offset and
        // the early arrow update.
        currentState = state
        // ARROW maps to the second arrow image. updateArrowIcons then hides it again in state 0
        // and in the new UI.
        setSlotVisible("ARROW", true)
        updateArrowIcons()
        // A second task is posted 300 ms later, after the 0 or 50 ms task from state 1 has had
        // time to run.
        if (isDriveMode()) {
            Handler(Looper.getMainLooper()).postDelayed(ViewUpdateTask(this, 1), 300L)
        }
    }

    /**
     * Reads currentState, which during setExpandState is still the previous state. Only states 1
     * to 3 pass the shift on; state 0 and drive mode off do nothing.
     */
    fun adjustDriveHeight(offset: Int) {
        if (isDriveMode()) {
            when (currentState) {
                1, 2, 3 -> activity.getRouteSearchView().adjustMapHeight(offset)
            }
        }
    }

    /**
     * Resolves a theme colour through UiHelper for the numeric ids used in updateColors.
     */
    fun getThemeColor(id: Int) = UiHelper.getColorResource(activity, id)

    /**
     * Undoes hideBaseViews. The divider line comes back only in the old UI, although hideBaseViews
     * hides it in both UIs.
     */
    fun showBaseViews() {
        mainLayout.expandViewLinearView.setOnTouchListener(touchListener)
        mainLayout.expandViewLinearArrowView.visibility = View.VISIBLE
        if(!Main.isNewUi){
            mainLayout.expandViewLinearLineView.visibility = View.VISIBLE
        }
    }

    fun hideBaseViews() {
        // The root's drag listener is replaced by a ConsumeTouchListener until showBaseViews
        // restores touchListener.
        mainLayout.expandViewLinearView.setOnTouchListener(ConsumeTouchListener(6))
        mainLayout.expandViewLinearArrowView.visibility = View.GONE
        mainLayout.expandViewLinearLineView.visibility = View.GONE
    }

    /**
     * Delegates to updateColors, so a subclass override of updateColors changes this call too.
     */
    fun applyColorScheme() = updateColors()

    open fun updateColors() {
        // mutate() on a fresh copy from the constant state keeps changes to this drawable from
        // reaching other drawables loaded from the same resource. The !! throws if the resource or
        // its constant state is missing.
        val arrowDrawable = activity.getDrawable(R.drawable.round_expand_shadowed)!!.constantState!!.newDrawable().mutate()
        UiHelper.setBackgroundDrawable(activity, mainLayout.expandArrowImgView, arrowDrawable)
        mainLayout.expandViewTopAnimationContainer.setBackgroundColor(getThemeColor(66))
        mainLayout.expandLineViewLeftLine.setBackgroundColor(getThemeColor(11))
        mainLayout.expandLineViewCenterLine.setBackgroundColor(getThemeColor(77))
        mainLayout.expandLineViewRightLine.setBackgroundColor(getThemeColor(11))
        mainLayout.expandLineView.setBackgroundColor(getThemeColor(3))
        mainLayout.expandViewLinearExpandContent.setBackgroundColor(getThemeColor(3))
        mainLayout.expandViewLinearOverlayView.setBackgroundColor(getThemeColor(3))
        val cover = mainLayout.expandViewLinearBackgroundCover
        cover.setBackgroundColor(getThemeColor(66))
        val arrowView = mainLayout.expandViewLinearArrowView
        arrowView.setBackgroundColor(getThemeColor(3))
        // Drive mode hides the divider line and gives the arrow bar and the cover a rounded-top
        // background.
        if (isDriveMode()) {
            mainLayout.expandViewLinearLineView.visibility = View.GONE
            val topDrawable = activity.getDrawable(R.drawable.shape_round_16_top)!!.constantState!!.newDrawable().mutate()
            UiHelper.setBackgroundDrawable(activity, arrowView, topDrawable)
            UiHelper.setBackgroundDrawable(activity, cover, topDrawable)
            UiHelper.setStandardBackground(arrowView, 1, 1, 1, activity, "COLOR_TD_SURFACE_BG_BASE", "COLOR_TD_SURFACE_BG_BASE")
        }
    }

    // --- Slot Management Methods (Kotlin) ---
    fun attachViewToSlot(view: ViewGroup, type: String) {
        // Removes every child of the old parent, not just this view, so siblings in that parent
        // are detached too. The parent must be a ViewGroup.
        if (view.parent != null) {
            (view.parent as ViewGroup).removeAllViews()
        }
        // Each slot container is cleared before the add, so it holds at most one child. An unknown
        // type attaches nothing.
        mainLayout.run {
            when (type) {
                "SMARTKEYBOARD" -> {
                    expandViewLinearSmartKeyboard.removeAllViews()
                    expandViewLinearSmartKeyboard.addView(view)
                }
                "MAP", "HOME_MAP" -> {
                    expandViewMapView.removeAllViews()
                    expandViewMapView.addView(view)
                    // Attaching a map also hides the background cover.
                    expandViewLinearBackgroundCover.visibility = View.GONE
                }
                "ROLLING" -> {
                    expandViewLinearRollingView.removeAllViews()
                    expandViewLinearRollingView.addView(view)
                }
                "ADDITION1" -> {
                    expandViewLinearAddition1View.removeAllViews()
                    expandViewLinearAddition1View.addView(view)
                }
                "ADDITION2" -> {
                    expandViewLinearAddition2View.removeAllViews()
                    expandViewLinearAddition2View.addView(view)
                }
                "ADDITION3" -> {
                    expandViewLinearAddition3View.removeAllViews()
                    expandViewLinearAddition3View.addView(view)
                }
                "EXPAND" -> {
                    // EXPAND and EXPAND2 are exclusive: showing one container hides the other.
                    expandViewLinearExpandViewContainer.visibility = View.VISIBLE
                    expandViewLinearExpandViewContainer2.visibility = View.GONE
                    expandViewLinearExpandContent.removeAllViews()
                    expandViewLinearExpandContent.addView(view)
                }

                "EXPAND2" -> {
                    expandViewLinearExpandViewContainer.visibility = View.GONE
                    expandViewLinearExpandViewContainer2.visibility = View.VISIBLE
                    expandViewLinearExpandViewContainer2.removeAllViews()
                    expandViewLinearExpandViewContainer2.addView(view)
                }

                "MAIN" -> {
                    expandViewLinearContentView.removeAllViews()
                    expandViewLinearContentView.addView(view)
                }

                "MENU" -> {
                    expandViewLinearMenuView.removeAllViews()
                    expandViewLinearMenuView.addView(view)
                }

                "HEADER" -> {
                    expandViewLinearHeaderView.removeAllViews()
                    expandViewLinearHeaderView.addView(view)
                }

            }
        }
        // EXPAND shows the expand content rather than its container. MAP and HOME_MAP have no code
        // in setSlotVisible, so nothing changes for them.
        setSlotVisible(type, true)
    }

    /**
     * The initialization check runs first, so the route page is not fetched before it exists.
     */
    fun isDriveMode(): Boolean = activity.isRouteSearchViewInitialized() && activity.getRouteSearchView().currentMenu == "DRIVE"


    /**
     * Hiding uses GONE, so a hidden slot takes no space. Unknown codes are ignored. EXPAND targets
     * the expand content, while EXPAND2 targets the second container itself.
     */
    fun setSlotVisible(slotCode: String, visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.GONE
        mainLayout.run {
            when (slotCode) {
                "MAIN" -> expandViewLinearContentView.visibility = v
                "EXPAND" -> expandViewLinearExpandContent.visibility = v
                "EXPAND2" -> expandViewLinearExpandViewContainer2.visibility = v
                "MENU" -> expandViewLinearMenuView.visibility = v
                "ROLLING" -> expandViewLinearRollingView.visibility = v
                "ADDITION3" -> expandViewLinearAddition3View.visibility = v
                "ADDITION2" -> expandViewLinearAddition2View.visibility = v
                "ADDITION1" -> expandViewLinearAddition1View.visibility = v
                "EXPAND_OVERLAY" -> expandViewLinearOverlayView.visibility = v
                "HEADER" -> expandViewLinearHeaderView.visibility = v
                "ARROW" -> expandViewLinearArrowImg2.visibility = v
                "SMARTKEYBOARD" -> expandViewLinearSmartKeyboard.visibility = v
            }
        }
    }

    /**
     * Example with density 3, h0 = 50, h1 = 50, h2 = 400 and screenHeight 2000: collapsed (40 +
     * 50) × 3 = 270, partial (40 + 100) × 3 = 420, expanded 440 × 3 = 1320, extra 1200,
     * middleHeight01 40 × 3 = 120, and middleHeight12 175 × 3 = 525.
     */
    fun setHeightParams(h0: Int, h1: Int, h2: Int) {
        targetCollapsedParams.height = ((baseHeightDp + h0) * density).toInt()
        partialParams.height = ((baseHeightDp + h0 + h1) * density).toInt()
        extraParams.height = (Main.screenHeight * 0.6).toInt()
        // -99 means no fixed expanded height: state 2 fills its parent, and middleHeight12 becomes
        // half the screen height.
        if(h2 == -99){
            expandedParams =  FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            middleHeight01 = 0
            middleHeight12 = Main.screenHeight / 2
        }else{
            expandedParams.height = ((baseHeightDp + h2) * density).toInt()
            // (h1 - h0) / 2 and (h2 - h1) / 2 below are integer divisions done before the density
            // multiply, so odd differences lose half a dp.
            middleHeight01 = ((baseHeightDp + (h1 - h0)/2) * density).toInt()
            middleHeight12 = ((h2 - h1)/2  * density).toInt()
        }
        // 1.5 × middleHeight12, truncated; in the example above, 525 × 1.5 = 787.5 becomes 787.
        snapThreshold = (middleHeight12 * 1.5).toInt()
        // Halfway between the partial and extra heights. In the example, (1200 - 420) / 2 + 420 =
        // 810.
        midHeight = (extraParams.height - partialParams.height)/2 + partialParams.height
        UiHelper.logDebug("[setParams] EXPAND VIEW DENSITY =${activity.resources.displayMetrics.density}")
        SharedHelpers.logInt(targetCollapsedParams.height,"[setParams] EXPAND VIEW PARAM 0 = ")
        SharedHelpers.logInt(partialParams.height,"[setParams] EXPAND VIEW PARAM 1 = ")
        SharedHelpers.logInt(expandedParams.height,"[setParams] EXPAND VIEW PARAM 2 = ")
        SharedHelpers.logInt(extraParams.height,"[setParams] EXPAND VIEW PARAM 3 = ")
        SharedHelpers.logInt(middleHeight01,"[setParams] MIDDLE HEIGHT 01 = ")
        SharedHelpers.logInt(middleHeight12,"[setParams] MIDDLE HEIGHT 12 = ")
    }

    /**
     * Every page except home picks its icon from its current isFullScreenMap flag, then flips the
     * flag. For example, false sets the exit icon and the flag becomes true. Only the home page
     * reads the isFullScreen argument, and its flag is left unchanged.
     */
    fun updateFullScreenButton(isFullScreen: Boolean) {
        when (viewName) {
            "routeSearchP2PDetailView" -> {
                val detailView = activity.getRouteSearchP2PDetailView()
                if (detailView.isFullScreenMap) {
                    detailView.zoomImg.setImageResource(R.drawable.full_screen_map_btn)
                } else {
                    detailView.zoomImg.setImageResource(R.drawable.exit_full_screen_map_btn)
                }
                detailView.isFullScreenMap = !detailView.isFullScreenMap
            }
            "transportView" -> {
                val transportView = activity.getTransportView()
                if (transportView.isFullScreenMap) {
                    transportView.zoomImg.setImageResource(R.drawable.full_screen_map_btn)
                } else {
                    transportView.zoomImg.setImageResource(R.drawable.exit_full_screen_map_btn)
                }
                transportView.isFullScreenMap = !transportView.isFullScreenMap
            }
            "homeView" -> {
                val zoomImg = activity.getHomeView().zoomImg
                if (isFullScreen) {
                    zoomImg.setImageResource(R.drawable.full_screen_map_btn)
                } else {
                    zoomImg.setImageResource(R.drawable.exit_full_screen_map_btn)
                }
            }
            "taxiView" -> {
                val taxiView = activity.getTaxiView()
                if (taxiView.isFullScreenMap) {
                    taxiView.zoomImg.setImageResource(R.drawable.full_screen_map_btn)
                } else {
                    taxiView.zoomImg.setImageResource(R.drawable.exit_full_screen_map_btn)
                }
                taxiView.isFullScreenMap = !taxiView.isFullScreenMap
            }
            "nearbyCarParkView" -> {
                val carParkView = activity.getNearbyCarParkView()
                if (carParkView.isFullScreenMap) {
                    carParkView.zoomImg.setImageResource(R.drawable.full_screen_map_btn)
                } else {
                    carParkView.zoomImg.setImageResource(R.drawable.exit_full_screen_map_btn)
                }
                carParkView.isFullScreenMap = !carParkView.isFullScreenMap
            }
            "routeDetailView" -> {
                val routeDetailView = activity.getRouteDetailView()
                if (routeDetailView.isFullScreenMap) {
                    routeDetailView.zoomImg.setImageResource(R.drawable.full_screen_map_btn)
                } else {
                    routeDetailView.zoomImg.setImageResource(R.drawable.exit_full_screen_map_btn)
                }
                routeDetailView.isFullScreenMap = !routeDetailView.isFullScreenMap
            }
            "routeSearchView" -> {
                val routeSearchView = activity.getRouteSearchView()
                if (routeSearchView.isFullScreenMap) {
                    routeSearchView.zoomImg.setImageResource(R.drawable.full_screen_map_btn)
                } else {
                    routeSearchView.zoomImg.setImageResource(R.drawable.exit_full_screen_map_btn)
                }
                routeSearchView.isFullScreenMap = !routeSearchView.isFullScreenMap
            }
        }
    }


    // --- View Helpers & Listeners ---

    fun isAddition2Visible() = mainLayout.expandViewLinearAddition2View.visibility == View.VISIBLE

    /**
     * Sets the three lateinit listeners; reading any of them before this call throws
     * UninitializedPropertyAccessException.
     */
    open fun setupClickListeners() {
        for (section in sections) {
            section.layoutTransition.setDuration(100L)
        }
        img1OnClickListener = ExpandToggleListener(this, 0)
        img2OnClickListener = ExpandToggleListener(this, 1)
        linenClickListener = ExpandToggleListener(this, 2)

        mainLayout.run {
            // Both arrow images start with the same description; updateArrowIcons replaces them to
            // match each state.
            expandViewLinearArrowImg1.apply { isFocusable = true;isClickable=true; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES;contentDescription = activity.getString(R.string.expand_on);setOnClickListener(img1OnClickListener) }
            expandViewLinearArrowImg2.apply { isFocusable = true;isClickable=true; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES;contentDescription = activity.getString(R.string.expand_on);setOnClickListener(img2OnClickListener) }
            // The arrow line takes both the click toggle and the drag listener.
            expandViewLinearArrowLineView.apply { importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES;Helpers.setContentDescription(
                activity.getString(R.string.expand_on), activity.getString(
                    R.string.talkback_button
                ),this);setOnClickListener(linenClickListener);setOnTouchListener(touchListener) }
            expandViewLinearView.setOnTouchListener(touchListener)
            // The expand view and both containers get the same click listener type.
            expandViewLinearExpandView.setOnClickListener(SettingClickListener(2))
            expandViewLinearExpandViewContainer.setOnClickListener(SettingClickListener(2))
            expandViewLinearExpandViewContainer2.setOnClickListener(SettingClickListener(2))
        }
    }

    /**
     * Reads currentState, so it shows the new state only once setExpandState has stored it. State
     * 3 and any other value leave the images as they were, apart from the new-UI override.
     */
    fun updateArrowIcons() {
        SharedHelpers.logInt(currentState, "UPDATE ARROW =")
        when (currentState) {
            0 -> {
                mainLayout.expandViewLinearArrowImg1.setImageDrawable(UiHelper.tintDrawableWithDefaults(activity, R.drawable.panel_0, 6, 0, 0, null, 120))
                mainLayout.expandViewLinearArrowImg1.visibility =  View.VISIBLE
                mainLayout.expandViewLinearArrowImg2.visibility = View.GONE
                // The token is removed from the string resource before the button label is
                // appended.
                mainLayout.expandViewLinearArrowImg1.contentDescription = activity.getString(R.string.talkback_click_to_expand).replace("@%", "") + activity.getString(R.string.talkback_button)
            }

            1 -> {
                mainLayout.expandViewLinearArrowImg1.setImageDrawable(UiHelper.tintDrawableWithDefaults(activity, R.drawable.panel_0, 6, 0, 0, null, 120))
                mainLayout.expandViewLinearArrowImg2.setImageDrawable(UiHelper.tintDrawableWithDefaults(activity, R.drawable.panel_2, 6, 0, 0, null, 120))
                mainLayout.expandViewLinearArrowImg1.visibility = View.VISIBLE
                mainLayout.expandViewLinearArrowImg2.visibility =   View.VISIBLE
                mainLayout.expandViewLinearArrowImg1.contentDescription = activity.getString(R.string.talkback_click_to_expand).replace("@%", "") + activity.getString(R.string.talkback_button)
                mainLayout.expandViewLinearArrowImg2.contentDescription = activity.getString(R.string.talkback_click_to_reduce).replace("@%", "") + activity.getString(R.string.talkback_button)
            }

            2 -> {
                mainLayout.expandViewLinearArrowImg2.setImageDrawable(UiHelper.tintDrawableWithDefaults(activity, R.drawable.panel_2, 6, 0, 0, null, 120))
                mainLayout.expandViewLinearArrowImg1.visibility =  View.GONE
                mainLayout.expandViewLinearArrowImg2.visibility =  View.VISIBLE
                mainLayout.expandViewLinearArrowImg2.contentDescription = activity.getString(R.string.talkback_click_to_reduce).replace("@%", "") + activity.getString(R.string.talkback_button)
            }
        }
        // In the new UI both images are always hidden in favour of the arrow line, whatever the
        // state branch set.
        if(Main.isNewUi){
            mainLayout.expandViewLinearArrowImg1.visibility =  View.GONE
            mainLayout.expandViewLinearArrowImg2.visibility =  View.GONE
            mainLayout.expandViewLinearArrowLineView.visibility =  View.VISIBLE
            UiHelper.setStandardBackground(mainLayout.expandViewLinearArrowLine, 1, 1, 1, activity, "System_Grey", "System_Grey")
        }
    }

    /**
     * These three are assigned only in setupClickListeners.
     */
    lateinit var img1OnClickListener: ExpandToggleListener
    lateinit var img2OnClickListener: ExpandToggleListener
    lateinit var linenClickListener: ExpandToggleListener


    // region the expand content's visibility and the slots' sizes, as RouteSearchView uses them
    /** Set while a route menu change should animate; cleared for the no-result variants. */
    var updateMenuTransitions = false

    /**
     * These getters read the view's layout params on each access, so they always reflect the last
     * assignment made by setExpandState or other code.
     */
    val headerLayoutParams: ViewGroup.LayoutParams get() = mainLayout.expandViewLinearHeaderView.layoutParams
    val addition1LayoutParams: ViewGroup.LayoutParams get() = mainLayout.expandViewLinearAddition1View.layoutParams
    val addition2LayoutParams: ViewGroup.LayoutParams get() = mainLayout.expandViewLinearAddition2View.layoutParams

    /**
     * The expand view holds each mode's list: shown for a search with both ends, hidden for a ride until its journeys
     * are listed (which shows it again) and for a search with an end missing, when its content (the message saying so)
     * stays under the map. A panel without a height of its own is fitted to it, as setExpandState fits it.
     */
    fun showExpandView() { expandShown = true; fitPanel() }
    /**
     * Like showExpandView, this only flips the flag and then refits the panel.
     */
    fun hideExpandView() { expandShown = false; fitPanel() }
    private fun fitPanel() {
        val height = mainLayout.expandViewLinearExpandView.layoutParams.height
        if (height != 0 && height != -2) return
        mainLayout.expandViewLinearExpandView.layoutParams = if (isExpanded()) LinearLayout.LayoutParams(-1, 0, 1f) else LinearLayout.LayoutParams(-1, -2)
        (mainLayout.expandViewMapView.parent as View).visibility = if (currentState == 2 && isExpanded()) View.GONE else View.VISIBLE
    }
    /**
     * Starts true, so the expand content counts as shown until hideExpandView runs.
     */
    private var expandShown = true
    fun isExpanded(): Boolean = expandShown
    // endregion
    /** The page's root, as the activity's current view is compared with it. */
    fun getMainView(): LinearLayout = mainLayout.expandViewLinearView
    /**
     * Same as setExpandState, under another name for callers that use this one.
     */
    fun setPanelState(state: Int) = setExpandState(state)
}
