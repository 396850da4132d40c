package com.galbefen.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.HttpAsync;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.ShowDialog;
import com.galbefen.dao.PTStop;
import com.galbefen.dao.RouteSearchResult;

/**
 * The map screen of the legacy regular mode (GalbefenActivity opens it through MyMapActivityPort or
 * MyMapActivityLand, with "mapMode" and, from another app, the route's two ends oName/oLat/oLon and
 * dName/dLat/dLon). Written from its callers: the route map (MyMapView) reads the screen's state
 * (mapMode, the selected route result, the nearby search circle, the open panels) and asks it for
 * the place at a point (getPoiByLoc), the routes near a point (getNearbyRoutes) and the stops of the
 * map's area (reloadPtData); HttpAsync hands the legacy server's answers to updateFromAsync;
 * ShowDialog stops the running requests (kill...AsyncTask) when its progress dialog is cancelled.
 * The requests use the legacy PHP pages' form (lon/lat, "||" fields, "|*|" rows).
 */
public class MyMapActivity extends Activity {
	private static final String TAG = MyMapActivity.class.getSimpleName();

	/** updateFromAsync actions. */
	static final int GET_POI_BY_LOC = 1;
	static final int GET_NEARBY_ROUTES = 2;
	static final int GET_NEARBY_PT = 3;

	public Handler handler = new Handler();
	public ShowDialog showDialog;

	public MyMapView mapView;
	/** "routeSearch", "bookmark", "nearBy", ... (the extra "mapMode"). */
	public String mapMode = "routeSearch";
	public RouteSearchResult routeSearchResultSelected;

	public View routeSearchBottomMenuContainer;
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

	/** The page panel over the map (a traffic news item, a link of a list) and its web view. */
	public View webViewContainer;
	public WebView webViewContainer_webView;
	public boolean trafficDataHomeNewsItemOpened = false;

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
		setContentView(R.layout.h8_my_map);

		showDialog = new ShowDialog(this, "MyMapActivity");
		mapView = (MyMapView) findViewById(R.id.h8_my_map_view);
		routeSearchBottomMenuContainer = findViewById(R.id.h8_route_search_bottom_menu_container);
		navMenuBtn = findViewById(R.id.h8_nav_menu_btn);
		irnText = (TextView) findViewById(R.id.h8_irn_text);
		webViewContainer = findViewById(R.id.h8_web_view_container);
		webViewContainer_webView = (WebView) findViewById(R.id.h8_web_view_container_web_view);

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
			mapView.buildMarkers();
		}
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
		}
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
		showDialog.closeProgressDialog();
		super.onDestroy();
	}
}
