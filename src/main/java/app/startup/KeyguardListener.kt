package app.startup

import android.app.KeyguardManager
import app.map.holder.UiDispatcher
import com.galbefen.Main
import core.ComponentContext

/** Checks that the device has a screen lock (PIN, pattern, password or biometrics). */
class KeyguardListener(
    val keyguard: UiDispatcher,
    val context: ComponentContext,
    val settings: Settings2
) : CyclingIconClickListener {
    override fun attach(main: Main) {
        val manager = keyguard.payload as KeyguardManager
        if (!manager.isDeviceSecure) {
            settings.put(NAME, null)
        }
    }

    companion object {
        const val NAME = "deviceLock"
    }
}
