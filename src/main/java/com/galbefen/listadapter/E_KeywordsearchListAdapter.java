/*
 * Lists keyword search results from a String[][], showing column 0 of each inner array as the row
 * text. On every bind the row's icon and speech button are set to GONE. The speech button still
 * gets a listener that would read column 0 aloud through MainActivity.playTts.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class E_KeywordsearchListAdapter extends BaseAdapter{

	@SuppressWarnings("unused")
	private static final String TAG = E_KeywordsearchListAdapter.class.getSimpleName();

    private LayoutInflater mInflater; 
	String result[][];
	MainActivity context;
    @SuppressWarnings("unused")
	int nameIndex = 1;
    
    static class ViewHolder {
    	ImageView iconIv;
        TextView textTv;
        ImageButton speechBtn;
    }

    public E_KeywordsearchListAdapter(Context c, String result[][]) {
    	this.context = (MainActivity)c;
        mInflater = LayoutInflater.from(c);
        this.result = result;
    }

    public int getCount() {
        // Unlike the tram adapter, a null array means no rows at all.
        return (result == null)?0:result.length;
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
			convertView = mInflater.inflate(R.layout.e_standard_item, null);
			holder = new ViewHolder();	
			holder.iconIv = (ImageView)convertView.findViewById(R.id.e_standard_item_icon_iv);
			holder.textTv = (TextView) convertView.findViewById(R.id.e_standard_item_tv); 	
       		holder.speechBtn = (ImageButton) convertView.findViewById(R.id.e_standard_item_speech_iv);
			// This normal size lasts only until the first bind, because every getView call then
			// overwrites it with the title size.
			holder.textTv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 
					(int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
    	
    	// setImportantForAccessibility exists only from API 16 (Jelly Bean), so older devices skip
    	// these calls.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)   {
    		holder.iconIv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    		holder.textTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    		holder.speechBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    	}
        
        Common.setBtnSelector(context, holder.speechBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int)(2*Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int)(2*Common.screenAdjust));

		holder.textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
				(int)context.getResources().getDimension(R.dimen.elderly_font_size_title)/Main.fontSizeAdjust);
		holder.textTv.setText(result[position][0]);

        
		// Applied on every bind, so neither the icon nor the speech button is ever shown in these
		// rows.
		holder.iconIv.setVisibility(View.GONE);
		holder.speechBtn.setVisibility(View.GONE);
		holder.speechBtn.setImageDrawable(context.drawable_speech);
		holder.speechBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the inner array at the captured position each time it is clicked, so it
				// uses whatever array this adapter holds at that moment.
				context.playTts(context, result[position][0]);
			}
		});

		return convertView;
    }

}
