package signals

/** One reading that goes into the device fingerprint; [hashValue] is the text hashed for it. */
open class Signal<T>(val value: T) {
    open fun hashValue(): CharSequence = value.toString()
}
