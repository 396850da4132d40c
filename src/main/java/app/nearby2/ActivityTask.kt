/*
 * Runs one of three jobs on demand, chosen by the constructor that built it: a nearby-stop request
 * whose reply goes to a CallbackLambda, a rebuild of a stop's marker panel, and a request for the
 * app base URL. Each constructor sets task and fills only the fields its job reads. run()
 * dereferences those fields with !!, so a field from another job's constructor stays null and must
 * never be read in the wrong branch. The fields declared below the constructors are still set to
 * null before any constructor body runs, so the assignments made there are kept.
 */
package app.nearby2

import android.widget.LinearLayout
import app.home.HomeView
import app.journey.MarkerViewBuilder
import app.journeytime.JourneyTimes
import app.net.ApiCaller
import app.net.callback.CallbackLambda
import app.refresh.RefUpdateCallback
import app.refresh.TrafficDialogs
import app.time.TimeFormatter
import app.transport.CallbackLambda as TransportCallbackLambda
import app.transport.model.TaxiStationMarker
import com.galbefen.Main
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import transport.stop.RealTimeStop

class ActivityTask : Runnable {
    // Selects which of the three jobs run() performs.
    private var task = 0

    private var view: LinearLayout? = null
    private var activity: MainActivity? = null
    private var markerView: LinearLayout? = null
    private var callback: ((ArrayList<TaxiStationMarker>, List<*>) -> Unit)? = null
    private var nearbyMarkers: ArrayList<TaxiStationMarker>? = null
    private var nearbyTransportStops: JSONObject? = null
    private var fromView: String? = null

    /**
     * Builds the nearby-stop job; the marker list and callback are passed on to the reply handler
     * rather than used here.
     */
    constructor(
        activity: MainActivity,
        nearbyTransportStops: JSONObject,
        fromView: String,
        nearbyMarkers: ArrayList<TaxiStationMarker>,
        callback: (ArrayList<TaxiStationMarker>, List<*>) -> Unit
    ) {
        task = 0
        this.activity = activity
        this.nearbyTransportStops = nearbyTransportStops
        this.fromView = fromView
        this.nearbyMarkers = nearbyMarkers
        this.callback = callback
    }

    /**
     * Builds the marker panel job; the stop is held in a Ref so its element can be replaced during
     * the marker pass and read afterwards.
     */
    constructor(
        markerView: LinearLayout,
        view: LinearLayout,
        activity: MainActivity,
        realTimeStation: Ref.ObjectRef<RealTimeStop>,
        home: HomeView
    ) {
        task = 1
        this.activity = activity
        this.markerView = markerView
        this.realTimeStation = realTimeStation
        this.view = view
        this.home = home
    }

    /**
     * Builds the base-URL job; activity is used to send the request and context is handed to the
     * reply handler.
     */
    constructor(
        activity: MainActivity,
        baseUrl: String,
        casObj: JSONObject,
        context: MainActivity,
        callback: (Boolean) -> Unit
    ) {
        task = 2
        this.activity = activity
        this.baseUrl = baseUrl
        this.casObj = casObj
        this.context = context
        this.baseUrlCallback = callback
    }

    private var realTimeStation: Ref.ObjectRef<RealTimeStop>? = null
    private var home: HomeView? = null
    private var baseUrl: String? = null
    private var casObj: JSONObject? = null
    private var context: MainActivity? = null
    private var baseUrlCallback: ((Boolean) -> Unit)? = null
    override fun run() {
        when (task) {
            0 -> {
                // The returned request handle is stored in a shared static slot on NearbyMarkers,
                // replacing any handle kept there before.
                NearbyMarkers.httpRequest = ApiCaller.sendRequest(
                    activity!!, Main.hkeServerUrl, "getNearbyStop2", nearbyTransportStops!!,
                    CallbackLambda(
                        fromView!!,
                        nearbyMarkers!!,
                        activity!!,
                        callback!!
                    )
                )
            }

            1 -> {
                // This pass runs first, with the same Ref that buildMarkerView reads below, so the
                // panel is built from whatever element the Ref holds after it.
                JourneyTimes.get(activity!!, true).forEachMarker(RefUpdateCallback(realTimeStation!!))
                // Old content is cleared so the three children are added fresh, in order: the
                // stop's marker view, the caller's view, then the update-time view.
                markerView!!.removeAllViews()
                markerView!!.addView(
                    MarkerViewBuilder(activity!!).buildMarkerView(
                        realTimeStation!!.element, "dialog"
                    )
                )
                markerView!!.addView(view)
                markerView!!.addView(
                    TrafficDialogs.createUpdateView(
                        activity!!,
                        TimeFormatter.format(false)
                    )
                )
                // The journey-time overlay is added to the map only while the home screen's main
                // view is the one on display.
                if (activity!!.currentView == home!!.mainView) {
                    home!!.map.addOverlay(JourneyTimes.get(activity!!, true))
                    home!!.map.setVisible(JourneyTimes.get(activity!!, true).type, true)
                }
            }

            // Unlike the first job, the returned request handle is not kept.
            2 -> ApiCaller.sendRequest(
                activity!!, baseUrl!!, "getAppBaseUrl", casObj!!,
                TransportCallbackLambda(context!!, baseUrl!!, baseUrlCallback!!)
            )
        }
    }
}
