/*
 * Supplies the three language choices (TC, EN, SC labels from string resources) to a list and
 * ticks the row that matches Main.lang. getView reuses rows through a ViewHolder stored in the
 * view tag and binds a new touch listener to each row's position. A tap shows a progress dialog,
 * then posts a Runnable to the activity's handler that switches the locale, refreshes labels and
 * this adapter, clears the map cache and closes the small list box. The Context passed in must be
 * a MyMapActivity, because the constructor casts it.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.map.MyMapActivity;

//This file is for ListBox Option
public class LanguageListAdapter extends BaseAdapter {
	  @SuppressWarnings("unused")
	private static final String TAG = LanguageListAdapter.class.getSimpleName();

	/**
	 * Kept as MyMapActivity because the touch handler reaches its fields directly (showDialog,
	 * handler, mapView, listboxSmallLayer).
	 */
	MyMapActivity context;
	 
	 String[] result;
	 
	    private LayoutInflater mInflater;

	    public LanguageListAdapter(Context c) {
	    	context = (MyMapActivity) c;
	    	
	    	// The order here fixes the position mapping used both for the tick in getView and for
	    	// newLang in the touch handler: 0 is TC, 1 is EN, 2 is SC.
	    	String[] nameList = {context.getString(R.string.setting_lang_tc) ,context.getString(R.string.setting_lang_en),context.getString(R.string.setting_lang_sc)};
	    	result = nameList;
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

	    int nameIndex = 1;
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        
	        if (convertView == null) {
	        	// The text size is set only when a row is first inflated and is scaled by
	        	// Main.fontSizeScale, e.g. a scale of 1.5 gives 18 * 1.5 = 27 sp.
	        	convertView = mInflater.inflate(R.layout.language_list_item , null);
	        	holder = new ViewHolder();
	            holder.tv = (TextView) convertView.findViewById(R.id.language_list_item_tv);
	            holder.tick = (ImageView) convertView.findViewById(R.id.language_list_item_tick);
	            holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18*Main.fontSizeScale);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        holder.tv.setText(result[position]);
	        
	        // Every branch sets the tick's visibility, because a recycled row may still carry the
	        // tick from another position.
	        if(Main.lang.equals("TC") && position == 0)
	        {
	        	holder.tick.setVisibility(View.VISIBLE);
	        }
	        else if(Main.lang.equals("EN") && position == 1)
	        {
	        	holder.tick.setVisibility(View.VISIBLE);
	        }
	        else if(Main.lang.equals("SC") && position == 2)
	        {
	        	holder.tick.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.tick.setVisibility(View.GONE);
	        }
	        
	        // White is restored on every bind so a recycled row does not keep the grey pressed
	        // colour.
	        convertView.setBackgroundColor(Color.rgb(255, 255, 255));
	        convertView.setOnTouchListener(new onItemTouchListener(position, context));
	        return convertView;
	    }

	    static class ViewHolder {
	    	TextView tv;
	    	ImageView tick;
	    }

		private class onItemTouchListener implements OnTouchListener {
		    private int mPosition;
		    private MyMapActivity context;
		    /**
		     * The start point is kept across events, so the ACTION_UP test compares against the
		     * ACTION_DOWN of the same gesture.
		     */
		    float startX = 0,startY= 0;
		    onItemTouchListener(int position, Context c) {
		        mPosition = position;
		        context = (MyMapActivity)c;
		    }

		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		    	float x = event.getX();
		    	float y = event.getY();
		        boolean bValidTouch = false;
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		        	resetBackgroundColor();
		        	startX = x;
		        	startY = y;
		        	v.setBackgroundColor(Color.rgb(209, 209, 209));
		        } else if(event.getAction() == MotionEvent.ACTION_UP) {
		        	// Only a near-stationary touch counts as a tap: down at (50,20) and up at
		        	// (57,28) differ by 7 and 8, both under 10, so it counts; up at (62,20)
		        	// differs by 12 and does not.
		        	if(Math.abs(startX-x)<10 && Math.abs(startY-y)<10) bValidTouch = true;
		        	if(bValidTouch )
		        	{
		        	    context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), true);
		        	    // Handler.post runs the work later on the handler's thread, after this
		        	    // touch event has returned.
		        	    context.handler.post(new Runnable() {
	                        
	                        @Override
	                        public void run() {
				        	// Position 0, and any position other than 1 or 2, falls back to TC.
				        	String newLang = "TC";
				        	if(mPosition == 1)
				        		newLang = "EN";
				        	else if(mPosition == 2)
				        		newLang = "SC";
				        	context.backToBegin();
				        	Common.updateLocale(newLang, context);
				        	
				        	context.updateAppLabel();
				        	context.listboxSmallTv.setText(context.getString(R.string.setting_lang_select ));
				        	// This makes the list call getView again, which re-checks the tick
				        	// against Main.lang.
				        	notifyDataSetChanged();
				        	
				        	context.mapView.clearcache();
				        	
				        	context.showDialog.closeProgressDialog();
				        	context.listboxSmallLayer.setVisibility(View.GONE);
				        	context.listboxSmallOpened=false;
				        	context.mapView.invalidate();
		        	    }
		                
		                });
		        	}
		        	v.setBackgroundColor(Color.rgb(255, 255, 255));
		        } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	v.setBackgroundColor(Color.rgb(255, 255, 255));
		        }
		        // Returning true consumes the gesture, so later events of the same touch reach
		        // this listener.
		        return true;
		      }
		      private void resetBackgroundColor()
		      {
		      }
		    }

}
