/*
 * Holds direct references to the views of one general list row, so binding code can set the left
 * icon, two labels, right icon and bar without searching the view tree again. Every lookup uses
 * !!, so a layout lacking any of these ids makes the constructor throw.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class GeneralItemHolder(val parentAdapter: KeywordSearchAdapter,
                        itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val generalItem: LinearLayout = itemView.findViewById<LinearLayout>(R.id.general_item)!!
    val leftImage: ImageView
    val label1: TextView
    val label2: TextView
    val rightImageLayout: LinearLayout
    val rightImage: ImageView
    val barLayout: LinearLayout

    /**
     * All lookups run once, when RecyclerView creates the holder, not on each bind.
     */
    init {
        val contentView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.general_item_content_view)!!
        val leftImageView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.general_item_left_img_view)!!
        leftImage = itemView.findViewById<ImageView>(R.id.general_item_left_img)!!
        label1 = itemView.findViewById<TextView>(R.id.general_item_label1)!!
        label2 = itemView.findViewById<TextView>(R.id.general_item_label2)!!
        rightImageLayout = itemView.findViewById<LinearLayout>(R.id.general_item_right_img_view)!!
        rightImage = itemView.findViewById<ImageView>(R.id.general_item_right_img)!!
        barLayout = itemView.findViewById<LinearLayout>(R.id.general_item_bar)!!
    }

}
