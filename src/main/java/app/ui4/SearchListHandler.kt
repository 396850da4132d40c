package app.ui4

import app.model2.StopEta

/**
 * This forwards each selected StopEta to the panel's selection handler.
 */
class SearchListHandler(val searchPanel: KeywordSearchPanel) : (StopEta) -> Unit {
    override fun invoke(searchList: StopEta) {
        searchPanel.handleResultSelect(searchList)
    }
}
