/*
 * Turns the raw text of an API reply into cached data, with the work chosen by the handlerType
 * given at construction. Type 0 parses an incident array into IncidentCache and type 1 parses a
 * notice array into NoticeCache. Any other type hands the text to parseCyclePois. For types 0 and
 * 1 the callback is cast to (Boolean) -> Unit and told whether the cached list was replaced; for
 * other types it is cast to () -> Unit. The handler is itself a (String) -> Unit, so IncidentCache
 * and NoticeCache pass an instance straight to ApiCaller.sendRequest as the reply function.
 */
package app.cache.callbacks

import app.cycle.cyclingParkingSpaceMarkerImg as parkingSpaceImg
import app.cycle.parseCyclePois
import app.model.IncidentInfo
import app.model.Notice
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONException

/**
 * callback is typed Any and cast inside invoke according to handlerType, so the caller must pass a
 * one-Boolean function for types 0 and 1 and a no-argument function for any other type.
 */
class ApiResultHandler(
    private val callback: Any,
    private val activity: MainActivity,
    private val handlerType: Int
) : (String) -> Unit {

    /**
     * Builds a handler of type 2, which falls into the cycle-POI branch, for a no-argument
     * callback.
     */
    constructor(activity: MainActivity, function: () -> Unit) : this(function, activity, 2)

    override fun invoke(result: String) {
        when (handlerType) {
            0 -> {  // etraffic_api_get_incidents_list
                try {
                    // Trimmed so that whitespace around the body neither hides an empty reply nor
                    // makes an unchanged reply look new.
                    val result2 = result.trim()
                    UiHelper.logDebug("[incident data] result: $result2")

                    // An empty body or an empty JSON object counts as no data: the callback gets
                    // false, and both lastResult and the incident list are left untouched.
                    if (result2 != "" && result2 != "{}") {
                        // Text equal to the last stored reply means nothing changed, so the parse
                        // and the table rewrite are skipped and the callback gets false.
                        val isUpdated = result2 != IncidentCache.lastResult
                        UiHelper.logDebug("[incident data] isUpdated: $isUpdated")

                        if (isUpdated) {
                            activity.loadingDialog.show(activity.getString(R.string.general_loading), true)
                            // JSONArray throws JSONException if the body is not an array, and that
                            // exception is handled by the catch below.
                            val jsonArrayNotice = JSONArray(result2)
                            val parsedIncidents = ArrayList<IncidentInfo>()
                            val length = jsonArrayNotice.length()

                            for (index in 0 until length) {
                                val incidentObj = jsonArrayNotice.getJSONObject(index)
                                // getString throws JSONException for a missing key, so one
                                // incident that lacks any required field aborts the whole reply;
                                // only title_wa and content_text may be absent.
                                val iId = incidentObj.getString("id")
                                val incidentId = incidentObj.getString("incident_id")
                                val title = incidentObj.getString("title")
                                val titleWa = if (incidentObj.has("title_wa")) incidentObj.getString(
                                    "title_wa"
                                ) else ""
                                // When content_text is absent, content takes the speech_text
                                // value, so both fields then hold the same text.
                                val content =
                                    if (incidentObj.has("content_text")) incidentObj.getString("content_text") else incidentObj.getString(
                                        "speech_text"
                                    )
                                val speech = incidentObj.getString("speech_text")
                                val incidentType =
                                    incidentObj.getString("type_index")
                                val incidentDate = incidentObj.getString("date")
                                val incidentTime = incidentObj.getString("time")
                                val lat = incidentObj.getString("lat")
                                val lon = incidentObj.getString("lng")
                                val maxLat = incidentObj.getString("max_lat")
                                val maxLon = incidentObj.getString("max_lng")
                                val minLat = incidentObj.getString("min_lat")
                                val minLon = incidentObj.getString("min_lng")
                                parsedIncidents.add(
                                    IncidentInfo(
                                        iId,
                                        incidentId,
                                        title,
                                        titleWa,
                                        content,
                                        speech,
                                        incidentType,
                                        incidentDate,
                                        incidentTime,
                                        lat,
                                        lon,
                                        maxLat,
                                        maxLon,
                                        minLat,
                                        minLon
                                    )
                                )
                            }
                            // The cached list is cleared only after every item has parsed, and is
                            // then written to the table by updateDb.
                            IncidentCache.incidents.clear()
                            IncidentCache.incidents.addAll(parsedIncidents)
                            IncidentCache.updateDb(activity)
                        }

                        // Recorded only after a successful parse, so the next identical reply is
                        // treated as unchanged.
                        IncidentCache.lastResult = result2
                        (callback as (Boolean) -> Unit).invoke(isUpdated)
                    } else {
                        (callback as (Boolean) -> Unit).invoke(false)
                    }
                } catch (exception: JSONException) {
                    // On a parse error the loading dialog shown above goes, the callback gets
                    // false, and the list keeps the incidents it held before.
                    Helpers.logJsonException("[incident data] JSONException: ", exception)
                    activity.loadingDialog.hide()
                    (callback as (Boolean) -> Unit).invoke(false)
                }
            }
            1 -> {  // etraffic_api_get_notices_list
                try {
                    val result2 = result.trim()
                    UiHelper.logDebug("[notice data] result: $result2")
                    // Stays false on the empty-body path and on an unchanged reply, so the
                    // callback reports a change only when a new body was parsed.
                    var isUpdated = false

                    if (result2 == "" || result2 == "{}") {
                        (callback as (Boolean) -> Unit).invoke(false)
                    } else {
                        // Same change test as for incidents: identical text skips both the parse
                        // and the database rewrite.
                        isUpdated = result2 != NoticeCache.lastResult
                        if (isUpdated) {
                            // Replaced only after the whole array is parsed, so a body that is
                            // not valid leaves the notice list as it was, and lastResult keeps
                            // the old text.
                            activity.loadingDialog.show(activity.getString(R.string.general_loading), true)
                            val jsonArrayNotice = JSONArray(result2)
                            val parsedNotices = ArrayList<Notice>()
                            val length = jsonArrayNotice.length()

                            for (index in 0 until length) {
                                val jsonObjectIndex = jsonArrayNotice.getJSONObject(index)
                                val noticeId = jsonObjectIndex.getString("id")
                                val title = jsonObjectIndex.getString("title")
                                val effectivePeriod = jsonObjectIndex.getString("effective_period")
                                val region = jsonObjectIndex.getString("region")
                                val oldLastResult = NoticeCache.lastResult
                                // first word of the period's start part is the notice date
                                val startDate = effectivePeriod.split("-")[0].trim().split(" ")
                                // For a period "A B - C", splitting on "-" gives "A B ", trimming
                                // gives "A B", and splitting on a space gives "A", which goes to
                                // normalizeDateString; if the start part itself contains "-", only
                                // the text before the first "-" is used.
                                val dateWithDate0 = UiHelper.normalizeDateString(startDate[0])
                                parsedNotices.add(
                                    Notice(
                                        noticeId,
                                        title,
                                        dateWithDate0,
                                        effectivePeriod,
                                        region
                                    )
                                )
                            }
                            NoticeCache.notices.clear()
                            NoticeCache.notices.addAll(parsedNotices)
                            NoticeCache.updateDb(activity)
                        }

                        NoticeCache.lastResult = result2
                        (callback as (Boolean) -> Unit).invoke(isUpdated)
                    }
                } catch (exception: JSONException) {
                    // As with incidents, a parse error hides the loading dialog and reports false,
                    // while NoticeCache keeps its previous notices and lastResult.
                    Helpers.logJsonException("[notice data] JSONException: ", exception)
                    activity.loadingDialog.hide()
                    (callback as (Boolean) -> Unit).invoke(false)
                }
            }

            else -> {
                // Every handlerType other than 0 or 1 arrives here, including the 2 set by the
                // secondary constructor.
                try {
                    val parkingSpaceImg = parkingSpaceImg
                    val responseCode = parseCyclePois(result)
                    // The raw reply text is stored in shared preferences under CYCLE_POI only when
                    // parseCyclePois returns 3.
                    if (responseCode == 3) {
                        UiHelper.setSharedPreferencesString(
                            activity,
                            "CYCLE_POI",
                            result
                        )
                    }
                    (callback as () -> Unit).invoke()
                } catch (e: JSONException) {
                    // A parse error in this branch is only logged, and the callback is not called.
                    Helpers.logJsonException("Exception = ", e)
                }
            }
        }
    }
}
