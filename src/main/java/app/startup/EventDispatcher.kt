package app.startup

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Carries the security checks' findings to the listeners: [payload] holds the latest details of
 * each finding by name.
 */
class EventDispatcher {
    val payload: MutableMap<String, Map<String, String>> = ConcurrentHashMap()

    private val listeners = CopyOnWriteArrayList<(String, Map<String, String>) -> Unit>()

    fun addListener(listener: (String, Map<String, String>) -> Unit) {
        listeners.add(listener)
    }

    fun dispatch(name: String, details: Map<String, String>) {
        payload[name] = details
        for (listener in listeners) {
            listener(name, details)
        }
    }
}
