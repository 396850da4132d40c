/*
 * Holds the four child views of a bookmark row, found once when the row is created. A layout
 * missing any of these ids fails right away through !!.
 */
package app.melvoza

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class CyclingBookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val bookmarkImage: ImageView = itemView.findViewById<ImageView>(R.id.cycling_bookmark_image)!!
    val nameText: TextView = itemView.findViewById<TextView>(R.id.cycling_bookmark_name)!!
    val lastUpdateText: TextView = itemView.findViewById<TextView>(R.id.cycling_bookmark_last_update)!!
    val deleteImage: ImageView = itemView.findViewById<ImageView>(R.id.cycling_bookmark_delete)!!
}
