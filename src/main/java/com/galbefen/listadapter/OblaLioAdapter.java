/*
 * Feeds a ListView from an array of OblaLioContent entries, drawing each either as a
 * title-and-date row or as a category header, and opens an entry's link when its row is tapped.
 * getView inflates a row only when no recycled view is given and keeps its child views in a
 * ViewHolder tag. Each time a row is bound it gets a fresh touch listener. That listener decides
 * whether a press was a tap, then waits 500 ms before opening the link through MyMapActivity. The
 * shared opening flag stops more taps from queueing another open while one is pending.
 */
package com.galbefen.listadapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.OblaLioContent;
import com.galbefen.map.MyMapActivity;
import com.galbefen.activity.WebViewActivity;

public class OblaLioAdapter extends BaseAdapter {

	private static final String TAG = OblaLioAdapter.class.getSimpleName();

	/**
	 * Row painted light grey in getView; -1 matches no position. Only read here, so a caller must
	 * set it and refresh the list.
	 */
	public int selectedIndex = -1;
	/**
	 * Shared by every row's listener: set when an open is posted and cleared when the delayed
	 * runnable finishes, so taps during the wait are ignored.
	 */
	public boolean opening = false;

	/**
	 * Bound to the Looper of the thread that builds the adapter, so the delayed open runs on that
	 * thread.
	 */
	Handler mHandler = new Handler();
	
	private OblaLioContent[] result;
	MyMapActivity context;
	private LayoutInflater mInflater;

	public OblaLioAdapter(MyMapActivity context, OblaLioContent[] result) {
		this.context = context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null array counts as an empty list, not an error.
		return result == null ? 0 : result.length;
	}

	public Object getItem(int position) {
		return result[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.traffic_news_item, null);
			holder = new ViewHolder();
			holder.contentContainer = (LinearLayout) convertView
					.findViewById(R.id.traffic_news_item_content);
			holder.title = (TextView) convertView
					.findViewById(R.id.traffic_news_item_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.traffic_news_item_date);
			holder.details = (TextView) convertView
					.findViewById(R.id.traffic_news_item_details);
			holder.catContainer = (LinearLayout) convertView
					.findViewById(R.id.traffic_news_item_cat);
			holder.catTitle = (TextView) convertView
					.findViewById(R.id.traffic_news_item_cat_title);

			// Sizes are scaled once, at inflation, by Main.fontSizeScale; e.g. 18 × 1.2 = 21.6 sp.
			// Recycled rows keep the scale they were built with.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f
					* Main.fontSizeScale);
			holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f
					* Main.fontSizeScale);
			holder.details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f
					* Main.fontSizeScale);
			holder.catTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f
					* Main.fontSizeScale);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(result[position].getTitle());
		// The date is wrapped in parentheses and parsed as HTML, so markup in it is rendered. An
		// empty date clears the field so a recycled row does not show an older date.
		if (!result[position].getDate().equals("")) {
			holder.date.setText(Html.fromHtml("("
					+ result[position].getDate() + ")"));
		} else {
			holder.date.setText("");
		}
		holder.details.setVisibility(View.GONE);

		// Type 0 is a normal entry; any other type is a category header showing getCat. Both
		// branches set both containers because a recycled row may have been either kind.
		if (result[position].getType() == 0) {
			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.catContainer.setVisibility(View.GONE);
		} else {
			holder.contentContainer.setVisibility(View.GONE);
			holder.catContainer.setVisibility(View.VISIBLE);
			holder.catTitle.setText(result[position].getCat());
		}

		// Both colours are set explicitly because a recycled view keeps the background of its
		// previous position.
		if (position == selectedIndex) {
			convertView.setBackgroundColor(Color.rgb(225, 225, 225));
		} else {
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		// A new listener per bind keeps mPosition in step with the data now shown in this recycled
		// view.
		convertView.setOnTouchListener(new onItemTouchListener(position, context));

		return convertView;
	}

	private class onItemTouchListener implements View.OnTouchListener {
		private int mPosition;
		float startX = 0, startY = 0;
		private MyMapActivity context;

		onItemTouchListener(int position, MyMapActivity context) {
			this.mPosition = position;
			this.context = context;
		}

		public boolean onTouch(View v, MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = x;
				startY = y;
				v.setBackgroundColor(Color.rgb(209, 209, 209));

			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				boolean validTouch = false;
				// A tap means both axes moved under 10 px. Down at (50,40), up at (58,47): moves
				// of 8 and 7, so it counts. Up at (62,40): 12 on x, so it does not.
				if (Math.abs(startX - x) < 10f && Math.abs(startY - y) < 10f) {
					validTouch = true;
				}
				if (validTouch) {
					// Rows with an empty link do nothing on tap.
					if (!result[mPosition].getLink().equals("") && !opening) {

						opening = true;
						mHandler.postDelayed(
								new Runnable() {
									public void run() {
										// Portrait starts a separate WebViewActivity; otherwise
										// the page loads in the map activity's own web view
										// container.
										if (Main.isPortrait) {
											Intent myIntent = new Intent(
													context,
													WebViewActivity.class);
											myIntent.putExtra("url",result[mPosition]
															.getLink());
											myIntent.putExtra("title",context.getString(R.string.traffic_data_news));
											context.startActivity(myIntent);
											Log.e(TAG, result[mPosition]
													.getLink());
										} 
										else {
											// The old page is cleared before the container is
											// shown, so the previous item does not flash.
											context.webViewContainer_webView.clearView();
											context.webViewContainer
													.setVisibility(View.VISIBLE);
											
											context.updateWebView(result[mPosition].getLink(),context.webViewContainer_webView,true);
											
											context.trafficDataHomeNewsItemOpened = true;
										}
										// Reset only after the open has been carried out, which
										// ends the window in which taps are ignored.
										opening = false;
									}
								}, 500);
					}
				}
				// On release the row goes back to white, not to the selected grey, whether or not
				// the gesture was a tap.
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			// Consuming every event keeps the row receiving the gesture through ACTION_UP, and
			// also bypasses the view's own click handling.
			return true;
		}

		private void resetBackgroundColor() {

		}
	}

	static class ViewHolder {
		LinearLayout contentContainer;
		TextView title;
		TextView date;
		TextView details;
		LinearLayout catContainer;
		TextView catTitle;
	}
}
