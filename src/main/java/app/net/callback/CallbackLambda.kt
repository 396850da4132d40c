/*
 * Runs one of six response or progress handlers, chosen by `mode`, behind a single `Function1` so
 * it can be passed wherever a one-argument callback is expected. The four generic fields hold
 * different objects per mode, and each branch casts them back to what it needs. Modes 0 to 2 take
 * a response body string: they save car park vacancy texts for a widget, open the way finder from
 * an origin search result, or start nearby stop parsing in a coroutine. Mode 3 turns an HTTP
 * response into a `Success` or `Failure` and passes it to the request's callback executor. Modes 4
 * and above report response or request byte progress. Each branch ends by returning `Unit`.
 */
package app.net.callback

import androidx.window.layout.CallbackTask
import app.beacon.BeaconScanner
import app.bookmark2.SwitchRunnable
import app.bootstrap.DeferredTask
import app.nearby2.NearbyMarkers
import app.nearby2.NearbyStopParser
import app.util.ParcelUtils
import client.ProgressReporter
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.widget.NewAppWidgetConfigureActivity
import http.HttpRequestInfo
import http.HttpResponse
import http.NetworkClient
import request.RequestHolder
import result.Failure
import result.Success
import app.transport.model.TaxiStationMarker
import kotlinx.coroutines.launch
import app.util2.UiHelper
import java.io.Serializable
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.time.LocalTime
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Shared callback; `mode` selects which behaviour runs on invoke.
class CallbackLambda : Function1<Any?, Any?> {
    /**
     * Values 0 to 4 pick a branch; any other value runs the request-progress branch.
     */
    val mode: Int
    /**
     * Holds the widget configure activity (mode 0), `MainActivity` (1), the taxi marker list (2)
     * or the `RequestHolder` (3); the progress branches ignore it.
     */
    val target: Any?
    val value: Any?
    val key: Any?
    val extra: Any?

    constructor(target: Any?, value: Any?, key: Serializable?, extra: Any?, mode: Int) {
        this.mode = mode
        this.target = target
        this.value = value
        this.key = key
        this.extra = extra
    }

    /**
     * Fixes mode 2 and places each argument in the field that branch 2 casts it back from: text to
     * `value`, list to `target`, activity to `key`, callback to `extra`.
     */
    constructor(text: String?, list: ArrayList<*>?, activity: MainActivity?, onResult: Function2<*, *, *>?) {
        this.mode = 2
        this.value = text
        this.target = list
        this.key = activity
        this.extra = onResult
    }

    /**
     * Fixes mode 3; the holder goes in `target`, where branch 3 reads its execution options.
     */
    constructor(
        holder: RequestHolder?,
        request: HttpRequestInfo?,
        onSuccess: Function3<*, *, *, *>?,
        onFailure: Function3<*, *, *, *>?
    ) {
        this.mode = 3
        this.target = holder
        this.value = request
        this.key = onSuccess
        this.extra = onFailure
    }

    override fun invoke(input: Any?): Any? {
        when (mode) {
            0 -> {
                // Mode 0 expects `target` to be the widget configure activity, `value` the car
                // park id, `key` the latitude and `extra` the longitude.
                val result = input as String
                try {
                    // The no-result sentinel returns before anything is saved, so the widget's
                    // stored texts keep their earlier values.
                    if (result == "ERROR:No Result") {
                        return Unit
                    }
                } catch (e: JSONException) {
                    UiHelper.logDebug("result: $result, error: $e")
                }
                // Any other response is parsed as a JSON array; a body that does not parse is
                // logged and ignored.
                val array = try {
                    JSONArray(result)
                } catch (e: JSONException) {
                    UiHelper.logDebug("result: $result, error: $e")
                    return Unit
                }
                UiHelper.logDebug("result: $array")
                val lon = extra as String?
                val lat = key as String?
                val carParkId = value as String?
                val activity = target as NewAppWidgetConfigureActivity
                // Only the first array element is read. `getString` throws `JSONException` when a
                // key is absent, and this happens outside the parse `try`, so the exception
                // reaches the caller.
                if (array.length() > 0) {
                    val lastUpdateTime = array.getJSONObject(0).getString("last_update_time")
                    val markerColor = array.getJSONObject(0).getString("markerColor")
                    val markerText = array.getJSONObject(0).getString("markerText")
                    val vacancyTypeDesc = activity.getString(R.string.VACANCY_TYPE_P)
                    // Every value is stored under a fixed key for this widget's `appWidgetId`;
                    // `toString()` turns a null id, lat or lon into the text "null".
                    ParcelUtils.saveWidgetText(activity, carParkId.toString(), "carParkId", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, lastUpdateTime, "LastUpdateTime", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, markerColor, "MarkerColor", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, markerText, "MarkerText", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, "P", "VacancyType", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, vacancyTypeDesc, "VacancyType_Desc", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, lat.toString(), "lat", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, lon.toString(), "lon", activity.appWidgetId)
                } else {
                    // No vacancy data: store the current time and a "not available" text instead
                    val now = LocalTime.now().toString().substring(0, 8)
                    ParcelUtils.saveWidgetText(activity, carParkId.toString(), "carParkId", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, now, "LastUpdateTime", activity.appWidgetId)
                    // `MarkerColor` is written as empty; unlike the data branch, this branch does
                    // not rewrite `VacancyType`.
                    ParcelUtils.saveWidgetText(activity, "", "MarkerColor", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(
                        activity,
                        activity.getString(R.string.VACANCY_TYPE_P),
                        "VacancyType_Desc",
                        activity.appWidgetId
                    )
                    ParcelUtils.saveWidgetText(
                        activity,
                        activity.getString(R.string.WIDGET_PARKING_VACANCY_NOT_AVAL),
                        "MarkerText",
                        activity.appWidgetId
                    )
                    ParcelUtils.saveWidgetText(activity, lat.toString(), "lat", activity.appWidgetId)
                    ParcelUtils.saveWidgetText(activity, lon.toString(), "lon", activity.appWidgetId)
                }
            }
            1 -> {
                // Mode 1 expects `value` to be the user's query, `key` the beacon code and
                // `target` the `MainActivity`.
                val result = input as String
                val query = value as String
                val activity = target as MainActivity
                try {
                    val json = JSONObject(result)
                    // The value is discarded, but `getString` throws when `search_mode` is
                    // missing, which ends in the catch before any activity state is set.
                    json.getString("search_mode")
                    // The origin name field follows the app language: "TC" reads `ocname`, "EN"
                    // reads `oename` and any other language reads `osname`.
                    val name = if (Main.lang == "TC") {
                        "ocname"
                    } else if (Main.lang == "EN") {
                        "oename"
                    } else {
                        "osname"
                    }
                    val originName = json.getString(name)
                    val lat = json.getDouble("olat")
                    val lng = json.getDouble("olng")
                    json.getDouble("olat")
                    json.getDouble("olng")
                    json.getString(name)
                    // The origin and the start point both get the `olat`/`olng` pair. Clearing the
                    // selected place id and name drops any earlier selection.
                    activity.originQuery = query
                    activity.originLat = json.getDouble("olat")
                    activity.originLng = json.getDouble("olng")
                    activity.setOriginName(originName)
                    activity.startLat = lat
                    activity.startLng = lng
                    activity.selectedPlaceId = ""
                    activity.selectedPlaceName = ""
                    // A new scanner is created only when the current one is not ready, so a
                    // working scanner is kept.
                    if (!activity.isBeaconScannerReady()) {
                        activity.beaconScanner = BeaconScanner(activity)
                    }
                    // The way finder is opened with the beacon's code before its page is shown. The
                    // query is loaded afterwards, and the page refreshes last.
                    activity.getWayFinder().open("bluetooth", key as String)
                    activity.showPage(activity.getWayFinder().getWayFinderView(), "WayFinderView", "", false)
                    activity.getWayFinder().showDeepLinkPage(query)
                    activity.getWayFinder().refresh()
                } catch (e: JSONException) {
                    UiHelper.logDebug("Exception = $e")
                }
            }
            2 -> {
                // Mode 2 hands parsing to a coroutine in `NearbyMarkers.scope`, so `invoke` can
                // return before `onResult` has received the filled marker list.
                val result = input as String
                val scope = NearbyMarkers.scope
                val list = target as ArrayList<TaxiStationMarker>
                val onResult = extra as (ArrayList<TaxiStationMarker>, List<*>) -> Unit
                val text = value as String
                val activity = key as MainActivity
                scope.launch { NearbyStopParser(result, text, list, activity, onResult).parse() }
            }
            3 -> {
                val response = input as HttpResponse
                // The task is built from this callback and the response; its `invoke` produces the
                // body value that is wrapped below.
                val producer = CallbackTask(7, this, response)
                // Wrap the produced value, or the exception it threw, as a result
                val bodyResult = try {
                    Success(producer.invoke())
                } catch (e: Exception) {
                    Failure(e)
                }
                // The result and the raw response are passed to `DeferredTask` with this callback.
                // The task runs on the callback executor from the holder's execution options, not
                // directly in this call.
                val options = (target as RequestHolder).getExecutionOptions()
                val delivery = DeferredTask(this, bodyResult, response, 3)
                options.callbackExecutor.execute(SwitchRunnable(delivery))
            }
            4 -> {
                // Mode 4 gets the byte count so far. The total comes from the `ObjectRef`, whose
                // element can be set after this callback is built; when it is null, the byte count
                // is used as the total, so 500 bytes report as 500 of 500.
                val bytes = (input as Number).toLong()
                val client = value as NetworkClient
                val progress = client.getExecutionOptions().responseProgress
                val total = (key as Ref.ObjectRef<*>).element as Long?
                progress.onProgress(bytes, total ?: bytes)
                // The connection is held weakly, so it is null here once it has been collected.
                val connection = (extra as WeakReference<*>).get() as HttpURLConnection?
                ProgressReporter.report(client, connection)
            }
            else -> {
                // This branch reports request upload progress. Unlike mode 4, its total is a fixed
                // `Long` taken at construction, and the connection is held directly.
                val bytes = (input as Number).toLong()
                val client = value as NetworkClient
                val progress = client.getExecutionOptions().requestProgress
                val total = key as Long?
                progress.onProgress(bytes, total ?: bytes)
                val connection = extra as HttpURLConnection?
                ProgressReporter.report(client, connection)
            }
        }
        return Unit
    }
}
