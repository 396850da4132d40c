/*
 * A list adapter that draws one row per saved point-to-point bookmark route: the date, name, fee,
 * travel time and up to three legs of the trip. Rows come from the BookmarkRoute array set by
 * updateDate, and getCount treats a null array as an empty list. getView inflates a row once,
 * caches its child views in a ViewHolder, then binds the current bookmark and installs click
 * handlers for CCTV, speech and edit. The edit handler opens a rename dialog that can lead to a
 * delete confirmation; both write through Main.db and then ask context.bookmarkListView to
 * refresh. The constructor casts its Context to MainActivity, and every row reads that activity's
 * drawables, list view and speech player.
 */
package com.galbefen.listadapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.galbefen.AutoResizeTextView;
import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.BookmarkRoute;
import com.galbefen.elderly.MainActivity;

public class E_BookmarkP2PListAdapter extends BaseAdapter{
    private static final String TAG = E_BookmarkP2PListAdapter.class.getSimpleName(); 
    /**
     * Held as MainActivity, not Context, because rows use its drawables, its bookmarkListView and
     * playTts.
     */
    MainActivity context;
    private LayoutInflater mInflater;
    /**
     * Stays null until updateDate is called. getCount guards against null, but getItem and getView
     * index it directly, so they rely on the list asking only for positions below getCount.
     */
    BookmarkRoute[] result;

    /**
     * Any Context other than a MainActivity fails here with a ClassCastException, because of the
     * cast below.
     */
    public E_BookmarkP2PListAdapter(Context context) {
        this.context = (MainActivity) context;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * A null array counts as zero rows, so the list can be attached before any data arrives.
     */
    public int getCount() {
        return result == null ? 0 : result.length;
    }

    public Object getItem(int position) {
        return result[position];
    }

    /**
     * The row position serves as the id, not the bookmark's own id, so ids move whenever the array
     * is replaced with a different order or length.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Works in two phases. A new view gets its one-time setup (view lookups, text sizes,
     * drawables, selectors, edit button visibility), while every call, new or recycled, rebinds
     * the per-bookmark data and listeners for this position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Layout inflation and findViewById run only when there is no recycled view to reuse.
            convertView = mInflater.inflate(R.layout.e_bookmark_p2p_item,
                    null);
            holder = new ViewHolder();
            holder.dateTv = (TextView) convertView.findViewById(R.id.e_bookmark_p2p_item_date_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.e_bookmark_p2p_item_name_tv);

            holder.cctvBtn = (ImageButton) convertView.findViewById(R.id.e_bookmark_p2p_item_cctv_btn);
            holder.speechBtn = (ImageButton) convertView.findViewById(R.id.e_bookmark_p2p_item_speech_btn);
            holder.editBtn = (ImageButton) convertView.findViewById(R.id.e_bookmark_p2p_item_edit_btn);
            holder.feeTv = (TextView) convertView.findViewById(R.id.e_bookmark_p2p_item_fee_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.e_bookmark_p2p_item_time_tv);

            // The cast applies to getDimension's pixel value before the division, and the quotient
            // is then applied as SP. For example, a 36px dimension with a fontSizeAdjust of 2
            // gives 18sp.
            holder.dateTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_small) / Main.fontSizeAdjust);
            holder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
            // Index 0 of the theme colour array supplies the name colour; the selectors below use
            // index 3 for their second colour.
            holder.nameTv.setTextColor(Common.getThemeColor(Main.currentTheme)[0]);
            holder.feeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
            holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);

            holder.cctvBtn.setImageDrawable(context.drawable_cctv);
            holder.editBtn.setImageDrawable(context.drawable_edit);
            holder.speechBtn.setImageDrawable(context.drawable_speech);
            
            // Checked only when a row is first inflated, so a recycled view keeps whatever edit
            // button visibility it had when it was created. Only a host whose fromView is
            // "BookmarkMainView" gets a usable edit button.
            if (context.bookmarkListView.fromView.equals("BookmarkMainView")) {
                Common.setBtnSelector(context, holder.editBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int) (2 * Common.screenAdjust));
            } else {
                holder.editBtn.setVisibility(View.GONE);
            }
            // The speech and CCTV buttons get the same two-colour selector as the edit button; the
            // speech selector is applied again on each bind further down.
            Common.setBtnSelector(context, holder.speechBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int) (2 * Common.screenAdjust));
            Common.setBtnSelector(context, holder.cctvBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int) (2 * Common.screenAdjust));
            
            // Each of the three legs has an icon, a money marker, a clock marker and a label, and
            // legs 2 and 3 also have a leading arrow.
            holder.route1iv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_1_icon);
            holder.route1Moneyiv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_1_icon_money);
            holder.route1Clockiv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_1_icon_clock);
            holder.route1tv = (AutoResizeTextView) convertView.findViewById(R.id.e_bookmark_p2p_item_1_tv);
            holder.route2iv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_2_icon);
            holder.route2Moneyiv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_2_icon_money);
            holder.route2Clockiv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_2_icon_clock);
            holder.route2tv = (AutoResizeTextView) convertView.findViewById(R.id.e_bookmark_p2p_item_2_tv);
            holder.route2arrowIv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_2_arrow);
            holder.route3iv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_3_icon);
            holder.route3Moneyiv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_3_icon_money);
            holder.route3Clockiv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_3_icon_clock);
            holder.route3tv = (AutoResizeTextView) convertView.findViewById(R.id.e_bookmark_p2p_item_3_tv);
            holder.route3arrowIv = (ImageView) convertView.findViewById(R.id.e_bookmark_p2p_item_3_arrow);
            
            holder.route1tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
            holder.route2tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
            holder.route3tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
            // Storing the holder on the view lets the recycle branch below get the cached children
            // back without new lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Visibility is set both ways on every bind, because a recycled row may have hidden the
        // button for an earlier bookmark.
        if (!result[position].isHasCctv()) {
            holder.cctvBtn.setVisibility(View.GONE);
        } else {
            holder.cctvBtn.setVisibility(View.VISIBLE);
        }
        
        // Listeners are replaced on every bind so they capture this call's final position;
        // otherwise a recycled row would act on the bookmark it showed before. The cached CCTV
        // image is deleted before showP2PRouteFromDB opens this position with true.
        holder.cctvBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.deleteCctvImg();
                context.bookmarkListView.showP2PRouteFromDB(position, true);
            }
        });
        
        // Builds a rename dialog from the shared e_custom_dialog layout, with a text field, three
        // buttons and a close icon.
        holder.editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                /*** DEFAULT Dialog ***/
                final Dialog dialog = new Dialog(context);
                // Android requires window features to be requested before setContentView, so this
                // call has to come first.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
                
                // inflate custom view
                LinearLayout dialogLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_custom_dialog, null);
                dialog.setContentView(dialogLayout);
                dialog.setCanceledOnTouchOutside(false);
                
                // The dialog is 90 percent of Main.screenWidth wide, for example 972 pixels on a
                // 1080 pixel screen, and its height wraps its content.
                int width = (int)(Main.screenWidth * (90/100f));
                dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
                
                /*** DEFAULT Background ***/
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                
                /*** DEFAULT Dialog popUp change theme color ***/
                Common.changeBtnBackground(dialogLayout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int) (2 * Common.screenAdjust));
                
                /*** DEFAULT Close button ***/
                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.e_custom_dialog_close_btn);
                // The close icon cancels the dialog without saving the edited name.
                closeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                closeBtn.setImageDrawable(context.drawable_delete_white);
                
                TextView titleTv = (TextView) dialog.findViewById(R.id.e_custom_dialog_title_tv);
                titleTv.setText(context.getString(R.string.bookmark_edit));
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
                titleTv.setTextColor(Color.WHITE);
                
                // The field is prefilled with the current name, so confirming without edits writes
                // the same name back.
                final EditText et = (EditText) dialog.findViewById(R.id.e_custom_dialog_et);
                et.setVisibility(View.VISIBLE);
                et.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
                et.setText(result[position].getName());
                et.setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Accepts the IME search and done actions and a hardware Enter press. The
                        // event is null for plain IME actions, which is why it is tested before
                        // use, and only the key-down is handled so that one press does not save
                        // twice.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH 
                                || actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                            // The same save sequence as the confirm button: save the trimmed name,
                            // hide the keyboard, refresh the list, close. A name that trims to an
                            // empty string is passed on unchanged, because nothing here checks it.
                            editBookmarkName(result[position].getId(), et.getText().toString().trim());
                            Common.hideSIP(context, et);
                            context.bookmarkListView.updateListView();
                            dialog.dismiss();
                            return true;
                        }
                        // Returning false leaves other editor actions to the default handling.
                        return false;
                    }
                });
                
                // The layout is reused by the delete dialog below, which shows only two buttons,
                // so each dialog makes visible just the buttons and spacers it needs.
                Button confirmBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_1);
                Button deleteBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_2);
                Button cancelBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_3);
                confirmBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                
                LinearLayout space1 = (LinearLayout) dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
                LinearLayout space2 = (LinearLayout) dialog.findViewById(R.id.e_custom_dialog_btn_2_space);
                space1.setVisibility(View.VISIBLE);
                space2.setVisibility(View.VISIBLE);
                
                // Confirm button
                confirmBtn.setText(context.getString(R.string.general_confirm));
                confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
                Common.changeBtnBackground(confirmBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int) (2 * Common.screenAdjust));
                confirmBtn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        // The trimmed text is read when the button is clicked, not when the dialog
                        // opens, so it reflects the user's latest edits.
                        editBookmarkName(result[position].getId(), et.getText().toString().trim());
                        Common.hideSIP(context, et);
                        context.bookmarkListView.updateListView();
                        dialog.dismiss(); 
                    }
                });
                
                deleteBtn.setText(context.getString(R.string.general_delete));
                deleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
                Common.changeBtnBackground(deleteBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int) (2 * Common.screenAdjust));
                // Closes the rename dialog first, then opens a confirmation built from the same
                // layout. The new local dialog shadows the outer one inside this listener, so the
                // close and cancel handlers below act on the confirmation only.
                deleteBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /*** DEFAULT Dialog ***/
                        dialog.dismiss();
                        
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
                        
                        // inflate custom view
                        LinearLayout dialogLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_custom_dialog, null);
                        dialog.setContentView(dialogLayout);
                        dialog.setCanceledOnTouchOutside(false);
                        
                        int width = (int)(Main.screenWidth * (90/100f));
                        dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
                        
                        /*** DEFAULT Background ***/
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        
                        /*** DEFAULT Dialog popUp change theme color ***/
                        Common.changeBtnBackground(dialogLayout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int) (2 * Common.screenAdjust));
                        
                        /*** DEFAULT Close button ***/
                        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.e_custom_dialog_close_btn);
                        closeBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        closeBtn.setImageDrawable(context.drawable_delete_white);
                        
                        TextView titleTv = (TextView) dialog.findViewById(R.id.e_custom_dialog_title_tv);
                        // Uses the same layout as the rename dialog, but with a confirmation title
                        // and without making the text field visible.
                        titleTv.setText(context.getString(R.string.bookmark_delete_sure));
                        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
                        titleTv.setTextColor(Color.WHITE);
                        
                        Button confirmBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_1);
                        // Here btn_2 is the cancel button. btn_3 and the second spacer are not
                        // touched and stay as the layout defines them.
                        Button cancelBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_2);
                        confirmBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);
                        
                        LinearLayout space1 = (LinearLayout) dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
                        space1.setVisibility(View.VISIBLE);
                        
                        // Confirm button
                        confirmBtn.setText(context.getString(R.string.general_confirm));
                        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
                        Common.changeBtnBackground(confirmBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int) (2 * Common.screenAdjust));
                        confirmBtn.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                // Deletes the bookmark for the position captured when this row was
                                // bound, then refreshes the list before closing the dialog.
                                Main.db.deleteBookmarkRoute(Main.etDatabase, true, result[position].getId()+"");
                                context.bookmarkListView.updateListView();
                                dialog.dismiss(); 
                            }
                        });
                        
                        // Cancel button
                        cancelBtn.setText(context.getString(R.string.general_cancel));
                        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
                        Common.changeBtnBackground(cancelBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int) (2 * Common.screenAdjust));
                        // Cancelling only closes the confirmation. The rename dialog has already
                        // been dismissed, so nothing is left open afterwards.
                        cancelBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                });
                
                // Cancel button
                cancelBtn.setText(context.getString(R.string.general_cancel));
                cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
                Common.changeBtnBackground(cancelBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int) (2 * Common.screenAdjust));
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                
                
                dialog.show();
            }
        });
        
        // Decided on every bind from Main.speechOn, so a change to that flag shows up as rows are
        // rebound. Only a value of 1 shows the button.
        if (Main.speechOn == 1) {
            Common.setBtnSelector(context, holder.speechBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int) (2 * Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int) (2 * Common.screenAdjust));
            holder.speechBtn.setVisibility(View.VISIBLE);
        } else {
            holder.speechBtn.setVisibility(View.GONE);
        }
        
        // The fee gets a "$" prefix and the time is followed by the localized minutes string.
        holder.dateTv.setText(result[position].getCreateDate());
        holder.nameTv.setText(result[position].getName());
        holder.feeTv.setText("$"+result[position].getFee());
        holder.timeTv.setText(result[position].getTime() + " " + context.getString(R.string.general_mins));
        
        result[position].getRouteSearchResults().getRouteSearchResultItems()[0].getROUTE_TYPE();
        // The first leg is always drawn from item 0, so every bookmark is expected to hold at
        // least one route item.
        Common.setRouteBgDrawable_e(context, result[position].getRouteSearchResults().getRouteSearchResultItems()[0].getROUTE_TYPE(), holder.route1iv, 0, result[position].getRouteSearchResults().getRouteSearchResultItems()[0].getROUTE_NM());
        holder.route1tv.setText(Common.getRouteName(context, result[position].getRouteSearchResults().getRouteSearchResultItems()[0].getROUTE_TYPE(), result[position].getRouteSearchResults().getRouteSearchResultItems()[0].getROUTE_NM(), result[position].getRouteSearchResults().getRouteSearchResultItems()[0].getCOMPANY_CODE(), result[position].getRouteSearchResults().getRouteSearchResultItems()[0].getCOMPANY_CODE(), 0, result[position].getRouteSearchResults().getRouteSearchResultItems()[0].district));
        // Only legs whose ROUTE_TYPE is "5" may wrap onto several lines; all others are forced to
        // a single line. Since views are recycled, the setting is made both ways.
        if (result[position].getRouteSearchResults().getRouteSearchResultItems()[0].getROUTE_TYPE().equals("5")) {
            holder.route1tv.setSingleLine(false);
        } else {
            holder.route1tv.setSingleLine(true);
        }
        // The money and clock markers follow the leg's own isShowMoney and isShowClock flags on
        // every bind.
        if (result[position].getRouteSearchResults().getRouteSearchResultItems()[0].isShowMoney()) {
            holder.route1Moneyiv.setVisibility(View.VISIBLE);
        } else {
            holder.route1Moneyiv.setVisibility(View.GONE);
        }
        
        if (result[position].getRouteSearchResults().getRouteSearchResultItems()[0].isShowClock()) {
            holder.route1Clockiv.setVisibility(View.VISIBLE);
        } else {
            holder.route1Clockiv.setVisibility(View.GONE);
        }
        
        // Leg 2 is drawn only when getLegCount is above 1, and it reads item 1. Otherwise its
        // icon, label and arrow become INVISIBLE, which keeps their space so the row keeps its
        // shape, while the money and clock markers become GONE.
        if (result[position].getRouteSearchResults().getLegCount() > 1) {
            holder.route2iv.setVisibility(View.VISIBLE);
            holder.route2tv.setVisibility(View.VISIBLE);
            holder.route2arrowIv.setVisibility(View.VISIBLE);
            Common.setRouteBgDrawable_e(context, result[position].getRouteSearchResults().getRouteSearchResultItems()[1].getROUTE_TYPE(), holder.route2iv, 0, result[position].getRouteSearchResults().getRouteSearchResultItems()[1].getROUTE_NM());
            holder.route2tv.setText(Common.getRouteName(context, result[position].getRouteSearchResults().getRouteSearchResultItems()[1].getROUTE_TYPE(), result[position].getRouteSearchResults().getRouteSearchResultItems()[1].getROUTE_NM(), result[position].getRouteSearchResults().getRouteSearchResultItems()[1].getCOMPANY_CODE(), result[position].getRouteSearchResults().getRouteSearchResultItems()[1].getCOMPANY_CODE(), 0, result[position].getRouteSearchResults().getRouteSearchResultItems()[1].district));
            if (result[position].getRouteSearchResults().getRouteSearchResultItems()[1].getROUTE_TYPE().equals("5")) {
                holder.route2tv.setSingleLine(false);
            } else {
                holder.route2tv.setSingleLine(true);
            }
            
            if (result[position].getRouteSearchResults().getRouteSearchResultItems()[1].isShowMoney()) {
                holder.route2Moneyiv.setVisibility(View.VISIBLE);
            } else {
                holder.route2Moneyiv.setVisibility(View.GONE);
            }
            
            if (result[position].getRouteSearchResults().getRouteSearchResultItems()[1].isShowClock()) {
                holder.route2Clockiv.setVisibility(View.VISIBLE);
            } else {
                holder.route2Clockiv.setVisibility(View.GONE);
            }
        } else {
            holder.route2iv.setVisibility(View.INVISIBLE);
            holder.route2tv.setVisibility(View.INVISIBLE);
            holder.route2arrowIv.setVisibility(View.INVISIBLE);
            holder.route2Moneyiv.setVisibility(View.GONE);
            holder.route2Clockiv.setVisibility(View.GONE);
        }
        
        // Leg 3 follows the same rule with a count above 2 and item 2. For example, a count of 2
        // shows legs 1 and 2 and blanks leg 3, while a count of 1 blanks both.
        if (result[position].getRouteSearchResults().getLegCount() > 2) {
            holder.route3iv.setVisibility(View.VISIBLE);
            holder.route3tv.setVisibility(View.VISIBLE);
            holder.route3arrowIv.setVisibility(View.VISIBLE);
            Common.setRouteBgDrawable_e(context, result[position].getRouteSearchResults().getRouteSearchResultItems()[2].getROUTE_TYPE(), holder.route3iv, 0, result[position].getRouteSearchResults().getRouteSearchResultItems()[2].getROUTE_NM());
            holder.route3tv.setText(Common.getRouteName(context, result[position].getRouteSearchResults().getRouteSearchResultItems()[2].getROUTE_TYPE(), result[position].getRouteSearchResults().getRouteSearchResultItems()[2].getROUTE_NM(), result[position].getRouteSearchResults().getRouteSearchResultItems()[2].getCOMPANY_CODE(), result[position].getRouteSearchResults().getRouteSearchResultItems()[2].getCOMPANY_CODE(), 0, result[position].getRouteSearchResults().getRouteSearchResultItems()[2].district));
            if (result[position].getRouteSearchResults().getRouteSearchResultItems()[2].getROUTE_TYPE().equals("5")) {
                holder.route3tv.setSingleLine(false);
            } else {
                holder.route3tv.setSingleLine(true);
            }
            if (result[position].getRouteSearchResults().getRouteSearchResultItems()[2].isShowMoney()) {
                holder.route3Moneyiv.setVisibility(View.VISIBLE);
            } else {
                holder.route3Moneyiv.setVisibility(View.GONE);
            }
            
            if (result[position].getRouteSearchResults().getRouteSearchResultItems()[2].isShowClock()) {
                holder.route3Clockiv.setVisibility(View.VISIBLE);
            } else {
                holder.route3Clockiv.setVisibility(View.GONE);
            }
        } else {
            holder.route3iv.setVisibility(View.INVISIBLE);
            holder.route3tv.setVisibility(View.INVISIBLE);
            holder.route3arrowIv.setVisibility(View.INVISIBLE);
            holder.route3Moneyiv.setVisibility(View.GONE);
            holder.route3Clockiv.setVisibility(View.GONE);
        }

        // The spoken text is the name with each "/" replaced by the localized "or" word, then " ,
        // ", then the route's elderly speech text. For example, "A/B" is spoken as "A or B"
        // followed by the route description.
        holder.speechBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.playTts(context, result[position].getName().replaceAll("/", " " + context.getString(R.string.general_or) + " ") + " , " + result[position].getRouteSearchResults().getElderlySpeech());
            }
        });
        
        return convertView;
    }
    
    /**
     * Only replaces the array reference that getCount, getItem and getView read from.
     */
    public void updateDate(BookmarkRoute[] result) {
        this.result = result;
    }
    
    /**
     * Writes the new name through Main.db against Main.etDatabase, then shows the "bookmark
     * updated" toast. No result is checked here, so the toast appears after every call.
     */
    public void editBookmarkName(String id, String changedName) {
        // rename bookmark in db
        Main.db.editBookmarkRoute(Main.etDatabase, true, id, changedName);
        Common.showToast(context, context.getString(R.string.mymapview_bookmark_updated), Toast.LENGTH_SHORT);
    }
    
    /**
     * Caches each row's child views so a rebind can skip findViewById. There is one icon, money
     * marker, clock marker and label per leg, plus an arrow for legs 2 and 3.
     */
    static class ViewHolder {
        TextView dateTv;
        TextView nameTv;
        ImageButton cctvBtn;
        ImageButton speechBtn;
        ImageButton editBtn;
        ImageView route1iv;
        ImageView route1Moneyiv;
        ImageView route1Clockiv;
        AutoResizeTextView route1tv;
        ImageView route2iv;
        ImageView route2Moneyiv;
        ImageView route2Clockiv;
        AutoResizeTextView route2tv;
        ImageView route2arrowIv;
        ImageView route3iv;
        ImageView route3Moneyiv;
        ImageView route3Clockiv;
        AutoResizeTextView route3tv;
        ImageView route3arrowIv;
        TextView feeTv;
        TextView timeTv;
    }
}
