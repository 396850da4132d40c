package com.td.mapwityou_map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	
	private static final String TAG = MwyMapView.class.getSimpleName();
	
	public int sx, sx2, sxy, sy, sy2;
	
    private int CACHESIZE;

    public int [][]imagemark;
    public  Bitmap[] imageset;
    public  int []navigationIndex;
    
    float zoomX, zoomY, odMarkerYoffset, mapBtnOffsetX, mapBtnOffsetY, mapBtnOffspaceY;
    int markerPopupWidth;
    int markerPopupPading;
    int markerPopupArrowWidth;
    int markerPopupArrowHeight;
    DisplayMetrics dm;
    int markerPopupBorderSize;
    Paint backgroundPaint;
    boolean initialized;
    Bitmap mapLayer;
    public boolean stopRedraw = false;
    private int SWIPE_MIN_DISTANCE;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.e(TAG, "onMeasure - " + calculateMeasure(widthMeasureSpec) + ", " + calculateMeasure(heightMeasureSpec));
	    
	    setMeasuredDimension(calculateMeasure(widthMeasureSpec),
	    		calculateMeasure(heightMeasureSpec));
	    
	    
		Log.e(TAG, "in onMeasure()");
		
	    int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
	    int actualHeight = getHeight();	    
	    
		if(actualHeight == 0) {
			initialized = false;
		}
		
	    if(actualHeight > proposedheight){
	    	Log.e(TAG, "in onMeasure() - Keyboard is shown");
	    }
	    else{
	    	Log.e(TAG, "in onMeasure() - Keyboard is hidden");
	    }        
	
	    sx = calculateMeasure(widthMeasureSpec);
	    sy = calculateMeasure(heightMeasureSpec);
	    
	    sx2 = sx / 2;
	    sy2 = sy / 2;
	    
	    // densityDpi/160 gives the dp scale, e.g. 480dpi gives 3.0, so SWIPE_MIN_DISTANCE becomes
	    // 240px.
	    Common.screenAdjust = getContext().getResources().getDisplayMetrics().densityDpi / 160f;	    
	    
	    SWIPE_MIN_DISTANCE = (int) (80.0f * Common.screenAdjust);
	    
	    // Init runs only once the laid-out width equals the newly measured width; a zero height
	    // above clears the flag so a later pass sets up again.
	    if(getWidth() != 0 && initialized == false && getWidth()==sx) {    		
	    	init();
	    }    
	}
	
	private int calculateMeasure(int measureSpec) {
		
	    // Without an exact size the view asks for 100dp, capped under AT_MOST; at density 2.0 that
	    // is 200px.
	    int result = (int)(100*getResources().getDisplayMetrics().density);
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	
	    if (specMode == MeasureSpec.EXACTLY) {
	        result = specSize;
	    } else if (specMode == MeasureSpec.AT_MOST) {
	        result = Math.min(result, specSize);
	    }
	
	    return result;
	}
   
    public void init() {
    	
    	initialized = true;
        
        // navigationIndex must already hold at least one element.
        navigationIndex[0] = 0;
        
        sx2 = sx / 2;
	    sy2 = sy / 2;
	    
        // For 1080x1920 the diagonal is 2202px.
        sxy = (int)Math.sqrt((sx * sx + sy * sy));
        
        zoomX = sx / 2;
        zoomY = sy / 2;

        // enough tiles to cover the screen diagonal, plus a border
        int tileNeeded = (int)Math.ceil((double)sxy/(double)Common.MAP_TILE_SIZE)+2;
        
        // The cache is a square grid of tiles, e.g. tileNeeded 11 gives 121 slots.
        CACHESIZE = (int)Math.pow(tileNeeded, 2);
        
        imageset = new Bitmap[CACHESIZE];            
        
        imagemark = new int[4][CACHESIZE];	
        
        odMarkerYoffset = 15.0f * Common.screenAdjust;
        
		mapBtnOffsetX = 5.0f * Common.screenAdjust;
		mapBtnOffsetY = 10.0f * Common.screenAdjust;
		mapBtnOffspaceY = 10.0f * Common.screenAdjust;
		
		findDistRadio();
        
        markerPopupBorderSize = (int) (3.0f * Common.screenAdjust);
        markerPopupWidth = (int) (200.0f * Common.screenAdjust);
        markerPopupPading = (int) (15.0f * Common.screenAdjust);
        
        markerPopupArrowWidth = (int) (10.0f * Common.screenAdjust);
        markerPopupArrowHeight = (int) (10.0f * Common.screenAdjust);
        
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);        
        
        // Repeats the onMeasure check, since width may still be zero there.
        if(getWidth() != 0 && initialized == false && getWidth()==sx) {        	
        	init();
        }        
        
        // A zero half-height means no size yet, so only the background is drawn, at full display
        // size.
        if (sy2 == 0) {
            int height = dm.heightPixels;
            int width = dm.widthPixels;            
            
            canvas.drawRect(0, 0, width, height, backgroundPaint);
        } 
        else {
        	if( ! stopRedraw )
	            mapLayer(canvas);
	            
	        drawMapButton(canvas);
        }
    }
}
