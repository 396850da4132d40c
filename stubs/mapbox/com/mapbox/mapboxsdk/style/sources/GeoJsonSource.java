// Stand-in (stubs/mapbox): a GeoJSON source, its features kept in memory.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    public void setGeoJson(FeatureCollection features) { this.features = features; }

    public FeatureCollection getFeatures() { return features; }
}
