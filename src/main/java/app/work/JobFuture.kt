package app.work

import webcast.ResponseHandler
import mi.i1_2
import y7.a_2
import z2.j
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class JobFuture(job: i1_2) : a_2 {
    public val underlying = j()

    init {
        // Registers a ResponseHandler with the job during construction, so the job can report back
        // to this future from the moment it exists.
        job.E(ResponseHandler(13, this))
    }

    public override fun cancel(mayInterruptIfRunning: Boolean) = underlying.cancel(mayInterruptIfRunning)

    @Throws(InterruptedException::class)
    public override fun get(): Any? = underlying.get()

    /**
     * Cancelled is decided by the type of underlying.a, not by a separate flag.
     */
    public override fun isCancelled() = underlying.a is z2.a_2

    public override fun isDone() = underlying.isDone()

    public override fun q(runnable: Runnable, executor: Executor) = underlying.q(runnable, executor)

    @Throws(InterruptedException::class, TimeoutException::class)
    public override fun get(timeout: Long, unit: TimeUnit): Any? = underlying.get(timeout, unit)
}
