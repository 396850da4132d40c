/*
 * Callback that receives a search response string, forwards it to the owning NewQuickSearchDialog,
 * and then caches it under the given key. Mode 0 routes to the OSM result handler; every other
 * mode routes to the location handler.
 */
package app.ui3

import app.util2.UiHelper
import org.json.JSONException

class CallbackResultHandler(
    private val owner: NewQuickSearchDialog,
    private val key: String,
    private val mode: Int,
) : (String) -> Unit {

    override fun invoke(res: String) {
        when (mode) {
            0 -> {
                owner.onOsmSearchResult(owner.lastRouteType, res)
                UiHelper.saveCacheFile(owner.activity, key, res)
            }
            else -> {
                // Caching comes after the handler, so a JSONException from the handler skips the
                // cache write and is only logged.
                try {
                     owner.onLocationSearchResult(owner.lastRouteType, res)
                     UiHelper.saveCacheFile(owner.activity, key, res)
                } catch (e: JSONException) {
                    UiHelper.logDebug("Mappa Exception = $e")
                }
            }
        }
    }
}
