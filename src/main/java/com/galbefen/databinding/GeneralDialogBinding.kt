package com.galbefen.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.galbefen.R

/** The general dialog's layout (general_dialog); its root is the dialog's view. */
class GeneralDialogBinding(val root: LinearLayout) {
    val generalDialogView: LinearLayout get() = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): GeneralDialogBinding =
            GeneralDialogBinding(inflater.inflate(R.layout.general_dialog, null, false) as LinearLayout)
    }
}
