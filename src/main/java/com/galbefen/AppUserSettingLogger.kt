/*
 * Reusable string callback that logs each setting key it receives.
 */
package com.galbefen

object AppUserSettingLogger : (String) -> Unit {
    override fun invoke(key: String) {
        AppHelper.log("MainActivity", "CHECK SETTING appUserSetting Result >>>> " + key)
    }
}
