/*
 * Shows an array of strings as large-text list rows, each with an optional speech button that
 * reads the row's string aloud through the activity's text-to-speech. getView inflates a row once,
 * caches its views in a ViewHolder tag, and then rebinds the text and the click listener on each
 * call. updateDate swaps the array that getCount, getItem and the listeners read.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class E_SimpleListViewAdapter extends BaseAdapter {
	private static final String TAG = E_SimpleListViewAdapter.class.getSimpleName();
	String[] result;
	
	MainActivity context;
	private LayoutInflater mInflater;
	/**
	 * Fixed at construction, so every row of one adapter treats the speech button the same way.
	 */
	boolean showSpeechBtn = false;
	
	public boolean isMediaplayPlaying = false;

	/**
	 * Throws ClassCastException if c is not a MainActivity.
	 */
	public E_SimpleListViewAdapter(Context c, String[] str, boolean showSpeechBtn) {
		this.context = (MainActivity) c;
		mInflater = LayoutInflater.from(c);
		this.result = str;
		this.showSpeechBtn = showSpeechBtn;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows rather than an exception.
		return this.result == null ? 0 : result.length;
	}

	@Override
	public Object getItem(int position) {
		return result[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.e_standard_item, null);

			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.e_standard_item_icon_iv);
			holder.textTv = (TextView) convertView.findViewById(R.id.e_standard_item_tv);
			holder.speechBtn = (ImageButton) convertView.findViewById(R.id.e_standard_item_speech_iv);
			// Each bind sets this again to the extra-large size.
			holder.textTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (Build.VERSION.SDK_INT >= 16) {
			holder.iconIv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			holder.textTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			holder.speechBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		
		if(showSpeechBtn){
			Common.setBtnSelector(context, holder.speechBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int) (2 * Common.screenAdjust));
			holder.speechBtn.setImageDrawable(context.drawable_speech);
		} else {
			holder.speechBtn.setVisibility(View.GONE);
		}
		
		holder.textTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_extra_large) / Main.fontSizeAdjust);
		holder.textTv.setText(result[position]);
		
		// The icon is hidden on every bind, so no row shows it.
		holder.iconIv.setVisibility(View.GONE);
		
		// result is read when the button is clicked, not when the row is bound, so after
		// updateDate a row that has not been rebound speaks from the new array.
		holder.speechBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				context.playTts(context, result[position]);
			}
		});

		
		return convertView;
	}
	
	/**
	 * Replaces the array without notifying the list; the caller must call notifyDataSetChanged to
	 * refresh the rows.
	 */
	public void updateDate(String[] result){
		this.result = result;
	}
	
	static class ViewHolder { 
		 ImageView iconIv;
		 TextView textTv;
		 ImageButton speechBtn;
    }
}
