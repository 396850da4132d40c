/*
 * Passes a selected list item, cast to StopEta, to SimpleSearchDialog.onResultSelected. Every kind
 * takes the same path, and an item that is not a StopEta throws ClassCastException.
 */
package app.ui3

import app.model2.StopEta

class SearchListLambda(
    private val owner: SimpleSearchDialog,
    private val kind: Int
) : (Any) -> Unit {

    override fun invoke(item: Any) {
        // Both lists hold StopEta rows.
        val list = item as StopEta
        when (kind) {
            0 -> {
                SimpleSearchDialog.onResultSelected(owner, list)
            }
            else -> {
                SimpleSearchDialog.onResultSelected(owner, list)
            }
        }
    }
}
