/*
 * Adapter that lists an array of saved Bookmark entries by their changed name, one text row each.
 * A tap on a row moves the host MyMapActivity's map to the bookmark and updates that activity's
 * search state directly. That means setting the zoom, the centre, the markers and several mapView
 * flags, then hiding the marker detail and header views and calling bottomConfirm_confirm(false).
 * The context must be a MyMapActivity, because the constructor and the listener both cast it.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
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
import com.galbefen.dao.Bookmark;
import com.galbefen.map.MyMapActivity;

public class RouteSearchBookmarkListAdapter extends BaseAdapter {

	private static final String TAG = RouteSearchBookmarkListAdapter.class
			.getSimpleName();

	int nameIndex = 1;

	/**
	 * A null array yields zero rows. getItem and the touch listener index it directly, so they
	 * need a non-null array.
	 */
	private Bookmark[] result;
	private LayoutInflater mInflater;

	MyMapActivity context;

	public RouteSearchBookmarkListAdapter(Context context, Bookmark[] result) {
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
		TextView title;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.route_poi_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.route_poi_level1_item_name);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Main.fontSizeScale * 16);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(result[position].getChangedName());

		// Every bind resets the background to white, because a recycled row may still be grey from
		// a touch started on it earlier. A new listener is then attached so the tap uses this
		// row's position.
		convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		convertView.setOnTouchListener(new onItemTouchListener(position, context));

		return convertView;
	}

	/**
	 * Greys the row on down and restores white on up or cancel. An up event within 10 pixels of
	 * the down point on both axes counts as a tap.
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

				// On a tap, the zoom is set to the default level and the centre to the bookmark,
				// with latitude passed before longitude, before buildMarkers runs. The same
				// changed name becomes both the search text and the manually selected marker name.
				// Map dragging is unlocked and the base map flag is set.
				if (runOnClick) {
					context.mapView.setZoom(Main.Companion.getDefaultZoomLevel());
					context.mapView.setMapCenter(result[mPosition].getLat(),
							result[mPosition].getLon());
					context.mapView.buildMarkers();
					context.mapView.routeSearchBottomModeSubLevel = 1;
					context.searchLocText = result[mPosition].getChangedName();
					context.mapView.manualSelectMarkerName = result[mPosition]
							.getChangedName();
					context.mapView.lockMapDrag = false;
					context.mapView.showingBaseMap = true;
					context.markerDetailOn = false;
					context.markerDetailContainer.setVisibility(View.GONE);
					context.bottomConfirm_confirm(false);
					context.headerTextContainer.setVisibility(View.GONE);
				}

				v.setBackgroundColor(Color.rgb(255, 255, 255));
			} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			// Returning true consumes every event, so this row receives the whole gesture,
			// including the up event that triggers the tap.
			return true;
		}

		private void resetBackgroundColor() {
		}
	}

}
