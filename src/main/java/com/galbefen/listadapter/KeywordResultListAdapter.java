package com.galbefen.listadapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.map.MyMapActivity;

/**
 * Adapter that shows each keyword result string as one row, using the route_poi_item layout.
 */
public class KeywordResultListAdapter extends BaseAdapter {
	private static final String	TAG	= KeywordResultListAdapter.class.getSimpleName();

	private LayoutInflater	mInflater;

	private String[]		result;
	private int				level;
	MyMapActivity		context;

	int						nameIndex		= 1;

	public KeywordResultListAdapter(Context context, String[] result) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null array gives an empty list.
		return result == null ? 0 : result.length;
	}

	/**
	 * Always returns null. Row text comes only from the result array, by position.
	 */
	public Object getItem(int position) {
		return null;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			/*
			 * Inflate a new view and setup the view holder for future use
			 */
			convertView = mInflater.inflate(R.layout.route_poi_item, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.route_poi_level1_item_name);

			// 16 sp scaled by Main.fontSizeScale, set once when the view is inflated.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);

			convertView.setTag(holder);
		} else {
			/*
			 * Get the view holder back and get fast access to the TextView used
			 * to draw the label of the list item
			 */
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(result[position]);

		return convertView;
	}

	static class ViewHolder {
		TextView	title;
	}
}
