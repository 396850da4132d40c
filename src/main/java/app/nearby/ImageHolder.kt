package app.nearby

/** Something whose value is loaded off the main thread and handed to a callback. */
interface ImageHolder {
    /** Loads the value; may throw, which the caller reports as a failure. */
    fun load(): Any?
}
