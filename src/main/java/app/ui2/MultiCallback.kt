/*
 * Routes one asynchronous result to one of many handlers, picked by the integer selector fixed at
 * construction, so a single Function1 type can serve as the completion callback for many network
 * and UI operations. The handlers parse server responses for roadworks, tunnel tolls, service
 * URLs, announcements, car park entrances, bus ETAs and route lines. Others show downloaded
 * bitmaps, repost retry runnables after errors, fill crash-report keys or test map tiles against a
 * viewport. The two stored values carry each case's context object and follow-up callback, and
 * every case casts them to the types it expects, so a selector paired with the wrong arguments
 * fails with ClassCastException inside invoke. Several cases write shared static state such as
 * RoadworkCache, TunnelTollStore, HtmlLoader and Main.trafficTypeDefaults before notifying their
 * callback.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.beacon.BeaconScanner
import app.bookmark2.SwitchRunnable
import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.bottommenu.RouteDetailView
import app.bottommenu.RouteRefreshRunnable
import app.cache.callbacks.RoadworkCache
import app.carpark3.CarparkDetailsView
import app.click.LrtRouteView
import app.click.RouteStopInfo
import app.crash.CrashlyticsKeys
import app.eta.EtaFormatter
import app.valdazo.LiveTrafficPanelController
import app.tordato.LiveTrafficView
import app.journey.JourneyTimeView
import app.listener.XbiWaitingTimeHandler
import app.listener.XbiWebViewHandler
import app.map.marker.LatLngPoint
import app.map.marker.MapViewport
import app.map.marker.Marker
import app.map.marker.Polyline
import app.marker.HtmlLoader
import app.model.MarkerItem
import app.model2.RouteStopEta
import app.reference.ReferenceInfo
import app.search.KeywordSearchDialog
import app.ui.SpecialEffectsUtils
import app.ui3.DialogController
import app.ui3.GeneralRecyclerDialog
import webdialog.GeneralWebViewDialog
import app.ui3.StartupRunnable
import app.ui4.SearchFieldView
import app.webcast.WebcastController
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.map.MwyMapView
import com.galbefen.view.webview.WebViewClickHandler
import com.galbefen.view.webview.WebViewController
import app.toll.TunnelTollStore
import mtr.view.RouteViewHolder
import handler.CallbackScheduler
import scheduler.Scheduler
import scheduler.Sentinel
import app.routesearch.RouteSearchView
import app.route.MtrRoute
import app.dispatch.Dispatcher
import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeoutException

/**
 * The meaning of fromView and routeSearchView depends entirely on selectorOne: in one case
 * fromView is a String, in another an activity or controller, and routeSearchView is variously a
 * Runnable, a callback, a view or a cache id. Callers must pass the pair that matches the
 * selector's case below.
 */
class MultiCallback(
    private val selectorOne: Int,
    private val fromView: Any?,
    private val routeSearchView: Any?
) : Function1<Any?, Any?> {

    /**
     * Selects case 20; value becomes fromView and is compared with Sentinel.UNSET, and the
     * scheduler is stored as routeSearchView, while the dispatcher argument is not kept.
     */
    constructor(value: Any?, scheduler: Scheduler, dispatcher: Dispatcher) : this(20, value, scheduler)

    /**
     * Selects case 10; the tunnel id is only logged, and the callback runs after the toll text has
     * been stored.
     */
    constructor(tunnelId: String, callback: Function0<*>) : this(10, tunnelId, callback)

    /**
     * Selects case 8 and swaps the argument order: onResult becomes fromView and receives the
     * parsed list, while onError becomes routeSearchView and is called with no arguments when
     * parsing fails.
     */
    constructor(onError: Function0<*>, onResult: Function1<*, *>) : this(8, onResult, onError)

    /**
     * Selects case 24; the callback runs after the route's polylines have been handed to the map.
     */
    constructor(routeDetailView: RouteDetailView, callback: Function0<*>) : this(24, routeDetailView, callback)

    /**
     * The type of response depends on the case: String, ByteArray, Throwable, View, JSONArray, a
     * map entry or a model object. The return value is Unit for every case except 16, which
     * returns a Boolean.
     */
    override fun invoke(response: Any?): Any? {
        when (selectorOne) {
            0 -> {
                val responseText = response as String

                val adapter = fromView as RouteStopAdapter
                val act = adapter.context

                val vh: RouteStopViewHolder = this.routeSearchView as RouteStopViewHolder

                // The response text, the view holder and the adapter go to a BackClickListener in
                // mode 1, which runs on the UI thread of the adapter's context.
                val routeStopDetailItem = BackClickListener(responseText, vh, adapter, 1)
                act.runOnUiThread(routeStopDetailItem)
            }

            1 -> {
                this.fromView as BeaconScanner
                // Reschedules the scan runnable on the scanner's scan handler, so the next scan
                // starts scanInterval milliseconds after this callback.
                this.fromView.scanHandler.postDelayed(this.routeSearchView as Runnable, this.fromView.scanInterval)
            }

            2 -> {
                this.fromView as BeaconScanner
                // Same rescheduling as case 1, but on the Bluetooth handler with the retry delay.
                this.fromView.bluetoothHandler.postDelayed(this.routeSearchView as TaskRunnable, this.fromView.bluetoothRetryDelay)
            }

            3 -> {
                val result = response as String
                SpecialEffectsUtils.logConcat("[getroadworks3] result: ", result.trim())
                // The markers are rebuilt only when the text differs from the previous response.
                // renew carries that difference to the callback, so it gets true when the data
                // changed and false for an identical repeat.
                val flag = result == RoadworkCache.lastResult
                val renew = !flag
                // Stored before parsing, so a response that later fails to parse is still
                // remembered, and an identical repeat of it skips the rebuild.
                RoadworkCache.lastResult = result
                try {
                    if (!flag) {
                        // The list and both marker layers are emptied before the rebuild, so
                        // roadworks missing from the new response disappear from the map.
                        RoadworkCache.roadworks.clear()
                        val rimg = RoadworkCache.roadworkImg
                        RoadworkCache.getRoadworkMarkers().clearMarkers()
                        RoadworkCache.getRoadworkBlueMarkers().clearMarkers()
                        (this.fromView as MainActivity).loadingDialog.show(this.fromView.getString(R.string.general_loading), true)
                        // Every element must have all eight keys. A missing one throws
                        // JSONException in the middle of the loop, leaving the list and markers
                        // partly rebuilt and skipping the save.
                        val json = JSONArray(result.trim())
                        val len = json.length()
                        for (i in 0 until len) {
                            val jObj = json.getJSONObject(i)
                            val id = jObj.getString("roadWorksID")
                            val type = jObj.getString("worktype")
                            val rid = jObj.getInt("rid")
                            val lat = jObj.getDouble("lat")
                            val lon = jObj.getDouble("lon")
                            val markerColor = jObj.getString("markerColor")
                            val roadName = jObj.getString("roadname")
                            val dateRange = jObj.getString("DATERANGE")
                            // For example, roadname "Queen's Road" and worktype "Resurfacing" give
                            // the title "Queen's Road: Resurfacing".
                            val cpTitle = roadName + ": " + type
                            UiHelper.logDebug("[getroadworks3] id: " + id + " | type: " + type + " | rid: " + rid + " | lat: " + lat + " | lng: " + lon + " | markerColor: " + markerColor + " | roadName: " + roadName + " | dateRange: " + dateRange)
                            // Only the exact value "B" goes to the blue marker layer, and any
                            // other colour code goes to the default layer.
                            if (markerColor == "B") {
                                val rimg2 = RoadworkCache.roadworkImg
                                RoadworkCache.getRoadworkBlueMarkers().addMarker(Marker(lat, lon, id))
                            } else {
                                val rimg2 = RoadworkCache.roadworkImg
                                RoadworkCache.getRoadworkMarkers().addMarker(Marker(lat, lon, id))
                            }
                            // Every roadwork is added to the list whatever its colour, and the
                            // item keeps the colour code.
                            RoadworkCache.roadworks.add(MarkerItem(id, cpTitle, rid, dateRange, lat, lon, markerColor))
                        }
                        // Persisted only after a rebuild; an unchanged response writes nothing.
                        RoadworkCache.saveRoadworks(this.fromView)
                    }
                    // The status recorded for Roadwork is 0 after success, 2 after a JSON error
                    // and 1 after a timeout.
                    Main.trafficTypeDefaults["Roadwork"] = 0
                    // The callback may be null; when present it is called only on success, never
                    // from the error branches.
                    val callback = this.routeSearchView as Function1<Any?, Any?>?
                    callback?.invoke(renew)
                } catch (JsonEx: JSONException) {
                    UiHelper.logDebug(JsonEx.toString())
                    UiHelper.logDebug(result)
                    Main.trafficTypeDefaults["Roadwork"] = 2
                    (this.fromView as MainActivity).loadingDialog.hide()
                } catch (TimeoutEx: TimeoutException) {
                    UiHelper.logDebug(TimeoutEx.toString())
                    UiHelper.logDebug(result)
                    Main.trafficTypeDefaults["Roadwork"] = 1
                }
                // Set after every outcome handled here, including both caught errors.
                Main.trafficTypeEnabled["Roadwork"] = true
            }

            4 -> {
                val responseData = response as ByteArray
                UiHelper.logDebug("[wcv] fileName: " + (fromView as String) + " download callback")
                // decodeByteArray returns null for bytes it cannot decode. In that case the
                // webcast image stays unchanged and the loading dialog stays open.
                val b = BitmapFactory.decodeByteArray(responseData, 0, responseData.size)
                if (b != null) {
                    val wc = this.routeSearchView as WebcastController
                    wc.mainLayout.webcastImage.setImageBitmap(b)
                    wc.activity.loadingDialog.dismiss()
                }
            }

            5 -> {
                this.fromView as WebViewController
                val result: String = response as String
                val callback: WebViewClickHandler = this.routeSearchView as WebViewClickHandler
                val logTag: String = this.fromView.logTag
                Helpers.logConcat("getSbtConfig result >>> ", Main.hkeServerUrl, " || ", result)
                try {
                    val len = result.length
                    // An empty response reports false without any parsing.
                    if (len > 0) {
                        // On Android 12 (API 31) and above the text is parsed unchanged. On older
                        // versions every backslash is removed before parsing.
                        val json = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            JSONObject(result)
                        else
                            JSONObject(result.replace("\\", ""))
                        // A response that has an "error" key reports false and changes none of the
                        // controller's URL fields.
                        if (json.has("error")) {
                            callback.invoke(false)
                        }
                        else {
                            // All four values are read before any field is assigned, so a missing
                            // key throws JSONException first and leaves the timeout and both URLs
                            // unchanged.
                            val urlConfig = json.getJSONObject("urlConfig")
                            val urlMain = urlConfig.getString("url")
                            val urlFailover = urlConfig.getString("urlFailover")
                            val timeout = urlConfig.getInt("timeout")
                            this.fromView.timeoutSeconds = timeout
                            this.fromView.url = urlMain
                            // Only the failover address goes through buildUrl; the main url is
                            // stored exactly as received.
                            this.fromView.failoverUrl = this.fromView.buildUrl(urlFailover)
                            UiHelper.logDebug("getSbtConfig result2 >>> " + this.fromView.failoverUrl)
                            // true is reported only after all three fields have been updated.
                            callback.invoke(true)
                        }
                    } else {
                        callback.invoke(false)
                    }
                } catch (JsonEx: JSONException) {
                    Helpers.logJsonException("Exception = ", JsonEx)
                    callback.invoke(false)
                }
            }

            6 -> {
                this.fromView as XbiWebViewHandler
                val result = response as String
                val logTag = this.fromView.logTag
                val callback = this.routeSearchView as XbiWaitingTimeHandler
                SpecialEffectsUtils.logConcat("getControlPointListConfig result >>> ", result)
                try {
                    val len = result.length
                    // The flow matches case 5, but the values come from the "homeList" object and
                    // the timeout goes into timeoutMs.
                    if (len > 0) {
                        val json = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            JSONObject(result)
                        else
                            JSONObject(result.replace("\\", ""))
                        // an "error" response reports false to the callback
                        if (!json.has("error")) {
                            val urlConfig = json.getJSONObject("homeList")
                            // url is read but not stored; url2 becomes the active address. Because
                            // url is read first, its absence still fails the whole parse.
                            val urlMain = urlConfig.getString("url")
                            val urlMain2 = urlConfig.getString("url2")
                            val urlFailover = urlConfig.getString("url2Failover")
                            val timeout = urlConfig.getInt("timeout")
                            this.fromView.timeoutMs = timeout
                            this.fromView.url = urlMain2
                            this.fromView.failoverUrl = this.fromView.buildUrl(urlFailover)
                            UiHelper.logDebug("getControlPointListConfig result2 >>> " + this.fromView.failoverUrl)
                            callback.invoke(true)
                        }
                        else {
                            callback.invoke(false)
                        }
                    } else {
                        callback.invoke(false)
                    }
                } catch (JsonEx: JSONException) {
                    Helpers.logJsonException("Exception = ", JsonEx)
                    callback.invoke(false)
                }
            }

            7 -> {
                val view = response as View
                val i = Intent(Intent.ACTION_VIEW)
                // The string in fromView is opened through an ACTION_VIEW intent from the
                // handler's activity; the clicked view is not used.
                i.data = Uri.parse(fromView as String)
                this.routeSearchView as XbiWebViewHandler
                this.routeSearchView.activity.startActivity(i)
            }

            8 -> {
                val result = response as String
                val report = ArrayList<ReferenceInfo>()
                try {
                    val json: JSONArray
                    // The response must be a JSON array of announcement objects; any other shape
                    // goes to the error callback.
                    json = JSONArray(result)

                    val len = json.length()
                    for (i in 0..<len) {
                        val jO = json.getJSONObject(i)
                        val id = jO.getInt("id")
                        val module = jO.getString("module")
                        val message = jO.getString("message")
                        val content = jO.getString("content")
                        val reference = jO.getJSONObject("reference")
                        val refType = reference.getString("type")
                        val refValue = reference.getString("value")
                        val subType = reference.getString("subtype")
                        // subtype arrives as a string and is converted to an Int. A non-numeric
                        // value throws NumberFormatException, which is handled like a JSON error.
                        val refSubType: Int = Integer.parseInt(subType)
                        val refInfo = ReferenceInfo(id, module, message, content, refType, refValue, refSubType)
                        report.add(refInfo)
                        // Each bound value is wrapped in a one-entry map under key 's', in
                        // placeholder order: id, current language, message, reference type.
                        val arrayPairs = arrayListOf(
                            hashMapOf('s' to id.toString()),
                            hashMapOf('s' to Main.languageCode),
                            hashMapOf('s' to message),
                            hashMapOf('s' to refType)
                        )
                        // INSERT OR IGNORE keeps any row that already exists for the same key, so
                        // announcements that have been seen before are not overwritten. Rows
                        // inserted before a later element fails stay in the table even though the
                        // error callback then runs instead of the result callback.
                        val stmt = "INSERT OR IGNORE INTO em_announcement (id, lang, content, type) VALUES (?, ?, ?, ?)"
                        UiHelper.executeSql(stmt, arrayPairs)
                    }
                    val callback = this.fromView as Function1<Any?, Any?>
                    // The full list is delivered only after every element has parsed; a failure
                    // delivers nothing to this callback.
                    callback.invoke(report)
                } catch (JsonEx: JSONException) {
                    (this.routeSearchView as Function0<*>).invoke()
                } catch (NumEx: NumberFormatException) {
                    (this.routeSearchView as Function0<*>).invoke()
                }
            }

            9 -> {
                val throwable = response as Throwable?
                this.fromView as JourneyTimeView
                // After an error the journey-time runnable is reposted to run again in 60000 ms,
                // that is, one minute.
                this.fromView.handler.postDelayed(this.routeSearchView as TaskRunnable, 60000)
            }

            10 -> {
                val responseData = response as String
                try {
                    // Main.flagY4 selects the response format. When set, the response is an object
                    // whose "html" has its theme keys filled from "htmlReplace". Otherwise it is
                    // an array, stored as its JSON text.
                    if (Main.flagY4) {
                        val jsonObj = JSONObject(responseData)
                        val html = jsonObj.getString("html")
                        val htmlReplace = jsonObj.getJSONObject("htmlReplace")
                        UiHelper.logDebug("Cross Harbour Dialog html replacemenet" + htmlReplace)
                        TunnelTollStore.crossHarbourTunnelToll = UiHelper.replaceThemeKeys(html, htmlReplace)
                    }
                    else {
                        val jsonArray = JSONArray(responseData)
                        TunnelTollStore.crossHarbourTunnelToll = jsonArray.toString()
                    }
                    UiHelper.logDebug("Tunnel ID: " + this.fromView as String)
                    UiHelper.logDebug("TunnelToll: " + TunnelTollStore.crossHarbourTunnelToll)
                    val callback = this.routeSearchView as Function0<*>
                    // The callback runs only on success. The error branches record Tunnel status 2
                    // for bad JSON and 1 for a timeout, and do not call it.
                    callback.invoke()
                } catch (JsonEx: JSONException) {
                    UiHelper.logDebug(JsonEx.toString())
                    UiHelper.logDebug(responseData)
                    Main.trafficTypeDefaults["Tunnel"] = 2
                } catch (TimeoutEx: TimeoutException) {
                    UiHelper.logDebug(TimeoutEx.toString())
                    UiHelper.logDebug(responseData)
                    Main.trafficTypeDefaults["Tunnel"] = 1
                }
            }

            11 -> {
                val throwable = response as Throwable?
                this.fromView as GeneralRecyclerDialog
                // Same one-minute retry as case 9, on the dialog's main handler.
                this.fromView.mainHandler.postDelayed(this.routeSearchView as TaskRunnable, 60000)
            }

            12 -> {
                val throwable = response as Throwable?
                this.fromView as GeneralWebViewDialog
                // Same one-minute retry, with the dialog's StartupRunnable.
                this.fromView.handler.postDelayed(this.routeSearchView as StartupRunnable, 60000)
            }

            13 -> {
                val throwable = response as Throwable?
                this.fromView as GeneralWebViewDialog
                // Same as case 12.
                this.fromView.handler.postDelayed(this.routeSearchView as StartupRunnable, 60000)
            }

            14 -> {
                val crashlytics = response as CrashlyticsKeys
                val alertDialog = this.routeSearchView as DialogController
                // The crash keys record the message text from fromView and the current dialog
                // state.
                crashlytics.setString("message", this.fromView as String)
                crashlytics.setBoolean("cancelable", false)
                crashlytics.setBoolean("showTimeoutDialog", true)
                // Records false when the dialog is null as well as when it is not showing.
                crashlytics.setBoolean("isShowing", alertDialog.dialog?.isShowing == true)
                crashlytics.setBoolean("isActivityActive", MainActivity.isActivityActive)
            }

            15 -> {
                val navItem = response as RouteStopInfo
                this.fromView as LrtRouteView
                val act = this.fromView.context
                // The LRT ETA view is created once per activity and reused on later taps.
                if (!act.isLrtEtaViewInitialized()) {
                    act.lrtEtaView = LrtEtaView(act)
                }
                val route = this.routeSearchView as RouteStopInfo
                // The stop comes from the tapped item passed as response, and the route id and
                // name come from the route held in routeSearchView.
                act.lrtEtaView.setupView(navItem.stopId, "LRTRouteView", route.routeId, route.name, "")
                MainActivity.Companion.showExpandView(act, act.lrtEtaView.getEtaView())
            }

            16 -> {
                val entry: Map.Entry<*, *> = response as Map.Entry<*, *>
                val key = entry.key as Pair<*, *>
                // The entry key is a pair of tile coordinates. Any Number is accepted and
                // truncated to Int.
                val x = (key.first as Number).toInt()
                val y = (key.second as Number).toInt()
                this.fromView as MapViewport
                val inViewport: Boolean
                // All four bounds are inclusive. For example, with min (2,3) and max (5,6), the
                // tile (5,3) gives true and (6,3) gives false.
                if (x >= this.fromView.minX && y >= this.fromView.minY
                        && x <= this.fromView.maxX && y <= this.fromView.maxY) {
                    inViewport = true
                } else {
                    val bitmap = entry.value as Bitmap
                    this.routeSearchView as MwyMapView
                    inViewport = false
                }
                // This case alone returns early with a Boolean instead of Unit.
                return inViewport
            }

            17 -> {
                val throwable = response as Throwable?
                this.fromView as LiveTrafficPanelController
                this.fromView.mainHandler.postDelayed(this.routeSearchView as TaskRunnable, 60000)
            }

            18 -> {
                val result = response as String
                // fromView must be "From" or "To" and chooses which end of the route the car park
                // entrance coordinates fill.
                this.fromView as String
                this.routeSearchView as CarparkDetailsView
                val act = this.routeSearchView.activity!!
                // Creates the route search view when the activity has none and marks it as opened
                // from "myBookmark". It then sets previousView to "carParkDetailView", unless the
                // check is requested and previousView is already "homeView". Finally it shows the
                // view and starts a DRIVE search.
                fun openRouteSearch(hasRouteSearchView: Boolean, shouldCheckPrevious: Boolean) {
                    if (!hasRouteSearchView) {
                        act.routeSearchView = RouteSearchView(act)
                        act.routeSearchView.navigateFrom("myBookmark")
                    }
                    if (!shouldCheckPrevious || act.routeSearchView.previousView != "homeView") {
                        act.routeSearchView.previousView = "carParkDetailView"
                    }
                    MainActivity.Companion.showExpandView(act, act.routeSearchView.createExpandView())
                    act.routeSearchView.search("DRIVE")
                }
                try {
                    UiHelper.logDebug("[cpdv] getcarparkdetail2 it: " + result)
                    // Any response containing the substring "error_code" skips parsing and opens
                    // the route search without checking previousView.
                    if (result.indexOf("error_code") == -1) {
                        var jArr: JSONArray? = null
                        // Same API 31 split as in case 5.
                        if (Build.VERSION.SDK_INT >= 31) {
                            jArr = JSONArray(result)
                        }
                        else {
                            jArr = JSONArray(result.replace("\\", ""))
                        }
                        // Only the first element's run_in_out list is used. An empty array leaves
                        // the coordinates unchanged but still opens the route search.
                        if (jArr.toString() != "[]" && jArr.length() > 0) {
                            val runInOutArr = jArr.getJSONObject(0).getJSONArray("run_in_out")
                            if (this.fromView == "From") {
                                if (runInOutArr.length() > 0) {
                                    val len2 = runInOutArr.length()
                                    for (j in 0..<len2) {
                                        // For the start point, entries of type "2" or "3" match.
                                        // Each match overwrites the previous one, so the last
                                        // matching entry wins. For example, a type "2" entry at A
                                        // followed by a type "3" entry at B leaves the start at B.
                                        if (runInOutArr.getJSONObject(j).getString("type") == "2") {
                                            act.fromLatitude = runInOutArr.getJSONObject(j).getDouble("lat")
                                            act.fromLongitude = runInOutArr.getJSONObject(j).getDouble("lon")
                                        }
                                        else if (runInOutArr.getJSONObject(j).getString("type") == "3") {
                                            act.fromLatitude = runInOutArr.getJSONObject(j).getDouble("lat")
                                            act.fromLongitude = runInOutArr.getJSONObject(j).getDouble("lon")
                                        }
                                    }
                                }
                            }
                            // To
                            else if (this.fromView == "To") {
                                if (runInOutArr.length() > 0) {
                                    val len2 = runInOutArr.length()
                                    for (j in 0..<len2) {
                                        // For the destination, entries of type "1" or "3" match,
                                        // and again the last match wins.
                                        if (runInOutArr.getJSONObject(j).getString("type") == "1") {
                                            act.toLatitude = runInOutArr.getJSONObject(j).getDouble("lat")
                                            act.toLongitude = runInOutArr.getJSONObject(j).getDouble("lon")
                                        }
                                        else if (runInOutArr.getJSONObject(j).getString("type") == "3") {
                                            act.toLatitude = runInOutArr.getJSONObject(j).getDouble("lat")
                                            act.toLongitude = runInOutArr.getJSONObject(j).getDouble("lon")
                                        }
                                    }
                                }
                            }
                        }
                        // Reached whether or not coordinates were found, so the search opens with
                        // whatever start and end the activity already holds.
                        openRouteSearch(act.isRouteSearchViewInitialized(), true)
                    }
                    else {
                        openRouteSearch(act.isRouteSearchViewInitialized(), false)
                    }
                } catch (JsonEx: JSONException) {
                    // A JSON error is only logged, and the route search view is not opened.
                    Helpers.logJsonException("Exception = ", JsonEx)
                }
            }

            19 -> {
                val throwable = response as Throwable
                (this.fromView as CallbackScheduler).handler.removeCallbacks(this.routeSearchView as app.tasks.TaskRunnable)
            }

            20 -> {
                val result = response as Throwable
                // Does nothing when fromView is Sentinel.UNSET; any other value makes this
                // callback throw NullPointerException.
                if (this.fromView != Sentinel.UNSET) {
                    throw NullPointerException()
                }
            }

            21 -> {
                val responseData = response as String
                try {
                    // The same parsing as case 10, except that the result goes to HtmlLoader,
                    // errors are recorded under the CrossHarbourTunnel key, and the callback may
                    // be null.
                    if (Main.flagY4) {
                        val jsonObj = JSONObject(responseData)
                        val html = jsonObj.getString("html")
                        val htmlReplace = jsonObj.getJSONObject("htmlReplace")
                        UiHelper.logDebug("Cross Harbour Dialog html replacemenet" + htmlReplace)
                        HtmlLoader.crossHarbourTunnelToll = UiHelper.replaceThemeKeys(html, htmlReplace)
                    }
                    else {
                        val jsonArray = JSONArray(responseData)
                        HtmlLoader.crossHarbourTunnelToll = jsonArray.toString()
                    }
                    UiHelper.logDebug("Tunnel ID: " + this.fromView as String)
                    UiHelper.logDebug("crossHarbourTunnelToll: " + HtmlLoader.crossHarbourTunnelToll)
                    val callback = this.routeSearchView as Function0<*>?
                    callback?.invoke()
                } catch (JsonEx: JSONException) {
                    UiHelper.logDebug(JsonEx.toString())
                    UiHelper.logDebug(responseData)
                    Main.trafficTypeDefaults["CrossHarbourTunnel"] = 2
                } catch (TimeoutEx: TimeoutException) {
                    UiHelper.logDebug(TimeoutEx.toString())
                    UiHelper.logDebug(responseData)
                    Main.trafficTypeDefaults["CrossHarbourTunnel"] = 1
                }
            }

            22 -> {
                val crashlytics = response as CrashlyticsKeys
                this.fromView as SearchFieldView
                val transportInfo = this.fromView.parent
                // The crash keys record the parent's fromView, the mode string held in
                // routeSearchView and whether the ROUTE_TT1 table exists.
                crashlytics.setString("parent_fromView", transportInfo.fromView)
                crashlytics.setString("kMode", this.routeSearchView as String)
                // The !! throws NullPointerException when the transport database has not been
                // opened.
                crashlytics.setBoolean("is_ROUTE_TT1_exist", UiHelper.tableExists("ROUTE_TT1", Main.transportDatabase!!))
            }

            23 -> {
                val jArr = response as JSONArray
                val len1 = jArr.length()
                val stop = this.routeSearchView as RouteStopEta
                val routeDetailView = this.fromView as RouteDetailView
                // An empty array, or a first object carrying IT_IS_NULL, is treated as no
                // connection for the requested stop.
                if (len1 == 0 || jArr.getJSONObject(0).has("IT_IS_NULL")) {
                    // only the first stop with the same name is marked
                    val stopIterator = routeDetailView.routeListData.iterator()
                    while (stopIterator.hasNext()) {
                        val elem = stopIterator.next()!!
                        if (elem.stopName == stop.stopName) {
                            // The matched entry is unchecked and shows the no-connection remark.
                            // The refresh in mode 2 runs on the UI thread, and only when an
                            // adapter exists.
                            elem.checked = false
                            val noConnection = routeDetailView.activity.getString(R.string.remark_display_no_connection)
                            elem.remark = noConnection
                            if (routeDetailView.routeDetailAdapter != null) {
                                val rFrag = RouteRefreshRunnable(routeDetailView, 2)
                                routeDetailView.activity.runOnUiThread(rFrag)
                            }
                            break
                        }
                    }
                } else {
                    UiHelper.logDebug("Eta RES >>>> routeDetailView: " + jArr)
                    val zeroStr = EtaFormatter.ZERO
                    // The map is keyed by the Triple of sort key, direction and route sequence,
                    // the same key built from each list entry below.
                    val etaHashMap = EtaFormatter.buildEtaMap(routeDetailView.activity, jArr, true)
                    UiHelper.logDebug("Eta RES >>>> etaHashMap:" + etaHashMap)
                    val stopIterator = routeDetailView.routeListData.iterator()
                    while (stopIterator.hasNext()) {
                        var it = stopIterator.next()!!
                        // Entries without a key in the map keep their old remark.
                        if (etaHashMap.containsKey(Triple(it.sortKey, it.direction, it.routeSeq))) {
                            UiHelper.logDebug("eta>>>>> it:" + jArr + "|etaHashMap:" + etaHashMap)
                            val etaArr: JSONArray
                            val etaTxt: String
                            // Later steps may overwrite this remark. If the first ETA_DATA slot is
                            // null, the remark becomes "noETA", and a non-empty REMARK_DISPLAY
                            // then replaces whatever was set.
                            it.remark = etaHashMap.get(Triple(it.sortKey, it.direction, it.routeSeq)).toString()
                            // ETA_DATA and REMARK_DISPLAY always come from the first response
                            // object, whichever list entry is being updated.
                            etaArr = jArr.getJSONObject(0).getJSONArray("ETA_DATA")
                            val remarkDisplay = jArr.getJSONObject(0).getString("REMARK_DISPLAY")
                            // display ETA
                            if (!etaArr.isNull(0)) {
                                if (etaArr.getJSONObject(0).getString("REMARK_ONLY") == "Y" && jArr.getJSONObject(0).getString("FR_STOP_ID") == stop.routeSeq.toString() && jArr.getJSONObject(0).getString("ROUTE_SEQ") == stop.stopSeq.toString()) {
                                    etaTxt = etaArr.getJSONObject(0).getString("REMARK")
                                }
                                else {
                                    if (etaArr.getJSONObject(0).getString("REMARK_ONLY") == "N") {
                                    }
                                }
                            }
                            else {
                                it.remark = "noETA"
                            }
                            if (remarkDisplay != "") {
                                it.remark = remarkDisplay
                            }
                        }
                    }
                    if (routeDetailView.routeDetailAdapter != null) {
                        // The whole list is redrawn, then scrolled back to the selected stop so
                        // the refresh does not move the user's place.
                        routeDetailView.routeDetailAdapter!!.notifyDataSetChanged()
                        (routeDetailView.routeDetailsLayout.routeDetailRecyclerView as RecyclerView).scrollToPosition(routeDetailView.selectedIndex)
                    }
                }
            }

            24 -> {
                val result = response as String
                val act = this.fromView as RouteDetailView
                try {
                    var routeLines: JSONArray? = null
                    // Same API 31 split as in case 5.
                    if (Build.VERSION.SDK_INT >= 31) {
                        routeLines = JSONArray(result)
                    } else {
                        routeLines = JSONArray(result.replace("\\", ""))
                    }
                    if (routeLines.length() > 0) {
                        UiHelper.logDebug("[route line] result: " + routeLines)
                        val lineColor = routeLines.getJSONObject(0).getString("LINE_COLOR")
                        // The alpha fraction is scaled to 0–255 and truncated. For example, 0.5 ×
                        // 255 = 127.5 gives 127, which is "7f", and 0.02 × 255 = 5.1 gives 5,
                        // which is "5" and is padded to "05".
                        val dColor = routeLines.getJSONObject(0).getDouble("LINE_ALPHA") * 255
                        var colorAlphaHex = Integer.toHexString(dColor.toInt())
                        if (colorAlphaHex.length == 1) {
                            colorAlphaHex = "0" + colorAlphaHex
                        } else if (colorAlphaHex.isEmpty()) {
                            colorAlphaHex = "00"
                        }
                        UiHelper.logDebug("[rdv] [line] colorAlphaHex: $dColor | $colorAlphaHex")
                        // The alpha is inserted after the '#', so "#FF0000" with alpha "7f"
                        // becomes "#7fFF0000", the AARRGGBB form that Color.parseColor accepts.
                        val lineRGB = lineColor.replace("#", "#" + colorAlphaHex)
                        val color = Color.parseColor(lineRGB)
                        // Each element of LINE_POINTS becomes its own polyline, all with the same
                        // colour and the route line's name.
                        val lineArr = routeLines.getJSONObject(0).getJSONArray("LINE_POINTS")
                        val len4 = lineArr.length()
                        for (j in 0..<len4) {
                            // This is the array we will use in the polyline
                            val xyArr = lineArr.getJSONObject(j).getJSONArray("XY")
                            val len5 = xyArr.length()
                            val newArr = ArrayList<LatLngPoint>()
                            for (k in 0..<len5) {
                                // Each XY pair is swapped: element 1 is passed as the point's
                                // first argument and element 0 as its second.
                                newArr.add(
                                    LatLngPoint(
                                        xyArr.getJSONArray(k).getDouble(1), xyArr.getJSONArray(k).getDouble(0)
                                    )
                                )
                            }

                            act.routeLine.addPolyline(
                                Polyline(color, act.routeLine.name, newArr)
                            )
                        }
                    }
                    // Runs even when the response array is empty, so the map always gets the route
                    // line and the callback always fires after a successful parse. A JSON error
                    // skips both.
                    act.map.addLineList(act.routeLine)
                    (this.routeSearchView as Function0<*>).invoke()
                } catch (JsonEx: JSONException) {
                    Helpers.logJsonException("Exception = ", JsonEx)
                }
            }

            25 -> {
                val mtrRoute = response as MtrRoute
                val act = (this.fromView as RouteViewHolder).activity as MainActivity
                // The MTR ETA view is created once per activity and then reused.
                if (!act.isMtrEtaViewReady()) {
                    act.mtrEtaView = MtrEtaView(act)
                }
                // The line code comes from the tapped route in response, and the route id from the
                // route held in routeSearchView.
                act.mtrEtaView.setup(mtrRoute.lineCode, (this.routeSearchView as MtrRoute).routeId, "", "MTRRouteView")
                MainActivity.Companion.showExpandView(act, act.mtrEtaView.getMtrEtaView())
            }

            26 -> {
                val throwable = response as Throwable?
                this.fromView as LiveTrafficView
                // Same one-minute retry after an error, on the live traffic view's handler.
                this.fromView.handler.postDelayed(this.routeSearchView as SwitchRunnable, 60000)
            }

            27 -> {
                val responseData = response as String
                this.fromView as KeywordSearchDialog
                try {
                    // The results are cached under the id in routeSearchView only after parsing
                    // succeeds, because a JSONException from parsing skips the save.
                    this.fromView.parseSearchResults(responseData)
                    val cacheId = this.routeSearchView as String
                    UiHelper.saveCacheFile(this.fromView.context, cacheId, responseData)
                } catch (JsonEx: JSONException) {
                    UiHelper.logDebug("Exception = "+JsonEx)
                }
            }

            28 -> {
                val responseData = response as ByteArray
                Helpers.appendAndLog(StringBuilder("[apa] download bitmap "), fromView as String)
                // fromView holds only the file name used in the log. Undecodable bytes leave the
                // image view unchanged.
                val b = BitmapFactory.decodeByteArray(responseData, 0, responseData.size)
                if (b != null) {
                    val imageView = this.routeSearchView as ImageView
                    imageView.setImageBitmap(b)
                }
            }

            else -> {
                // Every selector value not matched above ends here, where the response is the text
                // of the push-token upload.
                val result = response as String
                UiHelper.logDebug("setMyTraffic output $result")
                // Every result except "TIMEOUT" and "NoConnection" stores the upload time as
                // "yyyy-MM-dd HH:mm" and the current language. An empty result is stored too.
                when (result) {
                    "TIMEOUT" -> {}
                    "NoConnection" -> {}
                    else -> {
                        val ts = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
                        val act = fromView as Context
                        UiHelper.setSharedPreferencesString(act, "pushTokenUploadTime", ts)
                        UiHelper.setSharedPreferencesString(act, "pushTokenUploadLang", Main.languageCode)
                    }
                }
                val callback = this.routeSearchView as Function1<Any?, Any?>?
                if (callback != null) {
                    // The callback gets false for an empty result, "TIMEOUT" or "NoConnection",
                    // and true for anything else. An empty result therefore stores the timestamp
                    // but reports false.
                    when (result) {
                        "" -> {
                            callback.invoke(false)
                        }
                        "TIMEOUT" -> {
                            callback.invoke(false)
                        }
                        "NoConnection" -> {
                            callback.invoke(false)
                        }
                        else -> {
                            callback.invoke(true)
                        }
                    }
                }
                UiHelper.logDebug("setMyTraffic res >>>> $result")
                UiHelper.logTiming(4, "enableToken 9 callback")
            }
        }
        // Every case except 16 ends here, so callers receive Unit.
        return Unit
    }
}
