/*
 * Forwards a selected result, cast to StopEta, together with its panel to handleResultSelect.
 */
package app.ui4

import app.model2.StopEta

class SearchListHandler(val searchPanel: KeywordSearchPanel, val kind: Int) : (Any) -> Unit {
    override fun invoke(searchList: Any) {
        KeywordSearchPanel.handleResultSelect(searchPanel, searchList as StopEta)
    }
}
