package app.imaging

import android.app.Activity
import u5.StatusResultCallback

/** A client connected to a service; requests go through its channel. */
interface PageClient {
    val channel: Channel

    /** Sends a client's request; the status result comes back to the callback. */
    interface Channel {
        fun submit(client: PageClient, callback: StatusResultCallback, activity: Activity)
    }
}
