/*
 * Provides a route search header for an activity: an input field, a custom digit and letter
 * keyboard, and a route list built from the transport database. The constructor inflates and binds
 * the header views. initKeyboard must run before any search, because it supplies the caller's
 * parent view, adapter and list that loadRoutes later uses. setSearchMode picks one of the mode
 * chars 'S', 'N', 'C' or 'D'. setQuery and showSearchButton then call updateRouteList, which runs
 * loadRoutes on the UI thread. loadRoutes chooses a SQL query by mode, turns each row into a
 * RouteInfo2 in the shared dataList, and then posts a TaskRunnable on the UI thread.
 */
package app.ui4

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.binding.BlockDecoderState
import app.layouts.HeaderScrollBinding
import app.model2.RouteInfo2
import app.tasks3.TaskRunnable
import app.analytics.AnalyticsTracker
import app.transport.TransportInfoView
import app.ui2.MultiCallback
import app.ui2.MultiItemAdapter
import app.ui2.SwitchClickListener
import app.util2.MainGlobals
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * One instance belongs to one activity. It holds the bound header views, the keyboard helper and
 * the search state that every query reads.
 */
class SearchFieldView(activity: MainActivity) {
	val activity: MainActivity
	private val scope1: CoroutineScope
	private val scope2: CoroutineScope
	lateinit var parent: TransportInfoView
	/**
	 * Taken from UiHelper.cache and keyed by company code. loadRoutes reads element 4 as a string
	 * resource for the company name, and the element at the row's SPECIAL_TYPE as an image id.
	 */
	val companyInfo: HashMap<String, Array<Int>>
	var listAdapter: MultiItemAdapter? = null
	/**
	 * Holds the caller's list, set by initKeyboard. loadRoutes clears it and refills it in place,
	 * so it is never replaced.
	 */
	lateinit var dataList: ArrayList<RouteInfo2>
	/**
	 * Decides which query loadRoutes runs. 'C', or any other char without a branch, leaves the
	 * result empty, so dataList is only cleared.
	 */
	private var searchMode = 'N'
	private val hintText = ""
	/**
	 * Like numericFlag, this is a "Y"/"N" string that setQuery passes through. Only the 'D' branch
	 * of loadRoutes reads either flag.
	 */
	var exactFlag = "N"
	var numericFlag = "N"
	val keyboard: RouteSearchKeyboard
	val searchFieldViewBinding: HeaderScrollBinding
	val density: Float
	/**
	 * Keeps repeated setSearchMode('N') calls from attaching a second SearchTextWatcher. Once
	 * attached, the watcher stays after the mode changes.
	 */
	var textWatcherAdded = false

	init {
		this.activity = activity
		scope1 = CoroutineScope(SupervisorJob() + Dispatchers.IO)
		scope2 = CoroutineScope(SupervisorJob() + Dispatchers.Main)
		searchMode = 'N'
		exactFlag = "N"
		numericFlag = "N"
		// The keyboard gets its activity, density and inflater here, because initKeyboard later
		// inflates its layout through keyboard.inflater.
		keyboard = RouteSearchKeyboard()
		keyboard.activity = activity
		keyboard.density = activity.getResources().getDisplayMetrics().density
		UiHelper.themeColors(Main.currentTheme, Main.currentMode)
		keyboard.inflater = LayoutInflater.from(activity)
		companyInfo = UiHelper.cache
		density = activity.getResources().getDisplayMetrics().density
		UiHelper.themeColors(Main.currentTheme, Main.currentMode)

		val rootView = LayoutInflater.from(activity).inflate(R.layout.search_field_view, null, false)
		// Throws with the resource name, so a layout without one of these ids fails at
		// construction time rather than on first use.
		fun missingView(id: Int): Nothing =
			throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

		// This lookup only checks that the view is there; the result is not kept.
		ViewBindings.findChildViewById<ImageView>(rootView, R.id.search_field_option_img)
			?: missingView(R.id.search_field_option_img)
		val optionView = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.search_field_option_view)
			?: missingView(R.id.search_field_option_view)
		val searchImg = ViewBindings.findChildViewById<ImageView>(rootView, R.id.search_field_searchImg)
			?: missingView(R.id.search_field_searchImg)
		val searchImgView = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.search_field_searchImg_view)
			?: missingView(R.id.search_field_searchImg_view)
		val searchFieldValue = ViewBindings.findChildViewById<EditText>(rootView, R.id.search_field_value)
			?: missingView(R.id.search_field_value)
		// The layout's root must be a LinearLayout, or this cast throws ClassCastException.
		val searchFieldRoot = rootView as LinearLayout
		val searchFieldViewContent =
			ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.search_field_view_content)
				?: missingView(R.id.search_field_view_content)
		searchFieldViewBinding = HeaderScrollBinding(
			optionView,
			searchImg,
			searchImgView,
			searchFieldValue,
			searchFieldRoot,
			searchFieldViewContent,
			8
		)
	}

	/**
	 * Each read resets the layout params to MATCH_PARENT (-1) in both directions. The params are
	 * of the RelativeLayout type, so they fit a RelativeLayout parent.
	 */
	val searchFieldView: LinearLayout
		get() {
			searchFieldViewBinding.searchFieldView.layoutParams =
				RelativeLayout.LayoutParams(-1, -1)
			return searchFieldViewBinding.searchFieldView
		}

	/**
	 * Clearing the field through setQuery("", "") also reloads the list with an empty keyword. In
	 * mode 'N', for example, the LIKE pattern becomes "%%", which matches every non-null stop
	 * name. The action runs only after the icon and colours are set.
	 */
	fun showSearchButton(action: (() -> Unit)? = null) {
		setQuery("", "")

		searchFieldViewBinding.searchImgView.visibility = LinearLayout.VISIBLE
		searchFieldViewBinding.searchImg.setImageDrawable(
			UiHelper.tintDrawableWithDefaults(
				activity,
				R.drawable.search,
				44
			)
		)
		updateTextColors()

		action?.invoke()
	}

	fun resizeContent() {
		UiHelper.applyBackgroundStyleOrDefault(
			searchFieldViewBinding.searchFieldViewContent,
			50,
			62,
			3,
			activity
		)
	}


	/**
	 * setTextSize(float) takes sp, so the pixel dimension is scaled by fontAdjust and divided by
	 * density. For example, 24 px at density 2.0 with fontAdjust 1.0 gives 12. The hint also
	 * serves as the content description for accessibility.
	 */
	fun setHint2(hint: String) {
		val defaultSize2 = activity.getResources().getDimension(R.dimen.font_size_little_large)
		searchFieldViewBinding.searchFieldValue.setTextSize(defaultSize2 * Main.fontAdjust / density)
		searchFieldViewBinding.searchFieldValue.hint = hint
		searchFieldViewBinding.searchFieldValue.contentDescription = hint
	}

	fun updateTextColors() {
		searchFieldViewBinding.searchFieldValue.setTextColor(
			UiHelper.getColorResource(
				activity,
				2
			)
		)
		searchFieldViewBinding.searchFieldValue.setHintTextColor(
			UiHelper.getColorResource(
				activity,
				46
			)
		)
	}

	/**
	 * Each known mode sets whether focus opens the system keyboard and attaches a
	 * SearchActionListener with its own index from 0 to 3. An unknown char changes nothing. Only
	 * 'N' shows the system keyboard and adds the text watcher, so isLatestRelease matters only on
	 * the first 'N' call.
	 */
	fun setSearchMode(mode: Char, isLatestRelease: Boolean) {
		UiHelper.logDebug("[sfv] KEYWORD SEARCH MODE = " + mode)
		val searchInputView = searchFieldViewBinding.searchFieldValue
		if (mode == 'S') {
			searchMode = 'S'
			searchInputView.showSoftInputOnFocus = false
			searchInputView.setOnClickListener(SearchActionListener(this, 0))
		} else if (mode == 'N') {
			searchMode = 'N'
			searchInputView.showSoftInputOnFocus = true
			searchInputView.setOnClickListener(SearchActionListener(this, 1))
			searchInputView.setLongClickable(false)
			if (!textWatcherAdded) {
				textWatcherAdded = true
				searchInputView.addTextChangedListener(SearchTextWatcher(this, isLatestRelease))
			}
		} else if (mode == 'C') {
			searchMode = 'C'
			searchInputView.showSoftInputOnFocus = false
			// Only 'C' also takes focus right away.
			searchInputView.requestFocus()
			searchInputView.setOnClickListener(SearchActionListener(this, 2))
		} else if (mode == 'D') {
			searchMode = 'D'
			searchInputView.showSoftInputOnFocus = false
			searchInputView.setOnClickListener(SearchActionListener(this, 3))
		}
	}

	/**
	 * With an empty extra, the list is reloaded for value using the current flags, and then action
	 * runs. Otherwise extra is split on "=" and only a "STOPCODE" key is handled. For example,
	 * "STOPCODE=1234" puts "1234" in the field 50 ms later. Any other key neither reloads the list
	 * here nor runs action.
	 */
	fun setQuery(value: String, extra: String = "", action: (() -> Unit)? = null) {
		searchFieldViewBinding.searchFieldValue.setText(value)
		// Moving the cursor to the end keeps typing appended after the set text.
		searchFieldViewBinding.searchFieldValue.setSelection(value.length)
		searchFieldViewBinding.searchFieldValue.requestFocus()
		if (extra.isEmpty()) {
			UiHelper.logDebug("[sfv] setValue extra isEmpty updateList(" + value + ")")
			updateRouteList(value, exactFlag, numericFlag)
			action?.invoke()
		} else {
			UiHelper.logDebug("SEARCH FIELD DIRECT CALL $extra")
			val splitString2 = extra.split("=")
			if (splitString2[0] == "STOPCODE") {
				// The text is set again after 50 ms on the main looper, and action runs only after
				// that.
				Handler(Looper.getMainLooper()).postDelayed({
					searchFieldViewBinding.searchFieldValue.setText(splitString2[1])
					searchFieldViewBinding.searchFieldValue.setSelection(splitString2[1].length)
					searchFieldViewBinding.searchFieldValue.requestFocus()
					action?.invoke()
				}, 50)
			}
		}
	}


	/**
	 * Both this check on Main.transportDatabase and the check in loadRoutes on
	 * MainGlobals.getDatabaseHandle() must pass for rows to load. runOnUiThread runs loadRoutes at
	 * once on the UI thread, and otherwise posts it. When it is posted, the end log below prints
	 * before the load.
	 */
	fun updateRouteList(
		direction: String,
		exact: String,
		numeric: String
	) {
		if (Main.transportDatabase != null && UiHelper.tableExists(
				"ROUTE_TT1",
				Main.transportDatabase!!
			)
		) {
			activity.runOnUiThread { loadRoutes(direction, exact, numeric) }
		}
		UiHelper.logDebug("[sfv] updateList: ($direction) - end")
	}

	/**
	 * Synchronized on this instance, so two calls cannot interleave the clearing and refilling of
	 * dataList.
	 */
	@Synchronized
	fun loadRoutes(
		inputKeyword: String,
		exact: String,
		numeric: String
	) {
		if (MainGlobals.getDatabaseHandle() != null && UiHelper.tableExists(
				"ROUTE_TT1",
				MainGlobals.getDatabaseHandle()!!
			)
		) {
			// Before querying, a MultiCallback built from the keyword is registered with the
			// analytics tracker's custom keys.
			AnalyticsTracker.setCustomKeys(
				AnalyticsTracker.getInstance(),
				{ keys -> MultiCallback(22, this, inputKeyword).invoke(keys) }
			)
			// Fails if initKeyboard() has not set the parent yet
			parent
			UiHelper.logDebug("UPLOAD LIST IN MODE = $searchMode")
			var result: ArrayList<HashMap<String, String>> = ArrayList()
			// Prefix match on the English route name: the keyword "12" becomes "12%".
			if (searchMode == 'S') {
				result =
					UiHelper.runQuery(
						"SELECT A.*, B.ROUTE_SEQ FROM ROUTE_TT1 A, TRSTOP B WHERE A.ROUTE_NAME_EN LIKE ? AND A.ROUTE_ID=B.ROUTE_ID GROUP BY A.ROUTE_ID, B.ROUTE_SEQ ORDER BY A.ROUTE_PREFIX, A.ROUTE_NUMBER+0, A.ROUTE_SUFFIX",
						arrayListOf<HashMap<Char, String>>(hashMapOf('s' to "$inputKeyword%")),
						MainGlobals.getDatabaseHandle()!!
					)
			} else if (searchMode == 'D') {
				// Deep-link mode. When numeric is "Y", an exact ROUTE_NUMBER query runs first, and
				// with exact "N" its result is replaced by a prefix LIKE on the number. When
				// numeric is not "Y", exact "Y" compares the English name for equality, and
				// anything else does a substring LIKE.
				UiHelper.logDebug("deeplink mode exact = " + exact + ". numeric = " + numeric + ", route = " + inputKeyword)
				if (numeric == "Y") {
					result =
						UiHelper.runQuery(
							"SELECT A.*, B.ROUTE_SEQ FROM ROUTE_TT1 A, TRSTOP B WHERE A.ROUTE_NUMBER = ? AND A.ROUTE_ID=B.ROUTE_ID GROUP BY A.ROUTE_ID, B.ROUTE_SEQ ORDER BY A.ROUTE_PREFIX, A.ROUTE_NUMBER+0, A.ROUTE_SUFFIX",
							arrayListOf<HashMap<Char, String>>(hashMapOf('s' to inputKeyword)),
							MainGlobals.getDatabaseHandle()!!
						)
					if (exact == "N") {
						result =
							UiHelper.runQuery(
								"SELECT A.*, B.ROUTE_SEQ FROM ROUTE_TT1 A, TRSTOP B WHERE A.ROUTE_NUMBER LIKE ? AND A.ROUTE_ID=B.ROUTE_ID GROUP BY A.ROUTE_ID, B.ROUTE_SEQ ORDER BY A.ROUTE_PREFIX, A.ROUTE_NUMBER+0, A.ROUTE_SUFFIX",
								arrayListOf<HashMap<Char, String>>(hashMapOf('s' to "$inputKeyword%")),
								MainGlobals.getDatabaseHandle()!!
							)
					}
				} else if (exact == "Y") {
					result =
						UiHelper.runQuery(
							"SELECT A.*, B.ROUTE_SEQ FROM ROUTE_TT1 A, TRSTOP B WHERE A.ROUTE_NAME_EN = ? AND A.ROUTE_ID=B.ROUTE_ID GROUP BY A.ROUTE_ID, B.ROUTE_SEQ ORDER BY A.ROUTE_PREFIX, A.ROUTE_NUMBER+0, A.ROUTE_SUFFIX",
							arrayListOf<HashMap<Char, String>>(hashMapOf('s' to inputKeyword)),
							MainGlobals.getDatabaseHandle()!!
						)
				} else {
					result =
						UiHelper.runQuery(
							"SELECT A.*, B.ROUTE_SEQ FROM ROUTE_TT1 A, TRSTOP B WHERE A.ROUTE_NAME_EN LIKE ? AND A.ROUTE_ID=B.ROUTE_ID GROUP BY A.ROUTE_ID, B.ROUTE_SEQ ORDER BY A.ROUTE_PREFIX, A.ROUTE_NUMBER+0, A.ROUTE_SUFFIX",
							arrayListOf<HashMap<Char, String>>(hashMapOf('s' to "%$inputKeyword%")),
							MainGlobals.getDatabaseHandle()!!
						)
				}
			} else if (searchMode == 'N') {
				// Substring match on the three stop-name columns. Grouping by ROUTE_ID and
				// ROUTE_SEQ keeps one row per route direction, even when several of its stops
				// match.
				result =
					UiHelper.runQuery(
						"SELECT *,  ROUTE_SEQ FROM STOP_TT1 WHERE STOP_NAME_EN LIKE ? OR STOP_NAME_TC LIKE ? OR STOP_NAME_SC LIKE ? GROUP BY ROUTE_ID, ROUTE_SEQ ORDER BY ROUTE_PREFIX, ROUTE_NUMBER+0, ROUTE_SUFFIX",
						arrayListOf<HashMap<Char, String>>(
							hashMapOf('s' to "%$inputKeyword%"),
							hashMapOf('s' to "%$inputKeyword%"),
							hashMapOf('s' to "%$inputKeyword%")
						),
						MainGlobals.getDatabaseHandle()!!
					)
			}
			// The list is cleared only after the query returns, so a failed query leaves the old
			// entries in place.
			dataList.clear()
			UiHelper.logDebug("ROUTE CNT FOR SQL || ")
			UiHelper.logDebug("[sfv] ROUTE CNT FOR || " + searchMode + " || " + inputKeyword + " = " + result.size.toString() + "")
			UiHelper.logDebug("[sfv] ROUTE CNT FORRR $result")
			for (index2 in 0 until result.size) {
				val res = result
				// Each !! throws on a null column, and toInt throws NumberFormatException on a
				// non-numeric value. Either one aborts the whole rebuild partway through.
				val maxSeq = UiHelper.getResultField(index2, "MAX_ROUTE_SEQ", result)!!.toInt()
				val isCircular = UiHelper.getResultField(index2, "IS_CIRCULAR_ORG", res)!!.toInt()
				val routeId = UiHelper.getResultField(index2, "ROUTE_ID", res)!!.toInt()
				var companyCode = UiHelper.getResultField(index2, "COMPANY_CODE", res)!!
				// A WTX district overrides the company code, so companyInfo lookups use the "WTX"
				// key.
				if (UiHelper.getResultField(index2, "DISTRICT", res) == "WTX") {
					companyCode = "WTX"
				}
				val routeOrder = UiHelper.getResultField(index2, "ROUTE_SEQ", res)!!.toInt()
				val bLan = MainGlobals.getLanguageCode()
				// The name column follows the language code, for example ROUTE_NAME_TC.
				var isan = UiHelper.getResultField(index2, "ROUTE_NAME_$bLan", res)!!
				val fareMed = UiHelper.getResultField(index2, "ROUTE_TYPE", res)
				val specialType = UiHelper.getResultField(index2, "SPECIAL_TYPE", res)!!
				UiHelper.getResultField(index2, "ROUTE_PREFIX", res)
				UiHelper.getResultField(index2, "ROUTE_NUMBER", res)
				UiHelper.getResultField(index2, "ROUTE_SUFFIX", res)
				var isSkip = false
				// In 'S' mode, the second direction of a circular route with two sequences is
				// dropped so the route is listed once. For example, MAX_ROUTE_SEQ 2,
				// IS_CIRCULAR_ORG 1 and ROUTE_SEQ 2 gives a skip. The entry is still built below
				// but is never added.
				if (maxSeq == 2 && isCircular == 1 && routeOrder == 2 && this.searchMode == 'S') {
					isSkip = true
				}
				// Sequence 1 reads "start to end", and any other sequence reads "end to start",
				// joined with the transport_to string.
				val routeRemark =
					if (routeOrder == 1) UiHelper.getResultField(
						index2,
						"LOC_START_" + MainGlobals.getLanguageCode(),
						result
					) + " " + activity.getString(
						R.string.transport_to
					) + " " +
							UiHelper.getResultField(
								index2,
								"LOC_END_" + MainGlobals.getLanguageCode(),
								result
							) else UiHelper.getResultField(
						index2,
						"LOC_END_" + MainGlobals.getLanguageCode(),
						result
					) + " " + activity.getString(
						R.string.transport_to
					) + " " +
							UiHelper.getResultField(
								index2,
								"LOC_START_" + MainGlobals.getLanguageCode(),
								result
							)

				// TC picks FARE_REMARK_C, SC picks FARE_REMARK_S, and any other language picks
				// FARE_REMARK_E.
				var overviewValue = when (MainGlobals.getLanguageCode()) {
					"TC" -> UiHelper.getResultField(index2, "FARE_REMARK_C", result)!!
					"SC" -> UiHelper.getResultField(index2, "FARE_REMARK_S", result)!!
					else -> UiHelper.getResultField(index2, "FARE_REMARK_E", result)!!
				}

				var directComName = ""
				// The company name stays empty unless isCompanyCodeValid accepts index 4 for this
				// code.
				if (UiHelper.isCompanyCodeValid(4, companyCode)) {
					directComName = activity.getString(
						companyInfo.get(
							companyCode
						)!![4]
					)
				}
				var imgID = 0
				// SPECIAL_TYPE is parsed to an int and used as the index into the company's array.
				// imgID stays 0 when the check fails.
				if (UiHelper.isCompanyCodeValid(specialType.toInt(), companyCode)) {
					imgID =
						companyInfo.get(companyCode)!![specialType.toInt()]
				}

				//check if tram -> update route name to start/end destination with bound
				if (companyCode == "TRAM") {
					// If there is no bound row for this route and sequence, the tram name stays as
					// read from the route row.
					val bound = UiHelper.runQuery(
						"SELECT BOUND FROM TRAM_ROUTE_BOUND WHERE ROUTE_ID = ? AND ROUTE_SEQ = ?",
						arrayListOf<HashMap<Char, String>>(
							hashMapOf('s' to routeId.toString()),
							hashMapOf('s' to routeOrder.toString())
						),
						MainGlobals.getDatabaseHandle()!!
					)
					if (!bound.isEmpty()) {
						val routeBound = UiHelper.getResultField(0, "BOUND", bound)
						val routeLan = MainGlobals.getLanguageCode()
						var lineStr = ""
						if (routeLan == "SC") {
							lineStr = "线"
						} else if (routeLan == "TC") {
							lineStr = "線"
						}
						// Sequence 2 gives "end - start", and any other sequence gives "start -
						// end". The language's line suffix follows, then the west or east string
						// for a W or E bound. Other bound values get nothing more.
						isan =
							if (routeOrder == 2) UiHelper.getResultField(
								index2,
								"LOC_END_" + routeLan,
								res
							) + " - " +
									UiHelper.getResultField(index2, "LOC_START_" + routeLan, res) else UiHelper.getResultField(
								index2,
								"LOC_START_" + routeLan,
								res
							) + " - " +
									UiHelper.getResultField(index2, "LOC_END_" + routeLan, res)
						isan += lineStr
						if (routeBound == "W") {
							isan = isan + " " + activity.getString(R.string.route_tram_bound_west)
						} else if (routeBound == "E") {
							isan = isan + " " + activity.getString(R.string.route_tram_bound_east)
						}
					}
				} else if (routeOrder == 2) {
					// For non-tram routes the hyphen-separated parts are reversed. "A - B" splits
					// into "A " and " B", joins to " B - A  - ", and trimming the last three chars
					// leaves " B - A ", with its outer spaces kept. A name without "-" comes back
					// unchanged.
					var newName = ""
					val newNameParts = isan.split("-")
					var partIndex = newNameParts.size - 1
					while (partIndex >= 0) {
						newName += newNameParts[partIndex] + " - "
						partIndex -= 1
					}
					isan = newName.substring(0, newName.length - 3)
				}

				UiHelper.logDebug(
					"data | type: " + specialType.toInt() + " | routeID: " + routeId + " | company: " + companyCode
							+ " | companyID: " + directComName + " | routeType: " + fareMed + " | routeSeq: " + routeOrder
							+ " | specialType: " + specialType + "\n| img: " + imgID + " | routeName: " + isan + " | dest: " + routeRemark
							+ " | fareRemark: " + overviewValue
				)
				// fareMed!! throws on a null ROUTE_TYPE, even for a row that will be skipped.
				val data: RouteInfo2 = RouteInfo2(
					routeId, companyCode, directComName, fareMed!!, routeOrder, specialType, isan,
					routeRemark, overviewValue
				)
				if (!isSkip) {
					dataList.add(data)
				}
			}
			UiHelper.logDebug("[sfv] updateListGO update adapter start")
			// Posted after the list is fully rebuilt. The logs around it mark this as the adapter
			// update.
			activity.runOnUiThread(TaskRunnable(8, this))
			UiHelper.logDebug("[sfv] updateListGO update adapter end")

		}
	}


	/**
	 * Must run before loadRoutes, which reads the lateinit parent and dataList. The references are
	 * kept, not copied.
	 */
	fun initKeyboard(
		parent: TransportInfoView,
		adapter: MultiItemAdapter,
		dataList: ArrayList<RouteInfo2>,
	) {
		this.parent = parent
		this.listAdapter = adapter
		this.dataList = dataList

		// Hide the options view
		searchFieldViewBinding.optionView.visibility = LinearLayout.GONE

		// The target is set before any listener is attached, so key clicks can reach this
		// instance.
		keyboard.target = this
		val keyboardView = keyboard.inflater.inflate(R.layout.keyboard_view, null, false)
		fun missingView(id: Int): Nothing =
			throw NullPointerException("Missing required view with ID: " + keyboardView.resources.getResourceName(id))

		val backImg = ViewBindings.findChildViewById<ImageView>(keyboardView, R.id.keyboard_route_back_img)
			?: missingView(R.id.keyboard_route_back_img)
		val backView = ViewBindings.findChildViewById<LinearLayout>(keyboardView, R.id.keyboard_route_back_view)
			?: missingView(R.id.keyboard_route_back_view)
		val letterContentView =
			ViewBindings.findChildViewById<LinearLayout>(keyboardView, R.id.keyboard_route_letter_content_view)
				?: missingView(R.id.keyboard_route_letter_content_view)
		// This lookup and the ones kept below without a name only check that the view is there.
		ViewBindings.findChildViewById<HorizontalScrollView>(keyboardView, R.id.keyboard_route_letter_scrollview)
			?: missingView(R.id.keyboard_route_letter_scrollview)
		val label0 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_0_label)
			?: missingView(R.id.keyboard_route_search_0_label)
		ViewBindings.findChildViewById<LinearLayout>(keyboardView, R.id.keyboard_route_search_11_view)
			?: missingView(R.id.keyboard_route_search_11_view)
		val label1 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_1_label)
			?: missingView(R.id.keyboard_route_search_1_label)
		val label2 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_2_label)
			?: missingView(R.id.keyboard_route_search_2_label)
		val label3 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_3_label)
			?: missingView(R.id.keyboard_route_search_3_label)
		val label4 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_4_label)
			?: missingView(R.id.keyboard_route_search_4_label)
		val label5 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_5_label)
			?: missingView(R.id.keyboard_route_search_5_label)
		val label6 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_6_label)
			?: missingView(R.id.keyboard_route_search_6_label)
		val label7 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_7_label)
			?: missingView(R.id.keyboard_route_search_7_label)
		val label8 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_8_label)
			?: missingView(R.id.keyboard_route_search_8_label)
		val label9 = ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_9_label)
			?: missingView(R.id.keyboard_route_search_9_label)
		ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_cancel1_label)
			?: missingView(R.id.keyboard_route_search_cancel1_label)
		val cancelLabel =
			ViewBindings.findChildViewById<TextView>(keyboardView, R.id.keyboard_route_search_cancel_label)
				?: missingView(R.id.keyboard_route_search_cancel_label)
		// The keyboard layout's root must be a LinearLayout, or this cast throws.
		val keyboardRoot = keyboardView as LinearLayout
		ViewBindings.findChildViewById<ImageView>(keyboardView, R.id.keyboard_route_speaker_img)
			?: missingView(R.id.keyboard_route_speaker_img)
		ViewBindings.findChildViewById<LinearLayout>(keyboardView, R.id.keyboard_route_speaker_view)
			?: missingView(R.id.keyboard_route_speaker_view)

		keyboard.mainLayout = BlockDecoderState(
			backImg,
			backView,
			letterContentView,
			label0,
			label1,
			label2,
			label3,
			label4,
			label5,
			label6,
			label7,
			label8,
			label9,
			cancelLabel,
			keyboardRoot
		)
		// numberArray is filled in the order shown, so slot i gets the listener that carries i in
		// the loop below.
		keyboard.letterContentView = keyboard.mainLayout.perm as LinearLayout
		keyboard.numberArray = keyboard.mainLayout.let {
			arrayOf<TextView?>(
				it.blockBytes as TextView?,
				it.tempBytes as TextView?,
				it.byteCounts as TextView?,
				it.limit as TextView?,
				it.seqToUnseq as TextView?,
				it.cumulative as TextView?,
				it.unseqToSeq as TextView?,
				it.codeLengths as TextView?,
				it.selectorList as TextView?,
				it.currentState as TextView?
			)
		}

		// Each of the ten slots gets a SwitchClickListener that carries its index. A null slot is
		// skipped by the safe call.
		for (i in 0..9) {
			keyboard.numberArray[i]?.setOnClickListener(
				SwitchClickListener(
					keyboard,
					i,
					13
				)
			)
		}

		(keyboard.mainLayout.base as LinearLayout).contentDescription =
			keyboard.activity.getString(R.string.general_delete)
		(keyboard.mainLayout.base as LinearLayout).setOnClickListener(SmartKeyboardClickListener(keyboard, 0))
		(keyboard.mainLayout.blockBuffer as TextView).setOnClickListener(SmartKeyboardClickListener(keyboard, 1))

		// The letter list starts from an empty prefix. The number labels are then sized and the
		// keyboard styled, before the hint is set last.
		keyboard.updateLetterList("")

		keyboard.resizeNumberLabels()
		keyboard.styleKeyboard()

		this.setHint2(hintText)
	}

	/** The field's hint is set again, in the language now chosen (a popup refreshes it before it opens a stop). */
	fun refreshLanguage() = setHint2(hintText)

	companion object
}
