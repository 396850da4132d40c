/*
 * Binds an array of OblaLioContent entries to list rows, each drawn either as a content entry
 * (title plus optional date) or as a category header, as chosen by getType. getView reuses
 * recycled rows through the ViewHolder kept in the view's tag, so text sizes and fixed colours are
 * set once at inflation and the per-item fields are rewritten on every bind. selectedIndex, set
 * from outside, picks the one row drawn light grey. A nested touch listener treats a short press
 * and release as a tap and, 500 ms later, opens the entry's link either in the map activity's
 * embedded web view or in a separate WebViewActivity, depending on Main.isPortrait, with the
 * shared opening flag stopping a second open while one is pending.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.OblaLioContent;
import com.galbefen.elderly.MainActivity;
import com.galbefen.map.MyMapActivity;
import com.galbefen.activity.WebViewActivity;

public class E_OblaLioAdapter extends BaseAdapter {
	private static final String	TAG	= E_OblaLioAdapter.class.getSimpleName();
	/**
	 * Row position drawn with the selection grey in getView; -1 matches no position, so every row
	 * stays white.
	 */
	public int	selectedIndex	= -1;
	/**
	 * True while a delayed link open is pending, so repeated taps do not queue a second one; the
	 * posted Runnable clears it when done.
	 */
	public boolean	opening	= false;
	/**
	 * A Handler bound to the looper of the thread that constructs the adapter; Runnables posted to
	 * it run on that thread.
	 */
	Handler mHandler = new Handler();

	private LayoutInflater mInflater;
	private OblaLioContent[] result;
	MainActivity context;

	public E_OblaLioAdapter(MainActivity context, OblaLioContent[] result) {
		this.context = context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null array gives an empty list instead of throwing.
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
		// A recycled row already carries its ViewHolder and the sizes and colours set below, so
		// only the per-item data after this block needs rewriting.
		if (convertView == null) {
			/*
			 * Inflate a new view and setup the view holder for future use
			 */
			convertView = mInflater.inflate(R.layout.traffic_news_item, null);

			holder = new ViewHolder();
			holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.traffic_news_item_content);
			holder.title = (TextView) convertView.findViewById(R.id.traffic_news_item_title);
			holder.date = (TextView) convertView.findViewById(R.id.traffic_news_item_date);
			holder.details = (TextView) convertView.findViewById(R.id.traffic_news_item_details);

			holder.catContainer = (LinearLayout) convertView.findViewById(R.id.traffic_news_item_cat);
			holder.catTitle = (TextView) convertView.findViewById(R.id.traffic_news_item_cat_title);

			holder.details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
			holder.catContainer.setBackgroundColor(Color.parseColor("#5C5C5C"));
			// getDimension returns pixels, which are truncated to int and divided by
			// Main.fontSizeAdjust before being applied as SP; for example 36 px with an adjust of
			// 2 gives 18 sp.
			holder.catTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);

			holder.catTitle.setTextColor(Color.WHITE);

			holder.contentContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

			holder.title.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
			holder.date.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);

			convertView.setTag(holder);
		} else {
			/*
			 * Get the view holder back and get fast access to the TextView used
			 * to draw the label of the list item
			 */
			holder = (ViewHolder) convertView.getTag();
		}

		// Openable entries get a blue underlined HTML title so they read as links; both branches
		// set the text, because a recycled row still holds the previous item's title.
		if(result[position].canOpen)
			holder.title.setText(Html.fromHtml("<font color='blue'><u>"+ result[position].getTitle()+"</u></font>"));
		else
			holder.title.setText(result[position].getTitle());
			
		// A non-empty date is shown wrapped in parentheses; an empty one clears the field so a
		// recycled row does not keep the previous item's date.
		if (!result[position].getDate().equals(""))
			holder.date.setText(Html.fromHtml("(" + result[position].getDate() + ")"));
		else
			holder.date.setText("");
		holder.details.setVisibility(View.GONE);
		
		
		// Type 0 shows the content block; any other type value shows the category header with
		// getCat as its text.
		if(result[position].getType()==0){ // Normal
			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.catContainer.setVisibility(View.GONE);
		}else{ //Category
			holder.contentContainer.setVisibility(View.GONE);
			holder.catContainer.setVisibility(View.VISIBLE);
			holder.catTitle.setText(result[position].getCat());
		}

		// Both branches set a colour because a recycled view may still carry the previous row's
		// highlight.
		if (position == selectedIndex){
			convertView.setBackgroundColor(Color.rgb (225, 225, 225));
		}
			
		else {
			convertView.setBackgroundColor(Color.rgb (255, 255, 255));
		}

		return convertView;
	}

	static class ViewHolder {
		LinearLayout contentContainer;
		TextView title;
		TextView date;
		TextView details;
		LinearLayout catContainer;
		TextView catTitle;
	}

	/**
	 * Per-row touch handler holding the row position it opens and the map activity whose web view
	 * it fills.
	 */
	private class onItemTouchListener implements OnTouchListener {

		float	startX	= 0f;
		float	startY	= 0f;
		private int	mPosition;	
		private MyMapActivity context;

		onItemTouchListener(int position, MyMapActivity context) {
			mPosition = position;
			this.context = context;
		}

		public boolean onTouch(View view, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			// The press point is recorded here so the release can be compared with it, and the row
			// turns pressed grey.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = x;
				startY = y;
				view.setBackgroundColor(android.graphics.Color.rgb(209, 209, 209));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// A release close to the press point counts as a tap
				boolean validTouch = Math.abs(startX - x) < 10 && Math.abs(startY - y) < 10;

				// A tap means movement under 10 px on both axes: down at (100, 50) and up at (105,
				// 58) counts, while up at (112, 50) does not.
				if (validTouch) {
					// Only entries with a non-empty link open anything; other taps just restore
					// the colour.
					if (!result[mPosition].getLink().equals("")) {
						if (!opening) {
							opening = true;
							// The open runs 500 ms later on the handler's thread, and opening
							// stays true for that whole interval.
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// In landscape the link loads in the activity's embedded web
									// view, cleared first, and trafficDataHomeNewsItemOpened is
									// set; in portrait a WebViewActivity is started with the url
									// and title extras.
									if(!Main.isPortrait){
										context.webViewContainer_webView.clearView();
										context.webViewContainer.setVisibility(View.VISIBLE);
										context.updateWebView(result[mPosition].getLink(), context.webViewContainer_webView, true);
										context.trafficDataHomeNewsItemOpened = true;
									}else{
										Intent myIntent = new Intent(context, WebViewActivity.class);
										myIntent.putExtra("url", result[mPosition].getLink());
										myIntent.putExtra("title", context.getString(R.string.traffic_data_news));
										context.startActivity(myIntent);
										Log.e(TAG, result[mPosition].getLink());
									}
									// Reset after either branch so the next tap can open a link
									// again.
									opening = false;
									
								}
							}, 500);
						}
					}
				}
				// The release restores white whether or not it counted as a tap.
				view.setBackgroundColor(android.graphics.Color.rgb(255, 255, 255));

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundColor(android.graphics.Color.rgb(255, 255, 255));
			}

			// Returning true consumes the gesture, which is what keeps the later UP and CANCEL
			// events coming to this listener after DOWN.
			return true;

		}

		private void resetBackgroundColor() {
		}
	}

}
