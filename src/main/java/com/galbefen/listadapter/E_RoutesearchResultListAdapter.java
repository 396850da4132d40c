/*
 * Turns an array of route search results into list rows: one row per result, plus a final row that
 * holds a useful-tips button. getView inflates a row layout once and caches its child views in a
 * ViewHolder stored as the row's tag. On every call it rebinds every widget, because a recycled
 * row may last have shown either kind of row. Result rows show up to three legs, fare, time,
 * remarks, an ETA block and a speech button. The tips row opens a web view through the owning
 * MainActivity, and updateData swaps in the array that getCount and getView read.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.AutoResizeTextView;
import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.elderly.MainActivity;
import com.galbefen.elderly.ui.MyWebView;

public class E_RoutesearchResultListAdapter extends BaseAdapter {
	private static final String TAG = E_RoutesearchResultListAdapter.class.getSimpleName();

	/**
	 * The constructor's context cast to MainActivity, used for resources, strings, the speech
	 * drawable, text-to-speech playback and the shared myWebView.
	 */
	MainActivity context;
	private LayoutInflater mInflater;
	/**
	 * Stays null until updateData is first called; getCount then reports zero rows, so getView
	 * does not index it while it is null.
	 */
	RouteSearchResult[] routeSearchResultsShown;
	
	/**
	 * Throws ClassCastException if c is not a MainActivity.
	 */
	public E_RoutesearchResultListAdapter(Context c) {
		this.context = (MainActivity) c;
		mInflater = LayoutInflater.from(c);
	}
	
	/**
	 * For example, 3 results give 4 rows: positions 0 to 2 are results and position 3 is the tips
	 * row.
	 */
	@Override
	public int getCount() {
		// One extra row at the end for the useful tips button
		return this.routeSearchResultsShown != null ? routeSearchResultsShown.length + 1 : 0;
	}

	/**
	 * Returns null for every position, so code that needs a result must index the array itself
	 * rather than call getItem.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow the row's place and change meaning after
		// updateData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
			
		// Only a fresh row pays for inflation and findViewById; recycled rows take the cached
		// holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.e_routesearch_result_item, null);
			holder = new ViewHolder();
			
			holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.e_routesearch_result_item_tips_content_container);
			holder.seqTv = (TextView) convertView.findViewById(R.id.e_routesearch_result_item_seq_tv);
			holder.feeTv = (TextView) convertView.findViewById(R.id.e_routesearch_result_item_fee_tv);
			// Bold is set only at creation because no later bind changes the typeface, so recycled
			// rows keep it.
			holder.feeTv.setTypeface(null, Typeface.BOLD);
			holder.timeTv = (TextView) convertView.findViewById(R.id.e_routesearch_result_item_time_tv);
			holder.timeTv.setTypeface(null, Typeface.BOLD);
			holder.speechBtn = (ImageButton) convertView.findViewById(R.id.e_routesearch_result_item_speech_btn);
			holder.etaBtn = (Button) convertView.findViewById(R.id.e_routesearch_result_item_eta_btn);
			
			// The pixel dimension is cast to int before dividing by Main.fontSizeAdjust, and the
			// result is applied as DIP; result rows set this size again to the small size on each
			// bind.
			holder.seqTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			
			holder.route1iv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_1_icon);
			holder.route1Moneyiv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_1_icon_money);
			holder.route1Clockiv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_1_icon_clock);
			holder.route1tv = (AutoResizeTextView) convertView.findViewById(R.id.e_routesearch_result_item_1_tv);
			holder.route1tv.setTypeface(null, Typeface.BOLD);
			
			holder.route2iv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_2_icon);
			holder.route2Moneyiv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_2_icon_money);
			holder.route2Clockiv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_2_icon_clock);
			holder.route2tv = (AutoResizeTextView) convertView.findViewById(R.id.e_routesearch_result_item_2_tv);			
			holder.route2arrowIv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_2_arrow);
			holder.route2tv.setTypeface(null, Typeface.BOLD);
			
			holder.route3iv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_3_icon);
			holder.route3Moneyiv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_3_icon_money);
			holder.route3Clockiv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_3_icon_clock);
			holder.route3tv = (AutoResizeTextView) convertView.findViewById(R.id.e_routesearch_result_item_3_tv);
			holder.route3arrowIv = (ImageView) convertView.findViewById(R.id.e_routesearch_result_item_3_arrow);
			holder.route3tv.setTypeface(null, Typeface.BOLD);
			
			holder.ETAContainer = (LinearLayout) convertView.findViewById(R.id.e_routesearch_result_item_eta_container);
			holder.ETAContentTv = (TextView) convertView.findViewById(R.id.e_routesearch_result_item_eta_tv);
			holder.ETALastUpdateTv = (TextView) convertView.findViewById(R.id.e_routesearch_result_item_eta_last_update_tv);

			holder.remarkTv = (TextView) convertView.findViewById(R.id.e_routesearch_result_item_remark_tv);
			
			holder.tipsBtn = (Button) convertView.findViewById(R.id.e_routesearch_result_item_tips_btn);
	        // Storing the holder as the tag is what lets the else branch find the same child views
	        // on reuse.
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// setImportantForAccessibility exists from API level 16, so the guard keeps older devices
		// from calling a method they lack.
		if (Build.VERSION.SDK_INT >= 16) {
			holder.seqTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			holder.speechBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		
		// A position equal to the array length is the extra row that getCount adds; every lower
		// position indexes a result. Each branch sets the background and both containers'
		// visibility, because a recycled view may come from the other kind of row.
		if (position == this.routeSearchResultsShown.length) {
			// Colour index 0 of the current theme serves as both the row background here and the
			// tips button's text colour.
			convertView.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[0]);
			
			holder.contentContainer.setVisibility(View.GONE);
			
			holder.tipsBtn.setVisibility(View.VISIBLE);
			holder.tipsBtn.setTextColor(Common.getThemeColor(Main.currentTheme)[0]);
			holder.tipsBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
			
			Common.changeBtnBackground(holder.tipsBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));
			
			// This listener reads no row data, so it behaves the same whichever position the row
			// is bound to.
			holder.tipsBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The web view is created only once and kept on the activity, so later taps
					// reuse it.
					if(context.myWebView == null){
						context.myWebView = new MyWebView(context);
					} 
				
					// For example, with lang value L in portrait and elder mode, the URL becomes
					// the server URL plus "useful_tips.php?lang=L&p=android&elderly=Y"; in
					// landscape, "android-tablet" replaces "android".
					String weburl = Main.Companion.getHkeServerUrl() + "useful_tips.php?lang=" + Main.lang;
					
					if(Main.isPortrait){
						weburl += "&p=android";
					} else {
						weburl += "&p=android-tablet";
					}
					if(Main.isElderMode){
						weburl += "&elderly=Y";
					}
					
					// The title and the URL are set on the web view before its view is placed as
					// the main content, so it shows already configured.
					context.myWebView.updateView(context.getString(R.string.setting_useful_tips), "RouteSearchResultView");
					context.myWebView.updateWebView(weburl);
					context.setMainContent(context.myWebView.getView(), "MyWebView");
				}
			});
		} else {
			// Undoes what the tips branch did: white background, content shown and tips button
			// hidden.
			convertView.setBackgroundColor(Color.WHITE);
			
			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.tipsBtn.setVisibility(View.GONE);
			
			holder.route1tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_p2p_result_item) / Main.fontSizeAdjust);
			holder.route2tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_p2p_result_item) / Main.fontSizeAdjust);
			holder.route3tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_p2p_result_item) / Main.fontSizeAdjust);

			// Four parallel arrays sized to the leg count and filled by leg index in one loop.
			String[] routeNames = new String[routeSearchResultsShown[position].getLegCount()];
			String[] routeFullNames = new String[routeSearchResultsShown[position].getLegCount()];
			String[] paymentMethods = new String[routeSearchResultsShown[position].getLegCount()];
			String[] fareRemarks = new String[routeSearchResultsShown[position].getLegCount()];
			for (int i = 0; i < routeSearchResultsShown[position].getLegCount(); i++) {
				// The row labels use 0 as the fifth argument and the full names use 5; only the
				// full names feed the remark text.
				routeNames[i] = Common.getRouteName(context, 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].getROUTE_TYPE(), 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].getROUTE_NM(), 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].getCOMPANY_CODE(), 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].getCOMPANY_NAME(), 
						0, 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].district);
				routeFullNames[i] = Common.getRouteName(context, 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].getROUTE_TYPE(), 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].getROUTE_NM(), 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].getCOMPANY_CODE(), 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].getCOMPANY_NAME(), 
						5, 
						routeSearchResultsShown[position].getRouteSearchResultItems()[i].district);
				paymentMethods[i] = routeSearchResultsShown[position].getRouteSearchResultItems()[i].getElderlyPaymentMethod();
				fareRemarks[i] = routeSearchResultsShown[position].getRouteSearchResultItems()[i].getFareRemark();
			}
			
			// The remark is built from every leg, including legs beyond the three slots the row
			// shows, and is later rendered as HTML.
			String remarkStr = Common.genRouteRemark(context, routeFullNames, paymentMethods, fareRemarks);
			
			// The first slot is always filled, so each result needs at least one leg; with zero
			// legs, routeNames[0] throws ArrayIndexOutOfBoundsException.
			Common.setRouteBgDrawable_e(context, routeSearchResultsShown[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), holder.route1iv, 0, routeSearchResultsShown[position].getRouteSearchResultItems()[0].getROUTE_NM());
			holder.route1tv.setText(routeNames[0]);
			// Route type "5" labels may wrap; all others stay on one line. Both cases are set
			// explicitly because the recycled view keeps the last setting.
			if (routeSearchResultsShown[position].getRouteSearchResultItems()[0].getROUTE_TYPE().equals("5")) {
				holder.route1tv.setSingleLine(false);
			} else {
				holder.route1tv.setSingleLine(true);
			}
			// The money and clock icons follow each leg's own flags and are set both ways for the
			// same recycling reason.
			if(routeSearchResultsShown[position].getRouteSearchResultItems()[0].isShowMoney())
				holder.route1Moneyiv.setVisibility(View.VISIBLE);
			else
				holder.route1Moneyiv.setVisibility(View.GONE);
			
			if(routeSearchResultsShown[position].getRouteSearchResultItems()[0].isShowClock())
				holder.route1Clockiv.setVisibility(View.VISIBLE);
			else
				holder.route1Clockiv.setVisibility(View.GONE);
			
			// A second slot appears only when there are at least 2 legs; for a 1-leg result, this
			// slot and the third are hidden.
			if (routeSearchResultsShown[position].getLegCount() > 1) {
				holder.route2iv.setVisibility(View.VISIBLE);
				holder.route2tv.setVisibility(View.VISIBLE);
				holder.route2arrowIv.setVisibility(View.VISIBLE);
				
				Common.setRouteBgDrawable_e(context, routeSearchResultsShown[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), holder.route2iv, 0, routeSearchResultsShown[position].getRouteSearchResultItems()[1].getROUTE_NM());
				holder.route2tv.setText(routeNames[1]);
				if (routeSearchResultsShown[position].getRouteSearchResultItems()[1].getROUTE_TYPE().equals("5")) {
					holder.route2tv.setSingleLine(false);
				} else {
					holder.route2tv.setSingleLine(true);
				}
				
				if(routeSearchResultsShown[position].getRouteSearchResultItems()[1].isShowMoney())
					holder.route2Moneyiv.setVisibility(View.VISIBLE);
				else
					holder.route2Moneyiv.setVisibility(View.GONE);
				
				if(routeSearchResultsShown[position].getRouteSearchResultItems()[1].isShowClock())
					holder.route2Clockiv.setVisibility(View.VISIBLE);
				else
					holder.route2Clockiv.setVisibility(View.GONE);
			} else {
				// INVISIBLE rather than GONE keeps the slot's space, so 1-leg rows keep the same
				// layout as longer ones, while the small icons collapse fully.
				holder.route2iv.setVisibility(View.INVISIBLE);
				holder.route2tv.setVisibility(View.INVISIBLE);
				holder.route2arrowIv.setVisibility(View.INVISIBLE);
				holder.route2Moneyiv.setVisibility(View.GONE);
				holder.route2Clockiv.setVisibility(View.GONE);
			}
			
			// Only three slots exist, so a result with 4 legs shows its first three on the row and
			// mentions the fourth only in the remark.
			if (routeSearchResultsShown[position].getLegCount() > 2) {
				holder.route3iv.setVisibility(View.VISIBLE);
				holder.route3tv.setVisibility(View.VISIBLE);
				holder.route3arrowIv.setVisibility(View.VISIBLE);
				
				Common.setRouteBgDrawable_e(context, routeSearchResultsShown[position].getRouteSearchResultItems()[2].getROUTE_TYPE(), holder.route3iv, 0, routeSearchResultsShown[position].getRouteSearchResultItems()[2].getROUTE_NM());
				holder.route3tv.setText(routeNames[2]);
				if (routeSearchResultsShown[position].getRouteSearchResultItems()[2].getROUTE_TYPE().equals("5")) {
					holder.route3tv.setSingleLine(false);
				} else {
					holder.route3tv.setSingleLine(true);
				}
				
				if(routeSearchResultsShown[position].getRouteSearchResultItems()[2].isShowMoney())
					holder.route3Moneyiv.setVisibility(View.VISIBLE);
				else
					holder.route3Moneyiv.setVisibility(View.GONE);
				
				if(routeSearchResultsShown[position].getRouteSearchResultItems()[2].isShowClock())
					holder.route3Clockiv.setVisibility(View.VISIBLE);
				else
					holder.route3Clockiv.setVisibility(View.GONE);
			} else {
				holder.route3iv.setVisibility(View.INVISIBLE);
				holder.route3tv.setVisibility(View.INVISIBLE);
				holder.route3arrowIv.setVisibility(View.INVISIBLE);
				holder.route3Moneyiv.setVisibility(View.GONE);
				holder.route3Clockiv.setVisibility(View.GONE);
			}
			
			// The ETA button is restyled on each bind with the current theme colours; no click
			// listener is attached to it here.
			holder.etaBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			holder.etaBtn.setTextColor(Color.WHITE);
			Common.changeBtnBackground(holder.etaBtn, Common.getThemeColor(Main.currentTheme)[0], Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));
					
			// The speech button appears only when Main.speechOn is 1, although its listener below
			// is attached either way.
			if(Main.speechOn == 1){
				Common.setBtnSelector(context, holder.speechBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int)(2 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int)(2 * Common.screenAdjust));
				holder.speechBtn.setImageDrawable(context.drawable_speech);
				holder.speechBtn.setVisibility(View.VISIBLE);
			} else {
				holder.speechBtn.setVisibility(View.GONE);
			}
			
			// The listener is replaced on each bind and captures the final position, so a recycled
			// row speaks the result it now shows.
			holder.speechBtn.setOnClickListener(new OnClickListener(){
				public void onClick(View view) {
					Common.recordAction("E_P2P_SPEECH_RESULT");
					
					// The spoken script joins the result's speech text and remark speech with " ,
					// ", and when the first leg's route type is "4" it also appends the
					// e_tram_eta_tips_1 string.
					String script = routeSearchResultsShown[position].getElderlySpeech() + " , " + routeSearchResultsShown[position].getElderlyRemarkSpeech();
					
					if(routeSearchResultsShown[position].getRouteSearchResultItems()[0].getROUTE_TYPE().equals("4")){
						script += ", " + context.getString(R.string.e_tram_eta_tips_1);
					}

					context.playTts(context, script);				
				}
			});
			holder.seqTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_small) / Main.fontSizeAdjust);
			holder.feeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
	
			// The sequence number is 1-based: position 0 shows "1".
			holder.seqTv.setText("" + (position + 1));
			// The fee gets a "$" prefix, and the time is the TOTAL_IMPED value followed by the
			// minutes string.
			holder.feeTv.setText("$" + this.routeSearchResultsShown[position].getPRICE());
			holder.timeTv.setText(this.routeSearchResultsShown[position].getTOTAL_IMPED() + " " + context.getString(R.string.general_mins));
	
			holder.remarkTv.setBackgroundColor(Color.parseColor("#EBEBEB"));
			holder.remarkTv.setTextColor(Color.RED);
			holder.remarkTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			// The text is set even when empty, and then the view is hidden in that case so an
			// empty grey box does not show.
			holder.remarkTv.setText(Html.fromHtml(remarkStr));
			if (remarkStr.equals("")) {
				holder.remarkTv.setVisibility(View.GONE);
			} else {
				holder.remarkTv.setVisibility(View.VISIBLE);
			}
			
			holder.ETAContentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			holder.ETALastUpdateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			
			// The ETA block shows only when the first leg's route type is "4", and it is filled
			// from that leg's ETA content and last-update text.
			if(routeSearchResultsShown[position].getRouteSearchResultItems()[0].getROUTE_TYPE().equals("4")){
				holder.ETAContainer.setVisibility(View.VISIBLE);
				holder.ETAContentTv.setText(routeSearchResultsShown[position].getRouteSearchResultItems()[0].getEtaContent());
				holder.ETALastUpdateTv.setText(routeSearchResultsShown[position].getRouteSearchResultItems()[0].getEtaLastUpdate());
			} else {
				holder.ETAContainer.setVisibility(View.GONE);
			}
			
			// Re-layout the auto-resizing route labels after the text has been set
			Handler handler = new Handler();
			// Posting defers the relayout until after getView returns and the new text is in
			// place; the Handler binds to the calling thread's looper, so getView must run on a
			// looper thread.
			handler.post(new Runnable() {
				public void run() {
					holder.route1tv.requestLayout();
					holder.route2tv.requestLayout();
					holder.route3tv.requestLayout();
				}
			});
		}
				
		return convertView;
	}

	/**
	 * Stores the caller's array as is, without notifying the list; the caller has to call
	 * notifyDataSetChanged for rows to refresh.
	 */
	public void updateData(RouteSearchResult[] routeSearchResultsShown){
		this.routeSearchResultsShown = routeSearchResultsShown;
	}
	
	/**
	 * One holder per inflated row, kept as the row's tag, so each child view is looked up only
	 * once.
	 */
	static class ViewHolder {
		LinearLayout contentContainer;
	
		 TextView seqTv;
		 TextView feeTv;
		 TextView timeTv;
		 ImageButton speechBtn;
		 ImageView route1iv;
		 ImageView route1Moneyiv;
		 ImageView route1Clockiv;
		 AutoResizeTextView route1tv;
		 ImageView route2iv;
		 ImageView route2Moneyiv;
		 ImageView route2Clockiv;
		 AutoResizeTextView route2tv;
		 ImageView route2arrowIv;
		 ImageView route3iv;
		 ImageView route3Moneyiv;
		 ImageView route3Clockiv;
		 AutoResizeTextView route3tv;
		 ImageView route3arrowIv;
		 TextView remarkTv;
		 LinearLayout ETAContainer;
		 TextView ETAContentTv;
		 TextView ETALastUpdateTv;
		 Button etaBtn;
		 
		 Button tipsBtn;
    }

}
