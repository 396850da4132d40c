// Stand-in for HMS com.huawei.hms.location.FusedLocationProviderClient (not served). Without HMS
// core no fix is delivered: requests and removals complete at once.
package com.huawei.hms.location

import android.content.Context
import android.os.Looper
import com.huawei.hmf.tasks.Task

class FusedLocationProviderClient(val context: Context) {
    private val callbacks = mutableListOf<LocationCallback>()

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        callbacks.add(callback)
        return Task(null, null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        callbacks.remove(callback)
        return Task(null, null)
    }
}
