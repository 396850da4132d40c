/*
 * Listener for security provider installation. Its success and failure callbacks both do nothing,
 * so every result is ignored.
 */
package com.galbefen

import android.content.Intent
import com.google.android.gms.security.ProviderInstaller

class ProviderInstallCallback : ProviderInstaller.ProviderInstallListener {
    override fun onProviderInstalled() {}

    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {}
}
