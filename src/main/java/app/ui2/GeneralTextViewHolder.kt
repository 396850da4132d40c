/*
 * Looks up a two-label text row's layout, labels and bar once per holder. Each !! throws
 * NullPointerException at construction if the inflated layout lacks that id.
 */
package app.ui2

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class GeneralTextViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){

    val itemLayout = itemView.findViewById<LinearLayout>(R.id.general_2_text_item)!!
    val leftLabel = itemView.findViewById<TextView>(R.id.general_2_text_item_left_label)!!
    val rightLabel = itemView.findViewById<TextView>(R.id.general_2_text_item_right_label)!!
    private val bar = itemView.findViewById<LinearLayout>(R.id.general_2_text_item_bar)!!

}
