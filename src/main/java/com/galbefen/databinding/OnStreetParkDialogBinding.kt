package com.galbefen.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.galbefen.R

/** The on-street parking dialog's layout (on_street_park_dialog); its root is the dialog's view. */
class OnStreetParkDialogBinding(val root: LinearLayout) {
    val onStreetParkDialogView: LinearLayout get() = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): OnStreetParkDialogBinding =
            OnStreetParkDialogBinding(inflater.inflate(R.layout.on_street_park_dialog, null, false) as LinearLayout)
    }
}
