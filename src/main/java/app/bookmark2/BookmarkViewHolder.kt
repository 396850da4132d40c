package app.bookmark2

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ItemClickListener
import com.galbefen.R
import kotlin.jvm.functions.Function1

/**
 * Looks up the views of every bookmark kind once, when the holder is built, so a recycled holder
 * never searches its tree again on rebind. All ids are resolved under itemView, which must be
 * inflated from the layout that defines them.
 */
class BookmarkViewHolder(itemView: LinearLayout): RecyclerView.ViewHolder(itemView) {
    /**
     * App Bookmark HolderView and View Operation.
     */
    // ###### Start Components ######
    private val bookmarkItem = itemView.findViewById<LinearLayout>(R.id.new_bookmark_item)
    private val container = itemView.findViewById<FrameLayout>(R.id.newBookmarkItemContainer)
    private val bookmarkItemView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_item_view)

    // Location Item
    private val locationItem = itemView.findViewById<LinearLayout>(R.id.new_bookmark_location_item)
    private val locationLabel = itemView.findViewById<TextView>(R.id.new_bookmark_location_label)
    private val locationImg = itemView.findViewById<ImageView>(R.id.new_bookmark_location_img)

    // PTS Item
    private val ptsItem = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_item)

    private val ptsHeaderIcon = itemView.findViewById<ImageView>(R.id.new_bookmark_pts_header_icon_img)
    private val ptsHeaderTypeLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_header_type_label)
    private val ptsHeaderType2Label = itemView.findViewById<TextView>(R.id.new_bookmark_pts_header_type2_label)
    private val ptsHeaderRouteNumLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_header_route_num_label)

    // PTS "To" Label Components
    private val ptsToView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_to_view)
    private val ptsToLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_to_label)
    private val ptsDestLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_dest_label)

    // PTS TAB View Components
    private val ptsTabView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_tab_view)
    private val ptsCircularLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_circular_label)
    private val ptsSpecialLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_special_label)

    // PTS Lines Components
    private val ptsTopLineView:LinearLayout = itemView.findViewById(R.id.new_bookmark_pts_top_line_view)
    /**
     * ptsTopLineView, this view and progressBar declare non-null types, so a missing id throws
     * while the holder is being built rather than later at first use.
     */
    private val ptsCircleImgView:LinearLayout = itemView.findViewById(R.id.new_bookmark_pts_circle_img_view)

    // PTS Progress Bar Component
    private val progressBar:ProgressBar = itemView.findViewById(R.id.new_bookmark__progress_bar)

    // PTS Platform Component
    private val mtrPlatformView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_mtr_platform_view)
    private val mtrPlatformLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_mtr_platform_label)
    private val mtrPlatformContainer = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_mtr_platform_container)
    private val ptsPlatformView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_platform_view)
    private val ptsPlatformLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_platform_label)
    private val ptsPlatformNumView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_platform_num_view)
    private val ptsPlatformNumLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_platform_num_label)

    // LRT ETA Bar Components
    private val lrtEtaContainer = itemView.findViewById<LinearLayout>(R.id.new_bookmark_lrt_eta_container)
    private val lrtRouteView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_lrt_route_view)
    private val lrtRouteTitleView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_lrt_route_title_view)
    private val lrtRouteLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_lrt_route_label)
    private val lrtNextTrainLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_lrt_next_train_label)
    private val lrtNextTrainTimeLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_lrt_next_train_time_label)
    private val lrtNextTrainMinsLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_lrt_next_train_mins_label)
    private val lrtDestView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_lrt_dest_view)
    private val lrtToLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_lrt_to_label)
    private val lrtDestLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_lrt_dest_label)

    //Tram Components
    private val tramBoundLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_tram_bound_label)
    private val stopNameLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_stop_name_label)

    // PTS Next Train Components
    private val nextTrainView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_next_train_view)
    private val serviceStatuses = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_next_train_service_statuses)
    private val nextTrainView2 = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_next_train_view_2)
    private val nextTrainLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_next_train_label)
    private val nextTrainTimeLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_next_train_time_label)
    private val nextTrainMinsLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_next_train_mins_label)
    private val nextTrainPlatLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_next_train_plat_label)
    private val nextTrainPlatLabel2 = itemView.findViewById<TextView>(R.id.new_bookmark_pts_next_train_plat_label_2)
    private val arriveContainer = itemView.findViewById<LinearLayout>(R.id.new_bookmark_pts_arrive_container)
    private val arriveLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_arrive_label)
    private val arriveEtaLabel = itemView.findViewById<TextView>(R.id.new_bookmark_pts_arrive_eta_label)

    // Carpark Components
    private val carparkItem = itemView.findViewById<LinearLayout>(R.id.new_bookmark_carpark_item)
    private val carparkTitleLabel = itemView.findViewById<TextView>(R.id.new_bookmark_carpark_title_label)
    private val carparkAddressLabel = itemView.findViewById<TextView>(R.id.new_bookmark_carpark_address_label)
    private val carparkTypeLabel = itemView.findViewById<TextView>(R.id.new_bookmark_carpark_type_label)
    private val carparkLastUpdateLabel = itemView.findViewById<TextView>(R.id.new_bookmark_carpark_last_update_label)
    private val carparkLastUpdateValueLabel = itemView.findViewById<TextView>(R.id.new_bookmark_carpark_last_update_value_label)
    private val carparkEtaView = itemView.findViewById<FrameLayout>(R.id.new_bookmark_carpark_eta_view)
    private val carparkEtaIcon = itemView.findViewById<ImageView>(R.id.new_bookmark_carpark_eta_iv)
    private val carparkEtaLabel = itemView.findViewById<TextView>(R.id.new_bookmark_carpark_eta_label)
    
    //Point to Point Components
    private val p2pItem = itemView.findViewById<LinearLayout>(R.id.new_bookmark_p2p_item)
    private val p2pFromLabel = itemView.findViewById<TextView>(R.id.new_bookmark_p2p_from_label)
    private val p2pOriLabel = itemView.findViewById<TextView>(R.id.new_bookmark_p2p_ori_label)
    private val p2pIncludeLabel = itemView.findViewById<TextView>(R.id.new_bookmark_p2p_include_label)
    private val p2pIncludePointLabel = itemView.findViewById<TextView>(R.id.new_bookmark_p2p_include_point_label)
    private val p2pToLabel = itemView.findViewById<TextView>(R.id.new_bookmark_p2p_to_label)
    private val p2pDestLabel = itemView.findViewById<TextView>(R.id.new_bookmark_p2p_dest_label)
    /**
     * The id reads as a label but is read as an ImageView; if the layout puts another view type
     * there, building the holder throws a ClassCastException.
     */
    private val p2pTypeIcon = itemView.findViewById<ImageView>(R.id.new_bookmark_p2p_type_label)

    //Custom Route Components
    private val routeItem = itemView.findViewById<LinearLayout>(R.id.new_bookmark_route_item)
    private val routeIconImg = itemView.findViewById<ImageView>(R.id.new_bookmark_route_icon_img)
    private val headerRouteTypeLabel = itemView.findViewById<TextView>(R.id.new_bookmark_header_route_type_label)
    private val headerRouteNumLabel = itemView.findViewById<TextView>(R.id.new_bookmark_header_route_num_label)

    //Custom Route Detail View
    private val routeDetailView = itemView.findViewById<LinearLayout>(R.id.new_bookmark_route_detail_view)

    //Delete Button
    private val deleteBtn = itemView.findViewById<ImageView>(R.id.new_bookmark_delete_btn)
    // ###### End Components ######


    // Bind the Listener into the corresponding holder clicked event.
    fun bind(item: ItemData, clickListener: Function1<BookmarkViewHolder, Unit>) {
        // Runs on every rebind. setOnClickListener replaces the earlier listener, so a recycled
        // holder reports the item it shows now, not the one it showed before. HolderClickListener
        // routes child clicks into this listener through performClick.
        itemView.setOnClickListener(ItemClickListener(clickListener, item, 1))
    }

    // Getter
    fun getLocationImg(): ImageView {
        return this.locationImg
    }

    /**
     * Returns the PTS header icon, not routeIconImg or locationImg.
     */
    fun getHeaderIcon(): ImageView {
        return this.ptsHeaderIcon
    }

    fun getMtrPlatformView(): LinearLayout {
        return this.mtrPlatformView
    }

    fun getPlatformNumView(): LinearLayout {
        return this.ptsPlatformNumView
    }

    fun getStopNameLabel(): TextView {
        return this.stopNameLabel
    }

    /**
     * The second platform label inside the next-train view, separate from nextTrainPlatLabel.
     */
    fun getNextTrainPlatLabel2(): TextView {
        return this.nextTrainPlatLabel2
    }

    /**
     * The circular and special labels belong to the PTS tab view returned by getTabView.
     */
    fun getCircularLabel(): TextView {
        return this.ptsCircularLabel
    }

    fun getSpecialLabel(): TextView {
        return this.ptsSpecialLabel
    }

    /**
     * The outer FrameLayout, not bookmarkItemView, which has no getter.
     */
    fun getContainer(): FrameLayout {
        return this.container
    }

    /**
     * Returns the PTS destination; the LRT one comes from getLrtDestLabel.
     */
    fun getDestLabel(): TextView {
        return this.ptsDestLabel
    }

    fun getTabView(): LinearLayout {
        return this.ptsTabView
    }

    fun getPtsTopLineView(): LinearLayout {
        return this.ptsTopLineView
    }

    /**
     * Type icon for point-to-point items; with the include label, the only p2p views that have
     * getters.
     */
    fun getP2pTypeIcon(): ImageView {
        return this.p2pTypeIcon
    }

    fun getArriveContainer(): LinearLayout {
        return this.arriveContainer
    }

    fun getLrtRouteLabel(): TextView {
        return this.lrtRouteLabel
    }

    fun getLrtDestLabel(): TextView {
        return this.lrtDestLabel
    }

    fun getLrtNextTrainTimeLabel() : TextView {
        return this.lrtNextTrainTimeLabel
    }

    fun getLrtDestView() : LinearLayout {
        return this.lrtDestView
    }

    /**
     * PTS header route number; the custom route header number comes from
     * getHeaderRouteNumLabelView.
     */
    fun getPtsHeaderRouteNumLabel(): TextView {
        return this.ptsHeaderRouteNumLabel
    }

    fun getHeaderRouteTypeLabel(): TextView {
        return this.headerRouteTypeLabel
    }

    fun getServiceStatuses(): LinearLayout {
        return this.serviceStatuses
    }

    fun getRouteIconImg(): ImageView {
        return this.routeIconImg
    }

    fun getP2pIncludeLabel(): TextView {
        return this.p2pIncludeLabel
    }

    /**
     * Returns the custom route header number as a TextView despite the View suffix; the PTS one is
     * getPtsHeaderRouteNumLabel.
     */
    fun getHeaderRouteNumLabelView(): TextView {
        return this.headerRouteNumLabel
    }
}
