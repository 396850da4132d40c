/*
 * Crashlytics custom-keys callback that records the captured useTempDb flag under the key
 * "ptOfflineDbPreProcess useTempDb".
 */
package com.galbefen

import com.google.firebase.crashlytics.KeyValueBuilder

class TempDbKeyLambda(private val useTempDb: Boolean) : (KeyValueBuilder) -> Unit {
    override fun invoke(setCustomKeys: KeyValueBuilder) {
        setCustomKeys.key("ptOfflineDbPreProcess useTempDb", this.useTempDb)
    }
}
