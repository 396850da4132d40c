// Stand-in (stubs/mapbox) for the Mapbox annotation plugin's symbol click listener.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener {
    boolean onAnnotationClick(Symbol symbol);
}
