/*
 * Lists the stops of one route, labelling the boarding stop "Up" and the alighting stop "Down", or
 * numbering every stop from 1 when both indexes are -1. Rows reuse cached text views, and each
 * bind attaches a touch listener that shades the row grey while pressed and, on a tap, asks the
 * activity to show that stop on the map.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.map.MyMapActivity;
import com.galbefen.map.Stop;

public class RouteInfoResultDetailListAdapter extends BaseAdapter {
	private static final String TAG = RouteInfoResultDetailListAdapter.class.getSimpleName();
	Handler handler = new Handler();
	public int selectedIndex = -1;
	boolean opening = false;
	Handler mHandler = new Handler();
	MyMapActivity context;

	private Stop[] result;
	private LayoutInflater mInflater;
	/**
	 * Row indexes of the boarding and alighting stops; -1 for both switches to numbering, and an
	 * index outside the array simply labels no row.
	 */
	private int borading, alighting;

	public RouteInfoResultDetailListAdapter(Context context, Stop[] result, int borading, int alighting) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
		this.borading = borading;
		this.alighting = alighting;
	}

	public int getCount() {
		return result == null ? 0 : result.length;
	}

	public Object getItem(int position) {
		return result[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.route_search_route_detail_item, null);

			holder = new ViewHolder();
			holder.routeSeq = (TextView) convertView.findViewById(R.id.route_search_result_route_detail_item_seq);
			holder.routeName = (TextView) convertView.findViewById(R.id.route_search_result_route_detail_item_name);
			holder.routeSeq.setTextSize(TypedValue.COMPLEX_UNIT_SP, Main.fontSizeScale * 20f);
			holder.routeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Main.fontSizeScale * 20f);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Boarding is checked first, so when both indexes are equal that row shows "Up".
		if (position == borading) {
			holder.routeSeq.setText("Up");
			holder.routeSeq.setVisibility(View.VISIBLE);
		} else if (position == alighting) {
			holder.routeSeq.setText("Down");
			holder.routeSeq.setVisibility(View.VISIBLE);
		} else {
			holder.routeSeq.setVisibility(View.GONE);
		}

		// This check comes after the labels so numbering overrides the GONE set above; position 0
		// shows "1", position 4 shows "5".
		if (borading == -1 && alighting == -1) {
			holder.routeSeq.setVisibility(View.VISIBLE);
			holder.routeSeq.setText((position + 1) + "");
		}
		holder.routeName.setText(result[position].getName());

		convertView.setOnTouchListener(new onItemTouchListener(position, context));

		return convertView;
	}

	private class onItemTouchListener implements OnTouchListener {
		private int mPosition;
		private MyMapActivity context;
		float startX = 0, startY = 0;

		onItemTouchListener(int position, Context context) {
			mPosition = position;
			// set context by parent activity's context
			this.context = (MyMapActivity) context;
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			boolean validTouch = false;

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = x;
				startY = y;
				v.setBackgroundColor(Color.rgb(209, 209, 209));
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// Movement under 10 pixels on both axes between down and up counts as a tap;
				// longer drags only restore the white background.
				if ((Math.abs(startX - x) < 10) && (Math.abs(startY - y) < 10)) {
					validTouch = true;
				}

				if (validTouch && !opening) {
					opening = true;

					// Coordinates go longitude first, then latitude, the order showOnMap takes
					// here.
					context.showOnMap(result[mPosition].getLon(), result[mPosition].getLat());

					opening = false;
				}

				v.setBackgroundColor(Color.rgb(255, 255, 255));
			} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return true;
		}

		private void resetBackgroundColor() {

		}
	}

	static class ViewHolder {
		TextView routeName, routeSeq;
	}
}
