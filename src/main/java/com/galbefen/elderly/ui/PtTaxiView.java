/*
 * Builds the taxi information screen, which has two buttons. One button opens a fare web page in
 * the activity's shared web view. The other fetches a delimited list of taxi stations and shows
 * the station names in the shared list view. It also places those stations as markers on the
 * activity's map, and tapping a row opens a full map centred on that station. The web, list and
 * full-map views are held on the activity, created on first use and reused after that. updateView
 * must run before getView, which returns null until then.
 */
package com.galbefen.elderly.ui;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.Common;
import com.galbefen.HttpAsync3;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;
import com.td.mapwityou_map.Location;
import com.td.mapwityou_map.Marker;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;

public class PtTaxiView {
    MainActivity context;
    private static final String TAG = PtTaxiView.class.getSimpleName();

    LinearLayout mainLayout;
    public TextView headerTitle;
    Button fareBtn, stationBtn;

    public PtTaxiView(MainActivity c) {
        context = c;
    }

    public void updateView() {
        Common.setLocale(context);
        // A null parent is passed to the inflater, so each call builds a fresh layout that
        // replaces the one getView returned before.
        mainLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_pt_taxi, null);

        LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_pt_taxi_header);
        Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.route_type90), true);
        headerTitle = (TextView) headerContainer.findViewById(R.id.e_header_title_tv);

        fareBtn = (Button) mainLayout.findViewById(R.id.e_pt_taxi_fare_btn);
        // Uses the first colour of the current theme and a fixed grey; the last argument is 2
        // scaled by Common.screenAdjust and cast to int.
        Common.changeBtnBackground(fareBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"), (int) (Common.screenAdjust * 2.0f));
        // The large font dimension comes back in pixels, is truncated to int, then divided by
        // Main.fontSizeAdjust and applied as an sp size.
        fareBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        fareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view lives on the activity and is created only on the first click, so
                // later clicks reuse it.
                if (context.myWebView == null) {
                    context.myWebView = new MyWebView(context);
                }
                // The language goes through Common.langIndexConvert here, while the station
                // request below sends Main.lang unchanged.
                String url = "http://api1.galbefen.td.gov.hk/API/RouteInfo/RouteInfoTaxi.aspx?lang=" + Common.langIndexConvert(Main.lang);
                context.myWebView.updateView(context.getString(R.string.route_info_taxi_fare), "PtTaxiView");
                context.myWebView.updateWebView(url);
                context.setMainContent(context.myWebView.getView(), "MyWebView");
            }
        });

        stationBtn = (Button) mainLayout.findViewById(R.id.e_pt_taxi_station_btn);
        Common.changeBtnBackground(stationBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"), (int) (Common.screenAdjust * 2.0f));
        stationBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        stationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Main.Companion.getHkeServerUrl() + "getTaxi.php?lang=" + Main.lang;

                HttpAsync3 getTaxiAysnc = new HttpAsync3(1, "0");
                // The progress dialog opens before the request and is closed at the end of the
                // handler on every path, including an empty or error response.
                context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), true);
                getTaxiAysnc.setHttpResponseHandler(new HttpAsync3.HttpResponseHandler() {
                    @Override
                    public void response(String result, String myParams) {
                        if (!result.equals("")) {
                            // A response counts as an error if "ERROR:" appears anywhere in it,
                            // not only at the start.
                            if (result.indexOf("ERROR:") == -1) {
                                if (context.simpleListView == null) {
                                    context.simpleListView = new SimpleListView(context);
                                }
                                context.simpleListView.updateView(context.getString(R.string.route_info_taxi_cross), "taxilist");
                                context.setMainContent(context.simpleListView.getView(), "SimpleListView");

                                try {
                                    URLDecoder.decode(myParams, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // Records are separated by "|*|", fields within a record by "||"
                                String[] resultItem = result.split("\\|\\*\\|", -1);
                                // Splitting with limit -1 keeps trailing empty strings, so the
                                // last element is never used as a record. For example, "a|*|b|*|"
                                // gives ["a","b",""], which is length 3 and so two records.
                                int tmpResultLength = resultItem.length - 1;
                                // Each row is later replaced by the whole field array of its
                                // record, so a row may hold more than two fields.
                                final String[][] dataArray = (String[][]) Array.newInstance(String.class, new int[]{tmpResultLength, 2});
                                String[] dataArrayShow = new String[tmpResultLength];

                                if (tmpResultLength > 0) {
                                    Marker[] londonMarkers = new Marker[tmpResultLength];
                                    for (int i = 0; i < tmpResultLength; i++) {
                                        // Each record needs at least three fields, and fields 0
                                        // and 1 must parse as doubles; otherwise the loop throws.
                                        String[] tmpResultItem = resultItem[i].split("\\|\\|", -1);

                                        dataArray[i] = tmpResultItem;
                                        dataArrayShow[i] = tmpResultItem[2];

                                        // Field 1 is offset by Common.adjlat and field 0 by
                                        // Common.adjlon before the marker is placed.
                                        Location loc = new Location(Double.parseDouble(tmpResultItem[1]) + Common.adjlat(), Double.parseDouble(tmpResultItem[0]) +  Common.adjlon());
                                        // The marker ID is the record index, which matches the row
                                        // position in the list shown below.
                                        Marker marker = new Marker(context, // the activity instance
                                                loc, // location for this marker
                                                i, // marker ID
                                                tmpResultItem[2], // callout text
                                                0,
                                                -0.5f,
                                                -0.5f,
                                                -0.5f,
                                                -0.5f,
                                                0.5f,
                                                0.5f);
                                        londonMarkers[i] = marker;
                                    }
                                    // Each list gets its own shallow copy of the array, so the two
                                    // lists don't share one array object, although they share the
                                    // Marker instances.
                                    context.mapView.setMarkerListOri((Marker[]) londonMarkers.clone());
                                    context.mapView.setMarkerList((Marker[]) londonMarkers.clone());
                                    // The marker count is set to the number of records before
                                    // buildMarkers runs.
                                    context.mapView.markercnt = tmpResultLength;
                                    context.mapView.buildMarkers();
                                    // The row order matches dataArray, so a clicked position
                                    // indexes straight into the record it came from.
                                    context.simpleListView.updateListView(dataArrayShow);
                                    context.simpleListView.mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int mPosition, long id) {
                                            Log.e(TAG, "mainListView clicked " + mPosition);
                                            if (context.fullMapView == null) {
                                                context.fullMapView = new FullMapView(context);
                                            }
                                            // The full map is centred on the raw field 1 and field
                                            // 0 values without the adjlat/adjlon offsets applied
                                            // to the markers, with 18 as the last argument.
                                            context.fullMapView.updateView(context.getString(R.string.route_info_taxi_cross), "PtTaxiView", Double.parseDouble(dataArray[mPosition][1]), Double.parseDouble(dataArray[mPosition][0]), 18);
                                            context.setMainContent(context.fullMapView.getView(), "FullMapView");

                                        }
                                    });
                                }

                            } else {
                                if (result.equals("ERROR:CONNECTION_ERROR")) {
                                    Common.showToast(context, context.getString(R.string.general_connection_error), Toast.LENGTH_SHORT);
                                } else {
                                    // Removes the first six characters, which is the length of
                                    // "ERROR:" when the response begins with it.
                                    Common.showToast(context, result.substring(6), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        context.showDialog.closeProgressDialog();
                    }
                });
                getTaxiAysnc.execute(url);
            }
        });
    }

    /**
     * Returns the layout built by the last updateView call.
     */
    public View getView() {
        return mainLayout;
    }
}
