package com.td.mapwityou_map;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	private static final String TAG = MwyMapView.class.getSimpleName();
	
	public int zoom;
	

	float markerCircleRadius;
	public double[] manualSelectMarker;
	public String manualSelectMarkerName;
	


	
	public double targetLon, targetLat, targetX, targetY;
	
	public int sx;
	public int sy;
	public int sxy;
	public int sx2;
	public int sy2;
	public float realZoom;
	
	
	public int selfOffsetY;
	private Marker[] markerList;
	private Marker[] markerListOri;
	
	
	Bitmap[] markerImagesScaled;
		
	private boolean isFling;
	private double flingVelocityX;
	private double flingVelocityY;

	
	public double currentlat;
	public double currentlon;
	
	
	public boolean keyhold;
	public boolean pointerhold;
	double zoomRatio;

	Handler handler;
	Context context;
    
    int mode;

    // Remember some things for zooming
    float zoomX, zoomY;
    
    public float rotateAngle;
    public float compassRotateAngle;
    
    public double absolutex, absolutey;
		
	public int markerfocus;
	public int markercnt;
	
	public RouteTrackPoints[] routeTrackPointsArray;
	public int routeCount;

	public boolean zooming_in;
	public boolean zooming_out;
	
	public boolean multiTouchZooming;

	public boolean longPress;
	
	public int routeMode;
	
	public double navigationCurrentLineOffset;
	
	boolean tookAction;

	
	
	/**
	 * Projects the point onto route 0 and returns {lat, lon, distance to the route, length of the
	 * whole route, distance along the route up to the match, index i of the matched segment's end
	 * point, a per-case offset within that segment}. Track points are stored as [lon, lat] and are
	 * shifted by adjlat/adjlon before use. With fewer than two track points, the -1 start values
	 * come back unchanged. This method also overwrites navigationCurrentLineOffset.
	 */
	public double[] findClosestPoint(double original_lat, double original_lon)
	{
		double resolt_lat = -1;
		double resolt_lon = -1;
		double shortest_diff_distance = -1;
		double shortest_diff_cumdistance = 0;
		double already_passed_distance = 0;
		double corresponded_linedist_fromsegbegin_to_closestpoint = -1;
		int turningPointMatched = 0;

		double next_positiony_before = -1;
		double next_positionx_before = -1;
		
		double new_point_y = Common.absoluteY(original_lat, zoom);
		double new_point_x = Common.absoluteX(original_lon, zoom);
		
		for (int i = 0; i < routeTrackPointsArray[0].getCount(); i++)
		{
			double next_positiony = Common.absoluteY(routeTrackPointsArray[0].getTrackPointArray()[i][1]
					- Common.adjlat(), zoom);
			double next_positionx = Common.absoluteX(routeTrackPointsArray[0].getTrackPointArray()[i][0]
					- Common.adjlon(), zoom);
			// The previous position is -1 only on the first pass, so each later pass handles the
			// segment from point i-1 to point i.
			if(next_positiony_before != -1 && next_positionx_before != -1)//除去index#0
			{
				double side_c = Common.LonLatDistance(
						routeTrackPointsArray[0].getTrackPointArray()[i][1] - Common.adjlat(),
						routeTrackPointsArray[0].getTrackPointArray()[i][0] - Common.adjlon(),
						routeTrackPointsArray[0].getTrackPointArray()[i - 1][1] - Common.adjlat(),
						routeTrackPointsArray[0].getTrackPointArray()[i - 1][0] - Common.adjlon());
				double side_a = Common.LonLatDistance(
						routeTrackPointsArray[0].getTrackPointArray()[i-1][1] - Common.adjlat(),
						routeTrackPointsArray[0].getTrackPointArray()[i-1][0] - Common.adjlon(),
						original_lat,
						original_lon);
				double side_b = Common.LonLatDistance(
						routeTrackPointsArray[0].getTrackPointArray()[i][1] - Common.adjlat(),
						routeTrackPointsArray[0].getTrackPointArray()[i][0] - Common.adjlon(),
						original_lat,
						original_lon);
				// The sides are passed in swapped order, so angles[0] is the angle at point i-1
				// and angles[1] is the angle at point i.
				Double[] angles = get_angles_from_sides(side_c, side_b, side_a);
				double current_diff_distance;
				int min_method;
				// If a + b equals c, the point lies on the segment, and acos gives NaN when
				// rounding pushes its argument outside [-1, 1]. Either way, the nearer end point
				// is used.
				if (side_a + side_b == side_c || angles[0].isNaN() || angles[1].isNaN()) //三角形不存在時，使用較近的端點距離
				{
					min_method = 3;
					current_diff_distance = (side_a > side_b ) ? side_b : side_a;
				}
				else if (angles[0] > 90 || angles[1] > 90) //如果有出現兩種極限情況的其中一種 (角度>90), 就使用最短長度點
				{
					current_diff_distance = (side_a > side_b ) ? side_b : side_a;
					if(side_a > side_b){
						min_method = 1;
					} else{
						min_method = 0;
					}
				}
				else //建造三角形高
				{
					min_method = 2;
					current_diff_distance = get_height_from_base_triangle(side_c, side_a, side_b);
				}
				// On a tie, a degenerate-triangle match (method 3) replaces the earlier match.
				if ( current_diff_distance < shortest_diff_distance || shortest_diff_distance == -1 || (current_diff_distance == shortest_diff_distance && min_method == 3))
				{						
					shortest_diff_distance = current_diff_distance;
					turningPointMatched = i;
					if(min_method==0){
						resolt_lat = routeTrackPointsArray[0].getTrackPointArray()[i-1][1] - Common.adjlat();
						resolt_lon = routeTrackPointsArray[0].getTrackPointArray()[i-1][0] - Common.adjlon();
						already_passed_distance = shortest_diff_cumdistance+0;
						navigationCurrentLineOffset = 0;
						corresponded_linedist_fromsegbegin_to_closestpoint = 0;
					}
					else if(min_method==1){
						resolt_lat = routeTrackPointsArray[0].getTrackPointArray()[i][1] - Common.adjlat();
						resolt_lon = routeTrackPointsArray[0].getTrackPointArray()[i][0] - Common.adjlon();
						already_passed_distance = shortest_diff_cumdistance+side_c;
						navigationCurrentLineOffset = current_diff_distance;
						corresponded_linedist_fromsegbegin_to_closestpoint = side_c;
					}
					else if(min_method==2){
						// k is the signed perpendicular offset in absolute pixel space. (x4, y4)
						// is the foot of the perpendicular from the point onto the segment line.
						double k = (  ((next_positiony - next_positiony_before) * (new_point_x - next_positionx_before) - (next_positionx - next_positionx_before) * (new_point_y - next_positiony_before)) / ( Math.pow(next_positiony - next_positiony_before,2) + Math.pow(next_positionx - next_positionx_before, 2) )  );
						double x4 = new_point_x - k * (next_positiony - next_positiony_before);
						double y4 = new_point_y + k * (next_positionx - next_positionx_before);
						resolt_lon = Common.absoluteX2Lon(x4 / Common.MAP_TILE_SIZE, zoom);
						resolt_lat = Common.absoluteY2Lat(y4 / Common.MAP_TILE_SIZE, zoom);
						double segment_distance = Common.LonLatDistance(
								routeTrackPointsArray[0].getTrackPointArray()[i][1],
								routeTrackPointsArray[0].getTrackPointArray()[i][0],
								routeTrackPointsArray[0].getTrackPointArray()[i-1][1],
								routeTrackPointsArray[0].getTrackPointArray()[i-1][0]);
						navigationCurrentLineOffset = Common.LonLatDistance(
								resolt_lat,
								resolt_lon,
								routeTrackPointsArray[0].getTrackPointArray()[i-1][1] - Common.adjlat(),
								routeTrackPointsArray[0].getTrackPointArray()[i-1][0] - Common.adjlon());
						already_passed_distance = shortest_diff_cumdistance+navigationCurrentLineOffset;
						corresponded_linedist_fromsegbegin_to_closestpoint = segment_distance-navigationCurrentLineOffset;
					}
					else if(min_method==3){
						resolt_lat = original_lat;
						resolt_lon = original_lon;
						double segment_distance = Common.calculateDistance(
								routeTrackPointsArray[0].getTrackPointArray()[i][0],
								routeTrackPointsArray[0].getTrackPointArray()[i][1],
								routeTrackPointsArray[0].getTrackPointArray()[i-1][0],
								routeTrackPointsArray[0].getTrackPointArray()[i-1][1]);
						already_passed_distance = shortest_diff_cumdistance+shortest_diff_distance;
						navigationCurrentLineOffset = shortest_diff_distance;
						corresponded_linedist_fromsegbegin_to_closestpoint = segment_distance-shortest_diff_distance;
						Log.e(TAG, "minLat = "+resolt_lat+", "+resolt_lon);
					}
				}

				// This is always true here, because index 0 is skipped above. The running length
				// is added after the comparison, so during matching it holds the route length up
				// to point i-1.
				if (i > 0) {
					double section_distance = Common.LonLatDistance(
							routeTrackPointsArray[0].getTrackPointArray()[i][1],
							routeTrackPointsArray[0].getTrackPointArray()[i][0],
							routeTrackPointsArray[0].getTrackPointArray()[i - 1][1],
							routeTrackPointsArray[0].getTrackPointArray()[i - 1][0]);
					shortest_diff_cumdistance += section_distance;
				}
			}

			next_positiony_before = next_positiony;
			next_positionx_before = next_positionx;
		}
		return new double[]{resolt_lat, resolt_lon, shortest_diff_distance, shortest_diff_cumdistance, already_passed_distance, turningPointMatched, corresponded_linedist_fromsegbegin_to_closestpoint};
	}

	/**
	 * Uses the law of cosines and returns degrees. With sides 3, 4, 5, the angle opposite the 5 is
	 * 90. A zero side, or sides that cannot form a triangle, gives NaN.
	 */
	public Double[] get_angles_from_sides(double side_c, double side_a, double side_b)
	{
		double angle_a = Math.toDegrees(Math.acos((Math.pow(side_b,2)+ Math.pow(side_c,2)-Math.pow(side_a,2))/(2* side_b * side_c)));
		double angle_b = Math.toDegrees(Math.acos((Math.pow(side_c,2)+ Math.pow(side_a,2)-Math.pow(side_b,2))/(2* side_c * side_a)));
		double angle_c = Math.toDegrees(Math.acos((Math.pow(side_a,2)+ Math.pow(side_b,2)-Math.pow(side_c,2))/(2* side_a * side_b)));
		Double[] angles = {angle_a, angle_b, angle_c};
		return angles;
	}

	/**
	 * Uses Heron's formula for the height over side c. For c=5, a=3, b=4: s=6,
	 * area=sqrt(1*6*3*2)=6, h=2*6/5=2.4.
	 */
	public double get_height_from_base_triangle(double side_c, double side_a, double side_b)//設上面三角形的邊長 cab
	{
		// Calculate the semiperimeter of the triangle
		double s = (side_c + side_a + side_b) / 2 ;

		// Calculate the area of the triangle
		double area = Math.sqrt((s-side_c)*s*(s-side_a)*(s-side_b))  ;

		// Calculate the height on side c
		double h = 2 * area / side_c ;

		return h;
	}

	public int[] getRouteLineMatched(int routeTurningPointMatched, RouteTrackPoints routeTrackPoint)
	{
		return null;
	}


	public void setMapCenter(double lat, double lon) {
		currentlat = lat;
		currentlon = lon;
		invalidate();
	}


	/**
	 * Sets the scale back to 1, so the screen-to-absolute conversions that divide by zoomRatio use
	 * plain pixels at the new zoom.
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
		realZoom = zoom;
		zoomRatio = 1;
	}
	
		
	/**
	 * Copies the array into a new one that is one slot longer. markercnt has to equal
	 * markerList.length before this call.
	 */
	public void addMarker(Marker m) {
		Marker tmp[];
		
		if(markercnt>0)
		{
			tmp = new Marker[markercnt+1];
			
			for(int i=0; i<markercnt; i++)
			{
				tmp[i] = markerList[i];
			}
			
			tmp[markercnt] = m;
		}
		else
		{
			tmp = new Marker[]{m};
		}
		
		markerList = tmp;
		markercnt = markerList.length;
	}
	
	
	/**
	 * A null array clears the markers and sets the count to 0.
	 */
	public void setMarker(Marker[] arr) {
		markercnt = 0;
		
		if(arr!=null)
		{
			markerList = arr;
			markercnt = arr.length;
		}
		else
		{
			markerList = null;
			markercnt = 0;
		}
	}
	
	/**
	 * Rebuilds the markers at the current zoom and clears the focus to -1. markerImagesScaled must
	 * hold an entry for every image index that the markers use.
	 */
	public void buildMarkers()
	{
		markerfocus = -1;
		int totalpoicount = 0;
		
		if(markerList!=null)
		{
			totalpoicount += markerList.length;
		}
		
			
		if(markercnt>0)
		{
			Marker[] tmpMarkerList = new Marker[markercnt];
			
			int counter = 0;
			
			
			if(markerList!=null)
			{
				for(int i=0; i<markercnt; i++)
				{					
					// Offsets are fractions of the scaled image size. The click box is scaled up
					// by a further 1.2.
					tmpMarkerList[i] = new Marker(context, markerListOri[i].getLoc(), markerListOri[i].getId(), markerListOri[i].getName(), markerListOri[i].getMarkerImageIndex(), markerListOri[i].getOffsetX() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getWidth(), markerListOri[i].getOffsetY() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getHeight(), markerListOri[i].getClickTopLeftX() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getWidth() * (float)1.2, markerListOri[i].getClickTopLeftY() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getHeight() * (float)1.2, markerListOri[i].getClickBottomRightX() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getWidth() * (float)1.2, markerListOri[i].getClickBottomRightY() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getHeight() * (float)1.2);
					tmpMarkerList[i].setAbsX(Common.absoluteX(markerListOri[i].getLoc().getLon(), zoom));
					tmpMarkerList[i].setAbsY(Common.absoluteY(markerListOri[i].getLoc().getLat(), zoom));
					
					counter++;
				}
			}
			
			// sort markers by latitude, northernmost first
			int n = tmpMarkerList.length;
			// Bubble sort in descending latitude order.
			for (int i = 0; i < n; i++) 
			{
				for (int j = 1; j < (n-i); j++) 
				{
					if( tmpMarkerList[j-1].getLoc().getLat() < tmpMarkerList[j].getLoc().getLat())
					{
						Marker temp = tmpMarkerList[j-1];
						tmpMarkerList[j-1] = tmpMarkerList[j];
						tmpMarkerList[j] = temp;
					}
				}
			}
			
			setMarker(tmpMarkerList);
		}
		else
		{
			setMarker(null);
		}
	}
	
	/**
	 * routeCount always matches the length of the array given.
	 */
	public void setrouteTrackPointsArray(RouteTrackPoints[] arr) {
		routeCount = 0;
		
		routeTrackPointsArray = arr;
		routeCount = arr.length;
	}

	@Override
	public boolean onDoubleTap(MotionEvent m) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent m) {
		
		Log.e(TAG, "************ onDoubleTapEvent()");

		boolean isDoubleTap = false;
		
		// zoom in
		if(zooming_in == false && zooming_out == false && tookAction == false) 
		{
			Log.e(TAG, "************ Zoom in at onDoubleTapEvent()");
			
			isDoubleTap = true;
			keyhold = false;
			pointerhold = false;
			zoomX = sx/2 ;
			zoomY = sy/2;
			dozoomin();
		}
		return isDoubleTap;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent m) {
		
		return false;
	}

	@Override
	public boolean onDown(MotionEvent m) {
		
		// A new touch stops any fling in progress. Returning true lets the detector deliver the
		// later events of the gesture.
		isFling = false;
		flingVelocityX = 0;
		flingVelocityY = 0;
		
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		isFling = true;
		flingVelocityX = velocityX;
		flingVelocityY = velocityY;
		
		// limit the fling velocity to sxy, keeping its direction
		if ( Math.abs(flingVelocityX) > sxy || Math.abs(flingVelocityY) > sxy ) {
			
			if ( Math.abs(flingVelocityX) > Math.abs(flingVelocityY) ) {
				
				flingVelocityY = (sxy/Math.abs(flingVelocityX))*flingVelocityY;
		
				if ( flingVelocityX >= 0 )
					flingVelocityX = sxy;
				else
					flingVelocityX = -sxy;
			} else {
				
				flingVelocityX = (sxy/Math.abs(flingVelocityY))*flingVelocityX;
				
				if ( flingVelocityY >= 0 )
					flingVelocityY = sxy;
				else
					flingVelocityY = -sxy;
			}	
		}

		
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
		Log.e(TAG, "in long press");
		longPress = true;
		
		
		if(mode == 0 && multiTouchZooming==false && tookAction==false)
		{
			Log.e(TAG, "in long press 2");
			
			double tempX = 0;
			double tempY = 0;
			
			if(mode == 0)
			{
				// Screen offset from (sx2, sy2+selfOffsetY), divided by zoomRatio and added to the
				// absolute origin, gives absolute map pixels.
				tempX = ((e.getX()-sx2)/zoomRatio) + absolutex;
				tempY = ((e.getY()-sy2-selfOffsetY)/zoomRatio) + absolutey;
			}
			else if(mode == 1)
			{
				if(routeMode==1){
					tempX = ((e.getX()-sx2)/zoomRatio) + absolutex;
					tempY = ((e.getY()-sy2-selfOffsetY)/zoomRatio) + absolutey;
				}
				else
				{
					double tmpDegree = rotateAngle;
					
					if(routeMode==3){
						tmpDegree = compassRotateAngle;
					}
					
					// Rotating by the negative angle undoes the map's rotation. In routeMode 3 the
					// compass angle is used instead.
					float tempScreenX = (float)transformPointXByAngle(e.getX()-sx2, e.getY()-sy2-selfOffsetY, Math.toRadians(-tmpDegree));
					float tempScreenY = (float)transformPointYByAngle(e.getX()-sx2, e.getY()-sy2-selfOffsetY, Math.toRadians(-tmpDegree));
					
					tempX = (tempScreenX/zoomRatio) + absolutex;
					tempY = (tempScreenY/zoomRatio) + absolutey;
				}
			}
			
			
			// Layout is {lon, lat, absolute x, absolute y}. The name is cleared because this point
			// was picked by hand.
			manualSelectMarker = new double[4];
			manualSelectMarker[0] = Common.absoluteX2Lon(tempX / Common.MAP_TILE_SIZE, zoom);
			manualSelectMarker[1] = Common.absoluteY2Lat(tempY / Common.MAP_TILE_SIZE, zoom);
			manualSelectMarker[2] = tempX;
			manualSelectMarker[3] = tempY;
			manualSelectMarkerName = null;
			markerCircleRadius = sxy * 2;
			buildMarkers();
			int selectedMarkerIndexTmp = -1;
			final int selectedMarkerIndex = selectedMarkerIndexTmp;
			
			
			// animated circle radius for the marker
			handler.post(new Runnable(){
		         @Override
		         public void run(){
		        	 if(markerfocus==selectedMarkerIndex && selectedMarkerIndex!=-1)
		        	 {
		        		 markerCircleRadius = (markerCircleRadius*3)/4;
					   	 invalidate();
							
						 if(markerCircleRadius > 20)
						 {
					   		 handler.postDelayed(this, 5);
						 }
						 else
						 {
					   		 targetX = Common.absoluteX(markerList[selectedMarkerIndex].getLoc().getLon(), zoom);
					   		 targetY = Common.absoluteY(markerList[selectedMarkerIndex].getLoc().getLat(), zoom);
					   		
					   		 targetLon = markerList[selectedMarkerIndex].getLoc().getLon();
					   		 targetLat = markerList[selectedMarkerIndex].getLoc().getLat();
					   		
							 moveToAnimation(false);
							 markerCircleRadius = 0;
							 invalidate();
						 }
		        	 }
		        	 else
		        	 {
		        		 markerCircleRadius = 0;
		        	 }
		         }
         	});
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	    return true;
	}
	
	/** Length of the vector (x, y) */
	private float spacing(float x, float y) {
		return FloatMath.sqrt(x * x + y * y);
	}
	
	private void reCalRotateAdjust()
	{
	}
	
	
	/**
	 * These two methods rotate (x, y) by -angle. The Point variants below rotate by +angle, so
	 * transformPointX(x, y, -a) equals transformX(x, y, a).
	 */
	private double transformXByAngle(double x, double y, double angle)
	{
		x = (x * Math.cos(angle) + y * Math.sin(angle));
		
		return x;
	
	}
	
	private double transformYByAngle(double x, double y, double angle)
	{
		y = (y * Math.cos(angle) - x * Math.sin(angle));
		
		return y;
	}
	
	private double transformPointXByAngle(double x, double y, double angle)
	{
		x = (x * Math.cos(angle) - y * Math.sin(angle));
		
		return x;
	
	}
	
	private double transformPointYByAngle(double x, double y, double angle)
	{
		y = (x * Math.sin(angle) + y * Math.cos(angle));
		return y;
	}
	
	
}
