/*
 * Caches the child views of one drive-route result row so the adapter can fill them in without
 * looking them up again on every bind. Each lookup ends in `!!`, so inflating this holder over a
 * layout that lacks any of these ids throws when the holder is built, not later during binding.
 * The holder keeps the adapter that created it as a public property.
 */
package app.ui2

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.galbefen.R
import androidx.recyclerview.widget.RecyclerView

class DriveResultViewHolder(
    val adapter: RouteSearchDriveAdapter, view: View
) : RecyclerView.ViewHolder(view) {
    /**
     * Outer container of the drive row; the menu and CCTV containers below are separate sections
     * within the same row.
     */
    val driveView: LinearLayout
    val menuView: LinearLayout
    val cctvView: LinearLayout
    val directionImg: ImageView
    val nameLabel: TextView
    val distanceLabel: TextView
    val highwayImg: FrameLayout
    val highwayNum: TextView
    val tollView: LinearLayout
    val tollLabel: TextView
    /**
     * Flexbox container for warning content, so a variable number of warnings can wrap across
     * lines.
     */
    val warningFlexbox: FlexboxLayout

    init {
        driveView = view.findViewById(R.id.search_result_item_drive)!!
        menuView = view.findViewById(R.id.search_result_item_drive_menu_view)!!
        cctvView = view.findViewById(R.id.search_result_item_drive_cctv_view)!!
        val cctvImg = view.findViewById<ImageView>(R.id.search_result_item_drive_cctv_img)
        directionImg = view.findViewById(R.id.search_result_item_drive_direction_img)!!
        nameLabel = view.findViewById(R.id.search_result_item_drive_name_label)!!
        distanceLabel = view.findViewById(R.id.search_result_item_drive_distance_label)!!
        highwayImg = view.findViewById(R.id.search_result_item_drive_highway_img)!!
        highwayNum = view.findViewById(R.id.search_result_item_drive_highway_num)!!
        tollView = view.findViewById(R.id.search_result_item_drive_toll_view)!!
        tollLabel = view.findViewById(R.id.search_result_item_drive_toll_label)!!
        warningFlexbox = view.findViewById(R.id.search_result_item_drive_warning_flexbox)!!
    }
}
