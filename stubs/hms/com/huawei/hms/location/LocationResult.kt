// Stand-in for HMS com.huawei.hms.location.LocationResult (not served): the fixes of one delivery.
package com.huawei.hms.location

import android.location.Location

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}
