/*
 * Feeds a list of route search results, one row per result, built from two parallel arrays: the
 * results and a matching array of stops for each result. Each row shows a 1-based number, the
 * route name, the company name and a vertical list of stop names with a divider under each one. A
 * headway button opens the result's hyperlink in a browser, or first asks the user to pick a link
 * when there are several. Tapping the route or company name asks the hosting MyMapActivity for
 * that route's detail. The Context passed in must be a MyMapActivity, and stops must have an entry
 * for every result index.
 */
package com.galbefen.listadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.map.MyMapActivity;
import com.galbefen.map.Stop;

public class RouteSearchResultDetailListAdapter extends BaseAdapter {
	private static final String TAG = RouteSearchResultDetailListAdapter.class.getSimpleName();

	Handler handler = new Handler();

	private LayoutInflater mInflater;

	/**
	 * Holds each row's child views, found once when the row is inflated and then kept in the
	 * view's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView routeName;
		TextView routeSeq;
		TextView companyName;
		Button headwayBtn;
		ImageView clockImg;
		ImageView moneyImg;
		LinearLayout stopContainer;
	}

	/**
	 * Filled by casting the constructor's Context, so any other Context type throws
	 * ClassCastException when the adapter is built.
	 */
	MyMapActivity context;

	private RouteSearchResultItem[] result;

	public int selectedIndex = -1;

	boolean opening = false;
	Handler mHandler = new Handler();

	/**
	 * Indexed in parallel with result: stops[i] is the list drawn under row i, and getView reads
	 * stops[position] with no bounds check.
	 */
	Stop[][] stops;

	public RouteSearchResultDetailListAdapter(Context context, RouteSearchResultItem[] result, Stop[][] stops) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
		this.stops = stops;

	}

	@Override
	public int getCount() {
		// A null result gives an empty list, but getItem and getView index result directly.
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

		// A new row is inflated and its holder cached in the tag; a recycled row gets its holder
		// back from that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.route_search_result_detial_item, null);
			holder = new ViewHolder();
			holder.routeSeq = (TextView) convertView.findViewById(R.id.route_search_result_detial_item_routeSeq);
			holder.routeName = (TextView) convertView.findViewById(R.id.route_search_result_detial_item_routeName);
			holder.companyName = (TextView) convertView.findViewById(R.id.route_search_result_detial_item_companyName);
			holder.headwayBtn = (Button) convertView.findViewById(R.id.route_search_result_detial_item_headwayBtn);
			holder.clockImg = (ImageView) convertView.findViewById(R.id.route_search_result_detial_item_clockImg);
			holder.moneyImg = (ImageView) convertView.findViewById(R.id.route_search_result_detial_item_moneyImg);
			holder.stopContainer = (LinearLayout) convertView.findViewById(R.id.route_search_result_detial_item_stopContainer);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 is shown as "1".
		holder.routeSeq.setText(String.valueOf(position + 1));
		holder.routeName.setText(result[position].getROUTE_NM());
		holder.companyName.setText(result[position].getCOMPANY_NAME());

		// Listeners are set again on every bind, so a recycled row calls back with its current
		// position instead of the one it had before.
		holder.routeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last argument joins the from and to stop sequence numbers with "||" and adds
				// "||0"; from 3 to 7 gives "3||7||0".
				context.getDetail(true, 0, result[position].getROUTE_ID(), result[position].getROUTE_SEQ(), result[position].getFR_STOP_SEQ() + "||"
				+ result[position].getTO_STOP_SEQ() + "||0");
			}
		});

		holder.companyName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getDetail(true, 0, result[position].getROUTE_ID(), result[position].getROUTE_SEQ(), result[position].getFR_STOP_SEQ() + "||"
						+ result[position].getTO_STOP_SEQ() + "||0");
			}
		});

		final int stopsLength = stops[position].length;

		// A recycled row still holds the stop views of its previous position, so without this the
		// stops would pile up.
		holder.stopContainer.removeAllViews();

		// Each stop adds a name view and then a divider, so n stops give 2n children, with a
		// divider after the last stop as well.
		for (int i = 0; i < stopsLength; i++) {
			TextView stopName = new TextView(context);
			stopName.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			stopName.setText(stops[position][i].getName());
			stopName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Padding is scaled by Common.screenAdjust and truncated to int. With 1.5, the 5 and 10
			// become 7 and 15.
			stopName.setPadding(
					(int) (5 * Common.screenAdjust),
					(int) (10 * Common.screenAdjust),
					(int) (5 * Common.screenAdjust),
					(int) (10 * Common.screenAdjust));

			LinearLayout line = new LinearLayout(context);
			// The divider height is 1 * screenAdjust truncated to int, so with 1.5 it is 1.
			line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					(int) (1 * Common.screenAdjust)));
			line.setBackgroundColor(Color.rgb(198, 198, 198));

			holder.stopContainer.addView(stopName);
			holder.stopContainer.addView(line);
		}

		holder.headwayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent;
				// several links separated by "|" let the user pick one per company
				if (result[position].getHYPERLINK().indexOf("|") > -1) {
					// Company codes split on "+" and links split on "|", and -1 keeps trailing
					// empty entries; the dialog's item index picks the link at the same index, so
					// "A+B" with "u1|u2" opens u2 when B is chosen.
					final String[] tmpResultCompany = result[position].getCOMPANY_CODE().split("\\+", -1);
					final String[] tmpResultLink = result[position].getHYPERLINK().split("\\|", -1);

					final CharSequence[] items = tmpResultCompany;

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getString(R.string.link_choose_alert));
					builder.setItems(items, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {

							String link = tmpResultLink[item];

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							context.startActivity(browserIntent);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

				} else {
					// With a single link, the browser opens at once without a dialog.
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result[position].getHYPERLINK()));
					context.startActivity(browserIntent);
				}
			}
		});

		// getHYPERLINK must not be null here. Visibility is set in both branches because a
		// recycled row may still carry the state of another result.
		if (result[position].getHYPERLINK().equals("")) {
			holder.headwayBtn.setVisibility(View.GONE);
		} else {
			holder.headwayBtn.setVisibility(View.VISIBLE);
		}

		if (result[position].isShowClock()) {
			holder.clockImg.setVisibility(View.VISIBLE);
		} else {
			holder.clockImg.setVisibility(View.GONE);
		}

		// A new listener is made on every bind so that it gets the current position.
		convertView.setOnTouchListener(new onItemTouchListener(position, context));

		return convertView;
	}

	private class onItemTouchListener implements View.OnTouchListener {

		float startX = 0;
		float startY = 0;

		onItemTouchListener(int position, Context context) {

		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			float x = e.getX();
			float y = e.getY();

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();

				startX = x;
				startY = y;
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// a tap counts only if the finger barely moved
				Boolean isValid = false;
				// Both axes must move less than 10 px: a press at (100,50) released at (108,55)
				// counts as a tap, one released at (112,50) does not.
				if (Math.abs(startX - x) < 10 && Math.abs(startY - y) < 10) {
					isValid = true;
				}

				if (isValid) {
					if (!opening) {
						opening = true;
					}
				}
			}

			// Returning true for ACTION_DOWN is what lets this listener receive the matching
			// ACTION_UP.
			return true;
		}

		private void resetBackgroundColor() {

		}
	}

}
