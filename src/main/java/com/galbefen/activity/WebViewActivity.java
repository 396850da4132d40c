/*
 * Hosts a web page through WebViewController. onCreate reads the title, url, mode, footer, share
 * and eTraffic options from the launching intent; mode defaults to 0 and the booleans to true. It
 * configures the controller with them and an ActivityHelper, then shows the controller's view as
 * its content. Back presses are routed through goBack.
 */
package com.galbefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.Window;

import com.galbefen.AppUtils;
import com.galbefen.controller.WebViewController;
import com.galbefen.ActivityHelper;

public final class WebViewActivity extends AppCompatActivity {

    private static final String TAG = "WebViewActivity";
    WebViewController webViewController;
    public ActivityHelper activityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled before super.onCreate so that vector drawables in any views inflated afterwards
        // can load from resources on older versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before content is set, which here happens later through
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.initActivity(this);
        activityHelper = new ActivityHelper (this, TAG);
        webViewController = new WebViewController (this);


        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        int mode = getIntent().getIntExtra("mode", 0);
        boolean showFooterPanel = getIntent().getBooleanExtra("showFooterPanel", true);
        boolean showShareBtn = getIntent().getBooleanExtra("showShareBtn", true);
        String shareLink = getIntent().getStringExtra("shareLink");
        boolean isEtrafficMode = getIntent().getBooleanExtra("isEtrafficMode", true);

        webViewController.prepare("", "");
        webViewController.configure(url, mode, showFooterPanel, showShareBtn, shareLink, isEtrafficMode, title, activityHelper);
        setContentView(webViewController.getView());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppUtils.logDebug(TAG, "in onKeyDown()");
        // Only the first back event is handled; auto-repeats from a held key and all other keys
        // report as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount () == 0) {
            goBack ();
            return true;
        }
        return false;
    }

    public void goBack () {
        AppUtils.logDebug(TAG, "in viewBack()");
        // Finishes with RESULT_OK only when the web view has no history. Otherwise canGoBack has
        // taken the web view one page back.
        if (!webViewController.canGoBack()) {
            setResult(Activity.RESULT_OK, new Intent());
            finish ();
        }
    }

}
