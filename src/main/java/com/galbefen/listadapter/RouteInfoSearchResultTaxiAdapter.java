/*
 * Adapter that lists an array of Stop entries by name, one text row each. A tap on a row asks the
 * host MyMapActivity to show that stop on the map through showOnMap. Rows are reused through a
 * ViewHolder, with the name sized once at inflation from an 18sp base times Main.fontSizeScale.
 * The context must be a MyMapActivity, because both the constructor and the listener cast it.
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

public class RouteInfoSearchResultTaxiAdapter extends BaseAdapter {

	private static final String TAG = RouteInfoSearchResultTaxiAdapter.class
			.getSimpleName();

	/**
	 * A null array yields zero rows. getItem and the touch listener index the array directly.
	 */
	private Stop[] result;

	Handler mHandler = new Handler();
	private LayoutInflater mInflater;

	MyMapActivity context;

	public RouteInfoSearchResultTaxiAdapter(Context context, Stop[] result) {
		this.context = (MyMapActivity) context;
		this.result = result;
		this.mInflater = LayoutInflater.from(context);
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

	static class ViewHolder {
		TextView routeName;
	}

	public int selectedIndex = -1;

	Handler handler = new Handler();

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.route_info_search_taxi_item, null);
			holder = new ViewHolder();
			holder.routeName = (TextView) convertView
					.findViewById(R.id.route_info_search_taxi_item_name);

			holder.routeName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Main.fontSizeScale * 18);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.routeName
				.setText(result[position].getName());

		// A fresh listener is attached on every bind, so a recycled row carries its current
		// position rather than the one it was inflated with.
		convertView.setOnTouchListener(new onItemTouchListener(position,
				this.context));


		return convertView;
	}

	boolean opening = false;

	/**
	 * Greys the row on down and restores white on up or cancel. An up event within 10 pixels of
	 * the down point on both axes counts as a tap on the stored position.
	 */
	private class onItemTouchListener implements OnTouchListener {

		private int mPosition;

		private MyMapActivity context;

		onItemTouchListener(int position, Context context) {
			mPosition = position;
			this.context = (MyMapActivity) context;
		}

		float startX = 0;
		float startY = 0;

		public boolean onTouch(View v, MotionEvent e) {

			float touchX = e.getX();
			float touchY = e.getY();

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = touchX;
				startY = touchY;
				v.setBackgroundColor(Color.rgb(209, 209, 209));
			} else if (e.getAction() == MotionEvent.ACTION_UP) {

				boolean runOnClick = false;

				if (Math.abs(startX - touchX) < 10
						&& Math.abs(startY - touchY) < 10) { // ignore slide
					runOnClick = true;
				}

				// The flag is set before showOnMap and cleared right after it, so it blocks only a
				// nested tap during that call. Coordinates are passed longitude first, then
				// latitude.
				if (runOnClick && !opening) {

					opening = true;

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

}
