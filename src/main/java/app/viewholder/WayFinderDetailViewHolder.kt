/*
 * Holds the views of one way finder detail row, including the minute label, the walk image and
 * label, and a header, all looked up once when the holder is created.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class WayFinderDetailViewHolder : RecyclerView.ViewHolder {
    val container: LinearLayout
    val icon: ImageView
    val destLabel: TextView
    val minLabel: TextView
    val walkImgView: LinearLayout
    val walkImg: ImageView
    val walkLabel: TextView
    val headerView: LinearLayout

    constructor(itemView: View) : super(itemView) {

        // Uses the same way_finder_category ids as the category holder, so the detail layout must
        // declare all of them, or the !! throws when the holder is built.
        container = itemView.findViewById<LinearLayout>(R.id.way_finder_category_adapter)!!
        icon = itemView.findViewById<ImageView>(R.id.way_finder_category_icon_img)!!
        destLabel = itemView.findViewById<TextView>(R.id.way_finder_category_dest_label)!!
        minLabel = itemView.findViewById<TextView>(R.id.way_finder_category_min_label)!!
        walkImgView = itemView.findViewById<LinearLayout>(R.id.way_finder_category_walk_img_view)!!
        walkImg = itemView.findViewById<ImageView>(R.id.way_finder_category_walk_img)!!
        walkLabel = itemView.findViewById<TextView>(R.id.way_finder_category_walk_label)!!
        headerView = itemView.findViewById<LinearLayout>(R.id.way_finder_category_header_view)!!

    }
}
