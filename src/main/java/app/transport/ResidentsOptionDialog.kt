package app.transport

import android.app.Dialog
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ui3.ResidentsModeClickListener
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * The residents search option dialog of the transport info page: its dialog and views, and the
 * search mode stored when it opened ('S' or 'N').
 */
class ResidentsOptionDialog(val activity: MainActivity, val page: TransportInfoView) {
    var mode = "S"
    lateinit var dialog: Dialog
    lateinit var headerLabel: TextView
    lateinit var actionLabel: TextView
    lateinit var hintsLabel: TextView
    lateinit var actionView: LinearLayout
    lateinit var optionList: LinearLayout
    lateinit var dialogView: LinearLayout

    /** One option row: its label, marked as selected when it is the stored mode; a tap picks it. */
    fun optionRow(optionMode: Char, label: String): View {
        val density = activity.resources.displayMetrics.density
        val row = TextView(activity)
        row.text = label
        val padding = (15 * density).toInt()
        row.setPadding(padding, padding, padding, padding)
        UiHelper.applyFontSize(row, R.dimen.font_size_large, 6, activity)
        if (mode == optionMode.toString()) {
            row.setTypeface(null, Typeface.BOLD)
            row.contentDescription = label + activity.getString(R.string.talkback_selected)
        } else {
            row.contentDescription = label
        }
        row.setOnClickListener(ResidentsModeClickListener(this, optionMode, label))
        return row
    }
}
