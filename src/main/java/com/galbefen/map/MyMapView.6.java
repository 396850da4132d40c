package com.galbefen.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;

/**
 * Map view whose touch handling pans the map inside fixed Hong Kong bounds, pinch-zooms with
 * snapping to whole levels 10 to 18, and routes taps to on-map buttons and markers.
 */
public class MyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	
	private static final String TAG = MyMapView.class.getSimpleName();

	Context context;

	private GestureDetector gestureScanner;

	boolean initialized;

	public double currentlat, currentlon;

	public int sx, sy, sx2, sy2;

	public double absolutex;
	public double absolutey;

	public int selfOffsetY;
	public int lastX, lastY;
	public int startX, startY;
	public int pointx, pointy;

	public boolean longPress;

	public boolean lockMapDrag;
	boolean showingMode1Menu;

	public MapMarker[] markers;

	Bitmap markerGreen;
	Bitmap markerEnd;
	Bitmap cctvSrc;

	public boolean moveToTargetStartCenterSelf;
	public boolean startMapMoveAnimation;
	public double targetX;
	public double targetY;
	public double targetLon;
	public double targetLat;

	private boolean isFling; 
	private double flingVelocityX, flingVelocityY;
	private int moveOffsetX, moveOffsetY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false before initialization leaves the event unconsumed.
		if (!initialized) {
			return false;
		}
		// In accessibility mode every touch is consumed and ignored.
		if (Main.isAccessEnabled){
			return true;
		}
		lastMouseActionTime = System.currentTimeMillis();
		
		alwaysCenterSelf = false;
		moveToTargetStartCenterSelf = false;
		double targetRotateAngle = 0;
		// Drag and fling deltas are rotated by the compass angle in routeMode 3 or by rotateAngle
		// in routeMode 2, only while mode is 1; otherwise the angle stays 0.
		if (mode == 1) {
			if (routeMode == 3) {
				targetRotateAngle = compassRotateAngle; 			
			} else {
				if (routeMode == 2) {
					targetRotateAngle = rotateAngle;
				} 				
			}			
		}
		int pointCount = event.getPointerCount();
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Touches outside 0..sx and 0..sy are not handled, so nothing below sees coordinates
		// beyond the view.
		if (x < 0 || x > sx) {
			return false;
		}
		if (y < 0 || y > sy) {
			return false;
		}
		
		int count = event.getPointerCount();
		if (count == 2) {
			double sxx = event.getX(0) - event.getX(1);
			double syy = event.getY(0) - event.getY(1);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					pointx = x;
					pointy = y;
					startX = x;
					startY = y;
					break;
	
				case MotionEvent.ACTION_POINTER_DOWN:
					count = event.getPointerCount();
					// Truncating to int still gives correct differences, because the two truncated
					// values wrap the same way for intervals far shorter than about 24 days.
					multiTouchOnTime = (int) System.currentTimeMillis();
					currentMultiTouchDist = 0;
					startMultiTouchDist = spacing((float)sxx, (float)syy);
					multiTouchMidX = event.getX(0) + event.getX(1) / 2;
					multiTouchMidY = event.getY(0) + event.getY(1) / 2;
					zoomX = sx / 2;
					zoomY = sy / 2;
					// The slope is a double division, so fingers sharing an x give infinity or NaN
					// instead of an exception.
					rotateCurrentSlope = syy / sxx;
					
					Log.d(TAG, "oldDist=" + startMultiTouchDist);
					Log.d(TAG, "mode=ZOOM");
					multiTouchZooming = true;
					multiTouchZoomed = true;
					zoomingScreenBitmapDrawing = false;
					keyhold = false;
					pointerhold = false;
					// Pinch scaling is measured against the ratio at the moment the second finger
					// lands, not against the last move.
					multiTouchZoomStart = zoomRatio;
					break;

				case MotionEvent.ACTION_POINTER_UP:
					Log.i(TAG, "two pointers - ACTION_POINTER_UP");
					multiTouchZooming = false;
					int multiTouchOffTime = (int) System.currentTimeMillis();
					currentMultiTouchDist = spacing((float)sxx, (float)syy);
					
					// A short two-finger tap zooms out by one level
					if (multiTouchOffTime - multiTouchOnTime < 500
							&& Math.abs(startMultiTouchDist - currentMultiTouchDist) < 10 * Main.screenAdjust) {
						if (zooming_in || zooming_out) {
							
						} 
						else {
							Log.i(TAG, "two pointers - Zoom out at two fingers tap");
							pointerhold = false;
							keyhold = false;
							zoomX = sx / 2;
							zoomY = sy / 2;
							dozoomout();
						}
						break;
					} else {
						// Example: zoom 14 and ratio 3.2 step to zoom 15 at 1.6, then zoom 16 at
						// 0.8. Zoom 14 and ratio 0.3 step to 13 at 0.6, then 12 at 1.2. At level
						// 10 or below the ratio is floored at 0.8; at 18 or above it resets to 1.
						if (Math.abs(currentMultiTouchDist - startMultiTouchDist) > (int) (10 * Main.screenAdjust)) {
							// Fold the pinch ratio into whole zoom levels
							double adjustedZoomRatio = zoomRatio;

							if (zoomRatio < 1) {
								if (zoom <= 10) {
									if (zoomRatio > 0.8) {

									} else {
										adjustedZoomRatio = 0.8;
									}
								} else {
									while (adjustedZoomRatio < 0.75) {
										zoom--;
										adjustedZoomRatio *= 2;  
									}
								}
							} else {
								if (zoom >= 18) {
									adjustedZoomRatio = 1; 
								} else {
									while (adjustedZoomRatio > 1.5) {
										zoom++;
										adjustedZoomRatio /= 2;
									}
								}
							}

							// The stepping loops can pass the level limits, so the level is
							// clamped to 10..18 afterwards.
							if (zoom < 10) {
								zoom = 10;
							}
							if (zoom > 18) {
								zoom = 18;
							}
							zoomRatio = adjustedZoomRatio;
							dozoomingByLevel(zoom);
							// Marker absolute positions depend on the level, so they are
							// recomputed before the markers are rebuilt.
							calculateMarkerAbs();
							buildMarkers();
						}
					}
					invalidate();

					break;

				case MotionEvent.ACTION_MOVE:
					alwaysCenterSelf = false;
					currentMultiTouchDist = spacing((float)sxx, (float)syy);
					multiTouchZooming = true;
					multiTouchZoomed = true;
					reCalRotateAdjust();
					
					if (multiTouchZooming) {
						// The ratio stays unchanged for the first 100 ms after the second finger
						// lands.
						if ((int) System.currentTimeMillis() - multiTouchOnTime > 100) {
							zoomRatio = multiTouchZoomStart
									* currentMultiTouchDist / startMultiTouchDist;
						}
					}
					float newscale = (float)zoomRatio;
					int tzoom = zoom -10;
					// The floor is 0.8 divided by 2 to the power zoom minus 10, so the view never
					// shrinks below 0.8 of level 10. Example: zoom 12 gives 0.2.
					float minscale = (float) (1 / Math.pow(2, tzoom) * 0.8f);
					if (newscale < minscale){
						newscale = minscale;
					}
					zoomRatio = newscale;
					invalidate();
					break;

				default:
					break;
			}
		}
		if (pointCount == 1) {
			switch (action) {

			case MotionEvent.ACTION_MOVE:
				
				// A locked map still consumes moves, so nothing else pans it.
				if (lockMapDrag) {
					return true;
				}
				
				Log.i(TAG, "Touch move");
				((MyMapActivity)context).mapAdjustConfirmMoved = true;
				alwaysCenterSelf = false;
				
				gestureScanner.onTouchEvent(event);
				// The first drag must pass 10 * screenAdjust pixels from the down point; once
				// mapMoved is set, smaller moves pan too.
				if (Math.abs(startX - x) < (int) (10 * Main.screenAdjust) && Math.abs(startY - y) < (int) (10 * Main.screenAdjust) && !mapMoved) {
					return true;
				}
				mapMoved = true;
				
				// Panning needs a live press, no zoom animation, and a down that hit no button or
				// marker.
				if (!zooming_in && !zooming_out && pointerhold && !tookAction) {
					// Screen pixels become absolute pixels at the current level by dividing by
					// zoomRatio. Example: a 100 px drag at ratio 2 moves 50. A finger moving right
					// lowers absolutex, so the map follows the finger.
					double tempx = ((double) pointx - (double) x)
							/ zoomRatio;
					double tempy = ((double) pointy - (double) y)
							/ zoomRatio;								
					// On a rotated map the delta is turned back into unrotated map axes before it
					// is added.
					if (targetRotateAngle != 0) {
						double tdx = tempx;
						double tdy = tempy;
						tempx = transformXByAngle(tdx, tdy, Math.toRadians(targetRotateAngle));
						tempy = transformYByAngle(tdx, tdy, Math.toRadians(targetRotateAngle));
					}
					tempx = absolutex + tempx;
					tempy = absolutey + tempy;
					double templat = Common
							.absoluteY2Lat(tempy / Common.MAP_TILE_SIZE, zoom);
					double templon = Common
							.absoluteX2Lon(tempx / Common.MAP_TILE_SIZE, zoom);

					// Keep the map inside the Hong Kong bounds
					double obtx = Common.absoluteX(113.835271, zoom);
					double obty = Common.absoluteY(22.563724, zoom);
					double obsx = Common.absoluteX(114.449572, zoom);
					double obsy = Common.absoluteY(22.149628, zoom);
					
					if (targetRotateAngle != 0) {
						double tmpX = (float) obtx;
						double tmpY = (float) obty;
						obtx = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(targetRotateAngle)) * zoomRatio);
						obty = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(targetRotateAngle)) * zoomRatio);
						tmpX = (float) obsx;
						tmpY = (float) obsy;
						obsx = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(targetRotateAngle)) * zoomRatio);
						obsy = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(targetRotateAngle)) * zoomRatio);
					}
					
					// Clamping is decided in lat/lon and then snaps the absolute position to the
					// matching bound.
					if (templon >= 114.449572) {
						tempx = obsx;
						templon = 114.449572;
					}
					if (templon <= 113.835271) {
						tempx = obtx;
						templon = 113.835271;
					}
					if (templat >= 22.563724) {
						tempy = obty;
						templat = 22.563724;
					}
					if (templat <= 22.149628) {
						tempy = obsy;
						templat = 22.149628;
					}

					absolutex = tempx;
					absolutey = tempy;
					currentlat = templat;
					currentlon = templon;
					lastX = x;
					lastY = y;
					// The reference point advances on every move, so each delta is incremental.
					pointx = x;
					pointy = y;
					invalidate();
				}
				return true;

			case MotionEvent.ACTION_DOWN:

				pointx = x;
				pointy = y;
				startX = x;
				startY = y;
				// Start position and per-gesture flags are reset on every down, before any hit
				// test.
				startAbsolutex = absolutex;
				startAbsolutey = absolutey;
				tookAction = false;
				backClicking = false;
				routeClicking = false;				
				longPress = false;
				mapMoved = false;
				
				Log.i(TAG, " ********************* Touch down");
				Log.i(TAG, " ********************* before gestureScanner");
				gestureScanner.onTouchEvent(event);
				Log.i(TAG, " ********************* after gestureScanner");
				
				// A down during a zoom animation does not arm dragging or button hits.
				if (zooming_in || zooming_out) {
					return true;
				}
				modeTouchStart = -1;
				keyhold = true;
				pointerhold = true;
				startMapMoveAnimation = false;
				
				// Buttons only register a press here; the matching action fires on release only if
				// the same button is under the finger and its flag is still set.
				if ((mode != 1 || showingMode1Menu) && !tookAction) {
					count = checkMapBtnClicked(x, y);
					if (count == 0) {
						routeModeFithkClicking = true;
						tookAction = true;
					}
					if (count == 1) {
						routeModeMapGpsClicking = true;
						tookAction = true;
					}
				}

				if (mode == 0) {
					if (!tookAction) {
						count = checkMapBtnClicked(x, y);
						if (count == 0) {
							routeClicking = true;
							tookAction = true;
						}
					}	
				} else if (mode == 11) {
					count = checkMapBtnClicked(x, y);
					if (count == 1) {
						routeModeMapGpsClicking = true;
					}
				}
				
				count = checkMapBottomBtnClicked(x, y);
				
				// Landscape has four bottom buttons, indices 0 to 3. In portrait their meaning
				// depends on mode and the menu state.
				if (!Main.isPortrait) {
					if (count == 0) {
						routeModeMapLayerClicking = true;
						tookAction = true;
					} else if (count == 1) {
						routeModeMapCategoryClicking = true;
						tookAction = true;
					} else if (count == 2) {
						routeModeMapBookmarkClicking = true;
						tookAction = true;
					} else if (count == 3) {
						routeModeMapGpsClicking = true;
						tookAction = true;
					} 
				} else {
					if (mode == 1 && !showingMode1Menu || mode == 0) {
						if (count == 0) {
							menuButtonClicking = true;
							tookAction = true;
						}
					} else {
						if (count == 0) {
							routeModeMapLayerClicking = true;
							tookAction = true;
						} else if (count == 1) {
							routeModeMapLegendClicking = true;
							tookAction = true;
						}
					}					
				}
					
				// A touch outside the open marker popup closes it
				if (markerfocus > -1) {
					// Any exception while locating the popup leaves the focus unchanged.
					try {
						float markerx = (float) (markers[markerfocus].getAbsX() - absolutex);
						float markery = (float) (markers[markerfocus].getAbsY() - absolutey);
						float tempx = (float) (transformPointXByAngle(markerx, markery, Math.toRadians(targetRotateAngle)) * zoomRatio) + sx2;
						// The popup sits above the marker, lifted by the pin height and the arrow
						// height, and is centred horizontally on it.
						float tempy = (float) (transformPointYByAngle(markerx, markery, Math.toRadians(targetRotateAngle)) * zoomRatio) + sy2 + selfOffsetY;
						int pinheight = 0;
						if (markers[markerfocus].getMarkerType() == 2) {
							pinheight = markerGreen.getHeight();
						} else if (markers[markerfocus].getMarkerType() == 0 || markers[markerfocus].getMarkerType() == 1 || markers[markerfocus].getMarkerType() == 6) {
							pinheight = markerEnd.getHeight();
						}
						int tx = (int) (tempx - markerPopupWidth / 2);
						int ty = (int) (tempy - markerPopupHeight) - pinheight - markerPopupArrowHeight;
						
						if (!(x > tx && x < (tx + markerPopupWidth) && y > ty && y < (ty + markerPopupHeight))) {
							markerfocus = -1;
						}						
					} catch (Exception e) {
						
					}
					
				} 
				if (markercnt > 0 && !tookAction) {
					tmarkerfocus = -1;
					// The highest index is tested first, and the first hit wins.
					for (int i = markercnt - 1; i >= 0; i--) {
						boolean clicked = false;
						// Types 7 and 13 are hit-tested with a cctvSrc-sized box centred on the
						// marker. Other types use their own click rectangle, and type 6 is never
						// hit.
						if (markers[i].getMarkerType() == 7 || markers[i].getMarkerType() == 13) {
							if (x > markers[i].getScreenX() - cctvSrc.getWidth() / 2
									&& x < markers[i].getScreenX() + cctvSrc.getWidth() / 2
									&& y > markers[i].getScreenY() - cctvSrc.getHeight() / 2
									&& y < markers[i].getScreenY() + cctvSrc.getHeight() / 2) {
								clicked = true;
							}
						} else if (x > markers[i].getScreenX() + markers[i].getClickTopLeftX()
								&& x < markers[i].getScreenX() + markers[i].getClickBottomRightX()
								&& y > markers[i].getScreenY() + markers[i].getClickTopLeftY()
								&& y < markers[i].getScreenY() + markers[i].getClickBottomRightY() 
								&& markers[i].getMarkerType() != 6 && markers[i].getMarkerType() != 7 && markers[i].getMarkerType() != 13) {
							clicked = true;
						}
						if (clicked) {
							tookAction = true;
							tmarkerfocus = i;
							break;
						}
					}
				}
				invalidate();
				return true;

			
			case MotionEvent.ACTION_UP:
				Log.i(TAG, "Touch up ");
				
				gestureScanner.onTouchEvent(event);				
				
				keyhold = false;
				pointerhold = false;
				// The fling is dropped when the finger moved at least 15 * screenAdjust on both
				// axes since the last move point.
				if (Math.abs(lastX - x) < 15 * Main.screenAdjust || Math.abs(lastY - y) < 15 * Main.screenAdjust) {

				} else {
					isFling = false;			
				}				
				// Velocities below the system minimum on both axes never count as a fling.
				if (Math.abs(flingVelocityX) < ViewConfiguration.get(context).getScaledMinimumFlingVelocity() 
						&& Math.abs(flingVelocityY) < ViewConfiguration.get(context).getScaledMinimumFlingVelocity()) {
					isFling = false;
				}
				if (zooming_in || zooming_out || multiTouchZooming) {

				} else {
					// A marker acts only if the down chose it, there was no long press, and the
					// release is still inside its box. Otherwise the focus is cleared.
					if (longPress || markercnt <= 0 || tmarkerfocus <= -1) {

					} else {
						boolean clicked = false;
						if (markers[tmarkerfocus].getMarkerType() == 7 || markers[tmarkerfocus].getMarkerType() == 13) {
							if (x > markers[tmarkerfocus].getScreenX() - cctvSrc.getWidth() / 2
									&& x < markers[tmarkerfocus].getScreenX() + cctvSrc.getWidth() / 2
									&& y > markers[tmarkerfocus].getScreenY() - cctvSrc.getHeight() / 2
									&& y < markers[tmarkerfocus].getScreenY() + cctvSrc.getHeight() / 2) {
								clicked = true;
							}
						} else if (x > markers[tmarkerfocus].getScreenX() + markers[tmarkerfocus].getClickTopLeftX()
								&& x < markers[tmarkerfocus].getScreenX() + markers[tmarkerfocus].getClickBottomRightX()
								&& y > markers[tmarkerfocus].getScreenY() + markers[tmarkerfocus].getClickTopLeftY()
								&& y < markers[tmarkerfocus].getScreenY() + markers[tmarkerfocus].getClickBottomRightY()) {
							clicked = true;
						}
						if (clicked) {
							// A second tap on the focused marker only logs.
							if (tmarkerfocus == markerfocus) {
								Log.i(TAG, "Marker clicked twice");
							} else {
								markerfocus = tmarkerfocus;
								lastMarkerfocus = tmarkerfocus;
								targetX = Common.absoluteX(markers[tmarkerfocus].getLon(), zoom);
								targetY = Common.absoluteY(markers[tmarkerfocus].getLat(), zoom);
								targetLon = markers[tmarkerfocus].getLon();
								targetLat = markers[tmarkerfocus].getLat();
								if (markers[tmarkerfocus].markerType == 10 || markers[tmarkerfocus].markerType == 4) {
									moveToAnimation(false);
								} else {
									moveToAnimation(true);
								}
							}
						} else {
							markerfocus = -1;
						}
					}
					if (!(zooming_in || zooming_out || multiTouchZooming)) {
						if (isFling && !tookAction) {
							// Example: 2000 px/s at screenAdjust 1.5 gives an offset of 300 px,
							// then it is rotated like a drag delta.
							moveOffsetX = (int) (flingVelocityX / 10 * Main.screenAdjust);
							moveOffsetY = (int) (flingVelocityY / 10 * Main.screenAdjust);
							if (targetRotateAngle != 0)  {
								double tMoveOffsetX = moveOffsetX;
								double tMoveOffsetY = moveOffsetY;
								moveOffsetX = (int) transformXByAngle(tMoveOffsetX, tMoveOffsetY, Math.toRadians(targetRotateAngle));
								moveOffsetY = (int) transformYByAngle(tMoveOffsetX, tMoveOffsetY, Math.toRadians(targetRotateAngle));
							}
							startMapMoveAnimation = true;
							startMapMoveAnimation();
						}
					}
					if (!isFling && !tookAction) {
						// A release within 5 * screenAdjust of the start counts as a tap and
						// reloads nothing.
						if (Math.abs(startX - x) < 5 * Main.screenAdjust && Math.abs(startY - y) < 5 * Main.screenAdjust) {
							
						} else {
							((MyMapActivity)context).reloadPtData();
							if (((MyMapActivity) context).mapMode.equals("nearBy") && !((MyMapActivity) context).nearbyResultOpended) {
								((MyMapActivity) context).getNearbyRoutes(currentlon - Common.adjlon(), currentlat - Common.adjlat());
								((MyMapActivity) context).getPoiByLoc(true, currentlat - Common.adjlat(), currentlon - Common.adjlon(), "irnText");
							}		
							if (showgpseffect) {
								((MyMapActivity) context).getPoiByLoc(true, currentlat - Common.adjlat(), currentlon - Common.adjlon(), "irnText");
							}
						}
						invalidate();	
					}
				}
				
				if (mode == 1 && !showingMode1Menu) {
					if (mode == 1) {
						if (showingMode1Menu) {
							count = checkMapBtnClicked(x, y);
							if (!Main.isPortrait) {
								count++;
							}
							if (count > 1) {
								count++;
							} 
						}
						
						this.routeModeListClicking = false;
						this.routeModeZoomInOutClicking = false;
						this.routeModeSettingClicking = false;
					} else if (mode == 11) {
						count = checkMapBtnClicked(x, y);
						if (routeModeMapGpsClicking) {
							if (count == 1) {
								Intent intent = new Intent();
								intent.putExtra("action", 2);
								intent.setAction("drss.TO_SERVICE");
								context.sendBroadcast(intent);
								Common.showToast(context, context.getString(R.string.mymapview_gps_loc_fixing), 0);		 						
							} 
						}						
					}
				} else {
					count = checkMapBtnClicked(x, y);
					if (count == 0) {
						if (routeModeFithkClicking) {
							fitHkArea();
						}						
					} else if (count == 1) {
						if (routeModeMapGpsClicking) {
							Common.showToast(context, context.getString(R.string.mymapview_gps_loc_fixing), 0);
			        		Intent intent = new Intent();
			        		intent.putExtra("action", 2);
			        		intent.setAction("et.TO_SERVICE");
			        		context.sendBroadcast(intent);
						}					
					}  
				}	
				
				count = checkMapBottomBtnClicked(x, y);
				if (!Main.isPortrait) {
					if (count == 0) {
						if (routeModeMapLayerClicking) {
							if (openMapLayerListener != null)
								openMapLayerListener.onEvent();
						}											
					} else if (count == 1) {
						if (routeModeMapCategoryClicking) {
							if (openMapCategoryListener != null)
								openMapCategoryListener.onEvent();
						}
					} else if (count == 2) {
						if (routeModeMapBookmarkClicking) {
							if (openBookmarkListener != null)
								openBookmarkListener.onEvent();
						}
					} else if (count == 3) {
						if (routeModeMapGpsClicking) {
							if (openGpsListener != null)
								openGpsListener.onEvent();
						}
					} 
				} else {
					if (mode != 1 || showingMode1Menu) {
						if (count == 0) {
							if (routeModeMapLayerClicking) {
								if (openMapLayerListener != null)
									openMapLayerListener.onEvent();
							}											
						} else if (count == 1) {
							if (routeModeMapLegendClicking) {
								if (openLegendListener != null)
									openLegendListener.onEvent();
							}
						} else if (count == 20) {
							if (backClicking) {
								Log.i(TAG, "Back clicked");
							}
						}
					} 
				}			
				
				// Every click flag is cleared on each release, so a press from an earlier gesture
				// cannot fire on a later one.
				backClicking = false;
				routeClicking = false;
				routeModeZoomoutClicking = false;
				routeModeZoominClicking = false;
				routeModeMapLayerClicking = false;
				routeModeMapLegendClicking = false;
				routeModeMapCategoryClicking = false;
				routeModeMapBookmarkClicking = false;
				routeModeFithkClicking = false;
				menuButtonClicking = false;
				routeModeMapGpsClicking = false;
				
				modeTouchStart = -1;
				multiTouchZooming = false;
				multiTouchZoomed = false;
				invalidate();
				return true;

			default:
				break;
			}						
		}
		// Two-pointer events and unhandled actions end here unconsumed.
		return false;
	}

	boolean tookAction;
	boolean backClicking;
	boolean routeClicking;
	boolean menuButtonClicking;
	boolean routeModeMapLayerClicking;
	boolean routeModeMapLegendClicking;
	boolean routeModeListClicking;
	boolean routeModeZoominClicking;
	boolean routeModeZoomoutClicking;
	boolean routeModeZoomInOutClicking;
	boolean routeModeSettingClicking;
	boolean routeModeMapCategoryClicking;
	boolean routeModeMapBookmarkClicking;
	boolean routeModeMapGpsClicking;
	boolean routeModeFithkClicking;
	int modeTouchStart;

	long lastMouseActionTime;
	public int mode;
	public int routeMode;
	public boolean keyhold;
	public boolean pointerhold;

	int multiTouchOnTime;

	private float startMultiTouchDist, currentMultiTouchDist;

	double multiTouchZoomStart;
	double multiTouchMidX;
	double multiTouchMidY;

	public float compassRotateAngle;
	public float rotateAngle;
	
	double rotateCurrentSlope;

	public boolean zooming_in, zooming_out;
	float zoomX, zoomY;
	/**
	 * Extra scale drawn on top of the integer level zoom.
	 */
	double zoomRatio;
	
	boolean showgpseffect;

	/**
	 * The pinch code keeps this between 10 and 18.
	 */
	public int zoom;
	double startAbsolutex, startAbsolutey;

	public int markercnt;

	public int lastMarkerfocus;
	/**
	 * -1 means no marker popup is open.
	 */
	public int markerfocus;
	public int tmarkerfocus;
	public boolean multiTouchZooming;
	public boolean multiTouchZoomed;
	boolean zoomingScreenBitmapDrawing;

	public boolean mapMoved;
	int markerPopupWidth;
	int markerPopupHeight;
	int markerPopupArrowHeight;

	public boolean alwaysCenterSelf;
	
	MapListenerOpenMapLayer openMapLayerListener;
	MapListenerOpenLegend openLegendListener;
	MapListenerOpenCategory openMapCategoryListener;
	MapListenerOpenBookmark openBookmarkListener;
	MapListenerOpenGps openGpsListener;

}
