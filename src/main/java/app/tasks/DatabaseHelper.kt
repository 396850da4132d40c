package app.tasks

/**
 * The helper a [ResponseCodeProvider] is asked with. Inferred from its only use (the parameter of
 * getResponseCode, which CallbackDispatcher receives and does not read): no member of it is read
 * anywhere, so it carries none.
 */
open class DatabaseHelper
