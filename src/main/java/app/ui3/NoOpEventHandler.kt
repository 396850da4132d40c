package app.ui3

import app.model2.StopEta

/** Callback that ignores the [StopEta] it is given. */
object NoOpEventHandler : (StopEta) -> Unit {
    /**
     * Empty body, so any ETA passed in is dropped.
     */
    override fun invoke(eta: StopEta) {
    }
}
