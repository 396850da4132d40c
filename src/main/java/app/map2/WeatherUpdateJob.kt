/*
 * Starts a background weather request for the activity's current coordinates. The request is
 * skipped when the position has moved no more than 0.005 degrees in both latitude and longitude
 * since the last request.
 */
package app.map2

import android.widget.LinearLayout
import app.ui2.BackClickListener
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject
import app.util2.UiHelper

class WeatherUpdateJob(
    private val owner: MapOverlayController,
    private val activity: MainActivity,
    private val layout: LinearLayout?
) {
    fun run() {
        val currentLat = MainActivity.latitude
        val diffLat = Math.abs(currentLat - owner.lastPanX)
        // For example, a last latitude of 51.500 and a current one of 51.504 give 0.004, so
        // longitude is checked next. If longitude is also within 0.005, the job returns.
        if (diffLat <= 0.005) {
            val currentLon = MainActivity.longitude
            val diffLon = Math.abs(currentLon - owner.lastPanY)
            if (diffLon <= 0.005) return
        }
        val lat = MainActivity.latitude
        val lon = MainActivity.longitude
        val lang = Main.languageCode
        UiHelper.logDebug("[weather] updateWeather $lat | $lon$lang")
        val jsonArgs = JSONObject()
        jsonArgs.put("lang", Main.languageCode)
        jsonArgs.put("lat", MainActivity.latitude)
        jsonArgs.put("lon", MainActivity.longitude)
        // The position is stored before the thread starts, so the next run compares against it
        // whatever the request's outcome.
        owner.lastPanX = MainActivity.latitude
        owner.lastPanY = MainActivity.longitude
        val weatherTask = BackClickListener(activity, jsonArgs, layout, 7)
        Thread(weatherTask).start()
    }
}
