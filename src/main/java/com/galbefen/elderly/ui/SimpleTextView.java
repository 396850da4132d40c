/*
 * Shows a full-screen page of HTML text taken from an app asset, with a themed header and a scroll
 * hint arrow. The caller's source key and the current language pick the asset. updateView builds
 * the whole view tree from scratch and stores it in mainLayout, which getView then returns. Until
 * updateView has run once, getView returns null. The asset is read fully into memory, decoded with
 * the platform default charset and rendered through Html.fromHtml.
 */
package com.galbefen.elderly.ui;

import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

import java.io.IOException;
import java.io.InputStream;

public class SimpleTextView {

    private static final String TAG = SimpleTextView.class.getSimpleName();

    MainActivity context;
    LinearLayout mainLayout;
    TextView aboutTv;
    ScrollView mainScrollView;
    LinearLayout downArrow;

    public String fromView = "";

    public SimpleTextView(MainActivity context) {
        this.context = context;
    }

    /**
     * Builds a new layout on every call, so callers must fetch getView() again afterwards.
     * fromView selects the asset: "OblaLioView" or "SettingView_notice".
     */
    public void updateView(String fromView, String title) {
        // The field is public and each call overwrites it with the latest source key.
        this.fromView = fromView;

        // The locale is applied before inflating, so string resources pulled in by the layout
        // resolve in the chosen language.
        Common.setLocale(context);
        mainLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_simple_textview, null);

        downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
        // The arrow starts hidden, and then the scroll view and the arrow are handed together to
        // Common.checkScrollable_scrollView.
        downArrow.setVisibility(View.GONE);

        mainScrollView = (ScrollView) mainLayout.findViewById(R.id.e_simple_textview_main_scrollview);
        Common.checkScrollable_scrollView(mainScrollView, downArrow);

        LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_simple_textview_header);
        Common.updateHeaderUI(context, headerContainer, Main.currentTheme, title, true);

        aboutTv = (TextView) mainLayout.findViewById(R.id.e_simple_textview_tv);
        // getDimension gives pixels; the value is cut to int before dividing by
        // Main.fontSizeAdjust, and the quotient is applied as SP units.
        aboutTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);

        try {
            InputStream is = null;
            // The source key is checked first, then Main.lang among EN, TC and SC; for example
            // "SettingView_notice" with TC opens notice_tc_e.htm.
            if (fromView.equals("OblaLioView")) {
                if (Main.lang.equals("EN")) {
                    is = context.getAssets().open("data_en_e.htm");
                } else if (Main.lang.equals("TC")) {
                    is = context.getAssets().open("data_tc_e.htm");
                } else if (Main.lang.equals("SC")) {
                    is = context.getAssets().open("data_sc_e.htm");
                }
            } else if (fromView.equals("SettingView_notice")) {
                if (Main.lang.equals("EN")) {
                    is = context.getAssets().open("notice_en_e.htm");
                } else if (Main.lang.equals("TC")) {
                    is = context.getAssets().open("notice_tc_e.htm");
                } else if (Main.lang.equals("SC")) {
                    is = context.getAssets().open("notice_sc_e.htm");
                }
            }
            // available() sizes the buffer and one read() fills it, so the whole asset becomes a
            // single string.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);

            aboutTv.setText(Html.fromHtml(text));
        } catch (IOException e) {
            // IO failures, such as a missing asset, are rethrown unchecked, so updateView declares
            // no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the layout from the latest updateView call; it is a new object after each call.
     */
    public View getView() {
        return mainLayout;
    }

}
