package be

import completion.PendingTask

/** Told when a pending task finishes, whatever its outcome. */
interface CompleteListener {
    fun onComplete(task: PendingTask)
}
