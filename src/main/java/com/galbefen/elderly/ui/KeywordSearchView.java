/*
 * Lets the user search places by keyword to fill the route's origin or destination, chosen by
 * context.odMode. updateView inflates a fresh screen, lists past keywords for the current mode and
 * sets up a delayed auto-search on typing. keywordSearchAction queries the server through
 * HttpAsync3, saves the keyword to history and replaces the list with the results. Picking a
 * result passes it to routeSearchView with setO or setD, flips odMode and goes back. The text
 * watcher and keywordSearchAction share lastKeywordSearchKeyTime and lastKeywordText to decide
 * whether a queued auto-search still fires.
 */
package com.galbefen.elderly.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.galbefen.Common;
import com.galbefen.HttpAsync3;
import com.galbefen.HttpAsync3.HttpResponseHandler;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;
import com.galbefen.listadapter.E_KeywordsearchListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class KeywordSearchView {

	private static final String TAG = KeywordSearchView.class.getSimpleName();

	/**
	 * Bound to the looper of the thread that builds this object. The delayed auto-search checks
	 * are posted to it.
	 */
	Handler handler = new Handler();

	MainActivity context;
	LinearLayout mainLayout;
	LinearLayout border;
	LinearLayout downArrow;
	EditText keykwordEt;
	TextView noResultTv;
	ListView mainListView;
	TextView titleTv;
	/**
	 * Last keyword sent to the server, or null when none has been sent yet. An auto-search is
	 * skipped while the text equals it.
	 */
	public String lastKeywordText;
	/**
	 * Time of the last keystroke. After a search it is pushed into the future. Every queued
	 * auto-search check reads it.
	 */
	public long lastKeywordSearchKeyTime = 0; // prevent quick search consecutively
	public long lastKeywordClickTime = 0;
	HttpAsync3 keywordSearchActionAysnc;
	/**
	 * 0 while the list shows history; set to 1 once a result response arrives.
	 */
	int currentMode = 0; // 0=kw history, 1=kw result
	
	public KeywordSearchView(MainActivity context) {
		this.context = context;
	}

	/**
	 * Builds a new screen on every call. The timestamps and lastKeywordText are reset, so a new
	 * visit can search the same text again.
	 */
	public void updateView() {
		
		Common.setLocale(context);
		
		// set main layout
		mainLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.e_keywordsearch, null);
		
		// set down arrow
		downArrow = (LinearLayout) mainLayout.findViewById(R.id.e_down_arrow);
		downArrow.setVisibility(View.GONE);
		
		// create top header
		LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_keywordsearch_header);
		Common.updateHeaderUI(context, headerContainer, Main.currentTheme, context.getString(R.string.route_search_title_routeSearch), true);
		
		// create top border line
		border = (LinearLayout) mainLayout.findViewById(R.id.e_keywordsearch_border);
		border.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[0]);
		
		// set location of search box
		// find the edittext
		keykwordEt = (EditText) mainLayout.findViewById(R.id.e_keywordsearch_et);
		keykwordEt.setText("");
		keykwordEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		keykwordEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The search and done IME actions and a hardware Enter key-down all run the
				// trimmed text. Any other event returns false and is left to the system.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					keywordSearchAction(keykwordEt.getText().toString().trim());
					handled = true;
				}
				return handled;
			}
		});
		
		// create keywordsearch view items
		noResultTv = (TextView) mainLayout.findViewById(R.id.e_keywordsearch_noresult);
		noResultTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);
		
		titleTv = (TextView) mainLayout.findViewById(R.id.e_keywordsearch_title);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) context.getResources().getDimension(R.dimen.elderly_font_size_normal) / Main.fontSizeAdjust);

		if (context.odMode == 0) {
			titleTv.setText(context.getString(R.string.mymapview_start));
			keykwordEt.setHint(context.getString(R.string.p2p_enter_o));
		} else {
			titleTv.setText(context.getString(R.string.mymapview_end));
			keykwordEt.setHint(context.getString(R.string.p2p_enter_d));
		}

		// auto focus on edittext
		keykwordEt.postDelayed(new Runnable() {
			@Override
			public void run() {
				keykwordEt.requestFocus();
				InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(keykwordEt, 0);
			}
		}, 500);
		
		// auto trigger text
		keykwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e(TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%% onTextChanged()");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit stamps the time and queues its own check for
				// KEYWORD_SEARCH_AUTO_COMPLETE_TIME (T) later, needing more than T minus 1000 ms
				// since the newest stamp. Example: a second key 1200 ms after the first leaves
				// only T-1200 elapsed when the first check fires, so it skips. With a 400 ms gap
				// it passes and searches, and the second check then sees the future stamp from
				// keywordSearchAction and skips.
				lastKeywordSearchKeyTime = System.currentTimeMillis();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (System.currentTimeMillis() - lastKeywordSearchKeyTime > Common.KEYWORD_SEARCH_AUTO_COMPLETE_TIME - 1000
								&& !(keykwordEt.getText().toString().trim().equals(lastKeywordText))
								&& keykwordEt.getText().toString().trim().length() > 1) {
							String keyword = keykwordEt.getText().toString().trim();
							if (keyword.length() >= 2) {
								keywordSearchAction(keykwordEt.getText().toString().trim());
							}
						}
					}
				}, Common.KEYWORD_SEARCH_AUTO_COMPLETE_TIME);
			}
		});

		lastKeywordSearchKeyTime = 0;
		lastKeywordClickTime = 0;
		lastKeywordText = null;

		// set listview items theme
		mainListView = (ListView) mainLayout.findViewById(R.id.e_keywordsearch_listview);
		mainListView.setBackgroundColor(Common.getThemeColor(Main.currentTheme)[2]);
		mainListView.setDivider(new ColorDrawable(Common.getThemeColor(Main.currentTheme)[3]));
		mainListView.setDividerHeight((int) (2 * Common.screenAdjust));
		mainListView.setSelector(Common.getStateListDrawable(context, Common.getThemeColor(Main.currentTheme)[2],
				context.getResources().getColor(R.color.e_listitem_selected)));

		// set keywords history
		String keywords[] = Main.db.getKeywordsearchHistory(Main.etDatabase, context.odMode, 0);

		if (keywords != null && keywords.length > 0) {

			// create 2D array
			final String[][] tmpResultItem = new String[keywords.length][1];
			for (int i = 0; i < keywords.length; i++) {
				tmpResultItem[i][0] = keywords[i];
			}

			// set list adapter
			E_KeywordsearchListAdapter keywordsearchListAdapter = new E_KeywordsearchListAdapter(context, tmpResultItem);
			mainListView.setAdapter(keywordsearchListAdapter);

			// set item click
			mainListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
					Log.e(TAG, "mainListView clicked " + mPosition);
					
					// do keywordsearch lookup
					keywordSearchAction(tmpResultItem[mPosition][0]);
					keykwordEt.setText(tmpResultItem[mPosition][0]);
				}
			});
			
			mainListView.setVisibility(View.VISIBLE);
			noResultTv.setVisibility(View.GONE);
		}

		// check if down arrow is needed
		Common.checkScrollable(mainListView, downArrow);

	}

	/**
	 * Keywords under two characters only show a toast. Longer ones are sent. The keyboard is
	 * hidden in either case.
	 */
	public void keywordSearchAction(String keyword) {
		if (keyword.length() < 2) {
			Common.showToast(context, context.getString(R.string.keywordsearch_min), Toast.LENGTH_SHORT);
		} else {
			// Pushing the stamp 3000 ms ahead blocks every check already queued, since each one
			// needs more than T minus 1000 ms to have elapsed since this future time.
			lastKeywordSearchKeyTime = System.currentTimeMillis() + 3000;
			lastKeywordText = keyword;

			Common.recordAction("E_P2P_KEYWORD");
			try {
				// UTF-8 is always supported in Java, so the catch is not reached in practice and
				// the keyword is always sent encoded.
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} // end try

			String url = Main.Companion.getHkeServerUrl() + "keywordsearch.php?mode=1&" + "lang=" + Main.lang + "&" + "querykey=" + keyword;
			keywordSearchActionAysnc = new HttpAsync3(1, keyword);
			// The dialog is closed at the end of the response handler for every result, including
			// an empty one.
			context.showDialog.showProgressDialog("", context.getString(R.string.general_loading), true);
			keywordSearchActionAysnc.setHttpResponseHandler(new HttpResponseHandler() {
				@Override
				public void response(String result, String myParams) {
					// An empty result leaves the screen unchanged.
					if (!result.equals("")) {
						// "ERROR:" anywhere in the text marks a failure. Otherwise myParams is
						// URL-decoded and saved to history for the current odMode before the
						// results are parsed.
						if (result.indexOf("ERROR:") == -1) {
							try {
								myParams = URLDecoder.decode(myParams, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Main.db.insertKeywordsearchHistory(Main.etDatabase, myParams, context.odMode);

							currentMode = 1;
							// Rows are split on "|*|" and fields on "||". With -1 the empty piece
							// after the final "|*|" is kept, and the minus one drops it. Example:
							// "A||1||2|*|B||3||4|*|" splits into three pieces and gives two rows.
							String[] resultItem = result.split("\\|\\*\\|", -1);
							int tmpResultLength = resultItem.length - 1; // last row is "|*|"
							final String[][] locArray = new String[tmpResultLength][3];

							// When there are no rows, the previous list and its click handler stay
							// as they were.
							if (tmpResultLength > 0) {
								for (int i = 0; i < tmpResultLength; i++) {
									String[] tmpResultItem = resultItem[i].split("\\|\\|", -1);
									// Replaces the preallocated row with the split array, so each
									// row keeps however many fields it had.
									locArray[i] = tmpResultItem;
								}// end for

								// set list adapter
								E_KeywordsearchListAdapter keywordsearchListAdapter = new E_KeywordsearchListAdapter(context, locArray);
								mainListView.setAdapter(keywordsearchListAdapter);

								// set item click
								mainListView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
										Log.e(TAG, "mainListView clicked " + mPosition);

										// Field 0 is the name. Field 2 is parsed and passed before
										// field 1. Choosing an origin switches odMode to
										// destination and the reverse, so the next search fills
										// the other end.
										if (context.odMode == 0) {
											context.routeSearchView.setO(locArray[mPosition][0], Double
													.parseDouble(locArray[mPosition][2]), Double.parseDouble(locArray[mPosition][1]));
											context.odMode = 1;
										} else {
											context.routeSearchView.setD(locArray[mPosition][0], Double
													.parseDouble(locArray[mPosition][2]), Double.parseDouble(locArray[mPosition][1]));
											context.odMode = 0;
										}

										// The route list and button states are refreshed before
										// going back.
										context.routeSearchView.updateMainList();
										context.routeSearchView.updateBtnAlpha();
										context.viewBack();
									}
								});

								Common.checkScrollable(mainListView, downArrow);
								mainListView.setVisibility(View.VISIBLE);
								noResultTv.setVisibility(View.GONE);
							} // end if length > 0

						} else {
							if (result.equals("ERROR:CONNECTION_ERROR")) {
								mainListView.setVisibility(View.GONE);
								downArrow.setVisibility(View.GONE);
								noResultTv.setVisibility(View.VISIBLE);
								noResultTv.setText(context.getString(R.string.general_connection_error));
							} else {
								mainListView.setVisibility(View.GONE);
								downArrow.setVisibility(View.GONE);
								noResultTv.setVisibility(View.VISIBLE);
								// Drops the first six characters, the length of "ERROR:", and
								// shows the rest as the message.
								noResultTv.setText(result.substring(6));
							}
						} // end if ERROR
					}
					context.showDialog.closeProgressDialog();
				}
			});
			keywordSearchActionAysnc.execute(url);

		}

		// Runs for too-short keywords as well as for searches that were sent.
		Common.hideSIP(context, keykwordEt);
	}

	public void killkeywordSearchActionAsyncTask() {
		// Cancels the pending request, if any, and clears the reference, so a second call does
		// nothing.
		if (keywordSearchActionAysnc != null) {
			keywordSearchActionAysnc.cancel(true);
			keywordSearchActionAysnc = null;
		}
	}

	public View getView() {
		// Null until updateView has run.
		return mainLayout;
	}

}
