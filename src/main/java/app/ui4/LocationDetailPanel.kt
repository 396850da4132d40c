/*
 * Inflates the location detail layout once, resolves each of its named child views and stops
 * construction on the first one that is absent, then keeps ten of them in a ViewRecord held in
 * views. setMode switches the panel between two states by changing the visibility of those stored
 * views. One is a note state that hides the detail rows and shows the progress view. The other is
 * a detail state that brings back the title, distance and confirm rows. The views field is
 * assigned once in init, so every later setMode call works on the same view instances.
 */
package app.ui4

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import util.ViewFinder as ViewLookup
import com.bumptech.glide.ViewRecord
import com.google.android.flexbox.FlexboxLayout
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import org.json.JSONObject

/**
 * The activity supplies resources for inflation in init and, in setMode, the car park web
 * controller that gets paused.
 */
class LocationDetailPanel(val activity: MainActivity) {

    /**
     * Set once in init. Its one-letter slots are read back in setMode with casts that match the
     * types stored into them, so changing what a slot holds means changing both places.
     */
    val views: ViewRecord

    /**
     * Every lookup runs before views is assigned, so views is set only when the whole layout
     * passed the checks; any failure throws out of the constructor.
     */
    init {
        JSONObject()

        val root: View = SharedHelpers.inflateLayout(activity, "from(context)", R.layout.location_detail_panel, null, false)
        // The cast throws ClassCastException if the inflated root is not a LinearLayout, before
        // any child lookup runs.
        val rootLayout = root as LinearLayout

        // Every view of the layout is required; the first missing one aborts with its resource name.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // The cast to a nullable type lets a null result through to missing, which throws
        // NullPointerException with the resource name. A view of some other type throws
        // ClassCastException here instead. For example, without poi_location_Address_Label in the
        // layout, construction stops at this line and no later lookup runs.
        val addressLabel = ViewLookup.findChild(root, R.id.poi_location_Address_Label) as TextView?
            ?: missing(R.id.poi_location_Address_Label)
        val bookmarkButton = ViewLookup.findChild(root, R.id.poi_location_bookmark_button) as LinearLayout?
            ?: missing(R.id.poi_location_bookmark_button)
        val bookmarkButtonIcon = ViewLookup.findChild(root, R.id.poi_location_bookmark_button_img) as ImageView?
            ?: missing(R.id.poi_location_bookmark_button_img)
        val bookmarkButtonLabel = ViewLookup.findChild(root, R.id.poi_location_bookmark_button_label) as TextView?
            ?: missing(R.id.poi_location_bookmark_button_label)
        val busIcon = ViewLookup.findChild(root, R.id.poi_location_bus_icon_Img) as ImageView?
            ?: missing(R.id.poi_location_bus_icon_Img)
        val close = ViewLookup.findChild(root, R.id.poi_location_close) as ImageView?
            ?: missing(R.id.poi_location_close)
        val confirmButtonLabel = ViewLookup.findChild(root, R.id.poi_location_confirm_button_label) as TextView?
            ?: missing(R.id.poi_location_confirm_button_label)
        val confirmButtonView = ViewLookup.findChild(root, R.id.poi_location_confirm_button_view) as LinearLayout?
            ?: missing(R.id.poi_location_confirm_button_view)
        val confirmDisableButtonLabel = ViewLookup.findChild(root, R.id.poi_location_confirm_disable_button_label) as TextView?
            ?: missing(R.id.poi_location_confirm_disable_button_label)
        val confirmDisableButtonView = ViewLookup.findChild(root, R.id.poi_location_confirm_disable_button_view) as LinearLayout?
            ?: missing(R.id.poi_location_confirm_disable_button_view)
        val destinationIcon = ViewLookup.findChild(root, R.id.poi_location_dest_img) as ImageView?
            ?: missing(R.id.poi_location_dest_img)
        val destinationLabel = ViewLookup.findChild(root, R.id.poi_location_dest_label) as TextView?
            ?: missing(R.id.poi_location_dest_label)
        val destinationView = ViewLookup.findChild(root, R.id.poi_location_dest_view) as LinearLayout?
            ?: missing(R.id.poi_location_dest_view)
        val distanceLabel = ViewLookup.findChild(root, R.id.poi_location_Distance_Label) as TextView?
            ?: missing(R.id.poi_location_Distance_Label)
        val distanceTitleLabel = ViewLookup.findChild(root, R.id.poi_location_Distance_Title_Label) as TextView?
            ?: missing(R.id.poi_location_Distance_Title_Label)
        val distanceView = ViewLookup.findChild(root, R.id.poi_location_Distance_View) as LinearLayout?
            ?: missing(R.id.poi_location_Distance_View)
        val expandContent = ViewLookup.findChild(root, R.id.poi_location_expand_content) as LinearLayout?
            ?: missing(R.id.poi_location_expand_content)
        val expandPanel = ViewLookup.findChild(root, R.id.poi_location_expand_panel) as LinearLayout?
            ?: missing(R.id.poi_location_expand_panel)
        val expandPanelBar = ViewLookup.findChild(root, R.id.poi_location_expand_panel_bar) as ImageView?
            ?: missing(R.id.poi_location_expand_panel_bar)
        val moreDetailContainer = ViewLookup.findChild(root, R.id.poi_location_more_detail_container) as LinearLayout?
            ?: missing(R.id.poi_location_more_detail_container)
        val moreDetailIcon = ViewLookup.findChild(root, R.id.poi_location_more_detail_img) as ImageView?
            ?: missing(R.id.poi_location_more_detail_img)
        val moreDetailLabel = ViewLookup.findChild(root, R.id.poi_location_more_detail_label) as TextView?
            ?: missing(R.id.poi_location_more_detail_label)
        val moreDetailView = ViewLookup.findChild(root, R.id.poi_location_more_detail_view) as LinearLayout?
            ?: missing(R.id.poi_location_more_detail_view)
        val nameLabel = ViewLookup.findChild(root, R.id.poi_location_Name_Label) as TextView?
            ?: missing(R.id.poi_location_Name_Label)
        val nameRemark = ViewLookup.findChild(root, R.id.poi_location_Name_Remark) as TextView?
            ?: missing(R.id.poi_location_Name_Remark)
        val originIcon = ViewLookup.findChild(root, R.id.poi_location_ori_Img) as ImageView?
            ?: missing(R.id.poi_location_ori_Img)
        val originLabel = ViewLookup.findChild(root, R.id.poi_location_ori_label) as TextView?
            ?: missing(R.id.poi_location_ori_label)
        val originView = ViewLookup.findChild(root, R.id.poi_location_ori_view) as LinearLayout?
            ?: missing(R.id.poi_location_ori_view)
        val progressBar = ViewLookup.findChild(root, R.id.poi_location_progress_bar) as ProgressBar?
            ?: missing(R.id.poi_location_progress_bar)
        val progressBarLabel = ViewLookup.findChild(root, R.id.poi_location_progress_bar_label) as TextView?
            ?: missing(R.id.poi_location_progress_bar_label)
        val progressBarView = ViewLookup.findChild(root, R.id.poi_location_progress_bar_view) as LinearLayout?
            ?: missing(R.id.poi_location_progress_bar_view)
        val railIcon = ViewLookup.findChild(root, R.id.poi_location_rail_icon_Img) as ImageView?
            ?: missing(R.id.poi_location_rail_icon_Img)
        val setLocView = ViewLookup.findChild(root, R.id.poi_location_set_loc_view) as LinearLayout?
            ?: missing(R.id.poi_location_set_loc_view)
        val shareButton = ViewLookup.findChild(root, R.id.poi_location_share_button) as LinearLayout?
            ?: missing(R.id.poi_location_share_button)
        val shareButtonIcon = ViewLookup.findChild(root, R.id.poi_location_share_button_img) as ImageView?
            ?: missing(R.id.poi_location_share_button_img)
        val shareButtonLabel = ViewLookup.findChild(root, R.id.poi_location_share_button_label) as TextView?
            ?: missing(R.id.poi_location_share_button_label)
        val stationLineFlexbox = ViewLookup.findChild(root, R.id.poi_location_station_line_flexbox) as FlexboxLayout?
            ?: missing(R.id.poi_location_station_line_flexbox)
        val streetViewBar = ViewLookup.findChild(root, R.id.poi_location_street_view_bar) as LinearLayout?
            ?: missing(R.id.poi_location_street_view_bar)
        val streetViewButton = ViewLookup.findChild(root, R.id.poi_location_street_view_button) as LinearLayout?
            ?: missing(R.id.poi_location_street_view_button)
        val streetViewButtonIcon = ViewLookup.findChild(root, R.id.poi_location_street_view_button_img) as ImageView?
            ?: missing(R.id.poi_location_street_view_button_img)
        val streetViewButtonLabel = ViewLookup.findChild(root, R.id.poi_location_street_view_button_label) as TextView?
            ?: missing(R.id.poi_location_street_view_button_label)
        val titleView = ViewLookup.findChild(root, R.id.poi_location_title_view) as LinearLayout?
            ?: missing(R.id.poi_location_title_view)

        // Only ten of the resolved views go into the record: address, confirm, disabled confirm,
        // distance, expand bar, more-detail container, remark, progress, set-location and title.
        // The others are checked for presence and type but not kept.
        val binding = ViewRecord()
        binding.a = addressLabel
        binding.b = confirmButtonView
        binding.c = confirmDisableButtonView
        binding.d = distanceView
        binding.e = expandPanelBar
        binding.f = moreDetailContainer
        binding.g = nameRemark
        binding.h = progressBarView
        binding.i_2 = setLocView
        binding.j = titleView
        views = binding

        val density = activity.resources.displayMetrics.density
    }

    // ── Mode ───────────────────────────────────────────────────────────────────

    fun setMode(type: String, note: Boolean) {
        // In the note state, eight stored views are hidden and the progress view is shown. For
        // example, setMode("SET_LOCATION", true) leaves only the progress view and the
        // disabled-confirm view visible among the stored views.
        if (note) {
            (views.j as LinearLayout).visibility = View.GONE
            (views.a as TextView).visibility = View.GONE
            (views.g as TextView).visibility = View.GONE
            (views.d as LinearLayout).visibility = View.GONE
            (views.i_2 as LinearLayout).visibility = View.GONE
            (views.b as LinearLayout).visibility = View.GONE
            (views.f as LinearLayout).visibility = View.GONE
            (views.e as ImageView).visibility = View.GONE
            // Pausing is skipped while the activity reports the controller as not initialized, so
            // a note state entered before any car park page exists does not touch the controller.
            if (activity.isCarParkWebControllerInitialized()) {
                activity.carParkWebController.pauseWebView()
            }
            (views.h as LinearLayout).visibility = View.VISIBLE
            // Only SET_LOCATION forces the disabled-confirm view visible; for any other type it
            // keeps whatever visibility it had before this call.
            if (type == "SET_LOCATION") {
                (views.c as LinearLayout).visibility = View.VISIBLE
            }
        } else {
            (views.h as LinearLayout).visibility = View.GONE
            (views.c as LinearLayout).visibility = View.GONE
            (views.j as LinearLayout).visibility = View.VISIBLE
            (views.d as LinearLayout).visibility =
                if (Main.lastLocation != null) View.VISIBLE else View.GONE
            // The detail state resets only five views: progress and disabled confirm are hidden,
            // the title is shown, and distance follows Main.lastLocation. The address, remark,
            // set-location, more-detail and expand-bar views are not shown again here. After
            // setMode(x, true) then setMode(x, false), they stay GONE. The confirm view is forced
            // visible only for SET_LOCATION and otherwise keeps its last state.
            if (type == "SET_LOCATION") {
                (views.b as LinearLayout).visibility = View.VISIBLE
            }
        }
    }
}
