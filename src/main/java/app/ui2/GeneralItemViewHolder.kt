/*
 * Caches the child views of a general list row, looked up once per inflated row so binding code
 * does not repeat findViewById.
 */
package app.ui2

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R.ViewIds

class GeneralItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
{
    /**
     * These casts fail at construction if an id is missing from the layout or names a different
     * view class.
     */
    val generalItem: LinearLayout = itemView.findViewById<View>(ViewIds.general_item) as LinearLayout
    private val generalItemBar: LinearLayout = itemView.findViewById<View>(ViewIds.general_item_bar) as LinearLayout
    /**
     * Held as a LinearLayout container rather than an ImageView, like rightImageView.
     */
    val leftImageView = itemView.findViewById<View>(ViewIds.general_item_left_img_view) as LinearLayout
    val label1: TextView = itemView.findViewById<View>(ViewIds.general_item_label1) as TextView
    val label2: TextView = itemView.findViewById<View>(ViewIds.general_item_label2) as TextView
    val rightImageView: LinearLayout = itemView.findViewById<View>(ViewIds.general_item_right_img_view) as LinearLayout
}
