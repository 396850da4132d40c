package app.util2

import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Receives the FCM token and stores it as the push token when none is saved yet.
 *
 * Captures mutable state via [Ref] objects, mirroring the standard Kotlin closure pattern.
 */
class FcmTokenCallback(
    private val tokenRef: Ref.ObjectRef<String?>,
    private val activity: MainActivity
) : (String) -> Unit {
    override fun invoke(instanceIdResult: String) {
        tokenRef.element = instanceIdResult
        Utils.logDebug(">>>>>>> in getFcmToken() " + tokenRef.element)
        val pushTokenStr: String? = tokenRef.element
        // A null or empty token leaves preferences untouched, although tokenRef was already
        // updated.
        if (pushTokenStr != null && pushTokenStr != "") {
            val appContext=activity.activityContext
            // A token is only saved when none is stored yet. An existing pushToken is kept even if
            // this token differs.
            if (Utils.getSharedPreferencesStr2(appContext, "pushToken", "") == "") {
                Utils.logDebug(">>>>>>> getFcmToken = " + pushTokenStr)
                Utils.setSharedPreferencesString(appContext, "pushToken", pushTokenStr)
                Utils.setSharedPreferencesString(appContext, "pushTokenMode", "google")
                // This runs once, right after the new token and its mode are saved.
                Utils.enableToken(appContext, null)
            }
        }
    }
}
