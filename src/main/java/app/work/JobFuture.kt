/*
 * Exposes a coroutine Job as a ListenableFuture by forwarding every Future call to a
 * SettableFuture. When the job completes, it passes itself and the job's completion cause to
 * ResponseHandler(13, this).
 */
package app.work

import webcast.ResponseHandler
import kotlinx.coroutines.Job
import com.google.common.util.concurrent.ListenableFuture
import androidx.work.impl.utils.futures.SettableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class JobFuture(job: Job) : ListenableFuture<Any?> {
    public val underlying: SettableFuture<Any?> = SettableFuture.create()

    init {
        // The cause is null on normal completion and a Throwable on failure or cancellation; if
        // the job has already finished, the handler runs at once.
        job.invokeOnCompletion { ResponseHandler(13, this).invoke(it) }
    }

    /**
     * Cancels only the underlying future; the job is not referenced after init.
     */
    public override fun cancel(mayInterruptIfRunning: Boolean) = underlying.cancel(mayInterruptIfRunning)

    @Throws(InterruptedException::class)
    public override fun get(): Any? = underlying.get()

    /**
     * Cancelled is decided by the state the underlying future holds, not by a separate flag.
     */
    public override fun isCancelled() = underlying.isCancelled

    public override fun isDone() = underlying.isDone()

    public override fun addListener(runnable: Runnable, executor: Executor) = underlying.addListener(runnable, executor)

    @Throws(InterruptedException::class, TimeoutException::class)
    public override fun get(timeout: Long, unit: TimeUnit): Any? = underlying.get(timeout, unit)
}
