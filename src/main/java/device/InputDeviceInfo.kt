package device

/** An input device's name and vendor id. */
data class InputDeviceInfo(val name: String, val vendorId: String)
