package app.toll

import app.util2.UiHelper

/** The latest tunnel and road toll answers kept between screens (the toll page and its widget). */
object TunnelTollStore {
    /** The cross-harbour tunnel toll page (HTML with the theme's colours) or its data. */
    @JvmStatic var crossHarbourTunnelToll = ""
    @JvmStatic var lastResult = ""
    @JvmStatic var lastValue = ""
    /** A message builder that starts with the given text. */
    @JvmStatic fun startMessage(message: String) = StringBuilder(message)
}
