/*
 * Fills a list of CCTV cameras along a route, optionally framed by an origin row first and a
 * destination row last, and turns a tap on a camera row into a map focus. When origin text is
 * given, the adapter counts two extra rows and shifts every list position down by one to reach the
 * camera array, a mapping that getItem, getView and the touch listener each repeat. Each row
 * inflates one layout holding all three kinds of content and shows just one of them. A tap finds
 * the map marker whose real index matches the camera index, refocuses and zooms the map, closes
 * the camera panel or search views, and centres the map on the camera.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.ScaledImageView;
import com.galbefen.dao.Cctv;
import com.galbefen.map.MyMapActivity;

public class RouteCctvAdapter extends BaseAdapter {
	private static final String TAG = RouteCctvAdapter.class.getSimpleName();
	/**
	 * The hosting activity; the constructor casts the given Context, so any Context other than a
	 * MyMapActivity makes construction throw ClassCastException.
	 */
	MyMapActivity context;

	private Cctv[] result;
	private LayoutInflater mInflater;
	/**
	 * Origin and destination labels; oText alone decides whether the two framing rows exist.
	 */
	private String oText, dText;

	public RouteCctvAdapter(Context context, Cctv[] result, String oText,
			String dText) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);

		// dText is kept only together with oText, so a destination label without an origin is
		// dropped and both stay null.
		if (oText != null) {
			this.oText = oText;
			this.dText = dText;
		}
	}

	/**
	 * With origin text, 3 cameras give 5 rows: origin at 0, cameras at 1 to 3, destination at 4. A
	 * null array gives an empty list even when labels exist.
	 */
	public int getCount() {
		return result == null ? 0
				: (oText != null ? result.length + 2 : result.length);
	}

	/**
	 * Returns null for the origin and destination rows; other positions are shifted back by one,
	 * so position 1 maps to result[0].
	 */
	public Object getItem(int position) {
		if (oText!=null) {
			if (position==0 || position==this.getCount()-1)
				return null;
			return result[position-1];
		}
		return result[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied by ListView is null.
		if (convertView == null) {
			convertView = (View) mInflater.inflate(
					R.layout.route_cctv_list_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.route_cctv_list_item_title);
			holder.iv = (ScaledImageView) convertView
					.findViewById(R.id.route_cctv_list_item_iv);
			holder.stopContainer = (LinearLayout) convertView
					.findViewById(R.id.route_cctv_list_item_stopContainer);
			holder.oContainer = (LinearLayout) convertView
					.findViewById(R.id.route_cctv_list_item_oContainer);
			holder.dContainer = (LinearLayout) convertView
					.findViewById(R.id.route_cctv_list_item_dContainer);
			holder.oName = (TextView) convertView
					.findViewById(R.id.route_cctv_list_item_oText);
			holder.dName = (TextView) convertView
					.findViewById(R.id.route_cctv_list_item_dText);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					16f * Main.fontSizeScale);
			holder.oName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					16f * Main.fontSizeScale);
			holder.dName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					16f * Main.fontSizeScale);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		// All containers are hidden first because a recycled view may come from any of the three
		// row kinds.
		holder.stopContainer.setVisibility(View.GONE);
		holder.oContainer.setVisibility(View.GONE);
		holder.dContainer.setVisibility(View.GONE);

		// stopIndex drops by one on every row when framing rows exist; on the origin row it
		// becomes -1, but isOD then keeps it from being used.
		int stopIndex = position;
		boolean isOD = false;
		if (oText != null) {
			if (oText != null && position == 0) {
				holder.oContainer.setVisibility(View.VISIBLE);
				holder.oName.setText(oText);
				isOD = true;
			} else if (oText != null && position == getCount() - 1) {
				holder.dContainer.setVisibility(View.VISIBLE);
				holder.dName.setText(dText);
				isOD = true;
			}
			stopIndex--;
		}

		if (!isOD) {
			holder.stopContainer.setVisibility(View.VISIBLE);
			holder.name.setText(result[stopIndex].getName());
			// The thumbnail is read from a cached file in the cctv folder under
			// Common.FOLDER_PATH, named from the camera URL with Common.filenameWithoutExtension
			// plus ".dat".
			Bitmap bmp = Common.ConvertBitmap(Common.FOLDER_PATH + "cctv/"
					+ Common.filenameWithoutExtension(result[stopIndex].getUrl()) + ".dat");
			// When no bitmap is decoded, the image view is cleared, so a recycled row does not
			// keep its previous picture.
			if (bmp != null) {
				holder.iv.setImageBitmap(bmp);
			} else {
				holder.iv.setImageDrawable(null);
			}
		}

		// A new listener on each bind carries this row's current position, since a recycled view
		// would otherwise report the position of an earlier row.
		convertView.setOnTouchListener(new onItemTouchListener(position,
				context));

		return convertView;
	}

	// focuses the map on the touched CCTV marker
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
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// A press counts as a tap only if the finger moved less than 10 pixels on both
				// axes between down and up; larger moves are ignored.
				if ((Math.abs(startX - x) < 10) && (Math.abs(startY - y) < 10)) {
					validTouch = true;
				}

				int stopIndex = mPosition;
				if (oText != null) {
					// Origin and destination rows are never taps, and the shift mirrors getView so
					// stopIndex addresses result.
					if (mPosition == 0 || mPosition == getCount() - 1) {
						validTouch = false;
					}
					stopIndex--;
				}

				if (validTouch) {
					// Only the first marker of type 13 whose real index equals stopIndex is
					// focused; the break stops the search there.
					for (int i = 0; i < context.mapView.markers.length; i++) {
						if (context.mapView.markers[i].getRealIndex() == stopIndex
								&& context.mapView.markers[i].getMarkerType() == 13) {
							context.mapView.markerfocus = i;
							context.mapView.setZoom(Main.Companion.getDefaultZoomLevel());
							context.mapView.findDistRadio();
							context.mapView.calculateMarkerAbs();
							context.mapView.buildMarkers();
							context.mapView.invalidate();

							// In portrait, or in landscape outside route search mode, the camera
							// panel is closed, in landscape after sliding it by the negative map
							// width; in landscape route search the search views are hidden
							// instead.
							if (Main.isPortrait
									|| !context.mapMode.equals("routeSearch")) {
								if (!Main.isPortrait) {
									context.ViewTranformAni(context.cctvContainer,
											0, -context.mapView.getWidth(), 0, 0,
											300, false);
								}
								context.cctvContainer.setVisibility(View.GONE);
								context.cctvContainerOn = false;
							} else {
								context.hideSearchResultViews();
							}

							context.resetRouteLayoutSelect();
							context.routeLayoutSelectMap
									.setBackgroundResource(R.drawable.segment_radio_white_middle_focus);

							break;
						}
					}
					// Centring runs for every valid tap, whether or not a matching marker was
					// found.
					context.mapView.setMapCenter(result[stopIndex].getLat(),
							result[stopIndex].getLon());
				}
			}
			// Consuming every event, including the down, keeps this row receiving the following up
			// event.
			return true;
		}

		private void resetBackgroundColor() {
		}
	}

	static class ViewHolder {
		LinearLayout stopContainer;
		TextView name, oName, dName;
		ScaledImageView iv;
		LinearLayout oContainer;
		LinearLayout dContainer;
	}
}
