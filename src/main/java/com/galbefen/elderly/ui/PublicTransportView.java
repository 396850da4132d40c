/*
 * Builds the elderly-mode public transport menu screen. It inflates a layout and themes its
 * header, two top buttons and nine transport tiles. Each tile or button opens another screen, an
 * in-app web page, or the external browser. MainActivity holds the shared sub-views; they are
 * created on first click, reused afterwards, and swapped in through setMainContent. updateView
 * must run before getView or resizeLayout, because both use the views it looks up. Tile heights
 * depend on the scroll view's measured height, so the first build waits for a layout pass and
 * stores that height in displayHeight for later builds.
 */
package com.galbefen.elderly.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

/**
 * Screen controller for the transport menu; it owns no data beyond view references and the cached
 * height, and all navigation state lives on the MainActivity passed in.
 */
public class PublicTransportView {
	private static final String TAG = PublicTransportView.class.getSimpleName();
	/**
	 * Host activity, used for inflating, resources, starting activities and holding the lazily
	 * created sub-screens that the click handlers share.
	 */
	MainActivity context;
	Handler   handler;
	LinearLayout mainLayout;
	LinearLayout headerContainer;
	LinearLayout topButtonsContainer;
	  Button ptNewsBtn;
	  Button ptNoticeBtn;
	LinearLayout ptSelectionContainer;
	  TextView ptSelectionTv;
	ScrollView mainScrollView;
	LinearLayout border;
	LinearLayout downArrow;
	ListView mainListView;
	  FrameLayout busContainer;
	    ImageView busIv;
	    TextView busTv;
	    Button busBtn;
	  FrameLayout gmbContainer;
	    ImageView gmbIv;
	    TextView gmbTv;
	    Button gmbBtn;
	  FrameLayout mtrContainer;
	    ImageView mtrIv;
	    TextView mtrTv;
	    Button mtrBtn;
	  FrameLayout lrtContainer;
	    ImageView lrtIv;
	    TextView lrtTv;
	    Button lrtBtn;
	  FrameLayout ferryContainer;
	    ImageView ferryIv;
	    TextView ferryTv;
	    Button ferryBtn;
	  FrameLayout tramContainer;
	    ImageView tramIv;
	    TextView tramTv;
	    Button tramBtn;
	  FrameLayout ptramContainer;
	    ImageView ptramIv;
	    TextView ptramTv;
	    Button ptramBtn;
	  FrameLayout taxiContainer;
	    ImageView taxiIv;
	    TextView taxiTv;
	    Button taxiBtn;
	  FrameLayout vanContainer;
	    ImageView vanIv;
	    TextView vanTv;
	    Button vanBtn;
	/**
	 * Available height for the tiles in pixels. Zero means it has not been measured yet, so
	 * updateView defers sizing to a layout callback; any nonzero value lets later builds call
	 * resizeLayout at once.
	 */
	double displayHeight = 0;	
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this constructor must run
	 * on a thread that has one, such as the UI thread.
	 */
	public PublicTransportView(MainActivity c){
		context = c;
		handler = new Handler();
	}
	
	/**
	 * Rebuilds the whole screen from scratch on each call: a fresh layout is inflated and every
	 * view field is reassigned, so listeners and sizes from a previous call apply only to the
	 * discarded tree.
	 */
	public void updateView(){
		Common.setLocale(context);
		// Inflated with a null root, so the result is detached; it reaches the window only when a
		// caller hands getView() to setMainContent.
		mainLayout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.e_pt, null);
		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		// Hidden by default; checkScrollable_scrollView receives the arrow later, once content
		// heights are known.
		downArrow.setVisibility(View.GONE);
		headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_pt_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.pt_title), true);
		topButtonsContainer = (LinearLayout)mainLayout.findViewById(R.id.e_pt_top_buttons_cnotainer);
	      ptNewsBtn = (Button)mainLayout.findViewById(R.id.e_pt_news_btn);
	      // The large font dimension is read in pixels, truncated to int, divided by
	      // Main.fontSizeAdjust and then applied as sp units, so the same resource yields the
	      // elderly text size scaled by the app's adjustment.
	      ptNewsBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
	      Common.setBtnSelected(ptNewsBtn);
	      ptNewsBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				  // The web view screen is created only on first use and kept on the activity, so
				  // the news, notice and peak tram buttons all reuse one MyWebView instance.
				  if(context.myWebView==null){
					  context.myWebView = new MyWebView(context);
				  }
				  context.myWebView.updateView(context.getString(R.string.route_info_news), "PublicTransportView");
				  // The language parameter comes from Common.langIndexConvert applied to Main.lang
				  // rather than from the raw language string.
				  context.myWebView.updateWebView("http://api1.galbefen.td.gov.hk/API/others/News.aspx?lang="+Common.langIndexConvert(Main.lang));
		          context.setMainContent(context.myWebView.getView(), "MyWebView");
		          Common.recordAction("E_ROUTEINFO_NEWS");
				}
	    	});
	      ptNoticeBtn = (Button)mainLayout.findViewById(R.id.e_pt_notice_btn);
	      ptNoticeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
	      Common.setBtnSelected(ptNoticeBtn);
	      ptNoticeBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				  if(context.myWebView==null){
					  context.myWebView = new MyWebView(context);
				  }
				  // Default page, used whenever Main.lang is neither "EN" nor "SC"; the two
				  // branches below only swap in those language variants.
				  String url="http://www.td.gov.hk/tc/traffic_notices/index_t_type_3.html"; 
				  if(Main.lang.equals("EN")){
					  url="http://www.td.gov.hk/en/traffic_notices/index_t_type_3.html";
				  }else if(Main.lang.equals("SC")){
					  url="http://www.td.gov.hk/sc/traffic_notices/index_t_type_3.html";
				  }
				  context.myWebView.updateView(context.getString(R.string.route_info_traffic), "PublicTransportView");
				  context.myWebView.updateWebView(url);
		          context.setMainContent(context.myWebView.getView(), "MyWebView");
		          Common.recordAction("E_ROUTEINFO_NOTICE");
				}
	    	});
	      ptSelectionContainer = (LinearLayout)mainLayout.findViewById(R.id.e_pt_selecttion_container);
	      ptSelectionTv = (TextView)mainLayout.findViewById(R.id.e_pt_selection_tv);
	      ptSelectionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		
		border = (LinearLayout)mainLayout.findViewById(R.id.e_pt_border);
		// Theme colours come as an array indexed per use: index 3 for the border, index 2 for the
		// scroll background, and index 1 for the tile outlines below.
		border.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		
		mainScrollView = (ScrollView)mainLayout.findViewById(R.id.e_pt_main_scrollview);	
		mainScrollView.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);	
		// First scrollability check, run before tiles are resized; resizeLayout repeats it once
		// heights change.
		Common.checkScrollable_scrollView(mainScrollView, downArrow);
		
        busContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_bus_container);
        // The outline width scales with screen density factor: for example, screenAdjust 1.5 gives
        // (int)(2*1.5) = 3 pixels.
        Common.changeBtnBackground(busContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
          busIv = (ImageView)mainLayout.findViewById(R.id.e_pt_bus_iv);
          // The tile icon is picked by the route type code string passed here; each tile passes
          // its own code.
          Common.setRouteBgDrawable_e(context,"1", busIv , 0, "");
          busTv = (TextView)mainLayout.findViewById(R.id.e_pt_bus_tv);
          busTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
          busBtn = (Button)mainLayout.findViewById(R.id.e_pt_bus_btn);
          busBtn.setOnClickListener(new View.OnClickListener(){
  			@Override
  			public void onClick(View v) {
			  if(context.ptBusView==null){
				  context.ptBusView = new PtBusView(context);
			  }
			  // Bus and green minibus share one PtBusView instance; the "bus" or "gmb" argument
			  // decides which content updateView rebuilds it with.
			  context.ptBusView.updateView(context.getString(R.string.pt_title), "bus", true, true);
	          context.setMainContent(context.ptBusView.getView(), "PtBusView");
	          Common.recordAction("E_ROUTEINFO_BUS");
  			}
          });
          
  	    gmbContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_gmb_container);
  	    Common.changeBtnBackground(gmbContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
  	      gmbIv = (ImageView)mainLayout.findViewById(R.id.e_pt_gmb_iv);
	      Common.setRouteBgDrawable_e(context,"2", gmbIv , 0, "");
  	      gmbTv = (TextView)mainLayout.findViewById(R.id.e_pt_gmb_tv);
  	      gmbTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
  	      gmbBtn = (Button)mainLayout.findViewById(R.id.e_pt_gmb_btn);
  	      gmbBtn.setOnClickListener(new View.OnClickListener(){
	  			@Override
	  			public void onClick(View v) {
				  if(context.ptBusView==null){
					  context.ptBusView = new PtBusView(context);
				  }
				  context.ptBusView.updateView(context.getString(R.string.pt_title), "gmb", true, true);
		          context.setMainContent(context.ptBusView.getView(), "PtBusView");
		          Common.recordAction("E_ROUTEINFO_GMB");
	  			}
  	      });
  	    mtrContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_mtr_container);
	    Common.changeBtnBackground(mtrContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
  	      mtrIv = (ImageView)mainLayout.findViewById(R.id.e_pt_mtr_iv);
	      Common.setRouteBgDrawable_e(context,"3", mtrIv , 0, "");
  	      mtrTv = (TextView)mainLayout.findViewById(R.id.e_pt_mtr_tv);
  	      mtrTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
  	      mtrBtn = (Button)mainLayout.findViewById(R.id.e_pt_mtr_btn);
  	      mtrBtn.setOnClickListener(new View.OnClickListener(){
		  		@Override
		  		public void onClick(View v) {
				  if(context.ptMtrView==null){
					  context.ptMtrView = new PtMtrView(context);
				  }
				  context.ptMtrView.updateView();
		          context.setMainContent(context.ptMtrView.getView(), "PtMtrView");
		          Common.recordAction("E_ROUTEINFO_MTR");
		  		}
  	      });
  	    lrtContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_lrt_container);
	    Common.changeBtnBackground(lrtContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
  	      lrtIv = (ImageView)mainLayout.findViewById(R.id.e_pt_lrt_iv);
	      Common.setRouteBgDrawable_e(context,"6", lrtIv , 0, "");
  	      lrtTv = (TextView)mainLayout.findViewById(R.id.e_pt_lrt_tv);
  	      lrtTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	      lrtBtn = (Button)mainLayout.findViewById(R.id.e_pt_lrt_btn);
	      lrtBtn.setOnClickListener(new View.OnClickListener(){
		  		@Override
		  		public void onClick(View v) {
				  if(context.ptLrtView==null){
					  context.ptLrtView = new PtLrtView(context);
				  }
				  context.ptLrtView.updateView();
		          context.setMainContent(context.ptLrtView.getView(), "PtLrtView");
		          Common.recordAction("E_ROUTEINFO_LRT");
		  		}
	      });
  	    ferryContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_ferry_container);
	    Common.changeBtnBackground(ferryContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
  	      ferryIv = (ImageView)mainLayout.findViewById(R.id.e_pt_ferry_iv);
	      Common.setRouteBgDrawable_e(context,"7", ferryIv , 0, "");
  	      ferryTv = (TextView)mainLayout.findViewById(R.id.e_pt_ferry_tv);
  	      ferryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	      ferryBtn = (Button)mainLayout.findViewById(R.id.e_pt_ferry_btn);
	      ferryBtn.setOnClickListener(new View.OnClickListener(){
		  		@Override
		  		public void onClick(View v) {
				  if(context.ptFerryView==null){
					  context.ptFerryView = new PtFerryView(context);
				  }
				  context.ptFerryView.updateView();
				  // Ferry is the only tile that also calls updateHistory, after updateView and
				  // before the view is shown.
				  context.ptFerryView.updateHistory();
		          context.setMainContent(context.ptFerryView.getView(), "PtFerryView");
		          Common.recordAction("E_ROUTEINFO_FERRY");
		  		}
	      });
  	    tramContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_tram_container);
	    Common.changeBtnBackground(tramContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
  	      tramIv = (ImageView)mainLayout.findViewById(R.id.e_pt_tram_iv);
	      Common.setRouteBgDrawable_e(context,"4", tramIv , 0, "");
  	      tramTv = (TextView)mainLayout.findViewById(R.id.e_pt_tram_tv);
  	      tramTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	      tramBtn = (Button)mainLayout.findViewById(R.id.e_pt_tram_btn);
	      tramBtn.setOnClickListener(new View.OnClickListener(){
		  		@Override
		  		public void onClick(View v) {
		  			String url = "http://www.hktramways.com/tc/";
		  			if (Main.lang.equals("EN")) {
		  				url =  "http://www.hktramways.com/en/";
		  			} else if (Main.lang.equals("SC")) {
		  				url = "http://www.hktramways.com/sc/";
		  			}
		   	        // Tram leaves the app via an ACTION_VIEW intent instead of the in-app web
		   	        // view; if no installed app can handle the URI, startActivity throws
		   	        // ActivityNotFoundException.
		   	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		   	        context.startActivity(browserIntent);
		       	    Common.recordAction("E_ROUTEINFO_TRAM");
		  		}
	      });
  	    ptramContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_ptram_container);
	    Common.changeBtnBackground(ptramContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
  	      ptramIv = (ImageView)mainLayout.findViewById(R.id.e_pt_ptram_iv);
	      Common.setRouteBgDrawable_e(context,"5", ptramIv , 0, "");
  	      ptramTv = (TextView)mainLayout.findViewById(R.id.e_pt_ptram_tv);
  	      ptramTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	      ptramBtn = (Button)mainLayout.findViewById(R.id.e_pt_ptram_btn);
	      ptramBtn.setOnClickListener(new View.OnClickListener(){
		  		@Override
		  		public void onClick(View v) {
				  if(context.myWebView==null){
					  context.myWebView = new MyWebView(context);
				  }
				  String url = "http://www.thepeak.com.hk/tc/home.asp" ; 
				  if (Main.lang.equals("EN")) {
					  url = "http://www.thepeak.com.hk/en/home.asp";
				  } else if (Main.lang.equals("SC")) {
					  url = "http://www.thepeak.com.hk/sc/home.asp";
				  }
				  // Same shared MyWebView as the news and notice buttons; updateView retitles it
				  // before the page is loaded, so the order of these two calls matters.
				  context.myWebView.updateView(context.getString(R.string.route_type5), "PublicTransportView");
				  context.myWebView.updateWebView(url);
		          context.setMainContent(context.myWebView.getView(), "MyWebView"); 
		          Common.recordAction("E_ROUTEINFO_PTRAM");
		        }
	    	});
  	    taxiContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_taxi_container);
	    Common.changeBtnBackground(taxiContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
	      taxiIv = (ImageView)mainLayout.findViewById(R.id.e_pt_taxi_iv);
	      Common.setRouteBgDrawable_e(context,"90", taxiIv , 0, "");
	      taxiTv = (TextView)mainLayout.findViewById(R.id.e_pt_taxi_tv);
	      taxiTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	      taxiBtn = (Button)mainLayout.findViewById(R.id.e_pt_taxi_btn);
	      taxiBtn.setOnClickListener(new View.OnClickListener(){
		  		@Override
		  		public void onClick(View v) {
				  if(context.ptTaxiView==null){
					  context.ptTaxiView = new PtTaxiView(context);
				  }
				  context.ptTaxiView.updateView();
		          context.setMainContent(context.ptTaxiView.getView(), "PtTaxiView");
		          Common.recordAction("E_ROUTEINFO_TAXI");
		  		}
	      });
  	    vanContainer = (FrameLayout)mainLayout.findViewById(R.id.e_pt_van_container);
	    Common.changeBtnBackground(vanContainer, Color.WHITE, Common.getThemeColor(Main.currentTheme)[1],(int)(2*Common.screenAdjust));
	      vanIv = (ImageView)mainLayout.findViewById(R.id.e_pt_van_iv);
	      Common.setRouteBgDrawable_e(context,"91", vanIv , 0, "");
	      vanTv = (TextView)mainLayout.findViewById(R.id.e_pt_van_tv);
	      vanTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	      vanBtn = (Button)mainLayout.findViewById(R.id.e_pt_van_btn);
	      vanBtn.setOnClickListener(new View.OnClickListener(){
		  		@Override
		  		public void onClick(View v) {
				  // The van tile opens the screen stored in ptRmbView and logs its action under
				  // the RMB name.
				  if(context.ptRmbView==null){
					  context.ptRmbView = new PtRmbView(context);
				  }
				  context.ptRmbView.updateView();
		          context.setMainContent(context.ptRmbView.getView(), "PtRmbView");
		          Common.recordAction("E_ROUTEINFO_RMB");
		  		}
	      });
      // The scroll view height is only known after the first layout pass
      if(displayHeight == 0){ 
				// The listener hangs on the header's tree observer, which fires for layout of the
				// whole view tree, so it sees the scroll view's final height.
				headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				    @Override
				    public void onGlobalLayout() {
						// Tile space is the scroll view height minus the selection label: for
						// example, 900 - 60 gives 840 pixels.
						displayHeight = mainScrollView.getHeight() - ptSelectionTv.getHeight();
						resizeLayout();
		    			// The observer is fetched again because one obtained earlier may no longer
		    			// be alive. Removal makes this run once; otherwise the requestLayout calls
		    			// in resizeLayout would retrigger it on every pass.
		    			ViewTreeObserver obs = headerContainer.getViewTreeObserver();
	    			     obs.removeGlobalOnLayoutListener(this);
				    }
				});
      }else{
    	  	resizeLayout();
      }
			// Each rebuild of this menu clears the temporary route results held in
			// Main.etDatabase.
			Main.db.clearRouteResultTemp(Main.etDatabase);

	}
	
	/**
	 * Gives all nine tiles the same height, derived from displayHeight and clamped to a
	 * density-scaled range; it needs updateView to have looked up the containers first.
	 */
	public void resizeLayout(){
		int minCellSpace = (int)(20*Common.screenAdjust);
		   if(minCellSpace < (int)(5*Common.screenAdjust)){
			   minCellSpace = (int)(5*Common.screenAdjust);
		   }
		   // With screenAdjust 1.0 and displayHeight 840: (840 - 20) / 4 = 205, which the clamp
		   // below lowers to 120. A displayHeight of 100 gives 20, raised to 40.
		   int btnHeight = (int)((displayHeight-minCellSpace)/4.0);
		   
		   int minHeight = (int)(40*Common.screenAdjust);	   
		   int maxHeight = (int)(120f*Common.screenAdjust);
		   if(btnHeight < minHeight){
			   btnHeight = minHeight;
		   }else if(btnHeight > maxHeight){
			   btnHeight = maxHeight;
		   }
			// The cast assumes each container's parent is a LinearLayout. Changing params.height
			// alone does not relayout, hence requestLayout after each tile.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)busContainer.getLayoutParams();
			params.height = btnHeight;
			busContainer.requestLayout();	
			params = (LinearLayout.LayoutParams)gmbContainer.getLayoutParams();
			params.height = btnHeight;
			gmbContainer.requestLayout();			
			params = (LinearLayout.LayoutParams)mtrContainer.getLayoutParams();
			params.height = btnHeight;
			mtrContainer.requestLayout();			
			params = (LinearLayout.LayoutParams)lrtContainer.getLayoutParams();
			params.height = btnHeight;
			lrtContainer.requestLayout();			
			params = (LinearLayout.LayoutParams)ferryContainer.getLayoutParams();
			params.height = btnHeight;
			ferryContainer.requestLayout();			
			params = (LinearLayout.LayoutParams)tramContainer.getLayoutParams();
			params.height = btnHeight;
			tramContainer.requestLayout();			
			params = (LinearLayout.LayoutParams)ptramContainer.getLayoutParams();
			params.height = btnHeight;
			ptramContainer.requestLayout();			
			params = (LinearLayout.LayoutParams)taxiContainer.getLayoutParams();
			params.height = btnHeight;
			taxiContainer.requestLayout();			
			params = (LinearLayout.LayoutParams)vanContainer.getLayoutParams();
			params.height = btnHeight;
			vanContainer.requestLayout();
			// Rerun after resizing so the down arrow reflects the new total content height.
			Common.checkScrollable_scrollView(mainScrollView, downArrow);
  	    }
	/**
	 * Returns the root inflated by the last updateView call, or null if updateView has never run.
	 */
	public View getView(){
		return mainLayout;
	}

}
