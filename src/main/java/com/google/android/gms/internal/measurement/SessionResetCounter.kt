package com.google.android.gms.internal.measurement

/** Counts the session resets made on expiry. */
object SessionResetCounter {
    @Volatile var resets = 0
        private set

    @JvmStatic fun countReset() { resets++ }
}
