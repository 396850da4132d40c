package app.ui3

/** Callback that ignores the [StopEta] it is given (typed Any, as the list adapters take it). */
object NoOpEventHandler : (Any) -> Unit {
    /**
     * Empty body, so any ETA passed in is dropped.
     */
    override fun invoke(eta: Any) {
    }
}
