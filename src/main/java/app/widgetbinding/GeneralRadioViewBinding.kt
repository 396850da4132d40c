package app.widgetbinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.galbefen.R

/** One car park type row of the car park filter sheet (general_radio_view): the row, its icon, radio and label. */
class GeneralRadioViewBinding(
    @JvmField val generalRadioView: LinearLayout,
    @JvmField val generalRadioIcon: ImageView,
    @JvmField val generalRadio: RadioButton,
    @JvmField val generalRadioLabel: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): GeneralRadioViewBinding {
            val root = inflater.inflate(R.layout.general_radio_view, null, false)
            return GeneralRadioViewBinding(
                root as LinearLayout,
                required(root, R.id.general_radio_icon),
                required(root, R.id.general_radio),
                required(root, R.id.general_radio_label)
            )
        }

        private fun <T : View> required(root: View, id: Int): T =
            root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
