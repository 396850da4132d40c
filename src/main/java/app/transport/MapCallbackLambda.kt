/*
 * Holds one two-argument callback whose behaviour is fixed at construction by an integer kind,
 * with target and value carrying whatever that kind needs. For nearby stops, the callback adds
 * each returned overlay to the view's map and then forwards the stops. For HTTP results, it posts
 * a deferred task onto the request's callback executor. For redirects, it builds and sends a
 * follow-up request and passes the outcome to the next handler in value. Any other kind treats the
 * arguments as a clicked marker type and its markers on a route search panel. The unchecked casts
 * in invoke work only if target and value were stored with the types that kind expects.
 */
package app.transport

import app.bookmark2.SwitchRunnable
import app.bootstrap.DeferredTask
import app.carpark3.CarparkDetailsView
import app.ui.SpecialEffectsUtils
import app.map.marker.Marker
import app.map.marker.Overlay
import app.map.overlays.MapLayerController
import app.marker.HtmlLoader
import http.ConfigValue
import http.HttpMethod
import http.HttpRequestInfo
import http.HttpResponse
import http.RequestError
import request.RequestHolder
import app.routesearch.RouteSearchPanel
import app.routesearch.TollDialogLambda
import app.toll.TunnelTollStore
import app.tunnel.ActionRunnable
import app.ui3.GeneralDialogBuilder
import webdialog.GeneralWebViewDialog
import app.ui3.ParkNRideDialog
import app.util2.UiHelper
import webcast.ResponseHandler
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.view.webview.CarParkWebController
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

/**
 * Two-argument callback shared by several call sites; [kind] selects the behaviour:
 * 0 = nearby stops loaded, 1 = response handed to the callback executor,
 * 2 = redirect following, anything else = marker click on the route search panel.
 */
class MapCallbackLambda(
    val kind: Int,
    val target: Any?,
    val value: Any?,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * Kind 0: target is the stop-list callback and value is the TransportView whose map receives
     * the overlays.
     */
    constructor(callback: (List<*>) -> Unit, view: TransportView) : this(0, callback, view)

    /**
     * Kind 1: target holds the handler and value holds the RequestHolder whose execution options
     * supply the executor.
     */
    constructor(request: RequestHolder, handler: Function3<*, *, *, *>) : this(1, handler, request)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                // Here p1 carries the nearby stops and p2 the marker overlays built for them.
                val nearbyStops = p1 as List<*>
                val markerLists = p2 as List<Overlay>
                val view = value as TransportView
                // Each overlay is added and its layer type switched visible before the stops are
                // forwarded, so the markers are on the map when the callback runs.
                for (overlay in markerLists) {
                    view.map.addMarkerList(overlay)
                    view.map.setLayerVisible(overlay.type, true)
                }
                (target as (List<*>) -> Unit).invoke(nearbyStops)
                return Unit
            }
            1 -> {
                val error = p1 as RequestError
                val response = p2 as HttpResponse
                val options = (value as RequestHolder).getExecutionOptions()
                // The deferred task wraps this callback together with the response and error; the
                // handler in target is not called directly in this branch.
                val task = DeferredTask(this, response, error, 4)
                // Running through callbackExecutor moves the follow-up work off the calling thread
                // onto whatever executor the request was configured with.
                options.callbackExecutor.execute(SwitchRunnable(task))
                return Unit
            }
            2 -> {
                val request = p1 as HttpRequestInfo
                val response = p2 as HttpResponse
                val next = value as Function2<HttpRequestInfo, HttpResponse, Any?>
                // Follow 3xx redirects
                if (response.statusCode / 100 == 3) {
                    val headers = response.headers
                    // Header values are collections: Location is preferred and Content-Location is
                    // the fallback, and only the last value is used.
                    var location: Collection<*> = headers["Location"].orEmpty()
                    if (location.isEmpty()) {
                        location = headers["Content-Location"].orEmpty()
                    }
                    val lastItem = location.lastOrNull() as String?
                    if (lastItem != null && lastItem.length != 0) {
                        // The query is cut off only to test whether the URL is absolute; the full
                        // string, query included, is used to build the new URL.
                        val url = lastItem.split('?').first()
                        // A relative value is resolved against the original URL, so "/next?a=1"
                        // becomes the original scheme and host with that path and query.
                        val newUrl = if (URI(url).isAbsolute) URL(lastItem) else URL(request.url(), lastItem)
                        // 301, 302 and 303 switch the method to GET; any other status keeps the
                        // original method.
                        val method = if (listOf(HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_SEE_OTHER).contains(response.statusCode))
                            HttpMethod.GET
                        else
                            request.httpMethod()
                        // The follow-up request is created through the ConfigValue stored as the
                        // target of the ResponseHandler in target.
                        val manager = (target as ResponseHandler).target as ConfigValue
                        // All of the original request's headers are copied onto the follow-up
                        // request.
                        val tempRequest = manager.request(method, newUrl.toString()).header(request.headers)
                        // Authorization is removed only when the redirect changes host; a redirect
                        // to another path on the same host keeps it.
                        if (newUrl.host != request.url().host) {
                            tempRequest.headers.remove("Authorization")
                        }

                        // The original request's upload and download progress handlers are carried
                        // over, so progress keeps reporting across the redirect.
                        val withProgress = tempRequest
                            .requestProgress(request.executionOptions.requestProgress)
                            .responseProgress(request.executionOptions.responseProgress)

                        // The body is copied only when the method is unchanged and the body is
                        // non-empty (a byte body is never used up by sending it).
                        val finalRequest =
                            if (method == request.httpMethod() && !request.body().isEmpty())
                                withProgress.body(request.body())
                            else
                                withProgress

                        // Only the first element of send's result is used, and next receives the
                        // original request paired with the redirected response.
                        return next.invoke(request, finalRequest.send().first) as HttpResponse
                    }
                    // A 3xx response without a usable location value is passed through unchanged.
                    return next.invoke(request, response) as HttpResponse
                }
                // Responses outside the 3xx range skip redirect handling entirely.
                return next.invoke(request, response) as HttpResponse
            }
            else -> {
                // In this branch p1 is the marker type string and p2 the clicked markers; only the
                // first marker is ever read, so an empty list throws.
                val type = p1 as String
                val markers = p2 as List<Marker>
                val panel = target as RouteSearchPanel
                when (type) {
                    "crossHarbourTunnelToll" -> {
                        UiHelper.logDebug("[cht toll] MARKER CLICK ON TOLL = $markers")
                        // Toll data is keyed by the marker id plus the suffixes "name" and "eta";
                        // a missing key makes !! throw.
                        val id = panel.crossHarbourTollInfo[markers[0].id]!!
                        val name = panel.crossHarbourTollInfo[markers[0].id + "name"]!!
                        val eta = panel.crossHarbourTollInfo[markers[0].id + "eta"]!!
                        val onLoaded = TollDialogLambda(panel, name, eta, id, 1)
                        val activity = panel.activity
                        // The cached cross-harbour toll HTML in HtmlLoader is cleared before the
                        // new request is started.
                        HtmlLoader.crossHarbourTunnelToll = ""
                        val isGetHtml = if (Main.isGetHtml) "Y" else "N"
                        val request = JSONObject().put("lang", Main.languageCode).put("id", id)
                            .put("isGetHtml", isGetHtml)
                        // The request JSON carries language, toll id and the Y/N HTML flag, and it
                        // runs on a new thread together with the dialog callback.
                        Thread(ActionRunnable(4, activity, request, id, onLoaded)).start()
                    }
                    "roadToll" -> {
                        UiHelper.logDebug("MARKER CLICK ON TOLL =$markers ")
                        val id = panel.roadTollInfo[markers[0].id]!!
                        val name = panel.roadTollInfo[markers[0].id + "name"]!!
                        val eta = panel.roadTollInfo[markers[0].id + "eta"]!!
                        val onLoaded = TollDialogLambda(panel, name, eta, id, 0)
                        val activity = panel.activity
                        // This branch clears TunnelTollStore's crossHarbourTunnelToll, not the
                        // HtmlLoader field cleared above, and it starts its thread with the
                        // four-argument ActionRunnable.
                        TunnelTollStore.crossHarbourTunnelToll = ""
                        val isGetHtml = if (Main.isGetHtml) "Y" else "N"
                        val request = JSONObject().put("lang", Main.languageCode).put("id", id)
                            .put("isGetHtml", isGetHtml)
                        Thread(ActionRunnable(activity, request, id, onLoaded)).start()
                    }
                    "pnr" -> {
                        // Park-and-ride info is stored as a JSON string and parsed here.
                        val info = panel.parkNRideInfo[markers[0].id]!!
                        ParkNRideDialog(panel.activity).createDialog(JSONObject(info)).show()
                    }
                    "toll" -> {
                        UiHelper.logDebug("MARKER CLICK ON TOLL =$markers ")
                        // The toll dialog needs the name, eta and html entries; value must be a
                        // String here, or the cast passes it would fail.
                        val name = panel.tollInfo[markers[0].id + "name"]!!
                        val eta = panel.tollInfo[markers[0].id + "eta"]!!
                        val html = panel.tollInfo[markers[0].id + "html"]!!
                        GeneralWebViewDialog.createDialog(GeneralWebViewDialog(panel.activity), name, "TOLLS", value as String, eta, "", html)
                            .show()
                    }
                    "warning" -> {
                        UiHelper.logDebug("MARKER CLICK ON RESTRICTION =$markers")
                        // Warning marker ids are parsed as integer indexes into restrictions, so a
                        // non-numeric id throws NumberFormatException.
                        val index = markers[0].id.toInt()
                        SpecialEffectsUtils.logConcat("CLICK ON MARKER", markers[0].id)
                        val restriction = panel.restrictions[index]!!
                        val restrictionType = restriction.getString("type")
                        val desc = restriction.getString("desc")
                        val activity = panel.activity
                        // An unrecognised restriction type produces an empty dialog title while
                        // the description is still shown.
                        val title = when (restrictionType) {
                            "permit" -> activity.getString(R.string.route_search_drive_permit)
                            "ped" -> activity.getString(R.string.route_search_drive_pedestrian)
                            "turnR" -> activity.getString(R.string.route_search_drive_turn_restrict)
                            "vehicleP" -> activity.getString(R.string.route_search_drive_vehicle_prohibit)
                            "vehicleR" -> activity.getString(R.string.route_search_drive_vehicle_restrict)
                            else -> ""
                        }
                        GeneralDialogBuilder(activity).createDialog(39, title, 39, desc).show()
                    }
                    else -> {
                        val activity = panel.activity
                        // Every other marker type is delegated to MapLayerController, tagged
                        // "routeSearchContentViewNew" and anchored in the activity's content
                        // layout.
                        MapLayerController.onMarkerClick(
                            activity,
                            activity.binding.contentLayout,
                            type,
                            markers,
                            "routeSearchContentViewNew"
                        )
                        val main = panel.activity
                        // The carpark details view and web controller are created lazily, only if
                        // not yet initialised, after the click has been delegated.
                        if (!main.isCarparkDetailsViewInitialized()) {
                            main.carparkDetailsView = CarparkDetailsView(main)
                        }
                        if (!main.isCarParkWebControllerInitialized()) {
                            main.carParkWebController = CarParkWebController(main)
                        }
                    }
                }
                return Unit
            }
        }
    }
}
