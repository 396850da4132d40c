package app.startup

/** A value of [owner] that is filled in later; null until then. */
class ValueHolder(val owner: DeviceFingerprint) {
    @Volatile
    var value: Any? = null
}
