/*
 * Handles a tap on a park-and-ride choice by preparing the activity's route search view, rewriting
 * the activity's route fields around the chosen car park and starting a search. The constructor
 * fixes the car park's position, its name and a kind. onClick shows the search layout first. It
 * then saves the current values into the activity's spare fields, writes the new ones, calls
 * startSearch and dismisses the owning dialog last.
 */
package app.ui3

import android.view.View
import com.galbefen.Main
import com.galbefen.MainActivity
import app.text.SharedHelpers

internal class ParkNRideClickListener2(
    private val owner: ParkNRideDialog,
    private val lat: Double,
    private val lng: Double,
    private val name: String,
    private val kind: Int
) : View.OnClickListener {

    // Kind 0 plans a drive to the car park, any other kind a ride on from it
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val owner = owner
                val act = owner.activity
                val visible = act.isParkNRideShown()
                // When the park-and-ride view is not already shown, a fresh route search view
                // replaces createParkNRides and is set up, so createLayout and startSearch act on
                // a prepared view; otherwise the existing instance is reused.
                if (!visible) {
                    act.createParkNRides = SharedHelpers.newRouteSearchView(act, "<set-?>")
                    act.createParkNRides.setup("parkNRideDialog")
                }
                SharedHelpers.checkedRouteSearchView(act, "parkNRideDialog", "<set-?>").fromView = "parkNRideDialog"
                SharedHelpers.checkedRouteSearchView(act, "parkNRideDialog", "<set-?>").fromView = "parkNRideDialog"
                MainActivity.showContentView(act, act.createParkNRides.createLayout())
                // The current nonNearbyOnStreetEnable, nonNearbyOnStreetSpaceEnable and
                // nonNearbyOnStreetCarEnable values are copied aside first, because the
                // assignments below overwrite the first two with the car park's position.
                act.nonNearbyOnStreetDisableEnable = act.nonNearbyOnStreetEnable
                act.nearbyOnStreetParkingEnable = act.nonNearbyOnStreetSpaceEnable
                act.previousPlaceName = act.nonNearbyOnStreetCarEnable
                act.nearbyOnStreetParkingCarEnable = "PARK"
                act.startLat = act.startLat
                act.startLng = act.startLng
                act.stopName = act.startName
                act.nearbyOnStreetEnable = ""
                act.nearbyParkingSpaceEnable = ""
                // The car park's lat, lng and name go into the nonNearbyOnStreet coordinates and
                // placeName, while the start coordinates keep their values.
                act.nonNearbyOnStreetEnable = lat
                act.nonNearbyOnStreetSpaceEnable = lng
                act.placeName = name
                act.nonNearbyOnStreetVanEnable = ""
                act.nonNearbyOnStreetBusEnable = ""
                act.createParkNRides.startSearch("DRIVE")
                owner.dialog.dismiss()
            }
            else -> {
                val owner = owner
                val act = owner.activity
                val visible = act.isParkNRideShown()
                if (!visible) {
                    act.createParkNRides = SharedHelpers.newRouteSearchView(act, "<set-?>")
                    act.createParkNRides.setup("parkNRideDialog")
                }
                SharedHelpers.checkedRouteSearchView(act, "parkNRideDialog", "<set-?>").fromView = "parkNRideDialog"
                MainActivity.showContentView(act, act.createParkNRides.createLayout())
                // Here the old start is saved instead, and the car park becomes the start and
                // stopName. The nonNearbyOnStreet coordinates keep their values, and placeName is
                // taken from nonNearbyOnStreetCarEnable.
                act.nonNearbyOnStreetDisableEnable = act.startLat
                act.nearbyOnStreetParkingEnable = act.startLng
                act.previousPlaceName = act.startName
                act.nearbyOnStreetParkingCarEnable = "MTROnly"
                act.startLat = lat
                act.startLng = lng
                act.stopName = name
                act.nearbyOnStreetEnable = ""
                act.nearbyParkingSpaceEnable = ""
                act.nonNearbyOnStreetEnable = act.nonNearbyOnStreetEnable
                act.nonNearbyOnStreetSpaceEnable = act.nonNearbyOnStreetSpaceEnable
                act.placeName = act.nonNearbyOnStreetCarEnable
                act.nonNearbyOnStreetVanEnable = ""
                act.nonNearbyOnStreetBusEnable = ""
                // Only this branch sets Main.rideMode, and it does so before the RIDE search
                // starts.
                Main.rideMode = "1"
                act.createParkNRides.startSearch("RIDE")
                owner.dialog.dismiss()
            }
        }
    }
}
