// Stand-in (stubs/mapbox): the Mapbox SDK's strict mode, off as in the SDK by default.
package com.mapbox.mapboxsdk;

public final class MapStrictMode {
    private MapStrictMode() {}

    public static void strictModeViolation(String message, Throwable throwable) {}
}
