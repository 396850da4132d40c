// Stand-in for the HMS location kit's SDM plugin-download callback (not served): passes the outcome to the checker.
package app.app.sdm

class SdmLoadCallback(val checker: SdmPluginChecker) {
    fun onResult(success: Boolean) = checker.handleLoadResult(success)
}
