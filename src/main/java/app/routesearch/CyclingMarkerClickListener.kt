/*
 * Handles taps on map markers while the route search view is shown. In the cycling menu it picks a
 * path by marker type: car parks open a native details view or a web view, on-street parking shows
 * details or zooms in and reloads parking data on a thread, and other cycling points open an
 * action menu built from a JSON description. Origin and destination markers get no menu. Outside
 * the cycling menu the tap goes to MapLayerController. Each branch reads only markers[0], so an
 * empty list throws.
 */
package app.routesearch

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.map.marker.MapMarker
import app.carpark2.model.MarkerInfo
import app.carpark3.CarparkDetailsView
import app.cycle.cycleParkingSpace
import app.map.listener.MarkerClickListener
import app.map.marker.Marker
import app.map.marker.TextMarker
import app.map.overlays.MapLayerController
import app.onstreet.CyclingJsonLoader
import app.ui2.BackClickListener
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.view.webview.CarParkWebController
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class CyclingMarkerClickListener(routeSearchView: RouteSearchView) : MarkerClickListener {
    val routeSearchView: RouteSearchView

    init {
        @Suppress("NAME_SHADOWING")
        var routeSearchView = routeSearchView
        this.routeSearchView = routeSearchView
    }

    override fun onMarkerTap(markerType: String, markers: List<*>) {
        // A refresh is requested on every tap, whichever branch handles it.
        UiHelper.requestRefresh(this.routeSearchView.activity)
        val view = this.routeSearchView
        if (view.currentMenu == "CYCLING") {
            var url = ""
            if (markerType.indexOf("car park") >= 0) {
                // The flag picks the native details view or the web controller, and each is
                // created on the activity the first time it is needed.
                if (!Main.carParkWebViewEnabled) {
                    if (!view.activity.isCarparkDetailsViewInitialized()) {
                        val activity = view.activity
                        activity.carparkDetailsView = CarparkDetailsView(activity)
                    }
                    val carPark = markers[0] as MarkerInfo
                    view.activity.carparkDetailsView.showCarPark(carPark.parkId, carPark.title, carPark.subtitle, carPark.detail, carPark.latitude, carPark.longitude, "routeSearchView")
                    val mainActivity = view.activity
                    mainActivity.showView(mainActivity.carparkDetailsView.getCarparkView())
                } else {
                    if (!view.activity.isCarParkWebControllerInitialized()) {
                        val activity = view.activity
                        activity.carParkWebController = CarParkWebController(activity)
                    }
                    val markInfo = markers[0] as MarkerInfo
                    val carPark = view.activity.carParkWebController
                    carPark.loadCarPark("routeSearchView", true, markInfo.parkId)
                    val mainActivity = view.activity
                    mainActivity.showNamedView(mainActivity.carParkWebController.getBaseWebView(), "CarparkWebView", "", true)
                }
            } else if (markerType.indexOf("onStreet") >= 0) {
                var zoomLevel = MainActivity.zoomLevel
                // At zoom 17 or more the tap shows the spot's details and centers on it; below
                // that it zooms in instead of showing details.
                if (zoomLevel >= 17) {
                    view.activity.onStreetParkDialog.showDetails(markers[0] as MapMarker, "routeSearchView")
                    view.mapFragment.centerMap((markers[0] as Marker).latitude, (markers[0] as Marker).longitude)
                } else {
                    // Zoom 10 to 13 becomes 14 and 14 to 16 becomes 17; any other level below 17
                    // stays as it is, so a tap at 12 recenters at 14, one at 15 recenters at 17,
                    // and one at 9 stays at 9.
                    when (zoomLevel) {
                        10, 11, 12, 13 -> zoomLevel = 14
                        14, 15, 16 -> zoomLevel = 17
                        else -> {
                        }
                    }
                    app.text.SharedHelpers.logInt(zoomLevel, "zoomLv ")
                    view.mapFragment.centerMapAtZoom(
                        (markers[0] as Marker).latitude, (markers[0] as Marker).longitude,
                        zoomLevel
                    )
                    // Both data sets, flagged "N" and "Y", are loaded on this thread and handed to
                    // the background task, which runs with code 22.
                    val ref = Ref.ObjectRef<JSONArray>()
                    ref.element = CyclingJsonLoader.load("N", "onStreetParkingView")
                    val ref2 = Ref.ObjectRef<JSONArray>()
                    ref2.element = CyclingJsonLoader.load("Y", "onStreetParkingView")
                    Thread(BackClickListener(ref, ref2, view, 22)).start()
                }
            } else if (markerType != "destination" && markerType != "origin") {
                // Maps each cycling layer name, plain or "_along", to the marker kind stored in
                // the menu JSON; a type not listed gives null.
                val mapOf = mapOf(
                    Pair("getCycParking", "park"), Pair("cycleHubs", "hub"),
                    Pair("cycleScenes", "scene"), Pair("cycleToilets", "toilet"),
                    Pair("getCycParking_along", "park"), Pair("cycleHubs_along", "hub"),
                    Pair("cycleScenes_along", "scene"), Pair("cycleToilets_along", "toilet")
                )
                val marker = markers[0] as Marker
                val markerId = marker.markerId
                // The menu title is the marker's text unless it is a parking marker, and the URL
                // is the text marker's label, or empty when the marker is not a TextMarker or has
                // no label.
                var replaceString1 = marker.text.toString()
                val label = (marker as? TextMarker)?.label
                if (label != null) {
                    url = label
                }
                val layout = LinearLayout(view.activity)
                layout.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layout.addView(TextView(view.activity))
                if (markerType == cycleParkingSpace.type || markerType == "getCycParking_along") {
                    replaceString1 = view.activity.getString(R.string.cycling_parking_title)
                }

                var btns = arrayListOf("SET_ORIGIN", "SET_DESTINATION", "BOOKMARK_CYCLING", "STREET_VIEW")
                var json = JSONObject()
                json.put("TYPE", "CYCLING_ROUTE_MARKER")
                json.put("ID", markerId)
                json.put("TITLE", replaceString1)
                json.put("URL", url)
                // For a type missing from the map the value is null, and JSONObject.put with null
                // removes the key, so MARKER_TYPE is left out.
                json.put("MARKER_TYPE", mapOf[markerType])
                json.put("LAT", marker.latitude)
                json.put("LON", marker.longitude)

                // The same four actions are offered for every cycling point.
                view.activity.getMenuHandler().show("CyclingView", btns, json)
            }
            // Every cycling tap reports completion here, origin and destination taps included,
            // even though they open nothing.
            view.activity.markerTapCallback.onMarkerHandled()
        } else {
            val mapLayController = MapLayerController
            // Outside the cycling menu the tap, with all its markers, goes to the shared layer
            // handler under the "routeSearchView" source name.
            mapLayController.onMapMarkerClick(view.activity, view.mapFragment, markerType, markers, "routeSearchView")
        }
    }
}
