package com.galbefen

import carpark.CarParkDetailsFragment

class CarParkSelectionAction(
  private val latitude: String?,
  private val longitude: String?,
  private val activity: MainActivity
) : () -> Unit {

  fun applyCarParkSelection() {
    // Coordinates are stored only when both parse as doubles. The !! makes a null value throw
    // rather than skip.
    if (latitude!!.toDoubleOrNull() != null) {
      if (longitude!!.toDoubleOrNull() != null) {
        MainActivity.setLatitude(latitude.toDouble())
        MainActivity.setLongitude(longitude.toDouble())
      }
    }
    activity.let { mainActivityThis ->
      mainActivityThis.trackScreen(
        mainActivityThis.carPark.id,
        "CarParkDetailsView",
        ""
      )
      // The fragment is created and its car parks loaded only on first selection. updateCarParks
      // runs every time.
      if (!mainActivityThis.hasCarParkFragment()) {
        mainActivityThis.showFragment(CarParkDetailsFragment(mainActivityThis))
        mainActivityThis.carParkController.loadCarParks()
        mainActivityThis.carParkController.refreshCarParks()
      }
      mainActivityThis.carParkController.updateCarParks()
    }
  }

  override fun invoke() {
    applyCarParkSelection()
  }
}
