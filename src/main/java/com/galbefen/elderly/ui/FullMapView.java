/*
 * Builds the full-screen map screen each time updateView is called. It inflates a fresh layout,
 * themes the header, legend overlay and confirm button, and wires the street view and legend
 * buttons, which belong to the activity rather than to this layout. The activity's shared map view
 * is then recentred, zoomed and given markers, and its container is moved into this layout's map
 * slot. Confirming sends the current map position back to the route search screen only when
 * backMode is "RouteSearchView". getView returns the last inflated layout.
 */
package com.galbefen.elderly.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class FullMapView {

	private static final String TAG = FullMapView.class.getSimpleName();

	MainActivity context;
	/**
	 * Screen to return to. The confirm handler compares it, so any value other than
	 * "RouteSearchView" makes the confirm button do nothing.
	 */
	public String backMode = "";
	public FrameLayout mainLayout;
	
	public TextView headerTitle;
	
	public FrameLayout legendContainer;
	public LinearLayout legendContent;
	/**
	 * True while the legend overlay is shown. Only the legend button sets it and only the
	 * overlay's back button clears it.
	 */
	public boolean showingLegend = false;
	
	public LinearLayout mapViewContainer;
	public LinearLayout btnContainer;
	public LinearLayout btnBorder;
	public Button btnConfirmBtn;
	
	public FullMapView(MainActivity context) {
		this.context = context;
	}

	/**
	 * Rebuilds the whole screen from scratch on each call, replacing mainLayout and every view
	 * field, so views held from an earlier call go stale. The title fills the header, and lat, lon
	 * and zoom position the shared map.
	 */
	@SuppressWarnings("deprecation")
	public void updateView(String title, String backMode, double lat, double lon, int zoom) {
		
		Common.setLocale(context);
		
		this.backMode = backMode;
		
		// set main layout
		mainLayout = (FrameLayout) context.getLayoutInflater().inflate(R.layout.e_full_mapview, null);
		
		// create top header
		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_full_mapview_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, title, true);

		// create legend
		legendContainer = (FrameLayout) mainLayout.findViewById(R.id.e_full_mapview_legend_container);
		ImageButton legend_back_btn = (ImageButton) mainLayout.findViewById(R.id.e_full_mapview_legend_back_btn);
		legend_back_btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	// Hides the overlay and clears the flag together, so showingLegend keeps matching
	        	// the overlay's visibility.
	        	showingLegend = false;
	        	legendContainer.setVisibility(View.GONE);
	        }
		});
		legendContent = (LinearLayout) mainLayout.findViewById(R.id.e_full_mapview_legend);
		TextView legend_o_tv = (TextView) legendContent.findViewById(R.id.legend_o_tv);
		// Each legend label uses the large font. The pixel dimension is truncated to int, divided
		// by Main.fontSizeAdjust and applied as sp.
		legend_o_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		TextView legend_d_tv = (TextView) legendContent.findViewById(R.id.legend_d_tv);
		legend_d_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		TextView legend_pickup_tv = (TextView) legendContent.findViewById(R.id.legend_up_tv);
		legend_pickup_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		TextView legend_down_tv = (TextView) legendContent.findViewById(R.id.legend_down_tv);
		legend_down_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		TextView legend_pt_tv = (TextView) legendContent.findViewById(R.id.legend_pt_tv);
		legend_pt_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		

		// create button area
		btnContainer = (LinearLayout) mainLayout.findViewById(R.id.e_full_mapview_btn_container);
		btnBorder = (LinearLayout) mainLayout.findViewById(R.id.e_full_mapview_btn_border);
		btnConfirmBtn = (Button) mainLayout.findViewById(R.id.e_full_mapview_btn_confirma_btn);
		// set button area background theme color
		btnBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		// The map's top border is a view owned by the activity, so it is recoloured here to match
		// this screen's theme.
		context.mapViewTopBorder.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		Common.changeBtnBackground(btnConfirmBtn, Common.getThemeColor(Main.currentTheme)[1],
				Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust));
		btnConfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		btnConfirmBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	// Only the route search screen takes a picked location. The Common offsets are
	        	// subtracted from the map centre first, and longitude is passed before latitude.
	        	if (FullMapView.this.backMode.equals("RouteSearchView")) {
					context.routeSearchView.setReverseGeocode(context.mapView.currentlon - Common.adjlon(), context.mapView.currentlat - Common.adjlat());
					// viewBack runs only after the location has been handed over.
					context.viewBack();
	        	}
	        }
		});
		
		// create button - streetview
		context.mapViewStreetviewTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_extra_large) / Main.fontSizeAdjust);
		context.mapViewStreetviewTv.setText(context.getString(R.string.streetview));
		Common.changeBtnBackground(context.mapViewStreetviewBtn, Common.getThemeColor(Main.currentTheme)[1],
				Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust));
		if (Main.lang.equals("EN")) {
			context.mapViewStreetviewTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			context.mapViewStreetviewTv.setGravity(Gravity.CENTER);
		}
		context.mapViewStreetviewTv.setGravity(Gravity.CENTER);
		context.mapViewStreetviewIv.setImageDrawable(context.drawable_street);
		context.mapViewStreetviewBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
				// The action is recorded before the availability check, so taps are counted even
				// when street view cannot open.
				Common.recordAction("E_STREETVIEW");
				
	        	if (Common.isStreetViewIntentAvailable(context)) {
					// The location is the map centre minus the same Common offsets the confirm
					// button uses, written as latitude then longitude in cbll. The cbp and mz
					// values are fixed.
					Uri gmmIntentUri = Uri.parse("google.streetview:" + "cbll=" + (context.mapView.currentlat - Common.adjlat()) + "," + (context.mapView.currentlon - Common.adjlon())+ "&cbp=1,99.56,,1,-5.27&mz=21");
					Intent mapCall = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					context.startActivity(mapCall);
	        	} else {
					// When nothing can handle the street view intent, the user gets only a short
					// toast.
					Common.showToast(context, context.getString(R.string.streetview_dl), Toast.LENGTH_SHORT);
	        	}
	        }
		});
		
		// create button - legend
		context.mapViewLegendTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_extra_large) / Main.fontSizeAdjust);
		context.mapViewLegendTv.setText(context.getString(R.string.general_legend));
		Common.changeBtnBackground(context.mapViewLegendBtn, Common.getThemeColor(Main.currentTheme)[1],
				Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust));
		if (Main.lang.equals("EN")) {
			context.mapViewLegendTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			context.mapViewLegendTv.setGravity(Gravity.CENTER);
		}
		context.mapViewLegendTv.setGravity(Gravity.CENTER);
		context.mapViewLegendIv.setImageDrawable(context.drawable_legend);
		context.mapViewLegendBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	showingLegend = true;
	        	// An alpha of 200 out of 255 gives a mostly opaque black backdrop behind the
	        	// legend.
	        	legendContainer.setBackgroundColor(Color.argb(200, 0, 0, 0));
	        	legendContainer.setVisibility(View.VISIBLE);
	        }
		});
		
		// create mapview
		mapViewContainer = (LinearLayout) mainLayout.findViewById(R.id.e_full_mapview_map);
		context.mapView.setMapLang(Main.lang);
		context.mapView.setMapCenter(lat, lon);
		context.mapView.setZoom(zoom);
		context.mapView.findDistRadio();
		context.mapView.buildMarkers();
		
		// set mapview display size
		Handler handler = new Handler();
		// Posted to this thread's looper, so it runs after updateView returns, and so after the
		// addView below. It then stretches the shared container to fill its new parent and redraws
		// the map.
		handler.post(new Runnable() {
			@Override
			public void run() {
				android.view.ViewGroup.LayoutParams params = context.mapViewContainer.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				context.mapViewContainer.setLayoutParams(params);
				context.mapView.invalidate();
			}
		});
		
		// Moves the activity's shared map container into this screen. Android's addView throws if
		// that view still has a parent, so it must already be detached from any earlier screen.
		context.fullMapView.mapViewContainer.addView(context.mapViewContainer);
	}

	public View getView() {
		// Null until updateView has run.
		return mainLayout;
	}

}
