// Stand-in for the Mapbox map SDK's MapView (mapbox-android-sdk 9, whose renderer is native,
// libmapbox-gl, and cannot load on the JVM): a plain view that draws no map. Its MapboxMap keeps
// the camera and the style in memory; a tap on the view reaches the map's click listeners at the
// point under it. Only the members the indoor-map module calls.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {
    private final MapboxMapOptions mapboxMapOptions;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final MapboxMap mapboxMap;
    private boolean destroyed;
    private float downX, downY;
    final List<OnDidFinishLoadingStyleListener> styleListeners = new CopyOnWriteArrayList<>();
    final List<OnDidFinishLoadingMapListener> mapListeners = new CopyOnWriteArrayList<>();
    final List<OnDidBecomeIdleListener> idleListeners = new CopyOnWriteArrayList<>();

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        this.mapboxMapOptions = options;
        this.mapboxMap = new MapboxMap(this);
        setClickable(true);
    }

    /** The map is handed over once the view's setup has run, as the SDK does: on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (!destroyed) callback.onMapReady(mapboxMap);
        });
    }

    public void addOnDidFinishLoadingStyleListener(OnDidFinishLoadingStyleListener listener) { styleListeners.add(listener); }

    public void addOnDidFinishLoadingMapListener(OnDidFinishLoadingMapListener listener) { mapListeners.add(listener); }

    public void addOnDidBecomeIdleListener(OnDidBecomeIdleListener listener) { idleListeners.add(listener); }

    public boolean isDestroyed() { return destroyed; }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** A tap (down and up within a few pixels) is a click on the map at that point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
            mapboxMap.onTap(event.getX(), event.getY());
        }
        return true;
    }

    public interface OnDidFinishLoadingStyleListener {
        void onDidFinishLoadingStyle();
    }

    public interface OnDidFinishLoadingMapListener {
        void onDidFinishLoadingMap();
    }

    public interface OnDidBecomeIdleListener {
        void onDidBecomeIdle();
    }
}
