// Stand-in for HMS com.huawei.hms.location.LocationRequest (not served): the request's settings.
package com.huawei.hms.location

class LocationRequest {
    var interval: Long = 3600000
    var fastestInterval: Long = 600000
    var maxWaitTime: Long = 0
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }

    // region how long the request lasts and how many fixes it takes (HMS defaults: no limit)
    /** When the request ends, elapsed real time in ms. */
    var expirationTime: Long = Long.MAX_VALUE
    var numUpdates: Int = Int.MAX_VALUE
    // endregion
}
