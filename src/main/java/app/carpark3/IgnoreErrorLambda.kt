package app.carpark3

/** Swallows errors raised while loading car parks. */
object IgnoreErrorLambda : (Throwable) -> Unit {
    /**
     * Does nothing: no log, no message, and no change to the map or list.
     */
    override fun invoke(throwable: Throwable) {
    }
}
