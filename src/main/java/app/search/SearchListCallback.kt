package app.search

import app.model2.StopEta

internal class SearchListCallback(
    private val dialog: KeywordSearchDialog,
    private val mode: Int
) : (StopEta) -> Unit {
    // Mode 0 handles a picked history entry, any other mode a picked search result
    override fun invoke(stopEta: StopEta) {
        // Both modes show the picked entry on the map in the same way.
        when (mode) {
            0 -> dialog.showLocationOnMap(stopEta)
            else -> dialog.showLocationOnMap(stopEta)
        }
    }
}
