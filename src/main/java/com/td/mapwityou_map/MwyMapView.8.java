package com.td.mapwityou_map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private static final String TAG = MwyMapView.class.getSimpleName();

    public double absolutex;
    public double absolutey;
    public int[][] imagemark;
    public Bitmap[] imageset;
    private int moveOffsetX;
    public Stop[] stops;
    public int sx;
    public int sx2;
    public int sxy;
    public int sy;
    public int sy2;
    public boolean showingMapView;
    public boolean showingBaseMap;
    public int MAXZOOM;
    public int MINZOOM;
    float selfCircleRadius;
    public boolean zooming_in;
    public boolean zooming_out;
    double zoomRatio;
    float gpsRing1Angle;
    float gpsRing2Angle;
    int gpsRing1Alpha;
    int gpsRing2Alpha;
    boolean selfAnimationStarted;
    boolean showCenterCircleAnimation;
    boolean showgpseffect;
    public double oLat;
    public double oLon;
    public double dLat;
    public double dLon;
    public int markerfocus;
    public int stopsCount;
    public boolean multiTouchZooming;
    private int moveOffsetY;
    public boolean startMapMoveAnimation;
    public boolean moveToTargetStart;
    public boolean moveToTargetStartCenterSelf;
    public double targetX;
    public double targetY;
    public double targetLon;
    public double targetLat;
    int headerTextStartY;
    Handler handler;
    float selfCircleRadiusLargest;
    public double currentlat;
    public double currentlon;
    public int zoom;
    public boolean alwaysCenterSelf;

    public void startMapMoveAnimation(){
        handler.post(new Runnable(){
            public void run(){
                if(startMapMoveAnimation){
                    // The glide ends only when both offsets reach 0. Integer halving guarantees
                    // this: 37 goes 18, 9, 4, 2, 1, 0, and -5 goes -2, -1, 0.
                    if ((moveOffsetX==0) && (moveOffsetY==0)){
                        startMapMoveAnimation = false;
                        invalidate();
                    }else{
                        absolutex = (absolutex - moveOffsetX) ;
                        absolutey = (absolutey - moveOffsetY) ;

                        currentlat = Common.absoluteY2Lat(absolutey / Common.MAP_TILE_SIZE, zoom);
                        currentlon = Common.absoluteX2Lon(absolutex / Common.MAP_TILE_SIZE, zoom);

                        // Absolute pixel coordinates depend on zoom, so the bounding corners are
                        // recomputed every tick at the current level.
                        double xLefttop = Common.absoluteX(113.760269, zoom);
                        double yLefttop = Common.absoluteY(22.596262, zoom);
                        double xRightbottom = Common.absoluteX(114.471634, zoom);
                        double yRightbottom = Common.absoluteY(22.149252, zoom);

                        // keep the map centre inside the allowed area
                        if(currentlon>=114.471634){
                            // Clamp both the absolute position and the lat/lon so the two stay
                            // consistent for the next tick.
                            absolutex = xRightbottom;
                            currentlon = 114.471634;
                        }
                        if(currentlon <= 113.760269){
                            absolutex = xLefttop;
                            currentlon = 113.760269;
                        }

                        if(currentlat >= 22.596262){
                            absolutey = yLefttop;
                            currentlat = 22.596262;
                        }

                        if(currentlat <= 22.149252){
                            absolutey = yRightbottom;
                            currentlat = 22.149252;
                        }

                        // Integer division truncates toward zero, so each offset always shrinks to
                        // exactly 0 and the self-reposting loop ends.
                        moveOffsetX = (moveOffsetX / 2);  //halve the offset each step for a decelerating glide
                        moveOffsetY = (moveOffsetY / 2);

                        invalidate();
                        handler.postDelayed(this,50);
                    }
                }
            }
        });

    }

    public void moveToAnimation(final boolean isMarker) {
        // Capture the focus at start. If markerfocus changes while gliding, this chain returns on
        // its next tick, so only the newest target keeps moving.
        final int tmpMarkerFocus = markerfocus;
        final int duration = 50;
        handler.post(new Runnable() {
            public void run() {
                if(markerfocus != tmpMarkerFocus) return;

                // Each tick halves the remaining distance. From 640 px away it goes 320, 160, 80,
                // 40, 20, 10, 5, so it snaps after 7 ticks, once both axes are under 10.
                absolutex = (absolutex + targetX) / 2.0;  //move halfway to the target each step
                absolutey = (absolutey + targetY) / 2.0;
                currentlat = Common.absoluteY2Lat(absolutey / Common.MAP_TILE_SIZE, zoom);
                currentlon = Common.absoluteX2Lon(absolutex / Common.MAP_TILE_SIZE, zoom);
                if((Math.abs((absolutex - targetX)) < 10) && (Math.abs((absolutey - targetY)) < 10)){
                    // Snap to the exact target and its stored lat/lon instead of the last halved
                    // value.
                    absolutex = targetX;
                    absolutey = targetY;
                    currentlat = targetLat;
                    currentlon = targetLon;
                    moveToTargetStart = false;
                    // Following the user's own position resumes only after the glide has arrived.
                    if(moveToTargetStartCenterSelf){
                        alwaysCenterSelf = true;
                        moveToTargetStartCenterSelf = false;
                    }
                    invalidate();
                    if(isMarker)
                        invalidate();
                    startMapMoveAnimation = false;
                }else{
                    // Stays true while gliding and is cleared only on arrival.
                    startMapMoveAnimation = true;
                    invalidate();
                    handler.postDelayed(this, duration);
                }
            }
        });
    }

    public void showMarkerDetailLayer(int index) { }

    public void startZoomAnimation(){
        handler.post(new Runnable(){
            public void run(){
                if(zooming_in){
                    // One zoom level doubles the scale. The ratio climbs from 1 by 0.2 per 50 ms
                    // tick and reaches 2 after 5 ticks, then the level increments and the ratio
                    // resets to 1.
                    if(zoomRatio>=2){
                        zooming_in = false;
                        zoom += 1;
                        zoomRatio = 1;
                        // Marker and line positions are absolute pixels for a given zoom, so they
                        // are rebuilt after the level changes.
                        findDistRadio();
                        calculateMarkerAbs();
                        calculateLineAbs();
                        buildMarkers();
                    }else{
                        zoomRatio = Common.roundDecimals(zoomRatio,"#.##") + 0.2;
                    }
                    invalidate();
                    // This re-posts even on the tick that finished. The next tick sees both flags
                    // false and stops.
                    handler.postDelayed(this,50);
                }else if(zooming_out){
                    // Zooming out halves the scale. The ratio falls from 1 by 0.1 per tick and
                    // reaches 0.5 after 5 ticks.
                    if(zoomRatio<=0.5){
                        zooming_out = false;
                        zoom -= 1;
                        zoomRatio = 1;
                        findDistRadio();
                        calculateMarkerAbs();
                        calculateLineAbs();
                        buildMarkers();
                    }else{
                        zoomRatio = Common.roundDecimals(zoomRatio,"#.##") - 0.1;
                    }
                    invalidate();
                    handler.postDelayed(this,50);
                }
            }
        });
    }

    public void startSelfAnimation(){
        if(!selfAnimationStarted){
            // sx2 is an int, so this divides as integers before widening. For sx2 = 540 this gives
            // 90, or 180 in portrait.
            selfCircleRadiusLargest = sx2 / 6;
            if(Common.isPortrait) selfCircleRadiusLargest = sx2 / 3;
            selfCircleRadius = selfCircleRadiusLargest;

            handler.post(new Runnable(){
                public void run(){
                    if(!showingBaseMap) return;

                    // While a gesture or zoom runs, or the map view is hidden, the loop stops and
                    // clears the flag so startSelfAnimation can start it again later.
                    if(multiTouchZooming||zooming_in||zooming_out || !showingMapView){
                        selfAnimationStarted = false;
                        invalidate();
                    }else{
                        selfAnimationStarted = true;
                        int delItem1 = 0;
                        // The loop ends once the effect is off, ring 1 has fully faded and no
                        // centre pulse is wanted.
                        if(!showgpseffect && gpsRing1Alpha <= 0 && !showCenterCircleAnimation){
                            selfAnimationStarted = false;
                            invalidate();
                        }else{
                            // fade the GPS rings in or out
                            if(showgpseffect){
                                // Alpha moves 5 per 30 ms tick up to 150, which is a 30-tick fade.
                                // Ring 2 follows the same step and has no bound of its own.
                                if (gpsRing1Alpha < 150) delItem1 = 5;
                            }else{
                                if(gpsRing1Alpha > 0) delItem1 = -5;
                            }
                            gpsRing1Alpha = (gpsRing1Alpha + delItem1);
                            gpsRing2Alpha = (gpsRing2Alpha + delItem1);
                            // rotate the two rings in opposite directions
                            gpsRing1Angle = (gpsRing1Angle + 3.0F);
                            // Wrap the angles back into the 0 to 360 range so the floats do not
                            // keep growing.
                            if (gpsRing1Angle>360) gpsRing1Angle = (gpsRing1Angle - 360.0F);
                            gpsRing2Angle = (gpsRing2Angle - 3.0F);
                            if (gpsRing2Angle<0) gpsRing2Angle += 360.0F;
                            if(showCenterCircleAnimation){
                                double delItem2 = (1.0F * Common.screenAdjust);
                                selfCircleRadius = (float) (selfCircleRadius - delItem2);
                                // The circle shrinks by screenAdjust each tick and restarts at
                                // full size below zero, which makes a repeating pulse.
                                if(selfCircleRadius<0) selfCircleRadius = selfCircleRadiusLargest;
                            }
                            invalidate();

                            handler.postDelayed(this,30);
                        }
                    }
                }
            });
        }
    }

    public void clearcache() {
        if(imageset!=null){
            for(int i=0; i<imageset.length; i++){
                if(imageset[i]!=null){
                    imageset[i].recycle();
                    imageset[i] = null;
                    // imagemark[0] is indexed by the same slot as imageset, so it must be at least
                    // as long.
                    imagemark[0][i] = 0;
                }
            }
        }
    }

    public double requestedNumTile(double p1,double d1,double d2){
        double  alph,temp;
        temp = Math.toDegrees(Math.cos(p1/d1));
        alph = Math.cos(Math.toRadians(temp - d2)) * d1;
        return  alph;
    }

    public void fitHkArea(){
        setMapCenter(22.361068, 114.101654);
        setZoom(10);
        findDistRadio();
        calculateMarkerAbs();
        calculateLineAbs();
        buildMarkers();
        invalidate();
    }

    /**
     * The x arguments are latitudes and the y arguments longitudes. The method picks the highest
     * zoom at which the two points are closer than sy - headerTextStartY. It sets only the zoom,
     * not the centre.
     */
    public void fit2Points(double x1,double y1,double x2,double y2){
        int tmpZoom = MINZOOM;

        for(int i = MINZOOM; i <= MAXZOOM; i++){
            double tx1 = Common.absoluteX(y1, i);
            double ty1 = Common.absoluteY(x1, i);
            double tx2 = Common.absoluteX(y2, i);
            double ty2 = Common.absoluteY(x2, i);
            double dist = Common.pointsDist(tx1, ty1, tx2, ty2);
            Log.e(TAG,"*************************** "+dist+", "+(sy-headerTextStartY)+", "+i);
            if(dist < (sy-headerTextStartY)){
                tmpZoom = i;
            }else{
                // At the first level that is too wide, step back one. If MINZOOM itself fails,
                // this drops below MINZOOM and is clamped below.
                tmpZoom = i-1;
                break;
            }
        }

        if(tmpZoom > MAXZOOM) tmpZoom = MAXZOOM;

        if(tmpZoom < MINZOOM) tmpZoom = MINZOOM;

        zoom = tmpZoom;
        Log.e(TAG, "zoom = " + zoom);
        findDistRadio();
        calculateMarkerAbs();
        calculateLineAbs();
        buildMarkers();
        invalidate();
    }

    public void fitRouteLine(){
        double maxLon = -999;
        double minLon = 999;
        double maxLat = -999;
        double minLat = 999;
        //find the minimum rectangle boundary of stops
        for(int i = 0; i<stopsCount; i++){
            if(stops[i] != null){
                double turnlon = stops[i].getLon();
                double turnlat = stops[i].getLat();
                if(turnlon > maxLon) maxLon = turnlon;
                if(turnlon < minLon) minLon = turnlon;
                if(turnlat > maxLat) maxLat = turnlat;
                if(turnlat < minLat) minLat = turnlat;
            }else{
                break;
            }
        }

        //include the origin and destination points
        if((oLat!=-1)&&(dLat!=-1)){
            if(oLon > maxLon) maxLon = oLon;
            if(oLon < minLon) minLon = oLon;
            if(oLat > maxLat) maxLat = oLat;
            if(oLat < minLat) minLat = oLat;

            if(dLon > maxLon) maxLon = dLon;
            if(dLon < minLon) minLon = dLon;
            if(dLat > maxLat) maxLat = dLat;
            if(dLat < minLat) minLat = dLat;
        }
        //algorithm for finding the zoom level that covers the two boundaries
        double absMaxLon,absMinLon,absMaxLat,absMinLat;
        Log.e(TAG, "##### in fitRouteLine - sy = " + sy);
        // The loop runs only up to MAXZOOM - 1, so MAXZOOM itself is never chosen. A margin of 100
        // * screenAdjust px is kept around the route.
        for(int z = MINZOOM; z < MAXZOOM; z++){
            absMinLon = Common.absoluteX(minLon, z);
            absMaxLon = Common.absoluteX(maxLon, z);
            absMaxLat = Common.absoluteX(maxLat, z);
            absMinLat = Common.absoluteX(minLat, z);
            if(!((absMaxLon - absMinLon) < (sx - 100*Common.screenAdjust) && (absMaxLat - absMinLat) < (getHeight() + headerTextStartY - 100*Common.screenAdjust))){
                zoom = z-1;
                break;
            }
            zoom = z;
        }

        if(zoom < MINZOOM) zoom = MINZOOM;

        findDistRadio();
        // The glide moves from the current absolute position toward the target at the same zoom,
        // so the current position is converted at the new level first.
        absolutex = Common.absoluteX(currentlon, zoom);
        absolutey = Common.absoluteY(currentlat, zoom);
        targetLat = (maxLat + minLat)/2;
        targetLon = (maxLon + minLon)/2;
        targetX = Common.absoluteX(targetLon, zoom);
        targetY = Common.absoluteY(targetLat, zoom);

        moveToAnimation(false);
        buildMarkers();
    }

    public void fitRoute(Stop[] si){
        double maxLon = -999;
        double minLon = 999;
        double maxLat = -999;
        double minLat = 999;

        //find the minimum rectangle boundary of stops
        int i;
        for(i = 0; i<si.length; i++){
            if(si[i] == null){
                break;
            }else{
                double turnlon = si[i].getLon();
                double turnlat = si[i].getLat();
                if(turnlon > maxLon) maxLon = turnlon;
                if(turnlon < minLon) minLon = turnlon;
                if(turnlat > maxLat) maxLat = turnlat;
                if(turnlat < minLat) minLat = turnlat;
            }
        }

        //algorithm for finding the zoom level that covers the two boundaries
        double absMaxLon,absMinLon,absMaxLat,absMinLat;
        for(int z = MINZOOM; z < MAXZOOM; z++){
            absMinLon = Common.absoluteX(minLon, z);
            absMaxLon = Common.absoluteX(maxLon, z);
            absMaxLat = Common.absoluteX(maxLat, z);
            absMinLat = Common.absoluteX(minLat, z);
            if(!((absMaxLon - absMinLon) < (sx - 90*Common.screenAdjust) && (absMaxLat - absMinLat) < (getHeight() + headerTextStartY - 90*Common.screenAdjust))){
                zoom = z-1;
                break;
            }
            zoom = z;
        }

        if(zoom < MINZOOM) zoom = MINZOOM;

        // Unlike fitRouteLine, this jumps straight to the centre, uses a 90 px margin and ignores
        // origin and destination.
        setMapCenter((maxLat + minLat)/2, (maxLon + minLon)/2);
        buildMarkers();
    }

    public void drawLines(Canvas c, int viewType, double[] tileNeeded, float lineWidth, float minLineWidth, MapLine lines[]){
        int routeLineDX = 0;
        int routeLineDY = 0;
        Paint paint = new Paint();
        // Width grows with zoom. With lineWidth 2 at zoom 12 it is 8, then it is raised to
        // minLineWidth if smaller and scaled for the screen.
        float linew = (zoom-8)*lineWidth;
        if(linew < minLineWidth) linew = minLineWidth;
        linew *= Common.screenAdjust;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linew);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(200);

        int curposX = 0;
        int lastposX = curposX;
        int curposY = 0;
        int lastposY = curposY;
        int pathCounter = 0;
        double turnlon = 0;
        double turnlat = 0;
        int numOfPoints = 0;

        // The visible area widens by the tile extents in tileNeeded plus 100 px on every side, so
        // segments just off screen still draw.
        int screenXBoundayStart = (int) (sx2 - tileNeeded[1] - 100);
        int screenYBoundayStart = (int) (sy2 - tileNeeded[2] - 100);
        int screenXBoundayEnd = (int) (sx2 + tileNeeded[3] + 100);
        int screenYBoundayEnd = (int) (sy2 + tileNeeded[0] + 100);

        Path tmpPath = new Path();

        numOfPoints = lines.length;
        double maxDist = 0;

        for(int i = 0; i < numOfPoints; i++){
            paint.setColor(lines[i].getColorCode());
            lastposX = curposX;
            lastposY = curposY;
            turnlon = lines[i].getLon();
            turnlat = lines[i].getLat();
            curposX = (int) (Common.absoluteX(turnlon, zoom) - absolutex + sx2);
            curposY = (int) (Common.absoluteY(turnlat, zoom) - absolutey + sy2);

            float tmpDist = 0.0F;
            float xDiff = 0.0F;
            float yDiff = 0.0F;
            float xSeg = 0.0F;
            float ySeg = 0.0F;

            if (i != 0){
                // Segment length comes from the points' stored absolute coordinates, not the
                // screen positions computed above.
                xDiff = (float)(lines[i].getAbsX()-lines[i-1].getAbsX());
                yDiff = (float)(lines[i].getAbsY()-lines[i-1].getAbsY());

                double xDiffAbs = Math.abs(xDiff);
                double yDiffAbs = Math.abs(yDiff);
                routeLineDX += xDiffAbs;
                routeLineDY += yDiffAbs;
                tmpDist = (float) Math.sqrt(xDiffAbs*xDiffAbs + yDiffAbs*yDiffAbs);
                if(tmpDist>maxDist) maxDist = tmpDist;
            }

            // split long lines into segments of at most 1000 px
            int numSegment = 0;
            // For example, 2500 px gives ceil(2.5) = 3 pieces of about 833 px, each drawn as its
            // own path.
            if(tmpDist>(1000*1)){
                numSegment = (int) Math.ceil(tmpDist/(1000*1));
                xSeg = xDiff/numSegment;
                ySeg = yDiff/numSegment;
            }

            // Flush any open batched path first so earlier segments draw before the split line.
            if((numSegment>0) && (pathCounter>0)){
                tmpPath.close();
                c.drawPath(tmpPath, paint);
                pathCounter = 0;
            }

            if(numSegment>0){
                for(int t = 0; t < numSegment; t++){
                    tmpPath = new Path();
                    tmpPath.moveTo(lastposX + t*xSeg, lastposY + t*ySeg);
                    tmpPath.lineTo(lastposX + (t+1)*xSeg, lastposY + (t+1)*ySeg);
                    tmpPath.moveTo(lastposX + (t+1)*xSeg, lastposY + (t+1)*ySeg);
                    tmpPath.close();
                    c.drawPath(tmpPath, paint);
                }
            }

            // A previous position of 0 on either axis counts as no previous point. This is what
            // skips the first point, since curposX and curposY start at 0.
            if((numSegment == 0) && (lastposX != 0) && (lastposY != 0)){
                boolean lineInScreen = false;
                if(((lastposX >= screenXBoundayStart && lastposX <= screenXBoundayEnd) || (curposX >= screenXBoundayStart && curposX <= screenXBoundayEnd)) && ((lastposY >= screenYBoundayStart && lastposY <= screenYBoundayEnd) || (curposY >= screenYBoundayStart && curposY <= screenYBoundayEnd))) {
                    lineInScreen = true;
                    if(pathCounter == 0) {
                        tmpPath = new Path();
                        tmpPath.moveTo(lastposX, lastposY);
                        tmpPath.lineTo(curposX, curposY);
                        tmpPath.moveTo(curposX, curposY);
                    }else{
                        tmpPath.lineTo(curposX, curposY);
                        tmpPath.moveTo(curposX, curposY);
                    }
                    pathCounter++;
                }

                // Once the travel accumulated along either axis exceeds sxy, the batched path is
                // flushed and the counters reset.
                if((sxy < routeLineDX) || (sxy < routeLineDY)) lineInScreen = false;

                if(lineInScreen == false){
                    if(pathCounter>0){
                        tmpPath.lineTo(curposX, curposY);
                        tmpPath.moveTo(curposX, curposY);
                        tmpPath.close();
                        c.drawPath(tmpPath, paint);
                    }
                    routeLineDX = 0;
                    routeLineDY = 0;
                    pathCounter = 0;
                }
            }
        }

        // Draw whatever batched path remains after the last point.
        if(pathCounter>0){
            tmpPath.close();
            c.drawPath(tmpPath, paint);
        }
    }

}
