package app.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.galbefen.R

/**
 * The quick search result list dialog (new_quick_search_item_detail_dialog): detailDialog is its
 * root; the dialog looks its title, list and cancel button up itself once shown.
 */
class QuickSearchDetailBinding private constructor(val detailDialog: FrameLayout) {
    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater): QuickSearchDetailBinding =
            QuickSearchDetailBinding(inflater.inflate(R.layout.new_quick_search_item_detail_dialog, null, false) as FrameLayout)
    }
}
