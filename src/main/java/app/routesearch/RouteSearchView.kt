/*
 * Builds the route planner page on top of ExpandViewController: a header, a search form, a result
 * list and a map that carries origin, destination and cycling layer overlays. setupClickListeners
 * wires every listener, builds routeListLayout, places the views into named slots ("MAP", "MAIN",
 * "HEADER", "ADDITION1", "ADDITION2", "EXPAND") and ends in the "RIDE" menu. search(mode) then
 * records the mode, fills an empty origin from the current location, starts the result list's
 * load, and sets the bookmark button from a database lookup. setRouteMenu and setViewMode switch
 * slot visibility and panel heights by mode string. State is shared through the activity's origin,
 * destination and via fields and the Main flags. setupClickListeners must run before updateHeader,
 * resetViews or createExpandView, because those read the lateinit leftListener.
 */
package app.routesearch

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import callbacks.RouteSearchCallback
import clicks.DefaultClickListener
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textfield.DetachListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.map.MwyMapView
import app.onstreet.CyclingJsonLoader
import app.quicksearch.MapFabBinding
import app.quicksearch.QuickSearchDialogs
import app.startup.AppComponents
import mtr.view.RouteViewHolder
import geo.LatLng
import app.header.HeaderScrollBinding
import app.tasks.CyclingFetchTask
import app.ui.SpecialEffectsUtils
import app.ui2.BackClickListener
import app.listener.MapEventDispatcher
import app.map.marker.Marker
import app.map.marker.MarkerAnchor
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.map2.MapTileUtils
import org.json.JSONArray
import app.ui4.ExpandViewController
import app.ui4.HeaderController
import app.ui4.MapFabPanel
import app.ui4.RouteSearchItemBinder
import status.StatusReporter
import app.bookmark2.SwitchRunnable
import app.carpark3.TrafficLinesHandler
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RouteSearchView(mainActivity: MainActivity) : ExpandViewController(mainActivity) {
	/**
	 * The one map controller of this page; every map call here, and mapFragment below, goes
	 * through this instance.
	 */
	val mapController = MapOverlayController(mainActivity)
	val mapFragment get() = mapController

	init {
		val screenDensity = SpecialEffectsUtils.getDisplayMetricsFor(Main.screenWidth, Main.screenHeight, mainActivity).density
		hashMapOf(
			"HOME" to R.drawable.bottom_home,
			"TRAFFIC_NEWS" to R.drawable.bottom_traffic,
			"OTHER_FUNC" to R.drawable.bottom_nav_other_func,
			"TRANSPORT" to R.drawable.bottom_nearby,
			"REALTIME" to R.drawable.bottom_realtime
		)
	}

	/**
	 * Overlays registered through addMarker, at most one per type string; OverlayIndex.getOverlay
	 * searches this list by type.
	 */
	val markers = ArrayList<Overlay>()

	/**
	 * Header, form and result list controllers are each created once with the activity and live as
	 * long as this page.
	 */
	val headerView: HeaderController = HeaderController(mainActivity)
	val searchFormController: RouteSearchForm = RouteSearchForm(mainActivity)
	val resultListController: RouteSearchPanel = RouteSearchPanel(mainActivity)

	/**
	 * Inflates the header scroll layout and the walking, drive and cycling result item layouts,
	 * looks up each required child, and bundles them into bindings for RouteSearchItemBinder. A
	 * lookup that returns null throws at construction with the resource name, so each of these ids
	 * must stay in its layout. The binder's type starts as "".
	 */
	val routeModeHolder = run {
		val inflater = LayoutInflater.from(mainActivity)

		// Only builds the exception; each caller throws it, so the message names the missing
		// resource by its full resource name.
		fun missingView(root: View, id: Int) =
			NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

		// header scroll view
		val headerRoot = inflater.inflate(R.layout.header_scroll_view, null, false)
		// The found view is not kept; this lookup only makes construction fail early when the
		// layout lacks the id, as the other unassigned lookups below do.
		ViewFinder.findChildView<LinearLayout>(headerRoot, R.id.header_scroll_content_data_view)
			?: throw missingView(headerRoot, R.id.header_scroll_content_data_view)
		val contentView = ViewFinder.findChildView<LinearLayout>(headerRoot, R.id.header_scroll_content_view)
			?: throw missingView(headerRoot, R.id.header_scroll_content_view)
		val leftImg = ViewFinder.findChildView<ImageView>(headerRoot, R.id.header_scroll_left_img)
			?: throw missingView(headerRoot, R.id.header_scroll_left_img)
		val leftView = ViewFinder.findChildView<LinearLayout>(headerRoot, R.id.header_scroll_left_view)
			?: throw missingView(headerRoot, R.id.header_scroll_left_view)
		val rightImg = ViewFinder.findChildView<ImageView>(headerRoot, R.id.header_scroll_right_img)
			?: throw missingView(headerRoot, R.id.header_scroll_right_img)
		val rightView = ViewFinder.findChildView<LinearLayout>(headerRoot, R.id.header_scroll_right_view)
			?: throw missingView(headerRoot, R.id.header_scroll_right_view)
		// The layout's root must itself be a LinearLayout, or this cast throws ClassCastException.
		val headerScrollView = headerRoot as LinearLayout
		ViewFinder.findChildView<TextView>(headerRoot, R.id.textView2)
			?: throw missingView(headerRoot, R.id.textView2)
		ViewFinder.findChildView<TextView>(headerRoot, R.id.textView5)
			?: throw missingView(headerRoot, R.id.textView5)
		// HeaderScrollBinding takes its views by position, so this order must match its
		// constructor; the trailing 4 is passed as is.
		val headerBinding = HeaderScrollBinding(contentView, leftImg, leftView, rightImg, rightView, headerScrollView, 4)

		// route search result walk view
		val walkingRoot = inflater.inflate(R.layout.route_search_walking_item, null, false)
		val crossingImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_crossing_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_crossing_img)
		val walkingDirectionImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_direction_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_direction_img)
		val walkingDistanceLabel = ViewFinder.findChildView<TextView>(walkingRoot, R.id.route_search_walking_distance_label)
			?: throw missingView(walkingRoot, R.id.route_search_walking_distance_label)
		val escalatorImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_escalator_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_escalator_img)
		// Casts the inflated root, the same object the lookups search, so it may sit between them.
		val walkingLayout = walkingRoot as LinearLayout
		val walkingLocationLabel = ViewFinder.findChildView<TextView>(walkingRoot, R.id.route_search_walking_location_label)
			?: throw missingView(walkingRoot, R.id.route_search_walking_location_label)
		ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_menu_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_menu_img)
		val walkingMenuView = ViewFinder.findChildView<LinearLayout>(walkingRoot, R.id.route_search_walking_menu_img_view)
			?: throw missingView(walkingRoot, R.id.route_search_walking_menu_img_view)
		val narrowImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_narrow_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_narrow_img)
		val noLightImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_no_light_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_no_light_img)
		val noDropKerbImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_nodropkerb_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_nodropkerb_img)
		val obstaclesImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_obstacles_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_obstacles_img)
		val railImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_rail_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_rail_img)
		val remarksView = ViewFinder.findChildView<LinearLayout>(walkingRoot, R.id.route_search_walking_remarks_view)
			?: throw missingView(walkingRoot, R.id.route_search_walking_remarks_view)
		val slopesImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_slopes_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_slopes_img)
		val speakerImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_speaker_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_speaker_img)
		val speakerView = ViewFinder.findChildView<LinearLayout>(walkingRoot, R.id.route_search_walking_speaker_view)
			?: throw missingView(walkingRoot, R.id.route_search_walking_speaker_view)
		val stairImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_stair_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_stair_img)
		val walkingTypeImg = ViewFinder.findChildView<ImageView>(walkingRoot, R.id.route_search_walking_type_img)
			?: throw missingView(walkingRoot, R.id.route_search_walking_type_img)
		val walkingWarningLabel = ViewFinder.findChildView<TextView>(walkingRoot, R.id.route_search_walking_warning_label)
			?: throw missingView(walkingRoot, R.id.route_search_walking_warning_label)
		val walkingWarningView = ViewFinder.findChildView<LinearLayout>(walkingRoot, R.id.route_search_walking_warning_view)
			?: throw missingView(walkingRoot, R.id.route_search_walking_warning_view)
		// Twenty walking item views passed by position to AppComponents; reordering them would
		// bind the wrong views.
		val walkingBinding = AppComponents(
			crossingImg, walkingDirectionImg, walkingDistanceLabel, escalatorImg,
			walkingLayout, walkingLocationLabel, walkingMenuView, narrowImg, noLightImg,
			noDropKerbImg, obstaclesImg, railImg, remarksView, slopesImg,
			speakerImg, speakerView, stairImg, walkingTypeImg, walkingWarningLabel,
			walkingWarningView
		)

		// route search result drive view
		val driveRoot = inflater.inflate(R.layout.search_result_item_drive_new, null, false)
		// The drive item layout's root must be a LinearLayout.
		val driveLayout = driveRoot as LinearLayout
		ViewFinder.findChildView<ImageView>(driveRoot, R.id.search_result_item_drive_cctv_img)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_cctv_img)
		val cctvView = ViewFinder.findChildView<LinearLayout>(driveRoot, R.id.search_result_item_drive_cctv_view)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_cctv_view)
		val driveDirectionImg = ViewFinder.findChildView<ImageView>(driveRoot, R.id.search_result_item_drive_direction_img)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_direction_img)
		val driveDistanceLabel = ViewFinder.findChildView<TextView>(driveRoot, R.id.search_result_item_drive_distance_label)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_distance_label)
		val highwayImg = ViewFinder.findChildView<FrameLayout>(driveRoot, R.id.search_result_item_drive_highway_img)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_highway_img)
		val highwayNum = ViewFinder.findChildView<TextView>(driveRoot, R.id.search_result_item_drive_highway_num)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_highway_num)
		ViewFinder.findChildView<ImageView>(driveRoot, R.id.search_result_item_drive_menu_img)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_menu_img)
		val driveMenuView = ViewFinder.findChildView<LinearLayout>(driveRoot, R.id.search_result_item_drive_menu_view)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_menu_view)
		val driveNameLabel = ViewFinder.findChildView<TextView>(driveRoot, R.id.search_result_item_drive_name_label)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_name_label)
		val tollLabel = ViewFinder.findChildView<TextView>(driveRoot, R.id.search_result_item_drive_toll_label)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_toll_label)
		val tollView = ViewFinder.findChildView<LinearLayout>(driveRoot, R.id.search_result_item_drive_toll_view)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_toll_view)
		val warningFlexbox = ViewFinder.findChildView<FlexboxLayout>(driveRoot, R.id.search_result_item_drive_warning_flexbox)
			?: throw missingView(driveRoot, R.id.search_result_item_drive_warning_flexbox)
		// The eleven drive views, by position, for QuickSearchDialogs.
		val driveBinding = QuickSearchDialogs(
			driveLayout, cctvView, driveDirectionImg, driveDistanceLabel, highwayImg,
			highwayNum, driveMenuView, driveNameLabel, tollLabel, tollView, warningFlexbox
		)

		// route search result cycling view
		val cyclingRoot = inflater.inflate(R.layout.route_search_cycling_item, null, false)
		val cyclingWarningLabel = ViewFinder.findChildView<TextView>(cyclingRoot, R.id.rote_search_cycling_warning_label)
			?: throw missingView(cyclingRoot, R.id.rote_search_cycling_warning_label)
		val cyclingDirectionImg = ViewFinder.findChildView<ImageView>(cyclingRoot, R.id.route_search_cycling_direction_img)
			?: throw missingView(cyclingRoot, R.id.route_search_cycling_direction_img)
		val cyclingDistanceLabel = ViewFinder.findChildView<TextView>(cyclingRoot, R.id.route_search_cycling_distance_label)
			?: throw missingView(cyclingRoot, R.id.route_search_cycling_distance_label)
		val cyclingLayout = cyclingRoot as LinearLayout
		val cyclingLocationLabel = ViewFinder.findChildView<TextView>(cyclingRoot, R.id.route_search_cycling_location_label)
			?: throw missingView(cyclingRoot, R.id.route_search_cycling_location_label)
		ViewFinder.findChildView<ImageView>(cyclingRoot, R.id.route_search_cycling_menu_img)
			?: throw missingView(cyclingRoot, R.id.route_search_cycling_menu_img)
		val cyclingMenuView = ViewFinder.findChildView<LinearLayout>(cyclingRoot, R.id.route_search_cycling_menu_view)
			?: throw missingView(cyclingRoot, R.id.route_search_cycling_menu_view)
		val cyclingWarningImgView = ViewFinder.findChildView<LinearLayout>(cyclingRoot, R.id.route_search_cycling_warning_img_view)
			?: throw missingView(cyclingRoot, R.id.route_search_cycling_warning_img_view)
		val cyclingWarningView = ViewFinder.findChildView<LinearLayout>(cyclingRoot, R.id.route_search_cycling_warning_view)
			?: throw missingView(cyclingRoot, R.id.route_search_cycling_warning_view)
		// The eight cycling views, by position, for RouteViewHolder.
		val cyclingBinding = RouteViewHolder(
			cyclingWarningLabel, cyclingDirectionImg, cyclingDistanceLabel,
			cyclingLayout, cyclingLocationLabel, cyclingMenuView, cyclingWarningImgView,
			cyclingWarningView
		)

		// global type
		RouteSearchItemBinder(mainActivity, headerBinding, walkingBinding, driveBinding, cyclingBinding,
			mainActivity.resources.displayMetrics.density, 1f).also { it.type = "" }
	}

	/**
	 * One map button panel reused across menus; setRouteMenu and updateDepartTunnelOptions add its
	 * main view to routeListLayout, and the latter first takes it out of any earlier parent.
	 */
	val mapPointPopup = MapFabPanel(activity)
	/**
	 * Name of the page the planner was opened from. It picks the home or back icon in
	 * updateHeader, whether back resets the ends in onBackPressed, and whether addCyclingShortcuts
	 * builds the toggle buttons.
	 */
	var previousView = ""
	/**
	 * Drive panel height base: setRouteMenu uses mMapPadding + 20 (40) without drive options and
	 * mMapPadding (20) with them.
	 */
	var mMapPadding = 20
	/**
	 * Panel height that setRouteMenu gives the walking menu; it starts at 0.
	 */
	var walkingTime = 0
	/**
	 * Current mode string, "RIDE", "DRIVE", "WALKING" or "CYCLING"; the no-result menus write
	 * their base mode back here.
	 */
	var currentMenu: String = "RIDE"

	init {
		LinearLayout(activity)
	}

	/**
	 * Holders for the blur circle and icon of the toilet, scene and hub layers; updateOverlayIcon
	 * refills them and setRouteMenu removes them from the map's main layout.
	 */
	val toiletLayout: RelativeLayout = RelativeLayout(activity)
	val sceneLayout: RelativeLayout = RelativeLayout(activity)
	val hubLayout: RelativeLayout = RelativeLayout(activity)

	//Control back button between Depart at v NOW
	var driveDefaultSet = true
	/**
	 * Read by isBackAllowed: while false and expanded, back in walking mode stays on this page
	 * instead of leaving.
	 */
	var walkingDefaultSet = true
	/**
	 * Decides whether updateDepartTunnelOptions shows the tunnel row while waiting.
	 */
	var tunnelSelected = false

	/**
	 * setupClickListeners replaces this with a new vertical, match-parent layout, so views added
	 * to an earlier instance are not shown.
	 */
	var routeListLayout: LinearLayout = LinearLayout(activity)
	/**
	 * Null until setupClickListeners assigns it; setRouteMenu, updateCyclingSettings and
	 * setupClickListeners use it with !!, which throws before that.
	 */
	var resultListener: RouteSearchClickListener? = null
	val toiletIcon: ImageView = ImageView(activity)
	val sceneIcon: ImageView = ImageView(activity)
	val hubIcon: ImageView = ImageView(activity)
	val toiletBlur: ImageView = ImageView(activity)
	val blurBackground: ImageView = ImageView(activity)
	val hubBlur: ImageView = ImageView(activity)
	/**
	 * A new, mutated Drawable from the resource's constant state, so its changes are not shared
	 * with other users of blur_circle; used for the "along" mode backgrounds. Either !! throws if
	 * the resource yields no drawable or state.
	 */
	val blurDrawable: Drawable =
		activity.getDrawable(R.drawable.blur_circle)!!.constantState!!.newDrawable().mutate()
	/**
	 * Scope on the main dispatcher with its own Job; checkCyclingCarPark launches the car park
	 * load here, so it starts on the main thread.
	 */
	val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

	init {
		RelativeLayout(activity)
	}

	val overlayIcon: ImageView = ImageView(activity)
	var resultLoaded = false
	/**
	 * Set by search and updateBookmarkButton; updateHeader redraws the button from it while a
	 * route detail is open.
	 */
	var isBookmarked = false

	//Marker
	val originMarker = Overlay("origin", app.text.SharedHelpers.decodeScaledBitmap(activity, R.drawable.direction_ori_3x, 80, 80, true), ArrayList())
	/**
	 * Origin and destination overlays, typed "origin" and "destination", with 80 by 80 scaled
	 * bitmaps; their marker lists start empty and setupClickListeners adds one point to each.
	 */
	val destinationMarker = Overlay("destination", app.text.SharedHelpers.decodeScaledBitmap(activity, R.drawable.direction_dest_2x, 80, 80, true), ArrayList())
	/**
	 * Replaced by RouteSearchClickListener(this, 1) in setupClickListeners; updateBookmarkButton
	 * attaches whichever one is current.
	 */
	var bookmarkClickListener: View.OnClickListener = DefaultClickListener(2)

	/**
	 * Main looper handler, so the refresh runnable posted by startAutoRefresh runs on the UI
	 * thread.
	 */
	val handler = Handler(Looper.getMainLooper())
	/**
	 * Created and run at once by the first startAutoRefresh; stopAutoRefresh checks isInitialized
	 * before touching it.
	 */
	lateinit var nextAPITaskRunnable: SwitchRunnable
	/**
	 * Delay between refreshes: 60000 ms is one minute.
	 */
	val refreshIntervalMs = 60000L
	/**
	 * Assigned in setupClickListeners; updateHeader reads it and throws
	 * UninitializedPropertyAccessException before then.
	 */
	lateinit var leftListener: View.OnClickListener
	val refreshCallback = RouteSearchCallback(3, this)
	val mViewState = RouteViewState.INITIAL
	/** The cycling car park load's answer and failure callbacks. */
	val cyclingFetchTask = CyclingFetchTask(5, this)
	val viewState: () -> Unit = RouteViewState

	companion object {
		@JvmStatic
		fun resetSearchForm(view: RouteSearchView) {
			view.searchFormController.reset()
			view.updateHeaderVisibility()
		}
	}

	/**
	 * Removes pending posts of the refresh runnable; before the runnable exists it does nothing.
	 */
	fun stopAutoRefresh() {
		if (::nextAPITaskRunnable.isInitialized) {
			handler.removeCallbacks(nextAPITaskRunnable)
		}
	}

	/**
	 * Stores the flag for updateHeader, then puts shortcut_bookmark (on) or bookmark (off) in
	 * right button slot 2 with the current bookmarkClickListener.
	 */
	fun updateBookmarkButton(on: Boolean) {
		isBookmarked = on
		if (on) {
			headerView.setRightButton(2, bookmarkClickListener, R.drawable.shortcut_bookmark, "", true, false)
		} else {
			headerView.setRightButton(2, bookmarkClickListener, R.drawable.bookmark, "", false, false)
		}
	}

	/**
	 * Hiding the include point also clears the activity's via point (0.0, 0.0, ""), so the next
	 * search sees an empty viaName and keeps it hidden; showing it leaves the via fields alone.
	 */
	fun updateStartLocation(show: Boolean) {
		if (!show) {
			activity.apply {
				viaLat = 0.0
				viaLon = 0.0
				viaName = ""
			}
		}
		searchFormController.showIncludePoint(show)
	}

	/**
	 * Rebuilds the header: title, then the left button, home icon only when the page was opened
	 * from "homeView", back icon otherwise; an open route detail overrides that with back and
	 * redraws the bookmark. refreshLayout applies the changes.
	 */
	fun updateHeader() {
		searchFormController.refresh()
		// header label
		val headerLabel = activity.getString(R.string.route_search_result)
		headerView.setHeaderLabel(headerLabel)

		// left view
		if (previousView == "homeView") {
			// home button
			HeaderController.configureLeftButton(headerView, leftListener, R.drawable.bottom_home, true)
		} else {
			// back button
			HeaderController.configureLeftButton(headerView, leftListener, R.drawable.back, false)
		}

		//Bookmark feature
		if (Main.routeDetailOpen) {
			// Runs after the choice above, so a route detail always gets the back icon even when
			// opened from home.
			HeaderController.configureLeftButton(headerView, leftListener, R.drawable.back, false)
			updateBookmarkButton(isBookmarked)
		}
		headerView.refreshLayout()
	}

	/**
	 * Cancels auto refresh first, then for a known mode shows ADDITION1 (the form) and hides
	 * ADDITION2 (the header strip) when dialogWaiting is true, and the reverse when false; "RIDE"
	 * also hides "ARROW". Example: ("DRIVE", false) shows the strip and hides the form. Any other
	 * name only stops the refresh.
	 */
	fun setViewMode(viewName: String, dialogWaiting: Boolean) {
		UiHelper.debugLog("ROUTE SEARCH SET VIEW =" + viewName)
		stopAutoRefresh()

		when (viewName) {
			"RIDE" -> {
				setSlotVisible("ARROW", false)
				setSlotVisible("ADDITION1", dialogWaiting)
				setSlotVisible("ADDITION2", !dialogWaiting)
			}
			"DRIVE" -> {
				setSlotVisible("ADDITION1", dialogWaiting)
				setSlotVisible("ADDITION2", !dialogWaiting)
			}
			"WALKING" -> {
				setSlotVisible("ADDITION1", dialogWaiting)
				setSlotVisible("ADDITION2", !dialogWaiting)
			}
			"CYCLING" -> {
				setSlotVisible("ADDITION1", dialogWaiting)
				setSlotVisible("ADDITION2", !dialogWaiting)
			}
		}
	}

	// set layout and height of specific layout (data, dialog)
	fun setRouteMenu(view: String) {
		// Set before the branches below, which rewrite it to "DRIVE" or "WALKING" for the
		// no-result menus.
		currentMenu = view

		// Clears the map layer holders and the route list on every call, so repeated calls do not
		// stack duplicate views.
		mapController.removeFromMain(toiletLayout)
		mapController.removeFromMain(sceneLayout)
		mapController.removeFromMain(hubLayout)
		routeListLayout.removeAllViews()

		// With the floating map layout, drive and walking get the map button panel in
		// routeListLayout (plus Depart and Tunnel rows for drive when drive options are on);
		// "CYCLING" and "RIDE" get the cycling shortcuts instead.
		if (Main.floatingMapLayout) {
			if (currentMenu != "CYCLING" && currentMenu != "RIDE") {
				routeListLayout.removeAllViews()
				mapPointPopup.setupButtons(mapController, resultListener, null, "routeSearchView")

				// Drive — Depart/Tunnel options
				if (Main.driveOptionsEnabled && currentMenu == "DRIVE") {
					// Builds new rows on each call; the popup holds them under "Depart" and
					// "Tunnel".
					val departRow = createOptionRow("Depart")
					val tunnelRow = createOptionRow("Tunnel")
					mapPointPopup.addToDriveLayer(departRow, "Depart")
					mapPointPopup.addToDriveLayer(tunnelRow, "Tunnel")
				}
				routeListLayout.addView(mapPointPopup.getMainView())
			} else {
				// Throws if setupClickListeners has not yet set resultListener.
				addCyclingShortcuts(routeListLayout, resultListener!!)
			}
		}

		// Reset to true for every menu; only the two no-result menus set it back to false.
		updateMenuTransitions = true
		setSlotVisible("EXPAND_OVERLAY", false)

		// Per mode: height walkingTime, mMapPadding based, 120 or 0, each with the same first and
		// third arguments (0 and -99); expand state 1 for walking, cycling and a drive with both
		// ends set, 2 for ride and the no-result menus.
		when (view) {
			"WALKING" -> {
				routeModeHolder.showHeader(view)
				setHeightParams(0, walkingTime, -99)
				setExpandState(1)
				updateDepartTunnelOptions(false)
			}
			"DRIVE" -> {
				routeModeHolder.showHeader(view)
				setHeightParams(0, mMapPadding + 20, -99)
				if (Main.driveOptionsEnabled) {
					setHeightParams(0, mMapPadding, -99)
				}
				// A coordinate of exactly 0.0 counts as unset: if any of the four is 0.0 the drive
				// menu keeps its current expand state.
				if (activity.destLat != 0.0 && activity.destLon != 0.0 && activity.originLat != 0.0 && activity.originLon != 0.0) {
					setExpandState(1)
				}
				updateDepartTunnelOptions(true)
			}
			"CYCLING" -> {
				routeModeHolder.showHeader(view)
				setHeightParams(0, 120, -99)
				setExpandState(1)
				// The three layer holders are emptied here; updateOverlayIcon fills them again
				// when refreshMapOverlays runs.
				sceneLayout.removeAllViews()
				toiletLayout.removeAllViews()
				hubLayout.removeAllViews()
			}
			"RIDE" -> {
				setHeightParams(0, 0, -99)
				setExpandState(2)
				updateDepartTunnelOptions(false)
			}
			"DRIVE_NO_RESULT" -> {
				// No-result menus: transitions off, the overlay over the expand area shown, height
				// 0, and currentMenu rewritten to the base mode so isBackAllowed and refresh()
				// still see "DRIVE" or "WALKING".
				updateMenuTransitions = false
				setSlotVisible("EXPAND_OVERLAY", true)
				setHeightParams(0, 0, -99)
				setExpandState(2)
				currentMenu = "DRIVE"
			}
			"WALKING_NO_RESULT" -> {
				updateMenuTransitions = false
				setSlotVisible("EXPAND_OVERLAY", true)
				setHeightParams(0, 0, -99)
				setExpandState(2)
				currentMenu = "WALKING"
			}
		}
		// The share button follows the ends after every menu change.
		updateHeaderVisibility()
	}

	/**
	 * Clears any pending post first, so this path leaves at most one. The first call creates the
	 * runnable and runs it at once on the calling thread; later calls report UPDATING and post one
	 * run refreshIntervalMs later.
	 */
	fun startAutoRefresh() {
		stopAutoRefresh()
		if (!::nextAPITaskRunnable.isInitialized) {
			nextAPITaskRunnable = SwitchRunnable(14, this)
			nextAPITaskRunnable.run()
		} else {
			StatusReporter.report(activity, RouteViewState.UPDATING)
			handler.postDelayed(nextAPITaskRunnable, refreshIntervalMs)
		}
	}

	/**
	 * Re-applies text and theme styles to the header, the form, the result adapters and the other
	 * pages. Each other page is touched only when its created check passes. Needs leftListener,
	 * through updateHeader.
	 */
	fun resetViews() {
		updateHeader()
		updateColors()
		headerView.refreshLayout()

		// form controller stuff
		val form = searchFormController
		form.refresh()
		form.applyStyles()
		form.updateLabels()

		// result list controller stuff
		val resultList = resultListController
		resultList.styleLabels()
		resultList.applyRouteSearchTheme()
		resultList.styleDriveOptions(Main.driveSortOption)
		// Each adapter is refreshed only when it exists; the ride adapter is checked for null
		// before requireRideRouteAdapter is called.
		resultList.driveRouteAdapter?.notifyDataSetChanged()
		if (resultList.rideRouteAdapter != null) {
			resultList.requireRideRouteAdapter().notifyDataSetChanged()
		}
		resultList.walkRouteAdapter?.notifyDataSetChanged()
		resultList.cyclingAdapter?.notifyDataSetChanged()

		val resultActivity = resultList.activity
		// restart auto refresh of the next bus page
		if (resultActivity.isNextBusViewCreated()) {
			val nextBusView = resultActivity.getNextBusView()
			nextBusView.stopAutoRefresh()
			nextBusView.startAutoRefresh()
		}

		// traffic news
		if (resultActivity.isOblaLioViewCreated()) {
			resultActivity.getOblaLioView().updateContentLayout()
		}

		// rail page
		if (resultActivity.railView != null) {
			resultActivity.getRailView().applyTheme()
			resultActivity.getRailView().listController.refresh()
		}

		routeModeHolder.applyTextStyles()
		// Header strip background set to the theme color with index 3 from UiHelper.
		val bgView: View = routeModeHolder.headerBinding.headerScrollView as LinearLayout
		bgView.setBackgroundColor(UiHelper.getThemeColor(routeModeHolder.activity, 3))

		val a = activity
		if (a.isBookmarkPageCreated()) { a.getBookmarkPage().applyColors() }
		if (a.isNearbyPageCreated()) { a.getNearbyPage().applyTheme() }
		if (a.isSettingsPageCreated()) { a.getSettingsPage().applyDarkMode() }
	}

	/**
	 * Does nothing unless drive options are on. Otherwise it empties the route list, takes the
	 * popup's view out of its old parent, shows or hides the "depart" and "tunnel" layers, and
	 * adds the view back. Example: showWaiting true with tunnelSelected false shows only the
	 * depart row.
	 */
	fun updateDepartTunnelOptions(showWaiting: Boolean) {
		if (!Main.driveOptionsEnabled) return
		routeListLayout.removeAllViews()

		val popup = mapPointPopup
		// A View may have only one parent; adding it while it is still attached elsewhere would
		// throw IllegalStateException.
		if (popup.getMainView().parent != null) {
			val parent = popup.getMainView().parent as ViewGroup
			parent.removeView(popup.getMainView())
		}

		if (!showWaiting) {
			popup.hideLayer("depart")
			popup.hideLayer("tunnel")
		} else {
			popup.showLayer("depart")
			// The depart row is shown whenever waiting. The tunnel row is shown only for a drive
			// across the harbour (tunnelSelected, set from the drive answer).
			if (tunnelSelected) {
				popup.showLayer("tunnel")
			} else {
				popup.hideLayer("tunnel")
			}
		}
		routeListLayout.addView(popup.getMainView())
	}

	// map offset is applied in steps, each recorded as a camera frame
	fun panMap(anchorY: Int) {
		// The screen offset is vertical only (x is 0); after division by scale and rotation it may
		// still have both world X and Y parts.
		val anchorX = 0f
		val anchorYF = anchorY.toFloat()
		val mapView = mapController.mapView

		val scale = mapView.scale
		// Pixels divided by scale give world units; rotatePoint with mapRotation splits the offset
		// into the map's X and Y parts.
		val (offsetX, offsetY) = MapTileUtils.rotatePoint(anchorX / scale, anchorYF / scale, mapView.mapRotation, true)

		var targetX = mapView.centerWorldX
		var targetY = mapView.centerWorldY
		var remainingY = offsetY
		var remainingX = offsetX

		// Steps 1 to 4 move offset/(2*step), that is 1/2, 1/4, 1/6 and 1/8, which sum to 25/24;
		// step 5 moves what is left, here -1/24. Example: offsetY 240 moves 120, 60, 40, 30, then
		// -10, for 240 in all.
		for (step in 1 until 6) {
			val nextX: Double
			val nextY: Double
			if (step == 5) {
				nextX = targetX + remainingX
				nextY = targetY + remainingY
			} else {
				val divisor = (step * 2).toFloat()
				val xMovement = offsetX / divisor
				val yMovement = offsetY / divisor
				nextY = targetY + yMovement
				remainingX -= xMovement
				remainingY -= yMovement
				nextX = targetX + xMovement
			}

			// Each intermediate center is clamped to the zoom level's bounds, and the next step
			// starts from the clamped point; remainingX/Y are taken from unclamped moves, so a
			// clamped pan can end short of the full offset.
			val (adjustedX, adjustedY) = MapTileUtils.clampToZoomBounds(nextX, nextY, mapView.zoomLevel)
			targetX = adjustedX
			targetY = adjustedY

			// Five frames are added to cameraFrames per call, each at the center reached by its
			// step.
			mapView.cameraFrames.add(MarkerAnchor(LatLng(targetX, targetY), mapView.scale, mapView.zoomLevel))
		}

		// Only after the last step does the grid move and the tiles load for the final center; the
		// line visibility and current location view then follow it.
		val grid = mapView.tileGrid
		grid.setCenter(targetX, targetY, mapView.zoomLevel)
		mapView.centerWorldX = targetX
		mapView.centerWorldY = targetY
		mapView.loadTilesForGrid(grid, null)
		MwyMapView.updateLineVisibility(mapView)

		mapController.updateCurrentLocationView()
	}

	/**
	 * Keyed by type: if an overlay with the same type string is already listed, the new one is
	 * ignored even when it is a different object, so the first registration wins.
	 */
	fun addMarker(marker: Overlay) {
		val type: String = marker.type
		for (overlay in markers) {
			if (overlay.type == type) {
				return
			}
		}

		markers.add(marker)
	}

	/**
	 * For "scene", "hub" or "toilet", empties the holder, picks the icon by the mode in Main, and
	 * adds blur then icon so the icon draws on top. "on" and "off" use the blur_circle resource,
	 * "along" uses blurDrawable. An unknown mode keeps the previous images but still re-adds them;
	 * an unknown type changes nothing.
	 */
	fun updateOverlayIcon(type: String) {
		val blurBackground2 = blurBackground
		val blurDrawable2 = blurDrawable

		when (type) {
			"scene" -> {
				// The scene holder uses the blurBackground field as its blur image.
				sceneLayout.removeAllViews()
				when (Main.sceneryMode) {
					"on" -> {
						sceneIcon.setImageResource(R.drawable.scenery_on)
						blurBackground2.setImageResource(R.drawable.blur_circle)
					}
					"off" -> {
						sceneIcon.setImageResource(R.drawable.scenery_off)
						blurBackground2.setImageResource(R.drawable.blur_circle)
					}
					"along" -> {
						sceneIcon.setImageResource(R.drawable.scenery_along_on)
						blurBackground2.setImageDrawable(blurDrawable2)
					}
				}
				sceneLayout.addView(blurBackground2)
				sceneLayout.addView(sceneIcon)
			}

			"hub" -> {
				hubLayout.removeAllViews()
				when (Main.cycleHubMode) {
					"on" -> {
						hubIcon.setImageResource(R.drawable.cycle_hub_on)
						hubBlur.setImageResource(R.drawable.blur_circle)
					}
					"off" -> {
						hubIcon.setImageResource(R.drawable.cycle_hub_off)
						hubBlur.setImageResource(R.drawable.blur_circle)
					}
					"along" -> {
						hubIcon.setImageResource(R.drawable.cycle_hub_along_on)
						hubBlur.setImageDrawable(blurDrawable2)
					}
				}
				hubLayout.addView(hubBlur)
				hubLayout.addView(hubIcon)
			}

			"toilet" -> {
				toiletLayout.removeAllViews()
				when (Main.toiletMode) {
					"on" -> {
						toiletIcon.setImageResource(R.drawable.toilet_on)
						toiletBlur.setImageResource(R.drawable.blur_circle)
					}
					"off" -> {
						toiletIcon.setImageResource(R.drawable.toilet_off)
						toiletBlur.setImageResource(R.drawable.blur_circle)
					}
					"along" -> {
						toiletIcon.setImageResource(R.drawable.toilet_along_on)
						toiletBlur.setImageDrawable(blurDrawable2)
					}
				}
				toiletLayout.addView(toiletBlur)
				toiletLayout.addView(toiletIcon)
			}
		}
	}

	// re-adds the origin/destination markers and refreshes the cycling layer icons
	fun refreshMapOverlays() {
		// Removes the points from both overlays; addMarker then adds nothing when these overlays
		// are already listed. They stay without points until setupClickListeners adds them again.
		originMarker.clearMarkers()
		destinationMarker.clearMarkers()

		addMarker(originMarker)
		addMarker(destinationMarker)

		if (currentMenu == "CYCLING") {
			// The cycling layers, drawn by the modes now set (the layer toggles call this after
			// they change a mode).
			activity.runOnUiThread(MapUpdateRunnable(this, 0))
		}
		// Icons refresh in every mode, not only in cycling.
		updateOverlayIcon("toilet")
		updateOverlayIcon("scene")
		updateOverlayIcon("hub")
	}

	// to page
	fun navigateFrom(fromView: String) {
		// Coming from a car park detail keeps "homeView", so the home button stays; any other
		// origin replaces previousView. The whole page is then rewired.
		if (!(previousView == "homeView" && fromView == "carParkDetailView")) {
			previousView = fromView
		}
		setupClickListeners()
	}

	/**
	 * Three cases. With drive options on, a route detail open and modeIndex above 0, back closes
	 * the detail and restores that expand state. If the page may not handle back itself and no
	 * dialog is open, global choices are reset and the home tab opens. Otherwise the panel returns
	 * to expand state 1.
	 */
	fun onBackPressed(dialogDisplayed: Boolean) {
		val resultList = resultListController
		val currentHeight = resultList.modeIndex
		if (Main.driveOptionsEnabled && Main.routeDetailOpen && currentHeight > 0) {
			// going back from the route detail
			Main.routeDetailOpen = false
			setExpandState(currentHeight)
			updateDepartTunnelOptions(true)
		} else if (!isBackAllowed() && !dialogDisplayed) {
			Main.selectedRouteNumber = ""
			Main.selectedRouteBound = ""
			Main.openStoredResult = false
			// All four cycling layer modes go back to "along", the value addCyclingShortcuts also
			// starts from.
			Main.cycleHubMode = "along"
			Main.sceneryMode = "along"
			Main.toiletMode = "along"
			Main.cyclingOverlayMode = "along"
			val a = activity
			a.previousRSView = ""
			a.previousEView = ""

			// Pages that open the planner with their own ends keep them; for any other page both
			// ends go to the same fixed coordinates with empty names, so the share button hides
			// and a later search shows no input.
			if (previousView != "CyclingView" && previousView != "parkNRideDialog" && previousView != "wayFinderView") {
				// default origin and destination
				val form = searchFormController
				val formActivity = form.activity
				formActivity.originLat = 22.297897
				formActivity.originLon = 114.172774
				formActivity.originName = ""
				formActivity.destLat = 22.297897
				formActivity.destLon = 114.172774
				formActivity.destName = ""
				formActivity.originAddress = ""
				formActivity.originRef = ""
				formActivity.destAddress = ""
				formActivity.destRef = ""
				form.reset()
			}

			a.moveHomeTab()
		} else {
			// If the panel is expanded after this, the result list switches to the current mode;
			// drive, walking and cycling then show the form and hide the strip.
			setExpandState(1)
			if (isExpanded()) {
				resultList.switchMode(currentMenu)
			}
			if (currentMenu == "DRIVE" || currentMenu == "WALKING" || currentMenu == "CYCLING") {
				setSlotVisible("ADDITION1", true)
				setSlotVisible("ADDITION2", false)
			}
		}
	}

	/**
	 * Order matters: leftListener and bookmarkClickListener are set before updateHeader,
	 * resultListener and the new routeListLayout before setRouteMenu("RIDE"), and the slots are
	 * attached only after super.setupClickListeners(). Each call rebuilds the listeners and
	 * layouts, resets the menu to "RIDE" and adds one point to each end overlay.
	 */
	override fun setupClickListeners() {
		val a = activity
		SpecialEffectsUtils.logConcat("ROUTE SEARCH FROM = ", previousView)

		// Location following is turned off before the map view is set up for this page.
		mapController.followLocation = false
		mapController.setupMapView("routeSearchView")

		// RouteSearchClickListener's index picks its action: 0 left button, 1 bookmark, 2 map
		// widget, 3 Depart row, 4 Tunnel row.
		leftListener = RouteSearchClickListener(this, 0)

		// Header
		headerView.setContentView(LinearLayout(a))
		headerView.setLeftPanelVisibility(true, false)

		// Right
		(headerView.binding.zoomSpareView as LinearLayout).contentDescription =
			a.getString(R.string.general_bookmark) + a.getString(R.string.talkback_button)
		bookmarkClickListener = RouteSearchClickListener(this, 1)
		(headerView.binding.zoomView as LinearLayout).contentDescription = a.getString(R.string.general_share)
		// Starts with the unbookmarked icon; search sets the stored state later.
		headerView.setRightButton(2, bookmarkClickListener, R.drawable.bookmark, "", false, false)

		// Form controller listeners
		val form = searchFormController
		val formBinding = form.binding
		// FormClickListener indices 0 to 6 are spread over the form's views and buttons; each
		// index names its own action.
		formBinding.zoomS4View.setOnClickListener(FormClickListener(form, 0))
		formBinding.zoom0Label.setOnClickListener(FormClickListener(form, 1))
		formBinding.dataView.setOnClickListener(FormClickListener(form, 2))
		val originInput = formBinding.zoomS3View as EditText
		// Focusing either end field opens no soft keyboard, and long press is disabled below, so
		// the fields can't be typed in or give a selection menu.
		originInput.setShowSoftInputOnFocus(false)
		val destinationInput = formBinding.zoomC5View as EditText
		destinationInput.setShowSoftInputOnFocus(false)
		originInput.isLongClickable = false
		destinationInput.isLongClickable = false
		(formBinding.zoom1Label as TextView).setOnClickListener(FormClickListener(form, 3))
		// The mode tabs: ride, drive, walking.
		formBinding.contentRoot.setOnClickListener(RouteClickListener(form, 0))
		formBinding.mapView.setOnClickListener(RouteClickListener(form, 1))
		formBinding.zoomC2View.setOnClickListener(RouteClickListener(form, 2))
		form.clearOriginButton.setOnClickListener(FormClickListener(form, 4))
		form.clearDestinationButton.setOnClickListener(FormClickListener(form, 5))
		val formContext = form.activity
		val reverseDescription = SpecialEffectsUtils.concatTwo(
			formContext.getString(R.string.route_search_reverse),
			formContext.getString(R.string.talkback_button)
		)
		val reverseButton: View = formBinding.zoomS5View as LinearLayout
		reverseButton.contentDescription = reverseDescription
		reverseButton.setOnClickListener(FormClickListener(form, 6))
		form.refresh()
		form.applyStyles()
		form.applyTexts()

		routeModeHolder.showHeader("walking")

		// setUpViews gets 2 when a stored result is opened and 0 otherwise.
		if (!Main.openStoredResult) {
			resultListController.setUpViews(previousView, routeModeHolder, 0)
		} else {
			resultListController.setUpViews(previousView, routeModeHolder, 2)
		}

		// map listeners
		mapController.mapPositionTracker = MapEventDispatcher(11, this)
		mapController.lineClickListener = TrafficLinesHandler(4, this)
		mapController.locationListener = MapTouchListener(this)
		mapController.handlerListener = CyclingMarkerClickListener(this)

		// map widget
		resultListener = RouteSearchClickListener(this, 2)

		// A fresh list layout per call; the old one, with any views in it, is dropped.
		routeListLayout = LinearLayout(a).apply {
			val params = LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
			layoutParams = params
			orientation = LinearLayout.VERTICAL
		}

		// The floating layout flag decides twice: cycling shortcuts in the list versus the map
		// layer button here, and map plus list slots versus the map alone in "MAIN" below.
		val floatingLayout = Main.floatingMapLayout
		if (floatingLayout) {
			addCyclingShortcuts(routeListLayout, resultListener!!)
		} else {
			mapController.showMapLayerButton(resultListener!!)
		}

		mapController.updateLocationError(a)
		mapController.reloadCarParkMarkers(mapController, "")

		updateHeader()
		updateColors()

		// main view
		super.setupClickListeners()

		if (floatingLayout) {
			attachViewToSlot(mapController.getMainLayout(), "MAP")
			attachViewToSlot(routeListLayout, "MAIN")
			// The map's language label is hidden only in the floating layout.
			mapController.languageLabel.visibility = View.GONE
		} else {
			attachViewToSlot(mapController.getMainLayout(), "MAIN")
		}

		// header view
		attachViewToSlot(headerView.getHeaderView(), "HEADER")

		// form controller top layout
		app.text.SharedHelpers.setLinearLayoutSize(-1, -1, formBinding.zoomView as LinearLayout)
		val formView = formBinding.zoomView as LinearLayout
		attachViewToSlot(formView, "ADDITION1")

		// form controller bottom layout
		val headerBinding = routeModeHolder.headerBinding
		(headerBinding.headerScrollView as LinearLayout).layoutParams = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		)
		val headerScrollView = headerBinding.headerScrollView as LinearLayout
		attachViewToSlot(headerScrollView, "ADDITION2")
		attachViewToSlot(resultListController.getMainLayout(), "EXPAND")

		// This page shows no "MENU" slot.
		setSlotVisible("MENU", false)

		viewName = "routeSearchView"
		// Each setup starts in the ride menu whatever mode was used before.
		setRouteMenu("RIDE")

		// Activity.runOnUiThread runs the runnable at once when already on the UI thread, and
		// posts it otherwise.
		a.runOnUiThread(RouteSearchRunnable(this, 1))

		updateHeaderVisibility()

		// marker anchors
		originMarker.setAnchor(0.5f to 0.5f)
		destinationMarker.setAnchor(0.5f to 0.5f)

		// set location for origin and destination
		originMarker.addMarker(Marker("origin", a.originLat, a.originLon, LatLng(0.0, 0.0), null))
		destinationMarker.addMarker(Marker("destination", a.destLat, a.destLon, LatLng(0.0, 0.0), null))
	}

	// share is only available once both ends are set
	fun updateHeaderVisibility() {
		val shareButton: View = headerView.binding.zoomView as LinearLayout
		val a = activity
		// Both names must be non-empty; INVISIBLE keeps the button's space in the header, unlike
		// GONE. Example: a named origin with an empty destName hides it.
		shareButton.visibility = if (a.originName != "" && a.destName != "") View.VISIBLE else View.INVISIBLE
	}

	// Depart at / tunnel option rows
	fun createOptionRow(type: String): LinearLayout {
		val normalView = activity
		val optionsRow = LinearLayout(normalView)
		val params = LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		)
		optionsRow.orientation = LinearLayout.HORIZONTAL
		optionsRow.layoutParams = params
		optionsRow.gravity = Gravity.CENTER_VERTICAL
		optionsRow.setPadding(16, 16, 16, 16)
		optionsRow.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
		// A mutated copy of the divider drawable, so this row's divider shares no state with other
		// uses of the resource.
		optionsRow.dividerDrawable = normalView.getDrawable(R.drawable.empty_width4_divider)!!.constantState!!.newDrawable().mutate()
		optionsRow.elevation = normalView.resources.getDimension(R.dimen.Shadow_normal)
		optionsRow.translationZ = normalView.resources.getDimension(R.dimen.Shadow_normal)
		optionsRow.setBackgroundResource(R.drawable.shape_round_8_border_gray)
		UiHelper.setStandardBackground(optionsRow, 16, 1, 1, activity, "Always_White", "Border_Grey")

		if (type == "Depart") {
			// clock icon
			val Imgview = ImageView(normalView)
			Imgview.setImageDrawable(UiHelper.getTintedDrawable(activity, R.drawable.clock2_svg, 1, 0, 0, "Always_Grey", 64))

			// depart at label
			val Tv1 = TextView(normalView).apply {
				layoutParams =
					LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
					)
				text = normalView.getString(R.string.route_search_depart_at)
			}

			// depart time value
			val Tv2 = TextView(normalView).apply {
				layoutParams =
					LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
					)

				// Only 0 and multiples of 15 up to 90 have text: 0 shows the "now" string, 45
				// shows "45 " plus the minutes string, and any other value leaves the text empty.
				when (Main.departDelayMinutes) {
					0 -> this.setText(R.string.route_search_depart_now)
					15 -> text = "15 " + normalView.getString(R.string.route_search_depart_mins)
					30 -> text = "30 " + normalView.getString(R.string.route_search_depart_mins)
					45 -> text = "45 " + normalView.getString(R.string.route_search_depart_mins)
					60 -> text = "60 " + normalView.getString(R.string.route_search_depart_mins)
					75 -> text = "75 " + normalView.getString(R.string.route_search_depart_mins)
					90 -> text = "90 " + normalView.getString(R.string.route_search_depart_mins)
				}
			}

			// text size
			UiHelper.applyTextStyle(Tv1, R.dimen.FONT_SIZE_XS_ORI, 0, activity, "Always_Grey", null, 96)
			UiHelper.applyTextStyleDefaults(Tv2, R.dimen.FONT_SIZE_XS_ORI, 0, activity, "Always_Grey", "body", 2)

			optionsRow.addView(Imgview)
			optionsRow.addView(Tv1)
			optionsRow.addView(Tv2)
			// Label, value and the talkback suffix are joined with no separators.
			optionsRow.contentDescription = normalView.getString(R.string.route_search_depart_at) + Tv2.text + normalView.getString(R.string.talkback_button)
			optionsRow.setOnClickListener(RouteSearchClickListener(this, 3))
			return optionsRow
		}

		if (type == "Tunnel") {
			// tunnel icon
			val Imgview = ImageView(normalView)
			Imgview.setImageDrawable(UiHelper.getTintedDrawable(activity, R.drawable.tunnel_svg, 1, 0, 0, "Always_Grey", 64))

			// tunnel label
			val Tv1 = TextView(normalView).apply {
				layoutParams =
					LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
					)
				text = normalView.getString(R.string.cross_harbour_tunnel_short_title) + ":"
			}

			// tunnel name
			val Tv2 = TextView(normalView).apply {
				layoutParams =
					LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
					)
				// "wht", "cht" and "eht" pick their short tunnel names; any other value leaves the
				// text empty.
				when (Main.routeModeTunnel) {
					"wht" -> text = normalView.getString(R.string.route_search_drive_wht_short)
					"cht" -> text = normalView.getString(R.string.route_search_drive_cht_short)
					"eht" -> text = normalView.getString(R.string.route_search_drive_eht_short)
				}
			}

			UiHelper.applyTextStyle(Tv1, R.dimen.FONT_SIZE_XS_ORI, 0, activity, "Always_Grey", null, 96)
			UiHelper.applyTextStyleDefaults(Tv2, R.dimen.FONT_SIZE_XS_ORI, 0, activity, "Always_Grey", "body", 2)

			optionsRow.addView(Imgview)
			optionsRow.addView(Tv1)
			optionsRow.addView(Tv2)
			optionsRow.contentDescription = normalView.getString(R.string.cross_harbour_tunnel_short_title) + Tv2.text + normalView.getString(R.string.talkback_button)
			optionsRow.setOnClickListener(RouteSearchClickListener(this, 4))
		}
		// Reached by "Tunnel" and by any unknown type.
		return optionsRow
	}

	/**
	 * Runs only when the "cyclingCarPankEnable" preference is true, default false; the load starts
	 * in coroutineScope on the main dispatcher and CyclingCarParkCompletion runs when the job
	 * ends, whether it completes, fails or is cancelled.
	 */
	fun checkCyclingCarPark() {
		if (UiHelper.getSharedPreferencesBoolean(activity, "cyclingCarParkEnable", false)) {
			val loader = CarparkLoadCoroutine(this)
			coroutineScope.launch { loader.invokeSuspend() }.invokeOnCompletion(CyclingCarParkCompletion)
		}
	}

	/**
	 * Both arrays are loaded on the calling thread, with "N" and "Y" as the first argument; a new
	 * thread then gets them through BackClickListener with index 21.
	 */
	fun loadCyclingData() {
		val markerSceneryJson: JSONArray = CyclingJsonLoader.load("N", "cyclingView")
		val markerScenicJson: JSONArray = CyclingJsonLoader.load("Y", "cyclingView")

		Thread(BackClickListener(markerSceneryJson, markerScenicJson, this, 21)).start()
	}

	// Returns the view to appear in the expanded part of the screen
	fun createExpandView(): LinearLayout {
		// Runs resetViews first, so leftListener must already be set. The expand view gets
		// match-parent size (-1, -1) and a DetachListener.
		resetViews()
		// set language of map view
		val languageCode = Main.languageCode
		mapController.setLanguage(languageCode)
		val mainBinding = mainLayout
		(mainBinding.expandViewLinearView as LinearLayout).layoutParams = LinearLayout.LayoutParams(-1, -1)

		val attachListener = DetachListener(18, this)
		val expandView = mainBinding.expandViewLinearView as LinearLayout
		expandView.addOnAttachStateChangeListener(attachListener)
		return expandView
	}

	// largest size among the header and addition layouts
	fun getMinimumSize(): Pair<Int, Int> {
		val headerParams = headerLayoutParams
		// Height has a floor of 125 and width a floor of 1, so MATCH_PARENT (-1) and WRAP_CONTENT
		// (-2) never win. Example: heights 100, 200, 150 give 200; widths -1, -1, 300 give 300.
		var maxH = headerParams.height.coerceAtLeast(125)
		val addition1Params = addition1LayoutParams
		if (addition1Params.height > maxH) {
			maxH = addition1Params.height
		}
		if (addition2LayoutParams.height > maxH) {
			maxH = addition2LayoutParams.height
		}

		var maxW = headerParams.width.coerceAtLeast(1)
		if (addition1Params.width > maxW) {
			maxW = addition1Params.width
		}
		val width2 = addition2LayoutParams.width
		maxW = if (width2 > maxW) width2 else maxW

		return Pair(maxW, maxH)
	}

	fun search(viewName: String) {
		// Set first, so updateBookmarkButton's lookup and the drive check below use the new mode.
		currentMenu = viewName

		SpecialEffectsUtils.logConcat("ROUTE SEARCH FROM (GOSEARCH)= ", previousView)

		val a = activity
		val isDrive = viewName == "DRIVE"
		val form = searchFormController
		var bookmarked = true

		// include point only for drive with a via point
		if (isDrive && a.viaName.length > 0) {
			updateStartLocation(true)
		} else {
			form.showIncludePoint(false)
		}

		// UI update
		setViewMode(viewName, true)

		// start defaults to the current location
		if (a.currentLocation != null && a.originName.length == 0) {
			// Only an empty origin name is replaced by the current location; an origin the user
			// named is kept.
			a.originLat = a.currentLocation!!.latitude
			a.originLon = a.currentLocation!!.longitude
			val currentLocationName = a.getString(R.string.general_current_location)
			a.updateOriginName(currentLocationName)
			a.originAddress = ""
			a.originRef = ""
		}

		mapController.setNavigationMode("NORMAL")

		// navibutton
		a.getRouteSearchView().resultListController.selectMenu(viewName)
		val resultList = a.getRouteSearchView().resultListController
		val resultBinding = resultList.binding
		// The route mode row appears only for ride results.
		if (viewName == "RIDE") {
			resultBinding.routeModeLayout.visibility = View.VISIBLE
		} else {
			resultBinding.routeModeLayout.visibility = View.GONE
		}

		// searchLayout
		form.travelMode = viewName
		form.updateLabels()
		// Reset runs after travelMode and labels are set, so the form redraws for the new mode.
		form.reset()

		val formActivity = form.activity
		// With both ends named, the menu is set up, a loading dialog is shown (routeLoadingDialog
		// for ride, Helpers.showLoadingDialog otherwise) and the list loads routes; otherwise the
		// list shows its no-input state.
		if (formActivity.originName != "" && formActivity.destName != "") {
			formActivity.getRouteSearchView().setRouteMenu(viewName)
			if (viewName == "RIDE") {
				val loadingText = formActivity.getString(R.string.general_loading)
				formActivity.routeLoadingDialog.show(loadingText)
			} else {
				Helpers.showLoadingDialog(
					formActivity, R.string.general_loading, "context.getString(R.string.general_loading)",
					formActivity.loadingDialog, true
				)
			}
			formActivity.getRouteSearchView().resultListController.loadRoutes(viewName)
		} else {
			formActivity.getRouteSearchView().resultListController.showNoInput()
		}

		updateHeaderVisibility()

		// Bound values are one-entry maps keyed by a char, in the order of the ? placeholders:
		// origin lon, origin lat, dest lon, dest lat, mode. Coordinates are matched by their
		// Double.toString text, so a bookmark matches only the same values. Any returned row
		// counts as bookmarked.
		val checkRideBookmark = UiHelper.queryDatabase(
			"SELECT * FROM e_bookmark_route_search WHERE olon = ? AND olat = ? AND elon = ? AND elat = ? AND type = ? ",
			arrayListOf(
				hashMapOf('d' to a.originLon.toString()),
				hashMapOf('d' to a.originLat.toString()),
				hashMapOf('d' to a.destLon.toString()),
				hashMapOf('d' to a.destLat.toString()),
				hashMapOf('s' to currentMenu)
			)
		)
		if (checkRideBookmark.size <= 0) {
			bookmarked = false
		}
		isBookmarked = bookmarked
		updateBookmarkButton(bookmarked)

		// remove drive options if applicable
		if (currentMenu == "DRIVE") {
			// Runs after setRouteMenu, so the popup that updateDepartTunnelOptions put in the list
			// is taken out again until updateDepartTunnelOptions runs next.
			if (Main.driveOptionsEnabled) {
				routeListLayout.removeAllViews()
			}
		}

		// if input is empty
		if (a.originName.length == 0 || a.destName.length == 0 || viewName == "RIDE") {
			// Ride never shows the expand view, and no mode shows it while either end name is
			// empty.
			hideExpandView()
		} else {
			showExpandView()
		}
	}

	/**
	 * True when back stays on this page: drive or walking only once moved off its default, cycling
	 * whenever expanded. Example: DRIVE with driveDefaultSet true gives false, so onBackPressed
	 * leaves to home when no dialog shows.
	 */
	fun isBackAllowed(): Boolean {
		return (currentMenu == "DRIVE" && !driveDefaultSet && isExpanded())
			|| (currentMenu == "WALKING" && !walkingDefaultSet && isExpanded())
			|| (currentMenu == "CYCLING" && isExpanded())
	}

	/**
	 * Always empties the layout and adds a new MapFabPanel. When the page was opened from
	 * "CyclingView", the panel also gets three toggle buttons, toilet, scene and hub. The four
	 * cycling modes then go to "along", and the layer icons and map overlays are refreshed.
	 */
	fun addCyclingShortcuts(layout: LinearLayout, listener: RouteSearchClickListener) {
		val normalView = activity

		// cycling shortcut
		val layer2 = MapFabPanel(normalView)
		layout.removeAllViews()
		layer2.setupButtons(mapController, listener, null, "")

		if (previousView == "CyclingView") {
			val shortcutRow = LinearLayout(normalView)
			val rowParams = LinearLayout.LayoutParams(-1, -1)
			shortcutRow.orientation = LinearLayout.HORIZONTAL
			shortcutRow.layoutParams = rowParams
			shortcutRow.gravity = Gravity.END

			// Sizes in dp scaled by density. Example: density 3 gives button 105, icon 84, right
			// margin 15 and bottom margin 54 px.
			val buttonSize = (35 * density).toInt()
			val iconSize = (28 * density).toInt()
			val rightMargin = (5 * density).toInt()
			val bottomMargin = (18 * density).toInt()

			// toilet
			val deconstructorLayoutParams3 = RelativeLayout.LayoutParams(buttonSize, buttonSize)
			deconstructorLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
			deconstructorLayoutParams3.setMargins(0, 0, rightMargin, 0)
			deconstructorLayoutParams3.bottomMargin = bottomMargin

			val layout3 = RelativeLayout(normalView)
			layout3.layoutParams = deconstructorLayoutParams3

			// Blur
			val blurParams3 = LinearLayout.LayoutParams(buttonSize, buttonSize)
			blurParams3.gravity = Gravity.BOTTOM
			val toiletBlur = ImageView(normalView)
			toiletBlur.layoutParams = blurParams3
			toiletBlur.setImageDrawable(normalView.getDrawable(R.drawable.blur_circle))

			// Icon
			val imgParam3 = RelativeLayout.LayoutParams(iconSize, iconSize)
			imgParam3.addRule(RelativeLayout.CENTER_IN_PARENT)
			val toiletIcon = ImageView(normalView)
			toiletIcon.layoutParams = imgParam3
			// Each button starts with its "along" icon, matching the modes set to "along" further
			// down.
			toiletIcon.setImageResource(R.drawable.toilet_along_on)

			// elevation
			layout3.elevation = normalView.resources.getDimension(R.dimen.Shadow_normal)
			layout3.translationZ = normalView.resources.getDimension(R.dimen.Shadow_normal)

			layout3.addView(toiletBlur)
			layout3.addView(toiletIcon)

			//Enabling accessibility by default
			layout3.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
			layout3.contentDescription = normalView.getString(R.string.cycling_toilet)
			layout3.layoutParams = deconstructorLayoutParams3
			// The toggle gets the button, its icon and its blur image, with index 0 here, 1 for
			// scene and 2 for hub.
			layout3.setOnClickListener(MarkerToggleListener(layout3, toiletIcon, toiletBlur, this, 0))
			shortcutRow.addView(layout3)

			// scenery
			val deconstructorLayoutParams2 = RelativeLayout.LayoutParams(buttonSize, buttonSize)
			deconstructorLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
			deconstructorLayoutParams2.bottomMargin = bottomMargin
			deconstructorLayoutParams2.setMargins(0, 0, rightMargin, 0)

			val layout2 = RelativeLayout(normalView)
			layout2.layoutParams = deconstructorLayoutParams2

			// Blur
			val blurParams2 = LinearLayout.LayoutParams(buttonSize, buttonSize)
			val sceneBlur = ImageView(normalView)
			sceneBlur.layoutParams = blurParams2
			sceneBlur.setImageDrawable(normalView.getDrawable(R.drawable.blur_circle))

			// Icon
			val imgParam2 = RelativeLayout.LayoutParams(iconSize, iconSize)
			imgParam2.addRule(RelativeLayout.CENTER_IN_PARENT)
			val sceneIcon = ImageView(normalView)
			sceneIcon.layoutParams = imgParam2
			sceneIcon.setImageResource(R.drawable.scenery_along_on)

			layout2.addView(sceneBlur)
			layout2.addView(sceneIcon)

			//Enabling accessibility by default
			layout2.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
			layout2.contentDescription = normalView.getString(R.string.cycling_scene)
			layout2.layoutParams = deconstructorLayoutParams2
			layout2.setOnClickListener(MarkerToggleListener(layout2, sceneIcon, sceneBlur, this, 1))
			shortcutRow.addView(layout2)

			// cycling hub
			val deconstructorLayoutParams = RelativeLayout.LayoutParams(buttonSize, buttonSize)
			deconstructorLayoutParams.setMargins(0, 0, rightMargin, 0)
			deconstructorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
			deconstructorLayoutParams.bottomMargin = bottomMargin

			val layout1 = RelativeLayout(normalView)
			layout1.layoutParams = deconstructorLayoutParams

			// Blur
			val blurParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
			val hubBlur = ImageView(normalView)
			hubBlur.layoutParams = blurParams
			hubBlur.setImageDrawable(normalView.getDrawable(R.drawable.blur_circle))

			// Icon
			val imgParam = RelativeLayout.LayoutParams(iconSize, iconSize)
			imgParam.addRule(RelativeLayout.CENTER_IN_PARENT)
			val hubIcon = ImageView(normalView)
			hubIcon.layoutParams = imgParam
			hubIcon.setImageResource(R.drawable.cycle_hub_along_on)

			layout1.addView(hubBlur)
			layout1.addView(hubIcon)

			//Enabling accessibility by default
			layout1.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
			layout1.contentDescription = normalView.getString(R.string.cycling_hub)
			layout1.layoutParams = deconstructorLayoutParams
			layout1.setOnClickListener(MarkerToggleListener(layout1, hubIcon, hubBlur, this, 2))
			shortcutRow.addView(layout1)

			// The modes are reset after the buttons are built, so the field holders and the map
			// layers are redrawn for "along".
			Main.toiletMode = "along"
			Main.sceneryMode = "along"
			Main.cycleHubMode = "along"
			Main.cyclingOverlayMode = "along"

			updateOverlayIcon("toilet")
			updateOverlayIcon("scene")
			updateOverlayIcon("hub")

			refreshMapOverlays()

			// set as content of the panel
			val panelBinding: MapFabBinding = layer2.mainLayout
			(panelBinding.mapFabCyclingMarkerLayout as LinearLayout).removeAllViews()
			(panelBinding.mapFabCyclingMarkerLayout as LinearLayout).addView(shortcutRow)
		}
		// The panel is added whatever the previous page was; only its cycling marker area depends
		// on it.
		layout.addView(layer2.getMainView())
	}

	// region the full-screen map button under the names ExpandViewController.updateFullScreenButton uses
	/** Whether the map has the whole screen; updateFullScreenButton flips it with the icon. */
	var isFullScreenMap = false
	/** The full-screen map button's icon (this screen does not put the button on its map itself). */
	val zoomImg: ImageView by lazy { ImageView(activity) }
	/** The drive panel grew or shrank by offset px: the map moves by as much, so the route stays in the part left open. */
	fun adjustMapHeight(offset: Int) = panMap(offset)
	// endregion
	// region the page's map layers by key, as the cycling map resizes them
	/** The overlays of this page's map by key: "origin", "destination" or a cycling layer along the route. */
	val overlays = OverlayIndex()
	/**
	 * A key missing from the table is used as the type itself. The fallback overlay is new on each
	 * call with a 1 by 1 bitmap and is never put into markers, so a later lookup does not see
	 * changes made to it.
	 */
	inner class OverlayIndex {
		/** Layer types of the keys; a cycling layer along the route is its "_along" type. */
		private val types = mapOf(
			"origin" to "origin", "destination" to "destination", "toilet" to "cycleToilets_along",
			"scene" to "cycleScenes_along", "hub" to "cycleHubs_along", "cycParking" to "getCycParking_along"
		)

		/** The overlay added to the map under the key; before one is (no route drawn yet), an empty layer of that type. */
		fun getOverlay(key: String): Overlay = (types[key] ?: key).let { type ->
			markers.firstOrNull { it.type == type } ?: Overlay(type, android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888), ArrayList())
		}
	}
	// endregion

	/** The planner under the names the place menu and the park-and-ride buttons use. */
	var fromView: String get() = previousView; set(value) { navigateFrom(value) }
	/**
	 * Aliases: setup calls navigateFrom, createLayout calls createExpandView, and both startSearch
	 * and planRoute call search.
	 */
	fun setup(from: String) = navigateFrom(from)
	fun createLayout(): LinearLayout = createExpandView()
	fun startSearch(mode: String) = search(mode)
	fun planRoute(mode: String) = search(mode)
	/** The mode of the last search: what search() set on the form. */
	val travelMode: String get() = currentMenu
	/** Whether the last drive or walking search found no route (set by the search's answer). */
	var driveNoResult = false
	var walkingNoResult = false
	/** The drive result row shown in the header strip (showHeader("DRIVE")); the panel hides it when it comes back to its partial height in drive mode (ExpandViewController.setExpandState). */
	val driveModeView: LinearLayout get() = routeModeHolder.driveRoute.searchResultItemDriveView as LinearLayout
	/** Options of the next search; isOdPti: an end is a public transport interchange (a place popup's "isOdPti"). */
	class RouteOptions {
		var isOdPti = false
	}
	val routeOptions = RouteOptions()
	/**
	 * Returns the same instance each time, so options set through it hold until they are changed.
	 */
	fun routeOptions(): RouteOptions = routeOptions
	/** Whether the page must search again for new ends; set before a place popup plans a route. */
	var updatePending = false
	fun setNeedsUpdate(value: Boolean) {
		updatePending = value
	}
	/** The page's header and its result list, as the route-add dialog names them. */
	val header: HeaderController get() = headerView
	val routeSearchContentView: RouteSearchPanel get() = resultListController
	/** Searches again in the current mode, for ends a search dialog just set. */
	fun refresh() = search(currentMenu)
	/**
	 * The cycling result's settings (the cycling shortcuts of the result list layout), put in again
	 * when a cycling route's detail opens, as the drive result's depart and tunnel options are
	 * (updateDepartTunnelOptions); inferred from RouteResultCallback.
	 */
	val cyclingSettings: LinearLayout get() = routeListLayout
	/**
	 * Throws before setupClickListeners sets resultListener; empties the given layout before
	 * refilling it.
	 */
	fun updateCyclingSettings(layout: LinearLayout) = addCyclingShortcuts(layout, resultListener!!)
	// region the form's mode tabs and end fields (app.routesearch.RouteClickListener)
	/** The tab shown first in the drive and walking results; a mode picked on the form starts at the first (0). */
	var driveTabIndex = 0
	var walkTabIndex = 0
	/** Whether the drive results keep their default setting (isBackAllowed: a drive page out of its default handles back itself). */
	fun setDriveMode(isDefault: Boolean) {
		driveDefaultSet = isDefault
	}
	/** The page is about to take a new end: the search form is shown in place of the result strip (setViewMode's waiting state). */
	fun prepareSearch() = setViewMode(currentMenu, true)
	/** Drops what was typed in the form's fields and shows the activity's ends again. */
	fun clearInput() = searchFormController.reset()
	// endregion
}
