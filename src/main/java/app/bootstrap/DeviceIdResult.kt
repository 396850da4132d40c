/*
 * Holds the four device identifiers, as strings, that DeferredTask kind 0 builds.
 */
package app.bootstrap

data class DeviceIdResult(
    val deviceId: String,
    val gsfId: String,
    val androidId: String,
    val mediaDrmId: String
)
