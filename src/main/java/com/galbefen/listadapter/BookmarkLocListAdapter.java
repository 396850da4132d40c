/*
 * Supplies list rows for an array of bookmarks shown inside MyMapActivity, each row holding a
 * name, a creation date and edit and delete icons. getView inflates or recycles a row through a
 * ViewHolder, fills it from the array by position, and wires the icons only while isEnabled is
 * true. The same flag answers both enable queries, so the whole list switches at once. Edit stores
 * the bookmark's id and name on the activity and opens it; delete asks for confirmation, removes
 * the row from the database and reopens the list. A nested touch listener turns a tap on a row
 * into a map jump that focuses the bookmark's marker.
 */
package com.galbefen.listadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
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
import com.galbefen.dao.Bookmark;
import com.galbefen.dao.Cctv;
import com.galbefen.map.MyMapActivity;

public class BookmarkLocListAdapter extends BaseAdapter {
	private static final String TAG = BookmarkLocListAdapter.class.getSimpleName();

	int nameIndex = 1;
	/**
	 * Read on every bind and by both enable queries; a change shows only on rows bound afterwards,
	 * such as after notifyDataSetChanged.
	 */
	public boolean isEnabled = true;

	MyMapActivity context;

	/**
	 * The cast means any Context other than a MyMapActivity throws ClassCastException here; result
	 * may be null.
	 */
	public BookmarkLocListAdapter(Context context, Bookmark[] result) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
	}

	private LayoutInflater mInflater;

	private Bookmark[] result;

	@Override
	public int getCount() {
		// A null array is treated as an empty list.
		return result == null ? 0 : result.length;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check, so a position outside the array throws ArrayIndexOutOfBoundsException.
		return result[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when the array changes.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return isEnabled;
	}

	@Override
	public boolean isEnabled(int position) {
		return isEnabled;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmark_loc_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.bookmark_loc_item_name);
			holder.date = (TextView) convertView
					.findViewById(R.id.bookmark_loc_item_date);
			holder.editBtn = (ImageView) convertView
					.findViewById(R.id.bookmark_loc_item_edit);
			holder.deleteBtn = (ImageView) convertView
					.findViewById(R.id.bookmark_loc_item_delete);

			// Scaled only when a row is inflated, so a recycled row keeps the font scale it was
			// created with; with a scale of 1.5 the title is 27sp.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F * Main.fontSizeScale);
			holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F * Main.fontSizeScale);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(result[position].getChangedName());
		holder.date.setText(result[position].getCreateDate());

		// setImportantForAccessibility needs API 16; older devices skip this block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (isEnabled) {
				holder.title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				holder.date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				holder.editBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				holder.deleteBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			} else {
				holder.title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.editBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				holder.deleteBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		}

		// Both branches set the state explicitly because a recycled row may carry the other state.
		if (isEnabled) {
			holder.editBtn.setFocusable(true);
			holder.editBtn.setClickable(true);
		} else {
			holder.editBtn.setFocusable(false);
			holder.editBtn.setClickable(false);
		}

		if (isEnabled) {
			// Captures the final position, so a click reads whatever bookmark sits at that index
			// in the array when it is clicked.
			holder.editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					context.currentBookmarkId = result[position].getId();
					context.currentBookmarkDisplayName = result[position].getChangedName();
					context.currentBookmarkMode = 2;
					context.openBookmark();
				}
			});
		}

		if (isEnabled) {
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					TextView tv = new TextView(context);
					tv.setText(context.getString(R.string.bookmark_delete_sure));
					tv.setTextSize(18.0F * Main.fontSizeScale);
					tv.setTextColor(Color.WHITE);
					tv.setPadding((int) (10 * Common.screenAdjust), (int) (10 * Common.screenAdjust), (int) (10 * Common.screenAdjust), (int) (10 * Common.screenAdjust));
					AlertDialog.Builder alertbox = new AlertDialog.Builder(
							context);
					alertbox.setCustomTitle(tv);
					alertbox.setPositiveButton(context.getString(R.string.general_confirm),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface fs, int fp) {
									// The id is passed as a String by concatenating it with an
									// empty string.
									Main.db.deleteBookmark(
											Main.etDatabase,
											false, result[position].getId()
													+ "");
									// Reopening rebuilds the list from the activity; this
									// adapter's own array is not changed.
									context.openBookmarkLoc();
								}
							});
					alertbox.setNegativeButton(context.getString(R.string.general_cancel),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface fs, int fp) {
								}
							});
					alertbox.show();
				}
			});
		} else {
			// Clearing the listener stops a recycled row that was bound while enabled from
			// deleting.
			holder.deleteBtn.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Caches the four child views on the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title;
		TextView date;
		ImageView editBtn;
		ImageView deleteBtn;

	}

	private class onItemTouchListener implements View.OnTouchListener {
		private int mPosition;
		private MyMapActivity context;

		onItemTouchListener(int position, Context context) {
			mPosition = position;
			this.context = (MyMapActivity) context;
		}

		float startX = 0;
		float startY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			boolean validTouch = false;
			// Records where the press began and highlights the row grey.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = x;
				startY = y;
				v.setBackgroundColor(Color.rgb(209, 209, 209));
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// Counts as a tap only if the finger moved under 10 pixels on both axes: down at
				// (100,50), up at (108,55) is a tap; up at (100,65) is treated as scrolling and
				// does nothing.
				if (Math.abs(startX - x) < 10 && Math.abs(startY - y) < 10)
					validTouch = true;

				// if user not scroll the list
				if (validTouch) {
					context.updateMapMode("routeSearch");
					// Layout is longitude, latitude, then absolute x and y computed at the current
					// zoom.
					context.mapView.manualSelectMarker = new double[4];
					context.mapView.manualSelectMarker[0] = result[mPosition].getLon();
					context.mapView.manualSelectMarker[1] = result[mPosition].getLat();
					context.mapView.manualSelectMarker[2] = Common.absoluteX(result[mPosition].getLon(), context.mapView.zoom);
					context.mapView.manualSelectMarker[3] = Common.absoluteY(result[mPosition].getLat(), context.mapView.zoom);
					context.mapView.manualSelectMarkerName = result[mPosition].getChangedName();
					context.showOnMap(result[mPosition].getLon(), result[mPosition].getLat());
					context.clearStopMarkers();
					context.bookmarkLocOpened = false;
					context.bookmarkCctvOpened = false;
					if (result[mPosition].getType() == 1) { // cctv
						context.bookmarkCctvOpened = true;
						context.lastCctvPicUrl = result[mPosition].getRemark();
						context.mapView.cctvPoints = new Cctv[1];
						context.mapView.cctvPoints[0] = new Cctv(result[mPosition].getId() + "", result[mPosition].getRemark(), result[mPosition].getChangedName(), result[mPosition].getLat(),
								result[mPosition].getLon(), 0);
						// The zoom is set before buildMarkers so the markers are built at the
						// default level.
						context.mapView.setZoom(Main.Companion.getDefaultZoomLevel());
						context.mapView.buildMarkers();
						// The loop keeps the last matching index; if no marker matches,
						// markerfocus keeps its previous value.
						for (int i = 0; i < context.mapView.markers.length; i++) {
							if (context.mapView.markers[i].markerType == 7) {
								context.mapView.markerfocus = i;
								context.mapView.lastMarkerfocus = i;
							}
						}
						context.mapView.showMarkerDetailLayer(context.mapView.markerfocus);
					} else { // location
						context.mapView.buildMarkers();
						for (int i = 0; i < context.mapView.markers.length; i++) {
							if (context.mapView.markers[i].markerType == 6) {
								context.mapView.markerfocus = i;
								context.mapView.lastMarkerfocus = i;
							}
						}
						context.mapView.showMarkerDetailLayer(context.mapView.markerfocus);
					}

					context.bookmarkContainer.setVisibility(View.GONE);
					context.routeSearchRouteDetail.setVisibility(View.GONE);
					context.titleTv.setText(context.getString(R.string.route_search_title_routeSearch));
					context.odContainer.setVisibility(View.VISIBLE);
					// Posted so it runs after this touch event, giving the visibility changes
					// above a layout pass before the container heights are read.
					context.handler.post(new Runnable() {

						@Override
						public void run() {
							context.updateMapViewButtonPos((int) (context.routeSearchBottomMenuContainer.getHeight() + 10 * Common.screenAdjust), context.odContentContainer.getHeight());
						}

					});

				}
				// The row returns to white on release whether or not the touch was a tap.
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			// Consuming every event means the row's own click handling never receives these
			// touches.
			return true;
		}

		private void resetBackgroundColor() {

		}
	}

}
