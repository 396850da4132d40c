/*
 * Shows one full-screen ad or promotion page and reports the user's choice to the calling activity
 * as a "myAction" string extra through setResult. onCreate splits the "adStr" extra on "||" and
 * picks one of four layouts by the first field. It fills that layout from the string, from other
 * intent extras or from a "codeValue" map, and wires click handlers that finish with their own
 * action and, for some, coordinates. Images come from the local adv/ folder, or else from the
 * server through ImageLoader. An optional countdown is armed in onCreate, started in onResume,
 * stopped in onPause and closes the page when it runs out.
 */
package com.galbefen.activity;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.AppUtils;
import com.galbefen.loader.LoadCallback;
import com.galbefen.loader.ImageLoader;

import java.util.HashMap;

/**
 * The layout is chosen once in onCreate, and the fields below are filled only by the case that
 * ran, so a field used only by another layout stays null or at its default for the life of the
 * activity.
 */
public class AdActivity extends Activity {

    /**
     * Tag passed to AppUtils.log, taken from the class's simple name.
     */
    private static final String TAG = AdActivity.class.getSimpleName();

    /**
     * Checkbox of the visible layout. When it is checked, close paths save
     * "AdShowLocNotShownAgain_" + advId as "Y". It stays null in the default branch, which is why
     * onKeyDown and the countdown test it for null.
     */
    CheckBox closeCheckBox;
    /**
     * counterView is assigned only in the layouts that can arm the counter. titleView is found and
     * hidden in the two hsr-style layouts and in the stars layout.
     */
    TextView counterView, titleView;
    /**
     * Layout roots inside ad_full_page. onCreate hides all four and then shows only the one that
     * matches the first field of adStr.
     */
    LinearLayout normalContainer, showMapLocContainer;
    ScrollView hsrContainer, adStarsContainer;
    LayoutInflater inflater;
    /**
     * Created by startCountdown and cleared by onPause. A null handler tells a tick that runs
     * after pausing to stop.
     */
    Handler handler;
    /**
     * The tick currently queued on handler, kept so onPause can remove it.
     */
    Runnable countdownRunnable;
    /**
     * advId builds the per-ad preference key and stays "" in the default branch, which gives the
     * key "AdShowLocNotShownAgain_". targetUrl and description are filled from adStr only in the
     * "adv" case. closeAction is the first adStr field plus "_close", for example "adv_close".
     */
    String advId = "", targetUrl = "", description = "", closeAction = "";
    /**
     * Gap between ticks after the first one; the first tick runs 10 ms after startCountdown.
     */
    long intervalMs = 1000;
    /**
     * Ticks left. A tick shows the value, decrements it and closes the page once it is no longer
     * above zero. It is not reset on resume, so a paused countdown carries on from where it
     * stopped.
     */
    int countdown = 5;
    /**
     * paused starts false and becomes true when a layout arms the counter or when onPause runs.
     * showCounter is true only for layouts that arm the counter while Main.skipAdCounter is false.
     * onResume starts the countdown only when both are true.
     */
    boolean paused = false, showCounter = false;
    /**
     * Public fields set only in the "adv" case; in the other layouts they stay null.
     */
    public ImageView adImage;
    public ImageButton closeButton;
    /**
     * Close button of the hsr layout, reused for the close button of the stars layout.
     */
    ImageButton hsrCloseButton;
    /**
     * Assigned in the SHOWHSR and 3BTN_AD_HZMB cases, which share the hsr layout's buttons.
     */
    Button dButton, oButton, routeButton;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (closeCheckBox != null && closeCheckBox.isChecked()) {
            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
        }
        finishWithAction();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.log(TAG, ">>>>>>>>>>>>>  on Create()");

        inflater = LayoutInflater.from(this);

        // Inflated without a parent, so the root's XML layout parameters are dropped;
        // setContentView(View) then sizes it to match the window.
        LinearLayout linerLayout = (LinearLayout) inflater.inflate(R.layout.ad_full_page, null);

        setContentView(linerLayout);

        normalContainer = (LinearLayout) findViewById(R.id.ad_normal_container);
        showMapLocContainer = (LinearLayout) findViewById(R.id.showmaploc_normal_container);
        hsrContainer = (ScrollView) findViewById(R.id.hsr_container);
        adStarsContainer = (ScrollView) findViewById(R.id.new_ad_container);

        // All four containers start hidden so that only the chosen case's container is shown. The
        // default branch leaves none of them visible.
        normalContainer.setVisibility(View.GONE);
        showMapLocContainer.setVisibility(View.GONE);
        hsrContainer.setVisibility(View.GONE);
        adStarsContainer.setVisibility(View.GONE);


        // Declared final because the click handlers below read extras from it when tapped, not
        // when they are set up.
        final Intent intent = getIntent();

        // adStr must be present, because a null extra makes split throw. filename names the image
        // inside the adv/ folder under AppUtils.storagePath.
        String adStr = intent.getStringExtra("adStr");
        String filename = intent.getStringExtra("filename");

        // The -1 limit keeps trailing empty fields, so "adv||a||" yields three entries, the last
        // one empty. An index past the last field still throws ArrayIndexOutOfBoundsException, and
        // the "adv" case reads up to index 11, so it needs at least 12 fields.
        String[] adStrSet = adStr.split("\\|\\|", -1);
        // Set before the switch, so every branch, the default included, has a close action; for
        // "showMapLoc" it is "showMapLoc_close".
        closeAction = adStrSet[0] + "_close";

        AppUtils.log(TAG, "adStr = " + adStr + ", " + adStrSet[0]);

        // Switch on the first field. An unknown type falls to default and shows nothing, but a key
        // press can still close the page.
        switch (adStrSet[0]) {

            case "adv":

                // Arming the counter: paused=true lets the first onResume start it. With
                // Main.skipAdCounter set, the counter is not started for this layout even if field
                // 10 gives a value.
                if (!Main.skipAdCounter) {
                    paused = true;
                    showCounter = true;
                }

                counterView = (TextView) findViewById(R.id.ad_full_counter_tv);
                // Text size in sp. The dimension in pixels is truncated to int, scaled by
                // Main.fontScaleValue() and divided by the screen density. For 36 px at density
                // 2.0 and scale 1.0 this gives 18.
                float counterFontSize = (int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density;
                counterView.setTextSize(counterFontSize);
                counterView.setTextColor(Color.BLACK);

                normalContainer.setVisibility(View.VISIBLE);
                // Fields 3 and 6 are the default link and description. EN uses fields 4 and 8 and
                // SC uses 5 and 7, so the description indexes run in the opposite order to the
                // link indexes.
                targetUrl = adStrSet[3];
                description = adStrSet[6];
                if (Main.lang.equals("EN")) {
                    targetUrl = adStrSet[4];
                    description = adStrSet[8];
                } else if (Main.lang.equals("SC")) {
                    targetUrl = adStrSet[5];
                    description = adStrSet[7];
                }

                // A tap anywhere on the container opens targetUrl with ACTION_VIEW and then closes
                // with closeAction. A blank or whitespace-only targetUrl makes the tap do nothing.
                // The handler reads the field at tap time.
                normalContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!targetUrl.trim().equals("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(targetUrl));
                            startActivity(intent);
                            finishWithAction();
                        }
                    }
                });

                // advId comes from field 11, the highest index this case reads.
                advId = adStrSet[11];


                // Checkbox of the "adv" layout; it is read by the close button, by any key press
                // and when the countdown ends.
                closeCheckBox = (CheckBox) findViewById(R.id.ad_full_close_cb);

                // countdown starts at 0 for this layout. Field 10 set to "0" switches the counter
                // off and hides it. Any other non-empty value becomes the number of ticks, and a
                // non-numeric value makes parseInt throw. An empty field also switches the
                // counter off and hides it.
                countdown = 0; // normal ad don't need  counter
                if (adStrSet[10].equals("") || adStrSet[10].equals("0")) { // if empty or 0, don't use the counter
                    paused = false;
                    showCounter = false;
                    counterView.setVisibility(View.GONE);
                } else {
                    // A negative value such as "-2" keeps the counter on. The first tick then
                    // shows -2, decrements it to -3 and closes the page.
                    countdown = Integer.parseInt(adStrSet[10]);
                }

                adImage = (ImageView) findViewById(R.id.ad_full_image);
                adImage.setContentDescription(description);

                // The image is shown only when the file exists locally and decodes; otherwise the
                // layout's own image stays, because this case has no download fallback. fileExists
                // takes the path relative to storage, while loadBitmap takes the full path.
                if (AppUtils.fileExists("adv/" + filename)) {

                    final Bitmap bitmap = AppUtils.loadBitmap(AppUtils.storagePath + "adv/" + filename);
                    if (bitmap != null) {
                        adImage.setImageBitmap(bitmap);
                    }
                }

                // Close button of the "adv" layout, kept in a public field.
                closeButton = (ImageButton) findViewById(R.id.ad_full_close_btn);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Saving before finishing records the choice even though the activity
                        // result carries only closeAction.
                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        finishWithAction();
                    }
                });
                // Close buttons get the shared general_close string as their spoken label.
                closeButton.setContentDescription(getString(R.string.general_close));

                View parent = (View) closeButton.getParent();
                // Passes 15 dp converted to pixels with the screen density, for example 30 px at
                // density 2.0, to AppUtils.expandTouchArea along with the button's parent.
                AppUtils.expandTouchArea(parent, closeButton, (int) (15 * Main.screenDensity()));

                // AdCall is called
                SharedPreferences settings = getSharedPreferences("td_hktransport", 0);
                SharedPreferences.Editor editor = settings.edit();

                // The "callAd" flag is reset through AppUtils, while the time of this showing is
                // written straight to the "td_hktransport" preferences. commit writes
                // synchronously on the UI thread, and its boolean result is ignored.
                AppUtils.savePreference(getApplicationContext(), "callAd", "N");
                editor.putLong("callAdTime", System.currentTimeMillis());
                editor.commit();

                break;
            case "showMapLoc":

                // Same arming as in the "adv" case; here the countdown length is fixed at 5
                // further down.
                if (!Main.skipAdCounter) {
                    paused = true;
                    showCounter = true;
                }

                // Only the map-location container becomes visible; its checkbox, counter and image
                // have their own ids.
                showMapLocContainer.setVisibility(View.VISIBLE);

                closeCheckBox = (CheckBox) findViewById(R.id.showmaploc_close_cb);
                counterView = (TextView) findViewById(R.id.showmaploc_normal_counter_tv);
                // Sized like the "adv" counter but not recoloured, so it keeps the layout's text
                // color.
                counterView.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);

                ImageView imageView = (ImageView) findViewById(R.id.showmaploc_normal_iv);

                // The "desc" extra becomes the image's spoken description only when it is present
                // and non-empty; otherwise the layout's own description stays.
                if (intent.getStringExtra("desc") != null && !intent.getStringExtra("desc").equals("")) {
                    imageView.setContentDescription(intent.getStringExtra("desc"));
                }

                if (AppUtils.fileExists("adv/" + filename)) {

                    final Bitmap bitmap = AppUtils.loadBitmap(AppUtils.storagePath + "adv/" + filename);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {

                    // When the file is not stored locally, the image is requested from the server,
                    // with the file name, the screen width and height and the language as query
                    // parameters.
                    String url = Main.Companion.getServerUrl() + "et/getImage.php?imagefile=" + filename + "&ty=img&w=" + Main.screenWidth + "&h=" + Main.screenHeight + "&l=" + Main.lang;
                    // reassgn targetUrl
                    targetUrl = targetUrl.replace(Main.oldUrlPart, Main.newUrlPart);

                    // ImageLoader gets the target view, a local path built by
                    // AppUtils.toLocalFileName, and true. It is started with execute(url), and the
                    // callback attached afterwards has empty handlers.
                    ImageLoader imageLoader = new ImageLoader(imageView, AppUtils.storagePath + "adv/" + AppUtils.toLocalFileName(filename), true);
                    imageLoader.execute(url);
                    imageLoader.setCallback(new LoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }

                // showMapLoc always counts from 5. Ticks run at about 10, 1010, 2010, 3010 and
                // 4010 ms and show 5 down to 1, and the last one closes the page about 4 seconds
                // after the countdown starts.
                countdown = 5;
                // Here advId comes from the "advId" extra rather than from adStr. If the extra is
                // missing, string concatenation turns it into "null" in the preference key.
                advId = intent.getStringExtra("advId");

                Button goBtn = (Button) findViewById(R.id.showmaploc_normal_button);
                // The go button saves the checkbox choice and returns the action "showMapLoc" with
                // coordinates instead of closeAction.
                goBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        String xyStr = intent.getStringExtra("xy");

                        // The "xy" extra must be "lat,lon"; "1.5,2.5" gives lat 1.5 and lon 2.5. A
                        // missing extra, or a missing or non-numeric part, throws inside the click
                        // handler.
                        String[] xySet = xyStr.split(",");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "showMapLoc");
                        intent1.putExtra("lat", Double.parseDouble(xySet[0]));
                        intent1.putExtra("lon", Double.parseDouble(xySet[1]));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                // AdCall is called
                AppUtils.savePreference(getApplicationContext(), "callAdShowLoc", "N");

                // settings and editor were declared in the "adv" case. Switch cases share one
                // scope, so they are only reassigned here. The keys callAdShowLoc and
                // callAdTimeShowLoc are kept apart from the "adv" case's callAd and callAdTime.
                settings = getSharedPreferences("td_hktransport", 0);
                editor = settings.edit();

                editor.putLong("callAdTimeShowLoc", System.currentTimeMillis());
                editor.commit();

                ImageButton closeButton2 = (ImageButton) findViewById(R.id.showmaploc_close_btn);
                // This close handler does not read the checkbox. In this layout the choice is
                // saved only by the go button, a key press or the end of the countdown.
                closeButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", closeAction);
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                closeButton2.setContentDescription(getString(R.string.general_close));

                View parent2 = (View) closeButton2.getParent();
                AppUtils.expandTouchArea(parent2, closeButton2, (int) (15 * Main.screenDensity()));

                break;

            case "SHOWHSR":
                // SHOWHSR does not arm the counter, so counterView stays unset here and onResume
                // never starts a countdown for this layout.
                hsrContainer.setVisibility(View.VISIBLE);

                ImageView hsrImageView = (ImageView) findViewById(R.id.hsr_iv);

                if (intent.getStringExtra("desc") != null && !intent.getStringExtra("desc").equals("")) {
                    hsrImageView.setContentDescription(intent.getStringExtra("desc"));
                }

                // With a "link" extra, tapping the image opens the link in a viewer and the page
                // stays open. Without one, the image has no click handler.
                if (intent.getStringExtra("link") != null && !intent.getStringExtra("link").equals("")) {

                    hsrImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(intent.getStringExtra("link")));
                            startActivity(intent1);

                        }
                    });

                }

                // Same image source order as in showMapLoc: the local file first, otherwise a
                // server download into the adv/ folder.
                if (AppUtils.fileExists("adv/" + filename)) {

                    final Bitmap bitmap = AppUtils.loadBitmap(AppUtils.storagePath + "adv/" + filename);
                    if (bitmap != null) {
                        hsrImageView.setImageBitmap(bitmap);
                    }
                } else {

                    String url = Main.Companion.getServerUrl() + "et/getImage.php?imagefile=" + filename + "&ty=img&w=" + Main.screenWidth + "&h=" + Main.screenHeight + "&l=" + Main.lang;
                    // reassgn targetUrl
                    targetUrl = targetUrl.replace(Main.oldUrlPart, Main.newUrlPart);

                    ImageLoader imageLoader = new ImageLoader(hsrImageView, AppUtils.storagePath + "adv/" + AppUtils.toLocalFileName(filename), true);
                    imageLoader.execute(url);
                    imageLoader.setCallback(new LoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }

                titleView = (TextView) findViewById(R.id.hsr_title);
                titleView.setTextSize((int) getResources().getDimension(R.dimen.font_size_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                titleView.setTextColor(Color.WHITE);
                // The title is sized and then hidden, so it takes no space in this layout.
                titleView.setVisibility(View.GONE);

                closeCheckBox = (CheckBox) findViewById(R.id.hsr_close_cb);

                hsrCloseButton = (ImageButton) findViewById(R.id.hsr_close_btn);
                // Returns the fixed action "hsr_close" rather than closeAction. advId is assigned
                // further down, which works because the handler reads the field when tapped.
                hsrCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_close");
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                hsrCloseButton.setContentDescription(getString(R.string.general_close));

                View parent3 = (View) hsrCloseButton.getParent();
                AppUtils.expandTouchArea(parent3, hsrCloseButton, (int) (15 * Main.screenDensity()));

                advId = intent.getStringExtra("advId");

                dButton = (Button) findViewById(R.id.hsr_d_button);
                // styleButton receives two colors and a width of 2 dp converted to pixels; the
                // same call is made for all three hsr buttons.
                AppUtils.styleButton(dButton, Color.BLACK, Color.WHITE, (int) (2 * Main.screenDensity()));
                dButton.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                dButton.setTextColor(Color.WHITE);
                dButton.setText(getString(R.string.hsr_d));
                // The d and o buttons both return lat and lon parsed from the "xy" extra as
                // "lat,lon". They differ only in the action, "hsr_d" or "hsr_o".
                dButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String xyStr = intent.getStringExtra("xy");

                        String[] xySet = xyStr.split(",");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_d");
                        intent1.putExtra("lat", Double.parseDouble(xySet[0]));
                        intent1.putExtra("lon", Double.parseDouble(xySet[1]));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                oButton = (Button) findViewById(R.id.hsr_o_button);
                AppUtils.styleButton(oButton, Color.BLACK, Color.WHITE, (int) (2 * Main.screenDensity()));
                oButton.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                oButton.setTextColor(Color.WHITE);
                oButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String xyStr = intent.getStringExtra("xy");

                        String[] xySet = xyStr.split(",");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_o");
                        intent1.putExtra("lat", Double.parseDouble(xySet[0]));
                        intent1.putExtra("lon", Double.parseDouble(xySet[1]));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });
                oButton.setText(getString(R.string.hsr_o));

                routeButton = (Button) findViewById(R.id.hsr_route_into_button);
                AppUtils.styleButton(routeButton, Color.BLACK, Color.WHITE, (int) (2 * Main.screenDensity()));
                routeButton.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                routeButton.setTextColor(Color.WHITE);
                // Returns "hsr_routeinfo" without coordinates.
                routeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String xyStr = intent.getStringExtra("xy");

                        String[] xySet = xyStr.split(",");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_routeinfo");
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });


                break;

            case "3BTN_AD_HZMB":

                // This case reuses the hsr layout with a solid background color. It adds a
                // counter, and takes button texts, visibility and spoken labels from extras.
                hsrContainer.setBackgroundColor(Color.parseColor("#017F7E"));
                hsrContainer.setVisibility(View.VISIBLE);

                if (!Main.skipAdCounter) {
                    paused = true;
                    showCounter = true;
                }

                // The counter of the hsr layout, shown in white on the coloured background.
                counterView = (TextView) findViewById(R.id.hsr_counter_tv);
                // counterFontSize was declared in the "adv" case and is only reassigned here,
                // because switch cases share one scope.
                counterFontSize = (int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density;
                counterView.setTextSize(counterFontSize);
                counterView.setTextColor(Color.WHITE);

                // The same checkbox as in SHOWHSR, read by the close button and at the end of the
                // countdown.
                closeCheckBox = (CheckBox) findViewById(R.id.hsr_close_cb);

                ImageView hsrAdImageView = (ImageView) findViewById(R.id.hsr_iv);

                if (intent.getStringExtra("desc") != null && !intent.getStringExtra("desc").equals("")) {
                    hsrAdImageView.setContentDescription(intent.getStringExtra("desc"));
                }

                // The same "link" handling as in SHOWHSR: the page stays open after the link is
                // opened.
                if (intent.getStringExtra("link") != null && !intent.getStringExtra("link").equals("")) {

                    hsrAdImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(intent.getStringExtra("link")));
                            startActivity(intent1);

                        }
                    });

                }

                if (AppUtils.fileExists("adv/" + filename)) {

                    final Bitmap bitmap = AppUtils.loadBitmap(AppUtils.storagePath + "adv/" + filename);
                    if (bitmap != null) {
                        hsrAdImageView.setImageBitmap(bitmap);
                    }
                } else {

                    String url = Main.Companion.getServerUrl() + "et/getImage.php?imagefile=" + filename + "&ty=img&w=" + Main.screenWidth + "&h=" + Main.screenHeight + "&l=" + Main.lang;
                    // reassgn targetUrl
                    targetUrl = targetUrl.replace(Main.oldUrlPart, Main.newUrlPart);

                    ImageLoader imageLoader = new ImageLoader(hsrAdImageView, AppUtils.storagePath + "adv/" + AppUtils.toLocalFileName(filename), true);
                    imageLoader.execute(url);
                    imageLoader.setCallback(new LoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }

                titleView = (TextView) findViewById(R.id.hsr_title);
                titleView.setTextSize((int) getResources().getDimension(R.dimen.font_size_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                titleView.setTextColor(Color.WHITE);
                // Hidden here as in SHOWHSR; only its size and color are set.
                titleView.setVisibility(View.GONE);

                hsrCloseButton = (ImageButton) findViewById(R.id.hsr_close_btn);
                hsrCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_close");
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });
                // The close icon is replaced by the result of tintDrawable for btn_delete in
                // white.
                hsrCloseButton.setImageDrawable(AppUtils.tintDrawable(this, R.mipmap.btn_delete, Color.parseColor("#FFFFFF")));

                hsrCloseButton.setContentDescription(getString(R.string.general_close));

                // parent3 was declared in the SHOWHSR case and is reassigned here.
                parent3 = (View) hsrCloseButton.getParent();
                AppUtils.expandTouchArea(parent3, hsrCloseButton, (int) (15 * Main.screenDensity()));


                // timeCount must be a whole number, since a missing extra or non-numeric text
                // makes parseInt throw NumberFormatException. 0 turns the counter off. Any other
                // value becomes the tick count, and a negative one, such as -1, closes the page on
                // the first tick.
                int timeCount = Integer.parseInt(intent.getStringExtra("timeCount"));
                if (timeCount == 0) { // if value = 0, don't use the counter
                    paused = false;
                    showCounter = false;
                    counterView.setVisibility(View.GONE);
                } else {
                    countdown = timeCount;
                }

                // advId from the extra, read by the close button and by the countdown when they
                // save the checkbox choice.
                advId = intent.getStringExtra("advId");

                dButton = (Button) findViewById(R.id.hsr_d_button);
                dButton.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                dButton.setTextColor(Color.WHITE);
                dButton.setText(intent.getStringExtra("dBtnText"));
                dButton.setContentDescription(intent.getStringExtra("dBtnWa"));
                // A button is hidden unless its "On" extra is exactly "Y", and a missing extra
                // makes equals throw. A hidden button keeps its handler but cannot be tapped.
                if(!intent.getStringExtra("dBtnOn").equals("Y")) {
                    dButton.setVisibility(View.GONE);
                }
                dButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Uses the "dLoc" extra as "lat,lon" and adds "locName". The o button
                        // below does the same with "oLoc".
                        String xyStr = intent.getStringExtra("dLoc");

                        String[] xySet = xyStr.split(",");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_d");
                        intent1.putExtra("lat", Double.parseDouble(xySet[0]));
                        intent1.putExtra("lon", Double.parseDouble(xySet[1]));
                        intent1.putExtra("locName", intent.getStringExtra("locName"));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                oButton = (Button) findViewById(R.id.hsr_o_button);
                oButton.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                oButton.setTextColor(Color.WHITE);
                oButton.setText(intent.getStringExtra("oBtnText"));
                oButton.setContentDescription(intent.getStringExtra("oBtnWa"));
                if(!intent.getStringExtra("oBtnOn").equals("Y")) {
                    oButton.setVisibility(View.GONE);
                }
                oButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String xyStr = intent.getStringExtra("oLoc");

                        String[] xySet = xyStr.split(",");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_o");
                        intent1.putExtra("lat", Double.parseDouble(xySet[0]));
                        intent1.putExtra("lon", Double.parseDouble(xySet[1]));
                        intent1.putExtra("locName", intent.getStringExtra("locName"));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                routeButton = (Button) findViewById(R.id.hsr_route_into_button);
                routeButton.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                routeButton.setTextColor(Color.WHITE);
                routeButton.setText(intent.getStringExtra("3BtnText"));
                routeButton.setContentDescription(intent.getStringExtra("3BtnWa"));
                // Shown only when "3BtnOn" is exactly "Y"; its text and spoken label come from
                // "3BtnText" and "3BtnWa".
                if(!intent.getStringExtra("3BtnOn").equals("Y")) {
                    routeButton.setVisibility(View.GONE);
                }
                routeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passes the "3BtnType" and "3BtnDetail" extras on under the lower-case
                        // keys "3btnType" and "3btnDetail", with the action "hsr_3btn".
                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_3btn");
                        intent1.putExtra("3btnType", intent.getStringExtra("3BtnType"));
                        intent1.putExtra("3btnDetail", intent.getStringExtra("3BtnDetail"));
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                Button carparkBtn = (Button) findViewById(R.id.hsr_carpark_button);
                // The car park and road-info buttons are made visible only in this case, and they
                // send fixed details instead of extras.
                carparkBtn.setVisibility(View.VISIBLE);
                carparkBtn.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                carparkBtn.setTextColor(Color.WHITE);
                carparkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String details = "Hong Kong-Zhuhai-Macao Bridge Hong Kong Port car park 2 (Carpark)";

                        // Chosen by Main.lang: TC and SC have their own text, and any other
                        // language keeps the English default.
                        if(Main.lang.equals("TC")) {
                            details = "港珠澳大橋香港口岸2號停車場 (停車場)";
                        } else if(Main.lang.equals("SC")) {
                            details = "港珠澳大桥香港口岸2号停车场 (停车场)";
                        }

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_3btn");
                        intent1.putExtra("3btnType", "NEARBY_CARPARK");
                        // The detail is "lat,lon||name" with type "NEARBY_CARPARK"; the road-info
                        // button sends the same two-part shape as "link||label" with type
                        // "SHOW_WEB".
                        intent1.putExtra("3btnDetail", "22.316204,113.952934||" + details);
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                Button roadInfoBtn = (Button) findViewById(R.id.hsr_roadinfo_button);
                roadInfoBtn.setVisibility(View.VISIBLE);
                roadInfoBtn.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                roadInfoBtn.setTextColor(Color.WHITE);
                roadInfoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String details = "http://staging.bridge-info.example/hzmb_roadinfo/index.php?lang=EN";

                        // The same language choice as for the car park: TC and SC get their own
                        // lang parameter, and any other language keeps EN.
                        if(Main.lang.equals("TC")) {
                            details = "http://staging.bridge-info.example/hzmb_roadinfo/index.php?lang=TC";
                        } else if(Main.lang.equals("SC")) {
                            details = "http://staging.bridge-info.example/hzmb_roadinfo/index.php?lang=SC";
                        }

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "hsr_3btn");
                        intent1.putExtra("3btnType", "SHOW_WEB");
                        // The label after "||" is the hsr_roadinfo string in the current locale.
                        intent1.putExtra("3btnDetail", details + "||" + getString(R.string.hsr_roadinfo));
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });
                break;


            case "AD_STARS":

                // An unchecked cast of the "codeValue" extra. If the extra is missing, codeValue
                // is null and the first get below throws.
                final HashMap<String, String> codeValue = (HashMap<String, String>) intent.getSerializableExtra("codeValue");

                adStarsContainer.setVisibility(View.VISIBLE);

                adStarsContainer.setBackgroundColor(Color.parseColor("#017F7E"));

                // The stars layout is inflated and added into the scroll view before any
                // findViewById, so its ids are found through the window's view tree.
                View starsView = getLayoutInflater().inflate(R.layout.ad_stars, null);

                adStarsContainer.addView(starsView);

                if (!Main.skipAdCounter) {
                    paused = true;
                    showCounter = true;
                }

                counterView = (TextView) findViewById(R.id.ad_stars_counter_tv);
                counterFontSize = (int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density;
                counterView.setTextSize(counterFontSize);
                counterView.setTextColor(Color.WHITE);

                closeCheckBox = (CheckBox) findViewById(R.id.ad_stars_close_cb);

                // The checkbox is shown only when the preference "AdYesNo_AD_STARS" holds
                // something other than "N", which is its default. The handlers below read it even
                // when it is hidden.
                String showCloseCbYn = AppUtils.getPreference(getApplicationContext(), "AdYesNo_AD_STARS", "N");

                if(showCloseCbYn.equals("N")) {
                    closeCheckBox.setVisibility(View.GONE); // hide the close checkbox
                }

                ImageView starsAdImageView = (ImageView) findViewById(R.id.ad_stars_iv);

                // Map keys are suffixed with Main.lang; for example, the language EN reads
                // "IMAGE_URL_DESC_EN".
                if (codeValue.get("IMAGE_URL_DESC_"+Main.lang) != null && !codeValue.get("IMAGE_URL_DESC_"+Main.lang).equals("")) {
                    starsAdImageView.setContentDescription(codeValue.get("IMAGE_URL_DESC_"+Main.lang));
                }

                // With a link for the current language, tapping the image opens it and the page
                // stays open.
                if (codeValue.get("IMAGE_URL_LINK_"+Main.lang) != null && !codeValue.get("IMAGE_URL_LINK_"+Main.lang).equals("")) {

                    starsAdImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(codeValue.get("IMAGE_URL_LINK_"+Main.lang)));
                            startActivity(intent1);

                        }
                    });

                }

                // Image source order as in the other cases; filename comes from the intent, not
                // from the map.
                if (AppUtils.fileExists("adv/" + filename)) {

                    final Bitmap bitmap = AppUtils.loadBitmap(AppUtils.storagePath + "adv/" + filename);
                    if (bitmap != null) {
                        starsAdImageView.setImageBitmap(bitmap);
                    }
                } else {

                    String url = Main.Companion.getServerUrl() + "et/getImage.php?imagefile=" + filename + "&ty=img&w=" + Main.screenWidth + "&h=" + Main.screenHeight + "&l=" + Main.lang;
                    // reassgn targetUrl
                    targetUrl = targetUrl.replace(Main.oldUrlPart, Main.newUrlPart);

                    ImageLoader imageLoader = new ImageLoader(starsAdImageView, AppUtils.storagePath + "adv/" + AppUtils.toLocalFileName(filename), true);
                    imageLoader.execute(url);
                    imageLoader.setCallback(new LoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }

                titleView = (TextView) findViewById(R.id.ad_stars_title);
                titleView.setTextSize((int) getResources().getDimension(R.dimen.font_size_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                titleView.setTextColor(Color.WHITE);
                titleView.setVisibility(View.GONE);

                // hsrCloseButton is reused for the stars layout's own close button. It returns the
                // fixed action "ad_close".
                hsrCloseButton = (ImageButton) findViewById(R.id.ad_stars_close_btn);
                hsrCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "ad_close");
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });
                hsrCloseButton.setImageDrawable(AppUtils.tintDrawable(this, R.mipmap.btn_delete, Color.parseColor("#FFFFFF")));

                hsrCloseButton.setContentDescription(getString(R.string.general_close));

                parent3 = (View) hsrCloseButton.getParent();
                AppUtils.expandTouchArea(parent3, hsrCloseButton, (int) (15 * Main.screenDensity()));

                // TIME_COUNT follows the same rules as the "timeCount" extra above. The timeCount
                // variable declared in the 3BTN case is reused.
                timeCount = Integer.parseInt(codeValue.get("TIME_COUNT"));
                if (timeCount == 0) { // if value = 0, don't use the counter
                    paused = false;
                    showCounter = false;
                    counterView.setVisibility(View.GONE);
                } else {
                    countdown = timeCount;
                }

                // advId from the extra, used in the preference key by the close, car park and link
                // buttons.
                advId = intent.getStringExtra("advId");

                AppUtils.log(TAG, "CP1 = "+codeValue.get("CP1_NAME_"+Main.lang)+", CP1_NAME_"+Main.lang);

                Button ad_stars_cp1_button = (Button) findViewById(R.id.ad_stars_cp1_button);
                ad_stars_cp1_button.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                ad_stars_cp1_button.setTextColor(Color.WHITE);
                ad_stars_cp1_button.setText(codeValue.get("CP1_NAME_"+Main.lang));
                ad_stars_cp1_button.setContentDescription(codeValue.get("CP1_NAME_"+Main.lang));
                // Each of the five car park buttons saves the checkbox choice, sets
                // "sttPcSelected" to "N" and returns "showMapLocDriving" with its CPn_LAT and
                // CPn_LON. A missing or non-numeric coordinate throws when tapped.
                ad_stars_cp1_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        AppUtils.savePreference(AdActivity.this, "sttPcSelected", "N");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "showMapLocDriving");
                        intent1.putExtra("lat", Double.parseDouble(codeValue.get("CP1_LAT")));
                        intent1.putExtra("lon", Double.parseDouble(codeValue.get("CP1_LON")));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                Button ad_stars_cp2_button = (Button) findViewById(R.id.ad_stars_cp2_button);
                ad_stars_cp2_button.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                ad_stars_cp2_button.setTextColor(Color.WHITE);
                ad_stars_cp2_button.setText(codeValue.get("CP2_NAME_"+Main.lang));
                ad_stars_cp2_button.setContentDescription(codeValue.get("CP2_NAME_"+Main.lang));
                ad_stars_cp2_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        AppUtils.savePreference(AdActivity.this, "sttPcSelected", "N");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "showMapLocDriving");
                        intent1.putExtra("lat", Double.parseDouble(codeValue.get("CP2_LAT")));
                        intent1.putExtra("lon", Double.parseDouble(codeValue.get("CP2_LON")));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                Button ad_stars_cp3_button = (Button) findViewById(R.id.ad_stars_cp3_button);
                ad_stars_cp3_button.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                ad_stars_cp3_button.setTextColor(Color.WHITE);
                ad_stars_cp3_button.setText(codeValue.get("CP3_NAME_"+Main.lang));
                ad_stars_cp3_button.setContentDescription(codeValue.get("CP3_NAME_"+Main.lang));
                ad_stars_cp3_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        AppUtils.savePreference(AdActivity.this, "sttPcSelected", "N");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "showMapLocDriving");
                        intent1.putExtra("lat", Double.parseDouble(codeValue.get("CP3_LAT")));
                        intent1.putExtra("lon", Double.parseDouble(codeValue.get("CP3_LON")));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                Button ad_stars_cp4_button = (Button) findViewById(R.id.ad_stars_cp4_button);
                ad_stars_cp4_button.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                ad_stars_cp4_button.setTextColor(Color.WHITE);
                ad_stars_cp4_button.setText(codeValue.get("CP4_NAME_"+Main.lang));
                ad_stars_cp4_button.setContentDescription(codeValue.get("CP4_NAME_"+Main.lang));
                ad_stars_cp4_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        AppUtils.savePreference(AdActivity.this, "sttPcSelected", "N");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "showMapLocDriving");
                        intent1.putExtra("lat", Double.parseDouble(codeValue.get("CP4_LAT")));
                        intent1.putExtra("lon", Double.parseDouble(codeValue.get("CP4_LON")));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                Button ad_stars_cp5_button = (Button) findViewById(R.id.ad_stars_cp5_button);
                ad_stars_cp5_button.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                ad_stars_cp5_button.setTextColor(Color.WHITE);
                ad_stars_cp5_button.setText(codeValue.get("CP5_NAME_"+Main.lang));
                ad_stars_cp5_button.setContentDescription(codeValue.get("CP5_NAME_"+Main.lang));
                ad_stars_cp5_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        AppUtils.savePreference(AdActivity.this, "sttPcSelected", "N");

                        Intent intent1 = new Intent();
                        intent1.putExtra("myAction", "showMapLocDriving");
                        intent1.putExtra("lat", Double.parseDouble(codeValue.get("CP5_LAT")));
                        intent1.putExtra("lon", Double.parseDouble(codeValue.get("CP5_LON")));

                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                });

                Button ad_stars_btn1_button = (Button) findViewById(R.id.ad_stars_btn1_button);
                ad_stars_btn1_button.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                ad_stars_btn1_button.setTextColor(Color.WHITE);
                ad_stars_btn1_button.setText(codeValue.get("BTN1_TEXT_"+Main.lang));
                ad_stars_btn1_button.setContentDescription(codeValue.get("BTN1_TEXT_"+Main.lang));

                // BTN1 and BTN2 get a handler only when their URL for the current language is
                // non-empty. A tap saves the checkbox choice and opens the URL while the page
                // stays open.
                if (codeValue.get("BTN1_URL_"+Main.lang) != null && !codeValue.get("BTN1_URL_"+Main.lang).equals("")) {
                    ad_stars_btn1_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (closeCheckBox.isChecked()) {
                                AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                            }

                            Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(codeValue.get("BTN1_URL_"+Main.lang)));
                            startActivity(intent1);
                        }
                    });
                }

                Button ad_stars_btn2_button = (Button) findViewById(R.id.ad_stars_btn2_button);
                ad_stars_btn2_button.setTextSize((int) getResources().getDimension(R.dimen.font_size_little_large) * Main.fontScaleValue() / getResources().getDisplayMetrics().density);
                ad_stars_btn2_button.setTextColor(Color.WHITE);
                ad_stars_btn2_button.setText(codeValue.get("BTN2_TEXT_"+Main.lang));
                ad_stars_btn2_button.setContentDescription(codeValue.get("BTN2_TEXT_"+Main.lang));

                if (codeValue.get("BTN2_URL_"+Main.lang) != null && !codeValue.get("BTN2_URL_"+Main.lang).equals("")) {
                    ad_stars_btn2_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (closeCheckBox.isChecked()) {
                                AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                            }

                            Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(codeValue.get("BTN2_URL_"+Main.lang)));
                            startActivity(intent1);
                        }
                    });
                }


                break;

            // An unknown type shows no container and arms no counter.
            default:
                break;
        }
    }

    /**
     * Shared exit for a key press, the "adv" container tap, the "adv" close button and the end of
     * the countdown. The result carries closeAction, for example "adv_close".
     */
    public void finishWithAction() {
        Intent intent = new Intent();
        intent.putExtra("myAction", closeAction);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called only from onResume. Creates a Handler on the calling thread's looper and queues the
     * first tick 10 ms later; later ticks follow every intervalMs. With countdown 3, ticks at
     * about 10, 1010 and 2010 ms show 3, 2 and 1, and the third tick closes the page.
     */
    public void startCountdown() {

        AppUtils.log(TAG, ">>> startAdvShowLocCounter()");

        handler = new Handler();
        handler.postDelayed(countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // The running instance is kept so onPause can remove it from the queue. It is
                // also set before the first post, so onPause can remove the first tick too.
                countdownRunnable = this;

                // The number is shown before the checks and the decrement, so the first tick
                // displays the full count.
                counterView.setText("" + countdown);

                // The checks stop a tick that starts after onPause has cleared handler.
                synchronized (this) {
                    if (handler == null) {
                        AppUtils.log(TAG, "scheduleTaskHandler is null");
                        return;
                    } else if (countdownRunnable == null) {
                        AppUtils.log(TAG, "scheduleTaskRunnable is null");
                        return;
                    }

                    countdown--;

                    // Another tick is queued only while the decremented value stays above zero, so
                    // a count of 1 closes on its first tick.
                    if (countdown > 0) {
                        long delayMs;

                        delayMs = intervalMs;

                        handler.postDelayed(countdownRunnable, delayMs);
                    } else {
                        // counter ended: remember the "don't show again" choice and close
                        if (closeCheckBox != null && closeCheckBox.isChecked()) {
                            AppUtils.savePreference(getApplicationContext(), "AdShowLocNotShownAgain_" + advId, "Y");
                        }

                        // This path returns closeAction as "myAction" through finishWithAction,
                        // like the back key.
                        finishWithAction();
                    }
                }
            }
        }, 10);
    }

    /**
     * Stops the countdown when the page leaves the foreground, keeping countdown as it is.
     */
    @Override
    public void onPause() {

        AppUtils.log(TAG, ">>> onPause()");

        super.onPause();

        // Removing the queued tick and dropping the handler stops the countdown. paused is set
        // even when no counter runs, but onResume also needs showCounter.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
            handler = null;
        }

        paused = true;
    }

    /**
     * Restarts the countdown after onCreate or after a pause.
     */
    @Override
    public void onResume() {

        AppUtils.log(TAG, ">>> onResume()");

        super.onResume();

        // Runs only for layouts that armed the counter. A restart creates a new handler and
        // continues from the current countdown value; for example, a page paused right after a
        // tick that showed 3 resumes by showing 2.
        if (paused && showCounter) {
            startCountdown();
        }
    }

}
