/*
 * Supplies the package names of installed applications, read from the PackageManager held in
 * host.target. Kind 0 returns every installed application. Any other kind keeps only those whose
 * sourceDir contains "/system/". Each name is wrapped in a PackageName, which compares by name.
 */
package device.scan

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.dispatch.Dispatcher

class InstalledPackagesProvider(private val host: Dispatcher, private val kind: Int): () -> List<PackageName> {
    @Suppress("LocalVariableName")
    override fun invoke(): List<PackageName> {
        when (kind) {
            0 -> {
                run {
                    // The cast throws ClassCastException if host.target holds something other than
                    // a PackageManager, and the non-null assertion throws NullPointerException if
                    // it is null.
                    val packageManager = (host.target as PackageManager?)!!
                    val applications: List<ApplicationInfo> = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                    val packageNames = applications.map {
                    	PackageName(it.packageName)
                    }
                    return packageNames
                }
            }
            else -> {
                run {
                    val packageManager = (host.target as PackageManager?)!!
                    val applications: List<ApplicationInfo> = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                    // only apps installed under the system partition
                    val systemApps = applications.filter {
                    	// A plain substring test, so a path containing /system/ at any position
                    	// matches.
                    	it.sourceDir.contains("/system/")
                    }
                    val packageNames = systemApps.map {
                    	PackageName(it.packageName)
                    }
                    return packageNames
                }
            }
        }
    }
}
