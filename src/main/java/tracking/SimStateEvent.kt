package tracking

/**
 * The SIM state at start-up (TelephonyManager.SIM_STATE_*) for the crash reports; source is 1
 * when read on the TelephonyCallback path (Android 12 and later), 2 on the PhoneStateListener path.
 */
class SimStateEvent(val simState: Int, val source: Int)
