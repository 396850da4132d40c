/*
 * Builds each stop row in code inside a freshly inflated empty_view and returns that new view. The
 * row background depends on whether the stop is the nearest one and on whether its position is
 * even or odd. A fixed-width left column takes its content from the activity's mapMode. In
 * "routeSearch" or "bookmark" mode it holds a single line image chosen by the stop's mode. In any
 * other mode it stacks three layers: a coloured vertical track, a circle image for the leg, and
 * the stop number on top. The Context must be a MyMapActivity.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.StopRow;
import com.galbefen.map.MyMapActivity;

public class StopRowListAdapter extends BaseAdapter {
	private static final String TAG = StopRowListAdapter.class.getSimpleName();


	public static class ViewHolder {
	}

	MyMapActivity context;

	/**
	 * A null array gives a count of zero; getView indexes it directly.
	 */
	private StopRow[] result;

	public int selectedIndex = -1;

	Handler mHandler = new Handler();
	
	private LayoutInflater mInflater;

	public StopRowListAdapter(Context context, StopRow[] result) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
			View mView = mInflater.inflate(R.layout.empty_view, null);
			holder = new ViewHolder();
			mView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// every row is built from scratch on a freshly inflated view
		View view = mInflater.inflate(R.layout.empty_view, null);

		// The layout's content view becomes the horizontal row container, with a minimum height of
		// 40 * screenAdjust (60 with 1.5).
		LinearLayout stopNameRowContainer = (LinearLayout) view.findViewById(R.id.content);
		stopNameRowContainer.setFocusable(true);
		stopNameRowContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams container_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		container_params.gravity = Gravity.CENTER;
		stopNameRowContainer.setLayoutParams(container_params);
		stopNameRowContainer.setMinimumHeight((int) (40 * Common.screenAdjust));
		
		Log.e(TAG, "$$$$$$$$$$ " + position + ", " + result.length);
		
		// The nearest stop gets its own colour whatever its position; other rows alternate colours
		// by even and odd position.
		if (result[position].isNearestStop()) {
			stopNameRowContainer.setBackgroundColor(Color.rgb(216,216,216));
		} else if(position % 2 == 0) {
			stopNameRowContainer.setBackgroundColor(Color.rgb(255,0, 0));
		}else {
			stopNameRowContainer.setBackgroundColor(Color.rgb(0, 255,0));
		}
		
		FrameLayout stopSeqContainer = new FrameLayout(context);
		// The left column is 40 * screenAdjust wide, truncated to int.
		LinearLayout.LayoutParams seq_container_params = new LinearLayout.LayoutParams((int) (40 * Common.screenAdjust), LinearLayout.LayoutParams.FILL_PARENT);
		seq_container_params.gravity = Gravity.CENTER;
		stopSeqContainer.setLayoutParams(seq_container_params);

		// Two halves, each with weight 1 and 3 * screenAdjust wide, split the column height evenly
		// between them and together draw a thin line through its centre.
		LinearLayout stopNameSeqBgContainer = new LinearLayout(context);
		stopNameSeqBgContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		stopNameSeqBgContainer.setOrientation(LinearLayout.VERTICAL);
		stopNameSeqBgContainer.setGravity(Gravity.CENTER);

		LinearLayout stopNameSeqBgTop = new LinearLayout(context);
		stopNameSeqBgTop.setLayoutParams(new LinearLayout.LayoutParams((int) (3 * Common.screenAdjust), 0, 1.0f));
		LinearLayout stopNameSeqBgBottom = new LinearLayout(context);
		stopNameSeqBgBottom.setLayoutParams(new LinearLayout.LayoutParams((int) (3 * Common.screenAdjust), 0, 1.0f));

		// The track colour follows routeSeq 0, 1 or 2; any other value leaves both halves with no
		// background colour.
		if (result[position].getRouteSeq() == 0) {
			stopNameSeqBgTop.setBackgroundColor(Color.rgb(51, 153, 102));
			stopNameSeqBgBottom.setBackgroundColor(Color.rgb(51, 153, 102));
		} else if (result[position].getRouteSeq() == 1) {
			stopNameSeqBgTop.setBackgroundColor(Color.rgb(71, 134, 250));
			stopNameSeqBgBottom.setBackgroundColor(Color.rgb(71, 134, 250));
		} else if (result[position].getRouteSeq() == 2) {
			stopNameSeqBgTop.setBackgroundColor(Color.rgb(255, 0, 0));
			stopNameSeqBgBottom.setBackgroundColor(Color.rgb(255, 0, 0));
		}

		// Mode 0 hides the top half so the line starts at this stop, and mode 2 hides the bottom
		// half so it ends here. INVISIBLE keeps the hidden half's space, so the other half stays
		// at half height; with GONE it would fill the whole column.
		if (result[position].getMode() == 0) {
			stopNameSeqBgTop.setVisibility(View.INVISIBLE);
		}

		if (result[position].getMode() == 2) {
			stopNameSeqBgBottom.setVisibility(View.INVISIBLE);
		}

		LinearLayout seqCircleContainer = new LinearLayout(context);
		seqCircleContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		seqCircleContainer.setGravity(Gravity.CENTER);

		ImageView seqCircle = new ImageView(context);
		LinearLayout.LayoutParams seqCircle_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		seqCircle_params.gravity = Gravity.CENTER;
		seqCircle.setLayoutParams(seqCircle_params);

		// The circle image is chosen by leg and orientation: dot images in landscape, leg circle
		// images in portrait. A routeSeq outside 0 to 2 sets no image.
		if (result[position].getRouteSeq() == 0) {
			if (!Main.isPortrait) {
				seqCircle.setImageResource(R.drawable.gdot);
			} else {
				seqCircle.setImageResource(R.drawable.leg1_seq_circle);
			}
		} else if (result[position].getRouteSeq() == 1) {
			if (!Main.isPortrait) {
				seqCircle.setImageResource(R.drawable.bdot);
			} else {
				seqCircle.setImageResource(R.drawable.leg2_seq_circle);
			}
		} else if (result[position].getRouteSeq() == 2) {
			if (!Main.isPortrait) {
				seqCircle.setImageResource(R.drawable.rdot);
			} else {
				seqCircle.setImageResource(R.drawable.leg3_seq_circle);
			}
		}

		seqCircleContainer.addView(seqCircle);

		TextView stopSeqTv = new TextView(context);
		stopSeqTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		stopSeqTv.setGravity(Gravity.CENTER);
		stopSeqTv.setText("" + result[position].getStopSeq());
		stopSeqTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Screen readers read the number wrapped between two string resources.
		stopSeqTv.setContentDescription(context.getString(R.string.route_detail_stop_sequence_1) + result[position].getStopSeq() + context.getString(R.string.route_detail_stop_sequence_2));

		// The number is white in landscape and gray in portrait.
		if (!Main.isPortrait) {
			stopSeqTv.setTextColor(Color.rgb(255, 255, 255));
		} else {
			stopSeqTv.setTextColor(Color.rgb(111, 111, 111));
		}

		TextView stopName = new TextView(context);
		stopName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		stopName.setGravity(Gravity.CENTER_VERTICAL);
		// The name is parsed as HTML, so any markup in it shows as styled text.
		stopName.setText(Html.fromHtml(result[position].getName()));
		stopName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		stopName.setPadding(
				(int) (5 * Common.screenAdjust),
				(int) (0 * Common.screenAdjust),
				(int) (5 * Common.screenAdjust),
				(int) (0 * Common.screenAdjust));

		stopName.setTextColor(Color.rgb(111, 111, 111));

		LinearLayout seqUpDownContainer = new LinearLayout(context);
		seqUpDownContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		seqUpDownContainer.setGravity(Gravity.CENTER);

		ImageView upDownImg = new ImageView(context);
		LinearLayout.LayoutParams upDown_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		upDownImg.setLayoutParams(upDown_params);
		// In the routeSearch/bookmark branch, setBackgroundResource replaces this black
		// background; in the other branch the black stays behind the image.
		upDownImg.setBackgroundColor(Color.BLACK);
																			

		// mapMode must not be null. Modes 0 and 1 get downline and mode 2 gets downline_a,
		// stretched by FIT_XY; any other mode keeps the black background.
		if (context.mapMode.equals("routeSearch") || context.mapMode.equals("bookmark")) {
			
			if (result[position].getMode() == 0 || result[position].getMode() == 1) {
				upDownImg.setBackgroundResource(R.drawable.downline);
			} else if (result[position].getMode() == 2) {
				upDownImg.setBackgroundResource(R.drawable.downline_a);
			}
			
			upDownImg.setScaleType(ImageView.ScaleType.FIT_XY);
			upDownImg.setAdjustViewBounds(true);
		}
		else 
		{
			// Modes 0 and 1 show the get-on point and mode 2 the get-off point, each with a
			// matching description for accessibility.
			if (result[position].getMode() == 0 || result[position].getMode() == 1) {
				upDownImg.setImageResource(R.drawable.uppoint_ns);
				upDownImg.setContentDescription(context.getString(R.string.general_getOn));
			} else if (result[position].getMode() == 2) {
				upDownImg.setImageResource(R.drawable.downpoint_ns);
				upDownImg.setContentDescription(context.getString(R.string.general_getOff));
			}
		}

		seqUpDownContainer.addView(upDownImg);

		// Adding the top half first puts it above the bottom one.
		stopNameSeqBgContainer.addView(stopNameSeqBgTop);
		stopNameSeqBgContainer.addView(stopNameSeqBgBottom);
		
		// This repeats the mapMode test above to choose the column content. The FrameLayout draws
		// later children over earlier ones, so the track sits at the back, the circle over it and
		// the number on top.
		if (context.mapMode.equals("routeSearch") || context.mapMode.equals("bookmark")) {
			stopSeqContainer.addView(seqUpDownContainer);
		} else {
			stopSeqContainer.addView(stopNameSeqBgContainer);
			stopSeqContainer.addView(seqCircleContainer);
			stopSeqContainer.addView(stopSeqTv);
		}
		
		stopNameRowContainer.addView(stopSeqContainer);

		// A new view is returned on every call rather than the one passed in.
		return view;		
	}

}
