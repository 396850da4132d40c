// Stand-in for HMS com.huawei.hms.location.LocationCallback (not served).
package com.huawei.hms.location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}
