/*
 * Shows a list of RouteInfo results under a themed header whose title is supplied by the caller.
 * updateView inflates the layout and creates a new adapter. updateData then stores the results and
 * passes them to that adapter in a posted Runnable, so updateView must run first or the Runnable
 * finds no adapter. A tap stores the position on the activity and passes the chosen entry's
 * ROUTE_SEQ, the position and the whole array to setRouteOnClick.
 */
package com.galbefen.elderly.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteInfo;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_PtRoutelistListAdapter;

public class PtRoutelistView {
    private static final String TAG = PtRoutelistView.class.getSimpleName();
    MainActivity context;

    public LinearLayout mainLayout;
    public LinearLayout downArrow;
    public TextView headerTitle;
    public TextView noResultTv;
    public ListView mainListView;
    /**
     * Read by the click listener at tap time, so a tap indexes whatever array updateData stored
     * last.
     */
    public RouteInfo[] routeInfoResults;
    public E_PtRoutelistListAdapter ptRoutelistListAdapter;

    public String fromPtMode;
    public String currentMode = "";

    public PtRoutelistView(MainActivity context) {
        this.context = context;
	}

    public void updateView(String title, String fromPtMode, boolean showSearchContainer, boolean showSearchBtn){
    	this.fromPtMode = fromPtMode;
        Common.setLocale(this.context);
        LayoutInflater myinflater = (LayoutInflater) this.context.getLayoutInflater();
		mainLayout = (LinearLayout) myinflater.inflate(R.layout.e_pt_routelist, null);
		
		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);

    	//init header
        LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_pt_routelist_header);
        Common.updateHeaderUI(this.context, headerContainer, Main.currentTheme, title, true);
        // Looked up inside the header container after Common.updateHeaderUI has filled it, not in
        // the whole layout.
        headerTitle = (TextView)headerContainer.findViewById(R.id.e_header_title_tv);
        
        //init list
		noResultTv = (TextView)mainLayout.findViewById(R.id.e_pt_routelistno_result);
		noResultTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		mainListView = (ListView) mainLayout.findViewById(R.id.e_pt_routelist_listview);
		// Uses theme colour 3. Height is 2 × Common.screenAdjust truncated, so an adjust of 1.5
		// gives 3 and anything below 0.5 gives 0.
		mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
		mainListView.setDividerHeight((int) (2.0f * Common.screenAdjust));
        mainListView.setSelector(Common.getStateListDrawable(this.context, Common.getThemeColor(Main.currentTheme)[2], this.context.getResources().getColor(R.color.e_listitem_selected)));
        
        boolean showSpeech = true;
        // Speech is off only when Main.speechOn is exactly 0; any other value leaves it on.
        if(Main.speechOn==0){
        	showSpeech = false;
        }
        ptRoutelistListAdapter = new E_PtRoutelistListAdapter(this.context, showSpeech, false);
        
		mainListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
				Log.e(TAG, "mainListView clicked "+mPosition);
				// Stored on the activity before setRouteOnClick runs.
				context.routeInfoResultsSelected = mPosition;
				// Needs updateData to have stored an array with at least mPosition + 1 entries.
				context.setRouteOnClick(routeInfoResults[mPosition].getROUTE_SEQ(), mPosition, "PtRoutelistView", routeInfoResults);
			}
		});
		
		mainListView.setAdapter(ptRoutelistListAdapter);
		
		// Runs after the adapter is attached, so it checks the list with this adapter in place.
		Common.checkScrollable(mainListView, downArrow);
    }

    public View getView(){
        return mainLayout;
    }

    public void updateData(final RouteInfo[] routeInfoResults, final boolean showHistory){
    	this.routeInfoResults = routeInfoResults;
        // new Handler() binds to the calling thread's Looper, so updateData must run on a thread
        // that has one, such as the main thread. The Runnable runs on a later pass of that loop,
        // not during this call.
        Handler handler = new Handler();
		handler.post(new Runnable(){
			public void run(){
				// Set before the array is passed in, so both are in place when the two notify
				// calls follow.
				ptRoutelistListAdapter.showHistory = showHistory;
				ptRoutelistListAdapter.updateData(routeInfoResults);
	            
	        	ptRoutelistListAdapter.notifyDataSetChanged();
	        	ptRoutelistListAdapter.notifyDataSetInvalidated();
			}
		});

    }
}// end of class PtRoutelistView
