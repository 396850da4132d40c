package app.ui3

import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.NewQuickSearchDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The cycling page's POI search dialog (inventory gap G0036), written from its callers in the
 * start: openSearch shows it for a page (fromView) and the end to fill (searchMode "S" start, "E"
 * end); SearchTextWatcher mode 2 calls updateClearButton as the search text changes; and
 * LocationClickListener reads activity and searchMode, sets the picked point and dismisses it.
 * It uses the quick search sheet's layout (new_quick_search_dialog), like NewQuickSearchDialog.
 * Only those members are here; its other callers (outside the start) may add theirs.
 */
class QuickSearchDialog(val activity: MainActivity) {
    lateinit var dialog: BottomSheetDialog
    lateinit var poiDialogSearchField: EditText
    lateinit var clearView: LinearLayout
    var fromView = ""
    var searchMode = ""

    /** Builds the sheet for [fromView] and the end [searchMode] stands for, and shows it. */
    fun show(fromView: String, searchMode: String) {
        this.fromView = fromView
        this.searchMode = searchMode
        dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogStyle)
        val view = NewQuickSearchDialogBinding.inflate(LayoutInflater.from(activity)).root
        // A window feature must be requested before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        poiDialogSearchField = view.findViewById(R.id.poi_dialog_search_field)
        clearView = view.findViewById(R.id.new_quick_search_field_clear_view)
        poiDialogSearchField.addTextChangedListener(SearchTextWatcher(2, this))
        updateClearButton()
        dialog.show()
    }

    /** The clear button shows only while the search field holds text. */
    fun updateClearButton() {
        clearView.visibility = if (poiDialogSearchField.text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun dismiss() {
        dialog.dismiss()
    }

    companion object {
        /** Opens [dialog] for the page [fromView], to fill the end [searchMode] ("S" or "E"). */
        @JvmStatic
        fun openSearch(dialog: QuickSearchDialog, fromView: String, searchMode: String) {
            dialog.show(fromView, searchMode)
        }
    }
}
