package app.deeplink

import android.content.Intent
import android.net.Uri
import com.google.firebase.crashlytics.KeyValueBuilder

/**
 * Crash keys of a deep link as the splash screen reads it: the link, the reading step (kind: 0
 * HKeMeter, 1 applink, 2 QR scan, 3 walkability, 4 control point, 5 traffic news, 6 point to
 * point, 7 route info, 8 harbour crossings, 9 wayfinder) and the screen the launch goes to.
 */
class DeeplinkEvent(private val uri: Uri, private val intent: Intent, private val kind: Int) : (KeyValueBuilder) -> Unit {
    override fun invoke(setCustomKeys: KeyValueBuilder) {
        setCustomKeys.key("deeplink", uri.toString())
        setCustomKeys.key("deeplinkStep", kind)
        setCustomKeys.key("deeplinkTarget", intent.component?.className ?: "")
    }
}
