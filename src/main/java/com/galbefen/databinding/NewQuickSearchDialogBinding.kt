package com.galbefen.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.galbefen.R

/** The quick search sheet's layout (new_quick_search_dialog); its root is the sheet's view. */
class NewQuickSearchDialogBinding(val root: LinearLayout) {
    val newQuickSearchDialog: LinearLayout get() = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): NewQuickSearchDialogBinding =
            NewQuickSearchDialogBinding(inflater.inflate(R.layout.new_quick_search_dialog, null, false) as LinearLayout)
    }
}
