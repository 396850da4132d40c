package app.tasks

import taskimpl.PendingTaskImpl

/**
 * The completion side of a pending task: a result or a failure, reported once, finishes the task.
 */
open class Callback : PendingTaskImpl() {
    fun onSuccess(result: Any?) = setResult(result)

    fun onComplete(result: Any?) = setResult(result)

    fun onFailure(e: Exception) = setException(e)

    fun onError(e: Exception) = setException(e)

    /** Fails the task unless it is already complete; returns whether it did. */
    @Synchronized
    fun trySetException(e: Exception): Boolean {
        if (isComplete()) {
            return false
        }
        setException(e)
        return true
    }
}
