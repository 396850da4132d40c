package app.results

import app.bootstrap.DeviceIdResult

/** What a lookup gives when it fails. */
object Fallbacks {
    /** No device ids: every id empty. */
    @JvmField
    val deviceIdResult = DeviceIdResult("", "", "", "")
}
