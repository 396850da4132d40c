package snackbar

import java.lang.ref.WeakReference

/** A bar queued with the manager: its callback (held weakly), its duration and whether its timeout is paused. */
class TimeoutRecord(@JvmField var duration: Int, callback: ManagerCallback) {
    @JvmField
    val callback: WeakReference<ManagerCallback> = WeakReference(callback)

    @JvmField
    var paused = false

    fun isBar(callback: ManagerCallback?): Boolean = callback != null && this.callback.get() === callback
}
