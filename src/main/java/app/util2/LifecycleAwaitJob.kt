package app.util2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.galbefen.MainActivity

/**
 * Runs [WindowLayoutCoroutine] bound to the activity's lifecycle.
 */
class LifecycleAwaitJob(private val activity: MainActivity) {
    /**
     * Does nothing once the lifecycle is destroyed.
     */
    suspend fun awaitLifecycle() {
        val lifecycle = activity.lifecycle
        // Returns without launching once destroyed, since a destroyed lifecycle never moves to
        // another state.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) { WindowLayoutCoroutine(activity).start() }
    }
}
