/*
 * Passes an older-keyword entry chosen in the popup to the view's selection handler, then logs a
 * QUICK_SEARCH_POPUP_LOC event in which input and label are both UTF-8 URL-encoded. A record line
 * follows with the raw keyword, raw label and encoded label.
 */
package com.galbefen.dialog

import com.galbefen.AppHelper

import h6.KeywordEntry

import java.net.URLEncoder

internal class OldKeywordSearchItemClickB(
    private val view: NewQuickSearchView
) : Function1<KeywordEntry, Unit> {
    override fun invoke(searchList: KeywordEntry) {
        view.onSearchItemSelected(searchList)
        val encodedLoc = URLEncoder.encode(searchList.label.toString(), "utf-8")
        AppHelper.logEvent("QUICK_SEARCH_POPUP_LOC&input=" + URLEncoder.encode(view.lastKeyword.toString(), "utf-8") + "&loc=" + encodedLoc)
        AppHelper.logRecord(
            view.tag,
            "recordAction [searchDataItemClicked-longPressDialogIsShowing-oldKeyWord] input: " +
                view.lastKeyword +
                " loc: " +
                searchList.label +
                " | " +
                encodedLoc
        )
    }
}
