/*
 * Builds the camera list screen for the route the user selected. It inflates the layout, themes
 * the header and dividers, attaches an E_cctvListAdapter, and starts image downloads through a
 * fresh CctvContent. The adapter gets context.cctvs, the origin and destination names, and the
 * selected result's price and total impedance as strings. Tapping a camera row opens FullMapView
 * at that camera's coordinates with zoom 18. updateView must run before getView or reloadList.
 */
package com.galbefen.elderly.ui;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_cctvListAdapter;

public class CctvListView {
    private static final String TAG = CctvListView.class.getSimpleName();
    MainActivity context;
    LinearLayout mainLayout;
    LinearLayout downArrow;
    public ListView mainListView;
    public E_cctvListAdapter cctvListAdapter;
    public CctvContent cctvContent;

    public CctvListView(final MainActivity context) {
        this.context = context;
    }

    /**
     * A new CctvContent is created on each call, so its started flag and URL lists begin empty for
     * this list.
     */
    public void updateView() {
        Common.setLocale(context);

        cctvContent = new CctvContent(context);

        mainLayout = (LinearLayout) context.getLayoutInflater().inflate(
                R.layout.e_cctvlist, null);

        downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
        // The arrow starts hidden. Common.checkScrollable is handed this arrow once the adapter is
        // set.
        downArrow.setVisibility(View.GONE);

        LinearLayout headerContainer = (LinearLayout) mainLayout
                .findViewById(R.id.e_cctvlist_header);
        Common.updateHeaderUI(context, headerContainer, Main.currentTheme,
                context.getString(R.string.routedetail_cctv),
                true);

        mainListView = (ListView) mainLayout
                .findViewById(R.id.e_cctvlist_listview);
        mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
        mainListView.setDividerHeight((int) (Common.screenAdjust * 2));
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int mPosition, long id) {
                Log.e(TAG, "mainListView clicked " + mPosition);
                // Position 0 is the list header
                if (mPosition != 0 && mPosition <= context.cctvs.length) {
                    if (context.fullMapView == null)
                        context.fullMapView = new FullMapView(context);
                    // Passes "CctvListView" as the caller name, together with the camera's
                    // latitude, longitude and zoom level 18.
                    context.fullMapView.updateView(
                            context.cctvs[mPosition - 1].getName(),
                            "CctvListView",
                            context.cctvs[mPosition - 1].getLat(),
                            context.cctvs[mPosition - 1].getLon(),
                            18);
                    context.setMainContent(context.fullMapView.getView(),
                            "FullMapView");
                }
            }
        });

        // Reads context.routeSearchResultSelected directly, so a route result must already be
        // selected before this screen is built.
        cctvListAdapter = new E_cctvListAdapter(context, context.cctvs,
                context.oName, context.dName,
                String.valueOf(context.routeSearchResultSelected.getPRICE()),
                String.valueOf(context.routeSearchResultSelected.getTOTAL_IMPED()));
        mainListView.setAdapter(cctvListAdapter);

        Common.checkScrollable(mainListView, downArrow);
        cctvContent.loadRouteCctvList(true,  mainListView, cctvListAdapter);
    }

    public View getView() {
        return mainLayout;
    }

    /**
     * Clearing first resets the started flag, so the following load refills the pending list and
     * schedules a new round of downloads.
     */
    public void reloadList() {
        cctvContent.clearCctvDLList();
        cctvContent.loadRouteCctvList(true,  mainListView, cctvListAdapter);
        cctvListAdapter.notifyDataSetChanged();
        // Scrolls back to the first row, which holds the list header.
        mainListView.setSelection(0);
    }
}
