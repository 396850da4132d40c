/*
 * MyMapView subclass that adds nothing beyond passing context and attributes upward.
 */
package com.galbefen.map;

import android.content.Context;
import android.util.AttributeSet;

public class RouteMap extends MyMapView {
    public RouteMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
