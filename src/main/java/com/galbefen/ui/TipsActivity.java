/*
 * Shows a single tips screen with one button that opens the tutorial and one that closes the
 * screen. The continue button and the back key both go through closeActivity, which stores the
 * checked "not again" choice as tipFirst = N and, when the launching intent set callAd, saves a
 * callAd flag and returns RESULT_OK. The checkbox is hidden when the intent passes
 * hideTipsNotShow2 or when tipFirst is already not Y.
 */
package com.galbefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;

public class TipsActivity extends Activity
{
	private final static String TAG = TipsActivity.class.getSimpleName();

	public Handler handler = new Handler();

	TextView title;

	CheckBox notAgain;

	boolean callAd = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Main.setScreenOrientation(this, getRequestedOrientation());
		Common.setScreenAdjust(this);

		setContentView(R.layout.tips);

		Bundle extras = getIntent().getExtras();
		// Extras are read without a null check here, so the launching intent must carry extras.
		callAd = extras.getBoolean("callAd");

		notAgain = (CheckBox) findViewById(R.id.tips_new_not_again);

		final Button tipsBrowser = (Button) findViewById(R.id.tips_new_browser);
		tipsBrowser.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Common.openTutorial(TipsActivity.this);
			}
		});
		final Button tipsCont = (Button) findViewById(R.id.tips_new_cont);
		tipsCont.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				closeActivity();
			}
		});

		title = (TextView) findViewById(R.id.tips_new_title);
		// Text sizes follow the app font scale, e.g. a scale of 1.5 gives a 30 sp title.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 * Main.fontSizeScale);
		title.setContentDescription(getString(R.string.setting_other_tutorial));
		tipsBrowser.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				16 * Main.fontSizeScale);
		tipsCont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);

		// Both buttons share one width of 240 times screen adjustment and font scale, and wrap
		// their height.
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
				(int) (240 * Main.screenAdjust * Main.fontSizeScale),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tipsBrowser.setLayoutParams(linearLayoutParam);
		tipsCont.setLayoutParams(linearLayoutParam);

		Bundle extras1 = getIntent().getExtras();
		if (extras1 != null && extras1.getBoolean("hideTipsNotShow2", false))
			notAgain.setVisibility(View.GONE);

		// Once tipFirst is anything but Y, the checkbox is hidden because the choice was already
		// stored.
		if (Common.getSharedPreferencesStr(this, "tipFirst", "Y")
				.equals("Y") == false)
			notAgain.setVisibility(View.GONE);

		// setup locale
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Common.setLocale(TipsActivity.this);
			}
		});
	}

	public void closeActivity()
	{
		// Only a checked box writes tipFirst; an unchecked box leaves the stored value as it was.
		if (notAgain.isChecked())
		{
			Common.setSharedPreferencesStr(this, "tipFirst", "N");
		}

		// When callAd is false no result is set, so the caller receives the default cancelled
		// result.
		if (callAd)
		{
			SharedPreferences settings = getSharedPreferences("td_hktransport",
					0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("callAd", true);
			editor.commit();

			Intent result = new Intent();
			setResult(RESULT_OK, result);
		}

		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Delayed by 500 ms so the focus and the accessibility event come after the screen has
		// loaded.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Set title as focus when loading completed
				title.requestFocus();
				title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		}, 500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Only the first back press is handled; repeats and other keys are returned as not
		// consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			closeActivity();
		} else
		{
			result = false;
		}

		return result;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(
			final AccessibilityEvent event)
	{
		// Reports the event as populated without adding any text to it.
		return true;
	}
}
