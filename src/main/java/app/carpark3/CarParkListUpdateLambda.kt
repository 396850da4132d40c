/*
 * Consumes a car park load result. With kind 0 it places the marker overlays on the map and
 * refills the nearby car park list on the host. With any other kind it passes the same three
 * arguments on to the host's onCarParksLoaded callback.
 */
package app.carpark3

import android.view.View
import android.widget.TextView
import app.carparkmodel.CarParkInfo
import app.map.marker.BitmapOverlay
import app.map.marker.Overlay
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * Adds the loaded car park markers to the map and refreshes the nearby car park list.
 */
class CarParkListUpdateLambda(
    private val host: NearbyCarParkView,
    private val kind: Int
) : (Collection<BitmapOverlay>, Collection<Overlay>, ArrayList<CarParkInfo>) -> Unit {

    override fun invoke(collection: Collection<BitmapOverlay>, runInOutCollection: Collection<Overlay>, carParks: ArrayList<CarParkInfo>) {
        if (kind == 0) {
            val b = host
            collection.forEach { overlay ->
                b.mapController.addMarker(overlay)

                overlay.updateFrontSize(MainActivity.mapZoomLevel, 26f)

                b.mapController.setLayerVisible(overlay.type, true)
            }
            // The second overlay collection is added only at zoom 19 or closer; at zoom 18 those
            // markers stay off the map.
            if (MainActivity.mapZoomLevel >= 19) {
                runInOutCollection.forEach { overlay ->
                    b.mapController.addMarker(overlay)

                    b.mapController.setLayerVisible(overlay.type, true)
                }
            }

            if (carParks.size > 0) {
                for (i in 0 until carParks.size) {
                }
                b.binding.nearbyCarparkContentView.findViewById<TextView>(R.id.nearby_carpark_content_label).visibility =
                    View.GONE
            }
            // The shared list is cleared first so it holds only this result's car parks.
            val c4 = b.nearbyCarParkList
            c4.carParkList.clear()
            if (carParks.size > 0) {
                (c4.mainLayout.noCarParkLabel as TextView).visibility = View.GONE
                val l = carParks.size
                for (i2 in 0 until l) {
                    c4.carParkList.add(carParks[i2])
                }
                c4.nearByCarParkAdapter.notifyDataSetChanged()
            } else {
                (c4.mainLayout.noCarParkLabel as TextView).visibility = View.VISIBLE
            }
            // Notifies in both branches, so an empty result also refreshes the adapter and drops
            // the rows from the previous load.
            c4.nearByCarParkAdapter.notifyDataSetChanged()
        } else {
            host.onCarParksLoaded.invoke(collection, runInOutCollection, carParks)
        }
    }
}
