/*
 * Turns an array of saved individual-route bookmarks into list rows for a MainActivity, whose
 * bookmarkListView field drives the list. The owner hands the array in through updateDate, and
 * getView then builds or reuses each row. getView sizes the text by Main.fontSizeAdjust, shows or
 * hides the cctv, speech, edit and icon views for each bookmark, and wires the click handlers. The
 * edit button opens a dialog that renames or deletes the bookmark through Main.db, and each of
 * those paths then calls bookmarkListView.updateListView. The speech button reads the row aloud
 * through context.playTts.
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
import com.galbefen.dao.BookmarkIndividualRoute;
import com.galbefen.elderly.MainActivity;

public class E_BookmarkIndividualListAdapter extends BaseAdapter
{
	/**
	 * Kept as MainActivity rather than Context because the adapter reads its drawables,
	 * bookmarkListView and playTts directly.
	 */
	MainActivity context;
	private static final String TAG = E_BookmarkIndividualListAdapter.class
			.getSimpleName();

	/**
	 * Stays null until updateDate is called, and getCount reports 0 in that state, so the list
	 * asks for no rows before data arrives.
	 */
	BookmarkIndividualRoute[] result;
	private LayoutInflater mInflater;

	public E_BookmarkIndividualListAdapter(Context context)
	{

		// The cast throws ClassCastException when the adapter is built with any Context that is
		// not a MainActivity.
		this.context = (MainActivity) context;
		mInflater = LayoutInflater.from(this.context);

	}

	public int getCount()
	{
		// A null array counts as empty, so an adapter with no data yet can still be attached to a
		// list.
		return result == null ? 0 : result.length;
	}

	public Object getItem(int position)
	{
		// Has no bounds or null check, so a position outside the current array, or a call before
		// updateDate, throws.
		return result[position];
	}

	public long getItemId(int position)
	{
		// The id is just the row index, so ids shift whenever updateDate swaps in a different
		// array.
		return position;
	}

	/**
	 * Styling that never changes per row is applied only when a row view is first inflated.
	 * Anything that depends on the bookmark (visibility, text, icons, listeners) is reapplied on
	 * every call, because a recycled convertView still carries the previous row's state. The
	 * listeners capture position and read result[position] when clicked, so they see whatever
	 * array is current at click time.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		if (convertView == null)
		{
			// Inflated without a parent view, so the new row is not attached here; the list
			// attaches the returned view itself.
			convertView = mInflater.inflate(R.layout.e_bookmark_individual_item,
					null);
			holder = new ViewHolder();
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.e_bookmark_individual_item_date_tv);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.e_bookmark_individual_item_name_tv);
			holder.cctvBtn = (ImageButton) convertView
					.findViewById(R.id.e_bookmark_individual_item_cctv_btn);
			holder.speechBtn = (ImageButton) convertView
					.findViewById(R.id.e_bookmark_individual_item_speech_btn);
			holder.editBtn = (ImageButton) convertView
					.findViewById(R.id.e_bookmark_individual_item_edit_btn);

			// The dimension comes back in pixels and is truncated to int before it is divided by
			// Main.fontSizeAdjust. The result is then applied as sp.
			holder.dateTv
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(int) context
									.getResources()
									.getDimension(
											R.dimen.elderly_font_size_small)
									/ Main.fontSizeAdjust);

			holder.nameTv
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(int) context
									.getResources()
									.getDimension(
											R.dimen.elderly_font_size_large)
									/ Main.fontSizeAdjust);
			holder.nameTv.setTextColor(Common
					.getThemeColor(Main.currentTheme)[0]);

			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.e_bookmark_individual_item_icon_img);
			holder.iconMoneyIv = (ImageView) convertView
					.findViewById(R.id.e_bookmark_individual_item_icon_money_iv);
			holder.iconClockIv = (ImageView) convertView
					.findViewById(R.id.e_bookmark_individual_item_icon_clock_iv);
			holder.companyTv = (TextView) convertView
					.findViewById(R.id.e_bookmark_individual_item_company_tv);
			holder.speechBtn = (ImageButton) convertView
					.findViewById(R.id.e_bookmark_individual_item_speech_btn);

			holder.routeTv = (TextView) convertView
					.findViewById(R.id.e_bookmark_individual_item_route_tv);

			holder.companyTv
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(int) context
									.getResources()
									.getDimension(
											R.dimen.elderly_font_size_large)
									/ Main.fontSizeAdjust);

			holder.routeTv
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(int) context
									.getResources()
									.getDimension(
											R.dimen.elderly_font_size_large)
									/ Main.fontSizeAdjust);

			// The button images are shared Drawable objects held by the activity, not loaded per
			// row.
			holder.cctvBtn.setImageDrawable(context.drawable_cctv);
			holder.editBtn.setImageDrawable(context.drawable_edit);
			holder.speechBtn.setImageDrawable(context.drawable_speech);

			// Editing is only offered when the list is opened from the bookmark main view
			if (context.bookmarkListView.fromView.equals("BookmarkMainView"))
			{

				Common.setBtnSelector(
						context,
						holder.editBtn,
						Color.parseColor("#ffffff"),
						Color.parseColor("#D8D8D8"),
						(int) (2 * Common.screenAdjust),
						context.getResources().getColor(
								R.color.e_listitem_selected),
						Common.getThemeColor(Main.currentTheme)[3],
						(int) (2 * Common.screenAdjust));
			} else
			{
				// This choice is made only when the row is inflated, so a recycled row keeps
				// whatever visibility fromView gave it at that time.
				holder.editBtn.setVisibility(View.GONE);
			}

			Common.setBtnSelector(
					context,
					holder.speechBtn,
					Color.parseColor("#ffffff"),
					Color.parseColor("#D8D8D8"),
					(int) (2 * Common.screenAdjust),
					context.getResources().getColor(
							R.color.e_listitem_selected),
					Common.getThemeColor(Main.currentTheme)[3],
					(int) (2 * Common.screenAdjust));

			Common.setBtnSelector(
					context,
					holder.cctvBtn,
					Color.parseColor("#ffffff"),
					Color.parseColor("#D8D8D8"),
					(int) (2 * Common.screenAdjust),
					context.getResources().getColor(
							R.color.e_listitem_selected),
					Common.getThemeColor(Main.currentTheme)[3],
					(int) (2 * Common.screenAdjust));

			// The holder is stored on the view so the else branch can skip the findViewById
			// lookups when the row is reused.
			convertView.setTag(holder);
		} else
		{
			holder = (E_BookmarkIndividualListAdapter.ViewHolder) convertView
					.getTag();
		}

		// Reset on every bind, because a recycled row may have shown or hidden this button for a
		// different bookmark.
		if (result[position].isHasCctv())
		{
			holder.cctvBtn.setVisibility(View.VISIBLE);
		} else
		{
			holder.cctvBtn.setVisibility(View.GONE);
		}

		holder.cctvBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Stored cctv images are cleared before bookmarkListView is asked to show this
				// position's route. The two boolean flags are passed as they stand.
				Common.deleteCctvImg();

				context.bookmarkListView.showIndividualRouteFromDB(position,
						false, true);
			}
		});

		holder.editBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Both dialogs in this handler are built from the e_custom_dialog layout. This one
				// makes the text field, the three buttons and the two spacers visible, and sets
				// their texts itself.
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LinearLayout dialogLayout = (LinearLayout) context
						.getLayoutInflater().inflate(
								R.layout.e_custom_dialog, null);
				dialog.setContentView(dialogLayout);
				// Touching outside does not close the dialog; it closes through the close,
				// confirm, delete or cancel paths.
				dialog.setCanceledOnTouchOutside(false);
				// The width is 90% of Main.screenWidth, truncated: a width of 1080 gives 972. The
				// height wraps the content.
				int w = (int) (Main.screenWidth * 0.90f);
				dialog.getWindow().setLayout(w, LayoutParams.WRAP_CONTENT);
				// The transparent window background lets the layout's own themed background, set
				// just below, show its shape.
				dialog.getWindow()
						.setBackgroundDrawableResource(
								android.R.color.transparent);

				Common.changeBtnBackground(dialogLayout,
						Common.getThemeColor(Main.currentTheme)[0],
						Color.parseColor("#ffffff"), (int) (2 * Common.screenAdjust));

				final ImageButton closeBtn = (ImageButton) dialog
						.findViewById(R.id.e_custom_dialog_close_btn);

				closeBtn.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.cancel();
					}
				});

				closeBtn.setImageDrawable(context.drawable_delete_white);

				TextView titleTv = (TextView) dialog
						.findViewById(R.id.e_custom_dialog_title_tv);
				titleTv.setText(context.getString(R.string.bookmark_edit));

				titleTv.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						(int) context.getResources().getDimension(
								R.dimen.elderly_font_size_large)
								/ Main.fontSizeAdjust);
				titleTv.setTextColor(Color.parseColor("#ffffff"));

				final EditText et = (EditText) dialog
						.findViewById(R.id.e_custom_dialog_et);

				et.setVisibility(View.VISIBLE);

				et.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						(int) context.getResources().getDimension(
								R.dimen.elderly_font_size_normal)
								/ Main.fontSizeAdjust);
				// Prefilled with the bookmark's current name so the user edits it rather than
				// retyping it.
				et.setText(result[position].getName());

				et.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						// Accepts the keyboard's search or done actions, or a hardware Enter
						// key-down. event is checked for null because IME actions can arrive
						// without a KeyEvent. Returning true consumes the action, so the Enter key
						// is not handled twice.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))
						{

							// The numeric id is turned into a String by concatenation, and the
							// input is trimmed, so " Home " is stored as "Home".
							editBookmarkName("" + result[position].getId(), et
									.getText().toString().trim());

							InputMethodManager keyboard = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);

							// The list is refreshed after the rename has been written and before
							// the dialog closes.
							context.bookmarkListView.updateListView();

							dialog.dismiss();

							return true;
						}
						return false;
					}

				});

				Button confirmBtn = (Button) dialog
						.findViewById(R.id.e_custom_dialog_btn_1);
				// In this dialog btn_2 is Delete and btn_3 is Cancel. The confirmation dialog
				// below reuses btn_2 as its Cancel.
				Button deleteBtn = (Button) dialog
						.findViewById(R.id.e_custom_dialog_btn_2);
				Button cancelBtn = (Button) dialog
						.findViewById(R.id.e_custom_dialog_btn_3);

				confirmBtn.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);

				LinearLayout space1 = (LinearLayout) dialog
						.findViewById(R.id.e_custom_dialog_btn_1_space);
				LinearLayout space2 = (LinearLayout) dialog
						.findViewById(R.id.e_custom_dialog_btn_2_space);

				space1.setVisibility(View.VISIBLE);
				space2.setVisibility(View.VISIBLE);

				confirmBtn.setText(context.getString(R.string.general_confirm));

				confirmBtn
						.setTextSize(
								TypedValue.COMPLEX_UNIT_SP,
								(int) context
										.getResources()
										.getDimension(
												R.dimen.elderly_font_size_normal)
										/ Main.fontSizeAdjust);

				Common.changeBtnBackground(confirmBtn,
						Common.getThemeColor(Main.currentTheme)[1],
				Color.parseColor("#ffffff"),
				(int) (2 * Common.screenAdjust));

				confirmBtn.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Same save path as the editor action, and this one also hides the soft
						// keyboard before closing.
						editBookmarkName("" + result[position].getId(), et
								.getText().toString().trim());

						Common.hideSIP(context, et);

						context.bookmarkListView.updateListView();

						dialog.dismiss();
					}
				});

				deleteBtn
						.setText(context.getString(R.string.general_delete));

				deleteBtn
						.setTextSize(
								TypedValue.COMPLEX_UNIT_SP,
								(int) context
										.getResources()
										.getDimension(
												R.dimen.elderly_font_size_normal)
										/ Main.fontSizeAdjust);
				Common.changeBtnBackground(deleteBtn,
						Common.getThemeColor(Main.currentTheme)[1],
				Color.parseColor("#ffffff"),
				(int) (2 * Common.screenAdjust));

				deleteBtn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The edit dialog is dismissed first, so cancelling the confirmation
						// returns to the list, not to the edit dialog.
						dialog.dismiss();

						final Dialog confirmDeleteDialog = new Dialog(context);
						confirmDeleteDialog
								.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LinearLayout dialogLayout = (LinearLayout) context
								.getLayoutInflater().inflate(
										R.layout.e_custom_dialog, null);
						confirmDeleteDialog.setContentView(dialogLayout);
						confirmDeleteDialog.setCanceledOnTouchOutside(false);

						// Uses the same 90%-of-screen width rule as the edit dialog.
						confirmDeleteDialog.getWindow().setLayout(
								(int) (Main.screenWidth * 0.90f),
								LayoutParams.WRAP_CONTENT);
						confirmDeleteDialog
								.getWindow()
								.setBackgroundDrawableResource(
										android.R.color.transparent);

						Common.changeBtnBackground(dialogLayout,
								Common.getThemeColor(Main.currentTheme)[0],
								Color.parseColor("#ffffff"), (int) (2 * Common.screenAdjust));

						final ImageButton closeBtn = (ImageButton) confirmDeleteDialog
								.findViewById(R.id.e_custom_dialog_close_btn);

						closeBtn.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								confirmDeleteDialog.cancel();
							}
						});

						closeBtn.setImageDrawable(context.drawable_delete_white);

						TextView titleTv = (TextView) confirmDeleteDialog
								.findViewById(R.id.e_custom_dialog_title_tv);
						titleTv.setText(context
								.getString(R.string.bookmark_delete_sure));

						titleTv.setTextSize(
								TypedValue.COMPLEX_UNIT_SP,
								(int) context.getResources().getDimension(
										R.dimen.elderly_font_size_large)
										/ Main.fontSizeAdjust);
						titleTv.setTextColor(Color.parseColor("#ffffff"));

						Button confirmBtn = (Button) confirmDeleteDialog
								.findViewById(R.id.e_custom_dialog_btn_1);
						// Only two buttons are shown here, so only the first spacer is made
						// visible.
						Button cancelBtn = (Button) confirmDeleteDialog
								.findViewById(R.id.e_custom_dialog_btn_2);

						confirmBtn.setVisibility(View.VISIBLE);
						cancelBtn.setVisibility(View.VISIBLE);

						LinearLayout space = (LinearLayout) confirmDeleteDialog
								.findViewById(R.id.e_custom_dialog_btn_1_space);
						space.setVisibility(View.VISIBLE);

						confirmBtn.setText(context
								.getString(R.string.general_confirm));

						confirmBtn
								.setTextSize(
										TypedValue.COMPLEX_UNIT_SP,
										(int) context
												.getResources()
												.getDimension(
														R.dimen.elderly_font_size_normal)
												/ Main.fontSizeAdjust);
						Common.changeBtnBackground(confirmBtn,
								Common.getThemeColor(Main.currentTheme)[1],
						Color.parseColor("#ffffff"),
						(int) (2 * Common.screenAdjust));

						confirmBtn.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Deletes the row by its id converted to a String. The true flag
								// is passed through as it stands.
								Main.db.deleteBookmarkIndividualRoute(
										Main.etDatabase, true, ""
												+ result[position].getId());

								// The list reloads before the confirmation closes, so the deleted
								// row disappears underneath the dialog.
								context.bookmarkListView.updateListView();

								confirmDeleteDialog.dismiss();
							}
						});

						cancelBtn.setText(context
								.getString(R.string.general_cancel));

						cancelBtn
								.setTextSize(
										TypedValue.COMPLEX_UNIT_SP,
										(int) context
												.getResources()
												.getDimension(
														R.dimen.elderly_font_size_normal)
												/ Main.fontSizeAdjust);
						Common.changeBtnBackground(cancelBtn,
								Common.getThemeColor(Main.currentTheme)[1],
						Color.parseColor("#ffffff"),
						(int) (2 * Common.screenAdjust));

						cancelBtn.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								confirmDeleteDialog.dismiss();
							}
						});

						confirmDeleteDialog.show();
					}
				});

				cancelBtn.setText(context.getString(R.string.general_cancel));

				cancelBtn
						.setTextSize(
								TypedValue.COMPLEX_UNIT_SP,
								(int) context
										.getResources()
										.getDimension(
												R.dimen.elderly_font_size_normal)
										/ Main.fontSizeAdjust);
				Common.changeBtnBackground(cancelBtn,
						Common.getThemeColor(Main.currentTheme)[1],
				Color.parseColor("#ffffff"),
				(int) (2 * Common.screenAdjust));

				cancelBtn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		// Checked on every bind, so a change to Main.speechOn takes effect on rows as they are
		// rebound.
		if (Main.speechOn == 1)
		{
			Common.setBtnSelector(
					context,
					holder.speechBtn,
					Color.parseColor("#ffffff"),
					Color.parseColor("#D8D8D8"),
					(int) (2 * Common.screenAdjust),
					context.getResources().getColor(
							R.color.e_listitem_selected),
					Common.getThemeColor(Main.currentTheme)[3],
					(int) (2 * Common.screenAdjust));
			holder.speechBtn.setVisibility(View.VISIBLE);
		} else
		{
			holder.speechBtn.setVisibility(View.GONE);
		}

		// The creation date is shown exactly as stored; no formatting is done here.
		holder.dateTv.setText(result[position].getCreate_date());

		holder.nameTv.setText(result[position].getName());

		// Picks the route icon from the route type. The 0 and the bookmark name are passed through
		// to Common as they stand.
		Common.setRouteBgDrawable_e(context, result[position].getRouteType(),
				holder.iconIv, 0, result[position].getName());

		// The money and clock icons are reset on every bind, for the same recycling reason as the
		// cctv button.
		if (result[position].isShowDollar())
		{
			holder.iconMoneyIv.setVisibility(View.VISIBLE);
		} else
		{
			holder.iconMoneyIv.setVisibility(View.GONE);
		}

		if (result[position].isShowClock())
		{
			holder.iconClockIv.setVisibility(View.VISIBLE);
		} else
		{
			holder.iconClockIv.setVisibility(View.GONE);
		}

		// Builds the displayed route name from the route type, route name, company code and name,
		// and district. The literal 2 is passed to Common.getRouteName as it stands.
		holder.companyTv
				.setText(Common.getRouteName(this.context, result[position]
						.getRouteType(), result[position].getRouteName(),
						result[position].getCompanyCode(), result[position]
								.getCompanyName(), 2, result[position]
								.getDistrict()));

		// Produces three lines: the start location, the localized "to" string, then the end
		// location, e.g. "A", "to", "B".
		holder.routeTv.setText(result[position].getStartLoc() + "\n"
				+ context.getString(R.string.general_route_to) + "\n"
				+ result[position].getEndLoc());

		holder.speechBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the bookmark name and the route name go through Common.addSpaceToHundred.
				// The localized "from" and "to" parts and the two locations are appended after it,
				// with " , " separators between the pieces.
				context.playTts(
						context,
						Common.addSpaceToHundred((result[position].getName())
								+ " , "
								+ Common.getRouteName(context, result[position]
										.getRouteType(), result[position]
										.getRouteName(), result[position]
										.getCompanyCode(), result[position]
										.getCompanyName(), 2,
										result[position].getDistrict()))
								+ " , "
								+ context.getString(R.string.general_from)
								+ result[position].getStartLoc() + " , "
								+ context.getString(R.string.general_route_to)
								+ result[position].getEndLoc());
			}
		});

		return convertView;
	}

	/**
	 * Only replaces the array reference and does not call notifyDataSetChanged, so the list shows
	 * new data only once it is notified or reset elsewhere.
	 */
	public void updateDate(BookmarkIndividualRoute[] result)
	{
		this.result = result;
	}

	/**
	 * Caches one row's child views so that rebinding a recycled row needs no view lookups.
	 */
	static class ViewHolder
	{
		TextView dateTv;
		TextView nameTv;
		ImageButton cctvBtn;
		ImageButton speechBtn;
		ImageButton editBtn;
		ImageView historyIv;

		ImageView iconIv;
		ImageView iconMoneyIv;
		ImageView iconClockIv;
		TextView companyTv;
		TextView routeTv;

	}

	/**
	 * Writes the new name to the database and shows a short toast. It does not refresh the list;
	 * both callers call updateListView afterwards.
	 */
	public void editBookmarkName(final String id, final String changedName)
	{
		Main.db.editBookmarkIndividualRoute(Main.etDatabase, true, id,
				changedName);

		Common.showToast(context,
				context.getString(R.string.mymapview_bookmark_updated),
				Toast.LENGTH_SHORT);
	}

}
