/*
 * Holds, for one bookmark row, references to the child views of every row kind: location, stop,
 * platform, train and LRT times, car park, point to point and custom route. Each view is looked up
 * once, when the holder is built, with requireViewById. The layout passed in must therefore
 * contain every one of these IDs, or construction throws. Callers fill, show and hide the views
 * through the public properties or the getters. bind attaches a click listener for the item the
 * row currently shows.
 */
package app.bookmark2

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ItemClickListener
import com.galbefen.R

/**
 * The root must be a LinearLayout because of the parameter type. RecyclerView.ViewHolder keeps it
 * as itemView, which bind and HolderClickListener both use.
 */
class BookmarkViewHolder(itemView: LinearLayout): RecyclerView.ViewHolder(itemView) {
    /**
     * App Bookmark HolderView and View Operation.
     */
    // ###### Start Components ######
    val cellView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_item)
    /**
     * Private, so outside code can reach this frame only through getContainer.
     */
    private val container = itemView.requireViewById<FrameLayout>(R.id.newBookmarkItemContainer)
    val bookmarkItemView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_item_view)

    // Location Item
    val locationItem = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_location_item)
    /**
     * Label for a location bookmark, paired with the private image below.
     */
    val locationLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_location_label)
    /**
     * Private like container; getLocationImg is its only access from outside the holder.
     */
    private val locationImg = itemView.requireViewById<ImageView>(R.id.new_bookmark_location_img)

    // PTS Item
    val routeStopItem = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_item)

    /**
     * The same ImageView is also returned by getHeaderIcon, so both paths act on one instance.
     */
    val routeStopHeaderImg = itemView.requireViewById<ImageView>(R.id.new_bookmark_pts_header_icon_img)
    val routeStopHeaderTypeLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_header_type_label)
    val routeStopHeaderType2Label = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_header_type2_label)
    /**
     * Route number in the stop header, returned by getPtsHeaderRouteNumLabel; it is separate from
     * routeHeaderNumLabel of the custom route header.
     */
    val routeStopHeaderNumLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_header_route_num_label)
    val routeStopHeaderView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_header_view)
    val routeStopContentView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_content_view)

    // PTS "To" Label Components
    val routeStopToView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_to_view)
    val routeStopToLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_to_label)
    /**
     * Destination text next to routeStopToLabel; getDestLabel returns this same label.
     */
    val routeStopDestLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_dest_label)

    // PTS TAB View Components
    val routeStopTabView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_tab_view)
    /**
     * The circular and special labels are also exposed through getCircularLabel and
     * getSpecialLabel.
     */
    val routeStopCircularLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_circular_label)
    val routeStopSpecialLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_special_label)

    // PTS Lines Components
    val routeStopTopLineView:LinearLayout = itemView.requireViewById(R.id.new_bookmark_pts_top_line_view)
    /**
     * Here the property type, not a type argument, fixes what requireViewById returns. A view of
     * any other class under this ID fails the cast when the holder is built.
     */
    val routeStopCircleImgView:LinearLayout = itemView.requireViewById(R.id.new_bookmark_pts_circle_img_view)

    // PTS Progress Bar Component
    val progressBar:ProgressBar = itemView.requireViewById(R.id.new_bookmark__progress_bar)

    // PTS Platform Component
    val routeStopMtrPlatformView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_mtr_platform_view)
    val routeStopMtrPlatformLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_mtr_platform_label)
    val routeStopMtrPlatformContainer = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_mtr_platform_container)
    /**
     * There are two platform groups: the MTR platform view with its container above, and this
     * general platform view with its number view. getMtrPlatformView and getPlatformNumView each
     * expose one of them.
     */
    val routeStopPlatformView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_platform_view)
    val routeStopPlatformLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_platform_label)
    val routeStopPlatformNumView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_platform_num_view)
    val routeStopPlatformNumLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_platform_num_label)

    // LRT ETA Bar Components
    val routeStopLRTEtaContainer = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_lrt_eta_container)
    val routeStopLRTRouteView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_lrt_route_view)
    /**
     * Bound to the route title view ID, so changes made through this property land on that title
     * view.
     */
    val routeStopLRTNextTrainView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_lrt_route_title_view)
    val routeStopLRTRouteLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_lrt_route_label)
    val routeStopLRTNextTrainLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_lrt_next_train_label)
    /**
     * Also returned by getLrtNextTrainTimeLabel; the mins label beside it has no getter.
     */
    val routeStopLRTNextTrainTimeLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_lrt_next_train_time_label)
    val routeStopLRTNextTrainMinsLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_lrt_next_train_mins_label)
    /**
     * The LRT destination row, exposed through getLrtDestView, holds the to and dest labels below.
     */
    val routeStopLRTDestView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_lrt_dest_view)
    val routeStopLRTtoLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_lrt_to_label)
    val routeStopLRTDestLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_lrt_dest_label)

    //Tram Components
    val routeStopTramBoundLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_tram_bound_label)
    /**
     * Stop name label, returned by getStopNameLabel as the same instance.
     */
    val routeStopNameLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_stop_name_label)

    // PTS Next Train Components
    val routeStopNextTrainView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_next_train_view)
    /**
     * Container for service status entries, returned by getServiceStatuses.
     */
    val routeStopServiceStatusesView = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_next_train_service_statuses)
    /**
     * A second next-train row beside routeStopNextTrainView; routeStopNextTrainPlatLabel2 is its
     * platform label counterpart.
     */
    val routeStopNextTrainView2 = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_next_train_view_2)
    val routeStopNextTrainLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_next_train_label)
    val routeStopNextTrainTimeLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_next_train_time_label)
    val routeStopNextTrainMinsLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_next_train_mins_label)
    val routeStopNextTrainPlatLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_next_train_plat_label)
    val routeStopNextTrainPlatLabel2 = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_next_train_plat_label_2)
    /**
     * Arrival container, also returned by getArriveContainer, with its label and ETA label below.
     */
    val routeStopArriveContainer = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_pts_arrive_container)
    val routeStopNextArriveLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_arrive_label)
    val routeStopNextArriveEtaLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_pts_arrive_eta_label)

    // Carpark Components
    val carParkItem = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_carpark_item)
    val carParkItemTitleLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_carpark_title_label)
    val carParkItemAddressLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_carpark_address_label)
    val carParkItemTypeLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_carpark_type_label)
    val carParkItemLastUpdateLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_carpark_last_update_label)
    val carParkItemLastUpdateValueLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_carpark_last_update_value_label)
    /**
     * This car park ETA area is looked up as a FrameLayout, unlike most groups here. Code that
     * treats it as a LinearLayout will not compile.
     */
    val carParkItemEtaView = itemView.requireViewById<FrameLayout>(R.id.new_bookmark_carpark_eta_view)
    val carParkItemEtaImg = itemView.requireViewById<ImageView>(R.id.new_bookmark_carpark_eta_iv)
    val carParkItemEtaLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_carpark_eta_label)
    
    //Point to Point Components
    val p2pItem = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_p2p_item)
    val p2pItemFromLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_p2p_from_label)
    val p2pItemOriLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_p2p_ori_label)
    val p2pItemIncludeLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_p2p_include_label)
    val p2pItemIncludePointLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_p2p_include_point_label)
    val p2pItemToLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_p2p_to_label)
    val p2pItemDestLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_p2p_dest_label)
    /**
     * The ID ends in type_label, but the view is looked up as an ImageView; getP2pTypeIcon returns
     * it.
     */
    val p2pItemTypeImg = itemView.requireViewById<ImageView>(R.id.new_bookmark_p2p_type_label)

    //Custom Route Components
    val routeItem = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_route_item)
    val routeHeaderImg = itemView.requireViewById<ImageView>(R.id.new_bookmark_route_icon_img)
    val routeHeaderTypeLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_header_route_type_label)
    /**
     * The custom route header number is separate from the stop header number at
     * routeStopHeaderNumLabel; getHeaderRouteNumLabelView returns this one.
     */
    val routeHeaderNumLabel = itemView.requireViewById<TextView>(R.id.new_bookmark_header_route_num_label)

    //Custom Route Detail View
    val routeDetailContainer = itemView.requireViewById<LinearLayout>(R.id.new_bookmark_route_detail_view)

    //Delete Button
    val deleteBtn = itemView.requireViewById<ImageView>(R.id.new_bookmark_delete_btn)
    // ###### End Components ######


    // Bind the Listener into the corresponding holder clicked event.
    fun bind(item: ItemData, clickListener: (ItemData) -> Unit) {
        // setOnClickListener replaces any listener set before, so a recycled holder responds only
        // for the item bound most recently. The item and lambda go to ItemClickListener together
        // with the mode value 1.
        itemView.setOnClickListener(ItemClickListener(clickListener, item, 1))
    }

    // Getter
    fun getLocationImg(): ImageView {
        return this.locationImg
    }

    /**
     * Returns the public routeStopHeaderImg itself, so the getter and direct property access give
     * the same view.
     */
    fun getHeaderIcon(): ImageView {
        return this.routeStopHeaderImg
    }

    fun getMtrPlatformView(): LinearLayout {
        return this.routeStopMtrPlatformView
    }

    fun getPlatformNumView(): LinearLayout {
        return this.routeStopPlatformNumView
    }

    fun getStopNameLabel(): TextView {
        return this.routeStopNameLabel
    }

    fun getNextTrainPlatLabel2(): TextView {
        return this.routeStopNextTrainPlatLabel2
    }

    fun getCircularLabel(): TextView {
        return this.routeStopCircularLabel
    }

    fun getSpecialLabel(): TextView {
        return this.routeStopSpecialLabel
    }

    /**
     * The only outside access to the private container frame.
     */
    fun getContainer(): FrameLayout {
        return this.container
    }

    fun getDestLabel(): TextView {
        return this.routeStopDestLabel
    }

    fun getTabView(): LinearLayout {
        return this.routeStopTabView
    }

    /**
     * Returns routeStopTopLineView, typed LinearLayout at its declaration.
     */
    fun getPtsTopLineView(): LinearLayout {
        return this.routeStopTopLineView
    }

    fun getP2pTypeIcon(): ImageView {
        return this.p2pItemTypeImg
    }

    fun getArriveContainer(): LinearLayout {
        return this.routeStopArriveContainer
    }

    fun getLrtRouteLabel(): TextView {
        return this.routeStopLRTRouteLabel
    }

    fun getLrtDestLabel(): TextView {
        return this.routeStopLRTDestLabel
    }

    fun getLrtNextTrainTimeLabel() : TextView {
        return this.routeStopLRTNextTrainTimeLabel
    }

    fun getLrtDestView() : LinearLayout {
        return this.routeStopLRTDestView
    }

    /**
     * Stop header number; compare getHeaderRouteNumLabelView, which returns the custom route
     * header number.
     */
    fun getPtsHeaderRouteNumLabel(): TextView {
        return this.routeStopHeaderNumLabel
    }

    /**
     * Returns the custom route header type label, not routeStopHeaderTypeLabel of the stop header.
     */
    fun getHeaderRouteTypeLabel(): TextView {
        return this.routeHeaderTypeLabel
    }

    fun getServiceStatuses(): LinearLayout {
        return this.routeStopServiceStatusesView
    }

    fun getRouteIconImg(): ImageView {
        return this.routeHeaderImg
    }

    fun getP2pIncludeLabel(): TextView {
        return this.p2pItemIncludeLabel
    }

    /**
     * Custom route header number label, the counterpart of getPtsHeaderRouteNumLabel.
     */
    fun getHeaderRouteNumLabelView(): TextView {
        return this.routeHeaderNumLabel
    }
}
