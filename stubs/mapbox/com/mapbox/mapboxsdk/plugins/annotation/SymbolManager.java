// Stand-in (stubs/mapbox) for the Mapbox annotation plugin's SymbolManager: its symbols are the
// features of a GeoJSON source with a symbol layer of its own in the style (below the given layer).
package com.mapbox.mapboxsdk.plugins.annotation;

import android.util.LongSparseArray;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import java.util.ArrayList;
import java.util.List;

public class SymbolManager {
    private static int count;
    private static long nextId;
    private final Style style;
    private final SymbolLayer layer;
    private final GeoJsonSource source;
    private final LongSparseArray<Symbol> annotations = new LongSparseArray<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private Expression filter;
    private Boolean iconAllowOverlap, iconIgnorePlacement, textAllowOverlap, textIgnorePlacement;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this(mapView, mapboxMap, style, null);
    }

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style, String belowLayerId) {
        this.style = style;
        int n = count++;
        source = new GeoJsonSource("mapbox-android-symbol-source-" + n, FeatureCollection.fromFeatures(new ArrayList<>()));
        layer = new SymbolLayer("mapbox-android-symbol-layer-" + n, source.getId());
        style.addSource(source);
        if (belowLayerId != null) style.addLayerBelow(layer, belowLayerId);
        else style.addLayer(layer);
    }

    public String getLayerId() { return layer.getId(); }

    public LongSparseArray<Symbol> getAnnotations() { return annotations; }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(nextId++, options);
        annotations.put(symbol.getId(), symbol);
        update();
        return symbol;
    }

    public void delete(Symbol symbol) {
        annotations.remove(symbol.getId());
        update();
    }

    public void deleteAll() {
        annotations.clear();
        update();
    }

    private void update() {
        List<Feature> features = new ArrayList<>();
        for (int i = 0; i < annotations.size(); i++) {
            Symbol s = annotations.valueAt(i);
            Feature f = Feature.fromGeometry(Point.fromLngLat(s.getLatLng().getLongitude(), s.getLatLng().getLatitude()));
            f.addNumberProperty("id", s.getId());
            features.add(f);
        }
        source.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    public void addClickListener(OnSymbolClickListener listener) { clickListeners.add(listener); }

    public void setFilter(Expression filter) { this.filter = filter; }

    public Expression getFilter() { return filter; }

    public Boolean getIconAllowOverlap() { return iconAllowOverlap; }

    public void setIconAllowOverlap(Boolean value) {
        iconAllowOverlap = value;
        layer.setProperties(PropertyFactory.iconAllowOverlap(value));
    }

    public Boolean getIconIgnorePlacement() { return iconIgnorePlacement; }

    public void setIconIgnorePlacement(Boolean value) {
        iconIgnorePlacement = value;
        layer.setProperties(PropertyFactory.iconIgnorePlacement(value));
    }

    public Boolean getTextAllowOverlap() { return textAllowOverlap; }

    public void setTextAllowOverlap(Boolean value) { textAllowOverlap = value; }

    public Boolean getTextIgnorePlacement() { return textIgnorePlacement; }

    public void setTextIgnorePlacement(Boolean value) { textIgnorePlacement = value; }

    public void onDestroy() {
        style.removeLayer(layer);
        style.removeSource(source.getId());
        clickListeners.clear();
    }
}
