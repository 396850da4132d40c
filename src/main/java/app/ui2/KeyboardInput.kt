package app.ui2

import app.util2.UiHelper
import org.json.JSONArray

/**
 * Answer of one "getPtRouteExtraRemark" request: the leg's remarks are cached under key (an empty
 * array when there are none, so no new request starts) and shown under the leg, titled preText.
 * type picks the leg: 0 the first, 1 the second, 2 the third.
 */
class KeyboardInput(
    private val parent: SearchResultP2pAdapter,
    private val key: String,
    private val holder: P2pSearchResultViewHolder,
    private val preText: String,
    private val type: Int
) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        val remarks = try {
            JSONArray(response.toString())
        } catch (e: Exception) {
            UiHelper.logDebug("[extra remark] $key: $e")
            JSONArray()
        }
        val (cache, container) = when (type) {
            0 -> parent.etaCacheFrom to holder.leg1ExtraRemark
            1 -> parent.etaCacheTo to holder.leg2ExtraRemark
            else -> parent.etaCacheThird to holder.leg3ExtraRemark
        }
        cache[key] = remarks
        parent.context.runOnUiThread {
            if (!UiHelper.isJsonArrayEmpty(remarks)) {
                container.removeAllViews()
                UiHelper.addRouteRemarks(remarks, parent.context, container, preText)
            }
        }
    }
}
