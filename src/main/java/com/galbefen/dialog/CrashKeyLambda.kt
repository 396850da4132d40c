/*
 * Wraps one result string as a function on a Crashlytics KeyValueBuilder; invoking it sets
 * osmApiRequestResult to that string.
 */
package com.galbefen.dialog

import com.google.firebase.crashlytics.KeyValueBuilder

class CrashKeyLambda (private val result: String) : (KeyValueBuilder) -> Unit {
    fun applyCustomKey(setCustomKeys: KeyValueBuilder) {
        setCustomKeys.key("osmApiRequestResult", result)
    }

    override operator fun invoke(builder: KeyValueBuilder) {
        applyCustomKey(builder)
    }
}
