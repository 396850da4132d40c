/*
 * Shows one level of a point-of-interest list on the map screen. Each row is a String array with
 * an id in column 0 and a name in column 1; level-2 rows also hold a latitude and longitude in
 * columns 2 and 3. getView caches the title view in a ViewHolder and binds a new touch listener
 * for each row. A tap at level 0 or 1 asks MyMapActivity for the next level through getPOI, and a
 * tap at level 2 centres the map on that place and switches the screen to its confirm state.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.map.MyMapActivity;

public class PoiListAdapter extends BaseAdapter{
	private static final String TAG = PoiListAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private String[][] result;
	MyMapActivity context;
	private int level;
	/**
	 * The column shown as the row name. It is 1 for every level the constructor handles.
	 */
	int nameIndex = 1;

	public PoiListAdapter(Context context, String[][] result, int level) {
		this.context = (MyMapActivity) context;
		this.result = result;
		this.level = level;
		mInflater = LayoutInflater.from(context);
		
		if(level == 0 || level == 1){
			nameIndex = 1;
		}else if(level == 2){
			nameIndex = 1;
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.route_poi_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.route_poi_level1_item_name);
			
			// Applied only at inflation. With fontSizeScale 1.25 the title becomes 20sp.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float) (16*Main.fontSizeScale));
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title.setText(result[position][nameIndex]);
		// The spoken description goes through Common.accessConvertContent, while the visible text
		// is the raw name.
		holder.title.setContentDescription(Common.accessConvertContent(result[position][nameIndex]));
		
		// Reset to white on each bind so that a recycled row drops any press highlight.
		convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		convertView.setOnTouchListener(new onItemTouchListener(position, context));
		
		return convertView;
	}
	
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
		public boolean onTouch(View v, MotionEvent event) {

			float evX = event.getX();
			float evY = event.getY();
			boolean validTouch = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = evX;
				startY = evY;
				v.setBackgroundColor(Color.rgb(209, 209, 209));
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The same 10-pixel tap test as the other list adapters. A move of 9 pixels counts
				// as a tap, while a move of 10 does not.
				if(Math.abs(startX-evX) < 10 && Math.abs(startY-evY) < 10){
					validTouch = true;
				}
				if(validTouch){
					// Level 0 requests level "1" for the tapped id with no region, and records the
					// row as poiLevel1Selected.
					if(level == 0){
						context.getPOI(true, "1", result[mPosition][0], "");
						context.poiLevel1Selected = mPosition;
					}else if(level == 1){
						// Level 1 also sends the activity's selectedRegionIndex, which the region
						// picker sets, so the level-2 list is filtered by the chosen region.
						context.getPOI(true, "2", result[mPosition][0], String.valueOf(context.selectedRegionIndex));
						context.poiLevel2Selected = mPosition;
					}else if(level == 2){
						context.mapView.setZoom(Main.Companion.getDefaultZoomLevel());
						// Columns 2 and 3 are parsed as doubles and shifted by the Common.adjlat
						// and adjlon offsets. A non-numeric value throws, and the map is not
						// moved.
						context.mapView.setMapCenter(Double.parseDouble(result[mPosition][2])+Common.adjlat(), Double.parseDouble(result[mPosition][3])+Common.adjlon());
						context.mapView.buildMarkers();
						context.mapView.routeSearchBottomModeSubLevel = 3;
						context.searchLocText = result[mPosition][1];
						
						// These flags are cleared before bottomConfirm_confirm runs, so they
						// already hold false when it is called.
						context.markerDetailOn = false;
						context.mapAdjustConfirmMoved =  false;
						context.bottomConfirm_confirm(true);
						context.headerTextContainer.setVisibility(View.GONE);
						context.odContainer.setVisibility(View.VISIBLE);
						context.markerDetailContainer.setVisibility(View.GONE);
						context.mapView.invalidate();
					}
				}
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}	
			// Returning true keeps ACTION_UP coming to this listener after ACTION_DOWN.
			return true;
		}
		
		private void resetBackgroundColor() {
		}
	}
    
	static class ViewHolder {
		TextView title;
	}
}
