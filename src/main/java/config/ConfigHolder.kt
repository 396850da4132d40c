package config

/**
 * Where the device fingerprint's start-up work runs (see app.startup.DeviceFingerprint); [instance]
 * is the mode chosen for the app, null until one is set.
 */
enum class ConfigHolder {
    MAIN,
    BACKGROUND;

    companion object {
        @JvmField
        var instance: ConfigHolder? = null
    }
}
