/*
 * Shows one step of a route search (walking, cycling or drive) inside a shared header that pages
 * from step to step with left and right arrows. bind casts the data to the model for that mode,
 * resets and refills that mode's views, then sets the arrows and the previous/next listeners from
 * index and count, and finally reapplies text styles. showHeader picks which mode's view sits in
 * the header's content area. createTagView builds the rounded drive tags and gathers their tip
 * text from JSON. The same view objects are refilled on every call, so each bind must clear what
 * the last one set.
 */
package app.ui4

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.ItemBinding
import app.click.SwitchClickListener
import app.header.HeaderScrollBinding
import app.model2.RouteStep
import app.model2.ExitInfo
import app.model2.AccessInfo
import app.quicksearch.QuickSearchDialogs
import app.startup.AppComponents
import app.text.TextFormatter
import app.ui2.ClickListener
import app.ui2.MultiActionClickListener
import app.ui2.TaggedClickListener
import app.util2.UiHelper
import app.util2.Helpers.concat2
import app.util2.Helpers.copyJsonField
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textfield.TouchListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Ref
import mtr.view.RouteViewHolder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the header binding and the three per-mode view holders, named walkingRoute, driveRoute and
 * cyclingRoute as they stand, and refills them on each bind. density turns dp values into pixels
 * throughout, for example 30 dp at density 2.0 gives 60 px; sizeScale is kept but not read in this
 * class.
 */
public class RouteSearchItemBinder(
    var activity: MainActivity,
    var headerBinding: HeaderScrollBinding,
    var walkingRoute: AppComponents,
    var driveRoute: QuickSearchDialogs,
    var cyclingRoute: RouteViewHolder,
    var density: Float,
    var sizeScale: Float
) {

    /**
     * Position of the step now shown. bind sets it and compares it with count to decide whether
     * the arrows and buttons at each end stay active.
     */
    var index: Int = 0
    /**
     * Number of steps in the current list. index == count - 1 marks the last step, so for count 1
     * both ends are inactive.
     */
    var count: Int = 0
    /**
     * Mode key from the latest bind, in lower case. It chooses which pair of PageStepListener
     * codes is built.
     */
    var type: String = ""
    /**
     * Assigned in bind only for "drive", "cycling" and "walking". Reading this or rightListener
     * before any such assignment throws UninitializedPropertyAccessException.
     */
    lateinit var leftListener: View.OnClickListener
    lateinit var rightListener: View.OnClickListener

    /**
     * Matches upper-case keys only ("CYCLING", "WALKING", "DRIVE"). Any other value leaves the
     * content area empty. removeAllViews runs first so that a view added earlier is detached,
     * because adding a view that still has a parent throws IllegalStateException.
     */
    fun showHeader(type: String) {
        val header = this.headerBinding
        (header.contentView as LinearLayout).removeAllViews()
        when (type) {
            "CYCLING" -> (header.contentView as LinearLayout).addView(this.cyclingRoute.routeSearchCyclingView as LinearLayout)
            "WALKING" -> (header.contentView as LinearLayout).addView(this.walkingRoute.routeSearchWalkingView as LinearLayout)
            "DRIVE" -> (header.contentView as LinearLayout).addView(this.driveRoute.searchResultItemDriveView as LinearLayout)
        }
    }

    /**
     * Sets the base font size and style code for the labels of all three modes, whichever mode is
     * shown. bind calls it at the end of every pass.
     */
    fun applyTextStyles() {
        val driveRoute = this.driveRoute
        // The numeric style codes here and below are passed straight to UiHelper. Only the dimen
        // resource changes from label to label.
        UiHelper.applyTextStyleDefaults(driveRoute.searchResultItemDriveDistanceLabel as TextView, R.dimen.font_size_normal, 2, this.activity, null, null, 112)
        val nameLabel = driveRoute.searchResultItemDriveNameLabel as TextView
        // The drive name label gets only a colour in the default theme. Its size is set in the
        // tdTheme branch below.
        nameLabel.setTextColor(UiHelper.getColorResource(this.activity, 2))
        val walkingRoute = this.walkingRoute
        UiHelper.applyTextStyleDefaults(walkingRoute.routeSearchWalkingLocationLabel as TextView, R.dimen.font_size_little_large, 6, this.activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(walkingRoute.routeSearchWalkingDistanceLabel as TextView, R.dimen.font_size_normal, 6, this.activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(walkingRoute.routeSearchWalkingWarningLabel as TextView, R.dimen.font_size_little_small, 39, this.activity, null, null, 112)
        val cyclingRoute = this.cyclingRoute
        UiHelper.applyTextStyleDefaults(cyclingRoute.routeSearchCyclingDistanceLabel as TextView, R.dimen.font_size_normal, 2, this.activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(cyclingRoute.routeSearchCyclingLocationLabel as TextView, R.dimen.font_size_large, 2, this.activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(cyclingRoute.roteSearchCyclingWarningLabel as TextView, R.dimen.font_size_normal, 39, this.activity, null, null, 112)
        // These calls run after the defaults above, so under tdTheme they replace the drive
        // distance and name styles with the theme colour keys.
        if (Main.tdTheme) {
            UiHelper.applyTextStyleDefaults(driveRoute.searchResultItemDriveDistanceLabel as TextView, R.dimen.font_size_normal, 2, this.activity, "COLOR_TD_SURFACE_TEXT_SEC", null, 96)
            UiHelper.applyTextStyle(nameLabel, R.dimen.font_size_large, 1, this.activity, "COLOR_TD_SURFACE_TEXT_TITLE_HIGHLIGHT", "body", 2)
        }
    }

    /**
     * Stores type, index and count, then fills the views for that mode. data must match the mode:
     * AccessInfo for "walking", RouteStep for "cycling", ExitInfo for "drive". A mismatch throws
     * ClassCastException. An unknown type changes no content, but the arrows and buttons are still
     * updated.
     */
    public fun bind(type: String, index: Int, count: Int, data: Any?) {
        this.type = type
        this.index = index
        this.count = count
        UiHelper.logDebug("HEADER SCROLL UPDATE FROM $type||$index")
        // Reused by the cycling icon loop and the accessibility strings at the end. The walking
        // remarks block declares its own context with the same value.
        val context = this.activity as Context
        when (type) {
            "walking" -> {
                // Every optional walking view is hidden first because the same views serve every
                // step. Without this reset, icons or warnings from the previous step would stay on
                // screen.
                val access = data as AccessInfo
                (this.walkingRoute.routeSearchWalkingDetailView as LinearLayout).visibility = View.GONE
                val slopesIcon = this.walkingRoute.routeSearchWalkingSlopesIcon as ImageView
                slopesIcon.visibility = View.GONE
                val narrowRoadIcon = this.walkingRoute.routeSearchWalkingNarrowRoadIcon as ImageView
                narrowRoadIcon.visibility = View.GONE
                val stairsIcon = this.walkingRoute.routeSearchWalkingStairsIcon as ImageView
                stairsIcon.visibility = View.GONE
                val crossingIcon = this.walkingRoute.routeSearchWalkingCrossingIcon as ImageView
                crossingIcon.visibility = View.GONE
                val escalatorIcon = this.walkingRoute.routeSearchWalkingEscalatorIcon as ImageView
                escalatorIcon.visibility = View.GONE
                val obstaclesIcon = this.walkingRoute.routeSearchWalkingObstaclesIcon as ImageView
                obstaclesIcon.visibility = View.GONE
                val dropKerbIcon = this.walkingRoute.routeSearchWalkingDropKerbIcon as ImageView
                dropKerbIcon.visibility = View.GONE
                val railIcon = this.walkingRoute.routeSearchWalkingRailIcon as ImageView
                railIcon.visibility = View.GONE
                val noLightIcon = this.walkingRoute.routeSearchWalkingNoLightIcon as ImageView
                noLightIcon.visibility = View.GONE
                val warningView = this.walkingRoute.routeSearchWalkingWarningView as LinearLayout
                warningView.visibility = View.GONE
                val remarksView = this.walkingRoute.routeSearchWalkingRemarksView as LinearLayout
                remarksView.visibility = View.GONE
                // pointNo holds a drawable resource id. The origin and destination drawables are
                // shown as they are, and every other direction drawable is tinted through
                // tintDrawableWithDefaults.
                val resId = access.pointNo
                if (resId == R.drawable.direction_ori_3x || resId == R.drawable.direction_dest_2x) {
                    (this.walkingRoute.routeSearchWalkingDirectionIcon as ImageView).setImageResource(resId)
                } else {
                    (this.walkingRoute.routeSearchWalkingDirectionIcon as ImageView).setImageDrawable(UiHelper.tintDrawableWithDefaults(this.activity, resId, 26, 0, 0, null, 120))
                }
                (this.walkingRoute.routeSearchWalkingLocationLabel as TextView).text = access.desc
                (this.walkingRoute.routeSearchWalkingDistanceLabel as TextView).text = access.distance
                // The speaker button appears only while Main.voiceoverEnable is set. Its
                // SwitchClickListener gets code 6 together with this binder and the step.
                val speakerView = this.walkingRoute.routeSearchWalkingSpeakerView as LinearLayout
                if (Main.voiceoverEnable) {
                    speakerView.visibility = View.VISIBLE
                    UiHelper.applyBackgroundStyleOrDefault(speakerView, 34, 3, 0, this.activity, null, 96)
                    (this.walkingRoute.routeSearchWalkingSpeakerIcon as ImageView).setImageDrawable(UiHelper.tintDrawableWithDefaults(this.activity, R.drawable.sound_3x, 8, 0, 0, null, 120))
                    speakerView.setOnClickListener(SwitchClickListener(6, this, access))
                } else {
                    speakerView.visibility = View.GONE
                }
                // -99 marks a type without an icon
                val iconRes = when (access.type) {
                    "INDOOR" -> R.drawable.w_indoor
                    "SUBWAY" -> R.drawable.w_subway
                    "MTR" -> R.drawable.w_mtr
                    "LIFT" -> R.drawable.w_lift
                    "RAMP" -> R.drawable.w_ramp
                    "STAIR" -> R.drawable.w_stair
                    "XGCAU" -> R.drawable.w_road
                    "XGOTH" -> R.drawable.w_crossother
                    "XGSIG" -> R.drawable.w_roadsignal
                    "XGZEB" -> R.drawable.w_road
                    "BRIDGE" -> R.drawable.w_bridge
                    "ESCALB" -> R.drawable.w_escalb
                    "ESCALD" -> R.drawable.w_escald
                    "ESCALU" -> R.drawable.w_escalu
                    else -> -99
                }
                // Types with no icon (-99) hide the view instead of keeping the image from an
                // earlier step.
                val typeIcon = this.walkingRoute.routeSearchWalkingTypeIcon as ImageView
                if (iconRes != -99) {
                    typeIcon.visibility = View.VISIBLE
                    typeIcon.setImageResource(iconRes)
                } else {
                    typeIcon.visibility = View.GONE
                }
                // The warning row was hidden in the reset above and is shown only when this step
                // has warning text.
                if (access.warningText.isNotEmpty()) {
                    warningView.visibility = View.VISIBLE
                    (this.walkingRoute.routeSearchWalkingWarningLabel as TextView).text = access.warningText
                }
                // Each of the nine condition flags follows the same rule. "Y" shows the warning
                // drawable, "C" shows the caution drawable, and any other value leaves the icon
                // hidden from the reset.
                if (access.slopes == "Y") {
                    slopesIcon.visibility = View.VISIBLE
                    slopesIcon.setImageResource(R.drawable.warning_slopes)
                } else if (access.slopes == "C") {
                    slopesIcon.visibility = View.VISIBLE
                    slopesIcon.setImageResource(R.drawable.caution_warning_slopes)
                }
                if (access.narrow == "Y") {
                    narrowRoadIcon.visibility = View.VISIBLE
                    narrowRoadIcon.setImageResource(R.drawable.warning_narrow_road)
                } else if (access.narrow == "C") {
                    narrowRoadIcon.visibility = View.VISIBLE
                    narrowRoadIcon.setImageResource(R.drawable.caution_warning_narrow_road)
                }
                if (access.stairs == "Y") {
                    stairsIcon.visibility = View.VISIBLE
                    stairsIcon.setImageResource(R.drawable.warning_stairs)
                } else if (access.stairs == "C") {
                    stairsIcon.visibility = View.VISIBLE
                    stairsIcon.setImageResource(R.drawable.caution_warning_stairs)
                }
                if (access.crossing == "Y") {
                    crossingIcon.visibility = View.VISIBLE
                    crossingIcon.setImageResource(R.drawable.warning_crossing_wo_signal)
                } else if (access.crossing == "C") {
                    crossingIcon.visibility = View.VISIBLE
                    crossingIcon.setImageResource(R.drawable.caution_warning_wo_signal)
                }
                if (access.escalator == "Y") {
                    escalatorIcon.visibility = View.VISIBLE
                    escalatorIcon.setImageResource(R.drawable.warning_escalator)
                } else if (access.escalator == "C") {
                    escalatorIcon.visibility = View.VISIBLE
                    escalatorIcon.setImageResource(R.drawable.caution_warning_escalator)
                }
                if (access.dropkerb == "Y") {
                    dropKerbIcon.visibility = View.VISIBLE
                    dropKerbIcon.setImageResource(R.drawable.warning_wo_dropkerb)
                } else if (access.dropkerb == "C") {
                    dropKerbIcon.visibility = View.VISIBLE
                    dropKerbIcon.setImageResource(R.drawable.caution_warning_wo_dropkerb)
                }
                if (access.obstacles == "Y") {
                    obstaclesIcon.visibility = View.VISIBLE
                    obstaclesIcon.setImageResource(R.drawable.warning_obstacles)
                } else if (access.obstacles == "C") {
                    obstaclesIcon.visibility = View.VISIBLE
                    obstaclesIcon.setImageResource(R.drawable.caution_warning_obstacles)
                }
                if (access.rail == "Y") {
                    railIcon.visibility = View.VISIBLE
                    railIcon.setImageResource(R.drawable.warning_rail)
                } else if (access.rail == "C") {
                    railIcon.visibility = View.VISIBLE
                    railIcon.setImageResource(R.drawable.caution_warning_rail)
                }
                if (access.noLight == "Y") {
                    noLightIcon.visibility = View.VISIBLE
                    noLightIcon.setImageResource(R.drawable.warning_nolight)
                } else if (access.noLight == "C") {
                    noLightIcon.visibility = View.VISIBLE
                    noLightIcon.setImageResource(R.drawable.caution_warning_nolight)
                }
                // Clears the button added by the previous bind, because otherwise buttons would
                // pile up in the remarks row.
                remarksView.removeAllViews()
                // access.time is a JSON object, and the row appears when it has at least one key.
                if (access.time.length() > 0) {
                    remarksView.visibility = View.VISIBLE
                    // This local type shadows the parameter only inside this block, so this.type
                    // still holds the mode. For example, a LIFT step whose time "type" is "CLOSE"
                    // gives "l_main"; anything else gives "oh". getString throws JSONException if
                    // a LIFT step lacks "type".
                    val type = if (access.type == "LIFT" && access.time.getString("type") == "CLOSE") "l_main" else "oh"
                    // The chosen text goes to the ClickListener: remarkOh for opening hours,
                    // remarkLift for the lift case.
                    val text = if (type == "oh") access.remarkOh else access.remarkLift
                    val clickListener = ClickListener(this, access, type, text, 2)
                    val context = this.activity as Context
                    val item = ItemBinding.inflateGeneralButton(LayoutInflater.from(context))
                    // Only the lift case passes a named colour key to the background style. The
                    // opening-hours case passes an empty key.
                    val errorString = if (type == "oh") "" else "Text_Red_Error"
                    UiHelper.applyBackgroundStyleOrDefault(item.rootLayout, 49, 3, 0, context, errorString, 64)
                    UiHelper.applyTextStyleDefaults(item.labelView, R.dimen.font_size_normal, 18, context, null, null, 112)
                    // The button's image and its label resource both follow the same "oh" test, so
                    // the lift case shows an icon and the lift main-hour string.
                    item.imageView.visibility = if (type == "oh") View.GONE else View.VISIBLE
                    item.labelView.text = context.getString(if (type == "oh") R.string.general_opening_hours else R.string.walking_lift_main_hour)
                    item.rootLayout.setOnClickListener(clickListener)
                    remarksView.addView(item.rootLayout)
                }
            }
            "cycling" -> {
                // The same rule as in walking applies: origin and destination drawables are shown
                // untinted, and all others are tinted.
                val cycling = data as RouteStep
                val iconRes = cycling.pointNo
                if (iconRes == R.drawable.direction_ori_3x || iconRes == R.drawable.direction_dest_2x) {
                    (this.cyclingRoute.routeSearchCyclingDirectionIcon as ImageView).setImageResource(iconRes)
                } else {
                    (this.cyclingRoute.routeSearchCyclingDirectionIcon as ImageView).setImageDrawable(UiHelper.tintDrawableWithDefaults(this.activity, iconRes, 26, 0, 0, null, 120))
                }
                (this.cyclingRoute.routeSearchCyclingDistanceLabel as TextView).text = cycling.distance
                (this.cyclingRoute.routeSearchCyclingLocationLabel as TextView).text = cycling.desc
                // The warning row is both shown and hidden here, because the cycling views have no
                // reset block before this point.
                val warning = cycling.warningText
                val warningView = this.cyclingRoute.routeSearchCyclingWarningView as LinearLayout
                if (warning != "") {
                    warningView.visibility = View.VISIBLE
                    (this.cyclingRoute.roteSearchCyclingWarningLabel as TextView).text = warning
                } else {
                    warningView.visibility = View.GONE
                }
                (this.cyclingRoute.routeSearchCyclingDetailView as LinearLayout).visibility = View.GONE
                // Cleared on each bind because icons are added, not replaced.
                val iconView = this.cyclingRoute.routeSearchCyclingIconView as LinearLayout
                iconView.removeAllViews()
                val icons = cycling.warningIcon
                // Adds one 30 dp square ImageView for each name in warningIcon, in array order. A
                // name outside the five known ones still adds an empty view of that size.
                for (i in 0 until icons.length()) {
                    val icon = icons.getString(i)
                    val imageView = ImageView(context)
                    // For example, density 3.0 gives a 90 px square.
                    val size = (30 * this.density).toInt()
                    imageView.layoutParams = LinearLayout.LayoutParams(size, size)
                    when (icon) {
                        "steepUp" -> imageView.setImageResource(R.drawable.cycle_steep_up)
                        "slow" -> imageView.setImageResource(R.drawable.cycle_slow)
                        "deviation" -> imageView.setImageResource(R.drawable.cycle_sharp_deviation)
                        "dismount" -> imageView.setImageResource(R.drawable.cycle_dismount)
                        "steepDown" -> imageView.setImageResource(R.drawable.cycle_steep_down)
                    }
                    iconView.addView(imageView)
                }
            }
            "drive" -> {
                // Only the tdTheme branch fills the name, distance, direction icon, highway, toll
                // and CCTV views. The restriction tags after it are added in every theme.
                val driveData = data as ExitInfo
                val tagView = this.driveRoute.searchResultItemDriveTagView as FlexboxLayout
                // Tags from the previous bind are removed so that each step shows only its own.
                tagView.removeAllViews()
                if (Main.tdTheme) {
                    (this.driveRoute.searchResultItemDriveNameLabel as TextView).text = TextFormatter.startBuilder(driveData.desc).append(driveData.name).toString()
                    (this.driveRoute.searchResultItemDriveDistanceLabel as TextView).text = driveData.sDist
                    (this.driveRoute.searchResultItemDriveDetailView as LinearLayout).visibility = View.GONE
                    // Hidden by default. Only the 'R' case below can show it again.
                    val cctvButton = this.driveRoute.searchResultItemDriveCctvButton as LinearLayout
                    cctvButton.visibility = View.GONE
                    // The char chooses the direction icon: 'O' origin, 'D' destination, 'I' a
                    // red-tinted destination icon, 'R' a turn icon chosen by time. Any other char
                    // leaves the icon as the previous bind set it.
                    val ss = driveData.sign
                    val directionIcon = this.driveRoute.searchResultItemDriveIcon as ImageView
                    if (ss == 'O') {
                        directionIcon.setImageResource(R.drawable.direction_ori_3x)
                    } else if (ss == 'D') {
                        directionIcon.setImageResource(R.drawable.direction_dest_2x)
                    } else if (ss == 'I') {
                        directionIcon.setImageDrawable(UiHelper.tintDrawable(this.activity, R.drawable.direction_dest_2x, 37, 36, 36, "Text_Red_Error", true))
                    } else if (ss == 'R') {
                        // For 'R', the CCTV button is shown only when ss is not empty.
                        if (driveData.ss != "") cctvButton.visibility = View.VISIBLE
                        // Values 0 to 4 each map to one turn drawable, with 1 to 3 tinted by a
                        // theme colour key. Other values leave the icon unchanged.
                        when (driveData.time) {
                            0 -> directionIcon.setImageDrawable(UiHelper.tintDrawableWithDefaults(this.activity, R.drawable.turn0, 37, 0, 0, null, 120))
                            1 -> directionIcon.setImageDrawable(UiHelper.tintDrawableWithDefaults(this.activity, R.drawable.turn1b_svg, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI", 64))
                            2 -> directionIcon.setImageDrawable(UiHelper.tintDrawableWithDefaults(this.activity, R.drawable.turn2b_svg, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI", 64))
                            3 -> directionIcon.setImageDrawable(UiHelper.tintDrawableWithDefaults(this.activity, R.drawable.turn3b_svg, 1, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI", 64))
                            4 -> directionIcon.setImageDrawable(UiHelper.tintDrawableWithDefaults(this.activity, R.drawable.turn4, 37, 0, 0, null, 120))
                        }
                    }
                    // Hidden first and shown only when num has text, which then goes into the
                    // highway label.
                    val highwayView = this.driveRoute.searchResultItemDriveHighwayView as FrameLayout
                    highwayView.visibility = View.GONE
                    if (driveData.num.isNotEmpty()) {
                        val highwayNum = this.driveRoute.searchResultItemDriveHighwayNum as TextView
                        highwayNum.text = driveData.num
                        UiHelper.applyTextStyle(highwayNum, R.dimen.FONT_SIZE_XS_ORI, 0, this.activity, "Text_Dark", "body", 2)
                        highwayView.visibility = View.VISIBLE
                    }
                    val tollView = this.driveRoute.searchResultItemDriveTollView as LinearLayout
                    tollView.visibility = View.GONE
                    // The toll row appears only when tb is above zero. The label is the toll
                    // string, then ": $", then tb, so tb 15 gives a label ending in ": $15".
                    if (driveData.tb > 0) {
                        val tollLabel = this.driveRoute.searchResultItemDriveTollLabel as TextView
                        tollLabel.text = TextFormatter.joinToBuilder(context.getString(R.string.route_search_drive_toll), ": $")
                            .append(driveData.tb)
                            .toString()
                        tollLabel.setTextColor(UiHelper.getColorResource(this.activity, 18))
                        UiHelper.applyTextStyle(tollLabel, R.dimen.FONT_SIZE_XXS_ORI, 1, this.activity, "Always_White", "body", 2)
                        UiHelper.applyBackgroundStyleOrDefault(tollView, 49, 3, 0, this.activity, null, 96)
                        tollView.visibility = View.VISIBLE
                        // Listener mode 0 is for chtTolls "Y" with chtId WHT, EHT or CHT. Mode 1
                        // is for chtTolls "Y" with any other chtId. Mode 2 is for a non-empty
                        // tolls list. If none of these hold, no listener is set here.
                        if (driveData.chtTolls == "Y" && (driveData.chtId == "WHT" || driveData.chtId == "EHT" || driveData.chtId == "CHT")) {
                            tollView.setOnClickListener(TollInfoClickListener(this, driveData, 0))
                        } else if (driveData.chtTolls == "Y") {
                            tollView.setOnClickListener(TollInfoClickListener(this, driveData, 1))
                        } else if (driveData.tolls.length > 0) {
                            tollView.setOnClickListener(TollInfoClickListener(this, driveData, 2))
                        }
                    }
                    // Builds one JSON object per entry of Main.etaRouteArray for the CCTV
                    // listener. Each entry's "shp" is parsed as a JSON array whose items 0 and 1
                    // become LAT and LNG, and position keeps the entry's index x. A missing key or
                    // a shp with fewer than two items throws JSONException.
                    val etaRoutes = Main.etaRouteArray
                    val urlShpArray = JSONArray()
                    for (x in 0 until etaRoutes.length()) {
                        val etaRoute = etaRoutes.getJSONObject(x)
                        val shpArray = JSONArray(etaRoute.getString("shp"))
                        val item = JSONObject()
                        // URL takes whatever copyJsonField returns when given the route, its
                        // "name" key, the new item and the "NAME" and "url" keys.
                        item.put("URL", copyJsonField(etaRoute, "name", item, "NAME", "url"))
                        item.put("LAT", shpArray.getDouble(0))
                        item.put("LNG", shpArray.getDouble(1))
                        item.put("id", etaRoute.getString("id"))
                        item.put("position", x)
                        urlShpArray.put(item)
                    }
                    // The label and the button word are joined for accessibility readout. The
                    // previous and next buttons below follow the same pattern.
                    cctvButton.contentDescription = StringBuilder().append(context.getString(R.string.live_traffic_cctv_along_route)).append(context.getString(R.string.talkback_button)).toString()
                    cctvButton.setOnClickListener(TaggedClickListener(driveData, this, urlShpArray, 4))
                }
                // Tags are added in a fixed order: ped, permit, vehicleR, vehicleP, turnR, pnr.
                // Each appears only when its string is not empty.
                if (driveData.ped.isNotEmpty()) {
                    tagView.addView(createTagView("ped", driveData.ped))
                }
                if (driveData.permit.isNotEmpty()) {
                    tagView.addView(createTagView("permit", driveData.permit))
                }
                if (driveData.vehicleR.isNotEmpty()) {
                    tagView.addView(createTagView("vehicleR", driveData.vehicleR))
                }
                if (driveData.vehicleP.isNotEmpty()) {
                    tagView.addView(createTagView("vehicleP", driveData.vehicleP))
                }
                if (driveData.turnR.isNotEmpty()) {
                    tagView.addView(createTagView("turnR", driveData.turnR))
                }
                if (driveData.pnr.isNotEmpty()) {
                    tagView.addView(createTagView("pnr", driveData.pnr))
                }
            }
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not shift
        // at the first or last step.
        val header = this.headerBinding
        if (index == 0) (header.leftArrow as ImageView).visibility = View.INVISIBLE else (header.leftArrow as ImageView).visibility = View.VISIBLE
        if (index == count - 1) (header.rightArrow as ImageView).visibility = View.INVISIBLE else (header.rightArrow as ImageView).visibility = View.VISIBLE
        // Each mode gets its own pair of PageStepListener codes: even for left, odd for right. An
        // unknown mode keeps the listeners from an earlier bind.
        when (this.type) {
            "drive" -> {
                this.leftListener = PageStepListener(this, 0)
                this.rightListener = PageStepListener(this, 1)
            }
            "cycling" -> {
                this.leftListener = PageStepListener(this, 2)
                this.rightListener = PageStepListener(this, 3)
            }
            "walking" -> {
                this.leftListener = PageStepListener(this, 4)
                this.rightListener = PageStepListener(this, 5)
            }
        }
        val leftButton = header.leftButton as LinearLayout
        val rightButton = header.rightButton as LinearLayout
        // At the ends the listener is set to null so that the invisible arrow's button does
        // nothing when tapped.
        if (this.index == 0) leftButton.setOnClickListener(null) else leftButton.setOnClickListener(this.leftListener)
        if (this.index == this.count - 1) rightButton.setOnClickListener(null) else rightButton.setOnClickListener(this.rightListener)
        leftButton.contentDescription = StringBuilder().append(context.getString(R.string.general_previous)).append(context.getString(R.string.talkback_button)).toString()
        rightButton.contentDescription = concat2(context.getString(R.string.general_next), context.getString(R.string.talkback_button))
        (header.contentView as LinearLayout).setOnTouchListener(TouchListener(3, this))
        (this.headerBinding.backgroundView as LinearLayout).setBackgroundColor(UiHelper.getColorResource(this.activity, 3))
        // Runs last so that any styles changed while filling the views are set again, including
        // the tdTheme overrides for the drive labels.
        applyTextStyles()
    }

    /**
     * Builds one rounded tag: a title chosen by key and a tap handler that gets the raw info, the
     * label view and the joined tip text. An unknown key leaves the label empty.
     */
    fun createTagView(key: String, info: String): LinearLayout {
        val warningText = TextView(this.activity)
        when (key) {
            "pnr" -> warningText.text = this.activity.getString(R.string.route_search_drive_pnr)
            "turnR" -> warningText.text = this.activity.getString(R.string.route_search_drive_turn_restrict)
            "vehicleR" -> warningText.text = this.activity.getString(R.string.route_search_drive_vehicle_restrict)
            "vehicleP" -> warningText.text = this.activity.getString(R.string.route_search_drive_vehicle_prohibit)
            "permit" -> warningText.text = this.activity.getString(R.string.route_search_drive_permit)
            "ped" -> warningText.text = this.activity.getString(R.string.route_search_drive_pedestrian)
        }
        // Margins and padding are in dp scaled by density. At density 2.0, 5 dp becomes 10 px of
        // end and bottom margin, and 10 and 2 dp become 20 px side and 4 px vertical padding.
        val parent = LinearLayout(this.activity)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val left = (5 * this.density).toInt()
        params.setMarginEnd(left)
        params.bottomMargin = left
        val sideMargin = (10 * this.density).toInt()
        val topMargin = (2 * this.density).toInt()
        parent.setPadding(sideMargin, topMargin, sideMargin, topMargin)
        parent.layoutParams = params
        parent.orientation = LinearLayout.VERTICAL
        parent.gravity = Gravity.CENTER
        // The rounded shape is set first and then styled. pnr gets a different style code from the
        // restriction tags.
        parent.setBackgroundResource(R.drawable.shape_round_5)
        if (key == "pnr") {
            UiHelper.applyBackgroundStyleOrDefault(parent, 49, 3, 0, this.activity, null, 96)
        } else {
            UiHelper.applyBackgroundStyleOrDefault(parent, 39, 3, 0, this.activity, null, 96)
        }
        UiHelper.applyTextStyle(warningText, R.dimen.FONT_SIZE_XS_ORI, 1, this.activity, "Always_White", "body", 2)
        // getDimension returns pixels, which are cut to a whole number. The textSize setter takes
        // sp, so the value is divided by density and scaled by Main.fontScale. For example, 42 px
        // at density 3.0 with fontScale 1.2 gives 16.8.
        val fontSize = this.activity.resources.getDimension(R.dimen.font_size_little_small).toInt().toFloat()
        warningText.textSize = fontSize * Main.fontScale / this.activity.resources.displayMetrics.density
        parent.addView(warningText)
        val tipLines = ArrayList<String>()
        // pnr never collects tips, so its joined text stays empty. Invalid JSON in info throws
        // JSONException.
        if (info.isNotEmpty() && key != "pnr") {
            // Below SDK 31, every backslash is removed from info before it is parsed. From 31 up,
            // info is parsed as it is.
            val tipsArray = if (Build.VERSION.SDK_INT >= 31) {
                JSONArray(info)
            } else {
                JSONArray(info.replace("\\", ""))
            }
            for (i in 0 until tipsArray.length()) {
                val desc = tipsArray.getJSONObject(i).getString("desc")
                // Keeps only the first copy of each desc, in order.
                if (!tipLines.contains(desc)) {
                    tipLines.add(desc)
                }
            }
        }
        // A Ref box, so the listener gets a holder for the text rather than a plain string. For
        // example, descs A, B, A join to "A\nB".
        val ref = Ref.ObjectRef<String>()
        ref.element = ""
        if (tipLines.size > 0) {
            for (i in tipLines.indices) {
                if (i > 0) {
                    ref.element = ref.element + "\n" + tipLines[i]
                } else {
                    ref.element = "" + ref.element + tipLines[i]
                }
            }
        }
        // Code 2 is passed to MultiActionClickListener with the key, the raw info and the label
        // view.
        parent.setOnClickListener(MultiActionClickListener(key, info, this, warningText, ref, 2))
        return parent
    }
}
