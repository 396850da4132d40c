package u5

/** Delivers an event to a listener, or is told the delivery failed. */
interface ListenerNotifier {
    fun dispatch(o: Any?)

    fun onDispatchFailed()
}
