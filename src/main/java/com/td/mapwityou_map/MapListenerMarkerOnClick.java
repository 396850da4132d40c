package com.td.mapwityou_map;

/*
 * Callback invoked when a marker is clicked.
 */
public interface MapListenerMarkerOnClick{
    /**
     * m is the marker that received the click.
     */
    void onEvent(Marker m);
}
