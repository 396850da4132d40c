package completion

/** Told when a [PendingTask] finishes, whether it succeeded or not. */
interface CompletionListener {
    fun onComplete(result: PendingTask)
}
