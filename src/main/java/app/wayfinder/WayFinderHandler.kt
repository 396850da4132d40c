/*
 * Serves as one callback type for the way finder, with a behaviour chosen by mode. Modes 0 and 1
 * pass a tapped place to onPoiSelected. Mode 2 parses the category list reply into categoryItems.
 * Any other mode opens a tapped CategoryItem: it sets up the header, the map and the origin point,
 * requests the category's places, and installs a new place adapter that reports taps back through
 * a mode-0 handler.
 */
package app.wayfinder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.bottommenu.DispatchHolder
import app.model.CategoryItem
import app.recycler.RecyclerViewUtils
import app.ui2.MultiItemAdapter
import app.ui4.HeaderController
import com.galbefen.Main
import com.galbefen.R
import app.net.ApiCaller
import org.json.JSONException
import org.json.JSONObject
import app.util2.Helpers
import app.util2.UiHelper

class WayFinderHandler(
    private val wayFinder: WayFinderController,
    private val mode: Int
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? {
        // 0 and 1: POI item tapped, 2: category list response, otherwise: category tapped
        when (mode) {
            0, 1 -> {
                // The cast throws ClassCastException if arg is not an ItemData.
                wayFinder.onPoiSelected(arg as ItemData)
            }
            2 -> {
                arg as String
                try {
                    // Categories are appended to categoryItems, which is never cleared here, so
                    // each reply adds to what is already there. If parsing fails partway, the
                    // categories read so far stay in the list, but the adapter is not notified and
                    // the dialog is not hidden.
                    val data = JSONObject(arg).getJSONArray("data")
                    val length = data.length()
                    var i = 0
                    while (i < length) {
                        // Each data entry gives its own group name, but only the first element of
                        // its "cat" array.
                        val catObj = data.getJSONObject(i).getJSONArray("cat").getJSONObject(0)
                        val action = catObj.getString("action")
                        val group = catObj.getString("group")
                        val index = catObj.getString("index")
                        val name = catObj.getString("name")
                        val groupName = data.getJSONObject(i).getString("catGroupName")
                        // An absent "wayfinderInfo", a JSON null or a non-object value gives null,
                        // a category without a map.
                        val wayfinderInfo = if (catObj.opt("wayfinderInfo") is JSONObject) {
                            catObj.getJSONObject("wayfinderInfo")
                        } else {
                            null
                        }
                        wayFinder.categoryItems.add(CategoryItem(groupName, action, group, index, name, wayfinderInfo))
                        i++
                    }
                    wayFinder.wayFinderCategoryAdapter.notifyDataSetChanged()
                    wayFinder.activity.flagP2.hideDialog()
                } catch (e: JSONException) {
                    Helpers.logException("Exception = ", e)
                }
            }
            else -> {
                arg as CategoryItem
                HeaderController.configureLeftButton(wayFinder.newHeaderView, wayFinder.leftListener, R.drawable.back, false)
                HeaderController.resetHeaderLayout(wayFinder.newHeaderView)
                wayFinder.pageState = "wayFinderPage"

                var showMap = false
                val wayfinderInfo = arg.wayfinderInfo
                val activity = wayFinder.activity

                if (wayfinderInfo != null) {
                    showMap = true
                    wayFinder.map = LocationOverlay(activity)

                    val maxPoint = mapOf("lat" to wayfinderInfo.getDouble("maxLat"), "lng" to wayfinderInfo.getDouble("maxLng"))
                    val minPoint = mapOf("lat" to wayfinderInfo.getDouble("minLat"), "lng" to wayfinderInfo.getDouble("minLng"))
                    // The bounds use the same {"max", "min"} shape of lat/lng maps as in
                    // CategoryLoadCallback. In this path they are stored before initMapView is
                    // called.
                    MapBoundsHolder.bounds = mapOf("max" to maxPoint, "min" to minPoint)

                    wayFinder.map.initMapView(
                        wayfinderInfo.getDouble("mapDefaultLat"),
                        wayfinderInfo.getDouble("mapDefaultLon"),
                        wayfinderInfo.getInt("mapDefaultZoom")
                    )

                    // Set to the map's start point; the wayfinderPoints loop below may overwrite
                    // both.
                    activity.wayFinderLat = wayfinderInfo.getDouble("mapDefaultLat")
                    activity.wayFinderLon = wayfinderInfo.getDouble("mapDefaultLon")

                    wayFinder.map.showSwitchDirectionButton()

                    val mapOverlay = wayFinder.map
                    mapOverlay.mapEventHandler = DispatchHolder(24, wayFinder)

                    (wayFinder.wayFinderLayout.d as LinearLayout).removeAllViews()
                    (wayFinder.wayFinderLayout.d as LinearLayout).addView(wayFinder.map.prepareMainLayout())
                    (wayFinder.wayFinderLayout.d as LinearLayout).visibility = View.VISIBLE
                    (wayFinder.wayFinderLayout.c as LinearLayout).removeAllViews()
                    (wayFinder.wayFinderLayout.c as LinearLayout).visibility = View.VISIBLE
                    (wayFinder.wayFinderLayout.e as LinearLayout).visibility = View.GONE
                } else {
                    (wayFinder.wayFinderLayout.d as LinearLayout).visibility = View.GONE
                    (wayFinder.wayFinderLayout.c as LinearLayout).visibility = View.GONE
                    (wayFinder.wayFinderLayout.e as LinearLayout).visibility = View.VISIBLE
                }

                val action = arg.action
                Helpers.appendAndLog(StringBuilder("[way finder] action: "), action)

                // wayfinderPoints is a map, so at most one key equals action. A match sets both
                // the way finder point and the origin to that pair's first and second values. For
                // example, the pair (22.3, 114.1) gives wayFinderLat = originLat = 22.3 and
                // wayFinderLon = originLon = 114.1.
                for ((s, pair) in activity.wayfinderPoints) {
                    UiHelper.logDebug("[way finder] s: $s | pair: $pair")
                    if (action == s) {
                        activity.wayFinderLat = pair.first
                        activity.wayFinderLon = pair.second
                        activity.originLat = pair.first
                        activity.originLon = pair.second
                    }
                }

                val name = arg.name
                // The category names the origin only where it has the origin's point (a walk from a
                // place of a category without one starts at the user's origin).
                if (activity.wayfinderPoints.containsKey(action)) activity.updateOriginName(name)
                // Both nearby flags are reset to empty strings each time a category is opened.
                activity.nearbyOnStreetEnable = ""
                activity.nearbyParkingSpaceEnable = ""

                val jsonObject = JSONObject()
                jsonObject.put("cat", arg.index)
                jsonObject.put("lang", Main.languageCode)
                jsonObject.put("mode", "SUBCAT_FEATURE")
                wayFinder.newHeaderView.setHeaderLabel(name)
                // The action is stored before the request is sent, so it is already set when the
                // reply arrives.
                activity.wayFinderAction = action
                wayFinder.subCatNames.clear()

                val activityRef = wayFinder.activity
                val serverUrl = Main.hkeServerUrl
                ApiCaller.sendRequest(
                    activityRef,
                    serverUrl,
                    "getPoiCat",
                    jsonObject,
                    object : (String) -> Unit {
                        override fun invoke(response: String) {
                            try {
                                val data = JSONObject(response).getJSONArray("data")
                                // Markers from the category shown before are cleared before the
                                // new places are loaded. In CategoryLoadCallback, by contrast,
                                // markers are not cleared.
                                wayFinder.wayFinderMarker.clearMarkers()
                                wayFinder.loadPois(data, showMap)
                                // wayFinderItemAdapter is read when this reply runs, so it
                                // notifies whichever adapter is stored at that time, including the
                                // one assigned below.
                                wayFinder.wayFinderItemAdapter.notifyDataSetChanged()

                                // The choice here uses arg.wayfinderInfo, the same value that set
                                // showMap.
                                if (arg.wayfinderInfo != null) {
                                    wayFinder.addCategoryButtons()
                                } else {
                                    wayFinder.showDefaultCategory()
                                }
                            } catch (e: JSONException) {
                                Helpers.logException("Exception = ", e)
                            }
                        }
                    }
                )

                val poiItems = wayFinder.poiItems
                // The cast does not copy the list, so this adapter works on the same list object
                // as wayFinder.poiItems. Taps on its items reach a new WayFinderHandler in mode 0,
                // which calls onPoiSelected.
                val poiAdapter = MultiItemAdapter(
                    activity,
                    poiItems as ArrayList<Any>,
                    WayFinderHandler(wayFinder, 0)::invoke,
                    4
                )
                wayFinder.wayFinderItemAdapter = poiAdapter

                val adapter = poiAdapter
                (wayFinder.wayFinderLayout.g as RecyclerView).adapter = adapter
                RecyclerViewUtils.setOrientation(wayFinder.wayFinderLayout.g as RecyclerView, 1)
                (wayFinder.wayFinderLayout.f as RecyclerView).visibility = View.GONE
                (wayFinder.wayFinderLayout.g as RecyclerView).visibility = View.VISIBLE
            }
        }
        // Every mode returns Unit, whatever the input.
        return Unit
    }
}
