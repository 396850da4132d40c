// Stand-in (stubs/mapbox) for the Mapbox annotation plugin's SymbolOptions.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonElement;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class SymbolOptions {
    LatLng latLng;
    String iconImage;
    String iconAnchor;
    JsonElement data;

    public SymbolOptions withLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public SymbolOptions withIconImage(String iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public SymbolOptions withIconAnchor(String iconAnchor) {
        this.iconAnchor = iconAnchor;
        return this;
    }

    public SymbolOptions withData(JsonElement data) {
        this.data = data;
        return this;
    }
}
