package app.startup

import com.galbefen.Main
import app.tasks.TaskRunnable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class PeriodicRefreshTask(private val state: AppState, private val main: Main) {

    fun invoke() {
        val components = state.components
        val executor = TaskRunnable(
            components,
            main,
            10,
            false)
        Executors.newScheduledThreadPool(1)
            .scheduleWithFixedDelay(executor, 60, 60, TimeUnit.SECONDS)
    }
}
