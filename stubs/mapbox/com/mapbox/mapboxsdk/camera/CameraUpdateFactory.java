// Stand-in (stubs/mapbox): the camera moves the module asks for. A box is fitted with the map's
// projection (Web Mercator, 512-pixel tiles) into the map view less the padding.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng latLng) {
        return map -> { CameraPosition c = map.getCameraPosition(); return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing); };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> { CameraPosition c = map.getCameraPosition(); return new CameraPosition(latLng, zoom, c.tilt, c.bearing); };
    }

    public static CameraUpdate newLatLngPadding(LatLng latLng, double left, double top, double right, double bottom) {
        return newLatLng(latLng);
    }

    public static CameraUpdate bearingTo(double bearing) {
        return map -> { CameraPosition c = map.getCameraPosition(); return new CameraPosition(c.target, c.zoom, c.tilt, bearing); };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        return map -> { CameraPosition c = map.getCameraPosition(); return fit(map.getProjection(), bounds, c.bearing, c.tilt, left, top, right, bottom); };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, double bearing, double tilt, int left, int top, int right, int bottom) {
        return map -> fit(map.getProjection(), bounds, bearing, tilt, left, top, right, bottom);
    }

    private static CameraPosition fit(Projection p, LatLngBounds b, double bearing, double tilt, int left, int top, int right, int bottom) {
        double w = p.getWidth() - left - right, h = p.getHeight() - top - bottom;
        double spanX = (Projection.x(b.getLonEast()) - Projection.x(b.getLonWest())) * Projection.TILE;
        double spanY = (Projection.y(b.getLatSouth()) - Projection.y(b.getLatNorth())) * Projection.TILE;
        double zoom = p.getZoom();
        if (w > 0 && h > 0 && (spanX > 0 || spanY > 0)) {
            double scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
            zoom = Math.log(scale) / Math.log(2);
        }
        return new CameraPosition(b.getCenter(), zoom, tilt, bearing);
    }
}
