/*
 * Handles a tap on one of a long-press dialog's buttons, with the branch chosen by the integer
 * given at construction rather than by the tapped view. Most branches read coordinates, names or
 * stop ids from the dialog's JSON data. They write that into shared state, either static map
 * center and zoom on MainActivity or origin and destination fields on the activity. Views held by
 * the activity are created on first use, pushed with MainActivity.pushView, and the dialog is then
 * dismissed, often after the side menu and search panel are closed. The private isInitialized
 * helper lets several branches fall back to an empty JSONObject when the dialog's data was never
 * set.
 */
package app.ui3

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.UiJobRunnable
import app.graphics.BitmapUtils
import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.carpark3.ClickListener
import app.clicks.NearbyStopDialog
import app.listener.MapEventDispatcher
import app.map.marker.Marker
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.map2.MapTileUtils
import app.map3.MapScreen
import app.transport.TransportView
import app.transport.model.TaxiStationMarker
import app.ui4.HeaderController
import app.util2.Helpers
import app.util2.UiHelper
import app.util3.ExpandViewBinding
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.activity.BramerelMapActivity
import org.json.JSONObject

/**
 * One instance is bound per button; action stays fixed for the listener's lifetime, and any value
 * outside 0 to 10 reaches the final else branch.
 */
class ViewClickListener(private val dialog: LongPressDialog, private val action: Int): View.OnClickListener {
    /**
     * The view argument is never read, so the result depends only on action and on the dialog's
     * current data, fromView and activity state.
     */
    override fun onClick(view: View?) {
        when(action) {
            0 -> {
                // The job is started on a new thread and not awaited; the dialog is dismissed
                // immediately after.
                Thread(UiJobRunnable(19, dialog)).start()
                dialog.dialog.dismiss()
            }
            1 -> {  // show stop info
                // The transport view is created once and prepare runs only on that first creation;
                // later clicks reuse it.
                if (!dialog.activity.hasTransportView()) {
                    dialog.activity.transportView = TransportView(dialog.activity)
                    dialog.activity.requireTransportView().prepare()
                }
                // With the empty fallback every has check below fails, so only the selection clear
                // and language refresh take effect and the dialog stays open.
                val data = if (isInitialized { dialog.data }) dialog.data else JSONObject()
                dialog.activity.requireTransportView().clearSelection()
                dialog.activity.requireSearchFieldView().refreshLanguage()
                // set map geo
                if (data.has("LON") && data.has("LAT")) {
                    // Both static coordinates are written before updateMapCenter is called.
                    MainActivity.mapCenterLon = data.getDouble("LON")
                    MainActivity.mapCenterLat = data.getDouble("LAT")
                    dialog.activity.requireTransportView().updateMapCenter()
                }
                // An empty STOP_ID is treated like a missing one, so no stop detail is shown.
                if (data.has("STOP_ID") && data.getString("STOP_ID") != "") {
                    // ROUTE_TYPE is optional and defaults to an empty string.
                    val type = if (data.has("ROUTE_TYPE")) data.getString("ROUTE_TYPE") else ""
                    // This path needs a numeric STOP_ID plus LOC_NAME, LAT and LON; parseInt
                    // throws NumberFormatException on a value like "A12", and JSONObject getters
                    // throw JSONException for missing keys, even when the map-center block above
                    // was skipped.
                    dialog.activity.stopDetailDialog = NearbyStopDialog(dialog.activity).showStopDetail(
                        TaxiStationMarker(
                            Integer.parseInt(data.getString("STOP_ID")),
                            data.getString("LOC_NAME"),
                            type,
                            0.0,
                            data.getDouble("LAT"),
                            data.getDouble("LON"),
                            0
                        ),""
                    )
                    // The detail dialog is shown and the expand view pushed before this dialog is
                    // dismissed and the menu and search panel are closed.
                    dialog.activity.requireStopDetailDialog().show()
                    MainActivity.pushView(dialog.activity,dialog.activity.requireTransportView().getExpandView())
                    dialog.dialog.dismiss()
                    dialog.activity.requireSideMenu().close()
                    dialog.activity.requireSearchPanel().hide()
                }

            }
            2 -> {  // show stop arrivals
                val data = if (isInitialized { dialog.data }) dialog.data else JSONObject()
                // Both keys are required; without them no view is pushed, but the dialog is still
                // dismissed below.
                if (data.has("STOP_ID") && data.has("COMPANY_CODE")) {
                    val stopId = data.getString("STOP_ID")
                    val companyCode = data.getString("COMPANY_CODE")
                    // Only two exact company codes push a view; any other code falls through to
                    // the dismissal.
                    if (companyCode == "MTR") {
                        // LINE_CODE is read only for this company code and must be present, or
                        // getString throws.
                        val lineCode = data.getString("LINE_CODE")
                        // The ETA view is created once and reused, while setup runs again on every
                        // click with the new stop.
                        if (!dialog.activity.hasMtrEtaView()) dialog.activity.mtrEtaView =
                            MtrEtaView(dialog.activity)
                        dialog.activity.requireMtrEtaView().setup(stopId, lineCode, "", "homeView")
                        MainActivity.pushView(dialog.activity,dialog.activity.requireMtrEtaView().getMtrEtaView())
                    }
                    if (companyCode == "LRT") {
                        if (!dialog.activity.hasLrtEtaView()) dialog.activity.lrtEtaView =
                            LrtEtaView(dialog.activity)
                        dialog.activity.requireLrtEtaView().setupView(stopId, "homeView")
                        MainActivity.pushView(dialog.activity,dialog.activity.requireLrtEtaView().getEtaView())
                    }
                }
                dialog.dialog.dismiss()
                dialog.activity.requireSideMenu().close()
                dialog.activity.requireSearchPanel().hide()
            }
            3 -> {  // show location on map
                // This branch reads dialog.data without the isInitialized guard, so the data must
                // already be set.
                UiHelper.logDebug("[lpd] MAP_LOC lat:" + dialog.data.getDouble("LAT") + " | lon:" + dialog.data.getDouble("LON"))
                UiHelper.logDebug("[lpd] ADJ_MAP_LOC lat:" + (dialog.data.getDouble("LAT") + MapTileUtils.latOffset) + " | lon:" + (dialog.data.getDouble("LON") + MapTileUtils.lngOffset))
                // The tile offsets are added only for homeView and xbi2ContentView; from any other
                // view the center is the raw LAT and LON.
                MainActivity.mapCenterLat = if (dialog.fromView == "homeView" ||dialog.fromView == "xbi2ContentView") dialog.data.getDouble("LAT") + MapTileUtils.latOffset else dialog.data.getDouble("LAT")
                MainActivity.mapCenterLon = if (dialog.fromView == "homeView" ||dialog.fromView == "xbi2ContentView") dialog.data.getDouble("LON") + MapTileUtils.lngOffset else dialog.data.getDouble("LON")
                // Zoom 18 is stored in shared state and later passed into updateView2 for the
                // xbi2ContentView map.
                MainActivity.mapZoom = 18
                // For a fromView not listed here, the static center and zoom are still updated but
                // no map is moved.
                when (dialog.fromView) {
                    "homeView" -> {
                        val homeView = dialog.activity.requireHomeView()
                        val map = homeView.getMap()
                        // The home panel state and height are adjusted before the overlays are
                        // refreshed on the home map.
                        homeView.setPanelState(0)
                        homeView.updateHomeLocation()
                        homeView.panelLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        map.updateOverlays(
                            map,
                            16,
                            "longPressDialog"
                        )
                    }
                    "routeDetailView" -> {
                        // Because routeDetailView is not in the offset list, the static center
                        // used here holds the raw coordinates.
                        dialog.activity.requireRouteDetailView().map
                            .centerMapAtZoom(MainActivity.mapCenterLat, MainActivity.mapCenterLon, 17)
                        dialog.activity.requireRouteDetailView().map.updateOverlays(
                            dialog.activity.requireRouteDetailView().map,
                            16,
                            "longPressDialog"
                        )

                    }
                    "xbi2ContentView" -> {
                        val activity = dialog.activity
                        // The map screen is created on first use and kept on the activity for
                        // later clicks.
                        if (!isInitialized { activity.mapLocationView }) {
                            activity.mapLocationView = MapScreen(activity)
                        }
                        val mapScreen = activity.mapLocationView
                        val lat = dialog.data.getDouble("LAT")
                        val lon = dialog.data.getDouble("LON")
                        // bind the map location layout, failing like a view binding when a view is missing
                        val root = mapScreen.inflater.inflate(R.layout.map_location_view, null, false)
                        val header = ViewFinder.findChildViewById(root, R.id.map_location_view_header) as LinearLayout?
                            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.map_location_view_header))
                        val rootLayout = root as LinearLayout
                        val content = ViewFinder.findChildViewById(root, R.id.map_location_view_map) as FrameLayout?
                            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.map_location_view_map))
                        // The binding is assembled only after both required children are found; a
                        // missing id fails with NullPointerException.
                        mapScreen.mainLayout = ExpandViewBinding(header, rootLayout, content, 16)
                        mapScreen.newHeaderView = HeaderController(mapScreen.activity)
                        mapScreen.newHeaderView.showBackButton(false)
                        // The left button is wired to a ClickListener holding this map screen.
                        val backClickListener = ClickListener(9,mapScreen)
                        mapScreen.newHeaderView.setLeftButton(backClickListener, R.drawable.back,false,
                            true, 81)
                        (mapScreen.mainLayout.header as LinearLayout).addView(mapScreen.newHeaderView.getHeaderView())
                        mapScreen.map = MapOverlayController(mapScreen.activity)
                        // The new map starts at the shared center and zoom, which include the tile
                        // offset for this view.
                        mapScreen.map.updateView2(MainActivity.mapCenterLat, MainActivity.mapCenterLon, MainActivity.mapZoom, false, "MapLocationView")
                        mapScreen.map.mapPositionTracker = MapEventDispatcher(4, mapScreen)
                        (mapScreen.mainLayout.content as FrameLayout).removeAllViews()
                        (mapScreen.mainLayout.content as FrameLayout).addView(mapScreen.map.getMapView())
                        // The marker bitmap is built once and cached; its side is 30 times
                        // density, so a density of 3.0 gives a 90 by 90 bitmap.
                        if (!isInitialized { mapScreen.locationMarkerImg }) {
                            val drawable = mapScreen.activity.getDrawable(R.drawable.direction_dest_2x)!!
                            val size = (30 * mapScreen.density).toInt()
                            mapScreen.locationMarkerImg = BitmapUtils.toBitmap(drawable, size, size, 4)
                        }
                        // A fresh overlay is created each click and holds exactly one marker at
                        // the raw, unoffset coordinates.
                        mapScreen.locationMarker = Overlay("mapLocation", mapScreen.locationMarkerImg, ArrayList())
                        mapScreen.locationMarker.reset()
                        mapScreen.locationMarker.addMarker(Marker(lat, lon, "location"))
                        mapScreen.map.addOverlay(mapScreen.locationMarker)
                        mapScreen.map.setOverlayVisible("mapLocation", true)
                        mapScreen.newHeaderView.refreshLayout()
                        // The screen is pushed before recentering, so the centering and overlay
                        // refresh act on the visible map.
                        MainActivity.pushView(activity,mapScreen.getRootView())
                        if (isInitialized { mapScreen.map })
                            // Recentering uses the raw LAT and LON at zoom 18, replacing the
                            // offset center passed to updateView2.
                            mapScreen.map.centerMapAtZoom(dialog.data.getDouble("LAT"), dialog.data.getDouble("LON"), 18)
                        mapScreen.map.updateOverlays(
                            mapScreen.map,
                            16,
                            "longPressDialog"
                        )
                    }
                    "cyclingView" -> {
                        // The cycling map is centered on the raw data coordinates rather than the
                        // static center written above.
                        dialog.activity.requireCyclingView().map.centerMapAtZoom(
                            dialog.data.getDouble("LAT"), dialog.data.getDouble("LON"), 18
                        )
                        dialog.activity.requireCyclingView().map.updateOverlays(
                            dialog.activity.requireCyclingView().map,
                            16,
                            "longPressDialog"
                        )
                    }
                }
                dialog.dialog.dismiss()
                dialog.activity.requireSideMenu().close()
                dialog.activity.requireSearchPanel().hide()
            }
            4 -> {  // close
                dialog.dialog.dismiss()
            }
            5 -> {  // set destination
                // LAT, LON and LOC_NAME are all required; a missing key throws before the dialog
                // is dismissed.
                dialog.activity.destLat = dialog.data.getDouble("LAT")
                dialog.activity.destLon = dialog.data.getDouble("LON")
                dialog.activity.updateDestName(dialog.data.getString("LOC_NAME"))
                if (dialog.fromView == "cyclingView") {
                    dialog.activity.requireCyclingView().refreshLocations()
                    // The cycling view is pushed only when a route plan view exists and its layout
                    // is the activity's current view.
                    if (dialog.activity.hasRoutePlanView() && dialog.activity.getCurrentView() == dialog.activity.requireRoutePlanView().mainLayout.expandViewLinearView) MainActivity.pushView(
                        dialog.activity,
                        dialog.activity.requireCyclingView().cyclingView
                    )
                }
                dialog.dialog.dismiss()
            }
            6 -> {  // plan a drive route to the pending location
                // When navigation is not allowed, nothing is set or planned, but the dialog is
                // still dismissed.
                if (UiHelper.canNavigate(dialog.activity)) {
                    // The drive destination comes from the dialog's pending fields, not from its
                    // JSON data.
                    dialog.activity.driveDestLat = dialog.pendingDelay
                    dialog.activity.driveDestLon = dialog.pendingOffset
                    dialog.activity.updateDriveDestName(dialog.pendingText)
                    dialog.activity.requireRoutePlanView().setNeedsUpdate(true)
                    dialog.activity.requireRoutePlanView().planRoute("DRIVE")
                }
                dialog.dialog.dismiss()
            }
            7 -> {  // show stop arrivals
                // This repeats action 2, except that for the first company code setup receives
                // only the stop id and fromView.
                val data = if (isInitialized { dialog.data }) dialog.data else JSONObject()
                if (data.has("STOP_ID") && data.has("COMPANY_CODE")) {
                    val stopId = data.getString("STOP_ID")
                    val companyCode = data.getString("COMPANY_CODE")
                    if (companyCode == "MTR") {
                        if (!dialog.activity.hasMtrEtaView()) dialog.activity.mtrEtaView =
                            MtrEtaView(dialog.activity)
                        dialog.activity.requireMtrEtaView().setup(stopId, fromView = "homeView")
                        MainActivity.pushView(dialog.activity,dialog.activity.requireMtrEtaView().getMtrEtaView())
                    }
                    if (companyCode == "LRT") {
                        if (!dialog.activity.hasLrtEtaView()) dialog.activity.lrtEtaView =
                            LrtEtaView(dialog.activity)
                        dialog.activity.requireLrtEtaView().setupView(stopId, "homeView")
                        MainActivity.pushView(dialog.activity,dialog.activity.requireLrtEtaView().getEtaView())
                    }
                }
                dialog.dialog.dismiss()
                dialog.activity.requireSideMenu().close()
                dialog.activity.requireSearchPanel().hide()
            }
            8 -> {  // open the indoor map of a POI
                val data = if (isInitialized { dialog.data }) dialog.data else JSONObject()
                // Both mid and name are required; otherwise nothing happens and this branch leaves
                // the dialog open.
                if (data.has("mid") && data.has("name")) {
                    val midVal = data.getString("mid")
                    val name = data.getString("name")
                    // The formatted id is used only for logging; the started activity receives the
                    // unformatted mid.
                    var id = UiHelper.formatPtiId(midVal)
                    Helpers.logConcat("[pti] click popup id: ", id, " | fromView: ", dialog.fromView)
                    // The openFrom tag depends on the source view; if formatPtiId returned "42",
                    // the logged event from routeDetailView is
                    // "OPEN_PTI&openFrom=PT_STOP_LIST_POPUP&PTI_ID=42".
                    if (dialog.fromView == "routeDetailView") {
                        id = "OPEN_PTI&openFrom=PT_STOP_LIST_POPUP&PTI_ID=$id"
                        UiHelper.logEvent(id)
                    } else {
                        id = "OPEN_PTI&openFrom=POI_POPUP&PTI_ID=$id"
                        UiHelper.logEvent(id)
                    }
                    val intent = Intent(dialog.activity, BramerelMapActivity::class.java)
                    intent.putExtra("id", midVal)
                    intent.putExtra("name", name)
                    // backToHome is passed as true on every launch from this dialog.
                    intent.putExtra("backToHome", true)
                    dialog.activity.startActivity(intent)
                }
            }
            10 -> {  // set origin
                // Origin coordinates and name are required, while ft and id further down are
                // optional.
                dialog.activity.originLat = dialog.data.getDouble("LAT")
                dialog.activity.originLon = dialog.data.getDouble("LON")
                dialog.activity.updateOriginName(dialog.data.getString("LOC_NAME"))
                if (dialog.fromView == "cyclingView") {
                    dialog.activity.requireCyclingView().refreshLocations()
                    if (dialog.activity.hasRoutePlanView() && dialog.activity.getCurrentView() == dialog.activity.requireRoutePlanView().mainLayout.expandViewLinearView) MainActivity.pushView(
                        dialog.activity,
                        dialog.activity.requireCyclingView().cyclingView
                    )
                }
                // A missing ft or id key makes getString throw; each is caught and logged
                // separately, so one missing field does not block the other or the dismissal.
                try {
                    dialog.activity.updateOriginFt(dialog.data.getString("ft"))
                } catch (e: java.lang.Exception) {
                    Helpers.logError("error oFt = ", e)
                }
                try {
                    dialog.activity.updateOriginId(dialog.data.getString("id"))
                } catch (e: java.lang.Exception) {
                    Helpers.logError("error oId = ", e)
                }
                dialog.dialog.dismiss()
            }
            9 -> {  // set destination and plan the route
                    // The route plan view is created and set up once, with "homeView" as its setup
                    // argument.
                    if (!dialog.activity.hasRoutePlanView()) {
                        dialog.activity.routePlanView = app.text.SharedHelpers.newRouteSearchView(dialog.activity, "<set-?>")
                        dialog.activity.requireRoutePlanView().setup("homeView")
                    }
                    // fromView is refreshed on every click so the plan view records where this
                    // dialog was opened.
                    dialog.activity.requireRoutePlanView().fromView = dialog.fromView
                    // A new expand view is pushed before the destination is filled in and the
                    // route is planned.
                    MainActivity.pushView(dialog.activity,dialog.activity.requireRoutePlanView().createExpandView())
                    dialog.activity.destLat = dialog.data.getDouble("LAT")
                    dialog.activity.destLon = dialog.data.getDouble("LON")
                    dialog.activity.updateDestName(dialog.data.getString("LOC_NAME"))
                    // The raw LOC_NAME is set first and then replaced by the name
                    // resolveLocationName returns for the same point.
                    dialog.activity.updateDestName(
                        UiHelper.resolveLocationName(dialog.activity,
                            dialog.data.getString("LOC_NAME"),
                            dialog.data.getDouble("LAT"),
                            dialog.data.getDouble("LON")
                        )
                    )
                    // As with the origin, ft and id are optional and failures are only logged.
                    try {
                        dialog.activity.updateDestFt(dialog.data.getString("ft"))
                    } catch (e: java.lang.Exception) {
                        Helpers.logError("error eFt = ", e)
                    }
                    try {
                        dialog.activity.updateDestId(dialog.data.getString("id"))
                    } catch (e: java.lang.Exception) {
                        Helpers.logError("error eId = ", e)
                    }

                    // A selected stop forces walking; otherwise the plan view's mode is kept
                    // unless it is "CYCLING", which maps to "RIDE".
                    val v = if (Main.selectedStopId != "") {
                        "WALKING"
                    } else if (dialog.activity.requireRoutePlanView().travelMode != "CYCLING") {
                        dialog.activity.requireRoutePlanView().travelMode
                    } else {
                        "RIDE"
                    }
                    // isOdPti is copied into the route options only when present, otherwise the
                    // earlier value stays.
                    if (dialog.data.has("isOdPti")) {
                        dialog.activity.requireRoutePlanView().routeOptions.isOdPti =
                            dialog.data.getBoolean("isOdPti")
                    }
                    // Planning runs only after every destination field above has been set.
                    dialog.activity.requireRoutePlanView().planRoute(v)
                    // The location is posted only when a current location exists and the
                    // destination name equals the localized current-location string.
                    if (dialog.activity.currentLocation != null && dialog.activity.destName == dialog.activity.getString(
                            R.string.general_current_location
                        )
                    ) {
                        // The body has the form {"lang": languageCode, "m": "pt", "loc": {"lat":
                        // ..., "lon": ...}}.
                        val postData = JSONObject()
                        postData.put("lang", Main.languageCode)
                        postData.put("m", "pt")
                        val locData = JSONObject()
                        locData.put("lat", dialog.activity.currentLocation!!.latitude)
                        locData.put("lon", dialog.activity.currentLocation!!.longitude)
                        postData.put("loc", locData)

                        // The post runs on its own thread and is not awaited before the dialog
                        // closes.
                        val postDestLocTask = LocationPostTask(dialog,postData,1)
                        Thread(postDestLocTask).start()
                    }
                    dialog.activity.requireSearchPanel().hide()
                    dialog.activity.requireSideMenu().close()
                    dialog.dialog.dismiss()
                }
            else -> {  // set origin and plan the route
                // Clearing the selected stop first means the mode check below never yields
                // "WALKING" in this branch.
                Main.selectedStopId = ""
                Main.selectedStopName = ""
                // The route plan view is created once, the same way as in action 9.
                if (!dialog.activity.hasRoutePlanView()) {
                    dialog.activity.routePlanView = app.text.SharedHelpers.newRouteSearchView(dialog.activity, "<set-?>")
                    dialog.activity.requireRoutePlanView().setup("homeView")
                }
                dialog.activity.requireRoutePlanView().fromView = dialog.fromView
                MainActivity.pushView(dialog.activity,dialog.activity.requireRoutePlanView().createExpandView())
                dialog.activity.originLat = dialog.data.getDouble("LAT")
                dialog.activity.originLon = dialog.data.getDouble("LON")
                dialog.activity.updateOriginName(dialog.data.getString("LOC_NAME"))
                // As in action 9, the raw name is replaced by the resolved one.
                dialog.activity.updateOriginName(
                    UiHelper.resolveLocationName(dialog.activity,
                        dialog.data.getString("LOC_NAME"),
                        dialog.data.getDouble("LAT"),
                        dialog.data.getDouble("LON")
                    )
                )
                // ft and id are optional; a missing key is logged and the route is still planned.
                try {
                    dialog.activity.updateOriginFt(dialog.data.getString("ft"))
                } catch (e: java.lang.Exception) {
                    Helpers.logError("error oFt = ", e)
                }
                try {
                    dialog.activity.updateOriginId(dialog.data.getString("id"))
                } catch (e: java.lang.Exception) {
                    Helpers.logError("error oId = ", e)
                }
                val v = if (Main.selectedStopId != "") {
                    "WALKING"
                } else if (dialog.activity.requireRoutePlanView().travelMode != "CYCLING") {
                    dialog.activity.requireRoutePlanView().travelMode
                } else {
                    "RIDE"
                }
                // The route is planned with the origin from this dialog and the destination
                // already stored on the activity.
                dialog.activity.requireRoutePlanView().planRoute(v)
                dialog.dialog.dismiss()
                dialog.activity.requireSideMenu().close()
                dialog.activity.requireSearchPanel().hide()
            }
        }
    }
}

/** Returns false when reading the given lateinit property throws because it was never set. */
private inline fun isInitialized(read: () -> Any): Boolean =
    try {
        read()
        true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }
