package app.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The threads that run blocks under a time limit. */
object TimeoutExecutors {
  @JvmField
  val executor: ExecutorService = Executors.newCachedThreadPool()
}
