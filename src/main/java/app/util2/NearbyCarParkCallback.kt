/*
 * Handles a widget's nearby car park response. It clears the container and hides loading, then
 * stores the caller's coordinates as the last known position when both parse as numbers. A
 * "Resolving timed out" body shows the nearby car park list instead. Otherwise it scans the JSON
 * array for the clicked park, fills the shared refs and opens the details view. A deferred task is
 * scheduled 300 ms later.
 */
package app.util2

import android.os.Build
import android.widget.LinearLayout
import app.bootstrap.DeferredTask
import app.carpark3.CarparkDetailsView
import app.carpark3.NearbyCarParkView
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException

/**
 * Callback for the nearby car park API response of a widget.
 * Finds the clicked car park in the response and opens its details;
 * on a resolving timeout it shows the nearby car park view instead.
 */
class NearbyCarParkCallback(
    private val activity: MainActivity,
    private val myLatitude: String?,

    private val myLongitude: String?,
    private val clicked_CarParkId: String,
    private val eparkIdRef: Ref.ObjectRef<String>,
    private val nameRef: Ref.ObjectRef<String>,
    private val addressRef: Ref.ObjectRef<String>,
    private val updateTime: String,
    private val widgetID: String?

    ) : (String) -> Unit {

      override  fun invoke(p1:String) {
            try {
                (activity.mainBinding.container as LinearLayout).removeAllViews()
                activity.loadingView.hide()
                // Non-numeric coordinates leave lastLatitude and lastLongitude unchanged, and
                // loadCarPark below then uses those earlier values.
                if(myLatitude!!.toDoubleOrNull()!=null && myLongitude!!.toDoubleOrNull()!=null){
                    MainActivity.lastLatitude=myLatitude.toDouble()
                    MainActivity.lastLongitude=myLongitude.toDouble()
                }
                Utils.logTrace("[carpark api] getnearbycarpark3 callback")
                if (p1.contains("Resolving timed out")) {
                    // The view is built and initialized only once; later timeouts reuse it,
                    // reapplying colors and refreshing before it is shown.
                    if(!activity.isNearbyCarParkViewInitialized()){
                        activity.nearbyCarParkView = NearbyCarParkView(activity)
                        activity.nearbyCarParkView.initialize()
                    }
                    activity.nearbyCarParkView.applyColorScheme()
                    activity.nearbyCarParkView.refresh()
                    activity.showView(
                        activity.nearbyCarParkView.createLayout(), "nearbyCarParkView", "", false
                    )

                }
            else
                {
                    // Below API 31 every backslash is stripped before parsing; from 31 the body is
                    // parsed as received.
                    val js_Arr: JSONArray = if (Build.VERSION.SDK_INT >= 31) {
                        JSONArray(p1) // Construct JSONArray directly
                    } else {
                        JSONArray(p1.replace("\\", "")) // Remove backslashes
                    }
                    val jsCount = js_Arr.length()
                    for (index in 0 until jsCount) {
                        val CarParkItemObj = js_Arr.getJSONObject(index)
                        Utils.logDebug("[widget] carPark: $CarParkItemObj")
                        val id: String = CarParkItemObj.getString("park_id").uppercase()

                        // The match is by substring: an uppercased park_id "A1" also matches
                        // clicked "A12". When several entries match, the last one wins; with none,
                        // the refs keep their prior values.
                        if (clicked_CarParkId.contains(id)) {
                            eparkIdRef.element = CarParkItemObj.getString("epark_id")
                            nameRef.element = CarParkItemObj.getString("name")
                            addressRef.element = CarParkItemObj.getString("address")

                            Utils.logDebug(eparkIdRef.element + " , " + nameRef.element + " , " + addressRef.element)

                            // A JSON null address comes back from getString as the text "null", so
                            // it is blanked here.
                            if (addressRef.element == "null")
                                addressRef.element = ""
                        }
                    }
                        Utils.logDebug("[widget]$clicked_CarParkId | ${eparkIdRef.element} | ${nameRef.element} | ${addressRef.element} | $myLatitude | $myLongitude | $updateTime")
                        // The details use the stored last position, not the raw widget strings.
                        CarparkDetailsView.loadCarPark(activity.carparkDetailsView,
                            "$clicked_CarParkId",
                            eparkIdRef.element,
                            nameRef.element,
                            addressRef.element,
                            MainActivity.lastLatitude,
                            MainActivity.lastLongitude,
                            "widget"
                        )
                        MainActivity.runDelayed(
                            300L,
                            DeferredTask(myLatitude, myLongitude, activity, 5)
                        )
                }

            } catch (e: JSONException) {
                // Malformed JSON or a missing key ends here after the container was already
                // cleared, so no view is shown.
                Helpers.logJsonException("Exception = ", e)
            }
        }


}
