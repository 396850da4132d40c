package com.td.mapwityou_map;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import java.util.ArrayList;

/**
 * The view itself receives the gesture and double-tap callbacks, so the detector that feeds them
 * must be given this instance as its listener.
 */
public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG =
            MwyMapView.class.getSimpleName();
    private static final int DEFAULT_SIZE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY 		= 	200;
    /**
     * Two minutes in milliseconds is 2 × 60 × 1000 = 120000.
     */
    public static final int TWO_MINUTES = 120000;

    // bounding box of the map area
    final double LEFT_LON=113.760269; 
    /**
     * LEFT_LAT is greater than RIGHT_LAT, so the LEFT pair is the north-west corner and the RIGHT
     * pair is the south-east corner. The box spans 114.471634 − 113.760269 = 0.711365 degrees of
     * longitude and 22.596262 − 22.149252 = 0.447010 degrees of latitude.
     */
    final double LEFT_LAT=22.596262;
    final double RIGHT_LON=114.471634; 
    final double RIGHT_LAT=22.149252;

    private ArrayList<Integer> 		lineColorList = new ArrayList<Integer>(); 
    private ArrayList<LineItem[]>				lineList = new ArrayList<LineItem[]>();  
    private int lineCnt=0;
    double testMarker[][];

    public int routeMode = 1;
    
    	//zoom: 10 - 18
    	public int zoom;

    public double absolutex,   absolutey,    automovex,   automovey;
    public double realLat,realLon;
    public float realZoom;
    
    Bitmap notile,notile2,cross, loc1,loc2,loc3,loc4,loc5,
    		   startpoint,
    		   topBar2,btnback,
    		   btnRoute,btnRoute2,	
    		   btnRouteModeList,btnRouteMZoomInOut,btnRouteModeSetting,
    		   mapLegend,fithk,mapGps,mapLayer,	   
    		   endpoint,turn0,turn1,turn2,
    		   turn3,turn4,route_black,
    		   onStreetPark, oilStation,lpg,
    		   cctv,markerTd,markerStart,markerEnd,
    		   markerInclude,ptMtrMarker,stopMarker,
    		   ptLrtMarker,markerInterchange,ptBusMarker ,
    		    markerAlight,ptTramMarker,ptVanMarker ,
    		    markerPopup,menuButton,ptTaxiMarker,
    		    zoomin,zoomout,markerGreen, 
    		    lpgSrc,cctvSrc,smpMarker,smpMarkerSrc,
    				turnPoint,turnPointSrc,
    				turnPoint1,turnPoint1Src,
    				turnPoint2,turnPoint2Src,
    				turnPoint3,turnPoint3Src,
    				markerAvoid,markerBoarding,
    				markerJourneyTimeLocation,markerJourneyTimeLocationSrc,
    				markerBoarding1,markerBoarding2,markerBoarding3,
    				markerAlight1,markerAlight2,markerAlight3,
    				markerInterchange1,markerInterchange2,
    				ptMtrMarkerSrc,ptLrtMarkerSrc,ptTramMarkerSrc,ptVanMarkerSrc,ptBusMarkerSrc,ptTaxiMarkerSrc,ptFerryMarker,ptFerryMarkerSrc,
    				selfarrow,bcircle,oilStationSrc,onStreetParkSrc,landsCopyright,stopMarkerSrc,gpsRing,
    				nmode,tuncSmall,tuneSmall,tunwSmall;  
    public Bitmap topBar1;
    public Bitmap[] imageset;
    Bitmap[] markerImages;
    Bitmap[] markerImagesScaled;
	
    int indexLineSize; 

    public int lastX,lastY; 
    public int lastkey;
    
    public boolean pointerhold;
    public boolean keyhold;
    
    public  MapTurningPoint[] mapTurningPoints;        
    public int startTileX,startTileY,endTileX, endTileY,tileX,tileY; 

    MapListenerMarkerOnClick markerOnClickListener; 

	/**
	 * Color.rgb packs an opaque color with alpha 255, so these route colors never blend with the
	 * tiles underneath.
	 */
	final int route1Color = Color.rgb(51, 153, 102) ;
	final int route2Color = Color.rgb(71, 134, 250);
	final int route3Color = Color.rgb(255, 0, 0); //RED
	final int route4Color = Color.rgb(21, 80, 3);
	final int route5Color = Color.rgb(82, 62, 1);

    public android.location.Location agpsLocation;
    public android.location.Location currentLocation;
    public long currentLocationTime;
    public double distRatio;
    public android.location.Location gpsLocation;
    public boolean gpson;
    private GpsStatus hardwareGpsStatusAGPS;
    private GpsStatus hardwareGpsStatusGPS;
    private byte[] imageKey;
    public int[][] imagemark;
    public boolean isStopped;
    LocationListener locationListenerAGPS;
    LocationListener locationListenerGPS;
    LocationManager locationManagerAGPS;
    LocationManager locationManagerGPS;
    public double[] manualSelectMarker;
    public String manualSelectMarkerName;
    public int markerClickXOffset;
    public int markerClickYOffset;
    private Marker[] markerList;
    private Marker[] markerListOri;
    public int[] markerMapper;
    int markerPopupArrowHeight;
    int markerPopupArrowWidth;
    int markerPopupBorderSize;
    int markerPopupHeight;
    int markerPopupPading;
    int markerPopupWidth;
    private int moveOffsetX;
    public int pointx;
    public int pointy;
    public int routeCount;
    public RouteTrackPoints[] routeTrackPointsArray;
    public int sLonger;
    public int sShorter;
    public int selfOffsetX;
    public int selfOffsetY;
    public int selfOffsetYValue;
    public boolean showCenter;
    double startAbsolutex;
    double startAbsolutey;
    public int startX;
    public int startY;
    GpsStatus.Listener statusListenerAGPS;
    GpsStatus.Listener statusListenerGPS;
    public Stop[] stops;
    public int sx;
    public int sx2;
    public int sxy;
    public int sy;
    public int sy2;
    public int turnPointHeight;
    public int turnPointWidth;
    public double[][] turnpo;
    public int turnpocount;
    public boolean validGPS;

    public boolean showingMapView;
    public boolean showingBaseMap;
    int modeTouchStart;
    String fromView;
    final int MAP_TILE_DL_LIMIT;
    public int MAXZOOM;
    public int MINZOOM;
    private int CACHESIZE;
    public boolean lockMapDrag;
    public boolean longPress;
    private double gpslon;
    private double gpslat;
    private double gpslonCustom;
    private double gpslatCustom;
    public double avoidLat;
    public double avoidLon;
    public double avoidLat1;
    public double avoidLon1;
    public double avoidLat2;
    public double avoidLon2;
    public double includeLat1;
    public double includeLon1;
    public double includeLat2;
    public double includeLon2;
    public double includeLat3;
    public double includeLon3;
    float markerCircleRadius;
    float selfCircleRadius;
    int mode;
    float mapBtnOffsetX;
    float mapBtnOffsetY;
    float mapBtnOffspaceY;
    public float mapBtnOffsetXAni;
    public float menuButtonOffsetX;
    public float menuButtonOffsetY;
    public int bottomBtnOfset;
    public int routeSearchBottom_startCurrentY;
    public int bottomBtnOfsetAni;
    boolean backClicking;
    boolean routeClicking;
    boolean menuButtonClicking;
    boolean routeModeListClicking;
    boolean routeModeZoomInOutClicking;
    boolean routeModeSettingClicking;
    boolean routeModeZoominClicking;
    boolean routeModeZoomoutClicking;
    boolean routeModeMapLayerClicking;
    boolean routeModeMapLegendClicking;
    boolean routeModeFithkClicking;
    boolean routeModeMapGpsClicking;
    long lastMouseActionTime;
    boolean showingMode1Menu;
    boolean showCross;
    private float startMultiTouchDist;
    private float currentMultiTouchDist;
    public float compassRotateAngle;
    public float rotateAngle;
    public double rotateAngleRadians;
    double rotateAdjustAngle;
    double rotateAdjustX;
    double rotateAdjustY;
    double rotateOldSlope;
    double rotateCurrentSlope;
    float zoomX;
    float zoomY;
    public boolean zooming_in;
    public boolean zooming_out;
    double zoomRatio;
    float markerRatio;
    float cctvMarkerRatio;
    int odMode;
    float gpsRing1Angle;
    float gpsRing2Angle;
    int gpsRing1Alpha;
    int gpsRing2Alpha;
    boolean selfOnScreen;
    boolean selfAnimationStarted;
    boolean showCenterCircleAnimation;
    boolean centerAnimationStarted;
    boolean showgpseffect;
    public double oLat;
    public double oLon;
    public double dLat;
    public double dLon;
    public double oLatOld;
    public double oLonOld;
    public double dLatOld;
    public double dLonOld;
    public String oName;
    public String dName;
    public String oNameOld;
    public String dNameOld;
    public String oRegion;
    public String dRegion;
    public int markercnt;
    public int markerChosen;
    public int markerChosenReverse;
    public int lastMarkerfocus;
    public int markerfocus;
    public int tmarkerfocus;
    public String markerfocusstr;
    public double dummyMarkerLat;
    public double dummyMarkerLon;
    public double dummyMarkerType;
    public int stopsCount;
    public int mapTurningPointCount;
    float odMarkerYoffset;
    public int[] navigationIndex;
    public double navigationShorterLineOffset;
    public double navigationCurrentLineOffset;
    public int navigationGoBackwardCount;
    int MAX_BACKWARD_COUNT;
    int MAX_SHORTEST_DIST;
    int WRONGWAY_DIST;
    int MAX_WRONGWAY_COUNT;
    boolean wrongWay;
    boolean wrongWayIgnored;
    public int navigationWrongWayCount;
    public double distToNextTurnPoint;
    int routeTotalDist;
    int routeDistToGo;
    public boolean multiTouchZooming;
    public boolean multiTouchZoomed;
    int multiTouchZoomingMode;
    int multiTouchOnTime;
    double multiTouchMidX;
    double multiTouchMidY;
    double multiTouchZoomStart;
    boolean zoomingScreenBitmapDrawing;
    boolean tookAction;
    public boolean needrepaint;
    private boolean isFling;
    private double flingVelocityX;
    private double flingVelocityY;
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
    public int routeSearchBottomMode;
    public int routeSearchBottomModeSubLevel;
    DisplayMetrics dm;
    Paint backgroundPaint;
    Paint routeLinePaint;
    boolean showSelfIcon;
    boolean showGpsIcon;
    boolean initialized;
    public boolean stopRedraw;
    String selfDir;
    public int scaleRulerWidth;
    public int scaleRulerDisplayDist;
    double segLon;
    double segLat;
    double segLon2;
    double segLat2;
    public int routeTurningPointMatched;
    public int routeLineSegmentMatched;
    public int[] matchedLineSegmentRange;
    boolean arrivalAlarmShown;
    private int SWIPE_MIN_DISTANCE;
    float selfCircleRadiusLargest;
    public boolean agpsValid;
    public boolean gpsValid;
    public float gpsAccuracy;
    public String gpsProvider;
    /**
     * This is boxed, unlike the primitive long timestamps below, and it can hold null if it is
     * reassigned.
     */
    public Long gpsTime;
    public long gpsLocationLastTime;
    public long agpsLocationLastTime;
    public long allGpsLocationLastTime;
    public String gpsStatus;
    public String agpsStatus;
    public boolean getLocOnce;
    public boolean gpsFixed;
    public double gpsCircRadius;
    Context context;
    public double currentlat;
    public double currentlon;
    public ArrayList<String> missingMapTileDownloadingList;
    public boolean alwaysCenterSelf;
    private GestureDetector gestureScanner;

		/**
		 * Field initializers such as routeMode and the line lists run after super() and before
		 * this body. Every other field gets its starting value here.
		 */
		public  MwyMapView(Context context) {

			super(context);
			showingMapView = true;
			showingBaseMap = true;
			modeTouchStart = -1;
			fromView = "";
			// MAP_TILE_DL_LIMIT is a blank final field, so every constructor must assign it
			// exactly once. Adding a second constructor without this line will not compile.
			MAP_TILE_DL_LIMIT = 6;
			// These bounds match the 10–18 zoom range noted at the zoom field; keep them in step
			// if either one changes.
			MAXZOOM = 18;
			MINZOOM = 10;
			CACHESIZE = 0;
			lockMapDrag = false;
			longPress = false;
			// The value -1.0 lies outside the bounding box above, so these GPS fields cannot be
			// mistaken for a real position inside the map area until they are overwritten.
			gpslon = -1.0;
			gpslat = -1.0;
			gpslonCustom = -1.0;
			gpslatCustom = -1.0;
			avoidLat = 0.0;
			avoidLon = 0.0;
			avoidLat1 = 0.0;
			avoidLon1 = 0.0;
			avoidLat2 = 0.0;
			avoidLon2 = 0.0;
			includeLat1 = 0.0;
			includeLon1 = 0.0;
			includeLat2 = 0.0;
			includeLon2 = 0.0;
			includeLat3 = 0.0;
			includeLon3 = 0.0;
			markerCircleRadius = 0.0F;
			selfCircleRadius = 0.0F;
			mode = 0;
			mapBtnOffsetX = 10.0F;
			mapBtnOffsetY = 10.0F;
			mapBtnOffspaceY = 10.0F;
			mapBtnOffsetXAni = 0.0F;
			menuButtonOffsetX = 0.0F;
			menuButtonOffsetY = 0.0F;
			bottomBtnOfset = 0;
			routeSearchBottom_startCurrentY = 0;
			bottomBtnOfsetAni = 0;
			backClicking = false;
			routeClicking = false;
			menuButtonClicking = false;
			routeModeListClicking = false;
			routeModeZoomInOutClicking = false;
			routeModeSettingClicking = false;
			routeModeZoominClicking = false;
			routeModeZoomoutClicking = false;
			routeModeMapLayerClicking = false;
			routeModeMapLegendClicking = false;
			routeModeFithkClicking = false;
			routeModeMapGpsClicking = false;
			lastMouseActionTime = 0L;
			showingMode1Menu = true;
			showCross = true;
			startMultiTouchDist = 0.0F;
			currentMultiTouchDist = 0.0F;
			compassRotateAngle = 0.0F;
			rotateAngle = 0.0F;
			rotateAngleRadians = 0.0;
			rotateAdjustAngle = 0.0;
			rotateAdjustX = 0.0;
			rotateAdjustY = 0.0;
			rotateOldSlope = 0.0;
			rotateCurrentSlope = 0.0;
			zoomX = 0.0F;
			zoomY = 0.0F;
			zooming_in = false;
			zooming_out = false;
			// A ratio of 1.0 is the neutral scale, so a multiplication by it leaves sizes
			// unchanged before any zoom or marker scaling happens.
			zoomRatio = 1.0;
			markerRatio = 1.0F;
			cctvMarkerRatio = 1.0F;
			odMode = 0;
			gpsRing1Angle = 0.0F;
			gpsRing2Angle = 0.0F;
			gpsRing1Alpha = 0;
			gpsRing2Alpha = 0;
			selfOnScreen = false;
			selfAnimationStarted = false;
			showCenterCircleAnimation = false;
			centerAnimationStarted = false;
			showgpseffect = false;
			// Origin and destination start at -1.0, which is outside the map box, along with their
			// "Old" copies. The Old copies therefore differ from any real point that is set later.
			oLat = -1.0;
			oLon = -1.0;
			dLat = -1.0;
			dLon = -1.0;
			oLatOld = -1.0;
			oLonOld = -1.0;
			dLatOld = -1.0;
			dLonOld = -1.0;
			// The names start non-empty while oLat and dLat are still -1.0, so a name alone does
			// not show that a point has been chosen.
			oName = "Two International Finance Centre, 8 Finance St, Central, Hong Kong";
			dName = "Regal Kowloon Hotel, 71 Mody Rd, Tsim Sha Tsui, Hong Kong";
			oNameOld = "";
			dNameOld = "";
			oRegion = "";
			dRegion = "";
			markercnt = 0;
			// Every marker index and focus field starts at -1, which lies outside any array's
			// index range. It cannot select a real entry until it is set.
			markerChosen = -1;
			markerChosenReverse = -1;
			lastMarkerfocus = -1;
			markerfocus = -1;
			tmarkerfocus = -1;
			markerfocusstr = "";
			dummyMarkerLat = -1.0;
			dummyMarkerLon = -1.0;
			dummyMarkerType = 0.0;
			stopsCount = 0;
			mapTurningPointCount = 0;
			odMarkerYoffset = 1.0F;
			// Java zero-fills the five slots, so every navigation index starts at 0.
			navigationIndex = new int[5];
			navigationShorterLineOffset = 0.0;
			navigationCurrentLineOffset = 0.0;
			navigationGoBackwardCount = 0;
			MAX_BACKWARD_COUNT = 5;
			MAX_SHORTEST_DIST = 200;
			WRONGWAY_DIST = 600;
			MAX_WRONGWAY_COUNT = 5;
			wrongWay = false;
			wrongWayIgnored = false;
			navigationWrongWayCount = 0;
			distToNextTurnPoint = 0.0;
			routeTotalDist = 0;
			routeDistToGo = 0;
			multiTouchZooming = false;
			multiTouchZoomed = false;
			multiTouchZoomingMode = -1;
			multiTouchOnTime = 0;
			multiTouchMidX = 0.0;
			multiTouchMidY = 0.0;
			multiTouchZoomStart = 1.0;
			zoomingScreenBitmapDrawing = false;
			tookAction = false;
			needrepaint = false;
			isFling = false;
			flingVelocityX = 0.0;
			flingVelocityY = 0.0;
			moveOffsetY = 0;
			startMapMoveAnimation = false;
			moveToTargetStart = false;
			moveToTargetStartCenterSelf = false;
			targetX = 0.0;
			targetY = 0.0;
			targetLon = 0.0;
			targetLat = 0.0;
			headerTextStartY = 50;
			// The no-argument Handler binds to the Looper of the thread running this constructor,
			// so the view must be built on a thread that has one, normally the UI thread. Posted
			// work then runs on that same thread.
			handler = new Handler();
			routeSearchBottomMode = -1;
			routeSearchBottomModeSubLevel = -1;
			// The metrics object holds no screen values until it is filled from a display.
			dm = new DisplayMetrics();
			backgroundPaint = new Paint();
			routeLinePaint = new Paint();
			showSelfIcon = true;
			showGpsIcon = true;
			initialized = false;
			stopRedraw = false;
			// The folder path is copied once here, so reassigning Common.FOLDER_PATH later does
			// not change selfDir.
			selfDir = Common.FOLDER_PATH;
			scaleRulerWidth = 0;
			scaleRulerDisplayDist = 0;
			segLon = 0.0;
			segLat = 0.0;
			segLon2 = 0.0;
			segLat2 = 0.0;
			routeTurningPointMatched = -1;
			routeLineSegmentMatched = -1;
			// This stays null until a segment match assigns it, so any reader must check for null
			// first.
			matchedLineSegmentRange = null;
			arrivalAlarmShown = false;
			// The swipe distance is computed from Common.screenAdjust when the view is built, so
			// that value must already be set. For example, screenAdjust 1.5 gives 30, and
			// screenAdjust 1.33 gives 26 because the int cast truncates.
			SWIPE_MIN_DISTANCE = (int) (20.0F * Common.screenAdjust);
			selfCircleRadiusLargest = 0.0F;
			agpsValid = false;
			gpsValid = false;
			gpsAccuracy = 0.0F;
			gpsProvider = "";
			// gpsTime is a boxed Long. Starting it at 0 rather than null keeps an unboxing read
			// from throwing before the first fix arrives.
			gpsTime = 0L;
			gpsLocationLastTime = 0L;
			agpsLocationLastTime = 0L;
			allGpsLocationLastTime = 0L;
			gpsStatus = "";
			agpsStatus = "";
			getLocOnce = false;
			gpsFixed = false;
			gpsCircRadius = 0.0;
		}
}
