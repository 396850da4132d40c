package result

/**
 * What a request gave: a [Success] with its value or a [Failure] with its error. Taken apart as
 * (value, error), one of the two null.
 */
abstract class BodyResult<out V, out E> {
    open fun getValue(): V? = null

    open fun getError(): E? = null

    fun value(): V? = getValue()

    fun error(): E? = getError()

    operator fun component1(): V? = getValue()

    operator fun component2(): E? = getError()
}
