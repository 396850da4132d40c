/*
 * Handles location broadcasts for MainActivity: each location carried in the intent is stored on
 * the activity and in Main.lastLocation. The first such location that arrives while the "onCreate"
 * preference is true and the activity agrees becomes the saved map center. Clearing that
 * preference afterwards keeps later fixes from moving the center until it is set true again.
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
class ForegroundOnlyBroadcastReceiver() : BroadcastReceiver() {
    /**
     * Set only by the one-argument constructor; an instance made with the no-argument constructor
     * throws on its first non-null location.
     */
    lateinit var context: MainActivity

    constructor(context: MainActivity) : this() {
        this.context = context
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val location = intent!!.getParcelableExtra<Location>(
                "com.galbefen.extra.LOCATION"
        )

        if (location != null) {
            this.context.currentLocation = location
            Main.lastLocation = location
            if (UiHelper.getSharedPreferencesBoolean(this.context, "onCreate", true) && this.context.shouldUpdateMapCenter()) {
                // A negative latitude or longitude, for example (-33.9, 151.2), falls back to the
                // fixed coordinates; otherwise the fix itself becomes the center.
                if (this.context.currentLocation!!.latitude < 0 || this.context.currentLocation!!.longitude < 0) {
                    MainActivity.mapCacheB = 22.297897
                    MainActivity.mapCacheC = 114.172774
                } else {
                    MainActivity.mapCacheB = this.context.currentLocation!!.latitude
                    MainActivity.mapCacheC = this.context.currentLocation!!.longitude
                }
                UiHelper.setSharedPreferencesString(this.context, "last_map_center_lat", MainActivity.mapCacheB.toString())
                UiHelper.setSharedPreferencesString(this.context, "last_map_center_lng", MainActivity.mapCacheC.toString())
                UiHelper.setSharedPreferencesBoolean(this.context, "onCreate", false)
                this.context.getLocationHelper().refresh()
            }
        }
    }
}
