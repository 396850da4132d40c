package app.model2

/**
 * Holds one string; data cannot be reassigned after construction.
 */
class TextMessage (val data : String)
