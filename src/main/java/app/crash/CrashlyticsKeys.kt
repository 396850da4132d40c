/*
 * Stores custom keys on the wrapped FirebaseCrashlytics, turning Int, Double and Boolean values
 * into strings first.
 */
package app.crash

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Type-safe key setter for Crashlytics custom keys.
 */
class CrashlyticsKeys(val crashlytics: FirebaseCrashlytics) {

    /**
     * Takes the value first and the key second, the reverse of the other setters.
     */
    fun setInt(value: Int, key: String) {
        crashlytics.setCustomKey(key, value.toString())
    }

    fun setDouble(key: String, value: Double) {
        crashlytics.setCustomKey(key, value.toString())
    }

    fun setString(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }

    fun setBoolean(key: String, value: Boolean) {
        crashlytics.setCustomKey(key, value.toString())
    }
}
