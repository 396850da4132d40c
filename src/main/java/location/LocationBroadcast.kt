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
