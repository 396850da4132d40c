/*
 * Crashlytics custom-key builder recording the current Main.getLogEnable() value under
 * "Main.logEnable".
 */
package com.galbefen

import com.google.firebase.crashlytics.KeyValueBuilder

internal object LogEnableCustomKeys : (KeyValueBuilder) -> Unit {
    override fun invoke(setCustomKeys: KeyValueBuilder) {
        setCustomKeys.key("Main.logEnable", Main.getLogEnable())
    }
}
