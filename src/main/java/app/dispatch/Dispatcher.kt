package app.dispatch

/**
 * Holds one system service (or other object) for the device-information providers; kind tells
 * which: 3 the codec list, 4 the activity manager, 5 the package manager.
 */
class Dispatcher(@JvmField val kind: Int, @JvmField val target: Any?) {
    /** The held service, the same object as [target]. */
    val service: Any?
        get() = target
}
