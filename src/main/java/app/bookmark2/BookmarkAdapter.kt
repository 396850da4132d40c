/*
 * Binds bookmarked items into a RecyclerView as fixed-size cells, choosing one of five layouts by
 * ItemData.type: location, car park vacancy, route ends, stop with live arrivals, or
 * point-to-point search. bindItem hides every section of the recycled holder, sizes the cell, then
 * fills it from the item's JSON and Main.transportDatabase, with bindCompanyHeader drawing
 * operator headers. Stop and car park rows may send requests, guarded by HashMaps keyed on the
 * item's ids that initItemStates must seed first. handleEtaResult parses a stop result, caches it
 * for replay on rebind and passes it to bindEtaData. Drag methods swap entries and rescale cells.
 */
package app.bookmark2

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import app.databinding.NewBookmarkRouteIteamBinding
import app.eta.EtaRequest
import app.net.ApiCaller
import app.runnable.RouteDetailRunnable
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

/**
 * Takes the hosting MainActivity as its context, which supplies strings, drawables, the route
 * search flags and the ETA status text; the list it binds, which it reorders in place on drag; and
 * the callback handed to each holder's bind together with its item.
 */
class BookmarkAdapter(val context: MainActivity, val items: List<ItemData>,
                             private val clickListener: (ItemData) -> Unit) : RecyclerView.Adapter<BookmarkViewHolder>() {
    /**
     * Top margin in pixels for the route detail card of a ROUTE row; bindItem applies it only when
     * it is above zero, and reads it right after RouteDetailRunnable(3, ...) has run on the same
     * binding, so a value set before or during that call takes effect on this bind.
     */
    var routeDetailTopMargin = 0

    /**
     * Kotlin runs this block in declaration order, before the property initializers below, so
     * UiHelper is set up with the theme and color mode current when the adapter is built; this
     * adapter does not call it again after construction.
     */
    init {
        UiHelper.initThemeColors(Main.currentTheme, Main.currentColorMode)
    }

    /**
     * Lookup keyed by Main.carParkType; element [1] of each entry is read as a string resource id
     * for the car park type label, and a type missing from the map leaves that label's text
     * unchanged.
     */
    private val carParkIconMap = UiHelper.carparkTypeResources()
    /**
     * Screen density used to turn dp into pixels for the service status chips in bindEtaData; with
     * density 3.0 their 15 dp side padding becomes 45 px.
     */
    private val density = context.resources.displayMetrics.density
    /**
     * Shared inflater for the row layout and for the extra LRT departure lines added in
     * bindEtaData.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Tag handed to every EtaRequest created here and exposed through adapterName.
     */
    private val logTag = "NewBookmarkAdapter"
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One EtaRequest per stop key, created on the first bind that needs a request and reused by
     * later requests for the same key.
     */
    val etaRequest = HashMap<String, EtaRequest>()
    /**
     * Raw result string of the last stop request per key; null means nothing is cached, and a
     * non-null value other than the text "null" makes bindItem replay it through handleEtaResult
     * instead of sending a new request.
     */
    val etaResultMap = HashMap<String, String?>()
    /**
     * Result kind stored next to etaResultMap ("ETA", "MTR" or "LRT"), passed back to
     * handleEtaResult when a cached result is replayed so the same parser runs again.
     */
    val etaTypeMap = HashMap<String, String?>()
    /**
     * The stop's data object as last passed through handleEtaResult; bindItem passes it back on
     * replay and otherwise only logs its key count.
     */
    val etaDataJSONObjectMap = HashMap<String, JSONObject>()
    /**
     * "Y" from the moment bindItem sends a stop request until handleEtaResult finishes with that
     * key and writes "N"; while it is "Y", rebinding the row sends nothing.
     */
    val etaIsCallingMap = HashMap<String, String>()
    /**
     * Last status code passed to showEtaTimeout per key; a value above 0 makes bindItem show the
     * timeout again instead of requesting, while 0, the seeded value, lets a new request go out.
     */
    val timeOutMap = HashMap<String, Int>()
    /**
     * Destination name given to handleEtaResult per key, passed back on replay so the DEST field
     * is rewritten the same way.
     */
    val destMap = HashMap<String, String>()

    /**
     * Car park vacancy object per park id plus name; initItemStates seeds an empty object, and
     * bindItem treats an object with more than 20 keys as loaded and shows it through
     * bindCarParkVacancy.
     */
    val carParkDataMap = HashMap<String, JSONObject>()
    /**
     * "Y" once a vacancy request has been sent for the key; bindItem sets it before sending, so
     * rows rebound while the request runs do not send it again, and nothing here sets it back
     * except initItemStates.
     */
    val carParkFinishedMap = HashMap<String, String>()

    /**
     * Scale onItemClear gives a cell when a drag ends, while a dragged cell is drawn at 1.0 by
     * onItemSelected; bindItem divides cell sizes by it so a cell at this scale shows at about the
     * intended size, e.g. half of a 1080 px screen is 540, laid out as 540 / 0.93 ≈ 580 px and
     * drawn at about 540 px.
     */
    private val dragScale = 0.93f

    /**
     * Inflates the row without a parent, then looks up each id below inside it and throws
     * NullPointerException naming the first missing one, so a layout lacking any of these views
     * fails here at creation rather than later in bindItem.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val view = inflater.inflate(R.layout.new_bookmark_item, null, false)
        val requiredIds = listOf(
            R.id.new_bookmark_carpark_address_label,
            R.id.new_bookmark_carpark_content_text_view,
            R.id.new_bookmark_carpark_eta_iv,
            R.id.new_bookmark_carpark_eta_label,
            R.id.new_bookmark_carpark_eta_view,
            R.id.new_bookmark_carpark_item,
            R.id.new_bookmark_carpark_last_update_label,
            R.id.new_bookmark_carpark_last_update_value_label,
            R.id.new_bookmark_carpark_title_label,
            R.id.new_bookmark_carpark_type_label,
            R.id.new_bookmark_content_view,
            R.id.new_bookmark_delete_btn,
            R.id.new_bookmark_header_route_num_label,
            R.id.new_bookmark_header_route_type_label,
            R.id.newBookmarkItemContainer,
            R.id.new_bookmark_item_view,
            R.id.new_bookmark_location_img,
            R.id.new_bookmark_location_item,
            R.id.new_bookmark_location_label,
            R.id.new_bookmark_lrt_eta_container,
            R.id.new_bookmark_p2p_dest_label,
            R.id.new_bookmark_p2p_from_label,
            R.id.new_bookmark_p2p_include_label,
            R.id.new_bookmark_p2p_include_point_label,
            R.id.new_bookmark_p2p_item,
            R.id.new_bookmark_p2p_ori_label,
            R.id.new_bookmark_p2p_to_label,
            R.id.new_bookmark_p2p_type_label,
            R.id.new_bookmark__progress_bar,
            R.id.new_bookmark_pts_arrive_container,
            R.id.new_bookmark_pts_arrive_eta_label,
            R.id.new_bookmark_pts_arrive_label,
            R.id.new_bookmark_pts_circle_img_view,
            R.id.new_bookmark_pts_circular_label,
            R.id.new_bookmark_pts_content_view,
            R.id.new_bookmark_pts_dest_label,
            R.id.new_bookmark_pts_header_district_label,
            R.id.new_bookmark_pts_header_icon_img,
            R.id.new_bookmark_pts_header_route_num_label,
            R.id.new_bookmark_pts_header_type2_label,
            R.id.new_bookmark_pts_header_type_label,
            R.id.new_bookmark_pts_header_view,
            R.id.new_bookmark_pts_item,
            R.id.new_bookmark_pts_lrt_dest_label,
            R.id.new_bookmark_pts_lrt_dest_view,
            R.id.new_bookmark_pts_lrt_next_train_label,
            R.id.new_bookmark_pts_lrt_next_train_mins_label,
            R.id.new_bookmark_pts_lrt_next_train_time_label,
            R.id.new_bookmark_pts_lrt_route_label,
            R.id.new_bookmark_pts_lrt_route_title_view,
            R.id.new_bookmark_pts_lrt_route_view,
            R.id.new_bookmark_pts_lrt_to_label,
            R.id.new_bookmark_pts_mtr_platform_container,
            R.id.new_bookmark_pts_mtr_platform_label,
            R.id.new_bookmark_pts_mtr_platform_view,
            R.id.new_bookmark_pts_next_train_label,
            R.id.new_bookmark_pts_next_train_mins_label,
            R.id.new_bookmark_pts_next_train_plat_label,
            R.id.new_bookmark_pts_next_train_plat_label_2,
            R.id.new_bookmark_pts_next_train_service_statuses,
            R.id.new_bookmark_pts_next_train_time_label,
            R.id.new_bookmark_pts_next_train_view,
            R.id.new_bookmark_pts_next_train_view_2,
            R.id.new_bookmark_pts_platform_label,
            R.id.new_bookmark_pts_platform_num_label,
            R.id.new_bookmark_pts_platform_num_view,
            R.id.new_bookmark_pts_platform_view,
            R.id.new_bookmark_pts_special_label,
            R.id.new_bookmark_pts_stop_name_label,
            R.id.new_bookmark_pts_tab_view,
            R.id.new_bookmark_pts_to_label,
            R.id.new_bookmark_pts_to_view,
            R.id.new_bookmark_pts_top_line_view,
            R.id.new_bookmark_pts_tram_bound_label,
            R.id.new_bookmark_route_detail_view,
            R.id.new_bookmark_route_icon_img,
            R.id.new_bookmark_route_item
        )
        // findChildViewById returns null when the id is not in the inflated tree; the elvis turns
        // that into an exception carrying the full resource name, in the form
        // "<package>:id/new_bookmark_delete_btn".
        for (viewId in requiredIds) {
            ViewBindings.findChildViewById<View>(view, viewId)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(viewId))
        }
        // The cast throws ClassCastException if the layout root is anything other than a
        // LinearLayout.
        return BookmarkViewHolder(view as LinearLayout)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Delegates to bindItem, which is public so other code can bind a holder for a position
     * without going through RecyclerView.
     */
    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Fills one recycled holder for items[position]: resets the delete control, background and the
     * five section containers, records the row type, then takes one branch per type. The car park
     * and stop branches read and write the adapter's state maps and may send requests; the other
     * branches use only the item JSON and local database queries. The item's JSON is changed in
     * place, so fields written here (ETA, DEST, STOP_NAME) stay on the list item.
     */
    fun bindItem(holder: BookmarkViewHolder, position: Int) {

        // Only the home strips' rows carry "isEditable" (their edit mode); the bookmark page's rows,
        // which this adapter also shows, have none and no delete control.
        if (items[position].data.optBoolean("isEditable")) {
            holder.deleteBtn.setVisibility(View.VISIBLE)
        } else {
            holder.deleteBtn.setVisibility(View.GONE)
        }
        // The delete control asks to delete this row (a location opens its edit dialog).
        holder.deleteBtn.setOnClickListener(app.ui2.DispatchClickListener(this, position, items[position].data, 6))

        // The !! throws if the drawable cannot be loaded; a fresh drawable is fetched on every
        // bind before UiHelper.setViewBackground applies it.
        val selectedlistVersionDrawable = context.getDrawable(R.drawable.shape_round_15)!!
        UiHelper.setViewBackground(context, holder.bookmarkItemView, selectedlistVersionDrawable)
        // Applied after the background is set, over the drawable just placed; onItemClear applies
        // the same values, and onItemSelected uses 10 in place of the last 2 while a cell is
        // dragged.
        UiHelper.applyBackgroundStyleOrDefault(holder.bookmarkItemView, 70, 31, 2, context)

        // Same JSONObject instance as items[position].data, not a copy, so the puts below change
        // the list item itself.
        val dataJSONObject = items[position].data
        // Gives the holder its item and the click callback before any section is filled.
        holder.bind(items[position], clickListener)

        // Holders are recycled across types, so all five sections are hidden first and only the
        // branch for this item's type shows its own; without this a former car park cell could
        // keep its section visible under a route.
        holder.carParkItem.visibility = View.GONE
        holder.routeStopItem.visibility = View.GONE
        holder.locationItem.visibility = View.GONE
        holder.p2pItem.visibility = View.GONE
        holder.routeItem.visibility = View.GONE

        // Overwritten on every bind, so it holds the type of the most recently bound row, which
        // need not be the row a later click belongs to.
        lastItemType = items[position].type
        // Flags from the route search screen; when true for this row's type, the stop and car park
        // branches send no request, and every type other than ROUTE_STOP and CARPARK gets false.
        val checkPoints: Boolean = when (items[position].type) {
            "ROUTE_STOP" -> context.mainTabs.routeSearch.isRouteStopChecked
            "CARPARK" -> context.mainTabs.routeSearch.isCarparkChecked
            else -> false
        }

        when(items[position].type){
            "LOCATION" -> {
                // Base cell height per font size in units scaled by Main.screenScale; any fontSize
                // other than the three listed, including an unset one, gets 120.
                val cellSize = when(Main.fontSize) {
                    "large" -> 115
                    "normal" -> 100
                    "small" -> 90
                    else -> 120
                }

                // Half the screen width divided by dragScale, truncated to Int.
                val squareWidth = (Main.screenWidth / 2 / dragScale).toInt()
                // Height scales with Main.screenScale: with screenScale 3.0 and fontSize "normal",
                // 3.0 × 100 / 0.93 ≈ 322 px.
                val squareHeight = (Main.screenScale * cellSize / dragScale).toInt()

                // Margins are raw pixels, not dp; location cells add a bottom margin of 20 that
                // stop cells do not set.
                val layoutParams = LinearLayout.LayoutParams(squareWidth, squareHeight).apply {
                    leftMargin = 5
                    rightMargin = 5
                    topMargin = 10
                    bottomMargin = 20
                }

                holder.cellView.layoutParams = layoutParams

                val locationDrawable = UiHelper.tintDrawableWithDefaults(context, R.drawable.current_location, 42, 60, 60)
                holder.getLocationImg().setImageDrawable(locationDrawable)

                // getString throws JSONException when CHANGED_NAME is missing, so every LOCATION
                // item must carry it.
                val changedName = dataJSONObject.getString("CHANGED_NAME")
                holder.locationLabel.text = changedName
                holder.locationLabel.setTypeface(null, Typeface.BOLD)
                UiHelper.applyTextStyleDefaults(holder.locationLabel, R.dimen.font_size_large, 6, context)

                holder.locationItem.visibility = View.VISIBLE
            }
            "CARPARK" -> {
                // Same object as dataJSONObject.
                val carParkData = items[position].data
                val parkId = carParkData.getString("PARK_ID")
                val parkName = carParkData.getString("NAME")
                // The state key is PARK_ID followed directly by NAME, e.g. "12" and "City Hall"
                // give "12City Hall"; initItemStates builds the identical string, so the two must
                // stay in step.
                val keyParts = arrayOf(parkId, parkName)

                UiHelper.logDebug("[getcarparkdetail3] park_id = " + keyParts[0] + " | name = " + keyParts[1])

                // Car park cells are taller than location cells for the same font size; an unknown
                // fontSize falls back to the "normal" 180.
                val cellSize = when(Main.fontSize) {
                    "large" -> 210
                    "normal" -> 180
                    "small" -> 160
                    else -> 180
                }
                val squareWidth = (Main.screenWidth / 2 / dragScale).toInt()
                val squareHeight = (Main.screenScale * cellSize / dragScale).toInt()
                val layoutParams = LinearLayout.LayoutParams(squareWidth, squareHeight).apply {
                    leftMargin = 5
                    rightMargin = 5
                    topMargin = 10
                    bottomMargin = 20
                }
                holder.cellView.layoutParams = layoutParams

                holder.carParkItem.visibility = View.VISIBLE

                holder.carParkItemTitleLabel.text = carParkData.getString("NAME")
                UiHelper.applyTextStyleDefaults(holder.carParkItemTitleLabel, R.dimen.font_size_large, 6, context)
                holder.carParkItemTitleLabel.setTypeface(null, Typeface.BOLD)

                holder.carParkItemAddressLabel.text = carParkData.getString("ADDRESS")
                holder.carParkItemAddressLabel.contentDescription = context.getString(R.string.poi_dialog_address_tv) + carParkData.getString("ADDRESS")
                UiHelper.applyTextStyleDefaults(holder.carParkItemAddressLabel, R.dimen.font_size_normal, 6, context)

                // Carpark type label
                if (carParkIconMap.containsKey(Main.carParkType)) {
                    val carparkTypeIcon = carParkIconMap[Main.carParkType]!!
                    holder.carParkItemTypeLabel.text = context.getString(carparkTypeIcon[1])
                }
                UiHelper.applyTextStyleDefaults(holder.carParkItemTypeLabel, R.dimen.font_size_large, 6, context)

                // The two update labels are made visible here and invisible again a few lines
                // down; the net default for a car park without data is the general icon, an empty
                // count and no update time, which bindCarParkVacancy replaces once data exists.
                holder.carParkItemLastUpdateLabel.visibility = View.VISIBLE
                holder.carParkItemLastUpdateValueLabel.visibility = View.VISIBLE

                // Clears the count and its padding first, because bindCarParkVacancy adds right
                // padding of 10 only for EV icons and a recycled holder could carry both from
                // another park.
                holder.carParkItemEtaLabel.text = ""
                holder.carParkItemEtaLabel.setPadding(0, 0, 0, 0)

                holder.carParkItemEtaImg.setImageResource(R.drawable.carpark_general)
                holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
                holder.carParkItemLastUpdateValueLabel.visibility = View.INVISIBLE
                // Icon padding here matches the VACANCY_BLUE and fallback cases in
                // bindCarParkVacancy.
                holder.carParkItemEtaImg.setPadding(5, 0, 5, 0)

                holder.carParkItemEtaLabel.setTypeface(null, Typeface.BOLD)
                UiHelper.applyTextStyleDefaults(holder.carParkItemEtaLabel, R.dimen.font_size_larger, 18, context)

                // apply style
                UiHelper.applyTextStyleDefaults(holder.carParkItemLastUpdateLabel, R.dimen.font_size_normal, 6, context)
                UiHelper.applyTextStyleDefaults(holder.carParkItemLastUpdateValueLabel, R.dimen.font_size_normal, 6, context)

                // The !! throws if initItemStates has not seeded this key. An empty seeded object
                // has 0 keys and a loaded vacancy object is expected to have more than 20, so this
                // key count alone decides between showing data and possibly requesting it.
                if (carParkDataMap[keyParts[0] + keyParts[1]]!!.length() > 20) {
                    bindCarParkVacancy(holder, carParkDataMap[keyParts[0] + keyParts[1]]!!)
                } else {
                    // A request goes out only when the route search car park flag is off and no
                    // request has been sent for this key.
                    val isOffMode = checkPoints
                    if (!isOffMode && carParkFinishedMap[keyParts[0] + keyParts[1]] != "Y") {
                        // Marked before the request starts so that a rebind while it is pending
                        // does not send a second one.
                        carParkFinishedMap[keyParts[0] + keyParts[1]] = "Y"
                        // The vacancy type last saved for the car park view, "P" when none is
                        // saved, sent as a one-element array.
                        val sharedPreferencesStr = UiHelper.getSharedPreferenceString(context, "CarParkViewSelectedType", "P")
                        val carParkTypeJSONArray = JSONArray().apply { put(sharedPreferencesStr) }
                        // Request body: language, the single park id to fetch, and the vacancy
                        // type array.
                        val getcarparkDetailJSONObject = JSONObject().apply {
                            put("lang", Main.languageCode)
                            put("individual_id", parkId)
                            put("carparkVacancyType", carParkTypeJSONArray)
                        }

                        val portalUrl = Main.productionUrl
                        // BookmarkResultCallback receives the adapter, position, state key, park
                        // data and holder, so the response can be tied back to this row and its
                        // carParkDataMap entry.
                        ApiCaller.sendRequest(context, portalUrl, "getcarparkBookmark", getcarparkDetailJSONObject, BookmarkResultCallback(this, position, keyParts[0] + keyParts[1], carParkData, holder))
                    }
                }
            }
            "ROUTE" -> {
                // Height units for route cells; rWW holds the same value.
                val rW = when(Main.fontSize) {
                    "large" -> 260
                    "normal" -> 230
                    "small" -> 190
                    else -> 230
                }
                val rWW = rW

                val squareWidth = (Main.screenWidth / 2 / dragScale).toInt()
                // With screenScale 2.0 and fontSize "large", 2.0 × 260 / 0.93 ≈ 559 px; route
                // cells set no bottom margin.
                val squareHeight = (Main.screenScale * rWW / dragScale).toInt()
                val layoutParams = LinearLayout.LayoutParams(squareWidth, squareHeight).apply {
                    leftMargin = 5
                    rightMargin = 5
                    topMargin = 10
                }
                holder.cellView.layoutParams = layoutParams

                holder.routeItem.visibility = View.VISIBLE

                // Read with getString, so an item without COMPANY_CODE throws here; it later
                // decides which special-type strings are used.
                val companyCode = dataJSONObject.getString("COMPANY_CODE")

                // Fills the route header icon, operator label and route number from the item JSON
                // before the detail card is built.
                bindCompanyHeader(holder.routeHeaderImg, holder.routeHeaderTypeLabel, holder.routeHeaderNumLabel, dataJSONObject)

                // Column names for the route's ends by language: "EN" picks the E suffix, "SC" the
                // S suffix and any other code the C suffix, e.g. "TC" gives LOC_START_NAMEC.
                val s11 = if (Main.languageCode == "EN") "LOC_START_NAMEE"
                else if (Main.languageCode == "SC") "LOC_START_NAMES" else "LOC_START_NAMEC"
                val s22 = if (Main.languageCode == "EN") "LOC_END_NAMEE"
                else if (Main.languageCode == "SC") "LOC_END_NAMES" else "LOC_END_NAMEC"

                // ROUTE_SEQ must be an integer string; toInt throws NumberFormatException
                // otherwise.
                val routeIdTextView = dataJSONObject.getString("ROUTE_ID")
                val tReqSeq = dataJSONObject.getString("ROUTE_SEQ")
                val routeSeq = tReqSeq.toInt()
                val sql = "SELECT * FROM TROUTE WHERE ROUTE_ID = ?"

                val dbCargs2 = arrayListOf(hashMapOf('l' to routeIdTextView))
                // Main.transportDatabase!! throws if the database has not been opened.
                val routeSeqSeqRouteQuery = UiHelper.queryDatabase(sql, dbCargs2, Main.transportDatabase!!)
                // Without a TROUTE row nothing below runs, so the detail card is not rebuilt on
                // this bind.
                if (routeSeqSeqRouteQuery.size > 0) {
                    // As read, endNameField holds the LOC_START column and originNameField the
                    // LOC_END column.
                    var endNameField = UiHelper.getResultField(0, s11, routeSeqSeqRouteQuery)
                    var originNameField = UiHelper.getResultField(0, s22, routeSeqSeqRouteQuery)
                    // SPECIAL_TYPE must be present and numeric: the !! throws on null and toInt on
                    // anything non-numeric.
                    val specialType = UiHelper.getResultField(0, "SPECIAL_TYPE", routeSeqSeqRouteQuery)!!.toInt()
                    val isCircularStr = UiHelper.getResultField(0, "IS_CIRCULAR_ORG", routeSeqSeqRouteQuery)
                    // An empty or null IS_CIRCULAR_ORG counts as 0, not circular; otherwise the
                    // column is read a second time for the conversion.
                    val isCircular = if (isCircularStr == null || isCircularStr.isEmpty()) 0
                    else UiHelper.getResultField(0, "IS_CIRCULAR_ORG", routeSeqSeqRouteQuery)!!.toInt()

                    // For ROUTE_SEQ 2 the card keeps LOC_END → LOC_START; for any other sequence
                    // the swap makes it LOC_START → LOC_END, matching the START/END choice for
                    // DEST in the stop branch.
                    if (routeSeq != 2) {
                        // 如果不是出發方向，則交換起點和終點
                        val temp = endNameField
                        endNameField = originNameField
                        originNameField = temp
                    }

                    val inflater1 = LayoutInflater.from(context)

                    // 清空容器
                    holder.routeDetailContainer.removeAllViews()

                    // The container is emptied just above and one card is inflated per bind, so
                    // rebinding the same holder never stacks cards; the card is inflated without a
                    // parent and given its layout params explicitly.
                    val mtrBookmarkBinding = NewBookmarkRouteIteamBinding.inflate(inflater1)

                    // 設置布局參數
                    val mtrLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        // 6 dp side margins converted to pixels, e.g. 18 px at density 3.0.
                        val margin = (6 * context.resources.displayMetrics.density).toInt()
                        setMargins(margin, 0, margin, 0)
                    }
                    mtrBookmarkBinding.root.layoutParams = mtrLayoutParams

                    mtrBookmarkBinding.newBookmarkRouteIteamHeaderLabel.visibility = View.GONE

                    // RouteDetailRunnable is run directly on the calling thread with mode 3, this
                    // binding and the adapter; its effects are in place before the margin check
                    // and the labels below.
                    RouteDetailRunnable(3, mtrBookmarkBinding, this).run()

                    // A positive routeDetailTopMargin replaces the item view's params with
                    // MATCH_PARENT in both directions plus that top margin; at 0 the layout's own
                    // params are kept.
                    if (this.routeDetailTopMargin > 0) {
                        val routeLayoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        ).apply {
                            setMargins(0, this@BookmarkAdapter.routeDetailTopMargin, 0, 0)
                        }
                        mtrBookmarkBinding.newBookmarkRouteIteamItemView.layoutParams = routeLayoutParams
                    }

                    // The labels take the names as already swapped above.
                    mtrBookmarkBinding.newBookmarkRouteIteamOriLabel.text = originNameField
                    UiHelper.applyTextStyleDefaults(mtrBookmarkBinding.newBookmarkRouteIteamOriLabel, R.dimen.font_size_large, 6, context)
                    mtrBookmarkBinding.newBookmarkRouteIteamOriLabel.setTypeface(null, Typeface.BOLD)

                    val trainToStr = context.getString(R.string.general_route_to)
                    mtrBookmarkBinding.newBookmarkRouteIteamDirectionLabel.text = trainToStr
                    UiHelper.applyTextStyleDefaults(mtrBookmarkBinding.newBookmarkRouteIteamDirectionLabel, R.dimen.font_size_normal, 6, context)

                    mtrBookmarkBinding.newBookmarkRouteIteamDestLabel.text = endNameField
                    UiHelper.applyTextStyleDefaults(mtrBookmarkBinding.newBookmarkRouteIteamDestLabel, R.dimen.font_size_large, 6, context)
                    mtrBookmarkBinding.newBookmarkRouteIteamDestLabel.setTypeface(null, Typeface.BOLD)

                    // 將綁定後的根視圖添加到容器中
                    holder.routeDetailContainer.addView(mtrBookmarkBinding.root)

                    // Two style calls on the same view in a row; the second runs over the result
                    // of the first.
                    UiHelper.applyBackgroundStyleOrDefault(
                        mtrBookmarkBinding.newBookmarkRouteIteamItemView,
                        66,
                        31,
                        2,
                        context
                    )
                    UiHelper.applyBackgroundStyleOrDefault(
                        mtrBookmarkBinding.newBookmarkRouteIteamItemView,
                        70,
                        2,
                        2,
                        context
                    )
                    // The circular tag starts visible and empty, then gets text only when
                    // isCircular is exactly 1; any other value hides it.
                    val specialTypeTextView = mtrBookmarkBinding.newBookmarkRouteIteamCircularTitle
                    specialTypeTextView.visibility = View.VISIBLE
                    specialTypeTextView.text = ""
                    if (isCircular == 1) {
                        specialTypeTextView.text = context.getString(R.string.general_circular_route_short)
                        UiHelper.applyTextStyleDefaults(specialTypeTextView, R.dimen.font_size_little_small, 18, context)
                        specialTypeTextView.setTypeface(null, Typeface.BOLD)
                        // The background is copied through constantState.newDrawable().mutate()
                        // before recoloring, so the new color does not spread to other views
                        // sharing the same drawable resource; the cast requires that background to
                        // be a GradientDrawable.
                        val gradientDrawable3 = specialTypeTextView.background.constantState!!.newDrawable().mutate() as GradientDrawable
                        gradientDrawable3.setColor(Color.parseColor("#b130c2"))
                        specialTypeTextView.setBackground(gradientDrawable3)
                    } else {
                        specialTypeTextView.visibility = View.GONE
                    } // end if
                    // Special-type tag: 0 hides it, 1 to 3 set its text, with NLB routes using
                    // their own strings for 2 and 3, and any other value leaves it visible with no
                    // text.
                    val contentTextView = mtrBookmarkBinding.newBookmarkRouteIteamSpecialTitle
                    contentTextView.visibility = View.VISIBLE
                    contentTextView.text = ""
                    if (companyCode == "NLB") {
                        when (specialType) {
                            0 -> {
                                contentTextView.visibility = View.GONE
                            }
                            1 -> {
                                contentTextView.text = context.getString(R.string.route_info_special_type_shorter_1)
                            }
                            2 -> {
                                contentTextView.text = context.getString(R.string.route_info_special_type_nlb_short_2)
                            }
                            3 -> {
                                contentTextView.text = context.getString(R.string.route_info_special_type_nlb_short_3)
                            }
                            else -> {}
                        }
                    } else {
                        when (specialType) {
                            0 -> {
                                contentTextView.visibility = View.GONE
                            }
                            1 -> {
                                contentTextView.text = context.getString(R.string.route_info_special_type_shorter_1)
                            }
                            2 -> {
                                contentTextView.text = context.getString(R.string.route_info_special_type_short_2)
                            }
                            3 -> {
                                contentTextView.text = context.getString(R.string.route_info_special_type_short_3)
                            }
                            else -> {}
                        }
                    } // end if
                    UiHelper.applyTextStyleDefaults(contentTextView, R.dimen.font_size_little_small, 18, context)
                    contentTextView.setTypeface(null, Typeface.BOLD)
                    // Same copy-before-recolor step as the circular tag; it runs even when the tag
                    // was just hidden.
                    val gradientDrawable16 = contentTextView.background.constantState!!.newDrawable().mutate() as GradientDrawable
                    gradientDrawable16.setColor(Color.parseColor("#FF0000"))
                    contentTextView.setBackground(gradientDrawable16)
                    // When neither tag would show, the special tag becomes INVISIBLE with
                    // placeholder text, so it still takes the space of a one-line tag and the card
                    // keeps the height of routes that have one.
                    if (specialTypeTextView.visibility == View.GONE && contentTextView.visibility == View.GONE) {
                        contentTextView.visibility = View.INVISIBLE
                        contentTextView.text = context.getString(R.string.route_info_special_type_shorter_1)
                    } // end if
                }

            }
            "ROUTE_STOP" -> {
                // Stop cells start with every optional view hidden and the progress bar showing;
                // the company code below and bindEtaData then turn on what applies.
                holder.routeStopItem.visibility = View.VISIBLE

                holder.routeStopHeaderNumLabel.visibility = View.GONE

                holder.routeStopTramBoundLabel.visibility = View.GONE
                holder.routeStopHeaderTypeLabel.visibility = View.GONE
                holder.routeStopHeaderType2Label.visibility = View.GONE
                holder.routeStopToView.visibility = View.GONE
                holder.routeStopLRTDestView.visibility = View.GONE
                holder.routeStopTopLineView.visibility = View.GONE
                holder.routeStopLRTRouteView.visibility = View.GONE
                holder.routeStopNextTrainView.visibility = View.GONE
                holder.routeStopNextArriveLabel.visibility = View.GONE
                holder.routeStopNextArriveLabel.text = ""
                holder.routeStopNextArriveEtaLabel.visibility = View.GONE
                holder.routeStopPlatformView.visibility = View.GONE
                holder.routeStopArriveContainer.visibility = View.GONE
                holder.routeStopNameLabel.visibility = View.GONE
                holder.routeStopContentView.visibility = View.VISIBLE
                holder.progressBar.visibility = View.VISIBLE

                // English stop cells are shorter than the others for each font size, e.g. 260
                // against 270 units for "normal".
                if (Main.languageCode == "EN") {
                    val cellSize = when(Main.fontSize) {
                        "large" -> 290
                        "normal" -> 260
                        "small" -> 220
                        else -> 260
                    }

                    // Stop cells set side margins only, with no top or bottom margin.
                    val squareWidth = (Main.screenWidth / 2 / dragScale).toInt()
                    val squareHeight = (Main.screenScale * cellSize / dragScale).toInt()
                    val layoutParams = LinearLayout.LayoutParams(squareWidth, squareHeight).apply {
                        leftMargin = 5
                        rightMargin = 5
                    }
                    holder.cellView.layoutParams = layoutParams
                } else {
                    val cellSize = when(Main.fontSize) {
                        "large" -> 310
                        "normal" -> 270
                        "small" -> 240
                        else -> 270
                    }

                    val squareWidth = (Main.screenWidth / 2 / dragScale).toInt()
                    val squareHeight = (Main.screenScale * cellSize / dragScale).toInt()
                    val layoutParams = LinearLayout.LayoutParams(squareWidth, squareHeight).apply {
                        leftMargin = 5
                        rightMargin = 5
                    }
                    holder.cellView.layoutParams = layoutParams
                }

                // COMPANY_CODE picks among the TRAM, FERRY, MTR, LRT and NLB paths below and is
                // passed on to the ETA request and bindEtaData.
                val companyCode = dataJSONObject.getString("COMPANY_CODE")

                // The circle is reset to its drawable on every bind before UiHelper styles it.
                holder.routeStopCircleImgView.setBackgroundResource(R.drawable.bg_circle)
                UiHelper.applyBackgroundStyleOrDefault(holder.routeStopCircleImgView, 18, 8, 12, context)
                // Header background uses theme color id 0 through getThemeColor.
                holder.routeStopHeaderView.setBackgroundColor(getThemeColor(0))

                // The tab goes to HolderClickListener with mode 0; bindEtaData later gives the LRT
                // departures container mode 1.
                holder.routeStopTabView.setOnClickListener(HolderClickListener(holder, 0))
                // The row's bell opens the stop's ETA push setting (SwitchClickListener 11).
                holder.itemView.findViewById<View>(R.id.bookmark_item_bell_img_view).setOnClickListener(app.click.SwitchClickListener(11, dataJSONObject, this))

                // Platform labels start hidden; the MTR code below shows the first one when the
                // destination contains "/", and handleEtaResult and bindEtaData switch between the
                // two.
                holder.routeStopNextTrainPlatLabel.visibility = View.GONE
                holder.routeStopNextTrainView2.visibility = View.GONE
                holder.routeStopHeaderType2Label.visibility = View.VISIBLE

                // Tram bound comes from TRAM_BOUND for FROM_STOP_ID: "W" gives the west-bound
                // label and any other value the east-bound one.
                if (companyCode == "TRAM") {
                    val stopIdField = dataJSONObject.getString("FROM_STOP_ID")
                    val boundSql = "SELECT * FROM TRAM_BOUND WHERE STOP_ID = ?"
                    val boundParams = arrayListOf(hashMapOf('s' to stopIdField))
                    val boundQueryResult = UiHelper.queryDatabase(boundSql, boundParams, Main.transportDatabase!!)

                    if (UiHelper.getResultField(0, "BOUND", boundQueryResult) == "W") {
                        holder.routeStopTramBoundLabel.text = context.getString(R.string.new_quick_search_dialog_west_bound)
                    } else {
                        holder.routeStopTramBoundLabel.text = context.getString(R.string.new_quick_search_dialog_east_bound)
                    }

                    UiHelper.applyTextStyleDefaults(holder.routeStopTramBoundLabel, R.dimen.font_size_normal, 6, context)
                    holder.routeStopTramBoundLabel.visibility = View.VISIBLE
                } else if (companyCode == "FERRY") {
                    holder.routeStopToView.visibility = View.VISIBLE
                    // English puts a space between the "to" text and the destination; other
                    // languages join them directly.
                    val mTxt = if (Main.languageCode == "EN") " " else ""

                    holder.routeStopToLabel.text = context.getString(R.string.transport_to) + mTxt
                    UiHelper.applyTextStyleDefaults(holder.routeStopToLabel, R.dimen.font_size_little_small, 6, context)

                    if (dataJSONObject.has("DEST")) {
                        holder.routeStopDestLabel.text = dataJSONObject.getString("DEST")
                        UiHelper.applyTextStyleDefaults(holder.routeStopDestLabel, R.dimen.font_size_large, 6, context)
                    }
                } else {
                    // All other companies show the "to" row; MTR fills its destination from the
                    // database, the rest from DEST when present.
                    holder.routeStopToView.visibility = View.VISIBLE

                    val mTxt = if (Main.languageCode == "EN") " " else ""

                    holder.routeStopToLabel.text = context.getString(R.string.transport_to) + mTxt
                    UiHelper.applyTextStyleDefaults(holder.routeStopToLabel, R.dimen.font_size_little_small, 6, context)
                    if (companyCode == "MTR") {
                        // LINE_CODE and DIRECTION must be present on MTR items; getString throws
                        // otherwise.
                        val mtrQueryLineCode = dataJSONObject.getString("LINE_CODE")
                        val mtrQueryDirection = dataJSONObject.getString("DIRECTION")
                        // 根據語言代碼選擇相應的字段
                        val stopNameField: String
                        val routeNameField: String
                        val destField: String

                        // Column names follow the language: "EN" and "SC" have their own, any
                        // other code uses the TC columns.
                        if (Main.languageCode == "EN") {
                            stopNameField = "STOP_NAMEE"
                            routeNameField = "NAMEE"
                            destField = "DEST_EN"
                        } else if (Main.languageCode == "SC") {
                            stopNameField = "STOP_NAMES"
                            routeNameField = "NAMES"
                            destField = "DEST_SC"
                        } else {
                            stopNameField = "STOP_NAMEC"
                            routeNameField = "NAMEC"
                            destField = "DEST_TC"
                        } // end if

                        val fromStopId = dataJSONObject.getString("FROM_STOP_ID")
                        // Joins the stop sequence, station-line mapping, line and station tables
                        // for this stop, line and direction, limited to lines with hasEta 'Y', and
                        // aliases the language columns as STOP_NAME, lineName and destName so the
                        // reads below do not depend on language.
                        val sql = "SELECT B.STOP_ID, B.MTR_STOPCODE, B." + stopNameField + " STOP_NAME, " +
                                "B.MTR_LINECODE, B.COLORCODE, B.hasEta, C." + routeNameField +
                                " lineName, D.LNG, D.LAT, A.PLATFORM_MULTI, A." + destField + " destName FROM MTR_STOP_SEQ A, " +
                                "MTR_POLYU_STOPLINE_MAPPING B, MTR_POLYU_LINE C, MTR_STOP D WHERE " +
                                "STOP_ID = ? AND A.LINECODE = ? AND A.MTR_UPDOWN = ? AND A.STOPCODE=B.MTR_STOPCODE " +
                                "AND A.LINECODE=B.MTR_LINECODE AND A.LINECODE=C.MTR_LINECODE " +
                                "AND C.hasEta='Y' AND B.MTR_STOPCODE=D.STOPCODE"
                        val mtrQueryParams = arrayListOf(hashMapOf('s' to fromStopId),
                                hashMapOf('s' to mtrQueryLineCode), hashMapOf('s' to mtrQueryDirection))
                        val queryResult = UiHelper.queryDatabase(sql, mtrQueryParams, Main.transportDatabase!!)

                        // Row 0 must exist with a destName; if getResultField returns null the !!
                        // throws.
                        val destNameStr = UiHelper.getResultField(0, "destName", queryResult)!!
                        holder.routeStopDestLabel.text = destNameStr
                        UiHelper.applyTextStyleDefaults(holder.routeStopDestLabel, R.dimen.font_size_large, 6, context)

                        // MTR takes its stop name from the database here, which is why the generic
                        // STOP_NAME assignment further down skips MTR.
                        holder.routeStopNameLabel.text = UiHelper.getResultField(0, "STOP_NAME", queryResult)!!
                        holder.routeStopNameLabel.setTypeface(null, Typeface.BOLD)
                        holder.routeStopNameLabel.minLines = 2
                        UiHelper.applyTextStyleDefaults(holder.routeStopNameLabel, R.dimen.font_size_large, 6, context)

                        // A destination containing "/" names several terminals, so room for the
                        // per-train platform label is shown; its text stays empty until
                        // handleEtaResult fills it.
                        if (destNameStr.contains("/")) {
                            holder.routeStopNextTrainPlatLabel.visibility = View.VISIBLE
                        } // end if
                        holder.routeStopNextTrainPlatLabel.text = ""
                    } else if (dataJSONObject.has("DEST")) {
                        holder.routeStopDestLabel.text = dataJSONObject.getString("DEST")
                        UiHelper.applyTextStyleDefaults(holder.routeStopDestLabel, R.dimen.font_size_large, 6, context)
                    } // end if

                } // end if

                // The circular tag comes from the item's own IS_CIRCULAR_ORG here, not from TROUTE
                // as in the route branch; any non-zero value shows it.
                holder.routeStopCircularLabel.visibility = View.GONE

                if (dataJSONObject.has("IS_CIRCULAR_ORG")) {
                    val isCircular = dataJSONObject.getInt("IS_CIRCULAR_ORG")
                    if (isCircular!=0) {
                        holder.routeStopCircularLabel.visibility = View.VISIBLE
                        holder.routeStopCircularLabel.text = context.getString(R.string.general_circular_route_short)
                        UiHelper.applyTextStyleDefaults(holder.routeStopCircularLabel, R.dimen.font_size_little_small, 18, context)
                        holder.routeStopCircularLabel.setTypeface(null, Typeface.BOLD)
                        // Copied before recoloring, as in the route branch.
                        val gradientDrawable3 = holder.routeStopCircularLabel.background.constantState!!.newDrawable().mutate() as GradientDrawable
                        gradientDrawable3.setColor(Color.parseColor("#b130c2"))
                        holder.routeStopCircularLabel.setBackground(gradientDrawable3)
                    } else {
                        holder.routeStopCircularLabel.visibility = View.GONE
                    } // end if
                } // end if

                // SPECIAL_TYPE is read with getInt and must be present; 0 makes the tag INVISIBLE
                // so it keeps its space, 1 to 3 show it with NLB-specific strings for 2 and 3, and
                // other non-zero values leave its visibility as the recycled holder had it.
                if (companyCode == "NLB") {
                    val nlbSpecialType = dataJSONObject.getInt("SPECIAL_TYPE")
                    if (nlbSpecialType!=0) {
                        when (nlbSpecialType) {
                            1 -> {
                                holder.routeStopSpecialLabel.visibility = View.VISIBLE
                                holder.routeStopSpecialLabel.text =
                                    context.getString(R.string.route_info_special_type_shorter_1)
                            }

                            2 -> {
                                holder.routeStopSpecialLabel.visibility = View.VISIBLE
                                holder.routeStopSpecialLabel.text =
                                    context.getString(R.string.route_info_special_type_nlb_short_2)
                            }

                            3 -> {
                                holder.routeStopSpecialLabel.visibility = View.VISIBLE
                                holder.routeStopSpecialLabel.text =
                                    context.getString(R.string.route_info_special_type_nlb_short_3)
                            }

                            else -> {}
                        }
                    } else {
                        holder.routeStopSpecialLabel.visibility = View.INVISIBLE
                    } // end if
                } else {
                    // Same rules as the NLB case, using the general strings for 2 and 3.
                    val specialType = dataJSONObject.getInt("SPECIAL_TYPE")
                    if (specialType!=0) {
                        when (specialType) {
                            1 -> {
                                holder.routeStopSpecialLabel.visibility = View.VISIBLE
                                holder.routeStopSpecialLabel.text =
                                    context.getString(R.string.route_info_special_type_shorter_1)
                            }

                            2 -> {
                                holder.routeStopSpecialLabel.visibility = View.VISIBLE
                                holder.routeStopSpecialLabel.text =
                                    context.getString(R.string.route_info_special_type_short_2)
                            }

                            3 -> {
                                holder.routeStopSpecialLabel.visibility = View.VISIBLE
                                holder.routeStopSpecialLabel.text =
                                    context.getString(R.string.route_info_special_type_short_3)
                            }

                            else -> {}
                        }
                    } else {
                        holder.routeStopSpecialLabel.visibility = View.INVISIBLE
                    } // end if
                } // end if

                // LRT stops replace the destination row with a route badge, a header showing the
                // stop name and a platform badge; a language code other than EN, TC and SC leaves
                // both column names empty.
                if (companyCode == "LRT") {
                    val stopNameField: String
                    val routeNameField: String
                    if (Main.languageCode == "EN") {
                        stopNameField = "STOP_NAMEE"
                        routeNameField = "ROUTE_NAMEE"
                    } else if (Main.languageCode == "TC") {
                        stopNameField = "STOP_NAMEC"
                        routeNameField = "ROUTE_NAMEC"
                    } else if (Main.languageCode == "SC") {
                        stopNameField = "STOP_NAMES"
                        routeNameField = "ROUTE_NAMES"
                    } else {
                        stopNameField = ""
                        routeNameField = ""
                    } // end if

                    // Reused below for several unrelated display strings, not only the company
                    // name.
                    var companyDisplayName: String?

                    holder.routeStopHeaderTypeLabel.visibility = View.VISIBLE
                    holder.routeStopLRTRouteView.visibility = View.VISIBLE
                    holder.routeStopLRTDestView.visibility = View.GONE

                    // Operator name for the header type label.
                    companyDisplayName = UiHelper.getCompanyDisplayName(context, companyCode)
                    holder.routeStopHeaderTypeLabel.text = companyDisplayName
                    holder.routeStopToView.visibility = View.GONE
                    // The route badge stays hidden here; bindEtaData shows it once platform
                    // departures have arrived.
                    holder.routeStopLRTRouteLabel.visibility = View.GONE

                    holder.routeStopLRTRouteLabel.text = dataJSONObject.getString("ROUTE_NAME")
                    holder.routeStopLRTRouteLabel.setTypeface(null, Typeface.BOLD)
                    holder.routeStopLRTRouteLabel.setBackgroundResource(R.drawable.lrt_route_border)

                    UiHelper.applyTextStyleDefaults(holder.routeStopHeaderTypeLabel, R.dimen.font_size_little_large, 6, context)
                    UiHelper.applyTextStyleDefaults(holder.routeStopLRTDestLabel, R.dimen.font_size_little_large, 18, context)
                    UiHelper.applyTextStyleDefaults(holder.routeStopLRTRouteLabel, R.dimen.font_size_large, 60, context)

                    // The badge background is cast to GradientDrawable and filled with theme color
                    // 66; the cast throws if lrt_route_border is not a shape drawable.
                    val border = holder.routeStopLRTRouteLabel.background
                    val gd = border as GradientDrawable
                    gd.setColor(getThemeColor(66))

                    // The stroke color is looked up by ROUTE_ID unless it is "ALL", and with no
                    // row the stroke stays as the drawable has it; COLOR gets a "#" prefix, so it
                    // must be stored as bare RRGGBB digits.
                    if (dataJSONObject.getString("ROUTE_ID") != "ALL") {
                        val colorQueryParams = arrayListOf(hashMapOf('l' to dataJSONObject.getString("ROUTE_ID")))
                        val colorQuery = UiHelper.queryDatabase("SELECT COLOR FROM LRT_LINE_COLOR WHERE ROUTE_ID = ?", colorQueryParams, Main.transportDatabase!!)
                        if (colorQuery.size > 0) {
                            gd.setStroke(8, Color.parseColor("#" + UiHelper.getResultField(
                                    0, "COLOR", colorQuery)))
                        } // end if
                    } // end if

                    // Looks up the stop's name, grouping by the language's route name column; only
                    // row 0 is used.
                    val stopQuerySql = "SELECT A." + stopNameField + " STOP_NAME, B." +
                            routeNameField + " ROUTE_NAME, B.ROUTE_ID FROM TRSTOP A, TROUTE B WHERE " +
                            "A.STOP_ID = ? AND A.ROUTE_ID = B.ROUTE_ID GROUP BY B." +
                            routeNameField
                    val stopQueryParams = arrayListOf(hashMapOf('l' to dataJSONObject.getString("FROM_STOP_ID")))
                    val stopQuery = UiHelper.queryDatabase(stopQuerySql, stopQueryParams, Main.transportDatabase!!)
                    if (stopQuery.size > 0) {
                        // For LRT the header number label carries the stop name, bottom-aligned
                        // and larger than a route number.
                        holder.routeStopHeaderNumLabel.text = UiHelper.getResultField(0, "STOP_NAME", stopQuery)!!
                        holder.routeStopHeaderNumLabel.setTypeface(null, Typeface.BOLD)
                        holder.routeStopHeaderNumLabel.gravity = Gravity.BOTTOM
                        holder.routeStopHeaderNumLabel.setPadding(2, 0, 0, 0)
                        UiHelper.applyTextStyleDefaults(holder.routeStopHeaderNumLabel, R.dimen.font_size_larger, 6, context)
                    } // end if

                    val platfromStr: String
                    // PLATFORM must be present on LRT items; its value goes into the platform
                    // badge as is.
                    val lPfValue = dataJSONObject.getString("PLATFORM")
                    platfromStr = lPfValue
                    holder.routeStopPlatformView.visibility = View.VISIBLE
                    companyDisplayName = context.getString(R.string.mtr_platform)
                    holder.routeStopPlatformLabel.text = companyDisplayName
                    UiHelper.applyTextStyleDefaults(holder.routeStopPlatformLabel, R.dimen.font_size_normal, 6, context)
                    holder.routeStopPlatformLabel.setTypeface(null, Typeface.BOLD)
                    UiHelper.setDrawableTint(holder.routeStopPlatformNumView.background, Color.parseColor("#009775"))

                    holder.routeStopPlatformNumLabel.text = platfromStr
                    UiHelper.applyTextStyleDefaults(holder.routeStopPlatformNumLabel, R.dimen.font_size_normal, 18, context)
                    holder.routeStopPlatformNumLabel.setTypeface(null, Typeface.BOLD)
                    // The next-train labels get their texts now but stay hidden until bindEtaData
                    // has departures to show.
                    holder.routeStopLRTNextTrainLabel.visibility = View.GONE

                    companyDisplayName = context.getString(R.string.long_press_dialog_next)
                    holder.routeStopLRTNextTrainLabel.text = companyDisplayName
                    UiHelper.applyTextStyleDefaults(holder.routeStopLRTNextTrainLabel, R.dimen.font_size_little_small, 6, context)

                    holder.routeStopLRTNextTrainView.visibility = View.GONE
                    holder.routeStopLRTNextTrainMinsLabel.visibility = View.GONE

                    companyDisplayName = context.getString(R.string.general_min)
                    holder.routeStopLRTNextTrainMinsLabel.text = companyDisplayName
                    UiHelper.applyTextStyleDefaults(holder.routeStopLRTNextTrainMinsLabel, R.dimen.font_size_little_small, 6, context)
                } // end if

                // The special tag's style and recolored copy are applied for every company, after
                // the company code above set its text and visibility.
                UiHelper.applyTextStyleDefaults(holder.routeStopSpecialLabel, R.dimen.font_size_little_small, 18, context)
                holder.routeStopSpecialLabel.setTypeface(null, Typeface.BOLD)
                val specialTypeDrawable = holder.routeStopSpecialLabel.background.constantState!!.newDrawable().mutate() as GradientDrawable
                specialTypeDrawable.setColor(Color.parseColor("#FF0000"))
                holder.routeStopSpecialLabel.setBackground(specialTypeDrawable)

                // All next-train and arrival views are hidden again here; bindEtaData or
                // showEtaTimeout decide what shows once a result or failure is known.
                holder.routeStopNextTrainView.visibility = View.GONE
                holder.routeStopNextTrainTimeLabel.visibility = View.GONE
                holder.routeStopNextTrainMinsLabel.visibility = View.GONE
                holder.routeStopNextTrainLabel.visibility = View.GONE
                holder.routeStopNextArriveLabel.visibility = View.GONE
                holder.routeStopNextArriveEtaLabel.visibility = View.GONE

                // LRT shows the stop name in its header instead, so the row label is hidden for
                // it.
                holder.routeStopNameLabel.visibility = if (companyCode != "LRT") View.VISIBLE else View.GONE

                // Every non-MTR item must carry STOP_NAME; MTR items took theirs from the database
                // above.
                if (companyCode != "MTR") {
                    holder.routeStopNameLabel.text = dataJSONObject.getString("STOP_NAME")
                    holder.routeStopNameLabel.setTypeface(null, Typeface.BOLD)
                    holder.routeStopNameLabel.minLines = 2
                    UiHelper.applyTextStyleDefaults(holder.routeStopNameLabel, R.dimen.font_size_large, 6, context)
                } // end if
                // Label texts and sizes are prepared here, before any result, so bindEtaData
                // mostly switches visibility and values.
                holder.routeStopNextTrainLabel.visibility = View.VISIBLE
                holder.routeStopNextTrainLabel.text = context.getString(R.string.long_press_dialog_next)
                UiHelper.applyTextStyleDefaults(holder.routeStopNextTrainLabel, R.dimen.font_size_normal, 6, context)
                holder.routeStopNextTrainTimeLabel.visibility = View.VISIBLE
                holder.routeStopNextTrainTimeLabel.setTypeface(null, Typeface.BOLD)
                UiHelper.applyTextStyleDefaults(holder.routeStopNextTrainTimeLabel, R.dimen.font_size_title, 72, context)

                holder.routeStopNextTrainMinsLabel.text = context.getString(R.string.general_min)
                UiHelper.applyTextStyleDefaults(holder.routeStopNextTrainMinsLabel, R.dimen.font_size_normal, 6, context)

                // Status chips are rebuilt by bindEtaData; clearing them here keeps a recycled
                // holder from showing another stop's chips.
                holder.routeStopServiceStatusesView.removeAllViews()

                // The header is filled last in the stop branch, so for LRT it overrides the header
                // number text set above with the result of its own stop name query.
                bindCompanyHeader(holder.routeStopHeaderImg, holder.routeStopHeaderType2Label, holder.routeStopHeaderNumLabel, dataJSONObject)

                // Shadows the outer variable with the same list item object.
                val dataJSONObject = items[position].data
                UiHelper.logDebug("[nbm] bookmarkData: " + items[position].data)
                // Body for the generic ETA request: the language and a one-element data array
                // describing the origin stop, with all destination fields empty and CALL_FROM
                // "HOMEPAGE".
                val postJSONObject = JSONObject()
                postJSONObject.put("lang", Main.languageCode)
                val objArray = JSONArray()
                val jsonObject21 = JSONObject()
                jsonObject21.put("ROUTE_ID", dataJSONObject.getString("ROUTE_ID"))
                jsonObject21.put("ROUTE_SEQ", dataJSONObject.getString("ROUTE_SEQ"))
                jsonObject21.put("FR_STOP_SEQ", dataJSONObject.getString("FROM_STOP_SEQ"))
                jsonObject21.put("TO_STOP_SEQ", "")
                jsonObject21.put("COMPANY_CODE", dataJSONObject.getString("COMPANY_CODE"))
                jsonObject21.put("FR_STOP_ID", dataJSONObject.getString("FROM_STOP_ID"))
                jsonObject21.put("TO_STOP_ID", "")
                jsonObject21.put("FR_MTR_STOP_ID", "")
                jsonObject21.put("TO_MTR_STOP_ID", "")
                jsonObject21.put("CALL_FROM", "HOMEPAGE")
                objArray.put(jsonObject21)
                postJSONObject.put("data", objArray)
                // The item's ETA fields are reset before any result is known; bindEtaData reads
                // these names and handleEtaResult overwrites them.
                dataJSONObject.put("ETA", "")
                dataJSONObject.put("COUNTDOWN_TIME", "-")
                dataJSONObject.put("REMARK_MESSAGE", "")
                dataJSONObject.put("CALL_FINISHED", "N")
                dataJSONObject.put("ETA_ERROR", "N")
                dataJSONObject.put("ETA_ERROR_RETRY_COUNT", 0)
                val f0FID = dataJSONObject.getString("ROUTE_ID") // routeIdTextView
                val s1FID = dataJSONObject.getString("ROUTE_NAME") // routeNumTextView
                val s2FID = dataJSONObject.getString("ROUTE_SEQ") // typeTextView
                val s3FID = dataJSONObject.getString("FROM_STOP_ID") // stopNameTextView
                val s4FID = dataJSONObject.getString("FROM_STOP_SEQ") // stopSeqTextView
                // Stop key: ROUTE_ID, ROUTE_SEQ, FROM_STOP_ID and FROM_STOP_SEQ joined with no
                // separator, e.g. "1234", "1", "5678" and "3" give "1234156783"; initItemStates
                // builds the same string, and every ETA map is keyed by it.
                val etaKey = f0FID + s2FID + s3FID + s4FID
                // A row is blocked when MainActivity.isBlockedParam matches either its ROUTE_ID or
                // the company code and route name joined by "_", such as "TRAM_X1".
                val isEtaBlocked = MainActivity.isBlockedParam("routeId", f0FID) || MainActivity.isBlockedParam("routeName", companyCode + "_" + s1FID)

                // The values read from here to the decision below only feed debug logs.
                val eTaResultKey = etaResultMap[etaKey]
                val eTaResultVal: Int?
                if (eTaResultKey != null) {
                    eTaResultVal = eTaResultKey.length
                } else {
                    eTaResultVal = null
                }
                val eTaTypeKey = etaTypeMap[etaKey]
                val eTaIsCallingKey = etaIsCallingMap[etaKey]

                UiHelper.logDebug("[eta] [" + etaKey + "] etaResult: " + eTaResultVal +
                        " | etaType: " + eTaTypeKey + " | etaIsCalling: " + eTaIsCallingKey)

                val timeOutMapKey = timeOutMap[etaKey]
                val destMapKey = destMap[etaKey]
                val etaDataJSONObjectMapKey = etaDataJSONObjectMap[etaKey]
                val etaDataJSONObjectMapKeyLen: Int?
                if (etaDataJSONObjectMapKey != null) {
                    etaDataJSONObjectMapKeyLen = etaDataJSONObjectMapKey.length()
                } else {
                    etaDataJSONObjectMapKeyLen = null
                }
                UiHelper.logDebug("[eta] [" + etaKey + "] timeOutMap: " + timeOutMapKey +
                        " | destMap: " + destMapKey + " | etaDataJSONObject: " + etaDataJSONObjectMapKeyLen)

                UiHelper.logDebug("[eta] [" + etaKey + "] etaResult: " + etaResultMap[etaKey])
                UiHelper.logDebug("[eta] [" + etaKey + "] etaDataJSONObject: " + etaDataJSONObjectMap[etaKey])

                // Four outcomes in order: a blocked row hides its progress bar and sends nothing;
                // a cached result is replayed through handleEtaResult with no network call; a
                // stored timeout code above 0 is shown again; otherwise a request may be sent.
                if (isEtaBlocked) {
                    holder.progressBar.visibility = View.GONE
                } else if (etaResultMap[etaKey] != null && etaResultMap[etaKey].toString() != "null") {
                    // The !! reads rely on initItemStates having seeded etaDataJSONObjectMap,
                    // destMap and timeOutMap, and on handleEtaResult storing the type together
                    // with the result.
                    handleEtaResult(etaResultMap[etaKey]!!, etaDataJSONObjectMap[etaKey]!!, destMap[etaKey]!!,
                            holder, etaKey, companyCode, etaTypeMap[etaKey]!!, timeOutMap[etaKey]!!)
                    UiHelper.logDebug("[eta] [" + etaKey + "] etaUiUpdateGo")
                } else if (timeOutMap[etaKey] != null && timeOutMap[etaKey]!! > 0) {
                    showEtaTimeout(holder, timeOutMap[etaKey]!!, etaKey)
                    UiHelper.logDebug("[eta] [" + etaKey + "] connectionOrTimeoutError")
                } else {
                    // A request goes out only when online, the route search stop flag is off, and
                    // no request is marked in flight for this key.
                    val noInternet = !Main.isNetworkConnected
                    val offMode = checkPoints
                    val isCalling = (etaIsCallingMap[etaKey] == "Y")

                    if (!noInternet && !offMode && !isCalling) {
                        if (etaRequest[etaKey] == null) {
                            etaRequest.put(etaKey, EtaRequest(context, logTag))
                        } // end if
                        // MTR requests need the terminal name for the line and direction first; if
                        // MTR_STOP_SEQ has no row, nothing is sent.
                        if (companyCode == "MTR") {
                            val mtrQueryLineCode = dataJSONObject.getString("LINE_CODE")
                            val mtrQueryDirection = dataJSONObject.getString("DIRECTION")

                            val mtrDestSql = "SELECT DEST_EN, DEST_TC, DEST_SC FROM MTR_STOP_SEQ WHERE LINECODE = ? AND MTR_UPDOWN = ?"
                            val mtrDestParams = arrayListOf(hashMapOf('s' to mtrQueryLineCode), hashMapOf('s' to mtrQueryDirection))
                            val destQuery = UiHelper.queryDatabase(mtrDestSql, mtrDestParams, Main.transportDatabase!!)
                            if (destQuery.size > 0) {
                                // Column picked as "DEST_" plus the language code, e.g. "DEST_EN"
                                // for English and "DEST_TC" for TC.
                                val mtrDest = UiHelper.getResultField(0, "DEST_" + Main.languageCode, destQuery)
                                UiHelper.logDebug("getMTREta SQL " + mtrQueryLineCode + "|" + mtrQueryDirection + "|" + mtrDest)
                                UiHelper.logDebug("getMTREta SQL 2 " + f0FID + "|" + s2FID + "|" + s3FID)
                                // DEST and STOP_NAME are stored on the item so later binds and
                                // bindEtaData have them.
                                dataJSONObject.put("DEST", mtrDest)

                                // Queried with the item's ROUTE_ID as STOP_ID, as
                                // bindCompanyHeader also does for MTR rows; each name read below
                                // uses !! and throws if no row matches.
                                val exStopNameSql = "SELECT STOP_NAMEE, STOP_NAMEC, STOP_NAMES FROM MTR_POLYU_STOPLINE_MAPPING WHERE STOP_ID = ?"
                                val exStopNameParams = arrayListOf(hashMapOf('s' to f0FID))
                                val exStopNameQueryResults = UiHelper.queryDatabase(exStopNameSql, exStopNameParams, Main.transportDatabase!!)

                                val mtrStopName = when (Main.languageCode) {
                                    "EN" -> UiHelper.getResultField(0, "STOP_NAMEE", exStopNameQueryResults)!!
                                    "SC" -> UiHelper.getResultField(0, "STOP_NAMES", exStopNameQueryResults)!!
                                    else -> UiHelper.getResultField(0, "STOP_NAMEC", exStopNameQueryResults)!!
                                }
                                dataJSONObject.put("STOP_NAME", mtrStopName)

                                // MTR body: station id from FROM_STOP_ID, language, caller and
                                // direction; the last argument "MTR" is one of the kinds
                                // handleEtaResult switches on.
                                val postJSONObjectCopy = JSONObject()
                                postJSONObjectCopy.put("mtr_stop_id", dataJSONObject.getString("FROM_STOP_ID"))
                                postJSONObjectCopy.put("lang", Main.languageCode)
                                postJSONObjectCopy.put("CALL_FROM", "HOMEPAGE")
                                postJSONObjectCopy.put("line_msg_updown", mtrQueryDirection)

                                EtaRequest.sendRequest(etaRequest[etaKey]!!, postJSONObjectCopy, companyCode, dataJSONObject, mtrDest, holder, etaKey, "MTR")
                            } // end if
                        } else if (companyCode == "LRT") {
                            // LRT body carries only the stop id and language, with an empty
                            // destination and kind "LRT".
                            val postJSONObjectCopy = JSONObject()
                            postJSONObjectCopy.put("lrt_stop_id", dataJSONObject.getString("FROM_STOP_ID"))
                            postJSONObjectCopy.put("lang", Main.languageCode)

                            EtaRequest.sendRequest(etaRequest[etaKey]!!, postJSONObjectCopy, companyCode, dataJSONObject, "", holder, etaKey, "LRT")
                        } else {
                            // Other companies look up their destination end in TROUTE: ROUTE_SEQ
                            // "2" uses the LOC_START columns and any other value LOC_END, with
                            // suffix E, S or C by language; e.g. sequence "1" in SC reads
                            // LOC_END_NAMES.
                            val sql = "SELECT LOC_START_NAMEC, LOC_START_NAMES, LOC_START_NAMEE, LOC_END_NAMEC, LOC_END_NAMES, LOC_END_NAMEE FROM TROUTE WHERE ROUTE_ID = ?"
                            val routeSeqQueryParams = arrayListOf(hashMapOf('s' to f0FID))
                            val routeSeqQueryResult = UiHelper.queryDatabase(sql, routeSeqQueryParams, Main.transportDatabase!!)
                            if (routeSeqQueryResult.size > 0) {
                                val locationPrefix = if (s2FID == "2") "START" else "END"
                                val languageCode = Main.languageCode
                                val languageCodeChar = when (languageCode) {
                                    "EN" -> "E"
                                    "SC" -> "S"
                                    else -> "C"
                                }

                                val locationName = UiHelper.getResultField(
                                    0,
                                    "LOC_" + locationPrefix + "_" + "NAME" + languageCodeChar,
                                    routeSeqQueryResult
                                )!!
                                dataJSONObject.put("DEST", locationName)

                                // Sends the generic body built above; no kind argument is passed
                                // here.
                                EtaRequest.sendRequest(etaRequest[etaKey]!!, postJSONObject, companyCode, dataJSONObject, locationName, holder, etaKey)
                            }
                        }
                        // Set after whichever branch ran, so a rebind before handleEtaResult
                        // completes for this key skips the request.
                        etaIsCallingMap[etaKey] = "Y"
                        UiHelper.logDebug("[eta] [" + etaKey + "] calling")
                    } // end if
                } // end if

            }
            "ROUTE_SEARCH" -> {
                // An unknown fontSize gets 180 here, below the "normal" value of 200.
                val rW = when(Main.fontSize) {
                    "large" -> 230
                    "normal" -> 200
                    "small" -> 170
                    else -> 180
                }

                val squareWidth = (Main.screenWidth / 2 / dragScale).toInt()
                val squareHeight = (Main.screenScale * rW / dragScale).toInt()
                val layoutParams = LinearLayout.LayoutParams(squareWidth, squareHeight).apply {
                    leftMargin = 5
                    rightMargin = 5
                    topMargin = 10
                }
                holder.cellView.layoutParams = layoutParams

                holder.p2pItem.visibility = View.VISIBLE

                // Starts from an untinted copy of the public transport icon; RIDE, DRIVE and
                // WALKING swap in a tinted copy, CYCLING an untinted one, and any other TYPE keeps
                // the starting copy. Copies come from constantState so tinting leaves the shared
                // drawable alone.
                var gd = ContextCompat.getDrawable(context, R.drawable.pt_3x)!!.constantState!!.newDrawable().mutate()
                val routeType = items[position].data.getString("TYPE")

                when (routeType) {
                    "RIDE" -> {
                        gd = ContextCompat.getDrawable(context, R.drawable.pt_3x)!!
                                .constantState!!.newDrawable().mutate()
                        UiHelper.setDrawableTint(gd, getThemeColor(26))
                    }
                    "DRIVE" -> {
                        gd = ContextCompat.getDrawable(context, R.drawable.drive_3x)!!
                                .constantState!!.newDrawable().mutate()
                        UiHelper.setDrawableTint(gd, getThemeColor(26))
                    }
                    "WALKING" -> {
                        gd = ContextCompat.getDrawable(context, R.drawable.walking_3x)!!
                                .constantState!!.newDrawable().mutate()
                        UiHelper.setDrawableTint(gd, getThemeColor(26))
                    }
                    "CYCLING" -> {
                        gd = ContextCompat.getDrawable(context, R.drawable.cycle_p2p)!!.constantState!!
                                .newDrawable().mutate()
                    }
                } // end when
                holder.p2pItemTypeImg.setImageDrawable(gd)

                val fromTxt = context.getString(R.string.general_origin)

                holder.p2pItemFromLabel.text = fromTxt
                UiHelper.applyTextStyleDefaults(holder.p2pItemFromLabel, R.dimen.font_size_little_small, 6, context)

                // ONAME and ENAME must be present; getString throws otherwise.
                val from = dataJSONObject.getString("ONAME")
                holder.p2pItemOriLabel.text = from
                UiHelper.applyTextStyleDefaults(holder.p2pItemOriLabel, R.dimen.font_size_large, 6, context)
                holder.p2pItemOriLabel.setTypeface(null, Typeface.BOLD)

                val toTxt = context.getString(R.string.general_destination)

                holder.p2pItemToLabel.text = toTxt
                UiHelper.applyTextStyleDefaults(holder.p2pItemToLabel, R.dimen.font_size_little_small, 6, context)

                val to = dataJSONObject.getString("ENAME")
                holder.p2pItemDestLabel.text = to
                UiHelper.applyTextStyleDefaults(holder.p2pItemDestLabel, R.dimen.font_size_large, 6, context)
                holder.p2pItemDestLabel.setTypeface(null, Typeface.BOLD)

                // Shadows the Boolean of the same name with the INAME text; a non-empty value
                // shows the checkpoint labels, an empty one hides the first and keeps space for
                // the second.
                val checkPoints = dataJSONObject.getString("INAME")
                if (checkPoints.length > 0) {
                    holder.p2pItemIncludeLabel.visibility = View.VISIBLE
                    holder.p2pItemIncludePointLabel.visibility = View.VISIBLE

                    val checkPointTxt = context.getString(R.string.bookmark_route_search_checkpoint)

                    holder.p2pItemIncludePointLabel.text = checkPointTxt
                    UiHelper.applyTextStyleDefaults(holder.p2pItemIncludePointLabel, R.dimen.font_size_little_small, 6, context)
                } else {
                    holder.p2pItemIncludeLabel.visibility = View.GONE
                    holder.p2pItemIncludePointLabel.visibility = View.INVISIBLE
                } // end if

            }

        } // end when

    }

    /**
     * Fills a three-view operator header from COMPANY_CODE and ROUTE_NAME: an icon per code, pt_3x
     * for unknown codes; an operator label; and a route number view. Most codes show ROUTE_NAME as
     * the number, MTR shows a line name from the database, LRT a stop name, and TRAM, FERRY and XB
     * leave the number hidden. ROUTE_NAME is read for the talkback description, so every item
     * passed in must have it.
     */
    fun bindCompanyHeader(companyImgView: ImageView,
                          typeLabelView: TextView,
                          routeNumView: TextView,
                          dataJSONObject: JSONObject) {
        var companyTypeImgResID: Int
        val companyCode1 = dataJSONObject.getString("COMPANY_CODE")
        // Codes joined with "+" share one icon; the XB icon depends on Main.useNewXbIcon.
        when (companyCode1) {
            "KMB" -> companyTypeImgResID = R.drawable.transport_kmb_svg
            "KMB+CTB" -> companyTypeImgResID = R.drawable.transport_join_bus_svg
            "KMB+NWFB" -> companyTypeImgResID = R.drawable.transport_join_bus_svg
            "CTB" -> companyTypeImgResID = R.drawable.transport_citibus_svg
            "NWFB" -> companyTypeImgResID = R.drawable.transport_nwfb_svg
            "LWB+CTB" -> companyTypeImgResID = R.drawable.transport_join_bus_svg
            "GMB" -> companyTypeImgResID = R.drawable.transport_minibus
            "LRT" -> companyTypeImgResID = R.drawable.transport_mtr_svg
            "TRAM" -> companyTypeImgResID = R.drawable.transport_tram
            "MTR" -> companyTypeImgResID = R.drawable.transport_mtr_svg
            "TAXI" -> companyTypeImgResID = R.drawable.transport_type_urban_3x
            "TAXI_URBAN" -> companyTypeImgResID = R.drawable.transport_type_urban_3x
            "TAXI_NT_URBAN" -> companyTypeImgResID = R.drawable.transport_type_nt_urban_3x
            "RS" -> companyTypeImgResID = R.drawable.transport_rs
            "DB" -> companyTypeImgResID = R.drawable.transport_db
            "WTX" -> companyTypeImgResID = R.drawable.watertaxi_icon
            "FERRY" -> companyTypeImgResID = R.drawable.transport_ferry
            "NLB" -> companyTypeImgResID = R.drawable.transport_nlb_svg
            "PI" -> companyTypeImgResID = R.drawable.transport_bus_0_3x
            "XB" -> companyTypeImgResID = if (Main.useNewXbIcon) R.drawable.xb_2 else R.drawable.transport_xb
            "PTRAM" -> companyTypeImgResID = R.drawable.transport_type_6_3x
            "TAXI_LANTAU" -> companyTypeImgResID = R.drawable.transport_type_lantau_3x
            "TAXI_XH" -> companyTypeImgResID = R.drawable.transport_type_10_3x
            "TAXI_NT" -> companyTypeImgResID = R.drawable.transport_type_nt_3x
            "LRTFeeder" -> companyTypeImgResID = R.drawable.transport_lrtfeeder
            "LWB" -> companyTypeImgResID = R.drawable.transport_lwb
            else -> companyTypeImgResID = R.drawable.pt_3x
        }
        companyImgView.setImageResource(companyTypeImgResID)

        // Padding is reset on each call because the LRT path adds some and these views are
        // recycled.
        routeNumView.setPadding(0, 0, 0, 0)

        val isGmb: Boolean = companyCode1 == "GMB"
        // GMB with a DISTRICT shows the operator name over the short district, e.g. "KLN" gives
        // "<name>\n(<short name>)"; a district other than HKI, KLN or NT leaves empty parentheses.
        if (isGmb && dataJSONObject.has("DISTRICT")) {
            val district = dataJSONObject.getString("DISTRICT")
            val gmbDistrictStr: String
            if (district == "HKI") {
                gmbDistrictStr = context.getString(R.string.district_hk_short)
            } else if (district == "KLN") {
                gmbDistrictStr = context.getString(R.string.district_kl_short)
            } else if (district == "NT") {
                gmbDistrictStr = context.getString(R.string.district_nt_short)
            } else {
                gmbDistrictStr = ""
            } // end if
            // getCompanyDisplayName must return a name for the code; the !! throws otherwise.
            val companyName = UiHelper.getCompanyDisplayName(context, companyCode1)!!
            val textToSet = "$companyName\n($gmbDistrictStr)"
            typeLabelView.text = textToSet
        } else if (companyCode1 == "MTR" || companyCode1 == "LRT") {
            typeLabelView.text = ""
        } else {
            val companyName = UiHelper.getCompanyDisplayName(context, companyCode1)!!
            typeLabelView.text = companyName
        } // end if

        // 處理字體大小和樣式
        if (companyCode1 == "TRAM" || companyCode1 == "FERRY") {
            // TRAM and FERRY, whose number view stays hidden, get a larger bold label.
            UiHelper.applyTextStyleDefaults(typeLabelView, R.dimen.font_size_extra_large, 6, context)
            typeLabelView.setTypeface(null, Typeface.BOLD)
        } else {
            UiHelper.applyTextStyleDefaults(typeLabelView, R.dimen.font_size_normal, 6, context)
        } // end if
        // For the two "+" codes listed, the label is broken after each "/", e.g. "A/B" becomes
        // "A/" and "B" on two lines.
        if (companyCode1 == "KMB+CTB" || companyCode1 == "KMB+NWFB") {
            typeLabelView.text = typeLabelView.text.toString().replace("/", "/\n")
        } // end if

        // The number view starts hidden; the branches below show it for every code except TRAM,
        // FERRY and XB.
        routeNumView.visibility = View.GONE
        // The spoken description is set from the code and ROUTE_NAME whatever text the view ends
        // up showing.
        UiHelper.setTalkbackDescription(routeNumView, companyCode1, dataJSONObject.getString("ROUTE_NAME"), "")

        if (companyCode1 == "TRAM" || companyCode1 == "MTR" ||
                companyCode1 == "FERRY" || companyCode1 == "LRT" ||
                companyCode1 == "XB" || companyCode1 == "DB" ||
                companyCode1 == "RS") {
            if (companyCode1 == "MTR" || companyCode1 == "LRT") {
                routeNumView.visibility = View.VISIBLE
                val lineNameField: String
                // Line name column by language; any code other than EN and SC uses NAMEC.
                if (Main.languageCode == "EN") {
                    lineNameField = "NAMEE"
                } else {
                    if (Main.languageCode == "SC") {
                        lineNameField = "NAMES"
                    } else {
                        lineNameField = "NAMEC"
                    } // end if
                } // end if
                if (companyCode1 == "MTR") {
                    // For MTR the item's ROUTE_ID is used as the station id and LINE_CODE picks
                    // the line.
                    val stopId = dataJSONObject.getString("ROUTE_ID")
                    val mtrLineCode = dataJSONObject.getString("LINE_CODE")
                    val mtrField0Sql = "SELECT A.STOP_ID, A.MTR_STOPCODE,A.MTR_LINECODE,A.COLORCODE,A.hasEta,B." +
                            lineNameField + " ROUTE_NAME FROM MTR_POLYU_STOPLINE_MAPPING A, MTR_POLYU_LINE B " +
                            "WHERE A.STOP_ID=? AND A.LINE_ID=B.LINE_ID AND B.hasEta = 'Y' AND A.MTR_LINECODE =?"
                    val mtrField0Params = arrayListOf(hashMapOf('l' to stopId),
                            hashMapOf('s' to mtrLineCode))
                    val mtrField0Result = UiHelper.queryDatabase(mtrField0Sql, mtrField0Params, Main.transportDatabase!!)
                    var mtrSeqRouteName = ""
                    // Each row overwrites the name, so the last row wins; with no rows the range
                    // 0..-1 is empty and the view shows an empty string.
                    for (i in 0..mtrField0Result.size - 1) {
                        mtrSeqRouteName = UiHelper.getResultField(i, "ROUTE_NAME", mtrField0Result)!!
                    } // end for
                    routeNumView.text = mtrSeqRouteName
                    UiHelper.applyTextStyleDefaults(routeNumView, R.dimen.font_size_larger, 6, context)
                    routeNumView.setTypeface(null, Typeface.BOLD)
                } else {
                    routeNumView.visibility = View.VISIBLE
                    val stopField: String
                    val routeNameField: String
                    if (Main.languageCode == "EN") {
                        stopField = "STOP_NAMEE"
                        routeNameField = "ROUTE_NAMEE"
                    } else if (Main.languageCode == "SC") {
                        stopField = "STOP_NAMES"
                        routeNameField = "ROUTE_NAMES"
                    } else {
                        stopField = "STOP_NAMEC"
                        routeNameField = "ROUTE_NAMEC"
                    } // end if
                    var sqlToExecute: String
                    var f2FromStopId: String
                    // LRT: with an empty FROM_STOP_ID, or no matching stop, the view is shown with
                    // whatever text it already had.
                    if (dataJSONObject.getString("FROM_STOP_ID") != "") {
                        f2FromStopId = dataJSONObject.getString("FROM_STOP_ID")
                        sqlToExecute = "SELECT A." + stopField + " STOP_NAME, B." + routeNameField +
                                " ROUTE_NAME, B.ROUTE_ID FROM TRSTOP A, TROUTE B WHERE A.STOP_ID = ? AND A.ROUTE_ID = B.ROUTE_ID GROUP BY B." +
                                routeNameField
                        val seqRouteQuery = arrayListOf(hashMapOf('l' to f2FromStopId))
                        val changedRecord = UiHelper.queryDatabase(sqlToExecute, seqRouteQuery, Main.transportDatabase!!)
                        if (changedRecord.size > 0) {
                            val routeName = UiHelper.getResultField(0, "STOP_NAME", changedRecord)!!
                            routeNumView.text = routeName
                            routeNumView.setTypeface(null, Typeface.BOLD)
                            // Bottom padding scales with the default font scale, e.g. 26 px at 1.0
                            // and 39 px at 1.5.
                            routeNumView.setPadding(2, 0, 0, (26 * Main.defaultFontScale).toInt())
                            UiHelper.applyTextStyleDefaults(routeNumView, R.dimen.font_size_larger, 6, context)
                        } // end if
                    } // end if
                } // end else
            } else if (companyCode1 == "DB" || companyCode1 == "RS") {
                // DB and RS show ROUTE_NAME like most codes.
                routeNumView.visibility = View.VISIBLE
                routeNumView.text = dataJSONObject.getString("ROUTE_NAME")
                UiHelper.applyTextStyleDefaults(routeNumView, R.dimen.font_size_larger, 6, context)
                routeNumView.setTypeface(null, Typeface.BOLD)
            }// end if
        } else {
            // Every code outside the group above shows ROUTE_NAME as the route number.
            routeNumView.visibility = View.VISIBLE
            routeNumView.text = dataJSONObject.getString("ROUTE_NAME")
            UiHelper.applyTextStyleDefaults(routeNumView, R.dimen.font_size_larger, 6, context)
            routeNumView.setTypeface(null, Typeface.BOLD)
        } // end if

    } // end function

    /**
     * Resolves a theme color by UiHelper's numeric id; this adapter uses 0 for the stop header, 26
     * for route search icons and 66 for the LRT badge fill.
     */
    fun getThemeColor(colorID : Int): Int {
        return UiHelper.getColorResource(context, colorID)
    }

    /**
     * Shows a failed stop request: clears any LRT departures and badge, hides the progress bar,
     * times and arrival rows, and shows only the next-train label with the activity's text for
     * statusCode. The code is stored in timeOutMap, so a later bind shows it again without a
     * request when it is above 0, while a code of 0 lets the next bind request again.
     */
    fun showEtaTimeout(holder: BookmarkViewHolder, statusCode: Int, etaKey: String) {
        holder.routeStopLRTEtaContainer.removeAllViews()
        holder.routeStopLRTRouteLabel.text = ""
        holder.routeStopLRTRouteLabel.visibility = View.GONE
        holder.routeStopLRTDestView.visibility = View.GONE
        holder.progressBar.visibility = View.GONE
        holder.routeStopNextTrainView.visibility = View.VISIBLE
        holder.routeStopNextTrainTimeLabel.visibility = View.GONE
        holder.routeStopNextTrainMinsLabel.visibility = View.GONE
        holder.routeStopNextTrainLabel.visibility = View.VISIBLE
        holder.routeStopNextArriveLabel.visibility = View.GONE
        holder.routeStopNextArriveEtaLabel.visibility = View.GONE
        holder.routeStopNextTrainLabel.text = context.getEtaStatusText(statusCode)
        timeOutMap.put(etaKey, statusCode)
        UiHelper.applyTextStyleDefaults(holder.routeStopNextTrainLabel, R.dimen.font_size_normal, 72, context)
    }

    fun onItemDismiss(position: Int) {

    }

    /**
     * Reorders during a drag: swaps the two list entries and tells RecyclerView the row moved; for
     * neighboring positions a swap and a move give the same order. The state maps are keyed by
     * item content, not position, so cached results follow their item.
     */
    fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Swap positions in the list
        Collections.swap(items, fromPosition, toPosition)

        // Notify the adapter of the move
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Ends drag feedback: the same background style as bindItem, full opacity and the resting
     * scale dragScale.
     */
    fun onItemClear(myViewHolder: BookmarkViewHolder) {
        // Reset cell appearance to normal
        UiHelper.applyBackgroundStyleOrDefault(myViewHolder.bookmarkItemView, 70, 31, 2, context)
        myViewHolder.bookmarkItemView.alpha = 1.0f
        myViewHolder.cellView.scaleX = dragScale
        myViewHolder.cellView.scaleY = dragScale
    }

    /** After a drag ends, the rows are bound again from the reordered list. */
    fun onItemDropped(myViewHolder: BookmarkViewHolder) {
        notifyDataSetChanged()
    }

    /**
     * Drag feedback: a different last style argument (10 instead of 2), slight transparency and
     * full scale 1.0, so the cell grows from its resting dragScale.
     */
    fun onItemSelected(myViewHolder: BookmarkViewHolder) {
        // Visual feedback when a cell is being dragged
        UiHelper.applyBackgroundStyleOrDefault(myViewHolder.bookmarkItemView, 70, 31, 10, context)
        myViewHolder.bookmarkItemView.alpha = 0.85f
        myViewHolder.cellView.scaleX = 1.0f
        myViewHolder.cellView.scaleY = 1.0f
    }

    /**
     * Seeds the state maps for every stop and car park in items: for stops no cached result or
     * type, not calling, timeout 0, an empty data object and an empty destination; for car parks
     * an empty vacancy object and "N". It must run before car parks are bound, since bindItem
     * reads carParkDataMap with !!, and calling it again clears every cached result so the next
     * bind requests again.
     */
    fun initItemStates() {
        // For an empty list 0..-1 is an empty range and nothing is seeded.
        for (i in 0..items.size - 1) {
            if (items[i].type == "ROUTE_STOP") {
                val f0FID = items[i].data.getString("ROUTE_ID") // routeIdTextView
                val s2FID = items[i].data.getString("ROUTE_SEQ") // typeTextView
                val s3FID = items[i].data.getString("FROM_STOP_ID") // stopNameTextView
                val s4FID = items[i].data.getString("FROM_STOP_SEQ") // stopSeqTextView
                val etaKey = f0FID + s2FID + s3FID + s4FID

                etaResultMap.put(etaKey, null)
                etaTypeMap.put(etaKey, null)
                etaIsCallingMap.put(etaKey, "N")
                timeOutMap.put(etaKey, 0)
                etaDataJSONObjectMap.put(etaKey, JSONObject())
                destMap.put(etaKey, "")

            } else if (items[i].type == "CARPARK") {
                val parkId = items[i].data.getString("PARK_ID")
                val parkName = items[i].data.getString("NAME")
                val keyParts = arrayOf(parkId, parkName)
                carParkDataMap.put(keyParts[0] + keyParts[1], JSONObject())
                carParkFinishedMap.put(keyParts[0] + keyParts[1], "N")
            } // end if
        } // end for
    }

    /**
     * Shows one car park's vacancy from the object stored in carParkDataMap: Img chooses the icon
     * and, for EV icons, right padding on the count; LastUpdateTime then decides the update
     * labels; ETA becomes the count text.
     */
    fun bindCarParkVacancy(holder: BookmarkViewHolder,
                           eRJSONObject: JSONObject) {
        val vacTypeCode = eRJSONObject.getString("Img")

        // Codes without a case, and VACANCY_BLUE itself, get the general icon as at the start of
        // bindItem.
        when (vacTypeCode) {
            "VACANCY_BLUE" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.carpark_general)
                holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
                holder.carParkItemLastUpdateValueLabel.visibility = View.INVISIBLE
                holder.carParkItemEtaImg.setPadding(5, 0, 5, 0)
            }

            "VACANCY_RED" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.carpark_full)
            }

            "VACANCY_GREEN" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.carpark_vacancy)
                holder.carParkItemEtaImg.setPadding(5, 0, 5, 0)
            }

            "VACANCY_GREY" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.carpark_closed)
                holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
                holder.carParkItemLastUpdateValueLabel.visibility = View.INVISIBLE
            }

            "VACANCY_BLUE_EV" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.vacancy_blue_ev)
                holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
                holder.carParkItemLastUpdateValueLabel.visibility = View.INVISIBLE
                holder.carParkItemEtaLabel.setPadding(0, 0, 10, 0)
            }

            "VACANCY_BLUE_EV_OFF" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.vacancy_blue_ev_off)
                holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
                holder.carParkItemEtaLabel.setPadding(0, 0, 10, 0)
            }

            "VACANCY_RED_EV" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.vacancy_red_ev)
                holder.carParkItemEtaLabel.setPadding(0, 0, 10, 0)
            }

            "VACANCY_RED_EV_OFF" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.vacancy_red_ev_off)
                holder.carParkItemEtaLabel.setPadding(0, 0, 10, 0)
            }

            "VACANCY_GREEN_EV" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.vacancy_green_ev)
                holder.carParkItemEtaLabel.setPadding(0, 0, 10, 0)
            }

            "VACANCY_GREEN_EV_OFF" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.vacancy_green_ev_off)
                holder.carParkItemEtaLabel.setPadding(0, 0, 10, 0)
            }

            "VACANCY_GREY_EV" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.vacancy_grey_ev)
                holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
                holder.carParkItemLastUpdateValueLabel.visibility = View.INVISIBLE
                holder.carParkItemEtaLabel.setPadding(0, 0, 10, 0)
            }

            "VACANCY_GREY_EV_OFF" -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.vacancy_grey_ev_off)
                holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
                holder.carParkItemLastUpdateValueLabel.visibility = View.INVISIBLE
                holder.carParkItemEtaLabel.setPadding(0, 0, 10, 0)
            }

            else -> {
                holder.carParkItemEtaImg.setImageResource(R.drawable.carpark_general)
                holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
                holder.carParkItemLastUpdateValueLabel.visibility = View.INVISIBLE
                holder.carParkItemEtaImg.setPadding(5, 0, 5, 0)
            }
        }

        // This check sets both update labels' visibility in every case, so it decides them over
        // any choice made in the when above: a missing or empty LastUpdateTime hides them,
        // anything else shows the label with a colon and the time.
        if (!eRJSONObject.has("LastUpdateTime") ||
            eRJSONObject.getString("LastUpdateTime") == "") {
            holder.carParkItemLastUpdateLabel.visibility = View.INVISIBLE
            holder.carParkItemLastUpdateValueLabel.visibility = View.INVISIBLE
        } else {
            holder.carParkItemLastUpdateLabel.visibility = View.VISIBLE
            holder.carParkItemLastUpdateValueLabel.visibility = View.VISIBLE
            holder.carParkItemLastUpdateLabel.text = context.getString(R.string.general_last_update) + ":"
            holder.carParkItemLastUpdateValueLabel.text = eRJSONObject.getString("LastUpdateTime")
        }

        // ETA must be present; getString throws JSONException otherwise.
        holder.carParkItemEtaLabel.text = eRJSONObject.getString("ETA")
    }

    /**
     * Handles one stop result for etaKey. It resets the item's ETA fields, then parses by type:
     * "ETA" a JSON array, "MTR" an object of lines and directions, "LRT" an object of platforms.
     * Each fills ETA, COUNTDOWN_TIME, REMARK_MESSAGE and CALL_FINISHED and calls bindEtaData,
     * while the text "TIMEOUT" goes to showEtaTimeout. At the end, for every type, the key is
     * marked not calling and the data object and dest are stored for replay.
     */
    fun handleEtaResult(result: String, dataJSONObject: JSONObject, dest: String,
                        holder: BookmarkViewHolder, etaKey: String, companyCode: String,
                        type: String, timeoutValue: Int) {
        // Reset first, so a result without one of these fields leaves the reset value rather than
        // an older one.
        dataJSONObject.put("ETA", "")
        dataJSONObject.put("COUNTDOWN_TIME", "-")
        dataJSONObject.put("REMARK_MESSAGE", "")
        dataJSONObject.put("CALL_FINISHED", "N")
        dataJSONObject.put("ETA_ERROR", "N")
        dataJSONObject.put("DEST", dest)

        when (type) {
            "ETA" -> {
                UiHelper.logDebug("etaRequest [hsv] ETA result: $result | $timeoutValue")
                // A timeout is not stored as a result for this type, so the next bind is decided
                // by timeOutMap instead.
                if (result == "TIMEOUT") {
                    showEtaTimeout(holder, timeoutValue, etaKey)
                } else {
                    // Stored before parsing, so a result that fails to parse is still replayed on
                    // the next bind.
                    etaResultMap.put(etaKey, result)
                    etaTypeMap.put(etaKey, type)
                    // The result is an array whose first element holds REMARK_DISPLAY and
                    // ETA_DATA, the latter a string containing another JSON array that is parsed a
                    // second time.
                    val tempResult = JSONArray(result)
                    val tempDataJSONObject = tempResult.getJSONObject(0)
                    val returnArrayStr = tempDataJSONObject.getString("ETA_DATA")
                    val returnArray = JSONArray(returnArrayStr)
                    var etaStr = ""
                    val remarkDisplay = tempDataJSONObject.getString("REMARK_DISPLAY")
                    // Each entry adds ", " and its text: REMARK_ONLY "N" gives ACTUAL_TIME, with
                    // the remark in parentheses when it is non-empty and not "null"; "Y" gives the
                    // remark alone; any other value adds nothing. E.g. ("10:05", "") and ("10:15",
                    // "Last bus") build ", 10:05, 10:15(Last bus)".
                    for (k in 0..returnArray.length()-1) {
                        val temp3JSONObject = returnArray.getJSONObject(k)
                        val remarks = temp3JSONObject.getString("REMARK")
                        val actualTime = temp3JSONObject.getString("ACTUAL_TIME")
                        val isHIB = temp3JSONObject.getString("REMARK_ONLY")
                        when (isHIB) {
                            "N" -> {
                                if (remarks.length>0 && remarks != "null") {
                                    etaStr += ", " + actualTime + "(" + remarks + ")"
                                } else {
                                    etaStr += ", " + actualTime
                                } // end if
                            }
                            "Y" -> {
                                etaStr += ", " + remarks
                            }
                        } // end when
                    } // end for

                    // Drops the leading ", ", so the example becomes "10:05, 10:15(Last bus)"; an
                    // empty list stays empty.
                    if (etaStr.length>0) {
                        etaStr = etaStr.substring(2)
                    } // end if
                    dataJSONObject.put("ETA", etaStr)

                    // The countdown comes from the first entry only; with no entries it stays "-",
                    // which bindEtaData shows as a dash.
                    if (returnArray.length() > 0) {
                        val temp2JSONObject = returnArray.getJSONObject(0)
                        dataJSONObject.put("COUNTDOWN_TIME", temp2JSONObject.getString("COUNTDOWN_TIME"))
                    } else {
                        dataJSONObject.put("COUNTDOWN_TIME", "-")
                    } // end if
                    if (remarkDisplay != "") {
                        dataJSONObject.put("REMARK_MESSAGE", remarkDisplay)
                    } // end if
                    dataJSONObject.put("CALL_FINISHED", "Y")

                    bindEtaData(dataJSONObject, holder, companyCode)
                } // end if

            }
            "MTR" -> {
                // MTR stops are never shown as circular.
                dataJSONObject.put("IS_CIRCULAR_ORG", 0)
                UiHelper.logDebug("etaRequest [hsv] MTR result: $result | $timeoutValue")
                if (result == "TIMEOUT") {
                    showEtaTimeout(holder, timeoutValue, etaKey)
                } else {
                    etaResultMap.put(etaKey, result)
                    etaTypeMap.put(etaKey, type)
                    // An empty or non-JSON result skips parsing and binding; only the caching
                    // steps at the end run.
                    if (result.length>0 && UiHelper.isValidJson(result)) {
                        val resultJSONObject = JSONObject(result)
                        val lineCodeStr = dataJSONObject.getString("LINE_CODE")
                        val mtrDirectionStr = dataJSONObject.getString("DIRECTION")

                        val returnArray = resultJSONObject.getJSONArray("DATA")

                        // Scans every line and keeps the last with this LINE_CODE; if none match,
                        // the empty object makes the getJSONArray below throw JSONException. The
                        // direction scan works the same way on DIR.
                        var currentFilterLineCodeObj = JSONObject()
                        for (x in 0..returnArray.length() - 1) {
                            if (returnArray.getJSONObject(x).getString("LINE_CODE") == lineCodeStr) {
                                currentFilterLineCodeObj = returnArray.getJSONObject(x)
                            } // end if
                        } // end for

                        val etaLineCodeDirectionsList = currentFilterLineCodeObj.getJSONArray("DIRECTIONS")
                        var currentDirectionObj = JSONObject()
                        for (x in 0..etaLineCodeDirectionsList.length() - 1) {
                            if (etaLineCodeDirectionsList.getJSONObject(x).getString("DIR") ==
                                    dataJSONObject.getString("DIRECTION")) {
                                currentDirectionObj = etaLineCodeDirectionsList.getJSONObject(x)
                            } // end if
                        } // end for

                        val dataJSONObject2 = currentDirectionObj.getJSONArray("ETA_DATA")

                        // 根據語言代碼選擇相應的字段
                        val stationField: String
                        val lineNameField: String
                        val destNameField: String

                        if (Main.languageCode == "EN") {
                            stationField = "STOP_NAMEE"
                            lineNameField = "NAMEE"
                            destNameField = "DEST_EN"
                        } else if (Main.languageCode == "SC") {
                            stationField = "STOP_NAMES"
                            lineNameField = "NAMES"
                            destNameField = "DEST_SC"
                        } else {
                            stationField = "STOP_NAMEC"
                            lineNameField = "NAMEC"
                            destNameField = "DEST_TC"
                        } // end if

                        val fromStopId = dataJSONObject.getString("FROM_STOP_ID")
                        // Same query as the MTR part of bindItem, run again for the platform list
                        // and terminal names.
                        val sqlToExecute = "SELECT B.STOP_ID, B.MTR_STOPCODE, B." + stationField + " STOP_NAME, " +
                                "B.MTR_LINECODE, B.COLORCODE, B.hasEta, C." + lineNameField +
                                " lineName, D.LNG, D.LAT, A.PLATFORM_MULTI, A." + destNameField + " destName FROM MTR_STOP_SEQ A, " +
                                "MTR_POLYU_STOPLINE_MAPPING B, MTR_POLYU_LINE C, MTR_STOP D WHERE " +
                                "STOP_ID = ? AND A.LINECODE = ? AND A.MTR_UPDOWN = ? AND A.STOPCODE=B.MTR_STOPCODE " +
                                "AND A.LINECODE=B.MTR_LINECODE AND A.LINECODE=C.MTR_LINECODE " +
                                "AND C.hasEta='Y' AND B.MTR_STOPCODE=D.STOPCODE"
                        val dbCargs0 = arrayListOf(hashMapOf('s' to fromStopId),
                            hashMapOf('s' to lineCodeStr), hashMapOf('s' to mtrDirectionStr))
                        val seqRouteQuery = UiHelper.queryDatabase(sqlToExecute, dbCargs0, Main.transportDatabase!!)
                        UiHelper.logDebug("getMTREta sql>>>>> 2 stationField: $stationField | lineNameField: $lineNameField | destNameField: $destNameField")
                        UiHelper.logDebug("getMTREta sql>>>>> 2 stopID: $fromStopId | lineCode: $lineCodeStr | mtrDirection: $mtrDirectionStr")
                        // PLATFORM_STRING is always set, to "" when the station has no platform
                        // list, so bindEtaData can decide on platform circles.
                        dataJSONObject.put("PLATFORM_STRING", "")
                        val tRsPlatfowmStr = UiHelper.getResultField(0, "PLATFORM_MULTI", seqRouteQuery)
                        if (tRsPlatfowmStr != null) {
                            dataJSONObject.put("PLATFORM_STRING", tRsPlatfowmStr)
                        } // end if

                        UiHelper.logDebug("getMTREta sql>>>>> 3 ${tRsPlatfowmStr}")
                        val destNameStr = UiHelper.getResultField(0, "destName", seqRouteQuery)

                        // A "/" in the terminal name means several terminals, so each train gets
                        // its DEST_NAME; a "/" in PLATFORM_MULTI means several platforms, so each
                        // train gets its PLAT. destName must not be null here.
                        val isShowDest = destNameStr!!.contains("/")
                        val isShowPlatform = tRsPlatfowmStr?.contains("/") == true
                        UiHelper.logDebug("getMTREta eta>>>>> 4 isShowDest: $isShowDest | isShowPlatform: $isShowPlatform")

                        var etaStr = ""
                        var remarks : String
                        var actualTime : String
                        for (k in 0..dataJSONObject2.length()-1) {
                            UiHelper.logDebug("getMTREta eta>>>>> 5-$k-1")
                            // The remark comes from the direction, not the train, so it is the
                            // same on every pass.
                            remarks = currentDirectionObj.getString("REMARK")
                            actualTime = dataJSONObject2.getJSONObject(k).getString("ACTUAL_TIME")
                            UiHelper.logDebug("getMTREta eta>>>>> 5-$k-remarks: $remarks|actualTime: $actualTime|isShowPlatform: $isShowPlatform")

                            // With several platforms each time gets the platform text and number,
                            // with a space before the number in English only, e.g. "10:05
                            // (<platform> 1)"; both platform labels on the holder get the same
                            // text, and the first is the one shown.
                            if(isShowPlatform){
                                var tempStop = "("+  context.getString(R.string.mtr_platform)+dataJSONObject2.getJSONObject(k).getString("PLAT")+")"
                                if(Main.languageCode=="EN"){
                                    tempStop = "("+  context.getString(R.string.mtr_platform)+" "+dataJSONObject2.getJSONObject(k).getString("PLAT")+")"
                                }
                                actualTime += " "+tempStop
                                if(Main.languageCode=="EN"){
                                    holder.routeStopNextTrainPlatLabel.setText("("+  context.getString(R.string.mtr_platform)+" "+dataJSONObject2.getJSONObject(k).getString("PLAT")+")")
                                }else{
                                    holder.routeStopNextTrainPlatLabel.setText("("+  context.getString(R.string.mtr_platform)+dataJSONObject2.getJSONObject(k).getString("PLAT")+")")
                                }
                                holder.routeStopNextTrainPlatLabel2.setText(tempStop)
                                holder.routeStopNextTrainPlatLabel.visibility = View.VISIBLE
                                holder.routeStopNextTrainPlatLabel2.visibility = View.GONE
                                UiHelper.applyTextStyleDefaults(holder.routeStopNextTrainPlatLabel, R.dimen.font_size_tiny_small, 6, context)
                                UiHelper.applyTextStyleDefaults(holder.routeStopNextTrainPlatLabel2, R.dimen.font_size_tiny_small, 6, context)
                            }else{
                                holder.routeStopNextTrainPlatLabel.setText("")
                                holder.routeStopNextTrainPlatLabel2.setText("")
                                holder.routeStopNextTrainPlatLabel.visibility = View.GONE
                                holder.routeStopNextTrainPlatLabel2.visibility = View.GONE
                            }

                            UiHelper.logDebug("getMTREta eta>>>>> 5-$k-2")
                            // With several terminals the train's DEST_NAME follows in parentheses,
                            // e.g. "10:05 (<platform> 1) (<terminal>)".
                            if(isShowDest) {
                                actualTime+= " ("+dataJSONObject2.getJSONObject(k).getString("DEST_NAME")+")"
                            }
                            UiHelper.logDebug("getMTREta eta>>>>> 5-$k-3-isShowDest: $isShowDest")

                            // REMARK "Y" puts the remark in place of the time; "" and "N" add the
                            // time, with the remark in parentheses when it is non-empty and not
                            // "null"; any other REMARK adds nothing for that train.
                            when (currentDirectionObj.getString("REMARK")) {
                                "" -> {
                                    if (remarks.length > 0 && remarks != "null") {
                                        etaStr += ", " + actualTime + "(" + remarks + ")"
                                    } else {
                                        etaStr += ", " + actualTime
                                    } // end if
                                }
                                "Y" -> {
                                    etaStr += ", " + remarks
                                }
                                "N" -> {
                                    if (remarks.length > 0 && remarks != "null") {
                                        etaStr += ", " + actualTime + "(" + remarks + ")"
                                    } else {
                                        etaStr += ", " + actualTime
                                    } // end if
                                }
                            } // end when
                        } // end for

                        // The leading ", " is removed as in the "ETA" case.
                        if (etaStr.length > 0) {
                            etaStr = etaStr.substring(2)
                        } // end if
                        dataJSONObject.put("ETA", etaStr)
                        UiHelper.logDebug("getMTREta eta>>>>> eta: $etaStr")

                        // The countdown is the first train's COUNTDOWN_TIME_VAL; with no trains it
                        // is "", which makes bindEtaData leave the countdown labels as they are.
                        val countDownTime: String
                        if (dataJSONObject2.length() > 0) {
                            countDownTime = dataJSONObject2.getJSONObject(0).getString("COUNTDOWN_TIME_VAL")
                        } else {
                            countDownTime = ""
                        } // end if
                        dataJSONObject.put("COUNTDOWN_TIME", countDownTime)
                        UiHelper.logDebug("getMTREta eta>>>>> countDownTime: $countDownTime")

                        val tempStr = currentDirectionObj.getString("REMARK_DISPLAY")
                        if (tempStr != "") {
                            dataJSONObject.put("REMARK_MESSAGE", tempStr)
                            UiHelper.logDebug("getMTREta eta>>>>> remarkDisplay: $tempStr")
                        } // end if

                        // Service statuses are copied only on the "uat" build flavor and only when
                        // there is at least one; bindEtaData draws a chip per entry.
                        if (Main.buildFlavor == "uat") {
                            val mtrServiceStatuses = currentDirectionObj.getJSONArray("SERVICE_STATUSES")
                            UiHelper.logDebug("[getMTREta] SERVICE_STATUSES: ${mtrServiceStatuses}")
                            if (mtrServiceStatuses.length() > 0) {
                                dataJSONObject.put("SERVICE_STATUSES", mtrServiceStatuses)
                            } // end if
                        } // end if
                        dataJSONObject.put("CALL_FINISHED", "Y")

                        bindEtaData(dataJSONObject, holder, companyCode)

                    } // end if
                } // end if

            }
            "LRT" -> {
                // Unlike the other kinds, LRT stores the result before checking for "TIMEOUT", so
                // a timeout is replayed through this method on the next bind.
                etaResultMap.put(etaKey, result)
                etaTypeMap.put(etaKey, type)
                UiHelper.logDebug("etaRequest [hsv] LRT result: $result | $timeoutValue")

                if (result == "TIMEOUT") {
                    showEtaTimeout(holder, timeoutValue, etaKey)
                } else {
                    // Invalid JSON, an empty DATA array or a null PLATFORM skip parsing, but
                    // CALL_FINISHED is still set and bindEtaData still runs.
                    if (UiHelper.isValidJson(result)) {
                        val tempDataJSONObject = JSONObject(result)
                        val returnArray = tempDataJSONObject.getJSONArray("DATA")
                        if (returnArray.length() > 0) {
                            var tTempJSONObject = JSONObject()
                            if (!dataJSONObject.isNull("PLATFORM")) {
                                val platformStr = dataJSONObject.getString("PLATFORM")
                                // Keeps the last platform entry whose PLAT_NO equals the item's
                                // PLATFORM; without a match the empty object makes getJSONArray
                                // throw JSONException.
                                for (k in 0..returnArray.length() - 1) {
                                    if (returnArray.getJSONObject(k).getString("PLAT_NO") == platformStr) {
                                        tTempJSONObject = returnArray.getJSONObject(k)
                                    } // end if
                                } // end for

                                val etaDataArray = tTempJSONObject.getJSONArray("ETA_DATA")

                                val remarkStr = tTempJSONObject.getString("REMARK_DISPLAY")
                                // The platform's departures are stored whole for bindEtaData to
                                // lay out.
                                dataJSONObject.put("PLAT_ETA_DATA", etaDataArray)

                                if (remarkStr != "") {
                                    dataJSONObject.put("REMARK_MESSAGE", remarkStr)
                                } // end if
                            } // end if
                        } // end if
                    } // end if

                    dataJSONObject.put("CALL_FINISHED", "Y")

                    bindEtaData(dataJSONObject, holder, companyCode)
                } // end if

            }
        } // end when
        // Runs after every type, timeouts included, so the key is no longer marked in flight and
        // the data object and dest are kept for replay.
        etaIsCallingMap.put(etaKey, "N")
        etaDataJSONObjectMap.put(etaKey, dataJSONObject)
        destMap.put(etaKey, dest)
    }

    /**
     * Shows a stop's result from the item's ETA fields: countdown, MTR platform circles, LRT
     * departures, the ETA list, any remark and service status chips, in that order, so later steps
     * can hide what earlier ones showed. It only changes views and sends no request.
     */
    fun bindEtaData(etaDataJSONObject: JSONObject, holder: BookmarkViewHolder, companyCode: String) {
        val countDownTime = etaDataJSONObject.getString("COUNTDOWN_TIME")
        // An empty countdown leaves the next-train labels as they are.
        if (countDownTime.length > 0) {
            UiHelper.applyTextStyleDefaults(holder.routeStopNextTrainLabel, R.dimen.font_size_normal, 6, context)
            val tString = context.getString(R.string.long_press_dialog_next)

            holder.routeStopNextTrainLabel.text = tString
            val minString = context.getString(R.string.general_min)
            holder.routeStopNextTrainMinsLabel.text = minString
            holder.routeStopNextTrainTimeLabel.visibility = View.VISIBLE
            // Any countdown containing "-", the reset value or a negative one, shows a dash with
            // the minutes label; "0" shows departing for MTR and arriving otherwise, without
            // minutes and larger; any other value is shown as the number of minutes.
            if(countDownTime.contains("-")){
                holder.routeStopNextTrainTimeLabel.text = "-"
                holder.routeStopNextTrainMinsLabel.visibility = View.VISIBLE
            }
            else{
                if(countDownTime=="0"){
                    if(companyCode == "MTR"){
                        holder.routeStopNextTrainTimeLabel.text = context.getString(R.string.eta_departing)

                        // For a departing MTR train the first platform label is hidden and the
                        // second shown.
                        holder.routeStopNextTrainPlatLabel.visibility=View.GONE
                        holder.routeStopNextTrainPlatLabel2.visibility=View.VISIBLE

                    }else{
                        holder.routeStopNextTrainTimeLabel.text = context.getString(R.string.eta_arriving)
                    }

                    holder.routeStopNextTrainMinsLabel.visibility = View.GONE
                    UiHelper.applyTextStyleDefaults(holder.routeStopNextTrainTimeLabel, R.dimen.font_size_extra_large, 72, context)
                }else{
                    holder.routeStopNextTrainTimeLabel.text = countDownTime
                    holder.routeStopNextTrainMinsLabel.visibility = View.VISIBLE
                }
            }

        } // end if

        // MTR and LRT hide the arrival container and use their own platform or departure views.
        if (companyCode == "MTR" || companyCode == "LRT") {
            holder.routeStopArriveContainer.visibility = View.GONE
            // PLATFORM_STRING is set by the "MTR" parse; an empty one hides the platform view,
            // otherwise one circle per "/"-separated platform is added, e.g. "1/2" gives two
            // circles labeled 1 and 2.
            if(companyCode == "MTR" && etaDataJSONObject.has("PLATFORM_STRING")){
                val platformStr = etaDataJSONObject.getString("PLATFORM_STRING")

                if (platformStr == "") {
                    holder.routeStopMtrPlatformView.visibility = View.GONE
                } else {
                    holder.routeStopMtrPlatformView.visibility = View.VISIBLE
                    // Cleared first so rebinding does not add a second set of circles.
                    holder.routeStopMtrPlatformContainer.removeAllViews()

                    val platformString = context.getString(R.string.mtr_platform)

                    holder.routeStopMtrPlatformLabel.text = platformString
                    UiHelper.applyTextStyleDefaults(holder.routeStopMtrPlatformLabel, R.dimen.font_size_normal, 6, context)
                    holder.routeStopMtrPlatformLabel.setTypeface(null, Typeface.BOLD)
                    val strArr2 = platformStr.split("/").toTypedArray()

                    for (platformItemStr in strArr2) {
                        UiHelper.logDebug("platformStr in "+platformItemStr)
                        val linearParentLayout = LinearLayout(context)
                        // Each circle is 24 px times the default font scale on each side, e.g. 36
                        // px at 1.5.
                        val linearParentLayoutParams = LinearLayout.LayoutParams(
                            (24 * Main.defaultFontScale).toInt(),
                            (24 * Main.defaultFontScale).toInt()
                        )

                        linearParentLayoutParams.leftMargin = 2
                        linearParentLayout.layoutParams = linearParentLayoutParams

                        // Force dark exists from Android Q on; turning it off keeps the system
                        // from recoloring the tinted circle in dark mode.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            linearParentLayout.isForceDarkAllowed = false
                        } // end if

                        linearParentLayout.gravity = Gravity.CENTER
                        linearParentLayout.setBackgroundResource(R.drawable.circle)

                        val linearParentLayoutBg = linearParentLayout.background
                        UiHelper.setDrawableTint(linearParentLayoutBg, Color.parseColor("#0057A3"))

                        val platformNumText = TextView(context)
                        platformNumText.layoutParams = LinearLayout.LayoutParams(-1, -1)
                        platformNumText.text = platformItemStr
                        platformNumText.gravity = Gravity.CENTER
                        UiHelper.applyTextStyleDefaults(platformNumText, R.dimen.font_size_normal, 18, context)
                        platformNumText.setTypeface(null, Typeface.BOLD)

                        linearParentLayout.addView(platformNumText)
                        holder.routeStopMtrPlatformContainer.addView(linearParentLayout)
                    }
                }
            }
            // LRT rebuilds its badge and departures from PLAT_ETA_DATA; without that field only
            // the badge style is reapplied and the badge stays hidden.
            if (companyCode == "LRT") {
                holder.routeStopLRTRouteLabel.visibility = View.GONE
                holder.routeStopLRTRouteLabel.text = etaDataJSONObject.getString("ROUTE_NAME")
                holder.routeStopLRTRouteLabel.setTypeface(null, Typeface.BOLD)
                holder.routeStopLRTRouteLabel.setBackgroundResource(R.drawable.lrt_route_border)
                UiHelper.applyTextStyleDefaults(holder.routeStopHeaderTypeLabel, R.dimen.font_size_little_large, 6, context)
                UiHelper.applyTextStyleDefaults(holder.routeStopLRTDestLabel, R.dimen.font_size_little_large, 18, context)
                UiHelper.applyTextStyleDefaults(holder.routeStopLRTRouteLabel, R.dimen.font_size_large, 60, context)

                // Here the background is mutated before recoloring, so fill and stroke apply to
                // this view's drawable alone.
                val gd = holder.routeStopLRTRouteLabel.background.mutate() as GradientDrawable
                gd.setColor(getThemeColor(66))
                val removeLS2 = etaDataJSONObject.has("PLAT_ETA_DATA")
                if (removeLS2) {
                    val delArray2 = etaDataJSONObject.getJSONArray("PLAT_ETA_DATA")
                    val remarkStr = etaDataJSONObject.getString("REMARK_MESSAGE")

                    holder.routeStopTopLineView.visibility = View.VISIBLE
                    holder.routeStopLRTRouteLabel.visibility = View.VISIBLE
                    holder.routeStopTopLineView.setBackgroundColor(Color.parseColor("#155C98"))

                    // Extra departure lines are cleared before they are added again.
                    holder.routeStopLRTEtaContainer.removeAllViews()

                    // Each of these four values is taken from the first entry with a non-empty one
                    // and then kept, so the badge, terminal and countdown describe the first
                    // departure.
                    var routeNo = ""
                    var routeColor = ""
                    var destName = ""
                    var countDownTime = ""

                    for (i in 0..delArray2.length()-1) {
                        holder.routeStopLRTNextTrainLabel.visibility = View.VISIBLE
                        holder.routeStopLRTNextTrainMinsLabel.visibility = View.GONE

                        val temp3JSONObject2 = delArray2.getJSONObject(i)

                        if (countDownTime.length==0) {
                            countDownTime = temp3JSONObject2.getString("COUNTDOWN_TIME_VAL")
                        } // end if
                        if (routeColor.length==0) {
                            routeColor = temp3JSONObject2.getString("ROUTE_COLOR")
                            gd.setStroke(8, Color.parseColor("#" + routeColor))
                        } // end if
                        if (destName.length==0) {
                            destName = temp3JSONObject2.getString("DEST_NAME")
                            holder.routeStopLRTDestLabel.text = destName
                        } // end if
                        if (routeNo.length==0) {
                            routeNo = temp3JSONObject2.getString("ROUTE_NO")
                            holder.routeStopLRTRouteLabel.text = routeNo
                        } // end if
                        holder.routeStopLRTNextTrainTimeLabel.visibility = View.VISIBLE
                        UiHelper.applyTextStyleDefaults(holder.routeStopLRTNextTrainTimeLabel, R.dimen.font_size_title, 72, context)
                        // The countdown is shown the same way on every pass: "0" as arriving with
                        // no minutes, "-1" or "-2" as a dash, any other value as the number of
                        // minutes.
                        when (countDownTime) {
                            "0" -> {
                                holder.routeStopLRTNextTrainTimeLabel.text = context.getString(R.string.eta_arriving)
                                holder.routeStopLRTNextTrainMinsLabel.visibility = View.GONE
                                UiHelper.applyTextStyleDefaults(holder.routeStopLRTNextTrainTimeLabel, R.dimen.font_size_larger, 72, context)
                            }
                            "-1", "-2" -> {
                                holder.routeStopLRTNextTrainTimeLabel.text = "-"
                                holder.routeStopLRTNextTrainMinsLabel.visibility = View.VISIBLE
                            }
                            else -> {
                                holder.routeStopLRTNextTrainTimeLabel.text = countDownTime
                                holder.routeStopLRTNextTrainMinsLabel.visibility = View.VISIBLE
                            }
                        } // end when
                        holder.routeStopLRTtoLabel.text = context.getString(R.string.transport_to) + ":"
                        UiHelper.applyTextStyleDefaults(holder.routeStopLRTtoLabel, R.dimen.font_size_small, 18, context)

                        // Departures after the first get one line each, inflated without a parent
                        // and checked for its three ids like the row layout, showing ROUTE_NO with
                        // " >" and "<DEST_NAME>: <COUNTDOWN_TIME>".
                        if (i != 0) {
                            val lrtEtaRouteDetailView = inflater.inflate(R.layout.new_bookmark_lrt_route_detail, null, false)
                            val lrtRouteLineView = ViewBindings.findChildViewById<LinearLayout>(lrtEtaRouteDetailView, R.id.new_bookmark_line_view)
                                ?: throw NullPointerException("Missing required view with ID: " + lrtEtaRouteDetailView.resources.getResourceName(R.id.new_bookmark_line_view))
                            val lrtRouteDestTimeView = ViewBindings.findChildViewById<TextView>(lrtEtaRouteDetailView, R.id.new_bookmark_lrt_route_dest_time_label)
                                ?: throw NullPointerException("Missing required view with ID: " + lrtEtaRouteDetailView.resources.getResourceName(R.id.new_bookmark_lrt_route_dest_time_label))
                            val lrtRouteNoView = ViewBindings.findChildViewById<TextView>(lrtEtaRouteDetailView, R.id.new_bookmark_lrt_route_no_label)
                                ?: throw NullPointerException("Missing required view with ID: " + lrtEtaRouteDetailView.resources.getResourceName(R.id.new_bookmark_lrt_route_no_label))

                            lrtRouteNoView.text = temp3JSONObject2.getString("ROUTE_NO") + " >"
                            UiHelper.applyTextStyleDefaults(lrtRouteNoView, R.dimen.font_size_normal, 6, context)

                            lrtRouteNoView.setTypeface(null, Typeface.BOLD)

                            lrtRouteDestTimeView.text = temp3JSONObject2.getString("DEST_NAME") + ": " + temp3JSONObject2.getString("COUNTDOWN_TIME")
                            UiHelper.applyTextStyleDefaults(lrtRouteDestTimeView, R.dimen.font_size_normal, 6, context)

                            val dottedLine: Drawable
                            // Theme 0 uses the black dotted line and any other theme the plain
                            // one; each is a mutable copy.
                            if (Main.currentTheme == 0) {
                                dottedLine = context.getDrawable(R.drawable.horizontal_imaginary_line_black)!!.constantState!!.newDrawable().mutate()
                            } else {
                                dottedLine = context.getDrawable(R.drawable.horizontal_imaginary_line)!!.constantState!!.newDrawable().mutate()
                            } // end if
                            UiHelper.setViewBackground(context, lrtRouteLineView, dottedLine)
                            UiHelper.applyBackgroundStyleOrDefault(lrtRouteLineView, 6, 0, 0, context)

                            lrtRouteNoView.contentDescription = temp3JSONObject2.getString("ROUTE_NO")

                            holder.routeStopLRTEtaContainer.addView(lrtEtaRouteDetailView)
                        } // end if
                    } // for

                    // With no departures and a remark, the remark takes the place of the
                    // countdown.
                    if ((delArray2.length() == 0) && remarkStr != "") {
                        holder.routeStopLRTNextTrainLabel.visibility = View.GONE
                        holder.routeStopLRTNextTrainMinsLabel.visibility = View.GONE
                        holder.routeStopLRTNextTrainTimeLabel.visibility = View.VISIBLE
                        holder.routeStopLRTNextTrainTimeLabel.text = remarkStr
                        UiHelper.applyTextStyleDefaults(holder.routeStopLRTNextTrainTimeLabel, R.dimen.font_size_normal, 72, context)
                    } // end if

                    // Taps on the departures container go to HolderClickListener with mode 1.
                    holder.routeStopLRTEtaContainer.setOnClickListener(HolderClickListener(holder,1))
                } // end if
            } // end if
        } // end if

        val hasEta: Boolean
        // Both tests ask whether ETA is non-empty; a non-empty list shows the ETA label and the
        // list, an empty one clears the labels and hides the next-train label.
        if (etaDataJSONObject.getString("ETA").length>0 || etaDataJSONObject.getString("ETA") != "") {
            holder.routeStopNextArriveLabel.visibility = View.VISIBLE

            holder.routeStopNextArriveLabel.text = context.getString(R.string.general_ETA)
            holder.routeStopNextArriveEtaLabel.visibility = View.VISIBLE
            holder.routeStopNextArriveEtaLabel.text = etaDataJSONObject.getString("ETA")

            UiHelper.applyTextStyleDefaults(holder.routeStopNextArriveLabel, R.dimen.font_size_little_small, 72, context)
            UiHelper.applyTextStyleDefaults(holder.routeStopNextArriveEtaLabel, R.dimen.font_size_normal, 72, context)
            hasEta = true
        } else {
            holder.routeStopNextArriveLabel.text = ""
            holder.routeStopNextTrainTimeLabel.text = ""
            holder.routeStopNextTrainLabel.visibility = View.GONE
            hasEta = false
        } // end if

        // Compares the countdown with the localized arriving text; when they match and there is no
        // ETA list, the whole next-train block is hidden.
        if (countDownTime == context.getString(R.string.eta_arriving) && !hasEta) {
            holder.routeStopNextTrainView.visibility = View.GONE
            holder.routeStopNextArriveEtaLabel.visibility = View.GONE
            holder.routeStopNextArriveLabel.visibility = View.GONE
            holder.routeStopNextTrainLabel.visibility = View.GONE
            holder.routeStopNextTrainMinsLabel.visibility = View.GONE
        } // end if

        // Only a finished call hides the progress bar and shows the next-train view, plus the
        // terminal view for LRT.
        if (etaDataJSONObject.getString("CALL_FINISHED") == "Y") {
            holder.progressBar.visibility = View.GONE
            holder.routeStopNextTrainView.visibility = View.VISIBLE
            if (companyCode == "LRT") {
                holder.routeStopLRTDestView.visibility = View.VISIBLE
            } // end if
        } // end if
        // A non-empty remark replaces the countdown: time and minutes are hidden and the arrival
        // label shows the remark with each literal backslash followed by n turned into a line
        // break, so "A\nB" typed as four characters shows A and B on two lines. Without a remark
        // and without an ETA list, time and minutes are hidden.
        if (etaDataJSONObject.has("REMARK_MESSAGE")) {
            if (etaDataJSONObject.getString("REMARK_MESSAGE").length>0 ||
                    etaDataJSONObject.getString("REMARK_MESSAGE") != "") {
                holder.routeStopNextTrainTimeLabel.visibility = View.GONE
                holder.routeStopNextTrainMinsLabel.visibility = View.GONE
                holder.routeStopNextArriveLabel.visibility = View.VISIBLE
                val remarkStr: String = etaDataJSONObject.getString("REMARK_MESSAGE")
                holder.routeStopNextArriveLabel.text = remarkStr.replace("\\n", "\n")
                holder.routeStopLRTDestView.visibility = View.GONE
            } else if (!hasEta) {
                holder.routeStopNextTrainTimeLabel.visibility = View.GONE
                holder.routeStopNextTrainMinsLabel.visibility = View.GONE
                holder.routeStopNextArriveLabel.text = ""
            } // end if
        } // end if

        // One chip per service status: STATUS_STR as text, STATUS_COLOR for text and border, 15 by
        // 5 dp padding and a 5 dp top gap; Color.parseColor throws IllegalArgumentException on a
        // color it cannot read.
        if (etaDataJSONObject.has("SERVICE_STATUSES") &&
            etaDataJSONObject.getJSONArray("SERVICE_STATUSES").length() > 0 ) {
            for (k in 0..etaDataJSONObject.getJSONArray("SERVICE_STATUSES").length()-1) {
                val tempObj = etaDataJSONObject.getJSONArray("SERVICE_STATUSES").getJSONObject(k)
                val status = tempObj.getString("STATUS")
                val statusColor = tempObj.getString("STATUS_COLOR")
                val statusStr = tempObj.getString("STATUS_STR")
                val textS = TextView(context)
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0,(5 * density).toInt(),0,0)
                textS.layoutParams = params
                textS.setPadding(
                    (15 * density).toInt(),
                    (5 * density).toInt(),
                    (15 * density).toInt(),
                    (5 * density).toInt()
                )
                textS.text = statusStr
                textS.setBackgroundResource(R.drawable.shape_round_5)
                UiHelper.applyBackgroundStyle(
                    0,
                    Color.parseColor(statusColor),
                    (2 * Main.defaultFontScale).toInt(),
                    textS
                )
                textS.setTextColor(Color.parseColor(statusColor))

                holder.routeStopServiceStatusesView.addView(textS)
            }

        } // end if

        // Final text style for the arrival label, applied whichever branch above set it.
        UiHelper.applyTextStyleDefaults(holder.routeStopNextArriveLabel, R.dimen.font_size_normal, 72, context)

    } // end fun

    /**
     * The context under the name other classes use for the activity.
     */
    val activity: MainActivity get() = context
    val adapterName: String get() = logTag
    /** The type of the row bound last ("ROUTE_STOP", "CARPARK", ...), which the delete listener passes on. */
    var lastItemType = ""

    /** Whether the bookmark page's section shows all its rows ("show less" on its label). */
    var expanded = false

    /** Binds the rows again after the list or its ETA fields changed. */
    fun refresh() = notifyDataSetChanged()

    /** The bookmark type of this list ("LOCATION", "ROUTE", ...): its rows' type. */
    val type: String get() = items.firstOrNull()?.type ?: ""
}
