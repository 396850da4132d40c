/*
 * Callback interface whose only method, onEvent, receives no arguments at all.
 */
package com.galbefen.map;

public interface MapListenerOpenMapLayer {
    void onEvent();
}
