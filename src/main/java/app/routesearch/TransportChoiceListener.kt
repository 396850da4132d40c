/*
 * Runs a walking-route search from a dialog choice, or switches the map's route mode. Modes 0 and
 * 1 write thirteen public-transport filter preferences as true and create the transport view if
 * the activity lacks one. They then search from the start point (mode 0) or end point (mode 1) and
 * record that point as the last search position. Any other mode only sets the WALKING route mode.
 * Every mode dismisses the dialog.
 */
package app.routesearch

import android.view.View
import app.startup.BaseRequestHolder
import app.transport.TransportView
import app.util2.UiHelper
import com.galbefen.MainActivity

class TransportChoiceListener(
    private val owner: RouteSearchPanel,
    private val dialog: BaseRequestHolder,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val a = owner.activity
                // Writes each of the thirteen filter keys as true, so previously saved false
                // values are overwritten.
                UiHelper.setSharedPreferencesBoolean(a, "PT-Bus-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-GMB-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-MTR-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-LRT-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Ferry-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Tram-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Peak-Tram-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Residents-Service-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Cross-Harbor-Taxi-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Taxi-Urban-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Taxi-NT-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Taxi-NT-Urban-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Taxi-Lantau-Filter", true)
                // The view is created only when absent, and setupClickListeners runs only on a new
                // view, so an existing view never gets a second setup.
                if (!a.hasTransportView()) {
                    a.transportView = TransportView(a)
                    a.requireTransportView().setupClickListeners()
                }
                // The search is issued before the static last-search coordinates are updated to
                // the same start point.
                owner.searchWalkRouteAt(a.startLatitude, a.startLongitude)
                MainActivity.lastSearchLatitude = a.startLatitude
                MainActivity.lastSearchLongitude = a.startLongitude
                dialog.dismiss()
            }
            1 -> {
                val a = owner.activity
                // Same steps as mode 0, but the search and the recorded position use the end
                // coordinates.
                UiHelper.setSharedPreferencesBoolean(a, "PT-Bus-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-GMB-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-MTR-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-LRT-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Ferry-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Tram-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Peak-Tram-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Residents-Service-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Cross-Harbor-Taxi-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Taxi-Urban-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Taxi-NT-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Taxi-NT-Urban-Filter", true)
                UiHelper.setSharedPreferencesBoolean(a, "PT-Taxi-Lantau-Filter", true)
                if (!a.hasTransportView()) {
                    a.transportView = TransportView(a)
                    a.requireTransportView().setupClickListeners()
                }
                owner.searchWalkRouteAt(a.endLatitude, a.endLongitude)
                MainActivity.lastSearchLatitude = a.endLatitude
                MainActivity.lastSearchLongitude = a.endLongitude
                dialog.dismiss()
            }
            else -> {
                // Leaves filter preferences, the transport view and the last-search coordinates
                // unchanged.
                owner.activity.mapView().setRouteMode("WALKING")
                dialog.dismiss()
            }
        }
    }
}
