/*
 * Lists the stops of one route, each row showing a label and the stop name. The label reads "Up"
 * at the boarding index and "Down" at the alighting index and is hidden elsewhere; when both
 * indexes are -1, every row shows its 1-based number instead. A tap on a row shades it while
 * pressed and, if the finger barely moved, asks MyMapActivity to show that stop's longitude and
 * latitude on the map. The Context must be a MyMapActivity.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.map.MyMapActivity;
import com.galbefen.map.Stop;

public class RouteSearchRouteDetailListAdapter extends BaseAdapter {
    private static final String TAG = RouteSearchRouteDetailListAdapter.class.getSimpleName();

    Handler handler = new Handler();

    private LayoutInflater mInflater;

    static class ViewHolder {
	TextView routeName;
	TextView routeSeq;
    }

    MyMapActivity context;

    private Stop[] result;

    public int selectedIndex = -1;

    boolean opening = false;
    Handler mHandler = new Handler();
    /**
     * Row indexes of the boarding and alighting stops; -1 for both switches the labels to plain
     * numbering.
     */
    int borading;
    int alighting;

    public RouteSearchRouteDetailListAdapter(Context context, Stop[] result, int borading, int alighting) {
	this.context = (MyMapActivity) context;
	this.result = result;
	mInflater = LayoutInflater.from(context);
	this.borading = borading;
	this.alighting = alighting;
    }

    @Override
    public int getCount() {
	// A null array gives an empty list.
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

    public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHolder holder;

	if (convertView == null) {
	    convertView = mInflater.inflate(R.layout.route_search_route_detail_item, null);
	    holder = new ViewHolder();

	    holder.routeSeq = (TextView) convertView.findViewById(R.id.route_search_result_route_detail_item_seq);
	    holder.routeName = (TextView) convertView.findViewById(R.id.route_search_result_route_detail_item_name);

	    // Size is set only when a row is inflated: a fontSizeScale of 1.2 gives 24 sp, and a
	    // recycled row keeps the size it was inflated with.
	    holder.routeSeq.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Main.fontSizeScale * 20);
	    holder.routeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Main.fontSizeScale * 20);
	    convertView.setTag(holder);
	} else {

	    holder = (ViewHolder) convertView.getTag();
	}

	// Boarding is tested first, so when both indexes are equal that row reads "Up". Visibility is
	// set in every branch because rows are recycled.
	if (position == borading) {
	    holder.routeSeq.setText("Up");
	    holder.routeSeq.setVisibility(View.VISIBLE);
	} else if (position == alighting) {
	    holder.routeSeq.setText("Down");
	    holder.routeSeq.setVisibility(View.VISIBLE);
	} else {
	    holder.routeSeq.setVisibility(View.GONE);
	}

	// without boarding and alighting stops, show the plain sequence number
	if (borading == -1 && alighting == -1) {
	    // Overrides the hidden or labelled state set just above.
	    holder.routeSeq.setVisibility(View.VISIBLE);
	    holder.routeSeq.setText(String.valueOf(position + 1));
	}
	holder.routeName.setText(result[position].getName());

	// The listener keeps this bind's position, so a recycled row opens the right stop.
	convertView.setOnTouchListener(new onItemTouchListener(position, context));

	return convertView;
    }

    // a tap on a row shows that stop on the map
    private class onItemTouchListener implements View.OnTouchListener {

	float startX = 0;
	float startY = 0;

	private int mPosition;
	private MyMapActivity context;

	onItemTouchListener (int position, Context context) {
	    mPosition = position;
	    this.context = (MyMapActivity) context;
	}

	public boolean onTouch(View v, MotionEvent e) {
	    float x = e.getX();
	    float y = e.getY();

	    // On press, the start point is stored for the tap test on release and the row is shaded
	    // gray.
	    if (e.getAction() == MotionEvent.ACTION_DOWN) {
		resetBackgroundColor();

		startX = x;
		startY = y;

		v.setBackgroundColor(Color.rgb(209, 209, 209));
	    } else if (e.getAction() == MotionEvent.ACTION_UP) {
		Boolean isValid = false;
		if (Math.abs(startX - x) < 10 && Math.abs(startY - y) < 10) {
		    isValid = true;
		}

		if (isValid) {
		    // The flag is raised around the synchronous showOnMap call and lowered after it, so a
		    // call that comes back in while the map is opening is ignored.
		    if (!opening) {
			opening = true;
			context.showOnMap(result[mPosition].getLon(), result[mPosition].getLat());
			opening = false;
		    }
		}

		// On release the row returns to white whether or not it counted as a tap.
		v.setBackgroundColor(Color.rgb(255, 255, 255));
	    } else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
		// A cancelled gesture, as when the list takes over to scroll, restores white without
		// opening the map.
		v.setBackgroundColor(Color.rgb(255, 255, 255));
	    }

	    // Consuming ACTION_DOWN is needed for the listener to get the later ACTION_UP or
	    // ACTION_CANCEL.
	    return true;
	}

	private void resetBackgroundColor() {

	}
    }

}
