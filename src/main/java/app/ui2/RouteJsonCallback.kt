/*
 * Parses a reply string as a JSON array and stores it in one of the adapter's three ETA caches
 * under etaKey, picked by callbackType. When the array is non-empty, it also adds the route
 * remarks to the matching leg's remark view on the holder.
 */
package app.ui2

import android.os.Build
import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONArray
import org.json.JSONException

/**
 * callbackType 0 selects leg 1 and the from-cache, 1 selects leg 2 and the to-cache, and any other
 * value selects leg 3 and the third cache.
 */
internal class RouteJsonCallback(
    private val adapter: SearchResultP2pAdapter,
    private val etaKey: String,
    private val holder: P2pSearchResultViewHolder,
    private val screen: String,
    private val callbackType: Int
) : (String) -> Unit {
    override fun invoke(reply: String) {
        try {
            val sdkInt = Build.VERSION.SDK_INT
            // below API 31 backslashes are stripped before parsing
            val json = if (sdkInt >= 31) {
                JSONArray(reply)
            } else {
                JSONArray(reply.replace("\\", ""))
            }
            if (callbackType == 0) {
                adapter.etaCacheFrom[etaKey] = json
                // The parsed array is cached even when it is empty, but remarks are only added
                // when it has entries.
                if (json.toString() != "[]") {
                    UiHelper.addRouteRemarks(
                        json,
                        adapter.activity,
                        holder.leg1ExtraRemark,
                        screen
                    )
                }
            } else if (callbackType == 1) {
                adapter.etaCacheTo[etaKey] = json
                if (json.toString() != "[]") {
                    UiHelper.addRouteRemarks(
                        json,
                        adapter.activity,
                        holder.leg2ExtraRemark,
                        screen
                    )
                }
            } else {
                adapter.etaCacheThird[etaKey] = json
                if (json.toString() != "[]") {
                    UiHelper.addRouteRemarks(
                        json,
                        adapter.activity,
                        holder.leg3ExtraRemark,
                        screen
                    )
                }
            }
        } catch (e: JSONException) {
            // If the reply is not a valid JSON array, the error is logged and nothing is cached or
            // shown, so the cache keeps whatever entry it already had for this key.
            Helpers.logJsonException("Exception = ", e)
        }
    }
}
