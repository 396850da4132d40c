package listener

/** Told of a value once it is ready. */
interface ValueListener {
    fun onProfileResult(a: Any?)
}
