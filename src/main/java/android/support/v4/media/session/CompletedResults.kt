package android.support.v4.media.session

import tasks.AsyncResult

/** Results already at hand. */
object CompletedResults {
    @JvmStatic fun forResult(result: Any?): AsyncResult = AsyncResult(result)
}
