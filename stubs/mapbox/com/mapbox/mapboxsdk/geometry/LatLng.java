// Stand-in (stubs/mapbox): a point on the map, with the great-circle distance between two points.
package com.mapbox.mapboxsdk.geometry;

public class LatLng {
    private double latitude;
    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    /** Metres between the two points (haversine on a sphere of the WGS84 equatorial radius). */
    public double distanceTo(LatLng other) {
        double r = 6378137.0;
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() { return Double.hashCode(latitude) * 31 + Double.hashCode(longitude); }

    @Override
    public String toString() { return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]"; }
}
