/*
 * Lists route search results, each row showing company, route number and icon, the From and To
 * ends, and a return leg with the ends swapped when the route has two directions. Tapping a leg
 * calls setRouteOnClick with sequence "1" or "2", which asks the activity to load that direction's
 * details, builds a one-item selection describing the route, fills the detail summary header and
 * wires its headway button to open the route's hyperlink. A hyperlink containing "|" is treated as
 * several links, offered in a dialog titled by company names.
 */
package com.galbefen.listadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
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
import com.galbefen.R;
import com.galbefen.dao.RouteInfo;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.map.MyMapActivity;

public class RouteInfoSearchResultListAdapter extends BaseAdapter {
	private static final String TAG = RouteInfoSearchResultListAdapter.class.getSimpleName();
	Handler handler = new Handler();
	public int selectedIndex = -1;
	boolean opening = false;
	Handler mHandler = new Handler();
	MyMapActivity context;

	private RouteInfo[] result;
	private LayoutInflater mInflater;

	public RouteInfoSearchResultListAdapter(Context context, RouteInfo[] result) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.route_info_search_result_item, null);

			holder = new ViewHolder();
			holder.routeName = (TextView) convertView.findViewById(R.id.route_info_search_result_item_name);
			holder.routeIcon = (ImageView) convertView.findViewById(R.id.route_info_search_result_item_icon);
			holder.routeCompany = (TextView) convertView.findViewById(R.id.route_info_search_result_item_companyName);
			holder.routeToContainer = (LinearLayout) convertView.findViewById(R.id.route_info_search_result_item_routeToContainer);
			holder.routeFrom = (TextView) convertView.findViewById(R.id.route_info_search_result_item_routeFrom);
			holder.routeTo = (TextView) convertView.findViewById(R.id.route_info_search_result_item_routeTo);
			holder.dirImg = (ImageView) convertView.findViewById(R.id.route_info_search_result_item_routeDir);
			holder.routeReturnContainer = (LinearLayout) convertView.findViewById(R.id.route_info_search_result_item_routeReturnContainer);
			holder.routeFrom2 = (TextView) convertView.findViewById(R.id.route_info_search_result_item_routeFrom2);
			holder.routeTo2 = (TextView) convertView.findViewById(R.id.route_info_search_result_item_routeTo2);
			holder.routeSeparator = (LinearLayout) convertView.findViewById(R.id.route_info_search_result_item_routeSeparator);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.routeCompany.setText(result[position].getCOMPANYNAME());
		// set background color , icon
		Common.setRouteBgDrawable(context, result[position].getROUTE_TYPE(), holder.routeIcon, 0, result[position].getROUTE_NAME());
		// Route number mode is 1 except for route type "7", which gets mode 0; the value is only
		// passed on to Common.setRouteNumber.
		int setRoutenumMode = 1;
		if (result[position].getROUTE_TYPE().equals("7")){
			setRoutenumMode=0;
		}

		holder.routeName.setText(result[position].getROUTE_NAME());

		Common.setRouteNumber(context, result[position].getROUTE_TYPE(), result[position].getROUTE_NAME(), holder.routeName, result[position].getCompanyCode(), setRoutenumMode, -1, result[position].isShowClock(), result[position].isShowDollor());
		holder.routeFrom.setText(result[position].getSTART_LOC());
		holder.routeTo.setText(result[position].getEND_LOC());
		
		// IS_CIRCULAR "1" shows the circular icon, any other value the one-way icon.
		if (result[position].getIS_CIRCULAR().equals("1")) {
			holder.dirImg.setImageResource(R.drawable.cir); // set direction
		} else {
			holder.dirImg.setImageResource(R.drawable.one); // set direction
		}

		holder.dirImg.setContentDescription(context.getString(R.string.general_to));
		// A new click listener on every bind makes a recycled row open its current position, not
		// an earlier one.
		holder.routeToContainer.setOnClickListener(new OnClickListener() {
	    	@Override
	        public void onClick(View arg0) {
	    		setRouteOnClick("1", position);
	        }
	    });

		// Only MAX_ROUTE_SEQ "2" shows the return leg, running from END_LOC to START_LOC; any
		// other value hides both the leg and the separator, so a recycled row never keeps a stale
		// return leg.
		if (result[position].getMAX_ROUTE_SEQ().equals("2")) {
			holder.routeReturnContainer.setVisibility(View.VISIBLE);
			holder.routeFrom2.setText(result[position].getEND_LOC());
			holder.routeTo2.setText(result[position].getSTART_LOC());
			
			holder.routeReturnContainer.setOnClickListener(new OnClickListener() {
		    	@Override
		        public void onClick(View arg0) {
		    		setRouteOnClick("2", position);
		        }
		    });

			holder.routeSeparator.setVisibility(View.VISIBLE);
		} else {
			holder.routeReturnContainer.setVisibility(View.GONE);
			holder.routeSeparator.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Called from a leg click: routeSeq "1" comes from the From-To leg and "2" from the return
	 * leg.
	 */
	public void setRouteOnClick(String routeSeq, final int position) {
		// The request string is 0,ROUTE_ID,routeSeq,1,0-; for route 123 in direction 2 it reads
		// "0,123,2,1,0-".
		context.getDetailMulti(true, "0," + result[position].getROUTE_ID() + ","
				+ routeSeq + ",1,0-", 2);
		
		// ROUTE_ID must be a decimal integer string, or parseInt throws NumberFormatException
		// after the detail request is already sent.
		context.routeSearchResultSelected = new RouteSearchResult(Integer.parseInt(result[position].getROUTE_ID()), 1, "",
				"", 0, 0, 0, 0, 0, 0, "", false );
		
		// The selection holds a single item built from this row. Its sequence is the
		// routeSeq argument, matching the direction whose details are loaded above.
		context.routeSearchResultSelected.setRouteSearchResultItems(new RouteSearchResultItem[] {
				new RouteSearchResultItem(result[position].getROUTE_ID(), routeSeq,"", "",
						result[position].getROUTE_TYPE(), "", "", result[position].getCOMPANYNAME(),result[position].getCompanyCode(),result[position].getHYPERLINK(),
						result[position].getROUTE_NAME(),
						result[position].getSTART_LOC(), result[position].getEND_LOC(), 0, 0,0,0,
						result[position].isShowClock(), false, "", "", "", "", "", "")
		});
		
		context.routeDetailSummaryName.setText(result[position].getROUTE_NAME());
		context.routeDetailSummaryCompany.setText(result[position].getCOMPANYNAME());
		
		// Both branches set visibility, so the clock from a previous selection never lingers.
		if (result[position].isShowClock()) {
			context.routeDetailSummaryClock.setVisibility(View.VISIBLE);
		} else {
			context.routeDetailSummaryClock.setVisibility(View.GONE);
		}
		
		// Set on every call, this replaces the earlier handler, so the headway button opens links
		// of the most recently selected route.
		context.routeDetailSummaryHeadway.setOnClickListener(new OnClickListener() {
	    	@Override
	        public void onClick(View arg0) {
	    		if (result[position].getHYPERLINK().indexOf("|") > -1) {
		    		// Company names split on "/" and links on "|", keeping trailing empty entries;
		    		// dialog item pos opens the link at the same index, so the two lists must line
		    		// up, e.g. "A/B" with "u1|u2" maps B to u2.
		    		String[] tmpResultCompany = result[position].getCOMPANYNAME().split("/", -1); //, -1 to get last empty string, won't trim the array
					String[] tmpResultLink = result[position].getHYPERLINK().split("\\|", -1); //put "\\" to escape regex
		    		
					CharSequence[] items = tmpResultCompany;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setTitle(context.getString(R.string.link_choose_alert));
				    builder.setItems(items, new DialogInterface.OnClickListener() {
				        @Override
						public void onClick(DialogInterface dialog, int pos) {
				        	String link = tmpResultLink[pos];
				        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							context.startActivity(browserIntent);
				        }
				    });
				    
				    AlertDialog dialog = builder.create();
				    dialog.show();
	    		} else {
					// A link without "|" opens directly in whichever app handles ACTION_VIEW for
					// that URI.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result[position].getHYPERLINK()));
					context.startActivity(browserIntent);
	    		}
	        }
	    });
	}

	private class onItemTouchListener implements OnTouchListener {
		float startX = 0, startY = 0;

		onItemTouchListener(int position, Context context) {
			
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
				if ((Math.abs(startX - x) < 10) && (Math.abs(startY - y) < 10)) {
					validTouch = true;
				}

				if (validTouch && !opening) {
					opening = true;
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

	static class ViewHolder {
		TextView routeName, routeCompany, routeFrom, routeTo, routeFrom2, routeTo2;
		ImageView routeIcon, dirImg;
		LinearLayout routeToContainer, routeReturnContainer, routeSeparator;
	}
}
