/*
 * A Runnable whose run applies one of two updates to a NewQuickSearchDialog, chosen by the mode
 * given at construction.
 */
package app.ui3

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.galbefen.R

// Mode 0 shows the keyword search's empty state; other modes open the keyboard for the POI search field.
class SearchViewUpdater(
    private val owner: NewQuickSearchDialog,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // The status label takes the place of the keyword results and both title views.
                // The adapter is then notified so the list redraws from its current data.
                owner.quickSearchNewKeywordSearchStatusLabel.visibility = View.VISIBLE
                owner.quickSearchNewKeywordSearchStatusLabel.text = owner.activity.getString(R.string.general_no_result)
                owner.quickSearchNewKeywordSearchView.visibility = View.GONE
                owner.quickSearchNewKeywordSearchTitleView.visibility = View.GONE
                owner.quickSearchNewKeywordSearchTitleViewCd.visibility = View.GONE
                owner.newKeywordAdapter.notifyDataSetChanged()
            }
            else -> {
                // SHOW_IMPLICIT only requests the keyboard for poiDialogSearchField; showSoftInput
                // does nothing if that view is not the focused input target in an attached window.
                val inputMethodManager = owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(owner.poiDialogSearchField, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

}
