/*
 * Builds a screen from the e_pt_mtr layout with a themed header, one text block and four buttons,
 * each of which opens a server page in the activity's shared MyWebView. The constructor only
 * stores the activity, and updateView inflates and wires everything, so getView returns null until
 * updateView has run. Every button repeats one pattern: the web view is created if absent, given a
 * title and the caller name "PtMtrView", loaded with a mtrredirect.php URL whose m value picks the
 * page, and then set as the activity's main content.
 */
package com.galbefen.elderly.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class PtMtrView {
    private static final String TAG = PtMtrView.class.getSimpleName();
    MainActivity context;

    LinearLayout mainLayout;
    TextView mtrTv;
    Button mtrGeneralBtn;
    Button mtrAirBtn;
    Button mtrPassBtn;
    Button mtrAirBusBtn;
	LinearLayout downArrow;
	ScrollView mainScrollView;

    public PtMtrView(MainActivity context) {
        this.context = context;
	}


    public void updateView(){
        Common.setLocale(this.context);
        LayoutInflater myinflater = (LayoutInflater) this.context.getLayoutInflater();
		// Inflated with no parent; the activity attaches it later through getView.
		mainLayout = (LinearLayout) myinflater.inflate(R.layout.e_pt_mtr, null);
		
		
		// Each id looked up here must exist in e_pt_mtr. A missing id makes findViewById return
		// null, and the call on the next line throws a NullPointerException.
		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		// Hidden first, so it stays hidden unless Common.checkScrollable_scrollView changes it.
		downArrow.setVisibility(View.GONE);
		mainScrollView = (ScrollView) mainLayout.findViewById(R.id.e_et_mtr_main_scrollview);
		Common.checkScrollable_scrollView(mainScrollView, downArrow);
		

    	//init header
        LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_et_mtr_header);
        Common.updateHeaderUI(this.context, headerContainer, Main.currentTheme, this.context.getString(R.string.pt_mtr), true);
        
        //init mtr text
        mtrTv = (TextView)mainLayout.findViewById(R.id.e_et_mtr_mtr_tv);
        // The cast truncates the pixel dimension before it is divided by Main.fontSizeAdjust, so
        // 24.9 becomes 24 first. The four buttons use the same size.
        mtrTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        
        //init general btn
        mtrGeneralBtn = (Button)mainLayout.findViewById(R.id.e_et_mtr_mtr_general_btn);
        // The border width is 2 times Common.screenAdjust, truncated toward zero. An adjust of 1.75
        // gives 3, and anything below 0.5 gives 0.
        Common.changeBtnBackground(mtrGeneralBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"), (int)(2.0f * Common.screenAdjust));
        mtrGeneralBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        mtrGeneralBtn.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View arg0) {
    			// Created only if no earlier click here or in another view has made one, so all
    			// these views share one instance on the activity.
    			if(context.myWebView==null){
    				context.myWebView = new MyWebView(context);
    			}
    			String url;
				// Built on each click, so the current Main.Companion.getHkeServerUrl() and Main.lang values are used.
				url = Main.Companion.getHkeServerUrl() + "mtrredirect.php?m=mtrgeneral&lang="+Main.lang;
    			// On every button, the title is set before the URL is loaded and before the view
    			// becomes the main content.
    			context.myWebView.updateView(context.getString(R.string.general_traffic_general) , "PtMtrView");
    			context.myWebView.updateWebView(url);
    			context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
        });
        
        //init airport train btn
        mtrAirBtn = (Button)mainLayout.findViewById(R.id.e_et_mtr_mtr_airport_btn);
        // The remaining three buttons repeat the general button's setup, changing only the view
        // id, title string and m value.
        Common.changeBtnBackground(mtrAirBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"),(int)(2.0f * Common.screenAdjust));
        mtrAirBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large)/ Main.fontSizeAdjust);
        mtrAirBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(context.myWebView==null){
    				context.myWebView = new MyWebView(context);
    			}
    			String url;
				url = Main.Companion.getHkeServerUrl() + "mtrredirect.php?m=mtrairport&lang="+Main.lang;
    			context.myWebView.updateView(context.getString(R.string.route_info_mtr_train_air) , "PtMtrView");
    			context.myWebView.updateWebView(url);
    			context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
        });
        
        //init passenger btn
        mtrPassBtn = (Button)mainLayout.findViewById(R.id.e_et_mtr_mtr_pass_btn);
        Common.changeBtnBackground(mtrPassBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"),(int)(2.0f * Common.screenAdjust));
        mtrPassBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large)/ Main.fontSizeAdjust);
        mtrPassBtn.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View arg0) {
    			if(context.myWebView==null){
    				context.myWebView = new MyWebView(context);
    			}
    			String url;
				url = Main.Companion.getHkeServerUrl() + "mtrredirect.php?m=mtrpassenger&lang="+Main.lang;
    			context.myWebView.updateView(context.getString(R.string.route_info_mtr_train_passenger) , "PtMtrView");
    			context.myWebView.updateWebView(url);
    			context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
        });
        
        //init airport bus btn
        mtrAirBusBtn = (Button)mainLayout.findViewById(R.id.e_et_mtr_lrt_airportbus_btn);
        Common.changeBtnBackground(mtrAirBusBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"),(int)(2.0f * Common.screenAdjust));
        mtrAirBusBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large)/ Main.fontSizeAdjust);
        mtrAirBusBtn.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View arg0) {
    			if(context.myWebView==null){
    				context.myWebView = new MyWebView(context);
    			}
    			String url;
				// The airport bus page uses m=lrtaireshuttle with the route_info_mtr_air_bus
				// title.
				url = Main.Companion.getHkeServerUrl() + "mtrredirect.php?m=lrtaireshuttle&lang="+Main.lang;
    			context.myWebView.updateView(context.getString(R.string.route_info_mtr_air_bus) , "PtMtrView");
    			context.myWebView.updateWebView(url);
    			context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
        });
    }

    public View getView(){
        // Null until updateView runs; each later call replaces it with a newly inflated layout.
        return mainLayout;
    }
    
}// end of class PtMtrView
