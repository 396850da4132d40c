/*
 * Holds the row layout and image of one home advertising item, looked up once when the holder is
 * created; a missing id throws right away.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class HomeAdvertisingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val homeAdvertisingItemView = itemView.findViewById<LinearLayout>(R.id.home_advertising_item_view)!!
    val advertisingImage = itemView.findViewById<ImageView>(R.id.home_advertising_img)!!
}
