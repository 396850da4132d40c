package app.async

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * A task's success listener, chosen by kind: 2 completes [target], a task completion source, with
 * the task's result.
 */
class TaskSuccessListener(private val kind: Int, private val target: Any) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        when (kind) {
            2 -> (target as TaskCompletionSource<Any?>).setResult(result)
        }
    }
}
