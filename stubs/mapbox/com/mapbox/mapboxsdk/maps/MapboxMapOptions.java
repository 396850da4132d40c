// Stand-in (stubs/mapbox): the options a MapView is made with (the module sets texture mode and
// reads the local ideograph font family); the stand-in draws nothing, so they are only kept.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;

public class MapboxMapOptions {
    private boolean textureMode;
    private String localIdeographFontFamily;

    public static MapboxMapOptions createFromAttributes(Context context) {
        return new MapboxMapOptions();
    }

    public MapboxMapOptions textureMode(boolean textureMode) {
        this.textureMode = textureMode;
        return this;
    }

    public boolean getTextureMode() { return textureMode; }

    public String getLocalIdeographFontFamily() { return localIdeographFontFamily; }

    public MapboxMapOptions localIdeographFontFamily(String fontFamily) {
        this.localIdeographFontFamily = fontFamily;
        return this;
    }
}
