// Stand-in (stubs/mapbox): the style-spec values of the layer properties the module sets.
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
    private Property() {}

    public static final String VISIBLE = "visible";
    public static final String NONE = "none";
    public static final String ICON_ANCHOR_CENTER = "center";
    public static final String ICON_ANCHOR_BOTTOM = "bottom";
    public static final String SYMBOL_PLACEMENT_LINE = "line";
    public static final String LINE_JOIN_ROUND = "round";
    public static final String LINE_CAP_ROUND = "round";
}
