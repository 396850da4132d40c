package app.binding

import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

/** Views of the map layer dialog's walking page (map_layer_walk_view), as that page binds them. */
class MapLayerWalkViewBinding(
    val mapLayerWalkCautionaryCrossLabel: TextView,
    val mapLayerWalkContainer: LinearLayout,
    val mapLayerWalkDestLabel: TextView,
    val mapLayerWalkFootLiftLabel: TextView,
    val mapLayerWalkHotspotsSwitchGroup: LinearLayout,
    val mapLayerWalkHotspotsSwitchGroupTitle: TextView,
    val mapLayerWalkLegendContainer: LinearLayout,
    val mapLayerWalkLegendTitle: TextView,
    val mapLayerWalkLightCrossLabel: TextView,
    val mapLayerWalkMallLabel: TextView,
    val mapLayerWalkMallSwitch: Switch,
    val mapLayerWalkOriDestView: LinearLayout,
    val mapLayerWalkOriLabel: TextView,
    val mapLayerWalkStreetLabel: TextView,
    val mapLayerWalkSubwayLabel: TextView,
    val mapLayerWalkSupermarketLabel: TextView,
    val mapLayerWalkSupermarketSwitch: Switch,
    val mapLayerWalkWashroomLabel: TextView,
    val mapLayerWalkWashroomSwitch: Switch,
    val mapLayerWalkZebraCrossLabel: TextView,
) {
    val washroomSwitch: Switch get() = mapLayerWalkWashroomSwitch
    val mallSwitch: Switch get() = mapLayerWalkMallSwitch
    val supermarketSwitch: Switch get() = mapLayerWalkSupermarketSwitch
}
