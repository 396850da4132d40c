/*
 * Holds the incident list in memory with the trimmed text of the last parsed reply, and mirrors
 * the list into the etraffic_incident table. fetchIncidents sends the request with a type-0
 * ApiResultHandler, which refills incidents and calls updateDb only when the reply text has
 * changed.
 */
package app.cache.callbacks

import app.beacon.ActivityAction
import app.net.ApiCaller
import app.model.IncidentInfo
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

object IncidentCache {
    // incident
    var lastResult = ""
    /**
     * lastResult above is read and set by ApiResultHandler for its change test; incidents is
     * replaced as a whole by that handler.
     */
    val incidents = ArrayList<IncidentInfo>()

    /**
     * Rewrites the table from scratch: all rows are deleted, then one row is inserted per
     * incident, with sort_order set to the list index as text, so the first incident gets "0".
     */
    fun updateDb(activity: MainActivity) {
        UiHelper.executeSql("DELETE FROM etraffic_incident", null)
        incidents.forEachIndexed { index, incident ->
            val parameters =
                arrayListOf(
                    hashMapOf('s' to incident.id),
                    hashMapOf('s' to incident.incident_id),
                    hashMapOf('s' to incident.title),
                    hashMapOf('s' to incident.titleWa),
                    hashMapOf('s' to incident.content),
                    hashMapOf('s' to incident.speech),
                    hashMapOf('s' to incident.incidentType),
                    hashMapOf('s' to incident.incidentDate),
                    hashMapOf('s' to incident.incidentTime),
                    hashMapOf('s' to incident.lat),
                    hashMapOf('s' to incident.lng),
                    hashMapOf('s' to incident.maxLat),
                    hashMapOf('s' to incident.maxLng),
                    hashMapOf('s' to incident.minLat),
                    hashMapOf('s' to incident.minLng),
                    hashMapOf('s' to index.toString())
                )
            // Each parameter is a one-entry map keyed 's', in the same order as the 16 columns;
            // lng, maxLng and minLng go to the lon, max_lon and min_lon columns.
            UiHelper.executeSql(
                    "INSERT INTO etraffic_incident (iId, incidentId, title, titleWa, content, speech, incidentType, incidentDate, incidentTime,lat,lon,max_lat,max_lon,min_lat,min_lon,sort_order) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)",
                    parameters
                )
        }

        // After the rows are written, ActivityAction 1 is scheduled on the activity 500 ms later.
        activity.runDelayed(500L, ActivityAction(activity, 1))
    }

    fun fetchIncidents(context: MainActivity, function: (Boolean) -> Unit) {
        // The request body carries only the current language code.
        val arrayList = JSONObject().put("lang", Main.languageCode)

        ApiCaller.sendRequest(context, Main.productionUrlC, "etraffic_api_get_incidents_list", arrayList, ApiResultHandler(function, context, 0))
    }
}
