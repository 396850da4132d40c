/*
 * Caches the row container and the left and right labels of a two-text list item; a missing row or
 * label id throws at construction.
 */
package app.ui2

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

internal class GeneralTextViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    val itemLayout: LinearLayout
    val leftLabel: TextView
    val rightLabel: TextView

    init {
        itemLayout = view.findViewById<LinearLayout>(R.id.general_2_text_item)!!
        val linearLayout =
            view.findViewById<LinearLayout>(R.id.general_2_text_item_bar)
        leftLabel = view.findViewById<TextView>(R.id.general_2_text_item_left_label)!!
        rightLabel = view.findViewById<TextView>(R.id.general_2_text_item_right_label)!!
    }
}
