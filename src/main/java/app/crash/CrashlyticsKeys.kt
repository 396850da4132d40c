package app.crash

import h8.d_2

/**
 * Type-safe key setter for Crashlytics custom keys.
 */
class CrashlyticsKeys(val crashlytics: d_2) {

    /**
     * Takes the value before the key, unlike the other setters; the value is passed on as its
     * toString form.
     */
    fun setInt(value: Int, key: String) {
        crashlytics.a.c(key, value.toString())
    }

    fun setDouble(key: String, value: Double) {
        crashlytics.a.c(key, value.toString())
    }

    fun setString(key: String, value: String) {
        crashlytics.a.c(key, value)
    }

    fun setBoolean(key: String, value: Boolean) {
        crashlytics.a.c(key, value.toString())
    }
}
