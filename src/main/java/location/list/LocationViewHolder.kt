/*
 * Holds the views of one location row in a RecyclerView, found once when the holder is created.
 */
package location.list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The !! makes construction fail with NullPointerException if the row layout lacks this id.
     */
    val locationItem = itemView.findViewById<LinearLayout>(R.id.ptiLocationItem)!!

    init {
        itemView.findViewById<LinearLayout>(R.id.ptiLocationItemContainer)
    }

    val locationItemName = itemView.findViewById<TextView>(R.id.ptiLocationItemName)!!
}
