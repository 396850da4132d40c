package dispatch

import android.os.Handler
import android.os.Message
import job.PendingJob

/** Runs pending jobs on the handler's thread, each as a message with the given code. */
class JobDispatcher(private val handler: Handler) {
    fun dispatch(job: PendingJob, what: Int) {
        val message = Message.obtain(handler, job.task)
        message.what = what
        handler.sendMessage(message)
    }
}
