/*
 * Holds the views of one way finder category row, looked up once when the holder is created. The
 * rows can then be rebound without searching the view tree again.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class WayFinderCategoryViewHolder : RecyclerView.ViewHolder {
    val container: LinearLayout
    val icon: ImageView
    val destLabel: TextView
    val walkView: LinearLayout

    constructor(itemView: View) : super(itemView) {

        // Each !! throws if the inflated layout lacks that id, so a layout mismatch fails when the
        // holder is created rather than later during binding.
        container = itemView.findViewById<LinearLayout>(R.id.way_finder_category_adapter)!!
        icon = itemView.findViewById<ImageView>(R.id.way_finder_category_icon_img)!!
        destLabel = itemView.findViewById<TextView>(R.id.way_finder_category_dest_label)!!
        val layout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.way_finder_category_walk_img_view)!!
        walkView = itemView.findViewById<LinearLayout>(R.id.way_finder_category_walk_view)!!

    }
}
