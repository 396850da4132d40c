/*
 * Builds a three-step picker screen. It shows a list of categories, then the subcategories of the
 * chosen one, then the places in that subcategory, which can be filtered by region. Tapping a
 * place opens a dialog that sets it as the route origin or destination and returns to the route
 * search view. Each get method starts an HttpAsync3 request behind a progress dialog, and its
 * response handler stores the raw text and passes it to the matching set method. That method
 * parses the rows, refills the single shared adapter, swaps in a new click listener and pushes a
 * tag onto backStack. updateView must run first, because it creates the views, the adapter and
 * backStack that every other method uses.
 */
package com.galbefen.elderly.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.Common;
import com.galbefen.HttpAsync3;
import com.galbefen.HttpAsync3.HttpResponseHandler;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_SimpleListViewAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Stack;

public class RoutesearchCategoryView{
	private static final String TAG = RoutesearchCategoryView.class.getSimpleName();
	MainActivity context;
	LinearLayout mainLayout;
	LinearLayout downArrow;
	LinearLayout regionContainer;
	Button regionAllBtn;
	Button regionHkBtn;
	Button regionKlBtn;
	Button regionNtBtn;
	public TextView categoryTv;
	public TextView subcategoryTv;
	Button categoryBtn;
	Button subCategoryBtn;
	ListView mainListView;
	public E_SimpleListViewAdapter simpleListViewAdapter;

	
	/**
	 * Field 0 and field 1 of the tapped category row, plus the raw level 0 response. They are set
	 * by the category click listener, and the subcategory button reads selectedOption1.
	 */
	String selectedOption1 = "";
	String selectedOptionText1 = "";
	public String level_0_result = "";
	
	/**
	 * Level 1 choice. A new category choice clears these, and the region buttons resend
	 * selectedOption2 to reload the place list.
	 */
	String selectedOption2 = "";
	String selectedOptionText2 = "";
	public String level_1_result = "";
	/**
	 * Holds one string tag per list loaded: "p2p_main" for categories, then the backMode passed to
	 * the subcategory and place loads. Region reloads push nothing. Picking a place empties it,
	 * and updateView replaces it with a new stack.
	 */
	public Stack backStack;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds this
	 * object. The list refreshes and selection resets go through it.
	 */
	Handler handler = new Handler();
	LinearLayout borderThick;
	public TextView headerTitle;
	
	String selectedOption3 = "";
	String selectedOptionText3 = "";
	String level_2_result = "";
	/**
	 * Region filter sent only with the level 2 request. The All, Hk, Kl and Nt buttons set it to
	 * "0", "-1", "-2" and "-3", and updateView resets it to "0".
	 */
	String district = "0";
	
	/**
	 * Kept so the kill methods can cancel a request that is still running. Each get call
	 * overwrites its field with a new task.
	 */
	HttpAsync3 getCategoryAysnc;
	HttpAsync3 getSubCategoryAysnc;
	HttpAsync3 getLevel2Aysnc;
	
	String[][] searchHistory;
	String[][] level2dataArray;
	String[] level2dataArrayShow;
	
	public RoutesearchCategoryView(MainActivity context) {
		this.context = context;
	}
	
	/**
	 * Cancels the pending category request with interrupt allowed and drops the reference. Does
	 * nothing if no request is held.
	 */
	public void killgetCategoryAsyncTask(){
		if(getCategoryAysnc != null){
			getCategoryAysnc.cancel(true);
			getCategoryAysnc = null;
		}
	}
	
	public void killgetSubCategoryAsyncTask(){
		if(getSubCategoryAysnc != null){
			getSubCategoryAysnc.cancel(true);
			getSubCategoryAysnc = null;
		}
	}
	
	public void killgetLevel2AsyncTask(){
		if(getLevel2Aysnc != null){
			getLevel2Aysnc.cancel(true);
			getLevel2Aysnc = null;
		}
	}
	
	/**
	 * Rebuilds the whole screen from a new inflation each time, so any earlier views, listeners
	 * and back stack are discarded. Ends by requesting the category list.
	 */
	public void updateView(){
		backStack = new Stack();
		
		// Runs before inflation and before any getString call, so whatever locale it applies
		// affects this screen's text.
		Common.setLocale(context);
		mainLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_routesearch_category, null);
		
		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);
		
		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_routesearch_category_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme,
				context.getString(R.string.item_category_selection), true);
		headerTitle = (TextView) headerContainer.findViewById(R.id.e_header_title_tv);
		
		
		regionContainer = (LinearLayout) mainLayout.findViewById(R.id.e_routesearch_category_region_cnotainer);
		// The region row and the thick border stay hidden until setLevel2List shows the place
		// list.
		regionContainer.setVisibility(View.GONE);
		
		regionAllBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_category_all_btn);
		Common.changeBtnBackground(regionAllBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"), (int) (2f * Common.screenAdjust));
		// The dimension comes back in pixels, is cast to int and divided by Main.fontSizeAdjust,
		// and the result is applied as an sp size.
		regionAllBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		regionAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every region button follows the same steps: set district, reload level 2 for the
				// current subcategory, then highlight itself. The "sort" backMode keeps these
				// reloads off backStack.
				district = "0";
				getLevel2(selectedOption2, "sort");
        		setSelectedRegionBtn(regionAllBtn);
			}
		});
		
		regionHkBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_category_hk_btn);
		Common.changeBtnBackground(regionHkBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"), (int) (2f * Common.screenAdjust));
		regionHkBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		regionHkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				district = "-1";
				getLevel2(selectedOption2, "sort");
        		setSelectedRegionBtn(regionHkBtn);
			}
		});
		
		regionKlBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_category_kln_btn);
		Common.changeBtnBackground(regionKlBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"), (int) (2f * Common.screenAdjust));
		regionKlBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		
		regionKlBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				district = "-2";
				getLevel2(selectedOption2, "sort");
        		setSelectedRegionBtn(regionKlBtn);
			}
		});
		
		regionNtBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_category_nt_btn);
		Common.changeBtnBackground(regionNtBtn, Common.getThemeColor(Main.currentTheme)[0], Color.parseColor("#D8D8D8"), (int) (2f * Common.screenAdjust));
		regionNtBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
		regionNtBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				district = "-3";
				getLevel2(selectedOption2, "sort");
        		setSelectedRegionBtn(regionNtBtn);
			}
		});
		// Starts with the All filter both in the request value and in the button highlight.
		district = "0";
		setSelectedRegionBtn(regionAllBtn);
		
		categoryTv = (TextView) mainLayout.findViewById(R.id.e_routesearch_category_category);
		categoryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal)/ Main.fontSizeAdjust);
		categoryTv.setText(context.getString(R.string.category_selection));
		categoryBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_category_categoryBtn);
		categoryBtn.setBackgroundDrawable(Common.getStateListDrawable(context,
				-1, context.getResources().getColor(R.color.e_listitem_selected)));
		categoryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCategory();
			}
		});
		
		subcategoryTv = (TextView) mainLayout.findViewById(R.id.e_routesearch_category_subcategory);
		subcategoryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal)/ Main.fontSizeAdjust);
		subcategoryTv.setText(context.getString(R.string.sub_category_selection));
		subCategoryBtn = (Button) mainLayout.findViewById(R.id.e_routesearch_category_subcategoryBtn);
		subCategoryBtn.setBackgroundDrawable(Common.getStateListDrawable(context,
				-1, context.getResources().getColor(R.color.e_listitem_selected)));
		subCategoryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a category has been tapped, because selectedOption1 starts as
				// an empty string.
				if(!selectedOption1.equals("")){
					getSubCategory(selectedOption1, "p2p_main");
				}
			}
		});
		// The category and subcategory labels and buttons are hidden, so the header title alone
		// shows which level is on screen.
		categoryTv.setVisibility(View.GONE);
		categoryBtn.setVisibility(View.GONE);
		subcategoryTv.setVisibility(View.GONE);
		subCategoryBtn.setVisibility(View.GONE);
		

		
		borderThick = (LinearLayout) mainLayout.findViewById(R.id.e_routesearch_category_border_thick);
		borderThick.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[3]);
		borderThick.setVisibility(View.GONE);
		

		mainListView = (ListView) mainLayout.findViewById(R.id.e_routesearch_category_listview);
		mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
        mainListView.setDividerHeight((int) (2f * Common.screenAdjust));
		mainListView.setSelector(Common.getStateListDrawable(context,
				Common.getThemeColor(Main.currentTheme)[2], context.getResources().getColor(R.color.e_listitem_selected)));
		// A single adapter serves all three levels, and each set method replaces its contents
		// through updateDate.
		simpleListViewAdapter = new E_SimpleListViewAdapter(context, null, true);
		mainListView.setAdapter(simpleListViewAdapter);
		Common.checkScrollable(mainListView, downArrow);
		
		// The first load happens right away, so the screen opens on the category list.
		getCategory();
	}
	
	public void getCategory() {

		// Level 0 takes an empty option and an empty district, unlike the level 2 URL.
		String url = Main.Companion.getHkeServerUrl() + "getCategory.php?mode=1&lang="
				+ Main.lang + "&level=0&option=&district=";

		getCategoryAysnc = new HttpAsync3(1, "0");
		// The progress dialog opened here is closed at the end of setCategoryList once the
		// response arrives.
		context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), true);
		getCategoryAysnc.setHttpResponseHandler(new HttpResponseHandler() {
			@Override
			public void response(String result, String myParams) {
				level_0_result = result;
				setCategoryList(level_0_result, "");
			}
		});
		getCategoryAysnc.execute(url);
	}

	/**
	 * An empty result skips everything except closing the progress dialog. A result containing
	 * "ERROR:" anywhere produces a toast. For any error other than the exact connection error, the
	 * toast shows the text after the first six characters, so "ERROR:NO_DATA" is shown as
	 * "NO_DATA".
	 */
	public void setCategoryList(String result, String myParams) {
		if (!result.equals("")) {
			if (result.indexOf("ERROR:") == -1) {
				String[] dataArrayShow;
				
				regionContainer.setVisibility(View.GONE);
				borderThick.setVisibility(View.GONE);
				headerTitle.setText(context.getString(R.string.category_selection));
				
				// Pushed on every successful category load, including reloads from categoryBtn, so
				// repeated loads stack repeated tags.
				backStack.push("p2p_main");
				
				try {
					myParams = URLDecoder.decode(myParams, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Rows end with "|*|", and the -1 limit keeps the trailing empty piece, which
				// length - 1 then drops. For example, "a||Alpha|*|b||Beta|*|" splits into three
				// pieces and gives 2 rows. Text with no "|*|" gives 0 rows, leaving the old list
				// and listener in place.
				String[] resultItem = result.split("\\|\\*\\|", -1);
				int tmpResultLength = resultItem.length -1;
				final String[][] dataArray = new String[tmpResultLength][2];
				dataArrayShow = new String[tmpResultLength];
				if (tmpResultLength > 0) {
					for (int i = 0; i < tmpResultLength; i++) {
						// Each row must contain at least one "||", or reading index 1 throws. The
						// row array from split replaces the declared two-slot array, so extra
						// fields are kept.
						String[] tmpResultItem = resultItem[i].split("\\|\\|", -1);
						dataArray[i] = tmpResultItem;
						dataArrayShow[i] = tmpResultItem[1];
					}
					
					
					simpleListViewAdapter.updateDate(dataArrayShow);
					// Both notifications are posted rather than called directly, so they run later
					// on the handler's thread.
					handler.post(new Runnable() {
			        	@Override
						public void run() {
			        		simpleListViewAdapter.notifyDataSetChanged();
			        		simpleListViewAdapter.notifyDataSetInvalidated();
			        	}
			        });
					
					// Replaced on every load, and it captures this load's dataArray, so a tap's
					// position indexes into the rows currently shown.
					mainListView.setOnItemClickListener(new OnItemClickListener() {
				    	@Override
				    	public void onItemClick(AdapterView<?> parent,
				    			View view, int mPosition, long id) {
				    		handler.post(new Runnable() {
				    			public void run() {
				    				mainListView.setSelection(-1);
				    			}
				    		});

				    		// change page to sub-category selection
				    		selectedOption1 = dataArray[mPosition][0];
				    		selectedOptionText1 = dataArray[mPosition][1];
				    		// A new category invalidates any earlier subcategory choice and its
				    		// cached response.
				    		selectedOption2 = "";
				    		selectedOptionText2 = "";
				    		level_1_result = "";

				    		// Tags this subcategory load as reached from the category list. The
				    		// subcategory button uses "p2p_main" instead.
				    		getSubCategory(selectedOption1, "p2p_category");
				    	}
				    });
				}
			} else if (result.equals("ERROR:CONNECTION_ERROR")) {
				Common.showToast(context, context.getString(R.string.general_connection_error), Toast.LENGTH_SHORT);
			} else {
				Common.showToast(context, result.substring(6), Toast.LENGTH_SHORT);
			}
		}
		context.showDialog.closeProgressDialog();
	}
	
	/**
	 * The parameter shadows the field of the same name, so the URL uses whatever value the caller
	 * passes.
	 */
	public void getSubCategory(String selectedOption1, final String backMode) {
		String url = Main.Companion.getHkeServerUrl() + "getCategory.php?mode=1&lang="
				+ Main.lang + "&level=1&option=" + selectedOption1 +"&district=";

		getSubCategoryAysnc = new HttpAsync3(1, "1");
		context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), true);
		getSubCategoryAysnc.setHttpResponseHandler(new HttpResponseHandler() {
			@Override
			public void response(String result, String myParams) {
				level_1_result = result;
				// backMode is captured by the handler and forwarded, so the tag chosen at request
				// time is the one pushed when the response arrives.
				setSubCategoryList(level_1_result, "", backMode);
			}
		});
		
		getSubCategoryAysnc.execute(url);
	}

	/**
	 * Parses the response and handles errors the same way as setCategoryList. It differs only in
	 * the header text, the tag pushed and what a tap does.
	 */
	public void setSubCategoryList(String result, String myParams, String backMode) {
		if (!result.equals("")) {
			if (result.indexOf("ERROR:") == -1) {
				String[] dataArrayShow;
				
				regionContainer.setVisibility(View.GONE);
				borderThick.setVisibility(View.GONE);
				
				backStack.push(backMode);
				
				headerTitle.setText(context.getString(R.string.sub_category_selection));
				
				try {
					myParams = URLDecoder.decode(myParams, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String[] resultItem = result.split("\\|\\*\\|", -1);
				int tmpResultLength = resultItem.length -1;
				final String[][] dataArray = new String[tmpResultLength][2];
				dataArrayShow = new String[tmpResultLength];
				if (tmpResultLength > 0) {
					for (int i = 0; i < tmpResultLength; i++) {
						String[] tmpResultItem = resultItem[i].split("\\|\\|", -1);
						dataArray[i] = tmpResultItem;
						dataArrayShow[i] = tmpResultItem[1];
					}
					
					
					simpleListViewAdapter.updateDate(dataArrayShow);
					handler.post(new Runnable() {
			        	@Override
						public void run() {
			        		simpleListViewAdapter.notifyDataSetChanged();
			        		simpleListViewAdapter.notifyDataSetInvalidated();
			        	}
			        });
					
					mainListView.setOnItemClickListener(new OnItemClickListener() {
				    	@Override
				    	public void onItemClick(AdapterView<?> parent,
				    			View view, int mPosition, long id) {
				    		Log.e(TAG,"mainListView clicked " + mPosition);
				    		handler.post(new Runnable() {
				    			public void run() {
				    				mainListView.setSelection(-1);
				    			}
				    		});

				    		// change page to category selection
				    		selectedOption2 = dataArray[mPosition][0];
				    		selectedOptionText2 = dataArray[mPosition][1];
				    		selectedOption3 = "";
				    		selectedOptionText3 = "";
				    		level_2_result = "";
				    		getLevel2(selectedOption2, "p2p_category_from_sub");
				    	}
				    });
				}
			} else if (result.equals("ERROR:CONNECTION_ERROR")) {
				Common.showToast(context, context.getString(R.string.general_connection_error), Toast.LENGTH_SHORT);
			} else {
				Common.showToast(context, result.substring(6), Toast.LENGTH_SHORT);
			}
		}
		context.showDialog.closeProgressDialog();
	}
	
	/**
	 * The parameter shadows the field, and region reloads pass the field back in. Unlike the other
	 * two URLs this one has no mode parameter, and it carries the current district.
	 */
	public void getLevel2(String selectedOption2, final String backMode) {

		String url = Main.Companion.getHkeServerUrl() + "getCategory.php?lang=" + Main.lang + "&level=2&option="
				+ selectedOption2 + "&district=" + district;

		getLevel2Aysnc = new HttpAsync3(1, "2");
		context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), true);
		getLevel2Aysnc.setHttpResponseHandler(new HttpResponseHandler() {
			@Override
			public void response(String result, String myParams) {
				// Logs the previous level 2 response, because the field is only overwritten on the
				// next line.
				Log.e(TAG, ">>>>>>> level_2_result " + level_2_result);
				level_2_result = result;
				setLevel2List(level_2_result, "", backMode);
			}
		});
		getLevel2Aysnc.execute(url);
	}

	/**
	 * Unlike the other set methods, an empty result is not skipped. "" splits into one piece,
	 * giving 0 rows, so only the header, the region row visibility and backStack change.
	 */
	public void setLevel2List(final String result, String myParams, String backMode) {
		String[][] dataArray;
		String[] dataArrayShow;
		
		if (result.indexOf("ERROR:") == -1) {
			
			headerTitle.setText(context.getString(R.string.item_category_selection));
			
			regionContainer.setVisibility(View.VISIBLE);
			borderThick.setVisibility(View.VISIBLE);
			// "sort" comes only from the region buttons, so filtering replaces the list without
			// adding a back entry.
			if(!backMode.equals("sort")){
				backStack.push(backMode);
			}

			try {
				myParams = URLDecoder.decode(myParams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String[] resultItem = result.split("\\|\\*\\|", -1);
			int tmpResultLength = resultItem.length - 1;
			dataArray = new String[tmpResultLength][2];
			dataArrayShow = new String[tmpResultLength];

			if (tmpResultLength > 0) {
				for (int i = 0; i < tmpResultLength; i++) {
					String[] tmpResultItem = resultItem[i].split("\\|\\|", -1);
					dataArray[i] = tmpResultItem;
					dataArrayShow[i] = tmpResultItem[1];
				}
				
				simpleListViewAdapter.updateDate(dataArrayShow);
				handler.post(new Runnable() {
					@Override
					public void run() {
						simpleListViewAdapter.notifyDataSetChanged();
						simpleListViewAdapter.notifyDataSetInvalidated();
						// The selection reset is done in the same posted task as the refresh here,
						// not in the click handler.
						mainListView.setSelection(-1);
					}
				});
				
				// A final alias lets the listener and dialog buttons read this load's rows.
				final String[][] dataArraySub = dataArray;
				mainListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, final int mPosition, long id) {
						Log.e(TAG, "mainListView clicked " + mPosition);
						
						// selected one -> set as source or dest
						final Dialog dialog = new Dialog(context);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    		LinearLayout dialogLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_custom_dialog, null);
			    		
			    		dialog.setContentView(dialogLayout);
			    		dialog.setCanceledOnTouchOutside(false);
			    		// Width is 90% of Main.screenWidth, cut down to an int. For example, 1080
			    		// gives 972, and the height wraps its content.
			    		dialog.getWindow().setLayout((int) (Main.screenWidth*0.9f), LayoutParams.WRAP_CONTENT);
			    		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			    		
			    		Common.changeBtnBackground(dialogLayout, Common.getThemeColor(Main.currentTheme)[0], Color.WHITE, (int) (2 * Common.screenAdjust));
			    		
			    		ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.e_custom_dialog_close_btn);
			    		closeBtn.setOnClickListener(new OnClickListener() {
			    			@Override
			    			public void onClick(View v) {
			    				dialog.cancel();
			    			}
			    		});
			    		closeBtn.setImageDrawable(context.drawable_delete_white);
			    		
			    		TextView titleTv = (TextView) dialog.findViewById(R.id.e_custom_dialog_title_tv);
			    		titleTv.setText(context.getString(R.string.routesearch_set_loc));
			    		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
						titleTv.setTextColor(Color.WHITE);
				    	
			    		Button oBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_1);
			    		Button dBtn = (Button) dialog.findViewById(R.id.e_custom_dialog_btn_2);
			    		
			    		oBtn.setVisibility(View.VISIBLE);
			    		dBtn.setVisibility(View.VISIBLE);
			    		
			    		LinearLayout oBtnSpace = (LinearLayout) dialog.findViewById(R.id.e_custom_dialog_btn_1_space);
			    		oBtnSpace.setVisibility(View.VISIBLE);
			    		
			    		oBtn.setText(context.getString(R.string.mymapview_set_start_point));
			    		oBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			    		Common.changeBtnBackground(oBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE,(int) (2 * Common.screenAdjust));
			    		oBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								handler.post(new Runnable() {
					    			public void run() {
					    				mainListView.setSelection(-1);
					    			}
					    		});

					    		// set the selected place as origin and return to route search
					    		selectedOption3 = dataArraySub[mPosition][0];
					    		selectedOptionText3 = dataArraySub[mPosition][1];
					    		context.routeSearchView.setO(dataArraySub[mPosition][1], Double.parseDouble(dataArraySub[mPosition][3]), Double.parseDouble(dataArraySub[mPosition][2]));
					    		// odMode becomes 1 after setting the origin and 0 after setting
					    		// the destination.
					    		context.odMode = 1;
					    		// Empties backStack completely, since the picker is being left.
					    		while(backStack.size() > 0){
					    			backStack.pop();
					    		}
					    		context.routeSearchView.updateMainList();
					    		// Pops one entry from the activity's formBackStack before showing
					    		// the route search view again.
					    		context.formBackStack.pop();
					    		context.setMainContent(context.routeSearchView.getView(), "");
					    		dialog.dismiss();
							}
			    		});
			    		dBtn.setText(context.getString(R.string.mymapview_set_end_point));
			    		dBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
			    		Common.changeBtnBackground(dBtn, Common.getThemeColor(Main.currentTheme)[1], Color.WHITE,(int) (2 * Common.screenAdjust));
			    		dBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								handler.post(new Runnable() {
					    			public void run() {
					    				mainListView.setSelection(-1);
					    			}
					    		});

					    		// set the selected place as destination and return to route search
					    		selectedOption3 = dataArraySub[mPosition][0];
					    		selectedOptionText3 = dataArraySub[mPosition][1];
					    		// Same steps as the origin button, but it calls setD and leaves
					    		// odMode at 0.
					    		context.routeSearchView.setD(dataArraySub[mPosition][1], Double.parseDouble(dataArraySub[mPosition][3]), Double.parseDouble(dataArraySub[mPosition][2]));
					    		context.odMode = 0;
					    		while(backStack.size() > 0){
					    			backStack.pop();
					    		}
					    		context.routeSearchView.updateMainList();
					    		context.formBackStack.pop();
					    		
					    		context.setMainContent(context.routeSearchView.getView(), "");
					    		dialog.dismiss();
							}
			    		});
			    		dialog.show();
					}
				});
			}
		} else if (result.equals("ERROR:CONNECTION_ERROR")) {
			Common.showToast(context, context.getString(R.string.general_connection_error), Toast.LENGTH_SHORT);
		} else {
			Common.showToast(context, result.substring(6), Toast.LENGTH_SHORT);
		}
		// Runs on every outcome, including errors and zero rows, so the progress dialog from
		// getLevel2 is always closed.
		context.showDialog.closeProgressDialog();
	}
	
	/**
	 * Returns null until updateView has inflated the layout.
	 */
	public View getView() {
		return mainLayout;
	}
	
	/**
	 * Resets all four region buttons before highlighting the one passed in, so exactly one stays
	 * highlighted.
	 */
	public void setSelectedRegionBtn(Button selectedBtn) {
		Common.setBtnNormal(regionAllBtn);
		Common.setBtnNormal(regionHkBtn);
		Common.setBtnNormal(regionKlBtn);
		Common.setBtnNormal(regionNtBtn);
		Common.setBtnSelected(selectedBtn);
	}
}
