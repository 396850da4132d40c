/*
 * When invoked, this writes the stored boolean under one of two crash-report keys. Variant 0 uses
 * the useTempDb key, and any other variant uses provideRationale.
 */
package app.util2

import app.crash.CrashlyticsKeys

/**
 * Sets a boolean custom key; [variant] selects the key.
 */
class CrashKeyLambda(private val variant: Int, private val value: Boolean) : (CrashlyticsKeys) -> Unit {
    override fun invoke(crashKeys: CrashlyticsKeys) {
        when (variant) {
            0 -> {
                crashKeys.setBoolean("ptOfflineDbPreProcess useTempDb", this.value)
            }
            else -> {
                crashKeys.setBoolean("provideRationale", this.value)
            }
        }
    }
}
