/*
 * Writes a dialog's state into crash-report keys: its message, a fixed non-cancelable flag,
 * whether a timeout dialog is requested, whether the dialog is showing, and whether MainActivity
 * is active.
 */
package app.ui3

import app.crash.CrashlyticsKeys
import com.galbefen.MainActivity

class CrashKeysLambda(
    private val kind: Int,
    private val owner: Any,
    private val message: String,
    private val showTimeout: Boolean
) : (CrashlyticsKeys) -> Unit {

    override fun invoke(it: CrashlyticsKeys) {
        when (kind) {
            0 -> {
                it.setString("message", message)
                it.setBoolean("cancelable", false)
                it.setBoolean("showTimeoutDialog", showTimeout)
                it.setBoolean("isShowing", (owner as LoadingDialog).isShowing)
                it.setBoolean("isActivityActive", MainActivity.isActivityActive)
            }
            else -> {
                it.setString("message", message)
                it.setBoolean("cancelable", false)
                it.setBoolean("showTimeoutDialog", showTimeout)
                // Any kind other than 0 reads the showing state from a DialogController, and an
                // owner of another type throws ClassCastException.
                it.setBoolean("isShowing", (owner as DialogController).showing)
                it.setBoolean("isActivityActive", MainActivity.isActivityActive)
            }
        }
    }
}
