package androidx.media

import android.os.Messenger

/**
 * The browser service's unregister-callbacks job (TaskRunnable kind 7): the connection kept under
 * the [callbacks] messenger is dropped from the [service].
 */
class UnregisterCallbacksJob(
    @JvmField val service: MediaBrowserServiceCompat,
    @JvmField val callbacks: Messenger
)
