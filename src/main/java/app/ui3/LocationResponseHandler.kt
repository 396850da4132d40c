/*
 * Callback that turns a location lookup response into a display label. It shows that label on the
 * quick search dialog and passes it to the activity, and it also stores the resolved name in a
 * shared Ref. Errors from the server become the label; a parse failure leaves the UI unchanged.
 */
package app.ui3

import app.util2.Helpers
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

/** Turns a location lookup response into a label and refreshes the UI. */
class LocationResponseHandler(
    private val helper: NewQuickSearchDialog,
    private val resultRef: Ref.ObjectRef<String>,
) : (String) -> Unit {

    override fun invoke(response: String) {
        var label = helper.activity.getString(R.string.route_search_unknown_location)

        try {
            // The Ref is cleared first, so an empty, error or unparsable response leaves it
            // holding "".
            resultRef.element = ""

            if (response.isNotEmpty()) {
                val json = JSONObject(response)
                if (json.has("error")) {
                    label = json.getString("error")
                    helper.quickSearchCurrentLocationLabel.text = label
                } else if (json.has("results")) {
                    val results = json.getJSONArray("results")
                    // Only the first result is used; an empty results array throws JSONException,
                    // so neither the label nor the activity is updated.
                    val name = results.getJSONObject(0).getString("v")
                    label = name
                    resultRef.element = name
                }
            }

            // An empty response, or JSON with neither key, shows the "unknown location" string.
            helper.quickSearchCurrentLocationLabel.text = label
            helper.activity.setCurrentLocationName(label)

        } catch (e: JSONException) {
            Helpers.logJsonException("Exception = ", e)
        }
    }
}
