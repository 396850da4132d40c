/*
 * Holds direct references to the views of one nearby-carpark row: labels for name, address,
 * distance and space, plus the containers around them. Every view is looked up once, when the
 * holder is built, so binding code can set text and visibility on recycled rows without searching
 * the view tree again.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class NearbyCarparkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    val itemLayout: LinearLayout
    @JvmField
    val nameLabel: TextView
    @JvmField
    val addressLabel: TextView
    @JvmField
    val distanceLabel: TextView
    @JvmField
    val distanceNoLabel: TextView
    @JvmField
    val distanceUnitLabel: TextView
    /**
     * This is the LinearLayout with id nearby_carpark_space_view. It is a separate container from
     * spaceLabel and spaceNoLabel, so binding code can hide or show it as a group.
     */
    @JvmField
    val spaceView: LinearLayout
    @JvmField
    val spaceLabel: TextView
    @JvmField
    val spaceNoLabel: TextView
    /**
     * The field is typed as the LinearLayout with id nearby_carpark_go_img_view, not as the
     * ImageView inside it.
     */
    @JvmField
    val goImgView: LinearLayout

    init {
        // A layout without one of these ids makes the holder's construction throw.
        itemLayout = itemView.findViewById<LinearLayout>(R.id.nearby_carpark_item)!!
        nameLabel = itemView.findViewById<TextView>(R.id.nearby_carpark_name_label)!!
        addressLabel = itemView.findViewById<TextView>(R.id.nearby_carpark_address_label)!!
        distanceLabel = itemView.findViewById<TextView>(R.id.nearby_carpark_distance_label)!!
        distanceNoLabel = itemView.findViewById<TextView>(R.id.nearby_carpark_distance_no_label)!!
        distanceUnitLabel = itemView.findViewById<TextView>(R.id.nearby_carpark_distance_unit_label)!!
        spaceView = itemView.findViewById<LinearLayout>(R.id.nearby_carpark_space_view)!!
        spaceLabel = itemView.findViewById<TextView>(R.id.nearby_carpark_space_label)!!
        spaceNoLabel = itemView.findViewById<TextView>(R.id.nearby_carpark_space_no_label)!!
        goImgView = itemView.findViewById<LinearLayout>(R.id.nearby_carpark_go_img_view)!!
        val goImg: ImageView? = itemView.findViewById(R.id.nearby_carpark_go_img)
    }
}
