package com.google.android.gms.internal.measurement

/** Counts the session resets made on expiry. */
object d9_2 {
    @Volatile var resets = 0
        private set

    @JvmStatic fun c() { resets++ }
}
