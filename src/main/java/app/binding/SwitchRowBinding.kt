package app.binding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.galbefen.R

/** One row of a filter list (switch_row): the type's icon, its name and the switch that shows it. */
class SwitchRowBinding(
    val row: LinearLayout,
    val icon: ImageView,
    val label: TextView,
    val toggle: Switch,
) {
    companion object {
        /** Inflates a fresh row with no parent, so each list entry gets its own views. */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SwitchRowBinding {
            val root = inflater.inflate(R.layout.switch_row, null, false)
            fun missing(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            return SwitchRowBinding(
                root as LinearLayout,
                root.findViewById<ImageView>(R.id.switch_row_icon) ?: missing(R.id.switch_row_icon),
                root.findViewById<TextView>(R.id.switch_row_label) ?: missing(R.id.switch_row_label),
                root.findViewById<Switch>(R.id.switch_row_switch) ?: missing(R.id.switch_row_switch),
            )
        }
    }
}
