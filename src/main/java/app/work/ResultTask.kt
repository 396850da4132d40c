package app.work

/**
 * Work queued for a future: source computes the result, unless the future's value has turned to a
 * Cancellation first.
 */
class ResultTask(@JvmField val future: State, @JvmField val source: Source) {
    /** The future's current value; a Cancellation once it is cancelled. */
    class State {
        @Volatile
        @JvmField
        var value: Any? = null
    }

    fun interface Source {
        fun compute(): Any?
    }
}
