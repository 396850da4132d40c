package events

/**
 * One event that an [EventHandler] is given. Inferred from its only use (the parameter of
 * EventHandler.handle, which CallbackDispatcher receives and does not read): no member of it is
 * read anywhere, so it carries none.
 */
open class Event
