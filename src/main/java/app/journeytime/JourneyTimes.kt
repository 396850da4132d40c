/*
 * Keeps the journey-time overlays and their shared marker icon as process-wide singletons, which
 * init builds lazily and which fetch and get both call first. fetch empties both overlays and
 * requests fresh data, and JourneyTimeFetcher fills them from the response. get returns either the
 * full or the filtered overlay.
 */
package app.journeytime

import android.graphics.Bitmap
import app.map.marker.Overlay
import app.net.ApiCaller
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import org.json.JSONObject

object JourneyTimes {
    //Journey Times
    lateinit var journeyTimes: Overlay
    lateinit var journeyTimesFiltered: Overlay
    lateinit var journeyTimeMarkerImg: Bitmap

    /**
     * Maps Main.languageCode to the database name column that JourneyTimeFetcher writes.
     */
    val langColumns: Map<String, String> = mapOf("EN" to "en_name", "TC" to "tc_name",  "SC" to "sc_name")
    val destinationNames = mutableMapOf<String, String>() //mem to store the destination names


    fun fetch(activity: MainActivity, callback: (() -> Unit)?) {
        init(activity)
        journeyTimes.clearMarkers()
        journeyTimesFiltered.clearMarkers()

        val json = JSONObject()
        json.put("lang", Main.languageCode)
        json.put("showCat", "Y")
        ApiCaller.sendRequest(activity, Main.serverUrl, "getJti", json, JourneyTimeFetcher(activity, callback))
    }

    fun get(activity: MainActivity, filtered: Boolean): Overlay {
        init(activity)

        //Have we selected to show filtered?
        if (filtered && UiHelper.getSharedPreferencesBoolean(activity, "2131363360", false)) {
            return journeyTimesFiltered
        }
        else {
            return journeyTimes
        }
    }

    fun init(activity: MainActivity) {
        //Initialize Journey Time icon overlays
        if (!this::journeyTimeMarkerImg.isInitialized) {
            // Converts 40 density-independent pixels to physical pixels, so a density of 2.0 gives
            // an 80-pixel square.
            val markerSize = (40 * activity.resources.displayMetrics.density).toInt()
            journeyTimeMarkerImg = SharedHelpers.decodeScaledBitmap(activity, R.drawable.traffic_time, markerSize, markerSize, true)
        }

        // The icon is set up first because both overlays are built with that same bitmap.
        if (!this::journeyTimes.isInitialized) {
            journeyTimes = Overlay("Journey Time", journeyTimeMarkerImg, ArrayList())
        }

        if (!this::journeyTimesFiltered.isInitialized) {
            journeyTimesFiltered = Overlay("Journey Time", journeyTimeMarkerImg, ArrayList())
        }
    }
}
