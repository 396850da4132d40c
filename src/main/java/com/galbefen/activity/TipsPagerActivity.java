/*
 * Shows a paged series of tips and then hands over to MainActivity. The Next button moves one page
 * forward and acts as a Close button on the last page. There it stores the "don't show again"
 * choice when checked and opens MainActivity. Page changes swap the button's label, icon and
 * description and toggle the Skip button and the checkbox. With accessibility on, focus is moved
 * back to the pager after a second. openMainActivity forwards the launch extras and runs at most
 * once per instance because of the finished flag.
 */
package com.galbefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Main;
import com.galbefen.MainActivity;
import com.galbefen.R;
import com.galbefen.adapter.TipsPagerAdapter;
import com.galbefen.AppUtils;

public class TipsPagerActivity extends AppCompatActivity {
    private final static String TAG = "TipsPagerActivity";

    /**
     * Posts the delayed accessibility focus request made in onPageSelected.
     */
    public Handler handler = new Handler();
    boolean shouldShowTips = true;
    /**
     * Set on the first call to openMainActivity so a second tap on Skip or Next cannot start
     * MainActivity twice.
     */
    boolean finished = false;
    /**
     * A field because both the Next click listener and the page listener use it. The assignment in
     * onCreate runs before any click can happen.
     */
    CheckBox againCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.initActivity(this);
        AppUtils.applyFontScale(this);
        setContentView(R.layout.tips_pager);

        final TipsPagerAdapter adapter = new TipsPagerAdapter(getSupportFragmentManager());

// Instantiate a ViewPager and a PagerAdapter.
        final ViewPager pager =
                (ViewPager) findViewById(R.id.myfivepanelpager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        Bundle extra = getIntent().getExtras();

        final Button nextButton = (Button) findViewById(R.id.tips_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logDebug("TEST","next " + adapter.getCount() + ", " + pager.getCurrentItem());
                // The last page has index count minus one; with 5 tips, Next closes only when the
                // current item is 4.
                if (adapter.getCount() -1 == pager.getCurrentItem()) {
                    if (againCheckBox.isChecked()) {
                        saveDontShowAgain();
                    }
                    openMainActivity();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        nextButton.setContentDescription(getString(R.string.tips_next));

        final ImageView nextIcon = (ImageView) findViewById(R.id.tips_next_iv);
        final TextView nextText = (TextView) findViewById(R.id.tips_next_tv);
        // getDimension returns pixels, and dividing by density turns them back into a value that
        // setTextSize reads as sp, scaled by the app font scale. For example, 32 px at density 2.0
        // and scale 1.0 gives 16.
        nextText.setTextSize(1.0f * (int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
        nextText.setText(getString(R.string.tips_next));
        nextIcon.setImageDrawable(AppUtils.getDrawable(getApplicationContext(), R.drawable.ic_td_pulldown, -1));
        // The Next state uses the pull-down icon rotated by -90 degrees; the close icon on the
        // last page uses rotation 0.
        nextIcon.setRotation(-90);

        againCheckBox = (CheckBox) findViewById(R.id.tips_again_checkbox);
        againCheckBox.setTextSize(1.0f * (int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);

        final Button skipButton = (Button) findViewById(R.id.tips_skip_btn);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping opens MainActivity without saving the "don't show again" choice.
                openMainActivity();
            }
        });
        skipButton.setTextSize(1.0f * (int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);

        // This listener is attached after setCurrentItem(0), so it fires only on later page
        // changes. The first page's Next state is set up directly above.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                AppUtils.logDebug("TEST", "pager " + i + ", " + adapter.getCount() + ", " + pager.getCurrentItem() + ", " + Main.Companion.isAccessibilityEnabled());
                // True on every page before the last. For example, with 5 tips, pages 0 to 3 show
                // Next and Skip, and page 4 shows Close and the checkbox.
                if (adapter.getCount()-1 > pager.getCurrentItem()) {
                    nextText.setText(getString(R.string.tips_next));
                    nextIcon.setImageDrawable(AppUtils.getDrawable(getApplicationContext(), R.drawable.ic_td_pulldown, -1));
                    nextIcon.setRotation(-90);
                    nextButton.setContentDescription(getString(R.string.tips_next));
                    skipButton.setVisibility(View.VISIBLE);
                    againCheckBox.setVisibility(View.GONE);
                } else {
                    nextText.setText(getString(R.string.general_close));
                    nextIcon.setImageDrawable(AppUtils.getDrawable(getApplicationContext(), R.drawable.ic_close, -1));
                    nextIcon.setRotation(0);
                    nextButton.setContentDescription(getString(R.string.general_close));
                    skipButton.setVisibility(View.GONE);
                    againCheckBox.setVisibility(View.VISIBLE);
                }

                // The 1000 ms delay lets the page change settle before focus and a focus event are
                // sent, so accessibility services announce the new page.
                if (Main.Companion.isAccessibilityEnabled()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.requestFocus();
                            pager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void openMainActivity() {
        if (!finished) {
            finished = true;
            shouldShowTips = false;
            Intent mainActivity = new Intent(this, MainActivity.class);
            // Forwards the extras this activity was started with. For example, an Integer extra
            // stays an int, while a Boolean extra arrives in MainActivity as a null string.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Longs and ints are kept as they are. Anything else goes through getString,
                    // which yields null for values that are not strings.
                    if (extras.get(key) instanceof Long)
                        mainActivity.putExtra(key, extras.getLong(key));
                    else if (extras.get(key) instanceof Integer)
                        mainActivity.putExtra(key, extras.getInt(key));
                    else
                        mainActivity.putExtra(key, extras.getString(key));
                }
            }

            // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
            // starting a new instance.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainActivity);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the tips without opening MainActivity or saving the checkbox. Checking the
        // repeat count ignores auto-repeat from a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        // Other keys report as unhandled without reaching the superclass implementation.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returning true marks the event as populated while adding no text, so the window's view texts
     * are not read out with it.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Skip normal text population
        return true;
    }

    private void saveDontShowAgain() {
        if (againCheckBox.isChecked()) {
            // The key includes Main.tipsKey, so each set of tips keeps its own "don't show again"
            // flag.
            AppUtils.storeValue(this, "tipNotShowAgain_" + Main.tipsKey, "Y");
        }
    }
}
