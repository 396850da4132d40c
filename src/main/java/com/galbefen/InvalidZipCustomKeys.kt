/*
 * Crashlytics custom-key builder that flags an invalid zip and records the activity's current
 * update-route retry value beside it.
 */
package com.galbefen

import com.google.firebase.crashlytics.KeyValueBuilder

internal class InvalidZipCustomKeys(private val activity: MainActivity) : (KeyValueBuilder) -> Unit {
    override fun invoke(setCustomKeys: KeyValueBuilder) {
        setCustomKeys.key("invalidZip", true)
        setCustomKeys.key(
            "updateRouteRetry",
            activity.getUpdateRouteRetry()
        )
    }
}
