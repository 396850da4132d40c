/*
 * Parses a JSON array of stations, each holding a name, a remark and a "data" array of taxi stops,
 * into taxi station markers. Every accepted stop takes its station's name and joins mapView.items.
 * It then goes to a TaxiMarkers list chosen by its type and its specificTime flag, with clock
 * lists used when the flag is true. Its routes are added to taxiList. Normal and clock lists are
 * then anchored, sized, overlaid and made visible, fleet ones only with Main.fleetTaxiEnabled.
 * Finally, a bounding box over taxiList is posted to a BoundsTask and the collected names are
 * passed to renderTaxiList.
 */
package app.listener

import android.os.Handler
import android.os.Looper
import app.base.TaxiMarkers
import app.nearby2.NearbyMarkers
import app.transport.model.TaxiStationMarker
import com.galbefen.Main
import org.json.JSONArray
import app.util2.UiHelper

class TaxiStopLoader(
    private val mapView: XbiTaxiView
) : (String) -> Unit {

    override fun invoke(json: String) {
        val stopArray = JSONArray(json)
        val itemCount = stopArray.length()
        // These are parallel lists with one entry per station. Names are added before the
        // station's stops are checked, so a station with no accepted stops still appears in both.
        val stopNames = ArrayList<String>()
        val districtNames = ArrayList<String>()

        for (index in 0 until itemCount) {
            val item = stopArray.getJSONObject(index)
            // The station name is reused as the marker name for every stop inside this station.
            val name = item.getString("stationName")
            stopNames.add(name)
            districtNames.add(item.getString("stationNameRemark"))

            val stops = item.getJSONArray("data")
            val stopArrayData = stops.length()

            for (j in 0 until stopArrayData) {
                val taxi = stops.getJSONObject(j)
                val typeMap = NearbyMarkers.typeCodes
                val typeStr = taxi.getString("type")
                // Codes unknown to typeCodes map to "" and fail; TAXI_FLEET passes only while
                // Main.fleetTaxiEnabled is set.
                val type = typeMap[typeStr].orEmpty()
                val isValid = type in listOf(
                    "TAXI_XH",
                    "TAXI_URBAN",
                    "TAXI_NT",
                    "TAXI_NT_URBAN",
                    "TAXI_LANTAU"
                ) || (type == "TAXI_FLEET" && Main.fleetTaxiEnabled)

                if (isValid) {
                    val id = taxi.getInt("id")
                    val dist = taxi.getDouble("dist")
                    val shape = taxi.getJSONArray("shape")
                    val lat = shape.getDouble(0)
                    val lng = shape.getDouble(1)
                    // The exit id is always 0 here, as this loader has no MTREXIT handling.
                    val station = TaxiStationMarker(id, name, type, dist, lat, lng, 0)
                    station.count = UiHelper.toMinutes(taxi.getString("eta"))

                    mapView.items.add(station)

                    // specificTime sends the marker to the clock variant of its type's list; the
                    // same flag is read again below to mark a route.
                    if (taxi.getBoolean("specificTime")) {
                        when (station.type) {
                            "TAXI_XH" -> TaxiMarkers.xhTaxiMarkerClockList.addMarker(station)
                            "TAXI_URBAN" -> TaxiMarkers.urbanTaxiMarkerClockList.addMarker(station)
                            "TAXI_NT" -> TaxiMarkers.ntTaxiMarkerClockList.addMarker(station)
                            "TAXI_NT_URBAN" -> TaxiMarkers.ntUrbanTaxiMarkerClockList.addMarker(station)
                            "TAXI_LANTAU" -> TaxiMarkers.lantauTaxiMarkerClockList.addMarker(station)
                            "TAXI_FLEET" -> TaxiMarkers.fleetTaxiMarkerClockList.addMarker(station)
                        }
                    } else {
                        when (station.type) {
                            "TAXI_XH" -> TaxiMarkers.xhTaxiMarkerList.addMarker(station)
                            "TAXI_URBAN" -> TaxiMarkers.urbanTaxiMarkerList.addMarker(station)
                            "TAXI_NT" -> TaxiMarkers.ntTaxiMarkerList.addMarker(station)
                            "TAXI_NT_URBAN" -> TaxiMarkers.ntUrbanTaxiMarkerList.addMarker(station)
                            "TAXI_LANTAU" -> TaxiMarkers.lantauTaxiMarkerList.addMarker(station)
                            "TAXI_FLEET" -> TaxiMarkers.fleetTaxiMarkerList.addMarker(station)
                        }
                    }

                    val stopRoutes = UiHelper.findRoutesForStop(station, true, false)
                    if (taxi.getBoolean("specificTime")) {
                        // The first route returned for a specificTime stop is marked selected.
                        // This requires findRoutesForStop to return at least one route; indexing
                        // an empty list throws.
                        stopRoutes[0].selected = true
                    }
                    mapView.taxiList.addAll(stopRoutes)
                }
            }
        }

        // Every normal and clock list is anchored at its centre and sized 20, fleet ones included,
        // whatever the flag.
        TaxiMarkers.xhTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.urbanTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.ntTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.ntUrbanTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.lantauTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.fleetTaxiMarkerList.anchor = 0.5f to 0.5f

        TaxiMarkers.xhTaxiMarkerClockList.anchor = 0.5f to 0.5f
        TaxiMarkers.urbanTaxiMarkerClockList.anchor = 0.5f to 0.5f
        TaxiMarkers.ntTaxiMarkerClockList.anchor = 0.5f to 0.5f
        TaxiMarkers.ntUrbanTaxiMarkerClockList.anchor = 0.5f to 0.5f
        TaxiMarkers.lantauTaxiMarkerClockList.anchor = 0.5f to 0.5f
        TaxiMarkers.fleetTaxiMarkerClockList.anchor = 0.5f to 0.5f

        // Ten lists are overlaid unconditionally; the two fleet lists are added and shown only
        // when Main.fleetTaxiEnabled is true.
        mapView.map.addOverlay(TaxiMarkers.xhTaxiMarkerList)
        mapView.map.addOverlay(TaxiMarkers.urbanTaxiMarkerList)
        mapView.map.addOverlay(TaxiMarkers.ntTaxiMarkerList)
        mapView.map.addOverlay(TaxiMarkers.ntUrbanTaxiMarkerList)
        mapView.map.addOverlay(TaxiMarkers.lantauTaxiMarkerList)

        mapView.map.addOverlay(TaxiMarkers.xhTaxiMarkerClockList)
        mapView.map.addOverlay(TaxiMarkers.urbanTaxiMarkerClockList)
        mapView.map.addOverlay(TaxiMarkers.ntTaxiMarkerClockList)
        mapView.map.addOverlay(TaxiMarkers.ntUrbanTaxiMarkerClockList)
        mapView.map.addOverlay(TaxiMarkers.lantauTaxiMarkerClockList)

        if (Main.fleetTaxiEnabled) {
            mapView.map.addOverlay(TaxiMarkers.fleetTaxiMarkerList)
            mapView.map.addOverlay(TaxiMarkers.fleetTaxiMarkerClockList)
        }

        TaxiMarkers.xhTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.urbanTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.ntTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.ntUrbanTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.lantauTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.fleetTaxiMarkerList.updateImageSize(20)

        TaxiMarkers.xhTaxiMarkerClockList.updateImageSize(20)
        TaxiMarkers.urbanTaxiMarkerClockList.updateImageSize(20)
        TaxiMarkers.ntTaxiMarkerClockList.updateImageSize(20)
        TaxiMarkers.ntUrbanTaxiMarkerClockList.updateImageSize(20)
        TaxiMarkers.lantauTaxiMarkerClockList.updateImageSize(20)
        TaxiMarkers.fleetTaxiMarkerClockList.updateImageSize(20)

        mapView.map.setLayerVisible(TaxiMarkers.xhTaxiMarkerList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.urbanTaxiMarkerList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.ntTaxiMarkerList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.ntUrbanTaxiMarkerList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.lantauTaxiMarkerList.type, true)

        mapView.map.setLayerVisible(TaxiMarkers.xhTaxiMarkerClockList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.urbanTaxiMarkerClockList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.ntTaxiMarkerClockList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.ntUrbanTaxiMarkerClockList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.lantauTaxiMarkerClockList.type, true)

        if (Main.fleetTaxiEnabled) {
            mapView.map.setLayerVisible(TaxiMarkers.fleetTaxiMarkerList.type, true)
            mapView.map.setLayerVisible(TaxiMarkers.fleetTaxiMarkerClockList.type, true)
        }

        // Bounding box of all loaded stops, used to fit the map camera
        var minLat = 999.9
        // The box starts from the same sentinels as MtrStopLoader. For example, routes at lng
        // 114.10 and 114.20 leave minLng 114.10 and maxLng 114.20, while an empty taxiList leaves
        // 999.9 and -999.9. taxiList is not cleared here, so routes from earlier calls also count.
        var maxLat = -999.9
        var minLng = 999.9
        var maxLng = -999.9

        for (i in mapView.taxiList.indices) {
            try {
                minLat = if (mapView.taxiList[i].lat < minLat) mapView.taxiList[i].lat else minLat
                maxLat = if (mapView.taxiList[i].lat > maxLat) mapView.taxiList[i].lat else maxLat
                minLng = if (mapView.taxiList[i].lng < minLng) mapView.taxiList[i].lng else minLng
                maxLng = if (mapView.taxiList[i].lng > maxLng) mapView.taxiList[i].lng else maxLng
            } catch (e: NumberFormatException) {
                // The catch resets to fixed fallback bounds; later routes can still extend them.
                minLat = 22.29203
                maxLat = 22.30307
                minLng = 114.16434
                maxLng = 114.17773
            }
        }

        // BoundsTask's last argument is 0 here, versus 1 in MtrStopLoader; the task is queued on
        // the main looper 10 ms later.
        Handler(Looper.getMainLooper()).postDelayed(BoundsTask(mapView, minLat, minLng, maxLat, maxLng, 0), 10)
        // The names arrive in input order, one per station item, whether or not any of that
        // station's stops were accepted.
        mapView.renderTaxiList(stopNames, districtNames)
    }
}
