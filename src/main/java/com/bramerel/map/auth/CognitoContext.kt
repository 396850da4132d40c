/*
 * Holds process-wide authentication state: app credentials, the package's signing-certificate
 * fingerprint, a per-install identifier and a cached verification result carrying the ID token.
 * initCognito must run first; it fills every lateinit field, drops any cached result and issues a
 * verification request. getIdToken then reuses the cache or refetches synchronously when it is
 * missing or expired. getIdentifier and getVersionName supply header values to
 * RequestBuilderUtils.
 */
package com.bramerel.map.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.bramerel.map.auth.user.UserRepository
import com.bramerel.map.auth.user.UserVerificationRequest
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import kotlin.jvm.JvmStatic

object CognitoContext {

    /**
     * These are set only by the three-argument initCognito; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appid: String
    private lateinit var secret: String
    private lateinit var packageName: String
    private lateinit var signature: String
    private lateinit var identifier: String
    private lateinit var appVersionName: String
    private lateinit var userRepository: UserRepository

    /**
     * Null until a request succeeds and reset on every initCognito; written under this object's
     * monitor.
     */
    internal var userVerificationInfo: UserVerificationInfo? = null

    private fun createVerificationRequest(): UserVerificationRequest {
        return UserVerificationRequest(
            appid,
            packageName,
            secret,
            signature
        )
    }

    /**
     * Returns the SHA-1 fingerprint of the first signing certificate as colon-separated uppercase
     * hex pairs, such as "AB:05:FF", choosing the package-info API by SDK level. A missing package
     * or digest gives an empty string.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private fun getSignature(context: Context): String {
        try {
            val sigByte =
                if (Build.VERSION.SDK_INT >= 33) context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                ).signingInfo!!.apkContentsSigners[0].toByteArray()
                else if (Build.VERSION.SDK_INT >= 28) context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo!!.apkContentsSigners[0].toByteArray()
                else context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                ).signatures!![0].toByteArray()

            val dig = MessageDigest.getInstance("SHA1").digest(sigByte)

            val hexString = StringBuilder()
            for (i in dig.indices) {
                // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes "FF"; 5 gives
                // "5", padded to "05" below.
                var appendString = Integer.toHexString(0xFF and dig[i].toInt())
                    .uppercase(Locale.US)
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString)
                if (i != dig.size - 1) {
                    hexString.append(":")
                }
            }
            return hexString.toString()
        } catch (ignored: PackageManager.NameNotFoundException) {

        } catch (ignored: NoSuchAlgorithmException) {

        }
        return ""
    }

    /**
     * Creates a random UUID on first use and stores it in private preferences, so later calls and
     * launches get the same value until app data is cleared; apply() writes in the background.
     */
    private fun getIdentifier(context: Context): String {
        val prefs: SharedPreferences = context.getSharedPreferences(
            "com.bramerel.sdk.Identifier",
            Context.MODE_PRIVATE
        )
        var id = prefs.getString("identifier", null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            val editor = prefs.edit()
            editor.putString("identifier", id)
            editor.apply()
        }
        return id
    }

    private fun getAppVersionName(context: Context): String {
        val version = if (Build.VERSION.SDK_INT >= 33) context.packageManager.getPackageInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
        ).versionName
        else if (Build.VERSION.SDK_INT >= 28) context.packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_SIGNING_CERTIFICATES
        ).versionName
        else context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).versionName

        return version ?: ""
    }

    /**
     * Reads the static VERSION_NAME field by reflection; on any failure returns the package name
     * and app version joined by " , ".
     */
    private fun getVersionNameByClassName(className: String): String {
        try {
            val classOfBuild: Class<*> = Class.forName(className)
            val filed = classOfBuild.getField("VERSION_NAME")
            return filed[null] as String
        } catch (ignore: Exception) {
            return "$packageName , $appVersionName"
        }
    }

    // 缓存的令牌不存在或已过期时同步重新获取
    @JvmStatic
    @Synchronized
    fun getIdToken(): String {
        // Being synchronized, concurrent callers with an expired token cause one refetch; the rest
        // wait and reuse the result. A failed or expired answer gives an empty token and is
        // refetched next call.
        if (userVerificationInfo == null || userVerificationInfo!!.isExpire()) {
            userVerificationInfo = userRepository.getVerificationInfo(createVerificationRequest())
            if (userVerificationInfo == null || userVerificationInfo!!.isExpire()) return ""
        }
        return userVerificationInfo?.idToken ?: ""
    }

    @JvmStatic
    fun getIdentifier(): String {
        return identifier
    }

    /**
     * Searches the whole URL text: "maphive" or "bramerel" plus "bms" or "brm" uses the map
     * BuildConfig, plus "bts" the positioning one, otherwise empty; any other URL gives a single
     * space.
     */
    internal fun getVersionName(host: String): String {
        return if (host.contains("maphive") || host.contains("bramerel")) {
            if (host.contains("bms") || host.contains("brm"))
                getVersionNameByClassName("com.bramerel.map.mapxusmap.BuildConfig")
            else if (host.contains("bts"))
                getVersionNameByClassName("com.bramerel.positioning.BuildConfig")
            else
                ""
        } else " "
    }

    /**
     * Reads appid and secret from manifest meta-data, a missing key becoming empty; if the
     * application info is not found, nothing is initialized.
     */
    @JvmStatic
    fun initCognito(context: Context) {
        var applicationInfo: ApplicationInfo? = null
        try {
            applicationInfo =
                if (Build.VERSION.SDK_INT >= 33) context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                ) else context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
        } catch (e: PackageManager.NameNotFoundException) {
        }
        if (applicationInfo == null) return;
        val appid = applicationInfo.metaData?.getString("com.bramerel.api.v1.appid") ?: ""
        val secret = applicationInfo.metaData?.getString("com.bramerel.api.v1.secret") ?: ""
        initCognito(context, appid, secret)
    }

    @JvmStatic
    @Synchronized
    fun initCognito(context: Context, appid: String, secret: String) {
        // Clearing first keeps getIdToken from returning a token issued under earlier credentials.
        userVerificationInfo = null
        this.appid = appid
        this.secret = secret
        this.packageName = context.packageName
        this.signature = getSignature(context)
        this.identifier = getIdentifier(context)
        this.appVersionName = getAppVersionName(context)
        // The repository is stored only after the request is issued, and the callback keeps its
        // answer only if that repository is still current, so a late answer from an earlier init
        // is dropped. Because this method holds the monitor, a callback on another thread waits
        // until the assignment has run.
        val userRepository = UserRepository(context)
        userRepository.getVerificationInfo(
            createVerificationRequest(), onSuccess = {
                synchronized(this@CognitoContext) {
                    if (this@CognitoContext::userRepository.isInitialized &&
                        this@CognitoContext.userRepository === userRepository
                    ) userVerificationInfo = it
                }
            }, onError = {})
        this.userRepository = userRepository
    }
}
