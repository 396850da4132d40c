/*
 * Handles clicks on the language settings screen: index 0 runs the activity's mapCacheB and
 * refreshes the settings view, while 1, 2 and any other index request EN, TC or SC.
 */
package app.settings

import app.util2.UiHelper

class SettingClickListener2(private val owner: SettingLangView, private val index: Int) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (index) {
            0 -> {
                UiHelper.printLog("CLICK LEFT FROM SETTING CONTENT VIEW")
                owner.activity.mapCacheB()
                owner.activity.getSettingView().refresh()
            }
            // Choosing the language already in use does nothing; otherwise pendingLang is set
            // before applyLanguage runs.
            1 -> if (owner.currentLang != "EN") { owner.pendingLang = "EN"; owner.applyLanguage() }
            2 -> if (owner.currentLang != "TC") { owner.pendingLang = "TC"; owner.applyLanguage() }
            else -> if (owner.currentLang != "SC") { owner.pendingLang = "SC"; owner.applyLanguage() }
        }
    }
}
