package com.td.mapwityou_map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import java.util.ArrayList;

/**
 * Draws the tile map with route lines, position circles, markers and a scale ruler on top.
 */
public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{

	private static final String TAG = MwyMapView.class.getSimpleName();

	public int zoom;

        /**
         * Rewritten on every draw from currentlon/currentlat at the current zoom.
         */
        public double absolutex, absolutey;
        public double currentlon,currentlat;

	private double gpslon,gpslat;
	private double gpslonCustom, gpslatCustom;

	private int lineCnt;
	public int routeMode;

     public int sx, sx2;
     public int sy, sy2;
     public int sxy;
        
     public  boolean  keyhold,pointerhold;
     int mode;
     public float rotateAngle, compassRotateAngle;
     float zoomX, zoomY;
     public boolean zooming_in,zooming_out;

	public int selfOffsetY;

	/**
	 * lineList and lineColorList are read at the same index, and lineCnt bounds both.
	 */
	private ArrayList<LineItem[]> lineList;
	private ArrayList<Integer> lineColorList;

        public  float gpsAccuracy;

     public double distRatio;
     double zoomRatio;

	float mapBtnOffsetY;
	public int bottomBtnOfset;

	public int tileX, tileY;
     public int startTileX,startTileY,endTileX,endTileY;

	Bitmap[] markerImagesScaled;


        public boolean showingMapView;

	boolean showCross;
       float selfCircleRadius;
       float selfCircleRadiusLargest;
       float markerCircleRadius;
       boolean showCenterCircleAnimation;
       public boolean startMapMoveAnimation;
       public double[] manualSelectMarker;

	Bitmap  mapLayer;
	public int markercnt;
	private Marker markerList[];

        public int routeSearchBottomMode,routeSearchBottomModeSubLevel;
        public int scaleRulerDisplayDist,scaleRulerWidth;
        /**
         * [0] and [1] are the start and end vertex indexes of the matched range; null turns the
         * matching off.
         */
        public int[] matchedLineSegmentRange;

	Paint routeLinePaint;


	/**
	 * Draws one frame in layers. Background, tiles and route lines go under the map transform; the
	 * cross, circles, markers and scale ruler go in screen space. The order decides what covers
	 * what.
	 */
	private void mapLayer(Canvas canvas) {
			Paint paint = new Paint();

		paint.setDither(true);
                paint.setFilterBitmap(true);
		// The default paint is a black fill, so this clears the whole view before tiles are drawn.
		canvas.drawRect(0, 0, sx, sy, paint);

		int x, y;
		int dx, dy;
		// xdiff, ydiff -> 자잘한 타일조각의 포지션을 약간 틀어준다
		int xdiff, ydiff;

		xdiff = 0;
		ydiff = 0;

                // The own positions get the adjlon/adjlat correction; the map centre below does
                // not.
                double myAbsX = Common.absoluteX(gpslon+Common.adjlon(),zoom);
                double myAbsY = Common.absoluteY(gpslat+Common.adjlat(),zoom);

                double myAbsXCustom = Common.absoluteX(gpslonCustom+Common.adjlon(),zoom);
                double myAbsYCustom = Common.absoluteY(gpslatCustom+Common.adjlat(),zoom);

                absolutex = Common.absoluteX(currentlon, zoom);
                absolutey = Common.absoluteY(currentlat, zoom);

                double currentZoomRatio = zoomRatio;

                float currentDegree=0;

                // Only mode 1 rotates: routeMode 2 uses rotateAngle, 3 uses compassRotateAngle,
                // and anything else stays at 0.
                if(mode==1){

                   if(routeMode == 2){
                       currentDegree = rotateAngle;
                   }else if(routeMode == 3){
                       currentDegree = compassRotateAngle;
                   }

                }

                // Balanced by the restore after the route lines. Tiles and routes are drawn in map
                // space under this transform. Everything after the restore is in screen space and
                // has to apply the same rotation and zoom by hand.
                canvas.save();

                // The pivot includes selfOffsetY because the map is shifted down by it below.
                // Scale and rotate share the pivot, so the point there stays put.
                if(currentZoomRatio != 1.0){
                    canvas.scale((float)currentZoomRatio, (float)currentZoomRatio,zoomX, zoomY+selfOffsetY);
                }

               if(mode==1){
                  canvas.rotate(currentDegree , zoomX, zoomY+selfOffsetY);
               }

                canvas.translate(0,selfOffsetY);


                // floor, not a cast, so negative absolute coordinates fall into the tile to their
                // left or top. dposx is then always 0..MAP_TILE_SIZE-1: absolutex 1000 with a 256
                // tile gives tileX 3 and dposx 232.
                tileX = (int) Math.floor(absolutex / Common.MAP_TILE_SIZE);
		tileY = (int) Math.floor(absolutey / Common.MAP_TILE_SIZE);

		// 차량 현위치의, 그 위치가 포함된 타일 좌상단 기준 오프셋
		int dposx = (int) Math.floor(absolutex - (tileX * Common.MAP_TILE_SIZE));
		int dposy = (int) Math.floor(absolutey - (tileY * Common.MAP_TILE_SIZE));

		// Screen position of the centre tile's top-left corner, so the map centre lands on (sx2,
		// sy2) before the translation.
		int halfx = sx2 - dposx;
		int halfy = sy2 - dposy;
		double [] arrayP1 = new double [4];
		double [] arrayD1 = new double [4];
		double [] tileNeeded = new double [4];

        // Distances from the centre, which sits at (sx2, sy2+selfOffsetY), to each side. Entries 0
        // and 2 are vertical and differ only by the sign of selfOffsetY; 1 and 3 are horizontal.
        // tileNeeded[0] later sizes the tiles below, [1] left, [2] above, [3] right.
        arrayP1[0] = sy2-selfOffsetY;
        arrayP1[1] = sx2;
        arrayP1[2] = sy2+selfOffsetY;
        arrayP1[3] = sx2;

        // Diagonal distances from the centre to the corners, paired with the side distances above
        // for requestedNumTile.
        arrayD1[0] = Math.sqrt((sx2*sx2)+((sy2-selfOffsetY)*(sy2-selfOffsetY)));
        arrayD1[1] = Math.sqrt((sx2*sx2)+((sy2+selfOffsetY)*(sy2+selfOffsetY)));
        arrayD1[2] = Math.sqrt((sx2*sx2)+((sy2+selfOffsetY)*(sy2+selfOffsetY)));
        arrayD1[3] = Math.sqrt((sx2*sx2)+((sy2-selfOffsetY)*(sy2-selfOffsetY)));

        // A negative angle takes this first branch. An angle above 360 matches no branch and
        // leaves every entry 0, which still gives one tile on each side of the centre tile.
        if(currentDegree<=90){
            for(int i=0;i<4;i++) {
                tileNeeded[i] = requestedNumTile(arrayP1[i], arrayD1[i], currentDegree);
            }
        }else if(currentDegree<=180){
            tileNeeded[3] = requestedNumTile(arrayP1[0], arrayD1[0], currentDegree-90);
            tileNeeded[1] = requestedNumTile(arrayP1[2], arrayD1[2], currentDegree-90);
            tileNeeded[2] = requestedNumTile(arrayP1[3], arrayD1[3], currentDegree-90);
            tileNeeded[0] = requestedNumTile(arrayP1[1], arrayD1[1], currentDegree-90);
        }else if(currentDegree<=270){
            tileNeeded[0] = requestedNumTile(arrayP1[2], arrayD1[2], currentDegree-180);
            tileNeeded[2] = requestedNumTile(arrayP1[0], arrayD1[0], currentDegree-180);
            tileNeeded[3] = requestedNumTile(arrayP1[1], arrayD1[1], currentDegree-180);
            tileNeeded[1] = requestedNumTile(arrayP1[3], arrayD1[3], currentDegree-180);
        }else if(currentDegree<=360){
            tileNeeded[3] = requestedNumTile(arrayP1[2], arrayD1[2], currentDegree-270);
            tileNeeded[1] = requestedNumTile(arrayP1[0], arrayD1[0], currentDegree-270);
            tileNeeded[0] = requestedNumTile(arrayP1[3], arrayD1[3], currentDegree-270);
            tileNeeded[2] = requestedNumTile(arrayP1[1], arrayD1[1], currentDegree-270);
        }

        // Reach in whole tiles plus one spare, negated for the left side. Example: tileNeeded 600
        // with a 256 tile gives floor(2.34 + 1) = 3, so tiles -3..+3 around the centre.
        int startOuterTileX = (int)(Math.floor((tileNeeded[1]/Common.MAP_TILE_SIZE)+1)*-1);
        int endOuterTileX = (int)Math.floor((tileNeeded[3]/Common.MAP_TILE_SIZE)+1);


        int startOuterTileY = (int)(Math.floor((tileNeeded[2]/Common.MAP_TILE_SIZE)+1)*-1);
        int endOuterTileY = (int)Math.floor((tileNeeded[0]/Common.MAP_TILE_SIZE)+1);

        startTileX = tileX+startOuterTileX;
        startTileY = tileY+startOuterTileY;

        endTileX = tileX+endOuterTileX;
        endTileY = tileY+endOuterTileY;

		//출력은 매번 초기화된 지도를 이어붙이는 것이므로 항상 뷰의 사이즈 밖을 넘어서는 부분은 필요없다
		for (y = startOuterTileY; y <= endOuterTileY; y++) {
			for (x = startOuterTileX; x <= endOuterTileX; x++) {
				dx = halfx + (Common.MAP_TILE_SIZE * x);
				dy = halfy + (Common.MAP_TILE_SIZE * y);

				// Tiles more than two tiles past sxy are not fetched; they get the placeholder
				// grid instead. xdiff and ydiff are always 0 here.
				if(dx > sxy + (Common.MAP_TILE_SIZE * 2) || dy >  sxy + (Common.MAP_TILE_SIZE * 2)+selfOffsetY || (dx + (Common.MAP_TILE_SIZE * 2) + xdiff< 0) || (dy + (Common.MAP_TILE_SIZE * 2) + ydiff+selfOffsetY < 0))
                {
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    // Placeholder: a black tile with brown lines every 32 px, starting 16 px in.
                    canvas.drawRect( dx + xdiff, dy + ydiff, dx+(Common.MAP_TILE_SIZE*1) + xdiff ,dy+(Common.MAP_TILE_SIZE*1) + ydiff, paint);

                    int step = 32;

                    paint.setColor(Color.rgb(107,52,49));
                    paint.setStyle(Paint.Style.STROKE);
                    for (int i = dx + xdiff+16; i < (dx+(Common.MAP_TILE_SIZE*1) + xdiff); i+=step)
                    {
                      canvas.drawLine(i, dy + ydiff,i, dy+(Common.MAP_TILE_SIZE ) + ydiff, paint);
                    }

                    for (int i = dy + ydiff+16; i < (dy+(Common.MAP_TILE_SIZE*1) + ydiff); i+=step)
                    {
                      canvas.drawLine(dx + xdiff, i,dx+(Common.MAP_TILE_SIZE ) + xdiff, i, paint);
                    }

				}else{
                  try
                  {
                    Bitmap tmp = this.getmap(tileX + x, tileY + y, zoom);
                    if(tmp != null)
                    {
                        canvas.drawBitmap(this.getmap(tileX + x, tileY + y, zoom), dx + xdiff, dy + ydiff, paint);
                    }
                    else
                    {
                      paint.setColor(Color.BLACK);
                      paint.setStyle(Paint.Style.FILL);
                      canvas.drawRect( dx + xdiff, dy + ydiff, dx + xdiff+(Common.MAP_TILE_SIZE*1) ,dy + ydiff +(Common.MAP_TILE_SIZE*1), paint);

                      int step = 32;

                      paint.setColor(Color.rgb(107,52,49));
                      paint.setStyle(Paint.Style.STROKE);
                      for (int i = dx + xdiff+16; i < (dx + xdiff+(Common.MAP_TILE_SIZE*1)); i+=step)
                      {
                        canvas.drawLine(i, dy +ydiff,i, dy + ydiff +(Common.MAP_TILE_SIZE ), paint);
                      }

                      for (int i = dy + ydiff+16; i < (dy + ydiff+(Common.MAP_TILE_SIZE*1)); i+=step)
                      {
                        canvas.drawLine(dx + xdiff, i,dx + xdiff+(Common.MAP_TILE_SIZE ), i, paint);
                      }
                    }
                  }
                  catch(Exception e)
                  {
                    Log.e(TAG, e.toString());
                  }
				}
			}
		}

                paint.setAntiAlias(true);

                // Route lines are left out entirely while a key or pointer is held, while the map
                // moves or zooms, or when there is nothing to draw.
                if( (!keyhold && !pointerhold && !startMapMoveAnimation && !zooming_in && !zooming_out) && lineCnt > 0 && showingMapView){

                    double routeLineDX=0,routeLineDY = 0;
                    double routeLineDXCurrent=0, routeLineDYCurrent = 0;
					for (int i = 0; i < lineCnt; i++) {

                    // The first null entry ends the loop; lines after it are not drawn.
                    if(lineList.get(i) == null) break;

                    routeLinePaint.setColor(lineColorList.get(i));

                    // Width grows with zoom and is never below 3 before screen scaling. Zoom 14
                    // gives 6; zoom 10 gives 2, which is raised to 3.
                    float linew = (float) ((zoom - 8) * 1.0);
                    if (linew < 3) {
                        linew = 3;
                    }

                    linew *= Common.screenAdjust;

                    routeLinePaint.setStyle(Paint.Style.STROKE);
                    routeLinePaint.setStrokeWidth(linew);
                    routeLinePaint.setStrokeCap(Paint.Cap.ROUND);
                    routeLinePaint.setAntiAlias(true);
                    routeLinePaint.setDither(true);
                    // This must follow setColor, which also sets alpha and would otherwise undo
                    // the translucency.
                    routeLinePaint.setAlpha(100);

                    int posx=0,posy=0;
                    int lastposx = 0,lastposy = 0;

					int cnt = 0;
					// A segment longer than this in absolute x or y is cut into pieces no longer
					// than it. The path is also flushed once the running sum passes it.
					float pathCounterMax = 1000;
                    boolean splitLine, drawPreviousPath;

                    Path path = new Path();
                    int segCounter;
                    int tmpSegmentLength = 0;

                    int line_length = lineList.get(i).length;

                    String lastColor = "";
                    String currentColor = "";
                    boolean changeToMatchedColor = false;
                    boolean closePath = false;


                    for (int j = 0; j < line_length; j++ ) {

                        splitLine = false;
                        drawPreviousPath = false;
                        changeToMatchedColor = false;
                        closePath = false;

                        lastposx = posx;
                        lastposy = posy;
                        lastColor = currentColor;

                        double turnlon = lineList.get(i)[j].getLoc().getLon();
                        double turnlat = lineList.get(i)[j].getLoc().getLat();

                        // Screen coordinates in unrotated map space; the canvas transform applies
                        // rotation and zoom.
                        posx = (int)(Common.absoluteX(turnlon, zoom) - absolutex + sx2);
                        posy = (int)(Common.absoluteY(turnlat, zoom) - absolutey + sy2);


                            if(j!=0){
                                routeLineDXCurrent = Math.abs(lineList.get(i)[j].getAbsX()-lineList.get(i)[j-1].getAbsX());
                                routeLineDYCurrent = Math.abs(lineList.get(i)[j].getAbsY()-lineList.get(i)[j-1].getAbsY());

                                routeLineDX += routeLineDXCurrent;
                                routeLineDY += routeLineDYCurrent;
                            }

                           if(routeLineDXCurrent > pathCounterMax || routeLineDYCurrent > pathCounterMax){
                                    splitLine = true;
                           }
                           if(routeLineDX > pathCounterMax || routeLineDY > pathCounterMax){
                                 drawPreviousPath = true;
                           }


                    // A zero coordinate counts as "no previous point". That always holds at j ==
                    // 0, since posx starts at 0.
                    if (lastposx == 0 || lastposy == 0) {

                    }else{
                            if((!lastColor.equals(currentColor)) || (j==1 && !currentColor.equals("N"))){
                            path.close();
                            canvas.drawPath(path, routeLinePaint);

                                routeLineDX = 0;
                                routeLineDY = 0;

                                cnt = 0;
                            }

                                    // At the start index of the matched range, the path built so
                                    // far is flushed. A start of 0 is handled at j == 1, because
                                    // vertex 0 has no segment.
                                    if(matchedLineSegmentRange!=null && (j==matchedLineSegmentRange[0]||(matchedLineSegmentRange[0] == 0 && j==1))){
                                            changeToMatchedColor = true;
                                            drawPreviousPath = true;
                                    }

                                    // At the end index, the path is flushed after this vertex is
                                    // added.
                                    if(matchedLineSegmentRange!=null && (j==matchedLineSegmentRange[1])){

                                        closePath = true;
                                    }

                                    if (splitLine) {
                                        //draw previous piece of line first
                                        path.close();
                                        canvas.drawPath(path, routeLinePaint);

                                        tmpSegmentLength = 0;
                                        // A vertical segment gives an infinite slope, which makes
                                        // segX 0 in the branch below. A horizontal one takes the x
                                        // branch and gets segY 0.
                                        float segSlope = ((float) posy - lastposy) / ((float) posx - lastposx);
                                        float segX = 0;
                                        float segY = 0;

                                        if (routeLineDYCurrent > routeLineDXCurrent) {
                                            // Number of pieces, stepping along the major axis. DY
                                            // 2500 gives ceil(2.5) = 3: two of 1000 and a last one
                                            // ending on the vertex.
                                            tmpSegmentLength = (int) Math.ceil(routeLineDYCurrent / pathCounterMax);
                                            if (posy > lastposy) {
                                                segY = pathCounterMax;
                                            } else if (posy < lastposy) {
                                                segY = -pathCounterMax;
                                            }
                                            segX = segY / segSlope;
                                        } else if (routeLineDXCurrent > routeLineDYCurrent) {
                                            tmpSegmentLength = (int) Math.ceil(routeLineDXCurrent / pathCounterMax);
                                            if (posx > lastposx) {
                                                segX = pathCounterMax;
                                            } else if (posx < lastposx) {
                                                segX = -pathCounterMax;
                                            }
                                            segY = segX * segSlope;
                                        }

                                        for (segCounter = 1; segCounter <= tmpSegmentLength; segCounter++) {

                                            path = new Path();
                                            path.moveTo(lastposx + (segCounter - 1) * segX, lastposy + (segCounter - 1) * segY);

                                            if (segCounter != tmpSegmentLength) {
                                                path.lineTo(lastposx + segCounter * segX, lastposy + segCounter * segY);
                                                path.moveTo(lastposx + segCounter * segX, lastposy + segCounter * segY);
                                            } else {
                                                // The last piece ends on the real vertex, so
                                                // rounding in the steps cannot drift.
                                                path.lineTo(posx, posy);
                                                path.moveTo(posx, posy);
                                            }
                                            path.close();
                                            canvas.drawPath(path, routeLinePaint);
                                        }

                                        // The split segment is already drawn, so the next vertex
                                        // starts a fresh path.
                                        routeLineDX = 0;
                                        routeLineDY = 0;
                                        cnt = 0;
                                    } else if (!splitLine) {

                                        if(drawPreviousPath){
                                            path.close();
                                            canvas.drawPath(path, routeLinePaint);

                                            // The current segment belongs to the new path, so the
                                            // running sums restart from it rather than from 0.
                                            routeLineDX = routeLineDXCurrent;
                                            routeLineDY = routeLineDYCurrent;
                                            cnt = 0;
                                        }

                                        if(cnt == 0){
                                            path = new Path();
                                            // A new path starts at the previous vertex, so
                                            // consecutive paths join without a gap.
                                            path.moveTo(lastposx, lastposy);
                                            path.lineTo(posx, posy);
                                            // The trailing moveTo leaves an empty contour at the
                                            // end, so a later path.close() has nothing to close
                                            // and never draws a line back to the path's first
                                            // point.
                                            path.moveTo(posx, posy);
                                            cnt++;
                                        }else{
                                            path.lineTo(posx, posy);
                                            path.moveTo(posx, posy);
                                            cnt++;
                                        }

                                    }

                                    if(closePath){

                                         path.close();
                                         canvas.drawPath(path, routeLinePaint);


                                         routeLineDX = 0;
                                         routeLineDY = 0;

                                         cnt = 0;
                                    }
                                }
                    }
                    // Flush whatever is left of the last path.
                    if(cnt > 0) {
                        path.close();
                        canvas.drawPath(path, routeLinePaint);
                    }


                }
                }

                canvas.restore();

                // Drawn after the restore, so it stays upright and unscaled at the map centre.
                if(showCross){
                    paint.setStrokeWidth(2*Common.screenAdjust);
                    paint.setColor(Color.argb(100, 255, 0, 0));
                    canvas.drawLine(sx/2-(20*Common.screenAdjust),sy2+selfOffsetY,sx/2+(20*Common.screenAdjust),sy2+selfOffsetY,paint);
                    canvas.drawLine(sx/2,sy2+selfOffsetY-(20*Common.screenAdjust),sx/2,sy2+selfOffsetY+(20*Common.screenAdjust),paint);
                }


         if(routeSearchBottomMode == 1 || (routeSearchBottomMode == 4 || (routeSearchBottomMode == 2 && routeSearchBottomModeSubLevel==2)) || (routeSearchBottomMode == 5 &&  routeSearchBottomModeSubLevel==3) || (routeSearchBottomMode == 3 && routeSearchBottomModeSubLevel ==1)){

             // 4 dp at the largest radius, thinner as the circle shrinks: half the radius gives 2
             // dp.
             paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()) * selfCircleRadius / selfCircleRadiusLargest);
             paint.setColor(Color.rgb(255, 102, 0));
             paint.setAlpha(100);
             paint.setStyle(Paint.Style.STROKE);
             showCenterCircleAnimation = true;
             // Runs every frame while one of these bottom modes is active; the flag is cleared as
             // soon as none applies.
             startSelfAnimation();
             canvas.drawCircle(sx2, sy2+selfOffsetY, selfCircleRadius, paint);

           }else{
               showCenterCircleAnimation = false;
           }

        int startXPos = (int)(absolutex - (sx/2));
        int endXPos = (int)(absolutex + (sx/2));

        int startYPos = (int)(absolutey - (sy/2));
        int endYPos = (int)(absolutey + (sy/2));

        float myScreenX,myScreenY,customScreenX,customScreenY;

        paint.setStrokeWidth(1);

        float tmpX = (float)(myAbsX - absolutex);
        float tmpY = (float)(myAbsY - absolutey);

        // Applies by hand the same rotation and zoom the canvas applied to the tiles, because the
        // canvas is restored by now.
        myScreenX = (float)(transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sx2;
        myScreenY = (float)(transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sy2 + selfOffsetY;

        tmpX = (float)(myAbsXCustom - absolutex);
        tmpY = (float)(myAbsYCustom - absolutey);

        customScreenX = (float)(transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sx2;
        customScreenY = (float)(transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sy2 + selfOffsetY;

        if(!(keyhold || pointerhold || startMapMoveAnimation))
        {
                // Pixels spanned by half a degree of longitude at this zoom, scaled by gpsAccuracy
                // over distRatio and then by the pinch zoom.
                double myRadius = Math.abs(Common.absoluteX(gpslon + 0.5, zoom) - myAbsX) * gpsAccuracy / distRatio;
                myRadius *= currentZoomRatio;

                boolean isCenterInCurrentScreen = true;


                 // The circle is skipped only when it lies wholly beyond one edge. The bounds are
                 // in absolute units and ignore rotation.
                 if( myAbsX < startXPos &&  myAbsX + myRadius < startXPos) //if gps radius is not a part of screen, don't need to draw
                     isCenterInCurrentScreen = false;

                 if( myAbsX > endXPos &&  myAbsX - myRadius > endXPos)
                     isCenterInCurrentScreen = false;

                 if( myAbsY < startYPos &&  myAbsY + myRadius < startYPos)
                     isCenterInCurrentScreen = false;

                 if( myAbsY > endYPos &&  myAbsY - myRadius > endYPos)
                     isCenterInCurrentScreen = false;

               if(isCenterInCurrentScreen){
               Paint p = new Paint();
               p.setStrokeWidth(1);
               p.setStyle(Paint.Style.FILL_AND_STROKE);
               p.setAntiAlias(true);
               // Translucent fill, then an opaque outline in the same colour.
               p.setColor(Color.parseColor("#204c9ef2"));
               canvas.drawCircle(myScreenX, myScreenY, (float) myRadius, p);

               p.setStyle(Paint.Style.STROKE);
               p.setColor(Color.parseColor("#4c9ef2"));
               canvas.drawCircle(myScreenX, myScreenY, (float) myRadius, p);
               }
        }

            float tempScreenX,tempScreenY;

            if(markerCircleRadius >0 && !(manualSelectMarker ==null)){

                paint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
                paint.setColor(Color.rgb(255, 102, 0));
                paint.setAlpha(204);
                paint.setStyle(Paint.Style.STROKE);

                if(currentDegree==0){
                    // Without rotation the trigonometry is skipped; the result equals the rotated
                    // path at 0 degrees.
                    tempScreenX= (float)((manualSelectMarker[2] - absolutex) * currentZoomRatio) + sx2;
                    tempScreenY= (float)((manualSelectMarker[3] - absolutey) * currentZoomRatio) + sy2 + selfOffsetY;
                }else{
                    tmpX = (float)(manualSelectMarker[2] - absolutex);
                    tmpY = (float)(manualSelectMarker[3] - absolutey);

                    tempScreenX = (float)(transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sx2;
                    tempScreenY = (float)(transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sy2 + selfOffsetY;
                }

                canvas.drawCircle(tempScreenX, tempScreenY, markerCircleRadius, paint);
           }

	for (int i = 0; i < markercnt; i++) {
        // reset clears stroke, alpha and shadow settings left from earlier drawing.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        double tempX = markerList[i].getAbsX();
        double tempY = markerList[i].getAbsY();

        if(currentDegree==0){
            tempScreenX= (float)((tempX - absolutex) * currentZoomRatio) + sx2;
            tempScreenY= (float)((tempY - absolutey) * currentZoomRatio) + sy2 + selfOffsetY;
        }else{
            tmpX = (float)(tempX - absolutex);
            tmpY = (float)(tempY - absolutey);

            tempScreenX = (float)(transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sx2;
            tempScreenY = (float)(transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sy2 + selfOffsetY;
        }

        // Records where the marker was drawn in this frame.
        markerList[i].setScreenX(tempScreenX);
        markerList[i].setScreenY(tempScreenY);
        // getMarkerImageIndex must be a valid index into markerImagesScaled. The offsets shift the
        // image away from its anchor point.
        canvas.drawBitmap(markerImagesScaled[markerList[i].getMarkerImageIndex()],tempScreenX + markerList[i].getOffsetX(), tempScreenY + markerList[i].getOffsetY(), paint);
        }


		// draw scaleruler
		int rulerlen;
        // In modes 0 and 10 the ruler sits above the bottom buttons. In landscape, the difference
        // between sy and the view height is added.
        if(mode == 0 || mode == 10){
            rulerlen = (int)(bottomBtnOfset+mapBtnOffsetY);
            if(!Common.isPortrait)
            {
               rulerlen+=sy-this.getHeight();
            }
        }
        else
        {
            rulerlen = (int)(15 * Common.screenAdjust);
        }
        int rulerXOffset = (int) (5 * Common.screenAdjust);
        int rulerYOffset = (int) (3 * Common.screenAdjust);
        // The width follows the pinch zoom, while the label keeps scaleRulerDisplayDist.
        int rulerWidth = (int)(scaleRulerWidth*currentZoomRatio);
        int rulerHeight = (int)(20 * Common.screenAdjust);
        int displayDist = scaleRulerDisplayDist;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * Common.screenAdjust);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // White lines one pixel outside the black ones give the ruler an outline on any
        // background.
        canvas.drawLine(rulerXOffset-1, sy - rulerlen - rulerHeight+1, rulerXOffset-1, sy - rulerlen - rulerHeight*2, paint);
        canvas.drawLine(rulerXOffset+rulerWidth+1, sy - rulerlen - rulerHeight+1, rulerXOffset+rulerWidth+1, sy - rulerlen - rulerHeight*2, paint);
        canvas.drawLine(rulerXOffset-1, sy - rulerlen - rulerHeight+1, rulerXOffset+rulerWidth+1, sy - rulerlen - rulerHeight+1, paint);
        paint.setColor(Color.BLACK);
        canvas.drawLine(rulerXOffset, sy - rulerlen - rulerHeight, rulerXOffset, sy - rulerlen - rulerHeight*2, paint);
        canvas.drawLine(rulerXOffset+rulerWidth, sy - rulerlen - rulerHeight, rulerXOffset+rulerWidth, sy - rulerlen - rulerHeight * 2, paint);
        canvas.drawLine(rulerXOffset, sy - rulerlen - rulerHeight, rulerXOffset+rulerWidth, sy - rulerlen - rulerHeight, paint);
        paint.setTextSize((int)(12 * Common.screenAdjust));

        // White halo behind the text, turned off again afterwards.
        paint.setShadowLayer(3, 0, 0, Color.WHITE);
        canvas.drawText(displayDist + "M", rulerXOffset + rulerYOffset, sy - rulerlen - rulerYOffset, paint);
        paint.setShadowLayer(0, 0, 0, Color.WHITE);
	}
}
