/*
 * Holds a name, an overlay controller, coordinates, a title, a NearbyRouteAdapter and a
 * NoOpCallback, and when run passes them to a new CarParkMarkerRefresher executed on the
 * activity's UI thread. Like the other overlay tasks, it passes itself as the refresher's last
 * argument, so the refresher can refer back to this task.
 */
package app.map.overlays;

import app.map2.MapOverlayController;
import com.galbefen.MainActivity;

public final class UiPostTask implements Runnable {
    public final MainActivity activity;
    public final NoOpCallback callback;
    public final MapOverlayController listener;
    public final double latitude;
    public final double longitude;
    public final String name;
    public final NearbyRouteAdapter item;
    public final String title;

    public UiPostTask(MainActivity activity, String name, MapOverlayController listener, double latitude, double longitude, String title, NearbyRouteAdapter carParkMarkerSorter, NoOpCallback noOpCallback) {
        this.activity = activity;
        this.name = name;
        this.listener = listener;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.item = carParkMarkerSorter;
        this.callback = noOpCallback;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        NearbyRouteAdapter carParkMarkerSorter = this.item;
        NoOpCallback noOpCallback = this.callback;
        String str = this.name;
        MapOverlayController mapOverlayController = this.listener;
        UiPostTask uiPostTask = this;
        // A new refresher is created on every run from the same final fields.
        mainActivity.runOnUiThread(new CarParkMarkerRefresher(str, mapOverlayController, mainActivity, this.latitude, this.longitude, this.title, carParkMarkerSorter, noOpCallback, uiPostTask));
    }
}
