/*
 * Turns one result of a map data request into overlays on the MapOverlayController, with kind
 * choosing how result is cast and drawn. Kinds 0 and 1 parse a JSON restriction array into
 * RouteInfo segments, add them to the shared StoppingRestrictionsLoader line, then add and draw
 * that line. Kind 2 adds on-street overlay lists or hides every on-street layer, kind 3 shows the
 * cached roadwork layers, kind 4 adds one bitmap overlay, and any other kind draws a traffic speed
 * line. A result of the wrong type for its kind throws ClassCastException, which is not caught
 * here.
 */
package app.map.overlays

import android.graphics.Color
import app.carpark2.OnStreetMarkerManager
import app.cache.callbacks.RoadworkCache
import app.map.marker.BitmapOverlay
import app.map.marker.LatLngPoint
import app.map.marker.LineLayer
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.torrovio.StoppingRestrictionsLoader
import app.route.RouteInfo
import app.util2.UiHelper
import org.json.JSONArray
import org.json.JSONException

class MapDataCallback(
    private val map: MapOverlayController,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(result: Any?) {
        // kind selects which kind of map data this callback receives
        when (kind) {
            0, 1 -> {
                // Only JSONException is caught below, so a colour string that Color.parseColor
                // rejects throws IllegalArgumentException out of this method.
                val data = result as String
                try {
                    UiHelper.logDebug( "RESTRICTION DATA ="+data)
                    val jArr = JSONArray(data)
                    val parsedSegments = ArrayList<RouteInfo>()
                    for (i in 0 until jArr.length()) {
                        val jObj = jArr.getJSONObject(i)
                        val vehicleType = jObj.getString("VEHICLE_TY")
                        val vehicleLabel = jObj.getString("TIME_ZONE")
                        val time = jObj.getString("EFFECTIVE")
                        val remark = jObj.getString("REMARKS")
                        val remarkColor =
                            Color.parseColor("#" + jObj.getString("TIME_ZONE_COLOR"))
                        val remarkColorLabel = jObj.getString("TIME_ZONE_COLOR_NAME")
                        val locs = jObj.getJSONArray("LOCS")
                        val locArrayList = ArrayList<LatLngPoint>()
                        for (j in 0 until locs.length()) {
                            // Each LOCS entry is a pair read as latitude then longitude, so [22.3,
                            // 114.1] becomes LatLngPoint(22.3, 114.1).
                            val loc = locs.getJSONArray(j)
                            val lat = loc.getDouble(0)
                            val lon = loc.getDouble(1)
                            locArrayList.add(LatLngPoint(lat, lon))
                        }
                        val segmentDetail =
                            RouteInfo(
                                vehicleType,
                                remarkColor,
                                vehicleLabel,
                                time,
                                remark,
                                remarkColorLabel,
                                locArrayList
                            )
                        parsedSegments.add(segmentDetail)
                    }

                    // A JSONException on any entry skips the adding and drawing below, so no
                    // segment from this data is put on the line.
                    for (segment in parsedSegments) {
                        StoppingRestrictionsLoader.stoppingRestrictions.addSegment(segment)
                    }
                    // The line drawn is the shared object held by StoppingRestrictionsLoader. It
                    // is registered with the map and then drawn under its own name.
                    val line: LineLayer = StoppingRestrictionsLoader.stoppingRestrictions
                    map.addLine(line)
                    map.drawLine(line.name, true)
                } catch (e: JSONException) {
                    UiHelper.logDebug( "RESTRICTION DATA ERROR ="+e.message)
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val lists = result as List<Overlay>
                // A non-empty list adds each overlay and shows its layer, leaving other layers as
                // they are. An empty list instead hides every layer named in
                // OnStreetMarkerManager.onStreetLayerNames.
                if (lists.size > 0) {
                    for (marker in lists) {
                        map.addMarkerList(marker)
                        map.setLayerVisible(marker.type, true)
                    }
                } else {
                    for (layerName in OnStreetMarkerManager.onStreetLayerNames) {
                        map.setLayerVisible(layerName, false)
                    }
                }
            }
            3 -> {
                // only the type of the result is checked
                result as Boolean
                // The markers come from RoadworkCache, not from result, so both roadwork layers
                // are added and shown whatever the Boolean holds.
                map.addMarkerList(RoadworkCache.getRoadworkMarkers())
                map.addMarkerList(RoadworkCache.getRoadworkBlueMarkers())
                map.setLayerVisible(RoadworkCache.getRoadworkMarkers().type, true)
                map.setLayerVisible(RoadworkCache.getRoadworkBlueMarkers().type, true)
            }
            4 -> {
                val marker = result as BitmapOverlay
                map.addMarkerList(marker)
            }
            else -> {
                val trafficSpeed = result as LineLayer
                map.addLine(trafficSpeed)
                // The line is drawn by the fixed name "Traffic Speed", not by a name read from
                // trafficSpeed, so this draws whatever line is registered under that name.
                map.drawLine("Traffic Speed", true)
            }
        }
    }
}
