package app.ui3

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.galbefen.R

/**
 * Posted by the quick search sheet: kind 0 shows "no result" for the new keyword section when the
 * place search gave nothing usable; kind 1 opens the keyboard on the search field once the sheet
 * is up.
 */
class AlertController(private val owner: NewQuickSearchDialog, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                owner.quickSearchNewKeywordSearchStatusLabel.visibility = View.VISIBLE
                owner.quickSearchNewKeywordSearchStatusLabel.text = owner.activity.getString(R.string.general_no_result)
                owner.quickSearchNewKeywordSearchView.visibility = View.GONE
                owner.quickSearchNewKeywordSearchTitleView.visibility = View.GONE
                owner.quickSearchNewKeywordSearchTitleViewCd.visibility = View.GONE
                owner.newKeywordAdapter.notifyDataSetChanged()
            }
            else -> {
                val imm = owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(owner.poiDialogSearchField, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
