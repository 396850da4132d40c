// Stand-in (stubs/mapbox): a layer property's name (its style-spec name) and value.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    /** The value when it is an expression, else null. */
    public com.mapbox.mapboxsdk.style.expressions.Expression getExpression() {
        return value instanceof com.mapbox.mapboxsdk.style.expressions.Expression ? (com.mapbox.mapboxsdk.style.expressions.Expression) value : null;
    }
}
