package com.galbefen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

import com.galbefen.Common;

public class MyMapView extends View  implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{

	private static final String TAG = MyMapView.class.getSimpleName();

	
	double zoomRatio;
	public int zoom;
	public double currentlon;
	public double currentlat;

	public boolean zooming_out;
	public boolean zooming_in;

	public double realLon;
	public double realLat;
	
	public float realZoom;
	public MapMarker[] markers;
	public int markercnt;

	public RouteTrackPoints [] routeTrackPointsArray;
	public double navigationCurrentLineOffset;
	float markerRatio;
	float cctvMarkerRatio;
	
	public double targetLon;
	public double targetLat;
	public double targetX;
	public double targetY;
	
	public double gpslon;
	public double gpslat;
	boolean showgpseffect;
	
	Handler handler;
	public double distRatio;
	public int scaleRulerDisplayDist;
	public int scaleRulerWidth;


	
	Context context;
	
	Bitmap lpg, lpgSrc;
	Bitmap onStreetPark, onStreetParkSrc;
	Bitmap oilStation, oilStationSrc;
	Bitmap cctv, cctvSrc;
	Bitmap smpMarker, smpMarkerSrc;
	Bitmap markerJourneyTimeLocation, markerJourneyTimeLocationSrc;
	Bitmap stopMarker, stopMarkerSrc;
	Bitmap turnPoint, turnPointSrc;
	Bitmap turnPoint1, turnPoint1Src;
	Bitmap turnPoint2, turnPoint2Src;
	Bitmap turnPoint3, turnPoint3Src;
	public int turnPointWidth;
	public int turnPointHeight;	

	
	/**
	 * Clamps to 10 to 18 and, unlike setZoom, recomputes the scale ruler, marker bitmaps and
	 * marker positions.
	 */
	public void dozoomingByLevel(int viewZoom) {
		if (viewZoom > 18) {
			zoom = 18;
		} else if (viewZoom < 10) {
			zoom = 10;
		} else {
			zoom = viewZoom;
		}
			findDistRadio();
			invalidate();



	}
	
	
	/**
	 * Only sets the direction flag and starts the animation. Nothing happens when zoom is already
	 * 18 (10 for dozoomout).
	 */
	public void dozoomin(){
		if(zoom < 18){
			zooming_in = true;
			startZoomAnimation();
		}
	}
	
	public void dozoomout(){
		if(zoom > 10){
			zooming_out = true;
			startZoomAnimation();
		}
	}

	/**
	 * find the distance ratio of the distance of 0.5 logic units and the distance on map
	 */
	public void findDistRadio(){
		double tmplon = 114.44;
		double tmplat = 22.22;
		double tempposx = Common.absoluteX(tmplon, zoom);
		double tempposx2 = Common.absoluteX(tmplon + 0.5, zoom);
		
		distRatio = Common.calculateDistance(tmplon,tmplat,tmplon + 0.5, tmplat);

		
		scaleRulerWidth  = 0;
		scaleRulerDisplayDist = 0;
		
		if(zoom == 18){
			scaleRulerDisplayDist = 50;
		}else if(zoom == 17){
			scaleRulerDisplayDist = 100;
		}else if(zoom == 16){
			scaleRulerDisplayDist = 200;
		}else if(zoom == 15){
			scaleRulerDisplayDist = 200;
		}else if(zoom == 14){
			scaleRulerDisplayDist = 500;
		}else if(zoom == 13){
			scaleRulerDisplayDist = 1000;
		}else if(zoom == 12){
			scaleRulerDisplayDist = 2000;
		}else if(zoom == 11){
			scaleRulerDisplayDist = 2000;
		}else if(zoom == 10){
			scaleRulerDisplayDist = 5000;
		}
		
		// distRatio is the ground distance of 0.5 degrees of longitude at lat 22.22, and tempposx2
		// - tempposx is the map width of the same span. The width therefore scales that span to
		// scaleRulerDisplayDist, in the unit calculateDistance returns. A zoom outside 10 to 18
		// leaves both the distance and the width at 0.
		scaleRulerWidth  = (int) (Math.abs (tempposx2  - tempposx )*(scaleRulerDisplayDist)/distRatio);
		Log.e(TAG, ">>>>>>>>>>>>> zoom = " + zoom +", "+scaleRulerWidth);
		
		// Markers scale linearly with zoom and never go below half size: zoom 18 gives 1.0, zoom
		// 14 gives 5/9, and zoom 13 gives 4/9, which is raised to 0.5.
		markerRatio = (float) (zoom-9)/(float)9;	
		if (markerRatio <= 0.5)
		{
			markerRatio = 0.5f;			
		}
		
		cctvMarkerRatio = markerRatio;
		
		 // Each scaled bitmap is rebuilt from its Src copy, so repeated zoom changes do not
		 // compound the scaling. Turn point images are cut to turnPointWidth by turnPointHeight
		 // before scaling.
		 Matrix matrix = new Matrix();
		 matrix.postScale(markerRatio, markerRatio);	
		 turnPoint = Bitmap.createBitmap(turnPointSrc, 0, 0,
		 turnPointWidth, turnPointHeight,
		 matrix, true);
		 turnPoint1 = Bitmap.createBitmap(turnPoint1Src, 0, 0,
		 turnPointWidth, turnPointHeight,
		 matrix, true);
		 turnPoint2 = Bitmap.createBitmap(turnPoint2Src, 0, 0,
		 turnPointWidth, turnPointHeight,
		 matrix, true);
		 turnPoint3 = Bitmap.createBitmap(turnPoint3Src, 0, 0,
		 turnPointWidth, turnPointHeight,
		 matrix, true);
		 oilStation = Bitmap.createBitmap(oilStationSrc, 0, 0,
		 oilStationSrc.getWidth(), oilStationSrc.getHeight(),
		 matrix, true);
		 lpg = Bitmap.createBitmap(lpgSrc, 0, 0,
		 lpgSrc.getWidth(), lpgSrc.getHeight(),
		 matrix, true);		 
			onStreetPark = Bitmap.createBitmap(onStreetParkSrc, 0, 0,
					onStreetParkSrc.getWidth(), onStreetParkSrc.getHeight(),
					matrix, true);
			
			 smpMarker = Bitmap.createBitmap(smpMarkerSrc, 0, 0,
					 smpMarkerSrc.getWidth(), smpMarkerSrc.getHeight(),
					 matrix, true);
			 markerJourneyTimeLocation = Bitmap.createBitmap(markerJourneyTimeLocationSrc, 0, 0,
					 markerJourneyTimeLocationSrc.getWidth(), markerJourneyTimeLocationSrc.getHeight(),
					 matrix, true);			 
			 stopMarker = Bitmap.createBitmap(stopMarkerSrc, 0, 0,
					 stopMarkerSrc.getWidth(), stopMarkerSrc.getHeight(),
					 matrix, true);					 
			 
			 Matrix matrix1 = new Matrix();
			 matrix1.postScale(cctvMarkerRatio, cctvMarkerRatio);	
			cctv = Bitmap.createBitmap( cctvSrc, 0, 0,
					 cctvSrc.getWidth(), cctvSrc.getHeight(),
					 matrix1, true);
		
		// Must run after turnPoint is rescaled, because type 4 markers center their draw offset
		// and click box on its new size. Every marker's absolute position is recomputed for the
		// new zoom.
		for(int i=0; i<markercnt; i++){
			markers[i].setAbsX(Common.absoluteX(markers[i].getLon(), zoom));
			markers[i].setAbsY(Common.absoluteY(markers[i].getLat(), zoom));
			if(markers[i].markerType == 4){
				markers[i].setxOffset(-turnPoint.getWidth() / 2);
				markers[i].setyOffset(-turnPoint.getHeight() / 2);
				markers[i].setClickTopLeftX(-turnPoint.getWidth() / 2);
				markers[i].setClickTopLeftY(-turnPoint.getHeight() / 2);
				markers[i].setClickBottomRightX(turnPoint.getWidth() / 2);
				markers[i].setClickBottomRightY(turnPoint.getHeight() / 2);
			}
		}
	}

	/**
	 * 
	 * @param tmpposlat: actual  lat of gps loc
	 * @param tmpposlon: actual  lon of gps loc
	 * @param accuracy: accuracy of the estimated loc
	 * @return true if the location lies within the supported area
	 */
	public synchronized boolean setGPSLoc(double tmpposlat,double tmpposlon, float accuracy){
		boolean withinDistRange = true;
		// (-1, -1) means no fix: nothing is updated and false is returned.
		if(tmpposlat == -1 && tmpposlon == -1){
			withinDistRange = false;
		}else{
			double testgpslon2 = tmpposlon;
			double testgpslat2 = tmpposlat;

			// outside the supported area, fall back to the current map center
			if( testgpslon2 < 113.835271 || testgpslon2 > 114.449572 || testgpslat2 >22.563724 || testgpslat2 < 22.149628){
				testgpslat2 = currentlat;
				testgpslon2 = currentlon;
				withinDistRange = false;
			}
			// A fix outside the box still moves the map, but to the current center, and returns
			// false.
			gpslat = testgpslat2;
			gpslon = testgpslon2;
			
			
			// The target values include the adjlon/adjlat offset. The posted callbacks subtract it
			// again, so the activity receives the unshifted position.
			targetX = Common.absoluteX(gpslon + Common.adjlon(), zoom);
			targetY = Common.absoluteY(gpslat + Common.adjlat(), zoom);
			targetLon =gpslon + Common.adjlon();
			targetLat = gpslat + Common.adjlat();
			
			realLat = testgpslat2;
			realLon = testgpslon2;

			// if nearby mode
			handler.post(new Runnable(){

				@Override
				public void run() {
					// Runs on the handler's thread; context must be a MyMapActivity.
					moveToAnimation(false);
					if(((MyMapActivity)context).mapMode.equals("nearBy")){
						((MyMapActivity)context).getNearbyRoutes(targetLon - Common.adjlon(),targetLat - Common.adjlat());
						((MyMapActivity)context).getPoiByLoc(true, targetLat - Common.adjlat(),targetLon - Common.adjlon(), "irnText");
					}
					
					if(showgpseffect){
						((MyMapActivity)context).getPoiByLoc(true, targetLat - Common.adjlat(),targetLon - Common.adjlon(), "irnText");
					}
					
				}});

			invalidate();
		}
		return withinDistRange;
	}

	/**
	 * Matches (lat, lon) against routeTrackPointsArray[0] only, so that entry must be set. Track
	 * points are shifted by adjlat/adjlon before comparing. Returns {closest lat, closest lon,
	 * distance to route, total route length, distance travelled to the match, segment end index,
	 * remaining length of the matched segment}. Also sets navigationCurrentLineOffset. With fewer
	 * than two track points the distance stays -1 and the offset is left unchanged.
	 */
	public double[] findClosestPoint(double lat, double lon){
		double closestLine_lat = -1;
		double closestLine_lon = -1;
		double dist2roadAtCloestDistPoint = -1;
		int navigationIndex = 0;
		double posx = Common.absoluteX(lon, zoom);
		double posy = Common.absoluteY(lat, zoom);
		double distFinishedCount = 0;
		double distFinished = 0;
		double lastTurningPointX = -1;
		double lastTurningPointY = -1;
		double matchedLinedistToSegmentEnd = -1;
		int nearestPointMode = 0;  // 0 for prev turn point line, 1 for next turn point line, 2 for intersect line, 3 off road 
		for(int j=0; j<routeTrackPointsArray[0].getCount();j++){
			double currentTurningPointY = Common.absoluteY(routeTrackPointsArray[0].getTrackPointArray()[j][1]- Common.adjlat(), zoom);
			double currentTurningPointX = Common.absoluteX(routeTrackPointsArray[0].getTrackPointArray()[j][0]- Common.adjlon(), zoom);
			if(lastTurningPointY != -1 && lastTurningPointX != -1){ // check all line sagment 
				double a=Common.LonLatDistance(routeTrackPointsArray[0].getTrackPointArray()[j][1]-Common.adjlat(), routeTrackPointsArray[0].getTrackPointArray()[j][0]-Common.adjlon(), routeTrackPointsArray[0].getTrackPointArray()[j-1][1]-Common.adjlat(), routeTrackPointsArray[0].getTrackPointArray()[j-1][0]-Common.adjlon());
				double b=Common.LonLatDistance(routeTrackPointsArray[0].getTrackPointArray()[j-1][1]-Common.adjlat(), routeTrackPointsArray[0].getTrackPointArray()[j-1][0]-Common.adjlon(), lat, lon);
	            double c=Common.LonLatDistance(routeTrackPointsArray[0].getTrackPointArray()[j][1]-Common.adjlat(), routeTrackPointsArray[0].getTrackPointArray()[j][0]-Common.adjlon(), lat, lon);
	            Double[] angles = get_angles_from_sides(a,c,b);
	            double dist2roadAtCloestDistPointTmp;
	            // A degenerate triangle (b + c == a) or NaN angles falls back to the nearer
	            // endpoint distance with mode 3, which keeps the raw point instead of snapping it
	            // to the route.
	            if(b+c==a || Double.isNaN(angles[0]) || Double.isNaN(angles[1])) {
	                if(b>c){
	                	dist2roadAtCloestDistPointTmp=c;
	                }else{
	                	dist2roadAtCloestDistPointTmp=b;
	                }
	                nearestPointMode = 3;
	            }else{
	            	// An obtuse angle at either end puts the perpendicular outside the segment, so
	            	// the nearer endpoint is closest: the end point when b > c (mode 1), otherwise
	            	// the start point (mode 0).
	            	if (angles[0] > 90 || angles[1] > 90) {
		                if(b>c){
		                	//move onto the next turning point
		                	nearestPointMode = 1;
		                	dist2roadAtCloestDistPointTmp=c;
		                }else{
		                	nearestPointMode = 0;
		                	dist2roadAtCloestDistPointTmp=b;
		                }
		                
		            }else{
		            	// both base angles are acute, so the perpendicular meets the segment
		            	nearestPointMode = 2;
		            	dist2roadAtCloestDistPointTmp = get_height_from_base_triangle(a,b,c);
		            }
	            }
	            
	            // Keeps the segment with the smallest distance. On an exact tie, a mode 3 match
	            // replaces the earlier one. navigationIndex is the index j of the matched
	            // segment's end point.
	            if(dist2roadAtCloestDistPointTmp < dist2roadAtCloestDistPoint || dist2roadAtCloestDistPoint == -1 || (dist2roadAtCloestDistPointTmp == dist2roadAtCloestDistPoint && nearestPointMode == 3)){
	            	dist2roadAtCloestDistPoint = dist2roadAtCloestDistPointTmp;
	            	navigationIndex = j;
	            	if(nearestPointMode == 0){
	            		closestLine_lat = routeTrackPointsArray[0].getTrackPointArray()[j-1][1]-Common.adjlat();
		            	closestLine_lon = routeTrackPointsArray[0].getTrackPointArray()[j-1][0]-Common.adjlon();
		            	distFinished = distFinishedCount + 0;
		            	navigationCurrentLineOffset = 0;
		            	matchedLinedistToSegmentEnd = 0;
	            	}else if(nearestPointMode == 1){
	            		closestLine_lat = routeTrackPointsArray[0].getTrackPointArray()[j][1]-Common.adjlat();
		            	closestLine_lon = routeTrackPointsArray[0].getTrackPointArray()[j][0]-Common.adjlon();
		            	distFinished = distFinishedCount + a;
		            	navigationCurrentLineOffset = dist2roadAtCloestDistPointTmp;
		            	matchedLinedistToSegmentEnd = a;
	            	}else if(nearestPointMode == 2){
	    	          // project the point onto the segment in map coordinates
	    	          double k2 = ((currentTurningPointY- lastTurningPointY) * (posx - lastTurningPointX) - (currentTurningPointX -lastTurningPointX) * (posy - lastTurningPointY)) /
	    	          ((         Math.pow(currentTurningPointY- lastTurningPointY,2        )) + (         Math.pow(currentTurningPointX-lastTurningPointX,2        ))          );

	    	          
	    	          // k2 is the signed perpendicular offset divided by the squared segment
	    	          // length, so stepping along the normal (-dy, dx) by k2 lands on the foot of
	    	          // the perpendicular. Example: segment (0,0)-(10,0), point (4,3): k2 = (0*4 -
	    	          // 10*3)/100 = -0.3, x4 = 4, y4 = 3 + 10*(-0.3) = 0, giving (4,0).
	    	          double x4 = posx-(currentTurningPointY- lastTurningPointY) *k2;
	    	          double y4 = posy+(currentTurningPointX- lastTurningPointX) *k2;
	    	          
	    	          closestLine_lon = Common.absoluteX2Lon(x4/Common.MAP_TILE_SIZE,zoom);
	    	          closestLine_lat =  Common.absoluteY2Lat(y4/Common.MAP_TILE_SIZE,zoom);
	    	  		
	    	  		double segmentlength = Common.LonLatDistance(routeTrackPointsArray[0].getTrackPointArray()[j][1],routeTrackPointsArray[0].getTrackPointArray()[j][0], routeTrackPointsArray[0].getTrackPointArray()[j-1][1], routeTrackPointsArray[0].getTrackPointArray()[j-1][0]);
	                	navigationCurrentLineOffset = Common.LonLatDistance(closestLine_lat,closestLine_lon, routeTrackPointsArray[0].getTrackPointArray()[j-1][1]-Common.adjlat(), routeTrackPointsArray[0].getTrackPointArray()[j-1][0]-Common.adjlon());
	                	distFinished = distFinishedCount + navigationCurrentLineOffset;
	                	matchedLinedistToSegmentEnd = segmentlength - navigationCurrentLineOffset;
	
	                }else if(nearestPointMode == 3){
	                	closestLine_lat = lat;
			        	closestLine_lon = lon;
   		        		// calculateDistance takes (lon, lat, lon, lat) while LonLatDistance takes
   		        		// (lat, lon, lat, lon). The track array stores lon at [0] and lat at [1].
   		        		double segmentlength = Common.calculateDistance(routeTrackPointsArray[0].getTrackPointArray()[j][0],routeTrackPointsArray[0].getTrackPointArray()[j][1],routeTrackPointsArray[0].getTrackPointArray()[j-1][0],routeTrackPointsArray[0].getTrackPointArray()[j-1][1]);
		        		distFinished = distFinishedCount + dist2roadAtCloestDistPointTmp;
			        	navigationCurrentLineOffset = dist2roadAtCloestDistPointTmp;
		            	matchedLinedistToSegmentEnd = segmentlength - dist2roadAtCloestDistPointTmp;
	                }
	            	
	            }
	            	
	           
	            // Added after the match check, so distFinished counts only the segments before j.
	            // After the loop this holds the full route length.
	            if(j > 0){
	            	distFinishedCount = distFinishedCount + Common.LonLatDistance(routeTrackPointsArray[0].getTrackPointArray()[j][1],routeTrackPointsArray[0].getTrackPointArray()[j][0],routeTrackPointsArray[0].getTrackPointArray()[j-1][1],routeTrackPointsArray[0].getTrackPointArray()[j-1][0]);
	            }
			}
			lastTurningPointY = currentTurningPointY;
			lastTurningPointX = currentTurningPointX;
		}

		return new double[]{closestLine_lat, closestLine_lon, dist2roadAtCloestDistPoint, distFinishedCount, distFinished,navigationIndex,matchedLinedistToSegmentEnd};
	}
	
	 /**
	  * Callers pass (segment, point-to-end, point-to-start). The result is {angle at the segment
	  * start, angle at the segment end, angle at the query point} in degrees, by the law of
	  * cosines. A zero-length side, or rounding that puts a cosine outside [-1, 1], gives NaN.
	  */
	 public Double[] get_angles_from_sides(double ab, double bc, double ac ){
		 double a = bc;
		 double b = ac;
		 double c = ab;
		 Double angleAB;
		 Double angleBC;
		 Double angleCA;
		 Double angles[];
			//b c cosA>0 A<90
          angleAB = Math.toDegrees(
        		  Math.acos(
        				  ( Math.pow(b,2)+Math.pow(c,2)-Math.pow(a,2) )/
        				  (2*b*c)
        				  )
        		  );//degree
          //c a  cosB>0 B<90
          angleBC = Math.toDegrees(
        		  Math.acos(
        				  ( Math.pow(c,2)+Math.pow(a,2)-Math.pow(b,2) )/
        				  (2*c*a)
        				  )
        		  );//degree
          //a b C<90 cosc>0
          angleCA = Math.toDegrees(
        		  Math.acos(
        				  ( Math.pow(a,2)+Math.pow(b,2)-Math.pow(c,2) )/
        				  (2*a*b)
        				  )
        		  );//degree
          angles = new Double[]{angleAB, angleBC, angleCA};
        return angles;
        
 
      
    }
	    
	 
	 /**
	  * Heron's formula, giving the height onto side a. Example: a=5, b=3, c=4: s=6,
	  * area=sqrt(6*1*2*3)=6, h=2*6/5=2.4.
	  */
	 public double get_height_from_base_triangle(double a, double b, double c){
		    double s = (a + b + c)/2.0;
		    double area = Math.sqrt(s*(s-a)*(s-b)*(s-c));//in square km if each side in km
		    double h = 2.0*area/a;

		    return h;
	 }

	// not implemented, always returns null
	public int[] getRouteLineMatched(int lastTurningPoint, RouteTrackPoints routeTPs){
		return null;
	}

	
	public void setMapCenter(double lat, double lon){
		currentlat = lat;
		currentlon = lon;
	}
	
	/**
	 * Does not call findDistRadio, so the ruler, bitmaps and marker positions keep the previous
	 * zoom until it runs.
	 */
	public void setZoom(int zt){
			zoom = zt;	
			realZoom = zt;
			zoomRatio = 1.0;
	}
	
	/**
	 * Each call copies every existing marker into an array one longer. markercnt stays equal to
	 * markers.length.
	 */
	public void addMarker(MapMarker marker){
		MapMarker[] tmpOfMarkers;
		if(markercnt > 0){
			tmpOfMarkers = new MapMarker[markercnt + 1];
			for(int i=0; i<markercnt;i++){
				tmpOfMarkers[i] = markers[i];
			}
			tmpOfMarkers[markercnt] = marker;
		}else{
			tmpOfMarkers = new MapMarker[1];
			tmpOfMarkers[0] = marker;
		}
		markers = tmpOfMarkers;
		markercnt = markers.length;
	}

	/**
	 * Stores the caller's array itself, not a copy. Null clears all markers.
	 */
	public void setMarker(MapMarker[] markersInput){
		markercnt = 0;
		if(markersInput != null){
			this.markers = markersInput;
			markercnt = markersInput.length;
		}else{
			this.markers = null;
			markercnt = 0;
		}
		
	}
	
}
