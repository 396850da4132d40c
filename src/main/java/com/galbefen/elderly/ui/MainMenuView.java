/*
 * Builds the elderly-mode main menu: a themed header with a button that leaves the current mode
 * for ModeSelectActivity, and five large coloured buttons, each opening one screen in
 * MainActivity. updateView inflates a fresh layout, wires the buttons and then hands off to
 * resizeLayout, either right away or from a one-shot global-layout callback once real heights
 * exist. Each button lazily creates its target view on the activity, keeps it there for later
 * taps, rebuilds it and swaps it in through setMainContent with a name tag, then logs an action
 * code. getView returns whatever layout the last updateView inflated.
 */
package com.galbefen.elderly.ui;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.AutoResizeTextView;
import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.ModeSelectActivity;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class MainMenuView {
	private static final String TAG = MainMenuView.class.getSimpleName();
	
	/**
	 * Held as fields rather than locals so that resizeLayout and the layout callback can reach the
	 * views found in updateView.
	 */
	LinearLayout mainLayout,headerContainer,lineSpace1,lineSpace2,lineSpace3,lineSpace4;
	FrameLayout routeSearchContainer,routeInfoContainer,newsContainer,bookmarkContainer,settingContainer;
	Button routeSearchBtn,publicTransportBtn,newsBtn,bookmarkBtn,settingBtn;
	ImageView routeSearchBtnIv,publicTransportBtnIv,newsBtnIv,bookmarkBtnIv,settingBtnIv;
	AutoResizeTextView routeSearchBtnTv,publicTransportBtnTv,newsBtnTv,bookmarkBtnTv,settingBtnTv;
	
	/**
	 * Summed height of the header, the four spacers and the five containers, measured in the
	 * layout callback before resizeLayout changes any size.
	 */
	double displayHeight = 0;
	
	MainActivity context;
	
	/**
	 * Only stores the activity; no view exists until updateView runs, so getView returns null
	 * before that.
	 */
	public MainMenuView(MainActivity context){
		this.context = context;
	}
	
	/**
	 * Must run before resizeLayout or getView. Each call replaces every view field with views from
	 * a new inflation, so an earlier layout is no longer updated.
	 */
	@SuppressWarnings("deprecation")
	public void updateView(){
		Common.setLocale(context);
		// Inflated with no parent, so the tree has no size until the activity attaches it; this is
		// why heights read 0 further down.
		mainLayout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.e_main, null);
		
		headerContainer = (LinearLayout)mainLayout.findViewById(R.id.e_main_routesearch_header_container);
		headerContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[0]);
		TextView titleTv = (TextView)headerContainer.findViewById(R.id.e_main_routesearch_title_tv);
		// getDimension returns pixels, which are truncated to int, divided by Main.fontSizeAdjust
		// and then applied as an sp size; the same formula sizes the switch button and all five
		// menu labels.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources()
				.getDimension(R.dimen.elderly_font_size_title) / Main.fontSizeAdjust);
		
		Button switchBtn = (Button)headerContainer.findViewById(R.id.e_main_routesearch_switch_btn);
		switchBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources()
				.getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		Common.changeBtnBackground(switchBtn, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int) (2 * Common.screenAdjust));
		switchBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// The mode is cleared both in memory and in shared preferences under
				// "currentMode", so the stored choice is empty when the mode picker opens.
				context.finish();
				Main.currentModeName = "";
				Common.setSharedPreferencesStr(context, "currentMode", "");
				Intent intent = new Intent(context, ModeSelectActivity.class);
	        	context.startActivity(intent);
			}
		});
		
		lineSpace1 = (LinearLayout)mainLayout.findViewById(R.id.e_main_linespace_1);
		lineSpace2 = (LinearLayout)mainLayout.findViewById(R.id.e_main_linespace_2);
		lineSpace3 = (LinearLayout)mainLayout.findViewById(R.id.e_main_linespace_3);
		lineSpace4 = (LinearLayout)mainLayout.findViewById(R.id.e_main_linespace_4);
		
		routeSearchContainer = (FrameLayout)mainLayout.findViewById(R.id.e_main_routesearch_container);
		routeInfoContainer = (FrameLayout)mainLayout.findViewById(R.id.e_main_routeinfo_container);
		newsContainer = (FrameLayout)mainLayout.findViewById(R.id.e_main_news_container);
		bookmarkContainer = (FrameLayout)mainLayout.findViewById(R.id.e_main_bookmark_container);
		settingContainer = (FrameLayout)mainLayout.findViewById(R.id.e_main_setting_container);
		
		routeSearchBtnIv = (ImageView)mainLayout.findViewById(R.id.e_main_routesearch_btn_iv);
		publicTransportBtnIv = (ImageView)mainLayout.findViewById(R.id.e_main_routeinfo_btn_iv);
		newsBtnIv = (ImageView)mainLayout.findViewById(R.id.e_main_news_btn_iv);
		bookmarkBtnIv = (ImageView)mainLayout.findViewById(R.id.e_main_bookmark_btn_iv);
		settingBtnIv = (ImageView)mainLayout.findViewById(R.id.e_main_setting_btn_iv);
		
		routeSearchBtnTv = (AutoResizeTextView) mainLayout.findViewById(R.id.e_main_routesearch_btn_tv);
		publicTransportBtnTv = (AutoResizeTextView) mainLayout.findViewById(R.id.e_main_routeinfo_btn_tv);
		newsBtnTv = (AutoResizeTextView) mainLayout.findViewById(R.id.e_main_news_btn_tv);
		bookmarkBtnTv = (AutoResizeTextView) mainLayout.findViewById(R.id.e_main_bookmark_btn_tv);
		settingBtnTv = (AutoResizeTextView) mainLayout.findViewById(R.id.e_main_setting_btn_tv);
		
		routeSearchBtn = (Button)mainLayout.findViewById(R.id.e_main_routesearch_btn);
		
		routeSearchBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources()
				.getDimension(R.dimen.elderly_mainmenu_font_size) / Main.fontSizeAdjust);
		Common.changeBtnBackground(routeSearchBtn, Color.rgb(32,160,32), 0, 0);
		routeSearchBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Created once and kept on the activity; later taps reuse it but still call
				// updateView, which rebuilds its contents each time.
				if(context.routeSearchView == null)
					context.routeSearchView = new RouteSearchView(context);
				context.routeSearchView.updateView();
				context.setMainContent(context.routeSearchView.getView(), "RouteSearchView");
				// The origin is filled only when it is empty. If the last GPS fix is over 30000 ms
				// old (say 45 s), setCurrentLoc is called with "locationName"; if it is newer (say
				// 10 s), the stored coordinates are reverse-geocoded, passed as longitude then
				// latitude.
				if(context.oName.equals("")){
					if(System.currentTimeMillis() - context.lastGpsUpdate > 30000L){
						Common.recordAction("E_P2P_GPS");
						context.routeSearchView.setCurrentLoc("locationName");
					}else{
						context.routeSearchView.setReverseGeocode(context.gpslon, context.gpslat);
					}
				}
				Common.recordAction("E_P_ROUTESEARCH");
			}
		});
		publicTransportBtn = (Button)mainLayout.findViewById(R.id.e_main_routeinfo_btn);
		
		publicTransportBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources()
				.getDimension(R.dimen.elderly_mainmenu_font_size) / Main.fontSizeAdjust);
		Common.changeBtnBackground(publicTransportBtn, Color.rgb(128,0,255), 0, 0);
		publicTransportBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(context.publicTransportView == null)
					context.publicTransportView = new PublicTransportView(context);
				context.publicTransportView.updateView();
				context.setMainContent(context.publicTransportView.getView(), "PublicTransportView");
				Common.recordAction("E_P_ROUTEINFO");
			}
		});
		
		newsBtn = (Button)mainLayout.findViewById(R.id.e_main_news_btn);
		
		newsBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources()
				.getDimension(R.dimen.elderly_mainmenu_font_size) / Main.fontSizeAdjust);
		Common.changeBtnBackground(newsBtn, Color.rgb(255,0,0), 0, 0);
		newsBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(context.oblaLioView == null)
					context.oblaLioView = new OblaLioView(context);
				context.oblaLioView.updateView();
				// Unlike the other menu screens, this one also refreshes its list on every tap.
				context.oblaLioView.updateListView();
				context.setMainContent(context.oblaLioView.getView(), "OblaLioView");
				Common.recordAction("E_P_RTI");
			}
		});
		
		bookmarkBtn = (Button)mainLayout.findViewById(R.id.e_main_bookmark_btn);
		
		bookmarkBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources()
				.getDimension(R.dimen.elderly_mainmenu_font_size) / Main.fontSizeAdjust);
		Common.changeBtnBackground(bookmarkBtn, Color.rgb(0,154,255), 0, 0);
		bookmarkBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(context.bookmarkMainView == null)
					context.bookmarkMainView = new BookmarkMainView(context);
				context.bookmarkMainView.updateView();
				context.setMainContent(context.bookmarkMainView.getView(), "BookmarkMainView");
				Common.recordAction("E_P_BOOKMARK");
			}
		});
		
		settingBtn = (Button)mainLayout.findViewById(R.id.e_main_setting_btn);
		
		settingBtnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources()
				.getDimension(R.dimen.elderly_mainmenu_font_size) / Main.fontSizeAdjust);
		Common.changeBtnBackground(settingBtn, Color.rgb(204,168,84), 0, 0);
		settingBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(context.settingView == null)
					context.settingView = new SettingView(context);
				// The settings screen is given "MainMenuView" as the screen it came from, and
				// setMainContent is tagged "MainMenuView" as well, not with the view's own name as
				// the other four buttons do.
				context.settingView.updateView("MainMenuView");
				context.setMainContent(context.settingView.getView(), "MainMenuView");
				Common.recordAction("E_P_SETTING");
			}
		});
		
		// Heights are 0 until the layout's first pass, and each call inflates a new layout: the
		// sum is taken in a global-layout callback, which then removes itself: resizeLayout requests a new layout,
		// which would call it again on every pass.
		if(mainLayout.getHeight()==0){
    		settingContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener(){
    			public void onGlobalLayout(){
    				settingContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    				displayHeight = headerContainer.getHeight() + lineSpace1.getHeight() + lineSpace2.getHeight() 
    						+ lineSpace3.getHeight() + lineSpace4.getHeight()
    						+ routeSearchContainer.getHeight() + routeInfoContainer.getHeight() 
    						+ newsContainer.getHeight() + bookmarkContainer.getHeight() + settingContainer.getHeight();
    				resizeLayout();
    			}
    		});
		}else{
			// Reached only when the freshly inflated layout already reports a height, so sizes can
			// be computed at once.
			resizeLayout();
		}
	}
	
	/**
	 * Resize different container/button according(proportional) to different screen size 
	 */
	public void resizeLayout(){
		int btnSpaceHeight = mainLayout.getHeight()/30;
		int contentPaddingHeight = mainLayout.getHeight()/15;
		// Five buttons and four gaps share the height left after the header and top and bottom
		// padding. For a 1500 px layout with a 150 px header: gaps 50, padding 100, btnHeight =
		// (1500 - 150 - 200 - 200) / 5 = 190. Integer division drops any remainder, which stays as
		// unused space.
		int btnHeight = (mainLayout.getHeight() - headerContainer.getHeight()- contentPaddingHeight*2 - btnSpaceHeight*4) / 5;
		
		// Both values scale with Common.screenAdjust; at 1.5 they are 18 and 30 px.
		int btnIvPadding = (int) (12 * Common.screenAdjust);
		int btnIvMargin = (int) (20 * Common.screenAdjust);
		
		// One params object is shared by all five icons, so changing it changes every icon. It
		// gives a square icon of btnHeight - btnIvPadding per side (172 px in the example),
		// centred vertically.
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(btnHeight - btnIvPadding, btnHeight - btnIvPadding, Gravity.CENTER_VERTICAL);
		frameLayoutParams.setMargins(btnIvMargin, 0, 0, 0);
		
		routeSearchBtnIv.setLayoutParams(frameLayoutParams);
		routeSearchBtnIv.requestLayout();
		routeSearchBtn.getLayoutParams().height = btnHeight;
		routeSearchBtn.requestLayout();
		routeSearchBtnTv.getLayoutParams().height = btnHeight;
		// Left padding places the text past the icon: the icon ends at margin + side = 30 + 172 =
		// 202 px, and the text starts at 190 + 18 = 208 px.
		routeSearchBtnTv.setPadding(btnHeight + btnIvPadding, 0, (int) (15*Common.screenAdjust), 0);
		routeSearchBtnTv.requestLayout();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) routeSearchContainer.getLayoutParams();
		// Full screen width minus 20 * screenAdjust, e.g. 1080 - 30 = 1050 px; the same width is
		// set on all five containers.
		layoutParams.width = (int) (Main.screenWidth - 20.0*Common.screenAdjust);
		layoutParams.height = btnHeight;
		routeSearchContainer.requestLayout();
		
		publicTransportBtnIv.setLayoutParams(frameLayoutParams);
		publicTransportBtnIv.requestLayout();
		publicTransportBtn.getLayoutParams().height = btnHeight;
		publicTransportBtn.requestLayout();
		publicTransportBtnTv.getLayoutParams().height = btnHeight;
		publicTransportBtnTv.setPadding(btnHeight + btnIvPadding, 0, (int) (15*Common.screenAdjust), 0);
		publicTransportBtnTv.requestLayout();
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) routeInfoContainer.getLayoutParams();
		layoutParams1.width = (int) (Main.screenWidth - 20.0*Common.screenAdjust);
		layoutParams1.height = btnHeight;
		routeInfoContainer.requestLayout();
		
		newsBtnIv.setLayoutParams(frameLayoutParams);
		newsBtnIv.requestLayout();
		newsBtn.getLayoutParams().height = btnHeight;
		newsBtn.requestLayout();
		newsBtnTv.getLayoutParams().height = btnHeight;
		newsBtnTv.setPadding(btnHeight + btnIvPadding, 0, (int) (15*Common.screenAdjust), 0);
		newsBtnTv.requestLayout();
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) newsContainer.getLayoutParams();
		layoutParams2.width = (int) (Main.screenWidth - 20.0*Common.screenAdjust);
		layoutParams2.height = btnHeight;
		newsContainer.requestLayout();
		
		bookmarkBtnIv.setLayoutParams(frameLayoutParams);
		bookmarkBtnIv.requestLayout();
		bookmarkBtn.getLayoutParams().height = btnHeight;
		bookmarkBtn.requestLayout();
		bookmarkBtnTv.getLayoutParams().height = btnHeight;
		bookmarkBtnTv.setPadding(btnHeight + btnIvPadding, 0, (int) (15*Common.screenAdjust), 0);
		bookmarkBtnTv.requestLayout();
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) bookmarkContainer.getLayoutParams();
		layoutParams3.width = (int) (Main.screenWidth - 20.0*Common.screenAdjust);
		layoutParams3.height = btnHeight;
		bookmarkContainer.requestLayout();
		
		settingBtnIv.setLayoutParams(frameLayoutParams);
		settingBtnIv.requestLayout();
		settingBtn.getLayoutParams().height = btnHeight;
		settingBtn.requestLayout();
		settingBtnTv.getLayoutParams().height = btnHeight;
		settingBtnTv.setPadding(btnHeight + btnIvPadding, 0, (int) (15*Common.screenAdjust), 0);
		settingBtnTv.requestLayout();
		LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) settingContainer.getLayoutParams();
		layoutParams4.width = (int) (Main.screenWidth - 20.0*Common.screenAdjust);
		layoutParams4.height = btnHeight;
		settingContainer.requestLayout();
		
		// Each of the four spacers gets the same H/30 height that was reserved four times when
		// btnHeight was computed, so the column adds up to the layout height.
		LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) lineSpace1.getLayoutParams();
		layoutParams5.height = btnSpaceHeight;
		LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) lineSpace2.getLayoutParams();
		layoutParams6.height = btnSpaceHeight;
		LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) lineSpace3.getLayoutParams();
		layoutParams7.height = btnSpaceHeight;
		LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) lineSpace4.getLayoutParams();
		layoutParams8.height = btnSpaceHeight;
		
		if(displayHeight > Main.screenHeight){
			
		}
	}
	
	/**
	 * Get layout of view to show
	 */
	public View getView(){
		// A new object after each updateView call, so callers must fetch it again after updating.
		return mainLayout;
	}
}
