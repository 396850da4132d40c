package com.galbefen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;

import com.galbefen.Common;
import com.galbefen.Main;

public class MyMapView extends View implements GestureDetector.OnGestureListener,
GestureDetector.OnDoubleTapListener {
	
	
	public Stop[] stops;
	public Stop[] upDownStops;
	public MapMarker[] markers;
	public Bitmap markerStart;
	public boolean showingBaseMap;
	public boolean showingMapView;
	public double currentlat;
	public double currentlon;
	public int zoom;
	public int sx;
	public int sx2;
	public int sy;

	public boolean alwaysCenterSelf;
	

	public Bitmap[] imageset;
	public int[][] imagemark;
	int headerTextStartY;
	
	

	Context context;
	public int selfOffsetYValue, selfOffsetY;

	public int tmarkerfocus;
	public int markerfocus;
	public int stopsCount;
	public int upDownStopsCount;
	int odMode;
	double zoomRatio;

	
	public double absolutex;
	public double absolutey;

	public double oLat;
	public double oLon;
	public double dLat;
	public double dLon;
	
	public boolean multiTouchZooming;
	public boolean startMapMoveAnimation;
	public boolean moveToTargetStart;
	public boolean moveToTargetStartCenterSelf;
	public double targetX, targetY, targetLon, targetLat;
	public boolean zooming_in;
	public boolean zooming_out;
	
	String fromView;
	

	
	boolean selfAnimationStarted;
	float selfCircleRadius, selfCircleRadiusLargest;
	boolean showgpseffect, showCenterCircleAnimation;
	float gpsRing1Angle, gpsRing2Angle;
	int gpsRing1Alpha, gpsRing2Alpha;
	
	MapListenerOpenMarkerDetail openMarkerDetailListener;
	Handler handler;

	// =================================================
	// Animation Methods
	// =================================================
	public void moveToAnimation(final boolean showMarkerDetail) {
		// The focused marker is captured now so that, if another marker is focused before this run
		// ends, the loop stops without being posted again and the newer move takes over.
		final int tmpMarkerFocus = markerfocus;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (markerfocus == tmpMarkerFocus) {
					// Each 50 ms tick closes half the remaining distance, e.g. 400 px away gives
					// 200, 100, 50, 25, 12.5, 6.25, so it snaps on the sixth tick.
					absolutex = (absolutex + targetX) / 2;
					absolutey = (absolutey + targetY) / 2;
					currentlat = Common.absoluteY2Lat(absolutey / Common.MAP_TILE_SIZE, zoom);
					currentlon = Common.absoluteX2Lon(absolutex / Common.MAP_TILE_SIZE, zoom);
					// Halving never reaches the target exactly, so once both axes are within 10 px
					// the position snaps to the stored target and its exact lat/lon.
					if (Math.abs(absolutex - targetX) < 10 && Math.abs(absolutey - targetY) < 10) {
						absolutex = targetX;
						absolutey = targetY;
						currentlat = targetLat;
						currentlon = targetLon;
						moveToTargetStart = false;

						
						// Following the user's own position resumes only after arrival; setting it
						// earlier would pull the map away from the target mid-move.
						if (moveToTargetStartCenterSelf) {
							alwaysCenterSelf = true;
							moveToTargetStartCenterSelf = false;
						}
						invalidate();
						
						if(showMarkerDetail)
							if(markers[tmpMarkerFocus].markerType != 10 && markers[tmarkerfocus].markerType != 4)
								showMarkerDetailLayer(markerfocus);
							else
								invalidate();
						

						// A type 4 marker reached from MyMapActivity drops only the temporary
						// focus and keeps markerfocus.
						if (tmpMarkerFocus != -1 && markers[tmpMarkerFocus].getMarkerType() == 4 && fromView.equals("MyMapActivity"))
							tmarkerfocus = -1;
						
						try{
							
							// A type 10 marker clears both focuses once reached, and any exception
							// from this lookup is swallowed so the animation still finishes below.
							if (tmpMarkerFocus != -1 && markers[tmpMarkerFocus].markerType == 10) {
								tmarkerfocus = -1;
								markerfocus = -1;
								
								
							}
						}catch(Exception e){
							
						}
						
						// Cleared only on arrival; while the move runs it stays true, set on every
						// tick.
						startMapMoveAnimation = false;
					} else {
						startMapMoveAnimation = true;
						invalidate();
						handler.postDelayed(this, 50);
					}
				}
			}
		});
	}
	
	public void showMarkerDetailLayer(int selectedMarker){
		if (openMarkerDetailListener != null) {				
			openMarkerDetailListener.onEvent(selectedMarker);
		}
	}

	public void startZoomAnimation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (zooming_in) {
					// Zoom in grows the ratio by 0.2 per tick, 1.0 to 2.0 in five ticks, then
					// steps the zoom level and returns to ratio 1. Rounding to two decimals keeps
					// float drift from skipping the 2.0 stop.
					if (zoomRatio >= 2) {
						zooming_in = false;
						zoom++;
						zoomRatio = 1f;
						// After the level changes, the distance ratio, the marker absolute
						// positions and then the marker views are rebuilt, in that order, since
						// each uses the one before.
						findDistRadio();
						calculateMarkerAbs();
						buildMarkers();
					}
					else {
						zoomRatio = Common.roundDecimals(zoomRatio, "#.##") + 0.2;
					}
					invalidate();
					handler.postDelayed(this, 50);
				} else if (zooming_out) {
					// Zoom out shrinks by 0.1 per tick, 1.0 to 0.5 in five ticks. With neither
					// flag set the runnable is not posted again, which ends the loop.
					if (zoomRatio <= 0.5) {
						zooming_out = false;
						zoom = zoom - 1;
						zoomRatio = 1;
						findDistRadio();
						calculateMarkerAbs();
						buildMarkers();
					} else {
						zoomRatio = Common.roundDecimals(zoomRatio, "#.##") - 0.1;
					}
					invalidate();
					handler.postDelayed(this, 50);
				}
			}
		});
	}

	public void startSelfAnimation() {
		// This guard keeps a second call from starting a parallel loop while one is running.
		if (!selfAnimationStarted) {
			// Integer division: the circle's largest radius is a sixth of sx2 in landscape and a
			// third in portrait.
			float selfCircleRadiusLargestTmp = sx2 / 6;
			if (Main.isPortrait)
				selfCircleRadiusLargestTmp = sx2 / 3;
			selfCircleRadiusLargest = selfCircleRadiusLargestTmp;
			
			selfCircleRadius = selfCircleRadiusLargest;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Hiding the map or any zoom gesture stops the loop. It must be started again,
					// since nothing here reposts it.
					if(showingBaseMap)	
					if (!multiTouchZooming && !zooming_in && !zooming_out
							&& showingMapView)
					{
						selfAnimationStarted = true;
						if (showgpseffect || gpsRing1Alpha > 0 || showCenterCircleAnimation) {
							int step = 0;
							if (showgpseffect) {
								// Ring alpha ramps by 5 per 30 ms tick, 0 to 150 in 30 ticks. Both
								// rings take the step chosen from ring 1's alpha.
								if (gpsRing1Alpha < 150)
									step = 5;
							} else {
								if (gpsRing1Alpha > 0)
									step = -5;
							}

							gpsRing1Alpha += step;
							gpsRing2Alpha += step;

							// The rings turn 3 degrees per tick in opposite directions, kept
							// within 0 to 360.
							float tmpAngle = gpsRing1Angle + 3;
							if (tmpAngle > 360)
								tmpAngle = tmpAngle - 360;
							gpsRing1Angle = tmpAngle;
							tmpAngle = gpsRing2Angle - 3;
							if (tmpAngle < 0)
								tmpAngle = tmpAngle + 360;
							gpsRing2Angle = tmpAngle;
							if (showCenterCircleAnimation)
							{
								double centerStep = 1 * Main.screenAdjust;
								// The centre circle shrinks by screenAdjust per tick and restarts
								// at its largest radius once below zero.
								selfCircleRadius -= centerStep;
								if (selfCircleRadius < 0)
									selfCircleRadius = selfCircleRadiusLargest;
							}

							invalidate();
							handler.postDelayed(this, 30);
						} else {
							
							selfAnimationStarted = false;
							invalidate();
						}
					} else {
						selfAnimationStarted = false;
						invalidate();
					}
				}
			});
		}
	}

	public void moveToD_ani() {
		odMode = 1;
	}

	public void moveToO_ani() {
		odMode = 0;
	}

	/**
	 * Each recycled bitmap is also dropped from the array, and its imagemark[0] entry is reset to
	 * 0. imagemark[0] must be at least as long as imageset.
	 */
	public void clearcache() {
		if (imageset != null) {
			for (int ivalue = 0; ivalue < imageset.length; ivalue++) {
				if (imageset[ivalue] != null) {
					imageset[ivalue].recycle();
					imageset[ivalue] = null;
					imagemark[0][ivalue] = 0;
				}
			}
		}
	}

	public void startChangePivotAnimation(){
		final int stepDist = (int) (10*Main.screenAdjust);
		handler.post(new Runnable(){
			@Override
			public void run(){
				changingPivotStarted = true;
				// Within one step the offset snaps to the target, so it cannot overshoot and swing
				// back and forth around it.
				if(Math.abs(selfOffsetY - selfOffsetYValue) <= stepDist){
					changingPivotStarted = false;
					selfOffsetY = selfOffsetYValue;
					invalidate();
					return;
				}
				if(selfOffsetY < selfOffsetYValue){
					selfOffsetY +=  stepDist;
					invalidate();
					handler.postDelayed(this,10);
					return;
				}
				selfOffsetY -=  stepDist;
				invalidate();
				handler.postDelayed(this,10);
				return;
			}
		});
	}
	
	
	boolean changingPivotStarted;
	
	
	public double requestedNumTile(double rad, double map_tile_size, double
			rotateDegree){
			double t1 = Math.toDegrees(Math.cos(rad / map_tile_size));
			return Math.cos(Math.toRadians(t1 - rotateDegree)) * map_tile_size;
	}
	// =================================================
	// World View Related Methods
	// =================================================
	public void fitHkArea() {

		this.setMapCenter(22.361068, 114.101654);
		this.setZoom(10);

		findDistRadio();
		calculateMarkerAbs();
		buildMarkers();
		invalidate();

	}

	public void fit2Points(double lat1, double lon1, double lat2, double lon2) {
		double x1;
		double y1;
		double x2;
		double y2;
		double dist;
		// If both points fit even at 18, the loop ends with 18. Only the zoom changes here, not
		// the map centre.
		int tmpZoom = 10;

		// largest zoom at which both points still fit below the header
		for (int z = 10; z <= 18; z++) {
			x1 = Common.absoluteX(lon1, z);
			y1 = Common.absoluteY(lat1, z);
			x2 = Common.absoluteX(lon2, z);
			y2 = Common.absoluteY(lat2, z);
			dist = Common.pointsDist(x1, y1, x2, y2);
			if (dist < sy - headerTextStartY) {
				tmpZoom = z;
			} else {
				tmpZoom = z - 1;
				break;
			}
		}
		if (tmpZoom > 18)
			tmpZoom = 18;
		if (tmpZoom < 10)
			tmpZoom = 10;

		this.zoom = tmpZoom;

		findDistRadio();
		calculateMarkerAbs();
		buildMarkers();

		invalidate();
	}

	public void fitRouteLine() {
		
		int rs = upDownStopsCount + stopsCount;
		
		// A latitude of -1 marks an unset origin or destination, which then gets no slot.
		if (oLat != -1)
			rs++;
		if (dLat != -1)
			rs++;
		// Slot order: origin, destination, a from/to pair per route result item, then the stops.
		Stop[] tmpStops = new Stop[rs];
		
		int tmpCnt = 0;
		if (oLat != -1){
			tmpStops[tmpCnt] = new Stop("", "", "", "", oLat, oLon, 0,0,"");
			tmpCnt++;
		}

		if (dLat != -1){
			tmpStops[tmpCnt] = new Stop("", "", "", "", dLat, dLon, 0,0,"");
			tmpCnt++;
		}
					
		int num = ((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems().length;
		for (int i = 0; i < num; i++) {
			
			// for calculating the zoom
			upDownStops[i * 2] = new Stop(((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_NM(), 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(),"0", 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_Y(), 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_X(),0,
					Integer.parseInt(((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_STOP_SEQ()),"");
			tmpStops[tmpCnt] = new Stop("", "", "", "",((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_Y(), 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_X(),0,0,"");
			tmpCnt++;

			
			((MyMapActivity)context).mapView.upDownStops[i * 2 + 1] = new Stop(((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_NM(), 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(),"1", 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_Y(), 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_X(),0,
					Integer.parseInt(((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_STOP_SEQ()),"");
			tmpStops[tmpCnt] = new Stop("", "", "", "", 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_Y(), 
					((MyMapActivity)context).routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_X(),0, 0,"");
			tmpCnt++;
		}
		for(int i=0;i<stopsCount;i++){
			tmpStops[tmpCnt+i] = stops[i];
		}

		// The negative y adjustment takes two marker heights off the allowed height, leaving room
		// for the start marker image.
		fitRoute(tmpStops, 0,-markerStart.getHeight()*2,0,0);

	}

	public void fitRoute(Stop[] inputStops) {
		fitRoute(inputStops,0,0,0,0);
	}
	
	public void fitRoute(Stop[] inputStops, int xAdjust, int yAdjust, int xOffset, int yOffset) {
		double maxX = -999;
		double minX = 999;
		double maxY = -999;
		double minY = 999;
		double turnlon = 0;
		double turnlat = 0;
		int i = 0;

		// Reading stops at the first null, so unused slots at the end are ignored. With no stops
		// the bounds stay at the ±999 starting values.
		while (i < inputStops.length) {
			if (inputStops[i] == null)
				break;
			turnlon = inputStops[i].getLon();
			turnlat = inputStops[i].getLat();
			if (turnlon > maxX)
				maxX = turnlon;
			if (turnlon < minX)
				minX = turnlon;
			if (turnlat > maxY)
				maxY = turnlat;
			if (turnlat < minY)
				minY = turnlat;

			i++;
		}

		double maxLon, minLon, maxLat, minLat;
		maxLon = maxX;
		minLon = minX;
		maxLat = maxY;
		minLat = minY;

		double tmpTargetTileX, tmpTargetX;
		double tmpTargetTileY, tmpTargetY;
		double tmpTargetLon,tmpTargetLat;

		if(!Main.isPortrait){
			int tmpZoom = 10;
			// In landscape the loop stops before 18, so the highest zoom reached here is 17. In
			// portrait it goes up to 18.
			for (int z = 10; z < 18; z++) {
				minX = Common.absoluteX(minLon, z);
				maxX = Common.absoluteX(maxLon, z);
				maxY = Common.absoluteX(maxLat, z);
				minY = Common.absoluteX(minLat, z);
	
				if (((maxX - minX) < (sx - (50 * Main.screenAdjust) - ((MyMapActivity)context).leftLayerWidth + (int)xAdjust))
						&& ((maxY - minY) < (getHeight() + headerTextStartY - (50 * Main.screenAdjust) + (int)yAdjust))){
					tmpZoom = z;
				}
				else {
					tmpZoom = z - 1;
					break;
				}
			}
	
			zoom = tmpZoom;
			if(zoom < 10) zoom = 10;

			tmpTargetLon = (maxLon+minLon)/2;
			// The centre moves left by half the left layer's width, centring the route in the part
			// of the map that layer leaves uncovered.
			tmpTargetX = Common.absoluteX(tmpTargetLon,zoom) - ((MyMapActivity)context).leftLayerWidth / 2;
			tmpTargetTileX = tmpTargetX / Common.MAP_TILE_SIZE;
			tmpTargetLon = Common.absoluteX2Lon(tmpTargetTileX, zoom);
			
			tmpTargetLat = (maxLat+minLat)/2;
			tmpTargetY = Common.absoluteY(tmpTargetLat,zoom) + yOffset / 2 ;
			tmpTargetTileY = tmpTargetY / Common.MAP_TILE_SIZE;
			tmpTargetLat = Common.absoluteY2Lat(tmpTargetTileY, zoom);
			
			this.setMapCenter(tmpTargetLat, tmpTargetLon);
		}
		else{
			int tmpZoom = 10;
			for (int z = 10; z <= 18; z++) {
				minX = Common.absoluteX(minLon, z);
				maxX = Common.absoluteX(maxLon, z);
				maxY = Common.absoluteX(maxLat, z);
				minY = Common.absoluteX(minLat, z);
	
				if (((maxX - minX) < (sx - (90 * Main.screenAdjust) + (int)xAdjust))
						&& ((maxY - minY) < (getHeight() + headerTextStartY - (90 * Main.screenAdjust) + (int)yAdjust))){
					tmpZoom = z;
				}
				else {
					tmpZoom = z - 1;
					break;
				}
			}
	
			zoom = tmpZoom;
			if(zoom < 10) zoom = 10;
	
			tmpTargetLon = (maxLon+minLon)/2;
			tmpTargetX = Common.absoluteX(tmpTargetLon,zoom) + xOffset / 2;
			tmpTargetTileX = tmpTargetX / Common.MAP_TILE_SIZE;
			tmpTargetLon = Common.absoluteX2Lon(tmpTargetTileX, zoom);
			
			tmpTargetLat = (maxLat+minLat)/2;
			tmpTargetY = Common.absoluteY(tmpTargetLat,zoom) + yOffset / 2 ;
			tmpTargetTileY = tmpTargetY / Common.MAP_TILE_SIZE;
			tmpTargetLat = Common.absoluteY2Lat(tmpTargetTileY, zoom);
			
			this.setMapCenter(tmpTargetLat, tmpTargetLon);
		}
		
		buildMarkers();

	}

}
