/*
 * Builds a settings panel for live traffic map layers from one inflated layout and restyles it
 * whenever it is refreshed. The init block inflates the layout and looks up every expected child
 * view, so construction fails if any is absent. It stores selected views in a
 * MapLayerLiveTrafficConditionsViewBinding that it fills by hand, and sorts the rest into lists by
 * styling role. refresh() reads back from the binding and those lists to restore switch states
 * from shared preferences, attach SwitchCheckListener instances, set texts and content
 * descriptions, apply text and background styles, and hide two legend rows.
 */
package app.maplayer2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.binding.MapLayerLiveTrafficConditionsViewBinding
import app.listener.SwitchCheckListener
import app.maplayer.MapLayer
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.util2.UiHelper

/**
 * A MapLayer whose views all come from a single inflated layout; activity supplies the inflater,
 * strings, shared preferences and styling context used by refresh().
 */
class LiveTrafficPanel(
    private val activity: MainActivity,
    fromView: String,
) : MapLayer {

    /**
     * refresh() casts each binding field back to the view type stored in init, so an assignment
     * and its cast must change together; a mismatch throws ClassCastException when refresh() runs.
     */
    private val binding: MapLayerLiveTrafficConditionsViewBinding
    /**
     * Views grouped by styling role; refresh() makes one style call per list entry, so a view
     * added to a list picks up that list's font size or background.
     */
    private val groups: List<LinearLayout>
    private val titles: List<TextView>
    private val labels: List<TextView>
    private val switches: List<Switch>
    private val legendTitles: List<TextView>
    private val legendLabels: List<TextView>

    constructor(activity: MainActivity) : this(activity, "")

    init {
        val layoutInflater = activity.layoutInflater
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        // Inflated without a parent and not attached, so the result is the layout's own root view,
        // which the next line casts to LinearLayout and which throws ClassCastException if the
        // root is another type.
        val maplayerButtonLayout = layoutInflater.inflate(R.layout.map_layer_live_traffic_conditions_view, null, false)
        val liveTrafficConditionsView = maplayerButtonLayout as LinearLayout
        // Every lookup goes through requireChildView, so a view ID missing from the layout stops
        // construction with a NullPointerException naming that ID.
        val harbourTunnelLayout =
            requireChildView<LinearLayout>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_harbour_tunnel)
        // The result is not kept; the call only checks that the image view is present in the
        // layout.
        requireChildView<ImageView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_harbour_tunnel_img)
        val harbourTunnelLabel =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_harbour_tunnel_label)
        val harbourTunnelLabelRemark =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_harbour_tunnel_label_remark)
        val markerButton =
            requireChildView<Switch>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_harbour_tunnel_switch)
        requireChildView<LinearLayout>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_journey_time)
        requireChildView<ImageView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_journey_time_img)
        val journeyTimeLabel =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_journey_time_label)
        val journeyTimeButton =
            requireChildView<Switch>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_journey_time_switch)
        requireChildView<LinearLayout>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_roadwork)
        requireChildView<ImageView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_roadwork_img)
        val roadworkLabel =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_roadwork_label)
        val roadworkButton =
            requireChildView<Switch>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_roadwork_switch)
        requireChildView<LinearLayout>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_snapshot)
        requireChildView<ImageView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_snapshot_img)
        val snapshotLabel =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_snapshot_label)
        val snapshotButton =
            requireChildView<Switch>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_snapshot_switch)
        requireChildView<LinearLayout>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_speed_panel)
        requireChildView<ImageView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_speed_panel_img)
        val speedPanelLabel =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_speed_panel_label)
        val speedPanelButton =
            requireChildView<Switch>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_speed_panel_switch)
        val switchGroupTitle =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_switch_group_title)
        requireChildView<LinearLayout>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_traffic_speed)
        requireChildView<ImageView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_traffic_speed_img)
        val trafficSpeedLabel =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_traffic_speed_label)
        val congestedLabel = requireChildView<TextView>(
            maplayerButtonLayout,
            R.id.map_layer_live_traffic_info_traffic_speed_legend_congested_label
        )
        val freeFlowLabel = requireChildView<TextView>(
            maplayerButtonLayout,
            R.id.map_layer_live_traffic_info_traffic_speed_legend_free_flow_label
        )
        val legendLabel =
            requireChildView<TextView>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_traffic_speed_legend_label)
        val slowLabel = requireChildView<TextView>(
            maplayerButtonLayout,
            R.id.map_layer_live_traffic_info_traffic_speed_legend_slow_label
        )
        val trafficSpeedButton =
            requireChildView<Switch>(maplayerButtonLayout, R.id.map_layer_live_traffic_info_traffic_speed_switch)
        val markersContainer =
            requireChildView<LinearLayout>(maplayerButtonLayout, R.id.map_layer_markers_container)
        val trafficSpeedContainer =
            requireChildView<LinearLayout>(maplayerButtonLayout, R.id.map_layer_traffic_speed_container)
        // The dark red and orange legend rows are kept in the binding so refresh() can hide them;
        // the green, red and yellow rows are only checked for presence.
        val trafficSignDialogStreetNameView =
            requireChildView<LinearLayout>(maplayerButtonLayout, R.id.traffic_speed_dark_red)
        requireChildView<LinearLayout>(maplayerButtonLayout, R.id.traffic_speed_green)
        val trafficSignDialogContent =
            requireChildView<LinearLayout>(maplayerButtonLayout, R.id.traffic_speed_orange)
        requireChildView<LinearLayout>(maplayerButtonLayout, R.id.traffic_speed_red)
        requireChildView<LinearLayout>(maplayerButtonLayout, R.id.traffic_speed_yellow)
        val dialogBinding = MapLayerLiveTrafficConditionsViewBinding()
        dialogBinding.trafficSignDialogView = liveTrafficConditionsView
        dialogBinding.trafficSignDialogClose = harbourTunnelLayout
        dialogBinding.trafficSignDialogCarTypeValue = harbourTunnelLabel
        dialogBinding.trafficSignDialogStreetNameValue = harbourTunnelLabelRemark
        // The six switches sit in binding fields whose names do not describe them, for example
        // activity holds the harbour tunnel switch and dialog the journey time switch; refresh()
        // relies on these pairings when it sets each content description.
        dialogBinding.activity = markerButton
        dialogBinding.dialog = journeyTimeButton
        dialogBinding.trafficSignDialogContentImg = roadworkButton
        dialogBinding.trafficSignDialogTitle = snapshotButton
        dialogBinding.trafficSignDialogStreetNameLabel = speedPanelButton
        dialogBinding.trafficSignDialogCarTypeLabel = trafficSpeedButton
        dialogBinding.trafficSignDialogStreetNameView = trafficSignDialogStreetNameView
        dialogBinding.trafficSignDialogContent = trafficSignDialogContent
        binding = dialogBinding
        // groups receive the background style; titles, labels and legendTitles the large font;
        // legendLabels the slightly smaller one.
        groups = listOf(markersContainer, trafficSpeedContainer)
        titles = listOf(switchGroupTitle)
        labels = listOf(
            speedPanelLabel,
            journeyTimeLabel,
            snapshotLabel,
            roadworkLabel,
            harbourTunnelLabel,
            trafficSpeedLabel,
        )
        // Listed in the same row order as labels, so index i in both lists refers to the same row;
        // refresh() walks this list to restore and rewire each switch.
        switches = listOf(
            speedPanelButton,
            journeyTimeButton,
            snapshotButton,
            roadworkButton,
            markerButton,
            trafficSpeedButton,
        )
        legendTitles = listOf(legendLabel)
        legendLabels = listOf(
            freeFlowLabel,
            slowLabel,
            congestedLabel,
        )
    }

    // Finds a child of the inflated layout, failing with the name of the missing view's ID
    private fun <T : View> requireChildView(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    /**
     * Returns the inflated root; the cast throws if trafficSignDialogView holds anything other
     * than a LinearLayout.
     */
    override fun getContainer(): LinearLayout = binding.trafficSignDialogView as LinearLayout

    /**
     * Nothing happens on show; all view setup takes place in init and refresh().
     */
    override fun onShown(fromView: String) = Unit

    /**
     * Each call re-reads stored switch state and reapplies all styling from scratch, and ends by
     * setting the dark red and orange legend rows to GONE.
     */
    override fun refresh() {
        // The preference key is the decimal string of the switch's view ID, with false when unset.
        // isChecked is assigned before the new listener, so on the first call the restore reaches
        // no SwitchCheckListener; on later calls the one attached by the previous refresh is still
        // in place and fires if the stored value differs from the current state.
        switches.forEach { switch ->
            switch.isChecked = UiHelper.getSharedPreferencesBoolean(activity, switch.id.toString(), false)
            switch.setOnCheckedChangeListener(SwitchCheckListener(1, this))
        }
        (binding.trafficSignDialogClose as LinearLayout).visibility = View.VISIBLE
        (binding.trafficSignDialogCarTypeValue as TextView).text = activity.getString(R.string.tunnel_view_switch_title)
        (binding.trafficSignDialogStreetNameLabel as Switch).contentDescription = activity.getString(R.string.live_traffic_speed_panel)
        (binding.dialog as Switch).contentDescription = activity.getString(R.string.live_traffic_journey_time)
        (binding.trafficSignDialogTitle as Switch).contentDescription = activity.getString(R.string.shortcut_TRAFFIC_SNAPSHOT)
        (binding.trafficSignDialogContentImg as Switch).contentDescription = activity.getString(R.string.live_traffic_roadwork)
        (binding.activity as Switch).contentDescription = activity.getString(R.string.cross_harbour_tunnel_view_title)
        (binding.trafficSignDialogCarTypeLabel as Switch).contentDescription = activity.getString(R.string.live_traffic_speed)
        titles.forEach { tv ->
            UiHelper.applyTextStyleDefaults(
                tv,
                R.dimen.font_size_large,
                6,
                activity,
            )
        }
        // The harbour tunnel label is styled here as part of labels, while its remark line gets
        // the smaller FONT_SIZE_SM_ORI size further down.
        labels.forEach { tv ->
            UiHelper.applyTextStyleDefaults(
                tv,
                R.dimen.font_size_large,
                6,
                activity,
            )
        }
        legendTitles.forEach { tv ->
            UiHelper.applyTextStyleDefaults(
                tv,
                R.dimen.font_size_large,
                6,
                activity,
            )
        }
        // Legend entries use font_size_little_large, the only list styled smaller than the titles
        // and labels.
        legendLabels.forEach { tv ->
            UiHelper.applyTextStyleDefaults(
                tv,
                R.dimen.font_size_little_large,
                6,
                activity,
            )
        }
        // The harbour tunnel remark line is in none of the lists, so it is styled on its own.
        UiHelper.applyTextStyleDefaults(
            binding.trafficSignDialogStreetNameValue as TextView,
            R.dimen.FONT_SIZE_SM_ORI,
            6,
            activity,
        )
        // The root's background comes from UiHelper.getColorResource; the two group containers
        // then get their own background call on top.
        val colorResId = UiHelper.getColorResource(activity, 78)
        (binding.trafficSignDialogView as LinearLayout).setBackgroundColor(colorResId)
        // The markers and traffic speed containers both receive the same
        // applyBackgroundStyleOrDefault arguments.
        groups.forEach { layout ->
            UiHelper.applyBackgroundStyleOrDefault(
                layout,
                3,
                0,
                0,
                activity,
            )
        }
        (binding.trafficSignDialogStreetNameView as LinearLayout).visibility = View.GONE
        (binding.trafficSignDialogContent as LinearLayout).visibility = View.GONE
    }

    companion object
}
