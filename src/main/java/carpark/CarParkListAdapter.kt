package carpark

import parking.NearbyCarPark

/** The nearby car park list; onItemClick receives the car park of the row tapped. */
class CarParkListAdapter {
    var onItemClick: ((NearbyCarPark) -> Unit)? = null
}
