// Stand-in (stubs/mapbox): the layer properties the module sets, by their style-spec names.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public final class PropertyFactory {
    private PropertyFactory() {}

    public static PropertyValue<String> visibility(String value) { return new PropertyValue<>("visibility", value); }

    public static PropertyValue<Expression> textField(Expression value) { return new PropertyValue<>("text-field", value); }

    public static PropertyValue<String> iconImage(String value) { return new PropertyValue<>("icon-image", value); }

    public static PropertyValue<Expression> iconImage(Expression value) { return new PropertyValue<>("icon-image", value); }

    public static PropertyValue<Float> iconSize(Float value) { return new PropertyValue<>("icon-size", value); }

    public static PropertyValue<String> iconAnchor(String value) { return new PropertyValue<>("icon-anchor", value); }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) { return new PropertyValue<>("icon-allow-overlap", value); }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) { return new PropertyValue<>("icon-ignore-placement", value); }

    public static PropertyValue<Expression> iconOpacity(Expression value) { return new PropertyValue<>("icon-opacity", value); }

    public static PropertyValue<Float> symbolSpacing(Float value) { return new PropertyValue<>("symbol-spacing", value); }

    public static PropertyValue<String> symbolPlacement(String value) { return new PropertyValue<>("symbol-placement", value); }

    public static PropertyValue<Float> lineWidth(Float value) { return new PropertyValue<>("line-width", value); }

    public static PropertyValue<String> lineJoin(String value) { return new PropertyValue<>("line-join", value); }

    public static PropertyValue<String> lineCap(String value) { return new PropertyValue<>("line-cap", value); }

    public static PropertyValue<Expression> lineColor(Expression value) { return new PropertyValue<>("line-color", value); }

    /** A colour int as the style's "rgba(r, g, b, a)" text. */
    public static PropertyValue<String> lineColor(int value) {
        return new PropertyValue<>("line-color", String.format(java.util.Locale.US, "rgba(%d, %d, %d, %s)",
                (value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff, ((value >>> 24) & 0xff) / 255f));
    }

    public static PropertyValue<Expression> lineOpacity(Expression value) { return new PropertyValue<>("line-opacity", value); }

    public static PropertyValue<Float[]> lineDasharray(Float[] value) { return new PropertyValue<>("line-dasharray", value); }
}
