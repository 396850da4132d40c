/*
 * Shows tram arrival rows from a String[][] in which column 4 holds the destination, column 6 a
 * marker compared with "R", and column 7 the minutes to arrival as an integer string. A null
 * result yields a single placeholder row with the not-available message in red. Rows marked "R"
 * are drawn red with the get-on label shown, and all others grey with it hidden; row views are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.map.MyMapActivity;

public class EtaTramDetailListAdapter extends BaseAdapter {

	private static final String TAG = PoiListAdapter.class.getSimpleName();

	private LayoutInflater mInflater;

	private String[][] result;
	/**
	 * Set from a cast in the constructor, so the Context passed in must be a MyMapActivity.
	 */
	MyMapActivity context;

	int nameIndex = 1;

	public EtaTramDetailListAdapter(Context context, String[][] result) {
		this.context = (MyMapActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
	}

	// Without results a single "not available" row is shown
	public int getCount() {
		// A null result still yields one row, so the list can show the not-available placeholder.
		return result == null ? 1 : result.length;
	}

	public Object getItem(int position) {
		// Indexes result directly, so it is only usable when result is non-null.
		return result[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			/*
			 * Inflate a new view and setup the view holder for future use
			 */
			convertView = mInflater.inflate(R.layout.eta_tram_detail_item, null);

			holder = new ViewHolder();
			holder.seqTv = (TextView) convertView.findViewById(R.id.eta_tram_detail_item_seq_tv);
			holder.destinationTv = (TextView) convertView.findViewById(R.id.eta_tram_detail_item_destination_tv);
			holder.arrivalTv = (TextView) convertView.findViewById(R.id.eta_tram_detail_item_arrivaltime_tv);
			holder.getonTv = (TextView) convertView.findViewById(R.id.eta_tram_detail_item_getontram_tv);
			
			// All four fields get 18 sp scaled by Main.fontSizeScale, for example 27 sp at a scale
			// of 1.5.
			holder.seqTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					18 * Main.fontSizeScale);
			holder.destinationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					18 * Main.fontSizeScale);
			holder.arrivalTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					18 * Main.fontSizeScale);
			holder.getonTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					18 * Main.fontSizeScale);
			
			convertView.setTag(holder);
		} else {
			/*
			 * Get the view holder back and get fast access to the TextView used
			 * to draw the label of the list item
			 */
			holder = (ViewHolder) convertView.getTag();
		}

		// The placeholder row pads the message with three newlines, blanks the other fields and
		// hides the get-on label.
		if (result == null){
			holder.seqTv.setText("");
			holder.destinationTv.setText(context.getString(R.string.eta_not_available)+"\n\n\n");
			holder.arrivalTv.setText("");
			holder.getonTv.setVisibility(View.GONE);
			holder.destinationTv.setTextColor(Color.rgb(255, 0, 0));
		}else{
			// The sequence number is 1-based: position 0 shows "1".
			holder.seqTv.setText(""+(position+1));
			holder.destinationTv.setText(result[position][4]);
			
			// Minutes are parsed as int, so a non-numeric value throws NumberFormatException; zero
			// or below shows the arrived text, otherwise the minutes plus the minute label, with a
			// space only in English, e.g. "5" becomes "5 " plus the label.
			if(Integer.parseInt(result[position][7])<=0)
				holder.arrivalTv.setText(context.getString(R.string.eta_arrived));
			else if (Main.lang.equals("EN"))
				holder.arrivalTv.setText(result[position][7]+" "+ context.getString(R.string.general_min_dot));
			else
				holder.arrivalTv.setText(result[position][7]+context.getString(R.string.general_min_dot));
			// Each branch sets every colour and the label's visibility because a recycled row may
			// keep the other branch's styling.
			if(result[position][6].equals("R")){
				holder.getonTv.setVisibility(View.VISIBLE);
				holder.seqTv.setTextColor(Color.rgb(255, 0, 0));
				holder.destinationTv.setTextColor(Color.rgb(255, 0, 0));
				holder.arrivalTv.setTextColor(Color.rgb(255, 0, 0));
				holder.getonTv.setTextColor(Color.rgb(255, 0, 0));
			}
			else{
				holder.getonTv.setVisibility(View.GONE);
				holder.seqTv.setTextColor(Color.rgb(112, 112, 112));
				holder.destinationTv.setTextColor(Color.rgb(112, 112, 112));
				holder.arrivalTv.setTextColor(Color.rgb(112, 112, 112));
				holder.getonTv.setTextColor(Color.rgb(112, 112, 112));
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView		seqTv,destinationTv,arrivalTv,getonTv;
	}
}
