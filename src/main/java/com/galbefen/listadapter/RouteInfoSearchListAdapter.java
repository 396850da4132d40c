/*
 * Shows a fixed list of route category labels, gives each row a grey or white background by its
 * position, and turns a tap on a row into a routeInfoBusTypeSelect call with that position. Rows
 * reuse a cached text view, set its text and a spoken description, and get a fresh touch listener
 * on each bind. The listener shades the row while pressed and treats a release within 10 pixels of
 * the press as a tap.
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
import com.galbefen.map.MyMapActivity;

public class RouteInfoSearchListAdapter extends BaseAdapter {
	private static final String TAG = RouteInfoSearchListAdapter.class.getSimpleName();
	MyMapActivity context;

	String[] routeInfoSearchCatListText;
	int[] routeInfoSearchCatListIndex;
	private LayoutInflater mInflater;

	public RouteInfoSearchListAdapter(Context context,
			String[] routeInfoSearchCatListText,
			int[] routeInfoSearchCatListIndex) {
		this.context = (MyMapActivity) context;
		mInflater = LayoutInflater.from(context);
		this.routeInfoSearchCatListText = routeInfoSearchCatListText;
		this.routeInfoSearchCatListIndex = routeInfoSearchCatListIndex;
	}

	public int getCount() {
		return routeInfoSearchCatListText == null ? 0
				: routeInfoSearchCatListText.length;
	}

	public Object getItem(int position) {
		return routeInfoSearchCatListText[position];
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
					R.layout.route_info_search_spinner_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.route_info_search_spinner_item_text);

			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					16f * Main.fontSizeScale);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions 0 and 11 get the darker grey, position 1 the lighter grey, all others white;
		// every case sets a colour so a recycled row loses its earlier one.
		switch (position) {
			case 1:
				holder.name.setBackgroundColor(Color.rgb(192, 192, 192));
				break;
				
			case 0:
			case 11:
				holder.name.setBackgroundColor(Color.rgb(160, 160, 160));
				break;
			
			default:
				holder.name.setBackgroundColor(Color.WHITE);
				break;
		}
		
		holder.name.setText(routeInfoSearchCatListText[position]);
		
		// Rows 16 and 17 append ", " and the route detail string to their accessibility
		// description; other rows are described by their label alone.
		if (position == 16 || position == 17) {
			holder.name.setContentDescription(routeInfoSearchCatListText[position] + ", " + context.getString(R.string.route_detail_desc));
		} else {
			holder.name.setContentDescription(routeInfoSearchCatListText[position]);
		}
		
		// The row view is reset to white because the touch listener paints the row, not the text
		// view, with the pressed colour.
		convertView.setBackgroundColor(Color.rgb(255, 255, 255));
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
				// Less than 10 pixels of movement on both axes between down and up counts as a
				// tap.
				if ((Math.abs(startX - x) < 10) && (Math.abs(startY - y) < 10)) {
					validTouch = true;
				}

				// position 10 is not selectable
				if (mPosition != 10) {
					if (validTouch) {
						// The raw list position is passed, so the activity's handling depends on
						// this exact row order.
						context.routeInfoBusTypeSelect(mPosition);
					}
					v.setBackgroundColor(Color.rgb(255, 255, 255));
				}
			} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture still clears the pressed shade.
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return true;
		}

		private void resetBackgroundColor() {
		}
	}

	static class ViewHolder {
		TextView name;
	}
}
