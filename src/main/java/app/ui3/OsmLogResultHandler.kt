package app.ui3

import android.os.Build
import app.crash.CrashlyticsKeys
import app.map.marker.Overlay
import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback working on [lastId], chosen by [mode]:
 *   0. stores it as the `osmApiRequestResult` crash report key
 *   1. tells whether a pair's [Overlay] has it as id
 *   otherwise: handles the location log upload response and deletes the
 *   uploaded `loclog` rows when the server reports `result == "OK"`
 */
class OsmLogResultHandler(
    private val lastId: String,
    private val mode: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val keys = p1 as CrashlyticsKeys
                keys.setString("osmApiRequestResult", lastId)
                return Unit
            }
            1 -> {
                val pair = p1 as Pair<*, *>
                // Throws ClassCastException if the first element is not an Overlay.
                return (pair.first as Overlay).type == lastId
            }
            else -> {
                val res = p1 as String
                SpecialEffectsUtils.logConcat(
                    "[location service] postLocLog res >>>> ",
                    res,
                )
                try {
                    // Below Android 12 (S) every backslash is stripped before parsing, including
                    // escapes inside string values. From S on, the raw text is parsed.
                    val resJson = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        JSONObject(res)
                    } else {
                        JSONObject(res.replace("\\", ""))
                    }
                    // A missing "result" key throws JSONException, which is caught below, so no
                    // rows are deleted.
                    if (resJson.getString("result") == "OK") {
                        val idParams =
                            ArrayList<HashMap<Char, String>>().apply {
                                add(HashMap<Char, String>().apply { put('l', lastId) })
                            }
                        // Deletes every row whose id is up to and including lastId, not only the
                        // last one.
                        UiHelper.executeSql("DELETE FROM loclog WHERE id <= ?", idParams)
                    }
                } catch (e: JSONException) {
                    Helpers.logJsonException("Exception = ", e)
                }
                // A malformed response is only logged, and the rows stay in place.
                return Unit
            }
        }
    }
}
