/*
 * One-method callback; onEvent takes no arguments and returns nothing to the caller.
 */
package com.galbefen.map;

public interface MapListenerOpenLegend {
    void onEvent();
}
