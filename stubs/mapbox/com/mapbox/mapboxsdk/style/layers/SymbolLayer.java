// Stand-in (stubs/mapbox): a symbol (icon and text) layer.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {
    public SymbolLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<Object> getTextField() {
        return new PropertyValue<>("text-field", getProperty("text-field"));
    }
}
