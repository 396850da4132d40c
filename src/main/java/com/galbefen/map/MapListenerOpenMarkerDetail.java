/*
 * Single-method callback whose onEvent receives an integer index from the caller.
 */
package com.galbefen.map;

public interface MapListenerOpenMarkerDetail {
    void onEvent(int index);
}
