package events

import java.util.concurrent.CopyOnWriteArrayList

/** The start-up session's events, in the order they happened, with their listeners. */
class EventStream {
    val events = CopyOnWriteArrayList<String>()

    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()

    fun subscribe(listener: (String) -> Unit) {
        listeners.add(listener)
    }

    fun emit(event: String) {
        events.add(event)
        for (listener in listeners) listener(event)
    }
}
