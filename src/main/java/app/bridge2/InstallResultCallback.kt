package app.bridge2

import java.io.Serializable

/** Told the outcome of a baseline profile install (the ProfileInstaller RESULT_* codes) and its diagnostics. */
interface InstallResultCallback {
    fun onInstallResult(resultCode: Int, serializable: Serializable?)
    fun logCompressedDiagnostic()
}
