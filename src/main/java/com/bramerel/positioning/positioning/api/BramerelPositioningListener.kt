package com.bramerel.positioning.positioning.api

/** What a positioning client reports. */
interface BramerelPositioningListener {
    fun onError(errorInfo: ErrorInfo)

    fun onLocationChange(bramerelLocation: BramerelLocation?)

    fun onOrientationChange(orientation: Float, sensorAccuracy: Int)

    fun onStateChange(positionerState: PositioningState)
}
