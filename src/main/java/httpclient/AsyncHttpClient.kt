package httpclient

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

/**
 * One prepared HTTP call: [start] runs it on the shared pool of request threads, and [future]
 * can cancel it (cancel(true) interrupts a running call).
 */
class AsyncHttpClient(call: () -> Unit) {
    val future: FutureTask<Unit> = FutureTask(call)

    fun start() {
        executor.execute(future)
    }

    companion object {
        private val executor: ExecutorService = Executors.newCachedThreadPool()
    }
}
