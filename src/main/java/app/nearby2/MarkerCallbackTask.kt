/*
 * Calls a stored callback with marker collections, posted as a Runnable so the call happens on
 * whichever thread runs it. The constructor used sets task and stores a callback of the matching
 * function type.
 */
package app.nearby2

import app.carpark2.CarParkMarkers
import app.transport.model.TaxiStationMarker

class MarkerCallbackTask : Runnable {
    private var task = 0
    /**
     * Typed Any so either function type fits; run() casts it back unchecked, which holds only
     * because task was set by the matching constructor.
     */
    private var callback: Any
    private var markers: ArrayList<*>

    constructor(
        callback: (ArrayList<TaxiStationMarker>, List<*>) -> Unit,
        markers: ArrayList<TaxiStationMarker>
    ) {
        task = 0
        this.callback = callback
        this.markers = markers
    }

    constructor(
        callback: (Collection<*>, Collection<*>, ArrayList<*>) -> Unit,
        markers: ArrayList<*>
    ) {
        task = 1
        this.callback = callback
        this.markers = markers
    }

    override fun run() {
        when (task) {
            0 -> (callback as (ArrayList<*>, List<*>) -> Unit).invoke(
                markers,
                NearbyMarkers.markerLists
            )

            // The car-park map values are read when run() executes, not when the task is built.
            1 -> (callback as (Collection<*>, Collection<*>, ArrayList<*>) -> Unit).invoke(
                CarParkMarkers.colorMarkerMap.values, CarParkMarkers.runInOutMarkerMap.values,
                markers
            )
        }
    }
}
