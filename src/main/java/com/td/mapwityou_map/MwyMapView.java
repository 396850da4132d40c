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
import com.galbefen.Common;
import com.galbefen.R;
import com.galbefen.map.MapLine;
import com.galbefen.map.Stop;
import java.util.ArrayList;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.graphics.Canvas;
import android.util.Log;
import android.graphics.Path;
import android.util.TypedValue;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;
import android.util.FloatMath;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import java.security.SecureRandom;
import java.util.Iterator;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import android.os.AsyncTask;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MwyMapView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG =
            MwyMapView.class.getSimpleName();
    private static final int DEFAULT_SIZE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY 		= 	200;
    /**
     * Same two-minute span, in milliseconds, that isBetterLocation writes out as 1000 * 60 * 2
     * when it decides whether a fix is significantly newer or older.
     */
    public static final int TWO_MINUTES = 120000;

    // bounding box of the map area
    final double LEFT_LON=113.760269; 
    final double LEFT_LAT=22.596262;
    /**
     * The RIGHT pair has the lower latitude, so LEFT is the north-west corner and RIGHT the
     * south-east one. The drag and fling clamps use these same values as literals.
     */
    final double RIGHT_LON=114.471634; 
    final double RIGHT_LAT=22.149252;

    /**
     * Parallel to lineList: entry i is the paint colour for polyline i. addLine appends to both
     * lists together, so their indexes stay aligned.
     */
    private ArrayList<Integer> 		lineColorList = new ArrayList<Integer>(); 
    /**
     * Each entry is one polyline. Every LineItem keeps its location and its absolute pixel
     * position at the current zoom, which calculateLineAbs refreshes after each zoom change.
     */
    private ArrayList<LineItem[]>				lineList = new ArrayList<LineItem[]>();  
    /**
     * Mirrors lineList.size(). mapLayer and calculateLineAbs loop up to this count rather than up
     * to the list size.
     */
    private int lineCnt=0;
    double testMarker[][];

    /**
     * Only read when mode is 1: value 2 rotates the map by rotateAngle, value 3 by
     * compassRotateAngle, and any other value leaves it unrotated.
     */
    public int routeMode = 1;
    
    	//zoom: 10 - 18
    	public int zoom;

    /**
     * absolutex/absolutey are the map centre in absolute pixels at the current zoom. mapLayer
     * recomputes them from currentlat/currentlon on every frame.
     */
    public double absolutex,   absolutey,    automovex,   automovey;
    public double realLat,realLon;
    /**
     * Set by setZoom together with zoom.
     */
    public float realZoom;
    
    /**
     * Of these bitmaps, the shown code loads only notile and notile2, in the two-argument
     * constructor. gettile and gettileOffline return them for rows outside the tile grid.
     */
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
    /**
     * Tile cache slots. init sizes the array to CACHESIZE, and imagemark describes each slot at
     * the same index.
     */
    public Bitmap[] imageset;
    /**
     * Source marker images set through setMarkerImages. findDistRadio makes the scaled copies in
     * markerImagesScaled from these, so repeated zooms never rescale an already scaled image.
     */
    Bitmap[] markerImages;
    /**
     * Marker images scaled by markerRatio for the current zoom, indexed by each marker's
     * getMarkerImageIndex. Both drawing and buildMarkers' offset maths read them.
     */
    Bitmap[] markerImagesScaled;
	
    /**
     * Byte length of one fixed-width index record, measured by getNewIndexFileInfo.
     * binarySearchForMapIndex divides the file length by it and getIndexRecord multiplies a record
     * number by it to find the byte offset.
     */
    int indexLineSize; 

    /**
     * Finger position stored on each drag step in ACTION_MOVE. ACTION_UP compares it with the
     * release point when deciding whether a fling still counts.
     */
    public int lastX,lastY; 
    public int lastkey;
    
    /**
     * pointerhold and keyhold are true while a single finger is down. While either is set, getmap
     * loads no new tiles and mapLayer skips the route lines and the accuracy circle.
     */
    public boolean pointerhold;
    public boolean keyhold;
    
    /**
     * This field and several below it are not read by the shown code.
     */
    public  MapTurningPoint[] mapTurningPoints;        
    /**
     * tileX/tileY are the tile under the centre. The start/end values are the absolute tile range
     * drawn on the last frame, which getmap uses to pick a cache slot to evict.
     */
    public int startTileX,startTileY,endTileX, endTileY,tileX,tileY; 

    /**
     * Receives the marker object when a tap starts and ends inside the same marker's click box.
     */
    MapListenerMarkerOnClick markerOnClickListener; 

	final int route1Color = Color.rgb(51, 153, 102) ;
	final int route2Color = Color.rgb(71, 134, 250);
	final int route3Color = Color.rgb(255, 0, 0); //RED
	final int route4Color = Color.rgb(21, 80, 3);
	final int route5Color = Color.rgb(82, 62, 1);

    /**
     * Last fix from the network provider, stored before it is compared with currentLocation.
     */
    public android.location.Location agpsLocation;
    /**
     * Last accepted fix of either provider. isBetterLocation compares every new fix against it,
     * and a null value accepts the first fix.
     */
    public android.location.Location currentLocation;
    public long currentLocationTime;
    /**
     * Metres spanned by 0.5 degrees of longitude at findDistRadio's fixed reference point. The
     * scale ruler and the accuracy circle use it to turn metres into pixels.
     */
    public double distRatio;
    public android.location.Location gpsLocation;
    public boolean gpson;
    private GpsStatus hardwareGpsStatusAGPS;
    private GpsStatus hardwareGpsStatusGPS;
    /**
     * Cached key bytes built once by getImageKey. gettile uses them to decrypt tile files and
     * DownloadFileAsync uses them to encrypt files before writing.
     */
    private byte[] imageKey;
    /**
     * Four rows per cache slot: [0] is the state (0 free, above 0 used; getmap writes 2), [1] the
     * tile x, [2] the tile y and [3] the zoom of the bitmap in imageset at that index.
     */
    public int[][] imagemark;
    public boolean isStopped;
    LocationListener locationListenerAGPS;
    LocationListener locationListenerGPS;
    LocationManager locationManagerAGPS;
    LocationManager locationManagerGPS;
    /**
     * Filled by onLongPress: [0] longitude, [1] latitude, [2] absolute X and [3] absolute Y of the
     * pressed point. mapLayer draws the orange ring at [2] and [3].
     */
    public double[] manualSelectMarker;
    public String manualSelectMarkerName;
    public int markerClickXOffset;
    public int markerClickYOffset;
    /**
     * markerList holds the markers that are drawn and hit-tested, with cached screen positions.
     * markerListOri holds the unscaled source entries that buildMarkers rebuilds them from.
     */
    private Marker[] markerList;
    private Marker[] markerListOri;
    public int[] markerMapper;
    int markerPopupArrowHeight;
    int markerPopupArrowWidth;
    int markerPopupBorderSize;
    int markerPopupHeight;
    int markerPopupPading;
    int markerPopupWidth;
    /**
     * Pixel step of the fling glide. startMapMoveAnimation subtracts it from the centre and then
     * halves it on each tick.
     */
    private int moveOffsetX;
    public int pointx;
    public int pointy;
    public int routeCount;
    /**
     * findClosestPoint only reads element 0 of this array.
     */
    public RouteTrackPoints[] routeTrackPointsArray;
    public int sLonger;
    public int sShorter;
    /**
     * Vertical shift of the map centre on screen. Tiles, markers, circles, the cross and the
     * screen-to-map conversions all add or subtract it, so they stay aligned.
     */
    public int selfOffsetX;
    public int selfOffsetY;
    public int selfOffsetYValue;
    public boolean showCenter;
    /**
     * Centre saved on ACTION_DOWN.
     */
    double startAbsolutex;
    double startAbsolutey;
    public int startX;
    public int startY;
    GpsStatus.Listener statusListenerAGPS;
    GpsStatus.Listener statusListenerGPS;
    public Stop[] stops;
    /**
     * sx and sy are the measured view size, sx2 and sy2 their halves, and sxy the diagonal
     * computed in init.
     */
    public int sx;
    public int sx2;
    public int sxy;
    public int sy;
    public int sy2;
    public int turnPointHeight;
    public int turnPointWidth;
    public double[][] turnpo;
    public int turnpocount;
    /**
     * True once either provider reports a usable fix. getGpsStatus reports it, and the provider
     * callbacks clear it only when both gpsValid and agpsValid are false.
     */
    public boolean validGPS;

    public boolean showingMapView;
    public boolean showingBaseMap;
    int modeTouchStart;
    String fromView;
    /**
     * Blank final, so every constructor must assign it exactly once; each one sets it to 6.
     */
    final int MAP_TILE_DL_LIMIT;
    /**
     * MAXZOOM and MINZOOM are set to 18 and 10 by the Context-only constructor. Pinch folding,
     * dozoomin/dozoomout and the fit methods clamp zoom with them.
     */
    public int MAXZOOM;
    public int MINZOOM;
    /**
     * Number of tile cache slots. It stays 0 until init runs, so getmap's loops do nothing before
     * then.
     */
    private int CACHESIZE;
    public boolean lockMapDrag;
    public boolean longPress;
    /**
     * gpslat/gpslon hold the device position written by gpsAction, and -1 means no fix yet. The
     * Custom pair is written by setGPSLoc(Location).
     */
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
    /**
     * Radius of the orange ring around a long-pressed point. mapLayer draws the ring only while
     * the radius is above 0 and manualSelectMarker is set.
     */
    float markerCircleRadius;
    /**
     * Current radius of the pulsing centre circle, which startSelfAnimation shrinks on each tick
     * and wraps back to selfCircleRadiusLargest.
     */
    float selfCircleRadius;
    /**
     * In mode 1 the map rotates according to routeMode. In modes 0 and 10 the scale ruler sits
     * above bottomBtnOfset. onLongPress acts only in mode 0.
     */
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
    /**
     * Finger spacing when the second finger lands. currentMultiTouchDist holds the latest spacing,
     * and their ratio drives zoomRatio during a pinch.
     */
    private float startMultiTouchDist;
    private float currentMultiTouchDist;
    /**
     * Rotation angles in degrees. compassRotateAngle is used when routeMode is 3 and rotateAngle
     * when it is 2.
     */
    public float compassRotateAngle;
    public float rotateAngle;
    public double rotateAngleRadians;
    double rotateAdjustAngle;
    double rotateAdjustX;
    double rotateAdjustY;
    double rotateOldSlope;
    double rotateCurrentSlope;
    /**
     * Pivot of the canvas scale in mapLayer. Every zoom entry point resets it to the view centre.
     */
    float zoomX;
    float zoomY;
    public boolean zooming_in;
    public boolean zooming_out;
    /**
     * Fractional scale drawn on top of zoom, where 1 means the exact level. The zoom-in animation
     * grows it to 2 and the zoom-out animation shrinks it to 0.5 before changing zoom and
     * resetting it to 1.
     */
    double zoomRatio;
    /**
     * Scale applied to the marker images for the current zoom, computed in findDistRadio.
     */
    float markerRatio;
    float cctvMarkerRatio;
    int odMode;
    /**
     * Ring angles and alphas stepped by startSelfAnimation.
     */
    float gpsRing1Angle;
    float gpsRing2Angle;
    int gpsRing1Alpha;
    int gpsRing2Alpha;
    boolean selfOnScreen;
    boolean selfAnimationStarted;
    boolean showCenterCircleAnimation;
    boolean centerAnimationStarted;
    boolean showgpseffect;
    /**
     * Origin and destination coordinates, where -1 means unset. fitRouteLine includes them in its
     * bounding box only when both latitudes are set.
     */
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
    /**
     * Index of the marker last confirmed as tapped, -1 for none. buildMarkers resets it, and
     * moveToAnimation stops if it changes while the animation runs.
     */
    public int markerfocus;
    /**
     * Marker found under the finger on ACTION_DOWN. It becomes markerfocus only if ACTION_UP lands
     * inside the same marker's box.
     */
    public int tmarkerfocus;
    public String markerfocusstr;
    public double dummyMarkerLat;
    public double dummyMarkerLon;
    public double dummyMarkerType;
    public int stopsCount;
    public int mapTurningPointCount;
    float odMarkerYoffset;
    public int[] navigationIndex = new int[5];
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
    /**
     * True during a pinch. getmap returns null for cache misses while it is set, so no tiles are
     * decoded or downloaded mid-gesture.
     */
    public boolean multiTouchZooming;
    public boolean multiTouchZoomed;
    int multiTouchZoomingMode;
    /**
     * Holds System.currentTimeMillis() truncated to int. Subtracting two such truncated values
     * still gives the right small difference, because int subtraction wraps in two's complement;
     * for example, 100 ms apart stays 100 even across a wrap.
     */
    int multiTouchOnTime;
    double multiTouchMidX;
    double multiTouchMidY;
    double multiTouchZoomStart;
    boolean zoomingScreenBitmapDrawing;
    boolean tookAction;
    /**
     * Set to true whenever getmap stores a newly loaded tile.
     */
    public boolean needrepaint;
    /**
     * isFling and the velocities are set by onFling and cleared by onDown. ACTION_UP reads them to
     * start the glide.
     */
    private boolean isFling;
    private double flingVelocityX;
    private double flingVelocityY;
    private int moveOffsetY;
    /**
     * True while a fling glide or move-to animation runs. Like the hold flags, it stops tile
     * loading and hides the route lines and accuracy circle.
     */
    public boolean startMapMoveAnimation;
    public boolean moveToTargetStart;
    public boolean moveToTargetStartCenterSelf;
    /**
     * Destination of moveToAnimation in absolute pixels at the current zoom, with the same point
     * in degrees. The pixel and degree pairs must describe the same point, because the animation
     * snaps to the degrees at the end.
     */
    public double targetX;
    public double targetY;
    public double targetLon;
    public double targetLat;
    /**
     * Pixels subtracted from or added to the view height when fit2Points and fitRouteLine test
     * whether a box fits.
     */
    int headerTextStartY;
    /**
     * Every animation and redraw request posts to this handler. It is bound to the thread that
     * constructs the view.
     */
    Handler handler = new Handler();
    /**
     * Together with routeSearchBottomModeSubLevel, it selects the combinations in which mapLayer
     * draws the pulsing centre circle.
     */
    public int routeSearchBottomMode;
    public int routeSearchBottomModeSubLevel;
    DisplayMetrics dm;
    Paint backgroundPaint;
    Paint routeLinePaint;
    boolean showSelfIcon;
    boolean showGpsIcon;
    boolean initialized;
    /**
     * When true, onDraw skips mapLayer but still calls drawMapButton.
     */
    public boolean stopRedraw;
    /**
     * Folder in which binarySearchForMapIndex opens the index file. It starts equal to
     * Common.FOLDER_PATH, the folder getNewIndexFileInfo reads from.
     */
    String selfDir;
    /**
     * Ruler length in pixels at zoomRatio 1, standing for scaleRulerDisplayDist metres. Both
     * values are set by findDistRadio.
     */
    public int scaleRulerWidth;
    public int scaleRulerDisplayDist;
    double segLon;
    double segLat;
    double segLon2;
    double segLat2;
    public int routeTurningPointMatched;
    public int routeLineSegmentMatched;
    /**
     * Start and end point indexes within a route line. mapLayer closes and restarts its path at
     * these indexes; null turns this off.
     */
    public int[] matchedLineSegmentRange;
    boolean arrivalAlarmShown;
    /**
     * The constructors derive it from 20 * screenAdjust, and onMeasure resets it to 80 *
     * screenAdjust once the real density is known.
     */
    private int SWIPE_MIN_DISTANCE;
    /**
     * Starting radius of the pulsing centre circle. mapLayer divides by it to thin the stroke as
     * the circle shrinks.
     */
    float selfCircleRadiusLargest;
    /**
     * Validity of the network and GPS providers, each set by its own listener. validGPS follows
     * them.
     */
    public boolean agpsValid;
    public boolean gpsValid;
    public float gpsAccuracy;
    public String gpsProvider;
    public Long gpsTime;
    /**
     * Wall-clock times of the last accepted fix from each provider, plus one for either.
     */
    public long gpsLocationLastTime;
    public long agpsLocationLastTime;
    public long allGpsLocationLastTime;
    public String gpsStatus;
    public String agpsStatus;
    /**
     * When true, gpsAction turns GPS off and centres the map after the first accepted fix.
     */
    public boolean getLocOnce;
    public boolean gpsFixed;
    public double gpsCircRadius;
    Context context;
    /**
     * Map centre in degrees. These values decide what is drawn, because mapLayer derives
     * absolutex/absolutey from them on each frame.
     */
    public double currentlat;
    public double currentlon;
    /**
     * URLs of tiles now being downloaded. gettile caps it at 6, does not decode a file whose URL
     * is still listed, and DownloadFileAsync removes the URL when it finishes.
     */
    public ArrayList<String> missingMapTileDownloadingList;
    /**
     * Cleared by every touch. moveToAnimation sets it at the end of a move when
     * moveToTargetStartCenterSelf was requested.
     */
    public boolean alwaysCenterSelf;
    /**
     * Created by the two-argument constructor with this view as listener. onTouchEvent feeds it
     * single-finger DOWN, UP and MOVE events.
     */
    private GestureDetector gestureScanner;

		/**
		 * Programmatic constructor. It assigns defaults to the view's state, including the zoom
		 * limits 10 and 18 and the navigation thresholds; the instance initializer has already run
		 * before this body.
		 */
		public  MwyMapView(Context context) {

			super(context);
			showingMapView = true;
			showingBaseMap = true;
			modeTouchStart = -1;
			fromView = "";
			// Blank final field: this is its single required assignment in this constructor.
			MAP_TILE_DL_LIMIT = 6;
			MAXZOOM = 18;
			MINZOOM = 10;
			CACHESIZE = 0;
			lockMapDrag = false;
			longPress = false;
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
			oLat = -1.0;
			oLon = -1.0;
			dLat = -1.0;
			dLon = -1.0;
			oLatOld = -1.0;
			oLonOld = -1.0;
			dLatOld = -1.0;
			dLonOld = -1.0;
			oName = "Two International Finance Centre, 8 Finance St, Central, Hong Kong";
			dName = "Regal Kowloon Hotel, 71 Mody Rd, Tsim Sha Tsui, Hong Kong";
			oNameOld = "";
			dNameOld = "";
			oRegion = "";
			dRegion = "";
			markercnt = 0;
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
			// Replaces the Handler created by the field initializer. Both are made on the
			// constructing thread, so posted work runs there.
			handler = new Handler();
			routeSearchBottomMode = -1;
			routeSearchBottomModeSubLevel = -1;
			dm = new DisplayMetrics();
			backgroundPaint = new Paint();
			routeLinePaint = new Paint();
			showSelfIcon = true;
			showGpsIcon = true;
			initialized = false;
			stopRedraw = false;
			selfDir = Common.FOLDER_PATH;
			scaleRulerWidth = 0;
			scaleRulerDisplayDist = 0;
			segLon = 0.0;
			segLat = 0.0;
			segLon2 = 0.0;
			segLat2 = 0.0;
			routeTurningPointMatched = -1;
			routeLineSegmentMatched = -1;
			matchedLineSegmentRange = null;
			arrivalAlarmShown = false;
			// Uses Common.screenAdjust as it stands when the view is built. onMeasure recomputes
			// this value after updating screenAdjust from the display density.
			SWIPE_MIN_DISTANCE = (int) (20.0F * Common.screenAdjust);
			selfCircleRadiusLargest = 0.0F;
			agpsValid = false;
			gpsValid = false;
			gpsAccuracy = 0.0F;
			gpsProvider = "";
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
	
	// initial state shared by both constructors
	{
		// Java runs this block after super(...) and before each constructor body, so assignments
		// that repeat it in a constructor body simply write the same values again.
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
	
	/**
	 * Constructor used when the view is inflated from a layout. It stores the context, starts at a
	 * fixed centre with zoom 15, creates the missing-tile list and the gesture detector, and loads
	 * the placeholder tile bitmap twice from the same resource.
	 */
	public MwyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MAP_TILE_DL_LIMIT = 6;
		this.context = context;
		
		currentlat = 22.284728;
		currentlon = 114.153342;
		
		zoom = 15;
		
		dm = new DisplayMetrics();
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setStyle(Paint.Style.FILL);
		routeLinePaint = new Paint();
		
		// Must exist before the first draw, because gettile reads and adds to it for each missing
		// tile.
		missingMapTileDownloadingList=new ArrayList<String>();
		
		alwaysCenterSelf=false;
		
	    moveToTargetStartCenterSelf=false;
	    
	    // This GestureDetector constructor also uses the listener for double-tap callbacks when it
	    // implements OnDoubleTapListener, which this view does, so onDoubleTapEvent is delivered.
	    gestureScanner = new GestureDetector(this);
	    notile = BitmapFactory.decodeResource(getResources(), R.drawable.notile);
	    notile2 = BitmapFactory.decodeResource(getResources(), R.drawable.notile);
	}
	
	/**
	 * Three-argument constructor. Apart from the instance initializer, it only calls super and
	 * assigns the blank final field.
	 */
	public MwyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		MAP_TILE_DL_LIMIT = 6;
	}
	
	public void setMapListenerMarkerEventListener(MapListenerMarkerOnClick eventListener) {
		markerOnClickListener = eventListener;
	}

	/**
	 * Measures both axes with calculateMeasure, stores the size in sx/sy and their halves,
	 * refreshes the shared density factor and runs init once the laid-out width matches the
	 * measured width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.e(TAG, "onMeasure - " + calculateMeasure(widthMeasureSpec) + ", " + calculateMeasure(heightMeasureSpec));
	    
	    setMeasuredDimension(calculateMeasure(widthMeasureSpec),
	    		calculateMeasure(heightMeasureSpec));
	    
	    
		Log.e(TAG, "in onMeasure()");
		
	    // The proposed and actual heights are compared only to log whether a soft keyboard shrank
	    // the view.
	    int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
	    int actualHeight = getHeight();	    
	    
		// A height of 0 means layout has not happened yet. Clearing initialized lets init run
		// again once a real size exists.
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
	    
	    // Common.screenAdjust is static, so this density factor (for example 480 dpi / 160 = 3.0)
	    // becomes the scale used by every later pixel computation here and by whatever else reads
	    // Common.
	    Common.screenAdjust = getContext().getResources().getDisplayMetrics().densityDpi / 160f;	    
	    
	    // With screenAdjust 3.0 this gives 240 pixels.
	    SWIPE_MIN_DISTANCE = (int) (80.0f * Common.screenAdjust);
	    
	    // init runs only when the laid-out width equals the measured one, so CACHESIZE and sxy
	    // come from the real size. onDraw repeats the same check in case measurement happened
	    // before layout.
	    if(getWidth() != 0 && initialized == false && getWidth()==sx) {    		
	    	init();
	    }    
	}
	
	/**
	 * Picks a size for one axis. EXACTLY returns the spec size, AT_MOST returns the smaller of 100
	 * dp and the spec size, and UNSPECIFIED returns 100 dp. With density 2.0 the default is 200,
	 * so AT_MOST 150 gives 150.
	 */
	private int calculateMeasure(int measureSpec) {
		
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
   
    /**
     * Runs once per valid size. It computes the diagonal, allocates a tile cache big enough for a
     * square of tiles covering it, sets the button and popup sizes, and calls findDistRadio, which
     * needs markerImages to be set already.
     */
    public void init() {
    	
    	initialized = true;
        
        navigationIndex[0] = 0;
        
        sx2 = sx / 2;
	    sy2 = sy / 2;
	    
        // Diagonal in pixels. For 1080 x 1920, sqrt(1166400 + 3686400) = 2202.9, stored as 2202.
        sxy = (int)Math.sqrt((sx * sx + sy * sy));
        
        zoomX = sx / 2;
        zoomY = sy / 2;

        // enough tiles to cover the screen diagonal, plus a border
        int tileNeeded = (int)Math.ceil((double)sxy/(double)Common.MAP_TILE_SIZE)+2;
        
        CACHESIZE = (int)Math.pow(tileNeeded, 2);
        
        // Allocating new arrays drops any earlier cache contents, so a re-init starts with every
        // slot free.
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
        
        if(getWidth() != 0 && initialized == false && getWidth()==sx) {        	
        	init();
        }        
        
        // sy2 is still 0 before onMeasure has run, so only a background fill is attempted.
        if (sy2 == 0) {
            int height = dm.heightPixels;
            int width = dm.widthPixels;            
            
            canvas.drawRect(0, 0, width, height, backgroundPaint);
        } 
        else {
        	// mapLayer both draws the map and stores each marker's screen position, which the
        	// touch hit-tests read, so with stopRedraw set those positions stay as the last frame
        	// left them.
        	if( ! stopRedraw )
	            mapLayer(canvas);
	            
	        drawMapButton(canvas);
        }
    }


	/**
	 * Draws one frame in this order: tiles, then route lines (only when idle) inside a scaled,
	 * rotated and shifted canvas; then, in screen space, the cross, pulsing circle, accuracy
	 * circle, long-press ring, markers and scale ruler. Screen-space items go through
	 * transformPoint*ByAngle, zoomRatio and selfOffsetY so they line up with the transformed
	 * canvas.
	 */
	private void mapLayer(Canvas canvas) {
			Paint paint = new Paint();

		paint.setDither(true);
                paint.setFilterBitmap(true);
		// A new Paint is opaque black, so this clears the whole view before tiles are drawn.
		canvas.drawRect(0, 0, sx, sy, paint);

		int x, y;
		int dx, dy;
		// xdiff, ydiff -> 자잘한 타일조각의 포지션을 약간 틀어준다
		int xdiff, ydiff;

		// Both offsets stay 0 here, so they leave every tile position unchanged.
		xdiff = 0;
		ydiff = 0;

                double myAbsX = Common.absoluteX(gpslon+Common.adjlon(),zoom);
                double myAbsY = Common.absoluteY(gpslat+Common.adjlat(),zoom);

                double myAbsXCustom = Common.absoluteX(gpslonCustom+Common.adjlon(),zoom);
                double myAbsYCustom = Common.absoluteY(gpslatCustom+Common.adjlat(),zoom);

                // The centre is recomputed here from the degree values on every frame, so code
                // that moves the map must update currentlat/currentlon; the drag, fling and
                // move-to code all do.
                absolutex = Common.absoluteX(currentlon, zoom);
                absolutey = Common.absoluteY(currentlat, zoom);

                // One snapshot of the scale is used for the canvas, the circles, the markers and
                // the ruler, so everything in a frame shares the same factor.
                double currentZoomRatio = zoomRatio;

                float currentDegree=0;

                if(mode==1){

                   if(routeMode == 2){
                       currentDegree = rotateAngle;
                   }else if(routeMode == 3){
                       currentDegree = compassRotateAngle;
                   }

                }

                canvas.save();

                // Scales about the zoom pivot shifted down by selfOffsetY, the point where the map
                // centre is drawn; a ratio of exactly 1 skips scaling.
                if(currentZoomRatio != 1.0){
                    canvas.scale((float)currentZoomRatio, (float)currentZoomRatio,zoomX, zoomY+selfOffsetY);
                }

               if(mode==1){
                  canvas.rotate(currentDegree , zoomX, zoomY+selfOffsetY);
               }

                // The shift comes after the scale and rotate, so tiles are laid out as if the
                // centre were at sy2 and then moved down as a whole.
                canvas.translate(0,selfOffsetY);


                // Floor keeps negative absolute values on the correct tile: -10 with 512-pixel
                // tiles gives tile -1, not 0.
                tileX = (int) Math.floor(absolutex / Common.MAP_TILE_SIZE);
		tileY = (int) Math.floor(absolutey / Common.MAP_TILE_SIZE);

		// 차량 현위치의, 그 위치가 포함된 타일 좌상단 기준 오프셋
		int dposx = (int) Math.floor(absolutex - (tileX * Common.MAP_TILE_SIZE));
		int dposy = (int) Math.floor(absolutey - (tileY * Common.MAP_TILE_SIZE));

		// Screen position of the centre tile's top-left corner. With sx2 540 and the centre 100
		// pixels into its tile, halfx is 440.
		int halfx = sx2 - dposx;
		int halfy = sy2 - dposy;
		// Inputs for the per-side coverage distances. After the quadrant code below, tileNeeded[1]
		// is used for the left, [3] for the right, [2] for upward and [0] for downward.
		double [] arrayP1 = new double [4];
		double [] arrayD1 = new double [4];
		double [] tileNeeded = new double [4];

        arrayP1[0] = sy2-selfOffsetY;
        arrayP1[1] = sx2;
        arrayP1[2] = sy2+selfOffsetY;
        arrayP1[3] = sx2;

        arrayD1[0] = Math.sqrt((sx2*sx2)+((sy2-selfOffsetY)*(sy2-selfOffsetY)));
        arrayD1[1] = Math.sqrt((sx2*sx2)+((sy2+selfOffsetY)*(sy2+selfOffsetY)));
        arrayD1[2] = Math.sqrt((sx2*sx2)+((sy2+selfOffsetY)*(sy2+selfOffsetY)));
        arrayD1[3] = Math.sqrt((sx2*sx2)+((sy2-selfOffsetY)*(sy2-selfOffsetY)));

        // In each 90-degree quadrant of currentDegree the four inputs are permuted among the
        // directions and the angle reduced by 90, 180 or 270. An angle above 360 matches no branch
        // and leaves all four values 0.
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

        // Converts a pixel distance to a tile count and adds one: 700 pixels with 512-pixel tiles
        // gives floor(1.37 + 1) = 2, so drawing starts two tiles left of the centre tile.
        int startOuterTileX = (int)(Math.floor((tileNeeded[1]/Common.MAP_TILE_SIZE)+1)*-1);
        int endOuterTileX = (int)Math.floor((tileNeeded[3]/Common.MAP_TILE_SIZE)+1);


        int startOuterTileY = (int)(Math.floor((tileNeeded[2]/Common.MAP_TILE_SIZE)+1)*-1);
        int endOuterTileY = (int)Math.floor((tileNeeded[0]/Common.MAP_TILE_SIZE)+1);

        // Absolute tile range of this frame. getmap frees cache slots that fall outside it.
        startTileX = tileX+startOuterTileX;
        startTileY = tileY+startOuterTileY;

        endTileX = tileX+endOuterTileX;
        endTileY = tileY+endOuterTileY;

		//출력은 매번 초기화된 지도를 이어붙이는 것이므로 항상 뷰의 사이즈 밖을 넘어서는 부분은 필요없다
		for (y = startOuterTileY; y <= endOuterTileY; y++) {
			for (x = startOuterTileX; x <= endOuterTileX; x++) {
				dx = halfx + (Common.MAP_TILE_SIZE * x);
				dy = halfy + (Common.MAP_TILE_SIZE * y);

				// Tiles whose corner is further away than the diagonal plus two tiles get the
				// placeholder grid instead of a getmap call, so they never take a cache slot.
				if(dx > sxy + (Common.MAP_TILE_SIZE * 2) || dy >  sxy + (Common.MAP_TILE_SIZE * 2)+selfOffsetY || (dx + (Common.MAP_TILE_SIZE * 2) + xdiff< 0) || (dy + (Common.MAP_TILE_SIZE * 2) + ydiff+selfOffsetY < 0))
                {
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect( dx + xdiff, dy + ydiff, dx+(Common.MAP_TILE_SIZE*1) + xdiff ,dy+(Common.MAP_TILE_SIZE*1) + ydiff, paint);

                    // The placeholder is a black square with dark lines every 32 pixels, starting
                    // 16 pixels in from the tile's corner.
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
                    // getmap returns null when the tile is neither cached nor loadable now, for
                    // example during a drag or a pending download; the else branch then draws the
                    // same placeholder.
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
                    // Failures are caught per tile, so one bad tile is logged and the rest of the
                    // frame still draws.
                    Log.e(TAG, e.toString());
                  }
				}
			}
		}

                paint.setAntiAlias(true);

                // Route lines are drawn only when no finger is down and no glide or zoom animation
                // runs, so they vanish while the map moves.
                if( (!keyhold && !pointerhold && !startMapMoveAnimation && !zooming_in && !zooming_out) && lineCnt > 0 && showingMapView){

                    double routeLineDX=0,routeLineDY = 0;
                    double routeLineDXCurrent=0, routeLineDYCurrent = 0;
					for (int i = 0; i < lineCnt; i++) {

                    // A null entry ends the drawing of all remaining lines, not just that one.
                    if(lineList.get(i) == null) break;

                    routeLinePaint.setColor(lineColorList.get(i));

                    // Stroke width grows with zoom: zoom 15 gives 7, anything at or below zoom 11
                    // gets the minimum of 3, and the result is then multiplied by the density
                    // factor.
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
                    // Called after setColor, so this alpha of 100 replaces the line colour's own
                    // alpha.
                    routeLinePaint.setAlpha(100);

                    int posx=0,posy=0;
                    int lastposx = 0,lastposy = 0;

					int cnt = 0;
					// A single segment longer than 1000 pixels in x or y is cut into pieces, and a
					// run of short segments whose summed x or y travel exceeds 1000 flushes the
					// current path and starts a new one.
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

                        // Position relative to the unrotated, unscaled centre; the canvas
                        // transform already applied supplies the rotation, scale and shift.
                        posx = (int)(Common.absoluteX(turnlon, zoom) - absolutex + sx2);
                        posy = (int)(Common.absoluteY(turnlat, zoom) - absolutey + sy2);


                            // Per-segment travel from the cached absolute positions, added to the
                            // running totals that trigger a flush.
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


                    // posx and posy start at 0, so on the first point there is no previous point
                    // and no segment is drawn.
                    if (lastposx == 0 || lastposy == 0) {

                    }else{
                            if((!lastColor.equals(currentColor)) || (j==1 && !currentColor.equals("N"))){
                            path.close();
                            canvas.drawPath(path, routeLinePaint);

                                routeLineDX = 0;
                                routeLineDY = 0;

                                cnt = 0;
                            }

                                    // At the start index of matchedLineSegmentRange the current
                                    // path is flushed so a new path begins. At the end index,
                                    // closePath flushes again after the segment is added.
                                    if(matchedLineSegmentRange!=null && (j==matchedLineSegmentRange[0]||(matchedLineSegmentRange[0] == 0 && j==1))){
                                            changeToMatchedColor = true;
                                            drawPreviousPath = true;
                                    }

                                    if(matchedLineSegmentRange!=null && (j==matchedLineSegmentRange[1])){

                                        closePath = true;
                                    }

                                    // Long segment: the pending path is drawn first, then the
                                    // segment is drawn as separate pieces, each one pathCounterMax
                                    // long along the dominant axis.
                                    if (splitLine) {
                                        //draw previous piece of line first
                                        path.close();
                                        canvas.drawPath(path, routeLinePaint);

                                        tmpSegmentLength = 0;
                                        float segSlope = ((float) posy - lastposy) / ((float) posx - lastposx);
                                        float segX = 0;
                                        float segY = 0;

                                        // For dy 2500 and dx 400: ceil(2500 / 1000) = 3 pieces,
                                        // segY = ±1000 and segX = segY / slope. The last piece
                                        // ends exactly at posx/posy rather than at a computed
                                        // step.
                                        if (routeLineDYCurrent > routeLineDXCurrent) {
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
                                                path.lineTo(posx, posy);
                                                path.moveTo(posx, posy);
                                            }
                                            path.close();
                                            canvas.drawPath(path, routeLinePaint);
                                        }

                                        routeLineDX = 0;
                                        routeLineDY = 0;
                                        cnt = 0;
                                    } else if (!splitLine) {

                                        // When the running travel passes the limit, the pending
                                        // path is drawn and the counters restart from this
                                        // segment's own travel.
                                        if(drawPreviousPath){
                                            path.close();
                                            canvas.drawPath(path, routeLinePaint);

                                            routeLineDX = routeLineDXCurrent;
                                            routeLineDY = routeLineDYCurrent;
                                            cnt = 0;
                                        }

                                        // cnt 0 means no path is open, so a new one starts at the
                                        // previous point; otherwise the segment extends the open
                                        // path.
                                        if(cnt == 0){
                                            path = new Path();
                                            path.moveTo(lastposx, lastposy);
                                            path.lineTo(posx, posy);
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
                    // Draws whatever is left of the last path of this line.
                    if(cnt > 0) {
                        path.close();
                        canvas.drawPath(path, routeLinePaint);
                    }


                }
                }

                // Restores the untransformed canvas, so the items below are placed by the explicit
                // rotate-and-scale maths rather than by the canvas.
                canvas.restore();

                // Cross at the drawn map centre, 20 dp to each side.
                if(showCross){
                    paint.setStrokeWidth(2*Common.screenAdjust);
                    paint.setColor(Color.argb(100, 255, 0, 0));
                    canvas.drawLine(sx/2-(20*Common.screenAdjust),sy2+selfOffsetY,sx/2+(20*Common.screenAdjust),sy2+selfOffsetY,paint);
                    canvas.drawLine(sx/2,sy2+selfOffsetY-(20*Common.screenAdjust),sx/2,sy2+selfOffsetY+(20*Common.screenAdjust),paint);
                }


         // The pulsing centre circle shows only for these bottom-mode combinations.
         // startSelfAnimation does nothing while its animation is already running, so calling it
         // on every frame is harmless.
         if(routeSearchBottomMode == 1 || (routeSearchBottomMode == 4 || (routeSearchBottomMode == 2 && routeSearchBottomModeSubLevel==2)) || (routeSearchBottomMode == 5 &&  routeSearchBottomModeSubLevel==3) || (routeSearchBottomMode == 3 && routeSearchBottomModeSubLevel ==1)){

             // The stroke thins as the circle shrinks: 4 dp times radius / largest, so half the
             // radius gives a 2 dp stroke.
             paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()) * selfCircleRadius / selfCircleRadiusLargest);
             paint.setColor(Color.rgb(255, 102, 0));
             paint.setAlpha(100);
             paint.setStyle(Paint.Style.STROKE);
             showCenterCircleAnimation = true;
             startSelfAnimation();
             canvas.drawCircle(sx2, sy2+selfOffsetY, selfCircleRadius, paint);

           }else{
               showCenterCircleAnimation = false;
           }

        // Visible absolute range ignoring rotation and zoomRatio. It only serves to skip the
        // accuracy circle when the circle is entirely off one side.
        int startXPos = (int)(absolutex - (sx/2));
        int endXPos = (int)(absolutex + (sx/2));

        int startYPos = (int)(absolutey - (sy/2));
        int endYPos = (int)(absolutey + (sy/2));

        float myScreenX,myScreenY,customScreenX,customScreenY;

        paint.setStrokeWidth(1);

        float tmpX = (float)(myAbsX - absolutex);
        float tmpY = (float)(myAbsY - absolutey);

        // Same transform as the canvas: the offset from the centre is rotated by currentDegree,
        // scaled by zoomRatio and moved to the drawn centre.
        myScreenX = (float)(transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sx2;
        myScreenY = (float)(transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sy2 + selfOffsetY;

        tmpX = (float)(myAbsXCustom - absolutex);
        tmpY = (float)(myAbsYCustom - absolutey);

        customScreenX = (float)(transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sx2;
        customScreenY = (float)(transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * currentZoomRatio) + sy2 + selfOffsetY;

        if(!(keyhold || pointerhold || startMapMoveAnimation))
        {
                // Accuracy radius in pixels is (pixels per 0.5 degree of longitude) × accuracy in
                // metres / (metres per 0.5 degree). For example, 46000 × 30 / 51000 ≈ 27 pixels,
                // then multiplied by zoomRatio.
                double myRadius = Math.abs(Common.absoluteX(gpslon + 0.5, zoom) - myAbsX) * gpsAccuracy / distRatio;
                myRadius *= currentZoomRatio;

                boolean isCenterInCurrentScreen = true;


                 // The circle is skipped only when it lies completely beyond one edge; a circle
                 // that merely overlaps an edge is still drawn.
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
               // Translucent fill with an opaque outline in the same blue.
               p.setColor(Color.parseColor("#204c9ef2"));
               canvas.drawCircle(myScreenX, myScreenY, (float) myRadius, p);

               p.setStyle(Paint.Style.STROKE);
               p.setColor(Color.parseColor("#4c9ef2"));
               canvas.drawCircle(myScreenX, myScreenY, (float) myRadius, p);
               }
        }

            float tempScreenX,tempScreenY;

            // The long-press ring is drawn while its radius is positive, at the stored absolute
            // point put through the same screen transform as the markers.
            if(markerCircleRadius >0 && !(manualSelectMarker ==null)){

                paint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
                paint.setColor(Color.rgb(255, 102, 0));
                paint.setAlpha(204);
                paint.setStyle(Paint.Style.STROKE);

                // Without rotation the screen position is just the scaled offset from the centre.
                if(currentDegree==0){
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

	// Markers are drawn in array order. buildMarkers sorts them north first, so southern markers
	// are drawn over northern ones, and the ACTION_DOWN hit-test scans from the end so the marker
	// drawn on top wins.
	for (int i = 0; i < markercnt; i++) {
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

        // The screen position is cached on the marker for onTouchEvent, so hit-tests always use
        // the last drawn frame.
        markerList[i].setScreenX(tempScreenX);
        markerList[i].setScreenY(tempScreenY);
        // The offsets are in pixels here because buildMarkers multiplied the source fractions by
        // the scaled image size.
        canvas.drawBitmap(markerImagesScaled[markerList[i].getMarkerImageIndex()],tempScreenX + markerList[i].getOffsetX(), tempScreenY + markerList[i].getOffsetY(), paint);
        }


		// draw scaleruler
		int rulerlen;
        // In modes 0 and 10 the ruler sits above the bottom buttons, and in landscape it is
        // lowered by sy - getHeight(). Other modes place it 15 dp from the bottom.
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
        // The ruler stretches with zoomRatio during a zoom animation, while its metre label stays
        // at the value for the whole level.
        int rulerWidth = (int)(scaleRulerWidth*currentZoomRatio);
        int rulerHeight = (int)(20 * Common.screenAdjust);
        int displayDist = scaleRulerDisplayDist;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * Common.screenAdjust);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // White lines one pixel outside the black ones give the ruler an outline that stays
        // visible on dark and light tiles.
        canvas.drawLine(rulerXOffset-1, sy - rulerlen - rulerHeight+1, rulerXOffset-1, sy - rulerlen - rulerHeight*2, paint);
        canvas.drawLine(rulerXOffset+rulerWidth+1, sy - rulerlen - rulerHeight+1, rulerXOffset+rulerWidth+1, sy - rulerlen - rulerHeight*2, paint);
        canvas.drawLine(rulerXOffset-1, sy - rulerlen - rulerHeight+1, rulerXOffset+rulerWidth+1, sy - rulerlen - rulerHeight+1, paint);
        paint.setColor(Color.BLACK);
        canvas.drawLine(rulerXOffset, sy - rulerlen - rulerHeight, rulerXOffset, sy - rulerlen - rulerHeight*2, paint);
        canvas.drawLine(rulerXOffset+rulerWidth, sy - rulerlen - rulerHeight, rulerXOffset+rulerWidth, sy - rulerlen - rulerHeight * 2, paint);
        canvas.drawLine(rulerXOffset, sy - rulerlen - rulerHeight, rulerXOffset+rulerWidth, sy - rulerlen - rulerHeight, paint);
        paint.setTextSize((int)(12 * Common.screenAdjust));

        paint.setShadowLayer(3, 0, 0, Color.WHITE);
        canvas.drawText(displayDist + "M", rulerXOffset + rulerYOffset, sy - rulerlen - rulerYOffset, paint);
        paint.setShadowLayer(0, 0, 0, Color.WHITE);
	}

	private void drawMapButton(Canvas canvas) {
			Paint paint = new Paint();
			paint.setDither(true);
			paint.setFilterBitmap(true);
	}	
	
	/**
	 * Get bitmap of the map data from buffer/cache
	 * <br>if the data is not exist, then call gettile() based on zoom level.  
	 * @param x mapTileX
	 * @param y mapTileY
	 * @param z Zoom level
	 * @return Bitmap with this x, y and zoom level
	 */
	public Bitmap getmap(int x, int y, int z) {
		// Looks up a tile in the slot cache; on a miss it frees a slot if needed and loads the
		// tile through gettile. It returns null when the tile cannot be produced now.
		Bitmap bt = null;
		int i = 0, freepo = -1;
		// First pass: finds a slot holding this x, y and zoom, and remembers the first free slot
		// along the way.
		for (i = 0;i < CACHESIZE;i++) {
			if (imagemark[0][i] == 0 && freepo == -1)
				freepo = i;
			if (imagemark[0][i] > 0 && imagemark[1][i] == x
					&& imagemark[2][i] == y
					&& imagemark[3][i] == z) {
				bt = imageset[i];
				
				return bt;
			}
		}
		// Misses during drags, glides, pinches and zoom animations return at once, so no decoding
		// or download starts while the map moves; mapLayer draws the placeholder instead.
		if (keyhold || pointerhold || startMapMoveAnimation || multiTouchZooming || zooming_in || zooming_out ) return null;
		// With no free slot, exactly one slot is freed: the first, in index order, that holds
		// another zoom or lies outside the last frame's tile range. Its bitmap is overwritten
		// below.
		if (freepo < 0 && !startMapMoveAnimation ) {
			for (i = 0;i < CACHESIZE;i++) {
				if (imagemark[3][i] != zoom) {
					imagemark[0][i] = 0;
					freepo = i;
					break;
				} else if (imagemark[1][i] < startTileX
						|| imagemark[1][i] > endTileX
						|| imagemark[2][i] < startTileY
						|| imagemark[2][i] > endTileY) {//we can add some advanced rules to choose.
					imagemark[0][i] = 0;
					if (freepo < 0) {
						freepo = i;
						break;
					}
				}
			}
		}
		// If no slot could be freed, the tile is not loaded and the call returns null.
		if (freepo >= 0) {
			imageset[freepo] = gettile(x,y,z);
			if (imageset[freepo] != null) {
				// A slot is marked used only when gettile produced a bitmap. A pending download
				// leaves it free for the next attempt.
				imagemark[0][freepo] = 2;
				imagemark[1][freepo] = x;
				imagemark[2][freepo] = y;
				imagemark[3][freepo] = z;
				
				needrepaint = true;
				return imageset[freepo];
			}
		}
		return null;
	}
	
	/**
	 *Get map tile, online
	 *<br>if not exist in the device, then fetch in Internet
	 *<br>Generate tileX, tileY acc to the zoom level  
	 * @param x tile X
	 * @param y tile Y
	 * @param z Zoom Level
	 * @return Bitmap with this x, y and zoom level
	 */
	public Bitmap gettile(int x, int y, int z) {
		Bitmap bt = null;
		String ipath, tx, ty, url;
		// Wraps x once around the 2^z tiles of a row: at zoom 10 there are 1024 tiles, so x -1
		// becomes 1023 and x 1024 becomes 0.
		double maxtile = Common.pow(2.0, z);
		int mtile = (int) maxtile;
		if (x < 0)
			x += mtile;
		if (x >= mtile) {
			x -= mtile;
		}
		// Rows outside 0..2^z-1 return the placeholder bitmap without touching storage or the
		// network.
		if (y >= 0 && y < mtile) {
			tx = "000000" + x;
			tx = 	tx.substring(tx.length() - 6, 6 + tx.length() - 6);
			ty = "000000" + y;
			ty = 	ty.substring(ty.length() - 6, 6 + ty.length() - 6);

			// For 512-pixel tiles a different quality name goes into the URL and an "HD" prefix
			// into the storage folder.
			String mapLinkQuality = "SDS", mapStoragePre ="";
			if (Common.MAP_TILE_SIZE==512){
				mapLinkQuality="HDS";
				mapStoragePre="HD";
			}

			String mprefix ="R";
			if (z < 10) {
				// Storage path: files are grouped in folders by x/10 and y/10, using integer
				// division. For zoom 11, x 1234 and y 567 with 256-pixel tiles:
				// et/<lang>/R11/123_56/1234-567.mwy; zooms below 10 get a leading zero, as in R09.
				ipath = "et/"+Common.lang + "/"+mapStoragePre+mprefix+"0" + z + "/"+Math.round(Math.floor(x/10))+"_"+Math.round(Math.floor(y/10))+"/" + x + "-" + y + ".mwy";
				url = "http://tiles.example/map/jpg/"+mapLinkQuality+"/HK"+Common.lang + z + "/" + x + "-" + y + ".jpg";
			} else {
				ipath = "et/"+Common.lang + "/"+mapStoragePre+mprefix+z + "/"+Math.round(Math.floor(x/10))+"_"+Math.round(Math.floor(y/10))+"/" + x + "-" + y + ".mwy";
				url = "http://tiles.example/map/jpg/"+mapLinkQuality+"/HK"+Common.lang + z + "/" + x + "-" + y + ".jpg";
			}
			try {				
				// A file whose URL is still downloading is skipped, since DownloadFileAsync
				// creates it empty before writing the data.
				if (Common.IsSharedFileExist(ipath) && !missingMapTileDownloadingList.contains(url)){
					// Reads and decrypts with the same key DownloadFileAsync used to encrypt the
					// file.
					bt = Common.ConvertBitmapDecrypt(Common.FOLDER_PATH + ipath, this.getImageKey());
					
					if (bt != null) return bt; 
				}
				
			} catch (Exception ex) {
				Log.e(TAG,ex.toString());
			}			
			
			// A download starts only when fewer than 6 are in flight and this URL is not one of
			// them. Otherwise the method returns null and a later frame asks again.
			if (missingMapTileDownloadingList.size()<6 && !missingMapTileDownloadingList.contains(url)){
				missingMapTileDownloadingList.add(url);
				
				int endPos = ipath.lastIndexOf("/");
				
				// The folder must exist before DownloadFileAsync creates the file inside it.
				Common.createdir(Common.FOLDER_PATH + ipath.substring(0, endPos));
				
				// The parameters are packed as "x#y#z#path". The task splits them on # and writes
				// to index 3, the storage path.
				DownloadFileAsync getMapTileAsyncTask = new DownloadFileAsync("maptile_sd",false, x+"#"+y+"#"+z+"#"+ipath);
				getMapTileAsyncTask.execute(new String[] { url });
			}
		} else {
			// Out-of-range rows give notile below zoom 19 and notile2 from zoom 19 up.
			if (z<19) bt=notile;
				else bt=notile2;
		}
		return bt;
	}
	
	/**
	 * Get Map tile from file
	 * @param x Int: tileX
	 * @param y Int: tileY
	 * @param z Int: Zoom Level
	 * @return Bitmap
	 */
	public Bitmap gettileOffline(int x, int y,int z){
		// The placeholder is returned whenever no record is found or reading fails.
		Bitmap bt = notile;
		if (z==19) bt = notile2;
		
		double maxtile = Math.pow(2.0, z);
		int mtile = (int) maxtile;
		if (x < 0){
			x += mtile;
		}
		if (x >= mtile) {
			x -= mtile;
		}
		if (y >= 0 && y < mtile) {
			// Each zoom has one index text file and one data file. Zoom 19 is split across four
			// pairs chosen by x range, and an x above the last range keeps the plain S19/m19
			// names.
			String datFile = Common.FOLDER_PATH+"m"+z+".dat";
			String mngFile = "S"+z+".TXT";
			if (z==19){
				if (x<=428206){
					mngFile = "S19_0.TXT";
					datFile = Common.FOLDER_PATH+"m19_0.dat";
				}else if (x>=428207 && x<=428392){
					mngFile = "S19_1.TXT";
					datFile = Common.FOLDER_PATH+"m19_1.dat";
				}else if (x>=428393 && x<=428534){
					mngFile = "S19_2.TXT";
					datFile = Common.FOLDER_PATH+"m19_2.dat";					
				}else if (x>=428535 && x<=428823){
					mngFile = "S19_3.TXT";
					datFile = Common.FOLDER_PATH+"m19_3.dat";
				}
			}		
			
			// The record size must be measured before the binary search, which divides the file
			// length by it.
			getNewIndexFileInfo(z, mngFile);
			
			FileInputStream dbfile = null;
			String picInfo = binarySearchForMapIndex(x,y,mngFile);
			
			try {	
			if (!picInfo.equals("")){
				// index record: field 2 is the offset, field 3 the length of the tile in the .dat file
				String[] splitText =picInfo.split("\\|", -1);
				// The record's fourth field gives the tile's byte length, and its third field is
				// skipped as a byte offset into the data file.
				byte[] b = new byte[Integer.parseInt(splitText[3])];
				dbfile = new FileInputStream(datFile);
				dbfile.skip(Integer.parseInt(splitText[2]));
				dbfile.read(b);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Any exception, including a missing data file, is swallowed, and the method
				// returns the placeholder.
				bt = BitmapFactory.decodeByteArray(b, 0, b.length, options);
			}							
			} catch (Exception e) {
			}finally{
			  if (dbfile != null)
				try {dbfile.close();} catch (IOException e) {e.printStackTrace();}
			}			
		}
		return bt;
	}
	
	/**
	 * Search Map index
	 * @param x Int: tileX
	 * @param y Int: tileY
	 * @param indexName String: index file name
	 * @return index String
	 */
	public String binarySearchForMapIndex(final int x, final int y, final String indexName){
		// Finds the index record whose first two fields are x and y, or returns "" when there is
		// none or the file is missing.
		String datFindMapName1 = "", currentRow = "";
		
		int s = 0, e=-1, m=-1, result=-1;
		
		String[] sp;
		FileInputStream StreamDatFile = null;
		
		// Opened under selfDir, while getNewIndexFileInfo reads under Common.FOLDER_PATH; the two
		// are the same folder unless selfDir is changed.
		File ChkFile = new File(selfDir + indexName);  
		if(ChkFile.exists())  		
			try {
				// Record count: file length divided by the fixed record size. A 3200-byte file of
				// 32-byte records gives 100.
				e = (int)(ChkFile.length()/indexLineSize);

				// Binary search while more than two records remain, comparing strings "x_y" built
				// from the first two fields without leading zeros. The records must be sorted in
				// that same string order. Each probe opens a fresh stream because getIndexRecord
				// skips from the start.
				while (e - s > 2){
					StreamDatFile = new FileInputStream(ChkFile);
					m = ((e + s) / 2);

					currentRow=getIndexRecord(StreamDatFile,m);

					sp=currentRow.split("\\|", -1);
					
					// For a record starting "000123|000045|" the key is "123_45", compared with
					// the requested x and y joined the same way.
					result=(LeadingZero(sp[0])+"_"+LeadingZero(sp[1])).compareTo(x+"_"+y);
					
					if (result != 0){//not equa
						if(result < 0){//more than
							s = m+1;
						}else if (result > 0){//less than
							e = m-1;
						}
					}else{
						datFindMapName1 = currentRow;
						StreamDatFile.close();
						break;
					}
				}
				
				// If the binary search stopped without a match, the remaining few records from s
				// to e are checked one by one.
				if (result!=0){
					// linear scan of the remaining range
					for (int i = s; i<=e; i++){
						StreamDatFile = new FileInputStream(ChkFile);
						currentRow=getIndexRecord(StreamDatFile,i);
						sp=currentRow.split("\\|", -1);
						result=(LeadingZero(sp[0])+"_"+LeadingZero(sp[1])).compareTo(x+"_"+y);
						if (result==0){
							datFindMapName1 = currentRow;
							StreamDatFile.close();
							break;
						}																
					}					
				}
				
				if (result==0){
					StreamDatFile.close();
				}else{
					// No match: the caller receives "", which gettileOffline treats as "use the
					// placeholder".
					datFindMapName1="";
				}
			}catch(Exception e1){
			} finally{
				try {
					StreamDatFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		return datFindMapName1; 
	}
	
	/**
	 * Reads the index record at the given position.
	 * @param in FileInputStream
	 * @param line Int: record number
	 * @return String: the record line
	 */
	public String getIndexRecord (FileInputStream in, int line){
		// Returns "" when the skip or read throws.
		String lineStr ="";
		
		try{
			// Skips from the stream's current position, so the caller must pass a freshly opened
			// stream; reusing a stream would land on the wrong record.
			in.skip(indexLineSize * line);
			DataInputStream myInput = new DataInputStream(in);
			BufferedReader d = new BufferedReader(new InputStreamReader(myInput));
			// DataInputStream.readLine reads bytes up to a line end and turns each byte into one
			// char, which suits ASCII index records.
			lineStr = myInput.readLine();
			
		}catch (Exception e){
		}
		return lineStr;
	}
	/**
	 * Strips leading '0' characters: "000120" becomes "120", "0000" becomes "", and "" is returned
	 * unchanged. This makes padded index fields comparable with plain numbers.
	 */
	private String LeadingZero(String n){
		if (n.length()!=0){
			int counter = 0;
			for(int i=0;i < n.length();i++){
				if (n.substring(i,i+1).equals("0")){//checks for zeros and counts
					counter++;
				}else{
					break;//won't check for other 0's after a no zero char found
				}
			}
			n = n.substring(counter);
		}
		return n;
	}

	/**
	 * Get the index File Info
	 * @param zoomLevel
	 * @param filePath: index file name under Common.FOLDER_PATH
	 */
	public void getNewIndexFileInfo(final int zoomLevel, final String filePath) {
		// If reading fails before the first line, strLine stays "" and the record size becomes 2.
		// An empty file makes readLine return null, which the concatenation turns into "null\r\n",
		// a size of 6.
		String strLine = "";
		try {
			String CurrentMappingFile = Common.FOLDER_PATH + filePath;
			
			FileInputStream fstream = new FileInputStream(CurrentMappingFile);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader d = new BufferedReader(new InputStreamReader(in));
			
			strLine = d.readLine();

			in.close();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		// Each record is assumed to end with CR LF, so a 30-character first line gives 32 bytes
		// per record.
		strLine = strLine + "\r\n";
		indexLineSize = strLine.getBytes().length;
	}

	/**
	 * Handles all touches. Two pointers drive pinch zoom and the two-finger tap zoom-out. One
	 * pointer handles marker hits on down and up, dragging on move and flings on up. The gesture
	 * detector sees single-pointer events for double-tap, long-press and fling detection.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until init has sized the cache and the view.
		if (!initialized) return false;
		// Any touch stops automatic centring on the device position.
		lastMouseActionTime = System.currentTimeMillis();
		alwaysCenterSelf = false;
		moveToTargetStartCenterSelf = false;
		// Same rotation choice as mapLayer, so drags and flings are rotated with the drawing.
		double currentDegree = 0;
		if (mode==1) {
			if (routeMode == 3) 
				currentDegree = compassRotateAngle;
			else if (routeMode == 2) 
				currentDegree = rotateAngle;
		}
		
		int PointerCount = event.getPointerCount();
		int actionPerformed = event.getAction();
		int tmpLastX = (int) event.getX();
		int tmpLastY = (int) event.getY();	
		// The pointer count, not the action code, selects the two-finger or one-finger branch
		// below.
		int action = event.getPointerCount();

		int x = tmpLastX;
		int y = tmpLastY;
		// Events outside the view are rejected, which also ends handling for that event.
		if(x<0||x>sx)return false;
		if(y<0||y>sy)return false;
		boolean isClicked = false;
		
		// Pinch handling, with the coordinate differences between the two fingers.
		if(action == 2) {
			double xD = event.getX(0) - event.getX(1);
			double yD = event.getY(0) - event.getY(1);
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				pointx = x;
				pointy = y;
				startX = x;
				startY = y;
				break;
			// Records the starting spacing, time and zoomRatio. The pivot goes to the view centre,
			// so pinches scale about the centre, not about the fingers.
			case MotionEvent.ACTION_POINTER_DOWN:
					PointerCount = event.getPointerCount();
					multiTouchOnTime = (int)System.currentTimeMillis();
					currentMultiTouchDist = 0;
					startMultiTouchDist = spacing((float)xD, (float)yD);
					multiTouchMidX = event.getX(0) + event.getX(1) / 2;
					multiTouchMidY = event.getY(0) + event.getY(1) / 2;
					zoomX = sx / 2;
					zoomY = sy / 2;
					rotateCurrentSlope = yD / xD;
					
					Log.d(TAG, "oldDist=" + startMultiTouchDist);
					Log.d(TAG, "mode=ZOOM");
						multiTouchZooming = true;
						multiTouchZoomed = true;
						zoomingScreenBitmapDrawing = false;
						keyhold = false;
						pointerhold = false;
						multiTouchZoomStart = zoomRatio;
					break;
			case MotionEvent.ACTION_MOVE:
					alwaysCenterSelf = false;
				    currentMultiTouchDist = spacing((float)xD, (float)yD);
					multiTouchZooming = true;
					multiTouchZoomed = true;
					
					reCalRotateAdjust();
					
					if (multiTouchZooming)
					if ((int)System.currentTimeMillis() - multiTouchOnTime > 100){
						float tmpCurrentMultiTouchDist = (float) currentMultiTouchDist;
						float tmpStartMultiTouchDist = (float) startMultiTouchDist;
						zoomRatio = (multiTouchZoomStart * tmpCurrentMultiTouchDist / tmpStartMultiTouchDist);
					}
					
					invalidate();
					break;		
			case MotionEvent.ACTION_POINTER_UP: {
					Log.i(TAG, "two pointers - ACTION_POINTER_UP");
					multiTouchZooming = false;
					int multiTouchOffTime = (int)System.currentTimeMillis();
					// A release within 500 ms whose spacing changed by less than 10 × screenAdjust
					// counts as a two-finger tap and starts a one-level zoom-out animation, unless
					// a zoom animation is already running.
					currentMultiTouchDist = spacing((float)xD, (float)yD);
					// short two-finger tap
					if ((multiTouchOffTime - multiTouchOnTime < 500) && Math.abs(startMultiTouchDist - currentMultiTouchDist) < 10*Common.screenAdjust) {
						if (!zooming_in && !zooming_out) {
							Log.i(TAG, "two pointers - Zoom out at two fingers tap");
							pointerhold = false;
							keyhold = false;
							zoomX = sx/2;
					        zoomY = sy/2;
							dozoomout();
						}
					} else {
					// pinch gesture: fold the scale ratio into whole zoom levels
						if (Math.abs(currentMultiTouchDist - startMultiTouchDist) > (int)(10*Common.screenAdjust)) {
							// Folds the ratio into whole levels: below 0.75 it lowers zoom and
							// doubles the ratio, and above 1.5 it raises zoom and halves it. Ratio
							// 0.3 gives zoom-2 with ratio 1.2, and 3.2 gives zoom+2 with ratio
							// 0.8. At a limit the ratio snaps to 1.
							double tmpZoomRatio = zoomRatio;
							if (tmpZoomRatio < 1) {
								if (zoom <= MINZOOM) {
									tmpZoomRatio = 1;
								} else {
									while (tmpZoomRatio < 0.75) {
										zoom--;
										tmpZoomRatio *= 2;
									}
								}
							} else {
								if (zoom >= MAXZOOM) {
									tmpZoomRatio = 1;
								} else {
									while (tmpZoomRatio > 1.5) {
										zoom++;
										tmpZoomRatio /= 2;
									}
								}
							}
							// The loops can step past a limit, so zoom is clamped here while the
							// folded ratio is kept.
							if (zoom < MINZOOM){
								zoom = MINZOOM;
							}
							if (zoom > MAXZOOM){
								zoom = MAXZOOM;
							}
							zoomRatio = tmpZoomRatio;
							// Cached marker and line positions depend on zoom, so they are
							// recomputed and the markers rebuilt with new image scales after the
							// level change.
							dozoomingByLevel(zoom);
							calculateMarkerAbs();
							calculateLineAbs();
							buildMarkers();
						}
						invalidate();
					}
				}
				break;
			}
		}
		// One-finger handling.
		if (action == 1) {
		switch (actionPerformed) {
		case MotionEvent.ACTION_DOWN:
			pointx = x;
			pointy = y;
			startX = x;
			startY = y;
			// Saves the centre at touch start.
			startAbsolutex = absolutex;
			startAbsolutey = absolutey;
			tookAction = false;
			backClicking = false;
			routeClicking = false;
			longPress = false;
			Log.i(TAG, " ********************* Touch down");
			Log.i(TAG, " ********************* before gestureScanner");
			// The detector receives DOWN before any early return, so double-tap and long-press
			// timing start with this event.
			gestureScanner.onTouchEvent(event);
			Log.i(TAG, " ********************* after gestureScanner");
			// During a zoom animation the press is consumed without starting a drag or a marker
			// hit-test.
			if (zooming_in || zooming_out)
				return true;
			modeTouchStart = -1;

			// The holds stop tile loading and hide the overlays until ACTION_UP clears them.
			keyhold = true;
			pointerhold = true;
			
			startMapMoveAnimation = false;
			
			// find the topmost marker under the touch point
			if ((markercnt > 0) && !tookAction) {
				tmarkerfocus = -1;
				// Scans from the last marker, the one drawn on top, and stops at the first whose
				// click box strictly contains the point. The box is measured from the cached
				// screen position plus the image offset.
				for (int i = markercnt - 1;i>=0;i--){
					isClicked = false;
					if (x > (markerList[i].getScreenX() + markerList[i].getOffsetX() + markerList[i].getClickTopLeftX())
							&& x < (markerList[i].getScreenX() + markerList[i].getOffsetX() + markerList[i].getClickBottomRightX())
							&& y > (markerList[i].getScreenY() + markerList[i].getOffsetY() + markerList[i].getClickTopLeftY())
							&& y < (markerList[i].getScreenY() + markerList[i].getOffsetY() + markerList[i].getClickBottomRightY())) {
						isClicked = true;
						Log.e(TAG, "clicked - " + i);
					}
					if (isClicked){
						// tookAction blocks dragging and flinging for the rest of this touch, so
						// pressing a marker never moves the map.
						tookAction = true;
						tmarkerfocus = i; 
						break;
					}
				}
			}
			
			if (!zooming_in && !zooming_out) {
			invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "Touch up");
			gestureScanner.onTouchEvent(event);
			keyhold = false;
			pointerhold = false;
			// The fling is dropped when the release is at least 15 × screenAdjust from the last
			// drag point on both axes.
			if (!(Math.abs(lastX - x) < 15*Common.screenAdjust) && !(Math.abs(lastY-y) < 15*Common.screenAdjust)) {
				isFling = false;
			}
			// Speeds below the system's minimum fling velocity on both axes also cancel the fling.
			if (Math.abs(flingVelocityX) < ViewConfiguration.get(context).getScaledMinimumFlingVelocity() 
				&& Math.abs(flingVelocityY) < ViewConfiguration.get(context).getScaledMinimumFlingVelocity()) {
				isFling = false;
			}
				
			// A zoom gesture or animation ends with only the mode-1 button flags cleared; no
			// marker click or fling is processed.
			if (zooming_out || zooming_in || multiTouchZooming) {
				if (mode==1) {
					if (showingMode1Menu) {
					}
					
					routeModeListClicking = false;
					routeModeZoomInOutClicking = false;
					routeModeSettingClicking = false;
				}

			} else {
				// A marker counts as clicked only if no long press happened and the finger is
				// released inside the same box that was pressed. The listener then receives that
				// marker.
				if (!longPress) {
					if ((markercnt > 0)&&(tmarkerfocus>-1)) {
						isClicked = false;
						if (x > (markerList[tmarkerfocus].getScreenX() + markerList[tmarkerfocus].getOffsetX() + markerList[tmarkerfocus].getClickTopLeftX())
								&& x < (markerList[tmarkerfocus].getScreenX() + markerList[tmarkerfocus].getOffsetX() + markerList[tmarkerfocus].getClickBottomRightX())
								&& y > (markerList[tmarkerfocus].getScreenY() + markerList[tmarkerfocus].getOffsetY() + markerList[tmarkerfocus].getClickTopLeftY())
								&& y < (markerList[tmarkerfocus].getScreenY() + markerList[tmarkerfocus].getOffsetY() + markerList[tmarkerfocus].getClickBottomRightY())) {
							isClicked = true;
						}
						if (isClicked){
							Log.e(TAG, "@@@@@@@@@@@@@@ marker clicked");
							markerfocus = tmarkerfocus;
							lastMarkerfocus = tmarkerfocus;
							if (markerOnClickListener != null) {
								// notify the listener of the clicked marker
								markerOnClickListener.onEvent(markerList[markerfocus]);
							}
						}else{
							markerfocus = -1;
						}
					}
				}
				
				if (zooming_in || zooming_out || multiTouchZooming) {
					
				} else {
					if (isFling && !tookAction) {
						// First glide step: velocity / 10 × screenAdjust. At 1500 px/s and
						// screenAdjust 2 it is 300 pixels, halved on each 50 ms tick.
						moveOffsetX = (int) (flingVelocityX / 10.0 * Common.screenAdjust);
						moveOffsetY = (int) (flingVelocityY / 10.0 * Common.screenAdjust);
						
						// transformXByAngle rotates by the negative angle, turning a
						// screen-direction offset into map-direction pixels on a rotated map.
						if (currentDegree != 0) {
							double tMoveOffsetX = (double) moveOffsetX;
							double tMoveOffsetY = (double) moveOffsetY;
				            moveOffsetX = (int) transformXByAngle(tMoveOffsetX, tMoveOffsetY, Math.toRadians(currentDegree)); 
				            moveOffsetY = (int) transformYByAngle(tMoveOffsetX, tMoveOffsetY, Math.toRadians(currentDegree));
						}
						
						// The flag must be set before the animation starts, because each tick
						// checks it and stops when it is false.
						startMapMoveAnimation = true;
						startMapMoveAnimation();
					}
					if (!isFling && !tookAction) {
						if (Math.abs(startX - x) < 5*Common.screenAdjust && Math.abs(startY - y) < 5*Common.screenAdjust) {
						} else {
						}
						
						invalidate();
					}
				}
			}
			
			// All button press flags end with the touch.
			backClicking = false;
			routeClicking = false;
			routeModeZoomoutClicking = false;
			routeModeZoominClicking = false;
			routeModeMapLayerClicking = false;
			routeModeMapLegendClicking = false;
			routeModeFithkClicking = false;
			menuButtonClicking = false;
			routeModeMapGpsClicking = false;
			
			
			modeTouchStart = -1;
			multiTouchZooming = false;
			multiTouchZoomed = false;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// With lockMapDrag set, moves are consumed without panning the map.
			if (lockMapDrag)
				return true;
			Log.i(TAG, "Touch move");
			alwaysCenterSelf = false;
			gestureScanner.onTouchEvent(event);
			tmpLastX = x;
			tmpLastY = y;
			if (zooming_in || zooming_out) 
				return true;
			// pointerhold is false when the press began during a zoom animation, so that touch can
			// never drag.
			if (!pointerhold)
				return true;
			if (!tookAction && !zooming_in && !zooming_out) {

				// Drag distance in map pixels: moving the finger 100 pixels right at zoomRatio 2
				// gives tdx -50, so the centre shifts 50 pixels left and the map follows the
				// finger.
				double tdx = (pointx - x)/zoomRatio;
				double tdy = (pointy - y)/zoomRatio;

				// rotate the drag offset by the current map rotation
				if (currentDegree != 0) {
					double tmpAbsoluteX = tdx;
					double tmpAbsoluteY = tdy;
				    tdx = transformXByAngle(tmpAbsoluteX, tmpAbsoluteY, Math.toRadians(currentDegree)); 
				    tdy = transformYByAngle(tmpAbsoluteX, tmpAbsoluteY, Math.toRadians(currentDegree));
				}

				double tmpAbsolutex = absolutex + tdx;
				double tmpAbsolutey = absolutey + tdy;

				// The new centre in degrees, for the clamp below.
				double tmpCurrentlat = Common.absoluteY2Lat(tmpAbsolutey / Common.MAP_TILE_SIZE, zoom);			        
		        double tmpCurrentlon = Common.absoluteX2Lon(tmpAbsolutex / Common.MAP_TILE_SIZE, zoom);
		        
		        // bounds of the draggable map area
		        double leftTopAbsoluteX = Common.absoluteX(113.760269, zoom), 
		        leftTopAbsoluteY = Common.absoluteY(22.596262, zoom),
		        rightBottomAbsoluteX = Common.absoluteX(114.471634, zoom),
		        rightBottomAbsoluteY = Common.absoluteY(22.149252, zoom);
		        
		        if (currentDegree != 0) {
					double tmpX = (float) leftTopAbsoluteX;
					double tmpY = (float) leftTopAbsoluteY;
					leftTopAbsoluteX = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * zoomRatio);
					leftTopAbsoluteY = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * zoomRatio);

					tmpX = (float) rightBottomAbsoluteX;
					tmpY = (float) rightBottomAbsoluteY;
					rightBottomAbsoluteX = (float) (transformPointXByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * zoomRatio);
					rightBottomAbsoluteY = (float) (transformPointYByAngle(tmpX, tmpY, Math.toRadians(currentDegree)) * zoomRatio);
				}
				
				// The centre is clamped to the bounding box in degrees. Because mapLayer
				// recomputes absolutex/absolutey from currentlat/currentlon, these clamped degrees
				// decide where the next frame is centred.
				if (tmpCurrentlon >= 114.471634) {
					tmpAbsolutex = rightBottomAbsoluteX;
					tmpCurrentlon = 114.471634;
				}
				if (tmpCurrentlon <= 113.760269){
					tmpAbsolutex = leftTopAbsoluteX;
					tmpCurrentlon = 113.760269;
				}
				if (tmpCurrentlat >= 22.596262) {
					tmpAbsolutey = rightBottomAbsoluteY;
					tmpCurrentlat = 22.596262;
				}
				if (tmpCurrentlat <= 22.149252) {
					tmpAbsolutey = leftTopAbsoluteY;
					tmpCurrentlat = 22.149252;
				}
				
				absolutex = tmpAbsolutex;
				absolutey = tmpAbsolutey;
				currentlat = tmpCurrentlat;
				currentlon = tmpCurrentlon;

				lastX = tmpLastX;
				lastY = tmpLastY;
																													
				// Moving the reference point makes each move event apply only its own increment.
				pointx = x;
				pointy = y;
				invalidate();
			}

			return true;
		}
		
		}
		return false;
	}
	/**
	 * Clamps the requested level to MINZOOM..MAXZOOM, applies it and refreshes the ruler and
	 * marker image scale. It leaves cached marker and line positions alone; the pinch handler
	 * recomputes them itself.
	 */
	public void dozoomingByLevel(int z) {
		if (z> MAXZOOM) {
			zoom = MAXZOOM;
		} else if (z < MINZOOM) {
			zoom = MINZOOM;
		} else {
			zoom = z;
		}
		findDistRadio();
		invalidate();
	}
	
	/**
	 * Starts the zoom-in animation, which grows zoomRatio to 2 before raising the level. At
	 * MAXZOOM it only shows a toast.
	 */
	public void dozoomin() {
		if (zoom < MAXZOOM) {
			zooming_in = true;
			startZoomAnimation();
		} else {
			Toast.makeText(context, "Maximum zoom level reached", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Starts the zoom-out animation, which shrinks zoomRatio to 0.5 before lowering the level. At
	 * MINZOOM it only shows a toast.
	 */
	public void dozoomout() {
		if (zoom > MINZOOM) {
			zooming_out = true;
			startZoomAnimation();
		} else {
			Toast.makeText(context, "Minimum zoom level reached", Toast.LENGTH_SHORT).show();
		}
	}
	
	// updates the scale ruler and rescales the marker images for the current zoom level
	public void findDistRadio() {
		// Fixed reference point: distRatio is the metre span of 0.5 degrees of longitude there,
		// and tempposx2 - myAbsX is the same span in pixels at the current zoom.
		double lat = 22.22;
		double lon = 114.44;
		double myAbsX = Common.absoluteX(lon, zoom);
		double tempposx2 = Common.absoluteX(0.5 + lon, zoom);
		distRatio = Common.calculateDistance(lon, lat, 0.5 + lon, lat);
		scaleRulerWidth = 0;
		scaleRulerDisplayDist = 0;
		// Zooms outside 10..19 keep a display distance of 0, so the ruler has zero width.
		switch (zoom) {
		case 19:
			scaleRulerDisplayDist = 20;
			break;
		case 18:
			scaleRulerDisplayDist = 50;
			break;
		case 17:
			scaleRulerDisplayDist = 100;
			break;
		case 16:
		case 15:
			scaleRulerDisplayDist = 200;
			break;
		case 14:
			scaleRulerDisplayDist = 500;
			break;
		case 13:
			scaleRulerDisplayDist = 1000;
			break;
		case 12:
		case 11:
			scaleRulerDisplayDist = 2000;
			break;
		case 10:
			scaleRulerDisplayDist = 5000;
			break;
		}
		// Ruler pixels = (pixels per 0.5 degree) × metres shown / (metres per 0.5 degree). If 0.5
		// degree spanned 20000 pixels and 51000 metres, 200 metres would be about 78 pixels.
		scaleRulerWidth = (int) (Math.abs(tempposx2 - myAbsX) * scaleRulerDisplayDist / distRatio);
		
		// Marker scale rises with zoom: zoom 18 gives 1.0 and zoom 15 gives 0.667. Zoom 13 gives
		// 0.444, which is raised to the floor of 0.5.
		markerRatio = (zoom - 9) / 9.0f;
		if (markerRatio <= 0.5) {
			markerRatio = 0.5f;
		}
		cctvMarkerRatio = markerRatio;
		
		Matrix matrix = new Matrix();
		matrix.postScale(markerRatio, markerRatio);
		// Each scaled copy is made from the matching source in markerImages, so scaling never
		// compounds across zoom changes. markerImages must already be set.
		markerImagesScaled = markerImages.clone();
		for (int i = 0; i < markerImagesScaled.length; i++) {
			markerImagesScaled[i] = Bitmap.createBitmap(markerImages[i], 0, 0, markerImages[i].getWidth(), markerImages[i].getHeight(), matrix, true);
		}
	}
	
	/**
	 * Stores the real coordinates and posts moveToAnimation, which moves toward the current
	 * target. A position of exactly (-1, -1) is ignored.
	 */
	private synchronized void setGPSLoc(double latitude, double longitude, float accuracy){
		if(((latitude!=-1)||(longitude!=-1))){
			realLat = latitude;
			realLon = longitude;
			handler.post(new Runnable(){

				@Override
				public void run() {
					moveToAnimation(false);
				}
			});
			invalidate();
		}
	}
	

	/**
	 * Location here is the package's own type with getLat/getLon, distinct from the
	 * android.location.Location used for provider fixes.
	 */
	public void setGPSLoc(Location loc){
		gpslatCustom = loc.getLat();
		gpslonCustom = loc.getLon();
		invalidate();
	}

	
	
	/**
	 * Finds the point on route 0's track closest to the given position. Returns {lat, lon,
	 * distance to it, total track length, distance along the track to it, index of the matched
	 * segment's end point, length left in that segment}. Track points are stored as [lon, lat] and
	 * have the Common.adjlat/adjlon offsets subtracted before use.
	 */
	public double[] findClosestPoint(double original_lat, double original_lon)
	{
		double resolt_lat = -1;
		double resolt_lon = -1;
		double shortest_diff_distance = -1;
		double shortest_diff_cumdistance = 0;
		double already_passed_distance = 0;
		double corresponded_linedist_fromsegbegin_to_closestpoint = -1;
		int turningPointMatched = 0;

		double next_positiony_before = -1;
		double next_positionx_before = -1;
		
		double new_point_y = Common.absoluteY(original_lat, zoom);
		double new_point_x = Common.absoluteX(original_lon, zoom);
		
		// Each point i from 1 on forms a segment with point i-1; point 0 only seeds the "before"
		// values.
		for (int i = 0; i < routeTrackPointsArray[0].getCount(); i++)
		{
			double next_positiony = Common.absoluteY(routeTrackPointsArray[0].getTrackPointArray()[i][1]
					- Common.adjlat(), zoom);
			double next_positionx = Common.absoluteX(routeTrackPointsArray[0].getTrackPointArray()[i][0]
					- Common.adjlon(), zoom);
			if(next_positiony_before != -1 && next_positionx_before != -1)//除去index#0
			{
				double side_c = Common.LonLatDistance(
						routeTrackPointsArray[0].getTrackPointArray()[i][1] - Common.adjlat(),
						routeTrackPointsArray[0].getTrackPointArray()[i][0] - Common.adjlon(),
						routeTrackPointsArray[0].getTrackPointArray()[i - 1][1] - Common.adjlat(),
						routeTrackPointsArray[0].getTrackPointArray()[i - 1][0] - Common.adjlon());
				double side_a = Common.LonLatDistance(
						routeTrackPointsArray[0].getTrackPointArray()[i-1][1] - Common.adjlat(),
						routeTrackPointsArray[0].getTrackPointArray()[i-1][0] - Common.adjlon(),
						original_lat,
						original_lon);
				double side_b = Common.LonLatDistance(
						routeTrackPointsArray[0].getTrackPointArray()[i][1] - Common.adjlat(),
						routeTrackPointsArray[0].getTrackPointArray()[i][0] - Common.adjlon(),
						original_lat,
						original_lon);
				// With this argument order, angles[0] is the triangle's angle at the segment start
				// (i-1) and angles[1] the angle at its end (i).
				Double[] angles = get_angles_from_sides(side_c, side_b, side_a);
				double current_diff_distance;
				int min_method;
				if (side_a + side_b == side_c || angles[0].isNaN() || angles[1].isNaN()) //三角形不存在時，使用較近的端點距離
				{
					min_method = 3;
					current_diff_distance = (side_a > side_b ) ? side_b : side_a;
				}
				else if (angles[0] > 90 || angles[1] > 90) //如果有出現兩種極限情況的其中一種 (角度>90), 就使用最短長度點
				{
					current_diff_distance = (side_a > side_b ) ? side_b : side_a;
					if(side_a > side_b){
						min_method = 1;
					} else{
						min_method = 0;
					}
				}
				else //建造三角形高
				{
					min_method = 2;
					current_diff_distance = get_height_from_base_triangle(side_c, side_a, side_b);
				}
				// Keeps the smallest distance so far; on a tie the degenerate-triangle case
				// replaces the earlier match.
				if ( current_diff_distance < shortest_diff_distance || shortest_diff_distance == -1 || (current_diff_distance == shortest_diff_distance && min_method == 3))
				{						
					shortest_diff_distance = current_diff_distance;
					turningPointMatched = i;
					if(min_method==0){
						resolt_lat = routeTrackPointsArray[0].getTrackPointArray()[i-1][1] - Common.adjlat();
						resolt_lon = routeTrackPointsArray[0].getTrackPointArray()[i-1][0] - Common.adjlon();
						already_passed_distance = shortest_diff_cumdistance+0;
						navigationCurrentLineOffset = 0;
						corresponded_linedist_fromsegbegin_to_closestpoint = 0;
					}
					else if(min_method==1){
						resolt_lat = routeTrackPointsArray[0].getTrackPointArray()[i][1] - Common.adjlat();
						resolt_lon = routeTrackPointsArray[0].getTrackPointArray()[i][0] - Common.adjlon();
						already_passed_distance = shortest_diff_cumdistance+side_c;
						navigationCurrentLineOffset = current_diff_distance;
						corresponded_linedist_fromsegbegin_to_closestpoint = side_c;
					}
					else if(min_method==2){
						// Foot of the perpendicular in absolute pixels: k = (dy(Px-Ax) -
						// dx(Py-Ay)) / (dx² + dy²), then (Px - k·dy, Py + k·dx). For A(0,0),
						// B(10,0) and P(4,3): k = -0.3, giving (4,0).
						double k = (  ((next_positiony - next_positiony_before) * (new_point_x - next_positionx_before) - (next_positionx - next_positionx_before) * (new_point_y - next_positiony_before)) / ( Math.pow(next_positiony - next_positiony_before,2) + Math.pow(next_positionx - next_positionx_before, 2) )  );
						double x4 = new_point_x - k * (next_positiony - next_positiony_before);
						double y4 = new_point_y + k * (next_positionx - next_positionx_before);
						resolt_lon = Common.absoluteX2Lon(x4 / Common.MAP_TILE_SIZE, zoom);
						resolt_lat = Common.absoluteY2Lat(y4 / Common.MAP_TILE_SIZE, zoom);
						double segment_distance = Common.LonLatDistance(
								routeTrackPointsArray[0].getTrackPointArray()[i][1],
								routeTrackPointsArray[0].getTrackPointArray()[i][0],
								routeTrackPointsArray[0].getTrackPointArray()[i-1][1],
								routeTrackPointsArray[0].getTrackPointArray()[i-1][0]);
						navigationCurrentLineOffset = Common.LonLatDistance(
								resolt_lat,
								resolt_lon,
								routeTrackPointsArray[0].getTrackPointArray()[i-1][1] - Common.adjlat(),
								routeTrackPointsArray[0].getTrackPointArray()[i-1][0] - Common.adjlon());
						already_passed_distance = shortest_diff_cumdistance+navigationCurrentLineOffset;
						// The remaining part of the segment beyond the matched point.
						corresponded_linedist_fromsegbegin_to_closestpoint = segment_distance-navigationCurrentLineOffset;
					}
					else if(min_method==3){
						resolt_lat = original_lat;
						resolt_lon = original_lon;
						double segment_distance = Common.calculateDistance(
								routeTrackPointsArray[0].getTrackPointArray()[i][0],
								routeTrackPointsArray[0].getTrackPointArray()[i][1],
								routeTrackPointsArray[0].getTrackPointArray()[i-1][0],
								routeTrackPointsArray[0].getTrackPointArray()[i-1][1]);
						already_passed_distance = shortest_diff_cumdistance+shortest_diff_distance;
						navigationCurrentLineOffset = shortest_diff_distance;
						corresponded_linedist_fromsegbegin_to_closestpoint = segment_distance-shortest_diff_distance;
						Log.e(TAG, "minLat = "+resolt_lat+", "+resolt_lon);
					}
				}

				if (i > 0) {
					double section_distance = Common.LonLatDistance(
							routeTrackPointsArray[0].getTrackPointArray()[i][1],
							routeTrackPointsArray[0].getTrackPointArray()[i][0],
							routeTrackPointsArray[0].getTrackPointArray()[i - 1][1],
							routeTrackPointsArray[0].getTrackPointArray()[i - 1][0]);
					// Added after the comparison, so a match in this segment used the length up to
					// the segment's start.
					shortest_diff_cumdistance += section_distance;
				}
			}

			next_positiony_before = next_positiony;
			next_positionx_before = next_positionx;
		}
		return new double[]{resolt_lat, resolt_lon, shortest_diff_distance, shortest_diff_cumdistance, already_passed_distance, turningPointMatched, corresponded_linedist_fromsegbegin_to_closestpoint};
	}

	/**
	 * Law of cosines in degrees; each returned angle is opposite the side of the same name. For
	 * sides a 3, b 4 and c 5, angle_c = acos(0 / 24) = 90. A zero side gives 0/0 and NaN, which
	 * the callers test for.
	 */
	public Double[] get_angles_from_sides(double side_c, double side_a, double side_b)
	{
		double angle_a = Math.toDegrees(Math.acos((Math.pow(side_b,2)+ Math.pow(side_c,2)-Math.pow(side_a,2))/(2* side_b * side_c)));
		double angle_b = Math.toDegrees(Math.acos((Math.pow(side_c,2)+ Math.pow(side_a,2)-Math.pow(side_b,2))/(2* side_c * side_a)));
		double angle_c = Math.toDegrees(Math.acos((Math.pow(side_a,2)+ Math.pow(side_b,2)-Math.pow(side_c,2))/(2* side_a * side_b)));
		Double[] angles = {angle_a, angle_b, angle_c};
		return angles;
	}

	/**
	 * Height onto side c by Heron's formula: for c 5, a 3 and b 4, s = 6, area = sqrt(1·6·3·2) = 6
	 * and h = 12 / 5 = 2.4.
	 */
	public double get_height_from_base_triangle(double side_c, double side_a, double side_b)//設上面三角形的邊長 cab
	{
		// Calculate the semiperimeter of the triangle
		double s = (side_c + side_a + side_b) / 2 ;

		// Calculate the area of the triangle
		double area = Math.sqrt((s-side_c)*s*(s-side_a)*(s-side_b))  ;

		// Calculate the height on side c
		double h = 2 * area / side_c ;

		return h;
	}

	public int[] getRouteLineMatched(int routeTurningPointMatched, RouteTrackPoints routeTrackPoint)
	{
		return null;
	}


	/**
	 * Takes degrees as given. setMapCenter(Location) instead adds Common.adjlat/adjlon, so the two
	 * overloads differ by that offset.
	 */
	public void setMapCenter(double lat, double lon) {
		currentlat = lat;
		currentlon = lon;
		invalidate();
	}


	/**
	 * Sets the level without clamping and without refreshing the ruler, scaled images or cached
	 * positions; fitHkArea follows it with those calls.
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
		realZoom = zoom;
		zoomRatio = 1;
	}
	
		
	/**
	 * Copies the markers into a new array one element longer and appends m. markerListOri is left
	 * unchanged.
	 */
	public void addMarker(Marker m) {
		Marker tmp[];
		
		if(markercnt>0)
		{
			tmp = new Marker[markercnt+1];
			
			for(int i=0; i<markercnt; i++)
			{
				tmp[i] = markerList[i];
			}
			
			tmp[markercnt] = m;
		}
		else
		{
			tmp = new Marker[]{m};
		}
		
		markerList = tmp;
		markercnt = markerList.length;
	}
	
	
	/**
	 * A null array empties the list and sets the count to 0.
	 */
	public void setMarker(Marker[] arr) {
		markercnt = 0;
		
		if(arr!=null)
		{
			markerList = arr;
			markercnt = arr.length;
		}
		else
		{
			markerList = null;
			markercnt = 0;
		}
	}
	
	/**
	 * Rebuilds the drawn markers from markerListOri for the current zoom. The source offsets and
	 * click boxes are fractions of the image size, multiplied by the scaled image size (click
	 * boxes also by 1.2): offset -0.5 with a 40-pixel image gives -20. markerListOri must hold at
	 * least markercnt entries, and markerImagesScaled must be set.
	 */
	public void buildMarkers()
	{
		// Clearing focus here also makes a running moveToAnimation that captured a focus value
		// above -1 stop.
		markerfocus = -1;
		int totalpoicount = 0;
		
		if(markerList!=null)
		{
			totalpoicount += markerList.length;
		}
		
			
		if(markercnt>0)
		{
			Marker[] tmpMarkerList = new Marker[markercnt];
			
			int counter = 0;
			
			
			if(markerList!=null)
			{
				for(int i=0; i<markercnt; i++)
				{					
					tmpMarkerList[i] = new Marker(context, markerListOri[i].getLoc(), markerListOri[i].getId(), markerListOri[i].getName(), markerListOri[i].getMarkerImageIndex(), markerListOri[i].getOffsetX() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getWidth(), markerListOri[i].getOffsetY() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getHeight(), markerListOri[i].getClickTopLeftX() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getWidth() * (float)1.2, markerListOri[i].getClickTopLeftY() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getHeight() * (float)1.2, markerListOri[i].getClickBottomRightX() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getWidth() * (float)1.2, markerListOri[i].getClickBottomRightY() * markerImagesScaled[markerListOri[i].getMarkerImageIndex()].getHeight() * (float)1.2);
					tmpMarkerList[i].setAbsX(Common.absoluteX(markerListOri[i].getLoc().getLon(), zoom));
					tmpMarkerList[i].setAbsY(Common.absoluteY(markerListOri[i].getLoc().getLat(), zoom));
					
					counter++;
				}
			}
			
			// sort markers by latitude, northernmost first
			int n = tmpMarkerList.length;
			for (int i = 0; i < n; i++) 
			{
				// Bubble sort, north first. The strict comparison never swaps equal latitudes, so
				// they keep their order.
				for (int j = 1; j < (n-i); j++) 
				{
					if( tmpMarkerList[j-1].getLoc().getLat() < tmpMarkerList[j].getLoc().getLat())
					{
						Marker temp = tmpMarkerList[j-1];
						tmpMarkerList[j-1] = tmpMarkerList[j];
						tmpMarkerList[j] = temp;
					}
				}
			}
			
			setMarker(tmpMarkerList);
		}
		else
		{
			setMarker(null);
		}
	}
	
	/**
	 * Stores the routes. findClosestPoint reads only element 0.
	 */
	public void setrouteTrackPointsArray(RouteTrackPoints[] arr) {
		routeCount = 0;
		
		routeTrackPointsArray = arr;
		routeCount = arr.length;
	}

	@Override
	public boolean onDoubleTap(MotionEvent m) {
		return false;
	}

	/**
	 * GestureDetector calls this for each event of the second tap. The zooming_in check stops the
	 * later calls from restarting the running zoom-in.
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent m) {
		
		Log.e(TAG, "************ onDoubleTapEvent()");

		boolean isDoubleTap = false;
		
		// zoom in
		if(zooming_in == false && zooming_out == false && tookAction == false) 
		{
			Log.e(TAG, "************ Zoom in at onDoubleTapEvent()");
			
			isDoubleTap = true;
			keyhold = false;
			pointerhold = false;
			zoomX = sx/2 ;
			zoomY = sy/2;
			dozoomin();
		}
		return isDoubleTap;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent m) {
		
		return false;
	}

	/**
	 * Clears any fling from the previous gesture, so only an onFling in this gesture can start a
	 * glide.
	 */
	@Override
	public boolean onDown(MotionEvent m) {
		
		isFling = false;
		flingVelocityX = 0;
		flingVelocityY = 0;
		
		return true;
	}
	
	/**
	 * Stores the fling velocity; ACTION_UP turns it into a glide.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		isFling = true;
		flingVelocityX = velocityX;
		flingVelocityY = velocityY;
		
		// limit the fling velocity to sxy, keeping its direction
		if ( Math.abs(flingVelocityX) > sxy || Math.abs(flingVelocityY) > sxy ) {
			
			if ( Math.abs(flingVelocityX) > Math.abs(flingVelocityY) ) {
				
				// Scales the other axis by the same factor: sxy 2202, vx 5000 and vy 1000 give vy
				// 440.4 and vx 2202.
				flingVelocityY = (sxy/Math.abs(flingVelocityX))*flingVelocityY;
		
				if ( flingVelocityX >= 0 )
					flingVelocityX = sxy;
				else
					flingVelocityX = -sxy;
			} else {
				
				flingVelocityX = (sxy/Math.abs(flingVelocityY))*flingVelocityX;
				
				if ( flingVelocityY >= 0 )
					flingVelocityY = sxy;
				else
					flingVelocityY = -sxy;
			}	
		}

		
		return true;
	}

	/**
	 * In mode 0, when no marker was hit and no pinch is running, turns the pressed screen point
	 * into map coordinates, stores it in manualSelectMarker, sets the ring radius to twice the
	 * diagonal and rebuilds the markers.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
		Log.e(TAG, "in long press");
		longPress = true;
		
		
		if(mode == 0 && multiTouchZooming==false && tookAction==false)
		{
			Log.e(TAG, "in long press 2");
			
			double tempX = 0;
			double tempY = 0;
			
			if(mode == 0)
			{
				// A press at (700, 900) with the centre drawn at (540, 960) and zoomRatio 1 lies
				// 160 pixels right of and 60 pixels above the centre in map pixels.
				tempX = ((e.getX()-sx2)/zoomRatio) + absolutex;
				tempY = ((e.getY()-sy2-selfOffsetY)/zoomRatio) + absolutey;
			}
			else if(mode == 1)
			{
				if(routeMode==1){
					tempX = ((e.getX()-sx2)/zoomRatio) + absolutex;
					tempY = ((e.getY()-sy2-selfOffsetY)/zoomRatio) + absolutey;
				}
				else
				{
					double tmpDegree = rotateAngle;
					
					if(routeMode==3){
						tmpDegree = compassRotateAngle;
					}
					
					float tempScreenX = (float)transformPointXByAngle(e.getX()-sx2, e.getY()-sy2-selfOffsetY, Math.toRadians(-tmpDegree));
					float tempScreenY = (float)transformPointYByAngle(e.getX()-sx2, e.getY()-sy2-selfOffsetY, Math.toRadians(-tmpDegree));
					
					tempX = (tempScreenX/zoomRatio) + absolutex;
					tempY = (tempScreenY/zoomRatio) + absolutey;
				}
			}
			
			
			manualSelectMarker = new double[4];
			// The absolute pixels are divided by the tile size first, the unit the shown
			// conversions from absolute values to degrees take.
			manualSelectMarker[0] = Common.absoluteX2Lon(tempX / Common.MAP_TILE_SIZE, zoom);
			manualSelectMarker[1] = Common.absoluteY2Lat(tempY / Common.MAP_TILE_SIZE, zoom);
			manualSelectMarker[2] = tempX;
			manualSelectMarker[3] = tempY;
			manualSelectMarkerName = null;
			markerCircleRadius = sxy * 2;
			buildMarkers();
			int selectedMarkerIndexTmp = -1;
			final int selectedMarkerIndex = selectedMarkerIndexTmp;
			
			
			// animated circle radius for the marker
			handler.post(new Runnable(){
		         @Override
		         public void run(){
		        	 if(markerfocus==selectedMarkerIndex && selectedMarkerIndex!=-1)
		        	 {
		        		 markerCircleRadius = (markerCircleRadius*3)/4;
					   	 invalidate();
							
						 if(markerCircleRadius > 20)
						 {
					   		 handler.postDelayed(this, 5);
						 }
						 else
						 {
					   		 targetX = Common.absoluteX(markerList[selectedMarkerIndex].getLoc().getLon(), zoom);
					   		 targetY = Common.absoluteY(markerList[selectedMarkerIndex].getLoc().getLat(), zoom);
					   		
					   		 targetLon = markerList[selectedMarkerIndex].getLoc().getLon();
					   		 targetLat = markerList[selectedMarkerIndex].getLoc().getLat();
					   		
							 moveToAnimation(false);
							 markerCircleRadius = 0;
							 invalidate();
						 }
		        	 }
		        	 else
		        	 {
		        		 markerCircleRadius = 0;
		        	 }
		         }
         	});
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	    return true;
	}
	
	/** Length of the vector (x, y) */
	private float spacing(float x, float y) {
		return FloatMath.sqrt(x * x + y * y);
	}
	
	private void reCalRotateAdjust()
	{
	}
	
	
	/**
	 * Rotation by the negative angle, the inverse of transformPointXByAngle. It turns
	 * screen-direction offsets into map directions: at 90 degrees (1, 0) becomes (0, -1).
	 */
	private double transformXByAngle(double x, double y, double angle)
	{
		x = (x * Math.cos(angle) + y * Math.sin(angle));
		
		return x;
	
	}
	
	private double transformYByAngle(double x, double y, double angle)
	{
		y = (y * Math.cos(angle) - x * Math.sin(angle));
		
		return y;
	}
	
	/**
	 * Rotation by the positive angle, matching canvas.rotate in mapLayer: at 90 degrees (1, 0)
	 * becomes (0, 1), which is clockwise on a y-down screen.
	 */
	private double transformPointXByAngle(double x, double y, double angle)
	{
		x = (x * Math.cos(angle) - y * Math.sin(angle));
		
		return x;
	
	}
	
	private double transformPointYByAngle(double x, double y, double angle)
	{
		y = (x * Math.sin(angle) + y * Math.cos(angle));
		return y;
	}

    /**
     * Glide after a fling: every 50 ms the centre moves by the offset, is clamped to the bounding
     * box and the offset is halved. Integer halving ends it: 300 takes 150, 75, 37, 18, 9, 4, 2, 1
     * and 0, and -3 goes to -1 and then 0.
     */
    public void startMapMoveAnimation(){
        handler.post(new Runnable(){
            public void run(){
                // A new touch clears the flag, which ends the chain on its next tick.
                if(startMapMoveAnimation){
                    if ((moveOffsetX==0) && (moveOffsetY==0)){
                        startMapMoveAnimation = false;
                        invalidate();
                    }else{
                        absolutex = (absolutex - moveOffsetX) ;
                        absolutey = (absolutey - moveOffsetY) ;

                        currentlat = Common.absoluteY2Lat(absolutey / Common.MAP_TILE_SIZE, zoom);
                        currentlon = Common.absoluteX2Lon(absolutex / Common.MAP_TILE_SIZE, zoom);

                        double xLefttop = Common.absoluteX(113.760269, zoom);
                        double yLefttop = Common.absoluteY(22.596262, zoom);
                        double xRightbottom = Common.absoluteX(114.471634, zoom);
                        double yRightbottom = Common.absoluteY(22.149252, zoom);

                        // keep the map centre inside the allowed area
                        if(currentlon>=114.471634){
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

                        moveOffsetX = (moveOffsetX / 2);  //halve the offset each step for a decelerating glide
                        moveOffsetY = (moveOffsetY / 2);

                        invalidate();
                        handler.postDelayed(this,50);
                    }
                }
            }
        });

    }

    /**
     * Moves the centre halfway to the target every 50 ms and snaps to the target degrees once
     * within 10 pixels on both axes. From 800 pixels away it passes 400, 200, 100, 50, 25, 12.5
     * and then snaps.
     */
    public void moveToAnimation(final boolean isMarker) {
        final int tmpMarkerFocus = markerfocus;
        final int duration = 50;
        handler.post(new Runnable() {
            public void run() {
                // Stops silently if the focused marker changed since the animation started.
                if(markerfocus != tmpMarkerFocus) return;

                // targetX/targetY must be at the current zoom, since they are averaged with the
                // current absolute centre.
                absolutex = (absolutex + targetX) / 2.0;  //move halfway to the target each step
                absolutey = (absolutey + targetY) / 2.0;
                currentlat = Common.absoluteY2Lat(absolutey / Common.MAP_TILE_SIZE, zoom);
                currentlon = Common.absoluteX2Lon(absolutex / Common.MAP_TILE_SIZE, zoom);
                if((Math.abs((absolutex - targetX)) < 10) && (Math.abs((absolutey - targetY)) < 10)){
                    absolutex = targetX;
                    absolutey = targetY;
                    currentlat = targetLat;
                    currentlon = targetLon;
                    moveToTargetStart = false;
                    if(moveToTargetStartCenterSelf){
                        alwaysCenterSelf = true;
                        moveToTargetStartCenterSelf = false;
                    }
                    invalidate();
                    if(isMarker)
                        invalidate();
                    startMapMoveAnimation = false;
                }else{
                    startMapMoveAnimation = true;
                    invalidate();
                    handler.postDelayed(this, duration);
                }
            }
        });
    }

    public void showMarkerDetailLayer(int index) { }

    /**
     * Zoom animation on a 50 ms tick. Zooming in adds 0.2 to zoomRatio until it reaches 2 (five
     * steps from 1), then raises zoom by one. Zooming out subtracts 0.1 until it reaches 0.5 (five
     * steps), then lowers zoom by one. Each level change resets the ratio to 1 and refreshes the
     * ruler and cached positions.
     */
    public void startZoomAnimation(){
        handler.post(new Runnable(){
            public void run(){
                if(zooming_in){
                    if(zoomRatio>=2){
                        zooming_in = false;
                        zoom += 1;
                        zoomRatio = 1;
                        findDistRadio();
                        calculateMarkerAbs();
                        calculateLineAbs();
                        buildMarkers();
                    }else{
                        // The ratio is rounded to two decimals before each step, so repeated
                        // addition lands on 2.0 and 0.5 as expected.
                        zoomRatio = Common.roundDecimals(zoomRatio,"#.##") + 0.2;
                    }
                    invalidate();
                    handler.postDelayed(this,50);
                }else if(zooming_out){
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

    /**
     * Starts the centre-circle and GPS-ring animation unless it is already running. The starting
     * radius is sx2 / 6, or sx2 / 3 in portrait. With sx2 540 in portrait and screenAdjust 3, the
     * radius of 180 shrinks 3 pixels every 30 ms, so one pulse lasts about 1.8 s.
     */
    public void startSelfAnimation(){
        if(!selfAnimationStarted){
            selfCircleRadiusLargest = sx2 / 6;
            if(Common.isPortrait) selfCircleRadiusLargest = sx2 / 3;
            selfCircleRadius = selfCircleRadiusLargest;

            handler.post(new Runnable(){
                public void run(){
                    if(!showingBaseMap) return;

                    // Zooming, pinching or a hidden map stops the animation. mapLayer calls this
                    // method again on every frame in the circle modes, so the animation restarts
                    // afterwards.
                    if(multiTouchZooming||zooming_in||zooming_out || !showingMapView){
                        selfAnimationStarted = false;
                        invalidate();
                    }else{
                        selfAnimationStarted = true;
                        int delItem1 = 0;
                        if(!showgpseffect && gpsRing1Alpha <= 0 && !showCenterCircleAnimation){
                            selfAnimationStarted = false;
                            invalidate();
                        }else{
                            // fade the GPS rings in or out
                            if(showgpseffect){
                                // The ring alpha steps 5 per tick toward 150 while showgpseffect
                                // is set, and back toward 0 otherwise.
                                if (gpsRing1Alpha < 150) delItem1 = 5;
                            }else{
                                if(gpsRing1Alpha > 0) delItem1 = -5;
                            }
                            gpsRing1Alpha = (gpsRing1Alpha + delItem1);
                            gpsRing2Alpha = (gpsRing2Alpha + delItem1);
                            // rotate the two rings in opposite directions
                            gpsRing1Angle = (gpsRing1Angle + 3.0F);
                            if (gpsRing1Angle>360) gpsRing1Angle = (gpsRing1Angle - 360.0F);
                            gpsRing2Angle = (gpsRing2Angle - 3.0F);
                            if (gpsRing2Angle<0) gpsRing2Angle += 360.0F;
                            if(showCenterCircleAnimation){
                                double delItem2 = (1.0F * Common.screenAdjust);
                                selfCircleRadius = (float) (selfCircleRadius - delItem2);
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

    /**
     * Recycles every cached tile bitmap and frees its slot, so the next frames reload tiles from
     * storage or the network.
     */
    public void clearcache() {
        if(imageset!=null){
            for(int i=0; i<imageset.length; i++){
                if(imageset[i]!=null){
                    imageset[i].recycle();
                    imageset[i] = null;
                    imagemark[0][i] = 0;
                }
            }
        }
    }

    /**
     * mapLayer uses the result as the pixel distance that tiles must cover in one direction.
     */
    public double requestedNumTile(double p1,double d1,double d2){
        double  alph,temp;
        temp = Math.toDegrees(Math.cos(p1/d1));
        alph = Math.cos(Math.toRadians(temp - d2)) * d1;
        return  alph;
    }

    /**
     * Centres on a fixed point at zoom 10, then refreshes the ruler, cached positions and markers
     * for that level.
     */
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
     * The arguments are (lat, lon) pairs, since y is passed to absoluteX. Picks the highest level
     * where the pixel distance between the points is below sy - headerTextStartY: with distances
     * 300, 600 and 1200 at zooms 10, 11 and 12 and a limit of 1000, the result is 11.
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

    /**
     * Computes a bounding box over the stops, up to the first null, and the origin and destination
     * when both are set. It picks a zoom, then animates the centre to the middle of the box.
     */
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
        // Stops at the first level where the box no longer fits within the width or height less a
        // 100 × screenAdjust margin, and uses the level before it. If every level below MAXZOOM
        // fits, the loop ends at MAXZOOM - 1.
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
        // The centre pixels are recomputed at the new zoom before moveToAnimation averages them
        // with targetX/targetY at that same zoom.
        absolutex = Common.absoluteX(currentlon, zoom);
        absolutey = Common.absoluteY(currentlat, zoom);
        targetLat = (maxLat + minLat)/2;
        targetLon = (maxLon + minLon)/2;
        targetX = Common.absoluteX(targetLon, zoom);
        targetY = Common.absoluteY(targetLat, zoom);

        moveToAnimation(false);
        buildMarkers();
    }

    /**
     * Same box and zoom search as fitRouteLine, over the given stops up to the first null, with a
     * 90 × screenAdjust margin. It jumps straight to the box centre instead of animating.
     */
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

        setMapCenter((maxLat + minLat)/2, (maxLon + minLon)/2);
        buildMarkers();
    }

    /**
     * Draws MapLine points as one polyline. Segments longer than 1000 pixels are drawn as equal
     * pieces, and nearby segments are grouped into a path that is flushed when a segment leaves
     * the padded screen box or the grouped travel exceeds the diagonal. tileNeeded has the same
     * side order as in mapLayer, padded by 100 pixels.
     */
    public void drawLines(Canvas c, int viewType, double[] tileNeeded, float lineWidth, float minLineWidth, MapLine lines[]){
        int routeLineDX = 0;
        int routeLineDY = 0;
        Paint paint = new Paint();
        // With lineWidth 1.5 at zoom 14 the width is 9, raised to minLineWidth if smaller and then
        // multiplied by screenAdjust.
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

        int screenXBoundayStart = (int) (sx2 - tileNeeded[1] - 100);
        int screenYBoundayStart = (int) (sy2 - tileNeeded[2] - 100);
        int screenXBoundayEnd = (int) (sx2 + tileNeeded[3] + 100);
        int screenYBoundayEnd = (int) (sy2 + tileNeeded[0] + 100);

        Path tmpPath = new Path();

        numOfPoints = lines.length;
        double maxDist = 0;

        for(int i = 0; i < numOfPoints; i++){
            // The colour is set per point, so a flushed path takes the colour of the point at
            // which it is drawn.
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
            // A 2500-pixel segment is split into ceil(2.5) = 3 pieces of about 833 pixels each.
            if(tmpDist>(1000*1)){
                numSegment = (int) Math.ceil(tmpDist/(1000*1));
                xSeg = xDiff/numSegment;
                ySeg = yDiff/numSegment;
            }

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

            // The first point (previous position still 0) and split segments skip the grouping
            // logic.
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

                // Once the grouped travel on either axis exceeds the diagonal, the path is flushed
                // even when the segment is on screen.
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

        if(pathCounter>0){
            tmpPath.close();
            c.drawPath(tmpPath, paint);
        }
    }
	
	/**
	 * Distance from a point to a segment, with X as longitude and Y as latitude. It returns -1
	 * when the last turn is unset (-1), 0 when the point lies on the segment, the nearer end's
	 * distance when either end angle exceeds 90 degrees, and the triangle height otherwise.
	 */
	public double findPointLineDist(final double newX,final double newY, final double currentTurnX, final double currentTurnY,final double lastTurnX,final double lastTurnY)
	{
		double ac,bc;
		double ab,dist=-1;
		int nearestPointMode=-1; // 0=nearest to current turn, 1=nearest to last turn, 2=perpendicular to segment, 3=on segment
		
		if(lastTurnY==-1 || lastTurnX==-1)
		{
			//do nothing
		}
		else
		{
			ab = Common.LonLatDistance(currentTurnY-Common.adjlat(), currentTurnX-Common.adjlon(),lastTurnY-Common.adjlat(),lastTurnX-Common.adjlon());
			ac = Common.LonLatDistance(currentTurnY-Common.adjlat(), currentTurnX-Common.adjlon(),newX-Common.adjlon(),newY-Common.adjlat());
			bc = Common.LonLatDistance(lastTurnY-Common.adjlat(), lastTurnX-Common.adjlon(),newY-Common.adjlat(),newX-Common.adjlon());
			
			Double[]angles=get_angles_from_sides(ab,bc,ac);
			if(ac+bc==ab)
			{
				nearestPointMode=3;
				dist=0;
			}
			else if(!(angles[0]<=90 && angles[1]<=90))
			{
				if(ac>bc)
				{
					nearestPointMode=1;
					dist=bc;
				}
				else
				{
					nearestPointMode=0;
					dist=ac;
				}
			}
			else
			{
				nearestPointMode=2;
				dist = get_height_from_base_triangle(ab, ac, bc);
			}
		}
		Log.e(TAG,"dist = "+ dist);
		Log.e(TAG,"nearestPointMode = "+ nearestPointMode);
		
		return dist;
	}
	
	/**
	 * Inverse of the drawing transform: subtracts the drawn centre and selfOffsetY, rotates back
	 * by the negative angle when routeMode rotates the map, divides by zoomRatio and adds the
	 * absolute centre. For modes other than 0 and 1 it returns (0, 0).
	 */
	public double[] screenPosToAbs(final int x, final int y) { // screen position to absolute map coordinates
		double tempX=0,tempY=0;
		float tempScreenX,tempScreenY;
		double tmpDegree;
		if(mode==0)
		{
			tempX=((x-sx2)/zoomRatio)+absolutex;
			tempY=((y-sy2-selfOffsetY)/zoomRatio)+absolutey;
		}
		else if(mode==1)
		{
			if(routeMode==1)
			{
				tempX=((x-sx2)/zoomRatio)+absolutex;
				tempY=((y-sy2-selfOffsetY)/zoomRatio)+absolutey;
			}
			else
			{
				// using trigonometry solve rotation problem
				tmpDegree=rotateAngle;
				if(routeMode==3)
					tmpDegree=compassRotateAngle;
					
				tempScreenX = (float) transformPointXByAngle(x-sx2, y-sy2-selfOffsetY, Math.toRadians(-tmpDegree));
				tempScreenY = (float) transformPointYByAngle(x-sx2, y-sy2-selfOffsetY, Math.toRadians(-tmpDegree));			
				tempX=(tempScreenX/zoomRatio)+absolutex;
				tempY=(tempScreenY/zoomRatio)+absolutey;
			}
		}
		return new double[]{tempX,tempY};
	}

	/**
	 * Builds the tile key once from a fixed seed with a seeded SecureRandom and a 256-bit AES
	 * KeyGenerator, then caches it. A failure leaves it null, so the next call tries again.
	 */
	private byte[] getImageKey() {
		if (imageKey == null) {
			try {
				byte [] keyStart = "IMAGE_KEY_SEED_PLACEHOLDER".getBytes();
				KeyGenerator kgen;
				kgen = KeyGenerator.getInstance("AES");
				SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
				sr.setSeed(keyStart);
				kgen.init(256, sr);
				SecretKey skey = kgen.generateKey();
				imageKey = skey.getEncoded();
			} catch (Exception e) {
				// ignore
			}
		}
		return imageKey;
	}


	// Set/Get Functions
	public void setZoomLevel(int z) {
		dozoomingByLevel(z);
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * Adds the Common.adjlat/adjlon offsets; getMapCenter subtracts them, so a round trip returns
	 * the same point.
	 */
	public void setMapCenter(Location loc) {
		currentlat = loc.getLat() + Common.adjlat();
		currentlon = loc.getLon() + Common.adjlon();
		invalidate();
	}

	public Location getMapCenter() {
		return new Location(currentlat - Common.adjlat(), currentlon - Common.adjlon());
	}
	
	private void zoomin() {
		dozoomin();
	}

	private void zoomout() {
		dozoomout();
	}

	/**
	 * Copies the last fix as is, without the adjustment offsets and without requesting a redraw;
	 * with no fix yet the centre becomes (-1, -1).
	 */
	public void toCenterSelf()
			{
		currentlat = gpslat;
		currentlon = gpslon;
	}
	/**
	 * Refreshes each marker's absolute pixels for the current zoom, so hit-tests and drawing agree
	 * after a level change.
	 */
	private void calculateMarkerAbs()
	{
		for (int i = 0; i < markercnt;i++)
		{
			markerList[i].setAbsX(Common.absoluteX(markerList[i].getLoc().getLon(),zoom));
			markerList[i].setAbsY(Common.absoluteY(markerList[i].getLoc().getLat(),zoom));
		}
	}
	
	/**
	 * Sorts a copy of the markers north first with repeated passes until none swaps, then replaces
	 * markerList with the sorted copy.
	 */
	private void sortMarker()
	{
		Marker [] markerListClone=markerList.clone();
		boolean moved=true;
		if(markerList!=null || markercnt>0)
		{
			while(moved)
			{
				moved = false;
				for(int i=0;i<markercnt-1; i++)
				{
					if(markerListClone[i].getLoc().getLat()<markerListClone[i+1].getLoc().getLat())
					{
						moved=true;
						Marker tempMarker=markerListClone[i+1];
						markerListClone[i+1]=markerListClone[i];
						markerListClone[i]=tempMarker;
					}
				}
			}
		}
		markerList=markerListClone;	
	}
	
	/**
	 * Recomputes every line point's absolute pixels at the current zoom; mapLayer's split
	 * thresholds rely on these values.
	 */
	private void calculateLineAbs()
	{
		for (int i = 0; i < lineCnt; i++)
		{
			for (int j = 0; j < lineList.get(i).length; j++)
			{
				lineList.get(i)[j].setAbsX(Common.absoluteX(lineList.get(i)[j].getLoc().getLon(),zoom));
				lineList.get(i)[j].setAbsY(Common.absoluteY(lineList.get(i)[j].getLoc().getLat(),zoom));
			}
		}
	}

	/**
	 * Clears any existing lines first, so after each call exactly one line is shown, in the given
	 * colour.
	 */
	public void addLine(Location[] locList,int color,int width) {
		clearLine();
		Log.e(TAG,"in addLine *************");
		int lineItemCnt = locList.length;
		LineItem[] lineItemList = new LineItem[lineItemCnt];
		for (int i = 0; i < lineItemCnt;i++)
		{
			lineItemList[i] = new LineItem(locList[i],Common.absoluteX(locList[i].getLon(),zoom),
									Common.absoluteY(locList[i].getLat(),zoom));
		}
		lineList.add(lineItemList);
		lineColorList.add(color);
		lineCnt=lineList.size();
		calculateLineAbs();
		invalidate();
	}
	
	/**
	 * Empties both parallel lists together, so their indexes stay aligned.
	 */
	public void clearLine() {
		lineColorList.clear();
		lineList.clear();
		lineCnt = 0;
		invalidate();
	}
	
	/**
	 * Source list that buildMarkers reads. It must hold at least as many entries as the drawn
	 * marker count.
	 */
	public void setMarkerListOri(Marker[] list)
	{
		markerListOri=list;
	}

	/**
	 * findDistRadio runs before buildMarkers so the scaled images exist when the offsets are
	 * multiplied by their sizes.
	 */
	public void setMarkerList(Marker[] list) {
		markerList = list;
		markercnt = list.length;
		findDistRadio();
		buildMarkers();
		tmarkerfocus = -1;
		invalidate();
	}

	/**
	 * The count is cleared before the entries are nulled, so loops bounded by markercnt stop
	 * reading them at once.
	 */
	public void clearMarker() {
		int tempCount = markercnt;
		markercnt = 0;
		tmarkerfocus = -1;
		invalidate();
		invalidate();
		for (int i = 0; i < tempCount; i++) {
			markerList[i] = null;
		}
	}

	/**
	 * Takes the latitude extremes from the first and last entries, which assumes the north-first
	 * order from buildMarkers or sortMarker. It scans all entries for longitude, then searches
	 * from MAXZOOM downward for the first level where the box plus a 45 x 65 pixel margin fits the
	 * view, falling back to MINZOOM.
	 */
	public void showAllMarkerOnMap() {
		if (markerList != null && markercnt!=0) {
			double maxlat=markerList[0].getLoc().getLat();
			double minlat=markerList[markercnt-1].getLoc().getLat();
			double maxlon=markerList[0].getLoc().getLon();
			double minlon=markerList[0].getLoc().getLon();
			double maxAbsX,maxAbsY,minAbsX,minAbsY;
			double difx,dify;
			double centerLon,centerLat;
			
			for (int i=0;i<markercnt;i++)
				if (maxlon < markerList[i].getLoc().getLon())
					maxlon = markerList[i].getLoc().getLon();
			
			for (int i=0;i<markercnt;i++)
				if (minlon > markerList[i].getLoc().getLon())
					minlon = markerList[i].getLoc().getLon();
			
			centerLon = (maxlon + minlon)/2;
			centerLat = (maxlat + minlat)/2;
			
			int correctZoomLevel = MINZOOM;
			for (int i = MAXZOOM; i >= MINZOOM; i--) {
				maxAbsX = Common.absoluteX(maxlon, i);
				maxAbsY = Common.absoluteY(maxlat, i);
				minAbsX = Common.absoluteX(minlon, i);
				minAbsY = Common.absoluteY(minlat, i);
				difx = maxAbsX - minAbsX + 45;
				dify = minAbsY - maxAbsY + 65;
				if (difx >= this.getWidth() || dify >= this.getHeight()) {
					// not in this level
				} else {
					correctZoomLevel = i;
					break;
				}
			}

			setMapCenter(new Location(centerLat, centerLon));
			setZoomLevel(correctZoomLevel);
			calculateMarkerAbs();
			calculateLineAbs();
		} else
			Log.e(TAG, "Marker list is empty");
	}


	/**
	 * The redraw is posted to the handler, so it runs on the handler's thread even when the caller
	 * is on another thread.
	 */
	public void enableSelfIcon(boolean v) {
		showSelfIcon = v;
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	public void enableGpsIcon(boolean v) {
		showGpsIcon = v;
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}


	/**
	 * Reads the allowed-providers setting. A null value does nothing but redraw, and an empty
	 * value shows a dialog offering the location settings. Otherwise it registers GPS and network
	 * listeners where they are not yet registered and toasts when "gps" is missing from the list.
	 */
	public void turnOnGps() {
		String provider = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		if (provider != null) {
			if (provider.trim().length() > 0) {
				if (locationManagerGPS == null || locationListenerGPS == null) {
					if (locationManagerGPS != null && locationListenerGPS != null) {
						locationManagerGPS.removeUpdates(locationListenerGPS);
					}
					if (locationListenerGPS != null)
						locationListenerGPS = null;
					gpsValid = false;
					realGPS();
				}

				if (locationManagerAGPS == null || locationListenerAGPS == null) {
					if (locationManagerAGPS != null && locationListenerAGPS != null) {
						locationManagerAGPS.removeUpdates(locationListenerAGPS);
					}
					if (locationListenerAGPS != null)
						locationListenerAGPS = null;
					agpsValid = false;
					aGPS();
				}

				gpson = true;

				if (provider.toLowerCase().indexOf("gps") == -1) {
					Toast.makeText(context.getApplicationContext(), "No Hardware GPS",
							Toast.LENGTH_LONG).show();
				}

			} else {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

				alertbox.setMessage("Location service disabled. Would you like to enable it now?");
				alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}
				});

				alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}

				});

				alertbox.show();

			}
		}
		invalidate();
	}

	/**
	 * Unregisters both providers and drops their managers and listeners, so the next turnOnGps
	 * builds fresh ones.
	 */
	public void turnOffGps() {
		gpson = false;
		validGPS = false;

		if (locationManagerGPS != null && locationListenerGPS != null) {
			locationManagerGPS.removeUpdates(locationListenerGPS);
			if (statusListenerGPS != null)
				locationManagerGPS.removeGpsStatusListener(statusListenerGPS);
			locationManagerGPS = null;
			locationListenerGPS = null;
			statusListenerGPS = null;
		}

		if (locationManagerAGPS != null && locationListenerAGPS != null) {
			locationManagerAGPS.removeUpdates(locationListenerAGPS);
			locationManagerAGPS = null;
			locationListenerAGPS = null;
		}
		invalidate();
	}

	/**
	 * Registers with the GPS provider for updates every 1000 ms or 5 m. A status listener marks
	 * the fix invalid when no satellite is used in it, and the location listener passes fixes
	 * accepted by isBetterLocation to gpsAction.
	 */
	public void realGPS() {
		if (locationManagerGPS == null)
			locationManagerGPS = (LocationManager) context.getSystemService(
					Context.LOCATION_SERVICE);
		if (statusListenerGPS == null) {
			statusListenerGPS = new GpsStatus.Listener() {
				public void onGpsStatusChanged(int event) {
					if (locationManagerGPS != null) {
						hardwareGpsStatusGPS = locationManagerGPS.getGpsStatus(null);
						switch (event) {
						case GpsStatus.GPS_EVENT_FIRST_FIX:
							hardwareGpsStatusGPS.getTimeToFirstFix();
							break;
						case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
							int cnt = 0;
							GpsStatus status1 = locationManagerGPS.getGpsStatus(null);
							Iterable<GpsSatellite> sats = status1.getSatellites();
							Iterator<GpsSatellite> satellites = sats.iterator();
							while (satellites.hasNext()) {
								GpsSatellite gpsSatellite = (GpsSatellite) satellites.next();
								if (gpsSatellite.usedInFix()) {
									cnt++;
								}
							}
							// no satellite used in the fix: position is no longer valid
							if (cnt == 0) {
								validGPS = false;
								handler.post(new Runnable() {
									@Override
									public void run() {
										invalidate();
									}
								});
							}
							break;
						}
					}
				}
			};
			locationManagerGPS.addGpsStatusListener(statusListenerGPS);
		}

		if (locationListenerGPS == null) {
			locationListenerGPS = new LocationListener() {
				public void onLocationChanged(android.location.Location location) {
					gpsLocation = location;
					if (isBetterLocation(gpsLocation, currentLocation)) {
						gpsStatus = "AVAILABLE";
						gpsValid = true;
						validGPS = true;
						gpsLocationLastTime = System.currentTimeMillis();
						allGpsLocationLastTime = System.currentTimeMillis();
						gpsAction(location);
					}
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
					if (status == LocationProvider.OUT_OF_SERVICE) {
						gpsStatus = "OUT_OF_SERVICE";
					} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
						gpsStatus = "TEMPORARILY_UNAVAILABLE";
					} else if (status == LocationProvider.AVAILABLE) {
						gpsStatus = "AVAILABLE";
						validGPS = true;
						handler.post(new Runnable() {
							@Override
							public void run() {
								invalidate();
							}
						});
					}
					// 0, 1 and 2 are the values of the three LocationProvider constants tested
					// just above.
					if (status == 0 || status == 1) {
						gpsValid = false;
						if (!gpsValid && !agpsValid)
							validGPS = false;
					} else if (status == 2) {
						gpsValid = true;
						validGPS = true;
					}
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
					gpsValid = false;
					if (!gpsValid && !agpsValid)
						validGPS = false;
				}

			};
		}
		locationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5,
				locationListenerGPS);
	}

	/**
	 * Registers the network provider only if it is enabled. Its fixes reach gpsAction only while
	 * gpsValid is false, so hardware GPS fixes take precedence once valid.
	 */
	public void aGPS() {
		if (locationManagerAGPS == null)
			locationManagerAGPS = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		if (locationManagerAGPS.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			if (locationListenerAGPS == null) {
				locationListenerAGPS = new LocationListener() {
					public void onLocationChanged(android.location.Location location) {
						agpsLocation = location;
						// First holds the fix's own time; it is replaced by the wall-clock time
						// only if the fix is accepted.
						agpsLocationLastTime = agpsLocation.getTime();
						if (isBetterLocation(agpsLocation, currentLocation) && !gpsValid) {
							agpsLocationLastTime = System.currentTimeMillis();
							allGpsLocationLastTime = System.currentTimeMillis();
							gpsAction(location);
						}
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
						if (status == LocationProvider.OUT_OF_SERVICE) {
							agpsStatus = "OUT_OF_SERVICE";
						} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
							agpsStatus = "TEMPORARILY_UNAVAILABLE";
						} else if (status == LocationProvider.AVAILABLE) {
							agpsStatus = "AVAILABLE";
						}
						if (status == 0 || status == 1) {
							agpsValid = false;
							if (!gpsValid && !agpsValid)
								validGPS = false;
						} else if (status == 2) {
							agpsValid = true;
							validGPS = true;
						}
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
						agpsValid = false;
						if (!gpsValid && !agpsValid)
							validGPS = false;
					}
				};
			}

			// A failure to register is swallowed, so network fixes simply never arrive.
			try {
				// Register the listener with the Location Manager to receive
				// location updates
				locationManagerAGPS.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 5, locationListenerAGPS);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Applies an accepted fix: stores position, accuracy, provider and time, performs the one-time
	 * centring if requested, makes the fix the new comparison base and posts a redraw. A null
	 * location only clears validGPS.
	 */
	private void gpsAction(android.location.Location location) {
 
		if (location!=null)
		{
			Log.e("GpsService", "*************** in gpsAction()");
			gpsFixed = true;
			gpsProvider = location.getProvider();
			gpslat = location.getLatitude();
			gpslon = location.getLongitude();
			gpsAccuracy = location.getAccuracy();
			gpsTime = location.getTime();
			selfOnScreen = true;
			if (getLocOnce)
			{
				getLocOnce = false;
				turnOffGps();
				setMapCenter(new Location(gpslat,gpslon));
			}
		
			currentLocation = location;
			currentLocationTime = System.currentTimeMillis();
				handler.post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
		}
		else
			validGPS = false;
	}
	public Location getGpsLoc() {
		return new Location(gpslat, gpslon);
	}

	/**
	 * Returns 0 when GPS is on with a valid fix, 1 while it is on but still looking, and 2 when it
	 * is off.
	 */
	public int getGpsStatus() {
		if (gpson)
			if (validGPS)
				return 0;
			else
				return 1; // looking
		else
			return 2;
	} // these map tiles are being downloaded.

    /**
     * A null old fix and a fix from the same provider always pass. Otherwise a fix more than two
     * minutes newer passes and one more than two minutes older fails; within that window a more
     * accurate fix passes, as does a newer one that is not less accurate. The accuracy difference
     * is cut to int, so 10.4 against 10.0 counts as equal.
     */
    protected boolean isBetterLocation(android.location.Location loc, android.location.Location oldLoc) {

        if(oldLoc == null)
            return true;

        if(isSameProvider(loc.getProvider(), oldLoc.getProvider()))
            return true;

        long timeDiff = loc.getTime() - oldLoc.getTime();

        boolean isSignificantlyNewer = timeDiff > 1000 * 60 * 2;
        boolean isSignificantlyOlder = timeDiff < -1000 * 60 * 2;
        boolean isNewer = timeDiff > 0;

        if(isSignificantlyNewer){
            return true;
        } else if(isSignificantlyOlder){
            return false;
        }

        int accuracyDiff = (int) (loc.getAccuracy() - oldLoc.getAccuracy());
        boolean isLessAccurate = accuracyDiff > 0;
        boolean isMoreAccurate = accuracyDiff < 0;

        if(isMoreAccurate){
            return true;
        } else if(isNewer && !isLessAccurate){
            return true;
        }

        return false;
    }

    /**
     * Two null providers count as the same; otherwise plain string equality decides.
     */
    private boolean isSameProvider(String provider, String oldLocProvider) {

        if(provider == null){
            return oldLocProvider == null;
        }
        return provider.equals(oldLocProvider);
    }

    /**
     * Must be called before init, whose findDistRadio call scales these images.
     */
    public void setMarkerImages(Bitmap[] markerImages){

        this.markerImages = markerImages;
    }

    public Bitmap[] getMarkerImages(){

        return markerImages;
    }

    /**
     * Changes the language part of later tile paths and URLs. Bitmaps already cached in imageset
     * stay until their slots are reused or clearcache runs.
     */
    public void setMapLang(String lang){

        Common.lang = lang;
    }

    /**
     * Background download task. For "maptile_sd" it fetches the tile, encrypts it with getImageKey
     * and writes it to the storage path from the packed parameters. If the server has no tile, it
     * stores an encrypted sea image instead, so gettile finds a file there from then on.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        String method;
        boolean showErrMsg;
        String link = "";
        String params;

        public DownloadFileAsync(String method, boolean showErrMsg, String params){

            this.method = method;
            this.showErrMsg = showErrMsg;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {

            // Kept so onPostExecute can remove this URL from the in-flight list.
            link = aurl[0];
            String result = "success";

            if(method.equals("maptile")){ // download a map tile

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream is = null;

                try {

                    URL url = new URL(aurl[0]);
                    is = url.openStream();

                    byte[] byteChunk = new byte[4096];
                    int n;

                    while ((n = is.read(byteChunk)) > 0) {

                        baos.write(byteChunk, 0, n);
                    }

                } catch (IOException e) {

                    Log.e(TAG, e.toString());
                    result = "fail";

                } finally {

                    if (baos != null) {

                        try {

                            baos.close();

                        } catch (Exception e) {	}
                    }

                    if(is != null){

                        try{

                            is.close();

                        }catch (Exception e) {	}
                    }
                }

            }else if(method.equals("maptile_sd")){

                // The parameters arrive as x#y#z#path; only index 3, the storage path, is used.
                String[] parseParam = params.split("#");

                URL url = null;

                try {

                    url = new URL(aurl[0]);
                }
                catch (MalformedURLException e) { }

                try {

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setRequestProperty ( "User-Agent", "Chrome" );
                    connection.connect();
                    InputStream is = connection.getInputStream();

                    BufferedOutputStream bos = null;

                    try{

                        File file2 = new File(Common.FOLDER_PATH + parseParam[3]);
                        byte[] bytes = null;
                        // The file exists, empty, while its data downloads. gettile does not
                        // decode it because the URL is still in the in-flight list.
                        file2.createNewFile();
                        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                        int limit = 1024;
                        byte buffer[] = new byte[limit];
                        int read;

                        while ((read = is.read(buffer )) != -1) {
                            ostream.write(buffer, 0, read);
                        }

                        bytes = ostream.toByteArray();

                        // Encrypted with the same key gettile uses to decrypt.
                        bytes = Common.encryptFile(getImageKey(), bytes);

                        bos = new BufferedOutputStream(new FileOutputStream(file2));
                        bos.write(bytes);
                        bos.flush();
                        bos.close();

                    } catch (OutOfMemoryError e2) {

                        Log.e(TAG, e2.toString());
                        System.gc();
                        result = "fail";

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        result = "fail";
                    }
                    finally{

                        if(bos != null){

                            try{

                                bos.close();

                            }catch(Exception e){	}
                        }

                        if(is != null){

                            try{

                                is.close();

                            }catch(Exception e){	}
                        }
                        connection.disconnect();
                    }

                } catch (OutOfMemoryError e2) {

                    Log.e(TAG, e2.toString());
                    System.gc();
                    result = "fail";

                } catch (FileNotFoundException e) {

                    // the tile is missing on the server, store a sea tile instead
                    try{

                        File file = new File(Common.FOLDER_PATH + parseParam[3]);

                        file.createNewFile();

                        Bitmap bm = Common.getBitmapFromAsset("sea_" + Common.MAP_TILE_SIZE + ".png", context);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] bytes = stream.toByteArray();

                        bytes = Common.encryptFile(getImageKey(), bytes);

                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        bos.write(bytes);
                        bos.flush();
                        bos.close();

                    } catch (Exception e2) {
                        Log.e(TAG, e.toString());
                    }

                } catch (Exception e) {

                    Log.e(TAG, e.toString());
                }

                try {

                    File tmpFile = new File(Common.FOLDER_PATH + parseParam[3]);

                    // A file left empty by a failed download is deleted, so a later gettile sees
                    // no file and can start a new download.
                    if(tmpFile.length() == 0){

                        tmpFile.delete();
                    }

                }catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String unused) {

            // Runs on the UI thread after the download ends. Removing the URL lets gettile read
            // the new file, and the redraw gives it the chance to do so.
            if(method.equals("maptile") || method.equals("maptile_sd")){

                missingMapTileDownloadingList.remove(link);
                invalidate();
            }
        }
    }
}
