/*
 * Shows tips as pages in a ViewPager, with four ways out and one button that opens an external
 * video. The close icon, the close button, the "not show again" button and the back key each
 * finish the activity; the icon and back key write tipFirst = N only when the checkbox is checked,
 * the "not show again" button always writes it, and the close button never does. Each exit, when
 * the intent set callAd, saves a callAd flag in shared preferences and returns RESULT_OK. The "not
 * show again" container is hidden when the intent passes hideTipsNotShow2 or tipFirst is already
 * not Y, and the video button is hidden outside portrait.
 */
package com.galbefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.listadapter.TipsPagerAdapter;

/**
 * 
 * @Class TipsPagerActivity
 * @Description Show Pager of tips
 */
public class TipsPagerActivity extends Activity
{
	public Handler handler = new Handler();

	CheckBox notAgain;

	boolean callAd = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Main.setScreenOrientation(this, getRequestedOrientation());
		Common.setScreenAdjust(this);

		setContentView(R.layout.tips_pager);

		// Getting reference to the ViewPager defined the layout file
		ViewPager myPager = (ViewPager) findViewById(R.id.myfivepanelpager);

		// Adapter that supplies the tip pages
		TipsPagerAdapter adapter = new TipsPagerAdapter();

		// Set the adapter to the pager
		myPager.setAdapter(adapter);

		// set current item by using setCurrentItem
		myPager.setCurrentItem(0);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, since they are read here without a null check.
		callAd = extras.getBoolean("callAd");

		notAgain = (CheckBox) findViewById(R.id.tips_not_again);

		ImageView tipsRightClose = (ImageView) findViewById(R.id.tips_close);
		tipsRightClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Unlike the "not show again" button, this writes tipFirst only when the checkbox
				// is ticked.
				if (notAgain.isChecked())
					Common.setSharedPreferencesStr(TipsPagerActivity.this,
							"tipFirst", "N");

				if (callAd)
				{
					// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before the
					// activity finishes.
					SharedPreferences settings = getSharedPreferences(
							"td_hktransport", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("callAd", true);
					editor.commit();

					// The result intent is empty; the caller only sees RESULT_OK.
					Intent result = new Intent();
					setResult(RESULT_OK, result);
				}

				TipsPagerActivity.this.finish();
			}
		});

		final Button tipsClose = (Button) findViewById(R.id.tips_close_btn);
		tipsClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// This button leaves tipFirst unchanged whatever the checkbox says.
				if (callAd)
				{
					SharedPreferences settings = getSharedPreferences(
							"td_hktransport", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("callAd", true);
					editor.commit();

					Intent result = new Intent();
					setResult(RESULT_OK, result);
				}

				TipsPagerActivity.this.finish();
			}
		});
		tipsClose.setBackgroundResource(R.drawable.rounded_grey_white_btn);
		// Padding of 5 times screen adjustment on every side, e.g. 10 px at an adjustment of 2.
		tipsClose.setPadding((int) (5 * Main.screenAdjust),
				(int) (5 * Main.screenAdjust), (int) (5 * Main.screenAdjust),
				(int) (5 * Main.screenAdjust));

		final Button tipsNotShow2 = (Button) findViewById(R.id.tips_notshow_btn);
		tipsNotShow2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Writes tipFirst = N regardless of the checkbox.
				Common.setSharedPreferencesStr(TipsPagerActivity.this,
						"tipFirst", "N");

				if (callAd)
				{
					SharedPreferences settings = getSharedPreferences(
							"td_hktransport", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("callAd", true);
					editor.commit();

					Intent result = new Intent();
					setResult(RESULT_OK, result);
				}

				TipsPagerActivity.this.finish();
			}
		});
		tipsNotShow2.setBackgroundResource(R.drawable.rounded_grey_white_btn);
		tipsNotShow2.setPadding((int) (5 * Main.screenAdjust),
				(int) (5 * Main.screenAdjust), (int) (5 * Main.screenAdjust),
				(int) (5 * Main.screenAdjust));

		final Button tipsVideo = (Button) findViewById(R.id.tips_video_btn);
		tipsVideo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opens the link in whatever app handles ACTION_VIEW for it.
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://youtu.be/cOXjaiD5yEA?feature=player_detailpage")));
			}
		});
		tipsVideo.setBackgroundResource(R.drawable.rounded_grey_white_btn);
		tipsVideo.setPadding((int) (5 * Main.screenAdjust),
				(int) (5 * Main.screenAdjust), (int) (5 * Main.screenAdjust),
				(int) (5 * Main.screenAdjust));
		// The video button is shown only in portrait.
		if (Main.isPortrait == false)
			tipsVideo.setVisibility(View.GONE);

		LinearLayout tipsNotShowContinar = (LinearLayout) findViewById(R.id.tips_notshow_container);

		Bundle extras1 = getIntent().getExtras();
		if (extras1 != null && extras1.getBoolean("hideTipsNotShow2", false))
			tipsNotShowContinar.setVisibility(View.GONE);

		// Once tipFirst is no longer Y, the whole container is hidden.
		if (Common.getSharedPreferencesStr(this, "tipFirst", "Y")
				.equals("Y") == false)
			tipsNotShowContinar.setVisibility(View.GONE);

		// setup locale
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Common.setLocale(TipsPagerActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Only the first back press is handled, with the same steps as the close icon; other keys
		// are not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			if (notAgain.isChecked())
				Common.setSharedPreferencesStr(this, "tipFirst", "N");

			if (callAd)
			{
				SharedPreferences settings = getSharedPreferences(
						"td_hktransport", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("callAd", true);
				editor.commit();

				Intent result1 = new Intent();
				setResult(RESULT_OK, result1);
			}

			TipsPagerActivity.this.finish();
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
