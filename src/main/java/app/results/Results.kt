package app.results

/** Helpers for nested results. */
object Results {
    /** The inner result of a success, or the outer failure. */
    @JvmStatic
    fun <T> flatten(nested: Result<Result<T>>): Result<T> = nested.getOrElse { Result.failure(it) }
}
