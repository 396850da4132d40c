// Stand-in for the Talsec security SDK's entry point (com.zallador.talsec_security, served by no
// registry). It runs the checks that need no SDK on this machine: the app's identity (package
// name and signing certificate against the settings) and an attached debugger. Root, hook and
// emulator checks of the SDK are not made. Nothing is bypassed: what is found is logged and
// reported to every registered ThreatListener.
package com.zallador.talsec_security.security.api

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import android.util.Base64
import android.util.Log
import config.AppSettings
import java.security.MessageDigest

object Talsec {
    const val TAMPER = "tamper"
    const val DEBUGGER = "debugger"

    /** What the last start found. */
    @JvmStatic
    var threats: List<String> = emptyList()
        private set

    @JvmStatic
    fun start(context: Context, config: AppSettings) {
        val found = ArrayList<String>()
        if (context.packageName != config.expectedPackageName ||
            signingHashes(context).none { it in config.expectedSigningCertificateHashBase64 }
        ) found.add(TAMPER)
        if (Debug.isDebuggerConnected()) found.add(DEBUGGER)
        threats = found
        for (threat in found) {
            Log.w("Talsec", "$threat detected (reports to ${config.watcherMail})")
            synchronized(ThreatListener.listeners) { ThreatListener.listeners.toList() }.forEach { it.report(threat) }
        }
    }

    private fun signingHashes(context: Context): List<String> = try {
        val pm = context.packageManager
        @Suppress("DEPRECATION")
        val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners
        else pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        signers.orEmpty().map {
            Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()), Base64.NO_WRAP)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        emptyList()
    }
}
