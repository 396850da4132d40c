package source

/** Produces a value on demand; the call may throw, which the caller catches. */
fun interface ValueSource {
    operator fun invoke(): Any?
}
