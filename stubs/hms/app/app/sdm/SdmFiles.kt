// Stand-in for the HMS location kit's SDM plugin file locations (not served). Without HMS core's context the files sit
// under the process's temporary directory.
package app.app.sdm

import java.io.File

object SdmFiles {
    @JvmField
    val saveDir: String = File(System.getProperty("java.io.tmpdir") ?: "/data/local/tmp", "sdm").path
    @JvmField
    val libFile: String = File(saveDir, "libSdm.so").path
}
