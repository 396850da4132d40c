/*
 * Callback interface with one no-argument onEvent method for implementers to fill.
 */
package com.galbefen.map;

public interface MapListenerOpenGps {
    void onEvent();
}
