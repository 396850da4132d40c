/*
 * Holds the views of one bookmark list row for a RecyclerView adapter, so binding code can reach
 * them without searching the layout again. Every view is looked up once, when the holder is
 * constructed from the inflated row, and kept for as long as the holder is recycled. The row has
 * image slots on the left and right plus a bell, three label rows, three remark rows, an ETA
 * button area, extra containers and a progress bar, each with a prefix label where the layout
 * provides one. bindClickListener attaches the row's tap handling for whichever item is currently
 * bound.
 */
package app.bookmark

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark2.ItemData
import com.galbefen.R

class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * These lookups run in the constructor, so the layout given to this holder must be the
     * bookmark item layout; an id it lacks yields a null that surfaces only when that field is
     * used.
     */
    val leftImageLayout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_left_img_view)
    val leftImage = itemView.findViewById<ImageView>(R.id.bookmark_item_left_img)
    val bellImageLayout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_bell_img_view)
    val bellImage = itemView.findViewById<ImageView>(R.id.bookmark_item_bell_img)
    val rightImageLayout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_right_img_view)
    val rightImage = itemView.findViewById<ImageView>(R.id.bookmark_item_right_img)
    val right1ImageLayout =
        itemView.findViewById<LinearLayout>(R.id.bookmark_item_right1_img_view)
    val right1Image = itemView.findViewById<ImageView>(R.id.bookmark_item_right1_img)
    val itemLayout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_view)
    val row1Layout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_view1)
    val row1PreLabel = itemView.findViewById<TextView>(R.id.bookmark_item_view1_pre_label)
    val row1Label = itemView.findViewById<TextView>(R.id.bookmark_item_view1_label)
    val row2Layout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_view2)
    val row2PreLabel = itemView.findViewById<TextView>(R.id.bookmark_item_view2_pre_label)
    val row2Label = itemView.findViewById<TextView>(R.id.bookmark_item_view2_label)
    val row3Layout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_view3)
    val row3PreLabel = itemView.findViewById<TextView>(R.id.bookmark_item_view3_pre_label)
    val row3Label = itemView.findViewById<TextView>(R.id.bookmark_item_view3_label)
    /**
     * Unlike its neighbours this field is asserted non-null, so inflating a layout without
     * ETA_Button_Layout throws during holder construction rather than later at bind time.
     */
    val etaButtonLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ETA_Button_Layout)!!
    val etaButton = itemView.findViewById<TextView>(R.id.ETA_button)
    val remark1Layout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_remark_view1)
    val remark1PreLabel =
        itemView.findViewById<TextView>(R.id.bookmark_item_remark_view1_pre_label)
    val remark1Label = itemView.findViewById<TextView>(R.id.bookmark_item_remark_view1_label)
    val remark2Layout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_remark_view2)
    val remark2PreLabel =
        itemView.findViewById<TextView>(R.id.bookmark_item_remark_view2_pre_label)
    val remark2Label = itemView.findViewById<TextView>(R.id.bookmark_item_remark_view2_label)
    val remark3Layout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_remark_view3)
    val remark3PreLabel =
        itemView.findViewById<TextView>(R.id.bookmark_item_remark_view3_pre_label)
    val remark3Label = itemView.findViewById<TextView>(R.id.bookmark_item_remark_view3_label)
    val additionLayout = itemView.findViewById<LinearLayout>(R.id.bookmark_item_addition_view)
    val extraRemark = itemView.findViewById<LinearLayout>(R.id.extra_remark)
    val view3Container = itemView.findViewById<LinearLayout>(R.id.bookmark_item_view3_container)
    /**
     * The progress bar is kept with the other views so binding code can show or hide it for this
     * row.
     */
    val progressBar = itemView.findViewById<ProgressBar>(R.id.bookmark_progress_bar)

    /**
     * Must be called on each bind: the item is captured in the lambda at call time, so a recycled
     * holder would otherwise report the previous item.
     */
    fun bindClickListener(
        item: ItemData,
        clickListener: (ItemData) -> Unit
    ) {
        // Setting the listener replaces any earlier one on the row, so repeated binds leave
        // exactly one handler attached.
        itemView.setOnClickListener {
            clickListener(item)
        }
    }
}
