/*
 * Builds and runs the route search screen. It has origin and destination fields, swap and reset
 * buttons, a list of three fixed rows followed by past picks, and the search request. The endpoint
 * state lives on the MainActivity: oName/oLon/oLat, dName/dLon/dLat, and odMode, which decides
 * whether the next picked place fills the origin (0) or the destination (1). updateView must run
 * before any other method here, because it assigns every view field that setO, setD,
 * updateBtnAlpha and updateMainList touch. searchRoute sends the endpoints to the server through
 * HttpAsync3, parses the reply into the route result view's array and switches the main content to
 * that view.
 */
package com.galbefen.elderly.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.galbefen.Common;
import com.galbefen.HttpAsync3;
import com.galbefen.HttpAsync3.HttpResponseHandler;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_RoutesearchMainListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class RouteSearchView {
	private static final String TAG = RouteSearchView.class.getSimpleName();
	/**
	 * Activity whose fields hold the endpoint names, coordinates and odMode. Every click handler
	 * here reads or writes them, so they outlive this view's layout.
	 */
	MainActivity context;

	public LinearLayout mainContainer;
	public boolean showingMap = false;
	public boolean showingMapLegend = false;

	FrameLayout mainLayout;
	LinearLayout downArrow;
	ListView mainListView;
	TextView oTv, dTv;
	EditText oEt, dEt;
	Button swapBtn, resetBtn;
	TextView searchTv;
	Button searchBtn;
	LinearLayout border;
	public E_RoutesearchMainListAdapter routesearchMainListAdapter;

	/**
	 * Rows loaded by updateMainList for the current odMode. Each row is used as [name, lon, lat],
	 * with the coordinates as strings that are parsed with Double.parseDouble. List position n (n
	 * >= 3) maps to row n - 3.
	 */
	String[][] searchHistory;

	/**
	 * Kept so killgetRouteSearchAsyncTask can cancel a search still in flight.
	 */
	public HttpAsync3 getRouteSearchAysnc;

	/**
	 * Does nothing when no search is pending. Clearing the reference makes repeated calls
	 * harmless.
	 */
	public void killgetRouteSearchAsyncTask() {
		if (getRouteSearchAysnc != null) {
			getRouteSearchAysnc.cancel(true);
			getRouteSearchAysnc = null;
		}
	}

	public RouteSearchView(MainActivity context) {
		this.context = context;
	}

	/**
	 * Dims each endpoint's label and field while its name is empty and restores full opacity once
	 * it is set. Reset and swap stay dimmed unless both names are set. Example: oName "A", dName
	 * "" gives an origin at 255, a destination label at 100 with its field background at 150, and
	 * reset/swap backgrounds at 100 with text at 200. Only the look changes; the buttons still
	 * respond. Requires updateView to have run and both names to be non-null.
	 */
	public void updateBtnAlpha() {
		Log.e(TAG, "in updateBtnAlpha " + context.oName + ", " + context.dName);

		// Both field text colors are derived from the label's colors, so field and label fade
		// together.
		if (context.oName.equals("")) {
			oTv.getBackground().setAlpha(100);
			oTv.setTextColor(oTv.getTextColors().withAlpha(100));
			oEt.getBackground().setAlpha(150);
			oEt.setTextColor(oTv.getTextColors().withAlpha(100));

		} else {
			oTv.getBackground().setAlpha(255);
			oTv.setTextColor(oTv.getTextColors().withAlpha(255));
			oEt.getBackground().setAlpha(255);
			oEt.setTextColor(oTv.getTextColors().withAlpha(255));
		}
		if (context.dName.equals("")) {
			dTv.getBackground().setAlpha(100);
			dTv.setTextColor(dTv.getTextColors().withAlpha(100));
			dEt.getBackground().setAlpha(150);
			dEt.setTextColor(dTv.getTextColors().withAlpha(100));
		} else {
			dTv.getBackground().setAlpha(255);
			dTv.setTextColor(dTv.getTextColors().withAlpha(255));
			dEt.getBackground().setAlpha(255);
			dEt.setTextColor(dTv.getTextColors().withAlpha(255));
		}
		if (context.oName.equals("") || context.dName.equals("")) {
			resetBtn.getBackground().setAlpha(100);
			resetBtn.setTextColor(resetBtn.getTextColors().withAlpha(200));

			swapBtn.getBackground().setAlpha(100);
			swapBtn.setTextColor(swapBtn.getTextColors().withAlpha(200));

		} else {
			resetBtn.getBackground().setAlpha(255);
			resetBtn.setTextColor(resetBtn.getTextColors().withAlpha(255));

			swapBtn.getBackground().setAlpha(255);
			swapBtn.setTextColor(swapBtn.getTextColors().withAlpha(255));
		}
	}

	/**
	 * Inflates a new layout on every call and rebinds all view fields to it, so views from an
	 * earlier call are no longer updated. The locale is set first so every getString below returns
	 * the current language.
	 */
	public void updateView() {
		Common.setLocale(context);

		mainLayout = (FrameLayout) context.getLayoutInflater().inflate(
				R.layout.e_routesearch, null);

		downArrow = (LinearLayout) mainLayout
				.findViewById(R.id.e_down_arrow);
		// Hidden at first; Common.checkScrollable decides after the list is filled.
		downArrow.setVisibility(View.GONE);

		LinearLayout headerContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routesearch_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme,
				context.getString(R.string.route_search_title_routeSearch),
				true);

		LinearLayout settingContainer = (LinearLayout) headerContainer
				.findViewById(R.id.e_header_right_container);
		settingContainer.setBackgroundColor(Common
				.getThemeColor(Main.currentTheme)[1]);
		ImageButton settingViewBtn = (ImageButton) headerContainer
				.findViewById(R.id.e_header_right_imagebutton);
		settingViewBtn.setVisibility(View.VISIBLE);
		settingViewBtn.setImageResource(R.drawable.setting);
		settingViewBtn.setPadding(
				(int) (10.0 * Common.screenAdjust),
				(int) (10.0 * Common.screenAdjust),
				(int) (10.0 * Common.screenAdjust),
				(int) (10.0 * Common.screenAdjust));
		settingViewBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings view is created once on the activity and reused on later taps.
				if (context.settingView == null)
					context.settingView = new SettingView(context);
				context.settingView.updateView("RouteSearchView");
				context.setMainContent(context.settingView.getView(),
						"SettingView");
			}
		});

		mainContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routesearch_search_main_content_container);

		oTv = (TextView) mainLayout.findViewById(R.id.e_routesearch_o_tv);
		oTv.setTextColor(Common.getThemeColor(Main.currentTheme)[1]);
		// The dimension is cast to whole pixels before dividing by Main.fontSizeAdjust, and the
		// result is applied as an SP size.
		oTv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_large)
						/ Main.fontSizeAdjust);
		Common.changeBtnBackground(oTv, Common.getThemeColor(Main.currentTheme)[2], Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));
		oTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG,
						"%%%%%%%%%%%%%%%%%%%%%%%%%%% setOnClickListener onClick()");
				// odMode 0 makes the keyword search fill the origin; the destination handlers
				// below use 1.
				context.odMode = 0;
				keywordClickAction();
			}
		});

		oEt = (EditText) mainLayout.findViewById(R.id.e_routesearch_o_keyword);
		oEt.setHint(context.getString(R.string.p2p_enter_o));
		oEt.setText(context.oName);
		oEt.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_normal)
						/ Main.fontSizeAdjust);
		// Not focusable, so a tap never opens the keyboard here and the field works as a button
		// that opens keyword search.
		oEt.setFocusable(false);
		oEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG,
						"%%%%%%%%%%%%%%%%%%%%%%%%%%% setOnClickListener onClick()");
				context.odMode = 0;
				keywordClickAction();
			}
		});

		dTv = (TextView) mainLayout.findViewById(R.id.e_routesearch_d_tv);
		dTv.setTextColor(Common.getThemeColor(Main.currentTheme)[1]);
		dTv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_large)
						/ Main.fontSizeAdjust);
		Common.changeBtnBackground(dTv, Common.getThemeColor(Main.currentTheme)[2], Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));
		dTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG,
						"%%%%%%%%%%%%%%%%%%%%%%%%%%% setOnClickListener onClick()");
				context.odMode = 1;
				keywordClickAction();
			}
		});

		dEt = (EditText) mainLayout.findViewById(R.id.e_routesearch_d_keyword);
		dEt.setHint(context.getString(R.string.p2p_enter_d));
		dEt.setText(context.dName);
		dEt.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_normal)
						/ Main.fontSizeAdjust);
		dEt.setFocusable(false);
		dEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG,
						"%%%%%%%%%%%%%%%%%%%%%%%%%%% setOnClickListener onClick()");
				context.odMode = 1;
				keywordClickAction();
			}
		});

		resetBtn = (Button) mainLayout
				.findViewById(R.id.e_routesearch_reset_btn);
		resetBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_large)
						/ Main.fontSizeAdjust);
		resetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 marks "no coordinate" for both ends, and odMode returns to 0 so the next pick
				// fills the origin. Stored history is left untouched.
				context.odMode = 0;
				context.oName = "";
				context.oLon = -1;
				context.oLat = -1;
				context.dName = "";
				context.dLon = -1;
				context.dLat = -1;
				oEt.setText("");
				dEt.setText("");
				updateBtnAlpha();
			}
		});
		Common.changeBtnBackground(resetBtn, Common.getThemeColor(Main.currentTheme)[3], Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));

		swapBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_swap_btn);
		swapBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_large)
						/ Main.fontSizeAdjust);
		swapBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three values are exchanged through temporaries. If one side is empty, the
				// empty side simply moves. odMode goes back to 0 either way.
				context.odMode = 0;
				String oNameTmp = context.oName;
				double oLonTmp = context.oLon;
				double oLatTmp = context.oLat;
				context.oName = context.dName;
				context.oLon = context.dLon;
				context.oLat = context.dLat;
				context.dName = oNameTmp;
				context.dLon = oLonTmp;
				context.dLat = oLatTmp;
				oEt.setText(context.oName);
				dEt.setText(context.dName);
				updateBtnAlpha();
			}
		});
		Common.changeBtnBackground(swapBtn, Common.getThemeColor(Main.currentTheme)[3], Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));

		searchTv = (TextView) mainLayout
				.findViewById(R.id.e_routesearch_search_tv);
		searchTv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_extra_large)
						/ Main.fontSizeAdjust);

		searchBtn = (Button) mainLayout
				.findViewById(R.id.e_routesearch_search_btn);
		Common.changeBtnBackground(searchBtn, Common.getThemeColor(Main.currentTheme)[0], Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));
		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// searchRoute returns without any feedback unless both names are set.
				searchRoute();
			}
		});

		border = (LinearLayout) mainLayout
				.findViewById(R.id.e_routesearch_search_border);
		border.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);

		mainListView = (ListView) mainLayout
				.findViewById(R.id.e_routesearch_search_listview);
		mainListView.setBackgroundColor(Common
				.getThemeColor(Main.currentTheme)[2]);
		mainListView.setDivider(new ColorDrawable(Common
				.getThemeColor(Main.currentTheme)[3]));
		mainListView.setDividerHeight((int) (2 * Common.screenAdjust));
		mainListView
				.setSelector(Common.getStateListDrawable(
						context,
						Common.getThemeColor(Main.currentTheme)[2],
						context.getResources().getColor(
								R.color.e_listitem_selected)));

		// Created empty here; updateMainList supplies its rows.
		routesearchMainListAdapter = new E_RoutesearchMainListAdapter(context);
		mainListView.setAdapter(routesearchMainListAdapter);

		mainListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int mPosition, long id) {
				Log.e(TAG, "mainListView clicked " + mPosition);
				// Positions 0 to 2 are the fixed rows; any higher position is a history entry.
				switch (mPosition) {
				case 0:
					// Current Location
					if (System.currentTimeMillis() - context.lastGpsUpdate > 30000)
						setCurrentLoc("locationName");
					else
						setReverseGeocode(context.gpslon, context.gpslat);
					Common.recordAction("E_P2P_GPS");
					break;

				case 1:
					// POI categories
					if (context.routesearchCategoryView == null)
						context.routesearchCategoryView = new RoutesearchCategoryView(
								context);
					context.routesearchCategoryView.updateView();
					context.setMainContent(
							context.routesearchCategoryView.getView(),
							"RoutesearchCategoryView");
					Common.recordAction("E_P2P_POI");
					break;

				case 2:
					// Bookmarked locations
					if (context.bookmarkListView == null)
						context.bookmarkListView = new BookmarkListView(context);
					context.bookmarkListView.updateView(
							context.getString(R.string.bookmark_loc), "loc",
							"RouteSearchView");
					context.setMainContent(context.bookmarkListView.getView(),
							"RouteSearchView");
					Common.recordAction("E_P2P_BOOKMARK");
					break;

				default:
					// History entries start after the three fixed rows
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LinearLayout dialogLayout = (LinearLayout) context
							.getLayoutInflater().inflate(
									R.layout.e_custom_dialog, null);
					dialog.setContentView(dialogLayout);
					dialog.setCanceledOnTouchOutside(false);

					// Takes 90% of the screen width. The window background is transparent so only
					// the rounded background from changeBtnBackground shows.
					dialog.getWindow().setLayout(
							(int) (Main.screenWidth * 0.9f),
							LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);

					Common.changeBtnBackground(dialogLayout,
							Common.getThemeColor(Main.currentTheme)[0],
							Color.WHITE, (int) (2 * Common.screenAdjust));

					ImageButton closeBtn = (ImageButton) dialog
							.findViewById(R.id.e_custom_dialog_close_btn);
					closeBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.cancel();
						}
					});
					closeBtn.setImageDrawable(context.drawable_delete_white);

					TextView titleTv = (TextView) dialog
							.findViewById(R.id.e_custom_dialog_title_tv);
					titleTv.setText(context
							.getString(R.string.routesearch_set_loc));
					titleTv.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(int) context.getResources().getDimension(
									R.dimen.elderly_font_size_large)
									/ Main.fontSizeAdjust);
					titleTv.setTextColor(Color.WHITE);

					Button oBtn = (Button) dialog
							.findViewById(R.id.e_custom_dialog_btn_1);
					Button dBtn = (Button) dialog
							.findViewById(R.id.e_custom_dialog_btn_2);
					Button bookmarkBtn = (Button) dialog
							.findViewById(R.id.e_custom_dialog_btn_3);
					// All three choice buttons and both spacers are made visible explicitly in the
					// shared dialog layout.
					oBtn.setVisibility(View.VISIBLE);
					dBtn.setVisibility(View.VISIBLE);
					bookmarkBtn.setVisibility(View.VISIBLE);

					LinearLayout space1 = (LinearLayout) dialog
							.findViewById(R.id.e_custom_dialog_btn_1_space);
					LinearLayout space2 = (LinearLayout) dialog
							.findViewById(R.id.e_custom_dialog_btn_2_space);
					space1.setVisibility(View.VISIBLE);
					space2.setVisibility(View.VISIBLE);

					oBtn.setText(context.getString(R.string.e_mymapview_start));
					oBtn.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(int) context.getResources().getDimension(
									R.dimen.elderly_font_size_normal)
									/ Main.fontSizeAdjust);
					Common.changeBtnBackground(oBtn,
							Common.getThemeColor(Main.currentTheme)[1],
							Color.WHITE, (int) (2 * Common.screenAdjust));
					oBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Example: position 3 reads history row 0. setO also writes the place
							// back into history. odMode then flips to 1 so the next pick fills the
							// destination, and the list reloads for that mode.
							setO(searchHistory[mPosition - 3][0],
									Double.parseDouble(searchHistory[mPosition - 3][1]),
									Double.parseDouble(searchHistory[mPosition - 3][2]));
							context.odMode = 1;
							context.routeSearchView.updateMainList();
							dialog.dismiss();
						}
					});

					dBtn.setText(context.getString(R.string.e_mymapview_end));
					dBtn.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(int) context.getResources().getDimension(
									R.dimen.elderly_font_size_normal)
									/ Main.fontSizeAdjust);
					Common.changeBtnBackground(dBtn,
							Common.getThemeColor(Main.currentTheme)[1],
							Color.WHITE, (int) (2 * Common.screenAdjust));
					dBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Mirror of the origin button: fills the destination, then flips
							// odMode back to 0 and reloads the list.
							setD(searchHistory[mPosition - 3][0],
									Double.parseDouble(searchHistory[mPosition - 3][1]),
									Double.parseDouble(searchHistory[mPosition - 3][2]));
							context.odMode = 0;
							context.routeSearchView.updateMainList();
							dialog.dismiss();
						}
					});

					bookmarkBtn.setText(context
							.getString(R.string.e_mymapview_add_bookmark_p2p));
					bookmarkBtn.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(int) context.getResources().getDimension(
									R.dimen.elderly_font_size_normal)
									/ Main.fontSizeAdjust);
					Common.changeBtnBackground(bookmarkBtn,
							Common.getThemeColor(Main.currentTheme)[1],
							Color.WHITE, (int) (2 * Common.screenAdjust));
					bookmarkBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The bookmark dialog is built from the same position before this
							// dialog closes. It reads searchHistory again at that time.
							showBookmarkDialog(mPosition);
							dialog.dismiss();
						}
					});

					dialog.show();

					Common.recordAction("E_P2P_HISTORY");
					break;
				}
			}
		});

		// Both run last, so the list and button opacity reflect whatever endpoint state the
		// activity already holds.
		updateMainList();

		updateBtnAlpha();
	}

	/**
	 * Queries history for the current odMode. searchHistory is replaced at once, but the adapter
	 * is updated later through a Handler bound to the calling thread's Looper. This method must
	 * therefore run on a thread with a Looper, and the refresh and scroll check run after the
	 * current message finishes.
	 */
	public void updateMainList() {
		searchHistory = Main.db.getKeywordsearchSelectedHistory(
				Main.etDatabase, context.odMode, 0);
		Handler handler = new Handler();

		handler.post(new Runnable() {
			public void run() {
				routesearchMainListAdapter.setResult(searchHistory);
				routesearchMainListAdapter.notifyDataSetChanged();
				routesearchMainListAdapter.notifyDataSetInvalidated();

				Common.checkScrollable(mainListView, downArrow);
			}
		});
	}

	/**
	 * Stores the coordinates as strings with history mode 0, which is why history rows are parsed
	 * back with parseDouble. It neither changes odMode nor reloads the list; callers do both when
	 * needed.
	 */
	public void setO(String oName, double lon, double lat) {
		Main.db.insertKeywordsearchSelectedHistory(Main.etDatabase, oName,
				0, String.valueOf(lon), String.valueOf(lat));
		oEt.setText(oName);
		context.oName = oName;
		context.oLon = lon;
		context.oLat = lat;
		updateBtnAlpha();
	}

	/**
	 * Same as setO for the destination, using history mode 1.
	 */
	public void setD(String dName, double lon, double lat) {
		Main.db.insertKeywordsearchSelectedHistory(Main.etDatabase, dName,
				1, String.valueOf(lon), String.valueOf(lat));
		dEt.setText(dName);
		context.dName = dName;
		context.dLon = lon;
		context.dLat = lat;
		updateBtnAlpha();
	}

	/**
	 * Callers set odMode before this runs. The keyword search view is created once and refreshed
	 * on every open.
	 */
	public void keywordClickAction() {
		if (context.keywordSearchView == null)
			context.keywordSearchView = new KeywordSearchView(context);
		context.keywordSearchView.updateView();
		context.setMainContent(context.keywordSearchView.getView(),
				"KeywordSearchView");
	}

	public void searchRoute() {
		if (!context.oName.equals("") && !context.dName.equals("")) {
			Common.recordAction("E_P2P_SEARCH");
			String searchRouteMode = "";
			// Any service mode other than 1 leaves the mode parameter empty.
			if (Main.routeResultServiceMode == 1)
				// overnight
				searchRouteMode = "Overnight Service";

			try {
				searchRouteMode = URLEncoder.encode(
						searchRouteMode.replace(" ", "%20"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// One radius is used for both ends: 400 by default and 200 when the walking distance
			// setting is "short".
			int radius = 400;
			if (Main.routeResultWalkingDist.equals("short"))
				radius = 200;

			String url = Main.Companion.getHkeServerUrl() + "getRouteSearchResult.php?olat="
					+ context.oLat + "&olon=" + context.oLon + "&dlat="
					+ context.dLat + "&dlon=" + context.dLon + "&oradius="
					+ radius + "&dradius=" + radius + "&mode="
					+ searchRouteMode + "&lang=" + Main.lang;

			// The progress dialog opened here is closed at the end of the response handler on
			// every branch.
			context.showDialog.showProgressDialog("",
					context.getString(R.string.general_loading), true);

			getRouteSearchAysnc = new HttpAsync3(1, "");
			getRouteSearchAysnc
					.setHttpResponseHandler(new HttpResponseHandler() {

						@Override
						public void response(String result, String myParams) {
							// An empty reply changes nothing except closing the progress dialog.
							if (!result.equals("")) {
								// "ERROR:" found anywhere in the reply selects the error branch.
								if (result.indexOf("ERROR:") == -1) {
									try {
										myParams = URLDecoder.decode(myParams,
												"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									try {
										URLDecoder.decode(myParams, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									if (context.routeSearchResultView == null)
										context.routeSearchResultView = new RouteSearchResultView(
												context);
									// Sections: direct routes, one transfer, two transfers
									String[] tmpResult = result.split(
											"\\|\\*\\*\\|", -1);
									if (tmpResult.length > 0) {
										String[] tmpRouteDirect = tmpResult[0]
												.split("\\|\\*\\|", -1);
										// The last piece of each section is not counted as a
										// route. Example: "a|*|b|*|" splits into a, b and an empty
										// string, giving 2 routes.
										int tmpRouteDirectLength = tmpRouteDirect.length - 1;

										String[] tmpRouteT1 = tmpResult[1]
												.split("\\|\\*\\|", -1);
										int tmpRouteT1Length = tmpRouteT1.length - 1;

										String[] tmpRouteT2 = tmpResult[2]
												.split("\\|\\*\\|", -1);
										int tmpRouteT2Length = tmpRouteT2.length - 1;

										// The three sections are packed into one array in order:
										// direct, then one transfer, then two transfers. Each
										// parser receives the global index. Example: 2 direct, 3
										// T1 and 1 T2 occupy indices 0–1, 2–4 and 5.
										context.routeSearchResultView.routeSearchResults = new RouteSearchResult[tmpRouteDirectLength
												+ tmpRouteT1Length
												+ tmpRouteT2Length];

										for (int i = 0; i < tmpRouteDirectLength; i++)
											context.routeSearchResultView.routeSearchResults[i] = Common
													.splitRouteSearchResult_direct(
															tmpRouteDirect[i], i);
										for (int i = 0; i < tmpRouteT1Length; i++)
											context.routeSearchResultView.routeSearchResults[i
													+ tmpRouteDirectLength] = Common
													.splitRouteSearchResult_T1(
															tmpRouteT1[i], i
																	+ tmpRouteDirectLength);
										for (int i = 0; i < tmpRouteT2Length; i++)
											context.routeSearchResultView.routeSearchResults[i
													+ tmpRouteDirectLength
													+ tmpRouteT1Length] = Common
													.splitRouteSearchResult_T2(
															tmpRouteT2[i], i
																	+ tmpRouteDirectLength
																	+ tmpRouteT1Length);
									}
									if (context.routeSearchResultView == null)
										context.routeSearchResultView = new RouteSearchResultView(
												context);
									// Runs after the array is filled, so the view is built from
									// the new results. sortMode is reset to 0 afterwards.
									context.routeSearchResultView
											.updateView();

									context.routeSearchResultView.sortMode = 0;

									context.setMainContent(
											context.routeSearchResultView
													.getView(),
											"RouteSearchResultView");
									
									// ETA refresh is requested only after the result view is on
									// screen.
									context.refreshRouteSearchResultETA();
								} else {
									// A connection error gets a short toast. Other errors drop the
									// six-character "ERROR:" prefix, so "ERROR:xyz" shows "xyz" in
									// a one-button prompt.
									if (result.equals("ERROR:CONNECTION_ERROR")) {
										Common.showToast(
												context,
												context.getString(R.string.general_connection_error),
												Toast.LENGTH_SHORT);
									} else {
										context.showDialog
												.showPrompt_oneButton(
														result.substring(6),
														context.getString(R.string.general_close),
														-1);
									}
								}
							}
							context.showDialog.closeProgressDialog();
						}
					});
			getRouteSearchAysnc.execute(url);

		}
	}

	/**
	 * Kept so killgetCurrentLocAsyncTask can cancel a pending reverse geocode.
	 */
	public HttpAsync3 getCurrentLocAysnc;

	public void killgetCurrentLocAsyncTask() {
		if (getCurrentLocAysnc != null) {
			getCurrentLocAysnc.cancel(true);
			getCurrentLocAysnc = null;
		}
	}

	/**
	 * Sends lat and lng to the server and fills whichever endpoint odMode selects from the reply.
	 * Unlike the history dialog, it does not reload the list afterwards.
	 */
	public void setReverseGeocode(final double lon, final double lat) {
		String url = Main.Companion.getHkeServerUrl() + "getPoiByLoc.php?lat=" + lat + "&lng="
				+ lon + "&lang=" + Main.lang;

		context.showDialog.showProgressDialog("",
				context.getString(R.string.general_loading), true);

		getCurrentLocAysnc = new HttpAsync3(1, "");
		getCurrentLocAysnc.setHttpResponseHandler(new HttpResponseHandler() {

			@Override
			public void response(String result, String myParams) {
				Log.e(TAG, result);
				if (!result.equals("")) {
					if (result.indexOf("ERROR:") == -1) {
						try {
							myParams = URLDecoder.decode(myParams, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						try {
							URLDecoder.decode(myParams, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						// Response fields: lon || lat || name
						String[] tmpResult = result
								.split("\\|\\|", -1);
						// The endpoint is filled and odMode flips, so two location picks in a row
						// fill origin and then destination.
						if (context.odMode == 0) {
							setO(tmpResult[2],
									Double.parseDouble(tmpResult[0]),
									Double.parseDouble(tmpResult[1]));
							context.odMode = 1;
						} else {
							setD(tmpResult[2],
									Double.parseDouble(tmpResult[0]),
									Double.parseDouble(tmpResult[1]));
							context.odMode = 0;
						}
					} else {
						if (result.equals("ERROR:CONNECTION_ERROR")) {
							Common.showToast(
									context,
									context.getString(R.string.general_connection_error),
									Toast.LENGTH_SHORT);
						} else {
							// Non-connection errors show the reply without its "ERROR:" prefix as
							// a toast, not a prompt.
							Common.showToast(context, result.substring(6),
									Toast.LENGTH_SHORT);
						}
					}
				}
				context.showDialog.closeProgressDialog();
			}
		});
		getCurrentLocAysnc.execute(url);

	}

	/**
	 * Returns null until updateView has run.
	 */
	public View getView() {
		return mainLayout;
	}

	/**
	 * "locationName" and "mapLocation" each set a different one-shot flag on the activity. Any
	 * other string sets neither flag but still shows progress and sends the broadcast. The method
	 * returns without waiting for a position.
	 */
	public void setCurrentLoc(String mode) {
		if (mode.equals("locationName"))
			context.gps_p2p_currentLocOnce = true;
		else if (mode.equals("mapLocation"))
			context.gps_p2p_currentLocOnceMap = true;

		context.showDialog.showProgressDialog("",
				context.getString(R.string.mymapview_gps_loc_fixing), false);
		context.sendGpsServiceBroadcast(2);
	}

	/**
	 * Lets the user save a history entry as a bookmark with an editable label prefilled with its
	 * name. The keyboard action and the confirm button insert the same record. mPosition must be
	 * at least 3, because it indexes searchHistory at mPosition - 3.
	 */
	private void showBookmarkDialog(final int mPosition) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout dialogLayout = (LinearLayout) context.getLayoutInflater()
				.inflate(R.layout.e_custom_dialog, null);
		dialog.setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setLayout((int) (Main.screenWidth * 0.9f),
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		Common.changeBtnBackground(dialogLayout,
				Common.getThemeColor(Main.currentTheme)[0], Color.WHITE,
				(int) (2 * Common.screenAdjust));

		ImageButton closeBtn = (ImageButton) dialog
				.findViewById(R.id.e_custom_dialog_close_btn);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		closeBtn.setImageDrawable(context.drawable_delete_white);

		TextView titleTv = (TextView) dialog
				.findViewById(R.id.e_custom_dialog_title_tv);
		titleTv.setText(context.getString(R.string.e_mymapview_add_bookmark));
		titleTv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_large)
						/ Main.fontSizeAdjust);
		titleTv.setTextColor(Color.WHITE);

		Button confirmBtn = (Button) dialog
				.findViewById(R.id.e_custom_dialog_btn_1);
		Button cancelBtn = (Button) dialog
				.findViewById(R.id.e_custom_dialog_btn_2);
		confirmBtn.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);

		LinearLayout space1 = (LinearLayout) dialog
				.findViewById(R.id.e_custom_dialog_btn_1_space);
		// Only the first spacer is shown, since this dialog uses two buttons.
		space1.setVisibility(View.VISIBLE);

		final EditText et = (EditText) dialog.findViewById(R.id.e_custom_dialog_et);
		et.setVisibility(View.VISIBLE);
		et.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_normal)
						/ Main.fontSizeAdjust);
		et.setText(searchHistory[mPosition - 3][0]);
		et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME actions can arrive with a null event, hence the check. A hardware Enter
				// counts only on key down, so one press does not save twice.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					// The history name and the trimmed label are stored with the history
					// coordinates parsed back to doubles. An empty label is passed through as "".
					Main.db.insertBookmark(
							Main.etDatabase,
							true,
							searchHistory[mPosition - 3][0],
							et.getText().toString().trim(),
							0,
							"",
							Double.parseDouble(searchHistory[mPosition - 3][1]),
							Double.parseDouble(searchHistory[mPosition - 3][2]));
					Common.showToast(
							context,
							context.getString(R.string.mymapview_bookmark_added),
							Toast.LENGTH_SHORT);
					// The keyboard is hidden here because the dialog closes while the field still
					// has focus.
					InputMethodManager keyboard = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);
					dialog.dismiss();
					// Returning true consumes the action; returning false leaves other keys to
					// default handling.
					return true;
				}
				return false;
			}
		});

		confirmBtn.setText(context.getString(R.string.general_confirm));
		confirmBtn.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_normal)
						/ Main.fontSizeAdjust);
		Common.changeBtnBackground(confirmBtn,
				Common.getThemeColor(Main.currentTheme)[1], Color.WHITE,
				(int) (2 * Common.screenAdjust));
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same insert as the keyboard path, but without hiding the keyboard.
				Main.db.insertBookmark(
						Main.etDatabase,
						true,
						searchHistory[mPosition - 3][0],
						et.getText().toString().trim(),
						0,
						"",
						Double.parseDouble(searchHistory[mPosition - 3][1]),
						Double.parseDouble(searchHistory[mPosition - 3][2]));
				Common.showToast(
						context,
						context.getString(R.string.mymapview_bookmark_added),
						Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
		});

		cancelBtn.setText(context.getString(R.string.general_cancel));
		cancelBtn.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(
						R.dimen.elderly_font_size_normal)
						/ Main.fontSizeAdjust);
		Common.changeBtnBackground(cancelBtn,
				Common.getThemeColor(Main.currentTheme)[1], Color.WHITE,
				(int) (2 * Common.screenAdjust));
		// Leaves without saving; the close button cancels the dialog instead of dismissing it.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
