/*
 * Lists estimated tram arrivals from a String[][] given to the constructor, with one row per inner
 * array. A null array yields a single red placeholder row that says no estimate is available.
 * Otherwise each row shows a 1-based sequence number, the text in column 4, and column 7 as
 * minutes or as arrived. A value of "R" in column 6 turns the row red and shows the get-on label.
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
import com.galbefen.elderly.MainActivity;

public class E_EtaTramDetailListAdapter extends BaseAdapter{
	@SuppressWarnings("unused")
	private static final String TAG = E_EtaTramDetailListAdapter.class.getSimpleName();
	private LayoutInflater mInflater; 
	private String result[][];
	MainActivity context;
    @SuppressWarnings("unused")
	int nameIndex = 1;
    
    static class ViewHolder {
        TextView seqTv;
        TextView destinationTv;
        TextView arrivalTv;
        TextView getonTv;
    }

    public E_EtaTramDetailListAdapter(Context c, String result[][]) {
    	this.context = (MainActivity)c;
    	this.result = result;
        mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        // Returns 1 on null, not 0, so that the list still draws the single "not available"
        // placeholder row.
        return (result == null)?1:result.length;
    }

    public Object getItem(int position) {
        return this.result[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.e_eta_tram_detail_item, null);

			holder = new ViewHolder();
			holder.seqTv = (TextView) convertView.findViewById(R.id.e_eta_tram_detail_item_seq_tv);
			holder.destinationTv = (TextView) convertView.findViewById(R.id.e_eta_tram_detail_item_destination_tv);
			holder.arrivalTv = (TextView) convertView.findViewById(R.id.e_eta_tram_detail_item_arrivaltime_tv);
			holder.getonTv = (TextView) convertView.findViewById(R.id.e_eta_tram_detail_item_getontram_tv);
			// Uses a fixed 18 scaled by Main.fontSizeScale; a scale of 1.5 gives 27 sp.
			holder.seqTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18*Main.fontSizeScale);
			holder.destinationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18*Main.fontSizeScale);
			holder.arrivalTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18*Main.fontSizeScale);
			holder.getonTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18*Main.fontSizeScale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(result==null) {
			holder.seqTv.setText("");
			// The trailing newlines give the placeholder row extra height; only this label is
			// turned red.
			holder.destinationTv.setText(context.getString(R.string.eta_not_available)+"\n\n\n");
			holder.arrivalTv.setText("");
			holder.getonTv.setVisibility(View.GONE);
			holder.destinationTv.setTextColor(Color.rgb(255, 0, 0));
		}
		else {
			holder.seqTv.setText((position+1)+"");
			holder.destinationTv.setText(result[position][4]);

			// Parses column 7 as an integer, so a non-numeric value throws NumberFormatException;
			// values of 0 or below, such as "0" or "-1", show the arrived text.
			if(Integer.parseInt(result[position][7])<=0){
				holder.arrivalTv.setText(context.getString(R.string.eta_arrived));
			}
			else {
				// English places a space between the number and the unit, as in "5 min"; other
				// languages join them directly.
				if(Main.lang.equals("EN"))
					holder.arrivalTv.setText(result[position][7]+" "+context.getString(R.string.general_min_dot));
				else
					holder.arrivalTv.setText(result[position][7]+context.getString(R.string.general_min_dot));					
			}  

			// Both branches set the colour and visibility of all four views, so a recycled row
			// never keeps the highlighting of a previous position.
			if(result[position][6].equals("R")) {
				holder.getonTv.setVisibility(View.VISIBLE);
				holder.seqTv.setTextColor(Color.rgb(255, 0, 0));
				holder.destinationTv.setTextColor(Color.rgb(255, 0, 0));
				holder.arrivalTv.setTextColor(Color.rgb(255, 0, 0));
				holder.getonTv.setTextColor(Color.rgb(255, 0, 0));
			}
			else {
				holder.getonTv.setVisibility(View.GONE);
				holder.seqTv.setTextColor(Color.rgb(112, 112, 112));
				holder.destinationTv.setTextColor(Color.rgb(112, 112, 112));
				holder.arrivalTv.setTextColor(Color.rgb(112, 112, 112));
				holder.getonTv.setTextColor(Color.rgb(112, 112, 112));
			}
		}
		
		return convertView;
    }
}
