/*
 * Routes taps in the quick search dialog to one of several actions, chosen by the kind given at
 * construction, so one listener class can serve several buttons. Every action reads or changes
 * state held by the owning dialog or its activity.
 */
package app.ui3

import android.view.View
import com.galbefen.R
import app.poi.PoiCategoryDialog
import app.util2.Helpers

class QuickSearchClickHandler(
    val owner: QuickSearchDialog,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(p0: View) {
        when (kind) {
            0 -> {
                // Only this flag is cleared; nothing is redrawn.
                owner.skipLogging = false
            }
            1 -> {
                with(owner.activity) {
                    // The activity is told about the close before the dialog is dismissed.
                    onQuickSearchClosed()
                    owner.dismiss()
                }
            }
            2 -> {
                // toggle bookmark edit mode and refresh the list and texts
                with(owner.bookmarkAdapter) {
                    editMode = !editMode
                    refresh()
                }
                owner.updateTexts()
            }
            3 -> {
                // change to category, also show loading dialog
                owner.dialogState = 1
                owner.updateCategoryVisibility()
                val playLocalDialog3 = PoiCategoryDialog(owner.activity)
                // The new category dialog is stored on the activity first, and the next lines
                // reach it through that field, so they act on this same instance.
                owner.activity.productionUrlAlt = playLocalDialog3
                owner.activity.productionUrlAlt.setSourceView("POIView")
                owner.updateCategories(owner.activity.productionUrlAlt.categoryList())
                Helpers.showLoadingDialog(
                    owner.activity, R.string.general_loading,
                    "context.getString(R.string.general_loading)",
                    owner.activity.loadingContainer, true
                )
            }
            4 -> {
                // clear search
                owner.poiDialogSearchField.setText("")
                // viewState is reset to 0 before updateViewVisibility so the redraw starts from
                // that state.
                owner.viewState = 0
                owner.updateViewVisibility()
            }
            else -> {
                // Any kind other than 0 to 4 only closes the dialog.
                owner.dismiss()
            }
        }
    }
}
