package viewmode

import mapview.MapModeView

object ViewModeStore {
    /** Saves the chosen mode under the settings' key. */
    @JvmStatic
    fun save(settings: MapModeView.ModeSettings) {
        settings.preferences.edit().putInt(settings.key, settings.viewMode).apply()
    }
}
