/*
 * Runs a keyword search with the dialog's current search text, then records the keyword under the
 * given source.
 */
package com.galbefen.dialog

import com.galbefen.AppHelper

class KeywordSelectionCallback(private val dialog: NewQuickSearchDialog, private val source: String) : (String) -> Unit {
    override fun invoke(it: String) {
        dialog.searchKeyword(dialog.getSearchText(), it)
        AppHelper.recordSearch(dialog.getActivity(), source, it)
    }
}
