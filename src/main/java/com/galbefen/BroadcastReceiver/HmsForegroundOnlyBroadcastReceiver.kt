/*
 * Follows the same flow as the other foreground receiver, for location intents under the same
 * extra key. Every non-null location updates the activity's currentLocation and Main.lastLocation.
 * It is written as the map center only while the "onCreate" preference (default true) holds and
 * shouldUpdateMapCenter() returns true. After that the preference is set false and the location
 * helper is refreshed.
 */
package com.galbefen.BroadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.galbefen.Main
import com.galbefen.MainActivity
import app.util2.UiHelper

/**
 * Receives location broadcasts and sends the
 * received location to the [MainActivity].
 */
class HmsForegroundOnlyBroadcastReceiver() : BroadcastReceiver() {
    lateinit var context: MainActivity

    constructor(context: MainActivity) : this() {
        this.context = context
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent fails the non-null assertion; an intent without the extra yields null and
        // is ignored.
        val location = intent!!.getParcelableExtra<Location>(
                "com.galbefen.extra.LOCATION"
        )
        if (location != null) {
            this.context.currentLocation = location
            Main.lastLocation = location
            if (UiHelper.getSharedPreferencesBoolean(this.context, "onCreate", true) && this.context.shouldUpdateMapCenter()) {
                if (this.context.currentLocation!!.latitude < 0 || this.context.currentLocation!!.longitude < 0) {
                    MainActivity.mapCacheB = 22.297897
                    MainActivity.mapCacheC = 114.172774
                } else {
                    MainActivity.mapCacheB = this.context.currentLocation!!.latitude
                    MainActivity.mapCacheC = this.context.currentLocation!!.longitude
                }
                // Both coordinates are persisted in their Double string form, for example
                // "22.297897", and the flag is cleared only after both are written.
                UiHelper.setSharedPreferencesString(this.context, "last_map_center_lat", MainActivity.mapCacheB.toString())
                UiHelper.setSharedPreferencesString(this.context, "last_map_center_lng", MainActivity.mapCacheC.toString())
                UiHelper.setSharedPreferencesBoolean(this.context, "onCreate", false)
                this.context.getLocationHelper().refresh()
            }
        }
    }
}
