/*
 * Posts a JSON request for one car park and, when a response arrives, stores the first result's
 * status fields against the widget id, then redraws that widget. Each field is saved under its own
 * key scoped by widgetId, which is how the widget later finds its data. An error sentinel, an
 * empty array or malformed JSON leave both the stored values and the widget unchanged.
 */
package app.net.callback

import android.appwidget.AppWidgetManager
import android.content.Context

import app.net.HttpRequest
import app.startup.WidgetUpdater
import app.util.ParcelUtils
import app.util2.UiHelper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CarParkRequestTask(private val url: String,
                         private val requestJson: JSONObject,
                         private val context: Context,
                         private val widgetId: Int,
                         private val carParkId: String,
                         private val latitude: String,
                         private val longitude: String,
                         private val appWidgetManager: AppWidgetManager) : Runnable {

    override fun run() {
        val httpRequest = HttpRequest(url)
        // The lambda receives the raw response body, or the sentinel string checked below.
        httpRequest.postJson(requestJson.toString(), { result: String ->
            try {
                if (result == "ERROR:No Result") {
                    UiHelper.logDebug("Error")
                } else {
                    val array = JSONArray(result)

                    UiHelper.log("result: $array")

                    // An empty array saves nothing and skips the redraw.
                    if (array.length() > 0) {
                        // All four fields are read before anything is saved, so a missing key
                        // throws here and nothing is written.
                        val lastUpdateTime = array.getJSONObject(0).getString("last_update_time")
                        val markerColor = array.getJSONObject(0).getString("markerColor")
                        val markerText = array.getJSONObject(0).getString("markerText")
                        val vacancyType = array.getJSONObject(0).getString("vacancy_type")

                        // carParkId, lat and lon come from the constructor, not from the response.
                        ParcelUtils.saveWidgetText(context, carParkId, "carParkId", widgetId)
                        ParcelUtils.saveWidgetText(context, lastUpdateTime, "LastUpdateTime", widgetId)
                        ParcelUtils.saveWidgetText(context, markerColor, "MarkerColor", widgetId)
                        ParcelUtils.saveWidgetText(context, markerText, "MarkerText", widgetId)
                        ParcelUtils.saveWidgetText(context, vacancyType, "VacancyType", widgetId)
                        ParcelUtils.saveWidgetText(context, latitude, "lat", widgetId)
                        ParcelUtils.saveWidgetText(context, longitude, "lon", widgetId)

                        // The redraw runs after every save so the widget reads the new values.
                        WidgetUpdater.updateAppWidget(context, appWidgetManager, widgetId)
                    }
                }
            } catch (e: JSONException) {
                // Malformed JSON or a missing key is only logged.
                UiHelper.log("result: $result, error: $e")
            }
        })
    }
}
