package callbacks

/** Takes a result. */
interface ResultCallback {
    fun accept(o: Any?)
}
