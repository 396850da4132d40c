package com.galbefen.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;

import com.galbefen.Common;
import com.galbefen.Main;

public class MyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	/**
	 * LEFT_LAT is north of RIGHT_LAT, so LEFT is the north-west corner of the map extent and RIGHT
	 * the south-east one.
	 */
	final double LEFT_LON = 113.835271;
	final double LEFT_LAT = 22.563724;
	final double RIGHT_LON = 114.449572;
	final double RIGHT_LAT = 22.149628;
	final double FIT_HK_LON = 114.101654;
	final double FIT_HK_LAT = 22.361068;
	
	public boolean showingMapView = true;
	public boolean showingBaseMap = true;
	int odMode;
	int modeTouchStart = -1;
	public int routeMode = 1;
	String fromView = "";
	
	final int MAP_TILE_DL_LIMIT = 6;
	
	/**
	 * Zoom levels stay within 10 to 18 inclusive.
	 */
	public final int MAXZOOM = 18;
	public final int MINZOOM = 10;
	private int CACHESIZE = 0;
	public boolean lockMapDrag = false;
	public boolean longPress;
    public double gpslon = -1;
    public double gpslat = -1;
    
    public double avoidLat = 0, avoidLon = 0;
    public double avoidLat1 = 0, avoidLon1 = 0;
    public double avoidLat2 = 0, avoidLon2 = 0;
    public double includeLat1 = 0, includeLon1 = 0;
    public double includeLat2 = 0, includeLon2 = 0;
    public double includeLat3 = 0, includeLon3 = 0;

    
    public String gpsprovider = "";
    float markerCircleRadius = 0;
    float selfCircleRadius = 0;
    
    public int mode = 0;
    float mapBtnOffsetX = 10;
    float mapBtnOffsetY = 10;
    float mapBtnOffspaceY = 10;
    public float mapBtnOffsetXAni = 0;
    
    public float menuButtonOffsetX = 0;
    public float menuButtonOffsetY = 0;
    
    public int bottomBtnOfset = 0;
    public int routeSearchBottom_startCurrentY = 0;
    public int bottomBtnOfsetAni = 0;
    boolean backClicking = false;
    boolean routeClicking = false;
	boolean menuButtonClicking = false;
	boolean routeModeListClicking = false;
	boolean routeModeZoomInOutClicking = false;
	boolean routeModeSettingClicking = false;
	boolean routeModeZoominClicking = false;
	boolean routeModeZoomoutClicking = false; 
	boolean routeModeMapLayerClicking = false;
	boolean routeModeMapLegendClicking = false;
	boolean routeModeFithkClicking = false;
	boolean routeModeMapGpsClicking = false;
	boolean routeModeMapCategoryClicking = false;
	boolean routeModeMapBookmarkClicking = false;
	
	long lastMouseActionTime = 0;
	boolean showingMode1Menu = true;
    boolean showCross = true;
    
    // for multi touch zoom
    private float startMultiTouchDist = 0f;
    private float currentMultiTouchDist = 0f;

	//for map rotation
	public float compassRotateAngle = 0;
	public float rotateAngle = 0;
	public double rotateAngleRadians = 0;
	double rotateAdjustAngle = 0;
	double rotateAdjustX = 0;
	double rotateAdjustY = 0;
	double rotateOldSlope = 0;
	double rotateCurrentSlope = 0;

    float zoomX = 0;
    float zoomY = 0;
    public boolean zooming_in = false;
    public boolean zooming_out = false;
    double zoomRatio = 1;

    float markerRatio = 1;
    float cctvMarkerRatio = 1;
    
    // Current GPS location circle animation
    float gpsRing1Angle = 0;
    float gpsRing2Angle = 0;
    int gpsRing1Alpha = 0;
    int gpsRing2Alpha = 0;
    boolean selfOnScreen = false;
    boolean selfAnimationStarted = false;
    boolean showCenterCircleAnimation = false;
    boolean centerAnimationStarted = false;
    boolean showgpseffect = false;

    public double oLat = -1, oLon = -1, dLat = -1, dLon = -1;
    public double oLatOld = -1, oLonOld = -1, dLatOld = -1, dLonOld = -1;

    public String oName = "Two International Finance Centre, 8 Finance St, Central, Hong Kong";
    public String dName = "Regal Kowloon Hotel, 71 Mody Rd, Tsim Sha Tsui, Hong Kong";
    public String oNameOld = "", dNameOld = "";
    public String oRegion = "", dRegion = "";
    public int markercnt = 0;       			// marker count
    public int markerChosen = -1, markerChosenReverse = -1;
    public int lastMarkerfocus = -1;
    public int markerfocus = -1;      			// current active marker
    public int tmarkerfocus = -1;
    public String markerfocusstr = "";
    public double dummyMarkerLat = -1, dummyMarkerLon = -1, dummyMarkerType = 0;
    
    int speedLinePointsCount = 0;
    int cctvPointsCount = 0;
    int routeCctvPointsCount = 0;
    int oilPointsCount = 0, lpgPointsCount = 0;
    int smpPointsCount = 0;
    int nsrLinesCount = 0;
    int minNsrLineIndex = -1, minMapLineIndex = -1;
    int pedLinesCount = 0;

    public int stopsCount = 0;
    public int interchangeStopsCount = 0;
    public int upDownStopsCount = 0;
    public int mapTurningPointCount = 0;
    float odMarkerYoffset = 1;	
    
    public int[] navigationIndex = new int[5];			//used for nearest point searching
    public double navigationShorterLineOffset = 0;		//current offset in Shorter Line arm
    public double navigationCurrentLineOffset = 0;		//current offset in Current Line arm
    public int navigationGoBackwardCount = 0;			//for point not updated counter
    int MAX_BACKWARD_COUNT = 5;
    int MAX_SHORTEST_DIST = 200;
    int WRONGWAY_DIST = 600;
    int MAX_WRONGWAY_COUNT = 5;
    boolean wrongWay = false;
    boolean wrongWayIgnored = false;
    public int navigationWrongWayCount = 0;
    public double distToNextTurnPoint = 0;
    final int route1Color = Color.rgb(51, 153, 102); 
    final int route2Color = Color.rgb(71, 134, 250);       //route 2 blue
    final int route3Color = Color.rgb(255, 0, 0);       //route 3 red
    final int route4Color = Color.rgb(21, 80, 3);       //route 4 green
    final int route5Color = Color.rgb(82, 62, 1);       //route 5 brown

    
    int routeTotalDist = 0;		//OD distance
    int routeDistToGo = 0;			//For checking distanace to go
    
    // for multi touch zoom
    public boolean multiTouchZooming = false;
	public boolean multiTouchZoomed = false;
	int multiTouchZoomingMode = -1;
	int multiTouchOnTime = 0;
	double multiTouchMidX = 0;
	double multiTouchMidY = 0;
	double multiTouchZoomStart = 1;
	boolean zoomingScreenBitmapDrawing = false;
	
	boolean tookAction = false;
   
    public boolean needrepaint = false;
    public boolean mapMoved = false;
    private boolean isFling = false;

	/**
	 * Only defaults are set here. Anything that depends on the view's size waits for init(), once
	 * the view has been measured.
	 */
	public MyMapView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        flingVelocityX = 0;
        flingVelocityY = 0;
        moveOffsetY = 0;
        startMapMoveAnimation = false;
        moveToTargetStart = false;
        moveToTargetStartCenterSelf = false;
        targetX = 0;
        targetY = 0;
        targetLon = 0;
        targetLat = 0;
        headerTextStartY = 50;
        onStreetParkLat = -1;
        onStreetParkLon = -1;
        // Handler() binds to the looper of the thread that builds the view, normally the UI
        // thread.
        handler = new Handler();
        routeSearchBottomMode = -1;
        routeSearchBottomModeSubLevel = -1;
        dm = new DisplayMetrics();
        backgroundPaint = new Paint();
        routeLinePaint = new Paint();
        initialized = false;
        stopRedraw = false;
        scaleRulerWidth = 0;
        scaleRulerDisplayDist = 0;
        segLon = 0;
        segLat = 0;
        segLon2 = 0;
        segLat2 = 0;
        routeTurningPointMatched = -1;
        routeLineSegmentMatched = -1;
        matchedLineSegmentRange = null;
        arrivalAlarmShown = false;
        selfCircleRadiusLargest = 0;
        changingPivotStarted = false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int width = calculateMeasure(widthMeasureSpec);
	    int height = calculateMeasure(heightMeasureSpec);
	    setMeasuredDimension(width, height);
	    // A zero height means layout has not happened yet. Clearing initialized makes init() run
	    // again once a real size is known.
	    int actualHeight = getHeight();
	    if (actualHeight == 0) {
	    	initialized = false;
	    }
	    // sx and sy take the spec size, not the width and height computed above.
	    sx = MeasureSpec.getSize(widthMeasureSpec);
	    sy = MeasureSpec.getSize(heightMeasureSpec);
	    sx2 = sx / 2;
	    sy2 = sy / 2;
	    // init() runs only when the laid-out width equals the measured width, so the tile cache is
	    // sized for the final screen and not a provisional one.
	    if(getWidth() != 0 && initialized == false){
	    	if(getWidth() == sx){
	    		init();	
	    	}
	    }
	}	
	/**
	 * Prefers 100 dp, e.g. 200 px at density 2. EXACTLY uses the given size, AT_MOST caps the
	 * preference at it, and UNSPECIFIED returns the preference.
	 */
	private int calculateMeasure(int measureSpec) {
	    int preferred = (int) (100 * getResources().getDisplayMetrics().density);

	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    int result = preferred;

	    if (specMode == MeasureSpec.EXACTLY) {
	        result = specSize;
	    } else if (specMode == MeasureSpec.AT_MOST) {
	        result = Math.min(preferred, specSize);
	    }
	    return result;
	}
	public void init(){
		initialized = true;			
		navigationIndex[0] = 0;				
    	sx2 = sx / 2;
    	sy2 = sy / 2;  
    	// sxy is the screen diagonal, e.g. 720x1280 gives sqrt(2156800) = 1468.
    	sxy = (int)Math.sqrt(sx * sx + sy * sy);
    	
    	zoomX = sx / 2;
        zoomY = sy / 2;

		// A square of tiles spanning the diagonal covers the screen whatever way it is turned, and
		// +2 allows for partial tiles at both edges. E.g. 1468 px over 256 px tiles gives
		// ceil(5.73)+2 = 8, so CACHESIZE = 64.
		int tmp = (int)(Math.ceil((double)sxy/Common.MAP_TILE_SIZE))+2;			//sxy is diagoal screen length
		CACHESIZE = (int)Math.pow(tmp, 2);
    	imageset = new Bitmap[CACHESIZE];	
        // Each cache slot has four int entries, one per row of imagemark.
        imagemark = new int[4][CACHESIZE];
    	
        // Pixel offsets are scaled by Main.screenAdjust so they keep the same look across
        // densities.
        odMarkerYoffset = 15 * Main.screenAdjust;
        
        mapBtnOffsetX = 5 * Main.screenAdjust;  
        mapBtnOffsetY = 10 * Main.screenAdjust;
        mapBtnOffspaceY = 10 * Main.screenAdjust;
        
        findDistRadio();
        
        markerPopupBorderSize = (int)(3 * Main.screenAdjust);
		markerPopupWidth = (int)(200 * Main.screenAdjust);
		markerPopupPading = (int)(15 * Main.screenAdjust);
		markerPopupArrowWidth = (int)(10 * Main.screenAdjust);
		markerPopupArrowHeight = (int)(10 * Main.screenAdjust);
		// Redraws with the sizes just computed.
		invalidate();
	}


	public void setOpenLegendEventListener(MapListenerOpenLegend eventListener) {
		openLegendListener = eventListener;
	}
	
	public void setOpenMapLayerEventListener(MapListenerOpenMapLayer eventListener) {
		openMapLayerListener = eventListener;
	}
	
	public void setOpenMapCategoryEventListener(MapListenerOpenCategory eventListener) {
		openMapCategoryListener = eventListener;
	}
	
	public void setOpenBookmarkEventListener(MapListenerOpenBookmark eventListener) {
		openBookmarkListener = eventListener;
	}
	
	public void setOpenGpsEventListener(MapListenerOpenGps eventListener) {
		openGpsListener = eventListener;
	}
	
	public void setOpenMarkerDetailEventListener(MapListenerOpenMarkerDetail eventListener) {
		openMarkerDetailListener = eventListener;
	}
		
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);  
    	// This repeats the onMeasure check, because measuring can happen before the view has its
    	// laid-out width.
    	if(getWidth() != 0 && initialized == false){
	    	if(getWidth() == sx){
	    		init();	
	    	}
	    }
    	
    	// sy2 is zero until a size is known. Until then only a background rectangle is drawn and
    	// the map is skipped.
    	if(sy2 == 0){    
    		// dm is refreshed only when the view comes from MyMapActivity; otherwise it keeps
    		// whatever it held before.
    		if(fromView.equals("MyMapActivity")){
		    	((MyMapActivity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		    }
    		int height = dm.heightPixels;
			int width = dm.widthPixels;
			canvas.drawRect(0, 0, width, height, backgroundPaint);    			
    		return;
    	}  
    	// While stopRedraw is set, nothing is drawn over the canvas after super.onDraw.
    	if(!stopRedraw){
	    	mapLayer(canvas);   
	    	// on top of the marker
	    	if((Main.isPortrait && mode != 0) || !Main.isPortrait){
	    		drawMapButton(canvas);
	    	}
    	}
    }
}
