package app.startup

import android.content.pm.ApplicationInfo
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import com.zallador.talsec_security.security.Natives
import com.galbefen.Main
import compat.ContextColors
import drawable.compat.PermissionHelper
import java.io.BufferedReader
import java.io.FileReader
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.math.abs
import kotlin.random.Random

class SecurityCheckTask(
    val detector: BatchRecorder,
    val context: Main,
    val checkType: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (checkType) {
            0 -> checkMockLocation()
            1 -> checkClockTamper()
            2 -> {
                val charset = StandardCharsets.UTF_8
                val c = detector as CrossHarbourTollLinkSpan
                val ctx = context
                val bs2 = byteArrayOf()
                CrossHarbourTollLinkSpan.decode(bs2, byteArrayOf())
                val now = String(bs2, charset).intern()
                val cm = ctx.getSystemService(now) as ConnectivityManager?
                val network = cm?.activeNetwork
                val capabilities = if (cm != null && network != null) cm.getNetworkCapabilities(network) else null
                val isWifi = capabilities?.hasTransport(1) == true

                val isVuln = if (isWifi) {
                    val bs3 = byteArrayOf()
                    CrossHarbourTollLinkSpan.decode(bs3, byteArrayOf())
                    val nowVal = String(bs3, charset).intern()
                    val hasFirstPermission = ContextColors.permissionState(ctx, nowVal) == 0
                    val bs4 = byteArrayOf()
                    CrossHarbourTollLinkSpan.decode(bs4, byteArrayOf())
                    val nowVal2 = String(bs4, charset).intern()
                    val hasSecondPermission = ContextColors.permissionState(ctx, nowVal2) == 0

                    if (hasFirstPermission && hasSecondPermission) {
                        val bs5 = byteArrayOf()
                        CrossHarbourTollLinkSpan.decode(bs5, byteArrayOf())
                        val now3 = String(bs5, charset).intern()
                        val wifiMgr = ctx.applicationContext.getSystemService(now3) as WifiManager?
                        if (wifiMgr != null) {
                            val wifiInfo = wifiMgr.connectionInfo
                            if (wifiInfo != null) {
                                try {
                                    if (Build.VERSION.SDK_INT >= 31) {
                                        !c.isSecureWifi(wifiInfo)
                                    } else {
                                        !c.isSecureWifiLegacy(wifiInfo, wifiMgr)
                                    }
                                } catch (ignored: Exception) {
                                    false
                                }
                            } else false
                        } else false
                    } else false
                } else false

                Result2(!isVuln, true, true)
            }
            else -> {
                val charset = StandardCharsets.UTF_8
                val c = detector as ConfigModule
                val ctx = context
                val filesDir = ctx.filesDir.absolutePath
                val lowerPath = filesDir.lowercase(Locale.ROOT)
                val strings = ConfigModule.strings

                val hasMatchInPath = strings.any { lowerPath.contains(it) }
                var detected = false

                if (hasMatchInPath) {
                    val bs4 = byteArrayOf()
                    ConfigModule.decodeInPlace(bs4, byteArrayOf())
                    c.addPendingPair(String(bs4, charset).intern(), lowerPath)
                    detected = true
                }

                if (!detected) {
                    var isPathFound: Boolean
                    var pathCheck: String? = null

                    try {
                        val bs4 = byteArrayOf()
                        ConfigModule.decodeInPlace(bs4, byteArrayOf())
                        val maps = String(bs4, charset).intern()
                        val reader = BufferedReader(FileReader(maps))
                        reader.use { br ->
                            for (line in br.lineSequence()) {
                                pathCheck = strings.firstOrNull { line.contains(it) }
                                if (pathCheck != null) break
                            }
                            val found = pathCheck
                            if (found != null) {
                                val bs5 = byteArrayOf()
                                ConfigModule.decodeInPlace(bs5, byteArrayOf())
                                c.addPendingPair(String(bs5, charset).intern(), strings.indexOf(found).toString())
                            }
                        }
                        isPathFound = pathCheck != null
                    } catch (e: Exception) {
                        val bs4 = byteArrayOf()
                        ConfigModule.decodeInPlace(bs4, byteArrayOf())
                        String(bs4, charset).intern()
                        e.toString()
                        isPathFound = false
                    }

                    if (!isPathFound) {
                        val appDir = ctx.packageName
                        val p1 = Random.nextBytes(1).first()
                        val p2 = Random.nextBytes(1).first()
                        val encrypted = Natives.a.p(appDir, p1, p2)
                        val bs6 = byteArrayOf()
                        ConfigModule.decodeInPlace(bs6, byteArrayOf())
                        val nowR9 = String(bs6, charset).intern()

                        var decryptedBytes: ByteArray? = null

                        if (encrypted == null) {
                            val bs8 = byteArrayOf()
                            ConfigModule.decodeInPlace(bs8, byteArrayOf())
                            c.addEventPair(nowR9, String(bs8, charset).intern())
                        } else {
                            val decrypted = ByteArray(encrypted.size) { i ->
                                (encrypted[i].toInt() xor p2.toInt()).toByte()
                            }
                            // The last byte is a checksum: p1 XORed with every payload byte
                            val payload = decrypted.dropLast(1).toByteArray()
                            decryptedBytes = payload

                            var checksum = p1
                            val lastByte = decrypted.last()

                            if (encrypted.size != 1) {
                                for (i in 0 until payload.size) {
                                    checksum = (checksum.toInt() xor payload[i].toInt()).toByte()
                                }
                            }

                            if (lastByte != checksum) {
                                val bs8 = byteArrayOf()
                                ConfigModule.decodeInPlace(bs8, byteArrayOf())
                                c.addEventPair(nowR9, String(bs8, charset).intern())
                                decryptedBytes = null
                            } else if (payload.contentEquals(c.oneBytes)) {
                                val bs8 = byteArrayOf()
                                ConfigModule.decodeInPlace(bs8, byteArrayOf())
                                c.addEventPair(nowR9, String(bs8, charset).intern())
                                decryptedBytes = null
                            } else if (payload.contentEquals(c.negBytes)) {
                                val bs8 = byteArrayOf()
                                ConfigModule.decodeInPlace(bs8, byteArrayOf())
                                c.addEventPair(nowR9, String(bs8, charset).intern())
                                decryptedBytes = null
                            } else if (payload.contentEquals(c.zeroBytes)) {
                                decryptedBytes = null
                            }
                        }

                        val nativeFlag: Boolean?
                        if (decryptedBytes == null) {
                            nativeFlag = null
                        } else {
                            if (decryptedBytes.size != 1 || decryptedBytes[0].toInt() !in 0..1) {
                                val bs8 = byteArrayOf()
                                ConfigModule.decodeInPlace(bs8, byteArrayOf())
                                c.addEventPair(nowR9, String(bs8, charset).intern())
                            }
                            nativeFlag = decryptedBytes[0] == 1.toByte()
                        }

                        if (nativeFlag == true) {
                            val bs8 = byteArrayOf()
                            ConfigModule.decodeInPlace(bs8, byteArrayOf())
                            val nowR10 = String(bs8, charset).intern()
                            val bs9 = byteArrayOf()
                            ConfigModule.decodeInPlace(bs9, byteArrayOf())
                            c.addPendingPair(nowR10, String(bs9, charset).intern())
                            detected = true
                        }
                    } else {
                        detected = true
                    }
                }

                Result2(!detected, true, true)
            }
        }
    }

    private fun checkMockLocation(): Result2 {
        val charset = StandardCharsets.UTF_8
        val c = detector as DatabaseHelper
        val ctx = context

        val bs2 = byteArrayOf()
        DatabaseHelper.decode(bs2, byteArrayOf())
        val nowVal = String(bs2, charset).intern()
        val hasPermission = PermissionHelper.hasPermission(ctx, nowVal)

        var isMockDetected = false

        if (hasPermission) {
            val lm = c.locationManager
            if (lm != null) {
                val bs3 = byteArrayOf()
                DatabaseHelper.decode(bs3, byteArrayOf())
                val nowR3 = String(bs3, charset).intern()
                val location = lm.getLastKnownLocation(nowR3)
                if (location != null) {
                    val isMock = if (Build.VERSION.SDK_INT >= 31) location.isMock else location.isFromMockProvider
                    isMockDetected = isMock
                    if (isMockDetected) {
                        val bs4 = byteArrayOf()
                        DatabaseHelper.decode(bs4, byteArrayOf())
                        val nowR4 = String(bs4, charset).intern()
                        val bs5 = byteArrayOf()
                        DatabaseHelper.decode(bs5, byteArrayOf())
                        c.addPendingPair(nowR4, String(bs5, charset).intern())
                    }
                }
            }
        }

        val installedPackages = c.installedPackages
        var isSuspiciousPackage = false

        if (installedPackages != null) {
            val nonSystemPackages = installedPackages.filter {
                val appInfo = it.applicationInfo
                if (appInfo == null) false
                else if ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0 || (appInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    true
                } else false
            }

            if (nonSystemPackages.isNotEmpty()) {
                for (packageInfo in nonSystemPackages) {
                    val pkgName = packageInfo.packageName
                    val bs5 = byteArrayOf()
                    DatabaseHelper.decode(bs5, byteArrayOf())
                    val nowR5 = String(bs5, charset).intern()

                    if (DatabaseHelper.allowedPackages.contains(pkgName) || packageInfo.requestedPermissions?.contains(nowR5) == true) {
                        isSuspiciousPackage = true
                        break
                    }
                }
            }
        }

        if (isSuspiciousPackage) {
            val bs6 = byteArrayOf()
            DatabaseHelper.decode(bs6, byteArrayOf())
            val nowR6 = String(bs6, charset).intern()
            val bs7 = byteArrayOf()
            DatabaseHelper.decode(bs7, byteArrayOf())
            c.addPendingPair(nowR6, String(bs7, charset).intern())
        }

        isMockDetected = isMockDetected || isSuspiciousPackage

        val tracker = c.speedTracker
        val isSpeeding: Boolean
        if ((tracker.lastLocation as Location?) != null) {
            val bs8 = byteArrayOf()
            SpeedTracker.decode(bs8, byteArrayOf())
            val nowR7 = String(bs8, charset).intern()
            val canLocate = PermissionHelper.hasPermission(tracker.context as Main, nowR7)
            var speed = 0.0
            if (canLocate) {
                val previous = tracker.lastLocation as Location?
                if (previous != null) {
                    val previousTime = tracker.lastTimestamp
                    val manager = tracker.locationManager as LocationManager?
                    if (manager != null) {
                        val bs9 = byteArrayOf()
                        SpeedTracker.decode(bs9, byteArrayOf())
                        val current = manager.getLastKnownLocation(String(bs9, charset).intern())
                        if (current != null) {
                            val currentTimeMillis = System.currentTimeMillis()
                            val distance = previous.distanceTo(current)
                            val seconds = (currentTimeMillis - previousTime) / 1000.0
                            tracker.lastLocation = current
                            tracker.lastTimestamp = System.currentTimeMillis()
                            if (!(seconds <= 0.0)) {
                                // metres per second to km/h
                                speed = distance / seconds * 3.6
                            }
                        }
                    }
                }
            }
            isSpeeding = speed > 1000.0
            if (isSpeeding) {
                val bs10 = byteArrayOf()
                DatabaseHelper.decode(bs10, byteArrayOf())
                val nowR8 = String(bs10, charset).intern()
                val bs11 = byteArrayOf()
                DatabaseHelper.decode(bs11, byteArrayOf())
                c.addPendingPair(nowR8, String(bs11, charset).intern())
            }
        } else {
            isSpeeding = false
        }

        isMockDetected = isMockDetected || isSpeeding

        return Result2(!isMockDetected, true, true)
    }

    private fun checkClockTamper(): Result2 {
        val charset = StandardCharsets.UTF_8
        val c = detector as LaunchController
        val ctx = context

        var isTampered = false

        val now = java.lang.System.currentTimeMillis()
        val uptime = SystemClock.elapsedRealtime()
        val wallDelta = now - c.elapsedMillis
        val uptimeDelta = uptime - c.deadlineMillis

        if (wallDelta >= 0L && uptimeDelta >= 0L) {
            if (abs(wallDelta - uptimeDelta) > 60000L) {
                val bs2 = byteArrayOf()
                LaunchController.decodeBytes(bs2, byteArrayOf())
                val nowR4 = String(bs2, charset).intern()
                val bs3 = byteArrayOf()
                LaunchController.decodeBytes(bs3, byteArrayOf())
                c.addPendingPair(nowR4, String(bs3, charset).intern())
                isTampered = true
            }
            c.elapsedMillis = java.lang.System.currentTimeMillis()
            c.deadlineMillis = SystemClock.elapsedRealtime()
        } else {
            val bs2 = byteArrayOf()
            LaunchController.decodeBytes(bs2, byteArrayOf())
            val nowR4 = String(bs2, charset).intern()
            val bs3 = byteArrayOf()
            LaunchController.decodeBytes(bs3, byteArrayOf())
            c.addPendingPair(nowR4, String(bs3, charset).intern())
            isTampered = true
        }

        try {
            val pm = ctx.packageManager
            if (pm != null) {
                val nowR5 = ctx.getPackageName()
                val packageInfo = pm.getPackageInfo(nowR5, 0)
                if (packageInfo != null) {
                    val firstInstall = packageInfo.firstInstallTime
                    val lastUpdate = packageInfo.lastUpdateTime
                    val buildTime = Build.TIME

                    val systemBootTime = c.elapsedMillis

                    if (buildTime > systemBootTime || firstInstall > systemBootTime || lastUpdate > systemBootTime) {
                        val bs2 = byteArrayOf()
                        LaunchController.decodeBytes(bs2, byteArrayOf())
                        val nowR6 = String(bs2, charset).intern()
                        val bs3 = byteArrayOf()
                        LaunchController.decodeBytes(bs3, byteArrayOf())
                        c.addPendingPair(nowR6, String(bs3, charset).intern())
                        isTampered = true
                    }
                }
            }
        } catch (e: Exception) {
            // 捕获异常不处理
        }

        val engine = c.engine

        if (engine?.holder?.result?.get() != null) {
            try {
                val resolverEngine = c.engine!!
                val resolverTime = resolverEngine.lastUpdated()
                val currentTime = java.lang.System.currentTimeMillis()
                val timeDifference = abs(currentTime - resolverTime.time)

                if (timeDifference > 60000) {
                    val bs2 = byteArrayOf()
                    LaunchController.decodeBytes(bs2, byteArrayOf())
                    val nowR7 = String(bs2, charset).intern()
                    c.addPendingPair(nowR7, timeDifference.toString())
                    isTampered = true
                }
            } catch (ignored: IllegalStateException) {
            }
        } else {
            try {
                val mainLooper = Looper.getMainLooper().thread
                val currentLooper = Looper.myLooper()?.thread
                if (mainLooper != currentLooper) {
                    Thread.sleep(4000L)
                }
            } catch (ignored: Exception) {
            }
            if (c.engine?.holder?.result?.get() != null) {
                try {
                    val resolverEngine = c.engine!!
                    val resolverTime = resolverEngine.lastUpdated()
                    val currentTime = java.lang.System.currentTimeMillis()
                    val timeDifference = abs(currentTime - resolverTime.time)

                    if (timeDifference > 60000) {
                        val bs2 = byteArrayOf()
                        LaunchController.decodeBytes(bs2, byteArrayOf())
                        val nowR7 = String(bs2, charset).intern()
                        c.addPendingPair(nowR7, timeDifference.toString())
                        isTampered = true
                    }
                } catch (ignored: IllegalStateException) {
                }
            }
        }

        return Result2(!isTampered, true, true)
    }
}
