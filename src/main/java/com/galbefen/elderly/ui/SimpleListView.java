/*
 * Shows a titled, theme-styled list screen that can also hold a map container. updateView inflates
 * the layout, styles the list and attaches an adapter that starts with no data, so it must run
 * before updateListView. updateListView passes a string array to the adapter and posts the change
 * notifications, then updates the down-arrow scroll hint. backMode and showingMap are stored as
 * public state for other code to read.
 */
package com.galbefen.elderly.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_SimpleListViewAdapter;

public class SimpleListView {
	private static final String TAG = RoutesearchCategoryView.class
			.getSimpleName();
	
	// layout
	public LinearLayout mainLayout;
	public LinearLayout downArrow;
	MainActivity context;
	
	public FrameLayout mainContainer;
	public FrameLayout mapContainer;
	public LinearLayout mapViewContainer;
	
	ListView mainListView;

	public E_SimpleListViewAdapter simpleListViewAdapter;
	
	public boolean showingMap = false; 
	
	public String backMode = "";  
	
	public TextView headerTitle;


	public SimpleListView(MainActivity context) {
		this.context = context;
	}

	/**
	 * Records backMode for later use and rebuilds the whole layout, so views from an earlier call
	 * are replaced.
	 */
	public void updateView(String title, String backMode) {
		this.backMode = backMode;
		Common.setLocale(context);
		
		mainLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_simple_listivew, null);
		
		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);
		
		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_simple_listview_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, title, true);
		headerTitle = (TextView) headerContainer.findViewById(R.id.e_header_title_tv);
		
		mainContainer = (FrameLayout) mainLayout.findViewById(R.id.e_simple_listview_main_content_container);
		mapContainer = (FrameLayout) mainLayout.findViewById(R.id.e_simple_listview_container);
		mapViewContainer = (LinearLayout) mainLayout.findViewById(R.id.e_simple_listview_map);
		
		mainListView = (ListView) mainLayout.findViewById(R.id.e_simple_listview_listview); 		
		
		mainListView.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);	
    	mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
    	mainListView.setDividerHeight((int)(Common.screenAdjust*2));
    	mainListView.setSelector(Common.getStateListDrawable(context, Common.getThemeColor(Main.currentTheme)[2], context.getResources().getColor(R.color.e_listitem_selected)));
    	
    	// The adapter is created with null data; rows appear only once updateListView supplies an
    	// array.
    	simpleListViewAdapter = new E_SimpleListViewAdapter(context, null, true);    		    		
    	mainListView.setAdapter(simpleListViewAdapter);  
	}

	public View getView() {
		return mainLayout;
	}

	/**
	 * The adapter's data is swapped at once, but the notifications are posted to run after the
	 * current message on this thread.
	 */
	public void updateListView(String[] data) {
		
		simpleListViewAdapter.updateDate(data);	

        // A Handler created without arguments uses the calling thread's Looper, so this must be
        // called from a thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
        	
            public void run() {
            	// refresh UI
            	simpleListViewAdapter.notifyDataSetChanged();
            	simpleListViewAdapter.notifyDataSetInvalidated();
            }
        });
		
		// Runs before the posted notifications, so it measures the list as it stands when this
		// method is called.
		Common.checkScrollable(mainListView, downArrow);
	}

}
