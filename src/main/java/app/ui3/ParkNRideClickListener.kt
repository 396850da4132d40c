/*
 * Handles buttons that plan a park-and-ride trip or show car parks near a point. Modes 0 and 1
 * come from a BottomActionDialog. They make sure the activity's journey planner view exists and
 * show it. They then rewrite the activity's shared start, end and transfer fields so the chosen
 * car park becomes the end of a drive or the start of a ride, start the search and dismiss the
 * dialog. Mode 2 opens the nearby car park view centred on the given coordinates.
 */
package app.ui3

import android.view.View
import app.carpark3.CarparkDetailsView
import app.carpark3.NearbyCarParkView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.Main
import com.galbefen.MainActivity

class ParkNRideClickListener : View.OnClickListener {
    val mode: Int
    val owner: Any
    val lat: Double
    val lng: Double
    val name: String

    /**
     * mode selects the branch in onClick. With this constructor it should be 0 or 1, because any
     * other value takes the branch that casts owner to CarparkDetailsView.
     */
    constructor(owner: BottomActionDialog, lat: Double, lng: Double, name: String, mode: Int) {
        this.mode = mode
        this.owner = owner
        this.lat = lat
        this.lng = lng
        this.name = name
    }

    /**
     * Always mode 2; lat and lng hold the nearest bus coordinates, and name holds the destination
     * passed to the nearby car park view.
     */
    constructor(view: CarparkDetailsView, destination: String, nearestBusCoordinates: Double, nearestBusCoordinates2: Double) {
        this.mode = 2
        this.owner = view
        this.name = destination
        this.lat = nearestBusCoordinates
        this.lng = nearestBusCoordinates2
    }

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val dialog = owner as BottomActionDialog
                // The planner view is created and set up only on first use; later clicks reuse it.
                val initialized = dialog.activity.isJourneyPlannerViewInitialized()
                val activity = dialog.activity
                if (!initialized) {
                    activity.journeyPlannerView = app.text.SharedHelpers.newRouteSearchView(activity, "<set-?>")
                    activity.journeyPlannerView.setup("parkNRideDialog")
                }
                app.text.SharedHelpers.checkedRouteSearchView(activity, "parkNRideDialog", "<set-?>").fromView = "parkNRideDialog"
                app.text.SharedHelpers.checkedRouteSearchView(activity, "parkNRideDialog", "<set-?>").fromView = "parkNRideDialog"
                // The layout is shown first, but the search starts only after every trip field
                // below is set.
                MainActivity.showContentView(activity, activity.journeyPlannerView.createLayout())
                // Drive to the car park; the former destination becomes the transfer point
                activity.transferLat = activity.endLat
                activity.transferLon = activity.endLon
                activity.transferName = activity.endName
                activity.transferType = "PARK"
                activity.startLat = activity.startLat
                activity.startLon = activity.startLon
                activity.updateStartName(activity.startName)
                activity.startAddress = ""
                activity.startDescription = ""
                // The car park becomes the destination, so a trip from A to B becomes a drive from
                // A to car park P, with B kept as a PARK transfer point.
                activity.endLat = lat
                activity.endLon = lng
                activity.updateEndName(name)
                activity.endAddress = ""
                activity.endDescription = ""
                activity.journeyPlannerView.startSearch("DRIVE")
                dialog.dialog.dismiss()
            }
            1 -> {
                val dialog = owner as BottomActionDialog
                val initialized = dialog.activity.isJourneyPlannerViewInitialized()
                val activity = dialog.activity
                if (!initialized) {
                    activity.journeyPlannerView = app.text.SharedHelpers.newRouteSearchView(activity, "<set-?>")
                    activity.journeyPlannerView.setup("parkNRideDialog")
                }
                app.text.SharedHelpers.checkedRouteSearchView(activity, "parkNRideDialog", "<set-?>").fromView = "parkNRideDialog"
                MainActivity.showContentView(activity, activity.journeyPlannerView.createLayout())
                // Ride on from the car park; the former start becomes the transfer point
                activity.transferLat = activity.startLat
                activity.transferLon = activity.startLon
                activity.transferName = activity.startName
                activity.transferType = "MTROnly"
                // The car park becomes the start while the end stays, so a trip from A to B
                // becomes a ride from P to B, with A kept as an MTROnly transfer.
                activity.startLat = lat
                activity.startLon = lng
                activity.updateStartName(name)
                activity.startAddress = ""
                activity.startDescription = ""
                activity.endLat = activity.endLat
                activity.endLon = activity.endLon
                activity.updateEndName(activity.endName)
                activity.endAddress = ""
                activity.endDescription = ""
                // Main.rideSearchFlag is set to "1" only in this branch, before the RIDE search
                // starts.
                Main.rideSearchFlag = "1"
                activity.journeyPlannerView.startSearch("RIDE")
                dialog.dialog.dismiss()
            }
            else -> {
                val view = owner as CarparkDetailsView
                val destination = name
                val initialized = view.activity.isNearbyCarParkViewInitialized()
                val activity = view.activity
                // Built on first use with the destination as its setup value; on later clicks only
                // fromView is updated.
                if (!initialized) {
                    activity.nearbyCarParkView = NearbyCarParkView(activity)
                    activity.nearbyCarParkView.setup(destination)
                }
                activity.nearbyCarParkView.fromView = destination
                MainActivity.currentPageId = 19
                // The location is set before the layout is created and the results refreshed, and
                // the map moves to the same point afterwards.
                activity.nearbyCarParkView.setLocation(lat, lng)
                MainActivity.showContentView(activity, activity.nearbyCarParkView.createLayout())
                activity.nearbyCarParkView.refresh()
                activity.nearbyCarParkView.moveMapTo(lat, lng)
                val nearbyResultAdapter = activity.nearbyCarParkView.nearbyCarParkController.nearbyCarParkResultList
                // The result list is scrolled so its first row sits 20 pixels below the top.
                val nearbyResultRecycler = nearbyResultAdapter.recyclerView as RecyclerView
                (nearbyResultRecycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 20)
            }
        }
    }
}
