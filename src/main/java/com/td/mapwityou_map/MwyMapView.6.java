package com.td.mapwityou_map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener  {
	private static final String TAG = MwyMapView.class.getSimpleName();
	Context context;
	
	private GestureDetector gestureScanner;
	Handler handler;
	
	public int MAXZOOM;
	public int MINZOOM;
	
	double multiTouchZoomStart;
	public boolean lockMapDrag = false;
	
	public	double currentlat, realLat;
	public	double currentlon, realLon;
	public int zoom;	//current zoom level
	public int lastX, lastY;	//last position of touch
	public int startX, startY;
	public boolean pointerhold;
	public boolean keyhold;
	public double absolutex;
	public double absolutey;
	public int pointx;
	public int pointy;
	public double distRatio;
	public boolean longPress;
	int mode;
	public int routeMode;
	boolean initialized = false; 

	public boolean alwaysCenterSelf = false;
	public boolean moveToTargetStartCenterSelf = false;
	
	public int sx, sy;	//size of the touchable map area
	Bitmap[] markerImages;
	Bitmap[] markerImagesScaled;
	public int scaleRulerWidth;
	public int scaleRulerDisplayDist;
	
	int modeTouchStart;
	
	boolean backClicking, routeClicking, menuButtonClicking, routeModeListClicking,	routeModeZoomInOutClicking, routeModeSettingClicking, routeModeZoominClicking, routeModeZoomoutClicking, routeModeMapLayerClicking, routeModeMapLegendClicking, routeModeFithkClicking, routeModeMapGpsClicking;
	long lastMouseActionTime;
	boolean showingMode1Menu;
	
	private float startMultiTouchDist;
	private float currentMultiTouchDist;
	public float compassRotateAngle;
	public float rotateAngle;
	double rotateCurrentSlope;

	private double gpslatCustom; 
	private double gpslonCustom;
	
	float zoomX;
	float zoomY;
	public boolean zooming_in;
	public boolean zooming_out;
	double zoomRatio; // extra scale applied on top of the current zoom level
	
	float markerRatio;
	float cctvMarkerRatio;
	
	public int markercnt;
	private Marker[] markerList;
	public int lastMarkerfocus;
	public int markerfocus;
	public int tmarkerfocus;
	public boolean multiTouchZooming; // true: if zooming input is occurring
	public boolean multiTouchZoomed;  // false: when both finger leaves the screen
	int multiTouchOnTime;
	double multiTouchMidX;
	double multiTouchMidY;
	
	boolean zoomingScreenBitmapDrawing;
	boolean tookAction;
	
	private boolean isFling;
	private double flingVelocityX;
	private int moveOffsetX;
	private double flingVelocityY;
	private int moveOffsetY;
	public boolean startMapMoveAnimation;
	double startAbsolutex;
	double startAbsolutey;
	
	MapListenerMarkerOnClick markerOnClickListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until initialized, touches are not consumed.
		if (!initialized) return false;
		lastMouseActionTime = System.currentTimeMillis();
		// Any touch cancels automatic centring on the own position.
		alwaysCenterSelf = false;
		moveToTargetStartCenterSelf = false;
		double currentDegree = 0;
		// The map is rotated only in mode 1: routeMode 3 uses the compass angle and routeMode 2
		// uses rotateAngle. Drags and flings are rotated by this angle.
		if (mode==1) {
			if (routeMode == 3) 
				currentDegree = compassRotateAngle;
			else if (routeMode == 2) 
				currentDegree = rotateAngle;
		}
		
		int PointerCount = event.getPointerCount();
		int actionPerformed = event.getAction();
		int tmpLastX = (int) event.getX();
		int tmpLastY = (int) event.getY();	
		int action = event.getPointerCount();

		int x = tmpLastX;
		int y = tmpLastY;
		// Touches outside the sx by sy map area are not consumed.
		if(x<0||x>sx)return false;
		if(y<0||y>sy)return false;
		boolean isClicked = false;
		
		// action holds the pointer count. Two fingers take the pinch path, one finger the pan and
		// click path, and more than two are not consumed.
		if(action == 2) {
			double xD = event.getX(0) - event.getX(1);
			double yD = event.getY(0) - event.getY(1);
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				pointx = x;
				pointy = y;
				startX = x;
				startY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
					PointerCount = event.getPointerCount();
					multiTouchOnTime = (int)System.currentTimeMillis();
					currentMultiTouchDist = 0;
					startMultiTouchDist = spacing((float)xD, (float)yD);
					multiTouchMidX = event.getX(0) + event.getX(1) / 2;
					multiTouchMidY = event.getY(0) + event.getY(1) / 2;
					zoomX = sx / 2;
					zoomY = sy / 2;
					rotateCurrentSlope = yD / xD;
					
					Log.d(TAG, "oldDist=" + startMultiTouchDist);
					Log.d(TAG, "mode=ZOOM");
						multiTouchZooming = true;
						multiTouchZoomed = true;
						zoomingScreenBitmapDrawing = false;
						keyhold = false;
						pointerhold = false;
						multiTouchZoomStart = zoomRatio;
					break;
			case MotionEvent.ACTION_MOVE:
					alwaysCenterSelf = false;
				    currentMultiTouchDist = spacing((float)xD, (float)yD);
					multiTouchZooming = true;
					multiTouchZoomed = true;
					
					reCalRotateAdjust();
					
					if (multiTouchZooming)
					if ((int)System.currentTimeMillis() - multiTouchOnTime > 100){
						float tmpCurrentMultiTouchDist = (float) currentMultiTouchDist;
						float tmpStartMultiTouchDist = (float) startMultiTouchDist;
						// Pinch scale is the starting ratio times the ratio of finger spacings,
						// e.g. a start of 1.0 with fingers moving from 200 to 300 px apart gives
						// 1.5. It is applied only once 100 ms have passed since the second finger
						// went down.
						zoomRatio = (multiTouchZoomStart * tmpCurrentMultiTouchDist / tmpStartMultiTouchDist);
					}
					
					invalidate();
					break;		
			case MotionEvent.ACTION_POINTER_UP: {
					Log.i(TAG, "two pointers - ACTION_POINTER_UP");
					multiTouchZooming = false;
					int multiTouchOffTime = (int)System.currentTimeMillis();
					currentMultiTouchDist = spacing((float)xD, (float)yD);
					// short two-finger tap
					if ((multiTouchOffTime - multiTouchOnTime < 500) && Math.abs(startMultiTouchDist - currentMultiTouchDist) < 10*Common.screenAdjust) {
						if (!zooming_in && !zooming_out) {
							Log.i(TAG, "two pointers - Zoom out at two fingers tap");
							pointerhold = false;
							keyhold = false;
							zoomX = sx/2;
					        zoomY = sy/2;
							dozoomout();
						}
					} else {
					// pinch gesture: fold the scale ratio into whole zoom levels
						if (Math.abs(currentMultiTouchDist - startMultiTouchDist) > (int)(10*Common.screenAdjust)) {
							// Folds the pinch scale into whole zoom levels and leaves the ratio in
							// 0.75..1.5, e.g. 3.2 becomes zoom+2 with 0.8, and 0.3 becomes zoom-2
							// with 1.2. At the min or max level the ratio resets to 1 instead.
							double tmpZoomRatio = zoomRatio;
							if (tmpZoomRatio < 1) {
								if (zoom <= MINZOOM) {
									tmpZoomRatio = 1;
								} else {
									while (tmpZoomRatio < 0.75) {
										zoom--;
										tmpZoomRatio *= 2;
									}
								}
							} else {
								if (zoom >= MAXZOOM) {
									tmpZoomRatio = 1;
								} else {
									while (tmpZoomRatio > 1.5) {
										zoom++;
										tmpZoomRatio /= 2;
									}
								}
							}
							// The loops can step past the limits, so the level is clamped
							// afterwards.
							if (zoom < MINZOOM){
								zoom = MINZOOM;
							}
							if (zoom > MAXZOOM){
								zoom = MAXZOOM;
							}
							zoomRatio = tmpZoomRatio;
							dozoomingByLevel(zoom);
							// Marker and line positions depend on the zoom level, so they are
							// recomputed before the markers are rebuilt.
							calculateMarkerAbs();
							calculateLineAbs();
							buildMarkers();
						}
						invalidate();
					}
				}
				break;
			}
		}
		if (action == 1) {
		switch (actionPerformed) {
		case MotionEvent.ACTION_DOWN:
			pointx = x;
			pointy = y;
			startX = x;
			startY = y;
			startAbsolutex = absolutex;
			startAbsolutey = absolutey;
			tookAction = false;
			backClicking = false;
			routeClicking = false;
			longPress = false;
			Log.i(TAG, " ********************* Touch down");
			Log.i(TAG, " ********************* before gestureScanner");
			gestureScanner.onTouchEvent(event);
			Log.i(TAG, " ********************* after gestureScanner");
			// During a zoom animation a touch down is passed to the gesture detector and then
			// ignored.
			if (zooming_in || zooming_out)
				return true;
			modeTouchStart = -1;

			keyhold = true;
			pointerhold = true;
			
			startMapMoveAnimation = false;
			
			// find the topmost marker under the touch point
			if ((markercnt > 0) && !tookAction) {
				tmarkerfocus = -1;
				// Scans from the last marker down, so where hit boxes overlap the highest index
				// wins. The bounds are strict, so a touch exactly on a box edge misses.
				for (int i = markercnt - 1;i>=0;i--){
					isClicked = false;
					if (x > (markerList[i].getScreenX() + markerList[i].getOffsetX() + markerList[i].getClickTopLeftX())
							&& x < (markerList[i].getScreenX() + markerList[i].getOffsetX() + markerList[i].getClickBottomRightX())
							&& y > (markerList[i].getScreenY() + markerList[i].getOffsetY() + markerList[i].getClickTopLeftY())
							&& y < (markerList[i].getScreenY() + markerList[i].getOffsetY() + markerList[i].getClickBottomRightY())) {
						isClicked = true;
						Log.e(TAG, "clicked - " + i);
					}
					if (isClicked){
						tookAction = true;
						tmarkerfocus = i; 
						break;
					}
				}
			}
			
			if (!zooming_in && !zooming_out) {
			invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "Touch up");
			gestureScanner.onTouchEvent(event);
			keyhold = false;
			pointerhold = false;
			if (!(Math.abs(lastX - x) < 15*Common.screenAdjust) && !(Math.abs(lastY-y) < 15*Common.screenAdjust)) {
				isFling = false;
			}
			// The fling is cancelled when both velocities are under the system's minimum fling
			// velocity.
			if (Math.abs(flingVelocityX) < ViewConfiguration.get(context).getScaledMinimumFlingVelocity() 
				&& Math.abs(flingVelocityY) < ViewConfiguration.get(context).getScaledMinimumFlingVelocity()) {
				isFling = false;
			}
				
			if (zooming_out || zooming_in || multiTouchZooming) {
				if (mode==1) {
					if (showingMode1Menu) {
					}
					
					routeModeListClicking = false;
					routeModeZoomInOutClicking = false;
					routeModeSettingClicking = false;
				}

			} else {
				if (!longPress) {
					// A marker click needs the release to land inside the same marker's box that
					// was hit on touch down. Releasing elsewhere clears markerfocus.
					if ((markercnt > 0)&&(tmarkerfocus>-1)) {
						isClicked = false;
						if (x > (markerList[tmarkerfocus].getScreenX() + markerList[tmarkerfocus].getOffsetX() + markerList[tmarkerfocus].getClickTopLeftX())
								&& x < (markerList[tmarkerfocus].getScreenX() + markerList[tmarkerfocus].getOffsetX() + markerList[tmarkerfocus].getClickBottomRightX())
								&& y > (markerList[tmarkerfocus].getScreenY() + markerList[tmarkerfocus].getOffsetY() + markerList[tmarkerfocus].getClickTopLeftY())
								&& y < (markerList[tmarkerfocus].getScreenY() + markerList[tmarkerfocus].getOffsetY() + markerList[tmarkerfocus].getClickBottomRightY())) {
							isClicked = true;
						}
						if (isClicked){
							Log.e(TAG, "@@@@@@@@@@@@@@ marker clicked");
							markerfocus = tmarkerfocus;
							lastMarkerfocus = tmarkerfocus;
							if (markerOnClickListener != null) {
								// notify the listener of the clicked marker
								markerOnClickListener.onEvent(markerList[markerfocus]);
							}
						}else{
							markerfocus = -1;
						}
					}
				}
				
				if (zooming_in || zooming_out || multiTouchZooming) {
					
				} else {
					if (isFling && !tookAction) {
						// Fling distance is the velocity divided by 10 and scaled, e.g. 2000 px/s
						// with screenAdjust 1.5 moves 300 px.
						moveOffsetX = (int) (flingVelocityX / 10.0 * Common.screenAdjust);
						moveOffsetY = (int) (flingVelocityY / 10.0 * Common.screenAdjust);
						
						if (currentDegree != 0) {
							double tMoveOffsetX = (double) moveOffsetX;
							double tMoveOffsetY = (double) moveOffsetY;
				            moveOffsetX = (int) transformXByAngle(tMoveOffsetX, tMoveOffsetY, Math.toRadians(currentDegree)); 
				            moveOffsetY = (int) transformYByAngle(tMoveOffsetX, tMoveOffsetY, Math.toRadians(currentDegree));
						}
						
						startMapMoveAnimation = true;
						startMapMoveAnimation();
					}
					if (!isFling && !tookAction) {
						if (Math.abs(startX - x) < 5*Common.screenAdjust && Math.abs(startY - y) < 5*Common.screenAdjust) {
						} else {
						}
						
						invalidate();
					}
				}
			}
			
			backClicking = false;
			routeClicking = false;
			routeModeZoomoutClicking = false;
			routeModeZoominClicking = false;
			routeModeMapLayerClicking = false;
			routeModeMapLegendClicking = false;
			routeModeFithkClicking = false;
			menuButtonClicking = false;
			routeModeMapGpsClicking = false;
			
			
			modeTouchStart = -1;
			multiTouchZooming = false;
			multiTouchZoomed = false;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// While locked, move events are consumed without panning the map.
			if (lockMapDrag)
				return true;
			Log.i(TAG, "Touch move");
			alwaysCenterSelf = false;
			gestureScanner.onTouchEvent(event);
			tmpLastX = x;
			tmpLastY = y;
			if (zooming_in || zooming_out) 
				return true;
			if (!pointerhold)
				return true;
			if (!tookAction && !zooming_in && !zooming_out) {

				// The screen drag is divided by zoomRatio to give absolute pixels at the current
				// level, e.g. a 100 px drag at ratio 2 moves 50.
				double tdx = (pointx - x)/zoomRatio;
				double tdy = (pointy - y)/zoomRatio;

				// rotate the drag offset by the current map rotation
				if (currentDegree != 0) {
					double tmpAbsoluteX = tdx;
					double tmpAbsoluteY = tdy;
				    tdx = transformXByAngle(tmpAbsoluteX, tmpAbsoluteY, Math.toRadians(currentDegree)); 
				    tdy = transformYByAngle(tmpAbsoluteX, tmpAbsoluteY, Math.toRadians(currentDegree));
				}

				double tmpAbsolutex = absolutex + tdx;
				double tmpAbsolutey = absolutey + tdy;

				// Absolute pixels are divided by MAP_TILE_SIZE before converting to lat/lon at the
				// current zoom.
				double tmpCurrentlat = Common.absoluteY2Lat(tmpAbsolutey / Common.MAP_TILE_SIZE, zoom);			        
		        double tmpCurrentlon = Common.absoluteX2Lon(tmpAbsolutex / Common.MAP_TILE_SIZE, zoom);
		        
		        // bounds of the draggable map area
		        double leftTopAbsoluteX = Common.absoluteX(113.760269, zoom), 
		        leftTopAbsoluteY = Common.absoluteY(22.596262, zoom),
		        rightBottomAbsoluteX = Common.absoluteX(114.471634, zoom),
		        rightBottomAbsoluteY = Common.absoluteY(22.149252, zoom);
		        
		        if (currentDegree != 0) {
					double tmpX = (float) leftTopAbsoluteX;
					double tmpY = (float) leftTopAbsoluteY;
					leftTopAbsoluteX = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * zoomRatio);
					leftTopAbsoluteY = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * zoomRatio);

					tmpX = (float) rightBottomAbsoluteX;
					tmpY = (float) rightBottomAbsoluteY;
					rightBottomAbsoluteX = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * zoomRatio);
					rightBottomAbsoluteY = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * zoomRatio);
				}
				
				// Longitude and latitude are clamped to the same limits used for the bounds above,
				// and the absolute position is replaced by the matching bound.
				if (tmpCurrentlon >= 114.471634) {
					tmpAbsolutex = rightBottomAbsoluteX;
					tmpCurrentlon = 114.471634;
				}
				if (tmpCurrentlon <= 113.760269){
					tmpAbsolutex = leftTopAbsoluteX;
					tmpCurrentlon = 113.760269;
				}
				if (tmpCurrentlat >= 22.596262) {
					tmpAbsolutey = rightBottomAbsoluteY;
					tmpCurrentlat = 22.596262;
				}
				if (tmpCurrentlat <= 22.149252) {
					tmpAbsolutey = leftTopAbsoluteY;
					tmpCurrentlat = 22.149252;
				}
				
				absolutex = tmpAbsolutex;
				absolutey = tmpAbsolutey;
				currentlat = tmpCurrentlat;
				currentlon = tmpCurrentlon;

				lastX = tmpLastX;
				lastY = tmpLastY;
																													
				// The touch point is updated after every move, so each move applies only the
				// change since the last one.
				pointx = x;
				pointy = y;
				invalidate();
			}

			return true;
		}
		
		}
		return false;
	}
	/**
	 * Clamps the level to MINZOOM..MAXZOOM, then recomputes the ruler and marker images.
	 */
	public void dozoomingByLevel(int z) {
		if (z> MAXZOOM) {
			zoom = MAXZOOM;
		} else if (z < MINZOOM) {
			zoom = MINZOOM;
		} else {
			zoom = z;
		}
		findDistRadio();
		invalidate();
	}
	
	/**
	 * Starts the zoom animation only below MAXZOOM; at the limit it shows a toast instead.
	 */
	public void dozoomin() {
		if (zoom < MAXZOOM) {
			zooming_in = true;
			startZoomAnimation();
		} else {
			Toast.makeText(context, "Maximum zoom level reached", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Starts the zoom animation only above MINZOOM; at the limit it shows a toast instead.
	 */
	public void dozoomout() {
		if (zoom > MINZOOM) {
			zooming_out = true;
			startZoomAnimation();
		} else {
			Toast.makeText(context, "Minimum zoom level reached", Toast.LENGTH_SHORT).show();
		}
	}
	
	// updates the scale ruler and rescales the marker images for the current zoom level
	public void findDistRadio() {
		double lat = 22.22;
		double lon = 114.44;
		double myAbsX = Common.absoluteX(lon, zoom);
		double tempposx2 = Common.absoluteX(0.5 + lon, zoom);
		// distRatio is the distance covered by 0.5 degrees of longitude at a fixed latitude, in
		// the units calculateDistance returns.
		distRatio = Common.calculateDistance(lon, lat, 0.5 + lon, lat);
		scaleRulerWidth = 0;
		scaleRulerDisplayDist = 0;
		switch (zoom) {
		case 19:
			scaleRulerDisplayDist = 20;
			break;
		case 18:
			scaleRulerDisplayDist = 50;
			break;
		case 17:
			scaleRulerDisplayDist = 100;
			break;
		case 16:
		case 15:
			scaleRulerDisplayDist = 200;
			break;
		case 14:
			scaleRulerDisplayDist = 500;
			break;
		case 13:
			scaleRulerDisplayDist = 1000;
			break;
		case 12:
		case 11:
			scaleRulerDisplayDist = 2000;
			break;
		case 10:
			scaleRulerDisplayDist = 5000;
			break;
		}
		// Ruler width is the pixel span of 0.5 degrees scaled to the display distance. For zoom
		// levels outside 10..19 the distance stays 0, so the width is 0.
		scaleRulerWidth = (int) (Math.abs(tempposx2 - myAbsX) * scaleRulerDisplayDist / distRatio);
		
		// Marker scale grows with zoom and never goes below 0.5, e.g. zoom 18 gives 1.0 and zoom
		// 12 gives 0.5 instead of 0.33.
		markerRatio = (zoom - 9) / 9.0f;
		if (markerRatio <= 0.5) {
			markerRatio = 0.5f;
		}
		cctvMarkerRatio = markerRatio;
		
		Matrix matrix = new Matrix();
		matrix.postScale(markerRatio, markerRatio);
		// Scaled copies of every marker image are rebuilt on each call, so markerImages must be
		// set and non-empty first.
		markerImagesScaled = markerImages.clone();
		for (int i = 0; i < markerImagesScaled.length; i++) {
			markerImagesScaled[i] = Bitmap.createBitmap(markerImages[i], 0, 0, markerImages[i].getWidth(), markerImages[i].getHeight(), matrix, true);
		}
	}
	
	private synchronized void setGPSLoc(double latitude, double longitude, float accuracy){
		// The fix is skipped only when both values are -1.
		if(((latitude!=-1)||(longitude!=-1))){
			realLat = latitude;
			realLon = longitude;
			// The move animation is posted to the handler so it runs on the handler's thread
			// rather than the caller's.
			handler.post(new Runnable(){

				@Override
				public void run() {
					moveToAnimation(false);
				}
			});
			invalidate();
		}
	}
	

	/**
	 * Stores a separate custom position and only redraws; the map is not moved.
	 */
	public void setGPSLoc(Location loc){
		gpslatCustom = loc.getLat();
		gpslonCustom = loc.getLon();
		invalidate();
	}
}
