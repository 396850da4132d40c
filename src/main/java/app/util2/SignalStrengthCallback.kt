/*
 * Once registered as a TelephonyCallback, this receives signal-strength changes and stores the
 * reported level, which Android gives from 0 to 4, in Main.noSignalStrength. It then logs that
 * level together with Main.signalStrength.
 */
package app.util2

import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import app.text.SharedHelpers
import com.galbefen.Main

/**
 * Stores the latest signal strength level in [Main].
 */
class SignalStrengthCallback : TelephonyCallback(), TelephonyCallback.SignalStrengthsListener {
    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        Main.noSignalStrength = signalStrength.level
        SharedHelpers.logInt(Main.noSignalStrength, "[simState] mSignalStrengthLevel: ")
        SharedHelpers.logInt(Main.signalStrength, "[simState] mSignalStrengthValue: ")
    }
}
