package events

/** Handles one event. */
interface EventHandler {
    fun handle(event: Event?)
}
