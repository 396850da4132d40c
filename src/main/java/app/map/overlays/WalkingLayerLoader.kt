/*
 * Loads map layers for walking: live traffic always, and for views other than TransportView also
 * filling stations, traffic signs, drive restrictions and the washroom, mall and supermarket
 * facility layers. Facility types whose switch is on and that are not yet marked downloaded are
 * requested from the server in one call; otherwise the FacilityLayers overlays are passed on
 * instead. Both paths end in localCallback, which shows or hides each facility layer by its switch
 * and sets the downloaded flag for shown ones. A PollTask is then stored on MapLayerController and
 * run, and the map is redrawn.
 */
package app.map.overlays

import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.net.ApiCaller
import webcast.ResponseHandler
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.reflect.KMutableProperty0
import org.json.JSONObject
import facility.FacilityLayers

class WalkingLayerLoader(
    private val activity: MainActivity,
    private val map: MapOverlayController,
    private val viewName: String,
) {
    fun load() {
        MapLayerController.updateLiveTrafficLayers(activity, map)
        if (viewName != "TransportView") {
            MapLayerController.updateFillingStationMarkers(activity, map)
            MapLayerController.updateTrafficSignLayers(activity, map)
            MapLayerController.showDriveRestrictionLayer(activity, map, MainActivity.mapLat, MainActivity.mapLon)

            val types = mapOf(
                R.id.map_layer_walk_washroom_switch to "TOI",
                R.id.map_layer_walk_mall_switch to "MAL",
                R.id.map_layer_walk_supermarket_switch to "CVS",
            )
            // The downloaded flags are properties of MapLayerController, so they persist across
            // calls and stop repeat requests for a type once it has been shown.
            val callbacks = mapOf<Int, KMutableProperty0<Boolean>>(
                R.id.map_layer_walk_washroom_switch to MapLayerController::isToiletDownloaded,
                R.id.map_layer_walk_mall_switch to MapLayerController::isMallDownloaded,
                R.id.map_layer_walk_supermarket_switch to MapLayerController::isStoreDownloaded,
            )
            val states = MapLayerController.getLayerSwitchStates(activity, types.keys.toList())
            val enabledTypes = mutableListOf<String>()
            // Every id in states must be one of the three switch ids, because both branches
            // dereference data[id].
            val localCallback = { toilets: Overlay, malls: Overlay, stores: Overlay ->
                val data = mapOf(
                    R.id.map_layer_walk_washroom_switch to toilets,
                    R.id.map_layer_walk_mall_switch to malls,
                    R.id.map_layer_walk_supermarket_switch to stores,
                )
                for ((id, enable) in states) {
                    if (enable && data.containsKey(id)) {
                        val markerList = data[id]!!

                        map.addMarkerList(markerList)
                        map.setLayerVisible(markerList.type, true)
                        callbacks[id]!!.set(true)
                    } else {
                        val markerList2 = data[id]!!

                        map.setLayerVisible(markerList2.type, false)
                    }
                }
            }
            // Builds the request list; for example, with the washroom and supermarket switches on
            // and washrooms already downloaded, enabledTypes holds only "CVS", so the payload is
            // "CVS".
            for ((id, enable) in states) {
                if (!(
                        callbacks.containsKey(id) &&
                            callbacks[id]!!.get()
                    ) && enable &&
                    types.containsKey(id)
                ) {
                    enabledTypes.add(types[id]!!)
                }
            }
            val payload = enabledTypes.joinToString(",")
            // FacilityLayers.load runs before the branch that reads FacilityLayers.toilets, malls
            // and stores.
            FacilityLayers.load(activity)
            if (payload != "") {
                val jsonObject =
                    JSONObject()
                        .put(
                            "lang",
                            Main.languageCode,
                        ).put("type", payload)
                ApiCaller.sendRequest(
                    activity,
                    Main.hkeServerUrl,
                    "getWalkingMapLayer",
                    jsonObject,
                    ResponseHandler(9, localCallback),
                )
            } else {
                // Reached when nothing new needs downloading, including when every switch is off;
                // the callback then hides each layer whose switch is off.
                localCallback(
                    FacilityLayers.toilets,
                    FacilityLayers.malls,
                    FacilityLayers.stores,
                )
            }
        }
        // The poll task is created and run on every call, including for TransportView, which skips
        // the facility layers.
        val pollTask =
            PollTask (
                2,
                activity,
                map,
            )
        MapLayerController.stationUpdateTask = pollTask
        pollTask.run()
        map.invalidateMap()
    }
}
