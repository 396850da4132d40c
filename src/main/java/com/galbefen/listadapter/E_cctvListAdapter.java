/*
 * Lists Cctv cameras as rows, optionally framed by an origin row first and a destination row last
 * when oText is non-null; that raises the count to result.length + 2 and shifts each camera back
 * by one position. Every row inflates a single layout with three sections (origin, camera stop and
 * destination); getView hides all three and then shows the one the position calls for. A camera's
 * picture is read from a cached .dat file under Common.FOLDER_PATH, and if no bitmap is returned
 * the image is hidden. Each row's refresh button deletes the cached images, clears the activity's
 * CCTV download list and then posts a reload of the list.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.ScaledImageView;
import com.galbefen.dao.Cctv;
import com.galbefen.elderly.MainActivity;

public class E_cctvListAdapter extends BaseAdapter {

	private static final String	TAG			= E_cctvListAdapter.class.getSimpleName();

	private LayoutInflater	mInflater;
	private Cctv[]			result;
	/**
	 * Set from a cast in the constructor, so the Context passed in must be a MainActivity or
	 * construction throws ClassCastException.
	 */
	MainActivity					context;

	/**
	 * A non-null oText switches on the origin and destination rows; when it is null, dText is
	 * never stored and stays null.
	 */
	private String oText, dText;
	/**
	 * Shown unchanged on every row's fare and time fields.
	 */
	String fee,time;

	public E_cctvListAdapter(Context context, Cctv[] result, String oText, String dText, String fee, String time) {
		this.context = (MainActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);

		// dText is kept only together with oText, since it is only read on the destination row,
		// which exists only when oText is set.
		if(oText!=null){
			this.oText = oText;
			this.dText = dText;
		}
		this.fee = fee;
		this.time = time;
	}

	public int getCount() {
		// With oText and 3 cameras the count is 5: origin, cameras 0 to 2, destination.
		if (result == null)
			return 0;
		else 
			if (oText!=null)
				return  result.length+2;
			else
				return result.length;		
	}

	public Object getItem(int position) {
		if (oText!=null) {
			// The origin and destination rows have no Cctv, so they return null; other positions
			// map back by one, with position 1 giving result[0].
			if (position==0 || position==this.getCount()-1)
				return null;
			return result[position-1];
		}
		// Without oText, positions map straight onto the array.
		return result[position];
	}

	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder {
		TextView			name,oTv,dTv,timeTv,feeTv,oNameTv,dNameTv,refreshTv;
		ScaledImageView	iv;
		Button				refreshBtn;
		ImageView refreshIv;
		LinearLayout 		stopContainer, oContainer,dContainer;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			/*
			 * Inflate a new view and setup the view holder for future use
			 */
			convertView = mInflater.inflate(R.layout.e_cctvlist_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.e_cctvlist_item_title);
			holder.name.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_normal)
							/Main.fontSizeAdjust);
			holder.iv = (ScaledImageView) convertView.findViewById(R.id.e_cctvlist_item_iv);

			holder.stopContainer = (LinearLayout) convertView.findViewById(R.id.e_cctvlist_item_stopContainer);
			holder.oContainer = (LinearLayout) convertView.findViewById(R.id.e_cctvlist_item_o_container);
			holder.dContainer = (LinearLayout) convertView.findViewById(R.id.e_cctvlist_item_d_container);
			holder.stopContainer.setBackgroundColor(Color.WHITE);
			// The origin and destination sections take theme colour 2, and their label buttons are
			// styled with theme colours 0 and 4 and a size of 2 scaled by Common.screenAdjust and
			// truncated to int.
			holder.oContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
			holder.dContainer.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
			holder.oTv = (TextView) convertView.findViewById(R.id.e_cctvlist_item_o_tv);
			holder.oNameTv = (TextView) convertView.findViewById(R.id.e_cctvlist_item_oname_tv);
			holder.feeTv = (TextView) convertView.findViewById(R.id.e_cctvlist_item_fare_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.e_cctvlist_item_time_tv);
			holder.dTv = (TextView) convertView.findViewById(R.id.e_cctvlist_item_d_tv);
			holder.dNameTv = (TextView) convertView.findViewById(R.id.e_cctvlist_item_dname_tv);
			holder.refreshBtn = (Button) convertView.findViewById(R.id.e_cctvlist_item_refresh_btn);
			holder.refreshTv = (TextView) convertView.findViewById(R.id.e_cctvlist_item_refresh_tv);
			holder.refreshIv = (ImageView) convertView.findViewById(R.id.e_cctvlist_item_refresh_iv);

			holder.oTv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
			holder.dTv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);

			Common.changeBtnBackground(holder.oTv, Common.getThemeColor(Main.currentTheme)[0],
					Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));
			Common.changeBtnBackground(holder.dTv, Common.getThemeColor(Main.currentTheme)[0],
					Common.getThemeColor(Main.currentTheme)[4], (int) (2 * Common.screenAdjust));

			holder.oNameTv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
			holder.dNameTv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
			holder.feeTv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
			holder.timeTv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
			if (Main.lang.equals("EN"))
				holder.refreshTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			else
				holder.refreshTv.setGravity(Gravity.CENTER);
			holder.refreshTv.setGravity(Gravity.CENTER);
			holder.refreshTv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(int) context.getResources().getDimension(
							R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
			Common.changeBtnBackground(holder.refreshBtn, Color.WHITE,
					Common.getThemeColor(Main.currentTheme)[0], (int) (2 * Common.screenAdjust));
			Common.setBtnSelector(
					context,
					holder.refreshBtn,
					Color.parseColor("#ffffff"),
					Common.getThemeColor(Main.currentTheme)[0],
					(int) (2 * Common.screenAdjust),
					context.getResources().getColor(R.color.e_listitem_selected),
					Common.getThemeColor(Main.currentTheme)[3],
					(int) (2 * Common.screenAdjust));

			// The grey refresh drawable comes from the activity and is set once, at inflation.
			holder.refreshIv.setImageDrawable(context.drawable_refresh_grey);

			convertView.setTag(holder);
		} else {
			/*
			 * Get the view holder back and get fast access to the TextView used
			 * to draw the label of the list item
			 */
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is reattached on each bind but does not use the position, so every row's
		// button triggers the same refresh.
		holder.refreshBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cached images and the download list are cleared first; reloadList is posted
				// to a new Handler, so it runs after onClick returns rather than inside it.
				Common.deleteCctvImg();
				context.cctvListView.cctvContent.clearCctvDLList();
				Handler handler=new Handler();
				handler.post(new Runnable(){
	            	 
	        		@Override
	        		public void run(){
	        			context.cctvListView.reloadList();
	        		}
	        	});
			}
		});
		
		// All three sections are hidden first because a recycled view may have any of them
		// showing.
		holder.stopContainer.setVisibility(View.GONE);
		holder.oContainer.setVisibility(View.GONE);
		holder.dContainer.setVisibility(View.GONE);
		boolean isOD = false;
		// With origin/destination rows, the first and last items are those rows
		int stopIndex =position;
		// With oText, position 0 becomes the origin row and the last position the destination row;
		// stopIndex is reduced in every case, so position 2 reads result[1], while the two end
		// rows set isOD and skip the camera block.
		if (oText!=null){
			if(oText!=null && position==0){
				holder.oContainer.setVisibility(View.VISIBLE);
				holder.oNameTv.setText(oText);
				isOD = true;

			}else if (oText!=null && position==this.getCount()-1){
				holder.dContainer.setVisibility(View.VISIBLE);
				holder.dNameTv.setText(dText);
				isOD = true;
			}
			stopIndex--;
		}
		
		// Fare and time are written on every row, for example fee "12" showing as "$12", with the
		// time followed by a unit string resource.
		holder.feeTv.setText("$"+fee);
		holder.timeTv.setText(time+context.getString(R.string.mymapview_route_summary_time_2));

		// Only camera rows fill the stop section; the image is made visible again first, since a
		// recycled row may have hidden it.
		if(!isOD){
			holder.stopContainer.setVisibility(View.VISIBLE);
			holder.iv.setVisibility(View.VISIBLE);
			holder.name.setText(result[stopIndex].getName());
			
			// The cache path is FOLDER_PATH + "cctv/" + the camera URL passed through
			// Common.filenameWithoutExtension + ".dat".
			Bitmap bmp = Common.ConvertBitmap(Common.FOLDER_PATH+"cctv/"+Common.filenameWithoutExtension(result[stopIndex].getUrl())+".dat");
			
			// When no bitmap comes back, the image view is hidden rather than left showing the
			// previous row's picture.
			if(bmp!=null)
				holder.iv.setImageBitmap(bmp);
			else
				holder.iv.setVisibility(View.GONE);
		}

		return convertView;
	}
}
