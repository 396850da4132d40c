package app.startup

import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.media.RoleHolder
import androidx.appcompat.widget.SlotHolder
import com.google.android.gms.internal.measurement.PairHolder
import com.galbefen.Main
import config.AppSettings
import events.EventStream
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

/**
 * Coroutine body that wires up the shared startup state on [state] and builds the [AppState].
 */
class SessionSetupLambda(
    private val state: DeviceFingerprint,
    private val activity: Main,
    private val settings: AppSettings
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.result = PairHolder(activity)
        val instance = synchronized(DeviceFingerprint.lock3) {
            if (DeviceFingerprint.pendingInstance == null) {
                DeviceFingerprint.pendingInstance = DeviceFingerprint(settings)
            }
            DeviceFingerprint.pendingInstance
        }
        state.settings = instance
        state.readyLatch = RoleHolder((state.result as PairHolder).b as ClientConfig)
        val sd = state.result as PairHolder
        val settingsLocal = settings
        val activityLocal = activity
        val details = (state.settings as DeviceFingerprint).readyLatch as ValueHolder
        if (BaseRequestHolder.instance == null) {
            synchronized(BaseRequestHolder::class.java) {
                if (BaseRequestHolder.instance == null) {
                    if (TollRateScheduler.instanceId == null) {
                        synchronized(TollRateScheduler::class.java) {
                            if (TollRateScheduler.instanceId == null) {
                                TollRateScheduler.instanceId = UUID.randomUUID().toString()
                            }
                        }
                    }
                    val sessionUuid = TollRateScheduler.instanceId
                    val gps = DeviceFingerprint.lockOne.obtain(activityLocal)

                    // Name of the package that installed the app, if it can be read
                    val packageName = activityLocal.packageName
                    var installer: String? = null
                    try {
                        installer = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            activityLocal.packageManager.getInstallerPackageName(packageName)
                        } else {
                            activityLocal.packageManager.getInstallSourceInfo(packageName).initiatingPackageName
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                    } catch (e: IllegalArgumentException) {
                    }

                    val packageName1 = activityLocal.packageName
                    var versionName: String? = null
                    try {
                        versionName = activityLocal.packageManager.getPackageInfo(packageName1, 0).versionName
                    } catch (e: PackageManager.NameNotFoundException) {
                    } catch (e: IllegalArgumentException) {
                    }

                    val packageName2 = activityLocal.packageName
                    BaseRequestHolder.instance = BaseRequestHolder(
                        (sd.b as ClientConfig).clientId,
                        sd.c as ConfigSource,
                        sessionUuid,
                        SlotHolder(
                            packageName2,
                            details,
                            installer,
                            versionName
                        ),
                        settingsLocal.expectedPackageName,
                        gps
                    )
                }
            }
        }
        state.executor = BaseRequestHolder.instance
        AppState(
            activity,
            (state.readyLatch as RoleHolder).b as EventStream,
            ((state.result as PairHolder).b as ClientConfig).options.name,
            state.executor as BaseRequestHolder,
            state.settings as DeviceFingerprint,
            settings,
            CoroutineScope(scope.coroutineContext)
        )
    }

    companion object {
        /** XORs each byte of [input] in place with the byte at the same index of [xorKey]. */
        @JvmStatic
        fun decode(input: ByteArray, xorKey: ByteArray) {
            var index = 0
            while (index < input.size) {
                input[index] = input[index].let { currentByte ->
                    val keyByte = xorKey[index]
                    val result = currentByte + keyByte
                    val sharedBits = currentByte.toInt() and keyByte.toInt()
                    result - (2 * sharedBits)
                }.toByte()
                index++
            }
        }
    }
}
