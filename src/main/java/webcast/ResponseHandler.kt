/*
 * Runs many unrelated callbacks through one Function1 implementation. invoke switches on kind,
 * casts the argument and target to the types that branch expects, then does the work inline or in
 * a private helper. Most branches parse a JSON string from a network response and push the result
 * into views, map overlays or static state on Main and MainActivity. Others forward clicks,
 * rewrite or hook HTTP requests, or complete a future or continuation. A kind paired with a target
 * of the wrong type fails with ClassCastException on first call. Nearly every parsing branch
 * catches and logs JSONException, but onBindUi does not, so its parse errors reach the caller.
 */
package webcast

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.tordato.BookmarkDeleteHelper
import com.bumptech.glide.load.engine.DiskCacheStrategy
import callback.PoiLayerCallback
import app.map.overlays.MapDataCallback as SpeedLayerCallback
import carpark.CarParkListAdapter
import app.carpark3.NearbyCarParkView
import chain.NextHandler
import com.bumptech.glide.Glide
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.view.webview.WebViewController
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer as WebViewYouTubePlayer
import kotlin.coroutines.Continuation as SuspendedCall
import com.google.firebase.crashlytics.KeyValueBuilder as CrashlyticsKeys
import cycling.CyclingController
import com.galbefen.view.webview.CarParkWebController
import detail.DetailView
import app.map.holder.UiDispatcher as MapEventDispatcher
import app.webcast.WebcastController
import facility.FacilityLayers
import app.webcast.ClickHandler
import holder.PoiLocationView
import http.HttpRequestInfo
import http.RequestHooks
import item.IncidentItemBinding
import layout.CctvListLayout
import app.ui.SpecialEffectsUtils
import app.map2.MapOverlayController
import app.map.marker.LatLngPoint
import app.map.marker.Overlay
import app.map.marker.Marker as PoiPoint
import app.map.marker.Polyline
import app.model2.LocationLink as CctvData
import app.model2.NewsItem
import app.model2.Place
import app.route.MtrRoute
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.bottommenu.RouteCctvController as CctvPanel
import app.bottommenu.LrtEtaView
import app.bottommenu.TrafficLayoutHelper
import parking.NearbyCarPark
import app.carpark2.model.MarkerInfo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener as PlayerListener
import poi.DialogShowListener
import app.poi.PoiSubCategoryView
import poi.PoiViewListener
import app.taxilist.PopupMenuHolder
import railway.MtrRouteView
import app.click.SwitchClickListener
import app.click.RouteStopInfo as LrtRoute
import app.click.LrtRouteView
import app.util3.ScreenHolder
import app.taxi.TaxiView
import app.stop.TaxiStop as TaxiItem
import traffic.TrafficSpeedData
import app.ui4.HeaderScrollCallback
import ui.HeaderView
import com.galbefen.AppUtils
import app.util2.Helpers
import v4.ParameterEncoder
import util.ViewFinder as ViewLookup
import app.work.JobFuture
import java.io.File
import java.net.URL
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Lambda

// One callback class shared by many call sites; [kind] selects the behaviour and [target] is the captured object.
@Suppress("UNCHECKED_CAST")
class ResponseHandler(@JvmField val kind: Int, @JvmField val target: Any?) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Kinds 0 to 28 have explicit branches, and any other value falls into the cycling place
     * branch at the end. Every branch returns Unit except 26, which returns whatever the wrapped
     * function returns, and 27, which returns a new NextHandler.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> onBindUi(p1)
            1 -> onStartService(p1)
            2 -> onStop(p1)
            3 -> openBookmark(p1)
            4 -> onDestroy(p1)
            5 -> {
                // Forwards the chosen route straight to the view, which owns the stop list
                // display.
                val lrtRoute = p1 as LrtRoute
                (target as LrtRouteView).showRouteStops(lrtRoute)
                Unit
            }
            6 -> {
                val str = p1 as String
                try {
                    AppUtils.log("GET WEATHER DETAIL = $str")
                    // From API 31 the raw text is parsed as is. Older versions first strip every
                    // backslash and replace each literal "null" substring with 0, which also
                    // alters any text value that contains those letters.
                    val jSONObject = if (Build.VERSION.SDK_INT >= 31) {
                        JSONObject(str)
                    } else {
                        JSONObject(str.replace("\\", "").replace("null", "0"))
                    }
                    // TEMPERATURE is read as a string and given a degree sign, so "28" becomes
                    // "28°". A missing key throws JSONException and is only logged.
                    val temperature = jSONObject.getString("TEMPERATURE") + "\u00b0"
                    val img = jSONObject.getString("ICON")
                    // The icon is set only for a non-empty value other than the text "null". toInt
                    // throws NumberFormatException on a non-numeric icon, which this catch does
                    // not handle.
                    val isEmpty = img == ""
                    val view = target as LinearLayout
                    if (!isEmpty) {
                        if (img != "null") {
                            view.findViewById<ImageView>(R.id.incidents_img)!!.setImageResource(AppUtils.weatherIcon(img.toInt()))
                        }
                    }
                    // The temperature label is updated even when the icon was skipped.
                    view.findViewById<TextView>(R.id.incidents_label)!!.text = temperature
                } catch (e: JSONException) {
                    Helpers.logException("[weather] ", e)
                }
                Unit
            }
            7 -> {
                val str = p1 as String
                // The target is a two-level map: point type, then company name, then Overlay.
                val map = target as Map<Any?, Any?>
                try {
                    val jSONArray = JSONArray(str)
                    val length = jSONArray.length()
                    for (i in 0 until length) {
                        val jSONObject = jSONArray.getJSONObject(i)
                        val name = jSONObject.getString("name")
                        val lat = jSONObject.getDouble("lat")
                        val lon = jSONObject.getDouble("lon")
                        var company = jSONObject.getString("comp")
                        val type = jSONObject.getString("type")
                        // Rows whose type has no entry are dropped without a log.
                        if (map.containsKey(type)) {
                            if (!(map[type]!! as Map<Any?, Any?>).containsKey(company)) {
                                // An unknown company falls back to the "" key, so every type map
                                // needs a "" overlay or the !! below throws.
                                company = ""
                            }
                            val overlay = (map[type]!! as Map<Any?, Any?>)[company]!! as Overlay
                            overlay.add(PoiPoint(lat, lon, name))
                        }
                    }
                } catch (e: JSONException) {
                    AppUtils.log(e.toString())
                }
                Unit
            }
            8 -> {
                val str = p1 as String
                try {
                    // The shared segment list is cleared before parsing, so a parse failure part
                    // way leaves only the segments added before the bad row.
                    TrafficSpeedData.current.lines.clear()
                    val jSONArray = JSONArray(str)
                    val length = jSONArray.length()
                    for (i in 0 until length) {
                        val jSONObject = jSONArray.get(i) as JSONObject
                        // color is hex without the hash, so "FF0000" becomes #FF0000. parseColor
                        // throws IllegalArgumentException on a malformed value, which these
                        // catches do not handle.
                        val color = Color.parseColor("#" + jSONObject.getString("color"))
                        // road_type is read as an int and stored as text, so 3 becomes "3".
                        val roadType = jSONObject.getInt("road_type").toString()
                        val route = jSONObject.get("route") as JSONArray
                        val points = ArrayList<LatLngPoint>()
                        val length2 = route.length()
                        for (i2 in 0 until length2) {
                            val point = route.get(i2) as JSONObject
                            val lat = point.getDouble("lat")
                            val lon = point.getDouble("lon")
                            points.add(LatLngPoint(lat, lon))
                        }
                        // Each JSON entry becomes one polyline, with its points kept in array
                        // order.
                        TrafficSpeedData.current.addSegment(Polyline(color, roadType, points))
                    }
                    val callback = target as SpeedLayerCallback
                    if (length >= 0) {
                        callback.invoke(TrafficSpeedData.current)
                    }
                    // loadStatus records 0 when parsing completes, 2 on JSONException and 1 on
                    // TimeoutException. loadFinished is set to true after any of these three
                    // outcomes.
                    Main.loadStatus.put("TrafficSpeed", 0)
                } catch (e: JSONException) {
                    AppUtils.log(e.toString())
                    AppUtils.log(str)
                    Main.loadStatus.put("TrafficSpeed", 2)
                } catch (e: TimeoutException) {
                    AppUtils.log(e.toString())
                    AppUtils.log(str)
                    Main.loadStatus.put("TrafficSpeed", 1)
                }
                Main.loadFinished.put("TrafficSpeed", true)
                Unit
            }
            9 -> {
                val str = p1 as String
                try {
                    val jSONArray = JSONArray(str)
                    val length = jSONArray.length()
                    for (i in 0 until length) {
                        val jSONObject = jSONArray.getJSONObject(i)
                        val name = jSONObject.getString("name")
                        val lat = jSONObject.getDouble("lat")
                        val lon = jSONObject.getDouble("lon")
                        // The type is upper-cased before lookup, so "toilet" and "TOILET" map to
                        // the same layer, and unmapped types are skipped.
                        val type = jSONObject.getString("type").uppercase()
                        if (FacilityLayers.mapping.containsKey(type)) {
                            val overlay = FacilityLayers.mapping[type]!! as Overlay
                            overlay.add(PoiPoint(lat, lon, name))
                        }
                    }
                    (target as PoiLayerCallback).invoke(FacilityLayers.toilets, FacilityLayers.malls, FacilityLayers.stores)
                } catch (e: JSONException) {
                    AppUtils.log(e.toString())
                }
                Unit
            }
            10 -> {
                val id = p1 as String
                (target as DetailView).open((target as DetailView).activity, id)
                Unit
            }
            11 -> {
                val carPark = p1 as NearbyCarPark
                val adapter = target as CarParkListAdapter
                SpecialEffectsUtils.logConcat("ON CLICK ", carPark.label)
                // onItemClick must already be set, or !! throws NullPointerException after the
                // click has been logged.
                adapter.onItemClick!!.invoke(carPark)
                Unit
            }
            12 -> {
                val carPark: PoiPoint = p1 as MarkerInfo
                val lat = carPark.lat
                // The static zoom is set to 18 before the camera moves, matching the zoom passed
                // to moveToZoom and updateOverlays.
                MainActivity.mapZoom = 18
                val view = target as NearbyCarParkView
                view.map.moveToZoom(lat, carPark.lon, 18)
                val map = view.map
                // Overlays are rebuilt for zoom 18 under the "nearByCarParkView" name.
                map.updateOverlays(map, 18, "nearByCarParkView")
                Unit
            }
            13 -> onJobCompleted(p1)
            14 -> {
                // The throwable is only type-checked. The continuation is always resumed with
                // success.
                p1 as Throwable?
                (target as SuspendedCall<Unit>).resumeWith(Result.success(Unit))
                Unit
            }
            15 -> onLrtEtaResult(p1)
            16 -> {
                // Both values are only type-checked, and nothing else happens for this kind.
                p1 as CctvData
                target as CctvPanel
                Unit
            }
            17 -> onLocationResult(p1)
            18 -> openSpecialTraffic(p1)
            19 -> onTaxiListUpdate(p1)
            20 -> onMtrRouteClick(p1)
            21 -> runInterceptors(p1)
            22 -> {
                val keys = p1 as CrashlyticsKeys
                // Records the captured exception's toString under the "DB Exception" key of the
                // Crashlytics key builder.
                keys.key("DB Exception", (target as Exception).toString())
                Unit
            }
            23 -> onUrlResult(p1)
            24 -> onIncidentsResult(p1)
            25 -> notifyListeners(p1)
            26 -> interceptRequest(p1)
            27 -> {
                val next = p1 as Function2<*, *, *>
                // Wraps the next step in a NextHandler that holds this handler and the given
                // two-argument function, and returns it to the caller.
                NextHandler(2, this, next)
            }
            28 -> showLocationDetail(p1)
            else -> {
                val place = p1 as Place
                val controller = target as CyclingController
                val activity = controller.activity as MainActivity
                // Drops a pin at the place and opens the shared popup menu for it. BOOKMARK_HOME
                // is offered only when the LOCATION level is below 4.
                val mapController = activity.mainMap().mapController()
                val lat = place.latitude
                val d = place.longitude
                mapController.setPin(lat, d)
                val actions = if (AppUtils.levelOf("LOCATION") >= 4) {
                    arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW")
                } else {
                    arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW")
                }
                val jSONObject = Helpers.newJsonObject("TYPE", "LOCATION")
                jSONObject.put("DISPLAY_NAME", place.name)
                jSONObject.put("LAT", place.latitude)
                jSONObject.put("LON", d)
                // The address is always sent empty from this path.
                jSONObject.put("address", "")
                // The main map is shown first, so the popup menu opens over it.
                MainActivity.showView(activity, activity.mainMap().rootView())
                activity.popupMenu().show(controller.viewName as String, actions, jSONObject)
                Unit
            }
        }
    }

    /**
     * Handles a reverse-geocode reply for the cycling screen. An empty string does nothing. If the
     * raw text contains "error" anywhere, LAT and LON from the reply become both the coordinates
     * and the display name, for example 22.3 and 114.1 give "22.3, 114.1". Otherwise a reply
     * containing "results" uses its first result: name from "v", latitude from geom "y", longitude
     * from geom "x", and type from "ft".
     */
    private fun onLocationResult(p1: Any?): Any {
        val str = p1 as String
        val self = target as CyclingController
        try {
            if (str.isNotEmpty()) {
                val jSONObject = JSONObject(str)
                // The check is a substring search of the raw text, so "error" takes priority even
                // when "results" is also present.
                if (str.indexOf("error") >= 0) {
                    (self.activity as MainActivity).setLocationName(jSONObject.getDouble("LAT").toString() + ", " + jSONObject.getDouble("LON"))
                    (self.activity as MainActivity).locationLat = jSONObject.getDouble("LAT")
                    (self.activity as MainActivity).locationLon = jSONObject.getDouble("LON")
                    (self.activity as MainActivity).locationType = ""
                    (self.activity as MainActivity).locationExtra = ""
                } else if (str.indexOf("results") >= 0) {
                    // An empty results array makes getJSONObject(0) throw JSONException. That is
                    // logged, and onLocationUpdated is then skipped.
                    val jSONObject2 = jSONObject.getJSONArray("results").getJSONObject(0)
                    (self.activity as MainActivity).setLocationName(jSONObject2.getString("v"))
                    val jSONObject3 = jSONObject2.getJSONObject("geom")
                    (self.activity as MainActivity).locationLat = jSONObject3.getDouble("y")
                    (self.activity as MainActivity).locationLon = jSONObject3.getDouble("x")
                    (self.activity as MainActivity).updateLocationType(jSONObject2.getString("ft"))
                    (self.activity as MainActivity).locationExtra = ""
                }
                // Called for any non-empty reply that parsed, even when neither keyword matched
                // and no field changed.
                self.onLocationUpdated()
            }
        } catch (e: JSONException) {
            Helpers.logException("Exception = ", e)
        }
        return Unit
    }

    /**
     * Centres the map on the tapped taxi stop at zoom 20, selects and scrolls to that stop in the
     * list, expands the taxi panel, and then syncs the taxi markers onto the map.
     */
    private fun onTaxiListUpdate(p1: Any?): Any {
        val obj = p1 as TaxiItem
        val self = target as PopupMenuHolder
        app.text.SharedHelpers.logInt(obj.sequence, "[taxi] data.itemNo: ")
        val lat = obj.lat.toDouble()
        val lon = obj.lon.toDouble()
        (self.map as MapOverlayController).moveToZoom(lat, lon, 20)
        val size = (self.taxiList as ArrayList<*>).size
        for (i in 0 until size) {
            // Stops are matched by sequence number. If nothing matches, selectedIndex keeps its
            // previous value and the list scrolls there.
            if (((self.taxiList as ArrayList<*>)[i] as TaxiItem).sequence == obj.sequence) {
                self.selectedIndex = i
                break
            }
        }
        val i2 = self.selectedIndex
        app.text.SharedHelpers.logInt(i2, "[taxi] scroll to ")
        self.mainLayout.itemList.scrollToPosition(i2)
        (self.taxiView as TaxiView).setExpandState(1)
        app.text.SharedHelpers.logInt((self.taxiView as TaxiView).markers.size, "MARKER SIZE =")
        // An empty list clears the map overlays. A list whose size differs from lastMarkerCount
        // also clears them and records the new size first.
        if ((self.taxiList as ArrayList<*>).size == 0) {
            (self.map as MapOverlayController).removeOverlays()
            (self.map as MapOverlayController).refresh()
        } else {
            if ((self.taxiList as ArrayList<*>).size != (self.taxiView as TaxiView).lastMarkerCount) {
                (self.taxiView as TaxiView).lastMarkerCount = (self.taxiList as ArrayList<*>).size
                (self.map as MapOverlayController).removeOverlays()
                (self.map as MapOverlayController).refresh()
            }
            // The markers are then added and shown on every call, including when the overlays were
            // not cleared above.
            val size2 = (self.taxiView as TaxiView).markers.size
            for (i3 in 0 until size2) {
                (self.map as MapOverlayController).addOverlay((self.taxiView as TaxiView).markers[i3] as Overlay)
                (self.map as MapOverlayController).showOverlay(((self.taxiView as TaxiView).markers[i3] as Overlay).type, true)
                AppUtils.log("type: " + ((self.taxiView as TaxiView).markers[i3] as Overlay).type)
            }
        }
        return Unit
    }

    /**
     * Reads "url" from the JSON reply and passes it to the dialog listener as a Uri. A missing key
     * is only logged, and the listener is not called.
     */
    private fun onUrlResult(p1: Any?): Any {
        val str = p1 as String
        try {
            val res = JSONObject(str)
            val listener = target as DialogShowListener
            val uri = Uri.parse(res.getString("url"))
            listener.invoke(uri)
        } catch (e: JSONException) {
            Helpers.logException("Exception = ", e)
        }
        return Unit
    }

    /**
     * Builds one tappable row per incident in the home view's incidents container. Each row has
     * the icon for its type, the title as text and content description, and a click listener bound
     * to the incident's url. Rows are appended, so existing rows stay.
     */
    private fun onIncidentsResult(p1: Any?): Any {
        val str = p1 as String
        val self = target as app.home.HomeView
        try {
            // Below API 31 every backslash is stripped before parsing.
            val jSONArray = if (Build.VERSION.SDK_INT >= 31) JSONArray(str) else JSONArray(str.replace("\\", ""))
            val length = jSONArray.length()
            for (i in 0 until length) {
                val jSONObject = jSONArray.getJSONObject(i)
                val string = jSONObject.getString("type")
                val string2 = jSONObject.getString("title")
                val string3 = jSONObject.getString("url")
                val density = self.density
                val holder = IncidentItemBinding.inflate(self.inflater)
                val textView = holder.incidentsLabel
                val linearLayout = holder.incidentsView
                // -2 is WRAP_CONTENT for both width and height. The bottom margin is 5 dp, for
                // example 10 px at density 2.
                val params = LinearLayout.LayoutParams(-2, -2)
                params.setMargins(0, 0, 0, (5 * density).toInt())
                linearLayout.layoutParams = params
                // Slot 1 of the icon entry is the drawable used here. A type missing from
                // incidentIconsId throws NullPointerException, which the JSONException catch does
                // not handle.
                val index = self.incidentIconsId[string]!![1]
                linearLayout.setOnClickListener(SwitchClickListener(25, string3, self))
                // This uses Main.density for the 1 dp value, while the margins and width use the
                // view's own density field.
                AppUtils.styleBackground(holder.incidentsView, 3, 31, (1 * Main.density).toInt(), self.activity)
                holder.incidentsIcon.setImageResource(index)
                textView.text = string2
                // Density is multiplied before truncating: at 2.75 the width is 550 px.
                textView.maxWidth = (density * 200).toInt()
                AppUtils.styleText(textView, R.dimen.font_size_normal, 2, self.activity)
                AppUtils.log("SET INCIDENTS " + string)
                linearLayout.contentDescription = string2
                self.incidentsView.addView(linearLayout)
            }
        } catch (e: JSONException) {
            Helpers.logException("Exception = ", e)
        }
        return Unit
    }

    /**
     * Passes the same argument to each listener in list order and ignores their results. An empty
     * list does nothing.
     */
    private fun notifyListeners(p1: Any?): Any {
        val list = target as List<*>
        val size = list.size
        for (i in 0 until size) {
            (list[i] as Function1<Any?, Any?>).invoke(p1)
        }
        return Unit
    }

    /**
     * Prepares a request and then passes it to the wrapped function, returning that function's
     * result. Multipart requests pass through untouched. Requests with an empty body, a method
     * ordinal of 2, 3 or 7, and no content type or a form content type have their parameters
     * encoded into a form-urlencoded UTF-8 body. Any other request has its parameters appended to
     * the URL query. In both rewritten cases the parameter list is then emptied so the parameters
     * are not sent twice.
     */
    private fun interceptRequest(p1: Any?): Any? {
        val ktorHttpRequest = p1 as HttpRequestInfo
        // Only the last content-type value is considered.
        val header = ktorHttpRequest.contentTypes().lastOrNull()
        val self = target as Function1<Any?, Any?>
        return when {
            header != null && header.contains("multipart/form-data") -> self.invoke(ktorHttpRequest) as HttpRequestInfo
            ktorHttpRequest.body().isEmpty() && when (ktorHttpRequest.httpMethod().ordinal) {
                2, 3, 7 -> true
                else -> false
            } && (header == null || header.isBlank() || header.contains("application/x-www-form-urlencoded")) -> {
                val request = ktorHttpRequest.contentType("application/x-www-form-urlencoded").body(ParameterEncoder.encode(ktorHttpRequest.parameters), Charsets.UTF_8)
                request.replaceParameters(emptyList<Any?>())
                self.invoke(request) as HttpRequestInfo
            }
            else -> {
                var m = ktorHttpRequest.url()
                val parameters = ParameterEncoder.encode(ktorHttpRequest.parameters)
                if (parameters.isNotEmpty()) {
                    val separator = if (m.toExternalForm().contains('?')) {
                        if (m.query.isNotEmpty()) "&" else ""
                    } else {
                        "?"
                    }
                    m = URL(m.toExternalForm() + separator + parameters)
                }
                // The URL is written back even when there were no parameters to add.
                ktorHttpRequest.updateUrl(m)
                ktorHttpRequest.replaceParameters(emptyList<Any?>())
                self.invoke(ktorHttpRequest) as HttpRequestInfo
            }
        }
    }

    /**
     * Handles a place chosen in a POI sub-category list. From either xbi content view, the place
     * is only handed to the location picker. From the cycling view, it drops a pin and opens the
     * popup menu under the "CyclingView" name. From any other view, it drops a pin, opens the
     * popup menu, and also builds and shows a full-screen POI location view with its own map
     * centred on the place.
     */
    private fun showLocationDetail(p1: Any?): Any {
        val place = p1 as Place
        val self = target as PoiSubCategoryView
        val isXbi = self.fromView == "xbiContentView"
        val activity = self.activity
        if (!isXbi && self.fromView != "xbi2ContentView") {
            val mapController = activity.mainMap().mapController()
            val d = place.latitude
            val d2 = place.longitude
            mapController.setPin(d, d2)
            // The cycling list offers origin and destination. The others offer route search, and
            // COPY is added only when the LOCATION level is below 4.
            val actions = if (self.fromView == "CyclingView") {
                if (AppUtils.levelOf("LOCATION") >= 4) {
                    arrayListOf("SET_ORIGIN", "SET_DESTINATION", "BOOKMARK", "STREET_VIEW")
                } else {
                    arrayListOf("SET_ORIGIN", "SET_DESTINATION", "BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW")
                }
            } else if (AppUtils.levelOf("LOCATION") >= 4) {
                arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW")
            } else {
                arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW", "COPY")
            }
            val jSONObject = JSONObject()
            jSONObject.put("TYPE", "LOCATION")
            jSONObject.put("DISPLAY_NAME", place.name)
            jSONObject.put("address", place.address)
            jSONObject.put("LAT", place.latitude)
            jSONObject.put("LON", d2)
            // The picker is dismissed before either popup opens.
            activity.locationPicker().dismiss()
            if (self.fromView != "CyclingView") {
                activity.popupMenu().show(self.fromView, actions, jSONObject)
                // TYPE is changed to POILOCATION after the popup menu has been shown with this
                // same object.
                jSONObject.put("TYPE", "POILOCATION")
                val holder = PoiLocationView(17)
                holder.activity = activity
                val density = activity.resources.displayMetrics.density
                holder.header = HeaderView(activity)
                holder.map = MapOverlayController(activity)
                val inflater = LayoutInflater.from(activity)
                val view = inflater.inflate(R.layout.poi_location_view, null, false)
                ViewLookup.findChildView(view, R.id.poi_location_content_view) as FrameLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poi_location_content_view)))
                val expandContainer = ViewLookup.findChildView(view, R.id.poi_location_expand_view_container) as FrameLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poi_location_expand_view_container)))
                val headerView = ViewLookup.findChildView(view, R.id.poi_location_header_view) as LinearLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poi_location_header_view)))
                val mapView = ViewLookup.findChildView(view, R.id.poi_location_map_view) as FrameLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poi_location_map_view)))
                val noticeView = ViewLookup.findChildView(view, R.id.poi_location_notice_view) as LinearLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poi_location_notice_view)))
                val hintLabel = ViewLookup.findChildView(view, R.id.poi_location_set_location_hint_label) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poi_location_set_location_hint_label)))
                val hintView = ViewLookup.findChildView(view, R.id.poi_location_set_location_hint_view) as LinearLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poi_location_set_location_hint_view)))
                val root = view as LinearLayout
                ViewLookup.findChildView(view, R.id.poiMapFabBottomContainer) as LinearLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poiMapFabBottomContainer)))
                ViewLookup.findChildView(view, R.id.poiMapFabCopyRightLayer) as LinearLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poiMapFabCopyRightLayer)))
                val copyRightLabel = ViewLookup.findChildView(view, R.id.poiMapFabCopyRightTv) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poiMapFabCopyRightTv)))
                val directionButton = ViewLookup.findChildView(view, R.id.poiMapFabDirectionButton) as LinearLayout?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poiMapFabDirectionButton)))
                val directionImg = ViewLookup.findChildView(view, R.id.poiMapFabDirectionButtonImg) as ImageView?
                    ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poiMapFabDirectionButtonImg)))
                // The same holder class also backs the inflated layout; there its slots hold the views in constructor order.
                holder.binding = PoiLocationView(
                    expandContainer, headerView, mapView, noticeView, hintLabel,
                    hintView, root, copyRightLabel, directionButton, directionImg
                )
                activity.poiLocationView = holder
                val e0 = activity.poiLocationView
                val s2 = self.category
                Helpers.appendAndLog(StringBuilder("POI Map data = ").append(jSONObject).append(" | Location | "), s2)
                e0.data = jSONObject
                e0.title = s2
                if (jSONObject.has("TYPE")) {
                    (e0.data as JSONObject).getString("TYPE")
                }
                val mainActivity = e0.activity as MainActivity
                val header = HeaderView(mainActivity)
                e0.header = header
                header.setup(true)
                (e0.header as HeaderView).applyTheme()
                (e0.header as HeaderView).clearButtons()
                val backListener = PoiViewListener(e0, 0)
                (e0.header as HeaderView).setLeftButton(backListener, R.drawable.back, false, true)
                (e0.header as HeaderView).setRightView(LinearLayout(mainActivity))
                (e0.header as HeaderView).setTitle(e0.title as String)
                (e0.header as HeaderView).binding.titleLabel.gravity = 17
                val params = LinearLayout.LayoutParams(-2, -2)
                params.weight = 1.0f
                params.gravity = 17
                (e0.header as HeaderView).binding.titleLabel.layoutParams = params
                ((e0.header as HeaderView).binding.rightContainer as LinearLayout).visibility = View.INVISIBLE
                val poiBinding = e0.binding as PoiLocationView
                (poiBinding.header as LinearLayout).addView((e0.header as HeaderView).layout())
                val map = MapOverlayController(mainActivity)
                e0.map = map
                map.myLocationEnabled = false
                // The viewName set here is the same "POIMapView" name passed to initialize below.
                map.viewName = "POIMapView"
                val mapContainer = poiBinding.map as FrameLayout
                (poiBinding.title as LinearLayout).visibility = View.GONE
                (poiBinding.data as TextView).visibility = View.GONE
                val readyListener = PoiViewListener(e0, 1)
                (e0.map as MapOverlayController).setOnMapReadyListener(readyListener)
                // The static POI coordinates are set before the map is initialised. The ready
                // listener is registered before initialize is called.
                MainActivity.poiLat = jSONObject.getDouble("LAT")
                MainActivity.poiLon = jSONObject.getDouble("LON")
                val map2 = e0.map as MapOverlayController
                map2.initialize(map2, true, "POIMapView")
                // The map's layout exists once initialize has built it (createView). The container is
                // emptied first so it holds only the new map view.
                mapContainer.removeAllViews()
                mapContainer.addView((e0.map as MapOverlayController).getMapLayout())
                val map3 = e0.map as MapOverlayController
                MapOverlayController.attachControls(map3, map3)
                val lat = (e0.data as JSONObject).getDouble("LAT")
                val lon = (e0.data as JSONObject).getDouble("LON")
                (e0.map as MapOverlayController).moveToZoom(lat, lon, 17)
                (e0.map as MapOverlayController).addOverlay(mainActivity.markerLayers().locationLayer)
                (e0.map as MapOverlayController).showOverlay(mainActivity.markerLayers().locationLayer.type, true)
                (e0.map as MapOverlayController).mapPositionTracker = app.listener.MapEventDispatcher(9, e0)
                (e0.map as MapOverlayController).handlerListener = PoiViewListener(e0, 2)
                val expandView = poiBinding.activity as FrameLayout
                // The expand panel is hidden and has no touch handling in this view.
                expandView.setOnTouchListener(null)
                expandView.visibility = View.GONE
                MainActivity.showView(activity, activity.poiLocationView.contentView())
                return Unit
            }
            activity.popupMenu().show("CyclingView", actions, jSONObject)
        } else {
            // The xbi views only forward the coordinates and name to the picker and skip the pin
            // and menu.
            activity.locationPicker().pick(place.latitude, place.longitude, place.name)
        }
        return Unit
    }

    /**
     * Handles the webcast API reply. REMARK is always shown. Only when webcasts are enabled does
     * it fill the name, location code and map URL lists, build a button-style tab bar, and select
     * the first webcast's video and location image. WEBCASTS must hold at least one entry, or
     * list[0] throws.
     */
    private fun onBindUi(p1: Any?): Any {
        val str = p1 as String
        val json = JSONObject(str)
        app.text.SharedHelpers.logJson("[wcv] api result: ", json)
        val self = target as WebcastController
        (self.mainLayout.remarkLabel as TextView).text = json.getString("REMARK")
        if (Main.webcastEnabled) {
            val list = self.newLocationCode
            // Only the location code list is cleared here. names and mapURL are added to as they
            // are.
            list.clear()
            self.about = json.getString("ABOUT")
            val webcasts = json.getJSONArray("WEBCASTS")
            self.webcasts = webcasts
            AppUtils.log("[wcv] WEBCASTS: " + webcasts)
            val length = self.webcasts.length()
            val list2 = self.names
            val list3 = self.mapURL
            for (i in 0 until length) {
                list2.add(self.webcasts.getJSONObject(i).getString("NAME"))
                list.add(self.webcasts.getJSONObject(i).getString("URL_LOC"))
                list3.add(self.webcasts.getJSONObject(i).getString("MAP_URL"))
                AppUtils.log("[wcv] add: " + self.webcasts.getJSONObject(i).getString("NAME") + " | " + self.webcasts.getJSONObject(i).getString("URL_LOC"))
            }
            (self.mainLayout.placeholderView as LinearLayout).visibility = View.GONE
            val horizontalScrollView = self.mainLayout.webcastScroll as HorizontalScrollView
            val scrollBar = app.ui4.HorizontalTabBar(self.activity, horizontalScrollView)
            self.scrollBar = scrollBar
            scrollBar.selectedIndex = 0
            scrollBar.mode = "BUTTON"
            self.scrollBar.setItems(list2.toTypedArray())
            self.setVideo(list[0])
            val mapUrl = list3[0]
            // The file name is the tail of the map URL starting at "webcast_" plus the first code.
            // For ".../webcast_K01.png" with code "K01" it is "webcast_K01.png". If that text is
            // absent, indexOf gives -1 and substring throws.
            val fileName = mapUrl.substring(list3[0].indexOf("webcast_" + list[0]))
            self.loadLocationImage(0, File(self.cacheDir, fileName), fileName)
            // Tab selections are routed through a dispatcher bound to this controller.
            self.scrollBar.eventListener = MapEventDispatcher(17, self)
            (self.mainLayout.actionButton as Button).setOnClickListener(ClickHandler(self, 6))
        }
        return Unit
    }

    private fun onStartService(p1: Any?): Any {
        // The clicked view is only type-checked. The web view is sent a "Refresh" event with value
        // "true".
        p1 as View
        (target as WebViewController).webView.enqueueEvent("Refresh", "true")
        return Unit
    }

    /**
     * Renders the CCTV images and names for the car park this request targets. Each image is
     * loaded by Glide with automatic disk caching and no memory cache, and each name label is
     * centred horizontally (gravity 1) under its image.
     */
    private fun onStop(p1: Any?): Any {
        val str = p1 as String
        val self = target as androidx.appcompat.widget.CarParkCctvRequest
        try {
            val jSONArray = JSONArray(str)
            val length = jSONArray.length()
            for (i in 0 until length) {
                val jSONObject = jSONArray.getJSONObject(i)
                val jSONArray2 = jSONObject.getJSONArray("CCTV")
                val cpId = jSONObject.getInt("CP_ID")
                val mainActivity = self.activity as MainActivity
                // Only entries whose CP_ID equals self.carParkId are rendered, and each such entry
                // first clears the container.
                if (self.carParkId == cpId) {
                    ((self.cctvLayout as CctvListLayout).cctvContainer as LinearLayout).removeAllViews()
                    val length2 = jSONArray2.length()
                    for (i2 in 0 until length2) {
                        val imageView = ImageView(mainActivity)
                        Glide.with(mainActivity).load(jSONArray2.getJSONObject(i2).getString("URL")).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(imageView)
                        val textView = TextView(mainActivity)
                        textView.text = jSONArray2.getJSONObject(i2).getString("NAME")
                        AppUtils.styleText(textView, R.dimen.font_size_little_large, 2, self.activity as MainActivity)
                        textView.gravity = 1
                        ((self.cctvLayout as CctvListLayout).cctvContainer as LinearLayout).addView(imageView)
                        ((self.cctvLayout as CctvListLayout).cctvContainer as LinearLayout).addView(textView)
                    }
                }
            }
        } catch (e: JSONException) {
            Helpers.logException("Exception = ", e)
        }
        return Unit
    }

    private fun openBookmark(p1: Any?): Any {
        val id = p1 as String
        val holder = target as ScreenHolder
        // Opens the delete-bookmark dialog for the given id on the holder's owning activity.
        BookmarkDeleteHelper.showDeleteBookmarkDialog(holder.owner as MainActivity, id)
        return Unit
    }

    private fun onDestroy(p1: Any?): Any {
        val webViewYouTubePlayer = p1 as WebViewYouTubePlayer
        val youTubePlayerListener = target as PlayerListener
        // Registers the captured listener on the player passed in. It is the only step this kind
        // performs.
        webViewYouTubePlayer.addListener(youTubePlayerListener)
        return Unit
    }

    private fun onLrtEtaResult(p1: Any?): Any {
        val str = p1 as String
        val self = target as LrtEtaView
        try {
            (self.mainLayout.path as TextView).visibility = View.GONE
            self.context.progressBar.hide()
            val jSONObject = if (Build.VERSION.SDK_INT >= 31) JSONObject(str) else JSONObject(str.replace("\\", ""))
            // etaData and the label are set before updatePlatforms runs. A missing DATA array
            // throws first and leaves the earlier header unchanged.
            self.etaData = jSONObject.getJSONArray("DATA")
            self.headerView.setHeaderLabel(jSONObject.getString("STATION_NAME"))
            self.label = jSONObject.getString("STATION_NAME")
            self.updatePlatforms()
        } catch (e: JSONException) {
            Helpers.logException("Exception = ", e)
        }
        return Unit
    }

    private fun openSpecialTraffic(p1: Any?): Any {
        val newsItem = p1 as NewsItem
        val self = target as TrafficLayoutHelper
        // Opens the news item's url in whatever app handles ACTION_VIEW, started from the helper's
        // activity.
        val intent = Intent("android.intent.action.VIEW")
        intent.data = Uri.parse(newsItem.url)
        self.activity.startActivity(intent)
        return Unit
    }

    private fun runInterceptors(p1: Any?): Any {
        val ktorHttpRequest = p1 as HttpRequestInfo
        // Every interceptor receives the same request object in list order. Their return values
        // are discarded.
        for (function1 in (target as RequestHooks).interceptors) {
            function1.invoke(ktorHttpRequest)
        }
        return Unit
    }

    private fun onMtrRouteClick(p1: Any?): Any {
        val mtrRoute = p1 as MtrRoute
        (target as MtrRouteView).selectRoute(mtrRoute)
        return Unit
    }

    /**
     * Mirrors a job's outcome onto its underlying future. Null means success, and require throws
     * IllegalArgumentException if the future is not already done. CancellationException cancels
     * the future with interruption. Any other throwable fails the future with its cause, or with
     * the throwable itself when it has no cause.
     */
    private fun onJobCompleted(p1: Any?): Any {
        val throwable = p1 as Throwable?
        val self = target as JobFuture
        if (throwable == null) {
            require(self.underlying.isDone)
        } else if (throwable is CancellationException) {
            self.underlying.cancel(true)
        } else {
            self.underlying.setException(throwable.cause ?: throwable)
        }
        return Unit
    }
}
