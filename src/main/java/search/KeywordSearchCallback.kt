package search

import app.ui4.KeywordSearchPanel as KeywordSearch
import app.util2.UiHelper
import kotlin.jvm.internal.Ref

/**
 * Answer of the keyword search sent by app.tunnel.ActionRunnable 2 for [search] (the keyword search
 * panel): the results are shown on the UI thread. [type] is the search type the request was sent
 * for, kept with the answer. Inferred from that caller and the panel's own answer (ui4.ResponseHandler).
 */
class KeywordSearchCallback(val search: KeywordSearch, val type: Ref.IntRef) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        val result = response?.toString() ?: return
        search.activity.runOnUiThread {
            try {
                search.parseResults(result)
            } catch (e: Exception) {
                UiHelper.logDebug("Keyword search Exception = $e")
            }
        }
    }
}
