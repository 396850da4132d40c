/*
 * Binds an array of RouteSearchResult objects to a ListView, drawing each route either as a
 * collapsed summary row or, for the position held in the activity's
 * routeSearchResultSelectedIndex, as an expanded row with boarding and alighting stops for each
 * leg. getView inflates a row once, caches its child views in a ViewHolder stored as the view's
 * tag, and sizes them from Common.screenAdjust and Main.fontSizeScale. On every bind it then fills
 * one to three leg slots in both parts, builds one spoken description for the whole row, and sets
 * accessibility importance from the isEnabled flag. Icon taps fetch nothing here: they set flags
 * on the MyMapActivity and call its getDetailMulti, so the activity decides what to do once the
 * detail arrives. Headway icons pass a leg's HYPERLINK to setHeadway, which opens it in a browser
 * or first asks the user to pick one of several links.
 */
package com.galbefen.listadapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.map.MyMapActivity;

/**
 * The Context handed in must be a MyMapActivity. The adapter keeps no selection of its own: it
 * reads and writes that activity's fields, such as the selection index, mapMode and the
 * post-detail flags, on every bind and every tap.
 */
public class RouteSearchResultListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private final static String TAG = RouteSearchResultListAdapter.class.getSimpleName();

    /**
     * Created once in the constructor from the given context and reused for every row inflation,
     * so getView never has to look up an inflater.
     */
    private LayoutInflater mInflater;
    /**
     * Starts at -1. getView takes the expanded row from context.routeSearchResultSelectedIndex,
     * not from this field.
     */
    public int selectedIndex = -1;
    boolean opening = false;

    /**
     * The rows shown. It may be null, and getCount then reports 0. It is replaced through
     * updateListData, and the headway click handlers read it again at tap time rather than at bind
     * time.
     */
    private RouteSearchResult[] result;
    /**
     * The owning activity, cast once in the constructor. getView reads its
     * routeSearchResultSelectedIndex and mapMode on each bind, and the click handlers write its
     * flags and call its getDetailMulti.
     */
    MyMapActivity context;

    boolean showMore = false;

    Handler mHandler = new Handler();

    /**
     * One switch for every row: isEnabled(int) ignores the position, and getView uses the flag to
     * decide whether row children are exposed to accessibility services. A change reaches a row
     * only the next time getView binds it.
     */
    public boolean isEnabled = true;

    /**
     * Casts context to MyMapActivity, so any other Context fails here with ClassCastException. The
     * array is kept by reference, so changes to its elements made elsewhere appear on the next
     * redraw without calling updateListData.
     */
    public RouteSearchResultListAdapter(Context context, RouteSearchResult[] result, boolean showMore) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        this.context = (MyMapActivity) context;
        this.result = result;
        mInflater = LayoutInflater.from(context);
        this.showMore = showMore;
    }

    /**
     * The number of items in the list is determined by the array assigned to the list.
     * 
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        if (result == null)
            return 0;
        // The count equals the number of results, whatever the showMore flag says, since getView
        // draws only result rows.
        return result.length;
    }

    /**
     * Since the data comes from an array, just returning the index is sufficient to get at the data. If we were using
     * a more complex data structure, we would return whatever object represents one row in the list.
     * 
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        // The ListView asks only for positions 0 to getCount() - 1. Any other index throws
        // ArrayIndexOutOfBoundsException.
        return result[position];
    }

    /**
     * Use the array index as a unique id.
     * 
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The id is just the row index, so ids are not stable: after updateListData the same id
        // can belong to a different route.
        return position;
    }

    // used to disable focus on list items
    public boolean areAllItemsEnabled() {
        // Returns the same flag as isEnabled(int), so the ListView treats the rows as all enabled
        // or all disabled, never a mix.
        return isEnabled;
    }

    /**
     * The position is ignored because every row shares the single isEnabled field.
     */
    public boolean isEnabled(int position) {
        return isEnabled;
    }

    /**
     * Swaps the backing array without notifying the ListView. Callers must call
     * notifyDataSetChanged afterwards for getCount and getView to use the new data. A null array
     * makes getCount return 0 on the next layout.
     */
    public void updateListData(RouteSearchResult[] routeSearchResults) {
        this.result = routeSearchResults;
    }

    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @TargetApi(16)
    public View getView(final int position, View convertView, android.view.ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unnecessary
        // calls
        // to findViewById() on each row.
        final ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to re-inflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        if (convertView == null) {
            // Inflating with a null parent means the root element's layout_ attributes from the
            // XML are not turned into LayoutParams. The ListView assigns its own when it adds the
            // row.
            convertView = mInflater.inflate(R.layout.route_search_result_list_item, null);

            // Creates a ViewHolder and store references to the child views
            // we want to bind data to.
            holder = new ViewHolder();
            // Every id looked up from here on must exist in route_search_result_list_item, because
            // most later uses call methods on the field directly. Only contentExpanded_cctvImg and
            // contentExpanded_bookmarkImg get null checks, and only in parts of the accessibility
            // block. These lookups run only for a freshly inflated row; a recycled row goes
            // straight to the tag.
            holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_contentContainer);
            holder.divider = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_divider);
            holder.cctvImg = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_cctv);
            holder.seq = (TextView) convertView.findViewById(R.id.route_search_result_list_item_seq);
            holder.leg1 = (TextView) convertView.findViewById(R.id.route_search_result_list_item_1leg);
            holder.leg2 = (TextView) convertView.findViewById(R.id.route_search_result_list_item_2leg);
            holder.leg3 = (TextView) convertView.findViewById(R.id.route_search_result_list_item_3leg);
            holder.price = (TextView) convertView.findViewById(R.id.route_search_result_list_item_price);
            holder.time = (TextView) convertView.findViewById(R.id.route_search_result_list_item_time);

            // 1 leg layout
            holder.leg1Container = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_1leg_container);
            holder.leg1Icon = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_1leg_icon);
            holder.leg1IconMoney = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_1leg_icon_money);
            holder.leg1IconClock = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_1leg_icon_clock);
            holder.leg1IconNumber = (TextView) convertView.findViewById(R.id.route_search_result_list_item_1leg_number);
            // Only leg 1 has ETA views. getView shows them when the first leg's route type is "4"
            // and hides them otherwise.
            holder.leg1ETAContainer = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_1leg_eta_container);
            holder.leg1ETAContent = (TextView) convertView.findViewById(R.id.route_search_result_list_item_1leg_eta_tv);
            holder.leg1ETALastUpdate = (TextView) convertView.findViewById(R.id.route_search_result_list_item_1leg_eta_last_update_tv);

            // 2 leg layout
            holder.leg2Container = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_2leg_container);
            holder.leg2Icon = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_2leg_icon);
            holder.leg2IconMoney = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_2leg_icon_money);
            holder.leg2IconClock = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_2leg_icon_clock);
            holder.leg2IconNumber = (TextView) convertView.findViewById(R.id.route_search_result_list_item_2leg_number);

            // 3 leg layout
            holder.leg3Container = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_3leg_container);
            holder.leg3Icon = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_3leg_icon);
            holder.leg3IconMoney = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_3leg_icon_money);
            holder.leg3IconClock = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_3leg_icon_clock);
            holder.leg3IconNumber = (TextView) convertView.findViewById(R.id.route_search_result_list_item_3leg_number);

            // Expanded part
            holder.contentExpandedContainer = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_expanded_contentContainer);

            // contentExpanded_cctvImg is looked up, but later code only sets its accessibility
            // importance. The CCTV tap handler is attached to cctvImg in the collapsed part's set
            // of views.
            holder.contentExpanded_cctvImg = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_cctv);
            holder.contentExpanded_bookmarkImg = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_bookmark);
            holder.contentExpanded_seq = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_seq);
            holder.contentExpanded_leg1 = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg);
            holder.contentExpanded_leg2 = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg);
            holder.contentExpanded_leg3 = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg);
            holder.contentExpanded_price = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_price);
            holder.contentExpanded_time = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_time);

            // The expanded part repeats the collapsed leg slots with its own views. Both versions
            // of a row are therefore bound on every call, even though only one container is
            // visible.
            holder.contentExpanded_leg1Container = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_container);
            holder.contentExpanded_leg1Icon = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_icon);
            holder.contentExpanded_leg1IconMoney = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_icon_money);
            holder.contentExpanded_leg1IconClock = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_icon_clock);
            holder.contentExpanded_leg1IconNumber = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_number);
            holder.contentExpanded_leg1ETAContainer = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_eta_container);
            holder.contentExpanded_leg1ETAContent = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_eta_tv);
            holder.contentExpanded_leg1ETALastUpdate = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_eta_last_update_tv);
            holder.contentExpanded_leg2Container = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_container);
            holder.contentExpanded_leg2Icon = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_icon);
            holder.contentExpanded_leg2IconMoney = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_icon_money);
            holder.contentExpanded_leg2IconClock = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_icon_clock);
            holder.contentExpanded_leg2IconNumber = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_number);
            holder.contentExpanded_leg3Container = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_container);
            holder.contentExpanded_leg3Icon = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_icon);
            holder.contentExpanded_leg3IconMoney = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_icon_money);
            holder.contentExpanded_leg3IconClock = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_icon_clock);
            holder.contentExpanded_leg3IconNumber = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_number);

            // Per-leg detail blocks hold the boarding and alighting stop names, their icons and
            // the operator name. getView shows as many blocks as the route has legs.
            holder.contentExpanded_leg1DetailContainer = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_detail_container);
            holder.contentExpanded_leg1Detail_boarding = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_detail_boarding);
            holder.contentExpanded_leg1Detail_alight = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_detail_alight);
            holder.contentExpanded_leg1Detail_boarding_img = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_detail_boarding_img);
            holder.contentExpanded_leg1Detail_alight_img = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_detail_alight_img);
            holder.contentExpanded_leg1Detail_Company = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_company);
            holder.contentExpanded_leg2DetailContainer = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_detail_container);
            holder.contentExpanded_leg2Detail_boarding = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_detail_boarding);
            holder.contentExpanded_leg2Detail_alight = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_detail_alight);
            holder.contentExpanded_leg2Detail_boarding_img = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_detail_boarding_img);
            holder.contentExpanded_leg2Detail_alight_img = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_detail_alight_img);
            holder.contentExpanded_leg2Detail_Company = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_company);
            holder.contentExpanded_leg3DetailContainer = (LinearLayout) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_detail_container);
            holder.contentExpanded_leg3Detail_boarding = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_detail_boarding);
            holder.contentExpanded_leg3Detail_alight = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_detail_alight);
            holder.contentExpanded_leg3Detail_boarding_img = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_detail_boarding_img);
            holder.contentExpanded_leg3Detail_alight_img = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_detail_alight_img);
            holder.contentExpanded_leg3Detail_Company = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_company);

            // Headway icons open the leg's HYPERLINK through setHeadway. The expand icons below
            // ask the activity to fetch detail and then expand one leg.
            holder.contentExpanded_headwayImg1 = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_icon_headway);
            holder.contentExpanded_headwayImg2 = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_icon_headway);
            holder.contentExpanded_headwayImg3 = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_icon_headway);

            holder.contentExpanded_expandImg1 = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_1leg_icon_expand);
            holder.contentExpanded_expandImg2 = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_2leg_icon_expand);
            holder.contentExpanded_expandImg3 = (ImageView) convertView.findViewById(R.id.route_search_result_list_item_expanded_3leg_icon_expand);

            holder.expandedDesc = (TextView) convertView.findViewById(R.id.route_search_result_list_item_expanded_desc);

            holder.normalDesc = (TextView) convertView.findViewById(R.id.route_search_result_list_item_normal_desc);

            // showMoreTv is hidden on every bind, whatever showMore value the constructor
            // received.
            holder.showMoreTv = (TextView) convertView.findViewById(R.id.route_search_result_list_item_showMore);

            // Button to get detail
            holder.btnGetDetail = (Button) convertView.findViewById(R.id.route_search_result_list_item_expanded_getDetail);

            // Registered once per inflated row because it reads no row data, only activity state,
            // so a recycled row can keep the same listener for any position.
            holder.btnGetDetail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Clears only the CCTV flag; the bookmark and expand flags keep whatever the
                    // last icon tap set. The flag and mapView.mode are assigned before
                    // getDetailMulti is entered, so they are already in place when that call
                    // starts.
                    context.callCctvAfterGetRouteDetail = false;
                    context.mapView.mode = 1;
                    context.getDetailMulti();
                }
            });
            // The sizing below runs only at inflation. It uses Main.fontSizeScale,
            // Common.screenAdjust and Main.isPortrait as they are at that moment, and a recycled
            // row keeps those sizes even if the values change later. Widths are pixel counts cast
            // to int, so any fraction is dropped.
            LinearLayout.LayoutParams linearLayoutParam;
            // Sequence column width is 20 * screenAdjust * fontSizeScale. For example, 20 * 2 *
            // 1.15 gives 46 pixels, while 20 * 1.33 * 1.0 = 26.6 truncates to 26.
            linearLayoutParam = new LinearLayout.LayoutParams((int) (20 * Common.screenAdjust * Main.fontSizeScale), LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            // Text sizes are in sp, multiplied once more by fontSizeScale. The base is 14 for the
            // number, price and time, 18 for leg text and 16 for stop names and the show-more
            // label, so a scale of 1.5 turns 14 sp into 21 sp.
            holder.seq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            holder.seq.setLayoutParams(linearLayoutParam);
            holder.leg1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * Main.fontSizeScale);
            holder.leg2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * Main.fontSizeScale);
            holder.leg3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * Main.fontSizeScale);
            holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            // The price column is 50 * screenAdjust * fontSizeScale wide. Its right margin uses
            // screenAdjust alone, so at 1.5 it is 7.5, truncated to 7 pixels, however large the
            // font scale is.
            linearLayoutParam = new LinearLayout.LayoutParams((int) (50 * Common.screenAdjust * Main.fontSizeScale), LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.rightMargin = (int) (5 * Common.screenAdjust);
            holder.price.setLayoutParams(linearLayoutParam);
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            // The time column is 60 * screenAdjust * fontSizeScale pixels wide with no margin, the
            // widest of the three fixed columns.
            linearLayoutParam = new LinearLayout.LayoutParams((int) (60 * Common.screenAdjust * Main.fontSizeScale), LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.time.setLayoutParams(linearLayoutParam);
            holder.leg1IconNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            holder.leg2IconNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            holder.leg3IconNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);

            holder.contentExpanded_seq.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            // Same width formula as the collapsed seq, but with gravity TOP instead of
            // CENTER_VERTICAL.
            linearLayoutParam = new LinearLayout.LayoutParams((int) (20 * Common.screenAdjust * Main.fontSizeScale), LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.gravity = Gravity.TOP;
            holder.contentExpanded_seq.setLayoutParams(linearLayoutParam);

            holder.contentExpanded_leg1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * Main.fontSizeScale);
            holder.contentExpanded_leg2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * Main.fontSizeScale);
            holder.contentExpanded_leg3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * Main.fontSizeScale);
            holder.contentExpanded_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            // Expanded price and time reuse the collapsed column formulas: 50 wide with a 5 margin
            // for price and 60 wide for time, so both versions of a row get equal widths.
            linearLayoutParam = new LinearLayout.LayoutParams((int) (50 * Common.screenAdjust * Main.fontSizeScale), LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.rightMargin = (int) (5 * Common.screenAdjust);
            holder.contentExpanded_price.setLayoutParams(linearLayoutParam);
            holder.contentExpanded_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            linearLayoutParam = new LinearLayout.LayoutParams((int) (60 * Common.screenAdjust * Main.fontSizeScale), LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.contentExpanded_time.setLayoutParams(linearLayoutParam);

            holder.contentExpanded_leg1IconNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            holder.contentExpanded_leg2IconNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            holder.contentExpanded_leg3IconNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);

            // Stop names start from 16 sp and operator names from 14 sp before scaling.
            holder.contentExpanded_leg1Detail_boarding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);
            holder.contentExpanded_leg1Detail_alight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);
            holder.contentExpanded_leg1Detail_Company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            holder.contentExpanded_leg2Detail_boarding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);
            holder.contentExpanded_leg2Detail_alight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);
            holder.contentExpanded_leg2Detail_Company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);
            holder.contentExpanded_leg3Detail_boarding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);
            holder.contentExpanded_leg3Detail_alight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);
            holder.contentExpanded_leg3Detail_Company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);

            holder.showMoreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * Main.fontSizeScale);

            holder.btnGetDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * Main.fontSizeScale);

            // reduce margin
            if (Main.isPortrait) {
                // Only in portrait do the three detail containers get a left indent of 25 *
                // screenAdjust * fontSizeScale; in landscape they keep the layout file's
                // parameters. One LayoutParams object is shared by all three, so changing it later
                // would move all three at once.
                linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParam.leftMargin = (int) (25 * Common.screenAdjust * Main.fontSizeScale);
                holder.contentExpanded_leg1DetailContainer.setLayoutParams(linearLayoutParam);
                holder.contentExpanded_leg2DetailContainer.setLayoutParams(linearLayoutParam);
                holder.contentExpanded_leg3DetailContainer.setLayoutParams(linearLayoutParam);
            }
            // Expanded legs 2 and 3 fill the width and sit 20 * screenAdjust pixels below the leg
            // before them, while leg 1 keeps its layout-file parameters. In portrait they are also
            // indented 20 * screenAdjust * fontSizeScale. Both containers share this one params
            // object.
            linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (Main.isPortrait) {
                linearLayoutParam.leftMargin = (int) (20 * Common.screenAdjust * Main.fontSizeScale);
            }
            linearLayoutParam.topMargin = (int) (20 * Common.screenAdjust);
            holder.contentExpanded_leg2Container.setLayoutParams(linearLayoutParam);
            holder.contentExpanded_leg3Container.setLayoutParams(linearLayoutParam);

            // Cache holder in the layout so it can be retrieved later

            convertView.setTag(holder);

        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // for content description as accessibility
        String normalDesc = "";
        // Both spoken descriptions are built on every bind, but only the one matching the row's
        // state, expanded or collapsed, is set on convertView at the end.
        String expandedDesc = "";

        // The row is expanded when its position equals the activity's
        // routeSearchResultSelectedIndex. At most one position can match, and a value matching no
        // position leaves every row collapsed. Visibility is set in both branches because a
        // recycled view may still carry the other state.
        if (context.routeSearchResultSelectedIndex == position) {
            holder.contentExpandedContainer.setVisibility(View.VISIBLE);
            holder.contentContainer.setVisibility(View.GONE);

            // set cctv click if have
            if (!Main.isPortrait && result[position].isWithCctv()) {
                // The CCTV icon shows only on the expanded row, only in landscape, and only when
                // the result reports isWithCctv. In every other case it is hidden.
                holder.cctvImg.setVisibility(View.VISIBLE);
                holder.cctvImg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Makes CCTV the follow-up action and clears the other two flags, so
                        // exactly one of the three is true when getDetailMulti starts.
                        context.callCctvAfterGetRouteDetail = true;
                        context.callBookmarkAfterGetRouteDetail = false;
                        context.expandRouteItemAfterGetRouteDetail = false;
                        context.mapView.mode = 1;
                        context.getDetailMulti();
                    }
                });
            }
            else {
                holder.cctvImg.setVisibility(View.GONE);
            }

            // set bookmark click if it is in route search page or bookmark page
            if (!Main.isPortrait && (context.mapMode.equals("routeSearch") || context.mapMode.equals("bookmark"))) {
                // Bookmark taps are wired only in landscape and only while the activity's mapMode
                // is "routeSearch" or "bookmark".
                holder.contentExpanded_bookmarkImg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        context.callCctvAfterGetRouteDetail = false;
                        // Same pattern as the CCTV handler, with bookmark as the only follow-up
                        // flag set.
                        context.callBookmarkAfterGetRouteDetail = true;
                        context.expandRouteItemAfterGetRouteDetail = false;
                        context.mapView.mode = 1;
                        context.getDetailMulti();
                    }
                });
            }
        }
        else {
            // Collapsed rows hide the expanded container with GONE, so it takes no height at all.
            holder.contentExpandedContainer.setVisibility(View.GONE);
            holder.contentContainer.setVisibility(View.VISIBLE);
        }

        holder.showMoreTv.setVisibility(View.GONE);

        // Numbers are 1-based for display: position 0 shows "1".
        holder.seq.setText((position + 1) + "");
        // The spoken form is the seq_desc string, a space, the number and " , ". For example,
        // position 2 gives seq_desc + " 3 , ", the same prefix that normalDesc and expandedDesc
        // start with.
        holder.seq.setContentDescription(context.getString(R.string.general_seq_desc) + " " + (position + 1) + " , ");
        // The price is shown as a literal "$" followed by the raw getPRICE value, with no number
        // formatting.
        holder.price.setText("$" + result[position].getPRICE());
        holder.price.setContentDescription(context.getString(R.string.general_Fare_desc1) + " " + result[position].getPRICE() + " " + context.getString(R.string.general_Fare_desc2));
        // In English a space separates the duration from its unit string; other languages join
        // them directly. A TOTAL_IMPED of 35 becomes "35 " + unit or "35" + unit.
        if (Main.lang.equals("EN")) {
            holder.time.setText(result[position].getTOTAL_IMPED() + " " + context.getString(R.string.mymapview_route_summary_time_2));
        }
        else {
            holder.time.setText(result[position].getTOTAL_IMPED() + context.getString(R.string.mymapview_route_summary_time_2));
        }
        holder.time.setContentDescription(context.getString(R.string.general_EstTime_desc1) + " " + result[position].getTOTAL_IMPED() + " " + context.getString(R.string.general_EstTime_desc2));

        // process normal desc
        normalDesc += context.getString(R.string.general_seq_desc) + " " + (position + 1) + " , ";

        // Only leg counts 1, 2 and 3 have a branch. Any other count updates no leg slot, so those
        // views keep what they last showed, which on a recycled row belongs to another route. Each
        // branch indexes getRouteSearchResultItems() up to legCount - 1, so the items array must
        // hold at least that many entries.
        if (result[position].getLegCount() == 1) {

            holder.leg1Container.setVisibility(View.VISIBLE);
            // Unused collapsed slots are INVISIBLE rather than GONE, so they still take their
            // layout space.
            holder.leg2Container.setVisibility(View.INVISIBLE);
            holder.leg3Container.setVisibility(View.INVISIBLE);
            // Each leg slot is filled in the same order: background drawable, route number label,
            // then the clock and money extras. The label's content description is read only after
            // setRouteNumber has run.
            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), holder.leg1Icon, 0, result[position].getRouteSearchResultItems()[0].getROUTE_NM());

            // For a single leg, the clock and dollar arguments to setRouteNumber come from the
            // whole result (isHasClock, isHasDollar). setRouteIconExtra and the multi-leg branches
            // use the item's own isShowClock and isShowMoney.
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[0].getROUTE_NM(), holder.leg1IconNumber, result[position].getRouteSearchResultItems()[0].getCOMPANY_CODE(), 1, 1,result[position].isHasClock(),result[position].isHasDollar());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[0].isShowClock(), holder.leg1IconClock, result[position].getRouteSearchResultItems()[0].isShowMoney(), holder.leg1IconMoney);

            // Appends the leg label's current content description and ", " to the collapsed spoken
            // text.
            normalDesc += holder.leg1IconNumber.getContentDescription() + ", ";

            // Expand and headway taps are wired only in landscape; in portrait this adapter
            // attaches no listener to these icons.
            if (!Main.isPortrait) {
                holder.contentExpanded_expandImg1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Marks expand as the follow-up action, with
                        // routeToExpandAfterGetRouteDetail holding the zero-based leg index (0
                        // here), sets mapView.mode to 1 and then asks the activity for the route
                        // detail.
                        context.callCctvAfterGetRouteDetail = false;
                        context.callBookmarkAfterGetRouteDetail = false;
                        context.expandRouteItemAfterGetRouteDetail = true;
                        context.routeToExpandAfterGetRouteDetail = 0;
                        context.mapView.mode = 1;
                        context.getDetailMulti();
                    }
                });
                // The expand icon's spoken label is the general_expend_desc string plus the leg
                // label's current description.
                holder.contentExpanded_expandImg1.setContentDescription(context.getString(R.string.general_expend_desc) + " " + holder.leg1IconNumber.getContentDescription());

                holder.contentExpanded_headwayImg1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // result[position] is read when the icon is tapped, not when the row was
                        // bound. After updateListData, a tap therefore uses the new array's entry
                        // at that index.
                        setHeadway(result[position].getRouteSearchResultItems()[0]);
                    }
                });
                // The headway icon is announced as the route_detail_desc string followed by the
                // leg label's description.
                holder.contentExpanded_headwayImg1.setContentDescription(context.getString(R.string.route_detail_desc) + " " + holder.leg1IconNumber.getContentDescription());
            }
        }
        else if (result[position].getLegCount() == 2) {

            holder.leg1Container.setVisibility(View.VISIBLE);
            holder.leg2Container.setVisibility(View.VISIBLE);
            holder.leg3Container.setVisibility(View.INVISIBLE);
            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), holder.leg1Icon, 0, result[position].getRouteSearchResultItems()[0].getROUTE_NM());

            // From two legs upward, setRouteNumber receives each item's own isShowClock and
            // isShowMoney. The argument after the constant 1 is the 1-based leg slot: 1, 2 or 3.
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[0].getROUTE_NM(), holder.leg1IconNumber, result[position].getRouteSearchResultItems()[0].getCOMPANY_CODE(), 1, 1,result[position].getRouteSearchResultItems()[0].isShowClock(),result[position].getRouteSearchResultItems()[0].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[0].isShowClock(), holder.leg1IconClock, result[position].getRouteSearchResultItems()[0].isShowMoney(), holder.leg1IconMoney);

            normalDesc += holder.leg1IconNumber.getContentDescription() + ", ";

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), holder.leg2Icon, 0, result[position].getRouteSearchResultItems()[1].getROUTE_NM());

            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[1].getROUTE_NM(), holder.leg2IconNumber, result[position].getRouteSearchResultItems()[1].getCOMPANY_CODE(), 1, 2,result[position].getRouteSearchResultItems()[1].isShowClock(),result[position].getRouteSearchResultItems()[1].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[1].isShowClock(), holder.leg2IconClock, result[position].getRouteSearchResultItems()[1].isShowMoney(), holder.leg2IconMoney);

            // The collapsed description now holds the seq prefix followed by each leg label, each
            // ending in ", ".
            normalDesc += holder.leg2IconNumber.getContentDescription() + ", ";

            if (!Main.isPortrait) {
                holder.contentExpanded_expandImg1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        context.callCctvAfterGetRouteDetail = false;
                        context.callBookmarkAfterGetRouteDetail = false;
                        context.expandRouteItemAfterGetRouteDetail = true;
                        context.routeToExpandAfterGetRouteDetail = 0;
                        context.mapView.mode = 1;
                        context.getDetailMulti();
                    }
                });
                holder.contentExpanded_expandImg1.setContentDescription(context.getString(R.string.general_expend_desc) + " " + holder.leg1IconNumber.getContentDescription());

                holder.contentExpanded_expandImg2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        context.callCctvAfterGetRouteDetail = false;
                        context.callBookmarkAfterGetRouteDetail = false;
                        context.expandRouteItemAfterGetRouteDetail = true;
                        // An index of 1 selects the second leg for expansion after the detail
                        // arrives.
                        context.routeToExpandAfterGetRouteDetail = 1;
                        context.mapView.mode = 1;
                        context.getDetailMulti();
                    }
                });
                holder.contentExpanded_expandImg2.setContentDescription(context.getString(R.string.general_expend_desc) + " " + holder.leg2IconNumber.getContentDescription());

                holder.contentExpanded_headwayImg1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        setHeadway(result[position].getRouteSearchResultItems()[0]);
                    }
                });
                holder.contentExpanded_headwayImg1.setContentDescription(context.getString(R.string.route_detail_desc) + " " + holder.leg1IconNumber.getContentDescription());

                holder.contentExpanded_headwayImg2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The second headway icon passes the second item, so each icon opens its
                        // own leg's link.
                        setHeadway(result[position].getRouteSearchResultItems()[1]);
                    }
                });
                holder.contentExpanded_headwayImg2.setContentDescription(context.getString(R.string.route_detail_desc) + " " + holder.leg2IconNumber.getContentDescription());
            }
        }
        else if (result[position].getLegCount() == 3) {

            // All three slots are visible. The blocks below repeat the two-leg code and add a
            // third leg with item index 2.
            holder.leg1Container.setVisibility(View.VISIBLE);
            holder.leg2Container.setVisibility(View.VISIBLE);
            holder.leg3Container.setVisibility(View.VISIBLE);

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), holder.leg1Icon, 0, result[position].getRouteSearchResultItems()[0].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[0].getROUTE_NM(), holder.leg1IconNumber, result[position].getRouteSearchResultItems()[0].getCOMPANY_CODE(), 1, 1,result[position].getRouteSearchResultItems()[0].isShowClock(),result[position].getRouteSearchResultItems()[0].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[0].isShowClock(), holder.leg1IconClock, result[position].getRouteSearchResultItems()[0].isShowMoney(), holder.leg1IconMoney);

            normalDesc += holder.leg1IconNumber.getContentDescription() + ", ";

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), holder.leg2Icon, 0, result[position].getRouteSearchResultItems()[1].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[1].getROUTE_NM(), holder.leg2IconNumber, result[position].getRouteSearchResultItems()[1].getCOMPANY_CODE(), 1, 2,result[position].getRouteSearchResultItems()[1].isShowClock(),result[position].getRouteSearchResultItems()[1].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[1].isShowClock(), holder.leg2IconClock, result[position].getRouteSearchResultItems()[1].isShowMoney(), holder.leg2IconMoney);

            normalDesc += holder.leg2IconNumber.getContentDescription() + ", ";

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[2].getROUTE_TYPE(), holder.leg3Icon, 0, result[position].getRouteSearchResultItems()[2].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[2].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[2].getROUTE_NM(), holder.leg3IconNumber, result[position].getRouteSearchResultItems()[2].getCOMPANY_CODE(), 1, 3,result[position].getRouteSearchResultItems()[2].isShowClock(),result[position].getRouteSearchResultItems()[2].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[2].isShowClock(), holder.leg3IconClock, result[position].getRouteSearchResultItems()[2].isShowMoney(), holder.leg3IconMoney);

            normalDesc += holder.leg3IconNumber.getContentDescription() + ", ";

            if (!Main.isPortrait) {
                holder.contentExpanded_expandImg1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        context.callCctvAfterGetRouteDetail = false;
                        context.callBookmarkAfterGetRouteDetail = false;
                        context.expandRouteItemAfterGetRouteDetail = true;
                        context.routeToExpandAfterGetRouteDetail = 0;
                        context.mapView.mode = 1;
                        context.getDetailMulti();
                    }
                });
                holder.contentExpanded_expandImg1.setContentDescription(context.getString(R.string.general_expend_desc) + " " + holder.leg1IconNumber.getContentDescription());

                holder.contentExpanded_expandImg2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        context.callCctvAfterGetRouteDetail = false;
                        context.callBookmarkAfterGetRouteDetail = false;
                        context.expandRouteItemAfterGetRouteDetail = true;
                        context.routeToExpandAfterGetRouteDetail = 1;
                        context.mapView.mode = 1;
                        context.getDetailMulti();
                    }
                });
                holder.contentExpanded_expandImg2.setContentDescription(context.getString(R.string.general_expend_desc) + " " + holder.leg2IconNumber.getContentDescription());

                holder.contentExpanded_expandImg3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        context.callCctvAfterGetRouteDetail = false;
                        context.callBookmarkAfterGetRouteDetail = false;
                        context.expandRouteItemAfterGetRouteDetail = true;
                        // An index of 2 selects the third leg.
                        context.routeToExpandAfterGetRouteDetail = 2;
                        context.mapView.mode = 1;
                        context.getDetailMulti();
                    }
                });
                holder.contentExpanded_expandImg3.setContentDescription(context.getString(R.string.general_expend_desc) + " " + holder.leg3IconNumber.getContentDescription());

                holder.contentExpanded_headwayImg1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        setHeadway(result[position].getRouteSearchResultItems()[0]);
                    }
                });
                holder.contentExpanded_headwayImg1.setContentDescription(context.getString(R.string.route_detail_desc) + " " + holder.leg1IconNumber.getContentDescription());

                holder.contentExpanded_headwayImg2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        setHeadway(result[position].getRouteSearchResultItems()[1]);
                    }
                });
                holder.contentExpanded_headwayImg2.setContentDescription(context.getString(R.string.route_detail_desc) + " " + holder.leg2IconNumber.getContentDescription());

                holder.contentExpanded_headwayImg3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The third headway icon passes item 2, read at tap time like the others.
                        setHeadway(result[position].getRouteSearchResultItems()[2]);
                    }
                });
                holder.contentExpanded_headwayImg3.setContentDescription(context.getString(R.string.route_detail_desc) + " " + holder.leg3IconNumber.getContentDescription());

            }
        }

        // The expanded part is refilled whether or not this row is expanded, so a recycled view is
        // fully bound whichever container ends up showing.
        holder.contentExpanded_seq.setText((position + 1) + "");
        // The number is already part of expandedDesc, so this view's own description is set to a
        // single non-breaking space.
        holder.contentExpanded_seq.setContentDescription("\u00A0");
        holder.contentExpanded_price.setText("$" + result[position].getPRICE());
        // Unlike the collapsed time, no space is added for English here.
        holder.contentExpanded_time.setText(result[position].getTOTAL_IMPED() + context.getString(R.string.mymapview_route_summary_time_2));

        // process expanded desc
        expandedDesc += context.getString(R.string.general_seq_desc) + " " + (position + 1) + " , ";

        // Expanded leg slots and their detail blocks use GONE, unlike the collapsed slots, so
        // unused legs take no room in the taller row.
        if (result[position].getLegCount() == 1) {

            holder.contentExpanded_leg1Container.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg2Container.setVisibility(View.GONE);
            holder.contentExpanded_leg3Container.setVisibility(View.GONE);

            holder.contentExpanded_leg1DetailContainer.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg2DetailContainer.setVisibility(View.GONE);
            holder.contentExpanded_leg3DetailContainer.setVisibility(View.GONE);

            // Boarding and alighting stop names come from the leg item's FR_NM and TO_NM.
            // setRouteCompanyName fills the operator line from the same item.
            holder.contentExpanded_leg1Detail_boarding.setText(result[position].getRouteSearchResultItems()[0].getFR_NM());
            holder.contentExpanded_leg1Detail_alight.setText(result[position].getRouteSearchResultItems()[0].getTO_NM());
            Common.setRouteCompanyName(context, result[position].getRouteSearchResultItems()[0], holder.contentExpanded_leg1Detail_Company);

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), holder.contentExpanded_leg1Icon, 0, result[position].getRouteSearchResultItems()[0].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[0].getROUTE_NM(), holder.contentExpanded_leg1IconNumber, result[position].getRouteSearchResultItems()[0].getCOMPANY_CODE(), 1, 1,result[position].getRouteSearchResultItems()[0].isShowClock(),result[position].getRouteSearchResultItems()[0].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[0].isShowClock(), holder.contentExpanded_leg1IconClock, result[position].getRouteSearchResultItems()[0].isShowMoney(),holder.contentExpanded_leg1IconMoney);

            // for screen reader
            expandedDesc += holder.contentExpanded_leg1IconNumber.getContentDescription() + ", ";
            // Reads the clock and money icons' current content descriptions and appends each with
            // ", ". These reads must come before the blanking lines further down.
            expandedDesc += holder.contentExpanded_leg1IconClock.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg1IconMoney.getContentDescription() + ", ";
            // Stop names pass through Common.accessConvertContent and then
            // Common.separateLetterForSc before they go into the spoken text. The visible
            // TextViews above show the raw names.
            expandedDesc += context.getString(R.string.general_getOn) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[0].getFR_NM())) + ", ";
            expandedDesc += context.getString(R.string.general_getOff) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[0].getTO_NM())) + ", ";

            // Once the children's text has been copied into expandedDesc, their own descriptions
            // are set to a non-breaking space, so the wording lives only in the row description.
            // Moving these lines above the appends would put non-breaking spaces into expandedDesc
            // instead.
            holder.contentExpanded_leg1IconNumber.setContentDescription("\u00A0");
            holder.contentExpanded_leg1IconClock.setContentDescription("\u00A0");
            holder.contentExpanded_leg1IconMoney.setContentDescription("\u00A0");
            holder.contentExpanded_leg1Detail_boarding.setContentDescription("\u00A0");
            holder.contentExpanded_leg1Detail_alight.setContentDescription("\u00A0");

        }
        else if (result[position].getLegCount() == 2) {

            // Same as the one-leg branch with a second slot and a second detail block added; leg 3
            // stays GONE.
            holder.contentExpanded_leg1Container.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg2Container.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg3Container.setVisibility(View.GONE);

            holder.contentExpanded_leg1DetailContainer.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg2DetailContainer.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg3DetailContainer.setVisibility(View.GONE);

            holder.contentExpanded_leg1Detail_boarding.setText(result[position].getRouteSearchResultItems()[0].getFR_NM());
            holder.contentExpanded_leg1Detail_alight.setText(result[position].getRouteSearchResultItems()[0].getTO_NM());
            holder.contentExpanded_leg2Detail_boarding.setText(result[position].getRouteSearchResultItems()[1].getFR_NM());
            holder.contentExpanded_leg2Detail_alight.setText(result[position].getRouteSearchResultItems()[1].getTO_NM());

            // Each leg's operator line is filled from its own item, index 0 and index 1.
            Common.setRouteCompanyName(context, result[position].getRouteSearchResultItems()[0], holder.contentExpanded_leg1Detail_Company);
            Common.setRouteCompanyName(context, result[position].getRouteSearchResultItems()[1], holder.contentExpanded_leg2Detail_Company);

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), holder.contentExpanded_leg1Icon, 0, result[position].getRouteSearchResultItems()[0].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[0].getROUTE_NM(), holder.contentExpanded_leg1IconNumber, result[position].getRouteSearchResultItems()[0].getCOMPANY_CODE(), 1, 1,result[position].getRouteSearchResultItems()[0].isShowClock(),result[position].getRouteSearchResultItems()[0].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[0].isShowClock(), holder.contentExpanded_leg1IconClock, result[position].getRouteSearchResultItems()[0].isShowMoney(), holder.contentExpanded_leg1IconMoney);

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), holder.contentExpanded_leg2Icon, 0, result[position].getRouteSearchResultItems()[1].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[1].getROUTE_NM(), holder.contentExpanded_leg2IconNumber, result[position].getRouteSearchResultItems()[1].getCOMPANY_CODE(), 1, 2,result[position].getRouteSearchResultItems()[1].isShowClock(),result[position].getRouteSearchResultItems()[1].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[1].isShowClock(), holder.contentExpanded_leg2IconClock,  result[position].getRouteSearchResultItems()[1].isShowMoney(), holder.contentExpanded_leg2IconMoney);

            // for screen reader
            expandedDesc += holder.contentExpanded_leg1IconNumber.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg1IconClock.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg1IconMoney.getContentDescription() + ", ";
            expandedDesc += context.getString(R.string.general_getOn) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[0].getFR_NM())) + ", ";
            expandedDesc += context.getString(R.string.general_getOff) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[0].getTO_NM())) + ", ";
            // The second leg appends the same six parts in the same order: number, clock, money,
            // get-on label with stop, and get-off label with stop.
            expandedDesc += holder.contentExpanded_leg2IconNumber.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg2IconClock.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg2IconMoney.getContentDescription() + ", ";
            expandedDesc += context.getString(R.string.general_getOn) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[1].getFR_NM())) + ", ";
            expandedDesc += context.getString(R.string.general_getOff) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[1].getTO_NM())) + ", ";

            // Blanking covers both legs' number, icon and stop views, and runs only after every
            // append above has read them.
            holder.contentExpanded_leg1IconNumber.setContentDescription("\u00A0");
            holder.contentExpanded_leg1IconClock.setContentDescription("\u00A0");
            holder.contentExpanded_leg1IconMoney.setContentDescription("\u00A0");
            holder.contentExpanded_leg1Detail_boarding.setContentDescription("\u00A0");
            holder.contentExpanded_leg1Detail_alight.setContentDescription("\u00A0");

            holder.contentExpanded_leg2IconNumber.setContentDescription("\u00A0");
            holder.contentExpanded_leg2IconClock.setContentDescription("\u00A0");
            holder.contentExpanded_leg2IconMoney.setContentDescription("\u00A0");
            holder.contentExpanded_leg2Detail_boarding.setContentDescription("\u00A0");
            holder.contentExpanded_leg2Detail_alight.setContentDescription("\u00A0");

        }
        else if (result[position].getLegCount() == 3) {

            // With three legs every expanded slot and detail block is visible, so this branch
            // resets nothing to GONE.
            holder.contentExpanded_leg1Container.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg2Container.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg3Container.setVisibility(View.VISIBLE);

            holder.contentExpanded_leg1DetailContainer.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg2DetailContainer.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg3DetailContainer.setVisibility(View.VISIBLE);

            holder.contentExpanded_leg1Detail_boarding.setText(result[position].getRouteSearchResultItems()[0].getFR_NM());
            holder.contentExpanded_leg1Detail_alight.setText(result[position].getRouteSearchResultItems()[0].getTO_NM());
            holder.contentExpanded_leg2Detail_boarding.setText(result[position].getRouteSearchResultItems()[1].getFR_NM());
            holder.contentExpanded_leg2Detail_alight.setText(result[position].getRouteSearchResultItems()[1].getTO_NM());
            holder.contentExpanded_leg3Detail_boarding.setText(result[position].getRouteSearchResultItems()[2].getFR_NM());
            holder.contentExpanded_leg3Detail_alight.setText(result[position].getRouteSearchResultItems()[2].getTO_NM());

            Common.setRouteCompanyName(context, result[position].getRouteSearchResultItems()[0], holder.contentExpanded_leg1Detail_Company);
            Common.setRouteCompanyName(context, result[position].getRouteSearchResultItems()[1], holder.contentExpanded_leg2Detail_Company);
            Common.setRouteCompanyName(context, result[position].getRouteSearchResultItems()[2], holder.contentExpanded_leg3Detail_Company);

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), holder.contentExpanded_leg1Icon, 0, result[position].getRouteSearchResultItems()[0].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[0].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[0].getROUTE_NM(), holder.contentExpanded_leg1IconNumber, result[position].getRouteSearchResultItems()[0].getCOMPANY_CODE(), 1, 1,result[position].getRouteSearchResultItems()[0].isShowClock(),result[position].getRouteSearchResultItems()[0].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[0].isShowClock(), holder.contentExpanded_leg1IconClock, result[position].getRouteSearchResultItems()[0].isShowMoney(), holder.contentExpanded_leg1IconMoney);

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), holder.contentExpanded_leg2Icon, 0, result[position].getRouteSearchResultItems()[1].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[1].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[1].getROUTE_NM(), holder.contentExpanded_leg2IconNumber, result[position].getRouteSearchResultItems()[1].getCOMPANY_CODE(), 1, 2,result[position].getRouteSearchResultItems()[1].isShowClock(),result[position].getRouteSearchResultItems()[1].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[1].isShowClock(), holder.contentExpanded_leg2IconClock, result[position].getRouteSearchResultItems()[1].isShowMoney(), holder.contentExpanded_leg2IconMoney);

            Common.setRouteBgDrawable(context, result[position].getRouteSearchResultItems()[2].getROUTE_TYPE(), holder.contentExpanded_leg3Icon, 0, result[position].getRouteSearchResultItems()[2].getROUTE_NM());
            Common.setRouteNumber(context, result[position].getRouteSearchResultItems()[2].getROUTE_TYPE(), result[position].getRouteSearchResultItems()[2].getROUTE_NM(), holder.contentExpanded_leg3IconNumber, result[position].getRouteSearchResultItems()[2].getCOMPANY_CODE(), 1, 3,result[position].getRouteSearchResultItems()[2].isShowClock(),result[position].getRouteSearchResultItems()[2].isShowMoney());
            Common.setRouteIconExtra(context, result[position].getRouteSearchResultItems()[2].isShowClock(), holder.contentExpanded_leg3IconClock, result[position].getRouteSearchResultItems()[2].isShowMoney(), holder.contentExpanded_leg3IconMoney);

            // for screen reader
            expandedDesc += holder.contentExpanded_leg1IconNumber.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg1IconClock.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg1IconMoney.getContentDescription() + ", ";
            expandedDesc += context.getString(R.string.general_getOn) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[0].getFR_NM())) + ", ";
            expandedDesc += context.getString(R.string.general_getOff) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[0].getTO_NM())) + ", ";
            expandedDesc += holder.contentExpanded_leg2IconNumber.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg2IconClock.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg2IconMoney.getContentDescription() + ", ";
            expandedDesc += context.getString(R.string.general_getOn) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[1].getFR_NM())) + ", ";
            expandedDesc += context.getString(R.string.general_getOff) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[1].getTO_NM())) + ", ";
            // The third leg's parts follow the same order, so a three-leg row's description reads
            // as three repeated groups followed by fare and time.
            expandedDesc += holder.contentExpanded_leg3IconNumber.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg3IconClock.getContentDescription() + ", ";
            expandedDesc += holder.contentExpanded_leg3IconMoney.getContentDescription() + ", ";
            expandedDesc += context.getString(R.string.general_getOn) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[2].getFR_NM())) + ", ";
            expandedDesc += context.getString(R.string.general_getOff) + ", "
                    + Common.separateLetterForSc(Common.accessConvertContent(result[position].getRouteSearchResultItems()[2].getTO_NM())) + ", ";
            // All three legs are blanked only after the last append, keeping each reused child
            // silent while the row carries the text.
            holder.contentExpanded_leg1IconNumber.setContentDescription("\u00A0");
            holder.contentExpanded_leg1IconClock.setContentDescription("\u00A0");
            holder.contentExpanded_leg1IconMoney.setContentDescription("\u00A0");
            holder.contentExpanded_leg1Detail_boarding.setContentDescription("\u00A0");
            holder.contentExpanded_leg1Detail_alight.setContentDescription("\u00A0");

            holder.contentExpanded_leg2IconNumber.setContentDescription("\u00A0");
            holder.contentExpanded_leg2IconClock.setContentDescription("\u00A0");
            holder.contentExpanded_leg2IconMoney.setContentDescription("\u00A0");
            holder.contentExpanded_leg2Detail_boarding.setContentDescription("\u00A0");
            holder.contentExpanded_leg2Detail_alight.setContentDescription("\u00A0");

            holder.contentExpanded_leg3IconNumber.setContentDescription("\u00A0");
            holder.contentExpanded_leg3IconClock.setContentDescription("\u00A0");
            holder.contentExpanded_leg3IconMoney.setContentDescription("\u00A0");
            holder.contentExpanded_leg3Detail_boarding.setContentDescription("\u00A0");
            holder.contentExpanded_leg3Detail_alight.setContentDescription("\u00A0");

        }

        // The ETA lines appear only when the first leg's ROUTE_TYPE equals the string "4", in both
        // the collapsed and expanded parts; no other leg shows an ETA.
        // getRouteSearchResultItems()[0] is read for every row, so each result needs at least one
        // item.
        if (result[position].getRouteSearchResultItems()[0].getROUTE_TYPE().equals("4")) {
            holder.leg1ETAContainer.setVisibility(View.VISIBLE);
            holder.leg1ETAContent.setText(result[position].getRouteSearchResultItems()[0].getEtaContent());
            holder.leg1ETALastUpdate.setText(result[position].getRouteSearchResultItems()[0].getEtaLastUpdate());

            holder.contentExpanded_leg1ETAContainer.setVisibility(View.VISIBLE);
            holder.contentExpanded_leg1ETAContent.setText(result[position].getRouteSearchResultItems()[0].getEtaContent());
            holder.contentExpanded_leg1ETALastUpdate.setText(result[position].getRouteSearchResultItems()[0].getEtaLastUpdate());
        }
        else {
            // Otherwise both ETA containers are GONE, which also clears an ETA left behind on a
            // recycled row.
            holder.leg1ETAContainer.setVisibility(View.GONE);
            holder.contentExpanded_leg1ETAContainer.setVisibility(View.GONE);
        }

        // assembly normal/expandedDesc for screen reader
        if (context.routeSearchResultSelectedIndex == position) {
            // An expanded row ends its description with fare and time. The text goes on the whole
            // row view, not on a child.
            expandedDesc += context.getString(R.string.general_Fare_desc1) + " " + result[position].getPRICE() + " " + context.getString(R.string.general_Fare_desc2) + ", "
                    + context.getString(R.string.general_EstTime_desc1) + " " + result[position].getTOTAL_IMPED() + " " + context.getString(R.string.general_EstTime_desc2);
            convertView.setContentDescription(expandedDesc);
        }
        else {
            // Example: a collapsed row at position 0 with two legs, price 10.5 and time 40 reads
            // seq_desc + " 1 , " + leg1 + ", " + leg2 + ", " + Fare_desc1 + " 10.5 " + Fare_desc2
            // + ", " + EstTime_desc1 + " 40 " + EstTime_desc2.
            normalDesc += context.getString(R.string.general_Fare_desc1) + " " + result[position].getPRICE() + " " + context.getString(R.string.general_Fare_desc2) + ", "
                    + context.getString(R.string.general_EstTime_desc1) + " " + result[position].getTOTAL_IMPED() + " " + context.getString(R.string.general_EstTime_desc2);
            convertView.setContentDescription(normalDesc);
        }
        // if last item
        if (position == result.length && position > 0) {
            convertView.setBackgroundColor(Color.rgb(255, 255, 255));
            holder.divider.setVisibility(View.GONE);
        }
        else if (context.routeSearchResultSelectedIndex == position) {
            // The selected row is pale green (240, 255, 240). This check comes before the odd/even
            // one, so selection wins over striping.
            convertView.setBackgroundColor(Color.rgb(240, 255, 240));
            holder.divider.setVisibility(View.VISIBLE);
        }
        else if (position % 2 == 1) {
            // Unselected odd positions are light grey (244, 244, 244) and even ones white, so
            // positions 0, 1 and 2 show white, grey and white.
            convertView.setBackgroundColor(Color.rgb(244, 244, 244));
            holder.divider.setVisibility(View.VISIBLE);
        }
        else {
            convertView.setBackgroundColor(Color.rgb(255, 255, 255));
            holder.divider.setVisibility(View.VISIBLE);
        }

        // setImportantForAccessibility exists only from API 16, so on older versions this whole
        // block is skipped and every view keeps its layout-file setting.
        if (Build.VERSION.SDK_INT >= 16) {
            if (isEnabled) {
                // With the list enabled, the collapsed container stays exposed while each of its
                // children is marked not important, so the row is announced through the combined
                // description set on convertView rather than label by label.
                holder.contentContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.seq.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.price.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.time.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.leg1Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1IconMoney.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1IconClock.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1IconNumber.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.leg2Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2IconMoney.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2IconClock.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2IconNumber.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.leg3Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3IconMoney.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3IconClock.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3IconNumber.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                // In the expanded part, the container, sequence, leg texts, stop views,
                // expandedDesc and the detail button stay exposed.
                holder.contentExpandedContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                if (holder.contentExpanded_bookmarkImg != null) {
                    holder.contentExpanded_bookmarkImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                holder.contentExpanded_seq.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                holder.contentExpanded_leg1Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg2Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg3Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                holder.contentExpanded_leg1DetailContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg1Detail_boarding.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg1Detail_alight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                holder.contentExpanded_leg2DetailContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg2Detail_boarding.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg2Detail_alight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                holder.contentExpanded_leg3DetailContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg3Detail_boarding.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.contentExpanded_leg3Detail_alight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                holder.expandedDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.btnGetDetail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                // Operator names are kept out of accessibility in both orientations while the list
                // is enabled.
                holder.contentExpanded_leg1Detail_Company.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg2Detail_Company.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg3Detail_Company.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                // Portrait hides the stop icons and the expanded price and time, and exposes
                // cctvImg. Landscape exposes the bookmark icon and hides cctvImg.
                if (Main.isPortrait) {
                    holder.contentExpanded_leg1Detail_boarding_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_leg1Detail_alight_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.contentExpanded_leg2Detail_boarding_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_leg2Detail_alight_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.contentExpanded_leg3Detail_boarding_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_leg3Detail_alight_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.contentExpanded_price.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_time.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.cctvImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                else {
                    holder.contentExpanded_bookmarkImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    holder.cctvImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (holder.contentExpanded_cctvImg != null) {
                    holder.contentExpanded_cctvImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
            else {
                // With the list disabled, both containers and each child listed below are marked
                // not important, so a screen reader skips the row's parts.
                holder.contentContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.seq.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.price.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.time.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.leg1Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1IconMoney.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1IconClock.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg1IconNumber.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.leg2Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2IconMoney.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2IconClock.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg2IconNumber.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.leg3Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3IconMoney.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3IconClock.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.leg3IconNumber.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.contentExpandedContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (holder.contentExpanded_cctvImg != null) {
                    holder.contentExpanded_cctvImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (holder.contentExpanded_bookmarkImg != null) {
                    holder.contentExpanded_bookmarkImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                holder.contentExpanded_seq.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.contentExpanded_leg1Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg2Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg3Container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.contentExpanded_leg1DetailContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg1Detail_boarding.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg1Detail_alight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.contentExpanded_leg2DetailContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg2Detail_boarding.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg2Detail_alight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.contentExpanded_leg3DetailContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg3Detail_boarding.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.contentExpanded_leg3Detail_alight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.expandedDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.btnGetDetail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                if (Main.isPortrait) {
                    holder.contentExpanded_leg1Detail_boarding_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_leg1Detail_alight_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.contentExpanded_leg2Detail_boarding_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_leg2Detail_alight_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.contentExpanded_leg3Detail_boarding_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_leg3Detail_alight_img.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.contentExpanded_leg1Detail_Company.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_leg2Detail_Company.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_leg3Detail_Company.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.contentExpanded_price.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.contentExpanded_time.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                    holder.cctvImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                else {
                    holder.contentExpanded_bookmarkImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    holder.cctvImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
            // Route icons are kept out of accessibility whether the list is enabled or not.
            holder.leg1Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            holder.leg2Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            holder.leg3Icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        // When convertView was supplied, the same view comes back, rebound to this position.
        return convertView;
    }

    /**
     * Opens a leg's web link. A HYPERLINK containing "|" holds several links, which are offered in
     * a dialog titled with link_choose_alert and labelled with company names. Otherwise the single
     * link is opened directly with ACTION_VIEW.
     */
    private void setHeadway(final RouteSearchResultItem item) {
        // check if multiple link
        if (item.getHYPERLINK().indexOf("|") > -1) {
            // multiple link
            String[] tmpResultCompany = null;
            // Company names are split on "/" to label the choices. The -1 limit keeps trailing
            // empty strings, so "A/B/" yields three entries.
            if(item.getCOMPANY_NAME().indexOf("/") > -1){
                tmpResultCompany = item.getCOMPANY_NAME().split("/", -1);
            }
            else{
                // With no "/" in the name, the regex "/+" never matches, so the whole name becomes
                // the single entry.
                tmpResultCompany = item.getCOMPANY_NAME().split("/+", -1);
            }
            // "|" is escaped because split takes a regex. "x|y" gives ["x", "y"], and the -1 limit
            // keeps a trailing empty link.
            final String[] tmpResultLink = item.getHYPERLINK().split("\\|", -1);
            // Names and links are paired by index: choice pos opens tmpResultLink[pos]. With names
            // "A/B" and links "x|y", tapping B opens y. The two lists must have the same length,
            // or a tap past the last link throws ArrayIndexOutOfBoundsException.
            CharSequence[] items = tmpResultCompany;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.link_choose_alert));
            builder.setItems(items, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int pos) {
                    String link = tmpResultLink[pos];
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    context.startActivity(browserIntent);

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
        else {
            // In the single-link case the whole HYPERLINK string is parsed as one URI and handed
            // to startActivity on the owning activity.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getHYPERLINK()));
            context.startActivity(browserIntent);
        }
    }

    /**
     * Caches one row's child views so getView can rebind a recycled row without calling
     * findViewById again. It is stored as the row view's tag. Public fields can be read outside
     * the adapter; the rest are package-private.
     */
    public static class ViewHolder {
        /**
         * The collapsed summary, shown when the row is not the selected one.
         */
        LinearLayout contentContainer;
        public ImageView cctvImg;
        TextView seq;
        TextView leg1;
        TextView leg2;
        TextView leg3;
        TextView price;
        TextView time;
        /**
         * The row divider; getView sets its visibility on every bind.
         */
        LinearLayout divider;

        // 1 leg
        LinearLayout leg1Container;
        public ImageView leg1Icon;
        ImageView leg1IconMoney;
        ImageView leg1IconClock;
        TextView leg1IconNumber;

        // eta
        LinearLayout leg1ETAContainer;
        /**
         * ETA text and last-update time for leg 1, shown only when the first leg's route type is
         * "4".
         */
        TextView leg1ETAContent;
        TextView leg1ETALastUpdate;

        // 2 leg
        LinearLayout leg2Container;
        public ImageView leg2Icon;
        ImageView leg2IconMoney;
        ImageView leg2IconClock;
        TextView leg2IconNumber;

        // 3 leg
        LinearLayout leg3Container;
        public ImageView leg3Icon;
        ImageView leg3IconMoney;
        ImageView leg3IconClock;
        TextView leg3IconNumber;

        /**
         * The expanded block, shown only for the selected row. The fields below mirror the
         * collapsed ones and add stop details.
         */
        LinearLayout contentExpandedContainer;
        ImageView contentExpanded_cctvImg;
        ImageView contentExpanded_bookmarkImg;
        public TextView contentExpanded_seq;
        TextView contentExpanded_leg1;
        TextView contentExpanded_leg2;
        TextView contentExpanded_leg3;
        public TextView contentExpanded_price;
        public TextView contentExpanded_time;

        // 1 leg
        LinearLayout contentExpanded_leg1Container;
        public ImageView contentExpanded_leg1Icon;
        public ImageView contentExpanded_leg1IconMoney;
        public ImageView contentExpanded_leg1IconClock;
        TextView contentExpanded_leg1IconNumber;

        // eta
        LinearLayout contentExpanded_leg1ETAContainer;
        TextView contentExpanded_leg1ETAContent;
        TextView contentExpanded_leg1ETALastUpdate;

        // 2 leg
        LinearLayout contentExpanded_leg2Container;
        public ImageView contentExpanded_leg2Icon;
        public ImageView contentExpanded_leg2IconMoney;
        public ImageView contentExpanded_leg2IconClock;
        TextView contentExpanded_leg2IconNumber;

        // 3 leg
        LinearLayout contentExpanded_leg3Container;
        public ImageView contentExpanded_leg3Icon;
        public ImageView contentExpanded_leg3IconMoney;
        public ImageView contentExpanded_leg3IconClock;
        TextView contentExpanded_leg3IconNumber;

        /**
         * Per-leg detail blocks: the stop names, their icons and the operator name.
         */
        LinearLayout contentExpanded_leg1DetailContainer;
        TextView contentExpanded_leg1Detail_boarding;
        TextView contentExpanded_leg1Detail_alight;
        ImageView contentExpanded_leg1Detail_boarding_img;
        ImageView contentExpanded_leg1Detail_alight_img;
        public TextView contentExpanded_leg1Detail_Company;
        LinearLayout contentExpanded_leg2DetailContainer;
        TextView contentExpanded_leg2Detail_boarding;
        TextView contentExpanded_leg2Detail_alight;
        ImageView contentExpanded_leg2Detail_boarding_img;
        ImageView contentExpanded_leg2Detail_alight_img;
        public TextView contentExpanded_leg2Detail_Company;
        LinearLayout contentExpanded_leg3DetailContainer;
        TextView contentExpanded_leg3Detail_boarding;
        TextView contentExpanded_leg3Detail_alight;
        ImageView contentExpanded_leg3Detail_boarding_img;
        ImageView contentExpanded_leg3Detail_alight_img;
        public TextView contentExpanded_leg3Detail_Company;

        /**
         * Per-leg headway icons; in landscape a tap calls setHeadway with that leg's item.
         */
        ImageView contentExpanded_headwayImg1;
        ImageView contentExpanded_headwayImg2;
        ImageView contentExpanded_headwayImg3;

        /**
         * Per-leg expand icons; a tap sets routeToExpandAfterGetRouteDetail to 0, 1 or 2 before
         * calling getDetailMulti.
         */
        ImageView contentExpanded_expandImg1;
        ImageView contentExpanded_expandImg2;
        ImageView contentExpanded_expandImg3;

        /**
         * The adapter sets only this view's accessibility importance. The spoken text built in
         * getView goes on the row view instead.
         */
        public TextView expandedDesc;
        TextView normalDesc;
        /**
         * Hidden on every bind.
         */
        TextView showMoreTv;
        /**
         * Its click listener is attached once, when the row is first inflated.
         */
        public Button btnGetDetail;
    }

}
