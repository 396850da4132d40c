/*
 * Sets up process-wide state when the application process starts. It reads the installed version,
 * hashes the first signing certificate with SHA-256, and passes that hash, with a string built
 * from a small integer table, to the security library's settings before starting its service. It
 * then copies a long list of stored preferences into the companion object's mutable fields, which
 * screens across the app read and write directly, often through several alias properties that
 * forward to one backing field. After that it runs version-gated one-time cleanups, opens the
 * user, transport and widget databases, and registers a signal strength listener that depends on
 * the SDK level. The companion's init blocks load native-lib and, when the stub.server system
 * property is set, point the server URLs at it; they run when the class is initialized, before
 * onCreate.
 */
package com.galbefen

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Base64

import analytics.AnalyticsLogger
import config.AppSettings
import app.data.SearchHistoryStore
import app.util.ParcelUtils
import config.ConfigHolder
import app.bottommenu.SignalStrengthListener
import tracking.SimStateEvent

import com.zallador.talsec_security.security.api.ThreatListener

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore

import org.json.JSONArray
import org.json.JSONObject

import app.util2.BlockingTask
import app.util2.EtDatabaseHelper
import app.util2.Helpers
import app.util2.SignalStrengthCallback
import app.util2.UiHelper
import app.text.SharedHelpers

class Main : Application() {

    /**
     * Package names of app stores, restore and migration tools and file managers, held in a Set so
     * a name can be tested by exact string match; order and duplicates do not matter, and a name
     * that differs only in case does not match.
     */
    val trustedInstallers = setOf(
        "com.android.vending", "com.sec.android.app.samsungapps",
        "com.huawei.appmarket", "com.amazon.venezia", "com.sec.android.easyMover",
        "com.google.android.apps.restore", "com.miui.huanji", "com.heytap.datamigration", "com.vivo.easyshare",
        "com.huawei.android.hwouc", "com.coloros.backuprestore", "com.google.android.partnersetup",
        "com.sec.android.soagent", "com.android.provision", "com.android.documentsui",
        "com.google.android.documentsui", "com.mi.android.globalFileexplorer"
    )

    /**
     * Runs once per process, before any activity starts. The steps depend on order: the stored
     * previous version is read before the current one overwrites it, currentMode is set before the
     * font size picks its key, and lang is read before the MTR station data is filed under it.
     * Most steps copy a preference into a companion field, so the companion's initial values hold
     * only until this method reaches them.
     */
    override fun onCreate() {

        // Read before the current version is stored below, so the migration checks further down
        // see the version from the last run. A fresh install has nothing stored, takes the "0"
        // default, and so skips every migration branch.
        val previousVersion = UiHelper.getSharedPreferencesStr2(
            this, "previousVersionCode", "0"
        )
        // toInt() throws NumberFormatException on non-numeric text, and this runs outside the try
        // below. The value stored under this key is always written from an Int, so in practice it
        // holds digits.
        previousVersionCode = previousVersion?.toInt() ?: 0

        // Only PackageManager.NameNotFoundException is caught. Any other exception thrown inside,
        // such as one from the !! on the signature bytes, propagates out of onCreate.
        try {
            // Get package info
            val packageInfo = packageManager.getPackageInfo(packageName, 0)

            // versionName can be null. Kotlin's toString() on a null gives the four-letter text
            // "null", so a missing version name is stored as that text and not as an empty string.
            versionName = packageInfo.versionName.toString()
            // On P and later longVersionCode joins versionCodeMajor (high 32 bits) and versionCode
            // (low 32 bits). toInt() keeps only the low half, so with major 1 and code 250 the
            // Long is 4294967546 and this yields 250. The result matches the deprecated
            // versionCode read on older SDKs.
            currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
            // Stores the current version at once, so the next process start reads it as
            // previousVersionCode. If the package lookup above throws, this is skipped and the
            // stored value stays as it was.
            UiHelper.setSharedPreferencesString(
                this,
                "previousVersionCode",
                currentVersionCode.toString()
            )
            // Initialize Talsec with product details
            val signatures: Array<Signature>? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // GET_SIGNING_CERTIFICATES fills signingInfo on P and later.
                    // apkContentsSigners lists the certificates that signed the current APK;
                    // signingInfo may be null, which makes the whole expression null.
                    val packageInfo = packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    )
                    packageInfo.signingInfo?.apkContentsSigners
                } else {
                    // Before P only GET_SIGNATURES exists; the flag is deprecated, hence the
                    // suppression.
                    @Suppress("DEPRECATION")
                    val packageInfo = packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNATURES
                    )
                    packageInfo.signatures
                }

            // Only the first signer is used. If the array is null, get(0) is skipped by ?. and
            // signatureBytes is null, so the !! below throws NullPointerException. An empty,
            // non-null array throws ArrayIndexOutOfBoundsException from get(0).
            val signatureBytes = signatures?.get(0)?.toByteArray()
            // SHA-256 always gives 32 bytes. Base64 of 32 bytes is 44 characters ending in one
            // '=', and NO_WRAP keeps a trailing newline out, so the hash goes into the settings as
            // one 44-character string.
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val signatureB64 = Base64.encodeToString(
                messageDigest.digest(signatureBytes!!),
                Base64.NO_WRAP
            )

            // Sixteen values, turned into a sixteen-character string by the joinToString below.
            val obfuscatedArray: IntArray = intArrayOf(
                0x69,
                0x75,
                0x73,
                0x38,
                0x72,
                0x71,
                0x6B,
                0x7E,
                0x7C,
                0x67,
                0x78,
                0x79,
                0x7A,
                0x75,
                0x7C,
                0x7E
            )
            // Odd values are shifted by 6, even values by 10
            val deobfInt = obfuscatedArray.joinToString("") {
                // Each value gives exactly one character. The test is it % 2 == 1, which is true
                // only for positive odd values; since every value in the table is positive, the
                // odd values take the 6 shift and the even ones the 10 shift, as the comment above
                // says.
                if (it % 2 == 1) ((it - 6).toChar()).toString()
                else ((it - 10).toChar()).toString()
            }

            // The settings get the derived string and a one-element array holding the Base64
            // certificate hash, and a watcher mail address is set on them before they are wrapped
            // below.
            val config = AppSettings(deobfInt, arrayOf(signatureB64))
            config.watcherMail = "security@mail.example"

            // A second AppSettings is built from the first, and that second object is the one
            // handed to initializeService.
            val talsecConfig = AppSettings(config)
            // The listener is registered before initializeService runs, so it is in place by the
            // time the service starts and can report events.
            ThreatListener(this).registerListener(this) // Register ThreatListener for any security event
            // The start mode that the start reads: BACKGROUND, the mode its session takes when none is set (ClientConfig).
            ConfigHolder.instance = ConfigHolder.BACKGROUND
            // Starts the service with the wrapped settings. It runs after ConfigHolder.instance is
            // set, because that start mode is read when the service starts.
            ParcelUtils.initializeService(this, talsecConfig)

        } catch (e: PackageManager.NameNotFoundException) {
            // After a lookup failure startup carries on: versionName and currentVersionCode keep
            // their initial values "1.0" and 49, the version is not stored again, and the security
            // service is not started.
            e.printStackTrace()
        }
        // From here on isReady() returns true and defaultFontScale reads real display metrics
        // instead of falling back to displayScale.
        appContext = getApplicationContext()
        // The "transitapp" default matches the companion's initial appId. The !! treats a null
        // result from the preference helper as an error.
        appId = UiHelper.getSharedPreferencesStr2(
            applicationContext,
            "app_id",
            "transitapp"
        )!!

        // The stored SBT config is accepted only when isValidJson passes. It is then re-serialized
        // through JSONObject.toString(), which drops whitespace. Otherwise sbtConfigData keeps its
        // empty initial value.
        val sbtConfig = UiHelper.getSharedPreferencesStr2(
            this,
            "SBT_CONFIG",
            ""
        )!!

        if (UiHelper.isValidJson(sbtConfig)) {
            val sbtConfigObject = JSONObject(sbtConfig)
            sbtConfigData = sbtConfigObject.toString()
        }
        val cpWebAppConfig = UiHelper.getSharedPreferencesStr2(
            this,
            "CP_WEBAPP_CONFIG",
            ""
        )!!

        // Read Config of check point
        if (UiHelper.isValidJson(cpWebAppConfig)) {
            // getBoolean("isAvail") throws JSONException when the key is missing or its value
            // cannot be read as a boolean (it accepts true/false and the strings "true"/"false").
            // Nothing here catches it, so cpWebAppConfigData is filled only for configs that carry
            // that key.
            val cpData = JSONObject(cpWebAppConfig)
            cpData.getBoolean("isAvail")
            cpWebAppConfigData = cpData.toString()
        }

        // The mode is 0 only when the stored text is exactly "regular". A missing value, an empty
        // string or any other text, such as "elderly", gives 1. The ?.equals(...) == true form
        // also turns a null result into 1.
        currentMode =
            if (UiHelper.getSharedPreferencesStr2(
                    this.applicationContext,
                    "currentMode",
                    ""
                )?.equals("regular") == true
            ) 0 else 1

        UiHelper.getSharedPreferencesBoolean(
            this.applicationContext,
            "eTARefresh",
            false
        )
        // From here on, Helpers.getPrefString and Helpers.getBooleanPref take the preference key
        // and the default as their last two arguments. Each result replaces the companion field's
        // initial value.
        logEnable = UiHelper.getSharedPreferencesBoolean(
            this.applicationContext,
            "logEnable",
            false
        )
        // logMode defaults to "general" and logModeID to an empty string.
        logMode = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "logMode",
            "general"
        )
        logModeID = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "logModeID",
            ""
        )
        // The update-on-Wi-Fi, advert, ETA refresh, news and incident switches below all pass true
        // as their default.
        updateWiFiOnlyEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "updateWiFiOnlyEnable",
            true
        )
        advEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "advEnable",
            true
        )
        // eTARefresh is assigned here with default true. The plain UiHelper read of the same key
        // earlier used false as its default, but its result was not kept.
        eTARefresh = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "eTARefresh",
            true
        )
        eATSmode = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "eATSmode",
            true
        )
        newsOnOtherEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "newsOnOtherEnable",
            true
        )
        busIncidentEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "busIncidentEnable",
            true
        )
        mtrIncidentEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "mtrIncidentEnable",
            true
        )
        shortTermParkPrivate = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "shortTermParkPrivate",
            true
        )
        incidentEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "incidentEnable",
            true
        )
        // The silent period bounds pass an empty string as the default, not the companion's
        // initial "00:00" and "08:00". Those initial values hold only until these two calls assign
        // the results.
        silentPeriodOn = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "silentPeriodOn",
            ""
        )
        silentPeriodOff = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "silentPeriodOff",
            ""
        )
        // The notification category switches all default to true: the user's own news, road
        // incidents, heavy traffic, railway incidents, other news, weather, TD, public transport,
        // traffic arrangements, events and roadworks.
        notificationMyNewsEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationMyNewsEnable",
            true
        )

        notificationRoadIncident = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationRoadIncident",
            true
        )
        notificationHeavyTraffic = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationHeavyTraffic",
            true
        )
        notificationRailwayIncident = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationRailwayIncident",
            true
        )
        notificationOtherNews = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationOtherNews",
            true
        )
        notificationWeather = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationWeather",
            true
        )
        notificationTD = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationTD",
            true
        )
        notificationPublicTransport = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationPublicTransport",
            true
        )
        notificationTrafficArrangement = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationTrafficArrangement",
            true
        )
        notificationEvents = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationEvents",
            true
        )
        notificationRoadworks = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "notificationRoadworks",
            true
        )
        // Read-out (voiceover) and automatic speaking default to off, while the two oblaLio
        // switches before speakAutoMaster default to on.
        voiceoverEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "voiceoverEnable",
            false
        )
        oblaLioHeadlineEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "oblaLioHeadlineEnable",
            true
        )
        oblaLioPreviewEnable = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "oblaLioPreviewEnable",
            true
        )
        speakAutoMaster = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "speakAutoMaster",
            false
        )
        Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "speakAutoHeadline",
            false
        )
        Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "speakAutoDetail",
            true
        )
        // The per-category speak switches all default to off, unlike the matching notification
        // switches, which default to on.
        speakRoadIncident = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "speakRoadIncident", false)
        speakHeavyTraffic = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "speakHeavyTraffic", false)
        speakRailwayIncident = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "speakRailwayIncident", false)
        speakOtherNews = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "speakOtherNews", false)
        speakWeather = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "speakWeather", false)
        // The public transport layer switches use stored keys of the form "PT-Bus" and "PT-GMB",
        // which differ from the field names, and all default to true. These are the layer
        // switches; the ptXFilter fields further down are separate.
        ptBusEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Bus", true)
        ptGmbEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-GMB", true)
        ptMtrEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-MTR", true)
        ptLrtEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-LRT", true)
        ptFerryEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Ferry", true)
        ptTramEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Tram", true)
        ptPeakTramEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Peak-Tram", true)
        ptResidentsServiceEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Residents-Service", true)
        ptCrossHarborTaxiEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Cross-Harbor-Taxi", true)
        ptTaxiUrbanEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Taxi-Urban", true)
        ptTaxiNtEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Taxi-NT", true)
        ptTaxiNtUrbanEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Taxi-NT-Urban", true)
        ptTaxiLantauEnable = Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Taxi-Lantau", true)
        // taxiFleetAvailable is a val fixed at true, so the stored "PT-Taxi-Fleet" value is always
        // read. The false branch is reached only if that constant is changed.
        ptTaxiFleetEnable = if (taxiFleetAvailable) {
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "PT-Taxi-Fleet", true)
        } else {
            false
        }
        // On-street parking (nearby) switches. The "Space" variant defaults to false and the car,
        // van and bus variants to true.
        nearbyOnStreetParkingEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetParkingEnable", true)
        nearbyOnStreetParkingSpaceEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetParkingSpaceEnable", false)
        nearbyOnStreetParkingCarEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetParkingCarEnable", true)
        nearbyOnStreetParkingVanEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetParkingVanEnable", true)
        nearbyOnStreetParkingBusEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetParkingBusEnable", true)
        UiHelper.getSharedPreferencesBoolean(applicationContext, "nearbyOnStreetParkingMotorEnable", true)
        UiHelper.getSharedPreferencesBoolean(applicationContext, "nearbyOnStreetParkingDisableEnable", true)
        // Nearby on-street switches. The master switch and its "Space" variant default to false,
        // while car, van and bus default to true. The osp...Shown alias properties further down
        // forward to these fields.
        nearbyOnStreetEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetEnable", false)
        nearbyOnStreetSpaceEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetSpaceEnable", false)
        nearbyOnStreetCarEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetCarEnable", true)
        nearbyOnStreetVanEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetVanEnable", true)
        nearbyOnStreetBusEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nearbyOnStreetBusEnable", true)
        UiHelper.getSharedPreferencesBoolean(applicationContext, "nearbyOnStreetMotorEnable", true)
        UiHelper.getSharedPreferencesBoolean(applicationContext, "nearbyOnStreetDisableEnable", true)
        // Non-nearby on-street and on-street parking switches. Every master, vehicle, motor and
        // disabled variant defaults to true; only the two "Space" variants default to false.
        nonNearbyOnStreetEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetEnable", true)
        nonNearbyOnStreetSpaceEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetSpaceEnable", false)
        nonNearbyOnStreetCarEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetCarEnable", true)
        nonNearbyOnStreetVanEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetVanEnable", true)
        nonNearbyOnStreetBusEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetBusEnable", true)
        nonNearbyOnStreetMotorEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetMotorEnable", true)
        nonNearbyOnStreetDisableEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetDisableEnable", true)
        nonNearbyOnStreetParkingEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetParkingEnable", true)
        nonNearbyOnStreetParkingSpaceEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetParkingSpaceEnable", false)
        nonNearbyOnStreetParkingCarEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetParkingCarEnable", true)
        nonNearbyOnStreetParkingVanEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetParkingVanEnable", true)
        nonNearbyOnStreetParkingBusEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetParkingBusEnable", true)
        nonNearbyOnStreetParkingMotorEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetParkingMotorEnable", true)
        nonNearbyOnStreetParkingDisableEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "nonNearbyOnStreetParkingDisableEnable", true)
        // The cycle and non-cycle nearby parking switches all default to false, so these layers
        // start hidden on a first run.
        cycleNearbyOnStreetParkingEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "cycleNearbyOnStreetParkingEnable", false)
        cycleNearbyOnStreetParkingSpaceEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "cycleNearbyOnStreetParkingSpaceEnable", false)
        cycleNearbyOnStreetParkingCarEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "cycleNearbyOnStreetParkingCarEnable", false)
        cycleNearbyOnStreetParkingVanEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "cycleNearbyOnStreetParkingVanEnable", false)
        cycleNearbyOnStreetParkingBusEnable =
            Helpers.getBooleanPref(this, "applicationContext", UiHelper, "cycleNearbyOnStreetParkingBusEnable", false)
        UiHelper.getSharedPreferencesBoolean(applicationContext, "cycleNearbyOnStreetParkingMotorEnable", false)
        UiHelper.getSharedPreferencesBoolean(applicationContext, "cycleNearbyOnStreetParkingDisableEnable", false)
        nonCycleNearbyOnStreetParkingEnable = Helpers.getBooleanPref(
            this, "applicationContext", UiHelper, "nonCycleNearbyOnStreetParkingEnable", false
        )
        nonCycleNearbyOnStreetParkingSpaceEnable = Helpers.getBooleanPref(
            this, "applicationContext", UiHelper, "nonCycleNearbyOnStreetParkingSpaceEnable", false
        )
        nonCycleNearbyOnStreetParkingCarEnable = Helpers.getBooleanPref(
            this, "applicationContext", UiHelper, "nonCycleNearbyOnStreetParkingCarEnable", false
        )
        nonCycleNearbyOnStreetParkingVanEnable = Helpers.getBooleanPref(
            this, "applicationContext", UiHelper, "nonCycleNearbyOnStreetParkingVanEnable", false
        )
        nonCycleNearbyOnStreetParkingBusEnable = Helpers.getBooleanPref(
            this, "applicationContext", UiHelper, "nonCycleNearbyOnStreetParkingBusEnable", false
        )
        nonCycleNearbyOnStreetParkingMotorEnable = Helpers.getBooleanPref(
            this, "applicationContext", UiHelper, "nonCycleNearbyOnStreetParkingMotorEnable", false
        )
        nonCycleNearbyOnStreetParkingDisableEnable = Helpers.getBooleanPref(
            this, "applicationContext", UiHelper, "nonCycleNearbyOnStreetParkingDisableEnable", false
        )
        UiHelper.getSharedPreferencesBoolean(applicationContext, "nearbyOnStreetTrafficSignEnable", true)
        // The car park type defaults to "P", and the !! assumes the string helper never returns
        // null for a non-null default. The same rule holds for every
        // getSharedPreferencesStr2(...)!! call in this method.
        selectedCarParkType = UiHelper.getSharedPreferencesStr2(
            applicationContext,
            "selectedCarParkType",
            "P"
        )!!
        UiHelper.getSharedPreferencesStr2(
            applicationContext,
            "CarParkViewSelectedType",
            "P"
        )!!
        cyclingViewCarparkSelectedType = UiHelper.getSharedPreferencesStr2(
            applicationContext,
            "cyclingViewCarparkSelectedType",
            "P"
        )!!
        // The NSR type defaults to "TZ".
        selectedNSRType = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "selectedNSRType",
            "TZ"
        )
        // The cycling layer keys are snake_case ("is_cycling_track") while their fields are
        // camelCase. Track, parking space and hub default to on; scenery and toilet default to
        // off.
        isCyclingTrack = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "is_cycling_track",
            true
        )
        isCyclingParkingSpace = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "is_cycling_parking_space",
            true
        )
        isCyclingHub = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "is_cycling_hub",
            true
        )
        isCyclingScene = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "is_cycling_scene",
            false
        )
        isCyclingToilet = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "is_cycling_toilet",
            false
        )

        // Route search options are kept as strings. Drive tunnel "cht", drive criterion "ST" (also
        // read through driveSortOption), walk route "Q", and the ride, MTR and transfer choices as
        // digit strings such as "2", "1" and "0". Callers compare the text and do not parse it.
        driveTunnel = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "driveTunnel",
            "cht"
        )
        driveCriteria = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "driveCriteria",
            "ST"
        )
        walkRoute = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "walkRoute",
            "Q"
        )
        rideOrder = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "rideOrder",
            "2"
        )
        mtrPrefer = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "mtrPrefer",
            "1"
        )
        rideMode = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "rideMode",
            "0"
        )
        rideWalk = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "rideWalk",
            "0"
        )
        rideWalkingMode = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "rideWalkingMode",
            "0"
        )
        transferPrefer = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "transferPrefer",
            "2"
        )
        journeyTimeMode = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "journeyTimeMode",
            "ALL"
        )

        oblaLioOnOff = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "oblaLioOnOff",
            true
        )
        showRouteLine = Helpers.getBooleanPref(
            this,
            "applicationContext",
            UiHelper,
            "showRouteLine",
            false
        )
        // The retry timeouts are stored as comma-separated text and kept as strings: "3,5,15"
        // becomes ["3","5","15"]. Kotlin's split on an empty string gives [""], a one-element
        // list, not an empty one, so callers that parse each entry must expect that.
        etaRetryTimeout = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "etaRetryTimeout",
            "3,5,15"
        ).split(",")
        etaDelayRetryTime = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "etaDelayRetryTime",
            "3,5"
        ).split(",")
        // The company list is split on '|', so the default "CTB" gives ["CTB"] and "CTB|KMB" would
        // give two entries.
        etaDelayRetryCompany = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "etaDelayRetryCompany",
            "CTB"
        ).split("|")
        // The key is spelled "etaSever". Its default is etaServerDefault, which the companion init
        // has already replaced with the stub URL when stub.server is set, so a stub run with
        // nothing stored gets a one-element list holding the stub base.
        etaServers = UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "etaSever",
            etaServerDefault
        )!!.split("|")

        // With nothing stored, the empty default splits into [""], so headwayAvailable holds one
        // empty entry instead of being empty.
        headwayAvailable = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "headwayAvailable",
            ""
        ).split("|")

        // Each ETA transport map is stored as JSON array text with the default "[]". The JSONArray
        // constructor throws JSONException on malformed text, and nothing here catches it.
        val ETATransportMapGMB = Helpers.getPrefString(
            this, "applicationContext", UiHelper,
            "ETATransportMapGMB", "[]"
        )
        etaTransportMapGMB = JSONArray(ETATransportMapGMB)
        val ETATransportMapFerry = Helpers.getPrefString(
            this, "applicationContext", UiHelper,
            "ETATransportMapFerry", "[]"
        )
        etaTransportMapFerry = JSONArray(ETATransportMapFerry)
        val ETATransportMapMTR = Helpers.getPrefString(
            this, "applicationContext", UiHelper,
            "ETATransportMapMTR", "[]"
        )
        etaTransportMapMTR = JSONArray(ETATransportMapMTR)
        val ETATransportMapExceptionRouteId = Helpers.getPrefString(
            this, "applicationContext", UiHelper,
            "ETATransportMapExceptionRouteId", "[]"
        )
        etaTransportMapExceptionRouteId = JSONArray(ETATransportMapExceptionRouteId)
        val ETATransportMapExceptionRouteName = Helpers.getPrefString(
            this, "applicationContext", UiHelper,
            "ETATransportMapExceptionRouteName", "[]"
        )
        etaTransportMapExceptionRouteName = JSONArray(ETATransportMapExceptionRouteName)
        // The map and the companion fields hold the same JSONArray objects after these puts.
        // Changing an array's contents is seen through both, but giving a field a new array later
        // does not change what the map holds.
        etaTransportMap["GMB"] = etaTransportMapGMB
        etaTransportMap["FERRY"] = etaTransportMapFerry
        etaTransportMap["MTR_STOP"] = etaTransportMapMTR
        etaTransportMap["EXCEPTION_ROUTE_ID"] = etaTransportMapExceptionRouteId
        etaTransportMap["EXCEPTION_ROUTE_NAME"] = etaTransportMapExceptionRouteName
        val activeRttiWidget = UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "activeRttiWidget",
            ""
        )!!
        // An empty stored value splits into [""], so activeRttiWidgetList gains one empty entry.
        // addAll appends to the list and does not clear it first.
        activeRttiWidgets = activeRttiWidget.split(",")
        activeRttiWidgetList.addAll(activeRttiWidgets)

        val newsContentZoomStr = UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "newsContentZoom",
            "2"
        )!!
        // toInt() throws on non-numeric stored text. The default "2" matches the companion's
        // initial zoom.
        newsContentZoom = newsContentZoomStr.toInt()

        // The default CCTV link is a template that carries #ID# and #TOKEN# markers;
        // cctvLinkTemplate returns whatever this stores.
        altCctvLink = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "altCctvLink",
            "https://cctv.transit.example/encoder/#ID#.JPG?token=#TOKEN#"
        )
        altCctvLinkForce = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "altCctvLinkForce",
            "N"
        )

        val bottomMenuOverHeightStr = UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "bottomMenuOverHeight",
            "0"
        )!!
        bottomMenuOverHeightStr.toInt()
        UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "ptiPopupText",
            "PTI"
        )!!
        UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "ptiPopupHideTime",
            "1"
        )!!
        // landMapType is the value that mapType and mapStyle read and write. A non-numeric stored
        // value throws from toInt().
        val landMapTypeStr = UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "landMapType",
            "0"
        )!!
        landMapType = landMapTypeStr.toInt()

        // A JSON object whose carpark_district array lists 18 districts. Each entry has an index
        // (10 to 13, 20 to 24 and 30 to 38), EN, SC and TC names, lon and lat, and a
        // zoomAfterClick of 14.
        val default =
            "{\"carpark_district\":[{\"index\":10,\"name\":{\"EN\":\"Central & Western\",\"SC\":\"\u4e2d\u897f\u533a\",\"TC\":\"\u4e2d\u897f\u5340\"},\"lon\":114.138664245223,\"lat\":22.2819379670312,\"zoomAfterClick\":14},{\"index\":11,\"name\":{\"EN\":\"Wan Chai\",\"SC\":\"\u6e7e\u4ed4\u533a\",\"TC\":\"\u7063\u4ed4\u5340\"},\"lon\":114.179344884891,\"lat\":22.2719995759853,\"zoomAfterClick\":14},{\"index\":12,\"name\":{\"TC\":\"\u6771\u5340\",\"SC\":\"\u4e1c\u533a\",\"EN\":\"Eastern\"},\"lon\":114.221610287296,\"lat\":22.2759991374478,\"zoomAfterClick\":14},{\"index\":13,\"name\":{\"TC\":\"\u5357\u5340\",\"SC\":\"\u5357\u533a\",\"EN\":\"Southern\"},\"lon\":114.209557628577,\"lat\":22.2294955335207,\"zoomAfterClick\":14},{\"index\":20,\"name\":{\"TC\":\"\u6cb9\u5c16\u65fa\u5340\",\"SC\":\"\u6cb9\u5c16\u65fa\u533a\",\"EN\":\"Yau T,sim Mong\"},\"lon\":114.163756607846,\"lat\":22.3084002149256,\"zoomAfterClick\":14},{\"index\":21,\"name\":{\"TC\":\"\u4e5d\u9f8d\u57ce\u5340\",\"SC\":\"\u4e5d\u9f99\u57ce\u533a\",\"EN\":\"Kowloon City\"},\"lon\":114.189845957022,\"lat\":22.3197058999644,\"zoomAfterClick\":14},{\"index\":22,\"name\":{\"TC\":\"\u9ec3\u5927\u4ed9\u5340\",\"SC\":\"\u9ec4\u5927\u4ed9\u533a\",\"EN\":\"Wong Tai Sin\"},\"lon\":114.201723768695,\"lat\":22.345553037279,\"zoomAfterClick\":14},{\"index\":23,\"name\":{\"TC\":\"\u89c0\u5858\u5340\",\"SC\":\"\u89c2\u5858\u533a\",\"EN\":\"Kwun Tong\"},\"lon\":114.223512733616,\"lat\":22.313786893979,\"zoomAfterClick\":14},{\"index\":24,\"name\":{\"EN\":\"Sham Shui Po\",\"SC\":\"\u6df1\u6c34\u57d7\u533a\",\"TC\":\"\u6df1\u6c34\u57d7\u5340\"},\"lon\":114.151012235958,\"lat\":22.3334216264431,\"zoomAfterClick\":14},{\"index\":30,\"lat\":22.3378391296105,\"lon\":114.108844767798,\"name\":{\"SC\":\"\u8475\u9752\u533a\",\"TC\":\"\u8475\u9752\u5340\",\"EN\":\"Kwai Tsing\"},\"zoomAfterClick\":14},{\"index\":31,\"lat\":22.3669751712419,\"lon\":114.07680463547,\"name\":{\"TC\":\"\u8343\u7063\u5340\",\"EN\":\"Tsuen Wan\",\"SC\":\"\u8343\u6e7e\u533a\"},\"zoomAfterClick\":14},{\"index\":32,\"lat\":22.378852403785,\"lon\":113.94740901847,\"name\":{\"TC\":\"\u5c6f\u9580\u5340\",\"SC\":\"\u5c6f\u95e8\u533a\",\"EN\":\"Tuen Mun\"},\"zoomAfterClick\":14},{\"index\":33,\"lat\":22.2237770407903,\"lon\":114.01636467852,\"name\":{\"TC\":\"\u96e2\u5cf6\u5340\",\"EN\":\"Islands\",\"SC\":\"\u79bb\u5c9b\u533a\"},\"zoomAfterClick\":14},{\"index\":34,\"lat\":22.4555888230055,\"lon\":114.024170694687,\"name\":{\"SC\":\"\u5143\u6717\u533a\",\"TC\":\"\u5143\u6717\u5340\",\"EN\":\"Yuen Long\"},\"zoomAfterClick\":14},{\"index\":35,\"lat\":22.52266978051,\"lon\":114.209704017595,\"name\":{\"TC\":\"\u5317\u5340\",\"EN\":\"North\",\"SC\":\"\u5317\u533a\"},\"zoomAfterClick\":14},{\"index\":36,\"lat\":22.451451,\"lon\":114.169836,\"name\":{\"TC\":\"\u5927\u57d4\u5340\",\"EN\":\"Tai Po\",\"SC\":\"\u5927\u57d4\u533a\"},\"zoomAfterClick\":14},{\"index\":37,\"lat\":22.3909957865922,\"lon\":114.199116947826,\"name\":{\"TC\":\"\u6c99\u7530\u5340\",\"EN\":\"Sha Tin\",\"SC\":\"\u6c99\u7530\u533a\"},\"zoomAfterClick\":14},{\"lon\":114.272052,\"name\":{\"TC\":\"\u897f\u8ca2\u5340\",\"SC\":\"\u897f\u8d21\u533a\",\"EN\":\"Sai Kung\"},\"index\":38,\"lat\":22.381213,\"zoomAfterClick\":14}]}"
        UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "", default
        )!!

        // "XX" is the fallback before a language is stored. It must be read before the MTR station
        // data below, which is filed under this key.
        lang = UiHelper.getSharedPreferencesStr2(
            this.applicationContext,
            "lang",
            "XX"
        )!!

        // Only the current language's station data is parsed at start, filed under lang. The ?:
        // "{}" covers a null result, but malformed JSON still throws.
        mtrStationDataAdhoc[lang] = JSONObject(
            UiHelper.getSharedPreferencesStr2(
                this.applicationContext, "mtrStationData", "{}"
            ) ?: "{}"
        )
        // In regular mode the size comes from "r_fontSize". In easy mode (currentMode 1)
        // "e_fontSize" is read with the regular size as its fallback, so with r_fontSize "small"
        // and no e_fontSize stored, easy mode also gets "small".
        fontSize = Helpers.getPrefString(
            this,
            "applicationContext",
            UiHelper,
            "r_fontSize",
            "normal"
        )

        // Written with "Y" on every start, whatever was stored before.
        UiHelper.setSharedPreferencesString(
            this.applicationContext,
            "largeFontSize",
            "Y"
        )

        if (currentMode == 1) {
            fontSize = UiHelper.getSharedPreferencesStr2(
                this.applicationContext,
                "e_fontSize",
                fontSize
            )!!
        }
        // Only "normal", "large" and "small" set a size, as N, L and S. Any other stored text
        // matches no branch, and UiHelper.setFontSize is not called.
        when (fontSize) {
            "normal" -> {
                UiHelper.setFontSize('N', this.applicationContext)
            }

            "large" -> {
                UiHelper.setFontSize('L', this.applicationContext)
            }

            "small" -> {
                UiHelper.setFontSize('S', this.applicationContext)
            }
        }

        isAccessibilityEnabled = UiHelper.isAccessibilityServiceEnabled(this.applicationContext)

        // When the theme follows the app, the stored "currentTheme" is parsed, and
        // Integer.parseInt throws on non-numeric text. Otherwise the theme follows the system
        // night mode: uiMode masked with UI_MODE_NIGHT_MASK equal to UI_MODE_NIGHT_YES gives 1,
        // and anything else gives 0. That value is stored, so a later switch to app-controlled
        // theming starts from it.
        if (Helpers.getBooleanPref(this, "applicationContext", UiHelper, "themeDependOnApp", false)) {
            currentTheme = Integer.parseInt(
                UiHelper.getSharedPreferencesStr2(
                    this.applicationContext,
                    "currentTheme",
                    "0"
                )!!
            )
        } else {
            currentTheme =
                if ((this.getResources()
                        .getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ) 1 else 0
            UiHelper.setSharedPreferencesString(
                this.applicationContext,
                "currentTheme",
                currentTheme.toString()
            )
        }

        // fontAdjust is still its initial 1.0 here, because nothing earlier in onCreate assigns
        // it.
        UiHelper.logDebug(
            ">>>> Current Mode = $currentMode"
                    + " , "
                    + "Current Theme = $currentTheme"
                    + " , "
                    + "Font Size = " + fontSize
                    + " , "
                    + "Font Adjust = " + fontAdjust
                    + " , "
                    + "Language = " + lang
                    + " ,"
                    + Helpers.getBooleanPref(
                this,
                "applicationContext",
                UiHelper,
                "themeDependOnApp",
                false
            )
        )

        UiHelper.getSharedPreferencesStr2(this, "TROUTE_FILEPATH", "")!!
        // The transport route update time is stored as text and parsed with toLong(). The default
        // "0" gives 0L, and non-numeric text throws.
        val trouteLastUpdateStr = UiHelper.getSharedPreferencesStr2(this, "TROUTE_LASTUPDATE", "0")!!
        trouteLastUpdate = trouteLastUpdateStr.toLong()
        UiHelper.logDebug(">>>> troute_last_update = $trouteLastUpdate")

        // dataHelper and etDatabase are lateinit. Reading database, historyStore, dh, getUserDb()
        // or getUsageRecorder() before this point throws UninitializedPropertyAccessException.
        dataHelper = SearchHistoryStore()
        // DATABASE
        etDatabase = EtDatabaseHelper(this, "et_db")
        // Runs only on version 146, and the "etrafficIncidentDeleted146" flag keeps the incident
        // table from being cleared again on later starts of that same version.
        if (currentVersionCode == 146)
        {
            if (UiHelper.getSharedPreferencesStr2(this, "etrafficIncidentDeleted146", "N") != "Y")
            {
                UiHelper.executeSql("DELETE FROM etraffic_incident", null)
                // SET FLAG DEL SETTING INCIDENT
                UiHelper.setSharedPreferencesString(this, "etrafficIncidentDeleted146", "Y")
            }
        }
        // Context.getDir creates the directory when it is missing and names it with an "app_"
        // prefix ("app_databases"). This is not the platform's default databases directory, so
        // mkdirs below acts only if the directory was removed in between.
        val path = this.getDir("databases", MODE_PRIVATE)
        UiHelper.logDebug("path = ${path.exists()}")
        if (!path.exists()) {
            path.mkdirs()
        }
        // All five file handles sit in the same private directory and are assigned here. Reading
        // any of these lateinit files, or the getters built on them, before onCreate throws.
        zipTransportDBFile = File(path, zipTransportDBFileName)
        transportDBFile = File(path, transportDBFileName)
        tempTransportDBFile = File(path, tempTransportDBFileName)
        transportDBBackFile = File(path, transportDBBackFileName)
        RealTimeTollInfoWidgetDBFile = File(path, widgetDataFileName)

        // Upgrade steps keyed on the version stored by the last run; 0 means a fresh install and
        // skips them all. Upgrading from 180 to 250, for example, deletes the backup database
        // (once, guarded by "copyDbFromAsset186"), attempts that deletion again under the 199
        // rule, and clears the map cache under the 247 rule.
        if (previousVersionCode != 0) {
            if (previousVersionCode <= 186) {
                if (UiHelper.getSharedPreferencesStr2(this, "copyDbFromAsset186", "N") != "Y") {
                    // SQLiteDatabase.deleteDatabase removes the file together with its journal,
                    // WAL, SHM and any related files, and returns false when there was nothing to
                    // delete.
                    SQLiteDatabase.deleteDatabase(transportDBBackFile.absoluteFile)
                    UiHelper.setSharedPreferencesString(this, "copyDbFromAsset186", "Y")
                }
            }

            // No flag guards this one. It repeats on each start only while the stored previous
            // version is 199 or lower, and the current version stored at startup ends that after
            // one run.
            if (previousVersionCode <= 199) {
                SQLiteDatabase.deleteDatabase(transportDBBackFile.absoluteFile)
            }

            // CLEAR CACHE
            if (previousVersionCode <= 247) {
                // "clearMapCache" starts true and is set false after one pass, so the cache is
                // cleared once across all qualifying upgrades.
                if (Helpers.getBooleanPref(
                        this,
                        "applicationContext",
                        UiHelper,
                        "clearMapCache",
                        true
                    )
                ) {
                    // This loop variable shadows the companion's lang inside the loop. It walks 3
                    // languages by 11 zoom levels (10..20 inclusive), 33 directories named like
                    // "EN-10-NA".
                    for (lang in arrayListOf("EN", "TC", "SC")) {
                        for (zoomLevel in 10..20) {
                            // getDir creates each directory that does not exist, so exists() below
                            // is true for every one, and each of the 33 is then deleted with its
                            // contents.
                            val dir =
                                getDir(lang + "-" + zoomLevel + "-NA", Context.MODE_PRIVATE)
                            UiHelper.logDebug("[delete path] path: ${dir}")
                            if (dir.exists() == true) {
                                UiHelper.logDebug("[delete path] delete path: ${dir}")
                                dir.deleteRecursively()
                            }
                        }
                    }
                    UiHelper.setSharedPreferencesBoolean(
                        this.applicationContext,
                        "clearMapCache",
                        false
                    )
                }
            }
        }

        // The transport database is opened only when its file exists and is not empty. Otherwise
        // transportDatabase stays null until markDbReady or databaseHelper assigns one.
        if (transportDBFile.exists()) {
            if (transportDBFile.length() > 0) {
                transportDatabase = null
                transportDatabase = EtDatabaseHelper(this, transportDBFile.absolutePath)
            }
        }

        // widget_data.db ships with the app as the asset widget_data.sql: a first start builds it here.
        if (!RealTimeTollInfoWidgetDBFile.exists()) SQLiteDatabase.openOrCreateDatabase(RealTimeTollInfoWidgetDBFile, null).use { db ->
            assets.open("widget_data.sql").bufferedReader().use { r -> r.readText() }.split(";").filter { it.isNotBlank() }.forEach { db.execSQL(it) } }
        // Opens the widget database once its file is present and not empty, which holds after the
        // first-start build above. The build splits the script on every ';', so statements must
        // not contain a semicolon inside a literal.
        if (RealTimeTollInfoWidgetDBFile.exists() && RealTimeTollInfoWidgetDBFile.length() > 0) {
            rttiWidgetDatabase = null
            rttiWidgetDatabase = EtDatabaseHelper(this, RealTimeTollInfoWidgetDBFile.absolutePath)
        }

        // On S and later, signal strength comes through registerTelephonyCallback, whose callbacks
        // run on the single-thread executor created here, not on the main thread. On this path
        // myPhoneStateListener is never initialized, and reading it throws
        // UninitializedPropertyAccessException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            myTelephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val simState = myTelephonyManager.simState
            UiHelper.logDebug("[simState] simState: $simState")
            val isGmsAvailable = UiHelper.isGmsAvailable(this)
            // The SIM state event is logged only when GMS is available, and any exception from it
            // is logged and swallowed. The second argument is 1 on this path and 2 on the older
            // one, which tells the two apart.
            if (isGmsAvailable) {
                try {
                    AnalyticsLogger.logEvent(AnalyticsLogger.getInstance(), SimStateEvent(simState, 1))
                } catch (e: Exception) {
                    Helpers.logException("Firebase error: ", e)
                }
            }
            val executor = Executors.newSingleThreadExecutor()
            val signalStrengthCallback = SignalStrengthCallback()
            myTelephonyManager.registerTelephonyCallback(
                executor,
                signalStrengthCallback
            )
        } else {

            // Before S the deprecated PhoneStateListener is used. It is created before the
            // telephony manager so it exists whichever way the SIM check below goes.
            myPhoneStateListener = SignalStrengthListener()
            myTelephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val simState = myTelephonyManager.simState
            UiHelper.logDebug("[simState] simState: $simState")
            val isGmsAvailable = UiHelper.isGmsAvailable(this)
            if (isGmsAvailable) {
                try {
                    AnalyticsLogger.logEvent(AnalyticsLogger.getInstance(), SimStateEvent(simState, 2))
                } catch (e: Exception) {
                    Helpers.logException("Firebase error: ", e)
                }
            }

            // TelephonyManager reports SIM_STATE_UNKNOWN as 0, so only that state skips the
            // listener. SIM_STATE_ABSENT (1) and every higher state still register for signal
            // strength updates.
            if (simState > 0) {
                @Suppress("DEPRECATION")
                myTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
            }
            else {
                // Without a listener, the signal fields are set to fixed values here instead of
                // being left at their initial 0.
                MSIGNAL = 99
                MSIGNAL_STRENGTH = 0
            }
            // Logged only on the pre-S path; on S and later nothing here logs the strength.
            SharedHelpers.logInt(MSIGNAL_STRENGTH, "MSIGNAL STRENGTH = ")
        }

        super.onCreate()
    }

    companion object {
        // Fields without an explicit initial value
        var nearbyOnStreetSpaceEnable = false
        var isRttiWidgetActive = false
        var landMapType = 0
        var nonNearbyOnStreetSpaceEnable = false
        var widgetId = 0
        var widgetWidth = 0
        var widgetHeight = 0
        var isWidgetUpdating = false
        var isWidgetEnabled = false
        /**
         * These lateinit files are assigned only in onCreate. The getters further down, such as
         * getZipFile and getTransportDbFile, throw if called earlier.
         */
        lateinit var zipTransportDBFile: File
        lateinit var transportDBFile: File
        lateinit var transportDBBackFile: File
        var nearbyOnStreetParkingSpaceEnable = false
        var isAnimating = false
        var isMapReady = false
        var isMenuOpen = false
        lateinit var tempTransportDBFile: File
        lateinit var RealTimeTollInfoWidgetDBFile: File
        var isTransportDBReady = false
        /**
         * Assigned only below S; see the S branch in onCreate.
         */
        lateinit var myPhoneStateListener: SignalStrengthListener
        /**
         * Assigned on both SDK paths in onCreate.
         */
        lateinit var myTelephonyManager: TelephonyManager
        var nonNearbyOnStreetParkingSpaceEnable = false
        /**
         * Written by onCreate when no listener is registered and read through signalStrength and
         * noSignalStrength. Both start at 0 until a listener or onCreate sets them.
         */
        var MSIGNAL_STRENGTH = 0
        var MSIGNAL = 0
        var currentLatitude = 0.0
        var isEtaLoading = false
        var currentLongitude = 0.0
        var eTARefresh = false
        var routeIndex = 0
        var eATSmode = false
        var cycleNearbyOnStreetParkingEnable = false
        var cycleNearbyOnStreetParkingSpaceEnable = false
        var isRouteSearching = false
        var cycleNearbyOnStreetParkingCarEnable = false
        var startLatitude = 0.0
        var cycleNearbyOnStreetParkingVanEnable = false
        var mainActivity: MainActivity? = null
        var startLongitude = 0.0
        var cycleNearbyOnStreetParkingBusEnable = false
        /**
         * Starts false, so blockIfNotSecure runs its BlockingTask on every call until something
         * sets this true.
         */
        var isAppSecure = false
        var nonCycleNearbyOnStreetParkingEnable = false
        var appId = "transitapp"
        var nonCycleNearbyOnStreetParkingSpaceEnable = false
        var isDeepLinkHandled = false
        var displayScale = 1.0f
        var endLatitude = 0.0
        var nonCycleNearbyOnStreetParkingCarEnable = false
        lateinit var dataHelper: SearchHistoryStore
        var endLongitude = 0.0
        var nonCycleNearbyOnStreetParkingVanEnable = false
        lateinit var etDatabase: EtDatabaseHelper
        var updateWiFiOnlyEnable = false
        var nonCycleNearbyOnStreetParkingBusEnable = false
        var previousVersionCode = 0
        /**
         * Null until onCreate finds a non-empty transport database file, or until markDbReady or
         * the databaseHelper and databaseHandle setters assign one. Callers must handle null.
         */
        var transportDatabase: EtDatabaseHelper? = null
        var logEnable = false
        var nonCycleNearbyOnStreetParkingMotorEnable = false
        var trouteLastUpdate = 0L
        var rttiWidgetDatabase: EtDatabaseHelper? = null
        var nonCycleNearbyOnStreetParkingDisableEnable = false
        var isLiveTrafficRefreshing = false
        var auxDatabase: EtDatabaseHelper? = null
        var advEnable = false
        var isAccessibilityEnabled = false
        var etaServerIndex = 0
        var voiceoverEnable = false
        var oblaLioHeadlineEnable = false
        var oblaLioPreviewEnable = false
        var currentLocation: Location? = null
        var speakAutoMaster = false
        var isCyclingTrack = false
        var speakRoadIncident = false
        var isCyclingParkingSpace = false
        var isLocationUpdating = false
        @JvmField var screenWidth = 0
        var speakHeavyTraffic = false
        var isCyclingHub = false
        @JvmField var screenHeight = 0
        var speakRailwayIncident = false
        var isCyclingScene = false
        var screenDensityDpi = 0
        var speakOtherNews = false
        var isCyclingToilet = false
        var appContext: Context? = null
        var speakWeather = false
        var nearbyFilterChanged = false
        var cyclingLayerChanged = false
        @JvmField var currentTheme = 0
        var showRouteLine = false
        var nonNearbyFilterChanged = false
        @JvmField var currentMode = 0 // 0: regular; 1: easy

        /**
         * One permit gives mutual exclusion, and acquire() blocks until it is free. A Semaphore
         * has no owner, so any thread may release it, and the same thread acquiring twice without
         * a release in between blocks forever.
         */
        val semaphore = Semaphore(1)
        val tdAppId = "CLIENT_ID_PLACEHOLDER"
        /**
         * "XX" until onCreate reads the stored language. All the language aliases further down
         * read and write this field.
         */
        @JvmField var lang = "XX"
        /**
         * Replaced in onCreate by the stored size, "normal" by default, so "large" holds only
         * before onCreate runs.
         */
        @JvmField var fontSize = "large"
        var fontScale = 1.0f
        var fontAdjust = 1.0f
        /**
         * The three fixed scales for large, normal and small text: 1.2, 1.0 and 0.8. fontScale
         * itself starts at 1.0, and nothing in this object picks one of these for it.
         */
        val largeFontScale = 1.2f
        val normalFontScale = 1.0f
        val smallFontScale = 0.8f
        val defaultEmptyValue = ""
        var defaultFlag = "N"
        val defaultZoomLevel = 15
        /**
         * Timeouts in milliseconds: refresh 60000 (60 s), connect 30000 (30 s), long 150000 (150
         * s), read 90000 (90 s). The alias getters in the ETA section return these same numbers.
         */
        val refreshIntervalMillis = 60000L
        val connectTimeoutMillis = 30000
        val longTimeoutMillis = 150000
        val readTimeoutMillis = 90000
        val etaRetryEnable = true
        /**
         * Kept as strings, exactly as split from the stored text, so callers convert each entry
         * themselves.
         */
        var etaRetryTimeout: List<String> = listOf("3", "5", "15")
        var etaDelayRetryTime: List<String> = listOf("3", "5")
        var etaDelayRetryCompany: List<String> = listOf("CTB")
        /**
         * Empty until onCreate splits the stored or default server list, so any use before
         * onCreate sees no servers.
         */
        var etaServers: List<String> = emptyList()
        val etaServerEnable = true
        var etaServerFallback = true
        val useProdServer = true
        /**
         * A var, so the stub init can replace it. onCreate uses it as the fallback for the stored
         * ETA server list.
         */
        var etaServerDefault = "https://api.transit.example/"
        var stagingServerUrl = "https://staging.transit.example/"
        var stagingApiUrl = "https://staging.transit.example/"
        var stagingWebUrl = "https://staging.transit.example/"
        var testingServerUrl = "https://testing.transit.example/"
        var appServerUrl = "https://api.transit.example/"
        val vacancyServerUrl = "https://vacancy.transit.example/"
        var trafficServerUrl = "https://api.transit.example/"
        /**
         * Computed on each read from vacancyUrl, so it follows the stub.server property at the
         * time of the call.
         */
        val roadworksDetailUrl: String get() = vacancyUrl + "api/getroadworksdetail_html_ori_2.php"
        var newsServerUrl = "https://api.transit.example/"
        var configServerUrl = "https://api.transit.example/"
        var deepLinkServerUrl = "https://deeplink.transit.example/"
        var stagingNewsUrl = "https://staging.transit.example/"
        var stagingConfigUrl = "https://staging.transit.example/"
        /**
         * File names only; onCreate joins them to the private "databases" directory to make the
         * lateinit File fields.
         */
        const val zipTransportDBFileName = "public_transport_v4.zip"
        const val transportDBFileName = "public_transport_v4.db"
        const val transportDBBackFileName = "public_transport_backup_v4.db"
        const val tempTransportDBFileName = "temp_public_transport_v4.db"
        const val widgetDataFileName = "widget_data.db"
        const val flavor = "prod"
        var pushToken = ""
        var deviceToken = ""
        var sessionToken = ""
        var accessToken = ""
        var logMode = ""
        var logModeID = ""
        var newsOnOtherEnable = true
        var busIncidentEnable = true
        var mtrIncidentEnable = true
        var shortTermParkPrivate = true
        var incidentEnable = true
        var silentPeriodOn = "00:00"
        var silentPeriodOff = "08:00"
        var notificationMyNewsEnable = true
        var notificationRoadIncident = true
        var notificationHeavyTraffic = true
        var notificationRailwayIncident = true
        var notificationOtherNews = true
        var notificationWeather = true
        var notificationTD = true
        var notificationPublicTransport = true
        var notificationTrafficArrangement = true
        var notificationEvents = true
        var notificationRoadworks = true
        /**
         * Filled in onCreate under the keys GMB, FERRY, MTR_STOP, EXCEPTION_ROUTE_ID and
         * EXCEPTION_ROUTE_NAME. getETATransportMap and getEtaMap return this same map, not a copy.
         */
        val etaTransportMap = HashMap<String, JSONArray>()
        var etaTransportMapGMB = JSONArray()
        var etaTransportMapFerry = JSONArray()
        var etaTransportMapMTR = JSONArray()
        /**
         * onCreate fills neither the LRT nor the Tram array and does not put them in
         * etaTransportMap, so both stay empty arrays there.
         */
        var etaTransportMapLRT = JSONArray()
        var etaTransportMapTram = JSONArray()
        var etaTransportMapExceptionRouteId = JSONArray()
        var etaTransportMapExceptionRouteName = JSONArray()
        var ptBusEnable = true
        var ptGmbEnable = true
        var ptMtrEnable = true
        var ptLrtEnable = true
        var ptFerryEnable = true
        var ptTramEnable = true
        var ptPeakTramEnable = true
        var ptResidentsServiceEnable = true
        var ptCrossHarborTaxiEnable = true
        var ptTaxiUrbanEnable = true
        var ptTaxiNtEnable = true
        var ptTaxiNtUrbanEnable = true
        var ptTaxiLantauEnable = true
        var ptTaxiFleetEnable = true
        var mapLayerCarParkEnable = true
        var mapLayerPetrolStationEnable = true
        var mapLayerEvChargerEnable = true
        var mapLayerCctvEnable = true
        var mapLayerSpeedMapEnable = true
        var mapLayerJourneyTimeEnable = true
        var mapLayerIncidentEnable = true
        var mapLayerRoadworksEnable = true
        var mapLayerToiletEnable = true
        var mapLayerBikeParkEnable = true
        var mapLayerTaxiStandEnable = true
        var mapLayerLoadingBayEnable = true
        var mapLayerMeterEnable = true
        var mapLayerTunnelEnable = true
        var nearbyOnStreetEnable = true
        var nearbyOnStreetCarEnable = true
        var nearbyOnStreetVanEnable = true
        var nearbyOnStreetBusEnable = true
        var nonNearbyOnStreetEnable = true
        var nonNearbyOnStreetCarEnable = true
        var nonNearbyOnStreetVanEnable = true
        var nonNearbyOnStreetBusEnable = true
        var nonNearbyOnStreetMotorEnable = true
        var nonNearbyOnStreetDisableEnable = true
        var nearbyOnStreetParkingEnable = true
        var nearbyOnStreetParkingCarEnable = true
        var nearbyOnStreetParkingVanEnable = true
        var nearbyOnStreetParkingBusEnable = true
        var nonNearbyOnStreetParkingEnable = true
        var nonNearbyOnStreetParkingCarEnable = true
        var nonNearbyOnStreetParkingVanEnable = true
        var nonNearbyOnStreetParkingBusEnable = true
        var nonNearbyOnStreetParkingMotorEnable = true
        var nonNearbyOnStreetParkingDisableEnable = true
        var selectedCarParkType = "P"
        var cyclingViewCarparkSelectedType = "P"
        var selectedNSRType = "TZ"
        var showCarParkVacancy = true
        var showCarParkEv = true
        var showCarParkMotor = true
        var showCarParkDisabled = true
        var showCarParkLgv = true
        var showCarParkCoach = true
        var walkRouteMode = "along"
        var driveRouteMode = "along"
        var cycleRouteMode = "along"
        var transitRouteMode = "along"
        /**
         * Each news type holds four booleans, all true to start. The arrays can be changed in
         * place even though the map is a val.
         */
        val newsFilter: HashMap<String, Array<Boolean>> = hashMapOf(
            "incident" to arrayOf(true, true, true, true),
            "notice" to arrayOf(true, true, true, true),
            "roadworks" to arrayOf(true, true, true, true)
        )
        var newsContentZoom = 2
        /**
         * Plain HashMaps with no locking. A caller that writes from a background thread while
         * another thread reads needs its own guard.
         */
        var etaCache = HashMap<String, Any>()
        var routeCache = HashMap<String, Any>()
        val stopCache = HashMap<String, Any>()
        val stationCache = HashMap<String, Any>()
        var oblaLioOnOff = true
        /**
         * LinkedHashMaps keep insertion order. maxSearchHistory (50) and maxFavourites (100) below
         * are only numbers; nothing in this object trims these maps to them.
         */
        val recentSearches = LinkedHashMap<String, Any>()
        val favouriteRoutes = LinkedHashMap<String, Any>()
        var journeyTimeMode = "ALL"
        var driveTunnel = "cht"
        var driveCriteria = "ST"
        var walkRoute = "Q"
        var rideOrder = "2"
        var rideMode = "0"
        var rideWalk = "0"
        var rideWalkingMode = "0"
        var mtrPrefer = "1"
        var routeResults = JSONArray()
        var transferPrefer = "2"
        var showWelcome = true
        var pendingDeepLink = ""
        var pendingNotification = ""
        var versionName = "1.0"
        /**
         * Replaced in onCreate by the installed version code, so 49 holds only when the package
         * lookup fails or before onCreate runs.
         */
        var currentVersionCode = 49
        val etaRequestTimes = HashMap<String, Any>()
        var platform = "android"
        var apiVersion = 1
        val searchHistory = LinkedHashMap<String, Any>()
        val maxSearchHistory = 50
        val maxFavourites = 100
        var searchKeyword = ""
        var searchCategory = ""
        var mapAlpha = 255
        var locationEnabled = true
        var headwayData = ""
        /**
         * Used by headwayApiUrl only when stub.server is not set.
         */
        val headwayUrl = "https://smd.transit.example/ptheadway/getPTheadway"
        var headwayAvailable: List<String> = emptyList()
        val cctvEnable = true
        var altCctvLink = "https://cctv.transit.example/encoder/#ID#.JPG?token=#TOKEN#"
        val cctvTokenRequired = true
        var altCctvLinkForce = "N"
        /**
         * Returned by pollIntervalMs as a Long (5000).
         */
        val cctvRefreshMillis = 5000
        var activeRttiWidgets: List<String> = emptyList()
        val activeRttiWidgetList = ArrayList<String>()
        val rttiWidgetEnable = true
        val shortAnimationDuration = 150L
        val mediumAnimationDuration = 200L
        val longAnimationDuration = 300L
        var sbtData = ""
        var sbtConfigData = ""
        val sbtEnable = true
        var cpWebAppConfigData = ""
        var cpUrl = ""
        var sbtUrl = ""
        val cpEnable = true
        val cpButtonEnable = true
        var fcmToken = ""
        var searchMode = 1
        var etaSortMode = "DEP"
        var serverConfig = JSONObject()
        val liveTrafficEnable = true
        val snapshotEnable = true
        val locationUpdateInterval = 5000L
        val locationFastestInterval = 10000L
        val trafficSpeedEnable = true
        val journeyTimeEnable = true
        /**
         * A constant true. It makes onCreate always read "PT-Taxi-Fleet", and fleetTaxiEnabled,
         * taxiFleetEnabled and taxiFleetInfoEnabled return it.
         */
        val taxiFleetAvailable = true
        val crossHarbourTunnelEnable = true
        /**
         * Keyed by language code. onCreate fills only the entry for the language current at
         * startup.
         */
        val mtrStationDataAdhoc: HashMap<String, JSONObject> = HashMap<String, JSONObject>()
        val openStreetSearchEnable = true
        val keywordSearchKey = "keywordSearch"
        val keywordSearchCarParkKey = "keywordSearchCarPark"
        val openStreetSearchKey = "openStreetSearch"
        /**
         * Route type suffixes in English and Chinese forms, in pairs: bus, minibus and residents'
         * service.
         */
        val routeTypeSuffixes: ArrayList<String> = arrayListOf(
            "(BUS)", "(\u5df4\u58eb)", "(GMB)", "(\u5c0f\u5df4)", "(RS)",
            "(\u5c45\u6c11\u5df4\u58eb)"
        )
        /**
         * Every section starts at order 0 and as not selected. The titles map gives a string
         * resource for each of the same six keys.
         */
        val liveTrafficOrder: HashMap<String, Int> = hashMapOf(
            "SpeedPanel" to 0,
            "JourneyTime" to 0,
            "TrafficSnapshot" to 0,
            "Roadwork" to 0,
            "CrossHarbourTunnel" to 0,
            "TrafficSpeed" to 0
        )
        val liveTrafficTitles: HashMap<String, Int> = hashMapOf(
            "SpeedPanel" to R.string.live_traffic_speed_panel,
            "JourneyTime" to R.string.live_traffic_journey_time,
            "TrafficSnapshot" to R.string.live_traffic_snapshot,
            "Roadwork" to R.string.live_traffic_roadwork,
            "CrossHarbourTunnel" to R.string.cross_harbour_tunnel_view_title,
            "TrafficSpeed" to R.string.live_traffic_speed
        )
        val liveTrafficSelected: HashMap<String, Boolean> = hashMapOf(
            "SpeedPanel" to false,
            "JourneyTime" to false,
            "TrafficSnapshot" to false,
            "Roadwork" to false,
            "CrossHarbourTunnel" to false,
            "TrafficSpeed" to false
        )

        /**
         * Does nothing once isAppSecure is true. Otherwise it runs BlockingTask(0) on the calling
         * thread, not in the background.
         */
        @JvmStatic
        fun blockIfNotSecure() {
            if (!isAppSecure) {
                BlockingTask(0).run()
            }
        }

        /**
         * The native methods are bound in native-lib, which the init block below loads. Calling
         * one with a library that failed to load throws UnsatisfiedLinkError. Each takes a
         * Context, which may be null.
         */
        @JvmStatic
        external fun getCctvKeyJNI(context: Context?): String

        @JvmStatic
        external fun getHKeMeterSecret(context: Context?): String

        @JvmStatic
        external fun getLandGrayMap(context: Context?): String

        @JvmStatic
        external fun getLandMap(context: Context?): String

        @JvmStatic
        external fun getLandSatelliteMap(context: Context?): String

        @JvmStatic
        external fun stringFromJNI(context: Context?, key: String): String

        /**
         * Runs during companion initialization, before any external method can be called. If the
         * library is missing, System.loadLibrary throws UnsatisfiedLinkError, which surfaces as a
         * failure to initialize the class.
         */
        init {
            // Used to load the 'native-lib' library on application startup.
            System.loadLibrary("native-lib")
        }

        // region members used by the app's parts

        /**
         * The base URL of the local stub server (system property "stub.server", ending in "/")
         * when it is set, for runs and tests on this machine; null on a device.
         */
        @JvmStatic
        fun stubServerUrl(): String? = System.getProperty("stub.server")?.takeIf { it.isNotEmpty() }

        /**
         * Runs after the initializers written above it. It replaces the listed URL vars with the
         * stub base, but leaves deepLinkServerUrl unchanged. vacancyServerUrl and headwayUrl are
         * vals, so the getters vacancyUrl and headwayApiUrl check the property themselves.
         * Initializers written later, such as stagingUrlAlt and eRoutingBaseURL, call
         * stubServerUrl() on their own.
         */
        init {
            stubServerUrl()?.let { base ->
                appServerUrl = base
                stagingServerUrl = base
                stagingApiUrl = base
                stagingWebUrl = base
                testingServerUrl = base
                trafficServerUrl = base
                newsServerUrl = base
                configServerUrl = base
                stagingNewsUrl = base
                stagingConfigUrl = base
                etaServerDefault = base
            }
        }

        // The app server (EMAPI and its PHP pages) under the names the parts use. getAppBaseUrl
        // sets it.
        var hkeServerUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var serverUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var productionUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var productionUrlAlt: String get() = appServerUrl; set(value) { appServerUrl = value }
        var productionUrlB: String get() = appServerUrl; set(value) { appServerUrl = value }
        var productionUrlC: String get() = appServerUrl; set(value) { appServerUrl = value }
        var apiUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var apiServerUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var apiBaseUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var serverBaseUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var searchUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var searchServerUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var carparkUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        var phpBaseUrl: String get() = appServerUrl; set(value) { appServerUrl = value }
        @JvmStatic fun getApiServer(): String = appServerUrl
        @JvmStatic fun getApiKey(): String = appServerUrl
        /**
         * stagingUrlD forwards to stagingServerUrl, testingUrl to testingServerUrl and deeplinkUrl
         * to deepLinkServerUrl, with the same read-and-write forwarding as the app server aliases.
         */
        var stagingUrlD: String get() = stagingServerUrl; set(value) { stagingServerUrl = value }
        /** The location-log dashboard (locLogUrl of getAppBaseUrl). */
        var testingUrl: String get() = testingServerUrl; set(value) { testingServerUrl = value }
        var deeplinkUrl: String get() = deepLinkServerUrl; set(value) { deepLinkServerUrl = value }
        /** The advert image server and the map server of getAppBaseUrl. */
        var stagingUrlAlt = stubServerUrl() ?: "https://api.transit.example/"
        var stagingUrlE = stubServerUrl() ?: "https://api.transit.example/"
        /** The car park vacancy pages and the public transport headway service. */
        val vacancyUrl: String get() = stubServerUrl() ?: vacancyServerUrl
        @JvmStatic fun getUrlPrefix(): String = vacancyUrl
        val headwayApiUrl: String get() = stubServerUrl()?.let { it + "ptheadway/getPTheadway" } ?: headwayUrl

        /** The app's language (TC, SC or EN) under the names the parts use. */
        var languageCode: String get() = lang; set(value) { lang = value }
        var language: String get() = lang; set(value) { lang = value }
        @JvmStatic @JvmName("languageValue") fun getLanguage(): String = lang
        @JvmStatic fun language(): String = lang
        @JvmStatic @JvmName("languageCodeValue") fun getLanguageCode(): String = lang
        @JvmStatic fun getCurrentLang(): String = lang
        @JvmStatic fun currentLanguage(): String = lang

        /** The build flavour ("prod", "uat", "dev"), the platform and the API's yes/no default. */
        val buildFlavor: String get() = flavor
        val buildEnvironment: String get() = flavor
        @JvmStatic fun getEnvironment(): String = flavor
        var platformName: String get() = platform; set(value) { platform = value }
        var defaultYesNo: String get() = defaultFlag; set(value) { defaultFlag = value }
        val elderly: String get() = defaultFlag
        var appMode = ""
        val emptyString: String get() = defaultEmptyValue
        var DEV_TESTING = false
        val logTag: String get() = "Main"
        @JvmStatic @JvmName("logEnableValue") fun getLogEnable(): Boolean = logEnable
        @JvmStatic @JvmName("appIdSet") fun setAppId(id: String) { appId = id }
        /**
         * True once onCreate has set appContext, and it stays true for the rest of the process.
         */
        @JvmStatic fun isReady(): Boolean = appContext != null

        // Screen: density (px per dp), size in px, insets and margins in dp.
        val defaultFontScale: Float get() = appContext?.resources?.displayMetrics?.density ?: displayScale
        val screenDensity: Float get() = defaultFontScale
        val density: Float get() = defaultFontScale
        val scale: Float get() = defaultFontScale
        val screenScale: Float get() = defaultFontScale
        val lineWidth: Float get() = defaultFontScale
        @JvmStatic @JvmName("densityValue") fun getDensity(): Float = defaultFontScale
        @JvmStatic fun getThemeStrokeWidth(): Float = defaultFontScale
        /**
         * displayWidth and counterU forward to screenWidth, and displayHeight and counterV forward
         * to screenHeight, so writing any one of them changes the static field Java reads.
         */
        var displayWidth: Int get() = screenWidth; set(value) { screenWidth = value }
        var displayHeight: Int get() = screenHeight; set(value) { screenHeight = value }
        var counterU: Int get() = screenWidth; set(value) { screenWidth = value }
        var counterV: Int get() = screenHeight; set(value) { screenHeight = value }
        @JvmStatic @JvmName("screenWidthValue") fun getScreenWidth(): Int = screenWidth
        @JvmStatic @JvmName("screenHeightValue") fun getScreenHeight(): Int = screenHeight
        @JvmStatic fun screenWidth(): Int = screenWidth
        @JvmStatic fun screenDensity(): Float = defaultFontScale
        /** The quick search list height, and the bottom menu's middle tab width. */
        var counterW = 0
        var counterI4 = 0
        var topInsetDp = 0
        var bottomInsetDp = 0
        var marginTop = 0
        var marginBottom = 0
        var marginBottomPx = 0
        /**
         * Always 4, whatever the screen size.
         */
        @JvmStatic fun shortCutColumnCount(): Int = 4

        // Theme: the light/dark theme and the regular/easy mode under the names the parts use.
        var themeMode: Int get() = currentTheme; set(value) { currentTheme = value }
        var colorMode: Int get() = currentMode; set(value) { currentMode = value }
        var currentColorMode: Int get() = currentMode; set(value) { currentMode = value }
        var themeStyle: Int get() = currentMode; set(value) { currentMode = value }
        var appThemeMode: Int get() = currentMode; set(value) { currentMode = value }
        var displaySetting: Int get() = currentMode; set(value) { currentMode = value }
        var screenDisplay: Int get() = currentTheme; set(value) { currentTheme = value }
        var screenMetrics: Int get() = currentMode; set(value) { currentMode = value }
        var displayConfig: Int get() = currentTheme; set(value) { currentTheme = value }
        var displayState: Int get() = currentMode; set(value) { currentMode = value }
        @JvmStatic @JvmName("themeModeValue") fun getThemeMode(): Int = currentTheme
        @JvmStatic @JvmName("themeStyleValue") fun getThemeStyle(): Int = currentMode
        @JvmStatic fun getDisplayMode(): Int = currentMode
        /** The nearby pages' reload on a map move (AutoUpdateTask, MapCameraListener) reads autoUpdateMode under this name. */
        var maxColorValue: Int get() = autoUpdateMode; set(value) { autoUpdateMode = value }
        var tdTheme = false
        var isNewUi = true
        var newFacilityStyle = true
        var useNewDialogStyle = true
        var useNewCloseButton = true
        var styleHeaders = false
        var compactFabMode = false

        // Text size: the scale of the chosen font size and its setting.
        val textScale: Float get() = fontScale
        @JvmStatic @JvmName("textScaleValue") fun getTextScale(): Float = fontScale
        @JvmStatic @JvmName("fontScaleValue") fun getFontScale(): Float = fontScale
        val fontAdjustDefault: Float get() = normalFontScale
        val fontSizeSetting: String get() = fontSize

        // Signal strength (SignalStrengthListener): the level (0-4) and the dBm.
        var noSignalStrength: Int get() = MSIGNAL; set(value) { MSIGNAL = value }
        var signalStrength: Int get() = MSIGNAL_STRENGTH; set(value) { MSIGNAL_STRENGTH = value }
        var isNetworkConnected = true

        // Location: the last fix and a location waiting for the map.
        var lastLocation: Location? get() = currentLocation; set(value) { currentLocation = value }
        var lastLatitude: Double get() = currentLatitude; set(value) { currentLatitude = value }
        var lastLongitude: Double get() = currentLongitude; set(value) { currentLongitude = value }
        var pendingLocation: Location? = null
        var pendingLocationUpdate = false
        var homeLat = 0.0
        var homeLon = 0.0
        var officeLat = 0.0
        var officeLon = 0.0
        /** The district the home map shows (MapConstants.districtNames). */
        var currentRegion = 0

        // Map: tile type and the map's click locks.
        var mapType: Int get() = landMapType; set(value) { landMapType = value }
        var mapStyle: Int get() = landMapType; set(value) { landMapType = value }
        var isMapClickLocked = false
        var blockMapClick = false
        var pauseMapClick = false
        var hideRouteSearchCompass = false
        var poiSelectMode = false
        var expandViewState = 1
        /**
         * defaultZoomLevel (15) as a Float, for map APIs that take a float zoom.
         */
        val defaultZoom: Float get() = defaultZoomLevel.toFloat()
        /**
         * Private, so the dialog flag changes only through the two functions below.
         */
        private var longPressDialogShowing = false
        @JvmStatic fun isLongPressDialogShowing(): Boolean = longPressDialogShowing
        @JvmStatic fun setLongPressDialogShowing(showing: Boolean) { longPressDialogShowing = showing }
        var quickSearchClickLock = false
        var quickSearchPopupShown = false

        // Databases and files of the offline public transport data.
        val transportDBFileZip: File get() = zipTransportDBFile
        /** Where ZipDatabaseUpdater puts the checked download: the transport database file that the start opens. */
        val transportDbBackFile: File get() = transportDBFile
        const val publicTransportZipName = zipTransportDBFileName
        @JvmStatic fun getZipFile(): File = zipTransportDBFile
        @JvmStatic fun getTempDbFile(): File = tempTransportDBFile
        @JvmStatic fun getTransportDbFile(): File = transportDBFile
        /** The transport database in use, and the one just downloaded while it is checked. */
        var spareDatabase: EtDatabaseHelper? = null
        var databaseHelper: EtDatabaseHelper? get() = transportDatabase; set(value) { transportDatabase = value }
        var databaseHandle: EtDatabaseHelper? get() = transportDatabase; set(value) { transportDatabase = value }
        @JvmStatic fun getTransportDb(): EtDatabaseHelper? = transportDatabase
        @JvmStatic @JvmName("databaseValue") fun getDatabase(): EtDatabaseHelper? = transportDatabase
        @JvmStatic fun getMainDb(): EtDatabaseHelper? = transportDatabase
        @JvmStatic fun getOfflineDb(): EtDatabaseHelper? = spareDatabase
        @JvmStatic @JvmName("databaseHelperValue") fun getDatabaseHelper(): EtDatabaseHelper? = spareDatabase
        @JvmStatic @JvmName("databaseHelperSet") fun setDatabaseHelper(helper: EtDatabaseHelper?) { spareDatabase = helper }
        /**
         * Sets both fields together, so the ready flag matches whether a helper is present:
         * markDbReady(null) clears transportDatabase and sets isTransportDBReady to false.
         */
        @JvmStatic fun markDbReady(helper: EtDatabaseHelper?) {
            transportDatabase = helper
            isTransportDBReady = helper != null
        }
        /** The user's own database (bookmarks, history) and its search history store. */
        val database: EtDatabaseHelper get() = etDatabase
        @JvmStatic fun getUserDb(): EtDatabaseHelper = etDatabase
        val historyStore: SearchHistoryStore get() = dataHelper
        val dh: SearchHistoryStore get() = dataHelper
        @JvmStatic fun getUsageRecorder(): SearchHistoryStore = dataHelper
        /**
         * isPtDbProcessing and setZipDownloading write this same flag, so a finished zip download
         * clears the processing state other parts read.
         */
        var isOfflineDbProcessing = false
        var isPtDbProcessing: Boolean get() = isOfflineDbProcessing; set(value) { isOfflineDbProcessing = value }
        @JvmStatic fun setZipDownloading(downloading: Boolean) { isOfflineDbProcessing = downloading }
        /**
         * Changes only the field in memory. onCreate reads "TROUTE_LASTUPDATE" from preferences,
         * so a value set here is lost at the next process start unless it is stored as well.
         */
        @JvmStatic fun setRouteLastUpdate(time: Long) { trouteLastUpdate = time }
        @JvmStatic fun getDbUpdateDate(): Long = trouteLastUpdate
        /** One writer at a time on the transport database files. */
        val transportLock: Semaphore get() = semaphore
        /**
         * All four functions use the one-permit semaphore: a copy started with markCopyStart and a
         * holder through acquireSemaphore exclude each other. Each acquire must be matched by
         * exactly one release, or the next acquire blocks for good.
         */
        @JvmStatic fun acquireSemaphore(from: String) { semaphore.acquire() }
        @JvmStatic fun releaseSemaphore(from: String) { semaphore.release() }
        @JvmStatic fun markCopyStart(from: String) { semaphore.acquire() }
        @JvmStatic fun markCopyEnd(from: String) { semaphore.release() }
        /** The expand panel's state (0 closed, 1 partial, 2 full, 3 the drive's tall one), as the home panel's handle and the map buttons' drive rows read it. */
        var dataVersion: Int get() = expandViewState; set(value) { expandViewState = value }

        // App config (getAppConfig, getWebAppConfig) under the names the parts use.
        val configMap get() = routeCache
        val mapCacheMap get() = routeCache
        val remoteConfig get() = routeCache
        val CONFIG_CACHE_1 get() = routeCache
        @JvmStatic @JvmName("routeCacheValue") fun getRouteCache() = routeCache
        var configValue = ""
        var configExtra = ""
        /**
         * Forwards to cpWebAppConfigData, which onCreate fills only from a stored config that
         * parses and carries "isAvail".
         */
        var cpConfigData: String get() = cpWebAppConfigData; set(value) { cpWebAppConfigData = value }
        var ospConfigData = ""
        var rttConfigData = ""
        var extraWebAppConfig = JSONObject()
        var useSbtWebAppConfig = true
        /**
         * Plural aliases of the ETA retry lists and the headway list that onCreate fills from
         * preferences. Writing one replaces the whole list.
         */
        var etaRetryTimeouts: List<String> get() = etaRetryTimeout; set(value) { etaRetryTimeout = value }
        var etaDelayRetryTimes: List<String> get() = etaDelayRetryTime; set(value) { etaDelayRetryTime = value }
        var etaDelayRetryCompanies: List<String> get() = etaDelayRetryCompany; set(value) { etaDelayRetryCompany = value }
        var headwayServers: List<String> get() = headwayAvailable; set(value) { headwayAvailable = value }

        // ETA: which routes have ETA (getEtaAva), the routes asked for, refresh and timeouts.
        @JvmStatic fun getETATransportMap(): HashMap<String, JSONArray> = etaTransportMap
        @JvmStatic fun getEtaMap(): HashMap<String, JSONArray> = etaTransportMap
        var etaRouteArray = JSONArray()
        var eTARefreshEnable: Boolean get() = eTARefresh; set(value) { eTARefresh = value }
        var etaEnabled = true
        var etaRequestEnabled = true
        var directEtaEnabled = true
        var useEtaRequest = true
        var useEtaRequestCache = true
        var useEtaManager = false
        /**
         * Fixed aliases: shortTimeoutMs 30000, mediumTimeoutMs 90000, longTimeoutMs 150000,
         * routeSearchTimeout 150000L, cctvTimeoutMs 30000L. timeoutMs, refreshInterval,
         * refreshIntervalMs and autoUpdateInterval return the 60000 ms refresh interval, and
         * pollIntervalMs returns the 5000 ms CCTV refresh.
         */
        val shortTimeoutMs: Int get() = connectTimeoutMillis
        val mediumTimeoutMs: Int get() = readTimeoutMillis
        val longTimeoutMs: Int get() = longTimeoutMillis
        val routeSearchTimeout: Long get() = longTimeoutMillis.toLong()
        val cctvTimeoutMs: Long get() = connectTimeoutMillis.toLong()
        val timeoutMs: Long get() = refreshIntervalMillis
        val refreshInterval: Long get() = refreshIntervalMillis
        val refreshIntervalMs: Long get() = refreshIntervalMillis
        val pollIntervalMs: Long get() = cctvRefreshMillis.toLong()
        val autoUpdateInterval: Long get() = refreshIntervalMillis
        /**
         * Read and written as maxColorValue as well (see the note on that alias).
         */
        var autoUpdateMode = 1
        var maxRetry = 5
        var departTimeOffset = 0
        /**
         * departMinutes and departDelayMinutes both forward to departTimeOffset, which starts at
         * 0.
         */
        var departMinutes: Int get() = departTimeOffset; set(value) { departTimeOffset = value }

        // Public transport filters (settings keys "PT-...-Filter"), apart from the layer switches pt...Enable, under the names the parts use.
        var filterBus: Boolean get() = ptBusFilter; set(value) { ptBusFilter = value }
        var busFilter: Boolean get() = ptBusFilter; set(value) { ptBusFilter = value }
        var ptBusFilter = true
        var ptBusFilterEnable: Boolean get() = ptBusFilter; set(value) { ptBusFilter = value }
        var transportBusEnable: Boolean get() = ptBusFilter; set(value) { ptBusFilter = value }
        var transportViewBusEnable: Boolean get() = ptBusFilter; set(value) { ptBusFilter = value }
        var filterGmb: Boolean get() = ptGmbFilter; set(value) { ptGmbFilter = value }
        var gmbFilter: Boolean get() = ptGmbFilter; set(value) { ptGmbFilter = value }
        var ptGmbFilter = true
        var ptGmbFilterEnable: Boolean get() = ptGmbFilter; set(value) { ptGmbFilter = value }
        var transportGmbEnable: Boolean get() = ptGmbFilter; set(value) { ptGmbFilter = value }
        var transportViewGmbEnable: Boolean get() = ptGmbFilter; set(value) { ptGmbFilter = value }
        var filterMtr: Boolean get() = ptMtrFilter; set(value) { ptMtrFilter = value }
        var mtrFilter: Boolean get() = ptMtrFilter; set(value) { ptMtrFilter = value }
        var ptMtrFilter = true
        var ptMtrFilterEnable: Boolean get() = ptMtrFilter; set(value) { ptMtrFilter = value }
        var transportMtrEnable: Boolean get() = ptMtrFilter; set(value) { ptMtrFilter = value }
        var transportViewMtrEnable: Boolean get() = ptMtrFilter; set(value) { ptMtrFilter = value }
        var filterLrt: Boolean get() = ptLrtFilter; set(value) { ptLrtFilter = value }
        var lrtFilter: Boolean get() = ptLrtFilter; set(value) { ptLrtFilter = value }
        var ptLrtFilter = true
        var ptLrtFilterEnable: Boolean get() = ptLrtFilter; set(value) { ptLrtFilter = value }
        var transportLrtEnable: Boolean get() = ptLrtFilter; set(value) { ptLrtFilter = value }
        var transportViewLrtEnable: Boolean get() = ptLrtFilter; set(value) { ptLrtFilter = value }
        var filterFerry: Boolean get() = ptFerryFilter; set(value) { ptFerryFilter = value }
        var ferryFilter: Boolean get() = ptFerryFilter; set(value) { ptFerryFilter = value }
        var ptFerryFilter = true
        var ptFerryFilterEnable: Boolean get() = ptFerryFilter; set(value) { ptFerryFilter = value }
        var transportFerryEnable: Boolean get() = ptFerryFilter; set(value) { ptFerryFilter = value }
        var transportViewFerryEnable: Boolean get() = ptFerryFilter; set(value) { ptFerryFilter = value }
        var filterTram: Boolean get() = ptTramFilter; set(value) { ptTramFilter = value }
        var tramFilter: Boolean get() = ptTramFilter; set(value) { ptTramFilter = value }
        var ptTramFilter = true
        var ptTramFilterEnable: Boolean get() = ptTramFilter; set(value) { ptTramFilter = value }
        var transportTramEnable: Boolean get() = ptTramFilter; set(value) { ptTramFilter = value }
        var transportViewTramEnable: Boolean get() = ptTramFilter; set(value) { ptTramFilter = value }
        var filterPeakTram: Boolean get() = ptPeakTramFilter; set(value) { ptPeakTramFilter = value }
        var peakTramFilter: Boolean get() = ptPeakTramFilter; set(value) { ptPeakTramFilter = value }
        var ptPeakTramFilter = true
        var ptPeakTramFilterEnable: Boolean get() = ptPeakTramFilter; set(value) { ptPeakTramFilter = value }
        var transportPeakTramEnable: Boolean get() = ptPeakTramFilter; set(value) { ptPeakTramFilter = value }
        var transportViewPeakTramEnable: Boolean get() = ptPeakTramFilter; set(value) { ptPeakTramFilter = value }
        var filterResidentsService: Boolean get() = ptResidentsServiceFilter; set(value) { ptResidentsServiceFilter = value }
        var residentsServiceFilter: Boolean get() = ptResidentsServiceFilter; set(value) { ptResidentsServiceFilter = value }
        var ptResidentsServiceFilter = true
        var ptResidentsServiceFilterEnable: Boolean get() = ptResidentsServiceFilter; set(value) { ptResidentsServiceFilter = value }
        var transportResidentsServiceEnable: Boolean get() = ptResidentsServiceFilter; set(value) { ptResidentsServiceFilter = value }
        var transportViewResidentsServiceEnable: Boolean get() = ptResidentsServiceFilter; set(value) { ptResidentsServiceFilter = value }
        /**
         * Both the "Harbor" and "Harbour" spellings forward to ptCrossHarborTaxiFilter.
         */
        var filterCrossHarborTaxi: Boolean get() = ptCrossHarborTaxiFilter; set(value) { ptCrossHarborTaxiFilter = value }
        var crossHarborTaxiFilter: Boolean get() = ptCrossHarborTaxiFilter; set(value) { ptCrossHarborTaxiFilter = value }
        var crossHarbourTaxiFilter: Boolean get() = ptCrossHarborTaxiFilter; set(value) { ptCrossHarborTaxiFilter = value }
        var ptCrossHarborTaxiFilter = true
        var ptCrossHarborTaxiFilterEnable: Boolean get() = ptCrossHarborTaxiFilter; set(value) { ptCrossHarborTaxiFilter = value }
        var transportCrossHarborTaxiEnable: Boolean get() = ptCrossHarborTaxiFilter; set(value) { ptCrossHarborTaxiFilter = value }
        var transportViewCrossHarborTaxiEnable: Boolean get() = ptCrossHarborTaxiFilter; set(value) { ptCrossHarborTaxiFilter = value }
        var filterTaxiUrban: Boolean get() = ptTaxiUrbanFilter; set(value) { ptTaxiUrbanFilter = value }
        var urbanTaxiFilter: Boolean get() = ptTaxiUrbanFilter; set(value) { ptTaxiUrbanFilter = value }
        var taxiUrbanFilter: Boolean get() = ptTaxiUrbanFilter; set(value) { ptTaxiUrbanFilter = value }
        var ptTaxiUrbanFilter = true
        var ptTaxiUrbanFilterEnable: Boolean get() = ptTaxiUrbanFilter; set(value) { ptTaxiUrbanFilter = value }
        var transportTaxiUrbanEnable: Boolean get() = ptTaxiUrbanFilter; set(value) { ptTaxiUrbanFilter = value }
        var transportViewTaxiUrbanEnable: Boolean get() = ptTaxiUrbanFilter; set(value) { ptTaxiUrbanFilter = value }
        var filterTaxiNt: Boolean get() = ptTaxiNtFilter; set(value) { ptTaxiNtFilter = value }
        var ntTaxiFilter: Boolean get() = ptTaxiNtFilter; set(value) { ptTaxiNtFilter = value }
        var taxiNtFilter: Boolean get() = ptTaxiNtFilter; set(value) { ptTaxiNtFilter = value }
        var ptTaxiNtFilter = true
        var ptTaxiNtFilterEnable: Boolean get() = ptTaxiNtFilter; set(value) { ptTaxiNtFilter = value }
        var transportTaxiNtEnable: Boolean get() = ptTaxiNtFilter; set(value) { ptTaxiNtFilter = value }
        var transportViewTaxiNtEnable: Boolean get() = ptTaxiNtFilter; set(value) { ptTaxiNtFilter = value }
        var ntUrbanTaxiFilter: Boolean get() = ptTaxiNtUrbanFilter; set(value) { ptTaxiNtUrbanFilter = value }
        var taxiNtUrbanFilter: Boolean get() = ptTaxiNtUrbanFilter; set(value) { ptTaxiNtUrbanFilter = value }
        var ptTaxiNtUrbanFilter = true
        var ptTaxiNtUrbanFilterEnable: Boolean get() = ptTaxiNtUrbanFilter; set(value) { ptTaxiNtUrbanFilter = value }
        var transportTaxiNtUrbanEnable: Boolean get() = ptTaxiNtUrbanFilter; set(value) { ptTaxiNtUrbanFilter = value }
        var transportViewTaxiNtUrbanEnable: Boolean get() = ptTaxiNtUrbanFilter; set(value) { ptTaxiNtUrbanFilter = value }
        var filterTaxiLantau: Boolean get() = ptTaxiLantauFilter; set(value) { ptTaxiLantauFilter = value }
        var lantauTaxiFilter: Boolean get() = ptTaxiLantauFilter; set(value) { ptTaxiLantauFilter = value }
        var taxiLantauFilter: Boolean get() = ptTaxiLantauFilter; set(value) { ptTaxiLantauFilter = value }
        var ptTaxiLantauFilter = true
        var ptTaxiLantauFilterEnable: Boolean get() = ptTaxiLantauFilter; set(value) { ptTaxiLantauFilter = value }
        var transportTaxiLantauEnable: Boolean get() = ptTaxiLantauFilter; set(value) { ptTaxiLantauFilter = value }
        var transportViewTaxiLantauEnable: Boolean get() = ptTaxiLantauFilter; set(value) { ptTaxiLantauFilter = value }
        var filterTaxiFleet: Boolean get() = ptTaxiFleetFilter; set(value) { ptTaxiFleetFilter = value }
        var fleetTaxiFilter: Boolean get() = ptTaxiFleetFilter; set(value) { ptTaxiFleetFilter = value }
        var taxiFleetFilter: Boolean get() = ptTaxiFleetFilter; set(value) { ptTaxiFleetFilter = value }
        var ptTaxiFleetFilter = true
        var ptTaxiFleetFilterEnable: Boolean get() = ptTaxiFleetFilter; set(value) { ptTaxiFleetFilter = value }
        var transportTaxiFleetEnable: Boolean get() = ptTaxiFleetFilter; set(value) { ptTaxiFleetFilter = value }
        var transportViewTaxiFleetEnable: Boolean get() = ptTaxiFleetFilter; set(value) { ptTaxiFleetFilter = value }
        /** Route search by bus and by minibus. */
        var ptRoutingBus = true
        var ptRoutingGmb = true
        var ptRoutingBusEnable: Boolean get() = ptRoutingBus; set(value) { ptRoutingBus = value }
        var ptRoutingGmbEnable: Boolean get() = ptRoutingGmb; set(value) { ptRoutingGmb = value }
        var routingBusEnable: Boolean get() = ptRoutingBus; set(value) { ptRoutingBus = value }
        var routingGmbEnable: Boolean get() = ptRoutingGmb; set(value) { ptRoutingGmb = value }

        // Taxi stand page filters (settings keys "TV-Taxi-...") under the names the parts use.
        var urbanTaxiEnabled = true
        var ntTaxiEnabled = true
        var ntUrbanTaxiEnabled = true
        var lantauTaxiEnabled = true
        var fleetTaxiShown = true
        var crossHarborTaxiEnabled = true
        var showUrbanTaxi: Boolean get() = urbanTaxiEnabled; set(value) { urbanTaxiEnabled = value }
        var showTaxiUrban: Boolean get() = urbanTaxiEnabled; set(value) { urbanTaxiEnabled = value }
        var showNtTaxi: Boolean get() = ntTaxiEnabled; set(value) { ntTaxiEnabled = value }
        var showTaxiNt: Boolean get() = ntTaxiEnabled; set(value) { ntTaxiEnabled = value }
        var showNtUrbanTaxi: Boolean get() = ntUrbanTaxiEnabled; set(value) { ntUrbanTaxiEnabled = value }
        var showTaxiNtUrban: Boolean get() = ntUrbanTaxiEnabled; set(value) { ntUrbanTaxiEnabled = value }
        var showLantauTaxi: Boolean get() = lantauTaxiEnabled; set(value) { lantauTaxiEnabled = value }
        var showTaxiLantau: Boolean get() = lantauTaxiEnabled; set(value) { lantauTaxiEnabled = value }
        var showFleetTaxi: Boolean get() = fleetTaxiShown; set(value) { fleetTaxiShown = value }
        var showTaxiFleet: Boolean get() = fleetTaxiShown; set(value) { fleetTaxiShown = value }
        var fleetMarkersShown: Boolean get() = fleetTaxiShown; set(value) { fleetTaxiShown = value }
        var showCrossHarbourTaxi: Boolean get() = crossHarborTaxiEnabled; set(value) { crossHarborTaxiEnabled = value }
        var showTaxiXh: Boolean get() = crossHarborTaxiEnabled; set(value) { crossHarborTaxiEnabled = value }
        var xhTaxiEnabled: Boolean get() = crossHarborTaxiEnabled; set(value) { crossHarborTaxiEnabled = value }
        // Whether fleet taxis are offered at all (not the taxi page's fleet filter, fleetTaxiShown).
        val fleetTaxiEnabled: Boolean get() = taxiFleetAvailable
        val taxiFleetEnabled: Boolean get() = taxiFleetAvailable
        val taxiFleetInfoEnabled: Boolean get() = taxiFleetAvailable
        /**
         * newTaxiEnable and newTaxiTypesEnabled forward to this flag.
         */
        var useNewTaxiTypes = true
        var newTaxiEnable: Boolean get() = useNewTaxiTypes; set(value) { useNewTaxiTypes = value }
        var newTaxiTypesEnabled: Boolean get() = useNewTaxiTypes; set(value) { useNewTaxiTypes = value }
        var showNewTaxiLabel = false
        var groupTaxiByStand = false

        // Nearby page layers (the transport filter's switches: each the filter its row toggles) and on-street parking shown.
        var showNearbyType1: Boolean get() = ptBusFilter; set(value) { ptBusFilter = value }
        var showNearbyType2: Boolean get() = ptGmbFilter; set(value) { ptGmbFilter = value }
        var showNearbyType3: Boolean get() = ptMtrFilter; set(value) { ptMtrFilter = value }
        var showNearbyType5: Boolean get() = ptTramFilter; set(value) { ptTramFilter = value }
        var showNearbyType6: Boolean get() = ptPeakTramFilter; set(value) { ptPeakTramFilter = value }
        var showNearbyType7: Boolean get() = ptLrtFilter; set(value) { ptLrtFilter = value }
        var showNearbyType8: Boolean get() = ptFerryFilter; set(value) { ptFerryFilter = value }
        var showNearbyType10: Boolean get() = ptCrossHarborTaxiFilter; set(value) { ptCrossHarborTaxiFilter = value }
        var showNearbyType11: Boolean get() = ptResidentsServiceFilter; set(value) { ptResidentsServiceFilter = value }
        /**
         * The osp... names forward to the on-street fields that onCreate loads from preferences,
         * so a change made through them lasts only for this process unless it is also stored.
         */
        var nearbyParkingSpaceEnable: Boolean get() = nearbyOnStreetParkingSpaceEnable; set(value) { nearbyOnStreetParkingSpaceEnable = value }
        var ospMeteredShown: Boolean get() = nearbyOnStreetEnable; set(value) { nearbyOnStreetEnable = value }
        var ospMeteredSpacesShown: Boolean get() = nearbyOnStreetSpaceEnable; set(value) { nearbyOnStreetSpaceEnable = value }
        var ospMeteredLightVehicleShown: Boolean get() = nearbyOnStreetCarEnable; set(value) { nearbyOnStreetCarEnable = value }
        var ospMeteredGoodsVehicleShown: Boolean get() = nearbyOnStreetVanEnable; set(value) { nearbyOnStreetVanEnable = value }
        var ospMeteredBusShown: Boolean get() = nearbyOnStreetBusEnable; set(value) { nearbyOnStreetBusEnable = value }
        var ospNonMeteredShown: Boolean get() = nonNearbyOnStreetEnable; set(value) { nonNearbyOnStreetEnable = value }
        var ospNonMeteredSpacesShown: Boolean get() = nonNearbyOnStreetSpaceEnable; set(value) { nonNearbyOnStreetSpaceEnable = value }
        var ospNonMeteredLightVehicleShown: Boolean get() = nonNearbyOnStreetCarEnable; set(value) { nonNearbyOnStreetCarEnable = value }
        var ospNonMeteredGoodsVehicleShown: Boolean get() = nonNearbyOnStreetVanEnable; set(value) { nonNearbyOnStreetVanEnable = value }
        var ospNonMeteredBusShown: Boolean get() = nonNearbyOnStreetBusEnable; set(value) { nonNearbyOnStreetBusEnable = value }
        var ospNonMeteredMotorCyclesShown: Boolean get() = nonNearbyOnStreetMotorEnable; set(value) { nonNearbyOnStreetMotorEnable = value }
        var ospNonMeteredDisableShown: Boolean get() = nonNearbyOnStreetDisableEnable; set(value) { nonNearbyOnStreetDisableEnable = value }
        /**
         * carParkType forwards to selectedCarParkType and cyclingCarParkVehicleType to
         * cyclingViewCarparkSelectedType, both "P" unless stored otherwise.
         */
        var carParkType: String get() = selectedCarParkType; set(value) { selectedCarParkType = value }
        var cyclingCarParkVehicleType: String get() = cyclingViewCarparkSelectedType; set(value) { cyclingViewCarparkSelectedType = value }
        var useCarparkWebView = true
        /**
         * useCarParkWebView and carParkWebViewEnabled forward to useCarparkWebView, which differs
         * from them only in case.
         */
        var useCarParkWebView: Boolean get() = useCarparkWebView; set(value) { useCarparkWebView = value }
        var carParkWebViewEnabled: Boolean get() = useCarparkWebView; set(value) { useCarparkWebView = value }
        var chargingStationEnabled = true
        var skipEvEasyDialog = false
        var skipResidentsDialog = false

        // Cycling layers ("on", "along" the route, "off") and switches.
        var cycleParkingMode: String get() = cycleRouteMode; set(value) { cycleRouteMode = value }
        var cycleHubsMode = "along"
        var cycleScenesMode = "along"
        var cycleToiletsMode = "along"
        var cycleHubMode: String get() = cycleHubsMode; set(value) { cycleHubsMode = value }
        var cycleSceneMode: String get() = cycleScenesMode; set(value) { cycleScenesMode = value }
        var cycleToiletMode: String get() = cycleToiletsMode; set(value) { cycleToiletsMode = value }
        var routeParkingSpaceMode: String get() = cycleRouteMode; set(value) { cycleRouteMode = value }
        var routeHubMode: String get() = cycleHubsMode; set(value) { cycleHubsMode = value }
        var routeSceneMode: String get() = cycleScenesMode; set(value) { cycleScenesMode = value }
        var routeToiletMode: String get() = cycleToiletsMode; set(value) { cycleToiletsMode = value }
        var parkingMarkerMode: String get() = cycleRouteMode; set(value) { cycleRouteMode = value }
        var entryMarkerMode: String get() = cycleHubsMode; set(value) { cycleHubsMode = value }
        var toiletMarkerMode: String get() = cycleToiletsMode; set(value) { cycleToiletsMode = value }
        var sceneryMarkerMode: String get() = cycleScenesMode; set(value) { cycleScenesMode = value }
        /**
         * The numbered route modes map in order to the walk, drive, cycle and transit fields, all
         * starting as "along".
         */
        var firstRouteMode: String get() = walkRouteMode; set(value) { walkRouteMode = value }
        var secondRouteMode: String get() = driveRouteMode; set(value) { driveRouteMode = value }
        var thirdRouteMode: String get() = cycleRouteMode; set(value) { cycleRouteMode = value }
        var fourthRouteMode: String get() = transitRouteMode; set(value) { transitRouteMode = value }
        var cyclingRouteMode: String get() = cycleRouteMode; set(value) { cycleRouteMode = value }
        var cyclingStartMode = "along"
        var cyclingEndMode = "along"
        var cyclingTrackMode = "along"
        /**
         * These names forward to the cycling switches loaded in onCreate from the "is_cycling_..."
         * keys.
         */
        var cyclingTrackShown: Boolean get() = isCyclingTrack; set(value) { isCyclingTrack = value }
        var cyclingParkingSpaceShown: Boolean get() = isCyclingParkingSpace; set(value) { isCyclingParkingSpace = value }
        var cyclingHubShown: Boolean get() = isCyclingHub; set(value) { isCyclingHub = value }
        var cyclingToiletShown: Boolean get() = isCyclingToilet; set(value) { isCyclingToilet = value }
        var cyclingSceneShown: Boolean get() = isCyclingScene; set(value) { isCyclingScene = value }
        var isCyclingTcss = false
        /**
         * Private, and nothing in the companion assigns it, so isMoBikeOnly() returns false.
         */
        private var moBikeOnly = false
        @JvmStatic fun isMoBikeOnly(): Boolean = moBikeOnly

        // Route search: modes, the route lines shown, the route and stop chosen last.
        var routeRideMode = false
        var routeDetailMode = false
        /**
         * Forwards to rideMode, the digit string loaded from "rideMode" ("0" by default).
         */
        var rideSearchFlag: String get() = rideMode; set(value) { rideMode = value }
        var transferPreferEnabled = true
        var showWalkSteps = true
        var isWalkingInfoHidden = false
        var showLegMenu = true
        var routeLineType1Enabled = true
        var routeLineType2Enabled = true
        /**
         * showRouteLineType1 and showRouteLineType2 forward to the two route line switches, both
         * starting true.
         */
        var showRouteLineType1: Boolean get() = routeLineType1Enabled; set(value) { routeLineType1Enabled = value }
        var showRouteLineType2: Boolean get() = routeLineType2Enabled; set(value) { routeLineType2Enabled = value }
        var selectedStopId = ""
        var selectedStopName = ""
        var selectedRouteNumber = ""
        var selectedRouteBound = ""
        var selectedRouteName = ""
        var selectedEtaRoute = ""
        var selectedEtaStop = ""
        var lrtRouteName = ""
        var currentSearchText = ""
        var currentRouteName = ""
        var hasSelectedRoute = false
        var routeSelected = false
        var routeMapPending = false
        var refreshRequested = false
        var backFromP2pDetail = false
        var useBookmarkRoute = false
        var isFourthSwitchEnabled = false

        // Live traffic: which parts are on, their load state (0 ok, 1 no data, 2 error).
        @JvmField val trafficTypeEnabled = HashMap<String, Boolean>()
        val trafficTypeDefaults = HashMap<String, Int>()
        val loadStatus: HashMap<String, Int> get() = trafficTypeDefaults
        val loadFinished: HashMap<String, Boolean> get() = trafficTypeEnabled
        var showAllTrafficSnapshots = false
        var useClusteredSnapshots = true
        var isCctvClustered = true
        /**
         * clusteredCctvEnabled forwards to isCctvClustered, and cctvLinkTemplate returns the CCTV
         * link onCreate stored in altCctvLink.
         */
        var clusteredCctvEnabled: Boolean get() = isCctvClustered; set(value) { isCctvClustered = value }
        val cctvLinkTemplate: String get() = altCctvLink
        /** Journey time: categories (cat_id to name) and stops (id to cat_id). */
        val recentSearchMap = LinkedHashMap<String, String>()
        val recentSearchMapB = LinkedHashMap<String, String>()

        // News caches (incidents and notices by id, roadworks positions) and update state.
        var incidentHashMap = HashMap<String, JSONObject>()
        var noticeHashMap = HashMap<String, JSONObject>()
        val mapCacheA: HashMap<String, JSONObject> get() = incidentHashMap
        val mapCacheB: HashMap<String, JSONObject> get() = noticeHashMap
        @JvmStatic fun incidentMap(): HashMap<String, JSONObject> = incidentHashMap
        @JvmStatic fun noticeMap(): HashMap<String, JSONObject> = noticeHashMap
        /**
         * Keyed by string, with each value a pair of doubles.
         */
        val mapCacheD = HashMap<String, Pair<Double, Double>>()
        var isDeviceChecked = false
        var autoScrollAnnouncement = false
        var hasWebcastAbout = false
        var webcastEnabled = true
        var delayImageLoading = false
        var dataRemarkText = ""
        /**
         * silentStartTime and silentEndTime forward to the silent period bounds onCreate reads,
         * which default to empty strings there.
         */
        var silentStartTime: String get() = silentPeriodOn; set(value) { silentPeriodOn = value }
        var silentEndTime: String get() = silentPeriodOff; set(value) { silentPeriodOff = value }

        // Web apps (XBI, SBT), the XBI waiting time page and MTR data.
        var xbiEnabled = true
        var xbiMode = false
        var sbtMode = false
        var xbiUseDetailUrl = false
        var showWebXBI2View = false
        var isXbV2 = false
        var useNewXbIcon = false
        /**
         * altXbIcon and useAltXbIcon both forward to useNewXbIcon.
         */
        var altXbIcon: Boolean get() = useNewXbIcon; set(value) { useNewXbIcon = value }
        var useAltXbIcon: Boolean get() = useNewXbIcon; set(value) { useNewXbIcon = value }
        /** The XBI page header (getWebAppConfig) and its waiting time settings. */
        var selectedMode = ""
        var configJson = JSONObject()
        var waitingTimeRemark = ""
        var defaultTransportType = ""
        var defaultCount = 0
        var sfvInProgress = false
        /**
         * The only setter for sfvInProgress offered as a function; the field itself is public as
         * well.
         */
        @JvmStatic fun setSfvRunning(running: Boolean) { sfvInProgress = running }
        /**
         * Private, so callers reach it only through mtrLines(), which returns the map itself for
         * them to fill and read.
         */
        private val mtrLineNames = LinkedHashMap<String, LinkedHashMap<String, String>>()
        /** The MTR lines (getMtrLine): line code to its EN/TC/SC names. */
        @JvmStatic fun mtrLines(): LinkedHashMap<String, LinkedHashMap<String, String>> = mtrLineNames
        /**
         * Returns mtrStationDataAdhoc, which onCreate fills for the startup language only.
         */
        val mtrStationsByLang: HashMap<String, JSONObject> get() = mtrStationDataAdhoc

        // Other app state and feature switches.
        var eATSmodeEnable: Boolean get() = eATSmode; set(value) { eATSmode = value }
        var elderlyMode = false
        var isGetHtml = false
        /**
         * htmlMode, htmlEnabled and flagY4 forward to isGetHtml.
         */
        var htmlMode: Boolean get() = isGetHtml; set(value) { isGetHtml = value }
        var htmlEnabled: Boolean get() = isGetHtml; set(value) { isGetHtml = value }
        var flagY4: Boolean get() = isGetHtml; set(value) { isGetHtml = value }
        var flagU0 = false
        var flagM5 = false
        var flagD4 = false
        var activeFlag = false
        var pendingFlag = false
        var optionalFeatureEnabled = false
        var extraPanelEnabled = false
        /**
         * counter returns currentVersionCode, and tdApiVersion() returns apiVersion, which starts
         * at 1.
         */
        val counter: Int get() = currentVersionCode
        @JvmStatic fun tdApiVersion(): Int = apiVersion

        // Search: cache keys and switches.
        val keywordSearchPrefix: String get() = keywordSearchKey
        val keywordSearchKeyPrefix: String get() = keywordSearchKey
        val carparkSearchKeyPrefix: String get() = keywordSearchCarParkKey
        val keywordCacheKeyA: String get() = keywordSearchKey
        val keywordCacheKeyB: String get() = openStreetSearchKey
        val firstCachePrefix: String get() = keywordSearchKey
        val secondCachePrefix: String get() = keywordSearchCarParkKey
        val thirdCachePrefix: String get() = openStreetSearchKey
        @JvmStatic fun osmCachePrefix(): String = openStreetSearchKey
        @JvmStatic fun getOsmCachePrefix(): String = openStreetSearchKey
        @JvmStatic fun mappaCachePrefix(): String = keywordSearchKey
        @JvmStatic fun getTdCachePrefix(): String = keywordSearchKey
        /**
         * isKeywordSearchEnabled() is fixed at true, and isAsyncSearchEnabled() returns
         * openStreetSearchEnable, a val that is also true.
         */
        @JvmStatic fun isKeywordSearchEnabled(): Boolean = true
        @JvmStatic fun isAsyncSearchEnabled(): Boolean = openStreetSearchEnable

        /** The key of the tips set the tips pages show ("don't show again" is kept per key). */
        @JvmField var tipsKey = "1"

        // endregion

        // region the elder-mode pages' settings (font and screen scale, read-out, route result options)
        /** Text sizes divide by fontSizeAdjust (density over the chosen font scale, fontSizeScale). */
        @JvmField var fontSizeAdjust = 1.0f
        /** 1 reads ETAs aloud. */
        @JvmField var speechOn = 0
        /** Route search result options, and the values they had when the option page opened. */
        @JvmField var fareMode = 0
        @JvmField var fareModeTmp = 0
        @JvmField var routeResultFilter = 0
        @JvmField var routeResultFilterTmp = 0
        @JvmField var routeResultServiceMode = 0
        @JvmField var routeResultServiceModeTmp = 0
        /**
         * The walking distance option and its saved twin are strings, "normal" to start, while the
         * other result options are Ints.
         */
        @JvmField var routeResultWalkingDist = "normal"
        @JvmField var routeResultWalkingDistTmp = "normal"
        @JvmField var langTmp = ""
        // endregion
        // region the route search page's options and the Java pages' screen form
        /** The sort order of drive route results sent with the search: the stored drive criterion ("ST" unless stored). */
        var driveSortOption: String get() = driveCriteria; set(value) { driveCriteria = value }
        /** The Java pages' screen form (phone portrait, else tablet), elderly mode and text scale. */
        @JvmField var isPortrait = true
        @JvmField var isElderMode = false
        @JvmField var fontSizeScale = 1.0f
        /** The route search page's names for the cycling layer modes, the drive tunnel and depart delay. */
        var toiletMode: String get() = cycleToiletsMode; set(value) { cycleToiletsMode = value }
        var sceneryMode: String get() = cycleScenesMode; set(value) { cycleScenesMode = value }
        var cyclingOverlayMode: String get() = cycleRouteMode; set(value) { cycleRouteMode = value }
        var routeModeTunnel: String get() = driveTunnel; set(value) { driveTunnel = value }
        var departDelayMinutes: Int get() = departTimeOffset; set(value) { departTimeOffset = value }
        /** A route's detail is open over the route search results. */
        var routeDetailOpen: Boolean get() = routeDetailMode; set(value) { routeDetailMode = value }
        /** The route search page's map buttons float over the map (map_fab), with the drive depart and tunnel options. */
        var floatingMapLayout = true
        var driveOptionsEnabled = true
        /** The route search page reopens the stored result instead of searching again. */
        var openStoredResult = false
        // endregion
        // region the legacy elderly pages and the mode picker (ModeSelectActivity)
        /** The bookmark, history and route-result store of the legacy pages, on the user database (et_db). */
        @JvmField val db = DbAccess()
        /** Set when a database upgrade added bookmark_p2p_route.hasCctv: the saved routes' flags are filled again. */
        @JvmField var reloadBookmarkRoute_hasCctv = false
        /** The mode the mode picker stored ("elderly", "regular", "" none yet); currentMode is the home screen's 0/1 form. */
        @JvmField var currentModeName = ""
        // endregion
        // region the legacy regular-mode pages (GalbefenActivity, the old splash screens, the route map)
        /**
         * Notes the screen form of a legacy page in isPortrait, from the orientation the activity asks
         * for (the callers pass getRequestedOrientation() when the page opens) or, when it fixes
         * none, from the current configuration (the one-argument form, after a configuration change).
         */
        @JvmStatic @JvmOverloads
        fun setScreenOrientation(activity: android.app.Activity, requestedOrientation: Int = activity.requestedOrientation) {
            // Fixed portrait requests give true and fixed landscape ones give false. Any other
            // request, such as SCREEN_ORIENTATION_UNSPECIFIED (-1), SENSOR or USER, falls back to
            // the current configuration, where only ORIENTATION_LANDSCAPE gives false, so an
            // undefined orientation counts as portrait.
            isPortrait = when (requestedOrientation) {
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> true
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> false
                else -> activity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
            }
        }
        /** The legacy map tile server of the route map (MyMapView: map/<quality>/<lang><zoom>/<x>-<y>.jpg). */
        @JvmField var eRoutingBaseURL = stubServerUrl() ?: "http://tiles.example/"
        /** Set once the user has acknowledged the data usage notice before a web cast video plays. */
        @JvmField var dataUsageAckShown = false
        // endregion
        // region what the full-screen advert (activity.AdActivity) reads
        /** When set, the advert shows no countdown before its close button. */
        @JvmField var skipAdCounter = false
        /** A part of the advert's link replaced by newUrlPart before it opens (none by default). */
        @JvmField var oldUrlPart = ""
        @JvmField var newUrlPart = ""
        // endregion
    }

}
