/*
 * Binds an array of RouteInfo records to the rows of a route list on the map screen, and turns
 * taps on those rows into map or route-detail actions on the hosting MyMapActivity. getView
 * inflates a row once, caches its child views in a ViewHolder, and then rebinds text, icons,
 * visibility and colours for the current position on every call. Each bind attaches a new
 * onItemTouchListener that carries that position, reads the same result array and writes selection
 * state straight into public fields of the activity. The context passed in must be a
 * MyMapActivity, because both the constructor and the listener cast it.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteInfo;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.map.MyMapActivity;

public class NearbyListAdapter extends BaseAdapter{
	private static final String TAG = NearbyListAdapter.class.getSimpleName();

	Handler handler = new Handler();
	
	public int selectedIndex = -1;
	
	/**
	 * Lives on the adapter, so every row's listener shares it. It is set while a tap is being
	 * handled and cleared once that handling returns.
	 */
	boolean opening = false;
	Handler mHandler = new Handler();
	
	private LayoutInflater mInflater;
	/**
	 * May be null. getCount then reports zero rows, so getItem and getView are not asked for any
	 * position.
	 */
	private RouteInfo[] result;
	MyMapActivity context;

	public NearbyListAdapter(Context context, RouteInfo[] result) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return result == null ? 0 : result.length;
	}

	@Override
	public Object getItem(int position) {
		return result[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it only identifies a route while the same array is
		// bound.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {//convertView 為空, 產生一個view 到layout
			convertView = mInflater.inflate(R.layout.mymapview_marker_detail_busrouteslist_item, null);
			holder = new ViewHolder();
			holder.CompanyName = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_companyName);
			holder.routeName = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeName);
			holder.routeIcon = (ImageView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_icon);
			holder.routeFrom = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeFrom);
			holder.routeTo = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeTo);
			holder.dirImg = (ImageView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeDir);
			holder.money = (ImageView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_icon_money);
			holder.clock = (ImageView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_icon_clock);
			holder.routeNameTop = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeNameTop);
			
			// Sizes are applied only when a row is inflated. A recycled row keeps the scale that
			// was in force then. For example, with fontSizeScale 1.5 the company name gets 18sp
			// and the route name 21sp.
			holder.CompanyName.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float) (12*Main.fontSizeScale));
			holder.routeName.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float) (14*Main.fontSizeScale));
			holder.routeFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float) (14*Main.fontSizeScale));
			holder.routeTo.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float) (14*Main.fontSizeScale));
			holder.routeNameTop.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float) (12*Main.fontSizeScale));
			
			// Storing the holder on the view lets the else branch reuse the cached children
			// instead of searching the layout again.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		int setRouteCompanyNameMode = 1;
		Common.setRouteCompanyName(context, result[position], holder.CompanyName, setRouteCompanyNameMode);
		
		Common.setRouteBgDrawable(context, result[position].getROUTE_TYPE(), holder.routeIcon,0,result[position].getROUTE_NAME());
		holder.routeName.setText(result[position].getROUTE_NAME());
		Common.setRouteNumber(context, result[position].getROUTE_TYPE(), result[position].getROUTE_NAME(),holder.routeName,result[position].getCompanyCode(),2,-1,result[position].isShowClock(),result[position].isShowDollor());
		// setImportantForAccessibility exists only from API level 16. Older devices skip it, and
		// screen readers there still read the company name.
		if (Build.VERSION.SDK_INT >= 16) {
			holder.CompanyName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		} 
		
		// A ROUTE_SEQ of "2" shows the route in reverse. For example, START_LOC "A" and END_LOC
		// "B" display as from "B" to "A". Any other value keeps the stored order.
		String formName = (String) result[position].getSTART_LOC();
		String toName = (String) result[position].getEND_LOC();
		if((result[position].getROUTE_SEQ()).equals("2")){
			formName = (String) result[position].getEND_LOC();
			toName = (String) result[position].getSTART_LOC();
		}
		holder.routeFrom.setText(formName);
		holder.routeFrom.setContentDescription(((String) context.getString(R.string.general_from))+", "+formName);
		holder.routeTo.setText(toName);
		// Only an IS_CIRCULAR of exactly "1" picks the circular icon. Every other value, including
		// an empty one, falls back to the one-way icon.
		if((result[position].getIS_CIRCULAR()).equals("1")){
			holder.dirImg.setImageResource(R.drawable.cir);
		}else{
			holder.dirImg.setImageResource(R.drawable.one);
		}
		// The direction icon carries the "to" word as its description, so a screen reader
		// announces the arrow rather than skipping it.
		holder.dirImg.setContentDescription(((String) context.getString(R.string.general_to)));
							
		// Cleared on every bind because a recycled row may still hold the top name from another
		// row. Only the first branch below fills it again.
		holder.routeNameTop.setText("");
		// For route type "1" with one of three fixed company-name strings, the route name moves
		// from the normal field to the top field. The normal field is left empty.
		if((result[position].getROUTE_TYPE()).equals("1") && ((result[position].getCOMPANYNAME()).equals("落馬洲/皇崗過境巴士")||(result[position].getCOMPANYNAME()).equals("落马洲/皇岗过境巴士")||(result[position].getCOMPANYNAME()).equals("XB"))){
			holder.routeName.setText("");
			holder.routeNameTop.setText(result[position].getROUTE_NAME());
			holder.routeTo.setVisibility(View.VISIBLE);
			holder.dirImg.setVisibility(View.VISIBLE);
			
		}else if((result[position].getROUTE_TYPE()).equals("3")||(result[position].getROUTE_TYPE()).equals("6")){
			holder.routeTo.setVisibility(View.GONE);
			holder.dirImg.setVisibility(View.GONE);
		}else if((result[position].getROUTE_TYPE()).equals("4")||(result[position].getROUTE_TYPE()).equals("7")){
			holder.routeTo.setVisibility(View.VISIBLE);
			holder.dirImg.setVisibility(View.VISIBLE);
		}else{
			holder.routeTo.setVisibility(View.VISIBLE);
			holder.dirImg.setVisibility(View.VISIBLE);
		}
		
		
		// Both the money and clock icons are set explicitly in each branch, so a recycled row
		// never keeps the icon state of the row it showed before.
		if(result[position].isShowDollor()){
			holder.money.setVisibility(View.VISIBLE);
		}else{
			holder.money.setVisibility(View.GONE);
		}
		
		if(result[position].isShowClock()){
			holder.clock.setVisibility(View.VISIBLE);
		}else{
			holder.clock.setVisibility(View.GONE);
		}
		
		// Landscape uses black for all texts. Portrait uses white for every text except the route
		// name, which stays black.
		if(!Main.isPortrait){
			holder.CompanyName.setTextColor(android.graphics.Color.BLACK);
			holder.routeName.setTextColor(android.graphics.Color.BLACK);
			holder.routeFrom.setTextColor(android.graphics.Color.BLACK);
			holder.routeTo.setTextColor(android.graphics.Color.BLACK);
			holder.routeNameTop.setTextColor(android.graphics.Color.BLACK);
		}else{
			holder.CompanyName.setTextColor(android.graphics.Color.WHITE);
			holder.routeName.setTextColor(android.graphics.Color.BLACK);
			holder.routeFrom.setTextColor(android.graphics.Color.WHITE);
			holder.routeTo.setTextColor(android.graphics.Color.WHITE);
			holder.routeNameTop.setTextColor(android.graphics.Color.WHITE);
		}
		
		// Builds the spoken label from the choice word, the 1-based position and the description
		// the route-name view already holds. For example, position 0 produces "<choice>, 1,
		// <existing>".
		holder.routeName.setContentDescription(((String) context.getString(R.string.route_search_title_choiceN))+", "+(position+1)+", "+holder.routeName.getContentDescription());
		
		// A transparent background clears any press highlight a recycled row may still show.
		convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Replacing the listener on each bind keeps the captured position in step with the data
		// now shown in a recycled row.
		convertView.setOnTouchListener(new onItemTouchListener(position, context));
		
		return convertView;
	}
	
	/**
	 * Each instance is tied to one row position. It keeps the touch-down point so that ACTION_UP
	 * can tell a tap from a drag.
	 */
	private class onItemTouchListener implements View.OnTouchListener {
		private MyMapActivity context;
		private int mPosition;
		float startX = 0;
		float startY = 0;

		onItemTouchListener(int position, Context context) {
			mPosition = position;
			this.context = (MyMapActivity) context;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			float evX = event.getX();
			float evY = event.getY();
			boolean validTouch = false;
			
			// Records the start point and dims the row with a semi-transparent grey while the
			// finger is down.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				// code to execute when user first touches the screen
				startX = evX;
				startY = evY;
				view.setBackgroundColor(Color.argb(204, 70, 70, 70));
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				// code to execute when user lifts off the screen
				if(Math.abs(startX-evX) < 10 && Math.abs(startY-evY) < 10){
					validTouch = true;
				}
				
				if(validTouch){
					if(!opening){
						opening = true;
						
						context.routeInfoResultsSelected = mPosition;
						// For these route types the stored point is shown at zoom 16, and then the
						// activity's nearby animation runs.
						if((result[mPosition].getROUTE_TYPE()).equals("3")||(result[mPosition].getROUTE_TYPE()).equals("6")){
							context.mapView.setZoom(16);
							context.mapView.setMapCenter(result[mPosition].getLat(), result[mPosition].getLon());
							context.nearbyAni();
						}else{
							context.routeDetailSummaryName.setText(result[mPosition].getROUTE_NAME());
							context.routeDetailSummaryCompany.setText(result[mPosition].getCOMPANYNAME());
							// Builds the request string from the route id and sequence. For
							// example, ROUTE_ID "123" with ROUTE_SEQ "1" gives "0,123,1,1,0-".
							context.getDetailMulti(true, ""+"0"+","+result[mPosition].getROUTE_ID()+","+result[mPosition].getROUTE_SEQ()+","+"1"+",0-", 3);

							// Integer.parseInt throws NumberFormatException if ROUTE_ID is not a
							// plain decimal integer. The rest of this branch then does not run.
							context.routeSearchResultSelected = new RouteSearchResult(Integer.parseInt(result[mPosition].getROUTE_ID()),1,  "", "",0,0,0d,0,0,0, "", false);
							context.routeSearchResultSelected.setRouteSearchResultItems(new RouteSearchResultItem[]{new RouteSearchResultItem(
									result[mPosition].getROUTE_ID(),(String) result[mPosition].getROUTE_SEQ(), "","",
									(String) result[mPosition].getROUTE_TYPE(),"", "", (String) result[mPosition].getCOMPANYNAME(), 
									(String) result[mPosition].getCompanyCode(),
									(String) result[mPosition].getHYPERLINK(),
									(String) result[mPosition].getROUTE_NAME(), 
									"", "",
									0d, 0d, 0d, 0d,
									(boolean) result[mPosition].isShowClock(), (boolean) result[mPosition].isShowDollor(),
									"","", "", "", "", "")});
							Log.e(TAG,"in adapter "+result[mPosition].getROUTE_ID()+", "+(String) result[mPosition].getROUTE_NAME()+", "+(String) result[mPosition].getCOMPANYNAME());
							// Called only after the selected index, the summary texts and
							// routeSearchResultSelected have all been stored on the activity.
							context.genRouteDetailSingleInputStr();
						}
						
						opening =false;
					}
				}
				view.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			
			// Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP and
			// ACTION_CANCEL events coming to this listener.
			return true;
		}
		
		private void resetBackgroundColor() {
		}
		
	}//end of onItemTouchListener
	
	
    
	/**
	 * Holds the row's child views, found once at inflation and reused through the view's tag on
	 * every later bind.
	 */
	static class ViewHolder {
		TextView CompanyName;
		TextView routeName;
		ImageView routeIcon;
		TextView routeFrom;
		TextView routeTo;
		ImageView dirImg;
		ImageView money;
		ImageView clock;
		TextView routeNameTop;
	}
}
