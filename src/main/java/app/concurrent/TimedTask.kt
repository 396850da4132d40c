package app.concurrent

import app.timeout.NestedCallFlag
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs [block] on a worker thread: the thread is kept in [workerThread] while it runs, and is
 * marked as running a timed block.
 */
class TimedTask<T>(
    val kind: Int,
    private val workerThread: AtomicReference<Thread?>,
    private val block: () -> T,
) : Callable<T> {
  override fun call(): T {
    workerThread.set(Thread.currentThread())
    NestedCallFlag.flag.set(true)
    try {
      return block()
    } finally {
      NestedCallFlag.flag.remove()
    }
  }
}
