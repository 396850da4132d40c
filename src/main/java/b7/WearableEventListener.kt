package b7

/** Told of a channel event from a connected wearable. */
interface WearableEventListener {
    fun onEvent(event: Any)
}
