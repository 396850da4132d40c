/*
 * Turns a JSON response string into map data and stores it in SQLite tables and shared static
 * collections. The kind given at construction picks the branch: 0 stores speed map panels, 1
 * rebuilds the CCTV region, district and camera tables, and any other value fills the traffic
 * snapshot lists in one of two shapes. Branches 0 and other also record a load status in
 * Main.trafficTypeDefaults and always set the matching Main.trafficTypeEnabled flag afterwards.
 * onDone runs only after a branch finishes without a caught exception.
 */
package app.speedmap

import app.cctv.CctvMapHelper
import com.galbefen.Main
import geo.LatLng
import java.util.concurrent.TimeoutException
import app.map.model.StopMarker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import place.model.LinkedPlace
import place.model.PlaceItem
import app.util2.UiHelper

/**
 * Used as a plain (String) -> Any? function, so it can be handed to whatever delivers the response
 * body; kind and onDone are fixed per instance, and onDone may be null.
 */
class SnapshotResponseHandler(private val kind: Int, private val onDone: (() -> Unit)?) :
    (String) -> Any? {
    /**
     * Always returns Unit; the result matters only through the side effects on the database and
     * the static collections.
     */
    override fun invoke(response: String): Any {
        when (kind) {
            0 -> {
                // Load status per type: 0 = loaded, 1 = timeout, 2 = parse error
                try {
                    // The JSONArray constructor throws JSONException when the body is not a JSON
                    // array, so nothing is written and status 2 is recorded; a failure later in
                    // the loop leaves the rows and panels already handled in place.
                    val tset = JSONArray(response)
                    for (i in 0 until tset.length()) {
                        // An element that is not an object throws ClassCastException, which
                        // neither catch below handles, so the method exits without setting any
                        // status or enabled flag.
                        val speedMapTag = tset.get(i) as JSONObject
                        // The "loc" field serves as the panel id in both tables and in the marker.
                        val id = speedMapTag.getString("loc")
                        val name = speedMapTag.getString("name")
                        val imgUrl = speedMapTag.getString("imgLink")
                        val lat = speedMapTag.getDouble("lat")
                        val lng = speedMapTag.getDouble("lon")

                        // Each bound value is wrapped in a one-entry map keyed by a type letter,
                        // listed in the same order as the placeholders.
                        UiHelper.executeSql(
                            "INSERT OR REPLACE INTO speed_map_panel (id, name, url, lat, lon) VALUES (?, ?, ?, ?, ?)",
                            arrayListOf(
                                hashMapOf('s' to id),
                                hashMapOf('s' to name),
                                hashMapOf('s' to imgUrl),
                                hashMapOf('d' to lat.toString()),
                                hashMapOf('d' to lng.toString())
                            )
                        )

                        // Refreshes the bookmarked copy of the same panel; when no bookmark has
                        // this id the update changes nothing, and the id goes last to match the
                        // WHERE placeholder.
                        UiHelper.executeSql(
                            "UPDATE bookmark_speed_map_panel SET name = ?, url = ?, lat = ?, lon = ? WHERE id = ?",
                            arrayListOf(
                                hashMapOf('s' to name),
                                hashMapOf('s' to imgUrl),
                                hashMapOf('d' to lat.toString()),
                                hashMapOf('d' to lng.toString()),
                                hashMapOf('s' to id)
                            )
                        )

                        // Nothing in this method clears speedPanels, so each call appends; two
                        // calls with the same response leave each panel in the list twice.
                        SpeedMapPanels.speedPanels.add(
                            StopMarker(
                                id,
                                lat,
                                lng,
                                LatLng(0.0, 0.0),
                                null,
                                name,
                                imgUrl
                            )
                        )
                    }
                    // Reached only after every element has been stored, so status 0 means the
                    // whole array was processed.
                    Main.trafficTypeDefaults.put("SpeedPanel", 0)
                    onDone?.invoke()
                } catch (e: JSONException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(response)
                    // Status 2 marks a malformed body or a missing or mistyped field.
                    Main.trafficTypeDefaults.put("SpeedPanel", 2)
                } catch (e: TimeoutException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(response)
                    Main.trafficTypeDefaults.put("SpeedPanel", 1)
                }
                // Runs after either catch as well as after success, so the type counts as enabled
                // even when loading failed.
                Main.trafficTypeEnabled.put("SpeedPanel", true)
            }

            // Unlike the other branches this one writes no status and no enabled flag; a parse
            // error only logs.
            1 -> {
                try {
                    val tset = JSONArray(response)
                    UiHelper.logDebug("CCTV RESULT >>>>" + tset)

                    // The deletes run only after the top-level array parsed, so a malformed body
                    // keeps the previous tables, while an error inside the loop leaves them partly
                    // refilled.
                    UiHelper.executeSql("DELETE FROM etraffic_cctv", null)
                    UiHelper.executeSql("DELETE FROM etraffic_cctv_region", null)
                    // Only the pending list is emptied; the other CctvMapHelper maps are
                    // overwritten key by key, so entries for regions, districts or cameras missing
                    // from this response stay.
                    CctvMapHelper.cctvPendingList.clear()
                    for (i in 0 until tset.length()) {
                        val currRegion = tset.get(i) as JSONObject
                        val regionId = currRegion.getString("region_id")
                        val regionName = currRegion.getString("region_name")
                        CctvMapHelper.cctvMarkerMap.put(regionId, regionName)
                        // Regions are queued in response order.
                        CctvMapHelper.cctvPendingList.add(regionId)
                        // The two lists are built in step, so index n in both refers to the same
                        // district.
                        val districtNameLabel = ArrayList<String>()
                        val districtIdLabel = ArrayList<String>()
                        val disctrictList = currRegion.getJSONArray("districts")
                        for (x in 0 until disctrictList.length()) {
                            val currDistrict = disctrictList.getJSONObject(x)
                            val districtId = currDistrict.getString("district_id")
                            val districtName = currDistrict.getString("district_name")
                            val cctvList = currDistrict.getJSONArray("cctvList")
                            // Keyed by district name rather than id, so two districts with the
                            // same name in different regions end up as one entry holding the later
                            // camera array.
                            CctvMapHelper.cctvStateMap.put(districtName, cctvList)
                            districtNameLabel.add(districtName)
                            districtIdLabel.add(districtId)
                            for (j in 0 until cctvList.length()) {
                                val currCctv = cctvList.getJSONObject(j)
                                val key = currCctv.getString("key")
                                val description = currCctv.getString("description")
                                val lat = currCctv.getDouble("lat")
                                val lng = currCctv.getDouble("lng")
                                // The raw url is passed through UiHelper.getCctvImageUrl once, and
                                // that result is used for the label map, the camera table and the
                                // bookmark table.
                                val formattedUrl = UiHelper.getCctvImageUrl(currCctv.getString("url"))
                                // Keyed by camera key; the coordinates are kept as strings, for
                                // example 22.3 becomes "22.3".
                                CctvMapHelper.cctvLabelMap.put(key, hashMapOf(
                                    "districtName" to districtName,
                                    "description" to description,
                                    "lat" to lat.toString(),
                                    "lng" to lng.toString(),
                                    "url" to formattedUrl,
                                    "key" to key))

                                UiHelper.executeSql(
                                    "INSERT OR REPLACE INTO etraffic_cctv (cctvId, url, name, lat, lon, districtId) VALUES (?, ?, ?, ?, ?, ?)",
                                    arrayListOf(
                                        hashMapOf('s' to key),
                                        hashMapOf('s' to formattedUrl),
                                        hashMapOf('s' to description),
                                        hashMapOf('d' to lat.toString()),
                                        hashMapOf('d' to lng.toString()),
                                        hashMapOf('s' to districtId)
                                    )
                                )

                                // Keeps bookmarked cameras in line with the fresh data; calling
                                // toString on these strings yields the same values.
                                UiHelper.executeSql(
                                    "UPDATE etraffic_cctv_bookmark SET url = ? , name = ? , lat = ?, lon = ? WHERE cctvId = ?",
                                    arrayListOf(
                                        hashMapOf('s' to formattedUrl.toString()),
                                        hashMapOf('s' to description.toString()),
                                        hashMapOf('d' to lat.toString()),
                                        hashMapOf('d' to lng.toString()),
                                        hashMapOf('s' to key.toString())
                                    )
                                )
                            }
                        }
                        // Stored after all districts of the region are read, so both maps get the
                        // complete parallel lists for that region.
                        CctvMapHelper.cctvCameraMap.put(regionId, districtNameLabel)
                        CctvMapHelper.cctvSelectionMap.put(regionId, districtIdLabel)
                    }
                    onDone?.invoke()
                } catch (e: JSONException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(response)
                }
            }

            else -> {
                try {
                    // The flag decides the expected shape: a flat array of cameras when off, or an
                    // object with "full" and "clustered" parts when on.
                    if (!Main.clusteredCctvEnabled) {
                        val array = JSONArray(response)
                        for (i in 0 until array.length()) {
                            val item = array.getJSONObject(i)
                            val cctvId = item.getString("id")
                            val name = item.getString("name")
                            val lat = item.getDouble("lat")
                            val lon = item.getDouble("lon")
                            val imgurl =
                                UiHelper.getCctvImageUrl(item.getString("url"))
                            // Bearing is read as an integer and widened to Float for LinkedPlace.
                            val bearing = item.getInt("bearing").toFloat()
                            // Every camera in the flat array goes into trafficSnapshots.
                            CctvMapHelper.trafficSnapshots.add(
                                LinkedPlace(
                                    cctvId,
                                    lat,
                                    lon,
                                    imgurl,
                                    name,
                                    bearing
                                )
                            )

                            // Ids starting with "AID" or "TDS" are kept out of the major list; an
                            // id "AID03" lands only in trafficSnapshots, while "K101" is added to
                            // both as two separate LinkedPlace objects.
                            if (!cctvId.startsWith("AID") && !cctvId.startsWith("TDS")) {
                                CctvMapHelper.majorTrafficSnapshots.add(
                                    LinkedPlace(
                                        cctvId,
                                        lat,
                                        lon,
                                        imgurl,
                                        name,
                                        bearing
                                    )
                                )
                            }
                        }
                    } else {
                        // All four containers are read before any loop runs, so a missing key
                        // throws before any list is changed.
                        val json = JSONObject(response)
                        val clusterJson = json.getJSONArray("full")
                        val clusteredJson = json.getJSONObject("clustered")
                        val clusteredList = clusteredJson.getJSONArray("clustered_list")
                        val nonClusteredList = clusteredJson.getJSONArray("non_clustered_list")
                        // Logs the full count followed by the clustered and non-clustered counts.
                        UiHelper.logDebug(
                            "[clusteredCctvMarker] ${clusterJson.length()} | ( ${clusteredList.length()} / ${nonClusteredList.length()} )"
                        )
                        // In this shape the full list feeds trafficSnapshots, and
                        // majorTrafficSnapshots is not filled.
                        for (i in 0 until clusterJson.length()) {
                            val item = clusterJson.getJSONObject(i)
                            val cctvId = item.getString("id")
                            val name = item.getString("name")
                            val lat = item.getDouble("lat")
                            val lon = item.getDouble("lon")
                            val imgurl =
                                UiHelper.getCctvImageUrl(item.getString("url"))
                            val bearing = item.getInt("bearing").toFloat()
                            CctvMapHelper.trafficSnapshots.add(
                                LinkedPlace(
                                    cctvId,
                                    lat,
                                    lon,
                                    imgurl,
                                    name,
                                    bearing
                                )
                            )
                        }

                        for (i in 0 until clusteredList.length()) {
                            val item = clusteredList.getJSONObject(i)
                            val cctvId = item.getString("id")
                            val lat = item.getDouble("lat")
                            val lon = item.getDouble("lon")
                            val name = item.getString("name")
                            // A cluster entry carries its member count instead of a url and
                            // bearing; the count is stored as text, so 5 becomes "5".
                            val num = item.getInt("num").toString()
                            CctvMapHelper.clusteredTrafficSnapshots.add(
                                PlaceItem(
                                    lat,
                                    lon,
                                    cctvId,
                                    name,
                                    num
                                )
                            )
                        }

                        for (i in 0 until nonClusteredList.length()) {
                            val item = nonClusteredList.getJSONObject(i)
                            val cctvId = item.getString("id")
                            val name = item.getString("name")
                            val lat = item.getDouble("lat")
                            val lon = item.getDouble("lon")
                            val imgurl =
                                UiHelper.getCctvImageUrl(item.getString("url"))
                            val bearing = item.getInt("bearing").toFloat()
                            // Non-clustered cameras keep their url and bearing, like the entries
                            // in the full list.
                            CctvMapHelper.nonClusteredTrafficSnapshots.add(
                                LinkedPlace(
                                    cctvId,
                                    lat,
                                    lon,
                                    imgurl,
                                    name,
                                    bearing
                                )
                            )
                        }
                    }
                    // Set only when every list was read without error.
                    Main.trafficTypeDefaults.put("TrafficSnapshot", 0)
                    onDone?.invoke()
                } catch (e: JSONException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(response)
                    Main.trafficTypeDefaults.put("TrafficSnapshot", 2)
                } catch (e: TimeoutException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(response)
                    Main.trafficTypeDefaults.put("TrafficSnapshot", 1)
                }
                // As in branch 0, the enabled flag is set whatever the outcome of the parse.
                Main.trafficTypeEnabled.put("TrafficSnapshot", true)
            }
        }
        // The declared return type Any narrows the function type's Any?, and Unit satisfies it.
        return Unit
    }
}
