package app.bottommenu

import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import app.util2.UiHelper
import com.galbefen.Main

/**
 * A custom `PhoneStateListener` implementation used to monitor and update signal strength information.
 *
 * This listener captures changes in the device's signal strength and stores them in [Main].
 * It distinguishes between GSM and CDMA signal strengths and stores both the raw value and the level.
 * GSM values other than 99 are converted with `value * 2 - 113`.
 */
@Suppress("DEPRECATION")
class SignalStrengthListener : PhoneStateListener() {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
            super.onSignalStrengthsChanged(signalStrength)
            // The level is stored for every reading, whether GSM or CDMA.
            Main.noSignalStrength = signalStrength.level

            if (signalStrength.isGsm) {
                // 99 means unknown and is stored unconverted. Other ASU values become dBm, for
                // example 31 * 2 - 113 = -51.
                if (signalStrength.gsmSignalStrength != 99) {
                    Main.signalStrength = signalStrength.gsmSignalStrength * 2 - 113
                    UiHelper.logDebug(
                        "MSIGNAL STRENGTH AAA ${signalStrength.gsmSignalStrength}||${Main.noSignalStrength}"
                    )
                } else
                    Main.signalStrength = signalStrength.gsmSignalStrength
            }
            else {
                // cdmaDbm is already in dBm, so no conversion is applied.
                Main.signalStrength = signalStrength.cdmaDbm
            }
            UiHelper.logDebug("MSIGNAL STRENGTH CHANGED TO ${Main.signalStrength}")
            UiHelper.logDebug("[simState] mSignalStrengthValue: ${Main.signalStrength} | mSignalStrengthLevel: ${Main.noSignalStrength}")
        }
    }
