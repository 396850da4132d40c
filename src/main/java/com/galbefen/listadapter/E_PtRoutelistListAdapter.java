/*
 * Binds an array of route records to list rows, one row per record, showing the route name, the
 * start and end stops, fare and clock icons, and optional speech and history controls. The array
 * is null until updateData supplies one. getCount and getView both read that same array. Inflated
 * rows keep their child views in a ViewHolder stored as the view's tag and are reused, so getView
 * resets visibility, text and the click listener on every call. The context must be a
 * MainActivity, whose drawables and playTts the rows use.
 */
package com.galbefen.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.RouteInfo;
import com.galbefen.elderly.MainActivity;

public class E_PtRoutelistListAdapter extends BaseAdapter {
    private final static String TAG = E_PtRoutelistListAdapter.class.getSimpleName();
    /**
     * Null until updateData is called; getCount reports zero rows while it is null.
     */
    RouteInfo[] routeInfoResults;
    boolean showSpeechBtn = false;
    /**
     * Public and not final, so it can change after construction; getView reads it again for every
     * row.
     */
    public boolean showHistory = false;

    MainActivity context;
    private LayoutInflater mInflater;

    public E_PtRoutelistListAdapter(Context context, boolean showSpeechBtn, boolean showHistory) {
        // Throws ClassCastException if the context is not a MainActivity.
        this.context = (MainActivity) context;
        mInflater = LayoutInflater.from(context);
        this.showSpeechBtn = showSpeechBtn;
        this.showHistory = showHistory;
    }

    @Override
    public int getCount() {
        return routeInfoResults == null ? 0 : routeInfoResults.length;
    }

    @Override
    public Object getItem(int position) {
        // No null or bounds check; this relies on the list only asking for positions below
        // getCount.
        return routeInfoResults[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids do not follow a record when updateData reorders or
        // replaces the array.
        return position;
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {
        ImageView iconIv, iconMoneyIv, iconClockIv;
        TextView companyTv, routeTv;
        ImageButton speechBtn;
        ImageView historyIv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.e_pt_routelist_item, null);

            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(R.id.e_pt_routelist_item_icon_img);
            holder.iconMoneyIv = (ImageView) convertView.findViewById(R.id.e_pt_routelist_item_icon_money_iv);
            holder.iconClockIv = (ImageView) convertView.findViewById(R.id.e_pt_routelist_item_icon_clock_iv);
            holder.companyTv = (TextView) convertView.findViewById(R.id.e_pt_routelist_item_company_tv);
            holder.speechBtn = (ImageButton) convertView.findViewById(R.id.e_pt_routelist_item_speech_btn);
            holder.routeTv = (TextView) convertView.findViewById(R.id.e_pt_routelist_item_route_tv);
            holder.historyIv = (ImageView) convertView.findViewById(R.id.e_pt_routelist_item_history_iv);
            holder.historyIv.setImageDrawable(context.drawable_history);
            // getDimension returns pixels, which are truncated to int before dividing by
            // Main.fontSizeAdjust, and the result is applied as sp; because this runs only at
            // inflation, a later change to fontSizeAdjust reaches only newly inflated rows.
            holder.companyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal)
                    / Main.fontSizeAdjust);
            holder.routeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal)
                    / Main.fontSizeAdjust);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // setImportantForAccessibility exists only from API level 16, so older devices skip this
        // call.
        if (Build.VERSION.SDK_INT >= 16 /*
                                         * android.os.Build.VERSION_CODES.JELLY_BEAN
                                         */) {
            holder.iconIv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        if (showSpeechBtn) {
            Common.setBtnSelector(this.context, holder.speechBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"),
                    (int) (2 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected),
                    Common.getThemeColor(Main.currentTheme)[3], (int) (2 * Common.screenAdjust));
            holder.speechBtn.setImageDrawable(context.drawable_speech);
        } else {
            holder.speechBtn.setVisibility(View.GONE);
        }

        // Both branches set visibility explicitly because a recycled row would otherwise keep the
        // previous record's state; getRecordType must not return null, since equals is called on
        // it.
        if (showHistory) {
            holder.historyIv.setVisibility(View.VISIBLE);
            if (routeInfoResults[position].getRecordType().equals("bookmark")) {
                holder.historyIv.setImageDrawable(context.drawable_history);
            } else {
                holder.historyIv.setImageDrawable(context.drawable_history);
            }
        } else {
            holder.historyIv.setVisibility(View.GONE);
        }

        holder.companyTv.setText(Common.getRouteName(this.context, routeInfoResults[position].getROUTE_TYPE(), routeInfoResults[position].getROUTE_NAME(),
                routeInfoResults[position].getCompanyCode(), routeInfoResults[position].getCOMPANYNAME(), 2, routeInfoResults[position].getDistrict()));
        Common.setRouteBgDrawable_e(this.context, routeInfoResults[position].getROUTE_TYPE(), holder.iconIv, 0, routeInfoResults[position].getROUTE_NAME());
        // The money and clock icons are likewise set both ways on each bind so that reused rows
        // show the current record's state.
        if (routeInfoResults[position].isShowDollor()) {
            holder.iconMoneyIv.setVisibility(View.VISIBLE);
        } else {
            holder.iconMoneyIv.setVisibility(View.GONE);
        }
        if (routeInfoResults[position].isShowClock()) {
            holder.iconClockIv.setVisibility(View.VISIBLE);
        } else {
            holder.iconClockIv.setVisibility(View.GONE);
        }
        // Shows three lines: the start stop, the localized "to" word, and the end stop.
        holder.routeTv.setText(routeInfoResults[position].getSTART_LOC() + "\n" + context.getString(R.string.general_route_to) + "\n"
                + routeInfoResults[position].getEND_LOC());
        // Each bind sets a new listener that replaces the reused row's old one; it reads
        // routeInfoResults when clicked, so if updateData swaps the array first, the text comes
        // from the new array at this index.
        holder.speechBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speak route name, start point and end point
                context.playTts(context,
                        Common.addSpaceToHundred(Common.getRouteName(context, routeInfoResults[position].getROUTE_TYPE(), routeInfoResults[position].getROUTE_NAME(),
                                routeInfoResults[position].getCompanyCode(), routeInfoResults[position].getCOMPANYNAME(), 2, routeInfoResults[position].getDistrict()))
                                + " , "
                                + context.getString(R.string.general_from) + " , "
                                + routeInfoResults[position].getSTART_LOC() + " , "
                                + context.getString(R.string.general_route_to) + " , "
                                + routeInfoResults[position].getEND_LOC());
            }
        });
        return convertView;
    }

    /**
     * Only replaces the reference and does not refresh the list, so callers must notify the
     * adapter for visible rows to change.
     */
    public void updateData(RouteInfo[] routeInfoResults) {
        this.routeInfoResults = routeInfoResults;
    }
}
