package executors

import java.util.concurrent.Executor

/** Runs work on the executor it wraps; kind names the wrapper's use. */
class ExecutorWrapper(@JvmField val kind: Int, @JvmField val executor: Executor) : Executor {
    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
