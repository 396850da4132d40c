package completion

/** Told the result of a task that succeeded. */
interface SuccessListener {
    fun onSuccess(result: Any?)
}
