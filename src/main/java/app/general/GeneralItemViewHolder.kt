/*
 * Finds the row's child views once per holder, so binds reuse them instead of searching the tree
 * again. Each lookup uses !!, so a layout missing any of these ids fails with a
 * NullPointerException when the holder is created.
 */
package app.general

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class GeneralItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val leftImgView: LinearLayout
    val labelView: LinearLayout
    val label1: TextView
    val label2: TextView
    val rightImgView: LinearLayout
    /**
     * Shadows RecyclerView.ViewHolder.itemView for code typed as GeneralItemViewHolder; it is the
     * view with id general_item found inside the inflated view, not necessarily its root.
     */
    val itemView: LinearLayout

    init {
        leftImgView = itemView.findViewById<LinearLayout>(R.id.general_item_left_img_view)!!
        val leftImg: ImageView = itemView.findViewById<ImageView>(R.id.general_item_left_img)!!
        labelView = itemView.findViewById<LinearLayout>(R.id.general_item_label_view)!!
        label1 = itemView.findViewById<TextView>(R.id.general_item_label1)!!
        label2 = itemView.findViewById<TextView>(R.id.general_item_label2)!!
        rightImgView = itemView.findViewById<LinearLayout>(R.id.general_item_right_img_view)!!
        val rightImg: ImageView = itemView.findViewById<ImageView>(R.id.general_item_right_img)!!
        val bar: LinearLayout = itemView.findViewById<LinearLayout>(R.id.general_item_bar)!!
        this.itemView = itemView.findViewById<LinearLayout>(R.id.general_item)!!
    }
}
