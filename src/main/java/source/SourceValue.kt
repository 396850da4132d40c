package source

/** A value produced by a [ValueSource]. */
class SourceValue(val value: Any?)
