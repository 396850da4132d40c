/*
 * Picks the first screen from the app's label. For the four recognised labels it shows the splash
 * layout and, after 1.5 s, runs a TaskRunnable with the saved state. Any other label gets an error
 * view with three clickable texts. On API 29 alone, a saved app theme can switch the night mode
 * before super.onCreate, so the activity starts in that mode.
 */
package com.galbefen.activity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.galbefen.R
import util.ViewFinder
import listener.SplashClickListener
import requests.CacheRequest
import app.util3.ScreenHolder
import app.settings.TaskRunnable
import app.util2.UiHelper

class SplashScreenActivity : AppCompatActivity() {
    //用來在 api 29 切換 app theme
    @JvmField
    val activity = this
    @JvmField
    val settings = FirebaseCrashlytics.getInstance()
    public override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Runs only when "themeDependOnApp" is true. "currentTheme" is parsed as an Int, so a
        // non-numeric stored value throws, and values other than 0 and 1 leave the mode unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (UiHelper.getSharedPreferencesBoolean(activity, "themeDependOnApp", false)) {
                val appTheme = UiHelper.getSharedPreferencesStr2(activity, "currentTheme", "0")!!.toInt()
                when (appTheme) {
                    1 -> {
                        // Theme 1 forces night mode only when the system is currently in day mode,
                        // and theme 0 forces day mode only when the system is in night mode.
                        if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_NO) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                        }
                    }
                    0 -> {
                        if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                        }
                    }
                }
            }
        }
        super.onCreate(savedInstanceState)
        UiHelper.initScreenMetrics(this)
        UiHelper.setStatusBarStyle(window, true, null)
        val appName = packageManager.getApplicationLabel(applicationInfo).toString()
        if (arrayOf("\u9999\u6e2f\u51fa\u884c\u6613", "\u51fa\u884c\u6613\u6e2c\u8a66\u7248", "HKeMobility", "HKeM Test").contains(appName)) {
            val splashContentView = this.layoutInflater.inflate(R.layout.splash_view, null, false)
            // missingId tracks which image was checked last, so the thrown exception names
            // splash_pic_1 if the first is absent and splash_pic_2 if only the second is.
            var missingId = R.id.splash_pic_1
            if ((ViewFinder.findChildViewById(splashContentView, R.id.splash_pic_1) as ImageView?) != null) {
                missingId = R.id.splash_pic_2
                if ((ViewFinder.findChildViewById(splashContentView, R.id.splash_pic_2) as ImageView?) != null) {
                    val mainLayout : LinearLayout = splashContentView as LinearLayout
                    val bg = CacheRequest(18)
                    this.setContentView(mainLayout)
                    // The delay is 1500 ms on the main looper, and savedInstanceState is passed
                    // along to the runnable.
                    Handler(Looper.getMainLooper()).postDelayed(TaskRunnable(2, this, savedInstanceState), 1500)
                    return
                }
            }
            throw NullPointerException("Missing required view with ID: ".plus(splashContentView.resources.getResourceName(missingId)))
        } else {
            // Each text gets its own SplashClickListener kind, 0 to 2, and the holder's owner
            // ScrollView becomes the content.
            val errorScreen = ScreenHolder.inflateErrorView(layoutInflater)
            (errorScreen.primary as TextView).setOnClickListener(SplashClickListener(this, 0))
            (errorScreen.secondary as TextView).setOnClickListener(SplashClickListener(this, 1))
            (errorScreen.tertiary as TextView).setOnClickListener(SplashClickListener(this, 2))
            setContentView(errorScreen.owner as ScrollView)
        }
    }

}
