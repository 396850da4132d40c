package tasks

/** A result that someone completes later; the first value given is kept. */
class ResultSource {
    @Volatile var result: AsyncResult? = null
        private set

    fun complete(value: Any?) {
        synchronized(this) { if (result == null) result = AsyncResult(value) }
    }
}
