/*
 * Parses a JSON array of nearby stops into taxi station markers. Each accepted stop is added to
 * the view's items and to the TaxiMarkers list for its type, and its routes are added to taxiList.
 * After the loop, each marker list is anchored, sized, overlaid and made visible. A
 * latitude/longitude box over the whole taxiList is then posted to a BoundsTask, and the list is
 * rendered. Fleet markers are only added, overlaid and shown while Main.fleetTaxiEnabled is set.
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

/**
 * Each call appends to mapView.items, mapView.taxiList and the shared TaxiMarkers lists without
 * clearing them, so repeated calls accumulate entries.
 */
class MtrStopLoader(private val mapView: XbiTaxiView) : (String) -> Unit {

    override fun invoke(json: String) {
        val stopArray = JSONArray(json)
        val itemCount = stopArray.length()

        for (index in 0 until itemCount) {
            val data = stopArray.getJSONObject(index)
            val typeMap = NearbyMarkers.typeCodes
            // The raw "type" code is translated through NearbyMarkers.typeCodes; a code missing
            // from the map becomes an empty string and fails the check below.
            val type = typeMap[data.getString("type")].orEmpty()
            // TAXI_FLEET passes here only when Main.fleetTaxiEnabled is set. Its markers reach the map
            // only when the flag is set below.
            val isValidType = type in listOf(
                "TAXI_LANTAU",
                "TAXI_NT_URBAN",
                "TAXI_NT",
                "TAXI_XH",
                "TAXI_FLEET",
                "TAXI_URBAN"
            ) && (type != "TAXI_FLEET" || Main.fleetTaxiEnabled)

            if (isValidType) {
                val id: Int
                val idMtrExit: Int
                // This compares the raw code, not the translated type. An "MTREXIT" entry uses its
                // stationID as the marker id and keeps its own id as the exit id; every other
                // entry uses its id with exit id 0.
                if (data.getString("type") == "MTREXIT") {
                    id = data.getInt("stationID")
                    idMtrExit = data.getInt("id")
                } else {
                    id = data.getInt("id")
                    idMtrExit = 0
                }
                val name = data.getString("name")
                val dist = data.getDouble("dist")
                val shape = data.getJSONArray("shape")
                val lat = shape.getDouble(0)
                val lng = shape.getDouble(1)
                val station = TaxiStationMarker(id, name, type, dist, lat, lng, idMtrExit)
                station.count = UiHelper.toMinutes(data.getString("eta"))
                mapView.items.add(station)

                // No fallback branch is needed, because isValidType admits only these six types.
                when (station.type) {
                    "TAXI_XH" -> TaxiMarkers.xhTaxiMarkerList.addMarker(station)
                    "TAXI_URBAN" -> TaxiMarkers.urbanTaxiMarkerList.addMarker(station)
                    "TAXI_NT" -> TaxiMarkers.ntTaxiMarkerList.addMarker(station)
                    "TAXI_NT_URBAN" -> TaxiMarkers.ntUrbanTaxiMarkerList.addMarker(station)
                    "TAXI_LANTAU" -> TaxiMarkers.lantauTaxiMarkerList.addMarker(station)
                    "TAXI_FLEET" -> TaxiMarkers.fleetTaxiMarkerList.addMarker(station)
                }

                val stopRoutes = UiHelper.findRoutesForStop(station, true, false)
                mapView.taxiList.addAll(stopRoutes)
            }
        }

        // An anchor of 0.5 to 0.5 centres each icon on its coordinate; it and the size 20 below
        // are applied to all six lists, fleet included, whatever the flag.
        TaxiMarkers.xhTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.urbanTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.ntTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.ntUrbanTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.lantauTaxiMarkerList.anchor = 0.5f to 0.5f
        TaxiMarkers.fleetTaxiMarkerList.anchor = 0.5f to 0.5f

        // Five lists are overlaid unconditionally; the fleet overlay and its layer visibility
        // depend on the flag.
        mapView.map.addOverlay(TaxiMarkers.xhTaxiMarkerList)
        mapView.map.addOverlay(TaxiMarkers.urbanTaxiMarkerList)
        mapView.map.addOverlay(TaxiMarkers.ntTaxiMarkerList)
        mapView.map.addOverlay(TaxiMarkers.ntUrbanTaxiMarkerList)
        mapView.map.addOverlay(TaxiMarkers.lantauTaxiMarkerList)

        if (Main.fleetTaxiEnabled) {
            mapView.map.addOverlay(TaxiMarkers.fleetTaxiMarkerList)
        }

        TaxiMarkers.xhTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.urbanTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.ntTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.ntUrbanTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.lantauTaxiMarkerList.updateImageSize(20)
        TaxiMarkers.fleetTaxiMarkerList.updateImageSize(20)

        mapView.map.setLayerVisible(TaxiMarkers.xhTaxiMarkerList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.urbanTaxiMarkerList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.ntTaxiMarkerList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.ntUrbanTaxiMarkerList.type, true)
        mapView.map.setLayerVisible(TaxiMarkers.lantauTaxiMarkerList.type, true)

        if (Main.fleetTaxiEnabled) {
            mapView.map.setLayerVisible(TaxiMarkers.fleetTaxiMarkerList.type, true)
        }

        // Bounding box of all loaded stops, used to fit the map camera
        var minLat = 999.9
        // The start values lie outside any real coordinate, so the first route replaces them. For
        // example, routes at lat 22.30 and 22.35 give minLat 22.30 and maxLat 22.35. With an empty
        // taxiList, the start values reach BoundsTask unchanged.
        var maxLat = -999.9
        var minLng = 999.9
        var maxLng = -999.9

        for (i in mapView.taxiList.indices) {
            try {
                if (mapView.taxiList[i].lat < minLat) minLat = mapView.taxiList[i].lat
                if (mapView.taxiList[i].lat > maxLat) maxLat = mapView.taxiList[i].lat
                if (mapView.taxiList[i].lng < minLng) minLng = mapView.taxiList[i].lng
                if (mapView.taxiList[i].lng > maxLng) maxLng = mapView.taxiList[i].lng
            } catch (e: NumberFormatException) {
                // The catch resets the box to fixed fallback bounds; later iterations can still
                // widen it from there.
                minLat = 22.29203
                maxLat = 22.30307
                minLng = 114.16434
                maxLng = 114.17773
            }
        }

        // BoundsTask is queued on the main looper with a 10 ms delay instead of running inline;
        // its last argument is 1 here and 0 in TaxiStopLoader.
        Handler(Looper.getMainLooper()).postDelayed(BoundsTask(mapView, minLat, minLng, maxLat, maxLng, 1), 10)
        // Both name lists are null here, whereas TaxiStopLoader passes station and district names.
        mapView.renderTaxiList(null, null)
    }
}
