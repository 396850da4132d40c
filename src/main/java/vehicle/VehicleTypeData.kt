package vehicle

/** One vehicle type a car park takes (its type code). */
class VehicleTypeData(val type: String)
