package com.bramerel.map.mapxusmap

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.bramerel.map.mapxusmap.positioning.IndoorLocation

/**
 * The map's own location provider until the app sets one: the device's GPS and network fixes,
 * outdoors (no building or floor).
 */
class IndoorLocationProvider(private val context: Context) :
    com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider() {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var started = false
    private val listener = LocationListener { location ->
        dispatchIndoorLocationChange(IndoorLocation(location, null, null).also { it.accuracy = location.accuracy })
    }

    override fun isStarted() = started

    @SuppressLint("MissingPermission")
    override fun start() {
        val manager = locationManager ?: return
        if (started || context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) return
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager.allProviders.contains(it) }
            .forEach { manager.requestLocationUpdates(it, 1000L, 0f, listener, Looper.getMainLooper()) }
        started = true
        dispatchOnProviderStarted()
    }

    override fun stop() {
        if (!started) return
        locationManager?.removeUpdates(listener)
        started = false
        dispatchOnProviderStopped()
    }

    override fun supportsFloor() = false

    fun destroy() = stop()
}
