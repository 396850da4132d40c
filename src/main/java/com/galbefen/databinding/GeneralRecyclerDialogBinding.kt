package com.galbefen.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.galbefen.R

/** The recycler dialog's layout (general_recycler_dialog); its root is the dialog's view. */
class GeneralRecyclerDialogBinding(val root: LinearLayout) {
    val generalRecyclerDialogView: LinearLayout get() = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): GeneralRecyclerDialogBinding =
            GeneralRecyclerDialogBinding(inflater.inflate(R.layout.general_recycler_dialog, null, false) as LinearLayout)
    }
}
