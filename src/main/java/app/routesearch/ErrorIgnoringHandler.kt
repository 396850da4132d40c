package app.routesearch

/**
 * Ignores the given throwable.
 */
object ErrorIgnoringHandler : (Throwable) -> Unit {
    /**
     * Every throwable is swallowed, so a failure routed here leaves no trace.
     */
    override fun invoke(e: Throwable) = Unit
}
