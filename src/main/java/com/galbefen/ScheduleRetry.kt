/*
 * Callable that, each time it is invoked, posts the task to the handler to run after 10000 ms (10
 * seconds).
 */
package com.galbefen

import android.os.Handler

class ScheduleRetry(
    private val handler: Handler,
    private val task: Runnable
): Function0<Unit> {
    override operator fun invoke () {
        handler.postDelayed(this@ScheduleRetry.task, 10000.toLong())
        return
    }

}
