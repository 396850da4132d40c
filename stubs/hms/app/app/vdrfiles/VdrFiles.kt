// Stand-in for the HMS location kit's VDR plugin file locations (not served). Without HMS core's context the files sit
// under the process's temporary directory.
package app.app.vdrfiles

import java.io.File

object VdrFiles {
    @JvmField
    val saveDir: String = File(System.getProperty("java.io.tmpdir") ?: "/data/local/tmp", "vdr").path
    @JvmField
    val libFile: String = File(saveDir, "libVdr.so").path
}
