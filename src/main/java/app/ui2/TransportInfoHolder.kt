/*
 * Holds the views of a transport info row, looked up once when the holder is created so binding
 * code reads fields instead of searching the layout.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class TransportInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  /**
   * Properties and init blocks run in declaration order. Each !! throws a NullPointerException
   * during construction if the inflated layout lacks that id.
   */
  val imageContainer: LinearLayout = itemView.findViewById<LinearLayout>(R.id.transport_info_item_img_view)!!
  val icon: ImageView = itemView.findViewById<ImageView>(R.id.transport_info_item_img)!!

  init {
    // These views are looked up but not kept
    itemView.findViewById<TextView>(R.id.transport_info_item_company_label)
    itemView.findViewById<TextView>(R.id.transport_info_item_route_label)
  }

  val companyRouteLabel: TextView = itemView.findViewById<TextView>(R.id.transportInfoItemCompanyRouteLabel)!!
  val oriDestLabel: TextView = itemView.findViewById<TextView>(R.id.transport_info_item_ori_dest_label)!!

  init {
    itemView.findViewById<LinearLayout>(R.id.transport_info_item_bar)
  }

  val remarkLabel: TextView = itemView.findViewById<TextView>(R.id.transport_info_item_remark_label)!!
  val specialRemarkLabel: TextView = itemView.findViewById<TextView>(R.id.transport_info_item_special_remark_label)!!
}
