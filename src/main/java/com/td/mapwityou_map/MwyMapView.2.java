package com.td.mapwityou_map;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import java.util.ArrayList;

public class MwyMapView extends View implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Corner points of the map area: LEFT is the north-west corner and RIGHT the south-east, so
	 * the span is 0.711365 degrees of longitude by 0.447010 of latitude.
	 */
	final double LEFT_LON=113.760269;
	final double LEFT_LAT=22.596262;
	final double RIGHT_LON=114.471634;
	final double RIGHT_LAT=22.149252;
	public boolean showingMapView = true;
	public boolean showingBaseMap = true;
	private ArrayList<Integer> lineColorList = new ArrayList<Integer>();
	private ArrayList<LineItem[]> lineList = new ArrayList<LineItem[]>();
	private int lineCnt = 0;
	int modeTouchStart=-1;
	
	public int routeMode=1;
	
	String fromView="";
		
	final int MAP_TILE_DL_LIMIT=6;

	public int MAXZOOM=18;
	public int MINZOOM=10;
	
	private int CACHESIZE=0;

	public boolean lockMapDrag = false;
	public boolean longPress=false;
	
	/**
	 * A value of -1 means no location has been set yet; the same convention holds for the custom,
	 * origin and destination coordinates below.
	 */
	private double gpslon=-1;
	private double gpslat=-1;
	
	private double gpslonCustom=-1;
	private double gpslatCustom=-1;
	
	public double avoidLat=0;
	public double avoidLon=0;
	public double avoidLat1=0;
	public double avoidLon1=0;
	public double avoidLat2=0;
	public double avoidLon2=0;
	public double includeLat1=0;
	public double includeLon1=0;
	public double includeLat2=0;
	public double includeLon2=0;
	public double includeLat3=0;
	public double includeLon3=0;
	
	float markerCircleRadius=0;
	float selfCircleRadius=0;
	int mode=0; 
	float mapBtnOffsetX=10;
	float mapBtnOffsetY=10;
	float mapBtnOffspaceY=10;
	public float mapBtnOffsetXAni=0;
	public float menuButtonOffsetX=0;
	public float menuButtonOffsetY=0;
	
	public int bottomBtnOfset=0;
	public int routeSearchBottom_startCurrentY=0;
	public int bottomBtnOfsetAni=0;
	
	public int routeSearchBottomMode=-1;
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
	
	long lastMouseActionTime=0;
	boolean showingMode1Menu=true;
	boolean showCross=true;
	
	private float startMultiTouchDist = 0;
	private float currentMultiTouchDist = 0; 
	public float compassRotateAngle=0;
	public float rotateAngle=0;
	public double rotateAngleRadians=0;
	double rotateAdjustAngle=0;
	double rotateAdjustX=0;
	double rotateAdjustY=0;
	double rotateOldSlope=0;
	double rotateCurrentSlope=0;
	float zoomX=0,zoomY=0;
	public boolean zooming_in=false;
	public boolean zooming_out=false; 
	double zoomRatio=1;

	float markerRatio=(float) 1.0;
	float cctvMarkerRatio=(float) 1.0;
	
	int odMode=0;
	float gpsRing1Angle=0.0f;
	float gpsRing2Angle=0.0f;
	int gpsRing1Alpha=0;
	int gpsRing2Alpha=0;
	boolean selfOnScreen=false;
	boolean selfAnimationStarted=false;
	boolean showCenterCircleAnimation=false;
	boolean centerAnimationStarted=false;
	boolean showgpseffect=false;
		
	public double oLat=-1;
	public double oLon=-1;
	public double dLat=-1; 
	public double dLon=-1;
	public double oLatOld=-1;
	public double oLonOld=-1;
	public double dLatOld=-1; 
	public double dLonOld=-1;
	public String oName="Two International Finance Centre, 8 Finance St, Central, Hong Kong";
	public String dName="Regal Kowloon Hotel, 71 Mody Rd, Tsim Sha Tsui, Hong Kong";
	public String oNameOld="";
	public String dNameOld="";
	public String oRegion="";
	public String dRegion="";
	
	public int markercnt=0;
	public int markerChosen=-1;
	public int markerChosenReverse=-1;
	public int lastMarkerfocus=-1;
	public int markerfocus=-1;
	public int tmarkerfocus=-1;
	public String markerfocusstr="";
	
	
	public double dummyMarkerLat=-1;
	public double dummyMarkerLon=-1;
	public double dummyMarkerType=0;
	public int stopsCount=0;
	public int mapTurningPointCount=0;
	float odMarkerYoffset=1;
	
	public int navigationIndex[]=new int[5];
	
	public double navigationShorterLineOffset=0;
	public double navigationCurrentLineOffset=0;
	public int navigationGoBackwardCount=0;
	int MAX_BACKWARD_COUNT=5;
	int MAX_SHORTEST_DIST=200;
	int WRONGWAY_DIST=600;
	int MAX_WRONGWAY_COUNT=5;
	boolean wrongWay=false;
	boolean wrongWayIgnored=false;
	public int navigationWrongWayCount=0;
	
	public double distToNextTurnPoint=0;
	
	final int route1Color=Color.rgb(51,153,102);
	final int route2Color=Color.rgb(71,134,250);
	final int route3Color=Color.rgb(255,000,000);
	final int route4Color=Color.rgb(21,80,3);
	final int route5Color=Color.rgb(82,62,1);
	int routeTotalDist=0;
	int routeDistToGo=0;
	
	
	//multi touch
	public boolean multiTouchZooming=false;
	public boolean multiTouchZoomed=false;
	int multiTouchZoomingMode=-1;

	int multiTouchOnTime=0;
	double multiTouchMidX=0;
	double multiTouchMidY=0;
	double multiTouchZoomStart=1;
	boolean zoomingScreenBitmapDrawing=false;
	boolean tookAction=false;
	public boolean needrepaint=false;
	
	private boolean isFling = false;
	private double flingVelocityX = 0;
	private double flingVelocityY = 0;
	private int moveOffsetY = 0;
	    
	//map Animation
	public boolean startMapMoveAnimation=false;
	public boolean moveToTargetStart=false;
	public boolean moveToTargetStartCenterSelf=false;
	public double targetX=0;
	public double targetY=0;
	public double targetLon=0;
	public double targetLat=0;
	
	
	int headerTextStartY=50;
	
	Handler handler = new Handler();
	DisplayMetrics dm = new DisplayMetrics();
	
	// initial state shared by both constructors
	{
		routeSearchBottomModeSubLevel=-1;
		backgroundPaint=new Paint();
		routeLinePaint=new Paint();
		showSelfIcon=true;
		showGpsIcon=true;
		initialized=false;
		stopRedraw=false;
		selfDir=Common.FOLDER_PATH;
		scaleRulerWidth=0;
		scaleRulerDisplayDist=0;
		segLon=0;
		segLat=0;
		segLon2=0;
		segLat2=0;
		routeTurningPointMatched=-1;
		routeLineSegmentMatched=-1;
		matchedLineSegmentRange=null;
		arrivalAlarmShown=false;
		// Scaled by screen density and truncated to int, e.g. a screenAdjust of 1.5 gives 30
		// pixels.
		SWIPE_MIN_DISTANCE=(int) (20.0f*Common.screenAdjust);
		selfCircleRadiusLargest=0;
		agpsValid=false;
		gpsValid=false;
		gpsAccuracy=0;
		gpsProvider="";
		gpsTime=0L;
		gpsLocationLastTime=0;
		agpsLocationLastTime=0;
		allGpsLocationLastTime=0;
		gpsStatus="";
		agpsStatus="";
		getLocOnce=false;
		gpsFixed=false;
		gpsCircRadius=0;
	}
	
	public MwyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// The starting centre lies inside the LEFT/RIGHT corner box.
		currentlat = 22.284728;
		currentlon = 114.153342;
		
		// Starts within the MINZOOM..MAXZOOM range of 10 to 18.
		zoom = 15;
		
		// Replaces the DisplayMetrics and Paint objects already created by the field initializer
		// and initializer block, so this constructor's objects are the ones used.
		dm = new DisplayMetrics();
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setStyle(Paint.Style.FILL);
		routeLinePaint = new Paint();
		
		missingMapTileDownloadingList=new ArrayList<String>();
		
		alwaysCenterSelf=false;
		
	    moveToTargetStartCenterSelf=false;
	    
	    // This view is passed as the listener; because it also implements OnDoubleTapListener,
	    // GestureDetector registers it for double taps too.
	    gestureScanner = new GestureDetector(this);
	    notile = BitmapFactory.decodeResource(getResources(), R.drawable.notile);
	    // Decoded a second time, so notile and notile2 are separate Bitmap objects from the same
	    // resource.
	    notile2 = BitmapFactory.decodeResource(getResources(), R.drawable.notile);
	}
	
	/**
	 * Only the field initializers and the initializer block apply here; the centre, zoom, gesture
	 * detector and tile bitmaps set in the two-argument constructor are not set.
	 */
	public MwyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only one marker click listener is held; a new call replaces the previous one.
	 */
	public void setMapListenerMarkerEventListener(MapListenerMarkerOnClick eventListener) {
		markerOnClickListener = eventListener;
	}
	
	
	
}
