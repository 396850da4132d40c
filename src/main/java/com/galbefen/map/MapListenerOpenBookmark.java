/*
 * Callback interface whose single no-argument onEvent is supplied by the implementer.
 */
package com.galbefen.map;

public interface MapListenerOpenBookmark {
    void onEvent();
}
