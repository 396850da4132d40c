/*
 * Chooses at launch which of two app front ends to start, elderly or regular, and shows a mode
 * chooser with a first-run notice when no mode has been saved. onCreate first copies stored
 * preferences into static fields on Main (language, font scale, route filter, fare, speech, theme,
 * screen size), so the next screen reads them already set. A saved mode goes straight to
 * openElderly or openRegular. Each of these stores the mode, forwards checked origin and
 * destination extras from the launching intent, and finishes this activity. Otherwise the chooser
 * layout is built, and while the notice flag is still "Y" a two-step popup (notice, then useful
 * tips) loads in a WebView through updateWebView.
 */
package com.galbefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.elderly.MainActivity;

public class ModeSelectActivity extends Activity {
	private static final String TAG = ModeSelectActivity.class.getSimpleName();
	/**
	 * Created at the start of onCreate; updateWebView uses it to show and close the loading
	 * dialog, so it must exist before any page load.
	 */
	public ShowDialog showDialog;
	/**
	 * Created along with the activity on the main thread, so runnables posted here run on the UI
	 * thread; used to defer WebView setup and the accessibility focus move.
	 */
	public Handler handler=new Handler();
	WebView disclaimerWebView;
	LinearLayout disclaimerContainer;
	LinearLayout disclaimerContentContainer;
	TextView disclaimerTitle;
	Button disclaimerConfirm;
	/**
	 * Empty means no popup. The confirm button moves it from "disclaimer" to "useful", and on the
	 * next press closes the popup.
	 */
	public String currentPopUpMode = "";// disclaimer, useful
	/**
	 * Set true by openDisclaimer and false when the second confirm closes the popup.
	 */
	boolean disclaimerOpened = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
    	showDialog=new ShowDialog(this, "ModeSelectActivity");

        Main.setScreenOrientation(this,this.getRequestedOrientation());
        Common.setScreenAdjust(this);
        
        //restore pref settings
        SharedPreferences settings = this.getSharedPreferences(
                "td_hktransport", 0);
        // Applying the saved locale before any layout is inflated makes getString and the inflated
        // views use that language; "EN" is used when nothing is stored.
        String lang = settings.getString("lang", "EN");
        Common.updateLocale(lang, this);		        

        String fontSize = settings.getString("fontSize", "normal");
        // Any other stored value leaves Main.fontSize and Main.fontSizeScale as they already were.
        if(fontSize.equals("normal")){
        	Main.fontSize = "normal"; Main.fontSizeScale = 1;
        } else if(fontSize.equals("large")){
        	Main.fontSize = "large"; Main.fontSizeScale = 1.1f;
        } else if(fontSize.equals("small")){
        	Main.fontSize = "small"; Main.fontSizeScale = 0.9f;
        }	          
        // Text sizes below are a pixel dimension divided by this value, which gives dp times the
        // scale in sp. Example: a 20dp dimension at density 2.0 is 40 px; with "large", 2.0/1.1 ≈
        // 1.818, and 40/1.818 ≈ 22 sp.
        Main.fontSizeAdjust = getResources().getDisplayMetrics().density/Main.fontSizeScale;      
        // routeResultFilter from the preferred transport mode setting
        if(Common.getSharedPreferencesStr(this, "saveBehindRouteResultSetting_checkedPreferredTmode_railway", "N").equals("Y")){
        	Main.routeResultFilter=1;
        }else if(Common.getSharedPreferencesStr(this, "saveBehindRouteResultSetting_checkedPreferredTmode_bus", "N").equals("Y")){
        	Main.routeResultFilter=2;
         }else if(Common.getSharedPreferencesStr(this, "saveBehindRouteResultSetting_checkedPreferredTmode_other", "N").equals("Y")){
	     	Main.routeResultFilter=3;
	    }
      
        // These settings are stored as strings and parsed here, so a stored value that is not
        // numeric throws NumberFormatException and stops onCreate.
        Main.fareMode=Integer.parseInt(settings.getString("fareMode", "1"));; 
        Main.speechOn=Integer.parseInt(settings.getString("speechOn", "1"));; 
        Main.routeResultWalkingDist = settings.getString("routeResultWalkingDist", "normal");
        Main.routeResultServiceMode=Integer.parseInt(settings.getString("routeResultServiceMode", "0"));
        Main.currentTheme =Integer.parseInt(settings.getString("currentTheme", "0"));
        
        //screen width/height
        @SuppressWarnings("deprecation")
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // using deprecated function for backward compatibility
        // Pixel size of the default display; it later sets the popup margins.
        Main.screenWidth= display.getWidth();
        Main.screenHeight= display.getHeight();
        
        // restore current mode and then move to the selected mode activity
        Main.currentModeName = settings.getString("currentMode", "");
        if(Main.currentModeName.equals("elderly")) {
            // Elderly launches record both E_START and START; regular launches record only START.
            Common.recordAction("E_START"); // for statistics
            Common.recordAction("START");
            openElderly();
        } else if(Main.currentModeName.equals("regular")) {
            Common.recordAction("START"); // for statistics
            openRegular();   
        } else {
            LayoutInflater mInflater = getLayoutInflater();
            FrameLayout layout=(FrameLayout)mInflater.inflate(R.layout.mode_select, null);
            setContentView(layout);

            // Index 2 of the theme colours fills the background; index 0 is used later for the
            // popup's content box.
            int[] themeColor =Common.getThemeColor(Main.currentTheme);

            TextView title = (TextView) findViewById(R.id.mode_select_title_tv);
            title.setTextSize(2, (int) getResources().getDimension(R.dimen.elderly_font_size_title) / Main.fontSizeAdjust);

            layout.setBackgroundColor(themeColor[2]);

            Button modeElderly = (Button) findViewById(R.id.mode_select_elderly_btn);
            // The button colours are fixed hex values, not theme colours; the width argument of 2
            // is scaled by Common.screenAdjust.
            Common.changeBtnBackground(modeElderly, Color.parseColor("#115488"), Color.parseColor("#D8D8D8"), (int)(2 * Common.screenAdjust));
            
            TextView elderly_title = (TextView) findViewById(R.id.mode_select_elderly_tv);
            elderly_title.setTextSize(2, (int) getResources().getDimension(R.dimen.elderly_font_size_title) / Main.fontSizeAdjust);

            Button modeTraditional = (Button) findViewById(R.id.mode_select_traditional_btn);
            Common.changeBtnBackground(modeTraditional, Color.parseColor("#116611"), Color.parseColor("#D8D8D8"), (int)(2 * Common.screenAdjust));
            
            TextView traditional_title = (TextView) findViewById(R.id.mode_select_traditional_tv);
            traditional_title.setTextSize(2, (int) getResources().getDimension(R.dimen.elderly_font_size_title) / Main.fontSizeAdjust);
            
            modeTraditional.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Common.recordAction("MODE_REGULAR"); // for statistics
                    openRegular();
                }
            });

            modeElderly.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Common.recordAction("MODE_ELDERLY"); // for statistics
                    openElderly();
                }
            });
            // set up disclaimer container
            disclaimerContainer = (LinearLayout) findViewById(R.id.mode_select_disclaimer_container);
            disclaimerContentContainer = (LinearLayout)disclaimerContainer.findViewById(R.id.disclaimer_container);
            
    		// Weight 17 within the parent LinearLayout. The margins are 5% of screen width on each
    		// side and 10% of height top and bottom; on a 1080x1920 screen that is 54 px and 192
    		// px.
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17.0f);			
    		layoutParams.setMargins((int) (Main.screenWidth * 0.05), (int) (Main.screenHeight * 0.1), (int) (Main.screenWidth * 0.05), (int) (Main.screenHeight * 0.1));
    		disclaimerContentContainer.setLayoutParams(layoutParams);   
    		
    		Common.changeBtnBackground(disclaimerContentContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[0], (int)(5 * Common.screenAdjust));
    		
    		disclaimerTitle = (TextView)disclaimerContainer.findViewById(R.id.disclaimer_title);
    		disclaimerConfirm = (Button)disclaimerContainer.findViewById(R.id.disclaimer_confirm);
    		disclaimerWebView = (WebView)disclaimerContainer.findViewById(R.id.disclaimer_webview);
    		disclaimerTitle.setTextSize(2, (int) getResources().getDimension(R.dimen.elderly_font_size_extra_large) / Main.fontSizeAdjust);
    		disclaimerConfirm.setTextSize(2, (int) getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);

    		disclaimerConfirm.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {

    				// The first press swaps the notice for the useful-tips page and keeps the
    				// popup open; only the press in "useful" mode closes it.
    				if(currentPopUpMode.equals("disclaimer")){

    					disclaimerTitle.setText(getString(R.string.setting_useful_tips));
    					currentPopUpMode = "useful";
    					// The p parameter picks the phone or tablet page template from
    					// Main.isPortrait.
    					String url =Main.Companion.getHkeServerUrl() + "useful_tips.php?lang=" + Main.lang;
    					if(Main.isPortrait){ // web template check
    						url +="&p=android";
    					} else {
    						url +="&p=android-tablet";
    					}    					
    					Log.e(TAG, url);
    					updateWebView(url, disclaimerWebView, false);    				
    				} else if(currentPopUpMode.equals("useful")){

    					// The flag becomes "N" only after both pages have been confirmed, so
    					// leaving during the notice shows it again on the next launch.
    					Common.setSharedPreferencesStr(ModeSelectActivity.this, "importnameNoticeFirst", "N");

    					disclaimerContainer.setVisibility(View.GONE);         
    					disclaimerOpened = false;    								
    				}       				
    			}        	
    		});     		
    		// The "Y" default shows the popup when the key has never been written.
    		if(Common.getSharedPreferencesStr(this, "importnameNoticeFirst", "Y").equals("Y")) {
    			currentPopUpMode = "disclaimer";
    			openDisclaimer();
    		}
        }
    }
  	/**
  	 * Uses the popup views found in onCreate's chooser branch, so it is only valid after that
  	 * branch ran. A language other than EN, TC or SC loads no page, but the container is still
  	 * made visible.
  	 */
  	public void openDisclaimer( ){
  		disclaimerWebView.clearView();
		if(Main.lang.equals("EN")){
			updateWebView("file:///android_asset/notice_en.htm", disclaimerWebView, false);
		} else if(Main.lang.equals("TC")){
			updateWebView("file:///android_asset/notice_tc.htm", disclaimerWebView, false);
		} else if(Main.lang.equals("SC")){
			updateWebView("file:///android_asset/notice_sc.htm", disclaimerWebView, false);
		}
		disclaimerContainer.setVisibility(View.VISIBLE); 		
		disclaimerOpened = true;
		
		// move accessibility focus to the disclaimer title
		handler.postDelayed(new Runnable() {
			public void run() {
				// setImportantForAccessibility exists only from API 16 (Jelly Bean), hence the
				// version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					disclaimerTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
				disclaimerTitle.requestFocusFromTouch();
				disclaimerTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		}, 500);
  	}	
  	public void openElderly( ) {
        Common.setSharedPreferencesStr(this, "currentMode", "elderly");
        Main.currentModeName = "elderly";
        Main.isElderMode = true;
        Intent intent = new Intent(ModeSelectActivity.this, MainActivity.class);
        intent.putExtra("fromStart", true);
        Intent theIntent = getIntent();  
        // Launch extras are forwarded only when an origin name is present and the check below
        // passes; otherwise the target gets only fromStart.
        if(theIntent != null && theIntent.getStringExtra("oName") != null) {
        	long calledTime = theIntent.getLongExtra("calledTime", 0);
        	String password = theIntent.getStringExtra("password");
        	if(password == null) password = "";        	
        	// The expected password is the MD5 of calledTime joined with a fixed suffix; a missing
        	// calledTime is read as 0.
        	String genPassword = MD5.toMD5(calledTime + "URL_SALT_PLACEHOLDER");
        	// Both the time window and the password must match; if either fails, no route extras
        	// or flags are added.
        	if((System.currentTimeMillis() - calledTime) < 15000 && password.equals(genPassword)) { // URL valid only for 15 sec
        		intent.putExtra("calledTime", theIntent.getLongExtra("calledTime", 0));
        		intent.putExtra("password", theIntent.getStringExtra("password"));
        		intent.putExtra("oName", theIntent.getStringExtra("oName"));
        		intent.putExtra("oLon", theIntent.getDoubleExtra("oLon", 0));
        		intent.putExtra("oLat", theIntent.getDoubleExtra("oLat", 0));
        		intent.putExtra("dName", theIntent.getStringExtra("dName"));
        		intent.putExtra("dLon", theIntent.getDoubleExtra("dLon", 0));
        		intent.putExtra("dLat", theIntent.getDoubleExtra("dLat", 0));
        		intent.putExtra("lang", theIntent.getStringExtra("lang"));
        		// The launch language replaces Main.lang, and the locale is refreshed before the
        		// next activity starts.
        		Main.lang = theIntent.getStringExtra("lang");
        	 	Common.updateLocale(Main.lang,ModeSelectActivity.this);		        
        		// NEW_TASK and SINGLE_TOP are set only on the verified path.
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	}
        } 
        startActivity(intent); 
        // Finishing removes the chooser from the back stack, so Back does not return here.
        finish();
  	}
  	public void openRegular( ) {
        Common.setSharedPreferencesStr(this, "currentMode", "regular");
        Main.currentModeName = "regular";
        Intent intent =new Intent(ModeSelectActivity.this, GalbefenActivity.class);
        intent.putExtra("fromStart", true);
        Intent theIntent = getIntent();
        // With no launch extras, a fresh intent replaces the one above, so fromStart is dropped in
        // this case.
        if(theIntent == null || theIntent.getStringExtra("oName") == null) {
        	intent = new Intent(ModeSelectActivity.this, GalbefenActivity.class);
        } else {
        	long calledTime = theIntent.getLongExtra("calledTime", 0);
        	String password = theIntent.getStringExtra("password");
        	if(password == null) password = "";        	
        	String genPassword = MD5.toMD5(calledTime + "URL_SALT_PLACEHOLDER");
        	if((System.currentTimeMillis() - calledTime) < 15000 && password.equals(genPassword)) { // URL valid only for 15 sec
        		intent.putExtra("calledTime", theIntent.getLongExtra("calledTime", 0));
        		intent.putExtra("password", theIntent.getStringExtra("password"));
        		intent.putExtra("oName", theIntent.getStringExtra("oName"));
        		intent.putExtra("oLon", theIntent.getDoubleExtra("oLon", 0));
        		intent.putExtra("oLat", theIntent.getDoubleExtra("oLat", 0));
        		intent.putExtra("dName", theIntent.getStringExtra("dName"));
        		intent.putExtra("dLon", theIntent.getDoubleExtra("dLon", 0));
        		intent.putExtra("dLat", theIntent.getDoubleExtra("dLat", 0));
        		intent.putExtra("lang", theIntent.getStringExtra("lang"));
        		Main.lang = theIntent.getStringExtra("lang");
        	 	Common.updateLocale(Main.lang,ModeSelectActivity.this);		        
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	}
        } 
		// Cleared here for regular mode; openElderly sets it to true before building its intent.
		Main.isElderMode = false;
        startActivity(intent);
        finish();
  	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            Log.e("test","GalbefenSplashScreenActivity2 in onConfigurationChanged()");
            // Re-applies the orientation through Main when a handled configuration change reaches
            // this activity.
            Main.setScreenOrientation (this);
    }
    @Override
    public void onPause() {
     super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true without adding text skips the default population of the event for this
        // window.
        return true;
    }
    public void updateWebView(String url, final WebView wv, boolean webViewTitleFocus){
		// The dialog opens at once and closes in onPageFinished.
		showDialog.showProgressDialog("", getString(R.string.general_loading), true);
    	// Posted to the handler so settings, clients and the load run on the main thread after the
    	// current work.
    	handler.post(new Runnable()
        {
            public void run()
            {  
            	wv.getSettings().setJavaScriptEnabled(true);

            	wv.setWebChromeClient(new WebChromeClient() { 
            		@SuppressWarnings("deprecation")
					public void onProgressChanged(WebView view, int progress) { 
	            	}
            	});
            	
            	wv.setWebViewClient(new WebViewClient() { 
				    @Override
				    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				    }
				    
            		@Override
            		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            		    if (url.startsWith("tel:")) { // phone call
            		        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            		        startActivity(intent);
            		    } else if (url.startsWith("http:") || url.startsWith("https:") ) { // open in browser
             		        Uri uriUrl = Uri.parse(url);
             		        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
             		        startActivity(launchBrowser);
            		    }  		    
            		    if (url.startsWith("mailto:")) { // for email
            		        String email=url.substring(url.indexOf(":") + 1);
            		        String mailTo="mailto:"+email;
            		        mailTo = mailTo.replaceFirst("mailto:", "") ;
											 Intent email_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
											 startActivity(Intent.createChooser(email_intent, "Send email..."));
            		    } 
            		    return true;
            		}
            		@Override
            		public void onPageFinished(WebView view, String url) {
            		    super.onPageFinished(view, url);
						showDialog.closeProgressDialog();
            		}            		
            	});
            	wv.getSettings().setLoadWithOverviewMode(true);
            	wv.getSettings().setUseWideViewPort(true);
            	wv.getSettings().setBuiltInZoomControls(true);
            	wv.getSettings().setSupportZoom(true);
            	
          WebSettings webSettings = wv.getSettings();
					// API 14 and later zoom text to 150%; older versions multiply the default font
					// size by 1.5 instead, so 16 becomes 24.
					if(Build.VERSION.SDK_INT >= 14 ) {
						webSettings.setTextZoom(150);
					} else {
						float fs= webSettings.getDefaultFontSize();   //get the current default font size
						webSettings.setDefaultFontSize( ( int ) ( fs * 1.5 ));
					}

            	// The load is started last so the clients and settings above apply to this page.
            	wv.loadUrl(url);
           }
        });   
    }
}
