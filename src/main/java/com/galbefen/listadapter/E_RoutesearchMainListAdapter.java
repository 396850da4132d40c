/*
 * Builds the rows of the elderly route-search main list for a MainActivity host: three fixed rows
 * (GPS, category, bookmark) followed by one row per entry in the result array. getCount and
 * getView share the result array that setResult supplies, and getView recycles row views through
 * ViewHolder. Every row gets a speech button that reads its text aloud through the activity's
 * playTts. Only row 0 also shows a map button, which opens or reuses the activity's FullMapView
 * and makes it the main content.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;
import com.galbefen.elderly.ui.FullMapView;

public class E_RoutesearchMainListAdapter extends BaseAdapter {
	private static final String TAG = E_RoutesearchMainListAdapter.class.getSimpleName();

	MainActivity context;
	private LayoutInflater mInflater;

	/**
	 * Each inner array holds the row's display text at index 0; null means no history rows are
	 * shown.
	 */
	String[][] result;

	/**
	 * The cast throws ClassCastException unless the given context is a MainActivity, because the
	 * adapter reads that activity's drawables, GPS fields and views.
	 */
	public E_RoutesearchMainListAdapter(Context context) {
		this.context = (MainActivity) context;
		mInflater = LayoutInflater.from(context);
	}

	// Three fixed rows (GPS, category, bookmark) come before the history results
	@Override
	public int getCount() {
		// With no results only the fixed rows exist; for example, 5 results give 8 rows.
		if (result == null) {
			return 3;
		}
		else {
			return result.length + 3;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so ids change whenever the result array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		E_RoutesearchMainListAdapter.ViewHolder holder;
		// A new view is inflated only when none is recycled; its child views are looked up once
		// and cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.e_standard_item, null);

			holder = new E_RoutesearchMainListAdapter.ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.e_standard_item_icon_iv);
			holder.textTv = (TextView) convertView.findViewById(R.id.e_standard_item_tv);
			holder.speechBtn = (ImageButton) convertView.findViewById(R.id.e_standard_item_speech_iv);
			holder.mapBtn = (ImageButton) convertView.findViewById(R.id.e_standard_item_btn_2);

			// The extra-large dimension is truncated to int, divided by Main.fontSizeAdjust and
			// then applied in sp units.
			holder.textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_extra_large) / Main.fontSizeAdjust);

			convertView.setTag(holder);
		}
		else {
			holder = (E_RoutesearchMainListAdapter.ViewHolder) convertView.getTag();
		}
		// setImportantForAccessibility exists only from API 16, so older devices skip these calls.
		if (Build.VERSION.SDK_INT >= 16) {
			holder.iconIv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			holder.textTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			holder.speechBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}

		// The map button is hidden on every bind because a recycled view may have shown it for row
		// 0; only case 0 turns it back on.
		holder.mapBtn.setVisibility(View.GONE);
		Common.setBtnSelector(context, holder.speechBtn, Color.parseColor("#FFFFFF"), Color.parseColor("#D8D8D8"), (int) (2.0 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int) (2.0 * Common.screenAdjust));
		holder.speechBtn.setImageDrawable(context.drawable_speech);

		
		String textTemp;
	     switch(position){
	            case 0:
	            	textTemp = context.getString(R.string.e_routesearch_gps);
	                holder.textTv.setText(context.getString(R.string.e_routesearch_gps));
	                holder.iconIv.setImageDrawable(context.drawable_location);
	                holder.mapBtn.setVisibility(View.VISIBLE);
					holder.mapBtn.setImageBitmap(context.mapIcon);
					Common.setBtnSelector(context, holder.mapBtn, Color.parseColor("#FFFFFF"), Color.parseColor("#D8D8D8"), (int) (2.0 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int) (2.0 * Common.screenAdjust));
					holder.mapBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the last GPS update is more than 30 seconds old, the route search
							// view's current location is set to "mapLocation" before the map
							// opens.
							if (System.currentTimeMillis() - context.lastGpsUpdate > 30000) {
								context.routeSearchView.setCurrentLoc("mapLocation");
							}
							// The full map view is created once and then reused by later clicks.
							if (context.fullMapView == null) {
								context.fullMapView = new FullMapView(context);
							}
							// No GPS fix yet: fall back to a default location
							if (context.gpslon == -1) {
								context.fullMapView.updateView(context.getString(R.string.e_routesearch_gps), "RouteSearchView", 22.322496, 114.17891, 18);
							}
							else {
								// The GPS fix is shifted by Common.adjlat and Common.adjlon before
								// it is shown.
								context.fullMapView.updateView(context.getString(R.string.e_routesearch_gps), "RouteSearchView", context.gpslat + Common.adjlat(), context.gpslon + Common.adjlon(), 18);
							}
							context.fullMapView.btnContainer.setVisibility(View.VISIBLE);
							context.setMainContent(context.fullMapView.getView(), "FullMapView");
						}
					});
	                break;
	            case 1:
	            	textTemp = context.getString(R.string.e_routesearch_category);
	                holder.textTv.setText(context.getString(R.string.e_routesearch_category));
	                holder.iconIv.setImageDrawable(context.drawable_poi);
	                break;
	            case 2:
	            	textTemp = context.getString(R.string.mymapview_bookmark);
	                holder.textTv.setText(context.getString(R.string.mymapview_bookmark));
	                holder.iconIv.setImageDrawable(context.drawable_bookmark);
	                break;
	            default:
	            	// History rows start after the three fixed rows, so position 3 shows
	            	// result[0][0].
	            	textTemp = result[position - 3][0];
	                holder.textTv.setText(result[position-3][0]);
	                holder.iconIv.setImageDrawable(context.drawable_timeback);
	        }
		String textTemp2 = textTemp;
		// Setting the listener on each bind replaces the old one, so a recycled view always speaks
		// its current row's text.
		holder.speechBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.playTts(context, textTemp2);
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		ImageView iconIv;
		TextView textTv;
		ImageButton speechBtn;
		ImageButton mapBtn;
	}

	/**
	 * The new array takes effect the next time the list asks for its count and views.
	 */
	public void setResult(String[][] result) {
		this.result = result;
	}
}
