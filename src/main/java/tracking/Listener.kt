package tracking

/** Told the tracked value each time it changes. */
fun interface Listener {
    fun onChanged(value: Any?)
}
