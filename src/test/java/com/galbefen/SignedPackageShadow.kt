package com.galbefen

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowSigningInfo

/**
 * An installed app always has its signing certificate; Robolectric's packages have none, and
 * Main.onCreate hashes the first signer. This gives a package without one a test certificate.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class SignedPackageShadow : ShadowApplicationPackageManager() {
    @Implementation
    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? = signed(super.getPackageInfo(packageName, flags))

    @Implementation
    override fun getPackageInfo(packageName: String, flags: Any): PackageInfo? = signed(super.getPackageInfo(packageName, flags))

    private fun <T : PackageInfo?> signed(info: T): T {
        if (info != null && info.signingInfo?.apkContentsSigners.isNullOrEmpty()) {
            info.signatures = arrayOf(CERTIFICATE)
            info.signingInfo = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(CERTIFICATE)) }
        }
        return info
    }

    companion object {
        val CERTIFICATE = Signature("3082010a0282010100c0ffee")
    }
}
