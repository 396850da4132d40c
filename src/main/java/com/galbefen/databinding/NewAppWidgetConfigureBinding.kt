package com.galbefen.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/** Views of the car park widget's configure page (new_app_widget_configure). */
class NewAppWidgetConfigureBinding(
    @JvmField val root: LinearLayout,
    @JvmField val btQuit: LinearLayout,
    @JvmField val tvCarparkList: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): NewAppWidgetConfigureBinding {
            val root = inflater.inflate(R.layout.new_app_widget_configure, null, false)
            return NewAppWidgetConfigureBinding(
                root as LinearLayout,
                required(root, R.id.bt_quit),
                required(root, R.id.tv_carpark_list)
            )
        }

        private fun <T : View> required(root: View, id: Int): T =
            root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
