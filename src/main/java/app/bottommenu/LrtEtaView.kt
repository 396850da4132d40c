/*
 * Builds and refreshes the arrival screen for one LRT stop. setupView inflates the layout into
 * mainLayout, stores the stop, route and platform filters, and works out which platform numbers to
 * show. It then wires up the header, the refresh button and the optional auto-update runnable, and
 * finally calls fetchEta, which sends a getLrtEta request with a ResponseHandler. updatePlatforms
 * turns etaData, a JSON array of platform objects carrying PLAT_NO, ETA_DATA and REMARK, into one
 * card per platform through addPlatform. Every other method reads the lateinit mainLayout or
 * headerView, so setupView must run before them.
 */
package app.bottommenu

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.layout.CyclingController
import app.net.ApiCaller
import app.startup.BaseRequestHolder
import app.ui.SpecialEffectsUtils
import app.ui2.ClickListener
import app.ui2.TaskRunnable
import app.ui4.HeaderController
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder
import webcast.ResponseHandler
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/**
 * Holds the state of one arrival screen for the MainActivity passed in. The same instance can be
 * set up again with setupView, which rebuilds the layout, replaces the filters and cancels
 * callbacks left over from the previous setup.
 */
class LrtEtaView(val context: MainActivity) {

    /**
     * Platform entries read by updatePlatforms, one JSON object per platform with the keys
     * PLAT_NO, ETA_DATA and REMARK. It starts empty, so updatePlatforms draws nothing until it is
     * replaced.
     */
    var etaData = JSONArray()
    /**
     * Created by setupView from the inflated lrt_eta_view. The other methods read it and cast its
     * members to concrete view types, so calling them before setupView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainLayout: BaseRequestHolder
    /**
     * Assigned only when Main.eTARefreshEnable is true during setupView.
     */
    lateinit var autoUpdateRunnable: TaskRunnable

    /**
     * Caller name given to setupView, exposed read-only through getFromView.
     */
    private var fromView: String = ""
    /**
     * Stop ID sent as lrt_stop_id and used as the key for both the bookmark lookup and the
     * LRT_PLATFORM lookup.
     */
    var lrtStopId: String = ""
    /**
     * Route filter; the value "ALL" turns off route filtering in updatePlatforms.
     */
    var lrtRouteId: String = ""
    /**
     * Route number compared with ROUTE_NO when updatePlatforms has to derive the platform list
     * from etaData.
     */
    var routeName: String = ""
    /**
     * A single platform number; when it is not empty it overrides the route filter, and only that
     * PLAT_NO is drawn.
     */
    var platform: String = ""
    /**
     * Overwritten by every addPlatform call, so after a full redraw it holds the state of the last
     * platform added.
     */
    var bookmarked: Boolean = false
    var label = ""

    /**
     * Runnables that setupView removes from context.handler before rebuilding, so work queued by
     * the previous setup does not run against the replaced layout.
     */
    val pendingCallbacks = arrayListOf<Runnable>()
    lateinit var headerView: HeaderController

    val logTag = "LRTETAView"
    val cache = hashMapOf<String, Any>()
    /**
     * Platform numbers to display. setupView fills it from the platform argument or from the
     * LRT_PLATFORM table, and updatePlatforms fills it from etaData only while it is still empty.
     */
    val showPlatforms = ArrayList<String>()
    lateinit var leftListener: DialogActionListener

    /**
     * Without a network connection the request is never sent: the no-connection text is shown, the
     * loading dialog is dismissed at once, and etaData keeps its previous content. Otherwise the
     * dialog stays open and the reply goes to ResponseHandler(15, this).
     */
    fun fetchEta() {
        // lang carries Main.languageCode, the same code addPlatform switches on to word the
        // platform caption.
        val params = JSONObject().apply {
            put("lrt_stop_id", lrtStopId)
            put("lang", Main.languageCode)
        }
        Helpers.showLoadingDialog(
            context,
            R.string.general_loading,
            "context.getString(R.string.general_loading)",
            context.loadingDialog,
            false
        )
        if (!UiHelper.isNetworkAvailable()) {
            (mainLayout.path as TextView).visibility = View.VISIBLE
            (mainLayout.path as TextView).text = context.getString(R.string.remark_display_no_connection)
            context.loadingDialog.dismiss()
        } else {
            ApiCaller.sendRequest(
                context,
                Main.hkeServerUrl,
                "getLrtEta",
                params,
                ResponseHandler(15, this)
            )
        }
    }

    fun getEtaView(): LinearLayout {
        // Passes -1 for both sizes, which is the value Android uses for MATCH_PARENT. The returned
        // layout changes each time setupView runs, because setupView inflates a new one.
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.contentType as LinearLayout)
        return mainLayout.contentType as LinearLayout
    }

    /**
     * Only restyles views that already exist, so it can run any number of times after setupView.
     */
    fun styleViews() {
        headerView.applyBackgroundColors()
        UiHelper.setDefaultBackground(mainLayout.contentType as LinearLayout, 16, context)
        UiHelper.setViewBackground(mainLayout.queries as RelativeLayout, 58, context, "")
    }

    /**
     * Applies header font sizes and then the status text style to path, which holds the
     * no-connection message, and to baseUrl, which holds the update time.
     */
    fun styleStatusText() {
        headerView.applyFontSizes()
        UiHelper.applyTextStyleDefaults(
            mainLayout.path as TextView,
            R.dimen.font_size_little_large,
            6,
            context
        )
        UiHelper.applyTextStyleDefaults(
            mainLayout.baseUrl as TextView,
            R.dimen.font_size_little_large,
            6,
            context
        )
    }

    fun showLastUpdateTime() {
        // Formats the current local time with a full date-time pattern. The date and its trailing
        // space take up the first 11 characters, so the time part starts at index 11.
        val updateTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().time)
        // The end index of subSequence is exclusive, so 11 to 19 yields the eight characters
        // HH:mm:ss, for example 14:05:09.
        val timeString = updateTime.subSequence(11, 19).toString()
        // The time written is the time of this call, not of a response; setupView calls this right
        // after fetchEta has sent the request.
        Helpers.setTextConcat(context.getString(R.string.general_last_update), ": ", timeString, mainLayout.baseUrl as TextView)
    }

    /**
     * Inflates one platform card, fills its caption and bookmark icon, adds it to
     * mainLayout.method, then adds one row per ETA_DATA entry, or shows the platform's REMARK when
     * that array is empty. A missing PLAT_NO, ETA_DATA or, in the empty case, REMARK makes the
     * org.json getter throw JSONException.
     */
    fun addPlatform(platformData: JSONObject) {
        val context = this.context
        val inflater = LayoutInflater.from(context)
        val layoutView = inflater.inflate(R.layout.lrt_eta_data_view, null, false)

        // Bind the platform layout; a missing child view is reported by its resource name
        val destination = ViewFinder.findChildViewById(layoutView, R.id.destination) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.destination))
        val directionBookmarkImg = ViewFinder.findChildViewById(layoutView, R.id.direction_bookmark_img) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.direction_bookmark_img))
        val directionText = ViewFinder.findChildViewById(layoutView, R.id.direction_text) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.direction_text))
        val directionTextLayout = ViewFinder.findChildViewById(layoutView, R.id.direction_text_layout) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.direction_text_layout))
        val lrtEtaData = ViewFinder.findChildViewById(layoutView, R.id.lrt_eta_data) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.lrt_eta_data))
        val platformLayout = layoutView as LinearLayout
        val itemContainer = ViewFinder.findChildViewById(layoutView, R.id.lrt_eta_item_container) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.lrt_eta_item_container))
        val nextTrain = ViewFinder.findChildViewById(layoutView, R.id.next_Train) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.next_Train))
        val remark = ViewFinder.findChildViewById(layoutView, R.id.remark) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.remark))
        val route = ViewFinder.findChildViewById(layoutView, R.id.route) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.route))
        val trainCar = ViewFinder.findChildViewById(layoutView, R.id.trainCar) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(R.id.trainCar))
        // Bundles the card's child views. It is handed to the bookmark ClickListener, and later in
        // this method its etaItems, etaContainer and noEtaText members are read back.
        val bindings = CyclingController(
            destination,
            directionBookmarkImg,
            directionText,
            directionTextLayout,
            lrtEtaData,
            platformLayout,
            itemContainer,
            nextTrain,
            remark,
            route,
            trainCar
        )

        // Any language code other than EN, SC or TC leaves the direction text as the layout
        // defines it.
        when (Main.languageCode) {
            "EN" -> directionText.text = "Platform ${platformData.getString("PLAT_NO")}"
            "SC" -> directionText.text = "${platformData.getString("PLAT_NO")}号月台"
            "TC" -> directionText.text = "${platformData.getString("PLAT_NO")}號月台"
        }
        // The bookmark icon is shown on every card, whatever the bookmark state.
        directionBookmarkImg.visibility = View.VISIBLE

        // Check bookmark
        val bookmarkQuery = arrayListOf(
            hashMapOf('l' to lrtStopId),
            hashMapOf('s' to platformData.getString("PLAT_NO"))
        )
        // Looks up a bookmark stored for this stop and platform number under company code LRT. The
        // returned rows are also passed to the card's click listener.
        val bookmarks = UiHelper.executeSql(
            "SELECT * FROM e_bookmark_route_stop WHERE stopID = ? AND companyCode = 'LRT' AND param1 = ?",
            bookmarkQuery
        )
        bookmarked = bookmarks.isNotEmpty()

        if (bookmarked) {
            // newDrawable().mutate() gives this ImageView its own drawable state, so changes made
            // here do not affect other views that load the same resource.
            val filledBookmark = context.getDrawable(R.drawable.bookmark_white_border_filled)!!.constantState!!.newDrawable().mutate()
            directionBookmarkImg.setImageDrawable(filledBookmark)
        } else {
            val emptyBookmark = context.getDrawable(R.drawable.bookmark)!!.constantState!!.newDrawable().mutate()
            // The tint goes onto the mutated copy only, so other users of the bookmark drawable
            // stay untinted.
            UiHelper.setDrawableTint(emptyBookmark, UiHelper.getColorResource(context, 18))
            directionBookmarkImg.setImageDrawable(emptyBookmark)
        }
        directionBookmarkImg.contentDescription = context.getString(R.string.general_bookmark)

        // Each card gets its own listener, holding this platform's JSON, its bookmark rows and its
        // bindings.
        directionBookmarkImg.setOnClickListener(ClickListener(this, platformData, bookmarks, bindings, 3))

        UiHelper.applyTextStyleDefaults(directionText, R.dimen.font_size_large, 18, this.context)
        UiHelper.setViewBackground(directionTextLayout, 29, context, "")

        // Column captions for route, destination, train length and next arrival, shared by all
        // rows of this card.
        route.text = context.getString(R.string.lrt_route)
        UiHelper.applyTextStyleDefaults(route, R.dimen.font_size_tiny_large, 60, this.context)
        destination.text = context.getString(R.string.lrt_destination)
        UiHelper.applyTextStyleDefaults(destination, R.dimen.font_size_tiny_large, 60, this.context)
        trainCar.text = context.getString(R.string.lrt_train_car)
        UiHelper.applyTextStyleDefaults(trainCar, R.dimen.font_size_tiny_large, 60, this.context)
        nextTrain.text = context.getString(R.string.lrt_next_arrival)
        UiHelper.applyTextStyleDefaults(nextTrain, R.dimen.font_size_tiny_large, 60, this.context)

        (mainLayout.method as LinearLayout).visibility = View.VISIBLE
        (mainLayout.method as LinearLayout).addView(platformLayout)

        val destinations = ArrayList<String>(platformData.getJSONArray("ETA_DATA").length())
        val routes = ArrayList<String>(platformData.getJSONArray("ETA_DATA").length())
        val trainCars = ArrayList<String>(platformData.getJSONArray("ETA_DATA").length())
        val arrivalTimes = ArrayList<String>(platformData.getJSONArray("ETA_DATA").length())
        val countdownTimes = ArrayList<String>(platformData.getJSONArray("ETA_DATA").length())

        // An empty ETA_DATA array serializes as "[]", which sends the card to the REMARK branch
        // below.
        if (platformData.getJSONArray("ETA_DATA").toString() != "[]") {
            for (j in 0 until platformData.getJSONArray("ETA_DATA").length()) {
                val item = platformData.getJSONArray("ETA_DATA").getJSONObject(j)
                routes.add(item.getString("ROUTE_NO"))
                destinations.add(item.getString("ROUTE_COLOR"))
                trainCars.add(item.getString("DEST_NAME"))
                arrivalTimes.add(item.getString("TRAIN_LENGTH"))
                countdownTimes.add(item.getString("COUNTDOWN_TIME"))

                // A fresh row is inflated for each entry; the four ID checks below fail fast,
                // naming the resource, if the row layout lacks one of the views.
                val lrtItem = inflater.inflate(R.layout.lrt_eta_data, null, false)
                if (ViewFinder.findChildViewById(lrtItem, R.id.countdown_Time) as TextView? == null) {
                    throw NullPointerException("Missing required view with ID: " + lrtItem.resources.getResourceName(R.id.countdown_Time))
                }
                if (ViewFinder.findChildViewById(lrtItem, R.id.destination) as TextView? == null) {
                    throw NullPointerException("Missing required view with ID: " + lrtItem.resources.getResourceName(R.id.destination))
                }
                val itemLayout = lrtItem as LinearLayout
                if (ViewFinder.findChildViewById(lrtItem, R.id.route) as TextView? == null) {
                    throw NullPointerException("Missing required view with ID: " + lrtItem.resources.getResourceName(R.id.route))
                }
                if (ViewFinder.findChildViewById(lrtItem, R.id.trainCar) as TextView? == null) {
                    throw NullPointerException("Missing required view with ID: " + lrtItem.resources.getResourceName(R.id.trainCar))
                }
                UiHelper.themeColors(Main.currentTheme, Main.currentMode)

                val routeView = itemLayout.findViewById<TextView>(R.id.route)!!
                val destinationView = itemLayout.findViewById<TextView>(R.id.destination)!!
                val trainCarView = itemLayout.findViewById<TextView>(R.id.trainCar)!!
                val countdownView = itemLayout.findViewById<TextView>(R.id.countdown_Time)!!
                val directionLayout = itemLayout.findViewById<LinearLayout>(R.id.lrt_direction)!!

                // Setting the resource again and then mutating gives each row its own
                // GradientDrawable, so the fill and stroke set below change only this route label.
                routeView.setBackgroundResource(R.drawable.lrt_route_border)
                val routeBorder = routeView.background.mutate() as GradientDrawable
                routeBorder.setColor(UiHelper.getColorResource(context, 16))

                val routeColor = item.getString("ROUTE_COLOR")
                // Android's org.json getString returns the text "null" for a JSON null, hence the
                // extra string comparison.
                if (!routeColor.isNullOrEmpty() && routeColor != "null") {
                    try {
                        // ROUTE_COLOR is expected without a leading hash, so "#" is prepended. A
                        // 10-pixel stroke in that colour then outlines the route label.
                        routeBorder.setStroke(10, Color.parseColor("#$routeColor"))
                    } catch (ex: Exception) {
                        // Color.parseColor throws on a malformed value; the error is logged and
                        // the row is still shown, with only the fill colour.
                        SpecialEffectsUtils.logConcat("Error: ", ex.message.toString())
                    }
                }

                UiHelper.applyTextStyleDefaults(routeView, R.dimen.font_size_large, 60, this.context)
                UiHelper.applyTextStyleDefaults(destinationView, R.dimen.font_size_large, 60, this.context)
                UiHelper.applyTextStyleDefaults(trainCarView, R.dimen.font_size_large, 60, this.context)
                UiHelper.applyTextStyleDefaults(countdownView, R.dimen.font_size_large, 60, this.context)

                // The visible row text comes straight from the JSON strings; the countdown is not
                // reformatted.
                routeView.text = item.getString("ROUTE_NO")
                destinationView.text = item.getString("DEST_NAME")
                trainCarView.text = item.getString("TRAIN_LENGTH")
                countdownView.text = item.getString("COUNTDOWN_TIME")

                // Spoken description: route, destination, train length and next arrival
                val routeText = context.getString(R.string.lrt_route)
                // Despite its name, destText holds the route number, not the destination.
                val destText = item.getString("ROUTE_NO")
                val destToText = context.getString(R.string.general_route_to)
                val destName = item.getString("DEST_NAME")
                val trainCarText = context.getString(R.string.lrt_train_car_number)
                val trainLength = item.getString("TRAIN_LENGTH")
                val arrivalText = context.getString(R.string.lrt_next_arrival)
                val countdownTime = item.getString("COUNTDOWN_TIME")
                // The pieces are joined in reading order: route caption and route number, route-to
                // caption and destination, train-car caption and length, next-arrival caption and
                // countdown. A screen reader therefore announces the whole row as one phrase on
                // the direction layout.
                val description = SpecialEffectsUtils.buildFive(routeText, ": ", destText, ", ", destToText)
                app.text.SharedHelpers.append4(description, ": ", destName, ", ", trainCarText)
                app.text.SharedHelpers.append4(description, ": ", trainLength, ", ", arrivalText)
                directionLayout.contentDescription = description.append(": ").append(countdownTime).toString()

                (bindings.etaItems as LinearLayout).addView(itemLayout)
            }

            (bindings.etaItems as LinearLayout).visibility = View.VISIBLE
            (bindings.etaContainer as LinearLayout).visibility = View.VISIBLE
            (bindings.noEtaText as TextView).visibility = View.GONE

        } else {
            // With no trains, the card shows the REMARK text and hides both the column captions
            // and the item container.
            remark.text = platformData.getString("REMARK")
            UiHelper.applyTextStyleDefaults(remark, R.dimen.font_size_large, 60, this.context)
            remark.visibility = View.VISIBLE
            lrtEtaData.visibility = View.GONE
            itemContainer.visibility = View.GONE
        }
    }

    /**
     * Redraws every platform card from etaData. result records whether a route scan ran and found
     * no platform serving routeName.
     */
    fun updatePlatforms() {
        var result = true

        // Runs only when filtering by route and when neither setupView nor an earlier call
        // produced any platform numbers. The list is kept afterwards, so later refreshes reuse the
        // first scan.
        if (lrtRouteId != "ALL" && showPlatforms.isEmpty()) {
            for (i in 0 until etaData.length()) {
                val platform = etaData.getJSONObject(i)
                for (j in 0 until platform.getJSONArray("ETA_DATA").length()) {
                    val route = platform.getJSONArray("ETA_DATA").getJSONObject(j)
                    if (route.getString("ROUTE_NO") == routeName) {
                        showPlatforms.add(platform.getString("PLAT_NO"))
                        // break stops at the first matching row, so each platform is added at most
                        // once per scan. For example, if routeName appears only in platform 2's
                        // ETA_DATA, showPlatforms becomes ["2"] and only that card is drawn.
                        break
                    }
                }
            }
            // When no platform serves the route, result becomes false, and the loop below draws
            // every platform rather than none.
            if (showPlatforms.size == 0) {
                result = false
            }
        }

        (mainLayout.method as LinearLayout).removeAllViews()
        // The old cards were removed just above, so each call rebuilds the list from scratch, in
        // etaData order.
        for (i in 0 until etaData.length()) {
            val platform = etaData.getJSONObject(i)
            // A specific platform takes priority over the route filter.
            if (this.platform != "") {
                if (platform.getString("PLAT_NO") == this.platform) {
                    addPlatform(platform)
                }
            } else {
                if (lrtRouteId != "ALL") {
                    if (showPlatforms.size > 0) {
                        UiHelper.logDebug("LRTETAView showLRTETA() showPlatforms.size " + showPlatforms.size + "}")
                        if (showPlatforms.contains(platform.getString("PLAT_NO"))) {
                            addPlatform(platform)
                        }
                    } else if (result == false) {
                        // Reached only after a scan that found nothing, because a scan that finds
                        // a platform fills showPlatforms.
                        addPlatform(platform)
                    }
                } else {
                    // With lrtRouteId set to "ALL" and no platform given, every platform in
                    // etaData is drawn.
                    addPlatform(platform)
                }
            }
        }
    }

    fun getFromView(): String = fromView

    /**
     * The defaults show a whole stop, opened from "transportView", with no route or platform
     * filter. Each call replaces mainLayout and headerView.
     */
    fun setupView(
        lrtID: String,
        fromView: String = "transportView",
        lrtRouteID: String = "ALL",
        routeName: String = "",
        platform: String = ""
    ) {
        SpecialEffectsUtils.logConcat("lrtRouteID = ", lrtRouteID)

        val view = app.text.SharedHelpers.inflateLayout(context, "from(context)", R.layout.lrt_eta_view, null, false)
        val direction = ViewFinder.findChildViewById(view, R.id.direction) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.direction))
        // The scroll view is only checked for presence; it is not stored.
        if (ViewFinder.findChildViewById(view, R.id.direction_scrollview) as ScrollView? == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.direction_scrollview))
        }
        val lastUpdateTime = ViewFinder.findChildViewById(view, R.id.last_update_time) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.last_update_time))
        val lrtConnectionMsg = ViewFinder.findChildViewById(view, R.id.lrt_connection_msg) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.lrt_connection_msg))
        val lrtLastUpdateTimeView = ViewFinder.findChildViewById(view, R.id.lrt_last_update_time_view) as RelativeLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.lrt_last_update_time_view))
        val ltrEtaHeaderView = ViewFinder.findChildViewById(view, R.id.ltr_eta_header_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ltr_eta_header_view))
        val ltrEtaView = view as LinearLayout
        val refreshUpdateTime = ViewFinder.findChildViewById(view, R.id.refresh_update_time) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.refresh_update_time))
        // Other methods read the holder through the names path, baseUrl, method, heads, body,
        // contentType and queries, and cast each to a fixed view type. A view of another type in
        // that position fails with ClassCastException.
        mainLayout = BaseRequestHolder(
            direction,
            lastUpdateTime,
            lrtConnectionMsg,
            lrtLastUpdateTimeView,
            ltrEtaHeaderView,
            ltrEtaView,
            refreshUpdateTime,
            4
        )

        this.fromView = fromView
        lrtStopId = lrtID
        lrtRouteId = lrtRouteID
        this.routeName = routeName
        this.platform = platform

        // Clearing the list first makes the filter depend only on this call's arguments, not on an
        // earlier setup.
        showPlatforms.clear()
        if (this.platform != "") {
            // A given platform forms the whole filter; the database is not consulted.
            showPlatforms.add(this.platform)

        } else {
            // Binds lrtRouteId to ROUTE_ID and lrtStopId to STOP_ID, in the order of the two
            // placeholders.
            val data = arrayListOf(
                hashMapOf('l' to lrtRouteId),
                hashMapOf('l' to lrtStopId)
            )
            val db = Main.transportDatabase
            // transportDatabase must be non-null here, or !! throws NullPointerException. An empty
            // result leaves showPlatforms empty, so updatePlatforms later scans etaData instead.
            val querydata = UiHelper.executeSqlWithDatabase("SELECT PLATFORM FROM LRT_PLATFORM WHERE ROUTE_ID=? AND STOP_ID=?", data,
                db!!)

            // The returned PLATFORM values are added in row order, and any duplicates are kept.
            for (i in 0 until querydata.size) {
                val platformNo = UiHelper.getResultField(i, "PLATFORM", querydata)!!
                UiHelper.logDebug("LRTETAView showPlatforms $platformNo")
                showPlatforms.add(UiHelper.getResultField(i, "PLATFORM", querydata)!!)
            }
        }

        // Logs this call's arguments as one comma-separated line.
        val logText = SpecialEffectsUtils.concatFive("LRTETAView updateView ", this.fromView, ", ", lrtStopId, ", ")
        app.text.SharedHelpers.append4(logText, lrtRouteId, ", ", this.routeName, ", ")
        Helpers.appendAndLog(logText, this.platform)

        // pending callback cancel
        for (cb in pendingCallbacks) context.handler.removeCallbacks(cb)
        // Emptying the list after the removal means only callbacks from this setup are tracked
        // from here on.
        pendingCallbacks.clear()

        // Listeners
        leftListener = DialogActionListener(this, 0)
        // A new header is built on every setup. Its left button shows the back icon and uses
        // leftListener, and its view is added to mainLayout.heads below.
        headerView = HeaderController(context)
        HeaderController.showBackButton(headerView, false, 0)
        HeaderController.configureLeftButton(headerView, leftListener, R.drawable.back, false)
        HeaderController.resetHeaderLayout(headerView)
        headerView.setContentView(LinearLayout(context))
        (headerView.headerViews.bookmarkButton as LinearLayout).contentDescription = context.getString(R.string.general_bookmark)

        (mainLayout.heads as LinearLayout).addView(headerView.getHeaderView())
        (mainLayout.body as ImageView).contentDescription = context.getString(R.string.e_refresh)
        (mainLayout.body as ImageView).setOnClickListener(DialogActionListener(this, 1))

        // Styles baseUrl; styleStatusText applies the same style again at the end of setupView.
        UiHelper.applyTextStyleDefaults(
            mainLayout.baseUrl as TextView,
            R.dimen.font_size_little_large,
            6,
            this.context
        )
        // Auto refresh runs only when enabled. Scheduled updates on the activity are cancelled, a
        // new TaskRunnable is run once immediately on the calling thread, and it is kept in
        // pendingCallbacks so the next setupView can remove it from the handler.
        if (Main.eTARefreshEnable) {
            context.cancelScheduledUpdates()
            pendingCallbacks.clear()
            autoUpdateRunnable = TaskRunnable(27, this)
            autoUpdateRunnable.run()
            pendingCallbacks.add(autoUpdateRunnable)
        }

        (mainLayout.contentType as LinearLayout).addOnAttachStateChangeListener(
            com.google.android.material.textfield.DetachListener(9, this)
        )

        // fetchEta has to come after mainLayout is created, because its no-connection branch
        // writes to mainLayout.path. Styling and the timestamp follow in the same call, before any
        // response arrives.
        fetchEta()
        styleStatusText()
        styleViews()
        showLastUpdateTime()
    }
}
