/*
 * A callback that handles search results for QuickSearchDialogs. Mode 0 parses a JSON string
 * response and passes either its error text or the first result's "v" field to
 * MainActivity.showPoiResult, then refreshes the search form labels. Any other mode treats the
 * data as a RouteStop and hands it to handleQuickSearchClick with an empty string.
 */
package app.ui3

import app.model2.RouteStop
import app.quicksearch.QuickSearchDialogs
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.MainActivity
import org.json.JSONException
import org.json.JSONObject

class SearchResultCallback(
    val owner: QuickSearchDialogs,
    val mode: Int,
) : kotlin.jvm.internal.Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(data: Any?) {
        when (mode) {
            0 -> {
                val response = data as String
                UiHelper.logDebug("GET POI BY LOC Result >>>> Param  >>>$response")
                try {
                    val jsonString = response
                    // This cast sits outside the JSON handling, so a context that is not a
                    // MainActivity throws uncaught.
                    val ctx = owner.context as MainActivity
                    // An empty response skips parsing, but the labels are still refreshed below.
                    if (jsonString.length > 0) {
                        val json = JSONObject(jsonString)
                        if (json.has("error")) {
                            val errorMessage = json.getString("error")
                            ctx.showPoiResult(errorMessage)
                        } else if (json.has("results")) {
                            val array = json.getJSONArray("results")
                            // An empty results array makes getJSONObject(0) throw a JSONException.
                            // That is caught below, so the label refresh inside the try is
                            // skipped.
                            val rawId = array.getJSONObject(0).getString("v")
                            ctx.showPoiResult(rawId)
                            ctx.routeSearchView.searchFormController.updateLabels()
                        }
                    }
                    ctx.routeSearchView.searchFormController.updateLabels()
                } catch (e: JSONException) {
                    Helpers.logJsonException("Exception = ", e)
                }
            }

            else -> {
                val stop = data as RouteStop
                QuickSearchDialogs.handleQuickSearchClick(owner, stop, "")
            }
        }
    }
}
