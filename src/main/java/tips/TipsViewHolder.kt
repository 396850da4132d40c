/*
 * Finds the tips_image ImageView once per item view; the !! throws if the layout lacks it.
 */
package tips

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class TipsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val tipsImage = itemView.findViewById<ImageView>(R.id.tips_image)!!
}
