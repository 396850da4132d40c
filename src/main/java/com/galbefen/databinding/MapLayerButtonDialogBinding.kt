package com.galbefen.databinding

import android.view.View
import android.widget.LinearLayout

/** The map layer dialog's layout (map_layer_button_dialog); root is its top layout. */
class MapLayerButtonDialogBinding(val root: LinearLayout) {
    companion object {
        @JvmStatic
        fun bind(view: View): MapLayerButtonDialogBinding = MapLayerButtonDialogBinding(view as LinearLayout)
    }
}
