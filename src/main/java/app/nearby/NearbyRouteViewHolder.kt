/*
 * Looks up and holds the child views of one nearby route row so the adapter and its helpers can
 * bind them without searching again. Each lookup is asserted non-null with !!, so an item layout
 * missing any of these ids throws a NullPointerException when the holder is constructed. The
 * adapter parameter is accepted but not stored.
 */
package app.nearby

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

/**
 * Constructing a holder runs every lookup below in declaration order, against the itemView passed
 * in.
 */
class NearbyRouteViewHolder(
    adapter: NearbyRouteAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val routeItem: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nearby_route_item)!!
    val companyImgView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nearby_route_company_img_view)!!
    val companyImg: ImageView = itemView.findViewById<ImageView>(R.id.nearby_route_company_img)!!
    val companyImg2: ImageView = itemView.findViewById<ImageView>(R.id.nearby_route_company_img2)!!

    val idLabel2: TextView = itemView.findViewById<TextView>(R.id.nearby_route_id_label2)!!
    val directView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nearby_route_direct_view)!!

    val label: TextView = itemView.findViewById<TextView>(R.id.nearby_route_label)!!
    val destLabel2: TextView = itemView.findViewById<TextView>(R.id.nearby_route_dest_label2)!!

    val stopLabel1: TextView = itemView.findViewById<TextView>(R.id.nearby_route_stop_label1)!!
    val stopLabel2: TextView = itemView.findViewById<TextView>(R.id.nearby_route_stop_label2)!!

    val stopImg: ImageView = itemView.findViewById<ImageView>(R.id.nearby_route_stop_img)!!
    val stopView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nearby_route_stop_view)!!

    val comingImg: ImageView = itemView.findViewById<ImageView>(R.id.nearby_route_coming_img)!!
    /**
     * Although named a container, this is a TextView. EtaViewUpdater and EtaResultCallback set its
     * text and visibility to show the ETA, the no-connection message or an empty state.
     */
    val etaContainer: TextView = itemView.findViewById<TextView>(R.id.nearby_route_eta_container)!!
    /**
     * The loading indicator. EtaViewUpdater mode 1 shows it, while mode 0, other modes and
     * EtaResultCallback mode 0 hide it.
     */
    val etaProgressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.nearby_route_eta_progress_bar)!!

    val goView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nearby_route_go_view)!!

    // extra remark
    val extraRemark: LinearLayout = itemView.findViewById<LinearLayout>(R.id.extra_remark)!!
    /**
     * Kept apart from extraRemark, which is looked up from a separately named id.
     */
    val extraRemarkStop: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nearbyExtraRemarkStop)!!
    val fareRemarkLabel: TextView = itemView.findViewById<TextView>(R.id.fare_remark_label)!!

    // MTR ETA
    val mtrEtaButton: TextView = itemView.findViewById<TextView>(R.id.mtr_ETA_button)!!
    /**
     * The layout that holds mtrEtaButton, looked up separately so the two views can be handled on
     * their own.
     */
    val mtrEtaButtonLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.mtr_ETA_Button_Layout)!!

    private val handler = Handler(Looper.getMainLooper())
}
