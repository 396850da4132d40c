package app.onstreet

import com.galbefen.Main
import org.json.JSONArray

/**
 * The vehicle codes of the on-street parking spaces a page asks for (P light vehicle, G goods
 * vehicle, C bus or coach, M motorcycle, D disabled), from the switches of that page: the
 * on-street parking page ("onStreetParkingView") or the cycling pages (any other name).
 */
object CyclingJsonLoader {
    /** nonMeter "N" gives the metered spaces' codes, "Y" the non-metered ones'. */
    @JvmStatic
    fun load(nonMeter: String, fromView: String): JSONArray {
        val types = JSONArray()
        val onStreetPage = fromView == "onStreetParkingView"
        if (nonMeter != "Y") {
            val on = if (onStreetPage) Main.nearbyOnStreetParkingEnable else Main.cycleNearbyOnStreetParkingEnable
            if (on) {
                if (if (onStreetPage) Main.nearbyOnStreetParkingCarEnable else Main.cycleNearbyOnStreetParkingCarEnable) types.put("P")
                if (if (onStreetPage) Main.nearbyOnStreetParkingVanEnable else Main.cycleNearbyOnStreetParkingVanEnable) types.put("G")
                if (if (onStreetPage) Main.nearbyOnStreetParkingBusEnable else Main.cycleNearbyOnStreetParkingBusEnable) types.put("C")
            }
        } else {
            val on = if (onStreetPage) Main.nonNearbyOnStreetParkingEnable else Main.nonCycleNearbyOnStreetParkingEnable
            if (on) {
                if (if (onStreetPage) Main.nonNearbyOnStreetParkingCarEnable else Main.nonCycleNearbyOnStreetParkingCarEnable) types.put("P")
                if (if (onStreetPage) Main.nonNearbyOnStreetParkingVanEnable else Main.nonCycleNearbyOnStreetParkingVanEnable) types.put("G")
                if (if (onStreetPage) Main.nonNearbyOnStreetParkingBusEnable else Main.nonCycleNearbyOnStreetParkingBusEnable) types.put("C")
                if (if (onStreetPage) Main.nonNearbyOnStreetParkingMotorEnable else Main.nonCycleNearbyOnStreetParkingMotorEnable) types.put("M")
                if (if (onStreetPage) Main.nonNearbyOnStreetParkingDisableEnable else Main.nonCycleNearbyOnStreetParkingDisableEnable) types.put("D")
            }
        }
        return types
    }
}
