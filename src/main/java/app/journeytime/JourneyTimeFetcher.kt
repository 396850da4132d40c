package app.journeytime

import android.graphics.Color
import android.os.Build
import app.speedmap.SpeedMapPanels
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.mapbox.mapboxsdk.geometry.LatLng
import app.journeytime.JourneyTimes.destinationNames
import app.journeytime.JourneyTimes.journeyTimes
import app.journeytime.JourneyTimes.journeyTimesFiltered
import app.journeytime.JourneyTimes.langColumns
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import transport.stop.RealTimeStop
import java.util.concurrent.TimeoutException

/**
 * Response handler for the journey-time request. The argument is cast to String, so any other type
 * throws before the try block.
 */
class JourneyTimeFetcher(private val activity: MainActivity, private val callback: (() -> Unit)?) : ((Any?) -> Unit) {
    override fun invoke(p1: Any?) {
        //On response
        val response = p1 as String

        // Outcome codes in trafficTypeDefaults["JourneyTime"]: 0 means parsed, 2 means
        // JSONException, 1 means TimeoutException. Any other exception is not caught here.
        try {
            //reset the category hashmaps
            Main.recentSearchMap.clear()
            // Both maps are cleared before parsing. If a later entry fails, they are left holding
            // only the categories read so far.
            Main.recentSearchMapB.clear()

            //Housekeeping
            journeyTimes.clearMarkers()
            // The overlays are emptied before parsing, so a failed parse leaves them empty or
            // partly filled.
            journeyTimesFiltered.clearMarkers()

            //Clean the response
            var jsonStr: String = response

            //Backslashes are only stripped below Android S
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                jsonStr = response
            }else {
                // Below Android S every backslash is removed before parsing. From S on, the text
                // is parsed unchanged.
                jsonStr = response.replace("\\","")
            }

            // The top level must be a JSON array. Anything else raises JSONException and sets code
            // 2.
            val journeyTimeArray = JSONArray(jsonStr)
            UiHelper.logDebug("JOURNEY TIME ARRAY LENGTH =" + journeyTimeArray.length())

            //Refresh the panels
            SpeedMapPanels.getSpeedPanels(activity)

            //OK, for each JOURNEY TIME entry, extract it create the markers
            for(i in 0 until journeyTimeArray.length()) {
                //Get the JSONObject
                val mainJSONJObject: JSONObject = journeyTimeArray.getJSONObject(i)
                val catId = mainJSONJObject.getString("cat_id")
                val catName = mainJSONJObject.getString("cat_name")
                // If a cat_id repeats, the later cat_name replaces the earlier one.
                Main.recentSearchMap.put(catId, catName)

                //Get the data array
                val mainJSONJObjectArray = mainJSONJObject.getJSONArray("data")

                //For each entry of the data array
                for(j in 0 until mainJSONJObjectArray.length()) {
                    //Extract each object from the data array
                    val obj = mainJSONJObjectArray.getJSONObject(j)
                    val id = obj.getString("id")
                    val lat= obj.getDouble("lat")
                    val lon = obj.getDouble("lon")
                    val en_name = obj.getString("name")
                    val imgLink = obj.getString("imgLink")
                    val ui_mode = obj.getInt("ui_mode")
                    val realTimeDatas = obj.getJSONArray("realTimeDatas")

                    // If a station id appears under several categories, it keeps the last category
                    // read.
                    Main.recentSearchMapB.put(id, catId)
                    journeyTimes.addMarker(RealTimeStop(id, lat, lon, LatLng(0.0, 0.0), imgLink, ui_mode, en_name, realTimeDatas))

                    //SJ4 is left out of the filtered overlay
                    if(id != "SJ4") {
                        // Each overlay gets its own RealTimeStop, but both share the same
                        // realTimeDatas array.
                        journeyTimesFiltered.addMarker(
                            RealTimeStop(
                                id,
                                lat,
                                lon,
                                LatLng(0.0, 0.0),
                                imgLink,
                                ui_mode,
                                en_name,
                                realTimeDatas
                            )
                        )
                    }

                    //Also add the journey time to the DB
                    val nameField = langColumns[Main.languageCode]
                    // The name column is spliced into the SQL text, so it must come from
                    // langColumns. The values are bound as parameters.
                    UiHelper.executeSql(
                        "INSERT OR REPLACE INTO journey_time_location (loc_id, lat, lon, $nameField, uimode) VALUES (?, ?, ?, ?, ?)",
                        arrayListOf(
                            hashMapOf('s' to id),
                            hashMapOf('d' to lat.toString()),
                            hashMapOf('d' to lon.toString()),
                            hashMapOf('s' to en_name),
                            hashMapOf('d' to ui_mode.toString())
                        )
                    )

                    //Update bookmarked name as well
                    UiHelper.executeSql("UPDATE bookmark_journey_time SET $nameField = ?, lat = ?, lon = ? WHERE loc_id = ?",
                        arrayListOf(
                            hashMapOf('s' to en_name),
                            hashMapOf('d' to lat.toString()),
                            hashMapOf('d' to lon.toString()),
                            hashMapOf('s' to id)
                        ))


                    //ADD THE JOURNEY TIME INFO
                    //For each realTimeData data arrays
                    for(k in 0 until realTimeDatas.length()) {
                        //Extract each object from the data array
                        val realTimedataEntry = realTimeDatas.getJSONObject(k)
                        val destinationId = realTimedataEntry.getString("destination_id")
                        val destinationName = realTimedataEntry.getString("destination_name")
                        // A line break goes after every "via", e.g. "A via B" becomes "A via\n B".
                        // This also matches "via" inside other words.
                        val destinationNameWithOutVia = destinationName.replace("via","via\n")
                        // The value is discarded, but getString still throws if the key is
                        // missing, which aborts the whole parse.
                        realTimedataEntry.getString("capture_date")
                        val journeyType: String = realTimedataEntry.getString("journey_type")
                        val journeyData: String = realTimedataEntry.getString("journey_data")
                        // color_hex comes without a leading '#', e.g. "FF0000". Invalid text makes
                        // parseColor throw IllegalArgumentException, which neither catch handles.
                        val colorHex: Int = Color.parseColor("#" + realTimedataEntry.getString("color_hex"))
                        val journeyDesc: String = realTimedataEntry.getString("journey_desc")

                        //Update the destination names for searching. saved into mem
                        destinationNames[destinationId] = destinationNameWithOutVia

                        //Also add the journey time to the DB
                        UiHelper.executeSql(
                            "INSERT OR REPLACE INTO journey_time_data (loc_id, destination_id, journey_type, journey_data, color_id, journey_desc) VALUES (?, ?, ?, ?, ?, ?)",
                            arrayListOf(
                                hashMapOf('s' to id),
                                hashMapOf('s' to destinationId),
                                hashMapOf('l' to journeyType),
                                hashMapOf('l' to journeyData),
                                hashMapOf('l' to colorHex.toString()),
                                hashMapOf('s' to journeyDesc)
                            )
                        )
                    }
                }
            }


            //Check the existence of saved mode. if no, choose ALL as default
            if (Main.journeyTimeMode == "ALL" || !Main.recentSearchMap.containsKey(Main.journeyTimeMode)) {
                // A saved mode survives only if it is a cat_id from this response. "ALL" is
                // rewritten as well so the preference always holds it.
                Main.journeyTimeMode = "ALL"
                UiHelper.setSharedPreferencesString(activity, "journeyTimeMode", "ALL")
            }

            UiHelper.logDebug("JOURNEY TIME HASHMAP =" + Main.recentSearchMap)
            UiHelper.logDebug("JOURNEY TIME ID HASHMAP =" + Main.recentSearchMapB)

            //Update as no network problem
            Main.trafficTypeDefaults["JourneyTime"] = 0


            //Callback
            if (callback != null) {
                // The callback runs only after a successful parse, never after either error.
                UiHelper.logDebug("journeyTimes: FETCHED: " + journeyTimes.markers.size)
                callback()
            }
        }catch (je: JSONException) {
            // The raw response is logged to show which text failed to parse.
            UiHelper.logDebug(je.toString())
            UiHelper.logDebug(response)

            //Ajax error
            Main.trafficTypeDefaults["JourneyTime"] = 2
        }catch (te: TimeoutException) {
            UiHelper.logDebug(te.toString())
            UiHelper.logDebug(response)

            //Ajax error
            Main.trafficTypeDefaults["JourneyTime"] = 1
        }
        // Set on success and on both caught errors.
        Main.trafficTypeEnabled["JourneyTime"] = true
    }
}
