package result

/**
 * Outcome of reading a response body: a Success holding the value or a Failure holding the
 * error. component1/value give the value (null for a failure), component2/error the error (null
 * for a success).
 */
abstract class BodyResult<out V, out E : Exception> {
    open fun getValue(): V? = null

    open fun getError(): E? = null

    operator fun component1(): V? = getValue()

    operator fun component2(): E? = getError()

    fun value(): V? = getValue()

    fun error(): E? = getError()
}
