package app.util2

import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import app.text.a_2
import com.galbefen.Main

/**
 * Stores the latest signal strength level in [Main].
 */
class SignalStrengthCallback : TelephonyCallback(), TelephonyCallback.SignalStrengthsListener {
    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        // level is the platform bucket from 0 (none or unknown) to 4 (great); Main.signalStrength
        // is only logged here, not updated.
        Main.noSignalStrength = signalStrength.level
        a_2.r(Main.noSignalStrength, "[simState] mSignalStrengthLevel: ")
        a_2.r(Main.signalStrength, "[simState] mSignalStrengthValue: ")
    }
}
