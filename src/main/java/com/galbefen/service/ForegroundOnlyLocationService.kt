/*
 * Provides a bindable location service on Google Play services: clients bind, get this instance
 * through a LocalBinder, and call subscribeToLocationUpdates, which starts the service and
 * requests updates every 8 s (3 s fastest, batched up to 10 s) into a GmsLocationCallback built
 * with this service and 1. onCreate must run before any other method because it sets the lateinit
 * client, request and callback. A start intent carrying the cancel extra removes the updates and
 * stops the service, and onDestroy removes them as well.
 */
package com.galbefen.service

import app.analytics.AnalyticsTracker
import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import java.util.concurrent.TimeUnit
import location.GmsLocationCallback
import location.LocalBinder
import location.PermissionEvent
import app.util2.UiHelper

class ForegroundOnlyLocationService : Service() {
    /**
     * Holds this service instance; onBind returns this one binder to every client.
     */
    private val localBinder = LocalBinder<ForegroundOnlyLocationService>(this@ForegroundOnlyLocationService)
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var locationCallback: GmsLocationCallback
    private lateinit var locationRequest: LocationRequest
    /**
     * Starts null and is never assigned inside this class.
     */
    var lastLocation: Location? = null

    override fun onCreate() {
        UiHelper.logDebug("ON CREATE GMS FOREGROUND ONLY LOCATION SERVICE")
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // Uses the setter form of LocationRequest; the same 8 s, 3 s and 10 s values appear in the
        // HMS foreground service.
        locationRequest = LocationRequest.create().apply {
            interval = TimeUnit.SECONDS.toMillis(8)
            fastestInterval = TimeUnit.SECONDS.toMillis(3)
            maxWaitTime = TimeUnit.SECONDS.toMillis(10)
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        locationCallback = GmsLocationCallback(this, 1)
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Defaults to true, so below API 34 the cancel check always runs.
        var seenNotification = true
        // On API 34 and above seenNotification is cleared when permission is missing, so the cancel
        // extra below is then ignored. Permission counts as held only when both fine and
        // coarse are granted.
        if(Build.VERSION.SDK_INT >= 34){
            // Each start command on API 34 and above sends exactly one analytics event: NO if
            // either permission is missing, HAVE if both are granted.
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                seenNotification = false
                UiHelper.logDebug("[location service] No permissions")
                AnalyticsTracker.track(AnalyticsTracker.getInstance(), PermissionEvent.NO)
            }else{
                seenNotification = true
                UiHelper.logDebug("[location service] Have permissions")
                AnalyticsTracker.track(AnalyticsTracker.getInstance(), PermissionEvent.HAVE)
            }
        }
        UiHelper.log("[location service] onStartCommand intent: $intent")
        if(seenNotification){
            // A null intent gives a null result here, which the == true test treats the same as
            // false.
            val cancelFromNotification = intent?.getBooleanExtra(
                EXTRA_CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION,
                false
            )
            // We were asked to cancel
            if (cancelFromNotification == true) {
                try {
                    // removeLocationUpdates returns a Task; the stopSelf in its listener runs only
                    // after a successful removal, while the stopSelf below runs immediately either
                    // way.
                    val removeTask = fusedLocationProviderClient.removeLocationUpdates(locationCallback)
                    removeTask.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            stopSelf()
                        }
                    }
                } catch (unlikely: SecurityException) {
                }
                // Reached whether or not the removal threw, so a cancel request always stops the
                // service.
                stopSelf()
                UiHelper.logDebug("[location service] cancelLocationTrackingFromNotification")
            }
        }
        // START_STICKY_COMPATIBILITY lets the system restart the service after it is killed,
        // without promising a fresh onStartCommand call.
        return START_STICKY_COMPATIBILITY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return localBinder
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Ensures onRebind() is called when a client re-binds.
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        // Unregisters the same callback instance used in subscribeToLocationUpdates; unlike there,
        // no SecurityException is caught here.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }


    /**
     * No permission check is made in this method; a SecurityException from the request is caught
     * and dropped instead.
     */
    @SuppressLint("MissingPermission")
    fun subscribeToLocationUpdates() {
        try{
            // Starting itself keeps the service running after clients unbind; an
            // IllegalStateException, as thrown when the app may not start services from the
            // background, is swallowed so the request below still goes out.
            startService(Intent(applicationContext, ForegroundOnlyLocationService::class.java))
        }catch (e: IllegalStateException){
        }

        try {
            // Updates are delivered on the looper of whichever thread calls this method.
            fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.myLooper()
            );
        } catch (unlikely: SecurityException) {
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
