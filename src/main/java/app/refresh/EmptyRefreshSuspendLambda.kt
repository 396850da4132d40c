package app.refresh

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// Coroutine body that completes at once without suspending
class EmptyRefreshSuspendLambda : Function2<CoroutineScope, Continuation<Unit?>, Any?> {
    /**
     * Returns Unit at once, so the coroutine completes on its first run.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit?>): Any {
        return Unit
    }
}
