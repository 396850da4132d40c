package spans

/** A text that carries the app's own markup, told apart from plain text by type. */
interface TextMarker : CharSequence
