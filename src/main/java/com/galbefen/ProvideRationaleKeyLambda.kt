/*
 * Crashlytics custom-keys callback that records the captured provideRationale flag under the key
 * "provideRationale".
 */
package com.galbefen

import com.google.firebase.crashlytics.KeyValueBuilder

class ProvideRationaleKeyLambda(private val provideRationale: Boolean) : (KeyValueBuilder) -> Unit {
    override fun invoke(setCustomKeys: KeyValueBuilder) {
        setCustomKeys.key("provideRationale", this.provideRationale)
    }
}
