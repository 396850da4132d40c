/*
 * Full-screen advertisement page built from the first record of the adStr preference. Fields 3 to
 * 5 of that ||-separated record give the link, and fields 6 to 8 give the description, for the
 * default, EN and SC languages; field 10 holds an optional countdown. Tapping the page opens the
 * link in a viewer and closes it, while the close icon or any key just closes it. With a countdown
 * set, a handler ticks once a second and finishes the activity at zero, and onDestroy drops any
 * pending tick.
 */
package com.galbefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;

public class AdActivity extends Activity {
    private static final String TAG = AdActivity.class.getSimpleName();
    public Handler handler = new Handler();
	public ImageView adFullPageImg;
	public ImageView adFullPageClose;
	public TextView adFullPageCounter;
	LayoutInflater mInflater;
	String url="";
	String desc="";
	/**
	 * Seconds left on the countdown; it stays 0 when field 10 is absent or not a number, which
	 * hides the counter.
	 */
	int count_down = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, including back, closes the page and is reported as handled.
		finish();
		return true;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Main.setScreenOrientation(this, this.getRequestedOrientation());
        mInflater = LayoutInflater.from(this);
        FrameLayout convertView = (FrameLayout) mInflater.inflate(R.layout.ad_full_page, null);
        setContentView(convertView);
        String[] tmpResult_ = Common.getSharedPreferencesStr(this,"adStr","").split("\\|\\*\\|", -1);
        // A record with fewer than nine fields leaves the page shown with no listeners and callAd
        // untouched.
        if (tmpResult_[0].split("\\|\\|",-1).length >= 9) {        	        		
        	String[] tmpResult = tmpResult_[0].split("\\|\\|",-1);
        	url = tmpResult[3];
	       	if (Main.lang.equals("EN")) {
        		url = tmpResult[4];
        	} else if (Main.lang.equals("SC")) {
        		url = tmpResult[5];
        	} 
        	desc = tmpResult[6];
	       	if (Main.lang.equals("EN")) {
        		desc = tmpResult[7];
        	} else if (Main.lang.equals("SC")) {
        		desc = tmpResult[8];
        	} 
	       	try {
	       		if (tmpResult.length > 10) {
	       			count_down = Integer.parseInt(tmpResult[10]);
	       		}
	       	} catch (Exception e) {}
	    	convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					AdActivity.this.startActivity(i);
					finish();
				}
			});
        	adFullPageImg = (ImageView) findViewById(R.id.ad_full_image);
        	// The image is optional; if the file is absent or cannot be decoded, the layout's own
        	// image stays.
        	if (Common.IsFileExist("adv/fullpage_"+Main.lang+".dat")) {
	        	Bitmap bmp = Common.ConvertBitmap(Common.FOLDER_PATH + "adv/fullpage_"+Main.lang+".dat");
	        	if (bmp != null) {
	        		adFullPageImg.setImageBitmap(bmp);
	        		adFullPageImg.setContentDescription(desc);
	        	}
        	}
        	adFullPageClose = (ImageView) findViewById(R.id.ad_full_close);
        	adFullPageClose.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View arg0) {
        			finish();
        		}
        	});
        	adFullPageCounter = (TextView) findViewById(R.id.ad_full_counter);
        	if (count_down > 0) {
	        	adFullPageCounter.setTextColor(Color.RED);
	           	showCounter();
        	} else {
        		adFullPageCounter.setVisibility(View.GONE);
        	}
        	SharedPreferences settings = getSharedPreferences("td_hktransport", 0);
			SharedPreferences.Editor editor = settings.edit();
			// Clears callAd only after a record with enough fields has been shown.
			editor.putBoolean("callAd", false);
        	editor.commit();
        }
    }
    
    public void showCounter() {
		// Each tick shows the current value, decrements it and schedules the next. A count of 3
		// shows 3, then 2, then 1 at one-second steps, and the activity finishes one second after
		// the 1.
		handler.postDelayed(new Runnable () {
			@Override
			public void run () {
				if (count_down > 0) {
					adFullPageCounter.setTextColor(Color.RED);
					adFullPageCounter.setText(""+count_down);
					count_down--;
					showCounter();
				} else {
					finish();
				}
			}}, 1000);
	}
    
	@Override
	protected void onDestroy() {
		// Removes every pending tick, so a countdown cannot call finish or touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Returning true without calling super skips filling the accessibility event from the page's
	 * views.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent
	        event) {
	    return true;
	}
    
}
