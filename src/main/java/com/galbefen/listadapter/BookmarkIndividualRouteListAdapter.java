/*
 * Lists saved individual route bookmarks, each row showing a name, a creation date and edit,
 * delete and CCTV buttons, and drives the hosting MyMapActivity when a row is used. The public
 * isEnabled flag governs every row at once: it switches accessibility importance and clickability,
 * and it decides whether the edit and delete listeners are attached. Edit copies the bookmark's id
 * and name into the activity and calls openBookmark with mode 6. Delete asks for confirmation,
 * removes the database row and rebuilds the list through openBookmarkIndividualRoute. loadRoute
 * turns a bookmark back into a selected route search result, fills the route detail summary, and
 * 100 ms later sends route info and detail requests through updateFromAsync.
 */
package com.galbefen.listadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.BookmarkIndividualRoute;
import com.galbefen.dao.RouteSearchResult;
import com.galbefen.dao.RouteSearchResultItem;
import com.galbefen.map.MyMapActivity;

public class BookmarkIndividualRouteListAdapter extends BaseAdapter {

    private static final String TAG = BookmarkIndividualRouteListAdapter.class.getSimpleName();

    int nameIndex = 1;

    /**
     * Kept as MyMapActivity because the row actions read and write many of its fields and methods
     * directly.
     */
    MyMapActivity context;
    private LayoutInflater mInflater;
    /**
     * May be null; getCount then reports 0 rows.
     */
    private BookmarkIndividualRoute[] result;

    /**
     * One flag for the whole list; set it before the list redraws so that getView applies it to
     * every row.
     */
    public boolean isEnabled = true;

    public BookmarkIndividualRouteListAdapter(Context context, BookmarkIndividualRoute[] result) {
        // The cast throws ClassCastException unless the adapter is created from a MyMapActivity.
        this.context = (MyMapActivity) context;
        this.result = result;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return result == null ? 0 : result.length;
    }

    @Override
    public Object getItem(int position) {
        return result[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are stable only while the array is unchanged.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return isEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return isEnabled;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: child views are looked up once per inflated row and reused
        // through the view tag.
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bookmark_individual_route_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.bookmark_individual_route_item_name);
            holder.date = (TextView) convertView.findViewById(R.id.bookmark_individual_route_item_date);
            holder.editBtn = (ImageView) convertView.findViewById(R.id.bookmark_individual_route_item_edit);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.bookmark_individual_route_item_delete);
            holder.cctvBtn = (ImageView) convertView.findViewById(R.id.bookmark_individual_route_item_cctv);

            // Text sizes are set only when a row is first inflated; recycled rows keep the scale
            // that was in effect at that time.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * Main.fontSizeScale);
            holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * Main.fontSizeScale);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(result[position].getName());
        holder.date.setText(result[position].getCreate_date());

        // setImportantForAccessibility exists from API 16, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isEnabled) {
                holder.title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.editBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.deleteBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                holder.title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.editBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.deleteBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }

        // check whether edit btn still clickable after exit bookmark
        if (isEnabled) {
            // These calls come before the listeners below on purpose: setOnClickListener makes a
            // view clickable again, so in the disabled case no listener is set and the false set
            // here stands.
            holder.editBtn.setFocusable(true);
            holder.editBtn.setClickable(true);
            holder.deleteBtn.setFocusable(true);
            holder.deleteBtn.setClickable(true);
        } else {
            holder.editBtn.setFocusable(false);
            holder.editBtn.setClickable(false);
            holder.deleteBtn.setFocusable(false);
            holder.deleteBtn.setClickable(false);
        }

        if (result[position].isHasCctv()) {
            holder.cctvBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
            // a route has CCTV.
            holder.cctvBtn.setVisibility(View.INVISIBLE);
        }

        if (isEnabled) {
            holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is final and captured, so each listener acts on the bookmark of the
                    // row it was bound for, even after the view is recycled and rebound.
                    context.currentBookmarkId = result[position].getId();
                    context.currentBookmarkDisplayName = result[position].getName();
                    context.currentBookmarkMode = 6;
                    context.openBookmark();
                }
            });
        }

        if (isEnabled) {
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TextView tv = new TextView(context);
                    tv.setText(context.getString(R.string.bookmark_delete_sure));
                    tv.setTextSize(18 * Main.fontSizeScale);
                    tv.setTextColor(Color.WHITE);
                    tv.setPadding(
                            (int) (10 * Common.screenAdjust),
                            (int) (10 * Common.screenAdjust),
                            (int) (10 * Common.screenAdjust),
                            (int) (10 * Common.screenAdjust)
                    );

                    // Ask the user to confirm the deletion
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
                    alertbox.setCustomTitle(tv);

                    // Set the positive button and its listener
                    alertbox.setPositiveButton(context.getString(R.string.general_confirm), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            // The id is passed as a string built by concatenation.
                            Main.db.deleteBookmarkIndividualRoute(Main.etDatabase, false, "" + result[position].getId());
                            // After deletion the activity rebuilds the list rather than this
                            // adapter dropping the entry itself.
                            context.openBookmarkIndividualRoute();
                        }
                    });

                    // Set the neutral/cancel button and its listener
                    alertbox.setNegativeButton(context.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            // do nothing
                        }
                    });

                    alertbox.show();
                }
            });
        }

        // Unlike edit and delete, the CCTV listener is attached whatever the isEnabled flag says.
        holder.cctvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRoute(position, true, false);
            }
        });

        if (Main.Companion.isAccessibilityEnabled()) {
            // With accessibility on, the CCTV button is removed from the layout, overriding the
            // visibility set from isHasCctv above.
            holder.cctvBtn.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {

        TextView title;
        TextView date;
        ImageView editBtn;
        ImageView deleteBtn;
        ImageView cctvBtn;
    }

    /**
     * Treats a touch as a tap when the finger moves less than 10 px on both axes between down and
     * up. The row turns grey on down and white on up or cancel. A tap clears the map's manual
     * marker and asks whether to reload: yes calls loadRoute with reload true, no calls it with
     * reload false. Returning true consumes every event.
     */
    private class onItemTouchListener implements View.OnTouchListener {
        private int mPosition;

        float startX = 0, startY = 0;
        private MyMapActivity context;

        onItemTouchListener(int position, Context context) {

            mPosition = position;
            this.context = (MyMapActivity) context;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            float x = e.getX();
            float y = e.getY();

            boolean validTouch = false;
            if(e.getAction() == MotionEvent.ACTION_DOWN) {
                resetBackgroundColor();
                startX = x;
                startY = y;
                v.setBackgroundColor(Color.rgb(209, 209, 209));

            } else if(e.getAction() == MotionEvent.ACTION_UP) {
                // For example, down at (100,50) and up at (108,55) moves 8 and 5, which counts as
                // a tap; an up at (112,50) moves 12 on x and does not.
                if (Math.abs(startX - x) < 10 && Math.abs(startY - y) < 10) {
                    validTouch = true;
                }

                if(validTouch){
                    context.mapView.manualSelectMarker = null;

                    AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
                    alertbox.setMessage(context.getString(R.string.stored_route_reload));

                    // Set the positive button and its listener
                    alertbox.setPositiveButton(context.getString(R.string.general_yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            loadRoute(mPosition, false, true);
                        }
                    });

                    // Set the neutral/cancel button and its listener
                    alertbox.setNegativeButton(context.getString(R.string.general_no), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            loadRoute(mPosition, false, false);
                        }
                    });

                    alertbox.show();
                }

                v.setBackgroundColor(Color.rgb(255, 255, 255));
            } else if(e.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundColor(Color.rgb(255, 255, 255));
            }
            return true;
        }

        private void resetBackgroundColor(){
        }
    }

    /**
     * The code after postDelayed runs first: it sets routeSearchResultSelected, shows the progress
     * dialog and fills the summary views. The posted runnable then runs about 100 ms later on
     * context.handler.
     */
    public void loadRoute(final int position, final boolean showCctv, final boolean reload) {

        context.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.currentBookmarkOpenMode = 1;
                context.updateMapMode("routeInfo");

                // A bookmark routeSeq of "2" is sent as "6"; any other value is sent as "5".
                String tmpRouteSeq = "5";
                if (result[position].getRouteSeq().equals("2")) {
                    tmpRouteSeq = "6";
                }

                // Sixteen bookmark fields are joined in this fixed order with "||" and the record
                // ends with "|*|".
                context.updateFromAsync(3, result[position].getRouteId() + "||"
                        + result[position].getRouteName() + "||"
                        + result[position].getStartLoc() + "||"
                        + result[position].getEndLoc() + "||"
                        + result[position].getCompanyName() + "||"
                        + result[position].getRouteType() + "||"
                        + tmpRouteSeq + "||"
                        + result[position].getIsCircular() + "||"
                        + result[position].getHyperLink() + "||"
                        + result[position].getSpecialType() + "||"
                        + result[position].getDistrict() + "||"
                        + result[position].getFare() + "||"
                        + result[position].getRemarkCode() + "||"
                        + result[position].getRemarkDesc() + "||"
                        + result[position].getRemark() + "||"
                        + result[position].getCompanyCode() +
                        "|*|", "route_info.xml", null, "");

                // In landscape, a CCTV request only sets a flag before the detail request; in
                // portrait, showRouteCctv is called right after the request is sent.
                if (!reload) {
                    if (showCctv) {
                        if (!Main.isPortrait)
                            context.callCctvAfterGetRouteDetail = true;
                    }
                    
                    // The last argument is "0,<routeId>,<routeSeq>,1,0-||2"; for example, route
                    // 123 with sequence 1 gives "0,123,1,1,0-||2".
                    context.updateFromAsync(7, result[position].getReturnStr(), "getDeailMulti.xml", null, "0," + result[position].getRouteId() + "," + result[position].getRouteSeq() + ",1,0-||2");
                    if (showCctv && Main.isPortrait) {
                        context.showRouteCctv();
                    }
                } else {
                    // set result selected
                    context.routeInfoResultsSelected = 0;
                    // The reload path selects the first result and calls getDetailMulti directly,
                    // with the same string minus "||2" and with 2 passed as a separate argument.
                    context.getDetailMulti(true, "0," + result[position].getRouteId() + "," + result[position].getRouteSeq() + ",1,0-", 2);
                }
            }
        }, 100);

        // Integer.parseInt throws NumberFormatException if the stored routeId is not numeric.
        context.routeSearchResultSelected = new RouteSearchResult(Integer.parseInt(result[position].getRouteId()), 1,
                "", "", 0, 0, 0.0, 0, 0, 0, "", false);
        RouteSearchResultItem[] tmpRouteSearchResultItem = new RouteSearchResultItem[1];
        // A single item is built from the bookmark; the fields the bookmark lacks are filled with
        // empty strings and 0.0 coordinates.
        tmpRouteSearchResultItem[0] = new RouteSearchResultItem(result[position].getRouteId(), result[position].getRouteSeq(),
                "",
                "",
                result[position].getRouteType(),
                "",
                "",
                result[position].getCompanyName(),
                result[position].getCompanyCode(),
                result[position].getHyperLink(),
                result[position].getRouteName(),
                result[position].getStartLoc(),
                result[position].getEndLoc(),
                0.0,
                0.0,
                0.0,
                0.0,
                result[position].isShowClock(),
                result[position].isShowDollar(),
                "",
                "",
                "",
                "",
                result[position].getIsCircular(),
                result[position].getMaxRouteSeq()
        );
        context.routeSearchResultSelected.setRouteSearchResultItems(tmpRouteSearchResultItem);

        context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), false);
        context.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);

        // The summary is filled at once, before the delayed requests run.
        context.routeDetailSummaryName.setText(result[position].getRouteName());
        context.routeDetailSummaryCompany.setText(result[position].getCompanyName());

        if (result[position].isShowClock()) {
            context.routeDetailSummaryClock.setVisibility(View.VISIBLE);
        } else {
            context.routeDetailSummaryClock.setVisibility(View.GONE);
        }
        context.routeDetailSummaryHeadway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A hyperlink that contains "|" holds several links. The company name split on "/"
                // gives the choice labels, and the chosen index picks the link at the same
                // position; for example, companies "A/B" with links "u1|u2" open u2 when B is
                // chosen. A limit of -1 keeps trailing empty entries, so the two lists stay
                // aligned by position.
                if (result[position].getHyperLink().indexOf("|") > -1) {
                    final String[] tmpResultCompany = result[position].getCompanyName().split("/", -1);
                    final String[] tmpResultLink = result[position].getHyperLink().split("\\|", -1);
                    CharSequence[] items = tmpResultCompany;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.link_choose_alert));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            String link = tmpResultLink[item];
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            context.startActivity(browserIntent);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    // A single link is opened straight away in a browser through ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result[position].getHyperLink()));
                    context.startActivity(browserIntent);
                }
            }
        });
    }
}
