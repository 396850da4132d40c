/*
 * Wraps a coroutine Job so callers can cancel it through Cancelable.
 */
package com.bramerel.dropin.impl

import com.bramerel.dropin.api.interfaces.Cancelable
import kotlinx.coroutines.Job

internal class DataSearchJob(private val job: Job) : Cancelable {

    override fun cancel() {
        job.cancel()
    }

}
