/*
 * Runs a started, unbound service that, once created, asks the Google fused location provider for
 * high-accuracy updates and hands them to a GmsLocationCallback built with this service and 0. The
 * client and callback are set in onCreate and reused by onDestroy to remove that same
 * subscription, so onDestroy relies on onCreate having run first. Binding is refused, and start
 * commands are only logged before the default result is returned.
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
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import location.GmsLocationCallback
import app.util2.UiHelper

/*
 * Manage background location update
 */
class BackgroundLocationService : Service() {

    /**
     * Simple class name, used as the label in the onStartCommand log line.
     */
    private val tag = BackgroundLocationService::class.java.simpleName

    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient

    private lateinit var locationCallback: GmsLocationCallback

    /**
     * Starts null and is never assigned inside this class.
     */
    var lastLocation: Location? = null

    override fun onCreate() {
        super.onCreate()
        UiHelper.logDebug("[location service] onCreate() BackgroundLocationService")
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // Requests updates about every 1000 ms, with a 100 m minimum distance between fixes, so a
        // device that stays in place gets few callbacks despite the 1 s interval.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).apply {
            setMinUpdateDistanceMeters(100f)
        }.build()

        locationCallback = GmsLocationCallback(this, 0)

        // Updates are requested when either fine or coarse location is granted
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Looper.myLooper() is the looper of the thread running onCreate, which for a service
            // is the main thread, so callbacks run there. If neither permission is granted,
            // nothing is requested here.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UiHelper.logDebug("onDestroy()")
        // Passing the same callback instance removes exactly the subscription made in onCreate.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
    }

    override fun onBind(p0: Intent?): IBinder? {
        // A null binder makes this a start-only service; bindService clients get no connection to
        // it.
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        UiHelper.log("[location service] >>> $tag")
        return super.onStartCommand(intent, flags, startId)
    }
}
