package app.darkmode

import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat

/**
 * Force-dark settings of a web view, through the webkit library. Callers check the feature
 * (FORCE_DARK, FORCE_DARK_STRATEGY) first.
 */
object DarkModeHelper {
    @Suppress("DEPRECATION")
    fun setForceDark(settings: WebSettings, mode: Int) {
        WebSettingsCompat.setForceDark(settings, mode)
    }

    fun setForceDarkMode(settings: WebSettings, mode: Int) = setForceDark(settings, mode)

    /** The page's own dark theme is used when it has one, otherwise the page is darkened. */
    @Suppress("DEPRECATION")
    fun setForceDarkStrategy(settings: WebSettings) {
        WebSettingsCompat.setForceDarkStrategy(
            settings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING
        )
    }
}
