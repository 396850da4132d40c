package androidx.media

import android.os.Messenger

/**
 * The browser service's unregister-callbacks job (TaskRunnable kind 7): the connection kept under
 * the callbacks' messenger [b] is dropped from the service [d].
 */
class a_2(
    @JvmField val d: MediaBrowserServiceCompat,
    @JvmField val b: Messenger
)
