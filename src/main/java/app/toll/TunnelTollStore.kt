package app.toll

import app.util2.UiHelper

/** The latest tunnel and road toll answers kept between screens (the toll page and its widget). */
object TunnelTollStore {
    /** The cross-harbour tunnel toll page (HTML with the theme's colours) or its data. */
    @JvmStatic var crossHarbourTunnelToll = ""
    @JvmStatic var lastResult = ""
    @JvmStatic var lastValue = ""
    /** Logs a message of the toll data handling. */
    @JvmStatic fun startMessage(message: String) = UiHelper.logDebug("[toll] $message")
}
