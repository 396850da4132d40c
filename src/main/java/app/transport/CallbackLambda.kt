// Branch 3 reaches kotlinx.coroutines' internal undelivered-element call.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.transport

import android.app.AlertDialog
import android.location.LocationManager
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui2.TaskRunnable
import app.ui2.SearchResultP2pAdapter
import http.HttpRequestInfo
import app.map.marker.MapViewport
import app.routesearch.RouteResultCallback
import app.routesearch.RouteSearchPanel
import app.util2.CallbackHandler
import app.util2.DialogClickListener2
import app.util2.Helpers
import app.util2.RunActionCoroutine
import app.util2.UiHelper
import app.util2.UpdateCheckRunnable
import app.wayfinder.WayFinderController
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.map.MwyMapView
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback shared by several screens; [branch] selects which handler runs on [invoke].
 */
class CallbackLambda(
    val context: Any?,
    val value: Any?,
    val extra: Any?,
    val branch: Int
) : Function1<Any?, Unit> {

    /**
     * Wires branch 7: the activity becomes context, debugKey becomes value (only logged), and
     * callback becomes extra, which is called with false after a parsed response and with true on
     * any failure.
     */
    constructor(activity: MainActivity, debugKey: String, callback: Function1<Boolean, Unit>) : this(activity, debugKey, callback, 7)

    /**
     * Wires branch 2 with the arguments swapped into place: direction goes to value and viewport
     * to extra, matching the casts in that branch.
     */
    constructor(mapView: MwyMapView, viewport: MapViewport, direction: String) : this(mapView, direction, viewport, 2)

    /**
     * Wires branch 6: activity becomes context, msg becomes value (only logged), and
     * callbackActivity becomes extra, which is later passed as the first argument of
     * requestBaseUrl.
     */
    constructor(msg: String, activity: MainActivity, callbackActivity: MainActivity) : this(activity, msg, callbackActivity, 6)

    /**
     * p1's type depends on the branch: Boolean for 0 and 6, HttpRequestInfo for 1, String for 5, 7
     * and the route-search default, and it is ignored by 2, 3 and 4; a mismatched cast throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?) {
        when (branch) {
            0 -> {
                val enabled = p1 as Boolean
                UiHelper.log("[location service] $enabled")
                // Updates are requested only when the flag is true; false just logs. Per the
                // Android API, 10000 is the minimum time in milliseconds and 10 the minimum
                // distance in metres between updates, with value naming the provider.
                if (enabled) {
                    val service = value as String
                    val locationManager = context as LocationManager
                    val listener = extra as TransportView
                    locationManager.requestLocationUpdates(service, 10000, 10.toFloat(), listener.locationListener)
                }
            }
            1 -> {
                val response = p1 as HttpRequestInfo
                UiHelper.log("${response.url()} was interrupted and cancelled")
                val tilePath = value as String
                val tempFile = extra as File
                val mapView = context as MwyMapView
                val tileInfo = Pair(tilePath, tempFile)
                // Both the (path, file) pair and the bare path are dropped from the map view's
                // download bookkeeping, so neither list keeps an entry for the interrupted tile.
                mapView.updateDownloadFiles("remove", tileInfo)
                mapView.updateDownloadPaths("remove", tilePath)
            }
            2 -> {
                val direction = value as String
                val viewport = extra as MapViewport
                val mapView = context as MwyMapView
                mapView.loadTiles(viewport, direction)
            }
            3 -> {
                // context is called as the undelivered-element handler with value; the library
                // call returns the exception that handler threw, wrapped, or null when it finished
                // normally.
                val kotlinCoroutinesContinuation = (context as Function1<Any?, Unit>).callUndeliveredElementCatchingException(value, null)
                if (kotlinCoroutinesContinuation != null) {
                    // A handler failure is routed through handleCoroutineException with the
                    // context held in extra, so it reaches that context's exception handling
                    // rather than propagating out of invoke.
                    @OptIn(InternalCoroutinesApi::class)
                    handleCoroutineException(extra as CoroutineContext, kotlinCoroutinesContinuation)
                }
            }
            4 -> {
                val handler = value as Handler
                val updateCheck = extra as UpdateCheckRunnable
                // The handler and update-check runnable are wrapped in one task, which is then
                // launched in the activity's coroutine scope, so its lifetime is tied to that
                // scope.
                val task = androidx.window.layout.CallbackTask(9, handler, updateCheck)
                val autoServiceDestroyTimeMs = context as MainActivity
                autoServiceDestroyTimeMs.activityScope.launch { RunActionCoroutine(task) }
            }
            5 -> {
                val activity = context as MainActivity
                val it = p1 as String
                val deeplink = value as String
                try {
                    val jsonObj = JSONObject(it)
                    val languageCode = Main.languageCode
                    // The name key follows Main.languageCode: "TC" selects "ocname", "EN" selects
                    // "oename", and any other code, including an unset one, selects "osname".
                    val oLat = if (languageCode == "TC") {
                        "ocname"
                    } else if (languageCode == "EN") {
                        "oename"
                    } else {
                        "osname"
                    }
                    // Every JSON read happens before any activity field is written, so a missing
                    // key throws JSONException and leaves the activity's deeplink and origin
                    // fields untouched.
                    val oName = jsonObj.getString(oLat)
                    val oLon = jsonObj.getDouble("olat")
                    val olng = jsonObj.getDouble("olng")
                    jsonObj.getDouble("olat")
                    jsonObj.getDouble("olng")
                    jsonObj.getString(oLat)
                    activity.deeplinkId = deeplink
                    activity.deeplinkLat = jsonObj.getDouble("olat")
                    activity.deeplinkLng = jsonObj.getDouble("olng")
                    activity.setOriginName(oName)
                    activity.originLat = oLon
                    activity.originLng = olng
                    // The controller is created lazily here, and this must come before the
                    // getWayFinder() calls below, which assume it exists.
                    if (!activity.isWayFinderInitialized()) {
                        activity.wayFinderController = WayFinderController(activity)
                    }
                    // The steps run in order: open the finder with extra as its argument, show its
                    // view as a page, show the deeplink page for this id, then refresh.
                    activity.getWayFinder().open("deeplink", extra as String)
                    activity.showPage(activity.getWayFinder().getWayFinderView(), "WayFinderView", "", false)
                    activity.getWayFinder().showDeepLinkPage(deeplink)
                    activity.getWayFinder().refresh()
                } catch (e: JSONException) {
                    Helpers.logException("Exception = ", e)
                }
            }
            6 -> {
                val b = p1 as Boolean
                // Only a true flag triggers the retry; false does nothing.
                if (b) {
                    val responseBaseUrl = value as String
                    UiHelper.log("BASEURL $responseBaseUrl ERROR")
                    val baseUrl = "https://app-links.example/"
                    val fallbackActivity = extra as MainActivity
                    val mainActivity = context as MainActivity
                    // The request is re-issued against a fixed fallback address, with
                    // booleanHandler receiving the outcome instead of this callback.
                    mainActivity.requestBaseUrl(fallbackActivity, baseUrl, CallbackHandler.booleanHandler)
                }
            }
            7 -> {
                val responseBaseUrl = p1 as String
                val finish = extra as Function1<Boolean, Unit>
                // An empty body or one rejected by isValidResponse skips parsing and reports
                // failure via finish(true).
                if (responseBaseUrl.length > 0 && UiHelper.isValidResponse(responseBaseUrl)) {
                    try {
                        val activity = context as MainActivity
                        UiHelper.log("[getAppBaseUrl] it: $value $responseBaseUrl")
                        val response = JSONObject(responseBaseUrl)
                        val baseUrl = response.getString("baseUrl") + "/"
                        val adUrl = response.getString("adUrl") + "/"
                        val adImgUrl = response.getString("adImgUrl") + "/"
                        val deeplinkUrl = response.getString("deeplinkUrl") + "/"
                        val webDashBoardUrl = response.getString("locLogUrl") + "/"
                        val qmUrl = response.getString("locLogUrl") + "/"
                        val mapUrl = response.getString("mapUrl") + "/"
                        // An empty baseUrl becomes "/", and a JSON null reads back as "null/".
                        // Either one skips storing all seven URLs, but finish(false) is still
                        // called below.
                        if (!(baseUrl == "/" || baseUrl == "null/")) {
                            Main.hkeServerUrl = baseUrl
                            Main.productionUrl = baseUrl
                            Main.productionUrlAlt = baseUrl
                            Main.productionUrlB = baseUrl
                            Main.productionUrlC = baseUrl
                            Main.stagingApiUrl = qmUrl
                            Main.stagingWebUrl = adUrl
                            Main.stagingUrlAlt = adImgUrl
                            Main.testingUrl = webDashBoardUrl
                            Main.deeplinkUrl = deeplinkUrl
                            Main.stagingUrlE = mapUrl
                            UiHelper.savePreference(activity, "BaseUrl", baseUrl)
                            UiHelper.savePreference(activity, "adUrl", adUrl)
                            UiHelper.savePreference(activity, "adImgUrl", adImgUrl)
                            UiHelper.savePreference(activity, "deeplinkUrl", deeplinkUrl)
                            UiHelper.savePreference(activity, "locLogUrl", webDashBoardUrl)
                            UiHelper.savePreference(activity, "pushUrl", qmUrl)
                            UiHelper.savePreference(activity, "mapUrl", mapUrl)
                        }
                        // stagingUrl is optional and is handled independently of the baseUrl
                        // guard, so it is stored even when the other URLs are skipped.
                        if (response.has("stagingUrl")) {
                            val stagingUrl = response.getString("stagingUrl") + "/"
                            Main.stagingUrlD = stagingUrl
                            UiHelper.savePreference(activity, "stagingUrl", stagingUrl)
                        }
                        finish(false)
                    } catch (e: JSONException) {
                        Helpers.logException("Exception = ", e)
                        finish(true)
                    }
                } else {
                    finish(true)
                }
            }
            else -> {
                val it = p1 as String
                val fragment = context as RouteSearchPanel
                val activity = fragment.activity
                val binding = fragment.binding
                try {
                    // The trimmed query is recorded before the mode dispatch, so it is saved even
                    // when parsing later fails.
                    fragment.lastQuery = it.trim()

                    // currentMode selects bus (0), drive (1), walk (2) or cycling (3). Any other
                    // mode does nothing beyond clearing isSearching.
                    when (fragment.currentMode) {
                        0 -> {
                            // The route JSON from value is stored even when the result text is
                            // blank, while the adapter and list are rebuilt only for a non-blank
                            // result.
                            fragment.busRouteJson = value as JSONObject
                            UiHelper.log("[loading dialog] call back: ${it.trim()}")
                            if (it.trim().length > 0) {
                                fragment.handleRideResult(it.trim())
                                val ziel = fragment.busResultItems
                                val runnable = RouteResultCallback(fragment, 0)
                                fragment.rideRouteAdapter = SearchResultP2pAdapter(activity, ziel, runnable)
                                // The ETA cache is reset and the activity's existing refresh tasks
                                // are cleared before the new task is registered, so tasks from an
                                // earlier adapter do not keep running alongside the new one.
                                fragment.getRideRouteAdapter().resetEtaCache()
                                val adapter = fragment.getRideRouteAdapter()
                                val adapterActivity = adapter.context
                                adapterActivity.clearRefreshTasks()
                                // run once now and keep it so the activity can repeat it
                                val refreshTask = TaskRunnable(1, adapter)
                                refreshTask.run()
                                adapterActivity.refreshTasks.add(refreshTask)
                                binding.listThree.setAdapter(fragment.getRideRouteAdapter())
                                binding.listThree.setLayoutManager(LinearLayoutManager(activity, 1, false))
                                activity.getRouteSearchView().showExpandView()
                            }
                        }
                        1 -> {
                            // showDriveResult reports whether a drive route was found, and the
                            // loading dialog is dismissed in both cases.
                            val hasDrive = fragment.showDriveResult(it.trim())
                            activity.loadingDialog.dismiss()
                            if (!hasDrive) {
                                activity.getRouteSearchView().driveNoResult = true
                                activity.getRouteSearchView().setRouteMenu("DRIVE_NO_RESULT")
                            } else {
                                // The header height adds a font-scaled row when rowSixteen is
                                // visible. For example, density 2 and fontAdjust 1.5 give 20*2*1.5
                                // + 200*2 = 460 px and a map padding of 230; when the row is
                                // hidden the result is 400 px and 200.
                                if (binding.rowSixteen.visibility == View.VISIBLE) {
                                    binding.rowEleven.layoutParams.height = (20 * fragment.density * Main.fontAdjust + 200 * fragment.density).toInt()
                                } else {
                                    binding.rowEleven.layoutParams.height = (200f * fragment.density).toInt()
                                }
                                activity.getRouteSearchView().mMapPadding = (binding.rowEleven.layoutParams.height / fragment.density).toInt()
                                activity.getRouteSearchView().setRouteMenu("DRIVE")
                                UiHelper.log("GO ROUTE SEARCH DRIVE HEADER HEIGHT = 0 || " + fragment.selectedIndex + " ||")
                                activity.getRouteSearchView().driveNoResult = false
                            }
                        }
                        2 -> {
                            // The short-circuit means the body is parsed for "error" only when
                            // alternative routes exist; non-JSON text then throws JSONException,
                            // which the catch handles.
                            if (fragment.alternativeRoutes.size > 0 && JSONObject(it.trim()).has("error")) {
                                // The routes listed in extra are removed from the alternatives
                                // before the error is shown.
                                fragment.alternativeRoutes.removeAll(extra as ArrayList<String>)
                                activity.loadingDialog.dismiss()
                                // The dialog is shown only when the activity is neither finishing
                                // nor destroyed, since building it on a dead activity would fail.
                                if (!activity.isFinishing && !activity.isDestroyed) {
                                    val builder = AlertDialog.Builder(activity)
                                    val str = JSONObject(it.trim()).getString("error")
                                    val button = builder.setMessage(str)
                                        .setPositiveButton(R.string.general_close, DialogClickListener2(1))
                                        .show().getButton(-1)
                                    button?.setTextColor(UiHelper.getThemeColor(activity, "COLOR_TD_BTN_BRAND_SEC"))
                                }
                            } else {
                                // Drive and border lines are cleared before parsing, so the walk
                                // result is not drawn over an earlier route.
                                fragment.driveLines.clear()
                                fragment.borderLines.clear()
                                val hasResult = fragment.parseWalkRoute(it.trim())
                                activity.loadingDialog.dismiss()
                                if (hasResult) {
                                    // walkingTime adds a fixed 40 to several panel counters. For
                                    // example, lastSelectedTab 3, endLineIndex 2, offRouteLayer 0
                                    // and retryCount 1 give 3 + (40+2+0+1) = 46.
                                    activity.getRouteSearchView().walkingTime = fragment.lastSelectedTab + (40 + fragment.endLineIndex + fragment.offRouteLayer + fragment.retryCount)
                                    activity.getRouteSearchView().setRouteMenu("WALKING")
                                    UiHelper.log("GO ROUTE SEARCH WALKING HEADER HEIGHT = ${fragment.lastSelectedTab} || ${fragment.endLineIndex}")
                                    activity.getRouteSearchView().walkingNoResult = false
                                } else {
                                    activity.getRouteSearchView().walkingNoResult = true
                                    activity.getRouteSearchView().setRouteMenu("WALKING_NO_RESULT")
                                }
                            }
                        }
                        3 -> {
                            RouteSearchPanel.showCyclingRoute(fragment, it.trim())
                            activity.loadingDialog.dismiss()
                        }
                    }
                    // Reached only when no JSONException was thrown; the catch dismisses both
                    // dialogs and also clears isSearching.
                    fragment.isSearching = false
                } catch (e: JSONException) {
                    Helpers.logException("Exception = ", e)
                    fragment.isSearching = false
                    activity.loadingDialog.dismiss()
                    activity.secondaryLoadingDialog.dismiss()
                }
            }
        }
    }
}
