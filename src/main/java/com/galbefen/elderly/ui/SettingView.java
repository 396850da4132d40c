/*
 * Builds and refreshes the elderly-mode settings screen, where language, font size, fare type,
 * service time, walking distance, speech, transport filter and colour theme are chosen, and where
 * the cache can be cleared or help pages opened in a web view. updateView inflates a fresh layout,
 * sizes every text from the shared Main.fontSizeAdjust, wires each button and then calls the
 * update*Btns methods to colour the buttons from the static Main settings. Choices that change
 * locale, font size or theme write Main and shared preferences, then call updateView again and
 * hand getView() to the activity, because those values are only applied while the views are built.
 * The other choices write Main and preferences, then only restyle their own buttons in place.
 * updateView must run before getView, the update*Btns methods or updateListBorder are used, since
 * the view fields are null until then.
 */
package com.galbefen.elderly.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

import java.io.File;

/**
 * Holds a single settings screen for a MainActivity; each call to updateView replaces every view
 * field with views from a newly inflated layout, so references taken from an earlier build no
 * longer belong to the screen that is shown.
 */
public class SettingView {
	/**
	 * Log tag; the cache-clearing task logs each entry name it deletes under it.
	 */
	private static final String TAG = SettingView.class.getSimpleName();
	
	/**
	 * Owning activity, used for inflating, resources, preferences, the shared web view, the
	 * progress dialog and for swapping the main content.
	 */
	MainActivity context;
	
	/**
	 * Root of the layout from the latest updateView; getView returns it, and it is null until
	 * updateView has run once.
	 */
	LinearLayout mainLayout;
	LinearLayout downArrow;
	ScrollView mainScrollView;

	Button langEngBtn, lanTcBtn, langScBtn;
	LinearLayout langBorder;
	
	Button fontsizeLBtn, fontsizeMBtn, fontsizeSBtn;
	LinearLayout fontsizeBorder;
	
	Button fareElderlyBtn, fareAdultBtn;
	LinearLayout fareBorder;
	
	Button serviceModeRegularBtn, serviceModeOvernightBtn;
	LinearLayout serviceModeBorder;
	
	Button walkingNormalBtn, walkingShortBtn;
	LinearLayout walkingBorder;
	
	Button speechOnBtn, speechOffBtn;
	LinearLayout speechBorder;
	
	Button transportModeAllBtn, transportModeRailwayBtn, transportModeBusBtn;
	LinearLayout transportModeBorder;
	
	Button color0Btn, color1Btn, color2Btn, color3Btn;
	TextView color0Tv, color1Tv, color2Tv, color3Tv;
	ImageView color0TickIv, color1TickIv, color2TickIv, color3TickIv;
	LinearLayout colorBorder;
	
	LinearLayout clearBorder;
	LinearLayout usefulBorder;
	LinearLayout manualBorder;
	LinearLayout noticeBorder;
	LinearLayout linkBorder;
	LinearLayout contactBorder;
	LinearLayout waBorder;
	
	/**
	 * Fill colour for an unselected option button and text colour for a selected one; set to white
	 * on each updateView.
	 */
	public int normalColor;
	
	double displayHeight = 0;
	
	/**
	 * Where the screen was opened from; kept in a field so that each rebuild triggered by a button
	 * reuses the same value.
	 */
	public String fromView = "";
	
	/**
	 * Grey fill and border given to the transport and walking buttons that are locked while
	 * overnight service is chosen.
	 */
	int dimBtnBackground, dimBtnBorder;
	
	/**
	 * Fill colour of a selected option button and text colour of an unselected one; updateView
	 * reads it from index 1 of the current theme's colours, so it must be refreshed after a theme
	 * change, which the rebuild does.
	 */
	public 	int selectedColor;
	
	/**
	 * Only stores the activity and the two dim colours; no views exist until updateView is called.
	 */
	public SettingView(MainActivity context) {
		this.context = context;  
		dimBtnBackground = Color.parseColor("#767777");
		dimBtnBorder = Color.parseColor("#A0A0A0");
	}
	
	/**
	 * Rebuilds the whole screen: sets locale and speech first so that strings and voice match
	 * Main.lang, inflates the layout, applies sizes and listeners section by section, then colours
	 * all option buttons and section borders to match the current Main settings.
	 */
	public void updateView(final String fromView) {
		this.fromView = fromView;
			
		// Runs before inflation so that every string loaded from resources below comes from the
		// current language.
		Common.setLocale(context);
		context.myTtsInit(context);
		
		LayoutInflater inflater = context.getLayoutInflater();
		// A new layout is inflated on every call; the activity only sees it once a caller passes
		// getView() to setMainContent.
		mainLayout = (LinearLayout)inflater.inflate(R.layout.e_setting, null);
		
		downArrow = (LinearLayout)mainLayout.findViewById(R.id.e_down_arrow);
		// The arrow starts hidden; Common.checkScrollable_scrollView is then given both the scroll
		// view and the arrow and decides from there.
		downArrow.setVisibility(View.GONE);
		
		mainScrollView = (ScrollView)mainLayout.findViewById(R.id.e_setting_main_scrollview);
		Common.checkScrollable_scrollView(mainScrollView, downArrow);
		
		
		// The header gets the settings title from the current locale and the current theme index;
		// its version text is switched on only on this screen.
		LinearLayout headerContainer = (LinearLayout)mainLayout.findViewById(R.id.e_setting_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.mode_main_setting), true);
		TextView versionTv = (TextView)headerContainer.findViewById(R.id.e_header_version_tv);
		versionTv.setVisibility(View.VISIBLE);
		
		// Read here, before any button is coloured, because every update*Btns method uses
		// selectedColor and normalColor.
		selectedColor = Common.getThemeColor(Main.currentTheme)[1];
		normalColor = Color.WHITE;
		
		TextView langTv = (TextView)mainLayout.findViewById(R.id.e_setting_lang_tv);
		// Section titles use the extra-large dimension, buttons the large one. getDimension gives
		// pixels, and dividing by Main.fontSizeAdjust (density / fontSizeScale) turns them into sp
		// scaled by the chosen font size: with 40 px at density 2.0 and scale 1.1 the size is 40 /
		// 1.818 = 22 sp, against 20 sp at scale 1.0.
		langTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large))/Main.fontSizeAdjust);
		
		langEngBtn = (Button)mainLayout.findViewById(R.id.e_setting_lang_en_btn);
		// Each language button follows the same order: record the action, store the locale,
		// restart speech for it, rebuild this screen and show the new layout.
		langEngBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_LANG_EN");
				
				// Main.lang must hold the new code before updateView, because updateLangBtns
				// highlights the button whose code equals Main.lang.
				Common.updateLocale("EN", context);
				context.myTtsInit(context);     
				// The rebuild is needed because strings were resolved when the old layout was
				// inflated; it passes the stored fromView so the origin is kept.
				updateView(SettingView.this.fromView);
				 
				// Shows the newly inflated layout; without this the activity would keep showing
				// the old layout, which was built in the previous language.
				context.setMainContent(getView(), "");
			}
		});	 
		langEngBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		lanTcBtn = (Button)mainLayout.findViewById(R.id.e_setting_lang_tc_btn);
		lanTcBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_LANG_TC");
				
				Common.updateLocale("TC", context);		
				context.myTtsInit(context); 
				updateView(SettingView.this.fromView);
				 
				context.setMainContent(getView(), "");
			}
		});
		lanTcBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		langScBtn = (Button)mainLayout.findViewById(R.id.e_setting_lang_sc_btn);
		langScBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_LANG_SC");
				
				Common.updateLocale("SC", context);		
				context.myTtsInit(context); 
				updateView(SettingView.this.fromView);
				 
				context.setMainContent(getView(), "");
			}
		});
		langScBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		// Section borders are only looked up here; updateListBorder colours them at the end of
		// updateView.
		langBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_lang_border);
		
		
		
		TextView fontsizeTv = (TextView)mainLayout.findViewById(R.id.e_setting_font_tv);
		fontsizeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large))/Main.fontSizeAdjust);
		
		fontsizeLBtn = (Button)mainLayout.findViewById(R.id.e_setting_fontsize_l_btn);
		fontsizeLBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_FONT_L");
				
				// Font size is kept as three related globals: the name stored in preferences, the
				// scale, and the divisor used for every text size in updateView.
				Main.fontSize = "large";
				Main.fontSizeScale = 1.1f;
				// Worked example at density 3.0: large gives 3.0 / 1.1 = 2.727, normal 3.0, small
				// 3.0 / 0.9 = 3.333, so a 60 px dimension becomes 22, 20 or 18 sp. The rebuild
				// below is needed for the new divisor to reach the text already on screen.
				Main.fontSizeAdjust = context.getResources().getDisplayMetrics().density / Main.fontSizeScale;
				Common.setSharedPreferencesStr(context, "fontSize", "large");
				
				updateView(SettingView.this.fromView);
				 
				context.setMainContent(getView(), "");
			}
		});
		fontsizeLBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		fontsizeMBtn = (Button)mainLayout.findViewById(R.id.e_setting_fontsize_m_btn);
		fontsizeMBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_FONT_M");
				
				Main.fontSize = "normal";
				Main.fontSizeScale = 1.0f;
				Main.fontSizeAdjust = context.getResources().getDisplayMetrics().density / Main.fontSizeScale;
				Common.setSharedPreferencesStr(context, "fontSize", "normal");
				
				
				updateView(SettingView.this.fromView);
				 
				context.setMainContent(getView(), ""); 
			}
		});
		fontsizeMBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);

		fontsizeSBtn = (Button)mainLayout.findViewById(R.id.e_setting_fontsize_s_btn);
		fontsizeSBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_FONT_S");
				
				Main.fontSize = "small";   
				Main.fontSizeScale = 0.9f;
				Main.fontSizeAdjust = context.getResources().getDisplayMetrics().density / Main.fontSizeScale;
				Common.setSharedPreferencesStr(context, "fontSize", "small");
				
				
				updateView(SettingView.this.fromView);
				 
				context.setMainContent(getView(), "");
			}
		});
		fontsizeSBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		fontsizeBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_fontsize_border);
		
		
		
		TextView fareTv = (TextView)mainLayout.findViewById(R.id.e_setting_fare_tv);
		fareTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large))/Main.fontSizeAdjust);
		
		fareElderlyBtn = (Button)mainLayout.findViewById(R.id.e_setting_fare_elderly_btn);
		fareElderlyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fare choice only changes stored values and the two fare buttons; nothing else on
				// the screen depends on it, so no rebuild is done.
				Main.fareMode = 0;
				Common.setSharedPreferencesStr(context, "fareMode", "0");
				
				// updateFareBtns treats 0 as elderly and any other value as adult.
				updateFareBtns();
			}
		});
		fareElderlyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);

		fareAdultBtn = (Button)mainLayout.findViewById(R.id.e_setting_fare_adult_btn);
		fareAdultBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.fareMode = 1;
				Common.setSharedPreferencesStr(context, "fareMode", "1");
				
				updateFareBtns();
			}
		});
		fareAdultBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		fareBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_fare_border);
		
		
		
		TextView serviceModeTv = (TextView)mainLayout.findViewById(R.id.e_setting_serviceMode_tv);
		serviceModeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large))/Main.fontSizeAdjust);
		
		serviceModeRegularBtn = (Button)mainLayout.findViewById(R.id.e_setting_serviceMode_regular_btn);
		serviceModeRegularBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_STIME_DAY");
				
				// Service mode 0 is regular and 1 overnight; updateServiceModeBtns also locks or
				// unlocks the transport and walking sections depending on it.
				Main.routeResultServiceMode = 0;
				Common.setSharedPreferencesStr(context, "routeResultServiceMode", "0");
				
				updateServiceModeBtns();
			}
		});
		serviceModeRegularBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);

		serviceModeOvernightBtn = (Button)mainLayout.findViewById(R.id.e_setting_serviceMode_overnight_btn);
		serviceModeOvernightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_STIME_OVERNIGHT");
				
				Main.routeResultServiceMode = 1;
				Common.setSharedPreferencesStr(context, "routeResultServiceMode", "1");
				
				updateServiceModeBtns();
			}
		});
		serviceModeOvernightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		serviceModeBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_serviceMode_border);
		
		
		TextView walkingTv = (TextView)mainLayout.findViewById(R.id.e_setting_walking_tv);
		walkingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large))/Main.fontSizeAdjust);
		
		walkingNormalBtn = (Button)mainLayout.findViewById(R.id.e_setting_walking_normal_btn);
		walkingNormalBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_WALK_NORMAL");
				
				// Stored as a string; updateWalkingBtns highlights short only for "short" and
				// treats any other value as normal.
				Main.routeResultWalkingDist = "normal";
				Common.setSharedPreferencesStr(context, "routeResultWalkingDist", "normal");
				
				updateWalkingBtns();
			}
		});
		walkingNormalBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);

		walkingShortBtn = (Button)mainLayout.findViewById(R.id.e_setting_walking_short_btn);
		walkingShortBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_WALK_SHORT");
				
				Main.routeResultWalkingDist = "short";
				Common.setSharedPreferencesStr(context, "routeResultWalkingDist", "short");
				
				updateWalkingBtns();
			}
		});
		walkingShortBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		walkingBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_walking_border);
		
		
		
		TextView speechTv = (TextView)mainLayout.findViewById(R.id.e_setting_speech_tv);
		speechTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large))/Main.fontSizeAdjust);
		
		speechOnBtn = (Button)mainLayout.findViewById(R.id.e_setting_speech_on_btn);
		speechOnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_SPEECH_ON");
				
				// Speech is stored as 1 for on and 0 for off; updateSpeechBtns highlights off for
				// any value other than 1.
				Main.speechOn = 1;
				Common.setSharedPreferencesStr(context, "speechOn", "1");
				
				updateSpeechBtns();
			}
		});
		speechOnBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);

		speechOffBtn = (Button)mainLayout.findViewById(R.id.e_setting_speech_off_btn);
		speechOffBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_SPEECH_OFF");
				
				Main.speechOn = 0;
				Common.setSharedPreferencesStr(context, "speechOn", "0");
				
				updateSpeechBtns();
			}
		});
		speechOffBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		speechBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_speech_border);
		
						
		TextView transportModeTv = (TextView)mainLayout.findViewById(R.id.e_setting_transportMode_tv);
		transportModeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large))/Main.fontSizeAdjust);
		
		transportModeAllBtn = (Button)mainLayout.findViewById(R.id.e_setting_transportMode_all_btn);
		transportModeAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These buttons are disabled by updateServiceModeBtns while overnight service is
				// chosen, so this path only runs in regular mode.
				Common.recordAction("E_SETTING_SERVICE_ALL");
				
				// updateTransportMode must run first because updateTransportModeBtns reads the
				// Main.routeResultFilter value that it sets.
				updateTransportMode(0);
				updateTransportModeBtns();
			}
		});
		transportModeAllBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);

		transportModeRailwayBtn = (Button)mainLayout.findViewById(R.id.e_setting_transportMode_railway_btn);
		transportModeRailwayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_SERVICE_RAIL");
				
				updateTransportMode(1);
				updateTransportModeBtns();
			}
		});
		transportModeRailwayBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		transportModeBusBtn = (Button)mainLayout.findViewById(R.id.e_setting_transportMode_bus_btn);
		transportModeBusBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_SERVICE_BUS");
				
				updateTransportMode(2);
				updateTransportModeBtns();
			}
		});
		transportModeBusBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		transportModeBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_transportMode_border);
		
		
		
		TextView ColorTv = (TextView)mainLayout.findViewById(R.id.e_setting_color_tv);
		ColorTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large))/Main.fontSizeAdjust);
		
		
		// The colour buttons are not toggled by selection; each is drawn in the theme it picks, in
		// white text, so the user sees the colours before choosing.
		color0Btn = (Button)mainLayout.findViewById(R.id.e_setting_color0_btn);
		color0Btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		color0Btn.setText(context.getString(R.string.color_green));
		color0Btn.setTextColor(Color.WHITE);
		// color0Btn is drawn with theme 1 colours and selects theme 1; color1Btn below is drawn
		// with theme 0 colours and selects theme 0.
		Common.changeBtnBackground(color0Btn, Common.getThemeColor(1)[0], Common.getThemeColor(1)[1], (int)(2* Common.screenAdjust));
		color0Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_COLOR_GREEN");
				
				Main.currentTheme = 1;
				Common.setSharedPreferencesStr(context, "currentTheme", "1");
				// A colour of the new theme is given to context.replaceImgColor before the
				// rebuild, so that drawables taken from the activity during the rebuild already
				// carry it.
				context.replaceImgColor(Common.getThemeColor(Main.currentTheme)[1]);
				
				// A rebuild is needed because theme colours, including selectedColor and the
				// border colours, are only read while the screen is built.
				updateView(SettingView.this.fromView);
				 
				context.setMainContent(getView(), "");
			}
		});
		
		color1Btn = (Button)mainLayout.findViewById(R.id.e_setting_color1_btn);
		color1Btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		color1Btn.setText(context.getString(R.string.color_blue));
		color1Btn.setTextColor(Color.WHITE);
		Common.changeBtnBackground(color1Btn, Common.getThemeColor(0)[0], Common.getThemeColor(0)[1], (int)(2* Common.screenAdjust));
		color1Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_COLOR_BLUE");
				
				Main.currentTheme = 0;
				Common.setSharedPreferencesStr(context, "currentTheme", "0");
				context.replaceImgColor(Common.getThemeColor(Main.currentTheme)[0]);
				
				updateView(SettingView.this.fromView);
				 
				context.setMainContent(getView(), "");
			}
		});
		
		
		colorBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_color_border);
		
		
		
		TextView clearTv = (TextView)mainLayout.findViewById(R.id.e_setting_clear_tv);
		clearTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		LinearLayout clearIvContainer = (LinearLayout)mainLayout.findViewById(R.id.e_setting_clear_iv_container);
		// Icon boxes scale with both screen and font size: with Common.screenAdjust 2.0 and scale
		// 1.1 the box is (int)(50 × 2.0 × 1.1) = 110 px square with 11 px side padding.
		clearIvContainer.setLayoutParams(new LayoutParams((int)(50.0 * Common.screenAdjust *Main.fontSizeScale), (int)(50.0 * Common.screenAdjust *Main.fontSizeScale)));
		clearIvContainer.setPadding((int)(5 * Common.screenAdjust*Main.fontSizeScale), 0, (int)(5 * Common.screenAdjust*Main.fontSizeScale), 0);
		ImageView clearIv = (ImageView)mainLayout.findViewById(R.id.e_setting_clear_iv);
		clearIv.setImageDrawable(context.drawable_clear);
		// The icon height is set to the same size as its box, and requestLayout makes the changed
		// layout params take effect.
		clearIv.getLayoutParams().height = (int)(50 * Common.screenAdjust*Main.fontSizeScale);
		clearIv.requestLayout();
		
		Button clearBtn = (Button)mainLayout.findViewById(R.id.e_setting_clear_btn);
		// Opens a confirmation dialog; the cache is only cleared from its yes button.
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				final Dialog dialog = new Dialog(context);
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    	LinearLayout dialogLayout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.e_custom_dialog, null);
		    	dialog.setContentView(dialogLayout);
		    	// Touching outside does not close the dialog; the close, yes and no buttons do.
		    	dialog.setCanceledOnTouchOutside(false);  
		    	 
		        // Width is 90 percent of Main.screenWidth, for example (int)(1080 × 0.9) = 972 px;
		        // height wraps its content.
		        dialog.getWindow().setLayout((int) (Main.screenWidth * 0.9f), LayoutParams.WRAP_CONTENT);
		        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		        
		        // The dialog body is given the current theme's colour at index 0 and white as
		        // colour arguments, so it matches the theme chosen on this screen.
		        Common.changeBtnBackground(dialogLayout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int)(2* Common.screenAdjust));
		        
		        ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.e_custom_dialog_close_btn);
		        closeBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// cancel and dismiss both close the dialog here; no cancel listener is
						// set, so they act the same.
						dialog.cancel();
					}
		        });
		        
		        closeBtn.setImageDrawable(context.drawable_delete_white);
		        
		        TextView titleTv = (TextView)dialog.findViewById(R.id.e_custom_dialog_title_tv);
		        titleTv.setText(context.getString(R.string.setting_other_cache_confirm));
		        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		        titleTv.setTextColor(Color.WHITE);
		        
		        Button yesBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_1);
		        Button noBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_2); 
		        // The shared dialog layout has optional buttons; both buttons and the gap between
		        // them are turned on for this yes/no question.
		        yesBtn.setVisibility(View.VISIBLE);
		        noBtn.setVisibility(View.VISIBLE); 
		        LinearLayout yesBtnSpace = (LinearLayout)dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
		        yesBtnSpace.setVisibility(View.VISIBLE);
		        
		        yesBtn.setText(context.getString(R.string.general_yes));
		        yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_normal))/Main.fontSizeAdjust); 
		        Common.changeBtnBackground(yesBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2* Common.screenAdjust));
		        
		        yesBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {    
						Common.recordAction("E_SETTING_CLEAR");
						
						// The progress dialog is shown first; closeProgressDialog at the end of
						// the posted task removes it whether or not the work threw.
						context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), false);
						
						// Handler() binds to the looper of the thread handling the click, so the
						// posted task runs on that same thread. The 100 ms delay lets the progress
						// dialog appear before the deletion work holds the thread.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									try {
										
										// The map view may not have been created yet; its cache is
										// only cleared when it exists.
										if (context.mapView != null) {
											context.mapView.clearcache();
										}
										
										// Lists the entries of the "et" folder under
										// Common.SHARED_PATH; each entry is then removed through
										// Common.clearFolder.
										File file = new File(Common.SHARED_PATH + "et");
										String temp[] = file.list();
										// If the folder is missing, list() returns null and this
										// loop throws; the catch below takes it and the progress
										// dialog is still closed. With an empty folder the loop
										// body, including the history clear, does not run.
										for (String t : temp) {
									
											File fileDelete = new File(Common.SHARED_PATH + "et/" + t);
											Log.e(TAG, t);
		
											// The flag is set before each Common.clearFolder call
											// and is not reset in this code.
											Common.deletingFolder = true;
											Common.clearFolder(fileDelete);
											Main.db.clearElderlyHistory(Main.etDatabase);
										}
									} catch (Exception e) {
									}
									
									// Runs after the try/catch, so the progress dialog closes on
									// success and on any exception.
									context.showDialog.closeProgressDialog();
								}
						}, 100); 
						
						// Closes the confirmation right away; the clearing happens later in the
						// posted task, behind the progress dialog.
						dialog.dismiss();
					}
				});
		        noBtn.setText(context.getString(R.string.general_no));
		        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_normal))/Main.fontSizeAdjust); 
		        Common.changeBtnBackground(noBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2* Common.screenAdjust));
		        noBtn.setOnClickListener(new OnClickListener(){
					@Override	
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		        
		        dialog.show();
				
			}
		});
		
		clearBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_clear_border);
		
		
		TextView usefulTv = (TextView)mainLayout.findViewById(R.id.e_setting_useful_tv);
		usefulTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		LinearLayout usefulIvContainer = (LinearLayout)mainLayout.findViewById(R.id.e_setting_useful_iv_container);
		usefulIvContainer.setLayoutParams(new LayoutParams((int)(50.0 * Common.screenAdjust *Main.fontSizeScale), (int)(50.0 * Common.screenAdjust *Main.fontSizeScale)));
		usefulIvContainer.setPadding((int)(5 * Common.screenAdjust*Main.fontSizeScale), 0, (int)(5 * Common.screenAdjust*Main.fontSizeScale), 0);
		ImageView usefulIv = (ImageView)mainLayout.findViewById(R.id.e_setting_useful_iv);
		usefulIv.setImageDrawable(context.drawable_useful);
		usefulIv.getLayoutParams().height = (int)(50 * Common.screenAdjust*Main.fontSizeScale);
		usefulIv.requestLayout();
		
		Button usefulBtn = (Button)mainLayout.findViewById(R.id.e_setting_useful_btn);
		usefulBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_TIPS");
				
				// The activity's web view is created on first use and then shared by every page
				// button here, which only change its title and content.
				if (context.myWebView == null) {
					context.myWebView = new MyWebView(context);   
				}
				 
				// Builds the tips address from the server base and the current language code, such
				// as "TC".
				String url = Main.Companion.getHkeServerUrl()+"useful_tips.php?lang="+Main.lang;
				
				// Portrait devices ask for p=android and others for p=android-tablet; elderly=Y is
				// added only in elder mode.
				if (Main.isPortrait) {
					url += "&p=android";
				} else {
					url += "&p=android-tablet";
				}
				
				if (Main.isElderMode) {
					url += "&elderly=Y";
				}
				
				// Passing "SettingView" gives the web view this screen as its origin; the title
				// comes from the current locale.
				context.myWebView.updateView(context.getString(R.string.setting_useful_tips), "SettingView");
				context.myWebView.updateWebView(url);
				// Shows the web view's layout with the tag "MyWebView" in place of this screen.
				context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
		});
		usefulBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_useful_border);
		
		
		
		TextView manualTv = (TextView)mainLayout.findViewById(R.id.e_setting_manual_tv);
		manualTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		LinearLayout manualIvContainer = (LinearLayout)mainLayout.findViewById(R.id.e_setting_manual_iv_container);
		manualIvContainer.setLayoutParams(new LayoutParams((int)(50.0 * Common.screenAdjust *Main.fontSizeScale), (int)(50.0 * Common.screenAdjust *Main.fontSizeScale)));
		manualIvContainer.setPadding((int)(5 * Common.screenAdjust*Main.fontSizeScale), 0, (int)(5 * Common.screenAdjust*Main.fontSizeScale), 0);
		ImageView manualIv = (ImageView)mainLayout.findViewById(R.id.e_setting_manual_iv);
		manualIv.setImageDrawable(context.drawable_manual);
		manualIv.getLayoutParams().height = (int)(50 * Common.screenAdjust*Main.fontSizeScale);
		manualIv.requestLayout();
		
		Button manualBtn = (Button)mainLayout.findViewById(R.id.e_setting_manual_btn);
		manualBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {    
				// Opening the tutorial is left wholly to Common.openTutorial; no action is
				// recorded for this button.
				Common.openTutorial(context);
			}
		});
		manualBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_manual_border);
		
		

		TextView noticeTv = (TextView)mainLayout.findViewById(R.id.e_setting_notice_tv);
		noticeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		LinearLayout noticeIvContainer = (LinearLayout)mainLayout.findViewById(R.id.e_setting_notice_iv_container);
		noticeIvContainer.setLayoutParams(new LayoutParams((int)(50.0 * Common.screenAdjust *Main.fontSizeScale), (int)(50.0 * Common.screenAdjust *Main.fontSizeScale)));
		noticeIvContainer.setPadding((int)(5 * Common.screenAdjust*Main.fontSizeScale), 0, (int)(5 * Common.screenAdjust*Main.fontSizeScale), 0);
		ImageView noticeIv = (ImageView)mainLayout.findViewById(R.id.e_setting_notice_iv);
		noticeIv.setImageDrawable(context.drawable_notice);
		noticeIv.getLayoutParams().height = (int)(50 * Common.screenAdjust*Main.fontSizeScale);
		noticeIv.requestLayout();
		
		Button noticeBtn = (Button)mainLayout.findViewById(R.id.e_setting_notice_btn);
		noticeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_SETTING_NOTICE");
				
				if (context.myWebView == null) {
					context.myWebView = new MyWebView(context);
				}
				 
				context.myWebView.updateView(context.getString(R.string.setting_other_disclaimer), "SettingView");
				// The file name comes from the lower-cased language code, so "TC" loads
				// notice_tc.htm from the assets.
				context.myWebView.updateWebViewFromAsset("file:///android_asset/notice_"+Main.lang.toLowerCase()+".htm");
				context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
		});
		noticeBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_notice_border);



		TextView linkTv = (TextView)mainLayout.findViewById(R.id.e_setting_link_tv);
		linkTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		LinearLayout linkIvContainer = (LinearLayout)mainLayout.findViewById(R.id.e_setting_link_iv_container);
		linkIvContainer.setLayoutParams(new LayoutParams((int)(50.0 * Common.screenAdjust *Main.fontSizeScale), (int)(50.0 * Common.screenAdjust *Main.fontSizeScale)));
		linkIvContainer.setPadding((int)(5 * Common.screenAdjust*Main.fontSizeScale), 0, (int)(5 * Common.screenAdjust*Main.fontSizeScale), 0);
		ImageView linkIv = (ImageView)mainLayout.findViewById(R.id.e_setting_link_iv);
		linkIv.setImageDrawable(context.drawable_link);
		linkIv.getLayoutParams().height = (int)(50 * Common.screenAdjust*Main.fontSizeScale);
		linkIv.requestLayout();
		
		Button linkBtn = (Button)mainLayout.findViewById(R.id.e_setting_link_btn);
		linkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Common.recordAction("E_SETTING_LINK");
				
				if (context.myWebView == null) {
					context.myWebView = new MyWebView(context);
				}
				
				// This address uses Common.langIndexConvert(Main.lang) for the language value, not
				// the raw code used by the tips and contact pages.
				String url = "http://api1.app-host.example/API/others/Links.aspx?lang="+Common.langIndexConvert(Main.lang);
				
				context.myWebView.updateView(context.getString(R.string.setting_link), "SettingView");
				context.myWebView.updateWebView(url);
				context.setMainContent(context.myWebView.getView(), "MyWebView");
				
			}
		});
		linkBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_link_border);


		
		TextView contactTv = (TextView)mainLayout.findViewById(R.id.e_setting_contact_tv);
		contactTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		LinearLayout contactIvContainer = (LinearLayout)mainLayout.findViewById(R.id.e_setting_contact_iv_container);
		contactIvContainer.setLayoutParams(new LayoutParams((int)(50.0 * Common.screenAdjust *Main.fontSizeScale), (int)(50.0 * Common.screenAdjust *Main.fontSizeScale)));
		contactIvContainer.setPadding((int)(5 * Common.screenAdjust*Main.fontSizeScale), 0, (int)(5 * Common.screenAdjust*Main.fontSizeScale), 0);
		ImageView contactIv = (ImageView)mainLayout.findViewById(R.id.e_setting_contact_iv);
		contactIv.setImageDrawable(context.drawable_contact);
		contactIv.getLayoutParams().height = (int)(50 * Common.screenAdjust*Main.fontSizeScale);
		contactIv.requestLayout();
		
		Button contactBtn = (Button)mainLayout.findViewById(R.id.e_setting_contact_btn);
		contactBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Common.recordAction("E_SETTING_CONTACT");
				
				if (context.myWebView == null) 
				{
					context.myWebView = new MyWebView(context);
				}
				
				// Contact page address from the server base and the raw language code.
				String url = Main.Companion.getHkeServerUrl()+"contactus.php?lang="+Main.lang;
				
				context.myWebView.updateView(context.getString(R.string.setting_contactUs), "SettingView");
				context.myWebView.updateWebView(url);
				context.setMainContent(context.myWebView.getView(), "MyWebView");
				
			}
		});
		contactBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_contact_border);


		TextView waTv = (TextView)mainLayout.findViewById(R.id.e_setting_wa_tv);
		waTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int)context.getResources().getDimension(R.dimen.elderly_font_size_large))/Main.fontSizeAdjust);
		
		LinearLayout waIvContainer = (LinearLayout)mainLayout.findViewById(R.id.e_setting_wa_iv_container);
		waIvContainer.setLayoutParams(new LayoutParams((int)(50.0 * Common.screenAdjust *Main.fontSizeScale), (int)(50.0 * Common.screenAdjust *Main.fontSizeScale)));
		waIvContainer.setPadding((int)(5 * Common.screenAdjust*Main.fontSizeScale), 0, (int)(5 * Common.screenAdjust*Main.fontSizeScale), 0);
		ImageView waIv = (ImageView)mainLayout.findViewById(R.id.e_setting_wa_iv);
		waIv.setImageDrawable(context.drawable_wa);
		waIv.getLayoutParams().height = (int)(50 * Common.screenAdjust*Main.fontSizeScale); 
		waIv.requestLayout();
		
		Button waBtn = (Button)mainLayout.findViewById(R.id.e_setting_wa_btn);
		waBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (context.myWebView == null) {
					context.myWebView = new MyWebView(context);
				}
				 
				context.myWebView.updateView(context.getString(R.string.setting_waStatment), "SettingView");
				// Same asset naming as the notice page, for example "EN" loads wa_en.htm.
				context.myWebView.updateWebViewFromAsset("file:///android_asset/wa_"+Main.lang.toLowerCase()+".htm");
				context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
		});
		waBorder = (LinearLayout)mainLayout.findViewById(R.id.e_setting_wa_border);
		
		// Colours every option group from Main after all buttons exist, because each update method
		// touches buttons from more than one section.
		updateLangBtns();
		updateFonsizeBtns();
		
		updateFareBtns();
		
		updateWalkingBtns();
		updateSpeechBtns();
		
		updateTransportModeBtns();
		// Must follow updateTransportModeBtns and updateWalkingBtns: in overnight mode it
		// overrides their colours and enabled states, and running them after it would undo the
		// greyed look.
		updateServiceModeBtns();
		updateListBorder();
	}

	/**
	 * Highlights the language button whose code equals Main.lang; if Main.lang is none of EN, TC
	 * or SC, all three stay unhighlighted.
	 */
	public void updateLangBtns() {
		
		int enBgColor = normalColor;
		int tcBgColor = normalColor;
		int scBgColor = normalColor;
		
		int localeEn = Common.getThemeColor(Main.currentTheme)[1];
		int localeTc = Common.getThemeColor(Main.currentTheme)[1];
		int localeSc = Common.getThemeColor(Main.currentTheme)[1];

		langEngBtn.setTextColor(localeEn);
		lanTcBtn.setTextColor(localeTc);
		langScBtn.setTextColor(localeSc);
		
		// Every button first gets theme text, then only the chosen one is switched to white text
		// and selectedColor fill.
		if (Main.lang.equals("EN")) {
			enBgColor = selectedColor;
			localeEn = normalColor;
			
			langEngBtn.setTextColor(localeEn);
		} else if (Main.lang.equals("TC")) {
			tcBgColor = selectedColor;
			localeTc = normalColor;
			
			lanTcBtn.setTextColor(localeTc);
		} else if (Main.lang.equals("SC")) {
			scBgColor = selectedColor;
			localeSc = normalColor;
			
			langScBtn.setTextColor(localeSc);
		}
		
		// All three buttons are given the theme colour at index 1 and a width of 2 ×
		// Common.screenAdjust, for example 4 px at 2.0, along with their fill.
		Common.changeBtnBackground(langEngBtn, enBgColor, Common.getThemeColor(Main.currentTheme)[1], (int) (Common.screenAdjust * 2));
		Common.changeBtnBackground(lanTcBtn, tcBgColor, Common.getThemeColor(Main.currentTheme)[1], (int) (Common.screenAdjust * 2));
		Common.changeBtnBackground(langScBtn, scBgColor, Common.getThemeColor(Main.currentTheme)[1], (int) (Common.screenAdjust * 2));
		
		// Resets the activity's stop label so it follows a language change made through this
		// screen.
		context.mainContainerStopTv.setText(context.getString(R.string.e_tts_stop));
	}
	
	/**
	 * Highlights the font button whose name equals Main.fontSize ("large", "normal" or "small");
	 * any other value leaves none highlighted.
	 */
	public void updateFonsizeBtns() {
		
		int lBgColor = normalColor;
		int mBgColor = normalColor;
		int sBgColor = normalColor;
		
		int localeL = Common.getThemeColor(Main.currentTheme)[1];
		int localeM = Common.getThemeColor(Main.currentTheme)[1];
		int localeS = Common.getThemeColor(Main.currentTheme)[1];

		fontsizeLBtn.setTextColor(localeL);
		fontsizeMBtn.setTextColor(localeM);
		fontsizeSBtn.setTextColor(localeS);
		
		if (Main.fontSize.equals("large")) {
			lBgColor = selectedColor;
			localeL = normalColor;
			
			fontsizeLBtn.setTextColor(localeL);
		} else if (Main.fontSize.equals("normal")) {
			mBgColor = selectedColor;
			localeM = normalColor;
			
			fontsizeMBtn.setTextColor(localeM);
		} else if (Main.fontSize.equals("small")) {
			sBgColor = selectedColor;
			localeS = normalColor;
			
			fontsizeSBtn.setTextColor(localeS);
		}
		Common.changeBtnBackground(fontsizeLBtn, lBgColor, Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		Common.changeBtnBackground(fontsizeMBtn, mBgColor, Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		Common.changeBtnBackground(fontsizeSBtn, sBgColor, Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
	}
	
	/**
	 * Highlights elderly when Main.fareMode is 0 and adult for every other value, so exactly one
	 * fare button is always highlighted.
	 */
	public void updateFareBtns() {
		
		int elderLyColor = normalColor;
		int adultColor = normalColor;
		
		int localeElderly = Common.getThemeColor(Main.currentTheme)[1];
		int localeAdult = Common.getThemeColor(Main.currentTheme)[1];


		fareElderlyBtn.setTextColor(localeElderly);
		fareAdultBtn.setTextColor(localeAdult);
		
		if (Main.fareMode == 0) {
			elderLyColor = selectedColor;
			localeElderly = normalColor;

			fareElderlyBtn.setTextColor(localeElderly);
		} else {
			adultColor = selectedColor;
			localeAdult = normalColor;
			
			fareAdultBtn.setTextColor(localeAdult);
		}
		
		Common.changeBtnBackground(fareElderlyBtn, elderLyColor, 
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		Common.changeBtnBackground(fareAdultBtn, adultColor, 
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		
	}
	
	/**
	 * Colours the two service buttons, then locks or unlocks the transport and walking sections:
	 * overnight forces the transport filter to all and walking to normal and disables both groups.
	 */
	public void updateServiceModeBtns() {
		
		int serviceModeRegularColor = normalColor;
		int serviceModeOvernightColor = normalColor;
		
		int localeRegular = Common.getThemeColor(Main.currentTheme)[1];
		int localeOvernight = Common.getThemeColor(Main.currentTheme)[1];


		serviceModeRegularBtn.setTextColor(localeRegular);
		serviceModeOvernightBtn.setTextColor(localeOvernight);
		
		// 0 highlights regular; any other value highlights overnight, though only 1 triggers the
		// lock below.
		if (Main.routeResultServiceMode == 0) {	// Regular
			serviceModeRegularColor = selectedColor;
			localeRegular = normalColor;
			
			serviceModeRegularBtn.setTextColor(localeRegular);
			
		} else {	// Overnight
			serviceModeOvernightColor = selectedColor;
			localeOvernight = normalColor;
			
			serviceModeOvernightBtn.setTextColor(localeOvernight);
		}
		
		Common.changeBtnBackground(serviceModeRegularBtn, serviceModeRegularColor, 
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		Common.changeBtnBackground(serviceModeOvernightBtn, serviceModeOvernightColor,
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		
		// Overnight: the filter is reset to all and saved, the transport buttons are restyled from
		// it, and then all three are disabled.
		if (Main.routeResultServiceMode == 1) {
			updateTransportMode(0);
			updateTransportModeBtns();
			
			// Must come after updateTransportModeBtns, which gives unselected buttons
			// theme-coloured text; here they get white text over the grey fill instead.
			transportModeRailwayBtn.setTextColor(Color.WHITE);
			transportModeBusBtn.setTextColor(Color.WHITE);
			
			transportModeAllBtn.setEnabled(false);
			transportModeRailwayBtn.setEnabled(false);
			transportModeBusBtn.setEnabled(false);
			
			// Only the unselected railway and bus buttons are greyed; the all button keeps its
			// selected look while disabled.
			Common.changeBtnBackground(transportModeRailwayBtn, dimBtnBackground,
					dimBtnBorder, (int) ( Common.screenAdjust * 2));
			Common.changeBtnBackground(transportModeBusBtn, dimBtnBackground,
					dimBtnBorder, (int) ( Common.screenAdjust * 2));
			
			// Walking is forced to normal and saved before updateWalkingBtns, so the normal button
			// is the highlighted one when the group is locked.
			Main.routeResultWalkingDist = "normal";
			Common.setSharedPreferencesStr(context, "routeResultWalkingDist", "normal");
			updateWalkingBtns();
			
			// The short button is greyed the same way as the unselected transport buttons.
			walkingShortBtn.setTextColor(Color.WHITE);
			
			walkingNormalBtn.setEnabled(false);
			walkingShortBtn.setEnabled(false);
			
			Common.changeBtnBackground(walkingShortBtn, dimBtnBackground,
					dimBtnBorder, (int) ( Common.screenAdjust * 2));
			
		} else {
			// Regular: the buttons are restyled from the stored filter and walking distance and
			// enabled again, undoing any overnight lock from an earlier call on this layout.
			updateTransportModeBtns();
			
			transportModeAllBtn.setEnabled(true);
			transportModeRailwayBtn.setEnabled(true);
			transportModeBusBtn.setEnabled(true);
			
			updateWalkingBtns();
			
			walkingNormalBtn.setEnabled(true);
			walkingShortBtn.setEnabled(true);
		}
		
	}
	
	/**
	 * Highlights short when Main.routeResultWalkingDist equals "short" and normal for any other
	 * value.
	 */
	public void updateWalkingBtns() { 

		int walkingNormalColor = normalColor;
		int walkingShortColor = normalColor;
		
		int localeNormal = Common.getThemeColor(Main.currentTheme)[1];
		int localeShort = Common.getThemeColor(Main.currentTheme)[1];


		walkingNormalBtn.setTextColor(localeNormal);
		walkingShortBtn.setTextColor(localeShort);
		
		if (Main.routeResultWalkingDist.equals("short")) {
			walkingShortColor = selectedColor;
			localeShort = normalColor;
			
			walkingShortBtn.setTextColor(localeShort);
		
		} else {
			walkingNormalColor = selectedColor;
			localeNormal = normalColor;
			
			walkingNormalBtn.setTextColor(localeNormal);
		
		}
		
		Common.changeBtnBackground(walkingNormalBtn, walkingNormalColor,
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		Common.changeBtnBackground(walkingShortBtn, walkingShortColor,
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));

	}
	
	/**
	 * Highlights on when Main.speechOn is 1 and off for every other value.
	 */
	public void updateSpeechBtns() {
		
		int speechOnColor = normalColor;
		int speechOffColor = normalColor;
		
		int localeSpeechOn = Common.getThemeColor(Main.currentTheme)[1];
		int localeSpeechOff = Common.getThemeColor(Main.currentTheme)[1];


		speechOnBtn.setTextColor(localeSpeechOn);
		speechOffBtn.setTextColor(localeSpeechOff);
		
		if (Main.speechOn == 1) {
			speechOnColor = selectedColor;
			localeSpeechOn = normalColor;
			
			speechOnBtn.setTextColor(localeSpeechOn);
		
		} else {
			speechOffColor = selectedColor;
			localeSpeechOff = normalColor;
			
			speechOffBtn.setTextColor(localeSpeechOff);
		
		}
		
		Common.changeBtnBackground(speechOnBtn, speechOnColor,
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		Common.changeBtnBackground(speechOffBtn, speechOffColor,
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));

	}
	
	/**
	 * Highlights the button matching Main.routeResultFilter: 0 all, 1 railway, 2 bus. A value of
	 * 3, which updateTransportMode accepts, or any other value leaves all three unhighlighted.
	 */
	public void updateTransportModeBtns() {
		
		int transportModeAllColor = normalColor;
		int transportModeRailwayColor = normalColor;
		int transportModeBusColor = normalColor;
		int transportModeOtherColor = normalColor;
		
		
		int localeTransportModeAll = Common.getThemeColor(Main.currentTheme)[1];
		int localeTransportModeRailway = Common.getThemeColor(Main.currentTheme)[1];
		int localeTransportModeBus = Common.getThemeColor(Main.currentTheme)[1];

		transportModeAllBtn.setTextColor(localeTransportModeAll);
		transportModeRailwayBtn.setTextColor(localeTransportModeRailway);
		transportModeBusBtn.setTextColor(localeTransportModeBus);
				
		// Same pattern as the other groups: the chosen button gets white text and selectedColor
		// fill, the rest keep theme text on white.
		if (Main.routeResultFilter == 0) {	// ALL
			transportModeAllColor = selectedColor;
			localeTransportModeAll = normalColor;
			
			transportModeAllBtn.setTextColor(localeTransportModeAll);
			
		} else if (Main.routeResultFilter == 1) {	// RAIL
			transportModeRailwayColor = selectedColor;
			localeTransportModeRailway = normalColor;
			
			transportModeRailwayBtn.setTextColor(localeTransportModeRailway);
			
		} else if (Main.routeResultFilter == 2) {	// BUS
			transportModeBusColor = selectedColor;
			localeTransportModeBus = normalColor;
			
			transportModeBusBtn.setTextColor(localeTransportModeBus);
			
		}
		
		Common.changeBtnBackground(transportModeAllBtn, transportModeAllColor,
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		Common.changeBtnBackground(transportModeRailwayBtn, transportModeRailwayColor,
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
		Common.changeBtnBackground(transportModeBusBtn, transportModeBusColor,
				Common.getThemeColor(Main.currentTheme)[1], (int) ( Common.screenAdjust * 2));
	}
	
	/**
	 * Gives every section border the current theme's colour at index 3; it reads views from the
	 * latest updateView, so it must run after that build.
	 */
	public void updateListBorder() {
		langBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		fontsizeBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		fareBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		serviceModeBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		walkingBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		speechBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		transportModeBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		colorBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		clearBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		manualBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		noticeBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		linkBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		contactBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		waBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		usefulBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
	}
	
	/**
	 * Returns the root from the latest updateView, or null before the first one; callers must
	 * fetch it again after each rebuild.
	 */
	public View getView() {
		return this.mainLayout;
	}
	
	/**
	 * Saves the transport filter: railway, bus and other flags are first set to "N", then the
	 * chosen mode is stored in Main.routeResultFilter and its flag set to "Y". For example, index
	 * 2 stores filter 2 and bus "Y". An index outside 0 to 3 leaves the three flags at "N" and the
	 * filter unchanged.
	 */
	public void updateTransportMode(int modeIndex) {
		// Clearing first means at most one of the railway, bus and other flags is "Y" after the
		// call.
		Common.setSharedPreferencesStr(context, "saveBehindRouteResultSetting_checkedPreferredTmode_railway", "N");
		Common.setSharedPreferencesStr(context, "saveBehindRouteResultSetting_checkedPreferredTmode_bus", "N");
		Common.setSharedPreferencesStr(context, "saveBehindRouteResultSetting_checkedPreferredTmode_other", "N");
		

		switch (modeIndex) {
		case 0:
			Main.routeResultFilter = 0;
			Common.setSharedPreferencesStr(context, "saveBehindRouteResultSetting_checkedPreferredTmode_all", "Y");
			break;
		case 1:
			Main.routeResultFilter = 1;
			Common.setSharedPreferencesStr(context, "saveBehindRouteResultSetting_checkedPreferredTmode_railway", "Y");
			break;
		case 2:
			Main.routeResultFilter = 2;
			Common.setSharedPreferencesStr(context, "saveBehindRouteResultSetting_checkedPreferredTmode_bus", "Y");
			break;
		// Index 3 has no button on this screen; it stores the filter and sets the other flag.
		case 3:
			Main.routeResultFilter = 3;
			Common.setSharedPreferencesStr(context, "saveBehindRouteResultSetting_checkedPreferredTmode_other", "Y");
			break;
		}
		
	}
}
