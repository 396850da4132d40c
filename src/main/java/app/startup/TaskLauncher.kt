package app.startup

import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Runs the start-up components' background work, one task after another. */
object TaskLauncher {
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun start(task: Runnable): Future<*> = executor.submit(task)
}
