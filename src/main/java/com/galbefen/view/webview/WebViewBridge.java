package com.galbefen.view.webview;

import org.json.JSONException;

public interface WebViewBridge {

    /**
     * Aliases the MapLayerSwitchIds singleton so implementers can reach its switch-id map.
     */
    MapLayerSwitchIds Companion = MapLayerSwitchIds.$$INSTANCE;

    void handleMessage(String messageToWebView) throws JSONException;

    void onSwitchChanged(int switchId);

    void sendPayload(String status, String afterMsg, String beforeMsg) throws JSONException;
}
