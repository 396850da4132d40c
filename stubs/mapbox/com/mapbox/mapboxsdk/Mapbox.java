// Stand-in for the Mapbox map SDK's entry point (mapbox-android-sdk, whose renderer is native and
// cannot load on the JVM): it only keeps the application context.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) instance = new Mapbox(context.getApplicationContext(), accessToken);
        return instance;
    }

    public static Context getApplicationContext() {
        return instance.context;
    }
}
