// Stand-in (stubs/mapbox) for the Mapbox map SDK's Style: its layers (in drawing order), sources
// and images, kept in memory.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final String uri;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() { return uri; }

    public List<Layer> getLayers() { return new ArrayList<>(layers); }

    public Layer getLayer(String id) {
        for (Layer l : layers) if (l.getId().equals(id)) return l;
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String id) { return (T) getLayer(id); }

    public void addLayer(Layer layer) { layers.add(layer); }

    /** Below the named layer; on top when there is none of that name. */
    public void addLayerBelow(Layer layer, String below) {
        Layer b = getLayer(below);
        if (b == null) layers.add(layer);
        else layers.add(layers.indexOf(b), layer);
    }

    public boolean removeLayer(Layer layer) { return layers.remove(layer); }

    public boolean removeLayer(String id) { return layers.remove(getLayer(id)); }

    public void addSource(Source source) { sources.put(source.getId(), source); }

    public Source getSource(String id) { return sources.get(id); }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) { return (T) sources.get(id); }

    public boolean removeSource(String id) { return sources.remove(id) != null; }

    public void addImage(String name, Bitmap image) { images.put(name, image); }

    public void removeImage(String name) { images.remove(name); }

    public void addImagesAsync(HashMap<String, Bitmap> images) { this.images.putAll(images); }

    public Bitmap getImage(String name) { return images.get(name); }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
