package com.galbefen.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import com.galbefen.Main;
import com.galbefen.R;
import java.util.ArrayList;

/**
 * Map view that draws its own content and handles gestures itself through a GestureDetector. Most
 * of its state is kept in mutable fields with package or public access.
 */
public class MyMapView extends View implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {
    
    // Corner coordinates of the map area and the centre used to fit Hong Kong on screen
    final double LEFT_LON = 113.835271;
    /**
     * LEFT_* is the north-west corner and RIGHT_* the south-east one. Latitude falls from
     * 22.563724 to 22.149628, so the box spans 0.614301 degrees of longitude by 0.414096 degrees
     * of latitude.
     */
    final double LEFT_LAT = 22.563724;
    final double RIGHT_LON = 114.449572;
    final double RIGHT_LAT = 22.149628;
    /**
     * The fit centre is not the box midpoint (114.1424215, 22.356676). It sits about 0.0408
     * degrees further west and 0.0044 degrees further north.
     */
    final double FIT_HK_LON = 114.101654;
    final double FIT_HK_LAT = 22.361068;
    
    public boolean showingMapView = true;
    public boolean showingBaseMap = true;
    /**
     * -1 until a touch sequence has started.
     */
    int modeTouchStart = -1;
    public int routeMode = 1;
    
    String fromView = "";
    
    final int MAP_TILE_DL_LIMIT = 6;
    
    /**
     * If both bounds are treated as inclusive, this allows nine zoom levels, 10 through 18.
     */
    public final int MAXZOOM = 18;
    public final int MINZOOM = 10;
    

    private int CACHESIZE = 0;
    
    public boolean lockMapDrag = false;
    public boolean longPress = false;

	/**
	 * -1 lies far outside the map box, so it can stand for no position without clashing with a
	 * real fix. The avoid and include points below start at 0 instead, so an unset test must use
	 * the matching value for each group.
	 */
	public double gpslon = -1;
	public double gpslat = -1;
	public double avoidLat = 0;
	public double avoidLon = 0;
	public double avoidLat1 = 0;
	public double avoidLon1 = 0;
	public double avoidLat2 = 0;
	public double avoidLon2 = 0;
	public double includeLat1 = 0;
	public double includeLon1 = 0;
	public double includeLat2 = 0;
	public double includeLon2 = 0;
	public double includeLat3 = 0;
	public double includeLon3 = 0;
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
    public int bottomBtnOfsetAni=0;
    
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
    
    private float startMultiTouchDist = 0;
    private float currentMultiTouchDist = 0;
    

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
	/**
	 * A ratio of 1 means no scaling is applied.
	 */
	double zoomRatio = 1;
	float markerRatio = 1;
	float cctvMarkerRatio = 1;
    
    int odMode = 0;
    
    float gpsRing1Angle = 0;
    float gpsRing2Angle = 0;
    int gpsRing1Alpha = 0;
    int gpsRing2Alpha = 0;
    
    boolean selfOnScreen = false;
    boolean selfAnimationStarted = false;
    boolean showCenterCircleAnimation = false;
    boolean centerAnimationStarted = false;
    boolean showgpseffect = false;

	public double oLat=-1;
	public double oLon=-1;
	public double dLat=-1;
	public double dLon=-1;

	public double oLatOld=-1;
	public double oLonOld=-1;
	public double dLatOld=-1;
	public double dLonOld=-1;
    
    /**
     * oName and dName already hold text while oLat, oLon, dLat and dLon are still -1. A non-empty
     * name therefore does not mean the coordinates are set.
     */
    public String oName = "Two International Finance Centre, 8 Finance St, Central, Hong Kong";
    public String dName = "Regal Kowloon Hotel, 71 Mody Rd, Tsim Sha Tsui, Hong Kong";
    public String oNameOld = "";
    public String dNameOld = "";
    
    public String oRegion="";
    public String dRegion="";

    
    public int markercnt=0;
    /**
     * -1 means no marker is chosen or focused. A real index is 0 or more.
     */
    public int markerChosen=-1;
    public int markerChosenReverse=-1;
    public int lastMarkerfocus=-1;
    public int markerfocus=-1;
    public int tmarkerfocus=-1;
    public String markerfocusstr="";
    public double dummyMarkerLat = -1;
    public double dummyMarkerLon = -1;
    public double dummyMarkerType = 0;
    
    int speedLinePointsCount = 0;
    int cctvPointsCount = 0;
    int routeCctvPointsCount = 0;
    int oilPointsCount = 0;
    int lpgPointsCount = 0;
    int smpPointsCount = 0;
    
    int nsrLinesCount = 0;
    /**
     * -1 means no index has been found yet, so check for it before indexing with these values.
     */
    int minNsrLineIndex = -1;
    int minMapLineIndex = -1;
    int pedLinesCount = 0;
    public int stopsCount = 0;
    public int interchangeStopsCount = 0;
    public int upDownStopsCount = 0;
    public int mapTurningPointCount = 0;
    
    float odMarkerYoffset = 1;
    
    /**
     * Fixed at five slots, indexes 0 to 4. A larger index throws ArrayIndexOutOfBoundsException.
     */
    public int[] navigationIndex = new int[5];
    public double navigationShorterLineOffset = 0;
    public double navigationCurrentLineOffset = 0;
    
    public int navigationGoBackwardCount = 0;
    int MAX_BACKWARD_COUNT = 5;
    int MAX_SHORTEST_DIST = 200;
    int WRONGWAY_DIST = 600;
    int MAX_WRONGWAY_COUNT = 5;
    boolean wrongWay = false;
    boolean wrongWayIgnored = false;
    public int navigationWrongWayCount = 0;
    public double distToNextTurnPoint = 0;
    

    final int route1Color = Color.rgb(51, 153, 102);
    final int route2Color = Color.rgb(71, 134, 250);
    final int route3Color = Color.rgb(255, 0, 0);
    final int route4Color = Color.rgb(21, 80, 3);
    final int route5Color = Color.rgb(82, 62, 1);

    
    int routeTotalDist = 0;
    int routeDistToGo = 0;
    
    public boolean multiTouchZooming = false;
    public boolean multiTouchZoomed = false;
    int multiTouchZoomingMode = -1;
    int multiTouchOnTime=0;
    double multiTouchMidX = 0;
    double multiTouchMidY = 0;
    double multiTouchZoomStart = 1;
    boolean zoomingScreenBitmapDrawing = false;
    
    boolean tookAction = false;
    
    public boolean needrepaint = false;
    public boolean mapMoved = false;
    
    private boolean isFling = false;

    /**
     * Every bitmap is decoded up front and held for the life of the view, so construction time and
     * memory grow with each drawable added here.
     */
    public MyMapView(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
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
        // Bound to the Looper of the constructing thread, so the view must be built on a thread
        // that has one. Anything posted runs back on that thread.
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
        context=pContext;
        dm = new DisplayMetrics();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);
        routeLinePaint = new Paint();
                
    	// Starts empty rather than null, so entries can be added or looked up without a null
    	// check.
    	missingMapTileDownloadingList = new ArrayList<String>();
    	alwaysCenterSelf=false;
    	moveToTargetStartCenterSelf=false;
    	
    	// This constructor binds the detector to the current thread's Looper. Because this class
    	// also implements OnDoubleTapListener, the detector registers it for double taps as well.
    	// It only reacts to touch events that are passed to it.
    	gestureScanner = new GestureDetector(this);

        // decodeResource scales each drawable for the screen density, so pixel sizes differ
        // between devices. Size checks should use getWidth and getHeight rather than fixed
        // numbers.
        gpsblue=BitmapFactory.decodeResource(this.getResources(), R.drawable.gpsblue);
        selfarrow=BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow);
        notile=BitmapFactory.decodeResource(this.getResources(), R.drawable.notile); 
        markerGreen=BitmapFactory.decodeResource(this.getResources(), R.drawable.marker_green);
        cross=BitmapFactory.decodeResource(this.getResources(), R.drawable.cross);
        gpsRing=BitmapFactory.decodeResource(this.getResources(), R.drawable.ring);
        markerAvoid=BitmapFactory.decodeResource(this.getResources(), R.drawable.marker_avoid);
        markerInclude=BitmapFactory.decodeResource(this.getResources(), R.drawable.marker_include);
        
        markerStart=BitmapFactory.decodeResource(this.getResources(), R.drawable.startpoint_big);
        markerEnd=BitmapFactory.decodeResource(this.getResources(), R.drawable.endpoint_big);
        
        startpoint=BitmapFactory.decodeResource(this.getResources(), R.drawable.startpoint_big);
        endpoint=BitmapFactory.decodeResource(this.getResources(), R.drawable.endpoint_big);
        bcircle=BitmapFactory.decodeResource(this.getResources(), R.drawable.bcircle);
        btnback=BitmapFactory.decodeResource(getResources(), R.drawable.butback);

        btnRoute=BitmapFactory.decodeResource(getResources(), R.drawable.route);
        
        btnRoute2=BitmapFactory.decodeResource(getResources(), R.drawable.mainicon_1);
        btnRouteModeList=BitmapFactory.decodeResource(getResources(), R.drawable.turnlist);
        btnRouteMZoomInOut=BitmapFactory.decodeResource(getResources(), R.drawable.zoominout);
        btnRouteModeSetting=BitmapFactory.decodeResource(getResources(), R.drawable.savebm);
        
        menuButton=BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
        topBar1=BitmapFactory.decodeResource(getResources(), R.drawable.topbar_1);
        topBar2=BitmapFactory.decodeResource(getResources(), R.drawable.topbar_2);
        
        loc1=BitmapFactory.decodeResource(getResources(), R.drawable.loc1);
        loc2=BitmapFactory.decodeResource(getResources(), R.drawable.loc2);
        loc3=BitmapFactory.decodeResource(getResources(), R.drawable.loc3);
        loc4=BitmapFactory.decodeResource(getResources(), R.drawable.loc4);
        loc5=BitmapFactory.decodeResource(getResources(), R.drawable.loc5);
        
        route_black=BitmapFactory.decodeResource(getResources(), R.drawable.route_black);
        markerPopup=BitmapFactory.decodeResource(getResources(), R.drawable.popup);
        
        // Icons with a Src twin are decoded twice, so each field holds its own Bitmap and
        // replacing or recycling one leaves the other intact.
        onStreetPark=BitmapFactory.decodeResource(getResources(), R.drawable.street_park);
        onStreetParkSrc=BitmapFactory.decodeResource(getResources(), R.drawable.street_park);
        
        
        markerJourneyTimeLocation=BitmapFactory.decodeResource(getResources(), R.drawable.journey_time_location);
        markerJourneyTimeLocationSrc=BitmapFactory.decodeResource(getResources(), R.drawable.journey_time_location);
        
        markerTd=BitmapFactory.decodeResource(getResources(), R.drawable.marker_td);
     
        cctv=BitmapFactory.decodeResource(getResources(), R.drawable.cctv);
        cctvSrc=BitmapFactory.decodeResource(getResources(), R.drawable.cctv);
        lpg=BitmapFactory.decodeResource(getResources(), R.drawable.lpg);
        lpgSrc=BitmapFactory.decodeResource(getResources(), R.drawable.lpg);
        oilStation=BitmapFactory.decodeResource(getResources(), R.drawable.oil_station);
        oilStationSrc=BitmapFactory.decodeResource(getResources(), R.drawable.oil_station);
        
        smpMarker=BitmapFactory.decodeResource(getResources(), R.drawable.smp_marker);
        smpMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.smp_marker);
      
        
        stopMarker=BitmapFactory.decodeResource(getResources(), R.drawable.stop_marker);
        stopMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.stop_marker);
        
        
        ptBusMarker=BitmapFactory.decodeResource(getResources(), R.drawable.lbus);
        ptFerryMarker=BitmapFactory.decodeResource(getResources(), R.drawable.lferry);
        ptLrtMarker=BitmapFactory.decodeResource(getResources(), R.drawable.llrt);
        ptMtrMarker=BitmapFactory.decodeResource(getResources(), R.drawable.lmtr);
        ptTaxiMarker=BitmapFactory.decodeResource(getResources(), R.drawable.ltaxi);
        ptTramMarker=BitmapFactory.decodeResource(getResources(), R.drawable.tramdot);
        ptVanMarker=BitmapFactory.decodeResource(getResources(), R.drawable.lvan);
        
        ptBusMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.lbus);
        ptFerryMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.lferry);
        

        ptLrtMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.llrt);
        ptMtrMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.lmtr);
        ptTaxiMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.ltaxi);
        ptTramMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.tramdot);
        ptVanMarkerSrc=BitmapFactory.decodeResource(getResources(), R.drawable.lvan);
        
       
        
        markerBoarding=BitmapFactory.decodeResource(getResources(), R.drawable.uppoint_big);
        markerAlight=BitmapFactory.decodeResource(getResources(), R.drawable.downpoint_big);
        markerBoardingLeft=BitmapFactory.decodeResource(getResources(), R.drawable.uppointleft);
        markerAlightLeft=BitmapFactory.decodeResource(getResources(), R.drawable.downpointleft);
        markerBoardingRight=BitmapFactory.decodeResource(getResources(), R.drawable.uppointright);
        markerAlightRight=BitmapFactory.decodeResource(getResources(), R.drawable.downpointright);
        
        markerInterchange=BitmapFactory.decodeResource(getResources(), R.drawable.marker_inter);
        markerInterchange1=BitmapFactory.decodeResource(getResources(), R.drawable.marker_inter_1);
        markerInterchange2=BitmapFactory.decodeResource(getResources(), R.drawable.marker_inter_2);
        
        markerBoarding1=BitmapFactory.decodeResource(getResources(), R.drawable.marker_boarding_1);
        markerAlight1=BitmapFactory.decodeResource(getResources(), R.drawable.marker_alight_1);
        markerBoarding2=BitmapFactory.decodeResource(getResources(), R.drawable.marker_boarding_2);
        markerAlight2=BitmapFactory.decodeResource(getResources(), R.drawable.marker_alight_2);
        markerBoarding3=BitmapFactory.decodeResource(getResources(), R.drawable.marker_boarding_3);
        markerAlight3=BitmapFactory.decodeResource(getResources(), R.drawable.marker_alight_3);
        
  
        turn0=BitmapFactory.decodeResource(context.getResources(), R.drawable.turn0);
        turn1=BitmapFactory.decodeResource(context.getResources(), R.drawable.turn1);
        turn2=BitmapFactory.decodeResource(context.getResources(), R.drawable.turn2);
        turn3=BitmapFactory.decodeResource(context.getResources(), R.drawable.turn3);
        turn4=BitmapFactory.decodeResource(context.getResources(), R.drawable.turn4);
        
        zoomin=BitmapFactory.decodeResource(context.getResources(),R.drawable.zoomin);
        zoomout=BitmapFactory.decodeResource(context.getResources(),R.drawable.zoomout);
        
        mapLayer=BitmapFactory.decodeResource(context.getResources(),R.drawable.map_layer);
        mapCategory=BitmapFactory.decodeResource(context.getResources(),R.drawable.map_category);
        mapBookmark=BitmapFactory.decodeResource(context.getResources(),R.drawable.map_bookmark);
        mapLegend=BitmapFactory.decodeResource(context.getResources(),R.drawable.map_legend);
        mapGps=BitmapFactory.decodeResource(context.getResources(),R.drawable.map_gps);
        fithk=BitmapFactory.decodeResource(context.getResources(),R.drawable.hk);
        
        turnPoint=BitmapFactory.decodeResource(this.getResources(), R.drawable.gdot);
        // turnPointSrc is the same Bitmap object as turnPoint, not a second decode, so recycling
        // one invalidates the other. The same holds for turnPoint1Src, turnPoint2Src and
        // turnPoint3Src.
        turnPointSrc=turnPoint;
        turnPoint1=BitmapFactory.decodeResource(this.getResources(), R.drawable.gdot);
        turnPoint1Src=turnPoint1;
        turnPoint2=BitmapFactory.decodeResource(this.getResources(), R.drawable.bdot);
        turnPoint2Src=turnPoint2;
        turnPoint3=BitmapFactory.decodeResource(this.getResources(), R.drawable.rdot);
        turnPoint3Src=turnPoint3;

        // The size is read once, from the bitmap decoded here. If turnPoint is later replaced by a
        // bitmap of another size, these fields keep the old values.
        turnPointWidth=turnPoint.getWidth();
        turnPointHeight=turnPoint.getHeight();
        
        nmode=BitmapFactory.decodeResource(this.getResources(), R.drawable.nmode);
        
        // Main.lang must be set before this view is inflated, or equals throws
        // NullPointerException. The test is exact and case-sensitive, so any value but "EN"
        // selects the lands_copyright_c image.
        if (Main.lang.equals("EN")){ 
            landsCopyright=BitmapFactory.decodeResource(context.getResources(), R.drawable.lands_copyright_e);
        }else{
            landsCopyright=BitmapFactory.decodeResource(context.getResources(), R.drawable.lands_copyright_c);
        }
        
    }
}
