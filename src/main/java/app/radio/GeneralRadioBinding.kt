package app.radio

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.galbefen.R

/** One radio row of a filter sheet (general_radio): the row, its radio, label and extra slot. */
class GeneralRadioBinding(
    @JvmField val generalRadioView: LinearLayout,
    @JvmField val generalRadio: RadioButton,
    @JvmField val generalRadioLabel: TextView,
    @JvmField val generalRadioExtraView: LinearLayout
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): GeneralRadioBinding {
            val root = inflater.inflate(R.layout.general_radio, null, false)
            return GeneralRadioBinding(
                root as LinearLayout,
                required(root, R.id.general_radio),
                required(root, R.id.general_radio_label),
                required(root, R.id.general_radio_extra_view)
            )
        }

        private fun <T : View> required(root: View, id: Int): T =
            root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
