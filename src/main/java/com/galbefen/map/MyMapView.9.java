package com.galbefen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.Cctv;
import com.galbefen.dao.Nsr;

public class MyMapView extends View

implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private static final String TAG = MyMapView.class.getSimpleName();
	/**
	 * A null array throws after routeCount has already been reset to 0.
	 */
	public void setrouteTrackPointsArray(RouteTrackPoints rs[]) {
		routeCount = 0;
		routeTrackPointsArray = rs;
		routeCount = routeTrackPointsArray.length;
	}

	Handler handler;
	Context context;
	Bitmap bcircle;
	public double targetX;
	public double targetY;
	public double targetLon;
	public double targetLat;

	public int zoom;
	public double absolutex;
	public double absolutey;
	public double currentlat;
	public double currentlon;
	public int sx;
	public int sx2;
	public int sy2;
	public int sxy;
	public int sy;
	public MapTurningPoint[] mapTurningPoints;
	public boolean longPress;
	public double gpslon;

	public double gpslat;
	public double avoidLon;

	public double avoidLat1;
	public double avoidLon1;

	public double avoidLat2;
	public double avoidLon2;

	public double includeLat1;
	public double includeLon1;

	public double includeLat2;

	public double includeLon2;

	public double includeLon3;

	public double avoidLat;

	public int selfOffsetY;

	public double includeLat3;

	public double[] manualSelectMarker;
	public String manualSelectMarkerName;
	public int mode;
	public boolean pointerhold;
	public boolean keyhold;
	float mapBtnOffsetX;
	public float mapBtnOffsetXAni;
	public float menuButtonOffsetX;
	public float menuButtonOffsetY;
	public MapMarker[] markers;

	public RouteTrackPoints[] routeTrackPointsArray;
	Cctv[] routeCctvPoints;
	Nsr[] nsrLines;
	float markerCircleRadius;
	SpeedLinePoints[] speedLinePoints;

	public int routeCount = 0;
	public int bottomBtnOfset;
	boolean showingMode1Menu;
	public int routeMode;
	public float compassRotateAngle;
	boolean showCross;
	public float rotateAngle;


	float zoomX;
	float zoomY;
	public boolean zooming_in;
	public boolean zooming_out;
	double zoomRatio;
	float markerRatio;
	boolean showgpseffect;
	public int markercnt;
	public int lastMarkerfocus;
	public int markerfocus;
	public int tmarkerfocus;
	int speedLinePointsCount;
	int routeCctvPointsCount;
	int nsrLinesCount;

	public int mapTurningPointCount;
	public int[] navigationIndex;
	public double navigationShorterLineOffset;
	public double navigationCurrentLineOffset;
	public int navigationGoBackwardCount;
	boolean wrongWay;
	boolean wrongWayIgnored;
	public int navigationWrongWayCount;
	public double distToNextTurnPoint;
	public int routeSearchBottomModeSubLevel;
	public int routeLineSegmentMatched;
	public int[] matchedLineSegmentRange;
	boolean arrivalAlarmShown;
	int routeTotalDist;
	int routeDistToGo;
	public boolean multiTouchZooming;
	boolean tookAction;
	private boolean isFling; // If a swipe touch occurs
	private double flingVelocityX;
	private double flingVelocityY;
	private int moveOffsetX;
	private int moveOffsetY;
	public boolean startMapMoveAnimation;

	public void resetNavigation() {
		showingMode1Menu = false;
		mapBtnOffsetXAni = 0;
		menuButtonOffsetX = 0;
		menuButtonOffsetY = 0;
		markerfocus = -1;
		tmarkerfocus = -1;
		routeCount = 0;
		nsrLinesCount = 0;
		nsrLines = null;
		routeCctvPoints = null;
		routeCctvPointsCount = 0;
		showCross = true;
		mode = 0;

		navigationShorterLineOffset = 0.0;
		navigationCurrentLineOffset = 0.0;
		navigationGoBackwardCount = 0;
		wrongWay = false;
		wrongWayIgnored = false;
		navigationWrongWayCount = 0;
		routeTotalDist = 0;
		routeDistToGo = 0;
		matchedLineSegmentRange = null;
		routeLineSegmentMatched = -1;
		// navigationIndex must already be allocated here, because only element 0 is written.
		navigationIndex[0] = -1;
		distToNextTurnPoint = 0;
		rotateAngle = 0;
		mapTurningPointCount = 0;
		mapTurningPoints = null;
		arrivalAlarmShown = false;
		// -1 marks that there is no GPS fix yet.
		gpslon = -1;
		gpslat = -1;
		avoidLat = 0;
		avoidLon = 0;
		avoidLat1 = 0;
		avoidLon1 = 0;
		avoidLat2 = 0;
		avoidLon2 = 0;
		includeLat1 = 0;
		includeLon1 = 0;
		includeLat2 = 0;
		includeLon2 = 0;
		includeLat3 = 0;
		includeLon3 = 0;

	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.e(TAG, "************ onDoubleTapEvent()");
		// A double tap is ignored while a zoom is running or after tookAction. The zoom is centred
		// on the screen, not on the tap point.
		if (!zooming_in && !zooming_out && !tookAction) {
			pointerhold = false;
			keyhold = false;
			zoomX = sx / 2;
			zoomY = sy / 2;

			dozoomin();
			return true;
		} else {
			return false;
		}
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * Returning true claims the gesture, so later fling callbacks arrive. Fling state is reset so
	 * an old velocity does not carry over.
	 */
	public boolean onDown(MotionEvent e) {
		isFling = false;
		flingVelocityX = 0;
		flingVelocityY = 0;
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		isFling = true;
		flingVelocityX = velocityX;
		flingVelocityY = velocityY;
		// A fling faster than sxy on either axis is scaled down so the larger component becomes
		// exactly ±sxy and the ratio between the axes is kept. For example, sxy=1000, vx=3000 and
		// vy=-1500 give vx=1000 and vy=-500.
		if (Math.abs(flingVelocityX) > sxy || Math.abs(flingVelocityY) > sxy) {
			if (Math.abs(flingVelocityX) > Math.abs(flingVelocityY)) {

				flingVelocityY = (sxy / Math.abs(flingVelocityX))
						* flingVelocityY;
				if (flingVelocityX >= 0) {
					flingVelocityX = sxy;
				} else {
					flingVelocityX = -sxy;
				}
			} else {
				flingVelocityX = (sxy / Math.abs(flingVelocityY))
						* flingVelocityX;
				if (flingVelocityY >= 0) {
					flingVelocityY = sxy;
				} else {
					flingVelocityY = -sxy;
				}
			}
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {

		// Long presses are ignored entirely while Main.isAccessEnabled is set, and longPress is
		// not set either.
		if (Main.isAccessEnabled) {
			return;
		} else {
			longPress = true;
			if (mode == 0
					&& ((MyMapActivity) context).mapMode
							.equals("routeSearch")) {
				if (!multiTouchZooming && !tookAction) {
					double tempScreenX = 0;
					double tempScreenY = 0;
					if (mode == 0) {
						// This converts the touch point into absolute map pixels. It takes the
						// offset from (sx2, sy2 + selfOffsetY), divides by zoomRatio and adds the
						// current absolute centre.
						tempScreenX = (e.getX() - sx2) / zoomRatio + absolutex;
						tempScreenY = (e.getY() - sy2 - selfOffsetY)
								/ zoomRatio + absolutey;
					} else if (mode == 1) {
						if (routeMode == 1) {

							tempScreenX = (e.getX() - sx2) / zoomRatio
									+ absolutex;
							tempScreenY = (e.getY() - sy2 - selfOffsetY)
									/ zoomRatio + absolutey;
						} else {
							double tmpDegree = rotateAngle;
							if (routeMode == 3) {
								tmpDegree = compassRotateAngle;
							}

							// This rotates the screen offset by the negative map or compass angle,
							// which undoes the drawn rotation before scaling into absolute pixels.
							tempScreenX = (float) transformPointXByAngle(e.getX()
									- sx2, e.getY() - sy2 - selfOffsetY,
									Math.toRadians(-tmpDegree));
							tempScreenY = (float) transformPointYByAngle(e.getX()
									- sx2, e.getY() - sy2 - selfOffsetY,
									Math.toRadians(-tmpDegree));
							tempScreenX = tempScreenX / zoomRatio + absolutex;
							tempScreenY = tempScreenY / zoomRatio + absolutey;
						}
					}

					// The layout is [lon, lat, absolute x, absolute y] for the pressed point.
					manualSelectMarker = new double[4];
					manualSelectMarker[0] = Common.absoluteX2Lon(tempScreenX
							/ Common.MAP_TILE_SIZE, zoom);
					manualSelectMarker[1] = Common.absoluteY2Lat(tempScreenY
							/ Common.MAP_TILE_SIZE, zoom);
					manualSelectMarker[2] = tempScreenX;
					manualSelectMarker[3] = tempScreenY;
					manualSelectMarkerName = null;

					// The highlight circle starts at 2*sxy and shrinks by a quarter every 5 ms
					// until it is 20 or less. For example, sxy=480 gives 960, 720, 540 and so on.
					markerCircleRadius = sxy * 2;
					buildMarkers();
					int selectedMarkerIndexTmp = -1;
					// find the manually selected marker
					for (int i = 0; i < markercnt; i++) {
						if (markers[i].getMarkerType() == 6) {
							tmarkerfocus = -1;
							markerfocus = i;
							lastMarkerfocus = markerfocus;
							selectedMarkerIndexTmp = markerfocus;
							break;
						}
					}

					final int selectedMarkerIndex = selectedMarkerIndexTmp;

					handler.post(new Runnable() {
						public void run() {
							// If the focus changed while the circle was shrinking, the animation
							// stops and the circle is cleared without moving the map.
							if (markerfocus == selectedMarkerIndex
									&& selectedMarkerIndex != -1) {
								markerCircleRadius = markerCircleRadius * 3 / 4;

								invalidate();
								if (markerCircleRadius > 20) {
									handler.postDelayed(this, 5);
								} else {

									targetX = Common
											.absoluteX(markers[selectedMarkerIndex]
													.getLon(), zoom);
									targetY = Common
											.absoluteY(markers[selectedMarkerIndex]
													.getLat(), zoom);
									targetLon = markers[selectedMarkerIndex]
											.getLon();
									targetLat = markers[selectedMarkerIndex]
											.getLat();

									moveToAnimation(false);
									markerCircleRadius = 0;
									invalidate();
									((MyMapActivity) context).getPoiByLoc(
											true,
											markers[selectedMarkerIndex]
													.getLat()
													- Common.adjlat(),
											markers[selectedMarkerIndex]
													.getLon()
													- Common.adjlon(), "manual");
								}
							} else {
								markerCircleRadius = 0;
								invalidate();
							}
						}

					});
				}
			}
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * This is the Euclidean distance, as used for pinch spacing.
	 */
	private float spacing(float x, float y) {
		return (float) Math.sqrt(x * x + y * y);
	}

	public void calculateMarkerAbs() {

		// This must be rerun after every zoom change, because absolute pixels depend on zoom.
		for (int i = 0; i < markercnt; i++) {
			markers[i].setAbsX(Common
					.absoluteX(markers[i].getLon(), zoom));
			markers[i].setAbsY(Common
					.absoluteY(markers[i].getLat(), zoom));

			// Pin-style marker types are anchored above their point. For example, screenAdjust=2
			// and markerRatio=1 give a 60 px wide tap box from 116 px to 60 px above the point.
			if (markers[i].markerType == 3
					|| markers[i].markerType == 5
					|| markers[i].markerType == 8
					|| markers[i].markerType == 11
					|| markers[i].markerType == 21
					|| markers[i].markerType == 22
					|| markers[i].markerType == 23
					|| markers[i].markerType == 24
					|| markers[i].markerType == 25
					|| markers[i].markerType == 26
					|| markers[i].markerType == 27) {
				markers[i].setxOffset(Main.screenAdjust * -15
						* markerRatio);
				markers[i].setyOffset(Main.screenAdjust * -60
						* markerRatio);
				markers[i].setClickTopLeftX(Main.screenAdjust * -15
						* markerRatio);
				markers[i].setClickTopLeftY(Main.screenAdjust * -58
						* markerRatio);
				markers[i].setClickBottomRightX(Main.screenAdjust * 15
						* markerRatio);
				markers[i].setClickBottomRightY(Main.screenAdjust * -30
						* markerRatio);
			}

		}

		// Track point rows hold lon and lat in columns 0 and 1. Columns 2 and 3 are overwritten
		// with absolute pixels at the current zoom, after the adjlon/adjlat correction is
		// subtracted.
		for (int i = 0; i < routeCount; i++) {
			for (int j = 0; j < routeTrackPointsArray[i].getCount(); j++) {
				routeTrackPointsArray[i]
						.getTrackPointArray()[j][2] = Common
						.absoluteX(
								routeTrackPointsArray[i]
										.getTrackPointArray()[j][0]
										- Common.adjlon(), zoom);
				routeTrackPointsArray[i]
						.getTrackPointArray()[j][3] = Common
						.absoluteY(
								routeTrackPointsArray[i]
										.getTrackPointArray()[j][1]
										- Common.adjlat(), zoom);
			}

		}

		for (int i = 0; i < speedLinePointsCount; i++) {
			MapLine[] tmpMapLine = new MapLine[speedLinePoints[i]
					.getTrackPointArrayCount()];

			for (int j = 0; j < speedLinePoints[i].getTrackPointArrayCount(); j++) {
				tmpMapLine[j] = speedLinePoints[i]
						.getTrackPointArray()[j];
				tmpMapLine[j].setAbsX(Common
						.absoluteX(
								tmpMapLine[j].getLon()
										- Common.adjlon(), zoom));
				tmpMapLine[j].setAbsY(Common
						.absoluteY(
								tmpMapLine[j].getLat()
										- Common.adjlat(), zoom));
			}
			speedLinePoints[i]
					.setTrackPointArray(tmpMapLine);
		}

		// NSR lines are projected without the adjlon/adjlat correction, unlike route and speed
		// lines.
		for (int i = 0; i < nsrLinesCount; i++) {
			MapLine[] tmpMapLine = new MapLine[nsrLines[i].getMapLines().length];

			for (int j = 0; j < nsrLines[i].getMapLines().length; j++) {
				tmpMapLine[j] = nsrLines[i].getMapLines()[j];
				tmpMapLine[j].setAbsX(Common
						.absoluteX(tmpMapLine[j].getLon(), zoom));
				tmpMapLine[j].setAbsY(Common
						.absoluteY(tmpMapLine[j].getLat(), zoom));
			}
			nsrLines[i].setMapLines(tmpMapLine);
		}

	}

	private void reCalRotateAdjust() {
	}

	/**
	 * This is the transpose of the rotation in transformPointXByAngle/transformPointYByAngle, so
	 * it rotates by the opposite angle.
	 */
	private double transformXByAngle(double x, double y, double angleRadians) {
		return Math.cos(angleRadians) * x + Math.sin(angleRadians) * y;
	}

	private double transformYByAngle(double x, double y, double angleRadians) {
		return -x * Math.sin(angleRadians) + Math.cos(angleRadians) * y;
	}

	/**
	 * This is the standard 2D rotation matrix applied to (x, y).
	 */
	private double transformPointXByAngle(double x, double y,
			double angleRadians) {
		return Math.cos(angleRadians) * x - Math.sin(angleRadians) * y;
	}

	private double transformPointYByAngle(double x, double y,
			double angleRadians) {
		return Math.sin(angleRadians) * x + Math.cos(angleRadians) * y;
	}

	public int checkMapBtnClicked(int tx, int ty) {
		int btnClicked = -1;
		return btnClicked;
	}

	/**
	 * Returns the index of the button hit, counted from the right, or -1 if none is hit. Bounds
	 * are strict, so a tap exactly on an edge misses.
	 */
	public int checkMapBottomBtnClicked(int tx, int ty) {
		int btnClicked = -1;
		if (!Main.isPortrait) {
			int offsetX = (int) (60 * Main.screenAdjust);
			bottomBtnOfset = (int) (2 * Main.screenAdjust);

			if (((MyMapActivity) context).navMenuBtn.getVisibility() != VISIBLE) {
				offsetX = (int) (10 * Main.screenAdjust);
			}

			// In landscape the buttons sit in a row along the top edge. Each further button is one
			// bcircle width plus mapBtnOffsetX to the left. The right margin shrinks to 10 when
			// navMenuBtn is hidden.
			float btnX = getWidth() - bcircle.getWidth() - mapBtnOffsetX
					- offsetX;
			float btnY = bottomBtnOfset;

			if (tx > btnX && tx < btnX + bcircle.getWidth() && ty > btnY
					&& ty < btnY + bcircle.getHeight()) {
				btnClicked = 0;
			} else {
				// Buttons 1 to 3 are tested only in mode 0, outside bookmark mode, and when
				// routeSearchBottomModeSubLevel is not 3.
				if (mode == 0) {
					if (!((MyMapActivity) context).mapMode
							.equals("bookmark")
							&& (routeSearchBottomModeSubLevel != 3)) {
						btnX -= bcircle.getWidth() + mapBtnOffsetX;
						if (tx > btnX && tx < btnX + bcircle.getWidth()
								&& ty > btnY
								&& ty < btnY + bcircle.getHeight()) {
							btnClicked = 1;
						} else {
							btnX -= bcircle.getWidth() + mapBtnOffsetX;
							if (tx > btnX && tx < btnX + bcircle.getWidth()
									&& ty > btnY
									&& ty < btnY + bcircle.getHeight()) {
								btnClicked = 2;
							} else {
								btnX -= bcircle.getWidth() + mapBtnOffsetX;
								if (tx > btnX
										&& tx < btnX + bcircle.getWidth()
										&& ty > btnY
										&& ty < btnY + bcircle.getHeight()) {
									btnClicked = 3;
								}
							}
						}
					}
				}
			}
		} else {
			// In portrait there are only two buttons, in the bottom-right corner.
			float btnX = getWidth() - bcircle.getWidth() - mapBtnOffsetX;
			float btnY = sy - bottomBtnOfset - bcircle.getHeight();
			if (!Main.isPortrait) {
				btnY -= sy - getHeight();
			}
			if (tx > btnX && tx < btnX + bcircle.getWidth() && ty > btnY
					&& ty < btnY + bcircle.getHeight()) {
				btnClicked = 0;
			} else {
				btnX -= bcircle.getWidth() + mapBtnOffsetX;
				if (tx > btnX && tx < btnX + bcircle.getWidth() && ty > btnY
						&& ty < btnY + bcircle.getHeight()) {
					btnClicked = 1;
				}
			}
		}

		return btnClicked;

	}

	public int checkMapLeftBtnClicked(int tx, int ty) {
		int btnClicked = -1;

		return btnClicked;
	}

	public float getHeaderTextWidth(String text) {
		// A new Paint is built on every call, with its size taken from the map_header_text_size
		// dimension.
		Paint p = new Paint();
		p.setTextSize(context.getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.map_header_text_size));
		return p.measureText(text);
	}

	public void startMapMoveAnimation() {
		handler.post(new Runnable() {
			public void run() {
				if (startMapMoveAnimation) {
					// The move has settled, so the data for the new centre is reloaded only once,
					// not on every step.
					if (moveOffsetX == 0 && moveOffsetY == 0) {
						startMapMoveAnimation = false;
						invalidate();
						((MyMapActivity) context).reloadPtData();
						if (((MyMapActivity) context).mapMode
								.equals("nearBy")) {
							// The lookups subtract the adjlon/adjlat correction from the displayed
							// centre.
							if (!((MyMapActivity) context).nearbyResultOpended) {
								((MyMapActivity) context).getNearbyRoutes(
										currentlon - Common.adjlon(), currentlat
												- Common.adjlat());
								((MyMapActivity) context).getPoiByLoc(true,
										currentlat - Common.adjlat(), currentlon
												- Common.adjlon(), "irnText");
							}
						}
						if (showgpseffect) {
							((MyMapActivity) context).getPoiByLoc(true,
									currentlat - Common.adjlat(), currentlon
											- Common.adjlon(), "irnText");
						}

					} else {
						absolutex = absolutex - moveOffsetX;
						absolutey = absolutey - moveOffsetY;

						currentlat = Common.absoluteY2Lat(absolutey
								/ Common.MAP_TILE_SIZE, zoom);
						currentlon = Common.absoluteX2Lon(absolutex
								/ Common.MAP_TILE_SIZE, zoom);

						// clamp the map centre to the covered area
						double tempLx = Common.absoluteX(113.835271,
								zoom);
						double tempLy = Common.absoluteY(22.563724,
								zoom);
						double tempLx2 = Common.absoluteX(114.449572,
								zoom);
						double tempLy2 = Common.absoluteY(22.149628,
								zoom);

						// The centre is clamped only after it is converted to lat/lon. Each edge
						// resets both the absolute pixel value and the degree value, so the two
						// never disagree. A larger latitude maps to the smaller absolute y, so the
						// north limit uses tempLy.
						if (currentlon >= 114.449572) {
							absolutex = tempLx2;
							currentlon = 114.449572;

						}
						if (currentlon <= 113.835271) {
							absolutex = tempLx;
							currentlon = 113.835271;

						}
						if (currentlat >= 22.563724) {
							absolutey = tempLy;
							currentlat = 22.563724;

						}
						if (currentlat <= 22.149628) {
							absolutey = tempLy2;
							currentlat = 22.149628;

						}

						// Each 50 ms step halves the remaining offset with integer division, so it
						// always reaches 0 and ends the loop: 40, 20, 10, 5, 2, 1, 0. Negative
						// offsets also reach 0, because -1/2 is 0 in Java.
						moveOffsetX = moveOffsetX / 2;
						moveOffsetY = moveOffsetY / 2;
						invalidate();
						handler.postDelayed(this, 50);
					}

				}

			}
		});

	}
}
