package com.td.mapwityou_map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Toast;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private static final String TAG = MwyMapView.class.getSimpleName();
	
	private byte[] imageKey;
	
	public int MAXZOOM,MINZOOM,sx2,sy2,selfOffsetY;
	public int zoom; 
	
	boolean showSelfIcon, showGpsIcon;
	public boolean gpson,validGPS,agpsValid,gpsValid,getLocOnce;
	boolean selfOnScreen;
	private GpsStatus hardwareGpsStatusGPS;
	public String gpsProvider, gpsStatus, agpsStatus;
	public Long gpsTime;
	public float gpsAccuracy;
	public long gpsLocationLastTime, allGpsLocationLastTime, agpsLocationLastTime, currentLocationTime;
	public android.location.Location gpsLocation, agpsLocation, currentLocation;
	public double absolutex, absolutey;
	
	double zoomRatio;
	
	private double gpslon, gpslat;
	public double currentlat, currentlon;
	Context context;

	LocationManager locationManagerGPS, locationManagerAGPS;
	LocationListener locationListenerGPS, locationListenerAGPS;
	GpsStatus.Listener statusListenerGPS;

	Bitmap zoomin, zoomout;
	public boolean gpsFixed;
	
	//Line
	private int lineCnt;
	private ArrayList<LineItem[]> lineList;
	private ArrayList<Integer> lineColorList;
	
	private Marker []markerList,markerListOri;
	public int markercnt; //number of markers
	public int tmarkerfocus,routeMode;
	public float rotateAngle, compassRotateAngle;
	int mode; // Show Map(0), Navi Map(1);
	
	Handler handler;
	
	public double findPointLineDist(final double newX,final double newY, final double currentTurnX, final double currentTurnY,final double lastTurnX,final double lastTurnY)
	{
		double ac,bc;
		double ab,dist=-1;
		int nearestPointMode=-1; // 0=nearest to current turn, 1=nearest to last turn, 2=perpendicular to segment, 3=on segment
		
		// With no previous turn (-1), the distance stays -1.
		if(lastTurnY==-1 || lastTurnX==-1)
		{
			//do nothing
		}
		else
		{
			ab = Common.LonLatDistance(currentTurnY-Common.adjlat(), currentTurnX-Common.adjlon(),lastTurnY-Common.adjlat(),lastTurnX-Common.adjlon());
			ac = Common.LonLatDistance(currentTurnY-Common.adjlat(), currentTurnX-Common.adjlon(),newX-Common.adjlon(),newY-Common.adjlat());
			bc = Common.LonLatDistance(lastTurnY-Common.adjlat(), lastTurnX-Common.adjlon(),newY-Common.adjlat(),newX-Common.adjlon());
			
			Double[]angles=get_angles_from_sides(ab,bc,ac);
			if(ac+bc==ab)
			{
				nearestPointMode=3;
				dist=0;
			}
			else if(!(angles[0]<=90 && angles[1]<=90))
			{
				if(ac>bc)
				{
					nearestPointMode=1;
					dist=bc;
				}
				else
				{
					nearestPointMode=0;
					dist=ac;
				}
			}
			else
			{
				nearestPointMode=2;
				// Otherwise the distance is the triangle's height over base ab.
				dist = get_height_from_base_triangle(ab, ac, bc);
			}
		}
		Log.e(TAG,"dist = "+ dist);
		Log.e(TAG,"nearestPointMode = "+ nearestPointMode);
		
		return dist;
	}
	
	/**
	 * Inverse of drawing: offset from the screen center (sx2, sy2 + selfOffsetY), scaled by
	 * zoomRatio, added to the absolute map origin. Example: x = sx2 + 100 with zoomRatio 2 gives
	 * absolutex + 50. Modes other than 0 and 1 return {0, 0}.
	 */
	public double[] screenPosToAbs(final int x, final int y) { // screen position to absolute map coordinates
		double tempX=0,tempY=0;
		float tempScreenX,tempScreenY;
		double tmpDegree;
		if(mode==0)
		{
			tempX=((x-sx2)/zoomRatio)+absolutex;
			tempY=((y-sy2-selfOffsetY)/zoomRatio)+absolutey;
		}
		else if(mode==1)
		{
			if(routeMode==1)
			{
				tempX=((x-sx2)/zoomRatio)+absolutex;
				tempY=((y-sy2-selfOffsetY)/zoomRatio)+absolutey;
			}
			else
			{
				// using trigonometry solve rotation problem
				tmpDegree=rotateAngle;
				if(routeMode==3)
					tmpDegree=compassRotateAngle;
					
				// Rotating by the negative of the map angle undoes the rotation applied when
				// drawing; routeMode 3 uses the compass angle and routeMode 1 is not rotated.
				tempScreenX = (float) transformPointXByAngle(x-sx2, y-sy2-selfOffsetY, Math.toRadians(-tmpDegree));
				tempScreenY = (float) transformPointYByAngle(x-sx2, y-sy2-selfOffsetY, Math.toRadians(-tmpDegree));			
				tempX=(tempScreenX/zoomRatio)+absolutex;
				tempY=(tempScreenY/zoomRatio)+absolutey;
			}
		}
		return new double[]{tempX,tempY};
	}

	private byte[] getImageKey() {
		// Built once and cached; if key generation throws, imageKey stays null, null is returned
		// and the next call tries again.
		if (imageKey == null) {
			try {
				byte [] keyStart = "IMAGE_KEY_SEED_PLACEHOLDER".getBytes();
				KeyGenerator kgen;
				kgen = KeyGenerator.getInstance("AES");
				SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
				sr.setSeed(keyStart);
				kgen.init(256, sr);
				SecretKey skey = kgen.generateKey();
				imageKey = skey.getEncoded();
			} catch (Exception e) {
				// ignore
			}
		}
		return imageKey;
	}


	// Set/Get Functions
	public void setZoomLevel(int z) {
		dozoomingByLevel(z);
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setMapCenter(Location loc) {
		// The stored center includes the adj offsets; getMapCenter subtracts them, so a set
		// followed by a get returns the same location.
		currentlat = loc.getLat() + Common.adjlat();
		currentlon = loc.getLon() + Common.adjlon();
		invalidate();
	}

	public Location getMapCenter() {
		return new Location(currentlat - Common.adjlat(), currentlon - Common.adjlon());
	}
	
	private void zoomin() {
		dozoomin();
	}

	private void zoomout() {
		dozoomout();
	}

	public void toCenterSelf()
			{
		currentlat = gpslat;
		currentlon = gpslon;
	}
	private void calculateMarkerAbs()
	{
		// Absolute positions depend on zoom, so this must run again after every zoom change.
		for (int i = 0; i < markercnt;i++)
		{
			markerList[i].setAbsX(Common.absoluteX(markerList[i].getLoc().getLon(),zoom));
			markerList[i].setAbsY(Common.absoluteY(markerList[i].getLoc().getLat(),zoom));
		}
	}
	
	private void sortMarker()
	{
		Marker [] markerListClone=markerList.clone();
		boolean moved=true;
		if(markerList!=null || markercnt>0)
		{
			// Bubble sort over the first markercnt entries, repeating passes until one makes no
			// swap.
			while(moved)
			{
				moved = false;
				for(int i=0;i<markercnt-1; i++)
				{
					// Descending by latitude, so the first marker is the northernmost and the last
					// the southernmost; showAllMarkerOnMap relies on this order for its latitude
					// bounds.
					if(markerListClone[i].getLoc().getLat()<markerListClone[i+1].getLoc().getLat())
					{
						moved=true;
						Marker tempMarker=markerListClone[i+1];
						markerListClone[i+1]=markerListClone[i];
						markerListClone[i]=tempMarker;
					}
				}
			}
		}
		markerList=markerListClone;	
	}
	
	private void calculateLineAbs()
	{
		for (int i = 0; i < lineCnt; i++)
		{
			for (int j = 0; j < lineList.get(i).length; j++)
			{
				lineList.get(i)[j].setAbsX(Common.absoluteX(lineList.get(i)[j].getLoc().getLon(),zoom));
				lineList.get(i)[j].setAbsY(Common.absoluteY(lineList.get(i)[j].getLoc().getLat(),zoom));
			}
		}
	}

	public void addLine(Location[] locList,int color,int width) {
		// Any existing line is removed first, so only one line is ever shown.
		clearLine();
		Log.e(TAG,"in addLine *************");
		int lineItemCnt = locList.length;
		LineItem[] lineItemList = new LineItem[lineItemCnt];
		for (int i = 0; i < lineItemCnt;i++)
		{
			lineItemList[i] = new LineItem(locList[i],Common.absoluteX(locList[i].getLon(),zoom),
									Common.absoluteY(locList[i].getLat(),zoom));
		}
		lineList.add(lineItemList);
		lineColorList.add(color);
		lineCnt=lineList.size();
		calculateLineAbs();
		invalidate();
	}
	
	public void clearLine() {
		lineColorList.clear();
		lineList.clear();
		lineCnt = 0;
		invalidate();
	}
	
	public void setMarkerListOri(Marker[] list)
	{
		markerListOri=list;
	}

	public void setMarkerList(Marker[] list) {
		markerList = list;
		markercnt = list.length;
		findDistRadio();
		buildMarkers();
		tmarkerfocus = -1;
		invalidate();
	}

	public void clearMarker() {
		int tempCount = markercnt;
		// The count is zeroed before the slots are nulled, so a draw in between sees no markers.
		markercnt = 0;
		tmarkerfocus = -1;
		invalidate();
		invalidate();
		for (int i = 0; i < tempCount; i++) {
			markerList[i] = null;
		}
	}

	public void showAllMarkerOnMap() {
		if (markerList != null && markercnt!=0) {
			// Latitude bounds are taken from the ends of the list, which assumes it is sorted
			// northernmost first; longitude bounds are scanned because that order says nothing
			// about them.
			double maxlat=markerList[0].getLoc().getLat();
			double minlat=markerList[markercnt-1].getLoc().getLat();
			double maxlon=markerList[0].getLoc().getLon();
			double minlon=markerList[0].getLoc().getLon();
			double maxAbsX,maxAbsY,minAbsX,minAbsY;
			double difx,dify;
			double centerLon,centerLat;
			
			for (int i=0;i<markercnt;i++)
				if (maxlon < markerList[i].getLoc().getLon())
					maxlon = markerList[i].getLoc().getLon();
			
			for (int i=0;i<markercnt;i++)
				if (minlon > markerList[i].getLoc().getLon())
					minlon = markerList[i].getLoc().getLon();
			
			centerLon = (maxlon + minlon)/2;
			centerLat = (maxlat + minlat)/2;
			
			int correctZoomLevel = MINZOOM;
			// Tries the closest zoom first and stops at the first level where the marker span,
			// plus 45 px wide and 65 px tall of margin, fits inside the view; if none fits,
			// MINZOOM is kept.
			for (int i = MAXZOOM; i >= MINZOOM; i--) {
				maxAbsX = Common.absoluteX(maxlon, i);
				maxAbsY = Common.absoluteY(maxlat, i);
				minAbsX = Common.absoluteX(minlon, i);
				minAbsY = Common.absoluteY(minlat, i);
				difx = maxAbsX - minAbsX + 45;
				dify = minAbsY - maxAbsY + 65;
				if (difx >= this.getWidth() || dify >= this.getHeight()) {
					// not in this level
				} else {
					correctZoomLevel = i;
					break;
				}
			}

			// Center is set before the zoom, and absolute positions are recomputed after, because
			// they depend on the new zoom.
			setMapCenter(new Location(centerLat, centerLon));
			setZoomLevel(correctZoomLevel);
			calculateMarkerAbs();
			calculateLineAbs();
		} else
			Log.e(TAG, "Marker list is empty");
	}


	public void enableSelfIcon(boolean v) {
		showSelfIcon = v;
		// invalidate is posted to the handler so this can be called off the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	public void enableGpsIcon(boolean v) {
		showGpsIcon = v;
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}


	public void turnOnGps() {
		// A null provider list skips both setup and the dialog; an empty one means location is off
		// and the user is asked to open settings.
		String provider = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		if (provider != null) {
			if (provider.trim().length() > 0) {
				// Setup only runs when the manager or listener is missing, so repeated calls do
				// not register twice.
				if (locationManagerGPS == null || locationListenerGPS == null) {
					if (locationManagerGPS != null && locationListenerGPS != null) {
						locationManagerGPS.removeUpdates(locationListenerGPS);
					}
					if (locationListenerGPS != null)
						locationListenerGPS = null;
					gpsValid = false;
					realGPS();
				}

				if (locationManagerAGPS == null || locationListenerAGPS == null) {
					if (locationManagerAGPS != null && locationListenerAGPS != null) {
						locationManagerAGPS.removeUpdates(locationListenerAGPS);
					}
					if (locationListenerAGPS != null)
						locationListenerAGPS = null;
					agpsValid = false;
					aGPS();
				}

				gpson = true;

				// Without "gps" in the allowed list only the network source can deliver fixes.
				if (provider.toLowerCase().indexOf("gps") == -1) {
					Toast.makeText(context.getApplicationContext(), "No Hardware GPS",
							Toast.LENGTH_LONG).show();
				}

			} else {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

				alertbox.setMessage("Location service disabled. Would you like to enable it now?");
				alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}
				});

				alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}

				});

				alertbox.show();

			}
		}
		invalidate();
	}

	public void turnOffGps() {
		gpson = false;
		validGPS = false;

		if (locationManagerGPS != null && locationListenerGPS != null) {
			locationManagerGPS.removeUpdates(locationListenerGPS);
			if (statusListenerGPS != null)
				locationManagerGPS.removeGpsStatusListener(statusListenerGPS);
			// Nulling these lets the next turnOnGps build fresh listeners.
			locationManagerGPS = null;
			locationListenerGPS = null;
			statusListenerGPS = null;
		}

		if (locationManagerAGPS != null && locationListenerAGPS != null) {
			locationManagerAGPS.removeUpdates(locationListenerAGPS);
			locationManagerAGPS = null;
			locationListenerAGPS = null;
		}
		invalidate();
	}

	public void realGPS() {
		if (locationManagerGPS == null)
			locationManagerGPS = (LocationManager) context.getSystemService(
					Context.LOCATION_SERVICE);
		if (statusListenerGPS == null) {
			statusListenerGPS = new GpsStatus.Listener() {
				public void onGpsStatusChanged(int event) {
					if (locationManagerGPS != null) {
						hardwareGpsStatusGPS = locationManagerGPS.getGpsStatus(null);
						switch (event) {
						case GpsStatus.GPS_EVENT_FIRST_FIX:
							hardwareGpsStatusGPS.getTimeToFirstFix();
							break;
						case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
							int cnt = 0;
							GpsStatus status1 = locationManagerGPS.getGpsStatus(null);
							Iterable<GpsSatellite> sats = status1.getSatellites();
							Iterator<GpsSatellite> satellites = sats.iterator();
							while (satellites.hasNext()) {
								GpsSatellite gpsSatellite = (GpsSatellite) satellites.next();
								if (gpsSatellite.usedInFix()) {
									cnt++;
								}
							}
							// no satellite used in the fix: position is no longer valid
							if (cnt == 0) {
								validGPS = false;
								handler.post(new Runnable() {
									@Override
									public void run() {
										invalidate();
									}
								});
							}
							break;
						}
					}
				}
			};
			locationManagerGPS.addGpsStatusListener(statusListenerGPS);
		}

		if (locationListenerGPS == null) {
			locationListenerGPS = new LocationListener() {
				public void onLocationChanged(android.location.Location location) {
					gpsLocation = location;
					if (isBetterLocation(gpsLocation, currentLocation)) {
						agpsStatus = "AVAILABLE";
						gpsValid = true;
						validGPS = true;
						gpsLocationLastTime = System.currentTimeMillis();
						allGpsLocationLastTime = System.currentTimeMillis();
						gpsAction(location);
					}
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
					if (status == LocationProvider.OUT_OF_SERVICE) {
						gpsStatus = "OUT_OF_SERVICE";
					} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
						gpsStatus = "TEMPORARILY_UNAVAILABLE";
					} else if (status == LocationProvider.AVAILABLE) {
						gpsStatus = "AVAILABLE";
						validGPS = true;
						handler.post(new Runnable() {
							@Override
							public void run() {
								invalidate();
							}
						});
					}
					// Status 0 and 1 are OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE, 2 is
					// AVAILABLE; validGPS is cleared only when both GPS and network are down.
					if (status == 0 || status == 1) {
						gpsValid = false;
						if (!gpsValid && !agpsValid)
							validGPS = false;
					} else if (status == 2) {
						gpsValid = true;
						validGPS = true;
					}
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
					gpsValid = false;
					if (!gpsValid && !agpsValid)
						validGPS = false;
				}

			};
		}
		// Updates at most once per 1000 ms and only after moving at least 5 m.
		locationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5,
				locationListenerGPS);
	}

	public void aGPS() {
		if (locationManagerAGPS == null)
			locationManagerAGPS = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		// Network updates are registered only while that provider is enabled.
		if (locationManagerAGPS.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			if (locationListenerAGPS == null) {
				locationListenerAGPS = new LocationListener() {
					public void onLocationChanged(android.location.Location location) {
						agpsLocation = location;
						// Holds the fix's own time unless the fix is accepted, in which case it is
						// replaced by the wall-clock time.
						agpsLocationLastTime = agpsLocation.getTime();
						// Network fixes are used only while GPS is not valid, so GPS wins whenever
						// both report.
						if (isBetterLocation(agpsLocation, currentLocation) && !gpsValid) {
							agpsLocationLastTime = System.currentTimeMillis();
							allGpsLocationLastTime = System.currentTimeMillis();
							gpsAction(location);
						}
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
						if (status == LocationProvider.OUT_OF_SERVICE) {
							agpsStatus = "OUT_OF_SERVICE";
						} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
							agpsStatus = "TEMPORARILY_UNAVAILABLE";
						} else if (status == LocationProvider.AVAILABLE) {
							agpsStatus = "AVAILABLE";
						}
						if (status == 0 || status == 1) {
							agpsValid = false;
							if (!gpsValid && !agpsValid)
								validGPS = false;
						} else if (status == 2) {
							agpsValid = true;
							validGPS = true;
						}
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
						agpsValid = false;
						if (!gpsValid && !agpsValid)
							validGPS = false;
					}
				};
			}

			try {
				// Register the listener with the Location Manager to receive
				// location updates
				locationManagerAGPS.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 5, locationListenerAGPS);
			} catch (Exception e) {
			}
		}
	}

	private void gpsAction(android.location.Location location) {
 
		if (location!=null)
		{
			Log.e("GpsService", "*************** in gpsAction()");
			gpsFixed = true;
			gpsProvider = location.getProvider();
			gpslat = location.getLatitude();
			gpslon = location.getLongitude();
			gpsAccuracy = location.getAccuracy();
			gpsTime = location.getTime();
			selfOnScreen = true;
			// One-shot request: updates stop after the first fix and the map is centered on it.
			if (getLocOnce)
			{
				getLocOnce = false;
				turnOffGps();
				setMapCenter(new Location(gpslat,gpslon));
			}
		
			currentLocation = location;
			currentLocationTime = System.currentTimeMillis();
				handler.post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
		}
		else
			validGPS = false;
	}
	public Location getGpsLoc() {
		return new Location(gpslat, gpslon);
	}

	/**
	 * 0 means a valid fix, 1 means GPS on and still searching, 2 means GPS off.
	 */
	public int getGpsStatus() {
		if (gpson)
			if (validGPS)
				return 0;
			else
				return 1; // looking
		else
			return 2;
	}

	
}
