package app.ui3

import app.util2.UiHelper
import kotlin.jvm.internal.Ref

/**
 * Answer of the simple search dialog's keyword search: it is cached under the key held in cacheKey
 * and its results are shown on the UI thread.
 */
class KeywordSearchCallback(
    private val dialog: SimpleSearchDialog,
    private val cacheKey: Ref.ObjectRef<String>
) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        val result = response?.toString() ?: return
        dialog.activity.runOnUiThread {
            try {
                dialog.parseResults(result)
                UiHelper.saveCacheFile(dialog.activity, cacheKey.element, result)
            } catch (e: Exception) {
                UiHelper.logDebug("Keyword search Exception = $e")
            }
        }
    }
}
