/*
 * Builds the route-detail screen for one selected public-transport route: updateView inflates a
 * layout and fills it with a header bookmark button, a route summary row, a stop list and a CCTV
 * list, and attaches their click handlers. All route data is read from shared MainActivity fields
 * (routeSearchResultSelected, routeSearchResultSelectedStops, cctvs, routeInfoResults), so those
 * must be filled before updateView runs. The screen switches between the stop list and the CCTV
 * list by changing visibility. showCctv and the textual button's handler are the two directions of
 * that switch, and both keep the summary-row buttons and screenMode in step. getView hands the
 * built layout to the caller, and addBookmark saves the current route through Main.db.
 */
package com.galbefen.elderly.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.NonScrollListView;
import com.galbefen.R;
import com.galbefen.dao.StopUI;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_RouteDetailAdapter;
import com.galbefen.listadapter.E_cctvListAdapter;
import com.galbefen.map.Stop;

/**
 * Holds references into one inflated layout; every updateView call replaces them all with views
 * from a fresh layout, so any reference kept from an earlier call points at views that are no
 * longer returned by getView.
 */
public class RouteDetailInfoView {
	private static final String TAG = RouteDetailInfoView.class.getSimpleName();

	public FrameLayout mainContainer;
	LinearLayout downArrow;
	ScrollView mainScrollView;
	public NonScrollListView cctvListView;
	public E_cctvListAdapter cctvListAdapter;
	public CctvContent cctvContent;

	public FrameLayout mapContainer;
	public LinearLayout mapViewContainer;

	public ImageButton addBookmarkBtn;	
	public LinearLayout routeInfoContainer;
	public ImageView routeInfoIconIv;
	public ImageView routeInfoIconMoneyIv;
	public ImageView routeInfoIconClockIv;
	public TextView routeInfoNameTv;
	public ImageButton routeInfoScreenToggleBtn;
	public LinearLayout routeInfoScreenToggleBtnContainer;
	public Button routeInfoScreenToggleBtn_textual;
	public LinearLayout routeInfoScreenToggleBtn_textualContainer;
	public Button routeInfoScreenToggleBtn_cctv;
	public LinearLayout routeInfoScreenToggleBtn_cctvContainer;
	public Button routeInfoRefreshBtn;
	public LinearLayout routeInfoRefreshContainer;
	public Button routeInfoHeadwayBtn;
	public LinearLayout routeInfoHeadwayContainer;
	public LinearLayout routeInfoBorder;
	public NonScrollListView stopListView;
	TextView dNameTv;
	TextView oNameTv;
	TextView dTv;
	TextView oTv;
	TextView timeTv;
	TextView feeTv;
	public boolean showingMap = false;
	int screenMode = 0; // 0 = stops; 1 = cctv
	Button detailBtn;
	TextView detailBtnTv;
	public FrameLayout detailBtnContainer;
	/**
	 * Set to true by showCctv.
	 */
	public boolean showingCctv = false;

	public int viewMode = 0;
	public int listMode = 1;
	MainActivity context;
	LinearLayout mainLayout;
	E_RouteDetailAdapter routeDetailAdapter[];
	public TextView headerTitle;
	String fromView;

	/**
	 * Only stores the activity; no views exist yet, so getView returns null and showCctv would
	 * fail until updateView has run once.
	 */
	public RouteDetailInfoView(MainActivity context) {
		this.context = context;
	}

	/**
	 * Rebuilds the whole screen on every call: a new layout is inflated and every view field,
	 * listener, adapter and the CctvContent are replaced, so it must run before getView or
	 * showCctv use them.
	 */
	public void updateView(String fromView) {
		this.fromView = fromView;

		// Runs before inflating and before any getString call below, so whatever locale it applies
		// is already in place when the layout and its strings are resolved.
		Common.setLocale(context);
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflated with a null parent, so layout parameters on the root element are not applied
		// here; the caller attaches the returned view through getView.
		mainLayout = (LinearLayout) inflater.inflate(
				R.layout.e_routedetail_info, null);
		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		// The arrow starts hidden and is then handed, together with the scroll view, to
		// Common.checkScrollable_scrollView.
		downArrow.setVisibility(View.GONE);

		mainScrollView =(ScrollView) mainLayout.findViewById(R.id.e_routedetail_info_main_scrollview);
		Common.checkScrollable_scrollView(mainScrollView, downArrow);
		
		
		LinearLayout headerContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme,
				context.getString(R.string.mode_main_pt), true);

		headerTitle = (TextView) headerContainer
				.findViewById(R.id.e_header_title_tv);
		
		addBookmarkBtn = (ImageButton) headerContainer.findViewById(R.id.e_header_right_imagebutton);
		addBookmarkBtn.setVisibility(View.VISIBLE);
		addBookmarkBtn.setImageResource(R.drawable.i_addbookmark);
		// Padding scales with Common.screenAdjust; at an adjust of 1.5 each side gets 15 px.
		addBookmarkBtn.setPadding((int)(10*Common.screenAdjust),(int)(10*Common.screenAdjust),(int)(10*Common.screenAdjust),(int)(10*Common.screenAdjust));
		// Each tap builds a new Dialog from e_custom_dialog with the route name filled in. The
		// keyboard action and the confirm button save the bookmark, while the close icon and the
		// cancel button only close the dialog.
		addBookmarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// show dialog
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LinearLayout dialogLayout = (LinearLayout) context
						.getLayoutInflater().inflate(R.layout.e_custom_dialog,
								null);
				dialog.setContentView(dialogLayout);
				// A touch outside the dialog does not close it, so a stray touch cannot discard
				// the typed name.
				dialog.setCanceledOnTouchOutside(false);
				// Width is 90% of Main.screenWidth, e.g. 972 px on a 1080 px screen. The window
				// background is made transparent so that only the background given to dialogLayout
				// by changeBtnBackground below is drawn.
				dialog.getWindow().setLayout((int) (Main.screenWidth * 0.9f),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);

				Common.changeBtnBackground(dialogLayout,
						Common.getThemeColor(Main.currentTheme)[0],
						Color.WHITE, (int) (2 * Common.screenAdjust));

				ImageButton closeBtn = (ImageButton) dialog
						.findViewById(R.id.e_custom_dialog_close_btn);
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes through cancel, while the cancel button below uses dismiss; no
						// cancel listener is set on this dialog, so both simply close it.
						dialog.cancel();
					}
				});
				closeBtn.setImageDrawable(context.drawable_delete_white);

				TextView titleTv = (TextView) dialog
						.findViewById(R.id.e_custom_dialog_title_tv);
				titleTv.setText(context
						.getString(R.string.e_mymapview_add_bookmark));
				// getDimension returns pixels; the value is cut to an int, divided by
				// Main.fontSizeAdjust and used as an sp size, e.g. 36 px with an adjust of 2 gives
				// 18 sp. The same formula sizes every text in this class.
				titleTv.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						(int) context.getResources().getDimension(
								R.dimen.elderly_font_size_large)
								/ Main.fontSizeAdjust);
				titleTv.setTextColor(Color.WHITE);

				Button confirmBtn = (Button) dialog
						.findViewById(R.id.e_custom_dialog_btn_1);
				final Button cancelBtn = (Button) dialog
						.findViewById(R.id.e_custom_dialog_btn_2);
				confirmBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
				LinearLayout confirmBtn_space = (LinearLayout) dialog
						.findViewById(R.id.e_custom_dialog_btn_1_space);
				confirmBtn_space.setVisibility(View.VISIBLE);

				final EditText et = (EditText) dialog
						.findViewById(R.id.e_custom_dialog_et);
				et.setVisibility(View.VISIBLE);
				et.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						(int) context.getResources().getDimension(
								R.dimen.elderly_font_size_normal)
								/ Main.fontSizeAdjust);
				
				// Uses the same call and arguments as the route name label further down, so the
				// suggested bookmark name matches the text shown in the summary row. Only the
				// first result item is read.
				et.setText(Common.getRouteName(context, 
						context.routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_TYPE(), 
						context.routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_NM(), 
						context.routeSearchResultSelected.getRouteSearchResultItems()[0].getCOMPANY_CODE(), 
						context.routeSearchResultSelected.getRouteSearchResultItems()[0].getCOMPANY_NAME(), 
						4,
						context.routeSearchResultSelected.getRouteSearchResultItems()[0].district));
				
				// Search, done or a hardware Enter key-down counts as confirming. Requiring
				// ACTION_DOWN means the key-up half of the same Enter press, if it reaches this
				// listener, does not add the bookmark a second time.
				et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
							// The name is trimmed before saving; a blank entry is passed on as an
							// empty string.
							addBookmark(et.getText().toString().trim());

							// The keyboard is hidden before dismiss, while the EditText is still
							// attached and its window token still belongs to the open dialog.
							InputMethodManager keyboard = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);

							dialog.dismiss();
							handled = true;
						}
						// Returning false for other actions leaves them to the default handling.
						return handled;
					}
				});

				confirmBtn.setText(context.getString(R.string.general_confirm));
				confirmBtn
						.setTextSize(
								TypedValue.COMPLEX_UNIT_SP,
								(int) context.getResources().getDimension(
										R.dimen.elderly_font_size_normal)
										/ Main.fontSizeAdjust);

				Common.changeBtnBackground(
						confirmBtn,
						Common.getThemeColor(Main.currentTheme)[1],
						Color.WHITE, (int) (2 * Common.screenAdjust));

				// Same save path as the keyboard action: trimmed text to addBookmark, then close.
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addBookmark(et.getText().toString().trim());
						dialog.dismiss();
					}
				});

				cancelBtn.setText(context.getString(R.string.general_cancel));
				cancelBtn
						.setTextSize(
								TypedValue.COMPLEX_UNIT_SP,
								(int) context.getResources().getDimension(
										R.dimen.elderly_font_size_normal)
										/ Main.fontSizeAdjust);

				Common.changeBtnBackground(
						cancelBtn,
						Common.getThemeColor(Main.currentTheme)[1],
						Color.WHITE, (int) (2 * Common.screenAdjust));

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();				

			}
		});

		mainContainer = (FrameLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_main_content_container);
		mapContainer = (FrameLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_map_container);
		mapViewContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_map);

		routeInfoContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_container);

		routeInfoIconIv = (ImageView) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_icon_iv);
		routeInfoIconMoneyIv = (ImageView) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_icon_money_iv);
		routeInfoIconClockIv =(ImageView) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_icon_clock_iv);
		routeInfoNameTv = (TextView) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_name_tv);
		routeInfoScreenToggleBtn = (ImageButton) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_screen_toggle_btn);
		routeInfoScreenToggleBtnContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_screen_toggle_btn_container);
		routeInfoScreenToggleBtn_textualContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_textual_container);
		routeInfoScreenToggleBtn_textual = (Button) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_textual_btn);
		routeInfoScreenToggleBtn_cctvContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_cctv_container);
		routeInfoScreenToggleBtn_cctv = (Button) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_cctv_btn);
		routeInfoRefreshContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_refresh_container);
		routeInfoRefreshBtn = (Button) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_refresh_btn);
		routeInfoHeadwayContainer = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_headway_container);
		routeInfoHeadwayBtn = (Button) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_headway_btn);
		routeInfoBorder = (LinearLayout) mainLayout
				.findViewById(R.id.e_routedetail_routeinfo_info_border);

		// The icon is drawn from the first result item's route type and route name.
		Common.setRouteBgDrawable_e(
				context,
				context.routeSearchResultSelected
						.getRouteSearchResultItems()[0].getROUTE_TYPE(),
				routeInfoIconIv, 0,
				context.routeSearchResultSelected
						.getRouteSearchResultItems()[0].getROUTE_NM());

		// Money and clock icons follow the first result item's flags; GONE also removes their
		// space from the row.
		if (context.routeSearchResultSelected.getRouteSearchResultItems()[0]
				.isShowMoney()) {
			routeInfoIconMoneyIv.setVisibility(View.VISIBLE);
		} else {
			routeInfoIconMoneyIv.setVisibility(View.GONE);
		}

		if (context.routeSearchResultSelected.getRouteSearchResultItems()[0]
				.isShowClock()) {
			routeInfoIconClockIv.setVisibility(View.VISIBLE);
		} else {
			routeInfoIconClockIv.setVisibility(View.GONE);
		}

		routeInfoNameTv
				.setText(Common.getRouteName(context,
														context.routeSearchResultSelected
																.getRouteSearchResultItems()[0]
																.getROUTE_TYPE(),
														context.routeSearchResultSelected
																.getRouteSearchResultItems()[0]
																.getROUTE_NM(),
														context.routeSearchResultSelected
																.getRouteSearchResultItems()[0]
																.getCOMPANY_CODE(),
														context.routeSearchResultSelected
																.getRouteSearchResultItems()[0]
																.getCOMPANY_NAME(),
														4,
														context.routeSearchResultSelected
																.getRouteSearchResultItems()[0].district));
		routeInfoNameTv
				.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						(int) context.getResources().getDimension(
								R.dimen.elderly_font_size_normal)
								/ Main.fontSizeAdjust);
		// Colors come from the array that Common.getThemeColor returns for Main.currentTheme; this
		// class reads indexes 0 to 3, so that array needs at least four entries.
		routeInfoContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
		routeInfoScreenToggleBtnContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
		routeInfoBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		
		// Reset because updateView always starts on the stop list, even when an earlier call ended
		// on the CCTV list.
		screenMode = 0;
		TextView routeInfoScreenToggleBtn_textual_tv = (TextView) mainLayout.findViewById(R.id.e_routedetail_info_routeinfo_textual_tv);
		if(Main.lang.equals("EN")){
			routeInfoScreenToggleBtn_textual_tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);				
		}else{
			routeInfoScreenToggleBtn_textual_tv.setGravity(Gravity.CENTER);		
		}
		routeInfoScreenToggleBtn_textual_tv.setGravity(Gravity.CENTER);
		routeInfoScreenToggleBtn_textual_tv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		
		TextView routeInfoScreenToggleBtn_cctv_tv = (TextView) mainLayout.findViewById(R.id.e_routedetail_info_routeinfo_cctv_tv);
		if(Main.lang.equals("EN")){
			routeInfoScreenToggleBtn_cctv_tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);				
		}else{
			routeInfoScreenToggleBtn_cctv_tv.setGravity(Gravity.CENTER);		
		}
		routeInfoScreenToggleBtn_cctv_tv.setGravity(Gravity.CENTER);
		routeInfoScreenToggleBtn_cctv_tv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		
		TextView routeInfoRefreshTv = (TextView) mainLayout.findViewById(R.id.e_routedetail_info_routeinfo_refresh_tv);
		if(Main.lang.equals("EN")){
			routeInfoRefreshTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);				
		}else{
			routeInfoRefreshTv.setGravity(Gravity.CENTER);		
		}
		routeInfoRefreshTv.setGravity(Gravity.CENTER);
		routeInfoRefreshTv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		
		TextView routeInfoHeadwayTv = (TextView) mainLayout.findViewById(R.id.e_routedetail_info_routeinfo_headway_tv);
		if(Main.lang.equals("EN")){
			routeInfoHeadwayTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);				
		}else{
			routeInfoHeadwayTv.setGravity(Gravity.CENTER);		
		}
		routeInfoHeadwayTv.setGravity(Gravity.CENTER);
		routeInfoHeadwayTv.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		ImageView routeInfoHeadwayIv = (ImageView) mainLayout.findViewById(R.id.e_routedetail_info_routeinfo_headway_iv);
		routeInfoHeadwayIv.setImageDrawable(context.drawable_headway);
		
		// All four summary-row buttons get the same two colors and a border width of 2 ×
		// screenAdjust, e.g. 3 px at an adjust of 1.5.
		Common.changeBtnBackground(routeInfoScreenToggleBtn_textual, Color.WHITE, Common.getThemeColor(Main.currentTheme)[0], (int)(2*Common.screenAdjust));
		Common.changeBtnBackground(routeInfoScreenToggleBtn_cctv, Color.WHITE, Common.getThemeColor(Main.currentTheme)[0], (int)(2*Common.screenAdjust));
		Common.changeBtnBackground(routeInfoRefreshBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[0], (int)(2*Common.screenAdjust));
		Common.changeBtnBackground(routeInfoHeadwayBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[0], (int)(2*Common.screenAdjust));
		
		// Undoes showCctv: shows the stop list, hides the CCTV list and the textual toggle, and
		// offers the CCTV toggle again. Refresh is made INVISIBLE rather than GONE, so it keeps
		// its space in the row.
		routeInfoScreenToggleBtn_textual
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						stopListView.setVisibility(View.VISIBLE);
						cctvListView.setVisibility(View.GONE);
						screenMode = 0;
						routeInfoRefreshContainer
								.setVisibility(View.INVISIBLE);
						routeInfoScreenToggleBtn_textualContainer
								.setVisibility(View.GONE);
						routeInfoScreenToggleBtn_cctvContainer
								.setVisibility(View.VISIBLE);
						routeInfoHeadwayContainer
								.setVisibility(View.VISIBLE);
					}
				});

		routeInfoScreenToggleBtn_cctv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showCctv();
					}
				});
		
		Common.setBtnSelector(context, routeInfoRefreshBtn, Color.parseColor("#ffffff"),Common.getThemeColor(Main.currentTheme)[0], (int)(2*Common.screenAdjust),
				context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int)(2*Common.screenAdjust));

		ImageView routeInfoRefreshIv = (ImageView) mainLayout
				.findViewById(R.id.e_routedetail_info_routeinfo_refresh_iv);
		routeInfoRefreshIv.setImageDrawable(context.drawable_refresh_grey);
		
		
		// Common.deleteCctvImg and clearCctvDLList run before showCctv, so the reload starts only
		// after both have done their clearing. The scroll to the top is posted, so it runs after
		// this click handler returns, once showCctv has already swapped the lists.
		routeInfoRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Common.deleteCctvImg();
				cctvContent.clearCctvDLList();
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						mainScrollView.scrollTo(0, 0);
					}
				});
				showCctv();
			}
		});
		
		// A "|" in HYPERLINK means several links. In that case the company names become the
		// choices in a list dialog and the chosen index selects the link at the same position;
		// otherwise the single link opens directly.
		routeInfoHeadwayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Common.recordAction("E_ROUTEINFO_HEADWAY");
				
				if(context.routeSearchResultSelected.getRouteSearchResultItems()[0].getHYPERLINK().indexOf("|") > -1){
					// multiple links
				
					final String tmpResultLink[];
					final String[] tmpResultCompany;
					// With a slash, split("/", -1) keeps empty parts, e.g. "X/Y/" gives X, Y and
					// "". Without a slash, split("/+", -1) returns the whole name as a single
					// choice.
					if(context.routeSearchResultSelected.getRouteSearchResultItems()[0].getCOMPANY_NAME().indexOf("/") > -1){
						tmpResultCompany = context.routeSearchResultSelected.getRouteSearchResultItems()[0].getCOMPANY_NAME().split("/", -1);
					}else{
						tmpResultCompany = context.routeSearchResultSelected.getRouteSearchResultItems()[0].getCOMPANY_NAME().split("/+", -1);
					}
					// The "|" is escaped because split takes a regular expression. The -1 limit
					// keeps trailing empty entries, so "a|b|" gives three links.
					tmpResultLink = context.routeSearchResultSelected.getRouteSearchResultItems()[0].getHYPERLINK().split("\\|", -1);
					
					
					final CharSequence[] items = tmpResultCompany;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(context.getString(R.string.link_choose_alert));
					builder.setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int pos) {

									// pos indexes the link array directly, so this assumes there
									// are at least as many links as company names; with names X/Y
									// and links a|b, choosing Y opens b.
									String link = tmpResultLink[pos];
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW, Uri.parse(link));
									// startActivity with ACTION_VIEW throws
									// ActivityNotFoundException when no installed app can open the
									// URI; no handler for it exists here.
									context.startActivity(browserIntent);
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}else{
					// one link
					Intent browserIntent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(context.routeSearchResultSelected.getRouteSearchResultItems()[0]
															.getHYPERLINK()));
											context.startActivity(browserIntent);
				}
				
			}
		});

		// Without CCTV data only the headway button is offered, aligned right. In both branches
		// refresh stays INVISIBLE and the textual toggle stays GONE until showCctv runs.
		if (context.cctvs == null) {
			routeInfoRefreshContainer.setVisibility(View.INVISIBLE);
			routeInfoScreenToggleBtn_textualContainer.setVisibility(View.GONE);
			routeInfoScreenToggleBtn_cctvContainer.setVisibility(View.GONE);
			routeInfoHeadwayContainer.setVisibility(View.VISIBLE);
			routeInfoHeadwayContainer.setGravity(Gravity.RIGHT);
		} else {
			routeInfoRefreshContainer.setVisibility(View.INVISIBLE);
			routeInfoScreenToggleBtn_textualContainer.setVisibility(View.GONE);
			routeInfoScreenToggleBtn_cctvContainer.setVisibility(View.VISIBLE);
			routeInfoHeadwayContainer.setVisibility(View.VISIBLE);
		}

		// The stop list is filled from routeSearchResultSelectedStops[0], one StopUI per stop in
		// array order.
		stopListView = (NonScrollListView) mainLayout
				.findViewById(R.id.e_routedetail_routeinfo_info_stop_listview);
		stopListView.setBackgroundColor(Color.WHITE);
		stopListView.setDividerHeight(0);		
		stopListView.setSelector(Common.getStateListDrawable(context, Common.getThemeColor(Main.currentTheme)[2], context.getResources().getColor(R.color.e_listitem_selected)));
		
		E_RouteDetailAdapter routeDetailAdapter = new E_RouteDetailAdapter(
				context, "routeInfo", 0);
		Stop stops[] = context.routeSearchResultSelectedStops[0];
		StopUI[] stopUIs = new StopUI[stops.length];
		for (int i = 0; i < stops.length; i++) {
			String leftTxt = "";
			int leftContentMode = 2;
			int lineColorTop = Common.getThemeColor(Main.currentTheme)[0];			
			int lineColorBottom = Common.getThemeColor(Main.currentTheme)[0];
			int lineStyleTop = 0;
			int lineStyleBottom = 0;
			int linePositionTop = 1;
			int linePositionBottom = 1;

			// The first stop's upper line and the last stop's lower line are made transparent, so
			// the drawn route line starts and ends at the end stops. With a single stop only the
			// upper line is cleared, because the else-if is skipped when i is 0. An empty stop
			// array leaves the adapter with no rows.
			if (i == 0) {
				lineColorTop = Color.TRANSPARENT;					
			} else if (i == stops.length - 1) {				
				lineColorBottom = Color.TRANSPARENT;
			}

			stopUIs[i] = new StopUI(leftTxt, stops[i].getName(),
					stops[i].getLon(), stops[i].getLat(), leftContentMode,
					lineColorTop, lineColorBottom, lineStyleTop,
					lineStyleBottom, linePositionTop, linePositionBottom,
					false, i, false, false);
		}
		routeDetailAdapter.updateData(stopUIs);
		stopListView.setAdapter(routeDetailAdapter);
		// Starts the list at the first stop.
		stopListView.setSelection(0);
		
		stopListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int mPosition, long id) {
						// Stop taps are only logged.
						Log.e(TAG, "stopListView" + mPosition);
					}
				});

		cctvListView = (NonScrollListView) mainLayout
				.findViewById(R.id.e_routedetail_routeinfo_info_cctv_listview);
		cctvListView.setVisibility(View.GONE);
		cctvListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
		cctvListView.setDividerHeight((int) (2*Common.screenAdjust));
		// mPosition indexes context.cctvs directly, so the adapter must list the cameras in the
		// same order as that array. FullMapView is created on the first tap and reused after that;
		// it is centred on the chosen camera and replaces the main content.
		cctvListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int mPosition, long id) {
						Log.e(TAG, "mainListView clicked " + mPosition);
						if (context.fullMapView == null) {
							context.fullMapView = new FullMapView(context);
						}
						context.fullMapView.updateView(
								context.cctvs[mPosition].getName(),
								"RouteDetailInfoView",
								context.cctvs[mPosition].getLat(),
								context.cctvs[mPosition].getLon(), 18);

						context.setMainContent(
								context.fullMapView.getView(),
								"FullMapView");
					}
				});

		// Built even when context.cctvs is null, the case in which the CCTV toggle stays hidden.
		// Price and total impedance are passed as strings made with String.valueOf.
		cctvListAdapter = new E_cctvListAdapter(context,
				context.cctvs, null, null, String
						.valueOf(context.routeSearchResultSelected
								.getPRICE()), String.valueOf(context.routeSearchResultSelected.getTOTAL_IMPED()));

		cctvListView.setAdapter(cctvListAdapter);

		// A fresh CctvContent on every updateView; showCctv and the refresh handler use it to load
		// and clear the CCTV list.
		cctvContent = new CctvContent(context);
		
	}

	/**
	 * Null until updateView has run once; after that, the layout from the most recent call.
	 */
	public View getView() {
		return mainLayout;
	}
	
	/**
	 * Saves the route as a bookmark using routeInfoResults at index routeInfoResultsSelected, a
	 * different source from the routeSearchResultSelected item that supplied the suggested name.
	 * Boolean flags are stored as "Y" or "N". The success toast follows the insert call without
	 * checking any result from it.
	 */
	public void addBookmark(String name){
		// This string is both stored with the bookmark and used as the key for the cached result
		// lookup below, so the two always match.
		String routesInput = context.genRouteDetailSingleInputStr();
		String tmpShowClock = "N";
		String tmpShowDollar = "N";
		String tmpHasCctv = "N";
		if(context.routeInfoResults[context.routeInfoResultsSelected].isShowClock()){
			tmpShowClock = "Y";
		}
		if(context.routeInfoResults[context.routeInfoResultsSelected].isShowDollor()){
			tmpShowDollar = "Y";
		}
		
		// Records whether the CCTV option was visible in the route layout at the moment of saving,
		// not whether CCTV data exists.
		if(context.routeLayoutSelectCctvVisible){
			tmpHasCctv = "Y";
		}
		
		// Fetches the stored result text for the same input string, so the bookmark keeps a copy
		// of it alongside the input.
		String returnStr = Main.db.getRouteResultTemp(Main.etDatabase, routesInput);

		Main.db.insertIndividualRouteBookmark(
				Main.etDatabase,
				true,
				name,
				routesInput,
				returnStr,
				context.routeInfoResults[context.routeInfoResultsSelected].getROUTE_ID(),
				context.routeInfoResults[context.routeInfoResultsSelected].getROUTE_NAME(),
				context.routeInfoResults[context.routeInfoResultsSelected].getSTART_LOC(),
				context.routeInfoResults[context.routeInfoResultsSelected].getEND_LOC(),
				context.routeInfoResults[context.routeInfoResultsSelected].getCOMPANYNAME(),
				context.routeInfoResults[context.routeInfoResultsSelected].getROUTE_TYPE(),
				context.routeInfoResults[context.routeInfoResultsSelected].getMAX_ROUTE_SEQ(),
				context.routeInfoResults[context.routeInfoResultsSelected].getIS_CIRCULAR(),
				context.routeInfoResults[context.routeInfoResultsSelected].getHYPERLINK(),
				tmpShowClock,
				tmpShowDollar,
				context.routeInfoResults[context.routeInfoResultsSelected].getCompanyCode(),
				context.routeInfoResults[context.routeInfoResultsSelected].getROUTE_SEQ(),
				context.routeInfoResults[context.routeInfoResultsSelected].getSpecial_type(),
				context.routeInfoResults[context.routeInfoResultsSelected].getDistrict(),
				context.routeInfoResults[context.routeInfoResultsSelected].getRemarkCode(),
				context.routeInfoResults[context.routeInfoResultsSelected].getRemarkDesc(),
				context.routeInfoResults[context.routeInfoResultsSelected].getRemark(),
				context.routeInfoResults[context.routeInfoResultsSelected].getFare(), tmpHasCctv);

		Common.showToast(context,
				context.getString(R.string.mymapview_bookmark_added),
				0);
	}

	/**
	 * Switches to the CCTV list and loads it through cctvContent with the current list view and
	 * adapter. The refresh button becomes VISIBLE here only, and the toggle now offers a return to
	 * the textual stop list. Needs updateView to have run, since every field it touches is set
	 * there.
	 */
	public void showCctv() {
		Common.recordAction("E_ROUTEINFO_CCTV");
		showingCctv = true;

		stopListView.setVisibility(View.GONE);
		cctvListView.setVisibility(View.VISIBLE);
		cctvContent.loadRouteCctvList(true,
				cctvListView, cctvListAdapter);

		screenMode = 1;
		routeInfoRefreshContainer.setVisibility(View.VISIBLE);
		routeInfoScreenToggleBtn_textualContainer.setVisibility(View.VISIBLE);
		routeInfoScreenToggleBtn_cctvContainer.setVisibility(View.GONE);
		routeInfoHeadwayContainer.setVisibility(View.VISIBLE);
	}

}
