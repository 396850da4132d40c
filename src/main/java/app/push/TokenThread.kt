package app.push

import app.util2.UiHelper
import com.galbefen.MainActivity

/**
 * Kind 3: fetches the push token off the main thread when the messaging service has given none,
 * and registers the stored token with the server. Without the push kit on the device nothing new
 * can be fetched, so the stored token is what is registered.
 */
class TokenThread(private val kind: Int, private val activity: MainActivity) : Thread("push-token") {
    override fun run() {
        if (kind == 3) {
            UiHelper.logDebug("[push] token thread: registering the stored token")
            UiHelper.registerPushToken(activity.applicationContext, null)
        }
    }
}
