/*
 * Moves the main activity to the car park details view and shows its nearby car park view, first
 * storing the given coordinates when both parse as numbers.
 */
package com.galbefen

import app.carpark3.NearbyCarParkView

class CarParkSelectionAction(
  private val latitude: String?,
  private val longitude: String?,
  private val activity: MainActivity
) : () -> Unit {

  fun applyCarParkSelection() {
    // The coordinates are set only when both strings parse, so otherwise the earlier values stay.
    // A null string throws at the !!.
    if (latitude!!.toDoubleOrNull() != null) {
      if (longitude!!.toDoubleOrNull() != null) {
        MainActivity.setLatitude(latitude.toDouble())
        MainActivity.setLongitude(longitude.toDouble())
      }
    }
    activity.let { mainActivityThis ->
      mainActivityThis.switchView(
        mainActivityThis.carparkDetailsView.getCarparkView(),
        "CarParkDetailsView",
        ""
      )
      // The view is created and set up once, and later calls only show it.
      if (!mainActivityThis.hasCarParkView()) {
        mainActivityThis.carParkView = NearbyCarParkView(mainActivityThis)
        mainActivityThis.requireCarParkView().initialize()
        mainActivityThis.requireCarParkView().setUp()
      }
      mainActivityThis.requireCarParkView().show()
    }
  }

  override fun invoke() {
    applyCarParkSelection()
  }
}
