/*
 * Produces Android platform objects and fingerprinting inputs from the Main context, with the
 * result chosen by kind when invoked. Kinds 0 and 9 and any unmatched kind return the content
 * resolver, kinds 8 and 11 return the activity manager, and the others return a single service,
 * manager, configuration, StatFs or FingerprintChecker. Kind 7 builds a FingerprintGenerator by
 * re-invoking this class with other kinds through TimedExecutor, wrapping each fetched object in
 * its signal provider, and pairing the fingerprint signals with device-id signals. DeferredTask
 * kind 0 later reads the device-id side of that generator.
 */
package app.bootstrap

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Configuration
import android.hardware.SensorManager
import android.hardware.input.InputManager
import android.media.MediaCodecList
import android.media.RingtoneManager
import android.os.StatFs
import com.galbefen.Main
import app.bridge2.DispatchAdapter
import app.util3.ResultHolder
import app.bridge.SecurityInfo
import requests.CacheRequest
import fingerprint.FingerprintChecker
import signals.FingerprintSignalsProvider
import signals.PersonalizationSource
import app.dispatch.Dispatcher
import deviceid.DeviceIdSignalsProvider
import app.bridge.PlatformBridge
import identifiers.AndroidIdProvider
import identifiers.GsfIdProvider
import app.timeout.TimedExecutor
import app.view.ViewBinder

/**
 * Instances hold only the context and kind, so kind 7 creates a fresh one for each fetch.
 */
class ServiceProvider(val context: Main, val kind: Int) : () -> Any? {

    /**
     * The !! on a context getter throws if the platform hands back null, so such a kind yields no
     * object.
     */
    override fun invoke(): Any? {
        val ctx = context
        when (kind) {
            0 -> {
                return ctx.contentResolver!!
            }
            // A new RingtoneManager is made on each call.
            1 -> return RingtoneManager(ctx)
            2 -> {
                return ctx.assets!!
            }
            3 -> {
                val resources = ctx.resources!!
                val configuration = resources.configuration!!
                return configuration
            }
            4 -> {
                return ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            }
            5 -> {
                return ctx.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            }
            6 -> {
                return FingerprintChecker(ctx)
            }
            7 -> {
                // Each system service is fetched with a timeout; a failed fetch leaves null.
                val keyboardObj = PlatformBridge(22)
                // The 17 timed fetches run one after another, each given 1000 ms, and kind 11
                // supplies this activity manager.
                val activityResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 11))
                val activityObj = activityResult.getOrNull() as ActivityManager?
                val memInfoResult = TimedExecutor.runWithTimeout(1000L, CarparkWebViewClient.statFsProvider)
                val memInfoObj = memInfoResult.getOrNull() as StatFs?
                val storageResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 12))
                val storageObj = storageResult.getOrNull() as StatFs?
                val displayObj = ResultHolder(7, activityObj, memInfoObj)
                val sensorResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 14))
                val sensorObj = sensorResult.getOrNull() as SensorManager?
                val sensorWrapper = DispatchAdapter(9, sensorObj)
                val audioResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 10))
                val audioObj = audioResult.getOrNull() as InputManager?
                val audioWrapper = DispatchAdapter(8, audioObj)
                val batteryWrapper = DispatchAdapter(ctx)
                val networkWrapper = CacheRequest(21)
                // Kind 8 gives a second ActivityManager, fetched separately from the one kind 11
                // supplies.
                val inputResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 8))
                val inputObj = inputResult.getOrNull() as ActivityManager?
                val inputWrapper = Dispatcher(4, inputObj)
                val localeWrapper = ViewBinder(22)
                val locationResult = TimedExecutor.runWithTimeout(1000L, CarparkWebViewClient.codecListProvider)
                val locationObj = locationResult.getOrNull() as MediaCodecList?
                val powerWrapper = Dispatcher(3, locationObj)
                val securityPolicyResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 4))
                val securityPolicyObj = securityPolicyResult.getOrNull() as DevicePolicyManager?
                val securityKeyguardResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 5))
                val securityKeyguardObj = securityKeyguardResult.getOrNull() as KeyguardManager?
                val securityLockResult = SecurityInfo(securityPolicyObj, securityKeyguardObj)
                val packageResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 13))
                val packageObj = packageResult.getOrNull() as PackageManager?
                val systemWrapper = Dispatcher(5, packageObj)
                // Kind 15 has no branch of its own, so it falls to else and returns the content
                // resolver.
                val deviceResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 15))
                val deviceObj = deviceResult.getOrNull() as ContentResolver?
                val deviceWrapper = AndroidIdProvider(deviceObj)
                val ringtoneResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 1))
                val ringtoneObj = ringtoneResult.getOrNull() as RingtoneManager?
                val assetResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 2))
                val assetObj = assetResult.getOrNull() as AssetManager?
                val resourceResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 3))
                val resourceObj = resourceResult.getOrNull() as Configuration?
                val resourceBundle = PersonalizationSource(ringtoneObj, assetObj, resourceObj)
                val vibratorResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 6))
                val vibratorObj = vibratorResult.getOrNull() as FingerprintChecker?
                val vibrationWrapper = DispatchAdapter(7, vibratorObj)
                // The fourteen signal sources are passed by position, so their order must match
                // the constructor's parameters.
                val vibratorParams = FingerprintSignalsProvider(
                    keyboardObj,
                    displayObj,
                    sensorWrapper,
                    audioWrapper,
                    batteryWrapper,
                    networkWrapper,
                    inputWrapper,
                    localeWrapper,
                    powerWrapper,
                    securityLockResult,
                    systemWrapper,
                    deviceWrapper,
                    resourceBundle,
                    vibrationWrapper
                )
                // Kind 9 gives the content resolver for the GSF id, and kind 0 below gives another
                // one for the Android id. Each is fetched separately.
                val vibratorRef = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 9))
                val vibratorManager = vibratorRef.getOrNull() as ContentResolver?
                val callbackObj = GsfIdProvider(vibratorManager)
                val audioDeviceResult = TimedExecutor.runWithTimeout(1000L, ServiceProvider(ctx, 0))
                val audioDeviceObj = audioDeviceResult.getOrNull() as ContentResolver?
                val audioDeviceWrapper = AndroidIdProvider(audioDeviceObj)
                val lambdaWrapper = CacheRequest(13)
                // The second provider is what DeferredTask kind 0 reads as deviceIdSignalsProvider
                // for its id lookups.
                return FingerprintGenerator(vibratorParams, DeviceIdSignalsProvider(callbackObj, audioDeviceWrapper, lambdaWrapper))
            }
            8 -> {
                return ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            }
            9 -> {
                return ctx.contentResolver!!
            }
            10 -> {
                // "input" is the value of Context.INPUT_SERVICE.
                return ctx.getSystemService("input") as InputManager
            }
            11 -> {
                return ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            }
            12 -> {
                // Without a readable external files directory the path is null, the !! below
                // throws, and this kind returns no StatFs.
                val dir = ctx.getExternalFilesDir(null)
                val path = if (dir != null && dir.canRead()) {
                    dir.absolutePath
                } else {
                    null
                }
                val stats = if (path != null) StatFs(path) else null
                return stats!!
            }
            13 -> {
                return ctx.packageManager!!
            }
            14 -> {
                return ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            }
            else -> {
                return ctx.contentResolver!!
            }
        }
    }
}
