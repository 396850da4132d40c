package com.galbefen.view.webview;

import com.galbefen.R;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MapLayerSwitchIds {

    /**
     * A single shared instance, exposed to bridge implementations as WebViewBridge.Companion.
     */
    static final MapLayerSwitchIds $$INSTANCE = new MapLayerSwitchIds();

    // Map layer keys to the view ids of their on/off switches.
    public static final Map<String, Integer> switchIdsByKey;

    static {
        // Built with Kotlin mapOf, so the map is read-only and iterates in the listed order.
        // Calling get on an unlisted key returns null.
        switchIdsByKey = MapsKt.mapOf(TuplesKt.to("VW_SPEED_MAP_PANEL", R.ViewIds.map_layer_live_traffic_info_speed_panel_switch), TuplesKt.to("VW_JOURNEY_TIME_LOCATION", R.ViewIds.map_layer_live_traffic_info_journey_time_switch), TuplesKt.to("VW_SNAPSHOT_IMAGE", R.ViewIds.map_layer_live_traffic_info_snapshot_switch), TuplesKt.to("VW_ROAD_WORK", R.ViewIds.map_layer_live_traffic_info_roadwork_switch), TuplesKt.to("VW_TOLL_POINT", R.ViewIds.map_layer_live_traffic_info_harbour_tunnel_switch), TuplesKt.to("VW_SPEED_MAP", R.ViewIds.map_layer_live_traffic_info_traffic_speed_switch), TuplesKt.to("VW_CHARGING_STATION", R.ViewIds.map_layer_drive_charging_station_switch), TuplesKt.to("VW_PETROL_STATION", R.ViewIds.map_layer_drive_petrol_station_switch), TuplesKt.to("VW_LPG_STATION", R.ViewIds.map_layer_drive_lpg_station_switch), TuplesKt.to("VW_NSR_VEHICLE", R.ViewIds.map_layer_drive_restriction_switch), TuplesKt.to("RED_LIGHT", R.ViewIds.map_layer_drive_traffic_sign_switch));
    }
}
