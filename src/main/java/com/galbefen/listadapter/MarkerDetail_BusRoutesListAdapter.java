/*
 * Shows one row per RouteInfo with company, route number, type icon, direction icon, from/to
 * places and clock and fare icons, and opens the route's hyperlink in a browser when the row is
 * tapped. getView reuses rows through a ViewHolder kept in the view tag. It resets every field
 * that varies per route, so recycled rows show the current route only. When HYPERLINK holds
 * several links separated by '|', a dialog lists the company codes and opens the link at the
 * chosen index. The Context passed in must be a MyMapActivity, because the constructor casts it.
 */
package com.galbefen.listadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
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
import com.galbefen.dao.RouteInfo;
import com.galbefen.map.MyMapActivity;

//This file is for ListBox Option
public class MarkerDetail_BusRoutesListAdapter extends BaseAdapter {
	  @SuppressWarnings("unused")
	  Handler handler=new Handler();
	private static final String TAG = MarkerDetail_BusRoutesListAdapter.class.getSimpleName();
	public int selectedIndex = -1;
	MyMapActivity context;
	 
	 /**
	  * This may be null, in which case getCount reports 0 rows.
	  */
	 private RouteInfo[] result;
	    
	    private LayoutInflater mInflater;

	    public MarkerDetail_BusRoutesListAdapter(Context c, RouteInfo[] clist) {
	    	context = (MyMapActivity) c;
	    	
	    	result = clist;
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

	  
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.mymapview_marker_detail_busrouteslist_item , null);
	        	holder = new ViewHolder();
	        	holder.CompanyName = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_companyName);
	        	holder.routeName = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeName);
	        	holder.routeIcon = (ImageView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_icon);
	        	holder.routeFrom = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeFrom);
	        	holder.routeTo = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeTo);
	        	holder.dirImg = (ImageView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeDir);
	        	holder.money = (ImageView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_icon_money);
	        	holder.clock = (ImageView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_icon_clock);
	        	holder.routeNameTop = (TextView) convertView.findViewById(R.id.mymapview_marker_detail_busrouteslist_item_routeNameTop);
	        	
	        	// Text sizes are set only on inflation and are scaled by Main.fontSizeScale, e.g.
	        	// a scale of 1.5 gives 12 * 1.5 = 18 sp for the company name.
	        	holder.CompanyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12*Main.fontSizeScale);
	        	holder.routeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12*Main.fontSizeScale);
	        	holder.routeFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14*Main.fontSizeScale);
	        	holder.routeTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14*Main.fontSizeScale);
	        	holder.routeNameTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12*Main.fontSizeScale);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // set per row, since recycled rows may belong to a different route
	        if(result[position].getIS_CIRCULAR().equals("1") == true)
	        {
	        	holder.dirImg.setImageResource(R.drawable.cir);
	        }
	        else
	        {	
	        	holder.dirImg.setImageResource(R.drawable.one);
	        }
	       
	        // The company label is written before the route-type branches, and the type 7 and type
	        // 4 branch overwrites it with the raw company name.
	        Common.setRouteCompanyName(context, result[position], holder.CompanyName, 1);
	        
	        // Both route-name fields are cleared first, so at most one of them is filled below and
	        // a recycled row cannot show two names.
	        holder.routeName.setText("");
	        holder.routeNameTop.setText("");
	        
	        // Route type "1" with one of these company names, or company code XB, shows its name
	        // in the top field instead of the usual route-number field.
	        if(result[position].getROUTE_TYPE().equals("1") &&
	        		   (result[position].getCOMPANYNAME().equals("落馬洲/皇崗過境巴士") 
	        	        		   	|| result[position].getCOMPANYNAME().equals("落马洲/皇岗过境巴士") 
	        	        		   	|| result[position].getCOMPANYNAME().equals("XB") 
	        	        		   	|| result[position].getCompanyCode().equals("XB")) == true)
	        {
	        	holder.routeNameTop.setText(result[position].getROUTE_NAME());
	        }
	        else if(result[position].getROUTE_TYPE().equals("7") || result[position].getROUTE_TYPE().equals("4"))
	        {
	        	holder.routeName.setText("");
	        	holder.CompanyName.setText(result[position].getCOMPANYNAME());
	        }
	        else
	        {
	        	Common.setRouteNumber(context, result[position].getROUTE_TYPE(), result[position].getROUTE_NAME(), holder.routeName, result[position].getCompanyCode(), 2,-1, result[position].isShowClock(), result[position].isShowDollor());
	        	// Calling setText after the helper leaves the raw route name as the text shown.
	        	holder.routeName.setText(result[position].getROUTE_NAME());
	        }
	        
	        
	        Common.setRouteBgDrawable(context, result[position].getROUTE_TYPE(), holder.routeIcon, 0, result[position].getROUTE_NAME());	
	        
	        String formName = result[position].getSTART_LOC();
        	String toName = result[position].getEND_LOC();
        	// ROUTE_SEQ "2" swaps the ends, e.g. START_LOC A and END_LOC B are shown as from B to
        	// A.
        	if(result[position].getROUTE_SEQ().equals("2") == true)
        	{
        		formName = result[position].getEND_LOC();
        		toName = result[position].getSTART_LOC();
        	}
        	
	        holder.routeFrom.setText(formName);
	        holder.routeTo.setText(toName);
	        
	        // Both icons get an explicit visibility in each branch so that recycled rows do not
	        // keep another route's icons.
	        if(result[position].isShowClock() == true)
	        {
	        	holder.clock.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.clock.setVisibility(View.GONE);
	        }
	        if(result[position].isShowDollor() == true)
	        {
	        	holder.money.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.money.setVisibility(View.GONE);
	        }
	        // A new listener per bind keeps mPosition in step with the row's current position.
	        convertView.setOnTouchListener(new onItemTouchListener(position, context));
	        
	        return convertView;
	    }
	    
	    /**
	     * This is shared by all row listeners, and ACTION_UP opens nothing while it is true.
	     */
	    boolean opening = false;
	    Handler mHandler = new Handler();
		private class onItemTouchListener implements OnTouchListener {
		    private int mPosition;
		    float startX = 0,startY= 0;
		    
		    onItemTouchListener(int position, Context c) {
		        mPosition = position;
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
		        	// This uses the same tap rule as a 10-pixel move limit on each axis between
		        	// down and up.
		        	if(Math.abs(startX-x)<10 && Math.abs(startY-y)<10) bValidTouch = true;
		        	if(bValidTouch && opening==false)
		        	{
		        		   opening=true;
		        		   // A '|' in HYPERLINK means several links, and one must be chosen in a
		        		   // dialog.
		        		   if(result[mPosition].getHYPERLINK().indexOf("|")>-1){
		        			   String[] tmpResultCompany;
		        			   // The codes split on '+' when one is present, otherwise on the
		        			   // regex "/+" (one or more slashes). Limit -1 keeps trailing empty
		        			   // entries, so the counts follow the separators exactly.
		        			   if(result[mPosition].getCompanyCode().indexOf("+")>-1){
		        				   tmpResultCompany= result[mPosition].getCompanyCode().split("\\+", -1);
		        			   }else{
		        				   tmpResultCompany=result[mPosition].getCompanyCode().split("/+", -1);
		        			   }
		   		        // Labels and links are paired by index: code "A+B" with link "u1|u2" lists
		   		        // A and B, and choosing B (pos 1) opens u2.
		   		        final String[] tmpResultLink = result[mPosition].getHYPERLINK().split("\\|", -1);
		   		        // A String[] is usable as a CharSequence[] through Java array covariance,
		   		        // so no copy is needed.
		   		        final CharSequence[] items =tmpResultCompany;

		   		      AlertDialog.Builder builder = new AlertDialog.Builder(context);
		   		      builder.setTitle(context.getString(R.string.link_choose_alert));
		   		      builder.setItems(items, new DialogInterface.OnClickListener() {
		   		          public void onClick(DialogInterface dialog, int pos) {
		   		              String link = tmpResultLink[pos];
		   		              Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				        		context.startActivity(browserIntent);
		   		          }
		   		      });
		   		      AlertDialog dialog = builder.create();
		   		      dialog.show();
		        		   }else{
		        			   // A single link is opened directly with ACTION_VIEW, without a
		        			   // chooser.
		        			   Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(result[mPosition].getHYPERLINK()));
						        		context.startActivity(browserIntent);
		        		   }
		   		          opening=false;
		        	}
		        	// The pressed grey set on ACTION_DOWN is cleared on release, whether or not
		        	// the touch counted as a tap.
		        	v.setBackgroundColor(Color.rgb(255, 255, 255));
		        } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	// A cancelled gesture, for example one taken over by list scrolling, also
		        	// clears the pressed colour.
		        	v.setBackgroundColor(Color.rgb(255, 255, 255));
		        }
		        // Returning true consumes every event, so the row gets the full down/up sequence.
		        return true;
		      }
		      private void resetBackgroundColor()
		      {
		      }
		    }

	
	    static class ViewHolder {
	    	TextView CompanyName;
	    	TextView routeName;
	    	ImageView routeIcon;
	    	ImageView money;
	    	ImageView clock;
	    	TextView routeFrom;
	    	TextView routeTo;
	    	ImageView dirImg;
	    	TextView routeNameTop;
	    }
}
