package taskimpl

import completion.PendingTask

/** A [PendingTask] that is finished by calling [setResult] or [setException] once. */
open class PendingTaskImpl : PendingTask {
    private var result: Any? = null
    private var exception: Exception? = null
    private var complete = false

    @Synchronized
    fun setResult(value: Any?) {
        check(!complete) { "Task is already complete" }
        result = value
        complete = true
    }

    @Synchronized
    fun setException(e: Exception) {
        check(!complete) { "Task is already complete" }
        exception = e
        complete = true
    }

    @Synchronized
    fun isComplete(): Boolean = complete

    @Synchronized
    override fun isSuccessful(): Boolean = complete && exception == null

    @Synchronized
    override fun getResult(): Any? {
        exception?.let { throw IllegalStateException(it) }
        return result
    }

    @Synchronized
    override fun getException(): Exception? = exception
}
