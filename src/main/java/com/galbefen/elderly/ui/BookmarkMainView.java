/*
 * Builds the bookmark menu screen of the elderly interface: it inflates a layout, themes the
 * header and three buttons, and wires each button to open one shared list screen. Every button
 * follows the same path. It creates the activity's BookmarkListView if it is still null, fills it
 * with a localized title, a type key ("p2p", "individual" or "loc") and the caller name
 * "BookmarkMainView", shows it as main content, then records an action. getView returns null until
 * updateView has run, and each updateView call inflates a fresh layout and replaces the button
 * fields.
 */
package com.galbefen.elderly.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class BookmarkMainView {
    private static final String TAG = BookmarkMainView.class.getSimpleName();
    /**
     * Root of the inflated layout. It is replaced on every updateView call and handed out by
     * getView.
     */
    LinearLayout mainLayout;
    MainActivity context;

    Button p2pBtn, routeBtn, locBtn;

    public BookmarkMainView(final MainActivity context) {
        this.context = context;
    }

    /**
     * Sets the locale first, so the getString calls below and the inflated layout use the current
     * language.
     */
    public void updateView() {
        Common.setLocale(context);

        mainLayout = (LinearLayout) context.getLayoutInflater().inflate(
                R.layout.e_bookmark_main, null);

        LinearLayout headerContainer = (LinearLayout) mainLayout
                .findViewById(R.id.e_bookmark_main_header);
        Common.updateHeaderUI(context, headerContainer, Main.currentTheme,
                context.getString(R.string.mode_main_bookmark),
                true);

        p2pBtn = (Button) mainLayout.findViewById(R.id.e_bookmark_main_p2p_btn);
        // The border width is 2 * Common.screenAdjust, cut to an int. A screenAdjust of 1.5 gives 3.
        Common.changeBtnBackground(p2pBtn, Common.getThemeColor(Main.currentTheme)[1],
                Color.parseColor("#D8D8D8"),
                (int) (2 * Common.screenAdjust));
        // The dimension is read in pixels, truncated to an int, divided by Main.fontSizeAdjust,
        // and applied as an sp size. The other two buttons use the same formula, so all three
        // match.
        p2pBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        p2pBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view lives on the activity, so all three buttons share one instance and
                // only the first click creates it.
                if (context.bookmarkListView==null)
                    context.bookmarkListView = new BookmarkListView(context);
                // updateView rebuilds the list before getView is called, so the screen shown
                // reflects the type just chosen.
                context.bookmarkListView.updateView(
                        context.getString(R.string.bookmark_routes), "p2p", "BookmarkMainView");
                context.setMainContent(context.bookmarkListView.getView(), "BookmarkListView");
                // Each button logs its own action key, so the three entry points can be told
                // apart.
                Common.recordAction("E_BOOKMARK_P2P");
            }
        });

        routeBtn = (Button) mainLayout.findViewById(R.id.e_bookmark_main_route_btn);
        Common.changeBtnBackground(routeBtn,
                Common.getThemeColor(Main.currentTheme)[1],
                Color.parseColor("#D8D8D8"),
                (int) (2 * Common.screenAdjust));
        routeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        routeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context.bookmarkListView==null)
                    context.bookmarkListView = new BookmarkListView(context);
                context.bookmarkListView.updateView(context.getString(
                        R.string.bookmark_individual_route), "individual", "BookmarkMainView");
                context.setMainContent(context.bookmarkListView.getView(), "BookmarkListView");
                Common.recordAction("E_BOOKMARK_INDIVIDUAL");
            }
        });

        locBtn = (Button) mainLayout.findViewById(R.id.e_bookmark_main_loc_btn);
        Common.changeBtnBackground(locBtn,
                Common.getThemeColor(Main.currentTheme)[1],
                Color.parseColor("#D8D8D8"),
                (int) (2 * Common.screenAdjust));
        locBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        locBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context.bookmarkListView==null)
                    context.bookmarkListView = new BookmarkListView(context);
                context.bookmarkListView.updateView(
                        context.getString(R.string.bookmark_loc), "loc", "BookmarkMainView");
                context.setMainContent(context.bookmarkListView.getView(), "BookmarkListView");
                Common.recordAction("E_BOOKMARK_LOC");
            }
        });
    }

    /**
     * Returns null if updateView has not been called yet.
     */
    public View getView() {
        return mainLayout;
    }
}
