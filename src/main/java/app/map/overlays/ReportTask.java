/*
 * Carries a name, an overlay controller, two JSON arrays, a coordinate pair, a count and two
 * flags, and when run hands them all to a new OnStreetParkingRefresher executed on the activity's
 * UI thread. The task passes itself as the refresher's last argument, so the refresher keeps a
 * reference back to the task that created it.
 */
package app.map.overlays;

import app.map2.MapOverlayController;
import com.galbefen.MainActivity;

import org.json.JSONArray;

public final class ReportTask implements Runnable {
    public final MainActivity activity;
    public final int count;
    public final boolean enabled;
    public final boolean force;
    public final JSONArray first;
    public final MapOverlayController listener;
    public final double latitude;
    public final double longitude;
    public final String name;
    public final JSONArray second;

    public ReportTask(MainActivity activity, String name, MapOverlayController listener, JSONArray first, JSONArray second, double latitude, double longitude, int count, boolean enabled, boolean force) {
        this.activity = activity;
        this.name = name;
        this.listener = listener;
        this.first = first;
        this.second = second;
        this.latitude = latitude;
        this.longitude = longitude;
        this.count = count;
        this.enabled = enabled;
        this.force = force;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        JSONArray jsonArray = this.first;
        JSONArray jsonArray2 = this.second;
        boolean enabled = this.enabled;
        boolean force = this.force;
        String str = this.name;
        MapOverlayController mapOverlayController = this.listener;
        ReportTask reportTask = this;
        // A fresh refresher is built on every run, each capturing the same final field values.
        mainActivity.runOnUiThread(new OnStreetParkingRefresher(str, mapOverlayController, jsonArray, jsonArray2, mainActivity, this.latitude, this.longitude, this.count, enabled, force, reportTask));
    }
}
