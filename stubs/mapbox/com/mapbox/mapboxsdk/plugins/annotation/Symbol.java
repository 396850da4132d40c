// Stand-in (stubs/mapbox) for the Mapbox annotation plugin's Symbol: a point with an icon and data.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonElement;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol {
    private final long id;
    private final SymbolOptions options;

    Symbol(long id, SymbolOptions options) {
        this.id = id;
        this.options = options;
    }

    public long getId() { return id; }

    public LatLng getLatLng() { return options.latLng; }

    public String getIconImage() { return options.iconImage; }

    public JsonElement getData() { return options.data; }
}
