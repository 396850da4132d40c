/*
 * Loads a district list from the asset file district.txt when constructed, and shows it as a
 * region picker on MyMapActivity. Each record is a String array: field 0 is a numeric region
 * index, fields 1, 2 and 3 hold the names for Main.lang values EN, TC and SC, and field 4 marks
 * sub-entries with "D". Names follow Main.lang both when rows are bound and when a tap stores the
 * chosen region on the activity. A tap at route-search sub-level 2 also reloads level-2 POI
 * results, using the same selectedRegionIndex that PoiListAdapter sends to getPOI.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.map.MyMapActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RegionListAdapter extends BaseAdapter{
	private static final String TAG = RegionListAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	MyMapActivity context;
	/**
	 * Stays null if loading throws. getCount then reports an empty list.
	 */
	public String[][] district;

	public RegionListAdapter(Context context) {
		this.context = (MyMapActivity) context;
        mInflater = LayoutInflater.from(context);
        
        try{
            InputStream in = context.getAssets().open("district.txt");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
            	// Reads one byte at a time until -1 (end of stream). If an IOException occurs, the
            	// bytes read so far are still parsed below.
            	int b = in.read();
                while (b != -1) {
                  bos.write(b);
                  b = in.read();
                }
                in.close();

              } catch (IOException e) {
                e.printStackTrace();
              }
            // Records are split on the literal "|*|". The limit of -1 keeps trailing empty pieces.
            // For example, "a|*|b|*|" yields "a", "b" and "".
            String[] tmpResult = bos.toString().split("\\|\\*\\|", -1);
            // The last piece after the final separator is dropped, so the example above gives two
            // records. An empty file yields zero records.
            district = new String[tmpResult.length-1][5];
            for(int i=0;i<tmpResult.length-1;i++){
            	String[] tmpResultItem = tmpResult[i].split("\\|\\|", -1);
            	// Each record, split on "||", replaces the preallocated five-slot row. The row
            	// length is therefore the number of fields actually present.
            	district[i] = tmpResultItem;
            }
            
            
        }catch(Exception e){
        	Log.e(TAG,e.toString());
        }
        
	}

	@Override
	public int getCount() {
		return district == null ? 0 : district.length;
	}

	@Override
	public Object getItem(int position) {
		return district[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.region_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.region_item_name);
			holder.topLine = (LinearLayout) convertView.findViewById(R.id.region_item_topLine);
			
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float) (16*Main.fontSizeScale));
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String districtName = ""; 
		// "D" rows are indented by two spaces, drawn in normal weight and shown without a
		// separator line. All other rows are bold headers.
		if(district[position][4].equals("D")){
			districtName += "  ";
			holder.topLine.setVisibility(View.GONE);
			holder.name.setTypeface(null, Typeface.NORMAL);
		}else{
			// The first header gets no top line, so the list does not start with a separator.
			if(position > 0){
				holder.topLine.setVisibility(View.VISIBLE);
			}else{
				holder.topLine.setVisibility(View.GONE);
			}
			holder.name.setTypeface(null, Typeface.BOLD);
		}
		// For a Main.lang other than TC, EN or SC, the row shows only its indent, or nothing.
		if(Main.lang.equals("TC")){
			districtName += district[position][2];
		}else if(Main.lang.equals("EN")){
			districtName += district[position][1];
		}else if(Main.lang.equals("SC")){
			districtName += district[position][3];
		}
		holder.name.setText(districtName);
		holder.name.setContentDescription(Common.accessConvertContent(districtName));
		convertView.setOnTouchListener(new onItemTouchListener(position, context));
		
		return convertView;
	}
	
	private class onItemTouchListener implements View.OnTouchListener {
		private MyMapActivity context;
		private int mPosition;
		float startX = 0;
		float startY = 0;

		onItemTouchListener(int position, Context context) {
			mPosition = position;
			this.context = (MyMapActivity) context;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float evX = event.getX();
			float evY = event.getY();
			boolean validTouch = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = evX;
				startY = evY;
				v.setBackgroundColor(Color.rgb(209, 209, 209));
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				if(Math.abs(startX-evX) < 10 && Math.abs(startY-evY) < 10){
					validTouch = true;
				}
				if(validTouch){
					
					// Sub-level 1 only records and displays the choice. Sub-level 2 does the same
					// and then refetches POIs.
					if(context.mapView.routeSearchBottomModeSubLevel == 1){
						if(Main.lang.equals("TC")){
							context.selectedRegionStr = district[mPosition][2];
						}else if(Main.lang.equals("EN")){
							context.selectedRegionStr = district[mPosition][1];
						}else if(Main.lang.equals("SC")){
							context.selectedRegionStr = district[mPosition][3];
						}
						context.markerDetailFilterTv.setText(context.selectedRegionStr);
						// Field 0 must parse as an int. Otherwise parseInt throws after
						// selectedRegionStr and the filter text have already changed.
						context.selectedRegionIndex = Integer.parseInt(district[mPosition][0]);
						context.regionContainer.setVisibility(View.GONE);
					}else if(context.mapView.routeSearchBottomModeSubLevel == 2){
						if(Main.lang.equals("TC")){
							context.selectedRegionStr = district[mPosition][2];
						}else if(Main.lang.equals("EN")){
							context.selectedRegionStr = district[mPosition][1];
						}else if(Main.lang.equals("SC")){
							context.selectedRegionStr = district[mPosition][3];
						}
						context.markerDetailFilterTv.setText(context.selectedRegionStr);

						context.selectedRegionIndex = Integer.parseInt(district[mPosition][0]);
						context.regionContainer.setVisibility(View.GONE);
						
						// Reloads the level-2 list for the row stored in poiLevel2Selected,
						// filtered by the region just chosen.
						context.getPOI(true, "2", context.poiLevel2[context.poiLevel2Selected][0], String.valueOf(context.selectedRegionIndex));
					}
					// Cleared after any valid tap, even when the sub-level matches neither branch
					// above.
					context.regionOn =  false;
				}
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return true;
		}
		
		private void resetBackgroundColor() {
		}
		

	}//end of onItemTouchListener
	
	static class ViewHolder {
		TextView name;
		LinearLayout topLine;
	}
}
