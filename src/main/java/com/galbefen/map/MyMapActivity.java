package com.galbefen.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.HttpAsync;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.ModeSelectActivity;
import com.galbefen.ShowDialog;
import com.galbefen.dao.PTStop;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.dao.OblaLioContent;
import com.galbefen.listadapter.LanguageListAdapter;
import com.galbefen.listadapter.OblaLioAdapter;
import com.galbefen.listadapter.RouteSearchResultListAdapter;
import com.galbefen.ui.RouteInfoBusSearchActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The map screen of the legacy regular mode (GalbefenActivity opens it through MyMapActivityPort or
 * MyMapActivityLand, with "mapMode" and, from another app, the route's two ends oName/oLat/oLon and
 * dName/dLat/dLon). Written from its callers: the route map (MyMapView) reads the screen's state
 * (mapMode, the selected route result, the nearby search circle, the open panels) and asks it for
 * the place at a point (getPoiByLoc), the routes near a point (getNearbyRoutes) and the stops of the
 * map's area (reloadPtData); HttpAsync hands the legacy server's answers to updateFromAsync;
 * ShowDialog stops the running requests (kill...AsyncTask) when its progress dialog is cancelled.
 * The requests use the legacy PHP pages' form (lon/lat, "||" fields, "|*|" rows).
 * The route search (routeSearchGo, getDetailMulti, routeSearchResults..., the flags the result list
 * sets) is written from RouteSearchResultListAdapter and BookmarkRoutesListAdapter: the journeys of
 * getRouteSearchResult.php fill the result list and its count, a journey chosen in the list (the
 * first at first) is drawn on the map from its stops of getDetailMulti5.php. With no handed route a
 * user types the two places in the origin/destination panel (looked up by keywordsearch.php) and
 * searches. The menu button opens the pages this screen has: its route search, the mode picker it
 * started from (backToBegin), the bus route search (RouteInfoBusSearchActivity) and the traffic
 * news (getTrafficNews.php in OblaLioAdapter's list) and the settings (the language list,
 * LanguageListAdapter, in the small list layer).
 */
public class MyMapActivity extends Activity {
	private static final String TAG = MyMapActivity.class.getSimpleName();

	/** updateFromAsync actions. */
	static final int GET_POI_BY_LOC = 1;
	static final int GET_NEARBY_ROUTES = 2;
	static final int GET_NEARBY_PT = 3;
	static final int SEARCH_ROUTE = 4;
	static final int GET_DETAIL_MULTI = 5;
	static final int KEYWORD_SEARCH = 6;
	static final int GET_TRAFFIC_NEWS = 7;

	public Handler handler = new Handler();
	public ShowDialog showDialog;

	public MyMapView mapView;
	/** "routeSearch", "bookmark", "nearBy", ... (the extra "mapMode"). */
	public String mapMode = "routeSearch";
	public RouteSearchResult routeSearchResultSelected;

	public View routeSearchBottomMenuContainer;
	/** The route search's origin/destination panel: the two places typed, found by keywordsearch.php, and its search button's row. */
	public View odContainer;
	public View odBtnContainer;
	public AutoCompleteTextView odContentAutoTV_o;
	public AutoCompleteTextView odContentAutoTV_d;
	public View navMenuBtn;
	/** The place found at the map's centre (getPoiByLoc "irnText"). */
	public TextView irnText;
	/** Width of a panel open on the left of the map (tablet layout); the route fit leaves it free. */
	public int leftLayerWidth = 0;

	/** The nearby search: its centre and radius (metres), drawn as a circle on the map. */
	public double nearbyLon = 0;
	public double nearbyLat = 0;
	public double nearbyRadius = 500;
	public boolean nearbyResultOpended = false;
	/** The routes found near nearbyLon/nearbyLat: one row of fields per route. */
	public String[][] nearbyRoutes;

	public boolean mapLayerJourneyTimeOn = false;
	public boolean mapLayerOpened = false;
	public boolean trafficDataHomeNewsOpened = false;
	public boolean routeSearchResultDetailOn = false;
	public boolean mapAdjustConfirmMoved = false;

	/** The route search's journeys, those the list shows, the one open in the list (-1 none) and its count. */
	public RouteSearchResult[] routeSearchResults;
	public RouteSearchResult[] routeSearchResultsShown;
	public int routeSearchResultSelectedIndex = -1;
	public ListView routeSearchResultList;
	public TextView routeSearchResultList_numResult;
	/** What the result list asked to follow the journey's detail (a CCTV, a bookmark or a leg to expand). */
	public boolean callCctvAfterGetRouteDetail = false;
	public boolean callBookmarkAfterGetRouteDetail = false;
	public boolean expandRouteItemAfterGetRouteDetail = false;
	public int routeToExpandAfterGetRouteDetail = -1;

	/** The page panel over the map (a traffic news item, a link of a list) and its web view. */
	public View webViewContainer;
	public WebView webViewContainer_webView;
	public boolean trafficDataHomeNewsItemOpened = false;
	/** The traffic data page: the news of getTrafficNews.php. */
	public ListView trafficDataHomeNewsList;

	/** The small list layer over the map (the settings' language list), its title and whether it is open. */
	public View listboxSmallLayer;
	public TextView listboxSmallTv;
	public ListView listboxSmallList;
	public boolean listboxSmallOpened = false;

	public HttpAsync poiByLocAsyncTask = null;
	public HttpAsync searchRouteAsyncTask = null;
	public HttpAsync getDetailAsyncTask = null;
	public HttpAsync getRouteInfoAsyncTask = null;
	public HttpAsync getStopRoutesAsyncTask = null;
	public HttpAsync nearbyPTAsyncTask = null;
	public HttpAsync getPoiAsyncTask = null;
	public HttpAsync getDetailMultiAsyncTask = null;
	public HttpAsync getBookmarkRouteAsyncTask = null;
	public HttpAsync journeyTimeLocationAsyncTask = null;
	public HttpAsync journeyTimeDataAsyncTask = null;
	public HttpAsync cctvAsyncTask = null;
	public HttpAsync cctvPicAsyncTask = null;
	public HttpAsync speedMapAsyncTask = null;
	public HttpAsync smpAsyncTask = null;
	public HttpAsync taxiAsyncTask = null;
	public HttpAsync nearbyRoutesAsyncTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main.setScreenOrientation(this, getRequestedOrientation());
		Common.setScreenAdjust(this);
		Common.setLocale(this);
		setContentView(R.layout.my_map);

		showDialog = new ShowDialog(this, "MyMapActivity");
		mapView = (MyMapView) findViewById(R.id.my_map_view);
		routeSearchBottomMenuContainer = findViewById(R.id.route_search_bottom_menu_container);
		navMenuBtn = findViewById(R.id.nav_menu_btn);
		irnText = (TextView) findViewById(R.id.irn_text);
		webViewContainer = findViewById(R.id.web_view_container);
		webViewContainer_webView = (WebView) findViewById(R.id.web_view_container_web_view);
		routeSearchResultList = (ListView) findViewById(R.id.route_search_result_list);
		routeSearchResultList_numResult = (TextView) findViewById(R.id.route_search_result_num);
		odContainer = findViewById(R.id.od_container);
		trafficDataHomeNewsList = (ListView) findViewById(R.id.traffic_news_list);
		odBtnContainer = findViewById(R.id.od_btn_container);
		listboxSmallLayer = findViewById(R.id.listbox_small_layer);
		listboxSmallTv = (TextView) findViewById(R.id.listbox_small_tv);
		listboxSmallList = (ListView) findViewById(R.id.listbox_small_list);
		odContentAutoTV_o = (AutoCompleteTextView) findViewById(R.id.od_o);
		odContentAutoTV_d = (AutoCompleteTextView) findViewById(R.id.od_d);
		findViewById(R.id.od_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keywordSearch("o");
			}
		});
		routeSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				routeSearchResultSelectedIndex = position;
				routeSearchResultSelected = routeSearchResultsShown[position];
				updateRouteSearchResultList();
				getDetailMulti();
			}
		});
		navMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(MyMapActivity.this, navMenuBtn);
				menu.getMenu().add(0, 0, 0, R.string.nav_menu_route_search);
				menu.getMenu().add(0, 1, 1, R.string.nav_menu_mode_select);
				menu.getMenu().add(0, 2, 2, R.string.nav_menu_route_info);
				menu.getMenu().add(0, 3, 3, R.string.nav_menu_traffic_data);
				menu.getMenu().add(0, 4, 4, R.string.nav_menu_setting);
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(android.view.MenuItem item) {
						if (item.getItemId() == 0) {
							updateMapMode("routeSearch");
						} else if (item.getItemId() == 2) {
							startActivity(new Intent(MyMapActivity.this, RouteInfoBusSearchActivity.class));
						} else if (item.getItemId() == 3) {
							showDialog.showProgressDialog("", getString(R.string.general_loading), true);
							new HttpAsync(MyMapActivity.this, "", GET_TRAFFIC_NEWS, null, "get", true, "", "MyMapActivity")
									.execute(new String[] { Main.Companion.getHkeServerUrl() + "getTrafficNews.php?lang=" + Main.lang });
						} else if (item.getItemId() == 4) {
							listboxSmallTv.setText(getString(R.string.setting_lang_select));
							listboxSmallList.setAdapter(new LanguageListAdapter(MyMapActivity.this));
							listboxSmallLayer.setVisibility(View.VISIBLE);
							listboxSmallOpened = true;
						} else {
							backToBegin();
						}
						return true;
					}
				});
				menu.show();
			}
		});

		Intent intent = getIntent();
		if (intent.getStringExtra("mapMode") != null) {
			mapMode = intent.getStringExtra("mapMode");
		}
		// The route's two ends handed over by another app (checked by GalbefenActivity).
		if (intent.getStringExtra("oName") != null) {
			mapView.oName = intent.getStringExtra("oName");
			mapView.oLon = intent.getDoubleExtra("oLon", -1);
			mapView.oLat = intent.getDoubleExtra("oLat", -1);
			mapView.dName = intent.getStringExtra("dName");
			mapView.dLon = intent.getDoubleExtra("dLon", -1);
			mapView.dLat = intent.getDoubleExtra("dLat", -1);
			odContentAutoTV_o.setText(mapView.oName);
			odContentAutoTV_d.setText(mapView.dName);
			mapView.buildMarkers();
			routeSearchGo();
		}
	}

	/** Searches the journeys between the map's two ends (getRouteSearchResult.php), with the loading dialog. */
	public void routeSearchGo() {
		int radius = Main.routeResultWalkingDist.equals("short") ? 200 : 400;
		String url = Main.Companion.getHkeServerUrl() + "getRouteSearchResult.php?olat=" + mapView.oLat + "&olon=" + mapView.oLon
				+ "&dlat=" + mapView.dLat + "&dlon=" + mapView.dLon + "&oradius=" + radius + "&dradius=" + radius + "&mode=&lang=" + Main.lang;
		showDialog.showProgressDialog("", getString(R.string.general_loading), true);
		killSearchRouteAsyncTask();
		searchRouteAsyncTask = new HttpAsync(this, "", SEARCH_ROUTE, null, "get", true, "", "MyMapActivity");
		searchRouteAsyncTask.execute(new String[] { url });
	}

	/** Looks up the origin ("o") or destination ("d") typed in the panel (keywordsearch.php); the first place found is taken. */
	public void keywordSearch(String od) {
		String keyword = (od.equals("o") ? odContentAutoTV_o : odContentAutoTV_d).getText().toString().trim();
		String url = Main.Companion.getHkeServerUrl() + "keywordsearch.php?mode=1&lang=" + Main.lang + "&querykey=" + URLEncoder.encode(keyword);
		showDialog.showProgressDialog("", getString(R.string.general_loading), true);
		new HttpAsync(this, "", KEYWORD_SEARCH, null, "get", true, od, "MyMapActivity").execute(new String[] { url });
	}

	/** Shows routeSearchResultsShown in the result list, the selected one open. */
	public void updateRouteSearchResultList() {
		routeSearchResultList.setAdapter(new RouteSearchResultListAdapter(this, routeSearchResultsShown, false));
		routeSearchResultList.setVisibility(View.VISIBLE);
	}

	/** Asks the stops of the selected journey's legs (getDetailMulti5.php) to draw it on the map. */
	public void getDetailMulti() {
		String input = "";
		for (RouteSearchResultItem item : routeSearchResultSelected.getRouteSearchResultItems()) {
			input += "0||" + item.getROUTE_ID() + "||" + item.getROUTE_SEQ() + "||" + item.getFR_STOP_SEQ() + "||" + item.getTO_STOP_SEQ()
					+ "||" + item.getROUTE_TYPE() + "||" + item.getROUTE_NM() + "||" + item.getCOMPANY_CODE() + "||" + item.getCOMPANY_NAME()
					+ "||" + item.getFR_NM() + "||" + item.getTO_NM() + "|-|";
		}
		String url = Main.Companion.getHkeServerUrl() + "getDetailMulti5.php?input=" + URLEncoder.encode(input) + "&lang=" + Main.lang
				+ "&line_separator=@@&fare=" + routeSearchResultSelected.getPRICE() + "&time=" + routeSearchResultSelected.getTOTAL_IMPED();
		showDialog.showProgressDialog("", getString(R.string.general_loading), true);
		killGetDetailMultiAsyncTask();
		getDetailMultiAsyncTask = new HttpAsync(this, "", GET_DETAIL_MULTI, null, "get", true, "", "MyMapActivity");
		getDetailMultiAsyncTask.execute(new String[] { url });
	}

	/** Shows the page of a mode of this screen (the traffic news closed): "routeSearch" shows the route search's journeys. */
	public void updateMapMode(String mode) {
		mapMode = mode;
		trafficDataHomeNewsOpened = false;
		trafficDataHomeNewsList.setVisibility(View.GONE);
		routeSearchResultList.setVisibility(mode.equals("routeSearch") && routeSearchResultsShown != null ? View.VISIBLE : View.GONE);
		mapView.buildMarkers();
		mapView.invalidate();
	}

	/** The screen's words again in the language just chosen. */
	public void updateAppLabel() {
		odContentAutoTV_o.setHint(R.string.od_origin);
		odContentAutoTV_d.setHint(R.string.od_destination);
		((TextView) findViewById(R.id.od_search_btn)).setText(R.string.route_info_search);
	}

	/** Back to where the legacy mode begins: the mode picker. */
	public void backToBegin() {
		startActivity(new Intent(this, ModeSelectActivity.class));
		finish();
	}

	/**
	 * Looks up the place at a point (legacy getPoiByLoc.php: lon||lat||name). target "irnText"
	 * shows it in the header text; "manual" names the marker placed by hand.
	 */
	public void getPoiByLoc(boolean showProgressBar, double lat, double lon, String target) {
		String url = Main.Companion.getHkeServerUrl() + "getPoiByLoc.php?lat=" + lat + "&lng=" + lon + "&lang=" + Main.lang;
		if (showProgressBar) {
			showDialog.showProgressDialog("", getString(R.string.general_loading), true);
		}
		killPoiByLocAsyncTask();
		poiByLocAsyncTask = new HttpAsync(this, "", GET_POI_BY_LOC, null, "get", true, target, "MyMapActivity");
		poiByLocAsyncTask.execute(new String[] { url });
	}

	/** Looks up the routes within nearbyRadius of a point; the point becomes the nearby circle's centre. */
	public void getNearbyRoutes(double lon, double lat) {
		nearbyLon = lon;
		nearbyLat = lat;
		String url = Main.Companion.getHkeServerUrl() + "getNearbyRoutes.php?lon=" + lon + "&lat=" + lat
				+ "&radius=" + (int) nearbyRadius + "&lang=" + Main.lang;
		killNearbyRoutesAsyncTask();
		nearbyRoutesAsyncTask = new HttpAsync(this, "", GET_NEARBY_ROUTES, null, "get", true, "", "MyMapActivity");
		nearbyRoutesAsyncTask.execute(new String[] { url });
	}

	/**
	 * Reloads the public transport stops of the map's area after the map moved (the map shows them
	 * from zoom 17 on); at a smaller zoom the stops are cleared.
	 */
	public void reloadPtData() {
		killNearbyPTAsyncTask();
		if (mapView.zoom <= 16) {
			mapView.ptStops = null;
			mapView.ptStopsCount = 0;
			return;
		}
		double lon = mapView.currentlon - Common.adjlon();
		double lat = mapView.currentlat - Common.adjlat();
		String url = Main.Companion.getHkeServerUrl() + "getNearbyPT.php?lon=" + lon + "&lat=" + lat + "&lang=" + Main.lang;
		nearbyPTAsyncTask = new HttpAsync(this, "", GET_NEARBY_PT, null, "get", false, "", "MyMapActivity");
		nearbyPTAsyncTask.execute(new String[] { url });
	}

	/** Loads a page into a web view of this screen, with the loading dialog until it has loaded when showProgressBar. */
	public void updateWebView(String url, WebView webView, final boolean showProgressBar) {
		if (showProgressBar) {
			showDialog.showProgressDialog("", getString(R.string.general_loading), true);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loadedUrl) {
				if (showProgressBar) showDialog.closeProgressDialog();
			}
		});
		webView.loadUrl(url);
	}

	/** The legacy server's answer to a request of this screen (called by HttpAsync). */
	public void updateFromAsync(int action, String result, String filePath, Object obj, String params) {
		if (action == GET_POI_BY_LOC) {
			showDialog.closeProgressDialog();
			if (result.equals("") || result.indexOf("ERROR:") > -1) return;
			String[] tmpResult = result.split("\\|\\|", -1);
			if (tmpResult.length < 3) return;
			if (params.equals("manual")) {
				mapView.manualSelectMarkerName = tmpResult[2];
				mapView.buildMarkers();
				mapView.invalidate();
			} else if (irnText != null) {
				irnText.setText(tmpResult[2]);
			}
		} else if (action == GET_NEARBY_ROUTES) {
			if (result.indexOf("ERROR:") > -1) result = "";
			String[] rows = result.split("\\|\\*\\|", -1);
			// the last piece is no row, only the separator's end
			nearbyRoutes = new String[Math.max(rows.length - 1, 0)][];
			for (int i = 0; i < nearbyRoutes.length; i++) {
				nearbyRoutes[i] = rows[i].split("\\|\\|", -1);
			}
			mapView.invalidate();
		} else if (action == GET_NEARBY_PT) {
			if (result.indexOf("ERROR:") > -1) result = "";
			String[] rows = result.split("\\|\\*\\|", -1);
			PTStop[] stops = new PTStop[Math.max(rows.length - 1, 0)];
			for (int i = 0; i < stops.length; i++) {
				// lon||lat||name||stop type||stop id
				String[] f = rows[i].split("\\|\\|", -1);
				stops[i] = new PTStop(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], f[3], f[4]);
			}
			mapView.ptStops = stops;
			mapView.ptStopsCount = stops.length;
			mapView.buildMarkers();
			mapView.invalidate();
		} else if (action == SEARCH_ROUTE) {
			showRouteSearchResult(result);
		} else if (action == GET_DETAIL_MULTI) {
			showRouteDetail(result);
		} else if (action == GET_TRAFFIC_NEWS) {
			showDialog.closeProgressDialog();
			if (result.equals("") || result.indexOf("ERROR:") > -1) return;
			// type||cat||title||date||link|*| per item
			String[] rows = result.split("\\|\\*\\|", -1);
			OblaLioContent[] news = new OblaLioContent[rows.length - 1];
			for (int i = 0; i < news.length; i++) {
				String[] f = rows[i].split("\\|\\|", -1);
				news[i] = new OblaLioContent(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4]);
			}
			trafficDataHomeNewsList.setAdapter(new OblaLioAdapter(this, news));
			trafficDataHomeNewsList.setVisibility(View.VISIBLE);
			trafficDataHomeNewsOpened = true;
		} else if (action == KEYWORD_SEARCH) {
			showDialog.closeProgressDialog();
			if (result.equals("") || result.indexOf("ERROR:") > -1) {
				showDialog.showPrompt_oneButton(getString(R.string.general_search_no_result), getString(R.string.general_close), -1);
				return;
			}
			// name||lon||lat|*| per place
			String[] f = result.split("\\|\\*\\|", -1)[0].split("\\|\\|", -1);
			if (params.equals("o")) {
				mapView.oName = f[0];
				mapView.oLon = Double.parseDouble(f[1]);
				mapView.oLat = Double.parseDouble(f[2]);
				keywordSearch("d");
				return;
			}
			mapView.dName = f[0];
			mapView.dLon = Double.parseDouble(f[1]);
			mapView.dLat = Double.parseDouble(f[2]);
			mapView.buildMarkers();
			routeSearchGo();
		}
	}

	/** The journeys of getRouteSearchResult.php: direct, one change, two changes ("|**|" between, "|*|" after each). */
	private void showRouteSearchResult(String result) {
		showDialog.closeProgressDialog();
		if (result.indexOf("ERROR:") > -1) {
			showDialog.showPrompt_oneButton(result.substring(result.indexOf("ERROR:") + 6), getString(R.string.general_close), -1);
			return;
		}
		String[] sections = result.split("\\|\\*\\*\\|", -1);
		ArrayList<RouteSearchResult> found = new ArrayList<RouteSearchResult>();
		for (int s = 0; s < sections.length && s < 3; s++) {
			String[] rows = sections[s].split("\\|\\*\\|", -1);
			for (int i = 0; i < rows.length - 1; i++) {
				found.add(s == 0 ? Common.splitRouteSearchResult_direct(rows[i], found.size())
						: s == 1 ? Common.splitRouteSearchResult_T1(rows[i], found.size()) : Common.splitRouteSearchResult_T2(rows[i], found.size()));
			}
		}
		routeSearchResults = found.toArray(new RouteSearchResult[found.size()]);
		routeSearchResultsShown = routeSearchResults;
		routeSearchResultList_numResult.setText(getString(R.string.route_search_num_result_1) + " " + routeSearchResultsShown.length + " " + getString(R.string.route_search_num_result_2));
		routeSearchResultList_numResult.setVisibility(View.VISIBLE);
		if (routeSearchResultsShown.length == 0) {
			routeSearchResultList.setVisibility(View.GONE);
			showDialog.showPrompt_oneButton(getString(R.string.general_search_no_result), getString(R.string.general_close), -1);
			return;
		}
		routeSearchResultSelectedIndex = 0;
		routeSearchResultSelected = routeSearchResultsShown[0];
		updateRouteSearchResultList();
		getDetailMulti();
	}

	/**
	 * The selected journey's stops of getDetailMulti5.php (a leg's stops "|*|" apart, "|**|" after each
	 * leg: route id||stop number||lon||lat||...||name||...): the stops and a line through them per leg
	 * on the map, which then fits the journey; "|**|" first: not found.
	 */
	private void showRouteDetail(String result) {
		showDialog.closeProgressDialog();
		if (result.equals("") || result.indexOf("ERROR:") > -1) return;
		if (result.startsWith("|**|")) {
			showDialog.showPrompt_oneButton(getString(R.string.route_info_not_found), getString(R.string.general_close), -1);
			return;
		}
		String[] legs = result.split("\\|#\\|", -1)[0].split("\\|##\\|", -1)[0].split("\\|\\*\\*\\|", -1);
		ArrayList<Stop> stops = new ArrayList<Stop>();
		RouteTrackPoints[] lines = new RouteTrackPoints[legs.length - 1];
		for (int i = 0; i < legs.length - 1; i++) {
			String[] rows = legs[i].split("\\|\\*\\|", -1);
			String track = "";
			for (int j = 0; j < rows.length - 1; j++) {
				String[] f = rows[j].split("\\|\\|", -1);
				stops.add(new Stop(f[5], "", "", routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(),
						Double.parseDouble(f[3]) + Common.adjlat(), Double.parseDouble(f[2]) + Common.adjlon(), i, Integer.parseInt(f[1]), f[8]));
				track += f[2] + "||" + f[3] + "|*|";
			}
			lines[i] = new RouteTrackPoints(track, mapView.zoom);
		}
		mapView.stops = stops.toArray(new Stop[stops.size()]);
		mapView.stopsCount = mapView.stops.length;
		mapView.upDownStops = new Stop[routeSearchResultSelected.getLegCount() * 2];
		mapView.upDownStopsCount = mapView.upDownStops.length;
		mapView.setrouteTrackPointsArray(lines);
		mapView.fitRouteLine();
		mapView.buildMarkers();
		mapView.invalidate();
	}

	private static HttpAsync kill(HttpAsync task) {
		if (task != null) task.cancel(true);
		return null;
	}

	public void killPoiByLocAsyncTask() { poiByLocAsyncTask = kill(poiByLocAsyncTask); }
	public void killSearchRouteAsyncTask() { searchRouteAsyncTask = kill(searchRouteAsyncTask); }
	public void killGetDetailAsyncTask() { getDetailAsyncTask = kill(getDetailAsyncTask); }
	public void killGetRouteInfoAsyncTask() { getRouteInfoAsyncTask = kill(getRouteInfoAsyncTask); }
	public void killGetStopRoutesAsyncTask() { getStopRoutesAsyncTask = kill(getStopRoutesAsyncTask); }
	public void killNearbyPTAsyncTask() { nearbyPTAsyncTask = kill(nearbyPTAsyncTask); }
	public void killGetPoiAsyncTask() { getPoiAsyncTask = kill(getPoiAsyncTask); }
	public void killGetDetailMultiAsyncTask() { getDetailMultiAsyncTask = kill(getDetailMultiAsyncTask); }
	public void killGetBookmarkRouteAsyncTask() { getBookmarkRouteAsyncTask = kill(getBookmarkRouteAsyncTask); }
	public void killJourneyTimeLocationAsyncTask() { journeyTimeLocationAsyncTask = kill(journeyTimeLocationAsyncTask); }
	public void killJourneyTimeDataAsyncTask() { journeyTimeDataAsyncTask = kill(journeyTimeDataAsyncTask); }
	public void killCctvAsyncTask() { cctvAsyncTask = kill(cctvAsyncTask); }
	public void killCctvPicAsyncTask() { cctvPicAsyncTask = kill(cctvPicAsyncTask); }
	public void killSpeedMapAsyncTask() { speedMapAsyncTask = kill(speedMapAsyncTask); }
	public void killSmpAsyncTask() { smpAsyncTask = kill(smpAsyncTask); }
	public void killTaxiAsyncTask() { taxiAsyncTask = kill(taxiAsyncTask); }
	public void killNearbyRoutesAsyncTask() { nearbyRoutesAsyncTask = kill(nearbyRoutesAsyncTask); }

	@Override
	public void onDestroy() {
		killPoiByLocAsyncTask();
		killNearbyRoutesAsyncTask();
		killNearbyPTAsyncTask();
		killSearchRouteAsyncTask();
		killGetDetailMultiAsyncTask();
		showDialog.closeProgressDialog();
		super.onDestroy();
	}
}
