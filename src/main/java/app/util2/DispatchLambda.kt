/*
 * Dispatches one callback type to many unrelated handlers chosen by an integer code, mostly to
 * handle string responses from network requests by parsing them as JSON and pushing the results
 * into preferences, in-memory caches, views or map layers. Each instance captures two untyped
 * values whose real types depend on the code, and every branch casts them, so a value of the wrong
 * type fails with ClassCastException. Code 10 starts a chain: it either reuses a stored cycling
 * region or issues an ApiCaller request whose callback is a new code-4 instance, which parses and
 * stores the region and then runs the same task. JSONException is caught and logged in the parsing
 * branches; other exceptions are not caught.
 */
package app.util2

import webdialog.GeneralWebViewDialog
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.view.View
import android.widget.LinearLayout
import androidx.window.layout.CallbackTask
import app.bookmark2.SwitchRunnable
import app.cctv2.SnapshotPanel
import com.google.android.material.textfield.DetachListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.crash.CrashlyticsKeys
import app.cycle.parseDistricts
import cyclectrl.CyclingController
import app.cycling.CyclingView
import kotlinx.coroutines.launch
import app.ui.SpecialEffectsUtils
import app.model.IncidentMarker
import app.model.RouteLine
import app.net.ApiCaller
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.map.marker.LatLngPoint
import app.model2.CodedName
import app.model2.Place
import app.poi.HelpPageController
import app.poi.PoiCategoryDialog2
import app.routesearch.ClickHandler
import app.routesearch.RouteSearchP2PDetailPresenter
import app.routesearch.RouteSearchView
import app.util2.PeriodicTask
import app.oblalio.OblaLioView2

/**
 * Single-argument callback that runs one of several handlers, chosen by [mIndex],
 * with the two captured values [mParam1] and [mParam2].
 */
class DispatchLambda(
    val mIndex: Int,
    val mParam1: Any?,
    val mParam2: Any?,
) : Function1<Any?, Unit> {

    /**
     * Fixes the code at 10, so the invoke argument is read as the force flag, and the view and
     * callback become the captured values.
     */
    constructor(cyclingView: CyclingView, callback: Function0<*>) : this(10, cyclingView, callback)

    /**
     * The meaning of p1 depends on the code: CrashlyticsKeys for 0, a response String for 1, 2, 4,
     * 5, 6, 8 and every code not listed, a Boolean for 10; codes 3, 7, 9, 11 and 12 ignore it.
     */
    override fun invoke(p1: Any?) {
        when (mIndex) {
            // Writes the two captured strings as crash keys, the first under "type" and the second
            // under "stop id".
            0 -> {
                (p1 as CrashlyticsKeys).setString("type", mParam1 as String)
                (p1).setString("stop id", mParam2 as String)
            }
            1 -> {
                val text = p1 as String
                Utils.logDebug("[location service] result >>> $text")
                // A response containing "ERROR:" anywhere stores nothing; otherwise the whole text
                // becomes the uid, the current epoch millis are saved as a decimal string, and the
                // captured Location is logged.
                if (text.indexOf("ERROR:") == -1) {
                    val ctx = mParam1 as Context
                    Utils.setSharedPreferencesString(ctx, "loc_log_uid", text)
                    Utils.setSharedPreferencesString(ctx, "loc_log_uid_refresh_time", System.currentTimeMillis().toString())
                    Utils.insertLocationLog(ctx, mParam2 as Location)
                }
            }
            2 -> {
                val result = p1 as String
                val lang = mParam1 as String
                SpecialEffectsUtils.logConcat("MTR STATIONS RESULT >>>> ", result)
                try {
                    // An empty result leaves the cache untouched, and malformed JSON is caught
                    // below, so the previous entry for that language stays in place.
                    if (result.isNotEmpty()) {
                        val mtrResult = JSONObject(result)
                        // The cache is kept per language in memory, but only the current
                        // language's result is persisted, so a fetch for another language lives
                        // only in memory.
                        Main.mtrStationsByLang[lang] = mtrResult
                        if (lang == Main.lang) Utils.setSharedPreferencesString((mParam2 as MainActivity).activityContext, "mtrStationData", result)
                        Utils.logDebug("MTR STATION >>> ${Main.mtrStationsByLang}")
                    }
                } catch (e: JSONException) {
                    ErrorLog.logException("Exception = ", e)
                }
            }
            3 -> {
                val activity = mParam1 as MainActivity
                // Wraps the dialog in a code-11 CallbackTask and runs it in a coroutine launched
                // on the activity's mainScope rather than calling it here.
                val task = CallbackTask(11, activity, mParam2 as GeneralWebViewDialog)
                activity.mainScope.launch { task.invoke() }
            }
            4 -> {
                val cat = p1 as String
                val context = mParam1 as MainActivity
                try {
                    // Parsing comes first; if it or anything after it throws JSONException, the
                    // region is not saved and the callback is not run.
                    parseDistricts(context, cat)
                    Utils.setSharedPreferencesString(context, "CYCLE_REGION_" + Main.lang, cat)
                    (mParam2 as CallbackTask).invoke()
                } catch (e: JSONException) {
                    ErrorLog.logException("Exception = ", e)
                }
            }
            5 -> {
                val text = p1 as String
                try {
                    val resultObj = JSONObject(text)
                    // "ITEM" means data is a flat list of places; any other mode is treated as
                    // grouped sub-categories, and a missing "mode" key throws JSONException.
                    val isItemMode = resultObj.getString("mode") == "ITEM"
                    val h = mParam1 as PoiCategoryDialog2
                    val catGroup = mParam2 as CodedName
                    if (isItemMode) {
                        // Cleared before refilling so a repeated response replaces rather than
                        // appends to the list.
                        h.placeItems.clear()
                        val itemData = resultObj.getJSONArray("data")
                        for (i in 0 until itemData.length()) {
                            val obj = itemData.getJSONObject(i)
                            val name = obj.getString("name")
                            val address = obj.getString("address")
                            val lat = obj.getDouble("lat")
                            val lng = obj.getDouble("lng")
                            // Every place built from this response gets id 0.
                            h.placeItems.add(Place(0, name, address, lat, lng))
                        }
                        // A new code-15 CyclingController replaces any previous place list view,
                        // tagged with "WayFinderPOICategoryView" as the calling view.
                        h.activity.poiPlaceListView = CyclingController(h.activity, 15)
                        h.activity.poiPlaceListView.showPlaces(h.placeItems, catGroup.name, "WayFinderPOICategoryView")
                        MainActivity.showView(h.activity, h.activity.poiPlaceListView.getView())
                    } else {
                        h.subCategoryItems.clear()
                        val data = resultObj.getJSONArray("data")
                        var catGroupName = ""
                        for (j in 0 until data.length()) {
                            val catItem = data.getJSONObject(j).getJSONArray("cat")
                            val groupName = data.getJSONObject(j).getString("catGroupName")
                            // A header row starts each new group, followed by its numbered sub-categories
                            if (catGroupName != groupName) {
                                // Header rows use kind "H", an empty index and position 0, while
                                // the rows added below use kind "S".
                                h.subCategoryItems.add(CodedName("H", groupName, "", groupName, 0))
                                catGroupName = groupName
                            }
                            // Position restarts at 1 for each data element, even one continuing
                            // the same group: elements A[x,y] then A[z] give H A, S x 1, S y 2, S
                            // z 1, with no second header.
                            var position = 1
                            for (k in 0 until catItem.length()) {
                                val idx = catItem.getJSONObject(k).getString("index")
                                val nameStr = catItem.getJSONObject(k).getString("name")
                                h.subCategoryItems.add(CodedName("S", catGroupName, idx, nameStr, position))
                                position++
                            }
                        }
                        val helpPageController = HelpPageController(h.activity)
                        h.activity.wayFinderPOISubCategoryView = helpPageController
                        helpPageController.showSubCategories(h.subCategoryItems, catGroup.name, h.itemClickListener)
                        // The sub-category dialog view is stretched to match its parent in both
                        // directions before it is shown.
                        val dialogView = h.activity.wayFinderPOISubCategoryView.mainLayout.wayFinderPoiSubCategoryDialogView
                        dialogView.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        MainActivity.showView(h.activity, dialogView)
                    }
                    // The progress view is hidden both here and in the JSONException handler, so
                    // either outcome of parsing ends the spinner.
                    h.activity.progressView.hide()
                } catch (e: JSONException) {
                    ErrorLog.logException("Exception = ", e)
                    (mParam1 as PoiCategoryDialog2).activity.progressView.hide()
                }
            }
            6 -> {
                val text = p1 as String
                try {
                    val resultObj = JSONObject(text)
                    val data = resultObj.getJSONArray("data")
                    // Unlike the item branch above, h.places is not cleared first, so new places
                    // are appended after any already in the list.
                    val h = mParam1 as HelpPageController
                    for (i in 0 until data.length()) {
                        val itemData = data.getJSONObject(i)
                        val name = itemData.getString("name")
                        val address = itemData.getString("address")
                        val lat = itemData.getDouble("lat")
                        val lng = itemData.getDouble("lng")
                        h.places.add(Place(0, name, address, lat, lng))
                    }
                    h.activity.poiPlaceListView = CyclingController(h.activity, 15)
                    h.activity.poiPlaceListView.showPlaces(h.places, (mParam2 as CodedName).name, "WayFinderPOISubCategoryView")
                    MainActivity.showView(h.activity, h.activity.poiPlaceListView.getView())
                } catch (e: JSONException) {
                    ErrorLog.logException("Exception = ", e)
                }
            }
            // Forwards the captured second value to onComplete; the invoke argument plays no part.
            7 -> {
                (mParam1 as PeriodicTask).onComplete(mParam2)
            }
            8 -> {
                val result = p1 as String
                try {
                    // Trimming makes a whitespace-only response count as empty, which skips all
                    // handling.
                    val text = result.trim().toString()
                    Utils.logDebug("ROUTE SEARCH P2P DETAIL RESULT >>>> $text")
                    if (text.isNotEmpty()) {
                        val json = JSONObject(text)
                        // A response carrying an "error" key is ignored entirely: the CCTV
                        // container's visibility and the routes are left unchanged.
                        if (!json.has("error")) {
                            val cctvObj = json.getJSONArray("CCTV")
                            // The CCTV container is made visible, given an accessibility
                            // description and a click handler only when the array has entries; an
                            // empty array hides it with GONE.
                            if (cctvObj.length() > 0) {
                                (mParam1 as LinearLayout).visibility = View.VISIBLE
                                (mParam1).contentDescription = (mParam2 as RouteSearchP2PDetailPresenter).activity.getString(R.string.live_traffic_cctv_along_route) + (mParam2).activity.getString(R.string.talkback_button)
                                (mParam1).setOnClickListener(ClickHandler(mParam2 as RouteSearchP2PDetailPresenter, cctvObj, 1, false))
                            } else {
                                (mParam1 as LinearLayout).visibility = View.GONE
                            }
                            val routesArray = json.getJSONArray("ROUTES")
                            val routePresenter = mParam2 as RouteSearchP2PDetailPresenter
                            routePresenter.routes = routesArray
                            // The pending indices pick what to show: both at least 0 shows the
                            // route then its detail, only one shows just that part, neither shows
                            // the route list; for example route 2 and detail -1 calls only
                            // showRoute.
                            if (routePresenter.pendingRouteIndex >= 0 && routePresenter.pendingDetailIndex >= 0) {
                                routePresenter.showRoute()
                                RouteSearchP2PDetailPresenter.showDetail(routePresenter)
                            } else if (routePresenter.pendingRouteIndex >= 0) {
                                routePresenter.showRoute()
                            } else if (routePresenter.pendingDetailIndex >= 0) {
                                RouteSearchP2PDetailPresenter.showDetail(routePresenter)
                            } else {
                                routePresenter.showRouteList()
                            }
                            // In elderly mode a message reporting the page update follows every
                            // successful refresh.
                            if (Main.elderlyMode) {
                                val mainActivity = routePresenter.activity
                                mainActivity.showMessage(mainActivity, mainActivity.getString(R.string.general_elderly_page_updated), true, "", null)
                            }
                            // Each handled response registers another attach-state listener on the
                            // route detail layout.
                            routePresenter.binding.routeDetailLayout.addOnAttachStateChangeListener(DetachListener(17, routePresenter))
                        }
                    }
                } catch (e: JSONException) {
                    ErrorLog.logException("Exception = ", e)
                }
            }
            9 -> {
                // Re-posts the captured runnable after the view's refresh interval, so the next
                // refresh is scheduled only after this one's result arrives.
                val view = mParam1 as RouteSearchView
                view.handler.postDelayed(mParam2 as SwitchRunnable, view.refreshIntervalMs)
            }
            10 -> {
                val force = p1 as Boolean
                val view = mParam1 as CyclingView
                val context = view.activity
                val task = CallbackTask(view, mParam2 as Function0<*>)
                // Falls back to an empty string, which the check below treats as no stored region.
                val prevRegion = Utils.getSharedPreferencesStr2(context, "CYCLE_REGION_" + Main.lang, "")!!
                // Use the stored region unless a refresh is forced or nothing is stored yet
                if (!force && prevRegion != "") {
                    parseDistricts(context, prevRegion)
                    task.invoke()
                } else {
                    val jsonObject = JSONObject()
                    jsonObject.put("lang", Main.lang)
                    // The request carries only the language; its response goes to a code-4
                    // instance holding the activity and task, so the task runs only after the new
                    // region is parsed and saved.
                    ApiCaller.request(context, Main.apiUrl, "getCycCatory", jsonObject, DispatchLambda(4, context, task))
                }
            }
            11 -> {
                val view = mParam1 as CyclingView
                // Same rescheduling as code 9, using the cycling view's handler and interval.
                view.handler.postDelayed(mParam2 as SwitchRunnable, view.refreshIntervalMs)
            }
            12 -> {
                (mParam1 as SnapshotPanel).handler.postDelayed(mParam2 as SwitchRunnable, 60000L)
            }
            else -> {
                // Every code not listed above handles an incident response: a JSON array of
                // objects with TYPE, INCIDENT_ID, DESC and LOC, where LOC holds point strings.
                val result = p1 as String
                // Elements 0 and 1 are a centre latitude and longitude; when element 2 is
                // non-empty, elements 0 to 3 are instead passed as bounds.
                val latLng = mParam2 as Array<String?>
                val oblaLioView = mParam1 as OblaLioView2
                try {
                    val resultObj = JSONArray(result)
                    for (i in 0 until resultObj.length()) {
                        val resultObj2 = resultObj.getJSONObject(i)
                        val type = resultObj2.getString("TYPE")
                        val id = resultObj2.getString("INCIDENT_ID")
                        val desc = resultObj2.getString("DESC")
                        val loc = resultObj2.getJSONArray("LOC")
                        val pointList = ArrayList<LatLngPoint>()
                        for (j in 0 until loc.length()) {
                            // Each point is written as "[lat,lng]"
                            val point = loc.getString(j)
                            val lat = point.substring(point.indexOf("[") + 1, point.indexOf(",")).toDouble()
                            val lng = point.substring(point.indexOf(",") + 1, point.indexOf("]")).toDouble()
                            // Markers only at both ends of the line
                            if (j == 0 || j == loc.length() - 1) {
                                if (type == "RC") {
                                    oblaLioView.roadClosureMarkerList.addMarker(IncidentMarker(lat, lng, id, "Road Closure", desc))
                                } else if (type == "TQ") {
                                    oblaLioView.trafficQueueMarkerList.addMarker(IncidentMarker(lat, lng, id, "Traffic Queue", desc))
                                }
                            }
                            pointList.add(LatLngPoint(lat, lng))
                        }
                        // Types other than "RC" and "TQ" add neither markers nor a line, so their
                        // points are parsed and dropped.
                        if (type == "RC") {
                            oblaLioView.roadClosureLines.addLine(RouteLine(Color.parseColor("#54001D"), "Road Closure", desc, pointList))
                        } else if (type == "TQ") {
                            oblaLioView.trafficQueueLines.addLine(RouteLine(Color.parseColor("#FF0000"), "Traffic Queue", desc, pointList))
                        }
                    }

                    // The four collections are appended to the layer lists on every invoke, after
                    // all incidents have been added to them.
                    oblaLioView.markerLayers.add(oblaLioView.roadClosureMarkerList)
                    oblaLioView.markerLayers.add(oblaLioView.trafficQueueMarkerList)
                    oblaLioView.lineLayers.add(oblaLioView.roadClosureLines)
                    oblaLioView.lineLayers.add(oblaLioView.trafficQueueLines)

                    // With no bounds, the layers are added to the map, the camera centres on
                    // elements 0 and 1 at zoom 15, and markers and both named layers are made
                    // visible.
                    if (latLng[2] == null || latLng[2]!!.isEmpty()) {
                        if (latLng[2] == null || latLng[2]!!.isEmpty()) {
                            oblaLioView.mapController.addLineLayer(oblaLioView.roadClosureLines)
                            oblaLioView.mapController.addLineLayer(oblaLioView.trafficQueueLines)
                            oblaLioView.mapController.addMarkerLayer(oblaLioView.roadClosureMarkerList)
                            oblaLioView.mapController.addMarkerLayer(oblaLioView.trafficQueueMarkerList)
                            oblaLioView.mapController.moveCamera(latLng[0]!!.toDouble(), latLng[1]!!.toDouble(), 15)
                            oblaLioView.mapController.setMarkersVisible(oblaLioView.roadClosureMarkerList.markers, true)
                            oblaLioView.mapController.setMarkersVisible(oblaLioView.trafficQueueMarkerList.markers, true)
                            oblaLioView.mapController.setLayerVisible("Road Closure", true)
                            oblaLioView.mapController.setLayerVisible("Traffic Queue", true)
                        }
                    } else {
                        // Element 2 is present, so all four elements must be non-null numeric
                        // strings; the map then fits the collected marker and line layers inside
                        // those bounds.
                        oblaLioView.mapController.showWithinBounds(latLng[0]!!.toDouble(), latLng[1]!!.toDouble(), latLng[2]!!.toDouble(), latLng[3]!!.toDouble(), oblaLioView.markerLayers, oblaLioView.lineLayers)
                    }
                } catch (e: JSONException) {
                    ErrorLog.logException("Exception = ", e)
                }
            }
        }
    }
}
