/*
 * Single-method callback; callers invoke onEvent with no arguments to trigger it.
 */
package com.galbefen.map;

public interface MapListenerOpenCategory {
    void onEvent();
}
