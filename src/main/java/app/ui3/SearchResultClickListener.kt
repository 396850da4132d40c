/*
 * Callback for quick-search lists, where kind decides how param is read: 0 is a keyword-search
 * StopEta, 1 is a bookmark StopEta, and any other kind is a history string. The StopEta kinds pass
 * the point to the owner dialog, and the history kind starts a keyword search.
 */
package app.ui3

import app.model2.StopEta
import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R

class SearchResultClickListener(val owner: QuickSearchDialog, val kind: Int) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        val b = owner
        when (kind) {
    // Kind 0 resets viewState to 0 and clears Main.flagD4 before handing on the point, then logs
    // the pick.
    0 -> {
    val searchList = param as StopEta
    b.viewState = 0
    b.updateViewVisibility()
    Main.flagD4 = false

    // From "xbiContentView" the pick opens the from/to dialog; from any other view it goes to
    // onPoiSelected.
    if (b.fromView == "xbiContentView") {
        b.showFromToDialog(searchList.lat, searchList.lng, searchList.label)
    } else {
        b.onPoiSelected(searchList.lat, searchList.lng, searchList.label)
    }
    Helpers.appendAndLog(
        StringBuilder("CLICK ON KEYWORD SEARCH RESULT ").append(b.poiType).append("||Data =").append(searchList.label)
            .append("||FROM VIEW||"),
        b.fromView
    )
}

// Kind 1 routes the point like kind 0 but leaves viewState, Main.flagD4 and logging untouched.
1 -> {
    val bookmarkList = param as StopEta
    if (b.fromView == "xbiContentView") {
        b.showFromToDialog(bookmarkList.lat, bookmarkList.lng, bookmarkList.label)
    } else {
        b.onPoiSelected(bookmarkList.lat, bookmarkList.lng, bookmarkList.label)
    }
}

else -> {
    // Throws ClassCastException if param is not a String, just as the StopEta casts above do for
    // their kinds.
    val t = param as String
    SpecialEffectsUtils.logConcat("CLICK ON SEARCH HISTORY =", t)
    val mActivityRef = b.activity
    // Without a connection, only the log line above happens. Otherwise the field is filled,
    // viewState is set to 1 and the loading dialog is shown before searchKeywords runs.
    if (UiHelper.checkConnection(mActivityRef)) {
        b.poiDialogSearchField.setText(t)
        b.viewState = 1
        b.updateViewVisibility()
        Helpers.showLoadingDialog(
            mActivityRef,
            R.string.general_loading,
            "context.getString(R.string.general_loading)",
            mActivityRef.flagP2,
            true
        )
        b.searchKeywords()
    }
}
        }
    }
}
