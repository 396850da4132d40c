/*
 * Provides a bindable location service on Huawei HMS: clients bind, get this instance from an
 * HmsLocalBinder, and call subscribeToLocationUpdates, which may start the service and requests
 * updates every 8 s (3 s fastest, batched up to 10 s) into an HmsLocationCallback built with this
 * service and 1. The configurationChange flag is set by onConfigurationChanged and cleared by
 * onBind and onRebind, so onUnbind can tell an unbind during a configuration change from a real
 * one. A start intent with the cancel extra removes the updates and stops the service; onDestroy
 * removes them too.
 */
package com.galbefen.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.IBinder
import android.os.Looper
import com.galbefen.MainActivity
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationServices
import java.util.concurrent.TimeUnit
import location.HmsLocalBinder
import location.HmsLocationCallback
import location.LocationFailureListener
import app.util2.UiHelper

class HmsForegroundOnlyLocationService : Service() {
    private var configurationChange = false
    private val localBinder = HmsLocalBinder<HmsForegroundOnlyLocationService>(this@HmsForegroundOnlyLocationService)
    private lateinit var fusedLocationProviderClient: com.huawei.hms.location.FusedLocationProviderClient
    private lateinit var locationCallback: HmsLocationCallback
    private lateinit var locationRequest: com.huawei.hms.location.LocationRequest
    /**
     * Starts null and is never assigned inside this class.
     */
    var lastLocation: Location? = null

    override fun onCreate() {
        UiHelper.logDebug("ON CREATE HMS FOREGROUND ONLY LOCATION SERVICE")
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // 2. Create location request.
        val mLocationRequest = LocationRequest()
        UiHelper.logDebug("Location Request.")
        // 3. Modify the location request, including the request priority and interval.
        mLocationRequest.apply {
            interval = TimeUnit.SECONDS.toMillis(8)
            fastestInterval = TimeUnit.SECONDS.toMillis(3)
            maxWaitTime = TimeUnit.SECONDS.toMillis(10)
            priority = com.huawei.hms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        locationRequest = mLocationRequest
        locationCallback = HmsLocationCallback(this, 1)
    }

    /**
     * intent is declared non-null here, and the safe call below still yields a Boolean? that is
     * compared with == true.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        UiHelper.logDebug("onStartCommand()")
        val cancelFromNotification = intent?.getBooleanExtra(
            EXTRA_CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION,
            false
        )
        // We were asked to cancel
        if (cancelFromNotification == true) {
            UiHelper.logDebug("unsubscribeToLocationUpdates()")
            try {
                val removeTask =
                    fusedLocationProviderClient.removeLocationUpdates(locationCallback)
                // LocationFailureListener, built with this service, receives the removal task's
                // completion; the stopSelf below does not wait for it.
                removeTask.addOnCompleteListener(LocationFailureListener(this))
            } catch (unlikely: SecurityException) {
                UiHelper.log(
                    "Lost location permissions. Couldn't remove updates. $unlikely"
                )
            }
            // Runs after the removal attempt whether or not it threw, so a cancel request always
            // stops the service.
            stopSelf()
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        UiHelper.logDebug("onBind()")
        // A fresh bind drops any earlier configuration-change mark.
        configurationChange = false
        return localBinder
    }


    override fun onRebind(intent: Intent) {
        UiHelper.logDebug("onRebind()")
        configurationChange = false
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent): Boolean {
        UiHelper.logDebug("onUnbind()")
        // True only when no configuration change has been recorded since the last bind or rebind;
        // this branch only logs.
        if (!configurationChange) {
            UiHelper.logDebug("Start foreground service")
        }

        // Ensures onRebind() is called when a client re-binds.
        return true
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Marks that the next unbind belongs to a configuration change, until a bind or rebind
        // clears it.
        configurationChange = true
    }

    override fun onDestroy() {
        UiHelper.logDebug("onDestroy()")
        try {
            // Uses the same callback instance as the request; a SecurityException is logged rather
            // than thrown.
            fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        } catch (unlikely: SecurityException) {
            UiHelper.log(
                "Lost location permissions. Couldn't remove updates. $unlikely"
            )
        }
    }


    fun subscribeToLocationUpdates() {
        UiHelper.logDebug("subscribeToLocationUpdates()")

        // The service starts itself only when MainActivity.canStartService is true; the location
        // request below is made either way.
        if(MainActivity.canStartService) {
            startService(Intent(applicationContext, HmsForegroundOnlyLocationService::class.java))
            UiHelper.logDebug("subscribeToLocationUpdates() BBB")
        }
        try {
            UiHelper.logDebug("subscribeToLocationUpdates() CCC")
            // Uses the main looper, so callbacks run on the main thread whichever thread calls
            // this method.
            val requestTask =
                fusedLocationProviderClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper()
                )
            // The success listener is empty; only failures reach LocationFailureListener.
            requestTask.addOnSuccessListener { }
            requestTask.addOnFailureListener(LocationFailureListener(this))
            UiHelper.logDebug("subscribeToLocationUpdates() DDD")
        } catch (unlikely: SecurityException) {
            UiHelper.log(
                "Lost location permissions. Couldn't remove updates. $unlikely"
            )
        }


    }



    companion object {
        /**
         * Intent extra key read by onStartCommand; a true value triggers removal of updates and a
         * stop.
         */
        private const val EXTRA_CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION =
            "com.galbefen.extra.CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION"
    }
}
