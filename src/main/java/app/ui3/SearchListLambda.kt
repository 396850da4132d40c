package app.ui3

import app.model2.StopEta

/**
 * Every kind passes the chosen StopEta to owner.onResultSelected.
 */
class SearchListLambda(
    private val owner: SimpleSearchDialog,
    private val kind: Int
) : (StopEta) -> Unit {

    override fun invoke(list: StopEta) {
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
