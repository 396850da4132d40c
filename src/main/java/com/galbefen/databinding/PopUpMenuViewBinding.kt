package com.galbefen.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.galbefen.R

/** The pop-up menu's layout (pop_up_menu_view); its root is the dialog's whole view. */
class PopUpMenuViewBinding(val root: FrameLayout) {
    val popUpMenuView: FrameLayout get() = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PopUpMenuViewBinding =
            PopUpMenuViewBinding(inflater.inflate(R.layout.pop_up_menu_view, null, false) as FrameLayout)
    }
}
