package app.refresh

import kotlin.coroutines.Continuation
import mi.b0_2

// Coroutine body that completes at once without suspending
class EmptySuspendLambda : Function2<b0_2, Continuation<Unit?>, Any?> {
    /**
     * Returns Unit at once, so the coroutine completes on its first run.
     */
    override fun invoke(p1: b0_2, p2: Continuation<Unit?>): Any {
        return Unit
    }
}
