/*
 * Runs a foreground service that tracks the device location through Google Play services. The
 * first start command connects a GoogleApiClient, and once it connects, onConnected builds the
 * LocationRequest that findFusedLocation later hands to the fused provider. A handler loop started
 * in onCreate ticks every five seconds while the stored flag "isLocationService" is "Y", and asks
 * for fused updates whenever no fix has arrived for more than 33 seconds. Each delivered fix
 * resets that timer, is logged and shown as a toast, and goes to onAccurateLocation when accurate
 * enough. onDestroy clears the flag, the loop and the updates, then disconnects the client.
 */
package com.galbefen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set on the first onStartCommand so later start commands, which the system may send many
     * times, do not build and connect a second GoogleApiClient.
     */
    private boolean trackingStarted = false;
    /**
     * Notification id for startForeground; it grows by one on every start command, so the first
     * call uses 1, the next 2, and so on.
     */
    int notificationCounter = 1;
    /**
     * Preferred update interval of 30,000 ms for the location request.
     */
    final long updateInterval = (20+10)*1000;
    /**
     * 5,000 ms serves both as the fastest accepted update interval and as the period of the
     * polling loop; adding 28,000 to it gives the 33,000 ms staleness limit.
     */
    final long fastestInterval = 5*1000;
    private static int notificationId = 1;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Handler handler;
    /**
     * Receives fused-provider batches and forwards only the newest location, so fused fixes and
     * LocationListener fixes share one handling path in onLocationChanged.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            onLocationChanged(locationResult.getLastLocation());
        }
    };
    /**
     * Starts at construction time, so the first staleness check counts from service creation. With
     * ticks at 5 s, 10 s and so on, 35 s is the first tick past 33 s and the first one to request
     * updates.
     */
    long lastLocationTime = System.currentTimeMillis();

    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The loop reschedules itself only while this flag reads "Y", and onDestroy sets it to
        // "N".
        AppUtils.storeValue(getApplicationContext(), "isLocationService", "Y");

        // Poll while the service runs and ask for a fused location when none arrived for a while
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.logDebug("LocationService", ">>> In loop");
                // For example, if the last fix came 34,000 ms ago, 34,000 > 5,000 + 28,000 is true
                // and a fused request is made. At 30,000 ms the loop just waits for the next tick.
                if (System.currentTimeMillis() - lastLocationTime > (fastestInterval+28000)) {
                    AppUtils.logDebug("LocationService", ">>> In loop - findFusedLoc()");
                    findFusedLocation();
                }

                // Reposting from inside run keeps the loop at one pending callback at a time. Once
                // the flag is no longer "Y" the chain ends.
                if (AppUtils.getStoredValue(getApplicationContext(), "isLocationService", "").equals("Y")) {
                    handler.postDelayed(this, fastestInterval);
                }
            }
        }, fastestInterval);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!trackingStarted) {
            trackingStarted = true;
            startTracking();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId ="";
        // Notification channels exist only from Android O on. On older versions NotificationCompat
        // ignores the empty channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel(notificationManager);
        }

        Notification notification = new NotificationCompat.Builder(this,channelId)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle("Using HKeM")
                .build();
        // Promotes the service to the foreground with an ongoing, minimum-priority notification on
        // every start command.
        startForeground(notificationCounter, notification);
        notificationCounter++;
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service receives onStartCommand again, and this method never reads the intent.
        return START_STICKY;
    }

    private String createChannel(NotificationManager notificationManager){
        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";
        // The channel is built with high importance and then lowered to none before it is
        // registered. The registered channel therefore has importance none, and its notifications
        // stay silent and hidden.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    private void startTracking(){
        Log.e("LocationService", "startTracking");
        apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).build();
        if (!apiClient.isConnected() || !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        Log.e("LocationService", "onDestroy ");
        AppUtils.storeValue(getApplicationContext(), "isLocationService", "N");
        // Passing null removes every pending runnable on this handler, which stops the polling
        // loop even if a tick is queued.
        handler.removeCallbacksAndMessages(null);
        // Unregisters the same callback object that findFusedLocation registered, so no more fused
        // batches arrive after destruction.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        stopTracking();
        super.onDestroy();
    }

    //location listener---------------------------------------
    @Override
    public void onLocationChanged(Location location) {
        // A location result can carry no last location, and nothing is recorded in that case.
        if (location == null) return;
        // Resetting the timestamp here is what keeps the polling loop from issuing another fused
        // request while fixes keep arriving.
        lastLocationTime = System.currentTimeMillis();

        // Accuracy is an estimated radius in metres. Fixes at 500 or above are still logged and
        // toasted but are not passed on.
        Log.e("LocationService", "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());
        Toast.makeText(this, "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy(),Toast.LENGTH_LONG).show();

        // this will only be called when new location data is obtained with required accuracy.
        if (location.getAccuracy() < 500) onAccurateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("LocationService", "onStatusChanged: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e("LocationService", "onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e("LocationService", "onProviderDisabled: " + provider);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    // Hook for accurate locations; does nothing here.
    protected void onAccurateLocation(final Location location){
    }

    /**
     * Disconnects only a client that exists and is connected, so calling this before startTracking
     * or after a failed connection does nothing.
     */
    private void stopTracking() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d("LocationService", "onConnected");
        // The request is created only after the client connects. Connecting does not start
        // updates; those begin when the polling loop calls findFusedLocation.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("LocationService", "onConnectionFailed");
        // stopSelf leads to onDestroy, which also clears the flag and the polling loop.
        stopTracking();
        stopSelf();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("LocationService", "GoogleApiClient connection has been suspended.");
    }

    private void findFusedLocation() {
        try {
            // Looper.myLooper is the main looper here because the polling runnable runs on the
            // handler created in onCreate, so callback results arrive on the main thread.
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

        } catch (SecurityException ex) {
            // The SecurityException comes from a missing location permission. It is only logged,
            // and the next stale tick tries again.
            Log.e("LocationService", "Go into settings and find Gps Tracker app and enable Location.");
        }
    }
}
