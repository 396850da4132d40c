/*
 * Builds a screen from the e_pt_lrt layout with a themed header, one text block and three buttons,
 * each of which opens a server page in the activity's shared MyWebView. The constructor only
 * stores the activity, and updateView does all inflation and wiring, so getView returns null until
 * updateView has run. Each updateView call inflates a new layout and replaces every view field, so
 * listeners set by an earlier call stay on the old views.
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

public class PtLrtView {
    private static final String TAG = PtMtrView.class.getSimpleName();
    /**
     * Owning activity: the click handlers read and set its myWebView field and call setMainContent
     * on it.
     */
    MainActivity context;

    LinearLayout mainLayout;
    TextView lrtTv;
    Button ltrFareBtn;
    Button ltrBusBtn;
    Button ltrGeneralBtn;
	LinearLayout downArrow;
	ScrollView mainScrollView;

    public PtLrtView(MainActivity context) {
        this.context = context;
	}


    public void updateView(){
        Common.setLocale(this.context);
        LayoutInflater myinflater = (LayoutInflater) this.context.getLayoutInflater();
		// Inflated with no parent, so the layout stays detached until the activity places the view
		// returned by getView.
		mainLayout = (LinearLayout) myinflater.inflate(R.layout.e_pt_lrt, null);

		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		// Hidden first, so it stays hidden unless Common.checkScrollable_scrollView changes it.
		downArrow.setVisibility(View.GONE);
		mainScrollView = (ScrollView) mainLayout.findViewById(R.id.e_et_mtr_main_scrollview);
		Common.checkScrollable_scrollView(mainScrollView, downArrow);
		
    	//init header
        LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_et_mtr_header);
        Common.updateHeaderUI(this.context, headerContainer, Main.currentTheme, this.context.getString(R.string.pt_lrt), true);
        
        //init lrt text
        lrtTv = (TextView)mainLayout.findViewById(R.id.e_et_mtr_lrt_tv);
        // The cast truncates the pixel dimension before the division by Main.fontSizeAdjust, so
        // 30.6 becomes 30 first. All three buttons below use the same size.
        lrtTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        
        //init general btn
        ltrGeneralBtn = (Button)mainLayout.findViewById(R.id.e_et_mtr_lrt_general_btn);
        // The width is 2 scaled by Common.screenAdjust and truncated: 1.5 gives 3, 0.4 gives 0. The
        // colours are theme colour 0 and a fixed grey.
        Common.changeBtnBackground(ltrGeneralBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"), (int)(2.0f * Common.screenAdjust));
        ltrGeneralBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        ltrGeneralBtn.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View arg0) {
    			// Created on first use and then kept on the activity, so every button here and in
    			// the other views reuses one instance.
    			if(context.myWebView==null){
    				context.myWebView = new MyWebView(context);
    			}
    			String url;
				// The server URL is joined with no separator, so it must end in one for this to
				// form a path. The m value picks the page, and Main.lang is read at click time.
				url = Main.Companion.getHkeServerUrl() + "mtrredirect.php?m=lrtgeneral&lang="+Main.lang;
    			// Sets the title and passes "PtLrtView" as the caller name, then loads the URL and
    			// swaps the web view in as main content. The other two buttons repeat this order
    			// with their own title and m value.
    			context.myWebView.updateView(context.getString(R.string.general_traffic_general) , "PtLrtView");
    			context.myWebView.updateWebView(url);
    			context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
        });
        
        //init fare btn
        ltrFareBtn = (Button)mainLayout.findViewById(R.id.e_et_mtr_lrt_fare_btn);
        Common.changeBtnBackground(ltrFareBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"),(int)(2.0f * Common.screenAdjust));
        ltrFareBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large)/ Main.fontSizeAdjust);
        ltrFareBtn.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View arg0) {
    			if(context.myWebView==null){
    				context.myWebView = new MyWebView(context);
    			}
    			String url;
				// Differs from the general button only in m=lrtfare and the fare title.
				url = Main.Companion.getHkeServerUrl() + "mtrredirect.php?m=lrtfare&lang="+Main.lang;
    			context.myWebView.updateView(context.getString(R.string.general_traffic_fare) , "PtLrtView");
    			context.myWebView.updateWebView(url);
    			context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
        });
        
        //init ltr bus btn
        ltrBusBtn = (Button)mainLayout.findViewById(R.id.e_et_mtr_lrt_bus_btn);
        Common.changeBtnBackground(ltrBusBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"),(int)(2.0f * Common.screenAdjust));
        ltrBusBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large)/ Main.fontSizeAdjust);
        ltrBusBtn.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View arg0) {
    			if(context.myWebView==null){
    				context.myWebView = new MyWebView(context);
    			}
    			String url;
				url = Main.Companion.getHkeServerUrl() + "mtrredirect.php?m=lrttbus&lang="+Main.lang;
    			context.myWebView.updateView(context.getString(R.string.route_info_mtr_bus) , "PtLrtView");
    			context.myWebView.updateWebView(url);
    			context.setMainContent(context.myWebView.getView(), "MyWebView");
			}
        });
    }

    public View getView(){
        // Null before the first updateView; after that, the layout from the latest call.
        return mainLayout;
    }
    
}// end of class PtLrtView
