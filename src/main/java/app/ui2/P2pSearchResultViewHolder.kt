/*
 * Holds the views of one point-to-point search result row. The row has a header, a speaker
 * control, a tourist line, up to three legs, a footer with the ETA, remarks and loading or
 * show-more areas. Every view is looked up once in the constructor, and each !! throws
 * NullPointerException if the inflated layout lacks that id. Binding code and the adapter's
 * callbacks then set text and visibility on these fields without further lookups.
 */
package app.ui2

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R
import app.startup.AppConfig

/**
 * The adapter is kept on the holder so code with only the holder can still reach the adapter's
 * shared state.
 */
class P2pSearchResultViewHolder(val adapter: SearchResultP2pAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Starts null, and nothing in this class assigns it.
     */
    var listener: AppConfig? = null

    val p2pItem: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p)!!
    val p2pMainView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.searchResultItemP2pMainView)!!
    val leg1ExtraRemark: LinearLayout = itemView.findViewById<LinearLayout>(R.id.searchResultItemP2pLeg1ExtraRemark)!!
    val leg2ExtraRemark: LinearLayout = itemView.findViewById<LinearLayout>(R.id.searchResultItemP2pLeg2ExtraRemark)!!
    val leg3ExtraRemark: LinearLayout = itemView.findViewById<LinearLayout>(R.id.searchResultItemP2pLeg3ExtraRemark)!!
    /**
     * The header, tourist line and speaker views sit above the leg rows.
     */
    val p2pHeader: TextView = itemView.findViewById<TextView>(R.id.search_result_item_p2p_header)!!
    val realTimeTouristView : LinearLayout = itemView.findViewById<LinearLayout>(R.id.route_search_item_p2p_real_time_tourist_view)!!
    val realTimeTouristLabel : TextView = itemView.findViewById<TextView>(R.id.route_search_item_p2p_real_time_tourist_label)!!
    val speakerView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_speaker_view)!!
    val speakerImg: ImageView = itemView.findViewById<ImageView>(R.id.search_result_item_p2p_speaker_img)!!
    /**
     * Each leg has a container, an image container, an image and a label. Legs 2 and 3 also have
     * an arrow, and leg 1 has none.
     */
    private val leg1View: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_leg1_view)!!
    val leg1ImgView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_leg1_img_view)!!
    private val leg1Img: ImageView = itemView.findViewById<ImageView>(R.id.search_result_item_p2p_leg1_img)!!
    val leg1Label: TextView = itemView.findViewById<TextView>(R.id.search_result_item_p2p_leg1_label)!!
    val leg2View: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_leg2_view)!!
    val leg2Arrow: ImageView = itemView.findViewById<ImageView>(R.id.search_result_item_p2p_leg2_arrow)!!
    val leg2ImgView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_leg2_img_view)!!
    private val leg2Img: ImageView = itemView.findViewById<ImageView>(R.id.search_result_item_p2p_leg2_img)!!
    val leg2Label: TextView = itemView.findViewById<TextView>(R.id.search_result_item_p2p_leg2_label)!!
    val leg3View: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_leg3_view)!!
    val leg3Arrow: ImageView = itemView.findViewById<ImageView>(R.id.search_result_item_p2p_leg3_arrow)!!
    val leg3ImgView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_leg3_img_view)!!
    private val leg3Img: ImageView = itemView.findViewById<ImageView>(R.id.search_result_item_p2p_leg3_img)!!
    val leg3Label: TextView = itemView.findViewById<TextView>(R.id.search_result_item_p2p_leg3_label)!!
    /**
     * The footer label and footerEta are separate views, so the ETA text can change without
     * touching the label.
     */
    val footerLabel: TextView = itemView.findViewById<TextView>(R.id.search_result_item_p2p_footer_label)!!
    val footerEta: TextView = itemView.findViewById<TextView>(R.id.search_result_item_p2p_footer_eta)!!
    /**
     * The progress bar is a separate view from the loading containers below.
     */
    val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.search_result_item_p2p_progress_bar)!!
    val remarksLabel: TextView = itemView.findViewById<TextView>(R.id.search_result_item_p2p_remarks_label)!!
    /**
     * MTR and LRT remarks have their own containers, apart from the plain remarks label.
     */
    val mtrRemarksView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_mtr_remarks_view)!!
    val lrtRemarksView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.search_result_item_p2p_lrt_remarks_view)!!
    /**
     * Each of the four states below pairs a public container with a private label. Callers outside
     * this class can switch the container's visibility but cannot change the label.
     */
    val loadingView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.searchResultItemP2pLoading)!!
    private val loadingLabel : TextView = itemView.findViewById<TextView>(R.id.searchResultItemP2pLoadingLabel)!!
    val showMoreView : LinearLayout = itemView.findViewById<LinearLayout>(R.id.searchResultItemP2pShowMore)!!
    private val showMoreLabel : TextView = itemView.findViewById<TextView>(R.id.searchResultItemP2pShowMoreLabel)!!
    val loadingAllView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.searchResultItemP2pLoadingAll)!!
    private val loadingAllLabel: TextView = itemView.findViewById<TextView>(R.id.searchResultItemP2pLoadingAllLabel)!!
    val showAllView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.searchResultItemP2pShowAll)!!
    private val showAllLabel: TextView = itemView.findViewById<TextView>(R.id.searchResultItemP2pShowAllLabel)!!

    /**
     * The handler is bound to the main looper, so any runnable posted through it runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** The row's ETA refresh task while its item refreshes in real time, else null. */
    var refreshTask: Runnable? = null
}
