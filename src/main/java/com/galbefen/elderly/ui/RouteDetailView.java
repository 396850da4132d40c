/*
 * Builds and refreshes the elderly-mode detail screen for the route result currently selected on
 * the MainActivity. updateView inflates the layout and wires the header bookmark dialog,
 * pull-to-refresh, fare, time, remark, CCTV and detail controls. updateContent then fills one card
 * per leg, and updateListMode switches between the quick list (1) and the full list (0) and
 * rebuilds the cards. Each card's stop rows come from genStopUI, which turns a leg's Stop array
 * into StopUI rows, with separate layouts for MTR ("3"), LRT ("6") and every other route type; it
 * relies on mtrStopNameReformat, checkMTRSpecialStopWalk and changeLinePosition. Nearly all data
 * is read from fields of the shared activity rather than passed in, and addP2PBookmark writes the
 * selected route and its legs to the bookmark tables.
 */
package com.galbefen.elderly.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.galbefen.AutoResizeTextView;
import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.NonScrollListView;
import com.galbefen.R;
import com.galbefen.dao.StopUI;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_RouteDetailAdapter;
import com.galbefen.map.Stop;

import java.util.ArrayList;

/**
 * Holds the inflated view tree and the state of one screen. updateView must run before
 * updateContent or updateListMode, because they use containers that updateView assigns.
 */
public class RouteDetailView {
	private static final String TAG = RouteDetailView.class.getSimpleName();
	/**
	 * Activity that supplies the selected route result, its per-leg stops, the origin and
	 * destination names and coordinates, and helpers such as playTts, getTramEtaList and
	 * setMainContent.
	 */
	MainActivity context;
	
	LinearLayout mainLayout;
	
	/**
	 * Set from the argument of each updateView call.
	 */
	public String backView;
	
	LinearLayout contentContainer;
	
	Button detailBtn;
	public FrameLayout detailBtnContainer;

	ScrollView mainScrollView;
	
	public ImageButton addBookmarkBtn;
	
	LinearLayout oContainer;
	LinearLayout oBorder;
	LinearLayout dBorder;
	LinearLayout dContainer;
	LinearLayout dBorder2;
	
	TextView feeTv;
	TextView dTv;
	TextView oTv;
	TextView oNameTv;
	TextView dNameTv;
	TextView timeTv;
	TextView remarkTv;
	
	public FrameLayout mapContainer;
	public FrameLayout mainContainer;
	public LinearLayout routeInfoContainer;
	public TextView headerTitle;
	public ImageView routeInfoIconIv;
	public ImageView routeInfoIconMoneyIv;
	public ImageView routeInfoIconClockIv;
	public TextView routeInfoNameTv;
	public LinearLayout routeInfoBorder;
	public LinearLayout mapViewContainer;
	TextView detailBtnTv;
	LinearLayout downArrow;
	
	public SwipeRefreshLayout swipeContainer;
	public ImageButton routeInfoCctvBtn;
	
	/**
	 * One adapter per leg, indexed by leg number. updateView allocates three slots and
	 * updateContent replaces each used slot on every rebuild.
	 */
	E_RouteDetailAdapter[] routeDetailAdapter;
	/**
	 * 1 selects the quick list (end stops plus a mid-stop count) and 0 the full list. genStopUI
	 * receives it as an argument and changeLinePosition reads it directly; the screen starts in
	 * quick mode.
	 */
	public int listMode = 1;
	public boolean showingMap = false;
	/**
	 * Set to true when the CCTV button opens the CCTV list; nothing in this class sets it back to
	 * false.
	 */
	public boolean showingCctv = false;
	
	public RouteDetailView(MainActivity context) {
		this.context = context;
	}
	
	/**
	 * Inflates a new view tree on every call, so views and listeners from an earlier call are
	 * dropped and getView returns the new root. The leg cards are not built here; updateContent or
	 * updateListMode must follow.
	 */
	public void updateView(String backView) {
		this.backView = backView;
		// The locale is applied before inflating and before any getString call, so labels and
		// layout text come out in the chosen language.
		Common.setLocale(context);
		LayoutInflater inflater =  context.getLayoutInflater();
		// Inflated with no parent, so the caller decides where the returned root is attached,
		// through getView.
		mainLayout =  (LinearLayout) inflater.inflate(R.layout.e_routedetail, null);
		
		downArrow = (LinearLayout)mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);
		
		mainScrollView = (ScrollView) mainLayout.findViewById(R.id.e_routedetail_main_scrollview);
		
		Common.checkScrollable_scrollView(mainScrollView, downArrow);
		
		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_routedetail_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.route_search_title_routeSearch), true);
		headerTitle = (TextView) headerContainer.findViewById(R.id.e_header_title_tv);

		LinearLayout bookmarkContainer = (LinearLayout) headerContainer.findViewById(R.id.e_header_right_container);
		// The header's right-hand area takes theme colour index 1, which is also used for the
		// dialog buttons below.
		bookmarkContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[1]);
		addBookmarkBtn = (ImageButton) headerContainer.findViewById(R.id.e_header_right_imagebutton);
		addBookmarkBtn.setVisibility(View.VISIBLE);
		addBookmarkBtn.setImageResource(R.drawable.i_addbookmark);
		addBookmarkBtn.setPadding((int)(10.0*Common.screenAdjust), (int)(10.0*Common.screenAdjust), (int)(10.0*Common.screenAdjust), (int)(10.0*Common.screenAdjust));
		// Opens a dialog that asks for a bookmark name. Confirming, either by the button or by the
		// keyboard action, saves the route through addP2PBookmark.
		addBookmarkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LinearLayout dialogLayout = (LinearLayout)((MainActivity) context).getLayoutInflater().inflate(R.layout.e_custom_dialog, (ViewGroup)null);
				dialog.setContentView(dialogLayout);
				// Touching outside does not close the dialog, so only the close icon, cancel,
				// confirm or the keyboard action end it.
				dialog.setCanceledOnTouchOutside(false);
				// The dialog is 90% of the screen width. For example, a screenWidth of 1080 gives
				// (int) 972.0 = 972 pixels, and the height wraps its content.
				dialog.getWindow().setLayout((int) (Main.screenWidth *0.9f), RelativeLayout.LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				Common.changeBtnBackground(dialogLayout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int)(2*Common.screenAdjust));
			    ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.e_custom_dialog_close_btn);
			    closeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			    closeBtn.setImageDrawable(context.drawable_delete_white);
			    TextView titleTv = (TextView)dialog.findViewById(R.id.e_custom_dialog_title_tv);
				titleTv.setText(context.getString(R.string.e_mymapview_add_bookmark));
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
				titleTv.setTextColor(Color.WHITE);
			    Button confirmBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_1);
	        	Button cancelBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_2);
	        	confirmBtn.setVisibility(View.VISIBLE);
	        	cancelBtn.setVisibility(View.VISIBLE);
	        	((LinearLayout)dialog.findViewById(R.id.e_custom_dialog_btn_1_space)).setVisibility(View.VISIBLE);
	        	
	        	final EditText et = (EditText) dialog.findViewById(R.id.e_custom_dialog_et);
	        	et.setVisibility(View.VISIBLE);
	        	et.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	        	// The name field is pre-filled as origin name, the localized "to" word and
	        	// destination name, joined with single spaces.
	        	et.setText(context.oName+" "+context.getString(R.string.routedetail_to)+" "+context.dName);
	        	et.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Accepts the search or done IME actions, or a hardware Enter key on
						// key-down only. The null check is needed because IME actions arrive with
						// a null event.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
							
							// The name is trimmed before saving; an empty or blank field is still
							// saved as an empty name.
							addP2PBookmark(et.getText().toString().trim());
							
							InputMethodManager keyboard = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							// The soft keyboard is hidden while the EditText still has its window
							// token, before the dialog is dismissed.
							keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);
							dialog.dismiss();
							return true;

						} else {
							// Returning false leaves every other action to the default editor
							// handling.
							return false;
						}
					}
				});

	        	confirmBtn.setText(context.getString(R.string.general_confirm));
				confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
				Common.changeBtnBackground(confirmBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
				confirmBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Uses the same save path as the keyboard action, but does not hide the
						// keyboard.
						addP2PBookmark(et.getText().toString().trim());
						
						dialog.dismiss();
					}
				});
	        	
				cancelBtn.setText(context.getString(R.string.general_abort));
				cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
				Common.changeBtnBackground(cancelBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
				cancelBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		mainContainer = (FrameLayout) mainLayout.findViewById(R.id.e_routedetail_main_content_container);
		mapContainer = (FrameLayout) mainLayout.findViewById(R.id.e_routedetail_map_container);
		mapViewContainer = (LinearLayout) mainLayout.findViewById(R.id.e_routedetail_map);
		
		swipeContainer = (SwipeRefreshLayout) mainLayout.findViewById(R.id.e_routedetail_swipeContainer);
        // Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(new OnRefreshListener() {		
					@Override
					public void onRefresh() {
						// Only the first leg's route type is checked. For a tram ("4") it queues a
						// fetch of tram ETAs for the first stop pair; this branch does not stop
						// the refresh spinner.
						if(context.routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_TYPE().equals("4")){
							Handler handler = new Handler();
							final Runnable r = new Runnable()
							{
								public void run() 
								{
									context.getTramEtaList(context.tramEtaStopids[0], context.tramEtaStopide[0], 0);
								}
							};
							// The Handler is bound to the calling thread's looper, so the fetch
							// runs on a later message of that thread rather than inside the
							// refresh callback.
							handler.post(r);
						} else {
							// For any other first leg there is nothing to reload, so the spinner
							// is stopped at once.
							swipeContainer.setRefreshing(false);
						}		
					}
		        });
		
		oContainer = (LinearLayout)mainLayout.findViewById(R.id.e_routedetail_o_container);
		// The origin and destination boxes use theme colour index 2, and their borders use index
		// 3.
		oContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
		
		oBorder = (LinearLayout)mainLayout.findViewById(R.id.e_routedetail_o_border);
		oBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		dBorder = (LinearLayout)mainLayout.findViewById(R.id.e_routedetail_d_border);
		dBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		
		oTv = (TextView)mainLayout.findViewById(R.id.e_routedetail_o_tv);
		oTv.setTextColor(Color.WHITE);
		oTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		Common.setBtnSelected(oTv);
		
		oNameTv = (TextView)mainLayout.findViewById(R.id.e_routedetail_oname_tv);
		oNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		oNameTv.setText(context.oName);
		
		feeTv = (TextView)mainLayout.findViewById(R.id.e_routedetail_fare_tv);
		feeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
		// The fare is shown as "$" followed by the route's price text, with no formatting applied.
		feeTv.setText("$"+context.routeSearchResultSelected.getPRICE());
		
		timeTv = (TextView)mainLayout.findViewById(R.id.e_routedetail_time_tv);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
		// The total time value is followed directly by a localized unit string, with no space
		// added.
		timeTv.setText(context.routeSearchResultSelected.getTOTAL_IMPED()+context.getString(R.string.mymapview_route_summary_time_2));
		
		String[] routeNames = new String[context.routeSearchResultSelected.getLegCount()];
		String[] routeFullNames = new String[context.routeSearchResultSelected.getLegCount()];
		String[] paymentMethods = new String[context.routeSearchResultSelected.getLegCount()];
		String[] fareRemarks = new String[context.routeSearchResultSelected.getLegCount()];
		// For each leg, collects the full route name (format code 5), the elderly payment method
		// and the fare remark, in leg order. These feed genRouteRemark.
		for(int i = 0 ; i < context.routeSearchResultSelected.getLegCount() ; i ++) {
			
			routeNames[i] = Common.getRouteName(context, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), 0, context.routeSearchResultSelected.getRouteSearchResultItems()[i].district);
			routeFullNames[i] = Common.getRouteName(context, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), 5, context.routeSearchResultSelected.getRouteSearchResultItems()[i].district);
			paymentMethods[i] = context.routeSearchResultSelected.getRouteSearchResultItems()[i].getElderlyPaymentMethod();
			fareRemarks[i] = context.routeSearchResultSelected.getRouteSearchResultItems()[i].getFareRemark();
		}
		String remarkStr = Common.genRouteRemark(context, routeFullNames, paymentMethods, fareRemarks);
		
		remarkTv = (TextView)mainLayout.findViewById(R.id.e_routedetail_remark_tv);
		remarkTv.setTextColor(Color.RED);
		remarkTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
		// The remark is rendered as HTML in red, so markup produced by genRouteRemark takes
		// effect.
		remarkTv.setText(Html.fromHtml(remarkStr));
		
		// An empty remark string hides the view entirely, so it takes no space.
		if(remarkStr.equals("")){
			remarkTv.setVisibility(View.GONE);
		} else {
			remarkTv.setVisibility(View.VISIBLE);
		}
		
		FrameLayout cctvContainer = (FrameLayout) mainLayout.findViewById(R.id.e_routedetail_cctv_container);
		Button cctvTvBtn = (Button) mainLayout.findViewById(R.id.e_routedetail_cctv_btn);
		AutoResizeTextView cctvTv = (AutoResizeTextView) mainLayout.findViewById(R.id.e_routedetail_cctv_tv);
		cctvTvBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The CCTV list view is created only once and reused. updateView is called on
				// every tap so it shows current data before it replaces the main content.
				if (context.cctvListView == null) {
					context.cctvListView = new CctvListView(context);
				}
				context.cctvListView.updateView();
								
				// Passes "RouteDetailView" as the name of the screen to return to from the CCTV
				// list.
				context.setMainContent(context.cctvListView.getView(), "RouteDetailView");
				Common.recordAction("E_P2P_CCTV");
				showingCctv = true;
			}
		});
		Common.changeBtnBackground(cctvTvBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[0], (int)(2*Common.screenAdjust));
		// In English the label is right-aligned and vertically centred; in every other language it
		// is fully centred. The same rule is used for the headway and speech labels.
		if (Main.lang.equals("EN")) {
			cctvTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		} else {
			cctvTv.setGravity(Gravity.CENTER);
		}
		cctvTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
		
		// When the activity holds no CCTV data the whole CCTV block is hidden; otherwise it keeps
		// the visibility set in the layout.
		if(context.cctvs == null){
			cctvContainer.setVisibility(View.GONE);
		}
		
		dContainer = (LinearLayout)mainLayout.findViewById(R.id.e_routedetail_d_container);
		dContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
		
		dBorder2 = (LinearLayout)mainLayout.findViewById(R.id.e_routedetail_d_border2);
		dBorder2.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		
		dTv = (TextView)mainLayout.findViewById(R.id.e_routedetail_d_tv);
		dTv.setTextColor(Color.WHITE);
		dTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		Common.setBtnSelected(dTv);
		
		dNameTv = (TextView)mainLayout.findViewById(R.id.e_routedetail_dname_tv);
		dNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		dNameTv.setText(context.dName);
		
		contentContainer = (LinearLayout)mainLayout.findViewById(R.id.e_routedetail_content_container);
		contentContainer.setBackgroundColor(Color.WHITE);
		
		// Three slots, one for each leg label case that updateContent handles.
		routeDetailAdapter = new  E_RouteDetailAdapter[3];
		
		detailBtn = (Button)mainLayout.findViewById(R.id.e_routedetail_detail_btn);
		Common.setBtnSelected(detailBtn);
		// Switches to the full list and hides the button's container, so the switch goes one way
		// only. No control in this class returns the screen to quick mode.
		detailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Common.recordAction("E_P2P_DETAIL");
				updateListMode(0);
				detailBtnContainer.setVisibility(View.GONE);
			}
		});
		
		detailBtnTv = (TextView)mainLayout.findViewById(R.id.e_routedetail_detail_tv);
		detailBtnTv.setText(context.getString(R.string.route_detail_detail));

		detailBtnContainer = (FrameLayout) mainLayout.findViewById(R.id.e_routedetail_detail_btn_container);
	}
	
	/**
	 * Rebuilds every leg card from the activity's selected route. Each card gets a label, headway
	 * and speech buttons, route icons, an optional tram ETA row and a stop list whose rows
	 * genStopUI builds for the current listMode.
	 */
	public void updateContent() {
		
		// Clearing first keeps repeated calls, such as those from updateListMode, from stacking
		// duplicate cards.
		contentContainer.removeAllViews();
		for(int i = 0 ; i < context.routeSearchResultSelected.getLegCount() ; i++)
		{
			// A final copy of the loop index so the click listeners created in this pass read the
			// right leg when they run later.
			final int tmpI = i;
			LayoutInflater mInflater =  LayoutInflater.from(context);
			LinearLayout routeDetailContentItem = (LinearLayout) mInflater.inflate(R.layout.e_routedetail_p2p_item, null);
			
			TextView seqTv = (TextView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_seq_tv);
            FrameLayout layout = (FrameLayout) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_headway_container);
			Button headwayTvBtn = (Button) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_headway_btn);
			AutoResizeTextView headwayTv = (AutoResizeTextView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_headway_tv);
			ImageView headwayIv = (ImageView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_headway_iv);
			FrameLayout layout1 = (FrameLayout) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_speech_container);
			Button speechTvBtn = (Button) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_speech_btn);
			AutoResizeTextView speechTv = (AutoResizeTextView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_speech_tv);
			ImageView routeIconIv = (ImageView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_route_icon_iv);
			ImageView routeIconMoneyIv = (ImageView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_route_icon_money_iv);
			ImageView routeIconClockIv = (ImageView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_route_icon_clock_iv);
			TextView routeNameTv = (TextView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_route_name_tv);
			
			LinearLayout ETAContainer = (LinearLayout) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_eta_container);
			TextView ETAContentTv = (TextView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_eta_tv);
			TextView ETALastUpdateTv = (TextView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_eta_last_update_tv);
			
			seqTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
			// Each label is the ordinal string for legs 0, 1 or 2 followed by the company name.
			// Any other index gets no label text.
			switch(i)
			{
				case 0:
					seqTv.setText(context.getString(R.string.e_routedetail_1_leg) + Common.getCompanyName(context, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), 0, context.routeSearchResultSelected.getRouteSearchResultItems()[i].district));
					break;
				case 1:
					seqTv.setText(context.getString(R.string.e_routedetail_2_leg) + Common.getCompanyName(context, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), 0, context.routeSearchResultSelected.getRouteSearchResultItems()[i].district));
					break;
				case 2:
					seqTv.setText(context.getString(R.string.e_routedetail_3_leg) + Common.getCompanyName(context, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), 0, context.routeSearchResultSelected.getRouteSearchResultItems()[i].district));
					break;	
			}
			
			headwayTvBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Common.recordAction("E_P2P_HEADWAY");
					
					// A "|" in the hyperlink means there are several links. Each link is paired by
					// position with a company name, and the user picks one from a list.
					if(context.routeSearchResultSelected.getRouteSearchResultItems()[tmpI].getHYPERLINK().indexOf("|") > -1){				
						String[] tmpResultCompany;
						// Labels come from the company name split on "/". When the name has no
						// "/", splitting on "/+" returns the whole name as the only label.
						if(context.routeSearchResultSelected.getRouteSearchResultItems()[tmpI].getCOMPANY_NAME().indexOf("/") > -1){
							tmpResultCompany = context.routeSearchResultSelected.getRouteSearchResultItems()[tmpI].getCOMPANY_NAME().split("/",-1);
						} else {
							tmpResultCompany = context.routeSearchResultSelected.getRouteSearchResultItems()[tmpI].getCOMPANY_NAME().split("/+",-1);
						}
						// A limit of -1 keeps trailing empty pieces, so the number of links stays
						// equal to the number of "|" separators plus one.
						final String[] tmpResultLink = context.routeSearchResultSelected.getRouteSearchResultItems()[tmpI].getHYPERLINK().split("\\|",-1);
						
						CharSequence[] items = tmpResultCompany;
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
					    builder.setTitle(context.getString(R.string.link_choose_alert));
						
					    builder.setItems(items, new DialogInterface.OnClickListener() {
					        @Override
							public void onClick(DialogInterface dialog, int pos) {
								// The tapped position indexes the link array, which relies on the
								// labels and links lining up one to one.
								String link = tmpResultLink[pos];
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
								context.startActivity(browserIntent);
							}
					    });
					    AlertDialog dialog = builder.create();
					    dialog.show();
					} else {
						// A single link is opened in the browser directly, with no chooser.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.routeSearchResultSelected.getRouteSearchResultItems()[tmpI].getHYPERLINK()));
						context.startActivity(browserIntent);
					}
				}
			});
			
			// The headway and speech buttons use theme colour index 2 as their fill and index 0 as
			// their second colour.
			Common.changeBtnBackground(headwayTvBtn, Common.getThemeColor(Main.currentTheme)[2], Common.getThemeColor(Main.currentTheme)[0], (int)(2*Common.screenAdjust));
			if (Main.lang.equals("EN")) {
				headwayTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			} else {
				headwayTv.setGravity(Gravity.CENTER);
			}
			headwayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
			headwayIv.setImageDrawable(context.drawable_headway);
            
			speechTvBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Common.recordAction("E_P2P_SPEECH_DETAIL");
					// Reads the leg's elderly speech text aloud. For a tram first leg, the two
					// tram ETA tips are appended after commas.
					String script = context.routeSearchResultSelected.getRouteSearchResultItems()[tmpI].getElderlySpeechText();
					if(tmpI == 0 && context.routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_TYPE().equals("4")){
						script += ", "+context.getString(R.string.e_tram_eta_tips_1)+", "+context.getString(R.string.e_tram_eta_tips_2);
					}
					context.playTts(context, script);
				}
			});
			
			Common.changeBtnBackground(speechTvBtn, Common.getThemeColor(Main.currentTheme)[2], Common.getThemeColor(Main.currentTheme)[0], (int)(2*Common.screenAdjust));
			if (Main.lang.equals("EN")) {
				speechTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			} else {
				speechTv.setGravity(Gravity.CENTER);
			}
			speechTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	        
			// The route icon follows the route type and number; the money and clock icons are
			// shown only when the leg's flags are set.
			Common.setRouteBgDrawable_e(context, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), routeIconIv, 0, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM());
			if(context.routeSearchResultSelected.getRouteSearchResultItems()[i].isShowMoney()){
				routeIconMoneyIv.setVisibility(View.VISIBLE);
			} else {
				routeIconMoneyIv.setVisibility(View.GONE);
			}
			if(context.routeSearchResultSelected.getRouteSearchResultItems()[i].isShowClock()){
				routeIconClockIv.setVisibility(View.VISIBLE);
			} else {
				routeIconClockIv.setVisibility(View.GONE);
			}
			// Format code 1 gives the card's route title, unlike codes 0 and 5 used for the leg
			// label and the remark.
			routeNameTv.setText(Common.getRouteName(context, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), 1, context.routeSearchResultSelected.getRouteSearchResultItems()[i].district));
			routeNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
			
			// The ETA row is hidden by default and shown below only for the first leg when that
			// leg is a tram.
			ETAContainer.setVisibility(View.GONE);
			
			ETAContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
			ETALastUpdateTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);

			if(tmpI == 0 && context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE().equals("4")){
				ETAContainer.setVisibility(View.VISIBLE);
				// The tags mark the ETA text and last-update views with fixed names ending in
				// "_0_0". Both start as "-".
				ETAContentTv.setTag("stopetarow_0_0");
				ETALastUpdateTv.setTag("stopetarow2_0_0");
				ETAContentTv.setText("-");
				ETALastUpdateTv.setText("-");
			}
			
			NonScrollListView stopListView = (NonScrollListView) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_scrollView);
			stopListView.setBackgroundColor(Color.WHITE);
			stopListView.setDividerHeight(0);
			// The selector uses theme colour index 2 and the app's selected-item colour.
			stopListView.setSelector(Common.getStateListDrawable(context, Common.getThemeColor(Main.currentTheme)[2], context.getResources().getColor(R.color.e_listitem_selected)));
            
			// A new adapter is created on every rebuild, and its rows come from genStopUI with the
			// leg's stops, the current listMode, the route type and the leg index.
			routeDetailAdapter[i] = new E_RouteDetailAdapter(context, "routeSearch", i);
			StopUI[] stopUIs = RouteDetailView.this.genStopUI(context.routeSearchResultSelectedStops[i], listMode, context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), tmpI);
			routeDetailAdapter[i].updateData(stopUIs);
			stopListView.setAdapter(routeDetailAdapter[i]);
			stopListView.setSelection(0);
			stopListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int mPosition, long id) {
					// selected item
					Log.e(TAG, "stopListView" + mPosition);
				}
			});
			
			// The card is attached before its border is styled; the border is then hidden on every
			// card.
			contentContainer.addView(routeDetailContentItem);
			
			LinearLayout border = (LinearLayout) routeDetailContentItem.findViewById(R.id.e_routedetail_p2p_item_border);
			border.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
			border.setVisibility(View.GONE);
			
			// This sits inside the leg loop. Whenever the first leg is a tram, one ETA fetch is
			// queued for each leg, not once per rebuild.
			if(context.routeSearchResultSelected.getRouteSearchResultItems()[0].getROUTE_TYPE().equals("4")){
				Handler handler = new Handler();
				final Runnable r = new Runnable()
				{
					public void run() 
					{
						context.getTramEtaList(context.tramEtaStopids[0], context.tramEtaStopide[0], 0);
					}
				};
				handler.post(r);
			}
		}
	}
	
	/**
	 * Stores the new mode, rebuilds all cards, then queues adapter refreshes and a scroll to the
	 * top.
	 */
	public void updateListMode(int listMode) {
		
		this.listMode = listMode;
		updateContent();
		// Refreshes are posted for each non-null slot; after updateContent these are the adapters
		// just created.
		for(int i = 0 ; i < routeDetailAdapter.length ; i++){
			if(routeDetailAdapter[i] != null){
				final int tmpI = i;
				Handler handler = new Handler();
				final Runnable r = new Runnable()
				{
					public void run() 
					{
						routeDetailAdapter[tmpI].notifyDataSetChanged();
						routeDetailAdapter[tmpI].notifyDataSetInvalidated();
					}
				};
				handler.post(r);
			}
		}
		Handler handler = new Handler();
		final Runnable r = new Runnable()
		{
			public void run() 
			{
				// Posted rather than called directly, so the scroll happens on a later message,
				// after the new cards have been added.
				mainScrollView.scrollTo(0, 0);
			}
		};
		handler.post(r);
	}
	
	/**
	 * Returns one StopUI per displayed row. MTR and LRT legs get line colours, interchange rows
	 * and mid-stop summaries; every other type gets either every stop (mode 0) or three rows (mode
	 * 1). For other types, a listMode other than 0 or 1 returns null.
	 */
	public StopUI[] genStopUI(Stop[] stops, int listMode, String ptType, int legIndex) {
		Log.e(TAG, "in genStopUI listMode = " + listMode);
		StopUI[] stopUIs = null;
		// MTR rows: a row is emitted at the first stop, at each line change and at the last stop.
		// In full mode every stop also gets a row, and the line jumps between the left (0) and
		// right (2) positions at each change.
		if(ptType.equals("3")){ // MTR
			int linePositionTop;
    		int linePositionBottom;
    		boolean isLeft = false;
    		// With isLeft false, changeLinePosition returns 1, so both line ends start centred.
    		linePositionTop = changeLinePosition(isLeft);
    		linePositionBottom = changeLinePosition(isLeft);
    		String oldLineName = "";
    		
    		// Counts same-line stops passed since the last emitted change row; quick mode shows
    		// this count as a summary row.
    		int midStopCount = 0;
    		ArrayList<StopUI> stopUIArrayList = new ArrayList<StopUI>();
			for (int i = 0 ; i<stops.length ; i++) {
				String leftTxt = "";
		    	int leftContentMode = 2;
		    	int lineColorTop = Common.getThemeColor(Main.currentTheme)[0];
		    	int lineColorBottom = Common.getThemeColor(Main.currentTheme)[0];
		    	int lineStyleTop = 0;
		    	int lineStyleBottom = 0;
		    	boolean mtrSpecialStopWalk = false;
		    	
		    	// The first stop is compared with the second, so this path needs at least two
		    	// stops.
		    	if(i == 0){
		    		mtrSpecialStopWalk = checkMTRSpecialStopWalk(stops[i], stops[i+1]);
		    		if(mtrSpecialStopWalk) {
		    			// first stop only leads to the walking transfer, skip it
		    			continue;
		    		}
		    	} else if( i <= stops.length - 1){
		    		mtrSpecialStopWalk = checkMTRSpecialStopWalk(stops[i], stops[i-1]);
		    	}
		    	// Line identity is the first column of the stop's first line-detail row. The last
		    	// stop always produces a row, even on the same line.
		    	if(!oldLineName.equals(stops[i].getLineDetails()[0][0]) || i == stops.length - 1) {
		    		if(i == 0){
		    			leftTxt = context.getString(R.string.routedetail_up);
		    			leftContentMode = 1;
		    			
		    			// A colour of 0 means no line is drawn above the first row; the line below
		    			// uses the hex colour from column 3.
		    			lineColorTop = 0;
		    			lineColorBottom = Color.parseColor("#"+stops[i].getLineDetails()[0][3]);
		    			
		    			// Full mode starts the line on the left and records that side in isLeft.
		    			if(listMode == 0){ //full
			    			linePositionBottom = 0;
			    			isLeft = true;
		    			} 
		    			// Airport Express line stays centred
		    			if(stops[i].getLineDetails()[0][0].equals("Airport Express")){
		    				linePositionTop = 1;
			    			linePositionBottom = 1;
						}
		    			
		    			int tmpMode = 0;
		    			// If the previous leg was also MTR, mode 2 drops the exit label from the
		    			// first stop's name.
		    			if(legIndex > 0 && context.routeSearchResultSelected.getRouteSearchResultItems()[legIndex - 1].getROUTE_TYPE().equals("3")){
		    				tmpMode = 2;
		    			}
		    			StopUI s = new StopUI(leftTxt, mtrStopNameReformat(stops[i], tmpMode, true), stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, i, false, false);
		    			stopUIArrayList.add(s);
		    		} else {
		    			// The stop before a walking transfer was counted as a mid stop, but it
		    			// gets its own row below, so one is taken off the count.
		    			if(mtrSpecialStopWalk) { //mtr
		    				midStopCount--;//deduct mid stop due to no midstop, change line
		    			}
		    			
		    			// Quick mode only. For example, a count of 3 in English gives "(3 " plus
		    			// the mid-stop label plus "s)". The summary row takes the previous line's
		    			// colour and marks itself with the true flag and index -1.
		    			if(midStopCount > 0 && listMode == 1) { //quick
		    				leftTxt = "";
		    				leftContentMode = 0;
		    				lineColorTop = Color.parseColor("#"+stops[i-1].getLineDetails()[0][3]);
		                	lineColorBottom = Color.parseColor("#"+stops[i-1].getLineDetails()[0][3]);
		                	String midStopStr = context.getString(R.string.routedetail_midstop);
							if(Main.lang.equals("EN") && midStopCount > 1){
								midStopStr += "s";
							}
		                	StopUI s = new StopUI(leftTxt, "("+midStopCount +" "+midStopStr+")", stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, true, -1, false, false);
				        	stopUIArrayList.add(s);
		    			}
		    			
		    			if(mtrSpecialStopWalk) { //mtr
		    				
		    				// In full mode the last row added is the stop before the transfer as
		    				// an ordinary mid stop. It is removed so that stop can be re-added as
		    				// the departure row of the walk; it is kept if it is the only row.
		    				if(listMode == 0) { //full
		    					if(stopUIArrayList.size() > 1){
		    						stopUIArrayList.remove(stopUIArrayList.size() - 1);
		    					}
		    				}
		    				
		    				// The departure row draws the old line's colour above and the fixed
		    				// colour 808080 below in line style 1, so the walk segment looks
		    				// different from a train line.
		    				lineColorTop = Color.parseColor("#"+stops[i-1].getLineDetails()[0][3]);
		        			lineColorBottom = Color.parseColor("#"+"808080");
		        			leftContentMode = 1;
		        			
		        			if(listMode == 0 && isLeft) { //full
		    	        		linePositionTop = 0;
		    	    		} else if(listMode == 0 && !isLeft) {
		    	    			linePositionTop = 2;
		    	    		}
		        			
		        			//left part line
		        			linePositionBottom = 1;
		        			
		        			lineStyleTop = 0;
		        			lineStyleBottom = 1;
		        			
		        			leftTxt = context.getString(R.string.routedetail_down);
			    			String stopName = mtrStopNameReformat(stops[i-1], 2, false);
			    			
			    			// When the transfer starts at the first stop, there is no line above
			    			// and no left text.
			    			if(i == 1 ){ //previous mtr stop is first stop
				    			lineColorTop = 0;
				    			leftTxt = "";
				    		}
				    		
				    		StopUI s = new StopUI(leftTxt, stopName, stops[i-1].getLon(), stops[i-1].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, i-1, false, false);
				        	stopUIArrayList.add(s);
			    			
				        	// right part line
				        	leftContentMode = 1;
				        	lineColorTop = Color.parseColor("#"+"808080");
				        	lineColorBottom = Color.parseColor("#"+stops[i].getLineDetails()[0][3]);

				        	lineStyleTop = 1;
		        			lineStyleBottom = 0;
				        	linePositionTop = 1;
				        	// In full mode the new line goes to the opposite side from the one in
				        	// use before the walk.
				        	if((isLeft && listMode == 0)) { //full
			    				linePositionBottom = 2;
			        			isLeft = false;
			    			} else if(listMode == 0 && !isLeft) { //full
			        			linePositionBottom = 0;
			    				isLeft = true;
			    			}
				    		
			    			leftTxt = context.getString(R.string.routedetail_up, 2);
			    			boolean isLastStop = false;
					    	boolean showLineName = true;
					    	int tmpMode = 2;
					    	// At the last stop no line is drawn below. If the next leg is also
					    	// MTR, mode 2 with no line name is used, because that leg will name
					    	// the station again.
					    	if(i == stops.length - 1){
					    		lineColorBottom = 0;
					    		leftTxt = "";
					    		tmpMode = 1;
					    		isLastStop = true;
					    		if(legIndex < (context.routeSearchResultSelected.getLegCount() - 1) && context.routeSearchResultSelected.getRouteSearchResultItems()[legIndex + 1].getROUTE_TYPE().equals("3")){
				    				tmpMode = 2;
				    				showLineName = false;
				    			}
					    	}
					    	
			    			stopName = mtrStopNameReformat(stops[i], tmpMode, showLineName);
					    	
					    	s = new StopUI(leftTxt, stopName, stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, i, isLastStop, false);
				        	stopUIArrayList.add(s);
		    			} else {
		    				// Interchange without a walk: in full mode the line moves from one
		    				// side to the other at this row, and the Airport Express line stays
		    				// centred.
		    				if(listMode == 0 && isLeft) { //full
		    	        		linePositionTop = 0;
		    	    			linePositionBottom = 2;
		    	    			isLeft = false;
		    	    		} else if(listMode == 0 && !isLeft) { //full
		    	    			linePositionTop = 2;
		    	    			linePositionBottom = 0;
		    	    			isLeft = true;
		    	    		}
		    				// Airport Express line stays centred
		    				if(stops[i].getLineDetails()[0][0].equals("Airport Express")){
		    					linePositionTop = 1;
				    			linePositionBottom = 1;
		    				}
		    				
		        			leftContentMode = 1;
				        	lineColorTop = Color.parseColor("#"+stops[i-1].getLineDetails()[0][3]);
				        	lineColorBottom = Color.parseColor("#"+stops[i].getLineDetails()[0][3]);
				        	
				        	// The row takes the interchange label, or the arrival label at the
				        	// last stop, and the same last-stop rules as the walk arrival row.
				        	leftTxt = context.getString(R.string.routedetail_ch);
					    	boolean isLastStop = false;
					    	boolean showLineName = true;
					    	int tmpMode = 2;
					    	if(i == stops.length - 1){
					    		lineColorBottom = 0;
					    		leftTxt = context.getString(R.string.routedetail_down);
					    		tmpMode = 1;
					    		isLastStop = true;
					    		if(legIndex < (context.routeSearchResultSelected.getLegCount() - 1) && context.routeSearchResultSelected.getRouteSearchResultItems()[legIndex + 1].getROUTE_TYPE().equals("3")){
				    				tmpMode = 2;
				    				showLineName = false;
				    			}
					    	}
					    	
				    		String stopName = mtrStopNameReformat(stops[i], tmpMode, showLineName);
					        
				    		StopUI s = new StopUI(leftTxt, stopName, stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, i, isLastStop, false);
				        	stopUIArrayList.add(s);
				    	}
		    			// The count restarts after every change row, so each summary row covers
		    			// only the stops since the previous change.
		    			midStopCount = 0;
		    		}
		    	} else {
		    		// same line: count the stop unless the next stop shares its name
		    		if(i >= stops.length - 1 || !stops[i].getName().equals(stops[i+1].getName())) {
		    			// Full mode draws an ordinary row that keeps the current side; both modes
		    			// still add to the count.
		    			if(listMode == 0){ //full
		    				leftTxt = "";
		    				leftContentMode = 3;
		    				lineColorTop = Color.parseColor("#"+stops[i-1].getLineDetails()[0][3]);
		    				lineColorBottom = Color.parseColor("#"+stops[i].getLineDetails()[0][3]);
		    				if(listMode == 0 && isLeft) {
		    					linePositionTop = 0;
		    					linePositionBottom = 0;
		    				} else if(listMode == 0 && !isLeft) {
		    					linePositionTop = 2;
		    					linePositionBottom = 2;
		    				}
		    				// Airport Express line stays centred
		    				if(stops[i].getLineDetails()[0][0].equals("Airport Express")){
		    					linePositionTop = 1;
		    					linePositionBottom = 1;
		    				}
		    				StopUI s = new StopUI(leftTxt, mtrStopNameReformat(stops[i], 2, false), stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, i, false, false);
		    				stopUIArrayList.add(s);
		    			}
		    			midStopCount++;
		    		}
		    	}
		    	// Remembered after each stop processed, so the next stop can detect a change of
		    	// line.
		    	oldLineName = stops[i].getLineDetails()[0][0];
			}
			// Copies the list into the array type the adapter expects, keeping the row order.
			stopUIs = new StopUI[stopUIArrayList.size()];
			for(int i = 0 ; i < stopUIs.length ; i ++){
				stopUIs[i] = stopUIArrayList.get(i);
			}
		} else if(ptType.equals("6")){ // LRT
			ArrayList<String []> lrtStopCopy = new ArrayList<String[]>();
			ArrayList<String []> lrtStopTmp = new ArrayList<String[]>();
			ArrayList<String []> lrtStopReal = new ArrayList<String[]>();
			// startIndex stays -1 until the first stop seeds the set of candidate lines.
			int startIndex = -1, endIndex = 0;
			for(int i = 0 ; i < stops.length ; i ++){
				if(i == 0){
					for(int j = 0 ; j < stops[i].getLineDetails().length ; j ++){
						lrtStopTmp.add(stops[i].getLineDetails()[j]);
					}
					// Snapshot of the candidate set. At the run-end check it still holds the set
					// from before the current stop was applied.
					lrtStopCopy = (ArrayList<String[]>) lrtStopTmp.clone();
					startIndex = endIndex;
				}
				ArrayList<String[]> lrtStopTmpExist = new ArrayList<String[]>();
				for(int j = 0 ; j < stops[i].getLineDetails().length ; j ++){
					lrtStopTmpExist.add(stops[i].getLineDetails()[j]);
				}
				ArrayList<Integer> deleteIndexList = new ArrayList<Integer>();
				// Keeps only the candidate lines that also serve the current stop, matched on
				// column 0, so lrtStopTmp becomes the lines common to the whole run so far.
				for(int j = 0 ; j < lrtStopTmp.size() ; j ++){
					boolean exists = false;
					for(int k = 0 ; k < lrtStopTmpExist.size() ; k ++){
						if(lrtStopTmpExist.get(k)[0].equals(lrtStopTmp.get(j)[0])){
							exists = true;
							break;
						}
					}
					if(!exists){
						deleteIndexList.add(j);
					}
				}
				for(int j = 0 ; j < lrtStopTmp.size() ; j ++){
				}
				// Removal goes from the highest index down, so indices still to be removed stay
				// valid.
				for(int j = (deleteIndexList.size()-1) ; j >=0 ; j --){
					lrtStopTmp.remove(deleteIndexList.get(j).intValue());
				}
				// A run ends when no line is common to all its stops, or at the last stop. Stops
				// from startIndex up to endIndex (exclusive) get the first line of lrtStopCopy,
				// which is the common set before this stop was applied. At the last stop endIndex
				// is raised by one so that stop is included when the run's line serves it;
				// otherwise it gets its own first line. The current stop's lines then seed
				// the next run.
				if(lrtStopTmp.size() == 0 || i == stops.length - 1){
					endIndex = i;
					if(i == stops.length - 1 && lrtStopTmp.size() > 0){
						endIndex++;
					}
					if(startIndex>-1){
						for(int j = startIndex ; j < endIndex ; j ++){
							lrtStopReal.add(lrtStopCopy.get(0));
						}
					}
					if(i == stops.length - 1 && lrtStopTmp.size() == 0){
						lrtStopReal.add(stops[i].getLineDetails()[0]);
					}
					for(int j = 0 ; j < stops[i].getLineDetails().length ; j ++){
						lrtStopTmp.add(stops[i].getLineDetails()[j]);
					}
					startIndex = endIndex;
				}
				// The snapshot is taken after any reseed, so the next stop is compared with the
				// current run's common lines.
				lrtStopCopy = (ArrayList<String[]>) lrtStopTmp.clone();
			}
			
			int linePositionTop;
    		int linePositionBottom;
    		
    		int lineColorTop = Common.getThemeColor(Main.currentTheme)[0];
        	int lineColorBottom = Common.getThemeColor(Main.currentTheme)[0];
		    int lineStyleTop = 0;
	    	int lineStyleBottom = 0;
	    	// LRT lines are always drawn centred, and the style stays 0 unless full mode resets
	    	// it.
	    	linePositionTop = 1;
    		linePositionBottom = 1;
	        
    		int midStopCount = 0;
    		ArrayList<StopUI> stopUIArrayList = new ArrayList<StopUI>();
			// Walks the chosen lines; index i also picks the matching entry from stops for names
			// and coordinates.
			for (int i = 0 ; i<lrtStopReal.size() ; i++) {
				String leftTxt = "";		
		    	int leftContentMode = 2;
		    	
				// A key row is emitted at the first stop, wherever the chosen line differs from
				// the previous stop's, and at the last stop.
				if(i == 0 || ( i >0 && !lrtStopReal.get(i)[0].equals(lrtStopReal.get(i-1)[0])) || i == lrtStopReal.size()-1) { //first, last stop or change line
					lineColorTop = Color.parseColor("#"+lrtStopReal.get(i)[3]);
				    lineColorBottom = Color.parseColor("#"+lrtStopReal.get(i)[3]);
				    // midStopCount - 1 is the number of stops since the previous key row. For
				    // example, key rows at 0 and 4 leave 3 between them, so quick mode shows "(3
				    // ...)" before row 4.
				    if((midStopCount - 1) > 0 && listMode == 1) { //quick
			    		leftTxt = "";
			    		leftContentMode = 0;
			    		lineColorTop = Color.parseColor("#"+lrtStopReal.get(i-1)[3]);
			    		lineColorBottom = Color.parseColor("#"+lrtStopReal.get(i-1)[3]);
			    		String midStopStr = context.getString(R.string.routedetail_midstop);
						if(Main.lang.equals("EN") && (midStopCount - 1) > 1){
							midStopStr += "s";
						}
	                	StopUI s = new StopUI(leftTxt, "("+(midStopCount-1) +" "+midStopStr+")", stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, true, -1, false, false);
			        	stopUIArrayList.add(s);
	                	
						lineColorTop = Color.parseColor("#"+lrtStopReal.get(i-1)[3]);
			    		lineColorBottom = Color.parseColor("#"+lrtStopReal.get(i)[3]);
			    	}
					
					// Every key row after the first takes the previous stop's line colour above
					// and its own line colour below.
					if(i>0){
						lineColorTop = Color.parseColor("#"+lrtStopReal.get(i-1)[3]);
				    	lineColorBottom = Color.parseColor("#"+lrtStopReal.get(i)[3]);
					}
			    			
			    	boolean isLastStop = false;
			    	
			    	// The first row draws no line above; the last row draws none below and is
			    	// flagged as the last stop.
			    	if(i == 0){
			        	lineColorTop = 0;
			        } else if(i == lrtStopReal.size()-1){
			        	lineColorBottom = 0;
			        	isLastStop = true;
			        }
			        
			        leftContentMode = 1;	
		        	// The left text is the LRT line name from column 0, drawn small, 50 scaled
		        	// pixels wide, with a 2-pixel border in the line's colour.
		        	StopUI s = new StopUI(lrtStopReal.get(i)[0], stops[i].getName(), stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, i, isLastStop, false);
		        	s.leftTextFontSize = (int) (context.getResources().getDimension(R.dimen.elderly_font_size_small)/Main.fontSizeAdjust);
					s.leftTextBorderColor = Color.parseColor("#"+lrtStopReal.get(i)[3]);
					s.leftTextWidth = (int) (50*Common.screenAdjust);
					s.leftTextBorderWidth = (int) (2*Common.screenAdjust);
		        	stopUIArrayList.add(s);
		        	
		        	// Reset to 1, not 0, so that the next key row can subtract one to get the
		        	// stops in between.
		        	midStopCount = 1;
				} else {
					// Non-key stops are always counted; only full mode gives them their own row,
					// in their line's colour.
					midStopCount++;
					if(listMode == 0){ //full
						leftContentMode = 3;
						lineStyleTop = 0;
				        lineStyleBottom = 0;
				        lineColorTop = Color.parseColor("#"+lrtStopReal.get(i)[3]);
				        lineColorBottom = Color.parseColor("#"+lrtStopReal.get(i)[3]);
					    
					    StopUI s = new StopUI(lrtStopReal.get(i)[0], stops[i].getName(), stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, i, false, false);
					    s.leftTextFontSize = (int) (context.getResources().getDimension(R.dimen.elderly_font_size_small)/Main.fontSizeAdjust);
						s.leftTextBorderColor = Color.parseColor("#"+lrtStopReal.get(i)[3]);
						s.leftTextWidth = (int) (50*Common.screenAdjust);
						s.leftTextBorderWidth = (int) (2*Common.screenAdjust);
					    stopUIArrayList.add(s);
					}
				}
			}	
			stopUIs = new StopUI[stopUIArrayList.size()];
			for(int i = 0 ; i < stopUIs.length ; i ++){
				stopUIs[i] = stopUIArrayList.get(i);
			}
		} else {
		    // Route types other than MTR and LRT are laid out here according to listMode.
		    switch(listMode)
		    {
		        case 0: //full list, first stop, mid stop, last stop
		        	{  
		        		// Full list: one row per stop, in the same order as the input.
		        		stopUIs = new StopUI[stops.length];  
		        		for (int i = 0 ; i<stops.length ; i++) {
				        	String leftTxt = "";
				        	int leftContentMode = 2;
				        	int lineColorTop = Common.getThemeColor(Main.currentTheme)[0];
				        	int lineColorBottom = Common.getThemeColor(Main.currentTheme)[0];
				        	int lineStyleTop = 0;
				        	int lineStyleBottom = 0;
				        	int linePositionTop = 1;
				        	int linePositionBottom = 1;
				    		boolean isShowEtaBtn = false;
				    		boolean isLastStop = false;
				    		// The first row gets the boarding text and no line above, and it shows
				    		// the ETA button for trams; the last row gets the alighting text and
				    		// no line below.
				    		if(i == 0){
				    			leftTxt = context.getString(R.string.routedetail_up);
				    			lineColorTop = 0;
				    			leftContentMode = 1;
				    			if(ptType.equals("4")){ //Tram
				    				isShowEtaBtn = true;
				    			}
				    		} else if(i == stops.length - 1){
				    			leftTxt = context.getString(R.string.routedetail_down);
				    			lineColorBottom = 0;
				    			leftContentMode = 1;
				    			isLastStop = true;
				    		}
				        	
				        	if(stops.length < 3){
				        		if(i == 0 || i == (stops.length - 1)){
				        			
				        		} else {
				        			leftContentMode = 0;
				        		}
				        	}
				        	
					        stopUIs[i] = new StopUI(leftTxt, stops[i].getName(), stops[i].getLon(), stops[i].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, i, isLastStop, isShowEtaBtn);
				        }
			            break;
		        	}
		        case 1:
		        	{
		        		// Quick list: always exactly three rows, namely the first stop, a summary
		        		// and the last stop. With a single stop, both end rows use stops[0].
		        		stopUIs = new StopUI[3];  
			            String leftTxt = "";
			        	int leftContentMode = 2;
			        	int lineColorTop = Common.getThemeColor(Main.currentTheme)[0];
			        	int lineColorBottom = Common.getThemeColor(Main.currentTheme)[0];
			        	int lineStyleTop = 0;
			        	int lineStyleBottom = 0;
			        	int linePositionTop = 1;
			        	int linePositionBottom = 1;
			        	boolean isShowEtaBtn = false;
			        	
			        	leftTxt = context.getString(R.string.routedetail_up);
			        	leftContentMode = 1;
			            //first stop
			        	lineColorTop = Color.TRANSPARENT;
			        	if(ptType.equals("4")){ //Tram
			        		isShowEtaBtn = true;
			        	}
				        stopUIs[0] = new StopUI(leftTxt, stops[0].getName(), stops[0].getLon(), stops[0].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, 0, false, isShowEtaBtn);
				        //middle stop
				        leftTxt = "";
				        String midStopTxt = "";
				        String midStopStr = context.getString(R.string.routedetail_midstop);
						// The English plural "s" is added only when more than one stop lies
						// between the ends.
						if(Main.lang.equals("EN") && (stops.length - 2) > 1){
							midStopStr += "s";
						}
				        // Five stops give "(3 ...)". With two or fewer stops the summary text
				        // stays empty, and leftContentMode 0 is used for that row.
				        if(stops.length > 2){
				        	midStopTxt = "("+(stops.length - 2) +" "+midStopStr+")";
				        }
				        leftContentMode = 2;
				        lineColorTop = Common.getThemeColor(Main.currentTheme)[0];
			        	lineColorBottom = Common.getThemeColor(Main.currentTheme)[0];
				        lineStyleTop = 0;
			        	lineStyleBottom = 0;
				        linePositionTop = 1;
				        linePositionBottom = 1;
				        
				        if(stops.length < 3){
			        		leftContentMode = 0;
			        	}
				        
				        // The summary row borrows the first stop's coordinates and is marked with
				        // the true flag and index -1, as the MTR and LRT summary rows are.
				        stopUIs[1] = new StopUI(leftTxt, midStopTxt, stops[0].getLon(), stops[0].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, true, -1, false, false);
				        //last stop
				        leftTxt = context.getString(R.string.routedetail_down);
				        leftContentMode = 1;
				        lineColorTop = Common.getThemeColor(Main.currentTheme)[0];
			        	lineColorBottom = Color.TRANSPARENT;
				        lineStyleTop = 0;
			        	lineStyleBottom = 0;
				        linePositionTop = 1;
				        linePositionBottom = 1;
				        // The last row takes the final stop's name, coordinates and index, with no
				        // line below.
				        stopUIs[2] = new StopUI(leftTxt, stops[stops.length - 1].getName(), stops[stops.length - 1].getLon(), stops[stops.length - 1].getLat(), leftContentMode, lineColorTop, lineColorBottom, lineStyleTop, lineStyleBottom, linePositionTop, linePositionBottom, false, stops.length - 1, true, false);
			            break;
		        	}
		    }
		}
		
	    return stopUIs;
	}
	
	/**
	 * True when the two stops, in either order, are the East Tsim Sha Tsui and Tsim Sha Tsui pair
	 * or the Hong Kong and Central pair. Names match on substrings in English and in two Chinese
	 * scripts; && binds tighter than ||, giving four alternatives.
	 */
	public boolean checkMTRSpecialStopWalk(Stop stop1, Stop stop2) {
		return (stop1.getName().indexOf("MTR East Tsim Sha Tsui Station") > -1 || stop1.getName().indexOf("港鐵尖東站") > -1 || stop1.getName().indexOf("港铁尖东站") > -1) 
				&& (stop2.getName().indexOf("MTR Tsim Sha Tsui Station") > -1 || stop2.getName().indexOf("港鐵尖沙咀站") > -1 || stop2.getName().indexOf("港铁尖沙咀站") > -1)
			|| (stop2.getName().indexOf("MTR East Tsim Sha Tsui Station") > -1 || stop2.getName().indexOf("港鐵尖東站") > -1 || stop2.getName().indexOf("港铁尖东站") > -1) 
				&& (stop1.getName().indexOf("MTR Tsim Sha Tsui Station") > -1 || stop1.getName().indexOf("港鐵尖沙咀站") > -1 || stop1.getName().indexOf("港铁尖沙咀站") > -1)
			|| (stop1.getName().indexOf("MTR Hong Kong Station") > -1 || stop1.getName().indexOf("港鐵香港站") > -1 || stop1.getName().indexOf("港铁香港站") > -1) 
				&& (stop2.getName().indexOf("MTR Central Station") > -1 || stop2.getName().indexOf("港鐵中環站") > -1 || stop2.getName().indexOf("港铁中环站") > -1)
			|| (stop2.getName().indexOf("MTR Hong Kong Station") > -1 || stop2.getName().indexOf("港鐵香港站") > -1 || stop2.getName().indexOf("港铁香港站") > -1) 
				&& (stop1.getName().indexOf("MTR Central Station") > -1 || stop1.getName().indexOf("港鐵中環站") > -1 || stop1.getName().indexOf("港铁中环站") > -1);
	}
	
	/**
	 * Returns null until updateView has run at least once.
	 */
	public View getView() {
		return mainLayout;
	}
	
	/**
	 * Strips station and operator words from the name, optionally adds the exit label and
	 * optionally appends the line name in the current language.
	 */
	public String mtrStopNameReformat(Stop stop, int mode, boolean showLineName) { //0, 1 : append exit label; 2 : no exit label
		// Removes the station and operator words in all three scripts, then trims any leftover
		// spaces.
		String stopName = stop.getName().replace("站","").replace("港鐵", "").replace("站","").replace("港铁", "").replace("Station", "").replace("MTR", "").trim();
		if(mode == 0 || mode == 1){
			if(Main.lang.equals("EN")){
				// English puts the exit label after the text up to and including the character
				// after "-". For example, "X - Y" has "-" at index 2, so the result is "X - ", the
				// label, a space and "Y".
				int pos = stopName.indexOf("-");
				stopName = stopName.substring(0, pos+2)+context.getString(R.string.general_mtr_exit)+" "+stopName.substring(pos+2, stopName.length());
			} else if(Main.lang.equals("TC")){
				stopName += context.getString(R.string.general_mtr_exit);
			} else if(Main.lang.equals("SC")){
				stopName += context.getString(R.string.general_mtr_exit);
			}
		}
		
		// The line name is taken from the first line-detail row: column 0 for English, 1 for
		// traditional Chinese and 2 for simplified Chinese.
		if(showLineName){
			if(Main.lang.equals("EN")){
				stopName += " ("+stop.getLineDetails()[0][0]+")";
			} else if(Main.lang.equals("TC")){
				stopName += " ("+stop.getLineDetails()[0][1]+")";
			} else if(Main.lang.equals("SC")){
				stopName += " ("+stop.getLineDetails()[0][2]+")";
			}
		}
		return stopName;
	}
	
	/**
	 * Returns 2 (right) only when isLeft is true and listMode is 0; every other combination
	 * returns 1 (centre).
	 */
	public int changeLinePosition(boolean isLeft) {
		int linePosition = 1; //center
		if((isLeft && listMode == 0)) { //full
			linePosition = 2; //right
		} else if(isLeft && listMode == 0) { //full
			linePosition = 0; //left
		}
		return linePosition;
	}
	
	/**
	 * Saves the selected route as a point-to-point bookmark under the given name, then saves one
	 * leg row per leg linked to the new bookmark's id.
	 */
	public void addP2PBookmark(String name) {
		// The same input string is stored in the bookmark and is also used to look up the cached
		// route result that is stored with it.
		String routesInput = context.routeSearchResultView.genRouteDetailMultiInputStr();
		// The walking distance is 400 unless the walking setting is "short", which gives 200; the
		// same value is passed for both distance parameters.
		int dist = 400;
		if(Main.routeResultWalkingDist.equals("short")){
			dist = 200;
		}
		String searchRouteMode="";
		// Service mode 1 stores "Overnight Service"; any other mode stores an empty string.
		if(Main.routeResultServiceMode == 1){
			searchRouteMode = "Overnight Service";
		}
		Main.db.insertRouteBookmark(Main.etDatabase, true, name, routesInput,
				"", context.routeSearchResultSelected.getLegCount(), context.routeSearchResultSelected.getPRICE(), context.routeSearchResultSelected.getTOTAL_IMPED(), 
				Main.db.getRouteResultTemp(Main.etDatabase, routesInput), context.routeSearchResultSelected.getRouteSearchResultStr(), 
				context.oLon, context.oLat, context.dLon, context.dLat, 
				dist, dist, searchRouteMode, context.routeSearchResultView.genUpDownLocStr(), context.oName, context.dName);
		// The new bookmark's id is taken as the largest id after the insert; the leg rows below
		// depend on that being the row just written.
		int id = Main.db.getMaxRouteBookmarkId(Main.etDatabase, true);
		int numOfLegs = context.routeSearchResultSelected.getLegCount();
		for(int i = 0 ; i < numOfLegs ; i ++){
			// Each flag is stored as the string "1" when set and "0" otherwise.
			String showClockStr = "0";
			if(context.routeSearchResultSelected.getRouteSearchResultItems()[i].isShowClock()){
				showClockStr = "1";
			}
			String showMoneyStr = "0";
			if(context.routeSearchResultSelected.getRouteSearchResultItems()[i].isShowMoney()){
				showMoneyStr = "1";
			}
			Main.db.insertRouteBookmarkLegItem(Main.etDatabase, true, id, i, 
					context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME(), context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE(), showClockStr, showMoneyStr);
		}
		// The confirmation toast is shown only after the bookmark and all its leg rows have been
		// written.
		Common.showToast(context, context.getString(R.string.mymapview_bookmark_added), Toast.LENGTH_SHORT);
	}
}
