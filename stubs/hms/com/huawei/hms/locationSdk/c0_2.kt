// Stand-in for the HMS location SDK's internal callback wrapper (not served): it hands a fix to
// the app's location callback.
package com.huawei.hms.locationSdk

import com.huawei.hms.location.HWLocation
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationResult

class c0_2(val callback: LocationCallback) {
    companion object {
        @JvmStatic
        fun a(wrapper: c0_2, location: HWLocation) {
            wrapper.callback.onLocationResult(LocationResult(listOf(location)))
        }
    }
}
