package com.bramerel.positioning.positioning.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Stands in for the indoor positioning SDK, which no registry serves: fixes come from the
 * device's location providers (GPS and network), without building or floor. Started and stopped
 * by the caller, and stopped with its lifecycle owner.
 */
class BramerelPositioningClient private constructor(
    lifecycleOwner: LifecycleOwner,
    private val context: Context,
) {
    private val listeners = mutableListOf<BramerelPositioningListener>()
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var running = false

    private val locationListener = LocationListener { location: Location ->
        val fix = BramerelLocation(location.latitude, location.longitude, accuracy = location.accuracy)
        listeners.toList().forEach { it.onLocationChange(fix) }
    }

    init {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = stop()
        })
    }

    fun addPositioningListener(listener: BramerelPositioningListener) {
        if (listener !in listeners) listeners += listener
    }

    fun removePositioningListener(listener: BramerelPositioningListener) {
        listeners -= listener
    }

    @SuppressLint("MissingPermission")
    fun start() {
        if (running) return
        val granted = context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val manager = locationManager
        if (!granted || manager == null) {
            listeners.toList().forEach { it.onError(ErrorInfo(ERROR_NO_PERMISSION, "location permission not granted")) }
            return
        }
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager.allProviders.contains(it) }
            .forEach { manager.requestLocationUpdates(it, 1000L, 0f, locationListener, Looper.getMainLooper()) }
        running = true
        listeners.toList().forEach { it.onStateChange(PositioningState.RUNNING) }
    }

    fun stop() {
        if (!running) return
        locationManager?.removeUpdates(locationListener)
        running = false
        listeners.toList().forEach { it.onStateChange(PositioningState.STOPPED) }
    }

    companion object {
        const val ERROR_NO_PERMISSION = 1

        @JvmStatic
        fun getInstance(lifecycleOwner: LifecycleOwner, context: Context): BramerelPositioningClient =
            BramerelPositioningClient(lifecycleOwner, context.applicationContext)

        /** The app id and secret identify the app to the positioning service; here they go unused. */
        @JvmStatic
        fun getInstance(lifecycleOwner: LifecycleOwner, context: Context, appid: String, secret: String): BramerelPositioningClient =
            getInstance(lifecycleOwner, context)
    }
}
