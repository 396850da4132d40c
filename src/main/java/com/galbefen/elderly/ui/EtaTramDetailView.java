/*
 * Shows tram arrival times for one stop of a route leg. updateView stores the leg index, inflates
 * the layout, sizes the text views, and styles the refresh button. It then wires the refresh
 * button and swipe-to-refresh to reloadEta, and calls it once itself. reloadEta asks the activity
 * to fetch tram ETAs using the two stop ids found at legIndex in context.tramEtaStopids and
 * context.tramEtaStopide. The text views, list and swipe container are public fields, reassigned
 * on each updateView call.
 */
package com.galbefen.elderly.ui;

import android.graphics.Color;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.NonScrollListView;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class EtaTramDetailView {
    private static final String TAG = EtaTramDetailView.class.getSimpleName();
    MainActivity context;
    /**
     * Index into the activity's two stop-id arrays. It must be within range for both, and it stays
     * 0 until updateView sets it.
     */
    int legIndex;
    LinearLayout mainLayout;
    public ImageButton etaTramDetail_refreshBtn;
    public TextView etaTramDetail_stopNameTv, etaTramDetail_noResultTv, etaTramDetail_lastUpdateTv,
            etaTramDetail_destinationTv, etaTramDetail_arriavlTimeTv, etaTramDetail_etaProvidedTv,
            etaTramDetail_titleTv;
    public androidx.swiperefreshlayout.widget.SwipeRefreshLayout etaTramDetail_swipeContainer;
    public NonScrollListView etaTramDetail_listView;

    public EtaTramDetailView(final MainActivity context) {
        this.context = context;
    }

    /**
     * Stores legIndex before any listener can fire, because reloadEta reads it.
     */
    public void updateView(String stopName, int legIndex) {
        this.legIndex = legIndex;

        Common.setLocale(context);

        mainLayout = (LinearLayout) context.getLayoutInflater().inflate(
                R.layout.e_eta_tram_detail, null);

        LinearLayout headerContainer = (LinearLayout) mainLayout
                .findViewById(R.id.e_eta_tram_detail_header);
        Common.updateHeaderUI(context, headerContainer, Main.currentTheme,
                context.getString(R.string.eta_next_tram),
                true);

        etaTramDetail_refreshBtn = (ImageButton) mainLayout.findViewById(R.id.e_eta_tram_detail_refresh_img);
        etaTramDetail_stopNameTv = (TextView) mainLayout.findViewById(R.id.e_eta_tram_detail_stopname_tv);
        etaTramDetail_swipeContainer = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) mainLayout.findViewById(R.id.e_eta_routes_swipeContainer);
        etaTramDetail_listView = (NonScrollListView) mainLayout.findViewById(R.id.e_eta_routes_listview);
        etaTramDetail_noResultTv = (TextView) mainLayout.findViewById(R.id.e_eta_tram_detail_noresult_tv);
        etaTramDetail_lastUpdateTv = (TextView) mainLayout.findViewById(R.id.e_eta_tram_detail_lastupdate_tv);
        etaTramDetail_destinationTv = (TextView) mainLayout.findViewById(R.id.e_eta_tram_detail_destination_tv);
        etaTramDetail_arriavlTimeTv = (TextView) mainLayout.findViewById(R.id.e_eta_tram_detail_arrivaltime_tv);
        etaTramDetail_etaProvidedTv = (TextView) mainLayout.findViewById(R.id.e_eta_tram_detail_tramway_tv);

        // Font sizes follow the same rule as the other elderly screens: a pixel dimension
        // truncated to an int, divided by Main.fontSizeAdjust, and applied in sp. The stop name
        // uses the large size, and the other labels use the normal size.
        etaTramDetail_stopNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        etaTramDetail_stopNameTv.setText(stopName);
        etaTramDetail_noResultTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
        etaTramDetail_lastUpdateTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
        etaTramDetail_destinationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
        etaTramDetail_arriavlTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
        etaTramDetail_etaProvidedTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(
                R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);

        etaTramDetail_listView.setBackgroundColor(Color.WHITE);
        // The divider height scales with Common.screenAdjust. Example: a screenAdjust of 1.5 gives
        // 3 pixels.
        etaTramDetail_listView.setDividerHeight((int) (Common.screenAdjust * 2));

        // Both border widths passed here are 2 * Common.screenAdjust truncated to an int, matching
        // the list divider above.
        Common.setBtnSelector(context, etaTramDetail_refreshBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust),
                context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int) (2 * Common.screenAdjust));
        etaTramDetail_refreshBtn.setImageDrawable(context.drawable_refresh_grey);

        etaTramDetail_refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadEta();
            }
        });

        // A swipe and a button tap take the same path, so both fetch with the same stop ids.
        etaTramDetail_swipeContainer.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadEta();
            }
        });

        // Fetches once right away, so the screen starts loading as soon as it is built.
        reloadEta();
    }

    /**
     * Uses the stored legIndex to pick the matching entry from each of the activity's two stop-id
     * arrays, and passes the index along with them.
     */
    public void reloadEta() {
        context.getTramEtaList(context.tramEtaStopids[legIndex], context.tramEtaStopide[legIndex], legIndex);
    }

    /**
     * Returns null until updateView has run.
     */
    public View getView() {
        return mainLayout;
    }
}
