/*
 * Builds the walking map-layer panel by inflating its layout, checking that every expected child
 * view exists, and sorting the views it keeps into lists that refresh() restyles. The init block
 * resolves each child by id and fails fast if any is missing. It wraps the views it keeps in a
 * MapLayerWalkViewBinding and groups them as containers, titles, labels, switches, legend titles
 * and normal labels. refresh() restores each switch's checked state from shared preferences,
 * attaches listeners, sets accessibility descriptions and applies text and background styles per
 * list. getContainer() returns the inflated root.
 */
package app.maplayer2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.binding.MapLayerWalkViewBinding
import app.listener.SwitchCheckListener
import app.maplayer.MapLayer
import app.util2.UiHelper
import util.ViewFinder

class WalkLayer(private val activity: MainActivity) : MapLayer {

    /**
     * Changes of the from-view are ignored by this layer; the method does nothing.
     */
    override fun onFromViewChanged(fromView: String) {}

    /**
     * Holds the views kept from inflation; refresh() reads the root container and the three
     * switches through it, casting each back to its concrete type.
     */
    private val binding: MapLayerWalkViewBinding

    private val groups: List<LinearLayout>

    private val titles: List<TextView>

    private val labels: List<TextView>

    /**
     * Each switch's numeric id, turned into a string, is also its shared-preferences key, so
     * changing a switch's id in the layout detaches it from its stored state.
     */
    private val switches: List<Switch>

    private val legendTitles: List<TextView>

    private val normalLabels: List<TextView>

    init {
        val inflater = activity.getLayoutInflater()
        // Theme colors are set up from the current theme and mode before the layout is inflated.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        // Inflated with no parent and without attaching, so the root has no parent-supplied layout
        // params until something adds it to a container.
        val view = inflater.inflate(R.layout.map_layer_walk_view, null, false)

        // Looks up a child view that the layout must contain, failing with its resource name when absent
        fun <T : View> requireView(id: Int): T {
            // Captures the inflated root from the enclosing init block, so lookups only search
            // that view's subtree.
            val found: View? = ViewFinder.findChildViewById(view, id)
            @Suppress("UNCHECKED_CAST")
            return (found as T?) ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(id))
            )
        }

        // Image views and several layouts are looked up only to confirm the layout has them; the
        // results are discarded and never styled.
        requireView<ImageView>(R.id.map_layer_walk_cautionary_cross_img)
        val cautionaryCrossLabel = requireView<TextView>(R.id.map_layer_walk_cautionary_cross_label)
        // Assumes the layout's root element is a LinearLayout; any other root type throws
        // ClassCastException here.
        val container = view as LinearLayout
        requireView<ImageView>(R.id.map_layer_walk_dest_img)
        val destLabel = requireView<TextView>(R.id.map_layer_walk_dest_label)
        requireView<LinearLayout>(R.id.map_layer_walk_dest_view)
        requireView<ImageView>(R.id.map_layer_walk_foot_lift_img)
        val footLiftLabel = requireView<TextView>(R.id.map_layer_walk_foot_lift_label)
        val hotspotsSwitchGroup = requireView<LinearLayout>(R.id.map_layer_walk_hotspots_switch_group)
        val hotspotsSwitchGroupTitle = requireView<TextView>(R.id.map_layer_walk_hotspots_switch_group_title)
        val legendContainer = requireView<LinearLayout>(R.id.map_layer_walk_legend_container)
        val legendTitle = requireView<TextView>(R.id.map_layer_walk_legend_title)
        requireView<ImageView>(R.id.map_layer_walk_light_cross_img)
        val lightCrossLabel = requireView<TextView>(R.id.map_layer_walk_light_cross_label)
        requireView<LinearLayout>(R.id.map_layer_walk_mall)
        requireView<ImageView>(R.id.map_layer_walk_mall_img)
        val mallLabel = requireView<TextView>(R.id.map_layer_walk_mall_label)
        val mallSwitch = requireView<Switch>(R.id.map_layer_walk_mall_switch)
        val oriDestView = requireView<LinearLayout>(R.id.map_layer_walk_ori_dest_view)
        requireView<ImageView>(R.id.map_layer_walk_ori_img)
        val oriLabel = requireView<TextView>(R.id.map_layer_walk_ori_label)
        requireView<LinearLayout>(R.id.map_layer_walk_ori_view)
        requireView<ImageView>(R.id.map_layer_walk_street_img)
        val streetLabel = requireView<TextView>(R.id.map_layer_walk_street_label)
        requireView<ImageView>(R.id.map_layer_walk_subway_img)
        val subwayLabel = requireView<TextView>(R.id.map_layer_walk_subway_label)
        requireView<LinearLayout>(R.id.map_layer_walk_supermarket)
        requireView<ImageView>(R.id.map_layer_walk_supermarket_img)
        val supermarketLabel = requireView<TextView>(R.id.map_layer_walk_supermarket_label)
        val supermarketSwitch = requireView<Switch>(R.id.map_layer_walk_supermarket_switch)
        requireView<LinearLayout>(R.id.map_layer_walk_washroom)
        requireView<ImageView>(R.id.map_layer_walk_washroom_img)
        val washroomLabel = requireView<TextView>(R.id.map_layer_walk_washroom_label)
        val washroomSwitch = requireView<Switch>(R.id.map_layer_walk_washroom_switch)
        requireView<ImageView>(R.id.map_layer_walk_zebra_cross_img)
        val zebraCrossLabel = requireView<TextView>(R.id.map_layer_walk_zebra_cross_label)

        binding = MapLayerWalkViewBinding(
            cautionaryCrossLabel,
            container,
            destLabel,
            footLiftLabel,
            hotspotsSwitchGroup,
            hotspotsSwitchGroupTitle,
            legendContainer,
            legendTitle,
            lightCrossLabel,
            mallLabel,
            mallSwitch,
            oriDestView,
            oriLabel,
            streetLabel,
            subwayLabel,
            supermarketLabel,
            supermarketSwitch,
            washroomLabel,
            washroomSwitch,
            zebraCrossLabel
        )

        // These three containers each receive a background style in refresh().
        groups = listOf(hotspotsSwitchGroup, legendContainer, oriDestView)

        titles = listOf(hotspotsSwitchGroupTitle)

        labels = listOf(washroomLabel, mallLabel, supermarketLabel)

        // Listed in the same order as the labels, washroom, mall and supermarket, though refresh()
        // styles the two lists separately and never pairs them by index.
        switches = listOf(washroomSwitch, mallSwitch, supermarketSwitch)

        legendTitles = listOf<TextView>(legendTitle)

        // These labels get the normal font size, while titles, hotspot labels and the legend title
        // get the large size.
        normalLabels = listOf<TextView>(
            subwayLabel,
            footLiftLabel,
            cautionaryCrossLabel,
            lightCrossLabel,
            zebraCrossLabel,
            streetLabel,
            oriLabel,
            destLabel
        )
    }

    override fun getContainer(): LinearLayout {
        return binding.mapLayerWalkContainer as LinearLayout
    }

    override fun refresh() {
        for (switch in switches) {
            // A missing key restores the switch as unchecked. The stored state is applied before
            // this call's listener is attached, so it never reaches the new listener; on a later
            // refresh the listener from the previous call is still attached when setChecked runs,
            // and each call installs a fresh listener instance.
            switch.setChecked(UiHelper.getSharedPreferencesBoolean(activity, switch.id.toString(), false))
            switch.setOnCheckedChangeListener(SwitchCheckListener(2, this))
        }
        (binding.washroomSwitch as Switch).setContentDescription(activity.getString(R.string.map_layer_walk_hotspot_washroom))
        (binding.mallSwitch as Switch).setContentDescription(activity.getString(R.string.map_layer_walk_hotspot_mall))
        (binding.supermarketSwitch as Switch).setContentDescription(activity.getString(R.string.map_layer_walk_hotspot_supermarket))
        // Every list below goes through the same helper and differs only in font size, so a view
        // placed in two lists would be styled twice, with the later call applied last.
        for (title in titles) {
            UiHelper.applyTextStyleDefaults(title, R.dimen.font_size_large, 6, activity)
        }
        for (label in labels) {
            UiHelper.applyTextStyleDefaults(label, R.dimen.font_size_large, 6, activity)
        }
        for (legendTitle in legendTitles) {
            UiHelper.applyTextStyleDefaults(legendTitle, R.dimen.font_size_large, 6, activity)
        }
        for (normalLabel in normalLabels) {
            UiHelper.applyTextStyleDefaults(normalLabel, R.dimen.font_size_normal, 6, activity)
        }
        (binding.mapLayerWalkContainer as LinearLayout).setBackgroundColor(UiHelper.getThemeColor(activity, 78))
        for (group in groups) {
            UiHelper.applyBackgroundStyleOrDefault(group, 3, 0, 0, activity)
        }
    }

    companion object
}
