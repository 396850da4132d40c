/*
 * A ListView adapter that draws each StopUI entry as one row: a left column of line segments above
 * and below the stop, an optional text label or circle marker, the stop name, and map and ETA
 * buttons. updateData supplies the array, getCount reads its length, and getView binds one row,
 * reusing inflated rows through a ViewHolder stored in the view tag. Because rows are recycled,
 * getView first resets every changeable property and then applies the per-stop settings. The
 * button listeners change fields on the shared MainActivity (etaTramDetailView, fullMapView,
 * mapView) and swap its main content; the map button can also compute a centre and zoom that fit
 * the neighbouring origin, destination or leg stop.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.StopUI;
import com.galbefen.elderly.MainActivity;
import com.galbefen.elderly.ui.EtaTramDetailView;
import com.galbefen.elderly.ui.FullMapView;
import com.galbefen.map.Stop;

public class E_RouteDetailAdapter extends BaseAdapter {
	private static final String TAG = E_RouteDetailAdapter.class.getSimpleName();
	
	/**
	 * Null until updateData is called; getCount reports 0 while it is null, and getView indexes it
	 * by position.
	 */
	StopUI[] stopUIs;
	/**
	 * Leg of the selected route result that this list shows; it is passed to the ETA view and used
	 * to index context.routeSearchResultSelectedStops.
	 */
	int legIndex = 0;
	/**
	 * "routeSearch" enables the map auto-fit and selects which action name is recorded; any other
	 * value is handled as the route info case.
	 */
	String viewMode="";
	
	MainActivity context;
	private LayoutInflater mInflater;

	/**
	 * The context must be a MainActivity, because the cast throws ClassCastException otherwise;
	 * the listeners rely on its fields.
	 */
	public E_RouteDetailAdapter(Context context, String viewMode, int legIndex) {
		this.context = (MainActivity)context;
		this.mInflater = LayoutInflater.from(context);
		this.viewMode = viewMode;
		this.legIndex = legIndex;
	}

	@Override
	public int getCount() {
		return (stopUIs == null ? 0 : stopUIs.length);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// A row is inflated and its children are looked up only once; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.e_routedetail_stop_item,
					null);

			holder = new ViewHolder();
			holder.poleContainer = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_container);
			holder.poleLeftUp = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_left_up);
			holder.poleLeftDown = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_left_down);
			holder.poleCenterUp = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_center_up);
			holder.poleCenterDown = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_center_down);
			holder.poleCenterUpDotOverlay = (LinearLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_center_up_dot_overlay);
			holder.poleCenterDownDotOverlay = (LinearLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_center_down_dot_overlay);
			holder.poleRightUp = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_right_up);
			holder.poleRightDown = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_right_down);
			holder.poleCircle = (LinearLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_pole_circle_iv);
			// Snapshot of the circle's inflation-time params. The MarginLayoutParams copy
			// constructor does not carry FrameLayout gravity, so gravity is copied separately.
			// Case 3 below changes the live params, and case 2 restores from this snapshot.
			holder.poleCircleParams = new LayoutParams((ViewGroup.MarginLayoutParams) holder.poleCircle.getLayoutParams());
			holder.poleCircleParams.gravity = ((LayoutParams) holder.poleCircle.getLayoutParams()).gravity;
			holder.poleStandardTv = (TextView) convertView.findViewById(R.id.e_routedetail_stop_item_stop_text_tv);
			holder.stopNameTv = (TextView) convertView.findViewById(R.id.e_routedetail_stop_item_stop_name_iv);
			holder.buttonsContainer = (LinearLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_buttons_container);
			holder.mapBtnContainer = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_map_container);
			holder.mapIv = (ImageView) convertView.findViewById(R.id.e_routedetail_stop_item_stop_map_iv);			
			holder.mapTv = (TextView) convertView.findViewById(R.id.e_routedetail_stop_item_stop_map_tv);
			holder.mapBtn = (Button) convertView.findViewById(R.id.e_routedetail_stop_item_stop_map_btn);
			holder.etaBtnContainer = (FrameLayout) convertView.findViewById(R.id.e_routedetail_stop_item_stop_eta_container);
			holder.etaIv = (ImageView) convertView.findViewById(R.id.e_routedetail_stop_item_stop_eta_iv);			
			holder.etaTv = (TextView) convertView.findViewById(R.id.e_routedetail_stop_item_stop_eta_tv);
			holder.etaBtn = (Button) convertView.findViewById(R.id.e_routedetail_stop_item_stop_eta_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//adjust width of column
		holder.poleContainer.getLayoutParams().width = (int)(80 * Common.screenAdjust);
		// The width scales with Common.screenAdjust; for example, 1.5 gives 120 px.
		holder.poleContainer.requestLayout();

		//reset first
		holder.poleLeftUp.setBackgroundColor(Color.TRANSPARENT);
		// A recycled row may still carry another stop's segment colours and dotted overlays, so
		// all are cleared; the switches below then colour only the segments chosen for this stop.
		holder.poleLeftDown.setBackgroundColor(Color.TRANSPARENT);
		holder.poleCenterUp.setBackgroundColor(Color.TRANSPARENT);
		holder.poleCenterDown.setBackgroundColor(Color.TRANSPARENT);
		holder.poleCenterUpDotOverlay.setVisibility(View.GONE);
		holder.poleCenterDownDotOverlay.setVisibility(View.GONE);
		holder.poleRightUp.setBackgroundColor(Color.TRANSPARENT);
		holder.poleRightDown.setBackgroundColor(Color.TRANSPARENT);				
		// The dimension is read in pixels, divided by Main.fontSizeAdjust and applied as sp. EN
		// uses the normal size and other languages use the large one.
		if (Main.lang.equals("EN"))
			holder.poleStandardTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		else
			holder.poleStandardTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		holder.poleStandardTv.setWidth((int)(40 * Common.screenAdjust));
		// A border colour and font size of both 0 means the stop uses the defaults: a black border
		// 1*screenAdjust wide, with the size and width set just above. Otherwise the stop's own
		// border, font size and width replace those defaults.
		if (stopUIs[position].leftTextBorderColor == 0 && stopUIs[position].leftTextFontSize == 0) {
			Common.changeBtnBackground(holder.poleStandardTv, Color.WHITE, Color.BLACK, (int)(1 * Common.screenAdjust));
		} else {
			Common.changeBtnBackground(holder.poleStandardTv, Color.WHITE, stopUIs[position].leftTextBorderColor, stopUIs[position].leftTextBorderWidth);
			holder.poleStandardTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, stopUIs[position].leftTextFontSize);
			holder.poleStandardTv.setWidth(stopUIs[position].leftTextWidth);
		}
		
		// The stop name goes back to large and left-aligned each time; mid stops override this
		// further down.
		holder.stopNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		holder.stopNameTv.setGravity(Gravity.LEFT);
		
		// All button containers are made visible again here, and the mid-stop and ETA checks below
		// may hide them.
		holder.buttonsContainer.setVisibility(View.VISIBLE);
		holder.mapBtnContainer.setVisibility(View.VISIBLE);
		holder.etaBtnContainer.setVisibility(View.VISIBLE);
		// Both buttons get a white fill and a border in the first theme colour, 2*screenAdjust
		// wide.
		Common.changeBtnBackground(holder.mapBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[0], (int)(2 * Common.screenAdjust));
		Common.changeBtnBackground(holder.etaBtn, Color.WHITE, Common.getThemeColor(Main.currentTheme)[0], (int)(2 * Common.screenAdjust));
		holder.mapIv.setImageBitmap(context.mapIcon);
		holder.mapTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		if (Main.lang.equals("EN"))
			holder.mapTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		else
			holder.mapTv.setGravity(Gravity.CENTER);
		holder.etaTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		if (Main.lang.equals("EN"))
			holder.etaTv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		else
			holder.etaTv.setGravity(Gravity.CENTER);
		
		//change left content
		switch (stopUIs[position].getLeftContentMode()) {
		
		//no left content
		case 0:
			holder.poleStandardTv.setVisibility(View.GONE);
			holder.poleCircle.setVisibility(View.GONE);
			break;
			
		//all text
		case 1:
			holder.poleStandardTv.setVisibility(View.VISIBLE);
			// Mode 1 shows only the text label.
			holder.poleStandardTv.setText(stopUIs[position].getLeftText());
			holder.poleCircle.setVisibility(View.GONE);
			break;
		
		//all circle
		case 2:
			holder.poleStandardTv.setVisibility(View.GONE);
			holder.poleCircle.setVisibility(View.VISIBLE);
			// The circle is filled and bordered with the theme colour. Fresh params are built from
			// the snapshot because a row recycled from case 3 would otherwise keep the
			// 12*screenAdjust size and shifted margins.
			Common.changeBtnBackground(holder.poleCircle, Common.getThemeColor(Main.currentTheme)[0], Common.getThemeColor(Main.currentTheme)[0], 0);
			LayoutParams circleParams = new LayoutParams((ViewGroup.MarginLayoutParams) holder.poleCircleParams);
			circleParams.gravity = holder.poleCircleParams.gravity;
			holder.poleCircle.setLayoutParams(circleParams);
			break;

		//small white circle with black border, shifted towards the line
		case 3:
			holder.poleStandardTv.setVisibility(View.GONE);
			holder.poleCircle.setVisibility(View.VISIBLE);
			// These are the live params of the view, so the changes below persist on this recycled
			// row until case 2 restores them.
			FrameLayout.LayoutParams params = (LayoutParams) holder.poleCircle.getLayoutParams();						
			// The drawable is copied and mutated so that changing its colour and stroke does not
			// alter other views that share the same constant state.
			GradientDrawable bgShape = (GradientDrawable) holder.poleCircle.getBackground().getConstantState().newDrawable().mutate();
			bgShape.setColor(Color.WHITE);
			bgShape.setStroke((int)(2 * Common.screenAdjust), Color.BLACK);
			holder.poleCircle.setBackgroundDrawable(bgShape);
			params.width = (int)(12 * Common.screenAdjust);
			params.height = (int)(12 * Common.screenAdjust);
			// Top line positions 0, 1 and 2 give a right margin, no margin or a left margin of
			// 10*screenAdjust, so the dot sits with the column that carries the top line. Any
			// other value keeps whatever margins params already had.
			switch (stopUIs[position].getLinePositionTop()) {
			case 0:
				params.setMargins(0, 0, (int)(10 * Common.screenAdjust), 0);
				break;						
			case 1:
				params.setMargins(0, 0, 0, 0);
				break;	
			case 2:
				params.setMargins((int)(10 * Common.screenAdjust), 0, 0, 0);
				break;
			}
			holder.poleCircle.setLayoutParams(params);
			break;
		
		}
		
		// Mid stops get compact rows: normal font, centred name and no minimum height. The buttons
		// become INVISIBLE rather than GONE, so their space stays. Full stops need at least
		// 80*screenAdjust.
		if (stopUIs[position].isMidStop()) {
			holder.stopNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			holder.stopNameTv.setGravity(Gravity.CENTER);
			holder.buttonsContainer.setVisibility(View.INVISIBLE);	
			convertView.setMinimumHeight(0);
		} else {
			holder.stopNameTv.setGravity(Gravity.LEFT);
			holder.buttonsContainer.setVisibility(View.VISIBLE);
			convertView.setMinimumHeight((int)(80 * Common.screenAdjust));
		}
		
		// This runs after the mid-stop branch and affects only the ETA container, so a full stop
		// can show the map button alone.
		if (stopUIs[position].isShowEtaBtn()) {
			holder.etaBtnContainer.setVisibility(View.VISIBLE);
		} else {
			holder.etaBtnContainer.setVisibility(View.GONE);
		}
		
		holder.stopNameTv.setText(stopUIs[position].getStopName());
		
		//change pole color
		switch (stopUIs[position].getLinePositionTop()){
			case 0:
				holder.poleLeftUp.setBackgroundColor(stopUIs[position].getLineColorTop());	
				break;
			case 1:
				holder.poleCenterUp.setBackgroundColor(stopUIs[position].getLineColorTop());
				break;	
			case 2:
				holder.poleRightUp.setBackgroundColor(stopUIs[position].getLineColorTop());
				break;
		}
		
		switch (stopUIs[position].getLinePositionBottom()){
			case 0:
				holder.poleLeftDown.setBackgroundColor(stopUIs[position].getLineColorBottom());	
				break;
			case 1:
				holder.poleCenterDown.setBackgroundColor(stopUIs[position].getLineColorBottom());
				break;	
			case 2:
				holder.poleRightDown.setBackgroundColor(stopUIs[position].getLineColorBottom());
				break;
		}
		
		//dotted line style
		switch (stopUIs[position].getLineStyleTop()) {
		case 1:
			holder.poleCenterUpDotOverlay.setVisibility(View.VISIBLE);				
			break;
		}
		
		switch (stopUIs[position].getLineStyleBottom()) {
		case 1:
			holder.poleCenterDownDotOverlay.setVisibility(View.VISIBLE);				
			break;
		}
		
		// Listeners are replaced on every bind so that the captured position matches the stop this
		// recycled row now shows.
		holder.etaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.recordAction("E_TRAM_ETA_DETAIL");				

				//load eta view				
				if (context.etaTramDetailView == null) {
					context.etaTramDetailView = new EtaTramDetailView(context);
				}
				context.etaTramDetailView.updateView(stopUIs[position].getStopName(), legIndex);
				context.setMainContent(context.etaTramDetailView.getView(), "EtaTramDetailView");
			}
		});
		
		holder.mapBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				//record screen
				if (viewMode.equals("routeSearch"))
					Common.recordAction("E_P2P_MAP");
				else
					Common.recordAction("E_ROUTEINFO_MAP");
				
				//make map full screen
				Handler handler = new Handler();
				// The Handler belongs to the thread running the click, so the map resize is posted
				// to run after the current click handling finishes.
				handler.post(new Runnable() {								
					@Override
					public void run() {
						ViewGroup.LayoutParams params = context.mapView.getLayoutParams();
						params.height = LayoutParams.MATCH_PARENT;
						params.width = LayoutParams.MATCH_PARENT;
						context.mapView.setLayoutParams(params);
						context.mapView.invalidate();
					}
				});
				
				//load map view
				if (context.fullMapView == null){
					// The full map view is created once, kept on the activity and reused like the
					// ETA view.
					context.fullMapView = new FullMapView(context);
				}
				
				// A longitude of 0 means no fitted centre has been found yet; the zoom defaults to
				// the map's MAXZOOM.
				double tmpLon=0, tmpLat=0;
				int tmpZoom = context.mapView.MAXZOOM;
				
				//if in route view, fit route by auto-zoom
				if (viewMode.equals("routeSearch") && context.routeSearchResultSelected.getLegCount() > 1) {

					// This defaults to the last index of the current leg's stops. When
					// routeDetailView.listMode is 1, row 2 is treated as the leg's last row
					// instead.
					int lastIndex = context.routeSearchResultSelectedStops[legIndex].length-1;
					if (context.routeDetailView.listMode == 1) {
						lastIndex = 2;
					}
					// The branches are checked in order: route origin, route destination, start of
					// a leg, end of a leg. Each pairs this stop with one neighbouring point and
					// lets Common.fitRoute size the view to the detail container. The result is
					// read as lon, lat and zoom. For example, row 0 of leg 1 is paired with the
					// last stop of leg 0.
					if (legIndex == 0 && position == 0) {
						//very start of route
						Stop[] tmpStops = new Stop[2];
						// The first pair joins the context origin (oLat, oLon) with the first
						// stop.
						tmpStops[0] = new Stop("", "", "", "", context.oLat, context.oLon, 0, 0, "");
						tmpStops[1] = new Stop("", "", "", "", stopUIs[position].getLat(), stopUIs[position].getLon(), 0, 1, "");
						double[] tmpStopZoom = Common.fitRoute(tmpStops, context.routeDetailView.mainContainer.getWidth(), context.routeDetailView.mainContainer.getHeight(), context.mapView.MAXZOOM, context.mapView.MINZOOM);
						tmpLon = tmpStopZoom[0];
						tmpLat = tmpStopZoom[1];
						tmpZoom = (int) tmpStopZoom[2];
						
					} else if (legIndex == context.routeSearchResultSelected.getLegCount() - 1 && stopUIs[position].isLastStop()) {
						//last stop of route
						Stop[] tmpStops = new Stop[2];
						// The destination (dLat, dLon) is paired with the stop flagged as the last
						// one of the final leg.
						tmpStops[0] = new Stop("", "", "", "", context.dLat, context.dLon, 0, 0, "");
						tmpStops[1] = new Stop("", "", "", "", stopUIs[position].getLat(), stopUIs[position].getLon(), 0, 1, "");
						double[] tmpStopZoom = Common.fitRoute(tmpStops, context.routeDetailView.mainContainer.getWidth(), context.routeDetailView.mainContainer.getHeight(), context.mapView.MAXZOOM, context.mapView.MINZOOM);
						tmpLon = tmpStopZoom[0];
						tmpLat = tmpStopZoom[1];
						tmpZoom = (int) tmpStopZoom[2];
						
					} else if (position == 0) {
						//very first stop of each leg but not route
						Stop[] tmpStops = new Stop[2];
						tmpStops[0] = new Stop("", "", "", "", stopUIs[position].getLat(), stopUIs[position].getLon(), 0, 0, "");
						// legIndex - 1 is at least 0 here, because the case of row 0 on leg 0 was
						// taken by the first branch.
						tmpStops[1] = new Stop("", "", "", "", context.routeSearchResultSelectedStops[legIndex-1][context.routeSearchResultSelectedStops[legIndex-1].length-1].getLat(), context.routeSearchResultSelectedStops[legIndex-1][context.routeSearchResultSelectedStops[legIndex-1].length-1].getLon(), 0, 1, "");
						double[] tmpStopZoom = Common.fitRoute(tmpStops, context.routeDetailView.mainContainer.getWidth(), context.routeDetailView.mainContainer.getHeight(), context.mapView.MAXZOOM, context.mapView.MINZOOM);
						tmpLon = tmpStopZoom[0];
						tmpLat = tmpStopZoom[1];
						tmpZoom = (int) tmpStopZoom[2];
						
					} else if (position == lastIndex) {
						//very last stop of each leg but not route
						Stop[] tmpStops = new Stop[2];
						tmpStops[0] = new Stop("", "", "", "", stopUIs[position].getLat(), stopUIs[position].getLon(), 0, 0, "");
						// The leg's last row is paired with the first stop of the next leg.
						tmpStops[1] = new Stop("", "", "", "", context.routeSearchResultSelectedStops[legIndex+1][0].getLat(), context.routeSearchResultSelectedStops[legIndex+1][0].getLon(), 0, 1, "");
						double[] tmpStopZoom = Common.fitRoute(tmpStops, context.routeDetailView.mainContainer.getWidth(), context.routeDetailView.mainContainer.getHeight(), context.mapView.MAXZOOM, context.mapView.MINZOOM);
						tmpLon = tmpStopZoom[0];
						tmpLat = tmpStopZoom[1];
						tmpZoom = (int) tmpStopZoom[2];
					}
				}
				// When no branch produced a centre, the map centres on the tapped stop.
				if (tmpLon == 0) {
					tmpLon = stopUIs[position].getLon();
					tmpLat = stopUIs[position].getLat();
				}
				// The map is shown with the stop-location title, the current view mode, the chosen
				// centre and the zoom. Its button container is hidden before the view is swapped
				// in.
				context.fullMapView.updateView(context.getString(R.string.routedetail_stop_location), viewMode, tmpLat, tmpLon, tmpZoom);
				context.fullMapView.btnContainer.setVisibility(View.GONE);
				context.setMainContent(context.fullMapView.getView(), "FullMapView");	
			}
		});	

		return convertView;
	}

	public void updateData(StopUI[] stopUIs) {
		// Only the reference is replaced. As with any BaseAdapter, the list redraws only after
		// notifyDataSetChanged is called.
		this.stopUIs = stopUIs;
	}

	/**
	 * Holds the child views of one inflated row so that getView avoids repeated findViewById
	 * calls. poleCircleParams keeps the circle's layout params as they were at inflation.
	 */
	static class ViewHolder {
		FrameLayout poleContainer;
		FrameLayout poleLeftUp;
		FrameLayout poleLeftDown;
		FrameLayout poleCenterUp;
		FrameLayout poleCenterDown;
		LinearLayout poleCenterUpDotOverlay;
		LinearLayout poleCenterDownDotOverlay;
		FrameLayout poleRightUp;
		FrameLayout poleRightDown;

		LinearLayout poleCircle;
		LayoutParams poleCircleParams;
		TextView poleStandardTv;
		TextView stopNameTv;		
		LinearLayout buttonsContainer;
		FrameLayout mapBtnContainer;
		ImageView mapIv;
		TextView mapTv;
		Button mapBtn;
		FrameLayout etaBtnContainer;
		ImageView etaIv;
		TextView etaTv;
		Button etaBtn;
	}

}
