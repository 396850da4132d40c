/*
 * Builds and shows a popup for a long-pressed map point or route stop. The JSON record's "TYPE"
 * decides what the popup holds. showDialog stores the caller's view name, menu keys and record in
 * fields, inflates and checks the layout, binds its views to the lateinit fields and places a map
 * preview at LAT/LON. It then fills the content by type: LOCATION and QUICK_SEARCH get labels and
 * menu tiles, the three marker types start a LocationPostTask thread, and ROUTE_STOP shows stop
 * names with loading spinners and sends one or two ETA requests. showEtaResult takes a reply
 * together with the same record, spinner and route index and swaps the spinner for a formatted ETA
 * row. addMenuItems and showEtaResult both read the views and data that showDialog assigns, so
 * they must run only after it.
 */
package app.ui3

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper
import app.map2.MapOverlayController
import app.eta.EtaFormatter
import app.eta.EtaRequest
import app.ui2.BackgroundTask
import app.ui2.SwitchClickListener
import app.clicks.DismissListener
import util.ViewFinder

import com.google.android.flexbox.FlexboxLayout
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import androidx.appcompat.widget.SlotHolder

import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds one popup at a time. Each showDialog call replaces dialog, map, data, menuArray and every
 * bound view, so a later call points all fields at the new popup. The earlier dialog is not
 * dismissed here.
 */
class LongPressDialog(val activity: MainActivity) {

    /**
     * Obtained once in init from the activity's layout inflater service. It is used for both the
     * dialog layout and the ETA and menu rows.
     */
    val inflater: LayoutInflater
    /**
     * Screen density for the current theme and mode, used in addMenuItems to turn dp sizes into
     * pixels. For example, density 3.0 makes 8 dp equal 24 px.
     */
    private val density: Float

    /**
     * Created fresh in showDialog. Reading it before the first showDialog, or after a showDialog
     * that returned early, throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog

    /**
     * A new MapOverlayController is made on every showDialog and its main layout is added to
     * mapView.
     */
    lateinit var map: MapOverlayController

    lateinit var mapView: LinearLayout
    lateinit var cancelText: TextView

    lateinit var locationLabel: TextView
    lateinit var addressLabel: TextView

    lateinit var routeInfoScrollView: ScrollView
    lateinit var contentInfoView: LinearLayout
    lateinit var routeInfoView: LinearLayout
    lateinit var dialogView: LinearLayout
    lateinit var cancelButton: LinearLayout
    lateinit var menuGridView: FlexboxLayout
    lateinit var mapLayoutView: LinearLayout
    lateinit var contentView: LinearLayout
    lateinit var contentLineView: LinearLayout

    lateinit var routeInfo2View: LinearLayout
    lateinit var routeInfo2Container: LinearLayout


    /**
     * The record passed to showDialog. It always supplies TYPE, LAT and LON. For ROUTE_STOP it
     * also supplies ROUTE_ID, ROUTE_NAME, ROUTE_SEQ, STOP_ID, STOP_NAME, STOP_NAME2, COMPANY_CODE,
     * FROM_STOP_SEQ and secondRouteDetail, plus ROUTE_TYPE for the BOOKMARK tile. Any missing key
     * makes getString or getDouble throw JSONException.
     */
    lateinit var data: JSONObject

    /**
     * Within this class it is only stored and logged by showDialog.
     */
    var fromView = ""
    /**
     * Ordered tile keys such as "ETA", "BOOKMARK" or "SET_ORIGIN". Tiles are added in this order.
     */
    lateinit var menuArray: ArrayList<String>

    var pendingDelay : Double=0.0
    var pendingOffset : Double=0.0
    var pendingText : String = ""
    var pendingTitle : String = ""
    var pendingNote : String = ""
    /**
     * Set by showEtaResult: true when the reply's first element has an empty ETA_DATA array, false
     * otherwise.
     */
    var hasNoEta = false

    init {
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Density is taken from display metrics resolved for Main.currentTheme and
        // Main.currentMode, not read straight from the activity's resources.
        density = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, activity).density

    }

    /**
     * Keys are strings, so a lookup needs the string form of a type code, as the ROUTE_TYPE values
     * in data are.
     */
    private val MODE_MAP = hashMapOf(
        "1" to R.string.transport_type_1,
        "2" to R.string.transport_type_2,
        "3" to R.string.transport_type_3,
        "4" to R.string.transport_type_5,
        "5" to R.string.transport_type_6,
        "6" to R.string.transport_type_7,
        "7" to R.string.transport_type_8,
        "11" to R.string.transport_type_11)

/**
 * One request object per route: the first route's ETA goes through etaFirstRequest and the second
 * through etaSecondRequest. Both carry the "longPressDialog" tag.
 */
private val etaFirstRequest = EtaRequest(activity, "longPressDialog")
private val etaSecondRequest = EtaRequest(activity, "longPressDialog")

    /**
     * Renders one ETA reply into routeInfoView, or routeInfo2View for index 2. result is either
     * the sentinel "TIMEOUT" or a JSON array text, and only its first element is read. The data
     * parameter shadows the field of the same name and supplies every id here. index is 1 for the
     * first route and 2 for the second.
     */
    fun showEtaResult(result: String, data: JSONObject, loadingProgressBar: ProgressBar, index:Int) {
        // Fills the "next" slot. It stays "-" when the countdown is empty or negative.
        var next_remark = "-"
        // The parameter is non-null, so the !! never fires. Any of these six keys missing from the
        // record throws JSONException before anything is drawn, even on the timeout path.
        val route_id = data!!.getString("ROUTE_ID")
        val route_seq = data!!.getString("ROUTE_SEQ")
        val route_name = data!!.getString("ROUTE_NAME")
        val stop_id = data!!.getString("STOP_ID")
        val company_code = data!!.getString("COMPANY_CODE")
        val stop_name = data!!.getString("STOP_NAME")

        // Each flag tells whether the activity supports ETA for this route under that operator
        // group. The flags only matter when COMPANY_CODE names the same group.
        val flag_ferry = activity.isRouteSupported("FERRY", route_id)
        val flag_gmb = activity.isRouteSupported("GMB", route_id)
        val flag_pi = activity.isRouteSupported("PI", route_id)
        val flag_rs = activity.isRouteSupported("RS", route_id)
        // A route is blocked either by its id or by the key "COMPANY_CODE_ROUTE_NAME". For
        // example, company "XB" and route "12" check "XB_12".
        val flag_blocked_route = MainActivity.isRouteBlocked("routeId", route_id) || MainActivity.isRouteBlocked("routeName", company_code + "_" + route_name)


        UiHelper.logDebug("EtaRequest [lpd] result: " + result)
        // Timeout path: builds a row with the stop name and, when the route offers ETA, the
        // timeout text for this index.
        if (result == "TIMEOUT") {
            // The spinner is detached from routeInfoView. The chosen target view is then cleared
            // completely below.
            routeInfoView.removeView(loadingProgressBar)
            val layout = SlotHolder.inflateEtaRow(inflater)
            val tv_stop_name = layout.e as TextView
            tv_stop_name.text =stop_name
            // The text is empty when ETA is unavailable for the company, unsupported for the
            // route's group or blocked. So the timeout message appears only for routes that would
            // otherwise show an ETA.
            val text = if (MainActivity.isEtaUnavailable(company_code) || company_code=="FERRY" && !flag_ferry || company_code=="GMB" && !flag_gmb || company_code=="Pi" && !flag_pi || company_code=="RS" && !flag_rs || flag_blocked_route) ""
            else activity.getEtaTimeoutText(index)

            val tv_eta_result = layout.d as TextView
            tv_eta_result.text=text

            UiHelper.applyTextStyleDefaults(
                tv_stop_name,
                R.dimen.font_size_large,
                6,
                activity)

            UiHelper.applyTextStyleDefaults(
                tv_eta_result,
                R.dimen.font_size_normal,
                72,
                activity)

            // Index 2 writes to the second route view; any other index writes to the first.
            val targetView = if (index == 2) routeInfo2View else routeInfoView
            targetView.removeAllViews()
            targetView.addView(layout.b as LinearLayout)

        } else {
            // Non-timeout path: the reply must be a JSON array whose first element is an object.
            // Malformed text throws JSONException out of this method.
            val eta_result = JSONArray(result)

        // Cleared per reply so an earlier empty reply doesn't carry over.
        hasNoEta = false
        if (eta_result!!.getJSONObject(0).getJSONArray("ETA_DATA").length() == 0) {
            // hasNoEta is a field, not a local, and is cleared above for each reply.
            hasNoEta = true
        }

        val rootLayout = SlotHolder.inflateEtaRow(this.inflater)
        // REMARK_DISPLAY is read for every reply, so it must be present even when ETA_DATA has
        // entries.
        val remarkStr = eta_result!!.getJSONObject(0).getString("REMARK_DISPLAY")
        val tv_stop_name = rootLayout.e as TextView
        val tv_eta_result = rootLayout.d as TextView
        val footnote_text = rootLayout.c as TextView

            if (!hasNoEta) {
                // Only the first ETA entry feeds the "next" slot. COUNTDOWN_TIME may come as a
                // string or a number, and the two branches below handle each.
                val countdownTime = eta_result!!.getJSONObject(0).getJSONArray("ETA_DATA").getJSONObject(0).get("COUNTDOWN_TIME")

                // String case: "" gives "-". "-2" gives "-" with the footnote shown. "0" gives the
                // arriving text with the footnote hidden. "5" stays "5" with the footnote shown.
                // Non-numeric text such as "N/A" throws NumberFormatException, which is caught:
                // the raw text is kept and footnote visibility is left unchanged.
                if (countdownTime is String) {
                    next_remark = if (countdownTime!="") countdownTime else "-"
                    try {
                        val minutes = countdownTime.toInt()
                        if (minutes < 0) {
                            footnote_text.visibility = View.VISIBLE
                            next_remark = "-"
                        } else if (minutes == 0) {
                            next_remark = activity.getString(R.string.eta_arriving)
                            footnote_text.visibility = View.GONE
                        } else {
                            footnote_text.visibility = View.VISIBLE
                        }
                    } catch (e:Exception) {
                        // not a number: the raw countdown text is shown
                    }
                } else {
                    //countdownTime is Int
                    if (eta_result!!.getJSONObject(0).getJSONArray("ETA_DATA").getJSONObject(0).getInt("COUNTDOWN_TIME") < 0) {
                        footnote_text.visibility = View.VISIBLE
                    } else if (eta_result!!.getJSONObject(0).getJSONArray("ETA_DATA").getJSONObject(0).getInt("COUNTDOWN_TIME") == 0) {
                        next_remark=activity.getString(R.string.eta_arriving)
                        footnote_text.visibility = View.GONE
                    } else {
                        next_remark=eta_result!!.getJSONObject(0).getJSONArray("ETA_DATA").getJSONObject(0).getString("COUNTDOWN_TIME")
                        footnote_text.visibility = View.VISIBLE
                    }
                }

                // buildEtaMap is keyed by Triple(route id, route seq, stop id) as ints. The second
                // route uses ROUTE_ID2 and ROUTE_SEQ2 with the shared STOP_ID. Any id that isn't
                // an integer string throws NumberFormatException here.
                val etaMap = EtaFormatter.buildEtaMap(activity, eta_result, false)
                val etaKey = if (index == 2) Triple(data.getString("ROUTE_ID2").toInt(), data.getString("ROUTE_SEQ2").toInt(), stop_id.toInt())
                    else Triple(route_id.toInt(), route_seq.toInt(), stop_id.toInt())

                tv_stop_name.text = stop_name
                tv_eta_result.text = etaMap.get(etaKey).toString()
                val tv_next_remark = rootLayout.h as TextView
                tv_next_remark!!.text = activity.getString(R.string.long_press_dialog_next)
                val tv_next_etaResult = rootLayout.g as TextView
                tv_next_etaResult!!.text = next_remark
                val tv_footnote = rootLayout.c as TextView
                // The footnote carries the minutes unit string. Its visibility was decided in the
                // countdown branches above.
                tv_footnote!!.text = activity.getString(R.string.general_min)

                UiHelper.applyTextStyleDefaults(
                    tv_stop_name,
                    R.dimen.font_size_large,
                    6,
                    activity)

                UiHelper.applyTextStyleDefaults(
                    tv_eta_result,
                    R.dimen.font_size_normal,
                    72,
                    activity)

                UiHelper.applyTextStyleDefaults(
                    tv_next_remark,
                    R.dimen.font_size_normal,
                    6,
                    activity)

                UiHelper.applyTextStyleDefaults(
                    tv_next_etaResult,
                    R.dimen.font_size_route_detail_title2,
                    72,
                    activity)

                UiHelper.applyTextStyleDefaults(
                    footnote_text,
                    R.dimen.font_size_normal,
                    6,
                    activity)
            } else if (remarkStr != "") {
                tv_stop_name.text = stop_name
                tv_eta_result.text = remarkStr

                UiHelper.applyTextStyleDefaults(
                    tv_stop_name,
                    R.dimen.font_size_large,
                    6,
                    activity)

                UiHelper.applyTextStyleDefaults(
                    tv_eta_result,
                    R.dimen.font_size_normal,
                    72,
                    activity)
            }

                val eta_time_layout = rootLayout.f as LinearLayout

                // Uses the same availability test as the timeout path, so both paths blank the
                // result and hide the ETA time block for the same routes.
                if (MainActivity.isEtaUnavailable(company_code) || company_code == "FERRY" && !flag_ferry || company_code == "GMB" && !flag_gmb || company_code == "Pi" && !flag_pi || company_code == "RS" && !flag_rs || flag_blocked_route) {
                    tv_eta_result.text=""
                    eta_time_layout.visibility = View.GONE
                } else {
                    eta_time_layout.visibility = View.VISIBLE
                }

                // removeAllViews also drops the spinner if it is still attached. Each reply
                // therefore leaves exactly one row in the target view.
                val targetView = if (index == 2) routeInfo2View else routeInfoView
                targetView.removeAllViews()
                targetView.addView(rootLayout.b as LinearLayout)
            }

                }

    /**
     * Adds one tile to menuGridView per key in menuArray. "STREET_VIEW" keys are skipped before
     * any view is made. An unrecognised key still gets a styled tile, but with no label text and
     * no click listener.
     */
    fun addMenuItems() {
        for (extraId in menuArray!!) {
            SpecialEffectsUtils.logConcat("[lpd] [night mode] item: ", extraId)
            if (extraId != "STREET_VIEW") {
                // Inflated with no parent, so the tile has no layout params until they are set
                // below.
                val itemView = inflater.inflate(R.layout.long_press_dialog_item, null, false)
                val itemLabel = ViewFinder.findChildViewById(itemView, R.id.long_press_dialog_item_label) as TextView?
                    ?: run {
                        val resourceName = itemView.resources.getResourceName(R.id.long_press_dialog_item_label)
                        throw NullPointerException("Missing required view with ID: $resourceName")
                    }

                val longPressDialogItemLabelLayout = itemView as LinearLayout
                // Tile width is (screenWidth − 90 dp) / 2 in pixels. For example, 1080 px at
                // density 3 gives (1080 − 270) / 2 = 405 px. Two tiles plus four 24 px margins
                // take 906 px.
                val itemParams = LinearLayout.LayoutParams(
                    ((Main.screenWidth - (90 * density)) / 2).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                val margin8dp = (8 * density).toInt()
                itemParams.setMargins(margin8dp, margin8dp, margin8dp, margin8dp)
                longPressDialogItemLabelLayout.layoutParams = itemParams
                UiHelper.applyBackgroundStyleOrDefault(
                    longPressDialogItemLabelLayout,
                    37,
                    0,
                    0,
                    activity
                )

                UiHelper.applyTextStyleDefaults(
                    itemLabel,
                    R.dimen.font_size_large,
                    18,
                    activity)

                // The integer given to ViewClickListener selects the action run for this dialog.
                // "ETA" and "MTR_ETA" share a label but pass different codes. Every branch appends
                // the talkback button suffix to the label for content descriptions.
                when (extraId) {
                    "ETA" -> {
                        itemLabel.text = activity.getString(R.string.transport_info_eta)
                        itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                        longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 2) )
                    }
                    "MTR_ETA" -> {
                        itemLabel.text = activity.getString(R.string.transport_info_eta)
                        itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                        longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 7) )
                    }
                    "BOOKMARK" -> {

                        itemLabel.text = activity.getString(R.string.general_add_bookmark)
                        itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)

                        // Main.maxRetry is handed to both bookmark listeners under this local
                        // name.
                        val lastVisibleHeight = Main.maxRetry
                        // Bookmark handling depends on TYPE. ROUTE_STOP gets a listener only when
                        // the route's mode is supported and not blocked; otherwise the tile is
                        // hidden. The five place types get SwitchClickListener with code 11. Any
                        // other TYPE leaves the tile labelled but without a listener.
                        when (data!!.getString("TYPE")) {
                            "ROUTE_STOP" -> {
                                val companyCode = data!!.getString("COMPANY_CODE")
                                val routeId = data!!.getString("ROUTE_ID")
                                val routeName = data!!.getString("ROUTE_NAME")
                                val routeType = data!!.getString("ROUTE_TYPE")
                                var flag_mode = false
                                // ROUTE_TYPE rules: "1" passes when the company is PI with a
                                // supported route, or is none of XB, DB, PI, RS. "2", "7" and "8"
                                // need GMB, FERRY or RS support. "4" and "6" always pass. Any
                                // other value, such as "3", leaves flag_mode false. For example,
                                // type "1" with company "DB" is hidden.
                                when (routeType) {
                                    "1" -> if (companyCode == "PI" && activity.isRouteSupported("PI", data!!.getString("ROUTE_ID"))||companyCode != "XB" && companyCode != "DB" && companyCode != "PI" && companyCode != "RS") flag_mode = true
                                    "2" -> if (activity.isRouteSupported("GMB", data!!.getString("ROUTE_ID"))) flag_mode = true
                                    "4", "6" -> flag_mode = true
                                    "7" -> if (activity.isRouteSupported("FERRY", data!!.getString("ROUTE_ID"))) flag_mode = true
                                    "8" -> if (activity.isRouteSupported("RS", data!!.getString("ROUTE_ID"))) flag_mode = true
                                }

                                // Same blocking test as in showEtaResult: by route id or by
                                // "COMPANY_CODE_ROUTE_NAME".
                                val flag_blocked_route = MainActivity.isRouteBlocked("routeId", routeId) || MainActivity.isRouteBlocked("routeName", "$companyCode" + "_" + routeName)
                                if (flag_mode && !flag_blocked_route) {
                                    val viewHolder = SlotHolder(9)
                                    viewHolder.b  = activity
                                    longPressDialogItemLabelLayout.visibility = View.VISIBLE
                                    longPressDialogItemLabelLayout.setOnClickListener(SelectStopClickListener(this, viewHolder, lastVisibleHeight))
                                } else {
                                    // A hidden tile is still added to the grid; it just takes no
                                    // space.
                                    longPressDialogItemLabelLayout.visibility = View.GONE
                                }
                            }
                            "LOCATION", "CYCLING_ROUTE_MARKER", "CLICK_HOME_MAP", "QUICK_SEARCH", "CYCLING_MARKER" ->
                                longPressDialogItemLabelLayout.setOnClickListener(SwitchClickListener(lastVisibleHeight, this, 11))
                        }
                    }
                    "BUS_STOP" -> {
                        itemLabel.text = activity.getString(R.string.poi_dialog_bus_stop_tv)
                        itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                        longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 1) )
                    }
                    "INCLUDE_POINT" -> {
                        itemLabel.text = activity.getString(R.string.route_search_drive_include_point)
                        itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                        longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 6) )
                    }
                    "MAP_LOC" -> {
                        itemLabel.text = activity.getString(R.string.general_map_location)
                        itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                        longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 3) )
                    }
                    "PTI" -> {
                        itemLabel.text = activity.getString(R.string.pti_map)
                        itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                        longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 8) )
                    }
                    "STREET_VIEW" -> {
                        itemLabel.text = activity.getString(R.string.general_street_view)
                        itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                        longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 0) )
                    }
                    "ROUTE_SEARCH" -> {
                        // Setting a destination uses code 5 for cycling marker types and 9 for
                        // every other type, under the same label.
                        if (data!!.getString("TYPE") == "CYCLING_MARKER" || data!!.getString("TYPE") == "CYCLING_ROUTE_MARKER") {
                            itemLabel.text = activity.getString(R.string.long_press_dialog_set_dest)
                            itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                            longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 5) )
                        } else {
                            itemLabel.text = activity.getString(R.string.long_press_dialog_set_dest)
                            itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                            longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 9) )
                        }
                    }
                    "SET_ORIGIN" -> {
                        // Setting an origin uses code 10 for cycling marker types and 11
                        // otherwise, mirroring ROUTE_SEARCH.
                        if (data!!.getString("TYPE") == "CYCLING_MARKER" || data!!.getString("TYPE") == "CYCLING_ROUTE_MARKER") {
                            itemLabel.text = activity.getString(R.string.long_press_dialog_set_origin)
                            itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                            longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 10) )
                        } else {
                            itemLabel.text = activity.getString(R.string.long_press_dialog_set_origin)
                            itemLabel.contentDescription = itemLabel.text.toString() + activity.getString(R.string.talkback_button)
                            longPressDialogItemLabelLayout.setOnClickListener( ViewClickListener(this, 11) )
                        }
                    }
                }
                // Tiles are appended to whatever the grid already holds. A fresh grid per
                // showDialog keeps each popup's tiles separate.
                menuGridView!!.addView(longPressDialogItemLabelLayout)
            }
        }
    }

    fun showDialog(fromView: String, menuArray: ArrayList<String>, data: JSONObject) {
        // When oblaLioOnOff is false nothing is built, and the lateinit views and dialog stay
        // unassigned.
        if (!MainActivity.oblaLioOnOff) return
        // Stored before building, because addMenuItems and the ETA callbacks read these fields
        // rather than parameters.
        this.fromView = fromView
        this.menuArray = menuArray
        this.data = data
        UiHelper.logDebug("[lpd] LongPressDialog showDialog FROM VIEW =${this.fromView}||MENU =${this.menuArray}||DATA =${this.data}")
        // The title feature is dropped before the content view is set, which requestWindowFeature
        // requires.
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The chain below checks the required child ids one at a time in a fixed order. viewId
        // always holds the id being checked, so the first missing view throws a
        // NullPointerException naming its resource. When every id is found, the root is cast to
        // LinearLayout.
        val inflated = inflater.inflate(R.layout.map_long_press_dialog, null, false)
        var viewId = R.id.map_long_press_cancel_button
        val mapRootLayout = if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                viewId = R.id.map_long_press_cancel_text
                if (ViewFinder.findChildViewById(inflated, viewId) as TextView? != null) {
                    viewId = R.id.map_long_press_content_info_address_label
                    if (ViewFinder.findChildViewById(inflated, viewId) as TextView? != null) {
                        viewId = R.id.map_long_press_content_info_location_label
                        if (ViewFinder.findChildViewById(inflated, viewId) as TextView? != null) {
                            viewId = R.id.map_long_press_content_info_scroll_view
                            if (ViewFinder.findChildViewById(inflated, viewId) as ScrollView? != null) {
                                viewId = R.id.map_long_press_content_info_view
                                if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                    viewId = R.id.map_long_press_content_line_view
                                    if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                        viewId = R.id.mapLongPressContentRouteInfo2Container
                                        if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                            viewId = R.id.mapLongPressContentRouteInfo2View
                                            if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                                viewId = R.id.map_long_press_content_route_info_scroll_view
                                                if (ViewFinder.findChildViewById(inflated, viewId) as ScrollView? != null) {
                                                    viewId = R.id.map_long_press_content_route_info_view
                                                    if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                                        viewId = R.id.map_long_press_content_view
                                                        if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                                            viewId = R.id.map_long_press_map_layout_view
                                                            if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                                                viewId = R.id.map_long_press_map_view
                                                                if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                                                    viewId = R.id.map_long_press_menu_grid_view
                                                                    if (ViewFinder.findChildViewById(inflated, viewId) as FlexboxLayout? != null) {
                                                                        viewId = R.id.map_long_press_menu_view
                                                                        if (ViewFinder.findChildViewById(inflated, viewId) as LinearLayout? != null) {
                                                                            inflated as LinearLayout
                                                                        } else {
                                                                            val resourceName = inflated.resources.getResourceName(viewId)
                                                                            throw NullPointerException("Missing required view with ID: $resourceName")
                                                                        }
                                                                    } else {
                                                                        val resourceName = inflated.resources.getResourceName(viewId)
                                                                        throw NullPointerException("Missing required view with ID: $resourceName")
                                                                    }
                                                                } else {
                                                                    val resourceName = inflated.resources.getResourceName(viewId)
                                                                    throw NullPointerException("Missing required view with ID: $resourceName")
                                                                }
                                                            } else {
                                                                val resourceName = inflated.resources.getResourceName(viewId)
                                                                throw NullPointerException("Missing required view with ID: $resourceName")
                                                            }
                                                        } else {
                                                            val resourceName = inflated.resources.getResourceName(viewId)
                                                            throw NullPointerException("Missing required view with ID: $resourceName")
                                                        }
                                                    } else {
                                                        val resourceName = inflated.resources.getResourceName(viewId)
                                                        throw NullPointerException("Missing required view with ID: $resourceName")
                                                    }
                                                } else {
                                                    val resourceName = inflated.resources.getResourceName(viewId)
                                                    throw NullPointerException("Missing required view with ID: $resourceName")
                                                }
                                            } else {
                                                val resourceName = inflated.resources.getResourceName(viewId)
                                                throw NullPointerException("Missing required view with ID: $resourceName")
                                            }
                                        } else {
                                            val resourceName = inflated.resources.getResourceName(viewId)
                                            throw NullPointerException("Missing required view with ID: $resourceName")
                                        }
                                    } else {
                                        val resourceName = inflated.resources.getResourceName(viewId)
                                        throw NullPointerException("Missing required view with ID: $resourceName")
                                    }
                                } else {
                                    val resourceName = inflated.resources.getResourceName(viewId)
                                    throw NullPointerException("Missing required view with ID: $resourceName")
                                }
                            } else {
                                val resourceName = inflated.resources.getResourceName(viewId)
                                throw NullPointerException("Missing required view with ID: $resourceName")
                            }
                        } else {
                            val resourceName = inflated.resources.getResourceName(viewId)
                            throw NullPointerException("Missing required view with ID: $resourceName")
                        }
                    } else {
                        val resourceName = inflated.resources.getResourceName(viewId)
                        throw NullPointerException("Missing required view with ID: $resourceName")
                    }
                } else {
                    val resourceName = inflated.resources.getResourceName(viewId)
                    throw NullPointerException("Missing required view with ID: $resourceName")
                }
            } else {
                val resourceName = inflated.resources.getResourceName(viewId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
        // Setting the checked root as content lets the dialog-level findViewById calls below
        // resolve these ids.
        dialog.setContentView(mapRootLayout)

        mapView = dialog.findViewById<LinearLayout>(R.id.map_long_press_map_view)!!
        cancelText = dialog.findViewById<TextView>(R.id.map_long_press_cancel_text)!!
        locationLabel = dialog.findViewById<TextView>(R.id.map_long_press_content_info_location_label)!!
        addressLabel = dialog.findViewById<TextView>(R.id.map_long_press_content_info_address_label)!!
        routeInfoScrollView = dialog.findViewById<ScrollView>(R.id.map_long_press_content_route_info_scroll_view)!!
        contentInfoView = dialog.findViewById<LinearLayout>(R.id.map_long_press_content_info_view)!!
        routeInfoView = dialog.findViewById<LinearLayout>(R.id.map_long_press_content_route_info_view)!!
        // The dialog root id is not in the check chain above. If it is absent, only this !! fails.
        dialogView = dialog.findViewById<LinearLayout>(R.id.map_long_press_dialog)!!
        cancelButton = dialog.findViewById<LinearLayout>(R.id.map_long_press_cancel_button)!!
        menuGridView = dialog.findViewById<FlexboxLayout>(R.id.map_long_press_menu_grid_view)!!
        mapLayoutView = dialog.findViewById<LinearLayout>(R.id.map_long_press_map_layout_view)!!
        contentView = dialog.findViewById<LinearLayout>(R.id.map_long_press_content_view)!!
        contentLineView = dialog.findViewById<LinearLayout>(R.id.map_long_press_content_line_view)!!
        routeInfo2View = dialog.findViewById<LinearLayout>(R.id.mapLongPressContentRouteInfo2View)!!
        routeInfo2Container = dialog.findViewById<LinearLayout>(R.id.mapLongPressContentRouteInfo2Container)!!

        // Clips the map preview to the outline of its background, so the map tiles don't paint
        // past the container's shape.
        mapView.outlineProvider = ViewOutlineProvider.BACKGROUND
        mapView.clipToOutline = true

        Helpers.setDialogBackground(dialog, android.R.color.transparent)

        // Window width is 90% of Main.screenWidth (1080 px gives 972) and height wraps the
        // content. The window is anchored to the top of the screen.
        dialog.window!!.setLayout((Main.screenWidth*0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.attributes.gravity = Gravity.TOP

        dialog.setCanceledOnTouchOutside(true)

        // Gives the cancel text a spoken close label followed by the button suffix.
        cancelText.contentDescription = activity.getString(R.string.talkback_close) + activity.getString(R.string.talkback_button)

        this.map = MapOverlayController(activity)

        // Centres the preview on the record's LAT/LON at zoom 18 and tags it "longPressDialog".
        // Missing coordinates throw JSONException.
        this.map.updateView2(data!!.getDouble("LAT"), data!!.getDouble("LON"), 18, true, "longPressDialog")
        this.map.languageLabel.visibility = View.GONE
        this.mapView.addView(this.map.getMainLayout())

        SpecialEffectsUtils.logConcat("[lpd] [night mode] type: ", data!!.getString("TYPE"))
        // Hidden by default; only LOCATION with an ADDRESS key turns it back on.
        addressLabel!!.visibility = View.GONE
        val type = data!!.getString("TYPE")

        // Each TYPE fills the content differently. A TYPE matching none of these branches gets the
        // map, styling and cancel button but no labels and no menu tiles.
        when (type) {

            "LOCATION" -> {
                locationLabel!!.text =
                    Helpers.getJsonStringReplaced("LOC_NAME", "data.getString(\"LOC_NAME\")", "<br>", "", data!!)

                if (data!!.has("ADDRESS")) {
                    addressLabel!!.visibility = View.VISIBLE
                    addressLabel!!.text =
                        Helpers.getJsonStringReplaced("ADDRESS", "data.getString(\"ADDRESS\")", "<br>", "", data!!)
                } else {
                    addressLabel!!.visibility = View.GONE
                }
                addMenuItems()
            }
            "QUICK_SEARCH" -> {
                locationLabel!!.text =
                    Helpers.getJsonStringReplaced("LOC_NAME", "data.getString(\"LOC_NAME\")", "<br>", "", data!!)
                addMenuItems()
            }
            "CLICK_HOME_MAP", "CYCLING_MARKER", "CYCLING_ROUTE_MARKER" -> {
                // Builds a request of the form {"lang": …, "m": "pt", "loc": {"lat": …, "lon": …}}
                // and hands it to a LocationPostTask on a new thread. No menu is added
                // synchronously for these types.
                val poiLayerRequest = JSONObject()
                poiLayerRequest.put("lang", Main.languageCode)
                poiLayerRequest.put("m", "pt")

                val location = JSONObject()
                location.put("lat", data!!.getDouble("LAT"))
                location.put("lon", data!!.getDouble("LON"))

                poiLayerRequest.put("loc", location)

                Thread(LocationPostTask(this, poiLayerRequest, 0)).start()
            }

            "ROUTE_STOP" -> {
                // Route stops show the route info area in place of the place name and address
                // block.
                routeInfoScrollView!!.visibility = View.VISIBLE
                contentInfoView!!.visibility = View.GONE
                val route_id = data!!.getString("ROUTE_ID")
                val route_name = data!!.getString("ROUTE_NAME")
                val stop_id = data!!.getString("STOP_ID")
                val company_code = data!!.getString("COMPANY_CODE")
                val stop_name = data!!.getString("STOP_NAME")
                val stop_name2 = data!!.getString("STOP_NAME2")
                val route_seq = data!!.getString("ROUTE_SEQ")

                routeInfoView!!.removeAllViews()

                val route_stop_name = TextView(this.activity)
                route_stop_name.text = stop_name
                route_stop_name.gravity = Gravity.CENTER

                UiHelper.applyTextStyleDefaults(
                    route_stop_name,
                    R.dimen.font_size_large,
                    6,
                    activity)

                // Side padding scales with Main.defaultFontScale, so a scale of 1.0 gives 20 px on
                // each side.
                val padding20dp = ( 20 * Main.defaultFontScale).toInt()
                route_stop_name.setPadding(padding20dp, 0, padding20dp, 0)//dp
                routeInfoView!!.addView(route_stop_name)

                // The second view shows STOP_NAME2 even while its container may be hidden by
                // secondRouteDetail below.
                routeInfo2View!!.removeAllViews()
                val small_route_stop_name = TextView(this.activity)
                small_route_stop_name.text = stop_name2
                small_route_stop_name.gravity = Gravity.CENTER

                UiHelper.applyTextStyleDefaults(
                    small_route_stop_name,
                    R.dimen.font_size_large,
                    6,
                    activity)
                small_route_stop_name.setPadding(padding20dp, 0, padding20dp, 0)//dp
                routeInfo2View!!.addView(small_route_stop_name)

                // One spinner per route view, each MATCH_PARENT wide and 64 × defaultFontScale px
                // tall. Each spinner is passed along with its request so the reply can be matched
                // to the view holding it.
                val progressBarLoading = ProgressBar(this.activity)
                var loadingDrawable = progressBarLoading.context.getDrawable(R.drawable.progress_bar_color)
                progressBarLoading.indeterminateDrawable = loadingDrawable
                val progressBarLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (64 * Main.defaultFontScale).toInt()
                )
                progressBarLoading.layoutParams = progressBarLayoutParams

                val progressBarLoading2 = ProgressBar(this.activity)
                loadingDrawable = progressBarLoading2.context.getDrawable(R.drawable.progress_bar_color)
                progressBarLoading2.indeterminateDrawable = loadingDrawable
                val progressBarLayoutParams2 = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (64 * Main.defaultFontScale).toInt()
                )
                progressBarLoading2.layoutParams = progressBarLayoutParams2

                routeInfoView!!.addView(progressBarLoading)
                routeInfo2View!!.addView(progressBarLoading2)

                val from_stop_seq = data!!.getString("FROM_STOP_SEQ")

                // Request shape: {"lang": …, "data": [ { ROUTE_ID, ROUTE_SEQ, FR_STOP_SEQ,
                // COMPANY_CODE, FR_STOP_ID, empty TO_* and MTR ids, empty MTR_STOP object,
                // CALL_FROM "POI_POPUP" } ]}.
                val requestList = JSONArray()
                val mtr_stop = JSONObject()

                val requestData = JSONObject()
                requestData.put("ROUTE_ID", route_id)

                requestData.put("ROUTE_SEQ", route_seq)
                requestData.put("FR_STOP_SEQ", from_stop_seq)
                requestData.put("TO_STOP_SEQ", "")
                requestData.put("COMPANY_CODE", company_code)
                requestData.put("FR_STOP_ID", stop_id)
                requestData.put("TO_STOP_ID", "")
                requestData.put("FR_MTR_STOP_ID", "")
                requestData.put("TO_MTR_STOP_ID", "")
                requestData.put("MTR_STOP", mtr_stop)
                requestData.put("CALL_FROM", "POI_POPUP")

                requestList.put(requestData)

                val request = JSONObject()
                request.put("lang", Main.languageCode)
                request.put("data", requestList)

                var flag_ferry = false
                var flag_gmb = false
                var flag_pi = false
                var flag_rs = false

                flag_ferry = activity.isRouteSupported("FERRY", route_id)
                flag_gmb = activity.isRouteSupported("GMB", route_id)
                flag_pi = activity.isRouteSupported("PI", route_id)
                flag_rs = activity.isRouteSupported("RS", route_id)

                val flag_blocked_route = MainActivity.isRouteBlocked("routeId", route_id) || MainActivity.isRouteBlocked("routeName", company_code + "_" + route_name)

                // The second route area shows only when secondRouteDetail is exactly "Y". A
                // missing key throws JSONException here, before any request is sent.
                routeInfo2Container!!.visibility = if (data!!.getString("secondRouteDetail") == "Y") View.VISIBLE else View.GONE

                // When ETA isn't offered, both spinners are removed and no request is sent. The
                // stop names stay and the menu is still built below.
                if (MainActivity.isEtaUnavailable(company_code) || company_code == "FERRY" && !flag_ferry || company_code == "GMB" && !flag_gmb || company_code == "PI" && !flag_pi || company_code == "RS" && !flag_rs || flag_blocked_route) {
                    routeInfoView!!.removeView(progressBarLoading)
                    routeInfo2View!!.removeView(progressBarLoading2)
                } else if (Main.etaRequestEnabled) {

                    //first route
                    EtaRequest.sendRequest(
                        etaFirstRequest,
                        request,
                        company_code,
                        data!!,
                        progressBarLoading,
                        1 )

                    //second route
                    if (data!!.getString("secondRouteDetail") == "Y") {

                            // The second request reuses the first route's COMPANY_CODE and STOP_ID
                            // but takes ROUTE_ID2, ROUTE_SEQ2 and FROM_STOP_SEQ2. It is sent with
                            // index 2 and the second spinner.
                            val requestList2 = JSONArray()
                            val company_code2 = data!!.getString("COMPANY_CODE")
                            val route_id2 = data!!.getString("ROUTE_ID2")
                            val route_seq2 = data!!.getString("ROUTE_SEQ2")
                            val stop_id2 = data!!.getString("STOP_ID")
                            val from_stop_seq2 = data!!.getString("FROM_STOP_SEQ2")
                            val mtr_stop2 = JSONObject()

                            val requestData2 = JSONObject()
                            requestData2.put("ROUTE_ID", route_id2)
                            requestData2.put("ROUTE_SEQ", route_seq2)
                            requestData2.put("FR_STOP_SEQ", from_stop_seq2)
                            requestData2.put("TO_STOP_SEQ", "")
                            requestData2.put("COMPANY_CODE", company_code2)
                            requestData2.put("FR_STOP_ID", stop_id2)
                            requestData2.put("TO_STOP_ID", "")
                            requestData2.put("FR_MTR_STOP_ID", "")
                            requestData2.put("TO_MTR_STOP_ID", "")
                            requestData2.put("MTR_STOP", mtr_stop2)
                            requestData2.put("CALL_FROM", "POI_POPUP")

                            requestList2.put(requestData2)

                            val request2 = JSONObject()
                            request2.put("lang", Main.languageCode)
                            request2.put("data", requestList2)

                            EtaRequest.sendRequest(
                                etaSecondRequest,
                                request2,
                                company_code,
                                data!!,
                                progressBarLoading2,
                                2 )

                    }

                    UiHelper.logDebug("EtaRequest [lpd] @" + this)

                } else {
                    // When Main.etaRequestEnabled is false, only the first route is requested. A
                    // BackgroundTask on a new thread posts the request, and RouteEtaUpdater
                    // receives the stop and route details plus the support flags.
                    val action = RouteEtaUpdater(
                        this,
                        progressBarLoading,
                        stop_name,
                        company_code,
                        flag_ferry,
                        flag_gmb,
                        flag_pi,
                        flag_rs,
                        route_id,
                        route_seq,
                        stop_id
                    )
                    val context = this.activity
                    val timeoutMs = Main.shortTimeoutMs
                    // The target URL goes in a Ref.ObjectRef because BackgroundTask takes that
                    // wrapper. The "dev" build flavor uses the fixed testing host; every other
                    // flavor uses Main.serverUrl.
                    val targetUrl =
                        Ref.ObjectRef<String>().apply {
                            element = if (Main.buildFlavor == "dev") {
                            "https://testing.transit-app.example/"
                        } else {
                            Main.serverUrl
                        } }
                    Thread(BackgroundTask(context, targetUrl, request, timeoutMs, action)).start()
                }
                // For ROUTE_STOP the tiles are added after the requests start, so the menu is
                // usable while ETAs load.
                addMenuItems()
            }
        }

        // The zoom-in animation and the styling below run for every TYPE, after the content has
        // been filled.
        val dialogEnterAnim = AnimationUtils.loadAnimation(this.activity, R.anim.zoom_in)
        this.dialogView!!.startAnimation(dialogEnterAnim)

        UiHelper.applyTextStyleDefaults(
        locationLabel,
        R.dimen.font_size_larger,
        6,
        activity)

        UiHelper.applyTextStyleDefaults(
        addressLabel,
        R.dimen.font_size_little_large,
        6,
        activity)

        // The place name is made bold after its text style is applied; applying the style later
        // could replace the bold typeface.
        locationLabel!!.setTypeface(null, Typeface.BOLD)

        UiHelper.applyBackgroundStyleOrDefault(
        mapLayoutView,
        18,
        18,
        10,
        activity)

        UiHelper.applyBackgroundStyleOrDefault(
        contentView,
        73,
        37,
        14,
        activity)

        UiHelper.applyBackgroundStyleOrDefault(
        cancelButton,
        18,
        41,
        6,
        activity)

        contentLineView!!.setBackgroundColor(UiHelper.getColorResource(activity, 6))

        // The dialog is shown only after its content and styling are complete.
        dialog!!.show()

        // The cancel listener and the dismiss listener are attached after show. The dismiss
        // listener is added only when Main.etaRequestEnabled is true, so the BackgroundTask path
        // gets no dismiss handling here.
        cancelButton!!.setOnClickListener( ViewClickListener(this, 4) )
        if (Main.etaRequestEnabled) {
            dialog!!.setOnDismissListener(DismissListener(7, this))
        }
    }

    /** The route info list and the place name under the names the ETA and look-up callbacks use. */
    val mapLongPressContentRouteInfoView: LinearLayout get() = routeInfoView
    val mapLongPressContentInfoLocationLabel: TextView get() = locationLabel
}
