package com.bramerel.map.mapxusmap.positioning

/**
 * A source of indoor locations for the map. Subclasses start and stop it and report through the
 * dispatch methods to the listeners the map adds.
 */
abstract class IndoorLocationProvider {
    private val listeners = mutableListOf<IndoorLocationProviderListener>()

    abstract fun isStarted(): Boolean

    abstract fun start()

    abstract fun stop()

    abstract fun supportsFloor(): Boolean

    fun addListener(listener: IndoorLocationProviderListener) {
        if (listener !in listeners) listeners += listener
    }

    fun removeListener(listener: IndoorLocationProviderListener) {
        listeners -= listener
    }

    protected fun dispatchIndoorLocationChange(location: IndoorLocation) =
        listeners.toList().forEach { it.onIndoorLocationChange(location) }

    protected fun dispatchCompassChange(orientation: Float, sensorAccuracy: Int) =
        listeners.toList().forEach { it.onCompassChanged(orientation, sensorAccuracy) }

    protected fun dispatchOnProviderStarted() = listeners.toList().forEach { it.onProviderStarted() }

    protected fun dispatchOnProviderStopped() = listeners.toList().forEach { it.onProviderStopped() }

    protected fun dispatchOnProviderError(error: ErrorInfo) = listeners.toList().forEach { it.onProviderError(error) }

    /** What an IndoorLocationProvider reports; every method has an empty default. */
    interface IndoorLocationProviderListener {
        fun onIndoorLocationChange(indoorLocation: IndoorLocation) {}
        fun onCompassChanged(orientation: Float, sensorAccuracy: Int) {}
        fun onProviderStarted() {}
        fun onProviderStopped() {}
        fun onProviderError(error: ErrorInfo) {}
    }
}
