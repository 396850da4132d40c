package app.trafficsign

import android.content.Context
import app.graphics.BitmapUtils
import app.map.marker.Overlay
import app.ui2.BackClickListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONObject

/**
 * The speed camera (SC) and red light camera (RLC) markers of the traffic sign page. execute makes
 * the two lists on first use and asks the server for the cameras (getRlcSc); the answer refills
 * both lists and then the callback runs.
 */
object BitOps {
    lateinit var trafficSignSCMarkerList: Overlay
    lateinit var trafficSignRLCMarkerList: Overlay

    fun execute(activity: MainActivity, callback: () -> Any?) {
        makeLists(activity)
        val request = JSONObject().put("lang", Main.languageCode)
        Thread(BackClickListener(activity, request) { callback() }).start()
    }

    /** The two lists, made on first use (the map's traffic sign layers, TrafficSignMarkers). */
    @Synchronized
    fun makeLists(activity: Context) {
        if (!::trafficSignSCMarkerList.isInitialized) {
            // 32 dp icons, e.g. 64 px at density 2
            val size = (32 * activity.resources.displayMetrics.density).toInt()
            trafficSignSCMarkerList = Overlay(
                "traffic sign sc",
                BitmapUtils.toBitmap(activity.getDrawable(R.drawable.traffic_sign_sc)!!, size, size, 4), ArrayList()
            )
            trafficSignRLCMarkerList = Overlay(
                "traffic sign rlc",
                BitmapUtils.toBitmap(activity.getDrawable(R.drawable.traffic_sign_rlc)!!, size, size, 4), ArrayList()
            )
        }
    }
}
