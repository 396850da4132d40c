package tasks

/** A step run on the result of the one before it, giving its own result. */
interface ResultStep {
    fun then(result: Any?): AsyncResult
}
