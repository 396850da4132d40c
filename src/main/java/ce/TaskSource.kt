package ce

import taskimpl.PendingTaskImpl

/** A pending task that may also end by being cancelled. */
open class TaskSource : PendingTaskImpl() {
    @Volatile
    var canceled = false
        private set

    @Synchronized
    fun cancel() {
        if (!isComplete()) {
            canceled = true
            setResult(null)
        }
    }

    @Synchronized
    override fun isSuccessful(): Boolean = !canceled && super.isSuccessful()
}
