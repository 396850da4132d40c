/*
 * Builds and refreshes a screen of train arrival estimates for one MTR stop. `setup` must run
 * first: it inflates the layout, stores its views in `mainLayout`, clears stale handler callbacks,
 * builds the header, sends the first request through `fetchEta` and may start the auto-refresh
 * task. `fetchEta` posts the stop id and language to the server with an `MtrEtaCallback`.
 * `renderDirections` reads the line object at `lineIndex` in `mtrLineData` and rebuilds the line
 * messages and one card per direction, each with its bookmark icon and its train rows.
 */
package app.bottommenu

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.binding.GeneralDialog
import app.click.SwitchClickListener
import app.view.ViewBinder
import app.net.ApiCaller
import app.ui.SpecialEffectsUtils
import app.ui2.ClickListener
import app.ui2.DispatchClickListener
import app.ui2.TaskRunnable
import app.ui4.HeaderController
import app.ui4.HorizontalTabBar
import app.util2.Helpers
import app.util2.UiHelper
import app.views.AnnouncementViewBinding
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity passed in serves as the Android context and also supplies the handler, the loading
 * dialog and the auto-refresh cancel call used below.
 */
class MtrEtaView(val context: MainActivity) {

    /**
     * Holds every view of the inflated screen and is assigned in `setup`, so calling any other
     * method first throws UninitializedPropertyAccessException.
     */
    lateinit var mainLayout: GeneralDialog
    lateinit var newHeaderView: HeaderController
    lateinit var leftListener: ActionClickListener
    var tabBar: HorizontalTabBar? = null
    /**
     * Assigned only when `Main.eTARefreshEnable` is true, so code that reads it must not assume it
     * exists.
     */
    lateinit var autoUpdateRunnable: TaskRunnable
    val lineMsgViews = ArrayList<String>()
    val directionViews = ArrayList<Any>()
    /**
     * Each element is a line object with LINE_CODE, LINE_COLOR, LINE_MSGS and DIRECTIONS keys, and
     * `renderDirections` reads only the element at `lineIndex`.
     */
    var mtrLineData = JSONArray()
    var lineIndex = 0
    /**
     * Overwritten once per direction inside `renderDirections`, so after a render it holds the
     * result for the last direction only.
     */
    var hasBookmark = false
    var lastFromView = ""
    var fromView = ""
    /**
     * Records runnables posted to `context.handler`, so the next `setup` can remove each non-null
     * entry before starting again.
     */
    val pendingCallbacks = ArrayList<Runnable?>()
    /**
     * Set from the `setup` argument, then replaced by the line's LINE_CODE on every render, so the
     * bookmark query uses the rendered line.
     */
    var lineCode = ""
    var direction = ""
    val viewTag = "mtrETAView"

    /**
     * Applies the current theme and mode colors at construction, before `setup` styles any view.
     */
    init {
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    val carLoadingMap = HashMap<Int, String>()

    /**
     * Sent as `mtr_stop_id` in the request and matched against `routeId` in the bookmark query.
     */
    var mtrId = ""

    // Finds a required child view, failing the same way a generated view binding does
    private fun <T : View> requireView(root: View, id: Int): T {
        return root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }

    /**
     * Resets the root to fill its parent in both directions on every call, then returns that same
     * root view.
     */
    fun getMtrEtaView(): LinearLayout {
        app.text.SharedHelpers.setLinearLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, mainLayout.mtrEtaView as LinearLayout)
        return mainLayout.mtrEtaView as LinearLayout
    }

    /**
     * Reapplies the header colors, then the backgrounds of the root and the last-update bar, which
     * uses the style indices 16 and 58.
     */
    fun updateHeader() {
        newHeaderView.applyBackgroundColors()
        UiHelper.setDefaultBackground(mainLayout.mtrEtaView as LinearLayout, 16, context)
        UiHelper.setViewBackground(mainLayout.lastUpdateTimeView as RelativeLayout, 58, context, "")
    }

    /**
     * Restyles the header fonts and the two status texts with the same size resource and style
     * index.
     */
    fun updateTextSizes() {
        newHeaderView.applyFontSizes()
        UiHelper.applyTextStyleDefaults(mainLayout.connectionMsg as TextView, R.dimen.font_size_little_large, 6, context)
        UiHelper.applyTextStyleDefaults(mainLayout.lastUpdateTime as TextView, R.dimen.font_size_little_large, 6, context)
    }

    /**
     * The pattern always gives 19 characters, so characters 11 to 18 are the clock part; a time
     * part of "14:05:09" is shown as the last-update label, ": " and "14:05:09". The time shown is
     * when this method runs, not the server's time.
     */
    fun showLastUpdateTime() {
        val time = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime())
        Helpers.setTextConcat(context.getString(R.string.general_last_update), ": ",
            time.subSequence(11, 19).toString(), mainLayout.lastUpdateTime as TextView)
    }

    /**
     * Shows the loading dialog, then sends the request only when the network is up; on that path
     * this method leaves the dialog open, and the `autoRefresh` flag goes to the callback
     * unchanged.
     */
    fun fetchEta(autoRefresh: Boolean) {
        // The result of this flavor check is not used
        val flavor = Main.buildFlavor
        if (flavor != "dev") {
            flavor == "uat"
        }
        // The request body holds only the stop id and the current language code.
        val jObj = JSONObject()
        jObj.put("mtr_stop_id", this.mtrId)
        jObj.put("lang", Main.languageCode)

        Helpers.showLoadingDialog(context, R.string.general_loading, "context.getString(R.string.general_loading)", context.loadingDialog, true)

        // When offline, no request is sent and the dialog is dismissed at once, so the views
        // already on screen stay as they were under the visible no-connection message.
        if (!UiHelper.isNetworkAvailable()) {
            (mainLayout.connectionMsg as TextView).visibility = LinearLayout.VISIBLE
            (mainLayout.connectionMsg as TextView).setText(context.getString(R.string.remark_display_no_connection))
            context.loadingDialog.dismiss()
        } else {
            ApiCaller.sendRequest(context, Main.hkeServerUrl, "getMtrEta", jObj,
                MtrEtaCallback(this, autoRefresh, 0)
            )
        }
    }

    /**
     * Throws JSONException if `lineIndex` is out of range or a required key is missing, because
     * every read uses the `get` calls, which never fall back to a default.
     */
    fun renderDirections() {
        val currentLineObj = this.mtrLineData.getJSONObject(this.lineIndex)
        this.lineCode = currentLineObj.getString("LINE_CODE")
        val lineColor = currentLineObj.getString("LINE_COLOR")

        (mainLayout.lineMsgs as LinearLayout).removeAllViews()
        // The old messages were cleared just above, so repeated renders never stack copies.
        val msgsArr = currentLineObj.getJSONArray("LINE_MSGS")

        if (msgsArr.toString() != "[]") {
            (mainLayout.lineMsgs as LinearLayout).visibility = LinearLayout.VISIBLE
            // Every message becomes a bold 16sp TextView, but only types "text" and "btn" are
            // added; a message of any other type is built and then dropped.
            for (i in 0 until msgsArr.length()) {
                val msgObj = msgsArr.getJSONObject(i)
                val lineMsgType = msgObj.getString("TYPE")
                val lineMsg = msgObj.getString("MSG")

                val msgView = TextView(context)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                UiHelper.applyTextStyleDefaults(msgView, R.dimen.font_size_little_large, 6, context)
                msgView.layoutParams = params
                msgView.gravity = Gravity.LEFT
                msgView.setText(lineMsg)
                msgView.setTextSize(16f)
                msgView.setTypeface(null, Typeface.BOLD)
                msgView.setPadding(0, 25, 0, 10)

                if (lineMsgType == "text") {
                    (mainLayout.lineMsgs as LinearLayout).addView(msgView)
                } else if (lineMsgType == "btn") {
                    // Restyles the button to the normal font size after the base styling, then
                    // recolors its border drawable.
                    UiHelper.applyTextStyleDefaults(msgView, R.dimen.font_size_normal, 6, context)
                    msgView.setBackgroundResource(R.drawable.lrt_route_border)
                    // `mutate()` gives this view its own drawable state, so setting the fill and
                    // stroke does not recolor other views that use the same border resource.
                    val gradientDrawable = msgView.background.mutate() as GradientDrawable
                    gradientDrawable.setColor(UiHelper.getColorResource(context, 3))
                    gradientDrawable.setStroke(4, UiHelper.getColorResource(context, 37))

                    (mainLayout.lineMsgs as LinearLayout).addView(msgView)
                    // Replaces the 0/25/0/10 padding set above with even button padding.
                    msgView.setPadding(20, 15, 20, 15)
                    val url = msgObj.getString("URL")
                    // Tapping the button passes its URL to SwitchClickListener with action index
                    // 10.
                    msgView.setOnClickListener(SwitchClickListener(10, url, this))
                }
            }
        }

        // The direction container is emptied and refilled with one inflated card per DIRECTIONS
        // entry, in array order.
        val directionsArr = currentLineObj.getJSONArray("DIRECTIONS")
        (mainLayout.direction as LinearLayout).removeAllViews()
        for (x in 0 until directionsArr.length()) {
            val dirObj = directionsArr.getJSONObject(x)

            val layoutBinding = mainLayout.direction as LinearLayout

            val layoutRoot = LayoutInflater.from(context).inflate(R.layout.mtr_eta_data_view, null, false) as LinearLayout
            val destination = requireView<TextView>(layoutRoot, R.id.destination)
            val directionBookmarkImg = requireView<ImageView>(layoutRoot, R.id.direction_bookmark_img)
            val directionText = requireView<TextView>(layoutRoot, R.id.direction_text)
            val directionTextLayout = requireView<LinearLayout>(layoutRoot, R.id.direction_text_layout)
            val dataLayout = requireView<LinearLayout>(layoutRoot, R.id.mtr_eta_data)
            val mtrEtaDataContainer = requireView<LinearLayout>(layoutRoot, R.id.mtr_eta_item_container)
            val nextArrival = requireView<TextView>(layoutRoot, R.id.next_Arrival)
            val platform = requireView<TextView>(layoutRoot, R.id.platform)
            val remark = requireView<TextView>(layoutRoot, R.id.remark)
            val trainCar = requireView<TextView>(layoutRoot, R.id.trainCar)
            // Groups the card's views so the bookmark click handler can reach them after this loop
            // has moved on.
            val binding = AnnouncementViewBinding(destination, directionBookmarkImg, directionText,
                directionTextLayout, dataLayout, layoutRoot, mtrEtaDataContainer, nextArrival,
                platform, remark, trainCar)

            Helpers.setTextConcat(context.getString(R.string.general_route_to), " ", dirObj.getString("DIR_NAME"), directionText)
            UiHelper.applyTextStyleDefaults(directionText, R.dimen.font_size_large, 18, context)
            UiHelper.setViewBackground(directionTextLayout, 29, context, "")
            destination.setText(context.getString(R.string.mtr_destination))
            UiHelper.applyTextStyleDefaults(destination, R.dimen.font_size_tiny_large, 60, context)
            platform.setText(context.getString(R.string.mtr_platform))
            UiHelper.applyTextStyleDefaults(platform, R.dimen.font_size_tiny_large, 60, context)
            nextArrival.setText(context.getString(R.string.mtr_next_arrival))
            UiHelper.applyTextStyleDefaults(nextArrival, R.dimen.font_size_tiny_large, 60, context)
            trainCar.setText(context.getString(R.string.eta_mtr_car_loading_status2))
            UiHelper.applyTextStyleDefaults(trainCar, R.dimen.font_size_tiny_large, 60, context)

            directionBookmarkImg.visibility = LinearLayout.VISIBLE

            // Matches bookmarks by stop id, line code and the direction's DIR value, each bound
            // value wrapped in a map keyed by 's'.
            val bookmarkRows = UiHelper.queryRows(
                "SELECT * FROM e_bookmark_route_stop WHERE routeId = ? AND companyCode = 'MTR' AND param1 = ? AND param2 = ?",
                arrayListOf(hashMapOf('s' to this.mtrId), hashMapOf('s' to this.lineCode), hashMapOf('s' to dirObj.getString("DIR")))
            )
            this.hasBookmark = bookmarkRows.size > 0

            if (this.hasBookmark) {
                // `newDrawable().mutate()` makes a private copy of the icon, so the tint applied
                // in the else branch does not change other users of the resource.
                val imgDrawable = context.getDrawable(R.drawable.bookmark_white_border_filled)!!.constantState!!.newDrawable().mutate()
                directionBookmarkImg.setImageDrawable(imgDrawable)
            } else {
                val imgDrawable = context.getDrawable(R.drawable.bookmark)!!.constantState!!.newDrawable().mutate()
                UiHelper.setDrawableTint(imgDrawable, UiHelper.getColorResource(context, 18))
                directionBookmarkImg.setImageDrawable(imgDrawable)
            }

            directionBookmarkImg.setContentDescription(context.getString(R.string.general_bookmark))

            // The handler receives this direction's JSON, the bookmark rows found just now and the
            // card binding, so it can toggle the icon without another lookup.
            directionBookmarkImg.setOnClickListener(ClickListener(this, dirObj, bookmarkRows, binding, 4))

            layoutBinding.visibility = LinearLayout.VISIBLE
            layoutBinding.addView(layoutRoot)

            // One entry per arriving train; the lists below collect its fields in the same order.
            val etaDataArr = dirObj.getJSONArray("ETA_DATA")
            val destinationName = ArrayList<String>(etaDataArr.length())
            val platformArr = ArrayList<String>(etaDataArr.length())
            val countdownTimeArr = ArrayList<String>(etaDataArr.length())
            val carLengthArr = ArrayList<Int>(etaDataArr.length())
            // This one list is handed to every row's DispatchClickListener, so by the time a row
            // is tapped the list holds the maps of all trains in the direction.
            val carLeadingArr = ArrayList<HashMap<Int, String>>()

            // Comparing the text with "[]" is how an empty array is detected here.
            if (etaDataArr.toString() != "[]") {
                val etaCount = etaDataArr.length()
                val trainCarLoadingContainer = binding.etaItemContainer as LinearLayout

                for (etaIndex in 0 until etaCount) {
                    val etaItem = dirObj.getJSONArray("ETA_DATA").getJSONObject(etaIndex)
                    destinationName.add(etaItem.getString("DEST_NAME"))
                    platformArr.add(etaItem.getString("PLAT"))
                    countdownTimeArr.add(etaItem.getString("COUNTDOWN_TIME"))

                    // Each CAR_LOADING entry pairs a car position C with a load status L; a
                    // repeated position keeps the last status read.
                    val carLoadingArr = etaItem.getJSONArray("CAR_LOADING")
                    val carLoading = HashMap<Int, String>()
                    for (j in 0 until carLoadingArr.length()) {
                        val carLoadingData = carLoadingArr.getJSONObject(j)
                        val carPosition = carLoadingData.getInt("C")
                        val carLoadStatus = carLoadingData.getString("L")
                        carLoading[carPosition] = carLoadStatus
                    }
                    // If the first train has no car-loading data, the card's train-car column
                    // label is hidden for the whole direction.
                    if (etaIndex == 0) {
                        if (carLoadingArr.length() == 0) {
                            val trianCar1Binding = binding.trainCarText as TextView
                            trianCar1Binding.visibility = TextView.GONE
                        }
                    }
                    carLeadingArr.add(carLoading)
                    carLengthArr.add(etaItem.getInt("CAR_LENGTH"))
                    // Each train gets its own inflated row, and the row is appended to the card's
                    // item container at the end of the iteration.
                    val mtrEtaDataRoot = LayoutInflater.from(context).inflate(R.layout.mtr_eta_data, null, false)
                    val countdownTimeText = requireView<TextView>(mtrEtaDataRoot, R.id.countdown_Time_Text)
                    val destinationText = requireView<TextView>(mtrEtaDataRoot, R.id.destination_Text)
                    val mtrEtaData = mtrEtaDataRoot as LinearLayout
                    val platformText = requireView<TextView>(mtrEtaDataRoot, R.id.platform_Text)
                    val platformText_New = requireView<LinearLayout>(mtrEtaDataRoot, R.id.platform_Text_New)
                    val platformText_number = requireView<TextView>(mtrEtaDataRoot, R.id.platform_Text_Number)
                    val trainCarLengthText = requireView<TextView>(mtrEtaDataRoot, R.id.train_car_length_Text)
                    val trainCarLoadingButton = requireView<TextView>(mtrEtaDataRoot, R.id.train_car_loading_button)
                    val trainCarLeadingView = requireView<LinearLayout>(mtrEtaDataRoot, R.id.train_car_loading_view)
                    ViewBinder(16)

                    UiHelper.applyTextStyleDefaults(destinationText, R.dimen.font_size_large, 60, context)
                    UiHelper.applyTextStyleDefaults(platformText, R.dimen.font_size_large, 60, context)
                    UiHelper.applyTextStyleDefaults(countdownTimeText, R.dimen.font_size_large, 60, context)
                    UiHelper.applyTextStyleDefaults(trainCarLengthText, R.dimen.font_size_large, 60, context)
                    trainCarLoadingButton.setTextColor(UiHelper.getColorResource(context, 18))
                    // Reads the same ETA_DATA item again through `dirObj`, so these texts equal
                    // the values already stored in the lists.
                    destinationText.setText(dirObj.getJSONArray("ETA_DATA").getJSONObject(etaIndex).getString("DEST_NAME"))
                    platformText.setText(dirObj.getJSONArray("ETA_DATA").getJSONObject(etaIndex).getString("PLAT"))
                    countdownTimeText.setText(dirObj.getJSONArray("ETA_DATA").getJSONObject(etaIndex).getString("COUNTDOWN_TIME"))
                    trainCarLoadingButton.setText(context.getString(R.string.eta_mtr_car_loading_status2))
                    trainCarLoadingButton.setOnClickListener(DispatchClickListener(this, carLeadingArr, etaIndex, 5))
                    // Car length shows "-" unless the first-train check below clears it.
                    trainCarLengthText.setText("-")

                    // Only the first train can show the loading button: with two or more car
                    // entries, for example positions 1 and 2, the button becomes visible and the
                    // length text is blanked.
                    if (etaIndex == 0) {
                        val firstCarLoading = carLeadingArr[etaIndex]
                        if (firstCarLoading.size > 1) {
                            trainCarLoadingButton.visibility = View.VISIBLE
                            trainCarLengthText.text = ""
                        }
                    }

                    // Checks the first train's map on every iteration, so an empty first map hides
                    // the loading view in every row.
                    if (carLeadingArr[0].size == 0) {
                        trainCarLeadingView.visibility = View.GONE
                    }
                    trainCarLoadingButton.setBackgroundResource(R.drawable.mtr_eta_button)

                    // Builds a spoken description for the row; English puts the platform label
                    // before the number, while other languages put the number before the label.
                    if (Main.languageCode == "EN") {
                        val routeTo = context.getString(R.string.general_route_to)
                        val destName = etaItem.getString("DEST_NAME")
                        val platformLabel = context.getString(R.string.mtr_accessibility_platform)
                        val plat = etaItem.getString("PLAT")
                        val nextArrivalLabel = context.getString(R.string.mtr_next_arrival)
                        val countdown = etaItem.getString("COUNTDOWN_TIME")
                        val builder = SpecialEffectsUtils.buildFive(routeTo, ": ", destName, ",", platformLabel)
                        app.text.SharedHelpers.append4(builder, " ", plat, ",", nextArrivalLabel)
                        mtrEtaData.contentDescription = builder.append(": ").append(countdown).toString()
                    }
                    else{
                        val routeTo = context.getString(R.string.general_route_to)
                        val destName = etaItem.getString("DEST_NAME")
                        val plat = etaItem.getString("PLAT")
                        val platformLabel = context.getString(R.string.mtr_accessibility_platform)
                        val nextArrivalLabel = context.getString(R.string.mtr_next_arrival)
                        val countdown = etaItem.getString("COUNTDOWN_TIME")
                        val builder = SpecialEffectsUtils.buildFive(routeTo, ": ", destName, ", ", plat)
                        app.text.SharedHelpers.append4(builder, platformLabel, ",", nextArrivalLabel, ": ")
                        mtrEtaData.contentDescription = builder.append(countdown).toString()
                    }

                    // Hides the loading view of each row whatever the checks above decided.
                    trainCarLeadingView.visibility = View.GONE
                    trainCarLoadingContainer.addView(mtrEtaData)
                }

                // After all rows are added, the data area is shown and the remark is hidden.
                trainCarLoadingContainer.visibility = LinearLayout.VISIBLE
                (binding.etaDataLayout as LinearLayout).visibility = LinearLayout.VISIBLE
                (binding.remarkText as TextView).visibility = LinearLayout.GONE
            } else {
                // With no trains, the card shows the REMARK text and hides the column headers and
                // the data area.
                remark.setText(dirObj.getString("REMARK"))
                UiHelper.applyTextStyleDefaults(remark, R.dimen.font_size_large, 60, context)
                remark.visibility = TextView.VISIBLE
                trainCar.visibility = TextView.GONE
                dataLayout.visibility = LinearLayout.GONE
                mtrEtaDataContainer.visibility = LinearLayout.GONE
            }
        }
    }

    /**
     * Only `mtrID` is required; the line code and direction default to empty, and `fromView`
     * defaults to "transportView".
     */
    fun setup(mtrID: String, lineCode: String = "", direction: String = "", fromView: String = "transportView") {
        val inflater = LayoutInflater.from(context)
        this.fromView = fromView
        this.direction = direction
        this.lineCode = lineCode

        val mtrEtaViewRoot = inflater.inflate(R.layout.mtr_eta_view, null, false)
        val connectionMessage = requireView<TextView>(mtrEtaViewRoot, R.id.connection_msg)
        val mtrEtaDirection = requireView<LinearLayout>(mtrEtaViewRoot, R.id.direction)
        val mtrEtaDirectionScrollView = requireView<ScrollView>(mtrEtaViewRoot, R.id.direction_scrollview)
        val mtrEtaLastUpdateTime = requireView<TextView>(mtrEtaViewRoot, R.id.last_update_time)
        val mtrEtaLastUpdateTimeView = requireView<RelativeLayout>(mtrEtaViewRoot, R.id.last_update_time_view)
        val mtrEtaLineMsgs = requireView<LinearLayout>(mtrEtaViewRoot, R.id.line_msgs)
        val mtrEtaHeaderContainer = requireView<LinearLayout>(mtrEtaViewRoot, R.id.mtr_eta_header_view)
        val headerContainer = mtrEtaViewRoot as LinearLayout
        val mtrEtaLineTabs = requireView<LinearLayout>(mtrEtaViewRoot, R.id.mtr_line_tabs)
        val mtrEtaUpdateTimeImg = requireView<ImageView>(mtrEtaViewRoot, R.id.refresh_update_time)

        // The views must be stored before `fetchEta` runs, because its offline branch writes to
        // `connectionMsg`.
        mainLayout = GeneralDialog()
        mainLayout.connectionMsg = connectionMessage
        mainLayout.direction = mtrEtaDirection
        mainLayout.lastUpdateTime = mtrEtaLastUpdateTime
        mainLayout.lastUpdateTimeView = mtrEtaLastUpdateTimeView
        mainLayout.lineMsgs = mtrEtaLineMsgs
        mainLayout.mtrEtaHeaderView = mtrEtaHeaderContainer
        mainLayout.mtrEtaView = headerContainer
        mainLayout.mtrLineTabs = mtrEtaLineTabs
        mainLayout.refreshUpdateTime = mtrEtaUpdateTimeImg

        // Stored before the first request, which sends it as the stop id.
        this.mtrId = mtrID

        // Removes callbacks left from an earlier setup, so an old stop's refresh task does not
        // keep running on the handler.
        for (runnable in this.pendingCallbacks) {
            if (runnable != null) {
                context.handler.removeCallbacks(runnable)
            }
        }
        this.pendingCallbacks.clear()

        // Index 0 is the header's back action; the refresh icon below uses index 1 of the same
        // listener class.
        this.leftListener = ActionClickListener(this, 0)

        newHeaderView = HeaderController(context)
        HeaderController.showBackButton(newHeaderView, false, 0)
        HeaderController.configureLeftButton(newHeaderView, leftListener, R.drawable.back, false)
        HeaderController.resetHeaderLayout(newHeaderView)
        // The header gets an empty content view, because this screen places its own content
        // beneath the header container.
        newHeaderView.setContentView(LinearLayout(context))
        (newHeaderView.headerViews.bookmarkIcon as ImageView).setContentDescription(context.getString(R.string.general_bookmark))
        (mainLayout.mtrEtaHeaderView as LinearLayout).addView(newHeaderView.getHeaderView())

        (mainLayout.refreshUpdateTime as ImageView).contentDescription = context.getString(R.string.e_refresh)
        (mainLayout.refreshUpdateTime as ImageView).setOnClickListener(ActionClickListener(this, 1))

        // Clears the view lists and the line tabs before the first fetch.
        this.lineMsgViews.clear()
        this.directionViews.clear()
        (mainLayout.mtrLineTabs as LinearLayout).removeAllViews()

        // The first request is sent with `autoRefresh` false.
        fetchEta(false)

        // Cancels the activity's auto-refresh, runs the new task once straight away and records it
        // in `pendingCallbacks` so the next `setup` can remove it.
        if (Main.eTARefreshEnable) {
            context.cancelAutoRefresh()
            this.pendingCallbacks.clear()
            autoUpdateRunnable = TaskRunnable(28, this)
            autoUpdateRunnable.run()
            this.pendingCallbacks.add(autoUpdateRunnable)
        }

        (mainLayout.mtrEtaView as LinearLayout).addOnAttachStateChangeListener(com.google.android.material.textfield.DetachListener(11, this))

        // Sizes, colors and the update time are applied last, after every view they touch has been
        // stored in `mainLayout`.
        updateTextSizes()

        updateHeader()

        showLastUpdateTime()
    }

}
