/*
 * Holds the views of one CCTV row for a RecyclerView: the label text and camera image are found
 * once when the holder is built, so binding code can set them directly.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class CctvViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<LinearLayout>(R.id.route_cctv_item)
    }
    val cctvLabel = itemView.findViewById<TextView>(R.id.route_cctv_item_label) as TextView
    val cctvImage = itemView.findViewById<ImageView>(R.id.route_cctv_item_img) as ImageView

    init {
        itemView.findViewById<LinearLayout>(R.id.routeCctvItemContainer)
    }
}
