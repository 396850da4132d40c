/*
 * Receives a raw search response string, hands it to the panel to parse, and then caches the same
 * text under key.
 */
package app.ui4

import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONException

class ResponseHandler(val searchPanel: KeywordSearchPanel, val key: String, val type: Int = 0) : (String) -> Unit {
    override fun invoke(response: String) {
        try {
            searchPanel.parseResults(response)
            // save to cache
            UiHelper.saveCacheFile(searchPanel.activity, key, response)
        } catch (e: JSONException) {
            // A JSONException from parsing skips the cache write above, so an unparsable response
            // is not cached; it is only logged.
            Helpers.logJsonException("Exception = ", e)
        }
    }
}
