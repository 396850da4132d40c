// Stand-in for the HMS location kit's plugin-download callback (not served): passes the outcome to the checker's loader.
package app.app.vdr

class VdrLoadCallback(val checker: VdrPluginChecker) {
    fun onResult(success: Boolean) = checker.loader.handleLoadResult(success)
}
