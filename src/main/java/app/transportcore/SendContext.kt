package app.transportcore

import app.priority.Level

/** Where and how events are sent: a backend with its priority. */
data class SendContext(val backendName: String, val priority: Level = Level.DEFAULT) {
    fun withPriority(priority: Level): SendContext = copy(priority = priority)
}
