/*
 * Adapter that shows an array of RouteInfo search results as list rows, one item layout per route.
 * getView reuses rows through a ViewHolder kept in the row's tag and sets each child from the
 * RouteInfo at that position. setRouteOnClick is separate from row display: it writes the chosen
 * row into fields of the host MyMapActivity, asks it to load details for one direction, fills the
 * activity's summary header and wires its headway view to open the route's hyperlink in a browser.
 * The constructor casts the context to MyMapActivity, so it must be given that activity.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteInfo;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.map.MyMapActivity;

public class RouteInfoSearchResultListAdapter2 extends BaseAdapter {

	private static final String TAG = RouteInfoSearchResultListAdapter.class
			.getSimpleName();

	/**
	 * May be null, in which case getCount reports zero rows. getItem, getView and setRouteOnClick
	 * index it directly, so they need a non-null array and a position inside it.
	 */
	private RouteInfo[] result;

	Handler mHandler = new Handler();
	private LayoutInflater mInflater;

	MyMapActivity context;

	/**
	 * The cast means any Context other than MyMapActivity fails here with ClassCastException. The
	 * adapter later reads and writes that activity's fields and views.
	 */
	public RouteInfoSearchResultListAdapter2(Context context,
			RouteInfo[] result) {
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

	/**
	 * Holds a row's child views so a recycled row skips the findViewById lookups. It is stored in
	 * the row's tag when the row is first inflated.
	 */
	static class ViewHolder {
		TextView routeName;
		TextView routeCompany;
		ImageView routeIcon;
		LinearLayout routeToContainer;
		TextView routeFrom;
		TextView routeTo;
		ImageView dirImg;
		LinearLayout routeReturnContainer;
		TextView routeFrom2;
		TextView routeTo2;
		LinearLayout routeSeparator;

		TextView routeNameTop;
		ImageView clock;
		ImageView money;
	}

	public int selectedIndex = -1;

	Handler handler = new Handler();

	/**
	 * Inflation and holder setup happen only when convertView is null. Because recycled rows keep
	 * whatever state the previous row left, every visibility change below is made in both
	 * directions.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.route_info_search_result_item, null);
			holder = new ViewHolder();
			holder.routeName = (TextView) convertView
					.findViewById(R.id.route_info_search_result_item_name);
			holder.routeIcon = (ImageView) convertView
					.findViewById(R.id.route_info_search_result_item_icon);
			holder.routeCompany = (TextView) convertView
					.findViewById(R.id.route_info_search_result_item_companyName);
			holder.routeToContainer = (LinearLayout) convertView
					.findViewById(R.id.route_info_search_result_item_routeToContainer);
			holder.routeFrom = (TextView) convertView
					.findViewById(R.id.route_info_search_result_item_routeFrom);
			holder.routeTo = (TextView) convertView
					.findViewById(R.id.route_info_search_result_item_routeTo);
			holder.dirImg = (ImageView) convertView
					.findViewById(R.id.route_info_search_result_item_routeDir);
			holder.routeReturnContainer = (LinearLayout) convertView
					.findViewById(R.id.route_info_search_result_item_routeReturnContainer);
			holder.routeFrom2 = (TextView) convertView
					.findViewById(R.id.route_info_search_result_item_routeFrom2);
			holder.routeTo2 = (TextView) convertView
					.findViewById(R.id.route_info_search_result_item_routeTo2);
			holder.clock = (ImageView) convertView
					.findViewById(R.id.route_info_search_result_item_clock);
			holder.money = (ImageView) convertView
					.findViewById(R.id.route_info_search_result_item_money);
			holder.routeSeparator = (LinearLayout) convertView
					.findViewById(R.id.route_info_search_result_item_routeSeparator);

			holder.routeNameTop = (TextView) convertView
					.findViewById(R.id.route_info_search_result_item_topRouteName);

			// Text sizes are set only when a row is first inflated, scaled from a 14sp or 12sp
			// base. For example, a fontSizeScale of 1.5 gives 21sp names and 18sp company text.
			// Recycled rows keep the size they were inflated with.
			holder.routeName
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, Main.fontSizeScale * 14);
			holder.routeCompany
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, Main.fontSizeScale * 12);
			holder.routeFrom
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, Main.fontSizeScale * 14);
			holder.routeTo
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, Main.fontSizeScale * 14);
			holder.routeFrom2
			.setTextSize(TypedValue.COMPLEX_UNIT_SP, Main.fontSizeScale * 14);
	holder.routeTo2
			.setTextSize(TypedValue.COMPLEX_UNIT_SP, Main.fontSizeScale * 14);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// District codes HKI, KLN and NT each append a bracketed localized label. For example,
		// company "X" in district "KLN" shows as "X (" plus the GMB_2 text plus ")". Any other
		// district leaves the name as is. getDistrict must not return null, since equals is called
		// on it.
		String companyName = result[position].getCOMPANYNAME();
		if (result[position].getDistrict().equals("HKI")) {
			companyName = companyName + " (" + context.getString(R.string.GMB_1) + ")";
		} else if (result[position].getDistrict().equals("KLN")) {
			companyName = companyName + " (" + context.getString(R.string.GMB_2) + ")";
		} else if (result[position].getDistrict().equals("NT")) {
			companyName = companyName + " (" + context.getString(R.string.GMB_3) + ")";
		}

		holder.routeCompany.setText(companyName);

		Common.setRouteBgDrawable(context,
				result[position].getROUTE_TYPE(), holder.routeIcon, 0,
				result[position].getROUTE_NAME());

		// The mode passed to Common.setRouteNumber is 0 for route type "7" and 1 for every other
		// type.
		int mode = 1;
		if (result[position].getROUTE_TYPE().equals("7"))
			mode = 0;

		// For company code "XB", the route number moves to the top text view, the main name shows
		// a fixed type label and the company line is hidden. Other companies hide the top view and
		// let setRouteNumber fill the name view.
		if(result[position].getCompanyCode().equals("XB")){
			holder.routeNameTop.setVisibility(View.VISIBLE);
			holder.routeCompany.setVisibility(View.GONE);
			
			holder.routeName.setText(context
					.getString(R.string.route_info_type_xbc));
			holder.routeName.setContentDescription(context
					.getString(R.string.route_info_type_xbc));
			holder.routeNameTop.setText(result[position].getROUTE_NAME());
		}else{
			holder.routeNameTop.setVisibility(View.GONE);
			holder.routeCompany.setVisibility(View.VISIBLE);
			
			Common.setRouteNumber(context,
					result[position].getROUTE_TYPE(),
					result[position].getROUTE_NAME(), holder.routeName,
					result[position].getCompanyCode(), mode, -1,
					result[position].isShowClock(),
					result[position].isShowDollor());
		}

		// Builds the spoken description from the sequence label, the 1-based position and whatever
		// description the branch above left on the view. For example, position 0 reads as the
		// label, then "1, ", then that earlier description.
		holder.routeName.setContentDescription(context
				.getString(R.string.general_seq_desc)
				+ " "
				+ (position+1)
				+ ", " + holder.routeName.getContentDescription());

		holder.routeFrom.setText(result[position].getSTART_LOC());
		// The start location gets a "from" label and is passed through
		// Common.accessConvertContent. The end location's text view gets no description of its
		// own.
		holder.routeFrom.setContentDescription(context
				.getString(R.string.general_from)
				+ ", "
				+ Common.accessConvertContent(result[position].getSTART_LOC()));
		holder.routeTo.setText(result[position].getEND_LOC());

		// An IS_CIRCULAR value of "1" picks the circular icon; any other value picks the one-way
		// icon.
		if (result[position].getIS_CIRCULAR().equals("1")) {
			holder.dirImg.setImageResource(R.drawable.cir);
		} else {
			holder.dirImg.setImageResource(R.drawable.one);
		}
		holder.dirImg.setContentDescription(context
				.getString(R.string.general_to));

		// A MAX_ROUTE_SEQ of "2" shows a second line for the return direction, with start and end
		// swapped. Any other value hides both that line and the separator.
		if (result[position].getMAX_ROUTE_SEQ().equals("2")) {
			holder.routeReturnContainer.setVisibility(View.VISIBLE);
			holder.routeFrom2.setText(result[position].getEND_LOC());
			holder.routeTo2.setText(result[position].getSTART_LOC());
			holder.routeSeparator.setVisibility(View.VISIBLE);
		} else {
			holder.routeReturnContainer.setVisibility(View.GONE);
			holder.routeSeparator.setVisibility(View.GONE);
		}

		if (result[position].isShowClock()) {
			holder.clock.setVisibility(View.VISIBLE);
		} else {
			holder.clock.setVisibility(View.GONE);
		}

		if (result[position].isShowDollor()) {
			holder.money.setVisibility(View.VISIBLE);
		} else {
			holder.money.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Checked by the touch listener below, which handles a tap only while this is false and then
	 * sets it to true.
	 */
	boolean opening = false;

	/**
	 * Follows one gesture on a row. On down it greys the background and records where the finger
	 * landed. On up or cancel it restores white, and on up it counts a tap only if the finger
	 * stayed close to the starting point.
	 */
	private class onItemTouchListener implements OnTouchListener {

		onItemTouchListener(int position, Context context) {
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

				// A tap needs less than 10 pixels of movement on both axes. For example, down at
				// (100,50) and up at (105,58) counts as a tap, while up at (115,50) is treated as
				// a slide.
				if (Math.abs(startX - touchX) < 10
						&& Math.abs(startY - touchY) < 10) { // ignore slide
					runOnClick = true;
				}

				if (runOnClick && !opening) {

					opening = true;

				}

				v.setBackgroundColor(Color.rgb(255, 255, 255));
			} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			// Returning true consumes every event, so this view keeps receiving the later events
			// of the gesture.
			return true;
		}

		private void resetBackgroundColor() {
		}
	}

	/**
	 * Makes the row at position the activity's selected route and requests details for direction
	 * routeSeq. The request string is "0,<ROUTE_ID>,<routeSeq>,1,0-"; for example, route id "123"
	 * with routeSeq "1" gives "0,123,1,1,0-". The CCTV follow-up flag is cleared before the
	 * request is made.
	 */
	public void setRouteOnClick(final String routeSeq, final int position) {
		context.routeInfoResultsSelected = position;
		context.callCctvAfterGetRouteDetail = false;
		context.getDetailMulti(true, "0" + "," + result[position].getROUTE_ID()
				+ "," + routeSeq + ",1" + "," + 0 + "-", 2);

		// ROUTE_ID goes through Integer.parseInt, so a non-numeric id throws
		// NumberFormatException. The other constructor arguments are empty strings, zeros and
		// false.
		context.routeSearchResultSelected = new RouteSearchResult(Integer
				.parseInt(result[position].getROUTE_ID()), 1, "", "", 0, 0, 0,
				0, 0, 0, "", false);

		// The selection holds exactly one item, built from this row. Its sequence is the routeSeq
		// argument, matching the direction whose details are loaded above.
		RouteSearchResultItem[] routeSearchResultItems = new RouteSearchResultItem[1];
		routeSearchResultItems[0] = new RouteSearchResultItem(
				result[position].getROUTE_ID(),
				routeSeq, "", "", result[position]
						.getROUTE_TYPE(), "", "", result[position]
						.getCOMPANYNAME(), result[position].getCompanyCode(),
				result[position].getHYPERLINK(), result[position]
						.getROUTE_NAME(), result[position].getSTART_LOC(),
				result[position].getEND_LOC(), 0, 0, 0, 0, result[position]
						.isShowClock(), result[position].isShowDollor(), "",
				"", "", "", result[position].getIS_CIRCULAR(),
				result[position].getMAX_ROUTE_SEQ());
		context.routeSearchResultSelected
				.setRouteSearchResultItems(routeSearchResultItems);

		// Copies the route name, company and clock visibility into the activity's detail summary
		// header.
		context.routeDetailSummaryName.setText(result[position]
				.getROUTE_NAME());
		context.routeDetailSummaryCompany.setText(result[position]
				.getCOMPANYNAME());
		if (result[position].isShowClock()) {
			context.routeDetailSummaryClock.setVisibility(View.VISIBLE);
		} else {
			context.routeDetailSummaryClock.setVisibility(View.GONE);
		}

		// setOnClickListener replaces any earlier listener, so the headway view opens the links of
		// the most recently selected row.
		context.routeDetailSummaryHeadway
				.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {

						// several companies: let the user pick which link to open
						if (result[position].getHYPERLINK().indexOf("|") > -1) {
							// Company names split on "/" and links split on "|" are matched by
							// index. For example, "A/B" with "u1|u2" opens u2 when B is picked.
							// The -1 limit keeps trailing empty fields, so positions line up with
							// the raw text.
							String[] tmpResultCompany = result[position]
									.getCOMPANYNAME().split("/", -1);
							final String[] tmpResultLink = result[position]
									.getHYPERLINK().split("\\|", -1);

							CharSequence[] items = tmpResultCompany;

							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setTitle(context
									.getString(R.string.link_choose_alert));
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int pos) {
											String link = tmpResultLink[pos];

											Intent browserIntent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(link));
											context.startActivity(browserIntent);
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						} else {
							// With no "|", the whole hyperlink string is parsed as a single URI
							// and opened with ACTION_VIEW.
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(result[position].getHYPERLINK()));
							context.startActivity(browserIntent);
						}

					}
				});

	}
}
