/*
 * Runs the elderly-mode interface as one activity that shows a single content view at a time.
 * setMainContent swaps a view into mainContentContainer and pushes its name on formBackStack, and
 * viewBack finds the current view by identity and returns to the view named in that view's own
 * back field. Server replies fetched through HttpAsync3 are split on delimiter strings into
 * RouteInfo, Stop, Marker and Cctv arrays held in public fields, and mapMode decides which detail
 * view then shows them. Broadcasts from MyService arrive through EtServiceReceiver, which is
 * registered in onResume and unregistered in onPause; speech, tram ETA text and a timed full-page
 * advert are also driven from here.
 */
package com.galbefen.elderly;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.Common;
import com.galbefen.HttpAsync3;
import com.galbefen.Main;
import com.galbefen.MyService;
import com.galbefen.R;
import com.galbefen.ShowDialog;
import com.galbefen.dao.Cctv;
import com.galbefen.dao.RouteInfo;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.elderly.ui.BookmarkListView;
import com.galbefen.elderly.ui.BookmarkMainView;
import com.galbefen.elderly.ui.CctvListView;
import com.galbefen.elderly.ui.EtaTramDetailView;
import com.galbefen.elderly.ui.FullMapView;
import com.galbefen.elderly.ui.KeywordSearchView;
import com.galbefen.elderly.ui.MainMenuView;
import com.galbefen.elderly.ui.MyWebView;
import com.galbefen.elderly.ui.PtBusView;
import com.galbefen.elderly.ui.PtFerryView;
import com.galbefen.elderly.ui.PtLrtView;
import com.galbefen.elderly.ui.PtMtrView;
import com.galbefen.elderly.ui.PtRmbView;
import com.galbefen.elderly.ui.PtRoutelistView;
import com.galbefen.elderly.ui.PtTaxiView;
import com.galbefen.elderly.ui.PublicTransportView;
import com.galbefen.elderly.ui.RouteDetailInfoView;
import com.galbefen.elderly.ui.RouteDetailView;
import com.galbefen.elderly.ui.RouteSearchResultView;
import com.galbefen.elderly.ui.RouteSearchView;
import com.galbefen.elderly.ui.RoutesearchCategoryView;
import com.galbefen.elderly.ui.SettingView;
import com.galbefen.elderly.ui.SimpleListView;
import com.galbefen.elderly.ui.SimpleTextView;
import com.galbefen.elderly.ui.OblaLioView;
import com.galbefen.listadapter.E_EtaTramDetailListAdapter;
import com.galbefen.map.Stop;
import com.td.mapwityou_map.Location;
import com.td.mapwityou_map.MapListenerMarkerOnClick;
import com.td.mapwityou_map.Marker;
import com.td.mapwityou_map.MwyMapView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Most state is public and is written here from parsed server replies; the view objects are all
 * constructed with this activity as their argument, and viewBack reads their fromView, backMode,
 * backView and showing flags to decide where the back key leads.
 */
public class MainActivity extends Activity {
	private static final String			TAG						= MainActivity.class.getSimpleName();

	/**
	 * Created in onCreate on the main thread; used to post the delayed advert, the advert
	 * countdown ticks, map recentring after a GPS fix, the map cache clear and the hiding of the
	 * speech stop bar.
	 */
	public Handler						handler;

	/**
	 * Set to false on every onResume and to true in onDestroy, so it tells whether teardown of
	 * this activity has started.
	 */
	public boolean						destroying				= false;

	/**
	 * Raw stack of view names: setMainContent pushes any non-empty name and each backward step in
	 * viewBack pops one. viewBack only logs these entries; the view it returns to comes from the
	 * current view's own fields, not from the stack.
	 */
	public Stack						formBackStack;
	public ShowDialog					showDialog;

	/**
	 * Set only by setMainContent; viewBack compares it by reference with each view's getView() to
	 * work out which screen is showing.
	 */
	public View							currentView				= null;

	public FrameLayout					mainContainer;
	public LinearLayout					mainContentContainer;

	public FrameLayout					mainContainerStopContainer;
	public TextView						mainContainerStopTv;
	public Button						mainContainerStopBtn;

	public FrameLayout					mainContainerAdContainer;
	/**
	 * True while the full-page advert overlay is visible; viewBack checks it only after no content
	 * view matched, so back closes the advert before it would offer to exit.
	 */
	public boolean						mainContainerAdOn				= false;
	public ImageView					mainContainerAdFullPageImg;
	public ImageView					mainContainerAdFullPageClose;
	public TextView						mainContainerAdFullPageCounter;

	public FullMapView					fullMapView;
	public boolean						fullMapViewLegendOpened			= false;

	public MainMenuView					mainMenuView;
	public RouteSearchView				routeSearchView;
	public RouteSearchResultView		routeSearchResultView;
	public KeywordSearchView			keywordSearchView;
	public RoutesearchCategoryView		routesearchCategoryView;
	public RouteDetailView				routeDetailView;
	public EtaTramDetailView			etaTramDetailView;
	public OblaLioView				oblaLioView;
	public MyWebView					myWebView;
	public PublicTransportView			publicTransportView;
	public PtLrtView					ptLrtView;
	public PtMtrView					ptMtrView;
	public PtTaxiView					ptTaxiView;
	public PtBusView					ptBusView;
	public PtRmbView					ptRmbView;
	public PtFerryView					ptFerryView;
	public PtRoutelistView				ptRoutelistView;
	public RouteDetailInfoView			routeDetailInfoView;
	public CctvListView					cctvListView;
	public SimpleTextView				simpleTextView;
	public SimpleListView				simpleListView;
	public SettingView					settingView;
	public BookmarkListView				bookmarkListView;
	public BookmarkMainView				bookmarkMainView;

	/**
	 * Found inside the inflated e_mapview layout in onCreate; that layout is not attached to the
	 * window here, and this map receives the markers built in parseRouteSearchResultDetail.
	 */
	public MwyMapView					mapView;
	/**
	 * Rebuilt in replaceImgColor from the mapicon resource with its green pixels recoloured to the
	 * current theme colour.
	 */
	public Bitmap						mapIcon;

	public LinearLayout					mapViewContainer;

	public LinearLayout					mapViewTopBorder;

	public Button						mapViewLegendBtn;
	public TextView						mapViewLegendTv;
	public ImageView					mapViewLegendIv;

	public Button						mapViewStreetviewBtn;
	public TextView						mapViewStreetviewTv;
	public ImageView					mapViewStreetviewIv;
	
	private TextToSpeech				myTTS;

	/**
	 * Origin and destination of the current search; -1 means not set. parseRouteSearchResultDetail
	 * only draws origin and destination markers when oLon is neither 0 nor -1.
	 */
	public int							odMode					= 0;

	public double						oLat					= -1;
	public double						oLon					= -1;
	public double						dLat					= -1;
	public double						dLon					= -1;
	public double						oLatOld					= -1;
	public double						oLonOld					= -1;
	public double						dLatOld					= -1;
	public double						dLonOld					= -1;
	public String						oName					= "";
	public String						dName					= "";
	public String						oNameOld				= "";
	public String						dNameOld				= "";
	public String						oRegion					= "";
	public String						dRegion					= "";

	/**
	 * The result whose detail is being shown; parseRouteSearchResultDetail writes each leg's first
	 * and last stop names, coordinates and stop sequences back into its items.
	 */
	public RouteSearchResult			routeSearchResultSelected;
	/**
	 * Stops per leg: [i][j] is stop j of leg i, as adjusted by Common.adjlat and Common.adjlon; a
	 * leg whose reply had no stops keeps a null row.
	 */
	public Stop[][]						routeSearchResultSelectedStops;
	public boolean[]					routeSearchResultSelectedExpanded;
	public int							routeSearchResultSelectedIndex	= -1;
	public int							lastRouteSearchResultSelectedIndex	= -1;
	/**
	 * Chooses how a detail reply is shown and which markers are built; values used here are
	 * "routeSearch", "routeInfo", "nearBy", "bookmark" and "trafficData".
	 */
	public String						mapMode					= "";

	public RouteInfo[]					routeInfoResults;

	/**
	 * Index into routeInfoResults of the route last opened by setRouteOnClick; routeInfoFromView
	 * names the view viewBack returns to from RouteDetailInfoView.
	 */
	public int							routeInfoResultsSelected		= -1;
	public String						routeInfoFromView				= "";

	/**
	 * True only when the last successful detail reply contained at least one CCTV entry, in which
	 * case cctvs holds them.
	 */
	public boolean						routeLayoutSelectCctvVisible	= false;

	public TextView						routeInfoContainer_tram_eta_tv;

	/**
	 * Per-leg tram ETA data indexed by leg number; all five arrays are reallocated at the start of
	 * every successful detail parse, so values from an earlier route never linger.
	 */
	public String[]						tramEtaStopids					= new String[3];
	public String[]						tramEtaStopide					= new String[3];
	public String[]						tramEtaStopName					= new String[3];
	public String[]						tramNextEtaString				= new String[3];
	public String[]						tramNextEtaLastUpdateString		= new String[3];

	public Cctv[]						cctvs;

	String								gpsprovider						= "";
	double								gpsSpeed						= 0;
	public double						gpsAccuracy						= 0;

	/**
	 * Last location accepted by setGPSLoc; when a fix falls outside the bounding box these take
	 * currentlat and currentlon instead.
	 */
	public double						gpslat							= -1;
	public double						gpslon							= -1;
	public double						currentlat						= -1;
	public double						currentlon						= -1;

	/**
	 * Milliseconds since the epoch of the last in-bounds fix; a rejected fix leaves it unchanged.
	 */
	public long							lastGpsUpdate					= 0;

	/**
	 * One-shot requests: the next in-bounds fix either reverse-geocodes into routeSearchView or
	 * recentres the map, then the flag is cleared. An out-of-bounds fix clears both flags without
	 * acting.
	 */
	public boolean						gps_p2p_currentLocOnce			= false;
	public boolean						gps_p2p_currentLocOnceMap		= false;

	/**
	 * Bounding box used by setGPSLoc: LEFT is the north-west corner (larger latitude, smaller
	 * longitude) and RIGHT the south-east corner.
	 */
	final double						LEFT_LON						= 113.835271;
	final double						LEFT_LAT						= 22.563724;
	final double						RIGHT_LON						= 114.449572;
	final double						RIGHT_LAT						= 22.149628;
	final double						FIT_HK_LON						= 114.101654;
	final double						FIT_HK_LAT						= 22.361068;

	HttpAsync3							getRouteInfoAsyncTask;
	/**
	 * Kept so killgetRouteSearchResultDetailAsyncTask can cancel an in-flight detail request;
	 * getDetailMulti replaces it on each call.
	 */
	HttpAsync3							getRouteSearchResultDetailAysnc;
	HttpAsync3							tramEtaListAysnc;

	/**
	 * All these icons are built in replaceImgColor as mutated copies of their resources, so the
	 * colour filter applied to each one does not tint other users of the same resource.
	 */
	public Drawable						drawable_useful;
	public Drawable						drawable_manual;
	public Drawable						drawable_notice;
	public Drawable						drawable_link;
	public Drawable						drawable_contact;
	public Drawable						drawable_wa;
	public Drawable						drawable_news;
	public Drawable						drawable_cctv;
	public Drawable						drawable_edit;
	public Drawable						drawable_speech;
	public Drawable						drawable_history;
	public Drawable						drawable_location;

	public Drawable						drawable_bookmark;
	public Drawable						drawable_timeback;

	public Drawable						drawable_delete_white;
	public Drawable						drawable_refresh_grey;
	public Drawable						drawable_news_white;

	public Drawable						drawable_street;
	public Drawable						drawable_legend;
	public Drawable						drawable_clear;
	public Drawable						drawable_poi;

	public Drawable						drawable_headway;

	public Drawable						drawable_camera;
	public Drawable						drawable_camera_white;

	/**
	 * Non-null exactly while registered: onResume creates and registers it when null, onPause
	 * unregisters and clears it, and onDestroy unregisters only if still set.
	 */
	private EtServiceReceiver			etServiceReceiver;

	/**
	 * Transport-mode icons tinted with fixed colours in replaceImgColor, unlike the themed
	 * drawables, which follow the colour passed in.
	 */
	public Drawable						ptIcon_bus;
	public Drawable						ptIcon_mtr;
	public Drawable						ptIcon_gmb;
	public Drawable						ptIcon_ael;
	public Drawable						ptIcon_tram;
	public Drawable						ptIcon_ptram;
	public Drawable						ptIcon_lrt;
	public Drawable						ptIcon_rmb;
	public Drawable						ptIcon_taxi;
	public Drawable						ptIcon_ferry;

	/**
	 * Shows one view as the whole content area. Passing null or "" records nothing on
	 * formBackStack, which is how viewBack returns to a view without pushing a new entry.
	 */
	public void setMainContent(View vMainContent, String stackStr) {
		mainContentContainer.removeAllViews();
		mainContentContainer.addView(vMainContent);
		currentView = vMainContent;

		if (stackStr != null && !stackStr.equals("")) {
			formBackStack.push(stackStr);
		}
		// Read after addView because the container gives default layout params to a child that has
		// none, so getLayoutParams is not null here; forcing MATCH_PARENT makes every screen fill
		// the area whatever it was inflated with.
		LayoutParams mParam = vMainContent.getLayoutParams();
		mParam.height = LayoutParams.MATCH_PARENT;
		mParam.width = LayoutParams.MATCH_PARENT;
		vMainContent.setLayoutParams(mParam);
		vMainContent.invalidate();
	}

	/**
	 * Builds the shell layout and the map, starts the background service, optionally jumps
	 * straight into a route search from the launching intent, and fires two background requests
	 * for advert and start-up settings.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
		showDialog = new ShowDialog(this, "MainActivity");

		// Screen size comes from the deprecated Display getters and orientation is recorded as
		// portrait unconditionally; Common.setScreenAdjust runs after the size is stored.
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		Main.screenWidth = d.getWidth();
		Main.screenHeight = d.getHeight();
		Main.isPortrait = true;
		Common.setScreenAdjust(this);

		formBackStack = new Stack();

		LayoutInflater mInflater = getLayoutInflater();

		// Inflated without a parent and then set as the content view; the content area and the
		// stop and advert overlays are all looked up inside it.
		mainContainer = (FrameLayout) mInflater.inflate(R.layout.e_main_container, null);
		mainContentContainer = (LinearLayout) mainContainer.findViewById(R.id.e_main_container_content);

		this.setContentView(mainContainer);

		mainContainerStopContainer = (FrameLayout) mainContainer.findViewById(R.id.e_main_container_stop_btn_container);
		mainContainerStopBtn = (Button) mainContainer.findViewById(R.id.e_main_container_stop_btn);
		// The stop bar's button halts both speech paths; stopTts hides mainContainerStopContainer
		// itself whatever view is passed.
		mainContainerStopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View src) {
				stopTts(mainContainerStopContainer);
			}
		});
		mainContainerStopTv = (TextView) mainContainer.findViewById(R.id.e_main_container_stop_tv);
		// getDimension returns pixels, which are cast to int and divided by Main.fontSizeAdjust
		// before being applied as an SP size.
		mainContainerStopTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) getResources().getDimension(
				R.dimen.elderly_font_size_large)
				/ Main.fontSizeAdjust);

		mainContainerAdContainer = (FrameLayout) mainContainer.findViewById(R.id.e_main_container_ad);
		mainContainerAdFullPageImg = (ImageView) mainContainerAdContainer.findViewById(R.id.ad_full_image);
		mainContainerAdFullPageClose = (ImageView) mainContainerAdContainer.findViewById(R.id.ad_full_close);
		mainContainerAdFullPageCounter = (TextView) mainContainerAdContainer.findViewById(R.id.ad_full_counter);

		// The main menu is shown with no stack name, so nothing is pushed for it; back from the
		// main menu matches no view in viewBack and reaches the advert or exit branch.
		mainMenuView = new MainMenuView(this);
		mainMenuView.updateView();
		setMainContent(mainMenuView.getView(), null);

		mapViewContainer = (LinearLayout) mInflater.inflate(R.layout.e_mapview, null);

		mapViewTopBorder = (LinearLayout) mapViewContainer.findViewById(R.id.e_mapview_top_border);
		
		mapView = (MwyMapView) mapViewContainer.findViewById(R.id.e_mapview);
		// Fixed starting centre for the map before any markers or GPS fix move it.
		mapView.setMapCenter(22.342137, 114.192688);

		mapViewLegendBtn = (Button) mapViewContainer.findViewById(R.id.e_mapview_legend_btn);
		mapViewStreetviewBtn = (Button) mapViewContainer.findViewById(R.id.e_mapview_street_btn);

		mapViewLegendTv = (TextView) mapViewContainer.findViewById(R.id.e_mapview_legend_tv);
		mapViewStreetviewTv = (TextView) mapViewContainer.findViewById(R.id.e_mapview_street_tv);

		mapViewLegendIv = (ImageView) mapViewContainer.findViewById(R.id.e_mapview_legend_iv);
		mapViewStreetviewIv = (ImageView) mapViewContainer.findViewById(R.id.e_mapview_street_iv);

		// Position in this array is significant: parseRouteSearchResultDetail passes 0 for plain
		// stops, 3 and 4 at leg ends, 5 to 8 at transfer points and 9 and 10 for origin and
		// destination, numbers that line up with the dot, up/down, left/right and start/end images
		// listed here.
		Bitmap[] markerImages = new Bitmap[] {
				BitmapFactory.decodeResource(getResources(), R.drawable.gdot),
				BitmapFactory.decodeResource(getResources(), R.drawable.bdot),
				BitmapFactory.decodeResource(getResources(), R.drawable.rdot),
				BitmapFactory.decodeResource(getResources(), R.drawable.uppoint_big),
				BitmapFactory.decodeResource(getResources(), R.drawable.downpoint_big),
				BitmapFactory.decodeResource(getResources(), R.drawable.uppointleft),
				BitmapFactory.decodeResource(getResources(), R.drawable.downpointleft),
				BitmapFactory.decodeResource(getResources(), R.drawable.uppointright),
				BitmapFactory.decodeResource(getResources(), R.drawable.downpointright),
				BitmapFactory.decodeResource(getResources(), R.drawable.startpoint_big),
				BitmapFactory.decodeResource(getResources(), R.drawable.endpoint_big), };
		mapView.setMarkerImages(markerImages);

		// Markers were built with Common.adjlat and Common.adjlon added to their coordinates;
		// tapping one recentres the map on its location with those same offsets subtracted.
		mapView.setMapListenerMarkerEventListener(new MapListenerMarkerOnClick() {
			@Override
			public void onEvent(Marker selectedMarker) {
				mapView.setMapCenter(new Location(selectedMarker.getLoc().getLat() - Common.adjlat(), selectedMarker
						.getLoc().getLon()
						- Common.adjlon()));
			}
		});

		// Compares against this exact class-name string; the start is posted so it runs after
		// onCreate has returned.
		if (!isServiceRunning("com.galbefen2.MyService")) {
			handler.post(new Runnable() {
				public void run() {
					startService(new Intent(MainActivity.this, MyService.class));
				}
			});
		}

		// Stored at creation so the 20-minute check in onResume measures from launch on the first
		// resume.
		Common.setSharedPreferencesStr(this, "lastOnPauseTime", String.valueOf(System.currentTimeMillis()));

		Intent fromIntent = getIntent();

		// A launch carrying an origin name skips the main menu: language, both endpoints and names
		// are copied from the extras (coordinates default to 0 when absent) and RouteSearchView is
		// shown.
		if (fromIntent != null && fromIntent.getStringExtra("oName") != null) {
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>> GalbefenSplashScreenActivity2 placeName = "
					+ fromIntent.getStringExtra("oName") + ", " + fromIntent.getStringExtra("dName"));

			Log.e(TAG, "lang = " + fromIntent.getStringExtra("lang"));
			Main.lang = fromIntent.getStringExtra("lang");

			oLat = fromIntent.getDoubleExtra("oLat", 0);
			oLon = fromIntent.getDoubleExtra("oLon", 0);
			oName = fromIntent.getStringExtra("oName");
			dLat = fromIntent.getDoubleExtra("dLat", 0);
			dLon = fromIntent.getDoubleExtra("dLon", 0);
			dName = fromIntent.getStringExtra("dName");

			if (MainActivity.this.routeSearchView == null) {
				MainActivity.this.routeSearchView = new RouteSearchView(MainActivity.this);
			}
			MainActivity.this.routeSearchView.updateView();
			MainActivity.this.setMainContent(MainActivity.this.routeSearchView.getView(), "RouteSearchView");
			Common.recordAction("E_P_ROUTESEARCH");

			// Search the routes
			Handler h1 = new Handler();
			// The search is posted 100 ms later so it runs after onCreate finishes and the route
			// search view is already the content.
			h1.postDelayed(new Runnable() {
				public void run() {
					routeSearchView.searchRoute();
				}
			}, 100);
		}

		// Advert info request: the reply is split on "||" keeping trailing empty fields, and field
		// 9 is compared with the copy saved under "adStr" to decide whether the picture changed.
		String url = Main.Companion.getHkeServerUrl() + "get_pic_info.php?lang=" + Main.lang;
		HttpAsync3 getAdvAysnc = new HttpAsync3(1, "");
		getAdvAysnc.setHttpResponseHandler(new HttpAsync3.HttpResponseHandler() {
			public void response(String result, String myParams) {
				if (result.indexOf("ERROR:") == -1 && !result.equals("")) {
					Log.e(TAG, result);
					String[] tmpResult = result.split("\\|\\|", -1);
					if (tmpResult.length > 1) {
						boolean updatePicNeeded = false;
						boolean dlPicNeeded = false;
						String[] tmpResultOld = Common.getSharedPreferencesStr(MainActivity.this, "adStr", "").split(
								"\\|\\|", -1);
						// A saved string with 9 or fewer fields (the empty default splits into
						// one) forces a refresh; otherwise, for example, a saved field 9 of "v1"
						// against a new "v2" marks the picture as changed.
						if (tmpResultOld.length > 9) {
							if (tmpResult[9].compareTo(tmpResultOld[9]) != 0) {
								updatePicNeeded = true;
							}
						} else {
							updatePicNeeded = true;
						}
						// The new string is saved before any download, so openAdvFull always reads
						// the latest advert text even while the picture is still being fetched.
						Common.setSharedPreferencesStr(MainActivity.this, "adStr", result);
						// A changed picture deletes all three language files, so each language
						// must download again; an unchanged picture still downloads when the
						// current language's file is missing.
						if (updatePicNeeded) {
							dlPicNeeded = true;
							Common.removeFile("adv/fullpage_TC.dat");
							Common.removeFile("adv/fullpage_SC.dat");
							Common.removeFile("adv/fullpage_EN.dat");
						} else if (!Common.IsFileExist("adv/fullpage_" + Main.lang + ".dat")) {
							dlPicNeeded = true;
						}

						// The picture request asks for the current screen size and language and
						// writes to adv/fullpage_<lang>.dat; only a non-empty file schedules the
						// advert, 10 seconds later.
						if (dlPicNeeded) {
							String picUrl = Main.Companion.getHkeServerUrl() + "pictureChooserApi3.php?ty=adv&w=" + Main.screenWidth + "&h="
									+ Main.screenHeight + "&l=" + Main.lang;
							HttpAsync3 getAdvPicAysnc = new HttpAsync3(4, "");
							getAdvPicAysnc.setHttpResponseHandler(new HttpAsync3.HttpResponseHandler() {
								public void response(String result, String myParams) {
									if (Common.IsFileExist("adv/fullpage_" + Main.lang + ".dat")) {
										File f = new File(Common.FOLDER_PATH + "adv/fullpage_" + Main.lang + ".dat");
										if (f.length() > 0) {
											handler.postDelayed(new Runnable() {
												public void run() {
													openAdvFull();
												}
											}, 10000);
										} else {
											showDialog.closeProgressDialog();
										}
									}
								}
							});
							getAdvPicAysnc.execute(picUrl, Common.FOLDER_PATH + "adv/", "fullpage_" + Main.lang
									+ ".dat");
						} else {
							// Nothing to download: the advert opens at once with the existing
							// file.
							openAdvFull();
						}
					}
				}
			}
		});
		getAdvAysnc.execute(url);

		// Start-up settings: a reply with at least two "||" fields sets the keyword autocomplete
		// time from the first field, which must parse as an integer.
		url = Main.Companion.getHkeServerUrl() + "android_start.php?lang=" + Main.lang;
		HttpAsync3 getSetting = new HttpAsync3(1, "");
		getSetting.setHttpResponseHandler(new HttpAsync3.HttpResponseHandler() {
			public void response(String result, String myParams) {
				if (result.indexOf("ERROR:") == -1 && !result.equals("")) {
					String[] tmpResult = result.split("\\|\\|", -1);
					if (tmpResult.length > 1) {
						Common.KEYWORD_SEARCH_AUTO_COMPLETE_TIME = Integer.parseInt(tmpResult[0]);
					}
				}
			}
		});
		getSetting.execute(url);
	}

	/**
	 * Only the first back press is handled (repeat count 0); viewBack always returns true, so a
	 * handled back press never reaches the default finish. Every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "in onKeyDown()");
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handled = viewBack();
		}
		return handled;
	}

	/**
	 * Walks the views in a fixed order, takes the first one identical to currentView and shows the
	 * view recorded in its back field, popping formBackStack. Some branches first undo an inner
	 * state such as an open legend, map or list mode and pop nothing. With no match it closes the
	 * advert if open, else asks to exit; it always returns true.
	 */
	public boolean viewBack() {
		Log.e(TAG, "In viewBack()");
		for (int i = formBackStack.size() - 1; i >= 0; i--) {
			Log.e(TAG, "formBackStack = " + formBackStack.get(i));
		}

		View currentView = this.currentView;
		if (settingView != null && this.currentView == settingView.getView()) {
			Log.e(TAG, "In viewBack() - settingView");
			// Returning from settings to the result list: if fare mode, service mode, walking
			// distance or language differs from its Tmp counterpart the search is run again
			// instead of redisplaying the old results.
			if (settingView.fromView.equals("MainMenuView")) {
				mainMenuView.updateView();
				setMainContent(mainMenuView.getView(), "");
			} else if (settingView.fromView.equals("RouteSearchView")) {
				routeSearchView.updateView();
				setMainContent(routeSearchView.getView(), "");
			} else if (settingView.fromView.equals("RouteSearchResultView")) {
				if (Main.fareModeTmp != Main.fareMode || Main.routeResultServiceModeTmp != Main.routeResultServiceMode
						|| !Main.routeResultWalkingDistTmp.equals(Main.routeResultWalkingDist)
						|| !Main.langTmp.equals(Main.lang)) {
					routeSearchView.searchRoute();
				} else {
					routeSearchResultView.updateView();
					setMainContent(routeSearchResultView.getView(), "");
				}
				if (routeSearchView != null) {
					routeSearchView.updateView();
				}
			}

			formBackStack.pop();
		} else if (fullMapView != null && this.currentView == fullMapView.getView()) {
			Log.e(TAG, "In viewBack() - fullMapView");
			// An open legend is closed first, so leaving the full map takes two presses in that
			// case; otherwise the view named by backMode is restored and the full map's container
			// is emptied.
			if (fullMapView.showingLegend) {
				fullMapView.showingLegend = false;
				fullMapView.legendContainer.setVisibility(View.GONE);
			} else {
				if (fullMapView.backMode.equals("routeSearch")) {
					setMainContent(routeDetailView.getView(), "");
				} else if (fullMapView.backMode.equals("RouteSearchView")) {
					setMainContent(routeSearchView.getView(), "");
				} else if (fullMapView.backMode.equals("RouteDetailInfoView")
						|| fullMapView.backMode.equals("routeInfo")) {
					setMainContent(routeDetailInfoView.getView(), "");
				} else if (fullMapView.backMode.equals("CctvListView")) {
					setMainContent(cctvListView.getView(), "");
				} else if (fullMapView.backMode.equals("PtTaxiView")) {
					setMainContent(ptTaxiView.getView(), "");
				}
				removeAllMap();
				formBackStack.pop();
			}
		} else if (routeSearchView != null && this.currentView == routeSearchView.getView()) {
			Log.e(TAG, "In viewBack() - routeSearchView");
			mainMenuView.updateView();
			setMainContent(mainMenuView.getView(), "");
			formBackStack.pop();
		} else if (keywordSearchView != null && this.currentView == keywordSearchView.getView()) {
			Log.e(TAG, "In viewBack() - keywordSearchView");
			setMainContent(routeSearchView.getView(), "");
			formBackStack.pop();
		} else if (routesearchCategoryView != null && this.currentView == routesearchCategoryView.getView()) {
			Log.e(TAG, "In viewBack() - RoutesearchCategoryView");

			// This view keeps its own back stack of list levels; only "p2p_main" leaves the view
			// and pops formBackStack, while the other two entries rebuild a category list inside
			// the same view.
			String stackTop = (String) routesearchCategoryView.backStack.pop();
			if (stackTop.equals("p2p_main")) {
				setMainContent(routeSearchView.getView(), "");
				formBackStack.pop();
			} else if (stackTop.equals("p2p_category")) {
				routesearchCategoryView.setCategoryList(routesearchCategoryView.level_0_result, "p2p_main");
			} else if (stackTop.equals("p2p_category_from_sub")) {
				routesearchCategoryView.setSubCategoryList(routesearchCategoryView.level_1_result, "",
						"p2p_category");
			}
		} else if (simpleListView != null && this.currentView == simpleListView.getView()) {
			Log.e(TAG, "In viewBack() - SimpleListView, backMode = " + simpleListView.backMode);
			// When the list is showing its map, back only hides the map and restores the list; the
			// MATCH_PARENT reset is posted so it runs after the visibility change.
			if (simpleListView.showingMap) {
				Log.e(TAG, "In viewBack() - SimpleListView 1");
				simpleListView.mapContainer.setVisibility(View.GONE);
				simpleListView.mainContainer.setVisibility(View.VISIBLE);
				simpleListView.showingMap = false;
				removeAllMap();
				Handler h = new Handler();
				h.post(new Runnable() {
					@Override
					public void run() {
						LayoutParams mParam = simpleListView.mainContainer.getLayoutParams();
						mParam.height = LayoutParams.MATCH_PARENT;
						mParam.width = LayoutParams.MATCH_PARENT;

						simpleListView.mainContainer.setLayoutParams(mParam);
					}
				});
			} else {
				Log.e(TAG, "In viewBack() - SimpleListView 2 , " + simpleListView.backMode);
				if (simpleListView.backMode.equals("p2p_category") || simpleListView.backMode.equals("p2p_category_from_sub")) {					
				} else if (simpleListView.backMode.equals("taxilist")) {
					setMainContent(ptTaxiView.getView(), "");
					formBackStack.pop();
				} else if (simpleListView.backMode.equals("bus_type_selection")) {
					Log.e(TAG, "In viewBack() - SimpleListView 3");
					// Returning to the bus view reloads history filtered by type 1 and retints its
					// search icon before showing it.
					ptBusView.updateData(Main.db.getRouteInfoHistory(Main.etDatabase, new int[] { 1 }), true);
					Common.setRouteBgDrawable_e(MainActivity.this, "1", ptBusView.searchPtIcon, 0, "");
					setMainContent(ptBusView.getView(), "");
					formBackStack.pop();
				}
			}
		} else if (routeSearchResultView != null && this.currentView == routeSearchResultView.getView()) {
			Log.e(TAG, "In viewBack() - RouteSearchResultView");
			setMainContent(routeSearchView.getView(), "");
			formBackStack.pop();
		} else if (routeDetailView != null && this.currentView == routeDetailView.getView()) {
			Log.e(TAG, "In viewBack() - RouteDetailView");
			// Three levels: an open map returns to the list; list mode 0 switches to mode 1 and
			// shows the detail buttons; only in mode 1 does back leave for the view named in
			// backView.
			if (routeDetailView.showingMap) {
				routeDetailView.showingMap = false;
				routeDetailView.mapContainer.setVisibility(View.GONE);
				routeDetailView.mainContainer.setVisibility(View.VISIBLE);
				routeDetailView.headerTitle.setText(getString(R.string.route_search_title_routeSearch));

				removeAllMap();
			} else {
				if (routeDetailView.listMode == 0) {
					routeDetailView.updateListMode(1);
					routeDetailView.detailBtnContainer.setVisibility(View.VISIBLE);
				} else {
					if (routeDetailView.backView.equals("RouteSearchResultView")) {
						setMainContent(routeSearchResultView.getView(), "");
					} else if (routeDetailView.backView.equals("BookmarkListView")) {
						setMainContent(bookmarkListView.getView(), "");
					}
					formBackStack.pop();
				}
			}
		} else if (etaTramDetailView != null && this.currentView == etaTramDetailView.getView()) {
			Log.e(TAG, "In viewBack() - etaTramDetailView");
			setMainContent(routeDetailView.getView(), "");
			formBackStack.pop();
		} else if (cctvListView != null && this.currentView == cctvListView.getView()) {
			Log.e(TAG, "In viewBack() - cctvListView");
			// mapMode tells which detail view opened the CCTV list; that view's showingCctv flag
			// is cleared before it is shown again.
			if (mapMode.equals("routeSearch")) {
				routeDetailView.showingCctv = false;
				setMainContent(routeDetailView.getView(), "");
			} else if (mapMode.equals("routeInfo")) {
				routeDetailInfoView.showingCctv = false;
				setMainContent(routeDetailInfoView.getView(), "");
			}
			formBackStack.pop();
		} else if (oblaLioView != null && this.currentView == oblaLioView.getView()) {
			Log.e(TAG, "In viewBack() - oblaLioView");
			setMainContent(mainMenuView.getView(), "");
			// Video playback is stopped on leaving; returning from a SimpleTextView opened from
			// here resumes it instead.
			oblaLioView.vv.stopPlayback();
			formBackStack.pop();
		} else if (simpleTextView != null && this.currentView == simpleTextView.getView()) {
			Log.e(TAG, "In viewBack() - simpleTextView");
			if (simpleTextView.fromView.equals("OblaLioView")) {
				setMainContent(oblaLioView.getView(), "");
				if (oblaLioView.vv != null) {
					oblaLioView.vv.resume();
				}
			}
			formBackStack.pop();
		} else if (publicTransportView != null && this.currentView == publicTransportView.getView()) {
			Log.e(TAG, "In viewBack() - publicTransportView");
			setMainContent(mainMenuView.getView(), "");
			formBackStack.pop();
		} else if (ptRmbView != null && this.currentView == ptRmbView.getView()) {
			Log.e(TAG, "In viewBack() - ptRmbView");
			setMainContent(publicTransportView.getView(), "");
			formBackStack.pop();
		} else if (ptMtrView != null && this.currentView == ptMtrView.getView()) {
			Log.e(TAG, "In viewBack() - ptMtrView");
			setMainContent(publicTransportView.getView(), "");
			formBackStack.pop();
		} else if (ptLrtView != null && this.currentView == ptLrtView.getView()) {
			Log.e(TAG, "In viewBack() - ptLrtView");
			setMainContent(publicTransportView.getView(), "");
			formBackStack.pop();
		} else if (ptTaxiView != null && this.currentView == ptTaxiView.getView()) {
			Log.e(TAG, "In viewBack() - ptTaxiView");
			setMainContent(publicTransportView.getView(), "");
			formBackStack.pop();
		} else if (ptFerryView != null && this.currentView == ptFerryView.getView()) {
			Log.e(TAG, "In viewBack() - ptFerryView");
			setMainContent(publicTransportView.getView(), "");
			formBackStack.pop();
		} else if (ptBusView != null && this.currentView == ptBusView.getView()) {
			Log.e(TAG, "In viewBack() - ptBusView");
			setMainContent(publicTransportView.getView(), "");
			formBackStack.pop();
		} else if (ptRoutelistView != null && this.currentView == ptRoutelistView.getView()) {
			Log.e(TAG, "In viewBack() - ptRoutelistView, " + ptRoutelistView.fromPtMode);
			// Ferry modes go back to the ferry view and refresh its history. The "bus_15",
			// "bus_16" and "bus_17" test comes before the startsWith("bus") test, so those three
			// return to the simple list rather than the bus view.
			if (ptRoutelistView.fromPtMode.equals("ferry_internal") || ptRoutelistView.fromPtMode.equals("ferry_external") || ptRoutelistView.fromPtMode.equals("ferry_street")) {
				setMainContent(ptFerryView.getView(), "");
				ptFerryView.updateHistory();
			} else {
				if (ptRoutelistView.fromPtMode.equals("bus_15") || ptRoutelistView.fromPtMode.equals("bus_16") || ptRoutelistView.fromPtMode.equals("bus_17")) {
					setMainContent(simpleListView.getView(), "");
				} else {
					// Other bus modes and "gmb" reload the history that matches the bus view's
					// current mode: filter 1 for all_bus, -888 for all_franchised_bus and 2 for
					// gmb, before the bus view is shown.
					if (ptRoutelistView.fromPtMode.startsWith("bus") || ptRoutelistView.fromPtMode.equals("gmb")) {
						if (ptBusView.currentMode.equals("all_bus")) {
							routeInfoResults = Main.db.getRouteInfoHistory(Main.etDatabase, new int[] { 1 });
							ptBusView.updateData(routeInfoResults, true);
						} else if (ptBusView.currentMode.equals("all_franchised_bus")) {
							routeInfoResults = Main.db.getRouteInfoHistory(Main.etDatabase, new int[] { -888 });
							ptBusView.updateData(routeInfoResults, true);
						} else if (ptBusView.currentMode.equals("gmb")) {
							routeInfoResults = Main.db.getRouteInfoHistory(Main.etDatabase, new int[] { 2 });
							ptBusView.updateData(routeInfoResults, true);
						}
						setMainContent(ptBusView.getView(), "");
					} else if (ptRoutelistView.fromPtMode.equals("bus_simpleListView")) {
					}
				}
			}
			formBackStack.pop();
		} else if (routeDetailInfoView != null && this.currentView == routeDetailInfoView.getView()) {
			Log.e(TAG, "In viewBack() - RouteDetailInfoView " + routeInfoFromView);
			// Same pattern as RouteDetailView: an open map is closed first; otherwise
			// routeInfoFromView picks the view to return to, retinting the bus view's icon with
			// type "1" or "2" by its fromPtMode.
			if (routeDetailInfoView.showingMap) {
				routeDetailInfoView.showingMap = false;
				routeDetailInfoView.mapContainer.setVisibility(View.GONE);
				routeDetailInfoView.mainContainer.setVisibility(View.VISIBLE);
				routeDetailInfoView.headerTitle.setText(getString(R.string.route_search_title_routeSearch));

				removeAllMap();
			} else {
				if (routeInfoFromView.equals("PtRoutelistView")) {
					setMainContent(ptRoutelistView.getView(), "");
				} else if (routeInfoFromView.equals("PtBusView")) {
					if (ptBusView.fromPtMode.startsWith("bus")) {
						Common.setRouteBgDrawable_e(MainActivity.this, "1", ptBusView.searchPtIcon, 0, "");
					} else if (ptBusView.fromPtMode.equals("gmb")) {
						Common.setRouteBgDrawable_e(MainActivity.this, "2", ptBusView.searchPtIcon, 0, "");
					}
					setMainContent(ptBusView.getView(), "");
				} else if (routeInfoFromView.equals("PtFerryView")) {
					setMainContent(ptFerryView.getView(), "");
				} else if (routeInfoFromView.equals("BookmarkListView")) {
					setMainContent(bookmarkListView.getView(), "");
				}
				formBackStack.pop();
			}
		} else if (myWebView != null && this.currentView == myWebView.getView()) {
			Log.e(TAG, "In viewBack() - myWebView");
			// Two separate chains test fromView; since it holds one value at most one branch
			// matches.
			if (myWebView.fromView.equals("SettingView")) {
				setMainContent(settingView.getView(), "");
			} else if (myWebView.fromView.equals("RouteSearchResultView")) {
				setMainContent(routeSearchResultView.getView(), "");
			}
			if (myWebView.fromView.equals("PublicTransportView")) {
				setMainContent(publicTransportView.getView(), "");
			} else if (myWebView.fromView.equals("PtMtrView")) {
				setMainContent(ptMtrView.getView(), "");
			} else if (myWebView.fromView.equals("PtLrtView")) {
				setMainContent(ptLrtView.getView(), "");
			} else if (myWebView.fromView.equals("PtTaxiView")) {
				setMainContent(ptTaxiView.getView(), "");
			} else if (myWebView.fromView.equals("PtBusView")) {
				setMainContent(ptBusView.getView(), "");
			} else if (myWebView.fromView.equals("PtBusView_SimpleListView")) {
				setMainContent(simpleListView.getView(), "");
			}
			formBackStack.pop();
		} else if (bookmarkMainView != null && this.currentView == bookmarkMainView.getView()) {
			Log.e(TAG, "In viewBack() - bookmarkMainView");
			mainMenuView.updateView();
			setMainContent(mainMenuView.getView(), "");
			formBackStack.pop();
		} else if (bookmarkListView != null && this.currentView == bookmarkListView.getView()) {
			Log.e(TAG, "In viewBack() - bookmarkListView");
			if (bookmarkListView.fromView.equals("BookmarkMainView")) {
				setMainContent(bookmarkMainView.getView(), "");
			} else if (bookmarkListView.fromView.equals("RouteSearchView")) {
				setMainContent(routeSearchView.getView(), "");
			}
			formBackStack.pop();
		} else if (mainContainerAdOn) {
			closeAdvFull();
		} else {
			exitApp();
		}
		return true;
	}

	/**
	 * Requests routes matching a keyword for one company index and shows them through
	 * parseRouteInfo, with a loading dialog closed when the reply arrives.
	 */
	public void getRouteInfo(boolean showLoading, int companyIndex, int route_type, String keyword) {
		String url = "";
		String urlContent = "";

		try {
			// Spaces become "%20" before URL encoding, and the encoder then turns the "%" into
			// "%25": "1 A" becomes "1%20A" and is sent as "1%2520A".
			urlContent = URLEncoder.encode(keyword.replace(" ", "%20"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = Main.Companion.getHkeServerUrl() + "getrouteinfo4.php?route_name=" + urlContent + "&company_index=" + companyIndex + "&lang="
				+ Main.lang;

		HttpAsync3 getDataAysnc = new HttpAsync3(1, "0");
		showDialog.showProgressDialog("", getString(R.string.general_loading), false);
		getDataAysnc.setHttpResponseHandler(new HttpAsync3.HttpResponseHandler() {
			public void response(String result, String myParams) {
				parseRouteInfo(result, myParams);
				showDialog.closeProgressDialog();
			}
		});
		getDataAysnc.execute(url);
	}

	/**
	 * Records are separated by "|*|" and the piece after the final separator is dropped, so
	 * "a|*|b|*|" yields two records; each record's fields are split on "||". An empty reply does
	 * nothing; "ERROR:CONNECTION_ERROR" shows a generic toast and any other reply containing
	 * "ERROR:" shows the text after its six-character prefix.
	 */
	public void parseRouteInfo(String result, String myParams) {
		if (!result.equals("")) {
			if (result.indexOf("ERROR:") == -1) {
				try {
					myParams = URLDecoder.decode(myParams, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Data
				String[] tmpResult = result.split("\\|\\*\\|", -1);
				int tmpResultLength = tmpResult.length - 1;
				if (tmpResultLength > 0) {
					ArrayList<RouteInfo> tmpRouteInfoResults = new ArrayList<RouteInfo>();
					for (int i = 0; i < tmpResultLength; i++) {
						String[] tmpResultItem = tmpResult[i].split("\\|\\|", -1);

						// showClock, showHeadway etc.

						boolean showClock = false;
						boolean showDollar = false;

						// Field 15 is the company code, replaced by "XB" when the params string is
						// "16".
						String companyCode = tmpResultItem[15];
						if (myParams.equals("16")) {
							companyCode = "XB";
						}
						// Field 9 encodes the badges: "1" clock, "2" dollar, "3" both; it is also
						// parsed as the integer specialType, so it must be numeric for any record
						// that is kept.
						if (tmpResultItem[9].equals("1")) {// clock
							showClock = true;
						} else if (tmpResultItem[9].equals("2")) {
							showDollar = true;
						} else if (tmpResultItem[9].equals("3")) {
							showClock = true;
							showDollar = true;
						}

						// Field 6 picks how many entries a record makes: "2" adds two RouteInfo
						// objects with fields 2 and 3 swapped and sequence "1" then "2"; "1" adds
						// one and passes field 6 through; "5" adds one with sequence "1"; "6" adds
						// one with sequence "2". Any other value adds nothing.
						if (tmpResultItem[6].equals("2")) {
							int specialType = Integer.parseInt(tmpResultItem[9]);
							RouteInfo tmpRouteInfo = new RouteInfo(tmpResultItem[0],
									Common.removeCrossHatching(tmpResultItem[1]), tmpResultItem[2], tmpResultItem[3],
									tmpResultItem[4], tmpResultItem[5], "1", tmpResultItem[7], tmpResultItem[8],
									showClock, showDollar, companyCode, "1", specialType, tmpResultItem[10],
									tmpResultItem[11], tmpResultItem[12], tmpResultItem[13],
									Double.parseDouble(tmpResultItem[11]));
							tmpRouteInfo.setShowDollor(showDollar);
							tmpRouteInfoResults.add(tmpRouteInfo);
							RouteInfo tmpRouteInfo1 = new RouteInfo(tmpResultItem[0],
									Common.removeCrossHatching(tmpResultItem[1]), tmpResultItem[3], tmpResultItem[2],
									tmpResultItem[4], tmpResultItem[5], "1", tmpResultItem[7], tmpResultItem[8],
									showClock, showDollar, companyCode, "2", specialType, tmpResultItem[10],
									tmpResultItem[11], tmpResultItem[12], tmpResultItem[13],
									Double.parseDouble(tmpResultItem[11]));
							tmpRouteInfo1.setShowDollor(showDollar);
							tmpRouteInfoResults.add(tmpRouteInfo1);
						} else if (tmpResultItem[6].equals("1")) {
							int specialType = Integer.parseInt(tmpResultItem[9]);
							RouteInfo tmpRouteInfo = new RouteInfo(tmpResultItem[0],
									Common.removeCrossHatching(tmpResultItem[1]), tmpResultItem[2], tmpResultItem[3],
									tmpResultItem[4], tmpResultItem[5], tmpResultItem[6], tmpResultItem[7],
									tmpResultItem[8], showClock, showDollar, companyCode, "1", specialType,
									tmpResultItem[10], tmpResultItem[11], tmpResultItem[12], tmpResultItem[13],
									Double.parseDouble(tmpResultItem[11]));

							tmpRouteInfo.setShowDollor(showDollar);
							tmpRouteInfoResults.add(tmpRouteInfo);
						} else if (tmpResultItem[6].equals("5")) {
							int specialType = Integer.parseInt(tmpResultItem[9]);
							RouteInfo tmpRouteInfo = new RouteInfo(tmpResultItem[0],
									Common.removeCrossHatching(tmpResultItem[1]), tmpResultItem[2], tmpResultItem[3],
									tmpResultItem[4], tmpResultItem[5], "1", tmpResultItem[7], tmpResultItem[8],
									showClock, showDollar, companyCode, "1", specialType, tmpResultItem[10],
									tmpResultItem[11], tmpResultItem[12], tmpResultItem[13],
									Double.parseDouble(tmpResultItem[11]));
							tmpRouteInfo.setShowDollor(showDollar);
							tmpRouteInfoResults.add(tmpRouteInfo);
						} else if (tmpResultItem[6].equals("6")) {
							int specialType = Integer.parseInt(tmpResultItem[9]);
							RouteInfo tmpRouteInfo = new RouteInfo(tmpResultItem[0],
									Common.removeCrossHatching(tmpResultItem[1]), tmpResultItem[2], tmpResultItem[3],
									tmpResultItem[4], tmpResultItem[5], "1", tmpResultItem[7], tmpResultItem[8],
									showClock, showDollar, companyCode, "2", specialType, tmpResultItem[10],
									tmpResultItem[11], tmpResultItem[12], tmpResultItem[13],
									Double.parseDouble(tmpResultItem[11]));
							tmpRouteInfo.setShowDollor(showDollar);
							tmpRouteInfoResults.add(tmpRouteInfo);
						}

					}
					// The route list view is only updated when at least one record was present; a
					// reply with no separator leaves the previous list showing.
					routeInfoResults = tmpRouteInfoResults.toArray(new RouteInfo[tmpRouteInfoResults.size()]);
					ptRoutelistView.updateData(routeInfoResults, false);
					ptRoutelistView.mainListView.setVisibility(View.VISIBLE);
					ptRoutelistView.noResultTv.setVisibility(View.GONE);
				}

			} else if (result.equals("ERROR:CONNECTION_ERROR")) {
				Common.showToast(this, getString(R.string.general_connection_error), Toast.LENGTH_SHORT);
				ptRoutelistView.mainListView.setVisibility(View.GONE);
				ptRoutelistView.noResultTv.setVisibility(View.VISIBLE);

			} else {
				Common.showToast(this, result.substring(6), Toast.LENGTH_SHORT);
				ptRoutelistView.mainListView.setVisibility(View.GONE);
				ptRoutelistView.noResultTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Cancels and forgets the pending detail request so a later getDetailMulti starts a fresh one.
	 */
	public void killgetRouteSearchResultDetailAsyncTask() {
		if (getRouteSearchResultDetailAysnc != null) {
			getRouteSearchResultDetailAysnc.cancel(true);
			getRouteSearchResultDetailAysnc = null;
		}
	}

	/**
	 * Fetches full detail for a route string, or replays a cached reply. The params string
	 * "routeStr|*|mode" travels with the request and is split back apart in
	 * parseRouteSearchResultDetail.
	 */
	public void getDetailMulti(boolean showLoading, String routeStr, int mode, double fare, int time, String oname,
			String dname) {
		try {
			routeStr = URLEncoder.encode(routeStr, "UTF-8");
			oname = URLEncoder.encode(oname, "UTF-8");
			dname = URLEncoder.encode(dname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String routeStrFinal = routeStr;

		String url = Main.Companion.getHkeServerUrl() + "getDetailMulti5.php?input=" + routeStrFinal + "&lang=" + Main.lang
				+ "&line_separator=@@&fare=" + fare + "&time=" + time;
		url = url + "&oname=" + oname + "&dname=" + dname;
		showDialog.showProgressDialog("", getString(R.string.general_loading), false);

		getRouteSearchResultDetailAysnc = new HttpAsync3(1, routeStrFinal + "|*|" + mode);
		getRouteSearchResultDetailAysnc.setHttpResponseHandler(new HttpAsync3.HttpResponseHandler() {
			public void response(String result, String myParams) {
				parseRouteSearchResultDetail(result, myParams);
			}
		});
		// When Main.db already holds a reply for this input it is parsed after 100 ms through a
		// handler instead of going to the network.
		final String resultStr = Main.db.getRouteResultTemp(Main.etDatabase, routeStr);
		if (resultStr.equals("")) {
			getRouteSearchResultDetailAysnc.execute(url);
		} else {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					parseRouteSearchResultDetail(resultStr, routeStrFinal + "|*|" + mode);
				}
			}, 100);
		}
	}

	/**
	 * Parses a detail reply: "|#|" then "|##|" split it into sections, where section 0 holds
	 * stops, 2 CCTVs, 3 hyperlinks and 4 speech text. Within stops, legs are split on "|**|",
	 * stops on "|*|" and fields on "||": 1 sequence, 2 longitude, 3 latitude, 5 name, 6 line data.
	 * The result fills per-leg stops, markers and CCTV data, then shows the detail view chosen by
	 * mapMode.
	 */
	public void parseRouteSearchResultDetail(String result, String myParams) {
		if (!result.equals("")) {
			if (result.indexOf("ERROR:") == -1) {
				try {
					myParams = URLDecoder.decode(myParams, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				tramEtaStopids = new String[3];
				tramEtaStopide = new String[3];
				tramEtaStopName = new String[3];
				tramNextEtaString = new String[3];
				tramNextEtaLastUpdateString = new String[3];

				String[] paramsItem = myParams.split("\\|\\*\\|", -1);
				final String routesInput = paramsItem[0];
				final String s = paramsItem[1];

				// Data
				String[] tmpResultSet1 = result.split("\\|\\#\\|", -1);
				String[] tmpResultSet = tmpResultSet1[0].split("\\|\\#\\#\\|", -1);
				// Stops
				String[] tmpResult = tmpResultSet[0].split("\\|\\*\\*\\|", -1);
				int tmpResultLength = tmpResult.length - 1;

				if (routeDetailView == null) {
					routeDetailView = new RouteDetailView(MainActivity.this);
				}

				// A reply that begins with the leg separator has an empty first leg, which is
				// reported as route not found.
				if (result.startsWith("|**|")) {
					showDialog.closeProgressDialog();

					showDialog.showPrompt_oneButton(getString(R.string.route_info_not_found),
							getString(R.string.general_close), -1);
				} else {

					// Only a reply whose first leg has content is cached and parsed further;
					// otherwise the view switch below still runs with the arrays left as they
					// were.
					if (tmpResultLength > 0 && tmpResult[0].length() > 0) {
						Main.db.insertRouteResultTemp(Main.etDatabase, routesInput, result);

						int counter = 0;
						ArrayList<Stop> stopArrayList = new ArrayList<Stop>();
						ArrayList<Marker> markerList = new ArrayList<Marker>();
						int markerCnt = 0;

						routeSearchResultSelectedStops = new Stop[tmpResultLength][];
						routeSearchResultSelectedExpanded = new boolean[tmpResultLength];
						for (int i = 0; i < tmpResultLength; i++) {
							String[] tmpRouteStop = tmpResult[i].split("\\|\\*\\|", -1);
							int tmpRouteStopLength = tmpRouteStop.length - 1;
							if (tmpRouteStopLength > 0) {
								routeSearchResultSelectedStops[i] = new Stop[tmpRouteStopLength];
								routeSearchResultSelectedExpanded[i] = false;

								for (int j = 0; j < tmpRouteStopLength; j++) {
									String[] tmpResultItem = tmpRouteStop[j].split("\\|\\|", -1);

									// Every stop is shifted by Common.adjlat and Common.adjlon,
									// matching the offsets the marker click handler removes again.
									Stop tmpStop = new Stop(tmpResultItem[5], "", "", routeSearchResultSelected
											.getRouteSearchResultItems()[i].getROUTE_TYPE(), Double
											.parseDouble(tmpResultItem[3])
											+ Common.adjlat(), Double.parseDouble(tmpResultItem[2]) + Common.adjlon(),
											i, Integer.parseInt(tmpResultItem[1]), tmpResultItem[8]);
									if (!tmpResultItem[6].equals("")) {
										tmpStop.setLineDetails(genLineArray(tmpResultItem[6]));
									}
									stopArrayList.add(tmpStop);
									Location loc = new Location(Double.parseDouble(tmpResultItem[3]) + Common.adjlat(),
											Double.parseDouble(tmpResultItem[2]) + Common.adjlon());
									Marker m = new Marker(MainActivity.this, loc, markerCnt, tmpResultItem[5],
											0, -0.5f, -0.5f, -0.5f, -0.5f, 0.5f, 0.5f);

									markerList.add(m);
									markerCnt++;
									// The first stop of each leg becomes the leg's boarding point.
									// In "routeInfo" mode the name already in the item is kept and
									// only coordinates and sequence are replaced; in "routeSearch"
									// mode an extra boarding marker (image 3) is added.
									if (j == 0) {
										if (!mapMode.equals("routeInfo")) {
											routeSearchResultSelected.getRouteSearchResultItems()[i]
													.setFR_NM(tmpResultItem[5]);
										}
										routeSearchResultSelected.getRouteSearchResultItems()[i].setFR_X(Double
												.parseDouble(tmpResultItem[2])
												+ Common.adjlon());
										routeSearchResultSelected.getRouteSearchResultItems()[i].setFR_Y(Double
												.parseDouble(tmpResultItem[3])
												+ Common.adjlat());
										routeSearchResultSelected.getRouteSearchResultItems()[i]
												.setFR_STOP_SEQ(tmpResultItem[1]);

										if (mapMode.equals("routeSearch")) {
											Location loc2 = new Location(Double.parseDouble(tmpResultItem[3])
													+ Common.adjlat(), Double.parseDouble(tmpResultItem[2])
													+ Common.adjlon());
											Marker m2 = new Marker(MainActivity.this, loc2, markerCnt, tmpResultItem[5],
													3, -0.29032257f, -0.98f, -0.516129f, -1.0f,
													-0.048387095f, 1.0f);
											markerList.add(m2);
											markerCnt++;
										}
									} else if (j == tmpRouteStopLength - 1) {
										if (!mapMode.equals("routeInfo")) {
											routeSearchResultSelected.getRouteSearchResultItems()[i]
													.setTO_NM(tmpResultItem[5]);
										}
										routeSearchResultSelected.getRouteSearchResultItems()[i].setTO_X(Double
												.parseDouble(tmpResultItem[2])
												+ Common.adjlon());
										routeSearchResultSelected.getRouteSearchResultItems()[i].setTO_Y(Double
												.parseDouble(tmpResultItem[3])
												+ Common.adjlat());
										routeSearchResultSelected.getRouteSearchResultItems()[i]
												.setTO_STOP_SEQ(tmpResultItem[1]);

										if (mapMode.equals("routeSearch")) {
											Location loc3 = new Location(Double.parseDouble(tmpResultItem[3])
													+ Common.adjlat(), Double.parseDouble(tmpResultItem[2])
													+ Common.adjlon());
											Marker m3 = new Marker(MainActivity.this, loc3, markerCnt, tmpResultItem[5],
													4, -0.29032257f, -0.98f, -0.516129f, -1.0f,
													-0.048387095f, 1.0f);
											markerList.add(m3);
											markerCnt++;
										}
									}

									// counter is the running total of stops added so far, so
									// get(counter) returns the stop just appended.
									routeSearchResultSelectedStops[i][j] = stopArrayList.get(counter);
									counter++;
								}
							}
						}
						// add upStops and downStops
						if (mapMode.equals("routeSearch") || mapMode.equals("nearBy") || mapMode.equals("bookmark")) {
							int numOfLegs = routeSearchResultSelected.getRouteSearchResultItems().length;
							Stop[] upDownStops = new Stop[numOfLegs * 2];

							counter = 0;
							for (int i = 0; i < numOfLegs; i++) {
								upDownStops[counter] = new Stop(routeSearchResultSelected
										.getRouteSearchResultItems()[i].getFR_NM(), routeSearchResultSelected
										.getRouteSearchResultItems()[i].getCOMPANY_NAME(), routeSearchResultSelected
										.getRouteSearchResultItems()[i].getCOMPANY_CODE(), "0", routeSearchResultSelected
										.getRouteSearchResultItems()[i].getFR_Y(), routeSearchResultSelected
										.getRouteSearchResultItems()[i].getFR_X(), 0, Integer
										.parseInt(routeSearchResultSelected.getRouteSearchResultItems()[i]
												.getFR_STOP_SEQ()), "");
								counter++;
								upDownStops[counter] = new Stop(routeSearchResultSelected
										.getRouteSearchResultItems()[i].getTO_NM(), routeSearchResultSelected
										.getRouteSearchResultItems()[i].getCOMPANY_NAME(), routeSearchResultSelected
										.getRouteSearchResultItems()[i].getCOMPANY_CODE(), "1", routeSearchResultSelected
										.getRouteSearchResultItems()[i].getTO_Y(), routeSearchResultSelected
										.getRouteSearchResultItems()[i].getTO_X(), 0, Integer
										.parseInt(routeSearchResultSelected.getRouteSearchResultItems()[i]
												.getTO_STOP_SEQ()), "");
								counter++;
							}

							for (int i = 0; i < upDownStops.length; i++) {
								Location loc = new Location(upDownStops[i].getLat(), upDownStops[i].getLon());

								Marker m;
								// The first slot gets image 3 and the last image 4. An interior
								// alighting stop uses 6 when the next boarding stop lies further
								// east, else 8; an interior boarding stop uses 7 when it lies east
								// of the previous alighting stop, else 5.
								if (i == 0 || i == upDownStops.length - 1) {
									if (i == 0) {
										m = new Marker(MainActivity.this, loc, markerCnt, upDownStops[i].getName(),
												3, -0.29032257f, -0.98f, 0, -1.0f, 0.516129f, 1.0f);
									} else {
										m = new Marker(MainActivity.this, loc, markerCnt, upDownStops[i].getName(),
												4, -0.29032257f, -0.98f, 0, -1.0f, 0.516129f, 1.0f);
									}
								} else {
									if ((i % 2) == 1) {
										if (upDownStops[i].getLon() < upDownStops[i + 1].getLon()) {
											m = new Marker(MainActivity.this, loc, markerCnt, upDownStops[i].getName(),
													6, -0.5483871f, -0.98f, 0, -1.0f, 0.5967742f,
													1.0f);
										} else {
											m = new Marker(MainActivity.this, loc, markerCnt, upDownStops[i].getName(),
													8, -0.048387095f, -0.98f, 0, -1.0f,
													0.58064514f, 1.0f);
										}
									} else {
										if (upDownStops[i].getLon() > upDownStops[i - 1].getLon()) {
											m = new Marker(MainActivity.this, loc, markerCnt, upDownStops[i].getName(),
													7, -0.048387095f, -0.98f, 0, -1.0f,
													0.58064514f, 1.0f);
										} else {
											m = new Marker(MainActivity.this, loc, markerCnt, upDownStops[i].getName(),
													5, -0.5483871f, -0.98f, 0, -1.0f, 0.5967742f,
													1.0f);
										}
									}
								}
								markerList.add(m);

								markerCnt++;
							}
						}

						// Cctv
						if (cctvListView == null) {
							cctvListView = new CctvListView(MainActivity.this);
						}
						// Each CCTV record passes fields 0, 2 and 1 in that order, latitude from
						// field 4 and longitude from field 3, both offset like the stops, and
						// field 5 as an integer.
						String[] tmpResultCctvs = tmpResultSet[2].split("\\|\\*\\|", -1);
						int tmpResultCctvsLength = tmpResultCctvs.length - 1;
						cctvs = null;
						routeLayoutSelectCctvVisible = false;

						if (tmpResultCctvsLength > 0) {
							cctvs = new Cctv[tmpResultCctvsLength];

							for (int i = 0; i < tmpResultCctvsLength; i++) {
								String[] tmpResultCctvsItem = tmpResultCctvs[i].split("\\|\\|", -1);

								cctvs[i] = new Cctv(tmpResultCctvsItem[0], tmpResultCctvsItem[2], tmpResultCctvsItem[1],
										Double.parseDouble(tmpResultCctvsItem[4]) + Common.adjlat(),
										Double.parseDouble(tmpResultCctvsItem[3]) + Common.adjlon(),
										Integer.parseInt(tmpResultCctvsItem[5]));
							}
							routeLayoutSelectCctvVisible = true;
						}

						// origin and destination markers
						if (oLon != 0 && oLon != -1) {
							Location loc = new Location(oLat + Common.adjlat(), oLon + Common.adjlon());
							Marker m = new Marker(MainActivity.this, loc, markerCnt, oName, 9,
									-0.29032257f, -0.98f, 0, -1.0f, 0.516129f, 1.0f);
							markerList.add(m);
							markerCnt++;
							Location loc1 = new Location(dLat + Common.adjlat(), dLon + Common.adjlon());
							Marker m1 = new Marker(MainActivity.this, loc1, markerCnt, dName, 10,
									-0.29032257f, -0.98f, 0, -1.0f, 0.516129f, 1.0f);
							markerList.add(m1);
							markerCnt++;
						}

						// toArray returns a new full-size array when the one passed is too small,
						// so markers holds every marker; each map list receives its own clone.
						Marker[] markers = new Marker[markerList.size() - 1];
						markers = markerList.toArray(markers);
						mapView.setMarkerListOri(markers.clone());
						mapView.setMarkerList(markers.clone());

						// links
						String[] tmpResultLinks = tmpResultSet[3].split("\\|\\*\\|", -1);
						int tmpResultLinksLength = tmpResultLinks.length - 1;
						if (tmpResultLinksLength > 0) {
							for (int i = 0; i < tmpResultLinksLength; i++) {
								routeSearchResultSelected.getRouteSearchResultItems()[i].setHYPERLINK(tmpResultLinks[i]);
							}
						}

						// speech text
						String[] tmpResultSpeech = tmpResultSet[4].split("\\|\\*\\|", -1);
						int tmpResultSpeechLength = tmpResultSpeech.length - 1;
						if (tmpResultSpeechLength > 0) {
							for (int i = 0; i < tmpResultSpeechLength; i++) {
								routeSearchResultSelected.getRouteSearchResultItems()[i]
										.setElderlySpeechText(tmpResultSpeech[i]);
							}
						}

						// Legs with no parsed stops are skipped; for the others the first stop's
						// name and id and the last stop's id are stored for tram ETA lookups.
						for (int i = 0; i < routeSearchResultSelected.getRouteSearchResultItems().length; i++) {
							if (routeSearchResultSelectedStops[i] == null) {
								continue;
							}
							tramEtaStopName[i] = routeSearchResultSelectedStops[i][0].getName();
							tramEtaStopids[i] = routeSearchResultSelectedStops[i][0].getStopId();
							tramEtaStopide[i] = routeSearchResultSelectedStops[i][routeSearchResultSelectedStops[i].length - 1]
									.getStopId();
						}
					}

					for (int i = 0; i < tramEtaStopName.length; i++) {
						if (tramEtaStopName[i] != null) {

						}
					}

					// "routeSearch" shows RouteDetailView in list mode 1 and pushes its name;
					// "routeInfo" shows RouteDetailInfoView with the view it came from.
					if (mapMode.equals("routeSearch")) {
						if (routeDetailView == null) {
							routeDetailView = new RouteDetailView(MainActivity.this);
						}
						routeDetailView.updateView("RouteSearchResultView");
						routeDetailView.updateListMode(1);
						setMainContent(routeDetailView.getView(), "RouteDetailView");
					} else if (mapMode.equals("routeInfo")) {
						if (routeDetailInfoView == null) {
							routeDetailInfoView = new RouteDetailInfoView(MainActivity.this);
						}
						routeDetailInfoView.updateView(routeInfoFromView);

						setMainContent(routeDetailInfoView.getView(), "RouteDetailInfoView");
					}

					showDialog.closeProgressDialog();
				}

			} else if (result.equals("ERROR:CONNECTION_ERROR")) {
				Common.showToast(this, getString(R.string.general_connection_error), Toast.LENGTH_SHORT);
			} else {
				Common.showToast(this, result.substring(6), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Opens one route from a list: it switches to "routeInfo" mode, wraps the chosen RouteInfo as
	 * a single-leg RouteSearchResult, requests its detail in mode 2 with fare and time of -1 and
	 * blank names, and writes the route into history straight away.
	 */
	public void setRouteOnClick(String routeSeq, int position, String routeInfoFromView, RouteInfo[] routeInfoResults) {
		mapMode = "routeInfo";
		routeInfoResultsSelected = position;
		this.routeInfoFromView = routeInfoFromView;
		// Set routeSearchResultSelected
		routeSearchResultSelected = new RouteSearchResult(Integer.parseInt(routeInfoResults[position].getROUTE_ID()),
				1, "", "", 0, 0, 0.0, 0, 0, 0, "", false);
		routeSearchResultSelected.setRouteSearchResultItems(new RouteSearchResultItem[] { new RouteSearchResultItem(
				routeInfoResults[position].getROUTE_ID(), routeInfoResults[position].getROUTE_SEQ(), "0", "",
				routeInfoResults[position].getROUTE_TYPE(), "", "", routeInfoResults[position].getCOMPANYNAME(),
				routeInfoResults[position].getCompanyCode(), routeInfoResults[position].getHYPERLINK(),
				routeInfoResults[position].getROUTE_NAME(), routeInfoResults[position].getSTART_LOC(),
				routeInfoResults[position].getEND_LOC(), 0d, 0d, 0d, 0d,
				routeInfoResults[position].isShowClock(), routeInfoResults[position].isShowDollor(),"", "", "", "",
				routeInfoResults[position].getIS_CIRCULAR(), routeInfoResults[position].getMAX_ROUTE_SEQ()) });
		routeSearchResultSelected.getRouteSearchResultItems()[0].district = routeInfoResults[position].getDistrict();
		getDetailMulti(true, "0||" + routeInfoResults[position].getROUTE_ID() + "||" + routeSeq + "||1||0||"
				+ routeInfoResults[position].getROUTE_TYPE() + "||" + routeInfoResults[position].getROUTE_NAME()
				+ "||" + routeInfoResults[position].getCompanyCode() + "||"
				+ routeInfoResults[position].getCOMPANYNAME() + "|||||||||-|", 2, -1, -1, "", "");

		Main.db.insertRouteInfoHistory(Main.etDatabase, routeInfoResults[position]);
	}

	/**
	 * Builds the same single-leg input layout from the selected result's first item; for example
	 * route id "12", sequence "1", type "1", name "1A", code "X" and company "Y" give
	 * "0||12||1||1||0||1||1A||X||Y|||||||||-|".
	 */
	public String genRouteDetailSingleInputStr() {
		String routeStr = "";
		routeStr = routeStr
				+ "0||"
				+ routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_ID()
				+ "||"
				+ routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_SEQ()
				+ "||1||0||"
				+ routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_TYPE()
				+ "||"
				+ routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_NM()
				+ "||"
				+ routeSearchResultSelected.getRouteSearchResultItems()[0].getCOMPANY_CODE()
				+ "||" + routeSearchResultSelected.getRouteSearchResultItems()[0].getCOMPANY_NAME() + "|||||||||-|";
		return routeStr;
	}

	public String[][] genLineArray(String lineStr) {
		String[][] line = null;
		String[] tmpLine = lineStr.split("@@", -1);
		int tmpLineLength = tmpLine.length - 1;
		if (tmpLineLength > 0) {
			line = new String[tmpLineLength][4];
			for (int i = 0; i < tmpLineLength; i++) {
				String[] tmpLineItem = tmpLine[i].split(",", -1);
				line[i][0] = tmpLineItem[0];
				line[i][1] = tmpLineItem[1];
				line[i][2] = tmpLineItem[2];
				line[i][3] = tmpLineItem[3];
			}
		}
		return line;
	}

	/**
	 * Only the full map view's container is emptied; mapView and its markers are left as they are.
	 */
	public void removeAllMap() {
		if (fullMapView != null && fullMapView.mapViewContainer != null) {
			fullMapView.mapViewContainer.removeAllViews();
		}
	}

	/**
	 * Looks at up to 50 running services and matches the exact class name; the scan continues
	 * after a match but the answer stays true.
	 */
	private boolean isServiceRunning(String serviceName) {
		boolean serviceRunning = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(50);
		Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) i.next();

			if (runningServiceInfo.service.getClassName().equals(serviceName)) {
				serviceRunning = true;
			}
		}
		return serviceRunning;
	}

	/**
	 * Request mode "0": params are "0||legSeq", and the reply updates that leg of
	 * routeSearchResultSelected and its rows in RouteDetailView.
	 */
	public void getTramEtaList(String stopids, String stopide, int legSeq) {
		String url = Main.Companion.getHkeServerUrl() + "eta_tram.php?lang=" + Main.lang + "&stopids=" + stopids + "&stopide=" + stopide;
		String params = "0" + "||" + legSeq;

		getTramEtaList(url, params);
	}

	/**
	 * Request mode "1": params carry the leg, the result's SORT_DEFAULT value and the route and
	 * stop values sent, for example "1||0,5,101,1,3,9", so the reply can be matched to the result
	 * it was asked for.
	 */
	public void getTramEtaList(String route_id, String route_seq, String start_seq, String end_seq, int p2pResultIndex,
			int legSeq) {
		String url = Main.Companion.getHkeServerUrl() + "eta_tram.php?lang=" + Main.lang + "&route_id=" + route_id + "&route_seq="
				+ route_seq + "&start_seq=" + start_seq + "&end_seq=" + end_seq;
		String params = "1" + "||" + legSeq 
				+ "," + p2pResultIndex 
				+ "," + route_id 
				+ "," + route_seq 
				+ "," + start_seq 
				+ "," + end_seq;
		getTramEtaList(url, params);
	}

	/**
	 * Sends one tram ETA request and formats the reply into a next-tram line stored both in the
	 * per-leg arrays and on the matching result item. The outer params string, not the handler's
	 * argument, decides which item is updated.
	 */
	public void getTramEtaList(String url, String params) {
		Common.recordAction("E_TRAM_ETA");
		tramEtaListAysnc = new HttpAsync3(1, params);
		tramEtaListAysnc.setHttpResponseHandler(new HttpAsync3.HttpResponseHandler() {
			public void response(String result, String myParams) {

				showDialog.closeProgressDialog();

				routeSearchResultView.swipeContainer.setRefreshing(false);
				if (etaTramDetailView != null && etaTramDetailView.etaTramDetail_swipeContainer != null) {
					etaTramDetailView.etaTramDetail_swipeContainer.setRefreshing(false);
				}
				if (routeDetailView != null && routeDetailView.swipeContainer != null) {
					routeDetailView.swipeContainer.setRefreshing(false);
				}

				RouteSearchResultItem tmpRouteSearchResultItem = null;
				int currentRoute = -1;
				String[] paramItem = params.split("\\|\\|", -1);
				final String requestMode = paramItem[0];
				final String paramData = paramItem[1];

				if (requestMode.equals("0")) {
					currentRoute = Integer.parseInt(paramData);
					tmpRouteSearchResultItem = routeSearchResultSelected.getRouteSearchResultItems()[currentRoute];
				} else if (requestMode.equals("1")) {
					String[] paramDataItem = paramData.split(",",-1);
					currentRoute = Integer.parseInt(paramDataItem[0]);
					int index = Integer.parseInt(paramDataItem[1]);
					
					
					// The SORT_DEFAULT value is turned into a position in routeSearchResults; if
					// none matches, the value itself is used as the position.
					for (int i = 0; i < routeSearchResultView.routeSearchResults.length; i++) {
						if (index == routeSearchResultView.routeSearchResults[i].getSORT_DEFAULT()) {
							index = i;
							break;
						}
					}
					tmpRouteSearchResultItem = routeSearchResultView.routeSearchResults[index].getRouteSearchResultItems()[currentRoute];
					
					// The item at that position must still have the route id, sequence and stop
					// sequences that were sent; otherwise the list changed since the request and
					// the reply is dropped.
					if (!tmpRouteSearchResultItem.getROUTE_ID().equals(paramDataItem[2])
							|| !tmpRouteSearchResultItem.getROUTE_SEQ().equals(paramDataItem[3])
							|| !tmpRouteSearchResultItem.getFR_STOP_SEQ().equals(paramDataItem[4])
							|| !tmpRouteSearchResultItem.getTO_STOP_SEQ().equals(paramDataItem[5])) {
						//not match
						Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>> Not match");
						return;
					}					
				}

				// An empty reply marks the item as having no ETA, stamped with the current
				// HH:mm:ss time, and in mode "0" writes the same text into the detail view's first
				// ETA rows when they exist.
				if (result.equals("")) {
					SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss");
					Date now = new Date();
					String lastUpdateStr = sdfDate.format(now);
					Log.e(TAG, "requestMode " + requestMode);

					tramNextEtaString[currentRoute] = getString(R.string.eta_not_available);
					tramNextEtaLastUpdateString[currentRoute] = lastUpdateStr;

					tmpRouteSearchResultItem.setHasEta(false);
					tmpRouteSearchResultItem.setEtaContent(getString(R.string.eta_not_available));
					tmpRouteSearchResultItem.setEtaLastUpdate(getString(R.string.general_last_update) + ": "
							+ lastUpdateStr);

					Handler h = new Handler();
					h.post(new Runnable() {
						@Override
						public void run() {
							routeSearchResultView.reloadRouteSearchResults();
							routeSearchResultView.updateRouteCountText();
						}
					});

					if (requestMode.equals("0")) {
						TextView etaTexView = (TextView) routeDetailView.getView().findViewWithTag(
								"stopetarow_" + currentRoute + "_0");
						if (etaTexView != null) {
							etaTexView.setVisibility(View.VISIBLE);
							etaTexView.setText(getString(R.string.eta_not_available));
						}
						TextView etaTexView2 = (TextView) routeDetailView.getView().findViewWithTag(
								"stopetarow2_" + currentRoute + "_0");
						if (etaTexView2 != null) {
							etaTexView2.setVisibility(View.VISIBLE);
							etaTexView2.setText(getString(R.string.general_last_update) + ": " + lastUpdateStr);
						}

						if (etaTexView != null) {
							etaTexView.setVisibility(View.VISIBLE);
						}
					}
				} else if (result.indexOf("ERROR:") == -1) {
					String[] tmpResult = result.split("\\|\\*\\|", -1);
					String[][] etaResult = new String[tmpResult.length - 1][];
					boolean nextEtaStringNeedComma = false;
					boolean etaFound = false;
					boolean numberFound = false;
					String tmpTramNextEtaString = getString(R.string.eta_tram_next_tram) + ": ";
					// Only records whose field 6 is "R" count, and only for leg 0; field 7 is
					// minutes, with 0 or less shown as arrived. Fields "0" then "4" give the
					// next-tram label, arrived, ", 4" and the minutes suffix, which follows a
					// space only in English.
					for (int i = 0; i < tmpResult.length - 1; i++) {
						String[] tmpResultItem = tmpResult[i].split("\\|\\|", -1);
						etaResult[i] = tmpResultItem;

						if (tmpResultItem[6].equals("R") && currentRoute == 0) {
							if (Integer.parseInt(tmpResultItem[7]) <= 0) {
								if (nextEtaStringNeedComma) {
									tmpTramNextEtaString += ", ";
								}
								tmpTramNextEtaString += getString(R.string.eta_arrived);
							} else {
								if (nextEtaStringNeedComma) {
									tmpTramNextEtaString += ", ";
								}
								tmpTramNextEtaString += tmpResultItem[7];
								numberFound = true;
							}
							nextEtaStringNeedComma = true;
							etaFound = true;
						}
					}
					if (numberFound) {
						if (Main.lang.equals("EN")) {
							tmpTramNextEtaString += " " + getString(R.string.general_min_dot);
						} else {
							tmpTramNextEtaString += getString(R.string.general_min_dot);
						}
					}
					// With no counted record the label is followed by the not-available text and
					// the item's hasEta is set false.
					if (!etaFound) {
						tmpTramNextEtaString += " " + getString(R.string.eta_not_available);
					}
					SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss");
					Date now = new Date();
					String lastUpdateStr = sdfDate.format(now);
					Log.e(TAG, "requestMode " + requestMode);
					tramNextEtaString[currentRoute] = tmpTramNextEtaString;
					tramNextEtaLastUpdateString[currentRoute] = lastUpdateStr;

					tmpRouteSearchResultItem.setHasEta(etaFound);
					tmpRouteSearchResultItem.setEtaContent(tmpTramNextEtaString);
					tmpRouteSearchResultItem
							.setEtaLastUpdate(getString(R.string.general_last_update) + ": " + lastUpdateStr);

					// The result list is reloaded on a later pass of the main loop so its adapter
					// sees the updated item.
					Handler h = new Handler();
					h.post(new Runnable() {
						@Override
						public void run() {
							routeSearchResultView.reloadRouteSearchResults();
							routeSearchResultView.updateRouteCountText();
						}
					});

					if (requestMode.equals("0")) {
						TextView etaTexView = (TextView) routeDetailView.getView().findViewWithTag(
								"stopetarow_" + currentRoute + "_0");
						if (etaTexView != null && currentRoute == 0) {
							etaTexView.setVisibility(View.VISIBLE);
							etaTexView.setText(tmpTramNextEtaString);
						}
						TextView etaTexView2 = (TextView) routeDetailView.getView().findViewWithTag(
								"stopetarow2_" + currentRoute + "_0");
						if (etaTexView2 != null && currentRoute == 0) {
							etaTexView2.setVisibility(View.VISIBLE);
							etaTexView2.setText(getString(R.string.general_last_update) + ": " + lastUpdateStr);
						}

						// When the tram detail view exists it gets every parsed record in a new
						// adapter and a last-update stamp with the full date and time.
						if (etaTramDetailView != null) {
							if (etaFound) {
								etaTexView.setVisibility(View.VISIBLE);
								etaTramDetailView.etaTramDetail_noResultTv.setVisibility(View.GONE);
							} else {
								if (result.equals("")) {
									etaTramDetailView.etaTramDetail_noResultTv.setVisibility(View.VISIBLE);
								} else {
									etaTramDetailView.etaTramDetail_noResultTv.setVisibility(View.GONE);
								}
							}

							E_EtaTramDetailListAdapter etaTramDetailListAdapter = new E_EtaTramDetailListAdapter(
									MainActivity.this, etaResult);
							etaTramDetailView.etaTramDetail_listView.setAdapter(etaTramDetailListAdapter);
							SimpleDateFormat sdfDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							lastUpdateStr = sdfDate2.format(now);
							etaTramDetailView.etaTramDetail_lastUpdateTv.setText(getString(R.string.general_last_update)
									+ ": " + lastUpdateStr);
						}
					}
				} else {
					Common.showToast(getApplicationContext(), getString(R.string.general_no_result), Toast.LENGTH_SHORT);
				}
			}
		});
		// The dialog is shown before the request starts, and the response handler closes it before
		// anything else.
		showDialog.showProgressDialog("", getString(R.string.general_loading), true);
		tramEtaListAysnc.execute(url);
	}

	/**
	 * For each result, only its first leg is checked; ROUTE_TYPE "4" clears its ETA to "-" and
	 * requests a mode "1" refresh for leg 0. With no such leg the swipe spinner stops at once;
	 * otherwise the list redraws now so "-" shows while replies are pending.
	 */
	public void refreshRouteSearchResultETA() {
		boolean tramFound = false;
		for (int i = 0; i < routeSearchResultView.routeSearchResults.length; i++) {
			RouteSearchResultItem tmpRouteSearchResultItem = routeSearchResultView.routeSearchResults[i]
					.getRouteSearchResultItems()[0];
			if (tmpRouteSearchResultItem.getROUTE_TYPE().equals("4")) {
				tmpRouteSearchResultItem.setEtaContent("-");
				tmpRouteSearchResultItem.setEtaLastUpdate("-");
				getTramEtaList(tmpRouteSearchResultItem.getROUTE_ID(), tmpRouteSearchResultItem.getROUTE_SEQ(),
						tmpRouteSearchResultItem.getFR_STOP_SEQ(), tmpRouteSearchResultItem.getTO_STOP_SEQ(),
						routeSearchResultView.routeSearchResults[i].getSORT_DEFAULT(), 0);
				tramFound = true;
			}
		}
		if (!tramFound) {
			routeSearchResultView.swipeContainer.setRefreshing(false);
		} else {
			routeSearchResultView.routesearchResultListAdapter.updateData(routeSearchResultView.routeSearchResults);
			routeSearchResultView.routesearchResultListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Acts on the "mapUpdateNeeded" flag in the "td_hktransport" preferences: the map cache is
	 * cleared 100 ms later behind a loading dialog, and the flag is reset at once, before that
	 * posted work runs.
	 */
	private void checkStatusAction_clearMapCache() {
		SharedPreferences settings = getSharedPreferences("td_hktransport", 0);
		SharedPreferences.Editor editor = settings.edit();

		if (settings.getBoolean("mapUpdateNeeded", false)) {
			showDialog.showProgressDialog("", getString(R.string.general_loading), false);
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						String temp;
						File file = new File(Common.SHARED_PATH + "et");
						String[] files = file.list();
						for (int i = 0; i < files.length; ++i) {
							temp = files[i];
							File mapfile = new File(Common.SHARED_PATH + "et/" + temp);
						}
						mapView.clearcache();
						mapView.invalidate();
					} catch (Exception e) {
					}
					showDialog.closeProgressDialog();
				}
			}, 100);
			// update finished
			editor.putBoolean("mapUpdateNeeded", false);
			editor.commit();
		}

	}

	/**
	 * Rejects the (-1, -1) sentinel without touching gpslat and gpslon. A longitude of 113.5 falls
	 * west of LEFT_LON, so the fix is replaced by currentlat and currentlon and false is returned;
	 * only an in-box fix is stored as given and returns true.
	 */
	public synchronized boolean setGPSLoc(double lat, double lon, float accuracy) {
		boolean success = false;
		if (lat == -1 && lon == -1) {
			success = false;
		} else {
			double tmpLat = lat;
			double tmpLon = lon;
			if (tmpLon < LEFT_LON || tmpLon > RIGHT_LON || tmpLat > LEFT_LAT || tmpLat < RIGHT_LAT) {
				// outside Hong Kong: keep the current location
				tmpLat = currentlat;
				tmpLon = currentlon;
			} else {
				// use real gps location
				success = true;
			}

			gpslat = tmpLat;
			gpslon = tmpLon;
		}

		return success;
	}

	/**
	 * Sends an action code to the service on "et.TO_SERVICE"; onPause builds the same broadcast
	 * inline with action 1.
	 */
	public void sendGpsServiceBroadcast(int action) {
		Intent intent = new Intent();
		intent.putExtra("action", action);
		intent.setAction("et.TO_SERVICE");
		sendBroadcast(intent);
	}

	/**
	 * Handles "et.TO_CLIENT" broadcasts: 1 is a location update, 2 reports GPS hardware disabled,
	 * 3 offers the system location settings, 4 runs the map cache check. A missing action reads as
	 * 0 and matches no case.
	 */
	public class EtServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int action = bundle.getInt("action");

			Log.e(TAG, "action = " + action + ", " + bundle.getString("gpsprovider") + ", "
					+ bundle.getFloat("gpsAccuracy") + ", " + bundle.getDouble("gpslat") + ", "
					+ bundle.getDouble("gpslon"));
			switch (action) {
			case 1:
				gpsprovider = bundle.getString("gpsprovider");
				gpsSpeed = bundle.getDouble("gpsSpeed");
				gpsAccuracy = bundle.getFloat("gpsAccuracy");

				if (mapView.routeSearchBottomMode == 4 && mapView.routeSearchBottomModeSubLevel == 0) {
				}

				// A rejected fix clears both one-shot flags, shows a toast and leaves the case, so
				// lastGpsUpdate and the pending one-shot actions are skipped.
				boolean setGPSLocSuccess = setGPSLoc(bundle.getDouble("gpslat"), bundle.getDouble("gpslon"),
						bundle.getFloat("gpsAccuracy"));
				if (!setGPSLocSuccess) {//gps loc outside HK
					gps_p2p_currentLocOnce = false;
					gps_p2p_currentLocOnceMap = false;
					Common.showToast(getApplicationContext(), getString(R.string.mymapview_gps_loc_outside_hk),
							Toast.LENGTH_LONG);
					break;
				} else {
					lastGpsUpdate = System.currentTimeMillis();
				}
				Log.e(TAG, "gpslat = " + gpslat + "," + gpslon);

				if (gps_p2p_currentLocOnce) {							
					Log.e(TAG, ">>>> in 1");
					routeSearchView.setReverseGeocode(gpslon, gpslat);									
					gps_p2p_currentLocOnce = false;
				} else if (gps_p2p_currentLocOnceMap) {
					Log.e(TAG, ">>>> in 2");
					// Recentring on the fix is posted 500 ms later behind a loading dialog, and
					// any error while moving the map still lets the dialog close.
					showDialog.showProgressDialog("", context.getString(R.string.general_loading), false);
					handler.postDelayed(new Runnable() {
						public void run() {
							try { // Go to GPS loc if got GPS loc
								mapView.setMapCenter(gpslat, gpslon);
								mapView.invalidate();
							} catch (Exception e) {
							}
							showDialog.closeProgressDialog();
						}
					}, 500);
					gps_p2p_currentLocOnceMap = false;
				}
				break;
			case 2:
				Common.showToast(getApplicationContext(), getString(R.string.general_gps_hardware_disabled),
						Toast.LENGTH_LONG);
				break;
			case 3:
				TextView tv = new TextView(MainActivity.this);
				tv.setText(getString(R.string.general_gps_no_source));
				tv.setTextSize(18 * Main.fontSizeScale);
				tv.setTextColor(Color.WHITE);
				tv.setPadding((int) (10 * Common.screenAdjust), (int) (10 * Common.screenAdjust),
						(int) (10 * Common.screenAdjust), (int) (10 * Common.screenAdjust));
				AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
				alertbox.setCustomTitle(tv);

				alertbox.setPositiveButton(getString(R.string.general_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						showDialog.closeProgressDialog();
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
				alertbox.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						showDialog.closeProgressDialog();
					}
				});

				alertbox.show();
				break;
			case 4:
				// check status action
				checkStatusAction_clearMapCache();
				break;
			}
		}
	}

	/**
	 * -888 means no language has been set yet; it is reset before each delayed language attempt.
	 */
	private int				setTtsResult		= -888;
	
	/**
	 * True from the start of playTts until playback completes, is stopped or fails to set up.
	 */
	public boolean			isMediaplayPlaying	= false;
	MediaPlayer				ttsPlayer;
	/**
	 * Creates the speech engine only when none exists and wires completion callbacks that hide the
	 * stop bar: UtteranceProgressListener on API 15 and later, the older listener below that. One
	 * second later it sets the engine language from Main.lang, falling back to US English when
	 * data is missing or the language is unsupported, and sets the rate to 0.8.
	 */
	public void myTtsInit(final Context context) {
		if (myTTS == null) {
			myTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onInit(int status) {
					if (status != TextToSpeech.ERROR) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							myTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
								public void onStart(String utteranceId) {
								}

								@Override
								public void onError(String utteranceId) {
									mainContainerStopContainer.setVisibility(View.GONE);
								}

								@Override
								public void onDone(String utteranceId) {
									handler.post(new Runnable() {
										public void run() {
											mainContainerStopContainer.setVisibility(View.GONE);
										}
									});
								}
							});
						} else {
							myTTS.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener() {
								@Override
								public void onUtteranceCompleted(String utteranceId) {
									handler.post(new Runnable() {
										public void run() {
											mainContainerStopContainer.setVisibility(View.GONE);
										}
									});
								}
							});
						}
					}
				}

			});
		}

		Locale[] loc = SimpleDateFormat.getAvailableLocales();
		for (int j = 0; j < loc.length; ++j) {
		}
		setTtsResult = -888;
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (myTTS == null) {
					return;
				}
				try {
					if (Main.lang.equals("EN")) {
						setTtsResult = myTTS.setLanguage(Locale.US);
					} else if (Main.lang.equals("TC")) {
						setTtsResult = myTTS.setLanguage(new Locale("yue", "HK"));
					} else if (Main.lang.equals("SC")) {
						setTtsResult = myTTS.setLanguage(Locale.SIMPLIFIED_CHINESE);
					}

				} catch (Exception e) {
					Log.e(TAG, "e = " + e.toString());
				}
				// If Main.lang is none of EN, TC or SC, setTtsResult stays -888 and no fallback is
				// applied.
				if (setTtsResult == TextToSpeech.LANG_MISSING_DATA) {
					myTTS.setLanguage(Locale.US);
				} else if (setTtsResult == TextToSpeech.LANG_NOT_SUPPORTED) {
					myTTS.setLanguage(Locale.US);
				}

				myTTS.setSpeechRate(0.8f);
			}
		}, 1000);
	}

	/**
	 * Releases the engine and clears the field so the next myTtsInit, called from onResume, builds
	 * a new one; called from onPause.
	 */
	public void myTtsShutDown() {
		if (myTTS != null) {
			myTTS.stop();
			myTTS.shutdown();
			myTTS = null;
		}
		mainContainerStopContainer.setVisibility(View.GONE);
	}

	/**
	 * Plays speech by streaming an online TTS URL through a MediaPlayer rather than the local
	 * engine. Any playback in progress is stopped first, and each "/" in the text is replaced by
	 * the localised word for "or" between spaces before the URL is built.
	 */
	@SuppressWarnings("deprecation")
	public void playTts(Context context, String v) {
		if (isMediaplayPlaying) {
			stopTts(null);
		}
		try {
			isMediaplayPlaying = true;
			ttsPlayer = new MediaPlayer();
			ttsPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			ttsPlayer.setDataSource(Common.getOnlineTtsUrl(v.replaceAll("/", " " + context.getString(R.string.general_or))));
			// Preparation is asynchronous, so playback starts and the stop bar appears only in
			// onPrepared.
			ttsPlayer.prepareAsync();
			ttsPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					arg0.start();
					mainContainerStopContainer.setVisibility(View.VISIBLE);
				}
			});

			ttsPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					isMediaplayPlaying = false;
					mp.release();
					// The field is cleared only if it still points to this player, since a later
					// playTts may already have replaced it.
					if (ttsPlayer == mp) {
						ttsPlayer = null;
					}
					mainContainerStopContainer.setVisibility(View.GONE);
				}
			});
		} catch (Exception e1) {
			Log.e(TAG, e1.toString());
			isMediaplayPlaying = false;
			if (ttsPlayer != null) {
				ttsPlayer.release();
				ttsPlayer = null;
			}
		}
	}

	/**
	 * Stops the local engine and the streaming player together and hides the stop bar.
	 */
	public void stopTts(View btnContainer) {
		if (myTTS != null) {
			myTTS.stop();
		}
		if (ttsPlayer != null) {
			isMediaplayPlaying = false;
			ttsPlayer.stop();
			ttsPlayer.release();
			ttsPlayer = null;
		}
		mainContainerStopContainer.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("test", "MainActivity in onConfigurationChanged()");
	}

	/**
	 * Each resume restores locale and speech, runs the version check, registers the receiver if
	 * needed and retints every icon with the current theme colour.
	 */
	@Override
	public void onResume() {
		Log.e(TAG, ">>>>>>>>>> onResume()");
		super.onResume();
		destroying = false;

		Common.setLocale(MainActivity.this);
		myTtsInit(MainActivity.this);
		Common.versionControlCheck(MainActivity.this, showDialog);

		if (etServiceReceiver == null) {
			etServiceReceiver = new EtServiceReceiver();
			registerReceiver(etServiceReceiver, new IntentFilter("et.TO_CLIENT"));
		}

		if (mapView != null) {
			replaceImgColor(Common.getThemeColor(Main.currentTheme)[0]);

			long timeNow = System.currentTimeMillis();
			// A missing value defaults to now, giving a gap of 0. A gap above 20 * 60 * 1000 =
			// 1,200,000 ms records a restart.
			long lastOnPauseTime = Long.parseLong(Common.getSharedPreferencesStr(MainActivity.this, "lastOnPauseTime",
					String.valueOf(timeNow)));
			// record if come back home 20 min after
			if (timeNow - lastOnPauseTime > 20 * 60L * 1000L) {
				Common.recordAction("STARTAGAIN");
				Common.recordAction("E_STARTAGAIN");
			}
		}
	}

	/**
	 * Undoes onResume: the receiver (always registered by the preceding onResume) is removed,
	 * speech is shut down, action 1 is sent to the service and the pause time is saved for the
	 * next 20-minute check.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(etServiceReceiver);
		etServiceReceiver = null;
		myTtsShutDown();
		Intent intent = new Intent();
		intent.putExtra("action", 1);
		intent.setAction("et.TO_SERVICE");
		sendBroadcast(intent);

		long timeNow = System.currentTimeMillis();
		Common.setSharedPreferencesStr(MainActivity.this, "lastOnPauseTime", String.valueOf(timeNow));
		if (mapView != null) {
			mapView.showingMapView = false;
		}

	}

	/**
	 * Stops MyService as well; in "trafficData" mode the map's current centre is saved as strings
	 * before its cache is cleared.
	 */
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy()");
		super.onDestroy();
		destroying = true;

		if (etServiceReceiver != null) {
			unregisterReceiver(etServiceReceiver);
			etServiceReceiver = null;
		}

		stopService(new Intent(MainActivity.this, MyService.class));

		if (mapMode.equals("trafficData")) {
			Common.setSharedPreferencesStr(MainActivity.this, "trafficDataLat", String.valueOf(mapView.currentlat));
			Common.setSharedPreferencesStr(MainActivity.this, "trafficDataLon", String.valueOf(mapView.currentlon));
		}
		if (mapView != null) {
			mapView.showingMapView = false;
			mapView.clearcache();
		}
	}

	/**
	 * Returns true without adding any text, so the window contributes nothing of its own to
	 * accessibility events.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	/**
	 * Asks before leaving: confirming clears the current mode name, stores splashShown as 0 in
	 * "td_hktransport" and finishes the activity, while cancel just dismisses.
	 */
	public void exitApp() {
		TextView tv = new TextView(MainActivity.this);
		tv.setText(getString(R.string.general_exit));
		tv.setTextSize(18 * Main.fontSizeScale);
		tv.setTextColor(Color.WHITE);
		tv.setPadding((int) (10 * Common.screenAdjust), (int) (10 * Common.screenAdjust), (int) (10 * Common.screenAdjust),
				(int) (10 * Common.screenAdjust));
		AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
		alertbox.setCustomTitle(tv);

		alertbox.setPositiveButton(getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Main.currentModeName = "";
				
				SharedPreferences settings = getSharedPreferences("td_hktransport", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("splashShown", 0);
				editor.commit();
				
				finish();
			}
		});
		alertbox.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();
	}

	/**
	 * Rebuilds every icon drawable. Themed icons take newColor; transport icons, white, black and
	 * grey variants use fixed colours. Each is a mutated copy of its resource so its filter stays
	 * private. mapIcon uses the theme colour directly, which onResume also passes as newColor.
	 */
	public void replaceImgColor(int newColor) {
		mapIcon = Common.replaceColor(
				BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.mapicon),
				Color.parseColor("#008000"), Common.getThemeColor(Main.currentTheme)[0]);

		ptIcon_bus = getResources().getDrawable(R.drawable.i_bus).getConstantState().newDrawable().mutate();
		ptIcon_bus.setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_ATOP);
		
		ptIcon_gmb = getResources().getDrawable(R.drawable.i_van).getConstantState().newDrawable().mutate();
		ptIcon_gmb.setColorFilter(Color.parseColor("#008800"), PorterDuff.Mode.SRC_ATOP);
		
		
		ptIcon_mtr = getResources().getDrawable(R.drawable.i_mtr).getConstantState().newDrawable().mutate();
		ptIcon_mtr.setColorFilter(Color.parseColor("#008089"), PorterDuff.Mode.SRC_ATOP);

		ptIcon_ael = getResources().getDrawable(R.drawable.i_mtr).getConstantState().newDrawable().mutate();
		ptIcon_ael.setColorFilter(Color.parseColor("#0080FF"), PorterDuff.Mode.SRC_ATOP);

		ptIcon_tram = getResources().getDrawable(R.drawable.i_tram).getConstantState().newDrawable().mutate();
		ptIcon_tram.setColorFilter(Color.parseColor("#FF8000"), PorterDuff.Mode.SRC_ATOP);

		ptIcon_ptram = getResources().getDrawable(R.drawable.i_ptram).getConstantState().newDrawable().mutate();
		ptIcon_ptram.setColorFilter(Color.parseColor("#009999"), PorterDuff.Mode.SRC_ATOP);

		ptIcon_lrt = getResources().getDrawable(R.drawable.i_lrt).getConstantState().newDrawable().mutate();
		ptIcon_lrt.setColorFilter(Color.parseColor("#CC00CC"), PorterDuff.Mode.SRC_ATOP);

		ptIcon_ferry = getResources().getDrawable(R.drawable.i_ferry).getConstantState().newDrawable().mutate();
		ptIcon_ferry.setColorFilter(Color.parseColor("#CC6600"), PorterDuff.Mode.SRC_ATOP);

		ptIcon_taxi = getResources().getDrawable(R.drawable.i_taxi).getConstantState().newDrawable().mutate();
		ptIcon_taxi.setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_ATOP);

		ptIcon_rmb = getResources().getDrawable(R.drawable.i_van).getConstantState().newDrawable().mutate();
		ptIcon_rmb.setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_ATOP);

		drawable_poi = getResources().getDrawable(R.drawable.i_poi).getConstantState().newDrawable().mutate();
		drawable_poi.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_bookmark = getResources().getDrawable(R.drawable.i_bookmark).getConstantState().newDrawable().mutate();
		drawable_bookmark.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_timeback = getResources().getDrawable(R.drawable.i_timeback).getConstantState().newDrawable().mutate();
		drawable_timeback.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_delete_white = getResources().getDrawable(R.drawable.delete).getConstantState().newDrawable().mutate();
		drawable_delete_white.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		drawable_refresh_grey = getResources().getDrawable(R.drawable.refresh_orange).getConstantState().newDrawable().mutate();
		drawable_refresh_grey.setColorFilter(Color.parseColor("#5b5b5b"), PorterDuff.Mode.SRC_ATOP);

		drawable_street = getResources().getDrawable(R.drawable.et_streetview).getConstantState().newDrawable().mutate();
		drawable_street.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		drawable_legend = getResources().getDrawable(R.drawable.e_map_legend).getConstantState().newDrawable().mutate();
		drawable_legend.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		drawable_clear = getResources().getDrawable(R.drawable.et_clean).getConstantState().newDrawable().mutate();
		drawable_clear.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_useful = getResources().getDrawable(R.drawable.et_tips).getConstantState().newDrawable().mutate();
		drawable_useful.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_manual = getResources().getDrawable(R.drawable.et_instruction).getConstantState().newDrawable().mutate();
		drawable_manual.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_notice = getResources().getDrawable(R.drawable.et_notice).getConstantState().newDrawable().mutate();
		drawable_notice.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_link = getResources().getDrawable(R.drawable.et_link).getConstantState().newDrawable().mutate();
		drawable_link.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_contact = getResources().getDrawable(R.drawable.et_contact).getConstantState().newDrawable().mutate();
		drawable_contact.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_wa = getResources().getDrawable(R.drawable.et_wheelchair).getConstantState().newDrawable().mutate();
		drawable_wa.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_news = getResources().getDrawable(R.drawable.news_icon).getConstantState().newDrawable().mutate();
		drawable_news.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_camera = getResources().getDrawable(R.drawable.et_camera).getConstantState().newDrawable().mutate();
		drawable_camera.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_news_white = getResources().getDrawable(R.drawable.news_icon).getConstantState().newDrawable().mutate();
		drawable_news_white.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		drawable_camera_white = getResources().getDrawable(R.drawable.et_camera).getConstantState().newDrawable()
				.mutate();
		drawable_camera_white.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		drawable_cctv = getResources().getDrawable(R.drawable.i_cctv).getConstantState().newDrawable().mutate();
		drawable_cctv.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_edit = getResources().getDrawable(R.drawable.edit_icon).getConstantState().newDrawable().mutate();
		drawable_edit.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_speech = getResources().getDrawable(R.drawable.i_speech).getConstantState().newDrawable().mutate();
		drawable_speech.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_history = getResources().getDrawable(R.drawable.i_timeback).getConstantState().newDrawable().mutate();
		drawable_history.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_location = getResources().getDrawable(R.drawable.i_location).getConstantState().newDrawable().mutate();
		drawable_location.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

		drawable_headway = getResources().getDrawable(R.drawable.e_headway).getConstantState().newDrawable().mutate();
		drawable_headway.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

		// The speech stop button's background follows the second theme colour with a white border.
		Common.changeBtnBackground(mainContainerStopBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE,
				(int) (2 * Common.screenAdjust));
	}

	/**
	 * Current advert's link, description for accessibility, and seconds left on its countdown; all
	 * three are filled in openAdvFull.
	 */
	String	ad_url			= "";
	String	ad_desc			= "";
	int		ad_count_down	= 0;
	/**
	 * Shows the stored advert over the content. "adStr" is split on "|*|" and its first record on
	 * "||": fields 3, 4 and 5 are the TC, EN and SC links, 6, 7 and 8 the matching descriptions,
	 * and field 10 the countdown when present. Tapping the picture opens the link, the close
	 * button hides the overlay, and "callAd" is stored as false.
	 */
	public void openAdvFull() {
		mainContainerAdContainer.setVisibility(View.VISIBLE);
		mainContainerAdOn = true;
		String[] tmpResult_ = Common.getSharedPreferencesStr(MainActivity.this, "adStr", "").split("\\|\\*\\|", -1);

		if (tmpResult_.length >= 1) {
			String[] tmpResult = tmpResult_[0].split("\\|\\|", -1);
			ad_url = tmpResult[3];
			if (Main.lang.equals("EN")) {
				ad_url = tmpResult[4];
			} else if (Main.lang.equals("SC")) {
				ad_url = tmpResult[5];
			}

			ad_desc = tmpResult[6];
			if (Main.lang.equals("EN")) {
				ad_desc = tmpResult[7];
			} else if (Main.lang.equals("SC")) {
				ad_desc = tmpResult[8];
			}
			try {
				// A missing or non-numeric field 10 leaves ad_count_down at its previous value;
				// with 0 the counter is hidden and the advert stays until closed.
				if (tmpResult.length > 10) {
					ad_count_down = Integer.parseInt(tmpResult[10]);
				}
			} catch (Exception e) {
			}

			mainContainerAdFullPageImg.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(ad_url));
					startActivity(i);
				}
			});
			if (Common.IsFileExist("adv/fullpage_" + Main.lang + ".dat")) {
				Bitmap bmp = Common.ConvertBitmap(Common.FOLDER_PATH + "adv/fullpage_" + Main.lang + ".dat");
				if (bmp != null) {
					mainContainerAdFullPageImg.setImageBitmap(bmp);
					mainContainerAdFullPageImg.setContentDescription(ad_desc);
				}
			}

			// The close button is looked up again from the activity's own layout before its
			// listener is set.
			mainContainerAdFullPageClose = (ImageView) findViewById(R.id.ad_full_close);
			mainContainerAdFullPageClose.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					closeAdvFull();
				}
			});

			if (ad_count_down > 0) {
				mainContainerAdFullPageCounter.setTextColor(Color.RED);
				showCounter();
			} else {
				mainContainerAdFullPageCounter.setVisibility(View.GONE);
			}

			SharedPreferences settings = getSharedPreferences("td_hktransport", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("callAd", false);
			editor.commit();
		}
	}

	/**
	 * Hides the overlay and clears the flag so the next back press goes to normal navigation.
	 */
	public void closeAdvFull() {
		mainContainerAdContainer.setVisibility(View.GONE);
		mainContainerAdOn = false;
	}

	/**
	 * Each tick after one second shows the remaining count and decreases it. With 3 it shows 3, 2
	 * and 1 at one, two and three seconds, then closes the advert at four.
	 */
	public void showCounter() {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (ad_count_down > 0) {
					mainContainerAdFullPageCounter.setTextColor(Color.RED);
					mainContainerAdFullPageCounter.setText("" + ad_count_down);
					ad_count_down -= 1;

					showCounter();
				} else {
					closeAdvFull();
				}
			}
		}, 1000);
	}
}
