package location

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Sends a location fix to the app's receivers (the map and MainActivity listen for it). */
internal fun broadcastLocation(context: Context, location: Location) {
    val intent = Intent("com.galbefen.action.FOREGROUND_ONLY_LOCATION_BROADCAST")
    intent.putExtra("com.galbefen.extra.LOCATION", location)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * While the location log is on (settings' log row), each fix is kept in loclog for PeriodicTask's
 * upload; without the log's id yet, the id is asked first (BackClickListener 14), and DispatchLambda
 * 1 stores it and keeps the fix.
 */
internal fun logLocation(context: Context, location: Location) {
    if (!app.util2.UiHelper.getSharedPreferencesBoolean(context, "logEnable", false)) return
    if (app.util2.UiHelper.getSharedPreferencesStr2(context, "loc_log_uid", "").isNullOrEmpty()) {
        val base = if (com.galbefen.Main.buildFlavor == "dev") com.galbefen.Main.hkeServerUrl else com.galbefen.Main.testingUrl
        Thread(app.ui2.BackClickListener(context, location, base, 14)).start()
    } else {
        app.util2.Utils.insertLocationLog(context, location)
    }
}
