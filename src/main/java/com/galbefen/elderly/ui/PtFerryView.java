/*
 * Builds the ferry screen. Three buttons each set up the shared PtRoutelistView with their own tag
 * and request route ids 31, 32 or 33 before showing it, and a list shows history and bookmarked
 * ferry routes. updateView creates the layout and adapter but leaves the list empty. updateHistory
 * fills it from route type 7 and must be called after updateView. Tapped rows are resolved through
 * context.routeInfoResults, which updateHistory sets.
 */
package com.galbefen.elderly.ui;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteInfo;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_PtRoutelistListAdapter;

public class PtFerryView {

	private static final String TAG = PtFerryView.class.getSimpleName();
	
	MainActivity context;
	LinearLayout mainLayout;
	LinearLayout downArrow;
	Button internalBtn;
	Button externalBtn;
	Button streetBtn;
	ListView mainListView;
	LinearLayout borderThick;
	public E_PtRoutelistListAdapter ptRoutelistListAdapter;

	public TextView headerTitle;
	
	public PtFerryView(MainActivity context){
		this.context = context;
	}
	
	/**
	 * Each call inflates a new view tree and a new, empty adapter, so updateHistory has to be
	 * called again afterwards.
	 */
	public void updateView(){
        Common.setLocale(context);
        mainLayout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.e_pt_ferry, null);

		this.downArrow = (LinearLayout)mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);

		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_pt_ferry_header);
        Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.route_type7), true);
		headerTitle = (TextView)headerContainer.findViewById(R.id.e_header_title_tv);

		internalBtn = (Button)mainLayout.findViewById(R.id.e_pt_ferry_internal_btn); 
		Common.setBtnSelected(internalBtn);
		internalBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		internalBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The route list view is created lazily and shared with the other buttons and
				// screens.
				if(context.ptRoutelistView == null){
					context.ptRoutelistView = new PtRoutelistView(context);
				}

                context.ptRoutelistView.updateView(context.getString(R.string.route_type7), "ferry_internal", false, false);

				context.setMainContent(context.ptRoutelistView.getView(), "PtRoutelistView");
				
				// The order matters: the view is configured and shown first, then routes are
				// requested for id 31.
				context.getRouteInfo(false, 31, -1, "");
			}
		});
		
		externalBtn = (Button)mainLayout.findViewById(R.id.e_pt_ferry_external_btn); 
		Common.setBtnSelected(externalBtn);
		externalBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		externalBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(context.ptRoutelistView == null){
					context.ptRoutelistView = new PtRoutelistView(context);
				}

                context.ptRoutelistView.updateView(context.getString(R.string.route_type7), "ferry_external", false, false);

				context.setMainContent(context.ptRoutelistView.getView(), "PtRoutelistView");
				
				// Same order as the first button, with tag "ferry_external" and route id 32.
				context.getRouteInfo(false, 32, -1, "");
			}
		});
		
		streetBtn = (Button)mainLayout.findViewById(R.id.e_pt_ferry_street_btn); 
		Common.setBtnSelected(streetBtn);
		streetBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		streetBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(context.ptRoutelistView == null){
					context.ptRoutelistView = new PtRoutelistView(context);
				}

                context.ptRoutelistView.updateView(context.getString(R.string.route_type7), "ferry_street", false, false);
				context.setMainContent(context.ptRoutelistView.getView(), "PtRoutelistView");				
				
				// Same order again, with tag "ferry_street" and route id 33.
				context.getRouteInfo(false, 33, -1, "");
			}
		});
		
		borderThick = (LinearLayout)mainLayout.findViewById(R.id.e_pt_ferry_border_thick);
		borderThick.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		
		mainListView=(ListView)mainLayout.findViewById(R.id.e_pt_ferry_listview);
		mainListView.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
		mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
		// The divider is 2 px times screenAdjust, truncated to int.
		mainListView.setDividerHeight((int)(2.0f* Common.screenAdjust));
        boolean showSpeech = true;
        // Speech is on unless Main.speechOn is exactly 0.
        if(Main.speechOn == 0){
            showSpeech = false;
        }
        ptRoutelistListAdapter = new E_PtRoutelistListAdapter(context, showSpeech, true);
        mainListView.setAdapter(ptRoutelistListAdapter);
		mainListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
				Log.e(TAG, "mainListView clicked " + mPosition);
				context.routeInfoResultsSelected = mPosition;
				// Looks up the row in context.routeInfoResults, which is the array updateHistory
				// gave to the adapter.
				context.setRouteOnClick(context.routeInfoResults[mPosition].getROUTE_SEQ(), mPosition, "PtFerryView", context.routeInfoResults);
			}
		});
		mainListView.setSelector(Common.getStateListDrawable(context, Common.getThemeColor(Main.currentTheme)[2], context.getResources().getColor(R.color.e_listitem_selected)));

		Common.checkScrollable(mainListView, downArrow);
	}
	
	/**
	 * Merges history and bookmarked routes for route type 7 and updates the adapter right away,
	 * not through a posted Handler task. It must therefore run on the UI thread after updateView.
	 */
	public void updateHistory(){
		RouteInfo[] tmpResultInfoResults1 = Main.db.getRouteInfoHistory(Main.etDatabase, new int[]{7});
		RouteInfo[] tmpResultInfoResults2 = Main.db.getIndividualBookmarkRouteInfo(Main.etDatabase, true, new int[]{7});
		this.context.routeInfoResults = Common.mergeRouteInfoArray(tmpResultInfoResults1, tmpResultInfoResults2);
		
		ptRoutelistListAdapter.updateData(context.routeInfoResults);

        ptRoutelistListAdapter.notifyDataSetChanged();
	}
	
	public View getView(){
		return mainLayout;
	}
}
