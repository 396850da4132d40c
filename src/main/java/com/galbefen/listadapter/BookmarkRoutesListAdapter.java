/*
 * Binds an array of bookmarked routes to list rows and turns touches and button clicks into direct
 * changes on the hosting map activity's fields. getView inflates a row once, keeps its child views
 * in a ViewHolder stored as the row's tag, and on every bind fills the texts, builds one spoken
 * description and attaches per-position edit, delete and CCTV listeners. The row touch listener
 * tells a tap from a drag and asks whether to rerun the route search or reload the stored result.
 * The public isEnabled flag drives list-item enablement, accessibility exposure and whether edit
 * and delete respond. The context passed in must be a MyMapActivity, since it is cast to that
 * type.
 */
package com.galbefen.listadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.BookmarkRoute;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.map.MyMapActivity;

/**
* @description: custom adapter for the list of bookmarked routes
**/
public class BookmarkRoutesListAdapter extends BaseAdapter  {

	@SuppressWarnings("unused")
	private static final String TAG = BookmarkRoutesListAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
	/**
	 * Bookmarks shown, one per row; null counts as an empty list in getCount, but getItem and
	 * getView index it without a null or bounds check.
	 */
	private BookmarkRoute[] result;
	int nameIndex = 1;
	/**
	 * Read on every bind and by the list's enablement queries, so a change reaches a row only when
	 * getView binds that row again.
	 */
	public boolean isEnabled = true;

	/**
	 * Host activity; every handler below writes its fields and calls its methods directly, so rows
	 * keep no route state of their own.
	 */
	MyMapActivity context;

	// initialize values
	public BookmarkRoutesListAdapter(Context context, BookmarkRoute[] apList) {
		// Throws ClassCastException if the context is not a MyMapActivity.
		this.context = (MyMapActivity)context;
		result = apList;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return result == null? 0 : result.length;
	}

	public Object getItem(int position) {
		// An out-of-range position throws ArrayIndexOutOfBoundsException.
		return result[position];
	}

	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the array is reordered or
		// replaced.
		return position;
	}
	
	/**
	 * One flag serves every row, so all rows are enabled or disabled together.
	 */
	public boolean areAllItemsEnabled() { 
	     return isEnabled; 
	} 
	
	public boolean isEnabled(int position) { 
		return isEnabled; 
	}
	
	/**
	 * Per-row touch handler that keeps the row position and host activity, so the dialog buttons
	 * can read the bookmark for that row.
	 */
	private class onItemTouchListener implements OnTouchListener {

		/**
		 * Down-point coordinates, kept between the ACTION_DOWN and ACTION_UP events of one
		 * gesture.
		 */
		float startX = 0, startY = 0;
		private int mPosition;
		private MyMapActivity context;


		onItemTouchListener(int position, Context context) {
			mPosition = position;
			this.context = (MyMapActivity) context;
		}

		public boolean onTouch(View v, MotionEvent e) {

			float x = e.getX(), y = e.getY();
			// A gesture counts as a tap only if the finger moves less than 10 pixels on both axes:
			// down at (100,50) and up at (108,55) gives differences 8 and 5, a tap; up at (100,62)
			// gives 12 on y, so no dialog opens.
			boolean validTouch = false;

			// touch down -> change background color
			if(e.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = x;
				startY = y;
				// Grey highlight while pressed; it is cleared to white on ACTION_UP or
				// ACTION_CANCEL.
				v.setBackgroundColor(Color.rgb(209, 209, 209));
			}
			// touch up
			else if(e.getAction() == MotionEvent.ACTION_UP) {
				// drag < 10, touch valid
				if(Math.abs(startX - x) < 10 && Math.abs(startY - y) < 10) 
					validTouch = true;
				// valid touch -> response
				if(validTouch) {

					// Clears the manually chosen marker and the bookmark open mode before the
					// dialog, so both answers start from the same state.
					context.mapView.manualSelectMarker = null;
					context.currentBookmarkOpenMode = 0;

					// Asks whether to reload the stored route; both buttons first copy the
					// bookmark's origin and destination into the map view and search fields.
					AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

			        alertbox.setMessage(context.getString(R.string.stored_route_reload));
			 
			        // add a positive button to the alert box and assign a click listener
			        alertbox.setPositiveButton(context.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
			         
			            // click listener on the alert box
			            public void onClick(DialogInterface arg0, int arg1) {
			            	
			    			// Yes path: origin, destination and keyword texts are set before
			    			// routeSearchGo is called, so a fresh search is run instead of reusing
			    			// the stored result.
			    			context.mapView.oLon = result[mPosition].getOlon();
							context.mapView.oLat = result[mPosition].getOlat();
							context.mapView.dLon = result[mPosition].getDlon();
							context.mapView.dLat = result[mPosition].getDlat();
							context.mapView.oName = result[mPosition].getoName();
							context.mapView.dName = result[mPosition].getdName();
							context.odContentAutoTV_o.setText(context.mapView.oName);
							context.odContentAutoTV_d.setText(context.mapView.dName);
							context.lastKeywordText_o = context.mapView.oName;
							context.lastKeywordText_d = context.mapView.dName;
							context.headerTextContainer.setVisibility(View.GONE);
			    			context.routeSearchGo();
			            	
							// Shows the destination field and exactly one of the two swap buttons,
							// chosen by whether accessibility is on.
							context.odContentAutoTV_d_container.setVisibility(View.VISIBLE);
							if(Main.Companion.isAccessibilityEnabled()) {
								context.swapBtn.setVisibility(View.GONE);
								context.odSwapBtn.setVisibility(View.VISIBLE);
							} else {
								context.swapBtn.setVisibility(View.VISIBLE);
								context.odSwapBtn.setVisibility(View.GONE);
							}
			    			// Landscape shows the tablet button container, portrait the phone one.
			    			if(!Main.isPortrait)
		    					context.odBtnTabletContainer.setVisibility(View.VISIBLE);
			    			else
			    				context.odBtnContainer.setVisibility(View.VISIBLE);
			            }
			        });
			        // No path: reuses the route result saved with the bookmark instead of
			        // searching again.
			        alertbox.setNegativeButton(context.getString(R.string.general_no), new DialogInterface.OnClickListener() {
			        	
			        	// click listener on the alert box
			            public void onClick(DialogInterface arg0, int arg1) {
			            
			            	
			            	context.mapView.oLon = result[mPosition].getOlon();
							context.mapView.oLat = result[mPosition].getOlat();
							context.mapView.dLon = result[mPosition].getDlon();
							context.mapView.dLat = result[mPosition].getDlat();
							context.mapView.oName = result[mPosition].getoName();
							context.mapView.dName = result[mPosition].getdName();
							context.odContentAutoTV_o.setText(context.mapView.oName);
							context.odContentAutoTV_d.setText(context.mapView.dName);
							context.lastKeywordText_o = context.mapView.oName;
							context.lastKeywordText_d = context.mapView.dName;
							context.headerTextContainer.setVisibility(View.GONE);
							
							// The stored result becomes the selected route before the detail
							// request is posted.
							context.routeSearchResultSelected = result[mPosition].getRouteSearchResults();
							
							// The loading dialog opens at once, while the detail request waits 100
							// ms on the handler.
							context.showDialog.showProgressDialog("",context.getString(R.string.general_loading),false);
			            	
			            	// Asks the activity to expand route 0 once the detail has been
			            	// fetched.
			            	context.expandRouteItemAfterGetRouteDetail = true;
			            	context.routeToExpandAfterGetRouteDetail = 0;	//at first route by default
			            	// The runnable reads result[mPosition] when it runs, 100 ms later, not
			            	// when it is posted.
			            	context.handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								// The last argument joins routes input, a literal 1, the bookmark
								// name, its id and a literal V with "||": routes input "A", name
								// "Home", id "5" gives "A||1||Home||5||V".
								context.updateFromAsync(7, result[mPosition].getReturnStr(), "getDeailMulti.xml",null, result[mPosition].getRoutesInput() + "||1||" + result[mPosition].getName() + "||" + result[mPosition].getId() + "||V");	

							}
							}, 100);
			            	
			            	// Both indexes are reset to 0 because the list is about to hold a
			            	// single result.
			            	context.routeSearchResultSelectedIndex =0;
			            	context.lastRouteSearchResultSelectedIndex =0;
			            	
			            	// These lines run at once, before the delayed request: the list is
			            	// replaced with a one-element array, then filtered, and the count
			            	// label uses the length of routeSearchResultsShown after filtering,
			            	// not the length of this array.
			            	context.routeSearchResults = new RouteSearchResult[1];
			            	context.routeSearchResults[0] = context.routeSearchResultSelected;
			            	context.filterRouteSearchResultList(context.routeResultFilter);
			    			context.routeSearchResultList_numResult.setText(context.getString(R.string.route_search_num_result_1) + " " + context.routeSearchResultsShown.length + " " + context.getString(R.string.route_search_num_result_2));
			    			context.updateRouteSearchResultList();
			    			
			    			context.odContentAutoTV_d_container.setVisibility(View.VISIBLE);
							if(Main.Companion.isAccessibilityEnabled()) {
								context.swapBtn.setVisibility(View.GONE);
								context.odSwapBtn.setVisibility(View.VISIBLE);
							} else {
								context.swapBtn.setVisibility(View.VISIBLE);
								context.odSwapBtn.setVisibility(View.GONE);
							}
			    			if(!Main.isPortrait)
		    					context.odBtnTabletContainer.setVisibility(View.VISIBLE);
			    			else
			    				context.odBtnContainer.setVisibility(View.VISIBLE);
			    			
			                // Map view mode is set last, after every other field this path
			                // changes.
			                context.mapView.mode = 11;
						}
					});
			        
			        // The dialog is only shown; the route state changes happen only when a button
			        // is pressed.
			        alertbox.show();
					
				}
				// The highlight is cleared on every ACTION_UP, whether or not it was a tap.
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			else if(e.getAction() == MotionEvent.ACTION_CANCEL) {// cancel action -> reset background color

				// touch cancel -> reset background color
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			// Consuming every event keeps the DOWN-to-UP sequence coming to this listener, and it
			// also means the view's own click handling does not run.
			return true;
		}


		private void resetBackgroundColor() {
			
		}
	}

	/**
	 * Reuses convertView when given one; otherwise it inflates a row, looks up its child views
	 * once and stores them in a ViewHolder tag so later binds skip findViewById.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// generate list item
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmark_routes_item,
					null);

			// object of list item to store in the ViewHolder
			holder = new ViewHolder();
			
			//rowDesc
			holder.rowDesc = (TextView) convertView.findViewById(R.id.bookmark_routes_item_name_row_desc);
						
			// object of list item to store in the ViewHolder
			holder.title = (TextView) convertView.findViewById(R.id.bookmark_routes_item_name);
			holder.date = (TextView) convertView.findViewById(R.id.bookmark_routes_item_date);
			holder.fee = (TextView) convertView.findViewById(R.id.bookmark_routes_item_fee);
			holder.time = (TextView) convertView.findViewById(R.id.bookmark_routes_item_time);
			holder.leg1Container = (LinearLayout) convertView.findViewById(R.id.bookmark_routes_item_1leg_container);
			holder.leg1Icon = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_1leg_icon);
			holder.leg1IconMoney = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_1leg_icon_money);
			holder.leg1IconClock = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_1leg_icon_clock);
			holder.leg1IconNumber = (TextView) convertView.findViewById(R.id.bookmark_routes_item_1leg_number);
			holder.leg2Container = (LinearLayout) convertView.findViewById(R.id.bookmark_routes_item_2leg_container);
			holder.leg2Icon = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_2leg_icon);
			holder.leg2IconMoney = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_2leg_icon_money);
			holder.leg2IconClock = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_2leg_icon_clock);
			holder.leg2IconNumber = (TextView) convertView.findViewById(R.id.bookmark_routes_item_2leg_number);
			holder.leg3Container = (LinearLayout) convertView.findViewById(R.id.bookmark_routes_item_3leg_container);
			holder.leg3Icon = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_3leg_icon);
			holder.leg3IconMoney = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_3leg_icon_money);
			holder.leg3IconClock = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_3leg_icon_clock);
			holder.leg3IconNumber = (TextView) convertView.findViewById(R.id.bookmark_routes_item_3leg_number);
			
			holder.editBtn = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_edit);
			holder.deleteBtn = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_delete);
			
			holder.cctvBtn = (ImageView) convertView.findViewById(R.id.bookmark_routes_item_cctv);
			holder.oName = (TextView) convertView.findViewById(R.id.bookmark_routes_item_oName);
			holder.dName = (TextView) convertView.findViewById(R.id.bookmark_routes_item_dName);
			
			// set font of list item
			holder.title.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 18 * Main.fontSizeScale);
			// Text sizes are applied only when a row is inflated, so a later change to
			// Main.fontSizeScale reaches only new rows; with scale 1.5 the title is 27 sp and the
			// date, fee and time are 18 sp.
			holder.date.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 12  * Main.fontSizeScale);
			holder.fee.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 12  * Main.fontSizeScale);
			holder.time.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 12 * Main.fontSizeScale);
			holder.leg1IconNumber.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 14  * Main.fontSizeScale);
			holder.leg2IconNumber.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 14  * Main.fontSizeScale);
			holder.leg3IconNumber.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 14  * Main.fontSizeScale);
			holder.oName.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 16 * Main.fontSizeScale);
			holder.dName.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(float) 16 * Main.fontSizeScale);
			
			// store object with list item
			convertView.setTag(holder);
		} else {
			// get the objects from the list item passed by pointer
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Gathers the whole row's spoken text piece by piece through this method, then sets it as
		// the rowDesc content description at the end.
		String rowDesc = "";
		
		// set route text
		holder.title.setText(result[position].getName());
		holder.date.setText(result[position].getCreateDate());
		// The fee is shown with a literal "$" prefix; the spoken text below uses the fare wording
		// instead.
		holder.fee.setText("$" + result[position].getFee());
		// The time is followed by a localized suffix string, with no space added between them.
		holder.time.setText(result[position].getTime() + context.getString(R.string.mymapview_route_summary_time_2));
		
		rowDesc += result[position].getName() + ", " + result[position].getCreateDate() + ", ";
		
		holder.oName.setText(result[position].getoName());
		holder.dName.setText(result[position].getdName());
		
		rowDesc += context.getString(R.string.route_search_origin) + ", " + result[position].getoName() + ", ";
		rowDesc += context.getString(R.string.route_search_destination) + ", " + result[position].getdName() + ", ";
		
		// Leg containers 2 and 3 are hidden on every bind; INVISIBLE still keeps their space in
		// the layout.
		holder.leg2Container.setVisibility(View.INVISIBLE);
		holder.leg3Container.setVisibility(View.INVISIBLE);
		
		// setImportantForAccessibility exists only from API level 16, so older devices skip this
		// whole block.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			// When enabled, the single texts are hidden from accessibility so rowDesc speaks for
			// the whole row, while edit and delete stay reachable.
			if(isEnabled) {
				holder.title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.editBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				holder.deleteBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				holder.fee.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.time.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.oName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.dName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				
				holder.rowDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			
			} else {
				// When disabled, every part of the row, including rowDesc and the buttons, is
				// hidden from accessibility.
				holder.title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.editBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.deleteBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.fee.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.time.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.oName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.dName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				
				holder.rowDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		}
		
		// Set on every bind because a recycled row may keep the state from its last item.
		if(isEnabled) {
			holder.editBtn.setFocusable(true);
			holder.editBtn.setClickable(true);
		} else {
			holder.editBtn.setFocusable(false);
			holder.editBtn.setClickable(false);
		}
			
		// getRouteSearchResults() must not be null for any bookmark, or binding the row throws.
		if(result[position].getRouteSearchResults().isWithCctv()) {
			holder.cctvBtn.setVisibility(View.VISIBLE);
		} else {
			holder.cctvBtn.setVisibility(View.INVISIBLE);
		}
		

		// set listener
		if(isEnabled) {
			// position is final, so each bind installs a listener for the item now in this row.
			holder.editBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// The id is stored as a string; a value that is not a whole number throws
					// NumberFormatException here.
					context.currentBookmarkId = Integer.parseInt(result[position].getId());
					context.currentBookmarkDisplayName = result[position].getName();
					// Bookmark id, display name and mode 3 are set before openBookmark is called.
					context.currentBookmarkMode = 3;
					context.openBookmark();
				}
			});
		}
		
		if(isEnabled) {
			holder.deleteBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					 
									
					// Custom dialog title scaled like the list text; padding is 10 times
					// Common.screenAdjust, so 2.0 gives 20 pixels on each side.
					TextView tv = new TextView(context);
					tv.setText(context.getString(R.string.bookmark_delete_sure));
					tv.setTextSize((float) 18 * Main.fontSizeScale);
					tv.setTextColor(Color.WHITE);
					tv.setPadding((int)(10*Common.screenAdjust), (int)(10*Common.screenAdjust), (int)(10*Common.screenAdjust), (int)(10*Common.screenAdjust));
			        
					AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			 
					alertbox.setCustomTitle(tv);
			       
			        // add a positive button to the alert box and assign a click listener
			        alertbox.setPositiveButton(context.getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
			         
			            // click listener on the alert box
			            public void onClick(DialogInterface arg0, int arg1) {
			            	// Deletes by id in the database and then calls openBookmarkRoutes;
			            	// this adapter's own array is left as it is.
			            	Main.db.deleteBookmarkRoute(Main.etDatabase, false, "" + result[position].getId());
				            context.openBookmarkRoutes();
			            }
			        });
			        // Cancel has no action beyond closing the dialog.
			        alertbox.setNegativeButton(context.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface arg0, int arg1) {
	        	
			            }
			        });
			        
			        alertbox.show();
				}
			});
		} else {
			// A recycled row may still hold the listener from an enabled bind, so it is cleared
			// here.
			holder.deleteBtn.setOnClickListener(null);
			holder.deleteBtn.setClickable(false);
		}
		
		// The CCTV listener is attached whatever isEnabled is, unlike edit and delete.
		holder.cctvBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				 
				// Same state copy as the No path of the touch dialog, but without asking first.
				context.currentBookmarkOpenMode = 0;
				context.mapView.oLon = result[position].getOlon();
				context.mapView.oLat = result[position].getOlat();
				context.mapView.dLon = result[position].getDlon();
				context.mapView.dLat = result[position].getDlat();
				context.mapView.oName = result[position].getoName();
				context.mapView.dName = result[position].getdName();
				context.odContentAutoTV_o.setText(context.mapView.oName);
				context.odContentAutoTV_d.setText(context.mapView.dName);
				context.lastKeywordText_o = context.mapView.oName;
				context.lastKeywordText_d = context.mapView.dName;
				context.headerTextContainer.setVisibility(View.GONE);
				
				context.routeSearchResultSelected = result[position].getRouteSearchResults();
				
				context.showDialog.showProgressDialog("",context.getString(R.string.general_loading),false);
				
            	context.handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					// In landscape, CCTV and expanding route 0 are requested as flags before the
					// detail call; in portrait, showRouteCctv is called directly after
					// updateFromAsync.
					if(!Main.isPortrait) {
						context.callCctvAfterGetRouteDetail = true;
						context.expandRouteItemAfterGetRouteDetail = true;
		            	context.routeToExpandAfterGetRouteDetail = 0;	//at first route by default
					}
					context.updateFromAsync(7, result[position].getReturnStr(), "getDeailMulti.xml",null, result[position].getRoutesInput() + "||1||" + result[position].getName() + "||" + result[position].getId() + "||V");	
					if(Main.isPortrait)
						context.showRouteCctv();
				}
				}, 100);
            	
            	// As in the No path, the list reset and the button setup run at once, before the
            	// delayed detail request.
            	context.routeSearchResultSelectedIndex =0;
            	context.lastRouteSearchResultSelectedIndex =0;
            	
            	context.routeSearchResults = new RouteSearchResult[1];
            	context.routeSearchResults[0] = context.routeSearchResultSelected;
            	context.filterRouteSearchResultList(context.routeResultFilter);
    			context.routeSearchResultList_numResult.setText(context.getString(R.string.route_search_num_result_1) + " " + context.routeSearchResultsShown.length + " " + context.getString(R.string.route_search_num_result_2));
    			context.updateRouteSearchResultList();
    			context.odContentAutoTV_d_container.setVisibility(View.VISIBLE);
    			if(Main.Companion.isAccessibilityEnabled()) {
					context.swapBtn.setVisibility(View.GONE);
					context.odSwapBtn.setVisibility(View.VISIBLE);
				} else {
					context.swapBtn.setVisibility(View.VISIBLE);
					context.odSwapBtn.setVisibility(View.GONE);
				}
    			if(!Main.isPortrait)
					context.odBtnTabletContainer.setVisibility(View.VISIBLE);
    			else
    				context.odBtnContainer.setVisibility(View.VISIBLE);

                // Set last, after the list, the search fields and the buttons have been updated.
                context.mapView.mode = 11;
			}
		});
		
		// With accessibility on, the CCTV button is removed, overriding the visibility chosen from
		// isWithCctv above.
		if(Main.Companion.isAccessibilityEnabled()) {
			holder.cctvBtn.setVisibility(View.GONE);
		}
		
		// Fare and estimated time are added with localized words around each value, completing the
		// spoken text.
		rowDesc += context.getString(R.string.general_Fare_desc1) + " " + result[position].getFee() + " " + context.getString(R.string.general_Fare_desc2) + ", ";
		rowDesc += context.getString(R.string.general_EstTime_desc1) + " " + result[position].getTime() + " " + context.getString(R.string.general_EstTime_desc2);
		
		// The description sits on the rowDesc view, the one view left important for accessibility
		// when the list is enabled.
		holder.rowDesc.setContentDescription(rowDesc);
		return convertView;
	}

	// View Holder object include layout items
	static class ViewHolder {
		/**
		 * One holder per inflated row, kept in the row's tag and reused across binds.
		 */
		TextView title, date, fee, time, oName, dName, rowDesc;
		LinearLayout leg1Container, leg2Container, leg3Container;
		ImageView leg1Icon, leg1IconMoney, leg1IconClock, leg2Icon, leg2IconMoney, leg2IconClock, leg3Icon, leg3IconMoney, leg3IconClock, editBtn, deleteBtn, cctvBtn;
		TextView leg1IconNumber, leg2IconNumber, leg3IconNumber;
	}

	
}
