/*
 * Holds one car park's ids, name, address, type and coordinates; isClosed and vehTypeDatas are
 * constructor parameters only and are not kept as properties.
 */
package app.carpark

import vehicle.VehicleTypeData

class CarPark(
    val parkId: String,
    val eparkID: String,
    val name: String,
    val address: String,
    val type: String,
    val latitude: Double,
    val longitude: Double,
    isClosed: String,
    vehTypeDatas: Array<VehicleTypeData>
)
