package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

/** Views of the route detail page (route_detail_view); root and rootView are its top layout. */
class RouteDetailViewBinding(
    val rootView: LinearLayout,
    val extraRemark: LinearLayout,
    val routeDetailCctvView: LinearLayout,
    val routeDetailCircleImgBottom: ImageView,
    val routeDetailCircleImgTop: ImageView,
    val routeDetailCircularTitle: TextView,
    val routeDetailContentView: LinearLayout,
    val routeDetailDestLabel: TextView,
    val routeDetailFromLabel: TextView,
    val routeDetailFromToImg: ImageView,
    val routeDetailImg1: ImageView,
    val routeDetailInfoView: LinearLayout,
    val routeDetailLabel: TextView,
    val routeDetailMapView: LinearLayout,
    val routeDetailOriLabel: TextView,
    val routeDetailRecyclerLayoutView: LinearLayout,
    val routeDetailRecyclerView: RecyclerView,
    val routeDetailRemarkLabel: TextView,
    val routeDetailRemarkLineView: View,
    val routeDetailRemarkView: LinearLayout,
    val routeDetailReverseImg: ImageView,
    val routeDetailReverseView: LinearLayout,
    val routeDetailSpecialRemarkLabel: TextView,
    val routeDetailToLabel: TextView,
    val routeDetailView1: LinearLayout,
) {
    val root: LinearLayout get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): RouteDetailViewBinding {
            val view = inflater.inflate(R.layout.route_detail_view, null, false)
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return RouteDetailViewBinding(
                view as LinearLayout,
                find(R.id.extra_remark),
                find(R.id.route_detail_cctv_view),
                find(R.id.route_detail_circle_img_bottom),
                find(R.id.route_detail_circle_img_top),
                find(R.id.route_detail_circular_title),
                find(R.id.route_detail_content_view),
                find(R.id.route_detail_dest_label),
                find(R.id.route_detail_from_label),
                find(R.id.route_detail_from_to_img),
                find(R.id.route_detail_img1),
                find(R.id.route_detail_info_view),
                find(R.id.route_detail_label),
                find(R.id.route_detail_map_view),
                find(R.id.route_detail_ori_label),
                find(R.id.route_detail_recycler_layout_view),
                find(R.id.route_detail_recycler_view),
                find(R.id.route_detail_remark_label),
                find(R.id.route_detail_remark_line_view),
                find(R.id.route_detail_remark_view),
                find(R.id.route_detail_reverse_img),
                find(R.id.route_detail_reverse_view),
                find(R.id.route_detail_special_remark_label),
                find(R.id.route_detail_to_label),
                find(R.id.route_detail_view1),
            )
        }
    }
}
