// Stand-in (stubs/mapbox): screen pixels to map points and back, Web Mercator with 512-pixel tiles
// around the camera's target at the view's centre (bearing and tilt not applied).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    public static final double TILE = 512;
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    /** Longitude to the world's x, 0..1. */
    public static double x(double lon) { return (lon + 180) / 360; }

    /** Latitude to the world's y, 0 (north) .. 1. */
    public static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public int getWidth() { return map.mapView.getWidth(); }

    public int getHeight() { return map.mapView.getHeight(); }

    public double getZoom() { return map.getCameraPosition().zoom; }

    private double world() { return TILE * Math.pow(2, getZoom()); }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition c = map.getCameraPosition();
        double w = world();
        return new PointF((float) ((x(latLng.getLongitude()) - x(c.target.getLongitude())) * w + getWidth() / 2.0),
                (float) ((y(latLng.getLatitude()) - y(c.target.getLatitude())) * w + getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition c = map.getCameraPosition();
        double w = world();
        double wx = x(c.target.getLongitude()) + (point.x - getWidth() / 2.0) / w;
        double wy = y(c.target.getLatitude()) + (point.y - getHeight() / 2.0) / w;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }
}
