/*
 * A long-lived background service that handles the app's location tracking and a periodic
 * map-version check, and talks to the rest of the app only through package-scoped broadcasts.
 * Clients send "et.TO_SERVICE" intents whose int extra "action" asks to start GPS, stop it or get
 * one fix. Replies go out as "et.TO_CLIENT" with "action" 1 for a location, 2 when providers are
 * allowed but GPS is not among them, 3 when no provider is allowed, and 4 when a newer map version
 * was stored. Satellite and network fixes share one set of fields, filtered through
 * isBetterLocation and published by gpsAction.
 */
package com.galbefen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

// for receive broadcast from activities / fragment
// and send broadcast to activities / fragment
public class MyService extends Service {
	
	/**
	 * Age window in milliseconds used by isBetterLocation when comparing fixes from different
	 * providers.
	 */
	public static final int TWO_MINUTES = 120000;
	public static final int reminderDist1 = 300;
	public static final int reminderDist2 = 600;
	private static final String TAG = MyService.class.getSimpleName();
	private MyService.EtServiceReceiver etServiceReceiver;
	
	// #for map update purpose
	final int GET_STATUS = 0;
	final int GET_MAP_LAST_UPDATE = 1;
	long lastCheckUpdateTime = 0;
	long picInfoLastRefreshTime = 0;
	Handler checkUpdateHandler = new Handler();
	/**
	 * Runs on the main looper once at creation and then re-posts itself hourly; the 30-minute
	 * guard lets the first run fetch at once (lastCheckUpdateTime starts at 0) and skips a run if
	 * a fetch happened recently.
	 */
	private Runnable checkUpdateRunnable = new Runnable(){
		@Override
		public void run() {
			Log.e(TAG, "service in checkUpdateRunnable()");
			long timeNow = System.currentTimeMillis();
			if (timeNow - lastCheckUpdateTime > 30 * 60 * 1000) {
				Log.e(TAG, "getStatus in thread");
				getMapLastUpdate();
				lastCheckUpdateTime = timeNow;
			}
			checkUpdateHandler.postDelayed(this, 60 * 60 * 1000);
		}
	};
	public HttpAsync getStatusAsyncTask = null;
	public HttpAsync getMapLastAsyncTask = null;

	
	@Override
	public void onCreate () {
		super.onCreate();
        
		// The null check keeps a second onCreate on the same instance from registering a second
		// receiver, which onDestroy could not unregister.
		if (etServiceReceiver==null) {
			etServiceReceiver = new MyService.EtServiceReceiver();
			registerReceiver(etServiceReceiver, new IntentFilter("et.TO_SERVICE"));
		}
        // post rather than a direct call, so the first check runs after onCreate returns.
        checkUpdateHandler.post(checkUpdateRunnable);
	}
	
	// #for map update
	public void getStatus() {
		// Any request still running is cancelled first, so at most one status request is held in
		// getStatusAsyncTask.
		String url = Main.Companion.getServerUrl() + "getstatus.php";

		killStatusAsyncTask();
		getStatusAsyncTask = new HttpAsync(this, "status.xml", GET_STATUS, null, "get", true, "", "MyService");		
		getStatusAsyncTask.execute(new String[]{url});
	}
	public void killStatusAsyncTask() {
		if (getStatusAsyncTask != null) {
			getStatusAsyncTask.cancel(true);
			getStatusAsyncTask = null;
		}
	}
	public void getMapLastUpdate() {
		String url = Main.Companion.getServerUrl() + "mapversion.php";
		
		killMapLastAsyncTask();
		getMapLastAsyncTask = new HttpAsync(this, "map.xml", GET_MAP_LAST_UPDATE, null, "get", true, "", "MyService");			
		getMapLastAsyncTask.execute(new String[]{url});
	}
	public void killMapLastAsyncTask() {
		if (getMapLastAsyncTask != null) {
			getMapLastAsyncTask.cancel(true);
			getMapLastAsyncTask = null;
		}
	}

    /**
     * Handles a finished request by the action code given to HttpAsync; results that are empty or
     * contain "ERROR:" are ignored.
     */
    public void updateFromAsync(int action, String result, String filePath, Object obj, String params) {
    	if (action == GET_STATUS) {
			if (result.indexOf("ERROR:")==-1 && !result.equals("")) {

			}
    	} else if (action == GET_MAP_LAST_UPDATE) {
			if (result.indexOf("ERROR:")==-1 && !result.equals("")) {
				SharedPreferences settings = getSharedPreferences("td_hktransport", 0);
				SharedPreferences.Editor editor = settings.edit();
				String tmpMapLastUpdate = result;
				// compareTo is lexicographic, so a server value counts as newer only when both
				// strings use the same fixed-width format; an equal or older value leaves
				// preferences untouched and sends nothing.
				String mapLastUpdate = settings.getString("mapLastUpdateStr", "2014-08-18");
				if (tmpMapLastUpdate.compareTo(mapLastUpdate) > 0) {
					editor.putString("mapLastUpdateStr", tmpMapLastUpdate);
					editor.putBoolean("mapUpdateNeeded", true);
					// The flag and new version are committed before the broadcast, so a client
					// reacting to action 4 reads the updated preferences.
					editor.commit();

			        // notify client that a map update is available
			        Intent myIntent = new Intent();
			        myIntent.putExtra("action", 4);
			        myIntent.setAction("et.TO_CLIENT");
			        myIntent.setPackage(getPackageName());
			        sendBroadcast(myIntent);
				}
			}
		}
    }
	
	// geoFence
	public void turnOnGeoFence(){
	}
	public void turnOffGeoFence(){
	}

	/**
	 * Returning null means the service cannot be bound; it is only started, and all traffic goes
	 * through broadcasts.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Stops the hourly check before unregistering, so no pending runnable outlives the
		// service.
		checkUpdateHandler.removeCallbacks(checkUpdateRunnable);
		unregisterReceiver(etServiceReceiver);
		etServiceReceiver = null;
		super.onDestroy();
	}

	public class EtServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			// getInt returns 0 when the key is absent, so an intent without "action" is treated as
			// a request to open GPS.
			int intentAction = extras.getInt("action");

			switch (intentAction) {
			case 0:
				// do gps open
				MyService.this.openGPS();
				break;
			case 1:
				// do gps close
				MyService.this.closeGPS();
				break;
			case 2:
				// one time gps
				if (MyService.this.gpson) {
					Intent myIntent = new Intent();
					myIntent.putExtra("action", 1);
					myIntent.putExtra("gpslat", MyService.this.gpslat);
					myIntent.putExtra("gpslon", MyService.this.gpslon);
					myIntent.setAction("et.TO_CLIENT");
					myIntent.setPackage(MyService.this.getPackageName());
					MyService.this.sendBroadcast(myIntent);
				} else {
					// Otherwise the flag makes gpsAction shut tracking down again right after the
					// first accepted fix.
					MyService.this.getLocOnce = true;
					MyService.this.openGPS();
				}
				break;
			default:
				break;
			}
		}
	}

	// GPS
	LocationManager locationManagerGPS, locationManagerAGPS;
	LocationListener locationListenerGPS, locationListenerAGPS;
	GpsStatus.Listener statusListenerGPS, statusListenerAGPS;
	/**
	 * validGPS is the combined flag: the listeners set it true when either provider becomes usable
	 * and clear it only when both gpsValid and agpsValid are false.
	 */
	public boolean gpson, validGPS;
	boolean getLocOnce = false;
    public Location agpsLocation, gpsLocation, currentLocation;
	public long currentLocationTime;
    public double gpslat = -1;	// init to -1 for checking validity
    public double gpslon = -1;
    public boolean agpsValid = false, gpsValid = false;
    public float gpsAccuracy = 0;
    public String gpsProvider = "";
    public Long gpsTime = 0L;
    public long gpsLocationLastTime = 0L, agpsLocationLastTime = 0L, allGpsLocationLastTime = 0L;
    public String gpsStatus = "", agpsStatus = "";
	public boolean gpsFixed = false;
	boolean updatingGeoFencePoints = false;
	public int nearestStopId = -1;
	public int nearestStopIdOld = -1;

	public void openGPS() {
		// The allowed-providers setting is a comma-separated list; null does nothing at all, an
		// empty list sends action 3 and starts no provider.
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider != null) {
			if (provider.trim().length() > 0 ) {
				// A provider is restarted only when its manager or listener is missing, so
				// repeated open requests do not stack listener registrations.
				if (locationManagerGPS == null || locationListenerGPS == null) {
					if (locationManagerGPS != null && locationListenerGPS != null) {
						locationManagerGPS.removeUpdates(locationListenerGPS);
					}
					if (locationListenerGPS != null) {
						locationListenerGPS = null;
					}
					gpsValid = false;
					realGPS();
				}
				// network
				if (locationManagerAGPS == null || locationListenerAGPS == null) {
					if (locationManagerAGPS != null && locationListenerAGPS != null) {
						locationManagerAGPS.removeUpdates(locationListenerAGPS);
					}
					if (locationListenerAGPS != null) {
						locationListenerAGPS = null;
					}
					agpsValid = false;
					aGPS();
				}
				gpson = true;
				// gps provider not allowed
				if (provider.toLowerCase().indexOf("gps") == -1) {
					Intent myIntent = new Intent();
					myIntent.putExtra("action", 2);
					myIntent.setAction("et.TO_CLIENT");
					myIntent.setPackage(getPackageName());
					sendBroadcast(myIntent);
				}
			} else {
				Intent myIntent = new Intent();
				myIntent.putExtra("action", 3);
				myIntent.setAction("et.TO_CLIENT");
				myIntent.setPackage(getPackageName());
				sendBroadcast(myIntent);
			}
		}
	}
	/**
	 * Managers and listeners are nulled so the next openGPS registers fresh ones.
	 */
	public void closeGPS() {
		gpson = false;
		validGPS = false;
		if (locationManagerGPS != null && locationListenerGPS != null) {
			locationManagerGPS.removeUpdates(locationListenerGPS);
			locationManagerGPS = null;
			locationListenerGPS = null;
		}
		if (locationManagerAGPS != null && locationListenerAGPS != null) {
			locationManagerAGPS.removeUpdates(locationListenerAGPS);
			locationManagerAGPS = null;
			locationListenerAGPS = null;
		}
	}
	public void realGPS() {
		if (locationManagerGPS == null) locationManagerGPS = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		if (locationListenerGPS == null) locationListenerGPS = new LocationListener(){
			public void onLocationChanged(Location location) {
				// Called when a new location is found by the GPS provider.
				boolean better = isBetterLocation(location, currentLocation);
				if (better) {
					gpsStatus = "AVAILABLE";
					gpsValid = true;
					validGPS = true;
					allGpsLocationLastTime = System.currentTimeMillis();
					// gpsAction runs before gpsLocation and gpsLocationLastTime are updated, so
					// inside it they still describe the previous satellite fix, which the speed
					// estimate relies on.
					gpsAction(location);
					gpsLocationLastTime = System.currentTimeMillis();
					gpsLocation = location;
				}
			}                   	
			public void onStatusChanged(String provider, int status, Bundle extras) {
				//status is one of OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE or AVAILABLE.
				if (status == LocationProvider.OUT_OF_SERVICE) gpsStatus = "OUT_OF_SERVICE"; else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) gpsStatus = "TEMPORARILY_UNAVAILABLE"; else if (status == LocationProvider.AVAILABLE) gpsStatus = "AVAILABLE";
				if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
					gpsValid = false;
					if (!gpsValid && !agpsValid) {
						validGPS = false;
					}
				} else if (status == LocationProvider.AVAILABLE) {
					gpsValid = true;
					validGPS = true;
				}
			}

			public void onProviderEnabled(String provider) {
				// Called when the GPS provider is enabled by the user.
			}

			public void onProviderDisabled(String provider) {
				// Called when the GPS provider is disabled by the user.
				gpsValid = false;
				if (!gpsValid && !agpsValid) {
					validGPS = false;
				}
			}
		};
		// Updates are requested at most once per second and only after at least 5 metres of
		// movement.
		locationManagerGPS.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, 5, locationListenerGPS);
	}
	public void aGPS() {		
		//get agps info from network
		if (locationManagerAGPS == null) locationManagerAGPS = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		// When the network provider is disabled, no listener is created and only satellite fixes
		// are used.
		if (locationManagerAGPS.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
			if (locationListenerAGPS == null) locationListenerAGPS = new LocationListener(){
				public void onLocationChanged(Location location) {
					// Called when a new location is found by the network location provider.
					agpsLocation = location;
					// Stored from the fix's own timestamp first and overwritten with wall-clock
					// time only if the fix is accepted.
					agpsLocationLastTime = agpsLocation.getTime();
					boolean better = isBetterLocation(location, currentLocation);
					// Network fixes are published only while no valid satellite signal exists, so
					// satellite fixes take priority.
					if (better && !gpsValid) {
						agpsLocationLastTime = System.currentTimeMillis();
						allGpsLocationLastTime = System.currentTimeMillis();
						gpsAction(location);
					}
				}                   	
				public void onStatusChanged(String provider, int status, Bundle extras) {
					//status is one of OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE or AVAILABLE.
					if (status == LocationProvider.OUT_OF_SERVICE) agpsStatus = "OUT_OF_SERVICE"; else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) agpsStatus = "TEMPORARILY_UNAVAILABLE"; else if (status == LocationProvider.AVAILABLE) agpsStatus = "AVAILABLE";
					if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
						agpsValid = false;
						if (!gpsValid && !agpsValid) {
							validGPS = false;
						}
					} else if (status == LocationProvider.AVAILABLE) {
						agpsValid = true;
						validGPS = true;
					}
				}
	
				public void onProviderEnabled(String provider) {
					// Called when the network provider is enabled by the user.
				}
	
				public void onProviderDisabled(String provider) {
					// Called when the network provider is disabled by the user.
					agpsValid = false;
					if (!gpsValid && !agpsValid) {
						validGPS = false;
					}
				}
			};
			try {
				locationManagerAGPS.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000, 5, locationListenerAGPS);
			} catch (Exception e) {}
		}
	}
	public void gpsAction(Location gLocation) {
		if (gLocation != null) {
			gpsFixed = true;
			gpsProvider = gLocation.getProvider();
			gpslat = gLocation.getLatitude();
			gpslon = gLocation.getLongitude();
			gpsAccuracy = gLocation.getAccuracy();
			gpsTime = gLocation.getTime();
			
			// A one-shot request closes tracking before the broadcast; the fix is still sent and
			// stored.
			if (getLocOnce) {
				getLocOnce = false;
				closeGPS();
			}
    		// send to client
	        Intent myIntent = new Intent();
	        myIntent.putExtra("action", 1);
	        myIntent.putExtra("gpslat", gpslat);
			myIntent.putExtra("gpslon", gpslon);
			myIntent.putExtra("gpsprovider", gLocation.getProvider());
			myIntent.putExtra("gpsAccuracy", gLocation.getAccuracy());
			double gpsSpeed = 0;
			if (gLocation.getProvider().equals("gps")) {
				if (gLocation.hasSpeed()) {
					// Location speed is in metres per second; times 3.6 gives km/h, so 10 m/s
					// becomes 36.
					gpsSpeed = gLocation.getSpeed()*3.6;
				} else if (gpsLocation != null) {
					// brute force
					double timeDiff = (System.currentTimeMillis() - gpsLocationLastTime)/1000.0;
					// Without a reported speed, distance from the previous satellite fix over the
					// elapsed seconds is used, e.g. 50 m in 5 s gives 10 m/s, or 36 km/h.
					if (timeDiff > 0) gpsSpeed = (gLocation.distanceTo(gpsLocation) / timeDiff) * 3.6;
				}
			}
			myIntent.putExtra("gpsSpeed", gpsSpeed);
	        myIntent.setAction("et.TO_CLIENT");
	        myIntent.setPackage(getPackageName());
	        sendBroadcast(myIntent);

    		currentLocation = gLocation;
			currentLocationTime = System.currentTimeMillis();

		} else {
			// A null fix publishes nothing and only clears the combined flag.
			validGPS = false;
		}
	}
	public double gpsCircRadius = 0;	// gps circle radius
	
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean b = false;
	    // With no current fix, any fix wins; fixes from the same provider as the current one are
	    // also always accepted, and only a provider change goes through the time and accuracy
	    // checks.
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        b = true;
	    } else {
	    	b = true;
	    	if (!isSameProvider(location.getProvider(), currentBestLocation.getProvider())) {
		        // Check whether the new location fix is newer or older
		        long timeDelta = location.getTime() - currentBestLocation.getTime();
		        // E.g. a fix 180000 ms newer exceeds the 120000 ms window and wins regardless of
		        // accuracy; one 180000 ms older loses.
		        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		        boolean isNewer = timeDelta > 0;
		        
		        // If it's been more than two minutes since the current location, use the new location
		        // because the user has likely moved
		        if (isSignificantlyNewer) {
		        	b = true;
		        } else if (isSignificantlyOlder) {
		        	// If the new location is more than two minutes older, it must be worse
		        	b = false;
		        } else {
			        // Check whether the new location fix is more or less accurate
			        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			        boolean isLessAccurate = accuracyDelta > 0;
			        boolean isMoreAccurate = accuracyDelta < 0;
			        
			        // If accuracy is better then consider it to be significantly better than the last one
			        if (isMoreAccurate) {
			            b = true;
			        // If the new location is newer and not less accurate, use the new location
			        } else if (isNewer && !isLessAccurate) {
			        	b = true;
			        } else {
			        	b = false;
			        }
		        }
	    	} else {
	    		b = true;
	    	}
	    }
	    
	    return b;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same; null against a non-null provider does not.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}

}
