// Stand-in (stubs/mapbox) for the Mapbox map SDK's MapboxMap: the camera (moves take effect at
// once; their callbacks and the camera-idle listeners run next on the main looper), zoom limits,
// the style (a style URL "loads" as an empty in-memory Style on the next turn of the main looper:
// the stand-in fetches and draws nothing), the listeners the module adds, and rendered-feature
// queries answered from the GeoJSON sources of the named layers.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap {
    final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private LatLngBounds targetBounds;
    private Style style;
    private final List<Style.OnStyleLoaded> styleCallbacks = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraIdleListener> idleListeners = new CopyOnWriteArrayList<>();
    private final List<OnScaleListener> scaleListeners = new CopyOnWriteArrayList<>();
    private final List<OnMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnRotateListener> rotateListeners = new CopyOnWriteArrayList<>();

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public Projection getProjection() { return projection; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void setMaxZoomPreference(double zoom) { maxZoom = zoom; }

    public void setMinZoomPreference(double zoom) { minZoom = zoom; }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) { targetBounds = bounds; }

    public void moveCamera(CameraUpdate update) { move(update, null); }

    public void easeCamera(CameraUpdate update) { move(update, null); }

    public void easeCamera(CameraUpdate update, CancelableCallback callback) { move(update, callback); }

    public void animateCamera(CameraUpdate update) { move(update, null); }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) { move(update, callback); }

    private void move(CameraUpdate update, CancelableCallback callback) {
        CameraPosition p = update.getCameraPosition(this);
        LatLng t = p.target;
        if (targetBounds != null) {
            t = new LatLng(Math.max(targetBounds.getLatSouth(), Math.min(targetBounds.getLatNorth(), t.getLatitude())),
                    Math.max(targetBounds.getLonWest(), Math.min(targetBounds.getLonEast(), t.getLongitude())));
        }
        cameraPosition = new CameraPosition(t, Math.max(minZoom, Math.min(maxZoom, p.zoom)), p.tilt, p.bearing);
        mapView.handler.post(() -> {
            if (callback != null) callback.onFinish();
            for (OnCameraIdleListener l : idleListeners) l.onCameraIdle();
            for (MapView.OnDidBecomeIdleListener l : mapView.idleListeners) l.onDidBecomeIdle();
        });
    }

    /** The loaded style, or null while none is. */
    public Style getStyle() { return style; }

    public void getStyle(Style.OnStyleLoaded callback) {
        if (style != null) callback.onStyleLoaded(style);
        else styleCallbacks.add(callback);
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        style = null;
        if (callback != null) styleCallbacks.add(callback);
        Style next = new Style(uri);
        mapView.handler.post(() -> {
            if (mapView.isDestroyed()) return;
            style = next;
            for (MapView.OnDidFinishLoadingStyleListener l : mapView.styleListeners) l.onDidFinishLoadingStyle();
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleCallbacks);
            styleCallbacks.clear();
            for (Style.OnStyleLoaded c : waiting) c.onStyleLoaded(next);
            for (MapView.OnDidFinishLoadingMapListener l : mapView.mapListeners) l.onDidFinishLoadingMap();
        });
    }

    /** The features of the named layers' GeoJSON sources (the stand-in draws all of them). */
    public List<Feature> queryRenderedFeatures(RectF rect, String... layerIds) {
        List<Feature> out = new ArrayList<>();
        if (style == null) return out;
        for (String id : layerIds) {
            Layer layer = style.getLayer(id);
            Source source = layer == null ? null : style.getSource(layer.getSourceId());
            if (source instanceof GeoJsonSource && ((GeoJsonSource) source).getFeatures() != null) {
                out.addAll(((GeoJsonSource) source).getFeatures().features());
            }
        }
        return out;
    }

    void onTap(float x, float y) {
        LatLng point = projection.fromScreenLocation(new PointF(x, y));
        for (OnMapClickListener l : clickListeners) {
            if (l.onMapClick(point)) return;
        }
    }

    public void addOnMapClickListener(OnMapClickListener l) { clickListeners.add(l); }

    public void removeOnMapClickListener(OnMapClickListener l) { clickListeners.remove(l); }

    public void addOnMapLongClickListener(OnMapLongClickListener l) { longClickListeners.add(l); }

    public void removeOnMapLongClickListener(OnMapLongClickListener l) { longClickListeners.remove(l); }

    public void addOnCameraIdleListener(OnCameraIdleListener l) { idleListeners.add(l); }

    public void removeOnCameraIdleListener(OnCameraIdleListener l) { idleListeners.remove(l); }

    public void addOnScaleListener(OnScaleListener l) { scaleListeners.add(l); }

    public void addOnMoveListener(OnMoveListener l) { moveListeners.add(l); }

    public void addOnRotateListener(OnRotateListener l) { rotateListeners.add(l); }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public interface OnScaleListener {
        void onScaleBegin(StandardScaleGestureDetector detector);

        void onScale(StandardScaleGestureDetector detector);

        void onScaleEnd(StandardScaleGestureDetector detector);
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public interface OnRotateListener {
        void onRotateBegin(RotateGestureDetector detector);

        void onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }
}
