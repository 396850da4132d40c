package app.carpark2

import app.carpark2.model.MarkerInfo
import app.map.marker.BitmapOverlay
import app.map.marker.Overlay
import app.util2.UiHelper
import com.galbefen.MainActivity

/**
 * Gets the car parks of one nearby answer, once the handler has filled the marker overlays, and
 * passes on the vacancy overlays, the entrance overlays and the ids of the car parks found.
 * The request's place, radius, marker size, type and mode are kept for the log.
 */
class CarParkListCallback(
    private val context: MainActivity,
    private val latitude: Double,
    private val longitude: Double,
    private val radius: Double,
    private val markerSize: Double,
    private val carParkType: String,
    private val selectedMode: String,
    private val callback: (MutableCollection<BitmapOverlay>, MutableCollection<Overlay>, ArrayList<String>) -> Unit
) : (MutableList<MarkerInfo?>) -> Unit {

    override fun invoke(markerInfoList: MutableList<MarkerInfo?>) {
        val carParks = ArrayList<String>()
        for (info in markerInfoList) {
            if (info != null) carParks.add(info.parkId)
        }
        UiHelper.logDebug(
            "[car park marker] $latitude,$longitude radius: $radius type: $carParkType mode: $selectedMode " +
                "size: $markerSize | ${carParks.size} car parks"
        )
        val vacancyOverlays = CarParkMarkers.vacancyOverlays?.values ?: emptyList()
        val typeOverlays = CarParkMarkers.carParkOverlays?.values ?: emptyList()
        callback(vacancyOverlays.toMutableList(), typeOverlays.toMutableList(), carParks)
    }
}
