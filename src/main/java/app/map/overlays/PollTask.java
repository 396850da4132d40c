/*
 * Runs one of three map jobs, chosen by taskType. Type 0 polls the shared Main.trafficTypeEnabled
 * flags: when every flag is true it posts a MapInitTask to the UI thread and resets all flags to
 * false, otherwise it retries itself on MapLayerController.overlayHandler after 5 s. Type 1 starts
 * a new type-0 poll each minute and records it in MapLayerController.pendingUpdate. Any other type
 * posts a MapInitTask to the UI thread and repeats every minute on MapLayerController.mainHandler.
 */
package app.map.overlays;

import app.map2.MapOverlayController;
import com.galbefen.Main;
import com.galbefen.MainActivity;

import java.util.Iterator;
import java.util.Map;

public final class PollTask implements Runnable {

    public final int taskType;
    public final MainActivity activity;
    public final MapOverlayController listener;

    public PollTask(int taskType, MainActivity activity, MapOverlayController mapOverlayController) {
        this.taskType = taskType;
        this.activity = activity;
        this.listener = mapOverlayController;
    }

    @Override
    public final void run() {
        MapOverlayController listener = this.listener;
        MainActivity activity = this.activity;
        switch (this.taskType) {
            case 0:
                // Once every flag is set, run the init task on the UI thread and clear the flags; otherwise check again in 5 s.
                Main.Companion.getClass();
                // Starts true, so an empty flag map counts as all set and triggers the init task
                // at once.
                boolean allTrue = true;
                Iterator it = Main.trafficTypeEnabled.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    if (!((Boolean) entry.getValue()).booleanValue()) {
                        allTrue = false;
                    }
                }
                if (allTrue) {
                    activity.runOnUiThread(new MapInitTask(listener, activity));
                    Main.Companion.getClass();
                    // Flags are cleared only after the init task is posted, so a later poll waits
                    // until every flag is set true again.
                    Iterator it2 = Main.trafficTypeEnabled.entrySet().iterator();
                    while (it2.hasNext()) {
                        Map.Entry entry2 = (Map.Entry) it2.next();
                        String key2 = (String) entry2.getKey();
                        ((Boolean) entry2.getValue()).booleanValue();
                        Main.Companion.getClass();
                        Main.trafficTypeEnabled.put(key2, Boolean.FALSE);
                    }
                } else {
                    MapLayerController.overlayHandler.postDelayed(this, 5000L);
                }
                return;
            case 1:
                // Run a fresh check now and repeat this every minute.
                MapLayerController instance = MapLayerController.INSTANCE;
                // The new poll runs on this thread right away; its own 5 s retries, if any, go
                // through overlayHandler independently of this minute loop.
                PollTask pollTask = new PollTask(0, activity, listener);
                MapLayerController.pendingUpdate = pollTask;
                pollTask.run();
                MapLayerController.overlayHandler.postDelayed(this, 60000L);
                return;
            default:
                // Unlike case 0, this posts the init task without checking any flags.
                activity.runOnUiThread(new MapInitTask(activity, listener));
                MapLayerController.mainHandler.postDelayed(this, 60000L);
                return;
        }
    }
}
