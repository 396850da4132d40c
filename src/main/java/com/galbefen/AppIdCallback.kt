/*
 * Logs an app-id response and, only while the stored "app_id" preference still equals its default,
 * passes the body to Main.setAppId and saves it.
 */
package com.galbefen

internal class AppIdCallback(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(body: String) {
        AppHelper.log("MainActivity", "getappid result >>> $body")
        val currentId = AppHelper.getPreference(activity, "app_id", "hkemobility")
        if (currentId == "hkemobility") {
            Main.setAppId(body)
            AppHelper.savePreference(
                activity,
                "app_id",
                body
            )
        }
    }
}
