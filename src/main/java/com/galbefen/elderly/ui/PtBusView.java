/*
 * Builds the bus or "gmb" search screen shown inside MainActivity. updateView inflates a new
 * layout, themes it, fills the list with history and bookmarked routes for the chosen mode, and
 * wires the keyword search. The search button, or the keyboard's search, done or enter key, runs
 * searchAction. searchAction sets up the shared PtRoutelistView for currentMode, asks MainActivity
 * for matching routes and swaps that view in. The route array lives in context.routeInfoResults:
 * updateData writes it and the list's click handler reads it by position. updateView must run
 * before getView or updateData, because it creates mainLayout and the adapter.
 */
package com.galbefen.elderly.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteInfo;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_PtRoutelistListAdapter;

public class PtBusView {

    private static final String TAG = PtBusView.class.getSimpleName();

    /**
     * Mode passed to updateView. "bus" and "all_franchised_bus" make the current-type field open
     * the bus-type picker. "bus" and "gmb" choose which routes are preloaded and what currentMode
     * becomes.
     */
    public String fromPtMode;
    MainActivity context;
    public LinearLayout mainLayout;
    public LinearLayout downArrow;
    public ImageView searchPtIcon;
    public ImageView currentTriIv;
    public LinearLayout border;
    public LinearLayout searchContainer;
    public LinearLayout searchContainer_etRow;
    EditText currentEt;
    EditText searchKeywordEt;
    TextView searchTv;
    Button searchBtn;
    ListView mainListView;

    public E_PtRoutelistListAdapter ptRoutelistListAdapter;

    /**
     * Set by updateView only to "all_bus" (for "bus") or "gmb", and kept across later calls. With
     * any other value, searchAction neither sets up the route list view nor requests routes, but
     * it still shows ptRoutelistView.
     */
    public String currentMode = "";
    public TextView headerTitle;

    public PtBusView(MainActivity context){
        this.context = context;
    }

    /**
     * showSearchContainer false hides both the search container and the border under it.
     * showSearchBtn false hides only the keyword entry row.
     */
    public void updateView(String title, String fromPtMode, boolean showSearchContainer, boolean showSearchBtn) {
        this.fromPtMode = fromPtMode;

        Common.setLocale(context);
        // A null parent means each call builds a new view tree. References kept from an earlier
        // call point at the old tree, so callers must show getView() again afterwards.
        mainLayout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.e_pt_bus, null);

        this.downArrow = (LinearLayout)mainLayout.findViewById(R.id.e_down_arrow);
        // Stays hidden unless checkScrollable, at the end of this method, decides the list needs
        // it.
        downArrow.setVisibility(View.GONE);

        LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_pt_bus_header);
        Common.updateHeaderUI(context, headerContainer, Main.currentTheme, title, true);
        headerTitle = (TextView)headerContainer.findViewById(R.id.e_header_title_tv);

        this.border = (LinearLayout)mainLayout.findViewById(R.id.e_pt_bus_border);

        searchContainer = (LinearLayout)mainLayout.findViewById(R.id.e_pt_bus_search_container);
        searchContainer_etRow = (LinearLayout)mainLayout.findViewById(R.id.e_pt_bus_search_et_row);
        if(!showSearchContainer){
            searchContainer.setVisibility(View.GONE);
            border.setVisibility(View.GONE);
        }
        if(!showSearchBtn){
            searchContainer_etRow.setVisibility(View.GONE);
        }
        searchPtIcon = (ImageView)mainLayout.findViewById(R.id.e_pt_bus_search_pt_icon_img);
        currentEt = (EditText)mainLayout.findViewById(R.id.e_pt_bus_search_current_et);
        // Not focusable, so a tap acts as a click that opens the picker instead of the soft
        // keyboard.
        currentEt.setFocusable(false);
        // The large-font dimension is read in pixels and cast to int before it is divided by
        // Main.fontSizeAdjust, and the result is applied as sp. The two fields below use the same
        // rule.
        currentEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);

        currentTriIv = (ImageView)mainLayout.findViewById(R.id.e_pt_bus_search_current_img);

        if(fromPtMode.equals("bus") || fromPtMode.equals("all_franchised_bus")) {
            currentEt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker view is created once and reused on later taps.
                    if (context.simpleListView == null) {
                        context.simpleListView = new SimpleListView(context);
                    }

                    context.simpleListView.updateView(context.getString(R.string.pt_bus_type), "bus_type_selection");
                    context.setMainContent(context.simpleListView.getView(), "SimpleListView");
                    // The order of these four labels must match switch cases 0 to 3 in the item
                    // listener below.
                    context.simpleListView.updateListView(new String[]{context.getString(R.string.pt_all_bus_discovery), context.getString(R.string.pt_all_bus_cbc), context.getString(R.string.pt_all_bus_west), context.getString(R.string.pt_all_bus_special)});

                    // Set again on every tap, replacing the previous listener on the reused
                    // SimpleListView.
                    context.simpleListView.mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
                            Log.e(TAG, "mainListView clicked " + mPosition);
                            // Positions 0, 1 and 2 open the route list tagged "bus_17", "bus_16"
                            // and "bus_15" and request route ids 17, 16 and 15. Position 3 opens a
                            // web page with a language parameter from
                            // Common.langIndexConvert(Main.lang). Any other position does nothing.
                            switch (mPosition) {
                                case 0:
                                        if (context.ptRoutelistView == null) {
                                            context.ptRoutelistView = new PtRoutelistView(context);
                                        }
                                        // Follows the same order in each case: configure the route
                                        // list view, show it, then request its routes.
                                        context.ptRoutelistView.updateView(context.getString(R.string.pt_all_bus_discovery), "bus_17", false, false);
                                        context.setMainContent(context.ptRoutelistView.getView(), "PtRoutelistView");
                                        context.getRouteInfo(false, 17, -1, "");
                                        break;
                                case 1:
                                        if (context.ptRoutelistView == null) {
                                            context.ptRoutelistView = new PtRoutelistView(context);
                                        }
                                        context.ptRoutelistView.updateView(context.getString(R.string.pt_all_bus_cbc), "bus_16", false, false);
                                        context.setMainContent(context.ptRoutelistView.getView(), "PtRoutelistView");
                                        context.getRouteInfo(false, 16, -1, "");
                                        break;
                                case 2:
                                        if (context.ptRoutelistView == null) {
                                            context.ptRoutelistView = new PtRoutelistView(context);
                                        }
                                        context.ptRoutelistView.updateView(context.getString(R.string.pt_all_bus_west), "bus_15", false, false);
                                        context.setMainContent(context.ptRoutelistView.getView(), "PtRoutelistView");
                                        context.getRouteInfo(false, 15, -1, "");
                                        break;
                                case 3:
                                        if (context.myWebView == null) {
                                            context.myWebView = new MyWebView(context);
                                        }
                                        String url = "http://api1.galbefen.td.gov.hk/API/others/SpecialServices.aspx?lang=" + Common.langIndexConvert(Main.lang);
                                        context.myWebView.updateView(context.getString(R.string.pt_all_bus_special), "PtBusView_SimpleListView");
                                        context.myWebView.updateWebView(url);
                                        context.setMainContent(context.myWebView.getView(), "MyWebView");
                                        break;
                                default:
                                        break;
                            }
                        }
                    });
                }
            });
        }

        // Merges route history with bookmarked routes, both filtered to route type 1 ("gmb" uses
        // type 2). The merged array becomes context.routeInfoResults through updateData.
        if(fromPtMode.equals("bus")) {
            Common.setRouteBgDrawable_e(context, "1", searchPtIcon, 0, "");
            currentMode = "all_bus";

            RouteInfo[] tmpResultInfoResults1 = Main.db.getRouteInfoHistory(Main.etDatabase, new int[]{1});
            RouteInfo[] tmpResultInfoResults2 = Main.db.getIndividualBookmarkRouteInfo(Main.etDatabase, true, new int[]{1});
            context.routeInfoResults = Common.mergeRouteInfoArray(tmpResultInfoResults1, tmpResultInfoResults2);
            // This runs before ptRoutelistListAdapter is created further down. It works only
            // because updateData defers the adapter update through Handler.post, so the adapter
            // exists by the time the posted task runs.
            updateData(context.routeInfoResults, true);

            currentEt.setText(context.getString(R.string.pt_all_bus));
        } else if(fromPtMode.equals("gmb")) {
            Common.setRouteBgDrawable_e(context, "2", searchPtIcon, 0, "");
            currentMode = "gmb";

            RouteInfo[] tmpResultInfoResults1 = Main.db.getRouteInfoHistory(Main.etDatabase, new int[]{2});
            RouteInfo[] tmpResultInfoResults2 = Main.db.getIndividualBookmarkRouteInfo(Main.etDatabase, true, new int[]{2});
            context.routeInfoResults = Common.mergeRouteInfoArray(tmpResultInfoResults1, tmpResultInfoResults2);
            updateData(context.routeInfoResults, true);

            currentEt.setText(context.getString(R.string.route_type2));
            // "gmb" has no picker, so the drop-down triangle is hidden.
            currentTriIv.setVisibility(View.GONE);
        }

        searchKeywordEt = (EditText)mainLayout.findViewById(R.id.e_pt_bus_search_keyword_et);
        searchKeywordEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        searchKeywordEt.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME actions arrive with a null event, hence the null check. A hardware enter key
                // is accepted only on ACTION_DOWN, so one press does not search twice on down and
                // up. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    searchAction();
                    handled = true;
                }
                return handled;
            }
        });

        searchTv = (TextView)mainLayout.findViewById(R.id.e_pt_bus_search_tv);
        searchTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);

        searchBtn = (Button)mainLayout.findViewById(R.id.e_pt_bus_search_btn);
        // Colours come from theme palette slots 1 and 4. The last argument scales with
        // Common.screenAdjust.
        Common.changeBtnBackground(searchBtn, Common.getThemeColor(Main.currentTheme)[1], Common.getThemeColor(Main.currentTheme)[4], (int)(Common.screenAdjust*2));
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchAction();
            }
        });

        border.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);

        mainListView=(ListView)mainLayout.findViewById(R.id.e_pt_bus_listview);
        mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
        // The divider is 2 px times screenAdjust, truncated; for example, screenAdjust 1.5 gives 3
        // px.
        mainListView.setDividerHeight((int)(2.0f* Common.screenAdjust));
        mainListView.setSelector(Common.getStateListDrawable(context, Common.getThemeColor(Main.currentTheme)[2], context.getResources().getColor(R.color.e_listitem_selected)));
        boolean showSpeech = true;
        // Speech buttons in the adapter are on unless Main.speechOn is exactly 0.
        if(Main.speechOn == 0){
            showSpeech = false;
        }
        ptRoutelistListAdapter = new E_PtRoutelistListAdapter(context, showSpeech, false);
        mainListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
                Log.e(TAG, "mainListView clicked " + mPosition);
                // Stores the selected index before handing off, so MainActivity can refer back to
                // the chosen row.
                context.routeInfoResultsSelected = mPosition;
                // Indexes context.routeInfoResults directly, so that array must stay the one the
                // adapter displays; updateData assigns both together.
                context.setRouteOnClick(context.routeInfoResults[mPosition].getROUTE_SEQ(), mPosition, "PtBusView", context.routeInfoResults);
            }
        });
        mainListView.setAdapter(ptRoutelistListAdapter);

        // Runs after the adapter is attached, but before the posted data update in updateData has
        // filled it.
        Common.checkScrollable(mainListView, downArrow);
    }

    public View getView(){
        return mainLayout;
    }

    /**
     * Stores the array in context at once, but posts the adapter update to the current thread's
     * Looper. The list therefore changes only after the current call returns, and calling this
     * before updateView has created the adapter would fail when the task runs.
     */
    public void updateData(RouteInfo[] routeInfoResults, final boolean showHistory){
        context.routeInfoResults = routeInfoResults;

        Handler handler = new Handler();
        final RouteInfo[] tmp = routeInfoResults;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ptRoutelistListAdapter.showHistory = showHistory;
                ptRoutelistListAdapter.updateData(tmp);
                ptRoutelistListAdapter.notifyDataSetChanged();
                // Both notifications are sent after the data swap, so the ListView rebuilds its
                // rows from the new array.
                ptRoutelistListAdapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * The typed keyword is trimmed and sent with a mode-specific id: -1 for "all_bus", -3 for
     * "all_franchised_bus", 20 for "gmb". An empty keyword is passed through unchanged.
     */
    private void searchAction(){
        if(context.ptRoutelistView == null){
            context.ptRoutelistView = new PtRoutelistView(context);
        }

        if(currentMode.equals("all_bus")) {
            context.ptRoutelistView.updateView(context.getString(R.string.pt_all_bus), "bus", false, false);
        } else if(currentMode.equals("all_franchised_bus")) {
            context.ptRoutelistView.updateView(context.getString(R.string.pt_all_franchised_bus), "bus", false, false);
        } else if(currentMode.equals("gmb")){
            context.ptRoutelistView.updateView(context.getString(R.string.route_type2), "gmb", false, false);
        }

        if (currentMode.equals("all_bus")) {
            context.getRouteInfo(false, -1, -1, searchKeywordEt.getText().toString().trim());
        } else if (currentMode.equals("all_franchised_bus")) {
            context.getRouteInfo(false, -3, -1, searchKeywordEt.getText().toString().trim());
        } else if (currentMode.equals("gmb")) {
            context.getRouteInfo(false, 20, -1, searchKeywordEt.getText().toString().trim());
        }

        // Shown after getRouteInfo has been called, regardless of which mode branch ran.
        context.setMainContent(context.ptRoutelistView.getView(), "PtRoutelistView");

        // Hides the soft keyboard that was open for the keyword field.
        Common.hideSIP(context, searchKeywordEt);
    }
}
