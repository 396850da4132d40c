/*
 * Builds and drives the route search results screen: updateView inflates the layout, styles it
 * from the current theme and wires the settings, sort, pull-to-refresh and list-item handlers. The
 * full result set in routeSearchResults is sorted in place by the chosen sortMode, then
 * reloadRouteSearchResults copies it into routeSearchResultsShown, filtered by
 * Main.routeResultFilter, and hands that array to the list adapter. The count and filter label,
 * the empty-result message and the scroll hint are refreshed on each reload. Tapping a row stores
 * the picked result on the activity and asks it for multi-leg details using a delimited string
 * built from that result's legs.
 */
package com.galbefen.elderly.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.NonScrollListView;
import com.galbefen.R;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_RoutesearchResultListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds a reference to the hosting MainActivity and reads and writes several of its fields
 * (settingView, routeDetailView, routeSearchResultSelected, mapMode), so it only works alongside
 * that activity.
 */
public class RouteSearchResultView {
	private static final String TAG = RouteSearchResultView.class.getSimpleName();	

	// data
	public RouteSearchResult[] routeSearchResults = null;
	public boolean routeSearchResultsShowMore = false;

	/**
	 * Rebuilt from routeSearchResults on every reload, and its indices are the list adapter's
	 * positions, which the item click handler relies on.
	 */
	public RouteSearchResult[] routeSearchResultsShown; // shown result after filtered

	// layout
	LinearLayout mainLayout;
	MainActivity context;
	LinearLayout downArrow;
	ScrollView mainScrollView;
	 public SwipeRefreshLayout swipeContainer; 
	
	// routeResultSort
	Button sortFeeBtn, sortTransferBtn, sortTimeBtn;
	/**
	 * Set by the three sort buttons; the transfer button selects mode 0, and any other value
	 * leaves the order unchanged while still highlighting no button.
	 */
	public int sortMode; // 0:default, 1:price, 2:time
	
	TextView numRoutes;
	TextView searchFilterTv;
	
	// listView
	NonScrollListView mainListView;

	public E_RoutesearchResultListAdapter routesearchResultListAdapter;

	LinearLayout footerContainer;
	LinearLayout border;
	TextView noResultTv;

	
	public RouteSearchResultView(MainActivity context) {
		this.context = context;
	}
	
	/**
	 * routeSearchResults must be assigned before this is called, since the end of the method
	 * clones it; each call inflates a fresh layout, so getView returns a new view afterwards.
	 */
	public void updateView(){
		Common.setLocale(context);
		
		mainLayout = (LinearLayout) context.getLayoutInflater().inflate(
				R.layout.e_routesearch_result, null);			
		
		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);
				
		mainScrollView = (ScrollView) mainLayout.findViewById(R.id.e_routesearch_result_scrollview);		

		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_routesearch_result_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.route_search_title_routeSearch), true);
		
		LinearLayout settingContainer = (LinearLayout) headerContainer.findViewById(R.id.e_header_right_container);
		settingContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[1]);
		
		ImageButton settingViewBtn  = (ImageButton) headerContainer.findViewById(R.id.e_header_right_imagebutton);
		settingViewBtn.setVisibility(View.VISIBLE);
		settingViewBtn.setImageResource(R.drawable.setting);
		settingViewBtn.setPadding((int)(10 * Common.screenAdjust),(int)(10 * Common.screenAdjust),(int)(10 * Common.screenAdjust),(int)(10 * Common.screenAdjust));
		// Creates the settings view on first use and reuses it afterwards, telling it which screen
		// it was opened from.
		settingViewBtn.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v) {				            	
	        	if(context.settingView == null){
	        		context.settingView = new SettingView(context);
	        	}
	        	context.settingView.updateView("RouteSearchResultView");
	        	
				// Copies each current setting into its Tmp counterpart before the settings screen
				// is shown, so that screen starts from the values now in force.
				Main.fareModeTmp = Main.fareMode;
				Main.routeResultServiceModeTmp = Main.routeResultServiceMode;
				Main.routeResultWalkingDistTmp = Main.routeResultWalkingDist;
				Main.routeResultFilterTmp = Main.routeResultFilter;
				Main.langTmp = Main.lang;  
				
	        	context.setMainContent(context.settingView.getView(), "SettingView");	        	
	        }  
		});
		
		// sort
		sortTransferBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_result_sort_transfer_btn);
		// The dimension is read in pixels, truncated to int and scaled by Main.fontSizeAdjust,
		// then applied as SP; the same formula is used for every text view on this screen.
		sortTransferBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		
		sortTransferBtn.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v) {	
				// Each sort button only changes sortMode and reruns the full sort, filter and
				// redraw.
				sortMode = 0;	
				
				reloadRouteSearchResults();
	        }  
		});
		sortFeeBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_result_sort_fee_btn);
		sortFeeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		
		sortFeeBtn.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v) {	
				sortMode = 1;	
				
				reloadRouteSearchResults();
	        }  
		});
		sortTimeBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_result_sort_time_btn);
		sortTimeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);

		sortTimeBtn.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v) {	
				sortMode = 2;	
				
				reloadRouteSearchResults();
	        }  
		});

		border= (LinearLayout) mainLayout.findViewById(R.id.e_routesearch_result_border);
		border.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		footerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_routesearch_result_footer_container);
		footerContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[0]);
		
		noResultTv = (TextView) mainLayout.findViewById(R.id.e_no_result_tv);
		noResultTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		
        // listview
        swipeContainer = (SwipeRefreshLayout) mainLayout.findViewById(R.id.e_routesearch_result_swipeContainer);
        // Pull-to-refresh delegates to the activity, which is responsible for reloading arrival
        // times and ending the refresh indicator.
        swipeContainer.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				context.refreshRouteSearchResultETA();		
			}
        });        
        
		mainListView = (NonScrollListView) mainLayout.findViewById(R.id.e_routesearch_result_listview);		
		mainListView.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
		mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
		mainListView.setDividerHeight((int)(Common.screenAdjust * 2));	
		mainListView.setSelector(Common.getStateListDrawable(context, Common.getThemeColor(Main.currentTheme)[2], context.getResources().getColor(R.color.e_listitem_selected)));
		
		routesearchResultListAdapter = new E_RoutesearchResultListAdapter(context);					
		mainListView.setAdapter(routesearchResultListAdapter);
		
		// The position is used directly as an index into routeSearchResultsShown, which holds
		// because that same array was last passed to the adapter.
		mainListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int mPosition, long id) {
				Log.e(TAG, "mainListView clicked " + mPosition);

				if(context.routeDetailView == null){
					context.routeDetailView = new RouteDetailView(context);
				}
				context.routeSearchResultSelected = routeSearchResultsShown[mPosition];
								
				getDetailMulti();
			}			        			
		});	
		
		numRoutes = (TextView) mainLayout.findViewById(R.id.e_routesearch_result_num_tv);
		numRoutes.setTextColor(Color.WHITE);
		numRoutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		
		searchFilterTv = (TextView) mainLayout.findViewById(R.id.e_routesearch_result_filter_tv);
		searchFilterTv.setTextColor(Color.WHITE);
		searchFilterTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);

		// Seeds the shown array before the first reload so it is not null when
		// reloadRouteSearchResults checks it.
		routeSearchResultsShown = routeSearchResults.clone();
		reloadRouteSearchResults();
		updateRouteCountText();
	}		
	
	/**
	 * Sorts the full set first and then filters it, so the shown list keeps the sort order; it
	 * also resets the list to the top and refreshes the count label.
	 */
	public void reloadRouteSearchResults(){
		if(routeSearchResultsShown!=null){
			sortRouteSearchResultList();
			filterRouteSearchResultList(Main.routeResultFilter);
		}
		
		// An empty result swaps the list for a message; with filter 1 or 2 the message names
		// railway or bus, padded with spaces only for English, otherwise a generic no-result text
		// is used.
		if(routeSearchResultsShown.length>0){
			mainListView.setVisibility(View.VISIBLE);
			noResultTv.setVisibility(View.GONE);
		}else{
			mainListView.setVisibility(View.GONE);
			noResultTv.setVisibility(View.VISIBLE);
			
			String ptMode = "";
			
			if (Main.routeResultFilter == 1) {
				if(Main.lang.equals("EN")){
					ptMode = " " + context.getString(R.string.transport_mode_railway) + " ";
				}else{
					ptMode = context.getString(R.string.transport_mode_railway);		  						
				}		 					
			} else if(Main.routeResultFilter == 2){
				if(Main.lang.equals("EN")){
					ptMode = " " + context.getString(R.string.transport_mode_bus) + " ";
				}else{
					ptMode = context.getString(R.string.transport_mode_bus);		  						
				}		 					
			}
			
			// ptMode stays empty when the filter is neither 1 nor 2, which selects the generic
			// message.
			if(!ptMode.equals("")){
				noResultTv.setText(context.getString(R.string.routesearchresult_pt_mode_no_result_1) + ptMode + context.getString(R.string.routesearchresult_pt_mode_no_result_2));
			}else{
				noResultTv.setText(context.getString(R.string.general_search_filter_no_result));
			}
		}
		
		updateRouteCountText();
        routesearchResultListAdapter.updateData(routeSearchResultsShown);	
        
		routesearchResultListAdapter.notifyDataSetChanged();
		// Selection is deferred by 100 ms so it runs after the list has laid out the new data; an
		// immediate call could be applied to the old rows.
		mainListView.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	mainListView.setSelection(0);
		    }
		}, 100L);
        
        // Re-evaluates whether the content scrolls so the down arrow hint matches the new list
        // length.
        Common.checkScrollable_scrollView(mainScrollView, downArrow);
	}
	
	/**
	 * Resets all three buttons to the unselected look, then highlights the one matching sortMode
	 * and sorts routeSearchResults in place; routeSearchResultsShown is not touched here.
	 */
	public void sortRouteSearchResultList(){		
		sortTransferBtn.setTextColor(Common.getThemeColor(Main.currentTheme)[1]);
		Common.changeBtnBackground(sortTransferBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[4], (int)(Common.screenAdjust*2));
		
		sortFeeBtn.setTextColor(Common.getThemeColor(Main.currentTheme)[1]);
		Common.changeBtnBackground(sortFeeBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[4], (int)(Common.screenAdjust*2));
		
		sortTimeBtn.setTextColor(Common.getThemeColor(Main.currentTheme)[1]);
		Common.changeBtnBackground(sortTimeBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[4], (int)(Common.screenAdjust*2));
	
		switch (sortMode) {
		case 0:
			sortTransferBtn.setTextColor(Color.WHITE);
			Common.changeBtnBackground(sortTransferBtn, Common.getThemeColor(Main.currentTheme)[1], Common.getThemeColor(Main.currentTheme)[4], (int)(Common.screenAdjust*2));
			
			// Arrays.sort on objects is stable, so results with equal sort keys keep their
			// previous relative order.
			Arrays.sort(routeSearchResults, new CustomComparator_sortRouteSearchResult_default());
			
			//separate those with and without clock icons
			if(routeSearchResults.length > 0){
				// After the default sort, each run of consecutive results with the same leg count
				// is reordered so those without a clock come first; for leg counts 1,1,2,2 the
				// runs are indexes 0 to 1 and 2 to 3, each partitioned separately.
				int eachLegStartIndex = 0;
				int currentLeg = routeSearchResults[0].getLegCount();
				for(int i=0; i<routeSearchResults.length; i++){
					// A run ends where the leg count changes, with an exclusive end index. It also
					// ends at the last element, where the end is bumped by one so that element is
					// included when it shares the run's leg count.
					if(routeSearchResults[i].getLegCount() != currentLeg || i == routeSearchResults.length-1){
						int eachLegEndIndex = i;
						
						if(i == routeSearchResults.length-1 && routeSearchResults[i].getLegCount() == currentLeg){
							eachLegEndIndex++;
						}
						
						// Both groups are filled in array order, so the default sort order is kept
						// inside each group.
						ArrayList<RouteSearchResult> listWithClock = new ArrayList<RouteSearchResult>();
						ArrayList<RouteSearchResult> listWithoutClock = new ArrayList<RouteSearchResult>();
						
						for(int j=eachLegStartIndex; j<eachLegEndIndex; j++){
							if(routeSearchResults[j].isHasClock()){
								listWithClock.add(routeSearchResults[j]);
							}else{
								listWithoutClock.add(routeSearchResults[j]);
							}
						}
						
						// Writes the two groups back over the same index range, non-clock first,
						// so the array length and the other runs are unchanged.
						int tmpCounter = eachLegStartIndex;
						for(int j=0; j<listWithoutClock.size(); j++){
							routeSearchResults[tmpCounter] = listWithoutClock.get(j);
							tmpCounter++;
						}

						for(int j=0; j<listWithClock.size(); j++){
							routeSearchResults[tmpCounter] = listWithClock.get(j);
							tmpCounter++;
						}
						
						// The next run starts at the element whose leg count broke the previous
						// run; if that element is the last one it forms a run of one, which needs
						// no reordering.
						eachLegStartIndex = i;
						currentLeg = routeSearchResults[i].getLegCount();
					}
				}
			}
			
			break;

		case 1:
			sortFeeBtn.setTextColor(Color.WHITE);
			Common.changeBtnBackground(sortFeeBtn, Common.getThemeColor(Main.currentTheme)[1], Common.getThemeColor(Main.currentTheme)[4], (int)(Common.screenAdjust*2));
			
			Arrays.sort(routeSearchResults, new CustomComparator_sortRouteSearchResult_price());
			
			break;

		case 2:
			sortTimeBtn.setTextColor(Color.WHITE);
			Common.changeBtnBackground(sortTimeBtn, Common.getThemeColor(Main.currentTheme)[1], Common.getThemeColor(Main.currentTheme)[4], (int)(Common.screenAdjust*2));
			
			Arrays.sort(routeSearchResults, new CustomComparator_sortRouteSearchResult_time());
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Mode 0 shows everything; any other mode keeps only results whose MIX_MODE string equals the
	 * mode as decimal text, so mode 2 keeps entries with "2".
	 */
	public void filterRouteSearchResultList(int mode){
		if(mode == 0){
			routeSearchResultsShown = routeSearchResults.clone();
		}else{
			RouteSearchResult[] routeSearchResultsClone = routeSearchResults.clone();
			
			for(int i=0; i<routeSearchResults.length; i++){
				// Each removal builds a new array from the current clone, so the result shrinks
				// one id at a time while iteration runs over the unchanged full set.
				if(!routeSearchResults[i].getMIX_MODE().equals(String.valueOf(mode))){
					routeSearchResultsClone = removeRouteSearchResultElements(routeSearchResultsClone, routeSearchResults[i]);
				}
			}
			
			routeSearchResultsShown = routeSearchResultsClone;
		}
	}	

	/**
	 * Narrows the currently shown results, not the full set, to those with at most one result
	 * item.
	 */
	public void filterRouteSearchResultListOneLeg(){
		RouteSearchResult[] routeSearchResultsClone = routeSearchResultsShown.clone();
		
		for(int i=0; i<routeSearchResultsShown.length; i++){
			if(routeSearchResultsShown[i].getRouteSearchResultItems().length > 1){
				routeSearchResultsClone = removeRouteSearchResultElements(routeSearchResultsClone, routeSearchResultsShown[i]);
			}
		}
		
		routeSearchResultsShown = routeSearchResultsClone;
	}
	
	/**
	 * Drops any shown result where at least one of its items reports a clock, checking every item
	 * rather than the result-level clock flag used by the default sort.
	 */
	public void filterRouteSearchResultListRegularOnly(){
		RouteSearchResult[] routeSearchResultsClone = routeSearchResultsShown.clone();
		
		for(int i=0; i<routeSearchResultsShown.length; i++){
			boolean hasClock = false;
			
			for (int j = 0; j < routeSearchResultsShown[i].getRouteSearchResultItems().length; j++) {
				if (routeSearchResultsShown[i].getRouteSearchResultItems()[j].isShowClock()) {
					hasClock = true;
				}
			}	
			
			if(hasClock){
				routeSearchResultsClone = removeRouteSearchResultElements(routeSearchResultsClone, routeSearchResultsShown[i]);
			}
		}
		
		routeSearchResultsShown = routeSearchResultsClone;
	}
	
	/**
	 * Returns a new array of every element whose id differs from deleteMe's, so all entries
	 * sharing that id are dropped and the input array is left as it was.
	 */
	public static RouteSearchResult[] removeRouteSearchResultElements(RouteSearchResult[] input, RouteSearchResult deleteMe) {
	    List<RouteSearchResult> result = new LinkedList<RouteSearchResult>();

	    for(RouteSearchResult item : input)
	        if(deleteMe.getId()!=item.getId())
	            result.add(item);
	    return result.toArray(new RouteSearchResult[result.size()]);
	}
	
	/**
	 * Orders ascending by the default sort key, returning 1, -1 or 0 so equal keys compare as
	 * ties.
	 */
	public class CustomComparator_sortRouteSearchResult_default implements Comparator<RouteSearchResult> {
        @Override
        public int compare(RouteSearchResult lhs, RouteSearchResult rhs) {
        	return (int) (lhs.getSORT_DEFAULT() > rhs.getSORT_DEFAULT() ? 1 : (lhs.getSORT_DEFAULT() < rhs.getSORT_DEFAULT() ) ? -1 : 0);
        }
    }
	
	/**
	 * Same ascending pattern as the default comparator, keyed on the time sort value.
	 */
	public class CustomComparator_sortRouteSearchResult_time implements Comparator<RouteSearchResult> {
        @Override
        public int compare(RouteSearchResult lhs, RouteSearchResult rhs) {
        	return (int) (lhs.getSORT_TIME() > rhs.getSORT_TIME() ? 1 : (lhs.getSORT_TIME() < rhs.getSORT_TIME() ) ? -1 : 0);
        }
    }
	
	/**
	 * Same ascending pattern, keyed on the price sort value; it is used by sort mode 1.
	 */
	public class CustomComparator_sortRouteSearchResult_price implements Comparator<RouteSearchResult> {
        @Override
        public int compare(RouteSearchResult lhs, RouteSearchResult rhs) {
        	return (int) (lhs.getSORT_PRICE() > rhs.getSORT_PRICE() ? 1 : (lhs.getSORT_PRICE() < rhs.getSORT_PRICE() ) ? -1 : 0);
        }
    }
		
	/**
	 * Requires routeSearchResultSelected to be set, as the item click handler does just before
	 * calling this, and sets the map mode before the detail request.
	 */
	public void getDetailMulti(){
		context.mapMode = "routeSearch";
		context.getDetailMulti(true, genRouteDetailMultiInputStr(), 0, context.routeSearchResultSelected.getPRICE(), context.routeSearchResultSelected.getTOTAL_IMPED(),
				context.oName, context.dName);					
	}
	
	/**
	 * Produces one record per leg, with fields separated by "||" and each record ended by "|-|",
	 * so two legs give "0||...|-|0||...|-|" with a terminator after the last leg too.
	 */
	public String genRouteDetailMultiInputStr(){
		String routeStr="";
	
		int numOfLegs = context.routeSearchResultSelected.getLegCount();
		for(int i=0; i<numOfLegs; i++){
			// The leg count decides how many items are read, so the selected result must have at
			// least that many items.
			routeStr = routeStr+
				"0||"+
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_ID()+"||"+ //get ROUTE_ID
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_SEQ()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_STOP_SEQ()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_STOP_SEQ()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_TYPE()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getROUTE_NM()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_CODE()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getCOMPANY_NAME()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_NM()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_NM()+"||"+ 
				context.routeSearchResultSelected.getRouteSearchResultItems()[i].getElderlyPaymentMethod() +"||"+
            	context.routeSearchResultSelected.getRouteSearchResultItems()[i].getFareRemark() +"|-|";
		}		
		
		return routeStr;
	}
	
	/**
	 * Emits, for each leg, the from and to coordinate pairs as four comma-separated values
	 * followed by "-", for example "x1,y1,x2,y2-" for one leg.
	 */
	public String genUpDownLocStr(){
		String returnStr = "";
		
		int numOfLegs = context.routeSearchResultSelected.getLegCount();
	    for(int i=0; i<numOfLegs; i++){
	    	returnStr = returnStr + context.routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_X_HK80() + "," + context.routeSearchResultSelected.getRouteSearchResultItems()[i].getFR_Y_HK80() + "," 
	    			+ context.routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_X_HK80() + "," + context.routeSearchResultSelected.getRouteSearchResultItems()[i].getTO_Y_HK80() + "-";
	    }
	    
	    return returnStr;
	}
	
	/**
	 * Shows the count of shown results with a suffix, plus a bracketed tag for each active
	 * setting: overnight service, short walking, and railway or bus filter.
	 */
	public void updateRouteCountText(){
		  if(routeSearchResultsShown != null){
			  	// The count reflects the filtered array, so it can be lower than the number of
			  	// results received.
			  	String numStr = routeSearchResultsShown.length + context.getString(R.string.e_searchresult_choices);
			  	String filterStr = "";
			  	
			  	if(Main.routeResultServiceMode==1){
			  		filterStr += " [" + context.getString(R.string.e_general_overnight) + "]";
			  	}
			  	
			  	if(Main.routeResultWalkingDist.equals("short")){
			  		filterStr += " [" + context.getString(R.string.routesearchresult_less_walking) + "]";
			  	}

				if (Main.routeResultFilter == 1) {
					filterStr += " [" + context.getString(R.string.transport_mode_railway) + "]";
				}

				if (Main.routeResultFilter == 2) {
					filterStr += " [" + context.getString(R.string.transport_mode_bus) + "]";
				}		 
			  	
			  	numRoutes.setText(numStr);	
			  	searchFilterTv.setText(filterStr);
		  }
	}

	/**
	 * Returns the layout built by the most recent updateView, or null before the first call.
	 */
	public View getView() {
		return mainLayout;
	}
	


}
