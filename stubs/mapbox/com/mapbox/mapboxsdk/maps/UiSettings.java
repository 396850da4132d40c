// Stand-in (stubs/mapbox): the map's on-screen controls (compass, logo, attribution), kept as set.
package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

public final class UiSettings {
    private boolean compassEnabled = true;
    private int compassGravity = Gravity.TOP | Gravity.END;
    private final int[] compassMargins = new int[4];
    private Drawable compassImage;
    private boolean attributionEnabled = true;
    private boolean logoEnabled = true;

    public boolean isCompassEnabled() { return compassEnabled; }

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }

    public int getCompassGravity() { return compassGravity; }

    public void setCompassGravity(int gravity) { compassGravity = gravity; }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        compassMargins[0] = left;
        compassMargins[1] = top;
        compassMargins[2] = right;
        compassMargins[3] = bottom;
    }

    public void setCompassImage(Drawable image) { compassImage = image; }

    public Drawable getCompassImage() { return compassImage; }

    public boolean isAttributionEnabled() { return attributionEnabled; }

    public void setAttributionEnabled(boolean enabled) { attributionEnabled = enabled; }

    public boolean isLogoEnabled() { return logoEnabled; }

    public void setLogoEnabled(boolean enabled) { logoEnabled = enabled; }
}
