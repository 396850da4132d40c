// Stand-in for the HMS location kit's SDM plugin file manager (not served): the state of one check of the libSdm plugin.
package app.app.sdm

import app.app.prefs.PrefStore

class SdmPluginChecker {
    lateinit var store: PrefStore
    var version: String? = null

    /** Whether the plugin library is there to load, as the last download reported. */
    var loaded: Boolean = false
        private set

    fun handleLoadResult(success: Boolean) { loaded = success }
}
