package callbacks

import android.os.Handler
import android.os.Message
import app.util3.ScreenHolder
import snackbar.TimeoutRecord

/**
 * Main-thread message handler of a holder. Kind 3: the transient bar manager (ScreenHolder kind
 * 14); message 0 is a bar's timeout, which dismisses it (event 2) when it is still current or next.
 */
class HandlerCallback(private val kind: Int, private val target: Any) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (kind != 3 || msg.what != 0) {
            return false
        }
        val holder = target as ScreenHolder
        val record = msg.obj as TimeoutRecord
        synchronized(holder.owner!!) {
            if (holder.secondary === record || holder.tertiary === record) {
                holder.sendPendingCallback(record, 2)
            }
        }
        return true
    }
}
