package app.model2

/**
 * Holds one string; data cannot be reassigned after construction. type is the row kind of a
 * general text list: "1_TEXT" a header, "2_TEXT" (the default) an item.
 */
class TextMessage (val data : String, val type: String = "2_TEXT")
