package android.support.v4.media.session

import tasks.AsyncResult

/** Results already at hand. */
object f_2 {
    @JvmStatic fun o(result: Any?): AsyncResult = AsyncResult(result)
}
