/*
 * Receives a push token and keeps it in the shared reference. The first time a non-empty token
 * arrives while no token is saved, it is stored with the mode google and registered.
 */
package com.galbefen

import kotlin.jvm.internal.Ref

class FcmTokenHandler(
    private val tokenRef: Ref.ObjectRef<Any?>,
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(instanceIdResult: String) {
        tokenRef.element = instanceIdResult
        val token = tokenRef.element
        AppHelper.log("MainActivity", ">>>>>>> in getFcmToken() $token")

        if (token != null && token != "") {
            val tempToken = AppHelper.getSharedSetting(
                activity.getAppContext(), "pushToken", ""
            )

            // Only a blank saved value counts as missing. While any token is stored, a different
            // new token is neither saved nor registered again.
            if (tempToken == "") {
                AppHelper.log("MainActivity", ">>>>>>> getFcmToken = ${tokenRef.element}")
                AppHelper.putSetting(
                    activity.getAppContext(),
                    "pushToken",
                    tokenRef.element as String
                )
                AppHelper.putSetting(
                    activity.getAppContext(),
                    "pushTokenMode",
                    "google"
                )
                AppHelper.registerPushToken(activity.getAppContext())
            }
        }
    }
}
