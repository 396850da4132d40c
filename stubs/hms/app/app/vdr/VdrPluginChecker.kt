// Stand-in for the HMS location kit's VDR plugin checker (not served): the state of one check of the libVdr plugin.
package app.app.vdr

import app.app.prefs.PrefStore

class VdrPluginChecker(val loader: Loader) {
    lateinit var store: PrefStore
    var version: String? = null

    /** Told whether the plugin library is there to load. */
    class Loader {
        var loaded: Boolean = false
            private set

        fun handleLoadResult(success: Boolean) { loaded = success }
    }
}
