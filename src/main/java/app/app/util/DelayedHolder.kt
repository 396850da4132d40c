package app.app.util

/**
 * Holds an owner whose update is run later (app.ui2.TaskRunnable 12 runs owner.update() when it is
 * posted). Inferred from that caller only: the owner is anything with an update step.
 */
class DelayedHolder(val owner: Owner) {
    fun interface Owner {
        fun update()
    }
}
