/*
 * Starts a keyword search when Enter is pressed in the POI search field. On a key-down Enter with
 * a connection and non-empty text, it hides the keyboard, switches the owner's view state, shows a
 * loading dialog, runs the search, and then stores the query in keyword history.
 */
package app.ui3

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R

/** Listens for the Enter key press on the keyword search field and triggers a keyword search. */
class KeywordSearchKeyListener(
    private val owner: QuickSearchDialog,
) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        UiHelper.logDebug("CLICK ON KEYWORD SEARCH ENTER CODE $keyCode")

        // 66 is KeyEvent.KEYCODE_ENTER and 0 is ACTION_DOWN. Other keys, and the Enter key-up,
        // return false so they are not consumed.
        if (keyCode != 66 || event.action != 0) {
            return false
        }

        val activity = owner.activity
        if (UiHelper.checkConnection(activity)) {
            val searchText = owner.poiDialogSearchField.text.toString()
            if (searchText.isNotEmpty()) {
                val inputMethodManager = activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager

                // The keyboard can only be hidden through the window token of a focused view, so
                // this step is skipped when nothing has focus.
                if (activity.currentFocus != null) {
                    val focusToken = activity.currentFocus!!.windowToken
                    inputMethodManager.hideSoftInputFromWindow(focusToken, 0)
                }

                owner.viewState = 1
                owner.updateViewVisibility()

                Helpers.showLoadingDialog(
                    activity, R.string.general_loading, "context.getString(R.string.general_loading)",
                    activity.loadingView, true
                )

                owner.searchKeywords()

                val trimmedQuery = owner.poiDialogSearchField.text
                UiHelper.logDebug("CLICK ON KEYWORD SEARCH ENTER =$trimmedQuery")

                // Search mode "C" is recorded as 1 and every other mode as 0 in the history row.
                val isChecked = if (owner.searchMode == "C") 1 else 0
                Main.dataHelper!!.insertKeywordHistory(
                    isChecked, trimmedQuery.toString(), Main.etDatabase!!
                )
            }
        }
        // Enter key-downs are consumed even when offline or when the field is empty, in which case
        // nothing is searched.
        return true
    }
}
