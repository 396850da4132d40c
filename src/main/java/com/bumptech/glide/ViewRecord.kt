package com.bumptech.glide

import android.view.LayoutInflater
import android.view.View
import com.galbefen.R

/**
 * One holder for several small records of the app (it only shares the library's package): the
 * row of the map layer dialogs that inflateMapLayerRow() inflates (map_layer_type_item:
 * a, b, c the on/along/off radios, d their group, e and f the icons, g the icons' container, h
 * the label, i_2 the switch, j the row), the records the dialogs keep (a the activity or the
 * sheet, b the dialog, c the target) and the views of the toll widget's configure page. Each user casts the field it reads to what it put there.
 */
class ViewRecord() {
    @JvmField var a: Any? = null
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
    @JvmField var d: Any? = null
    @JvmField var e: Any? = null
    @JvmField var f: Any? = null
    @JvmField var g: Any? = null
    @JvmField var h: Any? = null
    @JvmField var i_2: Any? = null
    @JvmField var j: Any? = null

    /** A record given all its fields at once (the toll widget's configure page keeps its views so). */
    constructor(a: Any?, b: Any?, c: Any?, d: Any?, e: Any?, f: Any?, g: Any?, h: Any?, i_2: Any?, j: Any?) : this() {
        this.a = a; this.b = b; this.c = c; this.d = d; this.e = e
        this.f = f; this.g = g; this.h = h; this.i_2 = i_2; this.j = j
    }

    companion object {
        /** Inflates one map layer row (no parent) and keeps its views. */
        @JvmStatic
        fun inflateMapLayerRow(inflater: LayoutInflater): ViewRecord {
            val root = inflater.inflate(R.layout.map_layer_type_item, null, false)
            val row = ViewRecord()
            row.a = required(root, R.id.map_layer_type_item_radio_on)
            row.b = required(root, R.id.map_layer_type_item_radio_along)
            row.c = required(root, R.id.map_layer_type_item_radio_off)
            row.d = required(root, R.id.map_layer_type_item_radio_group)
            row.e = required(root, R.id.map_layer_type_item_img)
            row.f = required(root, R.id.map_layer_type_item_img2)
            row.g = required(root, R.id.map_layer_type_item_img_view)
            row.h = required(root, R.id.map_layer_type_item_label)
            row.i_2 = required(root, R.id.map_layer_type_item_switch)
            row.j = root
            return row
        }

        private fun required(root: View, id: Int): View =
            root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
