/*
 * Runs a started, unbound service that, once created, asks the Huawei HMS fused location provider
 * for high-accuracy updates and passes them to an HmsLocationCallback built with this service and
 * 0. The client and callback set in onCreate are reused by onDestroy to remove that subscription.
 * It has no onStartCommand override, so start requests get the platform's default handling.
 */
package com.galbefen.service

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationServices
import java.util.concurrent.TimeUnit
import location.HmsLocationCallback
import app.util2.UiHelper

/*
 * Manage background location update
 */
class HmsBackgroundLocationService : Service() {

    private val tag = BackgroundLocationService::class.java.simpleName

    private lateinit var fusedLocationProviderClient: com.huawei.hms.location.FusedLocationProviderClient

    private lateinit var locationCallback: HmsLocationCallback

    /**
     * Starts null and is never assigned inside this class.
     */
    var lastLocation: Location? = null

    override fun onCreate() {
        super.onCreate()
        UiHelper.logDebug("onCreate() BackgroundLocationService")
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // interval and fastestInterval are both 60 000 ms, so fixes come at most once a minute;
        // maxWaitTime of 120 000 ms lets up to two fixes be batched into one delivery.
        val locationRequest = com.huawei.hms.location.LocationRequest().apply {
            interval = TimeUnit.SECONDS.toMillis(60)
            fastestInterval = TimeUnit.SECONDS.toMillis(60)
            maxWaitTime = TimeUnit.SECONDS.toMillis(60 * 2)
            priority = com.huawei.hms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        locationCallback = HmsLocationCallback(this, 0)

        // Updates are requested when either fine or coarse location is granted
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Requested on the looper of the thread running onCreate, the main thread for a
            // service; with neither permission granted, nothing is requested.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UiHelper.logDebug("onDestroy()")
        // The same callback instance identifies the subscription made in onCreate.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
    }

    override fun onBind(p0: Intent?): IBinder? {
        // A null binder makes this a start-only service.
        return null
    }
}
