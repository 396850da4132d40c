/*
 * Lists webcast titles for WebCastActivity and acts on taps. The first four rows start video: a
 * VideoActivity in single-pane mode, or a VideoViewFragment in the details pane when mDualPane is
 * set. Later rows show the activity's about panel. Before the first video opens, a dialog warns
 * about data use; confirming sets Main.dataUsageAckShown, which skips the warning from then on. In
 * dual-pane mode selectedIndex marks the playing row, and the titles list is invalidated so
 * getView repaints the highlight.
 */
package com.galbefen.listadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.ui.VideoActivity;
import com.galbefen.ui.VideoActivity.VideoViewFragment;
import com.galbefen.ui.WebCastActivity;
import com.galbefen.ui.WebCastActivity.WebCastTitlesFragment;

public class WebCastListAdapter extends BaseAdapter {
	
	private static final String TAG = WebCastListAdapter.class.getSimpleName();

	/**
	 * Row painted grey in getView. It is set only when a video opens in dual-pane mode; -1 matches
	 * no row.
	 */
	public int selectedIndex = -1;
	
	private String[] result;
	WebCastActivity context;
	private LayoutInflater mInflater;

	public WebCastListAdapter(Context context, String[] result) {
		// The constructor needs a WebCastActivity; any other Context throws ClassCastException
		// here.
		this.context = (WebCastActivity) context;
		this.result = result;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null array counts as an empty list.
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
			convertView = mInflater.inflate(R.layout.webcast_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.webcast_item_title);
			// Scaled once at inflation by Main.fontSizeScale; recycled rows keep that size.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F*Main.fontSizeScale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title.setText(result[position]);
		
		// Both colours are set because a recycled view keeps its previous background.
		if (selectedIndex == position) {
			convertView.setBackgroundColor(Color.rgb(225, 225, 225));
		} 
		else {
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		
		// A fresh listener per bind keeps its position in step with the recycled view's current
		// data.
		convertView.setOnTouchListener(new onItemTouchListener(position, context));

		return convertView;
	}
	

	private class onItemTouchListener implements View.OnTouchListener {
		private int mPosition;
		float startX = 0, startY = 0;
		private WebCastActivity context;
		
		onItemTouchListener(int position, Context context) {
			this.mPosition = position;
			this.context = (WebCastActivity)context;
		}

		public boolean onTouch(View v, MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				resetBackgroundColor();
				startX = x;
				startY = y;
				v.setBackgroundColor(Color.rgb(209, 209, 209));

			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				boolean validTouch = false;
				// A tap means both axes moved under 10 px between down and up; e.g. a 9 px drift
				// counts, 10 px does not.
				if (Math.abs(startX - x) < 10f && Math.abs(startY - y) < 10f) {
					validTouch = true;
				}
				if (validTouch) {
					// The first four items are video streams; the rest open the about panel
					if (mPosition < 4) {
						// The warning appears only until the user has confirmed it once in this
						// process.
						if(!Main.dataUsageAckShown){
							
							TextView tv = new TextView(context);
							tv.setText(context.getString(R.string.general_beware_data));
							tv.setTextSize(18f*Main.fontSizeScale);
							tv.setTextColor(Color.WHITE);
							// Padding scales with Common.screenAdjust; e.g. 10 × 2 = 20 px on each
							// side.
							tv.setPadding((int)(10f*Common.screenAdjust), (int)(10f*Common.screenAdjust), (int)(10f*Common.screenAdjust), (int)(10f*Common.screenAdjust));
							
							AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
							alertbox.setCustomTitle(tv);
							alertbox.setPositiveButton(context.getString(R.string.general_confirm), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									if(!context.mDualPane){
										Intent myIntent = new Intent(context, VideoActivity.class);
										// The row position indexes context.shortName. Only
										// positions 0 to 3 reach here, so that array needs at
										// least four entries.
										myIntent.putExtra("shortname", context.shortName[mPosition]);
										
										context.startActivity(myIntent);
									}
									else{
										VideoViewFragment df = VideoViewFragment.newInstance(context.shortName[mPosition]);
										FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
										ft.replace(R.id.webcast_details, df);
										ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
										ft.commit();
										
										// Set before the invalidate below so the redraw shows the
										// new highlight.
										selectedIndex = mPosition;
										
										// The titles fragment must be present under R.id.titles in
										// the dual-pane layout, or this dereference fails.
										WebCastTitlesFragment titles = (WebCastTitlesFragment)context.getSupportFragmentManager().findFragmentById(R.id.titles);
										
										titles.customList.invalidateViews();
									}
									
									// Set only on confirm. Cancelling leaves it false, so the
									// warning shows again on the next tap.
									Main.dataUsageAckShown = true;
								}
							});
							
							alertbox.setNegativeButton(context.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
								
								// Does nothing beyond the dialog's own dismissal; no video opens.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							
							alertbox.show();
						}
						else{
							// Same opening paths as the dialog's confirm handler, used once the
							// warning has been confirmed.
							if(!context.mDualPane){
								Intent myIntent = new Intent(context, VideoActivity.class);
								myIntent.putExtra("shortname", context.shortName[mPosition]);
								
								context.startActivity(myIntent);
							}
							else{
								VideoViewFragment df = VideoViewFragment.newInstance(context.shortName[mPosition]);
								FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
								ft.replace(R.id.webcast_details, df);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.commit();
								
								selectedIndex = mPosition;
								
								WebCastTitlesFragment titles = (WebCastTitlesFragment)context.getSupportFragmentManager().findFragmentById(R.id.titles);
								
								titles.customList.invalidateViews();
							}
						}
					}
					else{
						// Rows from index 4 on open the about panel, and the activity records that
						// it is open.
						context.aboutContainer.setVisibility(View.VISIBLE);
						context.aboutOpened = true;
					}
				}
				// On release the row goes back to white, not to the selected grey, whether or not
				// the gesture was a tap.
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			// Returning true consumes the whole gesture, so the row receives ACTION_UP and its
			// normal click handling never runs.
			return true;
		}

		private void resetBackgroundColor() {

		}
	}

	static class ViewHolder {
		TextView title;
	}
}
