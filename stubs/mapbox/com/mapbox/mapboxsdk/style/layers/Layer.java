// Stand-in (stubs/mapbox): a style layer, its id, its source and the properties set on it.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, Object> properties = new HashMap<>();

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() { return id; }

    public String getSourceId() { return sourceId; }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> v : values) properties.put(v.name, v.value);
    }

    /** The value set for a property (style-spec name), or null. */
    public Object getProperty(String name) { return properties.get(name); }

    public PropertyValue<String> getVisibility() {
        Object v = properties.get("visibility");
        return new PropertyValue<>("visibility", v == null ? Property.VISIBLE : (String) v);
    }
}
