/*
 * Shows a full-screen splash for about three seconds on a background thread and then opens
 * GalbefenActivity. If the splashShown preference is already 1, it opens GalbefenActivity at once
 * with no animation. Starting the splash sets splashShown to 1 and showTips to true, and onDestroy
 * writes splashShown 0 and showTips true back to the same td_hktransport preferences.
 */
package com.galbefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.galbefen.Common;
import com.galbefen.GalbefenActivity;
import com.galbefen.Main;
import com.galbefen.R;

public class GalbefenSplashScreenActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // if not yet show, show splash screen else go to Galbefen directly
        SharedPreferences settings = this.getSharedPreferences("td_hktransport",0);
        // onDestroy writes 0 back, so after a normal finish the next launch shows the splash
        // again.
        int splashShown = settings.getInt("splashShown", 0);
        if (splashShown == 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("splashShown", 1);
            editor.putBoolean("showTips", true);
            editor.commit();
            // set view from splash screen
            setContentView(R.layout.splash);
            // Initialize the thread
            Thread welcomeThread = new Thread() {
                int wait = 0;
                @Override
                public void run() {
                    try {
                        super.run();
                        // Three one-second sleeps give about three seconds; an interrupt ends the
                        // wait early, and finally still moves on.
                        while (wait < 3000) {
                            sleep(1000);
                            wait += 1000;
                        }
                    } catch (Exception e) {
                    } finally {
                        // No launch happens if this screen is already finishing, such as after the
                        // user presses back during the wait.
                        if (!GalbefenSplashScreenActivity.this.isFinishing()) {
                            Intent i = new Intent(GalbefenSplashScreenActivity.this,
                                    GalbefenActivity.class);
                            startActivity(i);
                            GalbefenSplashScreenActivity.this.finish();
                        }
                    }
                }
            };
            welcomeThread.start();
        } else {
            Intent myIntent = new Intent();
            myIntent.setClassName(this, GalbefenActivity.class.getName());
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(myIntent);
            // Finishing here keeps this screen off the back stack, and onDestroy then resets the
            // flags.
            finish();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Main.setScreenOrientation(this);
    }
    
    @Override
    public void onDestroy() {
        SharedPreferences settings = this.getSharedPreferences("td_hktransport",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("splashShown", 0);
        editor.putBoolean("showTips", true);
        editor.commit();
        super.onDestroy();
    }
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent
            event) {
        return true;
    }
    
}
