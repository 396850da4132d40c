/*
 * Shows the user's bookmarks as list rows, each with its creation date, its changed name, an edit
 * button and a speech button. Rows are recycled through a ViewHolder stored as the view's tag.
 * Rows are re-bound to the current position on every getView call. The edit button opens a dialog
 * with a text field and confirm, delete and cancel buttons. Confirming writes the trimmed name
 * through Main.db.editBookmark, and delete opens a second confirmation dialog that calls
 * deleteBookmark. Both paths then ask context.bookmarkListView to updateListView. The array shown
 * is replaced only through updateDate, and the adapter reads drawables, bookmarkListView and
 * playTts from its MainActivity.
 */
package com.galbefen.listadapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.dao.Bookmark;
import com.galbefen.elderly.MainActivity;

public class E_BookmarkLocListAdapter extends BaseAdapter{
	@SuppressWarnings("unused")
	private static final String TAG = E_BookmarkLocListAdapter.class.getSimpleName();

    private LayoutInflater mInflater; 
	/**
	 * Null until updateDate is first called; getCount then reports 0 rows, so getView never
	 * indexes into it while it is null.
	 */
	Bookmark result[];
	/**
	 * Holds the constructor's Context cast to MainActivity, so passing any other Context throws
	 * ClassCastException in the constructor.
	 */
	MainActivity context;
    
    /**
     * Caches the child views of one inflated row so that a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
    	ImageView iconIv;
        TextView dateTv;
        TextView nameTv;  
        ImageButton editBtn;
        ImageButton speechBtn;  		
    }

    public E_BookmarkLocListAdapter(Context c) {
    	this.context = (MainActivity)c;
        mInflater = LayoutInflater.from(c);
    }
    
    public int getCount() {
        return (result == null)?0:result.length;
    }

    public Object getItem(int position) {
        // Does no bounds or null check, so it depends on callers staying below getCount, as the
        // list view does.
        return this.result[position];
    }

    public long getItemId(int position) {
        // The id is only the position, so ids do not follow a bookmark once updateDate reorders or
        // shrinks the array.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {	
    	final ViewHolder holder;
    	if (convertView == null) {
            convertView = mInflater.inflate(R.layout.e_bookmark_loc_item, null);

			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.e_bookmark_loc_item_icon_iv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.e_bookmark_loc_item_date_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.e_bookmark_loc_item_name_tv);  
            holder.speechBtn = (ImageButton) convertView.findViewById(R.id.e_bookmark_loc_item_speech_btn);
            holder.editBtn = (ImageButton) convertView.findViewById(R.id.e_bookmark_loc_item_edit_btn);  

			// The dimension is resolved to pixels, truncated to int, divided by
			// Main.fontSizeAdjust and then applied as sp; for example, 36.6 px becomes 36, and
			// with an adjust of 2 that gives 18 sp.
			holder.dateTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
			holder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
			

			holder.iconIv.setImageDrawable(context.drawable_bookmark);
			holder.editBtn.setImageDrawable(context.drawable_edit);
			holder.speechBtn.setImageDrawable(context.drawable_speech);
	    	// This is decided once per inflated row, so a recycled row keeps the edit-button
	    	// visibility chosen when it was first built.
	    	if(context.bookmarkListView.fromView.equals("BookmarkMainView")) {
		        // Applies the pressed and normal look: two fill colours, a stroke of
		        // 2*screenAdjust, the selected-item colour and theme colour index 3.
		        Common.setBtnSelector(context, holder.editBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int)(2*Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int)(2*Common.screenAdjust));
	    	}
	    	else {
				//not to show edit button
				holder.editBtn.setVisibility(View.GONE);
	    
	    	}
	        Common.setBtnSelector(context, holder.speechBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int)(2*Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int)(2*Common.screenAdjust));

			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }	
    	// Attached on every bind, not only at inflation, so a recycled row's handler captures its
    	// current position rather than the one it was built with.
    	holder.editBtn.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				
				
				 // Declared final so that the close, editor and button listeners below can each
				 // dismiss this same dialog.
				 final Dialog dialog = new Dialog(context); 

		      	//custom layout with title, EditText and three buttons
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				// The edit and delete-confirmation dialogs both use the e_custom_dialog layout;
				// each one turns on only the buttons, spacers and field it needs.
				LinearLayout layout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.e_custom_dialog, null);
		        // Set the content view to the custom layout
		        dialog.setContentView(layout);
		        // Touching outside does not close the dialog; only the close, cancel or confirm
		        // buttons or the keyboard action do.
		        dialog.setCanceledOnTouchOutside(false);
		        // Sets the width to 90% of Main.screenWidth, for example 972 px on a 1080 px
		        // screen, with the height wrapping the content.
		        dialog.getWindow().setLayout((int) (Main.screenWidth*0.9f), LayoutParams.WRAP_CONTENT);
		        // A transparent window background lets the layout's own background, coloured with
		        // theme index 0 on the next line, show as the dialog's shape.
		        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		        Common.changeBtnBackground(layout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int)(2*Common.screenAdjust));
		        
		        ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.e_custom_dialog_close_btn);
		        closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
		        	
		        }); 
		        closeBtn.setImageDrawable(context.drawable_delete_white);
		        
		        
		        TextView titleTv = (TextView)dialog.findViewById(R.id.e_custom_dialog_title_tv);
		        titleTv.setText(context.getString(R.string.bookmark_edit));
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
		        titleTv.setTextColor(Color.WHITE);

		        Button confirmBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_1);
		        Button deleteBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_2);
		        Button cancelBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_3);
		        
		        confirmBtn.setVisibility(View.VISIBLE);
		        deleteBtn.setVisibility(View.VISIBLE);
		        cancelBtn.setVisibility(View.VISIBLE);
		        LinearLayout btn1Space = (LinearLayout)dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
		        LinearLayout btn2Space = (LinearLayout)dialog.findViewById(R.id.e_custom_dialog_btn_2_space);
		        btn1Space.setVisibility(View.VISIBLE);
		        btn2Space.setVisibility(View.VISIBLE);
		        
			    final EditText et = (EditText) dialog.findViewById(R.id.e_custom_dialog_et);
			    et.setVisibility(View.VISIBLE);
			    et.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
	    		// Starts the field with the current changed name so that the user edits it instead
	    		// of retyping it.
	    		et.setText(result[position].getChangedName());
	    		
	    		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
		           @Override        
		           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {            
		             // The event is null for plain IME actions, so it is checked before
		             // getKeyCode; matching only ACTION_DOWN keeps a hardware Enter from saving
		             // twice.
		             if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || 
		            		 (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {	 
			             // The id is sent as a string and the name is trimmed, so " Home " is
			             // stored as "Home" and an all-space entry is stored as an empty string.
			             Main.db.editBookmark(Main.etDatabase, true, result[position].getId()+"", et.getText().toString().trim());
				  		 context.bookmarkListView.updateListView();
		  				 Common.showToast(context, context.getString(R.string.mymapview_bookmark_updated), Toast.LENGTH_SHORT);
				 		 // Hides the keyboard using the field's window token while the dialog is
				 		 // still showing, before it is dismissed.
				 		 InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
           			 	 keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);
				  		 dialog.dismiss();
		              // Returning true consumes the action; any other action returns false and
		              // gets the default handling.
		              return true;        
		             }        
		             return false;    
		           } 
	    		}); 

		        confirmBtn.setText(context.getString(R.string.general_confirm));
		        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
		        Common.changeBtnBackground(confirmBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
		        confirmBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
			             // Saves the same way as the keyboard action but leaves keyboard hiding to
			             // the dialog's dismissal.
			             Main.db.editBookmark(Main.etDatabase, true, result[position].getId()+"", et.getText().toString().trim());
				  		 context.bookmarkListView.updateListView();
		  				 Common.showToast(context, context.getString(R.string.mymapview_bookmark_updated), Toast.LENGTH_SHORT);

						 dialog.dismiss();
					}
		        }); 
		        
		        deleteBtn.setText(context.getString(R.string.general_delete));
		        deleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
		        Common.changeBtnBackground(deleteBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
		        deleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes the edit dialog first, so the confirmation below replaces it; the
						// new local dialog shadows the outer one inside this listener.
						dialog.dismiss();
								
						 final Dialog dialog = new Dialog(context); 

				      	//custom layout with title and two buttons
				        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						LinearLayout layout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.e_custom_dialog, null);
				        // Set the content view to the custom layout
				        dialog.setContentView(layout);
				        dialog.setCanceledOnTouchOutside(false);
				        dialog.getWindow().setLayout((int) (Main.screenWidth*0.9f), LayoutParams.WRAP_CONTENT);
				        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				        Common.changeBtnBackground(layout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int)(2*Common.screenAdjust));
				        
				        ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.e_custom_dialog_close_btn);
				        closeBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
				        	
				        }); 
				        closeBtn.setImageDrawable(context.drawable_delete_white);
				        
				        TextView titleTv = (TextView)dialog.findViewById(R.id.e_custom_dialog_title_tv);
				        titleTv.setText(context.getString(R.string.bookmark_delete_sure));
				        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_large)/Main.fontSizeAdjust);
				        titleTv.setTextColor(Color.WHITE);
				        
				        Button confirmBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_1);
				        // With two buttons here, btn_2 acts as cancel and btn_3 is left as the
				        // layout sets it; only the first spacer is made visible.
				        Button cancelBtn = (Button)dialog.findViewById(R.id.e_custom_dialog_btn_2);
				        
				        confirmBtn.setVisibility(View.VISIBLE);
				        cancelBtn.setVisibility(View.VISIBLE);
				        LinearLayout btn1Space = (LinearLayout)dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
				        btn1Space.setVisibility(View.VISIBLE);

				        confirmBtn.setText(context.getString(R.string.general_confirm));
				        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
				        Common.changeBtnBackground(confirmBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));

				        confirmBtn.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
							    // Deletes by the id of the bookmark at the captured position, then
							    // refreshes the list before closing.
							    Main.db.deleteBookmark(Main.etDatabase, true, result[position].getId()+"");
					  		    context.bookmarkListView.updateListView();
								dialog.dismiss();
							}
				        }); 
				        
				        cancelBtn.setText(context.getString(R.string.general_cancel));
				        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
				        Common.changeBtnBackground(cancelBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
				        cancelBtn.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
				        }); 
						
						dialog.show();

					}
		        });
		        
		        cancelBtn.setText(context.getString(R.string.general_cancel));
		        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)context.getResources().getDimension(R.dimen.elderly_font_size_normal)/Main.fontSizeAdjust);
		        Common.changeBtnBackground(cancelBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE, (int)(2*Common.screenAdjust));
		        cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
		        });
		        
				dialog.show();   

			}
    		
    	});

    	// Read on every bind, unlike the edit-button choice, so a change to Main.speechOn shows up
    	// when rows are redrawn; the selector is reapplied each time.
    	if(Main.speechOn==1) {
            Common.setBtnSelector(context, holder.speechBtn, Color.parseColor("#ffffff"), Color.parseColor("#D8D8D8"), (int)(2*Common.screenAdjust), context.getResources().getColor(R.color.e_listitem_selected), Common.getThemeColor(Main.currentTheme)[3], (int)(2*Common.screenAdjust));
            holder.speechBtn.setVisibility(View.VISIBLE);
    	}
    	else {
			//not to show speech button
			holder.speechBtn.setVisibility(View.GONE);
    	}
    	
    	
        holder.dateTv.setText(result[position].getCreateDate());
        holder.nameTv.setText(result[position].getChangedName());     
		
		holder.speechBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speaks the bookmark's changed name, the same text shown in nameTv.
				context.playTts(context, result[position].getChangedName());
			}
		});
		
		return convertView;
    }
    
    /**
     * Only swaps the array reference and does not notify the list, so the caller must trigger a
     * redraw for the new bookmarks to appear.
     */
    public void updateDate(Bookmark results[]) {  	
    	this.result = results;
    }
}
