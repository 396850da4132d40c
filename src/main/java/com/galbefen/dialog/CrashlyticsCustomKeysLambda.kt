/*
 * Adds the wrapped string to a Crashlytics custom-keys builder under the key osmApiRequestResult.
 */
package com.galbefen.dialog

import com.google.firebase.crashlytics.KeyValueBuilder

internal class CrashlyticsCustomKeysLambda(
    private val value: String
) : Function1<KeyValueBuilder, Unit> {
    override fun invoke(builder: KeyValueBuilder) {
        builder.key("osmApiRequestResult", value)
    }
}
