/*
 * Start screen that records the display size in Main, then either shows a full-screen splash for
 * about three seconds or, when splashShown is already 1, moves on at once. Both paths open
 * ModeSelectActivity when Main.isPortrait is true, and otherwise open MyMapActivityLand in
 * routeSearch mode. If the launching intent carries an oName extra and its password and calledTime
 * pass a check, the origin, destination and language extras are forwarded, Main.lang and the
 * locale are updated, and the target opens single-top in a new task.
 */
package com.galbefen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.galbefen.Common;
import com.galbefen.MD5;
import com.galbefen.Main;
import com.galbefen.ModeSelectActivity;
import com.galbefen.R;
import com.galbefen.map.MyMapActivityLand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class GalbefenSplashScreenActivity2 extends Activity {

	/**
	 * Re-encodes the bitmap as JPEG at quality 100 and decodes it again with a power-of-two
	 * inSampleSize, where a sample size of n keeps every nth pixel in each direction.
	 */
	private Bitmap decodeFile(Bitmap input ,int IMAGE_MAX_SIZE) {
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();    
        o.inJustDecodeBounds = true;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        input.compress(Bitmap.CompressFormat.JPEG,100, stream);
        //　将字节换成流
        ByteArrayInputStream is = new ByteArrayInputStream(stream.toByteArray());       
        int scale = 1;    
        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            // This picks the smallest power of two that brings the larger side down to
            // IMAGE_MAX_SIZE or less. For a 3000-pixel side and a limit of 1000,
            // log(1000/3000)/log(0.5) is about 1.58, which rounds up to 2, so scale is 4 and the
            // side becomes 750.
            scale = (int)Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE / 
               (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));    
        }    
        //Decode with inSampleSize    
        BitmapFactory.Options o2 = new BitmapFactory.Options();    
        o2.inSampleSize = scale;    
        return BitmapFactory.decodeStream(is, null, o2);    
    } 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("test","GalbefenSplashScreenActivity2 in create()");
		Main.setScreenOrientation(this, this.getRequestedOrientation());
        Common.setLocale(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Main.screenWidth and screenHeight come from the default display, and screenWidth is
        // passed to getBitmapFromAsset for the tablet welcome image below.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
        Main.screenWidth = display.getWidth();
    	Main.screenHeight = display.getHeight();

        // if not yet show, show splash screen else go to Galbefen directly
        SharedPreferences settings = this.getSharedPreferences("td_hktransport",0);
        // splashShown is the same key that GalbefenSplashScreenActivity sets and resets; this
        // class writes 1 but never writes 0.
        int splashShown = settings.getInt("splashShown", 0);
        if (splashShown == 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("splashShown", 1);
            editor.putBoolean("showTips2", true);
            editor.commit();
            // set view from splash screen
            setContentView(R.layout.splash2); 
              SplashScreen2Canvas canvas = (SplashScreen2Canvas) findViewById(R.id.splash2_img);
              ImageView bg = (ImageView) findViewById(R.id.splash2_img2);
              // Outside portrait, the tablet welcome image fills splash2_img2; in portrait that
              // view is hidden, leaving the SplashScreen2Canvas.
              if(!Main.isPortrait){
            	  Bitmap welcome_tablet = Common.getBitmapFromAsset("welcome_tablet_v2.jpg", this ,Main.screenWidth);
            	  bg.setImageBitmap(welcome_tablet);
              }else{
            	  bg.setVisibility(View.GONE);
              } 
            
            // Initialize the thread
            Thread welcomeThread = new Thread() {
                int wait = 0;
                @Override
                public void run() {
                    try {
                        super.run();
                        // The wait lasts about three seconds in one-second steps; an interrupt
                        // skips the rest of it, and finally still continues.
                        while (wait < 3000) {
                            sleep(1000);
                            wait += 1000;
                        }
                    } catch (Exception e) {
                    } finally {
                        // Stops here if the user left during the wait, so no activity is started.
                        if (GalbefenSplashScreenActivity2.this.isFinishing()) return;
                        Intent i;
                        if (Main.isPortrait) {
                        	i = new Intent(GalbefenSplashScreenActivity2.this, ModeSelectActivity.class);
                        } else {
                        	i = new Intent(GalbefenSplashScreenActivity2.this, MyMapActivityLand.class);
                        	i.putExtra("mapMode", "routeSearch");
                        }
                        // fromStart is only added on this delayed path; the direct path below does
                        // not set it.
                        i.putExtra("fromStart",true);
                        
                        Intent myIntent = GalbefenSplashScreenActivity2.this.getIntent();
            			if (myIntent != null && myIntent.getStringExtra("oName") != null) {	// route search requested by another app
            				long calledTime = myIntent.getLongExtra("calledTime",0);
            				String password = myIntent.getStringExtra("password");
            				if (password == null) password = "";
            				// The caller must send an MD5 digest of its calledTime joined with a
            				// fixed suffix; calledTime defaults to 0 when absent.
            				String genPassword = MD5.toMD5(calledTime + "3904");
	        				 // Without a calledTime extra, the gap is the whole current epoch
	        				 // time, far above 15000 ms, so the request is ignored and the target
	        				 // opens normally.
	        				 if ((System.currentTimeMillis() - calledTime) < 15000L && (password.equals(genPassword)) ) {	// password within 15sec and is correct
	        					 i.putExtra("calledTime",myIntent.getLongExtra("calledTime",0));
	 	            			 i.putExtra("password",myIntent.getStringExtra("password"));	
	 	            			 i.putExtra("oName",myIntent.getStringExtra("oName"));
	 	            			 i.putExtra("oLon",myIntent.getDoubleExtra("oLon",0));
	 	            			 i.putExtra("oLat",myIntent.getDoubleExtra("oLat",0));
	 	            			 i.putExtra("dName",myIntent.getStringExtra("dName"));
	 	            			 i.putExtra("dLon",myIntent.getDoubleExtra("dLon",0)); 	            			 
	 	            			 i.putExtra("dLat",myIntent.getDoubleExtra("dLat",0));
	 	            			 i.putExtra("lang",myIntent.getStringExtra("lang"));		
	 	            			 // Main.lang is replaced with the caller's language before the
	 	            			 // locale is updated and the target starts.
	 	            			 Main.lang = myIntent.getStringExtra("lang");
	 		    	            Common.updateLocale(Main.lang,GalbefenSplashScreenActivity2.this); 
	 		    	            // These flags apply only when the check passes; when it fails, the
	 		    	            // target starts with default flags and no route extras.
	 		    	            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        				 }
            			} 
            			startActivity(i);
                        GalbefenSplashScreenActivity2.this.finish();
                    }
                }
            };
            welcomeThread.start();
        } else {
        	// Direct path: it runs the same check as the delayed one, but the target class is set
        	// after the extras are copied, and no fromStart extra is added.
        	Intent myIntent = getIntent();
            Intent i = new Intent();
            if (myIntent != null && myIntent.getStringExtra("oName") != null) {
            	long calledTime = myIntent.getLongExtra("calledTime",0);
				String password = myIntent.getStringExtra("password");
				if (password == null) password = "";
				String genPassword = MD5.toMD5(calledTime + "3904");
            	if ((System.currentTimeMillis() - calledTime) < 15000L && (password.equals(genPassword))  ) {	// password within 15sec and is correct
            		i.putExtra("calledTime",myIntent.getLongExtra("calledTime",0));
	            	i.putExtra("password",myIntent.getStringExtra("password"));	
	            	i.putExtra("oName",myIntent.getStringExtra("oName"));
	            	i.putExtra("oLon",myIntent.getDoubleExtra("oLon",0));
	            	i.putExtra("oLat",myIntent.getDoubleExtra("oLat",0));
	            	i.putExtra("dName",myIntent.getStringExtra("dName"));
	            	i.putExtra("dLon",myIntent.getDoubleExtra("dLon",0)); 	            			 
	            	i.putExtra("dLat",myIntent.getDoubleExtra("dLat",0));
	            	i.putExtra("lang",myIntent.getStringExtra("lang"));		
	            	Main.lang = myIntent.getStringExtra("lang");
	            	Common.updateLocale(Main.lang,GalbefenSplashScreenActivity2.this);
	            	// Unlike the delayed path, NO_ANIMATION is added too.
	            	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);  
			    }
            } else {
            	// When oName is absent only NO_ANIMATION is set; if oName is present but the check
            	// fails, no flags are set at all.
            	i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            if (Main.isPortrait) {
            	i.setClassName(this, ModeSelectActivity.class.getName());
            } else {
            	i.setClassName(this, MyMapActivityLand.class.getName());
            	i.putExtra("mapMode", "routeSearch");
            }
            startActivity(i);
            // Finishing keeps this screen off the back stack.
            finish();
        }
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("test","GalbefenSplashScreenActivity2 in onConfigurationChanged()");
        Main.setScreenOrientation(this);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
	/**
	 * Returning true without calling super stops this window's views from filling accessibility
	 * events.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent
	        event) {
	    return true;
	}

}
