package tasks

/** The outcome of a step of work: a value once done, or the failure. */
class AsyncResult(val result: Any?, val error: Exception? = null) {
    val isSuccessful: Boolean get() = error == null
}
