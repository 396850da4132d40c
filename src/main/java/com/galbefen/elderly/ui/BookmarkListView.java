/*
 * Builds the elderly-mode bookmark screen for one of three modes ("loc", "p2p" or "individual"),
 * fills its list from Main.db, and opens a dialog on each tap. The dialog's buttons copy the
 * bookmark's data into fields of MainActivity and switch the main content to the route search,
 * result or detail views. updateView must run first: it inflates the layout and creates the
 * adapter that getView and updateListView rely on. updateListView loads the array that the click
 * handlers later read by list position. showP2PRouteFromDB and showIndividualRouteFromDB set
 * activity state at once, then post the parsing or fetching work to run 100 ms later.
 */
package com.galbefen.elderly.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.Bookmark;
import com.galbefen.dao.BookmarkIndividualRoute;
import com.galbefen.dao.BookmarkRoute;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_BookmarkIndividualListAdapter;
import com.galbefen.listadapter.E_BookmarkLocListAdapter;
import com.galbefen.listadapter.E_BookmarkP2PListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One instance keeps the inflated layout, the current mode's adapter and its data array between
 * calls, so the later methods depend on what updateView left behind.
 */
public class BookmarkListView {
	private static final String TAG = BookmarkListView.class.getSimpleName();
	public LinearLayout mainLayout;
	MainActivity context;
	/**
	 * Any value other than the three handled modes leaves the list without an adapter, and
	 * updateListView then does nothing.
	 */
	public String bookmarkMode= ""; //loc, p2p, individual
	/**
	 * Only the value "BookmarkMainView" is tested, in the "loc" dialog, to decide whether the
	 * route search view is re-initialised before an endpoint is set.
	 */
	public String fromView = "";
	public LinearLayout downArrow;

	public TextView headerTitle;
	public TextView listTitle;
	public FrameLayout mainContainer;
	ListView mainListView;
	
	E_BookmarkIndividualListAdapter bookmarkIndividualListAdapter;
	E_BookmarkP2PListAdapter bookmarkP2PListAdapter;
	E_BookmarkLocListAdapter bookmarkLocListAdapter;
	/**
	 * These three arrays are indexed by list position. Only the one that matches bookmarkMode is
	 * reloaded; the others keep whatever they held before, or null.
	 */
	Bookmark [] locBookmarks;
	BookmarkRoute [] bookmarkRoutes;
	BookmarkIndividualRoute [] bookmarkIndividualRoutes;

	public BookmarkListView(MainActivity context) {
		this.context=context;
	
	}
	
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	public void updateView(String title, String bookmarkMode, String _fromView) {
		Common.setLocale(context);
		
		fromView = _fromView;
		this.bookmarkMode = bookmarkMode;
		// Inflated without a parent, so the layout is not attached anywhere until the caller
		// places getView() into a container.
		mainLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_bookmark_listview, null);

		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		// Hidden at first; Common.checkScrollable at the end of this method decides whether the
		// arrow is shown.
		downArrow.setVisibility(View.GONE);
		
		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_bookmark_listview_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.mymapview_bookmark_top), true);
		
		//Sub Title
		listTitle = (TextView) mainLayout.findViewById(R.id.e_bookmark_listview_subtitle_tv);
		listTitle.setText(title);
		listTitle.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[1]);
		// getDimension returns pixels; the value is cast to int, divided by Main.fontSizeAdjust,
		// and applied as SP. The other text sizes on this screen follow the same pattern.
		listTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_extra_large)/Main.fontSizeAdjust);
		
		//List View
		mainContainer = (FrameLayout) mainLayout.findViewById(R.id.e_bookmark_listview_main_content_container);
		mainListView=(ListView)mainLayout.findViewById(R.id.e_bookmark_listview_listview);
        mainListView.setBackgroundColor(Color.WHITE);
        mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
        mainListView.setDividerHeight((int)(2*Common.screenAdjust));
        // The selector is built from theme color index 2 and the fixed selected-item color; the
        // divider uses theme index 3 and is 2 × Common.screenAdjust pixels thick.
        mainListView.setSelector(Common.getStateListDrawable(context, Common.getThemeColor(Main.currentTheme)[2], context.getResources().getColor(R.color.e_listitem_selected)));
	
		// Each branch creates a new adapter and its own click behaviour, replacing any adapter
		// left from a previous call.
		if (bookmarkMode.equals("loc")){
			bookmarkLocListAdapter = new E_BookmarkLocListAdapter(context);
			mainListView.setAdapter(bookmarkLocListAdapter);
			//ListView OnClick
			mainListView.setOnItemClickListener(new OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, final int mPosition,long id) {
	    			Log.e(TAG, "mainListView clicked "+mPosition);
	
	    			Common.recordAction("E_BOOKMARK_LOC_SELECTED");
				
					// A new dialog is built for every tap, from the shared e_custom_dialog layout.
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LinearLayout dialogLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_custom_dialog, null);
			        dialog.setContentView(dialogLayout);
			        // Taps outside the dialog do not close it; the close button or one of the
			        // action buttons does.
			        dialog.setCanceledOnTouchOutside(false);
			        // The width is 90% of Main.screenWidth. For example, 1080 px gives
			        // (int)(972.0) = 972 px. The height wraps the content.
			        dialog.getWindow().setLayout((int) (Main.screenWidth*0.9f), LayoutParams.WRAP_CONTENT);
			        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			        
			        Common.changeBtnBackground(dialogLayout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int)(2*Common.screenAdjust));
					
					//Close Button
			        final ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.e_custom_dialog_close_btn);
					closeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					closeBtn.setImageDrawable(context.drawable_delete_white);
					
					TextView titleTv = (TextView) dialog.findViewById(R.id.e_custom_dialog_title_tv);
					titleTv.setText(context.getString(R.string.routesearch_set_loc));
					titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
					titleTv.setTextColor(Color.WHITE);
					
					Button oBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_1);
					Button dBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_2);
					oBtn.setVisibility(View.VISIBLE);
					dBtn.setVisibility(View.VISIBLE);					
					
					LinearLayout space1 = (LinearLayout) dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
					space1.setVisibility(View.VISIBLE);
					
					oBtn.setText(context.getString(R.string.mymapview_start));
					oBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
					Common.changeBtnBackground(oBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
					oBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// RouteSearchView is created lazily and shared through the activity,
							// so a form that is already filled keeps its state.
							if (context.routeSearchView == null){
								context.routeSearchView = new RouteSearchView(context);
							}
							
							// From any other source view, updateView is not called and the
							// existing search view is reused as it stands.
							if (fromView.equals("BookmarkMainView")){
								context.routeSearchView.updateView();
							}
							
							// Sets the origin from the bookmark's changed name. The coordinates
							// are passed as longitude first, then latitude.
							context.routeSearchView.setO(locBookmarks[mPosition].getChangedName(), locBookmarks[mPosition].getLon(), locBookmarks[mPosition].getLat());
							// Clearing the back stack before showing the search view leaves no
							// earlier screens to return to.
							context.formBackStack.clear();
							
							context.setMainContent(context.routeSearchView.getView(),"RouteSearchView");		
							// odMode is set to 1 after an origin is chosen; the destination button
							// below sets it to 0.
							context.odMode = 1;
							dialog.dismiss();
						}
					});
					
					dBtn.setText(context.getString(R.string.mymapview_end));
					dBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
					Common.changeBtnBackground(dBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
					dBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (context.routeSearchView == null){
								context.routeSearchView = new RouteSearchView(context);
							}
							
							if (fromView.equals("BookmarkMainView")){
								context.routeSearchView.updateView();
							}
							
							// Same flow as the origin button, but it fills the destination through
							// setD.
							context.routeSearchView.setD(locBookmarks[mPosition].getChangedName(), locBookmarks[mPosition].getLon(), locBookmarks[mPosition].getLat());
							context.formBackStack.clear();
							
							context.setMainContent(context.routeSearchView.getView(),"RouteSearchView");
							context.odMode = 0;
							dialog.dismiss();
						}
					});
	        		dialog.show();
	    		}
	    	});
			
		}else if (bookmarkMode.equals("p2p")){
			bookmarkP2PListAdapter = new E_BookmarkP2PListAdapter(context);
			mainListView.setAdapter(bookmarkP2PListAdapter);
			//ListView OnClick
			mainListView.setOnItemClickListener(new OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, final int mPosition,long id) {
	    			Log.e(TAG, "mainListView clicked "+mPosition);
	
	    			Common.recordAction("E_BOOKMARK_P2P_SELECTED");
	    			
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater =context.getLayoutInflater();
					LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.e_custom_dialog, null);
			        dialog.setContentView(dialogLayout);
			        dialog.setCanceledOnTouchOutside(false);
			        dialog.getWindow().setLayout( (int) (Main.screenWidth*0.9f), LayoutParams.WRAP_CONTENT);
			        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			        
			        Common.changeBtnBackground(dialogLayout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int)(2*Common.screenAdjust));
					
					//Close Button
					final ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.e_custom_dialog_close_btn);
					closeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					closeBtn.setImageDrawable(context.drawable_delete_white);
					
					// This is the default title. The block below replaces it only when the stored
					// route is old enough.
					String dialogTitle = context.getString(R.string.bookmark_p2p_reload);
					
					try{
						Calendar cal = Calendar.getInstance();
						// The pattern must match the format of the stored createDate. A parse
						// failure, or a null date, throws inside the try, so the default title
						// stays.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						cal.setTime(sdf.parse(bookmarkRoutes[mPosition].getCreateDate()));
						
						Calendar calNow = Calendar.getInstance();
						
						long bookmarkTimestamp = cal.getTimeInMillis();
						
						//14 day = 1209600000 ms
						if (calNow.getTimeInMillis() - bookmarkTimestamp > 1209600000L){ 
							dialogTitle = context.getString(R.string.bookmark_p2p_reload_14);
						}
					}catch (Exception e){}
					
					TextView titleTv = (TextView) dialog.findViewById(R.id.e_custom_dialog_title_tv);
					titleTv.setText(dialogTitle);
					titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
					titleTv.setTextColor(Color.WHITE);
					
					Button yesBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_1);
					Button noBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_2);
					yesBtn.setVisibility(View.VISIBLE);
					noBtn.setVisibility(View.VISIBLE);
					
					
					LinearLayout space1 = (LinearLayout) dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
					space1.setVisibility(View.VISIBLE);
					
					yesBtn.setText(context.getString(R.string.bookmark_p2p_load_stored));
					yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
					Common.changeBtnBackground(yesBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
					yesBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Loads the stored result without the CCTV view.
							showP2PRouteFromDB(mPosition, false);
							dialog.dismiss();
						}
					});
					
					noBtn.setText(context.getString(R.string.bookmark_p2p_search_again));
					noBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
					Common.changeBtnBackground(noBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
					// Copies the endpoints the same way showP2PRouteFromDB does, but then runs a
					// fresh search instead of loading the stored result.
					noBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							//set lon, lat, name
							context.oLon = bookmarkRoutes[mPosition].getOlon();
							context.oLat = bookmarkRoutes[mPosition].getOlat();
							context.dLon = bookmarkRoutes[mPosition].getDlon();
							context.dLat = bookmarkRoutes[mPosition].getDlat();
							context.oName = bookmarkRoutes[mPosition].getoName();
							context.dName = bookmarkRoutes[mPosition].getdName();
							
							// The "Old" and region fields are reset so values from an earlier
							// search don't carry over; -1 is the cleared value for the
							// coordinates.
							context.oNameOld = "";
					    	context.dNameOld = "";
					    	context.oRegion = "";
					    	context.dRegion = "";
					    	context.oLatOld=-1;
					    	context.oLonOld=-1;
					    	context.dLatOld=-1;
					    	context.dLonOld=-1;
					    	
					    	
					    	context.odMode = 0;
							context.formBackStack.clear();
							
							//init view
							if (context.routeSearchView == null){
								context.routeSearchView = new RouteSearchView(context);
							}
							// updateView runs before setMainContent and searchRoute, so the search
							// starts on a freshly initialised view that uses the endpoints set
							// just above.
							context.routeSearchView.updateView();
					    	context.setMainContent(context.routeSearchView.getView(),"RouteSearchView");		
							context.routeSearchView.searchRoute();
							
							dialog.dismiss();
						}
					});
	        		dialog.show();
	    		}
	    	});
			
		}else if (bookmarkMode.equals("individual")){
			bookmarkIndividualListAdapter = new E_BookmarkIndividualListAdapter(context);
			mainListView.setAdapter(bookmarkIndividualListAdapter);
			//ListView OnClick
			mainListView.setOnItemClickListener(new OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, final int mPosition,long id) {
	    			Log.e(TAG, "mainListView clicked "+mPosition);
	    			Common.recordAction("E_BOOKMARK_INDIVIDUAL_SELECTED");
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LinearLayout dialogLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_custom_dialog, null);
			        dialog.setContentView(dialogLayout);
			        dialog.setCanceledOnTouchOutside(false);
			        dialog.getWindow().setLayout((int) (Main.screenWidth*0.9f), LayoutParams.WRAP_CONTENT);
			        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			        
			        Common.changeBtnBackground(dialogLayout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int)(2*Common.screenAdjust));
					
					//Close Button
			        final ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.e_custom_dialog_close_btn);
					closeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					closeBtn.setImageDrawable(context.drawable_delete_white);
					
					TextView titleTv = (TextView) dialog.findViewById(R.id.e_custom_dialog_title_tv);
					// In this mode, Yes passes reload = true, which fetches the route again
					// through getDetailMulti. No parses the stored return string instead.
					titleTv.setText(context.getString(R.string.stored_route_reload));
					titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
					titleTv.setTextColor(Color.WHITE);
					
					Button yesBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_1);
					Button noBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_2);
					yesBtn.setVisibility(View.VISIBLE);
					noBtn.setVisibility(View.VISIBLE);					
					
					LinearLayout space1 = (LinearLayout) dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
					space1.setVisibility(View.VISIBLE);
					
					yesBtn.setText(context.getString(R.string.general_yes));
					yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
					Common.changeBtnBackground(yesBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
					yesBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							showIndividualRouteFromDB(mPosition, true, false);
							
							dialog.dismiss();
						}
					});
					
					noBtn.setText(context.getString(R.string.general_no));
					noBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
					Common.changeBtnBackground(noBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
					noBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							showIndividualRouteFromDB(mPosition, false, false);
							dialog.dismiss();
						}
					});
	        		dialog.show();
	    		}
	    	});
			
		}
				
		updateListView();
		Common.checkScrollable(mainListView, downArrow);
	}
	
	public View getView(){
		return mainLayout;
	}
	
	/**
	 * Restores a stored point-to-point search without going to the network. It copies the
	 * endpoints, rebuilds the back stack as RouteSearchView then RouteSearchResultView, and
	 * installs the stored result as the only search result. After 100 ms it parses the stored
	 * detail string into the route detail view. When showCctv is true, it also opens the CCTV list
	 * in place of the detail view.
	 */
	public void showP2PRouteFromDB(final int mPosition, final boolean showCctv){
		//set lon, lat, name
		context.oLon = bookmarkRoutes[mPosition].getOlon();
		context.oLat = bookmarkRoutes[mPosition].getOlat();
		context.dLon = bookmarkRoutes[mPosition].getDlon();
		context.dLat = bookmarkRoutes[mPosition].getDlat();
		context.oName = bookmarkRoutes[mPosition].getoName();
		context.dName = bookmarkRoutes[mPosition].getdName();
		
		context.oNameOld = "";
    	context.dNameOld = "";
    	context.oRegion = "";
    	context.dRegion = "";
    	context.oLatOld=-1;
    	context.oLonOld=-1;
    	context.dLatOld=-1;
    	context.dLonOld=-1;
    	
    	context.odMode = 0;
		// The stack is cleared here and then pushed in order, so Back from the detail view goes
		// through the result list and then the search form.
		context.formBackStack.clear();
		
		//init view
		if (context.routeSearchView == null){
			context.routeSearchView = new RouteSearchView(context);
		}
		// All three views are created if missing, because the steps below and the delayed task use
		// each of them.
		if (context.routeDetailView == null){
			context.routeDetailView = new RouteDetailView(context);
    	}
		if (context.routeSearchResultView == null){
			context.routeSearchResultView = new RouteSearchResultView(context);
    	}
		context.routeSearchView.updateView();
		
		context.formBackStack.push("RouteSearchView");
		
		// The stored result is wrapped in a one-element array and marked as index 0 in both
		// selection indices, so the result list and the detail view agree on which route is shown.
		context.routeSearchResultSelected = bookmarkRoutes[mPosition].getRouteSearchResults();
		context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), false);
		context.routeSearchResultView.routeSearchResults = new RouteSearchResult[1];
		context.routeSearchResultView.routeSearchResults[0] = context.routeSearchResultSelected;
		
		context.routeSearchResultView.updateView();
		//show routeSearchResultView first
		context.routeSearchResultView.sortMode = 0;
		context.formBackStack.push("RouteSearchResultView");
		
		context.routeSearchResultSelectedIndex = 0;
		context.lastRouteSearchResultSelectedIndex = 0;
		
		context.routeSearchResultView.filterRouteSearchResultList(0);
		
		// With a single result, the count text is "1" followed by the nearby_routes_found2 string.
		context.routeSearchResultView.numRoutes.setText(context.routeSearchResultView.routeSearchResults.length+context.getString(R.string.nearby_routes_found2));
    	context.routeSearchResultView.reloadRouteSearchResults();
    	
		// The Handler is bound to the looper of the calling thread. The parse runs 100 ms later,
		// after this method has returned; the progress dialog shown above stays up in the
		// meantime.
		Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
	        	context.mapMode = "routeSearch";
	        	// The stored routesInput gets "|*|0" appended before it is parsed together with
	        	// the stored return string.
	        	context.parseRouteSearchResultDetail(bookmarkRoutes[mPosition].getReturnStr(), bookmarkRoutes[mPosition].getRoutesInput()+"|*|0");
	        	context.routeDetailView.backView="BookmarkListView";
	        	context.routeDetailView.updateListMode(1);
	        	
	        	if (showCctv){
	        		Common.recordAction("E_P2P_CCTV");
	        		if (context.cctvListView == null){
	    				context.cctvListView = new CctvListView(context);
	    			}
	    			context.cctvListView.updateView();
	    			
	    			// The CCTV list becomes the main content but is registered under the
	    			// "RouteDetailView" tag, and showingCctv marks that state on the detail view.
	    			context.setMainContent(context.cctvListView.getView(), "RouteDetailView");
	            	context.routeDetailView.showingCctv = true;
	        	}
	        	
	        	// This records the same action name the list click recorded, once more, each time
	        	// this delayed task runs.
	        	Common.recordAction("E_BOOKMARK_P2P_SELECTED");
	         } 
		}, 100);
	}
	
	/**
	 * Shows a stored single-route bookmark. It builds a one-item RouteSearchResult from the
	 * bookmark's fields, filling every field the bookmark doesn't store with empty strings or
	 * zeros. Then, after 100 ms, it either fetches fresh detail (reload) or parses the stored
	 * return string. When showCctv is true, it also calls showCctv on routeDetailInfoView, which
	 * this method does not create.
	 */
	public void showIndividualRouteFromDB(final int mPosition, final boolean reload, final boolean showCctv){
		context.mapMode = "routeInfo";
		context.routeInfoFromView = "BookmarkListView";
		
		context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), false);
		
		// Integer.parseInt throws NumberFormatException if the stored route id is not numeric.
		// That happens after the progress dialog has already been shown.
		context.routeSearchResultSelected = new RouteSearchResult(Integer.parseInt(bookmarkIndividualRoutes[mPosition].getRouteId()), 1, "", "", 0, 0, 0.0, 0, 0, 0, "", false);
		context.routeSearchResultSelected.setRouteSearchResultItems(new RouteSearchResultItem [] {
				new RouteSearchResultItem (bookmarkIndividualRoutes[mPosition].getRouteId(), bookmarkIndividualRoutes[mPosition].getRouteSeq(), "", "", 
						bookmarkIndividualRoutes[mPosition].getRouteType(), "","", 
						bookmarkIndividualRoutes[mPosition].getCompanyName(), bookmarkIndividualRoutes[mPosition].getCompanyCode(), 
						bookmarkIndividualRoutes[mPosition].getHyperLink(), bookmarkIndividualRoutes[mPosition].getRouteName(), 
						bookmarkIndividualRoutes[mPosition].getStartLoc(), bookmarkIndividualRoutes[mPosition].getEndLoc(),  
						0.0, 0.0, 0.0, 0.0, 
						bookmarkIndividualRoutes[mPosition].isShowClock(), bookmarkIndividualRoutes[mPosition].isShowDollar(),
						"", "", "", "",
						bookmarkIndividualRoutes[mPosition].getIsCircular(), bookmarkIndividualRoutes[mPosition].getMaxRouteSeq())
		});
		
		Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
	        	 // A bookmark route sequence of "2" maps to "6"; every other value, including "1",
	        	 // maps to "5".
	        	 String tmpRouteSeq = "5";
	        	 if (bookmarkIndividualRoutes[mPosition].getRouteSeq().equals("2")){
	        		 tmpRouteSeq = "6";
	        	 }
	        	 // Both branches build the same descriptor. The fetch path ends it with "|*|" and
	        	 // passes 2 as a separate argument, while the parse path appends "2" to the string
	        	 // itself.
	        	 if (reload){
	        		 context.getDetailMulti(true, "0||"+bookmarkIndividualRoutes[mPosition].getRouteId()+"||"+tmpRouteSeq+"||1||0||"+
								bookmarkIndividualRoutes[mPosition].getRouteType()+"||"+bookmarkIndividualRoutes[mPosition].getRouteName()+"||"+
								bookmarkIndividualRoutes[mPosition].getCompanyCode()+"||"+bookmarkIndividualRoutes[mPosition].getCompanyName()+
								"|||||||||-||*|", 2, -1, -1, "", "");
	        	 }else{
	        		 context.parseRouteSearchResultDetail(bookmarkIndividualRoutes[mPosition].getReturnStr(), "0||"+bookmarkIndividualRoutes[mPosition].getRouteId()+"||"+tmpRouteSeq+"||1||0||"+
								bookmarkIndividualRoutes[mPosition].getRouteType()+"||"+bookmarkIndividualRoutes[mPosition].getRouteName()+"||"+
								bookmarkIndividualRoutes[mPosition].getCompanyCode()+"||"+bookmarkIndividualRoutes[mPosition].getCompanyName()+
								"|||||||||-||*|2");
	        	 }
	        	 if (showCctv){
	 				context.routeDetailInfoView.showCctv();
	 			}
	         } 
		}, 100);
	}
	
	/**
	 * Reloads the current mode's array from Main.db and hands it to that mode's adapter.
	 * updateView must have created the adapter first, or the adapter call fails. The change
	 * notifications are posted to run on a later pass of the looper rather than at once.
	 */
	public void updateListView() {
		if (bookmarkMode.equals("loc")){
			// All three queries take the same arguments: Main.etDatabase, true and 0.
			locBookmarks = Main.db.getBookmark(Main.etDatabase, true,0);
			bookmarkLocListAdapter.updateDate(locBookmarks);
		
			Handler handler = new Handler(); 
		    handler.post(new Runnable() { 
		         public void run() {
		        	 bookmarkLocListAdapter.notifyDataSetChanged();
					 // Both notifications are sent. notifyDataSetInvalidated follows
					 // notifyDataSetChanged, so the list treats the old data as invalid and
					 // rebinds completely.
					 bookmarkLocListAdapter.notifyDataSetInvalidated(); 
		         } 
			}); 
		}else if (bookmarkMode.equals("p2p")){
			bookmarkRoutes = Main.db.getRouteBookmark(Main.etDatabase, true,0);
			bookmarkP2PListAdapter.updateDate(bookmarkRoutes);
			
			Handler handler = new Handler(); 
		    handler.post(new Runnable() { 
		         public void run() {
		        	 bookmarkP2PListAdapter.notifyDataSetChanged();
	        	 	bookmarkP2PListAdapter.notifyDataSetInvalidated(); 
		         } 
			}); 
		}else if (bookmarkMode.equals("individual")){
			bookmarkIndividualRoutes = Main.db.getIndividualRouteBookmark(Main.etDatabase, true,0);
			bookmarkIndividualListAdapter.updateDate(bookmarkIndividualRoutes);
			
			Handler handler = new Handler(); 
		    handler.post(new Runnable() { 
		         public void run() {
		        	bookmarkIndividualListAdapter.notifyDataSetChanged();
	        	 	bookmarkIndividualListAdapter.notifyDataSetInvalidated(); 
		         } 
			}); 
		}
	}
}
