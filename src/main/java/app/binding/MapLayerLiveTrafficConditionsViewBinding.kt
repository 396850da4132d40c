package app.binding

import android.view.View

/**
 * Slots for the views of the live traffic page of the map layer dialog
 * (map_layer_live_traffic_conditions_view). The page fills them in its init and casts each back
 * in refresh; the slot names don't describe what they hold (activity holds the harbour tunnel
 * switch, trafficSignDialogClose the harbour tunnel row, and so on).
 */
class MapLayerLiveTrafficConditionsViewBinding {
    var trafficSignDialogView: View? = null
    var trafficSignDialogClose: View? = null
    var trafficSignDialogCarTypeValue: View? = null
    var trafficSignDialogStreetNameValue: View? = null
    var activity: View? = null
    var dialog: View? = null
    var trafficSignDialogContentImg: View? = null
    var trafficSignDialogTitle: View? = null
    var trafficSignDialogStreetNameLabel: View? = null
    var trafficSignDialogCarTypeLabel: View? = null
    var trafficSignDialogStreetNameView: View? = null
    var trafficSignDialogContent: View? = null
}
