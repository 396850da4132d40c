package com.galbefen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.Nsr;

public class MyMapView extends View implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
    private static final String TAG = MyMapView.class.getSimpleName();
    Context context;

    public int mode;

    public int routeMode;
    /**
     * [0] is the first and [1] the last track point index drawn in the highlight color; null means
     * no highlight.
     */
    public int matchedLineSegmentRange[] = null;

    public int routeSearchBottomMode = 0;
    public int routeSearchBottomModeSubLevel = 0;

    public boolean showingMapView = false;
    boolean selfOnScreen = false;
    boolean selfAnimationStarted = false;
    public int startTileX, startTileY, endTileX, endTileY;
    /**
     * The current center in absolute pixels at the current zoom.
     */
    public double absolutex;
    public double absolutey;
    public int tileX, tileY;
    /**
     * The map center (absolutex, absolutey) is drawn at (sx2, sy2 + selfOffsetY).
     */
    public int sx2, sy2;

    public int selfOffsetY;
    public int zoom;
    public int sx, sxy, sy;

    public double currentlon;
    public double currentlat;
    // lon = x, lat = y
    public double distRatio;

    public boolean keyhold = false;
    public boolean pointerhold = false;
    public boolean startMapMoveAnimation = false;

    float mapBtnOffsetY;

    public float rotateAngle = 0;
    public float compassRotateAngle = 0;
    public boolean zooming_in = false;
    public boolean zooming_out = false;
    /**
     * The pivot for pinch scale and rotation, in screen coordinates before selfOffsetY is added.
     */
    float zoomX, zoomY;
    /**
     * A value of 1 means no scaling; otherwise tiles, routes, markers and the ruler are scaled by
     * it.
     */
    double zoomRatio;
    public boolean multiTouchZooming = false;
    boolean changingPivotStarted = false;

    public double gpslon, gpslat;
    public RouteTrackPoints[] routeTrackPointsArray;
    public int routeCount;
    public Stop stops[];
    public MapMarker markers[];
    /**
     * Only the first markercnt entries of markers are drawn.
     */
    public int markercnt;
    public int markerChosen;

    public int scaleRulerWidth;
    public int scaleRulerDisplayDist;

    boolean showCenterCircleAnimation = false;
    float markerCircleRadius = 0;
    float selfCircleRadius = 0, selfCircleRadiusLargest = 0;

    public double[] manualSelectMarker;

    boolean showCross = false;
    public Bitmap markerStart;
    Bitmap markerGreen, markerAvoid, markerInclude, onStreetPark, markerEnd, bcircle, cctv, markerTd,
            lpg, oilStation, ptBusMarker, ptVanMarker, ptTramMarker, ptLrtMarker, ptFerryMarker, ptMtrMarker, ptTaxiMarker,
            markerBoarding, markerAlight, markerBoardingLeft, markerAlightLeft, markerBoardingRight, markerAlightRight,
            markerInterchange1, markerInterchange2, gpsRing, mapLayer, markerJourneyTimeLocation, smpMarker;
    Bitmap turnPoint, turnPoint1, turnPoint2, turnPoint3;
    float gpsRing1Angle = 0, gpsRing2Angle = 0;
    int gpsRing1Alpha;

    MapLine[][] pedLines;
    Nsr[] nsrLines;
    SpeedLinePoints[] speedLinePoints;
    int speedLinePointsCount;
    int nsrLinesCount;
    int pedLinesCount;

    /**
     * One Paint is shared by all routes; its color changes per route and per highlighted range.
     */
    Paint routeLinePaint;

    final int route1Color;
    final int route2Color;
    final int route3Color;
    final int route4Color;
    final int route5Color;

    private void mapLayer(Canvas canvas) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // A default Paint fills black, clearing the frame before the tiles are drawn.
        canvas.drawRect(0, 0, sx, sy, paint);

        int calib_x = 0, calib_y = 0;
        // Only the GPS point is shifted by Common.adjlon()/adjlat() before projection; the map
        // center is not.
        double gpsx = Common.absoluteX(gpslon + Common.adjlon(), zoom);
        double gpsy = Common.absoluteY(gpslat + Common.adjlat(), zoom);
        // These are refreshed on every frame and read by the route, marker and nearby drawing
        // below.
        absolutex = Common.absoluteX(currentlon, zoom);
        absolutey = Common.absoluteY(currentlat, zoom);
        // One ratio is used for the whole frame, so the canvas scale and the by-hand marker
        // scaling agree.
        double tmpZoomRatio = zoomRatio;

        float rotateDegree = 0;
        // Rotation applies only in mode 1: routeMode 2 uses rotateAngle and routeMode 3 uses
        // compassRotateAngle. Anything else draws unrotated.
        if (mode == 1) {
            if (routeMode == 2) {
                rotateDegree = rotateAngle;
            } else if (routeMode == 3) {
                rotateDegree = compassRotateAngle;
            }
        }

        // draw bitmaps
        canvas.save();
        // The canvas operations apply to drawing in reverse order (translate, then rotate, then
        // scale). The pivot therefore carries selfOffsetY, keeping it in the same shifted space as
        // the drawn center.
        if (tmpZoomRatio != 1) {
            canvas.scale((float) tmpZoomRatio, (float) tmpZoomRatio, zoomX,
                    zoomY + selfOffsetY);
        }

        if (mode == 1) {
            canvas.rotate(rotateDegree, zoomX, zoomY + selfOffsetY);
        }
        canvas.translate(0, selfOffsetY);

        // floor rather than an int cast, so negative coordinates still pick the tile to their
        // left.
        tileX = (int) Math.floor(absolutex / Common.MAP_TILE_SIZE);
        tileY = (int) Math.floor(absolutey / Common.MAP_TILE_SIZE);

        // modX is the center's offset inside its tile. For example, with a tile size of 256 and
        // absolutex 1000.7: tileX = 3 and modX = floor(1000.7 - 768) = 232.
        int modX = (int) Math.floor(absolutex - (tileX * Common.MAP_TILE_SIZE));
        int modY = (int) Math.floor(absolutey - (tileY * Common.MAP_TILE_SIZE));

        // ox/oy are where the center tile's top-left corner lands, so that the point at
        // absolutex/absolutey is drawn at (sx2, sy2). In the example above, tile 3 starts 232 px
        // left of sx2.
        int ox = sx2 - modX;
        int oy = sy2 - modY;

        int startX, startY, endX, endY;
        // The four slots are used as 0 = rows below the center, 1 = columns to the left, 2 = rows
        // above, 3 = columns to the right (see startX..endY). The vertical entries shift by
        // selfOffsetY because the center is drawn that far down. arrayD1 holds the matching corner
        // distance; for example, sx2 240, sy2 400 and offset 0 give sqrt(240*240 + 400*400) =
        // 466.5 for every slot.
        double[] arrayP1 = new double[4];
        double[] arrayD1 = new double[4];
        double[] tileNeeded = new double[4];
        arrayP1[0] = sy2 - selfOffsetY;
        arrayP1[1] = sx2;
        arrayP1[2] = sy2 + selfOffsetY;
        arrayP1[3] = sx2;

        arrayD1[0] = Math.sqrt(sx2 * sx2 + (sy2 - selfOffsetY)
                * (sy2 - selfOffsetY));
        arrayD1[1] = Math.sqrt(sx2 * sx2 + (sy2 + selfOffsetY)
                * (sy2 + selfOffsetY));
        arrayD1[2] = Math.sqrt(sx2 * sx2 + (sy2 + selfOffsetY)
                * (sy2 + selfOffsetY));
        arrayD1[3] = Math.sqrt(sx2 * sx2 + (sy2 - selfOffsetY)
                * (sy2 - selfOffsetY));

        // requestedNumTile is only ever given an angle reduced into 0..90. For larger angles the
        // side results are moved round the four slots: for example, between 90 and 180 the inputs
        // of side 0 (below) fill slot 3 (right). A negative angle falls into this branch
        // unreduced. Above 360 no branch runs, every extent stays 0, and only the tiles next to
        // the center are drawn.
        if (rotateDegree <= 90) {
            for (int i = 0; i < 4; i++) {
                tileNeeded[i] = requestedNumTile(arrayP1[i], arrayD1[i],
                        rotateDegree);
            }
        } else if (rotateDegree <= 180) {
            tileNeeded[3] = requestedNumTile(arrayP1[0], arrayD1[0],
                    rotateDegree - 90);
            tileNeeded[1] = requestedNumTile(arrayP1[2], arrayD1[2],
                    rotateDegree - 90);
            tileNeeded[2] = requestedNumTile(arrayP1[3], arrayD1[3],
                    rotateDegree - 90);
            tileNeeded[0] = requestedNumTile(arrayP1[1], arrayD1[1],
                    rotateDegree - 90);
        } else if (rotateDegree <= 270) {
            tileNeeded[0] = requestedNumTile(arrayP1[2], arrayD1[2],
                    rotateDegree - 180);
            tileNeeded[2] = requestedNumTile(arrayP1[0], arrayD1[0],
                    rotateDegree - 180);
            tileNeeded[3] = requestedNumTile(arrayP1[1], arrayD1[1],
                    rotateDegree - 180);
            tileNeeded[1] = requestedNumTile(arrayP1[3], arrayD1[3],
                    rotateDegree - 180);
        } else if (rotateDegree <= 360) {
            tileNeeded[3] = requestedNumTile(arrayP1[2], arrayD1[2],
                    rotateDegree - 270);
            tileNeeded[1] = requestedNumTile(arrayP1[0], arrayD1[0],
                    rotateDegree - 270);
            tileNeeded[0] = requestedNumTile(arrayP1[3], arrayD1[3],
                    rotateDegree - 270);
            tileNeeded[2] = requestedNumTile(arrayP1[1], arrayD1[1],
                    rotateDegree - 270);
        }

        // Each side gets one tile more than its extent covers. For example, with an extent of 600
        // and a tile size of 256: 600/256 = 2.34, so startX = -floor(3.34) = -3 and endX =
        // floor(2.34) + 1 = 3, giving seven columns.
        startX = (int) (Math.floor(tileNeeded[1] / Common.MAP_TILE_SIZE + 1) * -1);
        endX = (int) Math.floor(tileNeeded[3] / Common.MAP_TILE_SIZE) + 1;

        startY = (int) (Math.floor(tileNeeded[2] / Common.MAP_TILE_SIZE + 1) * -1);
        endY = (int) Math.floor(tileNeeded[0] / Common.MAP_TILE_SIZE) + 1;

        // The tile range covered by this frame.
        startTileX = tileX + startX;
        startTileY = tileY + startY;
        endTileX = tileX + endX;
        endTileY = tileY + endY;

        int x, y;
        int dx, dy;

        for (y = startY; y <= endY; y++) {
            for (x = startX; x <= endX; x++) {
                dx = ox + (Common.MAP_TILE_SIZE * x);
                dy = oy + (Common.MAP_TILE_SIZE * y);
                // A tile is fetched only if its corner lies within two tiles of the range 0..sxy
                // on each axis; the vertical bound is widened by selfOffsetY. calib_x and calib_y
                // stay 0 throughout.
                if (dx <= sxy + Common.MAP_TILE_SIZE * 2
                        && dy <= sxy + Common.MAP_TILE_SIZE * 2
                        + selfOffsetY
                        && dx + Common.MAP_TILE_SIZE * 2 + calib_x >= 0
                        && dy + Common.MAP_TILE_SIZE * 2 + calib_y + selfOffsetY >= 0) {
                    try {
                        Bitmap tmp;
                        tmp = getmap(tileX + x, tileY + y, zoom);
                        // A null from getmap gets the placeholder grid instead of an image.
                        if (tmp != null) {
                            canvas.drawBitmap(getmap(tileX + x, tileY + y,
                                            zoom), dx + calib_x, dy + calib_y, paint);
                        } else {
                            paint.setColor(Color.BLACK);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(dx + calib_x, dy + calib_y, dx
                                            + calib_x + Common.MAP_TILE_SIZE, dy + calib_y + Common.MAP_TILE_SIZE,
                                    paint);

                            // The placeholder is a black tile crossed by lines every 32 px,
                            // starting 16 px in. With a 256 px tile that gives lines at 16, 48,
                            // ..., 240, eight each way.
                            int i, squareSpace = 32;
                            paint.setColor(Color.rgb(107, 52, 49));
                            paint.setStyle(Paint.Style.STROKE);
                            for (i = dx + calib_x + squareSpace / 2; i < dx + calib_x
                                    + Common.MAP_TILE_SIZE; i += squareSpace) {
                                canvas.drawLine(i, dy + calib_y, i, dy + calib_y
                                        + Common.MAP_TILE_SIZE, paint);
                            }
                            for (i = dy + calib_y + squareSpace / 2; i < dy + calib_y
                                    + Common.MAP_TILE_SIZE; i += squareSpace) {
                                canvas.drawLine(dx + calib_x, i, dx + calib_x
                                        + Common.MAP_TILE_SIZE, i, paint);
                            }
                        }
                    } catch (Exception e) {
                        // A failing tile is logged and skipped; the other tiles and the overlays
                        // still draw.
                        Log.e(TAG, e.toString());
                    }
                } else {
                    // Tiles outside the window are never fetched; they get the same placeholder.
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(dx + calib_x, dy + calib_y, dx + calib_x
                            + Common.MAP_TILE_SIZE, dy + calib_y + Common.MAP_TILE_SIZE, paint);

                    int i, squareSpace = 32;
                    paint.setColor(Color.rgb(107, 52, 49));
                    paint.setStyle(Paint.Style.STROKE);
                    for (i = dx + calib_x + squareSpace / 2; i < dx + calib_x
                            + Common.MAP_TILE_SIZE; i += squareSpace) {
                        canvas.drawLine(i, dy + calib_y, i, dy + calib_y
                                + Common.MAP_TILE_SIZE, paint);
                    }
                    for (i = dy + calib_y + squareSpace / 2; i < dy + calib_y
                            + Common.MAP_TILE_SIZE; i += squareSpace) {
                        canvas.drawLine(dx + calib_x, i, dx + calib_x
                                + Common.MAP_TILE_SIZE, i, paint);
                    }
                }
            }
        }

        float tmpScreenX, tmpScreenY;

        if (!((MyMapActivity) context).trafficDataHomeNewsOpened) {
            paint.setAntiAlias(true);

            // speed map line data

            if (!keyhold && !pointerhold && !startMapMoveAnimation
                    && !selfAnimationStarted
                    && !multiTouchZooming && !zooming_in && !zooming_out && !changingPivotStarted
                    && markerCircleRadius == 0) {
                // Speed, pedestrian and nsr lines are drawn only when no key, pointer, move, zoom
                // or pivot animation is running and no marker circle shows. They disappear during
                // gestures.
                for (int i = 0; i < speedLinePointsCount; i++) {
                    drawLines(canvas, i, tileNeeded, 0.7f, 2, speedLinePoints[i].getTrackPointArray());
                }
            }

            // pedestrian line data

            if (!keyhold && !pointerhold && !startMapMoveAnimation
                    && !selfAnimationStarted
                    && !multiTouchZooming && !zooming_in && !zooming_out && !changingPivotStarted
                    && markerCircleRadius == 0) {
                for (int i = 0; i < pedLinesCount; i++) {
                    drawLines(canvas, i, tileNeeded, 0.3f, 0.5f, pedLines[i]);
                }
            }

            // nsr line data

            if (!keyhold && !pointerhold && !startMapMoveAnimation
                    && !selfAnimationStarted
                    && !multiTouchZooming && !zooming_in && !zooming_out && !changingPivotStarted
                    && markerCircleRadius == 0) {
                // nsr lines appear only at zoom 18.
                if (zoom == 18) {
                    for (int i = 0; i < nsrLinesCount; i++) {
                        drawLines(canvas, i, tileNeeded, 0.3f, 0.5f, nsrLines[i].getMapLines());
                    }
                }
            }

            // Routes use a looser test: they stay visible during pinch zoom and pivot changes, but
            // need routes to exist, showingMapView set and mapLayerOpened false.
            if (!keyhold && !pointerhold && !startMapMoveAnimation && !zooming_in
                    && !zooming_out && routeCount > 0 && showingMapView && !((MyMapActivity) context).mapLayerOpened) {
                int i, j;
                double routeLineDXCurrent = 0, routeLineDYCurrent = 0;
                double routeLineDX = 0, routeLineDY = 0;
                for (i = 0; i < routeCount; i++) {
                    // The first null entry ends route drawing; routes after it are skipped even if
                    // they are set.
                    if (routeTrackPointsArray[i] == null) {
                        break;
                    }

                    // Route indexes 0 to 4 get their own color. A later index sets no color and
                    // inherits whatever the paint last held.
                    if (i == 0) {
                        routeLinePaint.setColor(route1Color);
                    } else if (i == 1) {
                        routeLinePaint.setColor(route2Color);
                    } else if (i == 2) {
                        routeLinePaint.setColor(route3Color);
                    } else if (i == 3) {
                        routeLinePaint.setColor(route4Color);
                    } else if (i == 4) {
                        routeLinePaint.setColor(route5Color);
                    }
                    // Line width is zoom - 8 with a floor of 3, then screen-scaled. For example,
                    // zoom 18 gives 10, and zoom 10 gives 2, which is raised to 3.
                    float linew = (zoom - 8) * 1.0f;
                    if (linew < 3)
                        linew = 3;
                    linew *= Main.screenAdjust;
                    routeLinePaint.setStyle(Paint.Style.STROKE);
                    routeLinePaint.setStrokeWidth(linew);
                    routeLinePaint.setStrokeCap(Paint.Cap.ROUND);
                    routeLinePaint.setAntiAlias(true);
                    routeLinePaint.setDither(true);
                    // setColor replaces the alpha, so the translucency is set again after every
                    // color change.
                    routeLinePaint.setAlpha(100);
                    int lastposX = 0, lastposY = 0, curposX = 0, curposY = 0;
                    int pathCounter = 0;

                    // pathLimit caps both the summed column 2/3 deltas in one drawn Path and the
                    // size of a single step before it is split.
                    float pathLimit = 1000;
                    boolean splitLine = false, drawPreviousPath = false, changeToMatchedColor = false, closePath = false;
                    Path path = new Path();
                    double turnlon = 0, turnlat = 0;
                    int numOfPoints = routeTrackPointsArray[i].getCount();
                    String lastColor = "", currentColor = "";
                    for (j = 0; j < numOfPoints; j++) {
                        splitLine = false;
                        drawPreviousPath = false;
                        changeToMatchedColor = false;
                        closePath = false;
                        lastposX = curposX;
                        lastposY = curposY;
                        lastColor = currentColor;
                        turnlon = routeTrackPointsArray[i].getTrackPointArray()[j][0];
                        turnlat = routeTrackPointsArray[i].getTrackPointArray()[j][1];
                        // Route positions are relative to the center at (sx2, sy2) in the canvas
                        // space that is still scaled, rotated and translated. No manual rotation
                        // is needed here, unlike for the markers below.
                        curposX = (int) (Common.absoluteX(turnlon, zoom)
                                - absolutex + sx2);
                        curposY = (int) (Common.absoluteY(turnlat, zoom)
                                - absolutey + sy2);
                        // Splitting and flushing are decided by the deltas of track columns 2 and
                        // 3, not by screen positions. The deltas are summed for the flush test
                        // below.
                        if (j != 0) {
                            routeLineDXCurrent = Math.abs(routeTrackPointsArray[i].getTrackPointArray()[j][2]
                                    - routeTrackPointsArray[i].getTrackPointArray()[j - 1][2]);
                            routeLineDYCurrent = Math.abs(routeTrackPointsArray[i].getTrackPointArray()[j][3]
                                    - routeTrackPointsArray[i].getTrackPointArray()[j - 1][3]);
                            routeLineDX += routeLineDXCurrent;
                            routeLineDY += routeLineDYCurrent;
                        }

                        if (routeLineDXCurrent > pathLimit
                                || routeLineDYCurrent > pathLimit) {
                            splitLine = true;
                        }
                        if (routeLineDX > pathLimit || routeLineDY > pathLimit) {
                            drawPreviousPath = true;
                        }

                        // Point 0 only records its position and draws nothing, because lastpos is
                        // still 0,0. A previous point that lands on exactly 0 on either axis is
                        // likewise not joined to the current one.
                        if (lastposX != 0 && lastposY != 0) {
                            if (!lastColor.equals(currentColor) || (j == 1 && !currentColor.equals("N"))) {
                                path.close();
                                canvas.drawPath(path, routeLinePaint);
                                routeLineDX = 0;
                                routeLineDY = 0;
                                pathCounter = 0;
                                if (currentColor.equals("P")) {
                                    routeLinePaint.setColor(Color.MAGENTA);
                                    routeLinePaint.setAlpha(100);
                                } else if (currentColor.equals("N")) {
                                    if (i == 0) {
                                        routeLinePaint.setColor(route1Color);
                                    } else if (i == 1) {
                                        routeLinePaint.setColor(route2Color);
                                    } else if (i == 2) {
                                        routeLinePaint.setColor(route3Color);
                                    } else if (i == 3) {
                                        routeLinePaint.setColor(route4Color);
                                    } else if (i == 4) {
                                        routeLinePaint.setColor(route5Color);
                                    }
                                    routeLinePaint.setAlpha(100);
                                }
                            }

                            // A range starting at index 0 is acted on at j == 1, since point 0
                            // never reaches this block. The path so far is flushed, so only
                            // segments from here on take the highlight color.
                            if (matchedLineSegmentRange != null
                                    && (j == matchedLineSegmentRange[0] || (matchedLineSegmentRange[0] == 0 && j == 1))) {
                                changeToMatchedColor = true;
                                drawPreviousPath = true;
                            }
                            if (matchedLineSegmentRange != null
                                    && j == matchedLineSegmentRange[1]) {
                                closePath = true;
                            }
                            // A step whose column 2 or 3 delta exceeds pathLimit is drawn on its
                            // own, as ceil(delta / pathLimit) pieces along the larger axis. For
                            // example, a delta of 2500 gives 3 pieces: two advance 1000 screen px
                            // each, and the last ends exactly at the current point. The path built
                            // so far is drawn first.
                            if (splitLine) {
                                path.close();
                                canvas.drawPath(path, routeLinePaint);
                                int tmpSegmentLength = 0;
                                // For a vertical step the float slope is infinite and stepX comes
                                // out 0. For a horizontal step the slope is 0 and stepY comes out
                                // 0. Either way the pieces stay on the line.
                                float slope = (float) (curposY - lastposY)
                                        / (float) (curposX - lastposX);
                                float stepX = 0;
                                float stepY = 0;
                                if (routeLineDYCurrent > routeLineDXCurrent) {
                                    tmpSegmentLength = (int) Math
                                            .ceil(routeLineDYCurrent / pathLimit);
                                    if (curposY > lastposY) {
                                        stepY = pathLimit;
                                    } else if (curposY < lastposY) {
                                        stepY = -pathLimit;
                                    }
                                    stepX = stepY / slope;
                                } else if (routeLineDXCurrent > routeLineDYCurrent) {
                                    tmpSegmentLength = (int) Math
                                            .ceil(routeLineDXCurrent / pathLimit);
                                    if (curposX > lastposX) {
                                        stepX = pathLimit;
                                    } else if (curposX < lastposX) {
                                        stepX = -pathLimit;
                                    }
                                    stepY = stepX * slope;
                                }

                                for (int segCounter = 1; segCounter <= tmpSegmentLength; segCounter++) {
                                    path = new Path();
                                    path.moveTo(lastposX + (segCounter - 1) * stepX,
                                            lastposY + (segCounter - 1) * stepY);
                                    if (segCounter != tmpSegmentLength) {
                                        path.lineTo(lastposX + (segCounter) * stepX,
                                                lastposY + (segCounter) * stepY);
                                        path.moveTo(lastposX + (segCounter) * stepX,
                                                lastposY + (segCounter) * stepY);
                                    } else {
                                        path.lineTo(curposX, curposY);
                                        path.moveTo(curposX, curposY);
                                    }
                                    path.close();
                                    canvas.drawPath(path, routeLinePaint);
                                }

                                routeLineDX = 0;
                                routeLineDY = 0;
                                pathCounter = 0;
                            } else if (!splitLine) {

                                // Once the summed deltas since the last flush pass pathLimit, the
                                // current path is drawn and a new one starts. The sums restart
                                // from this step's deltas because this step goes into the new
                                // path.
                                if (drawPreviousPath) {
                                    path.close();
                                    canvas.drawPath(path, routeLinePaint);
                                    routeLineDX = routeLineDXCurrent;
                                    routeLineDY = routeLineDYCurrent;
                                    pathCounter = 0;
                                }
                                if (changeToMatchedColor) {
                                    routeLinePaint.setColor(Color.rgb(0, 90, 255));
                                    routeLinePaint.setAlpha(100);
                                }
                                // The moveTo after every lineTo starts a fresh contour. Because of
                                // that, the path.close() before each draw has only an empty
                                // contour to close, and never joins the last point back to the
                                // path's start with a stray line.
                                if (pathCounter == 0) {
                                    path = new Path();
                                    path.moveTo(lastposX, lastposY);
                                    path.lineTo(curposX, curposY);
                                    path.moveTo(curposX, curposY);
                                    pathCounter++;
                                } else {
                                    path.lineTo(curposX, curposY);
                                    path.moveTo(curposX, curposY);
                                    pathCounter++;
                                }
                            }
                            // At the last index of the matched range, the highlighted path (now
                            // including this step) is drawn, and the paint goes back to the
                            // route's own color.
                            if (closePath) {
                                path.close();
                                canvas.drawPath(path, routeLinePaint);
                                routeLineDX = 0;
                                routeLineDY = 0;
                                pathCounter = 0;

                                if (i == 0) {
                                    routeLinePaint.setColor(route1Color);
                                } else if (i == 1) {
                                    routeLinePaint.setColor(route2Color);
                                } else if (i == 2) {
                                    routeLinePaint.setColor(route3Color);
                                } else if (i == 3) {
                                    routeLinePaint.setColor(route4Color);
                                } else if (i == 4) {
                                    routeLinePaint.setColor(route5Color);
                                }
                                routeLinePaint.setAlpha(100);
                            }
                        }
                    }

                    // This draws what is left after the last point. pathCounter is 0 after a split
                    // or after a closing range, so that path is not drawn twice.
                    if (pathCounter > 0) {
                        path.close();
                        canvas.drawPath(path, routeLinePaint);
                    }
                }
            }

            // This undoes scale, rotation and translate. Everything after it is in plain screen
            // coordinates, so points are rotated with transformPointX/YByAngle and multiplied by
            // tmpZoomRatio by hand.
            canvas.restore();
            // draw '+' cross
            if (showCross) {
                // The cross sits at (sx/2, sy2 + selfOffsetY) with arms of 20 scaled px. It is
                // drawn after restore, so it ignores rotation and zoom.
                paint.setStrokeWidth(2 * Main.screenAdjust);
                paint.setColor(Color.argb(100, 255, 0, 0));
                canvas.drawLine(sx / 2 - 20 * Main.screenAdjust, selfOffsetY
                        + sy2, sx / 2 + 20 * Main.screenAdjust,
                        selfOffsetY + sy2, paint);
                canvas.drawLine(sx / 2, selfOffsetY + sy2 - 20
                                * Main.screenAdjust, sx / 2, selfOffsetY + sy2
                        + 20 * Main.screenAdjust, paint);
            }

            // show self circle
            if (routeSearchBottomMode == 1
                    || routeSearchBottomMode == 4
                    || (routeSearchBottomMode == 2 && routeSearchBottomModeSubLevel == 2)
                    || (routeSearchBottomMode == 5 && routeSearchBottomModeSubLevel == 3)
                    || (routeSearchBottomMode == 3 && routeSearchBottomModeSubLevel == 1)) {
                paint.setStrokeWidth(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                                .getDisplayMetrics()) * selfCircleRadius / selfCircleRadiusLargest);
                paint.setColor(Color.rgb(255, 102, 0));
                paint.setAlpha(100);
                paint.setStyle(Paint.Style.STROKE);
                showCenterCircleAnimation = true;
                startSelfAnimation();
            } else {
                showCenterCircleAnimation = false;
            }

            // draw self location
            paint.setStrokeWidth(1);

            // The GPS offset from the center is rotated and scaled like the map, then placed at
            // (sx2, sy2 + selfOffsetY).
            float tmpX = (float) (gpsx - absolutex);
            float tmpY = (float) (gpsy - absolutey);
            float myScreenX, myScreenY;
            myScreenX = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(rotateDegree)) * tmpZoomRatio)
                    + sx2;
            myScreenY = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(rotateDegree)) * tmpZoomRatio)
                    + sy2 + selfOffsetY;

            if (((MyMapActivity) context).mapMode.equals("nearBy") && !((MyMapActivity) context).routeSearchResultDetailOn) {
                double abs = Math.abs(Common.absoluteX(currentlon + 0.5, zoom) - absolutex);
                // abs is the pixel width of 0.5 degrees of longitude at this zoom. The radius is
                // nearbyRadius * abs / distRatio, times the zoom ratio. For example, nearbyRadius
                // 10, abs 1000 and distRatio 50 give 200 px. For the circle to match nearbyRadius,
                // distRatio has to be the distance 0.5 degrees of longitude spans, in the same
                // unit.
                double radius = ((MyMapActivity) context).nearbyRadius * abs / distRatio * tmpZoomRatio;

                Paint p = new Paint();
                p.setStrokeWidth(1);
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                p.setAntiAlias(true);
                // The same circle is drawn twice: a translucent fill, then an opaque outline.
                p.setColor(Color.parseColor("#204c9ef2"));
                canvas.drawCircle(
                        sx2 + (float) (Common.absoluteX(((MyMapActivity) context).nearbyLon, zoom) - absolutex),
                        sy2 + (float) (Common.absoluteY(((MyMapActivity) context).nearbyLat, zoom) - absolutey),
                        (float) radius,
                        p);

                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.parseColor("#4c9ef2"));
                canvas.drawCircle(
                        sx2 + (float) (Common.absoluteX(((MyMapActivity) context).nearbyLon, zoom) - absolutex),
                        sy2 + (float) (Common.absoluteY(((MyMapActivity) context).nearbyLat, zoom) - absolutey),
                        (float) radius,
                        p);
            }

            // selfOnScreen keeps its last value during zoom gestures. Otherwise it is true when
            // the GPS point is within 20 scaled px of the view on both axes.
            if (!multiTouchZooming && !zooming_in && !zooming_out) {
                if (myScreenX < -20 * Main.screenAdjust || myScreenX > sx + 20 * Main.screenAdjust) {
                    selfOnScreen = false;
                } else {
                    if (myScreenY < -20 * Main.screenAdjust || myScreenY > sy + 20 * Main.screenAdjust) {
                        selfOnScreen = false;
                    } else {
                        selfOnScreen = true;

                        // The rings draw only while gpsRing1Alpha is above 0: one at full size,
                        // and one at 85% size with its own angle. Alpha is put back to 255
                        // afterwards.
                        if (gpsRing1Alpha > 0) {
                            paint.setAlpha(gpsRing1Alpha);
                            canvas.save();
                            canvas.rotate(gpsRing1Angle, myScreenX, myScreenY);
                            canvas.drawBitmap(gpsRing,
                                    myScreenX - gpsRing.getWidth() / 2,
                                    myScreenY - gpsRing.getHeight() / 2, paint);
                            canvas.restore();
                            canvas.save();
                            canvas.scale(0.85f, 0.85f, myScreenX, myScreenY);
                            canvas.rotate(gpsRing2Angle, myScreenX, myScreenY);
                            canvas.drawBitmap(gpsRing,
                                    myScreenX - gpsRing.getWidth() / 2,
                                    myScreenY - gpsRing.getHeight() / 2, paint);
                            canvas.restore();

                            paint.setAlpha(255);
                        }
                    }
                }
            }

            // manualSelectMarker[2] and [3] are subtracted from absolutex/absolutey, so they must
            // be absolute pixels at the current zoom. The circle's radius is not multiplied by
            // tmpZoomRatio.
            if (markerCircleRadius > 0 && manualSelectMarker != null) {
                paint.setStrokeWidth((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                                .getDisplayMetrics()));
                paint.setColor(Color.rgb(255, 102, 0));
                paint.setAlpha(204);
                paint.setStyle(Paint.Style.STROKE);
                if (rotateDegree == 0) {
                    tmpScreenX = (float) ((manualSelectMarker[2] - absolutex) * tmpZoomRatio)
                            + sx2;
                    tmpScreenY = (float) ((manualSelectMarker[3] - absolutey) * tmpZoomRatio)
                            + sy2 + selfOffsetY;
                } else {
                    tmpX = (float) (manualSelectMarker[2] - absolutex);
                    tmpY = (float) (manualSelectMarker[3] - absolutey);
                    tmpScreenX = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(rotateDegree)) * tmpZoomRatio)
                            + sx2;
                    tmpScreenY = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(rotateDegree)) * tmpZoomRatio)
                            + sy2 + selfOffsetY;
                }
                canvas.drawCircle(tmpScreenX, tmpScreenY, markerCircleRadius, paint);
            }

            for (int i = 0; i < markercnt; i++) {
                // reset drops the alpha, style and stroke left over from the circles above, so
                // every marker starts from a plain white fill.
                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);

                double tempX = markers[i].getAbsX(), tempY = markers[i].getAbsY();

                if (rotateDegree == 0) {
                    tmpScreenX = (float) ((tempX - absolutex) * tmpZoomRatio) + sx2;
                    tmpScreenY = (float) ((tempY - absolutey) * tmpZoomRatio) + sy2 + selfOffsetY;
                } else {
                    tmpX = (float) (tempX - absolutex);
                    tmpY = (float) (tempY - absolutey);
                    tmpScreenX = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(rotateDegree)) * tmpZoomRatio)
                            + sx2;
                    tmpScreenY = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(rotateDegree)) * tmpZoomRatio)
                            + sy2 + selfOffsetY;
                }

                // The screen position is written back on every frame, including for marker types
                // that draw no bitmap below.
                markers[i].setScreenX(tmpScreenX);
                markers[i].setScreenY(tmpScreenY);
                // Selected and unselected markers pick bitmaps in separate chains. A type listed
                // in neither chain draws nothing.
                if (markerChosen == i) {
                    if (markers[i].getMarkerType() == 2) {
                        canvas.drawBitmap(markerGreen, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 3) {
                        canvas.drawBitmap(onStreetPark, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 4) {
                        canvas.drawBitmap(turnPoint, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if(markers[i].getMarkerType() == 5) {
                        canvas.drawBitmap(markerJourneyTimeLocation, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 7 || markers[i].getMarkerType() == 13) {
                        canvas.drawBitmap(cctv, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 8) {
                        canvas.drawBitmap(oilStation, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 9) {
                        canvas.drawBitmap(markerAvoid, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 10) {
                        canvas.drawBitmap(markerTd, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 11) {
                        canvas.drawBitmap(lpg, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 14) {
                        canvas.drawBitmap(markerInclude, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 15) {
                        canvas.drawBitmap(smpMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 16) {
                        // Type 16 reads stops[getRealIndex()] and picks its bitmap by the stop's
                        // routeIndex. routeIndex 1 needs routeSearchResultSelected to be set,
                        // because its leg count chooses turnPoint3 (2 legs) or turnPoint2.
                        if (stops[markers[i].getRealIndex()].routeIndex == 0) {
                            canvas.drawBitmap(turnPoint1, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        } else if (stops[markers[i].getRealIndex()].routeIndex == 1) {
                            if (((MyMapActivity) context).routeSearchResultSelected.getLegCount() == 2) {
                                canvas.drawBitmap(turnPoint3, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                            } else {
                                canvas.drawBitmap(turnPoint2, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                            }
                        } else if (stops[markers[i].getRealIndex()].routeIndex == 2) {
                            canvas.drawBitmap(turnPoint3, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        }
                    } else if (markers[i].getMarkerType() == 17) {
                        canvas.drawBitmap(markerBoarding, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 18) {
                        canvas.drawBitmap(markerAlight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 41) {
                        canvas.drawBitmap(markerBoardingLeft, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 42) {
                        canvas.drawBitmap(markerBoardingRight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 43) {
                        canvas.drawBitmap(markerAlightLeft, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 44) {
                        canvas.drawBitmap(markerAlightRight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 19) {
                        // Type 19 draws only for a real index of 0 or 1.
                        if (markers[i].getRealIndex() == 0) {
                            canvas.drawBitmap(markerInterchange1, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        } else if (markers[i].getRealIndex() == 1) {
                            canvas.drawBitmap(markerInterchange2, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        }
                    } else if (markers[i].getMarkerType() == 21) {
                        canvas.drawBitmap(ptBusMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 22) {
                        canvas.drawBitmap(ptVanMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 23) {
                        canvas.drawBitmap(ptTramMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 24) {
                        canvas.drawBitmap(ptLrtMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 25) {
                        canvas.drawBitmap(ptFerryMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 26) {
                        canvas.drawBitmap(ptTaxiMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 27) {
                        canvas.drawBitmap(ptMtrMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 0 || markers[i].getMarkerType() == 1) {
                        Bitmap tmpBmp = null;
                        if (markers[i].getMarkerType() == 0) {
                            tmpBmp = markerStart;
                        } else if (markers[i].getMarkerType() == 1) {
                            tmpBmp = markerEnd;
                        }
                        canvas.drawBitmap(tmpBmp, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    }
                } else {
                    if (markers[i].getMarkerType() == 2) {
                        canvas.drawBitmap(markerGreen, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 3) {
                        canvas.drawBitmap(onStreetPark, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 4) {
                        canvas.drawBitmap(turnPoint, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if(markers[i].getMarkerType() == 5) {
                        canvas.drawBitmap(markerJourneyTimeLocation, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 7 || markers[i].getMarkerType() == 13) {
                        canvas.drawBitmap(cctv, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 8) {
                        canvas.drawBitmap(oilStation, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 9) {
                        canvas.drawBitmap(markerAvoid, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 10) {
                        canvas.drawBitmap(markerTd, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 11) {
                        canvas.drawBitmap(lpg, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 14) {
                        canvas.drawBitmap(markerInclude, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 15) {
                        canvas.drawBitmap(smpMarker, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 16) {
                        if (stops[markers[i].getRealIndex()].routeIndex == 0) {
                            canvas.drawBitmap(turnPoint1, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        } else if (stops[markers[i].getRealIndex()].routeIndex == 1) {
                            if (((MyMapActivity) context).routeSearchResultSelected.getLegCount() == 2) {
                                canvas.drawBitmap(turnPoint3, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                            } else {
                                canvas.drawBitmap(turnPoint2, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                            }
                        } else if (stops[markers[i].getRealIndex()].routeIndex == 2) {
                            canvas.drawBitmap(turnPoint3, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        }
                    } else if (markers[i].getMarkerType() == 17) {
                        // Unselected boarding markers are drawn only for a real index below 6.
                        // Real indexes 2 and 3 read routeSearchResultSelected, which must then be
                        // set.
                        if (markers[i].getRealIndex() < 2) {
                            canvas.drawBitmap(markerBoarding, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        } else if (markers[i].getRealIndex() < 4) {
                            if (((MyMapActivity) context).routeSearchResultSelected.getLegCount() == 2) {
                                canvas.drawBitmap(markerBoarding, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                            } else {
                                canvas.drawBitmap(markerBoarding, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                            }
                        } else if (markers[i].getRealIndex() < 6) {
                            canvas.drawBitmap(markerBoarding, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        }
                    } else if (markers[i].getMarkerType() == 18) {
                        if (markers[i].getRealIndex() < 2) {
                            canvas.drawBitmap(markerAlight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        } else if (markers[i].getRealIndex() < 4) {
                            if (((MyMapActivity) context).routeSearchResultSelected != null && ((MyMapActivity) context).routeSearchResultSelected.getLegCount() == 2) {
                                canvas.drawBitmap(markerAlight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                            } else {
                                canvas.drawBitmap(markerAlight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                            }
                        } else if (markers[i].getRealIndex() < 6) {
                            canvas.drawBitmap(markerAlight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        }
                    } else if (markers[i].getMarkerType() == 41) {
                        canvas.drawBitmap(markerBoardingLeft, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 42) {
                        canvas.drawBitmap(markerBoardingRight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 43) {
                        canvas.drawBitmap(markerAlightLeft, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 44) {
                        canvas.drawBitmap(markerAlightRight, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 19) {
                        if (markers[i].getRealIndex() == 0) {
                            canvas.drawBitmap(markerInterchange1, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        } else if (markers[i].getRealIndex() == 1) {
                            canvas.drawBitmap(markerInterchange2, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                        }
                    } else if (markers[i].getMarkerType() == 21) {
                        canvas.drawBitmap(ptBusMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 22) {
                        canvas.drawBitmap(ptVanMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 23) {
                        canvas.drawBitmap(ptTramMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 24) {
                        canvas.drawBitmap(ptLrtMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 25) {
                        canvas.drawBitmap(ptFerryMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 26) {
                        canvas.drawBitmap(ptTaxiMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 27) {
                        canvas.drawBitmap(ptMtrMarker, markers[i].getxOffset() + tmpScreenX, markers[i].getyOffset() + tmpScreenY, paint);
                    } else if (markers[i].getMarkerType() == 0 || markers[i].getMarkerType() == 1) {
                        Bitmap tmpBmp = null;
                        if (markers[i].getMarkerType() == 0) {
                            tmpBmp = markerStart;
                        } else if (markers[i].getMarkerType() == 1) {
                            tmpBmp = markerEnd;
                        }
                        canvas.drawBitmap(tmpBmp, markers[i].getxOffset() + tmpScreenX,
                                markers[i].getyOffset() + tmpScreenY, paint);
                    }
                }
            }

            // draw scale ruler

            int routeSearchBottomMenuContainerHeight = ((MyMapActivity) context).routeSearchBottomMenuContainer.getHeight();
            if (((MyMapActivity) context).routeSearchBottomMenuContainer.getVisibility() == View.GONE
                    || ((MyMapActivity) context).routeSearchBottomMenuContainer.getVisibility() == View.INVISIBLE
                    || ((MyMapActivity) context).routeSearchBottomMenuContainer.getTop() == sy) {
                routeSearchBottomMenuContainerHeight = 0;
            }
            int rulerInsideOffset = (int) (3 * Main.screenAdjust);
            int rulerXOffset = (int) (5 * Main.screenAdjust);
            int rulerYOffset;
            // Modes 0 and 10 place the ruler above the bottom menu, and mode 10 adds
            // mapBtnOffsetY. In landscape, sy - getHeight() is added to that. All other modes use
            // a fixed 15 scaled px.
            if (mode == 0 || mode == 10) {
                if (mode == 0) {
                    rulerYOffset = routeSearchBottomMenuContainerHeight;
                } else {
                    rulerYOffset = (int) (routeSearchBottomMenuContainerHeight + mapBtnOffsetY);
                }

                if (!Main.isPortrait) {
                    rulerYOffset = sy - getHeight() + rulerYOffset;
                }
            } else {
                rulerYOffset = (int) (15 * Main.screenAdjust);
            }
            int rulerHeight = (int) (20 * Main.screenAdjust);
            // The bar stretches with the pinch ratio, while the label keeps scaleRulerDisplayDist.
            int tmpScaleRulerWidth = (int) (scaleRulerWidth * tmpZoomRatio);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1 * Main.screenAdjust);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            // White lines one pixel outside, with black lines drawn on top, give the ruler a white
            // outline. The ruler is two ticks of rulerHeight joined by a base line.
            canvas.drawLine(rulerXOffset - 1, sy - rulerYOffset - rulerHeight + 1, rulerXOffset - 1, sy - rulerYOffset - rulerHeight * 2,
                    paint);
            canvas.drawLine(rulerXOffset + tmpScaleRulerWidth + 1, sy - rulerYOffset - rulerHeight + 1, rulerXOffset + tmpScaleRulerWidth + 1,
                    sy - rulerYOffset - rulerHeight * 2, paint);
            canvas.drawLine(rulerXOffset - 1, sy - rulerYOffset - rulerHeight + 1, rulerXOffset + tmpScaleRulerWidth + 1, sy
                    - rulerYOffset - rulerHeight + 1, paint);
            paint.setColor(Color.BLACK);
            canvas.drawLine(rulerXOffset, sy - rulerYOffset - rulerHeight, rulerXOffset, sy - rulerYOffset - rulerHeight * 2, paint);
            canvas.drawLine(rulerXOffset + tmpScaleRulerWidth, sy - rulerYOffset - rulerHeight, rulerXOffset + tmpScaleRulerWidth, sy
                    - rulerYOffset - rulerHeight * 2, paint);
            canvas.drawLine(rulerXOffset, sy - rulerYOffset - rulerHeight, rulerXOffset + tmpScaleRulerWidth, sy - rulerYOffset - rulerHeight, paint);

            paint.setTextSize((int) (12 * Main.screenAdjust));
            paint.setShadowLayer(3, 0, 0, Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawText(scaleRulerDisplayDist
                            + context.getString(R.string.mymapview_route_dist_2),
                    rulerXOffset + rulerInsideOffset, sy - rulerYOffset
                            - rulerInsideOffset, paint);
            // A shadow radius of 0 removes the shadow layer, so later text has no glow.
            paint.setShadowLayer(0, 0, 0, Color.WHITE);

            // draw copyright
            float scale = getContext().getResources().getDisplayMetrics().density;
            paint.setTextSize(12 * scale);
            String copyRight = context.getString(R.string.lands_copyright);
            Rect bounds = new Rect();
            // Only the first character's bounds are measured; its height decides how far the text
            // is lifted.
            paint.getTextBounds(copyRight, 0, 1, bounds);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            if (Main.isPortrait) {
                if (mode == 0 || mode == 10) {
                    tmpY = sy - routeSearchBottomMenuContainerHeight - bounds.height();
                } else {
                    tmpY = sy - bcircle.getHeight() - bounds.height();
                }
            } else {
                tmpY = sy - bounds.height();
            }
            // The text is right-aligned 10 scaled px from the right edge.
            tmpX = (sx - paint.measureText(copyRight) - 10 * Main.screenAdjust);
            paint.setShadowLayer(1.5f, -1, 1, Color.WHITE);
            canvas.drawText(copyRight, tmpX, tmpY, paint);
            paint.setShadowLayer(0, -1, 1, Color.WHITE);
        }
    }

}
