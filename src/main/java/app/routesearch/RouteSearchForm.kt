/*
 * Inflates the route search layout, binds its child views and keeps them in step with the
 * activity's origin, destination, via point and travel mode. The constructor looks up each
 * required id in turn and throws with the name of the first missing one; only on success are
 * binding and the three mode maps set. refresh restyles the mode menu from travelMode and enables
 * or hides the mode entries. updateLabels and applyTexts fill the texts, and reset calls
 * updateLabels, showIncludePoint and refresh in that order. The district ids are plain fields
 * written by their setters.
 */
package app.routesearch

import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.OblaLioContentBinding
import app.ui.SpecialEffectsUtils
import app.util2.UiHelper
import util.ViewFinder as ViewLookup
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers

/**
 * Manages text fields and other values of the route search panel.
 */
class RouteSearchForm(context: MainActivity) {
    val activity: MainActivity = context
    lateinit var binding: OblaLioContentBinding
    /**
     * The three mode maps share the keys RIDE, DRIVE and WALKING and are filled only when every
     * view lookup in init succeeds.
     */
    private lateinit var modeContainers: HashMap<String, LinearLayout>
    private lateinit var modeLabels: HashMap<String, TextView>
    private lateinit var modeIcons: HashMap<String, ImageView>
    /**
     * Must hold an entry for every key of modeIcons, because refresh reads it with !! and would
     * throw for a missing mode.
     */
    private val modeIconResIds = hashMapOf("RIDE" to R.drawable.pt_3x, "DRIVE" to R.drawable.drive_3x, "WALKING" to R.drawable.walking_3x)
    /**
     * These four numbers are passed to UiHelper as the height and colour arguments for unselected
     * and selected modes; UiHelper decides what they mean.
     */
    private val unselectedHeight = 3
    private val unselectedTextColor = 6
    private val selectedHeight = 37
    private val selectedTextColor = 18
    /**
     * Compared against the mode map keys and against "CYCLING" in refresh; an empty or unknown
     * value matches no key, so every mode is drawn unselected.
     */
    var travelMode = ""
    /** The edit views beside the origin and destination: tapping one clears that end. */
    lateinit var clearOriginButton: LinearLayout
    lateinit var clearDestinationButton: LinearLayout

    init {
        val scale = context.resources.displayMetrics.density
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        val view = SharedHelpers.inflateLayout(context, "from(context)", R.layout.route_search_view, null, false)
        // i always holds the id of the lookup in progress, so when a lookup fails it still names
        // the missing view for the exception below.
        var i = R.id.route_search_dest_field
        // Every required child view must exist; otherwise the missing id is reported below
        val found = run troubleshoot@{
            val route_search_dest_field = ViewLookup.findChild<EditText>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_dest_img
            ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_dest_label
            val route_search_dest_label = ViewLookup.findChild<TextView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_dest_point_edit_img
            ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_dest_point_edit_view
            clearDestinationButton = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_dest_point_view
            ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_include_point_close_img
            ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_include_point_close_view
            val route_search_include_point_close_view = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_include_point_label
            val route_search_include_point_label = ViewLookup.findChild<TextView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_include_point_view
            val route_search_include_point_view = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_drive
            val route_search_menu_drive = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_drive_img
            val route_search_menu_drive_img = ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_drive_label
            val route_search_menu_drive_label = ViewLookup.findChild<TextView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_ride
            val route_search_menu_ride = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_ride_img
            val route_search_menu_ride_img = ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_ride_label
            val route_search_menu_ride_label = ViewLookup.findChild<TextView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_type_view
            val route_search_menu_type_view = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_walk
            val route_search_menu_walk = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_walk_img
            val route_search_menu_walk_img = ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_menu_walk_label
            val route_search_menu_walk_label = ViewLookup.findChild<TextView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_ori_dest_view
            val route_search_ori_dest_view = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_ori_field
            val route_search_ori_field = ViewLookup.findChild<EditText>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_ori_img
            ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_ori_label
            val route_search_ori_label = ViewLookup.findChild<TextView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_ori_point_edit_img
            ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_ori_point_edit_view
            clearOriginButton = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_ori_point_view
            ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_reverse_img
            val route_search_reverse_img = ViewLookup.findChild<ImageView>(view, i) ?: return@troubleshoot false
            i = R.id.route_search_reverse_view
            val route_search_reverse_view = ViewLookup.findChild<LinearLayout>(view, i) ?: return@troubleshoot false
            // The argument order must match the binding's constructor. The image and point views
            // checked above are only tested for presence and are not kept. The root cast throws
            // ClassCastException if the layout's root is not a LinearLayout.
            binding = OblaLioContentBinding(route_search_dest_field, route_search_dest_label, route_search_include_point_close_view, route_search_include_point_label, route_search_include_point_view, route_search_menu_drive, route_search_menu_drive_img, route_search_menu_drive_label, route_search_menu_ride, route_search_menu_ride_img, route_search_menu_ride_label, route_search_menu_type_view, route_search_menu_walk, route_search_menu_walk_img, route_search_menu_walk_label, route_search_ori_dest_view, route_search_ori_field, route_search_ori_label, route_search_reverse_img, route_search_reverse_view, view as LinearLayout)
            modeContainers = hashMapOf("RIDE" to route_search_menu_ride, "DRIVE" to route_search_menu_drive, "WALKING" to route_search_menu_walk)
            modeLabels = hashMapOf("RIDE" to route_search_menu_ride_label, "DRIVE" to route_search_menu_drive_label, "WALKING" to route_search_menu_walk_label)
            modeIcons = hashMapOf("RIDE" to route_search_menu_ride_img, "DRIVE" to route_search_menu_drive_img, "WALKING" to route_search_menu_walk_img)
            true
        }
        if (!found) {
            // Reports the resource name of the last id tried, which is the first one not found.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(i))
        }
    }

    /**
     * For example, with travelMode "DRIVE" the drive container gets height 37, and its label turns
     * bold with colour 18 and a selected description. Its icon is tinted 18, while ride and walk
     * get 3 and 6 with normal text. With "CYCLING" only zoomC1View is hidden and the mode styling
     * is left as it was.
     */
    fun refresh() {
        val travel_mode = travelMode
        val cycling = travel_mode == "CYCLING"
        val context = activity

        if (!cycling) {
            binding.zoomC1View.visibility = View.VISIBLE
            modeContainers.forEach { (modeName, containerView) ->
                if (modeName == travel_mode) {
                    val height = selectedHeight
                    UiHelper.applyBackgroundStyleOrDefault(containerView, height, 0, 0, context, null, 96)
                } else {
                    val height = unselectedHeight
                    UiHelper.applyBackgroundStyleOrDefault(containerView, height, 0, 0, context, null, 96)
                }
            }
            modeLabels.forEach { (modeName, labelView) ->
                if (modeName == travel_mode) {
                    // The description joins the selected word, a newline, the label text and the
                    // button word, with no separator before the button word.
                    labelView.contentDescription = context.getString(R.string.talkback_selected) + "\n" + labelView.text + context.getString(R.string.talkback_button)
                    UiHelper.applyTextStyleDefaults(labelView, R.dimen.font_size_normal, selectedTextColor, context, null, null, 112)
                    labelView.setTypeface(null, Typeface.BOLD)
                } else {
                    SpecialEffectsUtils.setDescription(labelView.text, context.getString(R.string.talkback_button), labelView)
                    UiHelper.applyTextStyleDefaults(labelView, R.dimen.font_size_normal, unselectedTextColor, context, null, null, 112)
                    labelView.setTypeface(null, Typeface.NORMAL)
                }
            }
            modeIcons.forEach { (modeName, iconView) ->
                val iconRes = modeIconResIds[modeName]!!
                val drawable = if (modeName == travel_mode) UiHelper.applyDrawableTintWithDefaults(context, iconRes, selectedTextColor, 0, 0, null, 120)
                else UiHelper.applyDrawableTintWithDefaults(context, iconRes, unselectedTextColor, 0, 0, null, 120)
                iconView.setImageDrawable(drawable)
            }
        } else {
            binding.zoomC1View.visibility = View.GONE
        }
        // Every mode entry is first shown and enabled. Only on the xbiContentView page is each one
        // then limited by its flag: any value other than "Y" disables it and makes it INVISIBLE,
        // which keeps its layout space.
        binding.contentRoot.visibility = View.VISIBLE
        binding.mapView.visibility = View.VISIBLE
        binding.zoomC2View.visibility = View.VISIBLE
        binding.contentRoot.setEnabled(true)
        binding.mapView.setEnabled(true)
        binding.zoomC2View.setEnabled(true)
        if (context.routePlanningStatus().contentViewName == "xbiContentView") {
            binding.contentRoot.setEnabled(context.rideModeEnabled == "Y")
            binding.mapView.setEnabled(context.driveModeEnabled == "Y")
            binding.zoomC2View.setEnabled(context.walkModeEnabled == "Y")
            if (context.rideModeEnabled != "Y") binding.contentRoot.visibility = View.INVISIBLE
            if (context.driveModeEnabled != "Y") binding.mapView.visibility = View.INVISIBLE
            if (context.walkModeEnabled != "Y") binding.zoomC2View.visibility = View.INVISIBLE
        } else {
            binding.contentRoot.setEnabled(true)
            binding.mapView.setEnabled(true)
        }
    }

    /**
     * Applies fixed background, tint and colour indices. The casts throw if the bound views are
     * not of the cast types.
     */
    fun applyStyles() {
        val b = binding
        val b5 = b.zoomView as LinearLayout
        val context = activity

        b5.setBackgroundColor(UiHelper.getColorResource(context, 3))
        val b3 = b.zoomS2View
        UiHelper.applyBackgroundStyleOrDefault(b3, 50, 0, 0, context, null, 96)
        val b2 = b.zoomC4View as ImageView
        b2.setImageDrawable(UiHelper.applyDrawableTintWithDefaults(context, R.drawable.reverse, 6, 0, 0, null, 120))
    }

    /**
     * When shown, the label replaces each "<br>" in the via name with a space, so "A<br>B" reads
     * "A B". When hidden, it keeps the raw name.
     */
    fun showIncludePoint(newShow: Boolean) {
        val context = activity
        if (newShow) {
            binding.headerView.visibility = View.VISIBLE
            binding.zoom1Label.text = context.viaName.replace("<br>", " ")
        } else {
            binding.headerView.visibility = View.GONE
            binding.zoom1Label.text = context.viaName
        }
    }

    /**
     * updateLabels runs first. The hints and mode texts then come from string resources, and both
     * hints use colour index 91.
     */
    fun applyTexts() {
        updateLabels()
        val c = activity
        val b = binding.zoomS3View as EditText
        b.hint = c.getString(R.string.route_search_origin)
        (binding.zoomS3View as EditText).setHintTextColor(UiHelper.getColorResource(c, 91))
        val b3 = binding.zoomC5View as EditText
        b3.hint = c.getString(R.string.route_search_destination)
        (binding.zoomC5View as EditText).setHintTextColor(UiHelper.getColorResource(c, 91))
        val b2 = binding.zoomC3View as TextView
        b2.text = c.getString(R.string.route_search_mode_ride)
        val c2 = binding.webviewContainer as TextView
        c2.text = c.getString(R.string.route_search_mode_drive)
        val c1 = binding.zoomS1View as TextView
        c1.text = c.getString(R.string.route_search_mode_walk)
        val b1 = binding.zoom1Label
        UiHelper.applyTextStyleDefaults(b1, R.dimen.font_size_little_large, unselectedTextColor, c, null, null, 112)
    }

    /**
     * Sets the origin and destination labels, fields and content descriptions
     * from the activity's current origin and destination names.
     */
    fun updateLabels() {
        // Starts from the raw destination name, which is overwritten only when the name is empty.
        val c = activity

        val originLabel: String
        var destLabel: String = c.destName
        // An empty origin name shows the placeholder string in colour 91, and that placeholder
        // also goes into the content description. A set name is shown in the unselected colour.
        originLabel = if (c.originName == "") {
            (binding.zoomS4View as TextView).text = c.getString(R.string.route_search_origin)
            val b1 = binding.zoomS4View as TextView
            UiHelper.applyTextStyleDefaults(b1, R.dimen.font_size_little_large, 91, c, null, null, 112)
            c.getString(R.string.route_search_origin)
        } else {
            (binding.zoomS4View as TextView).text = c.originName
            val b = binding.zoomS4View as TextView
            UiHelper.applyTextStyleDefaults(b, R.dimen.font_size_little_large, unselectedTextColor, c, null, null, 112)
            c.originName
        }
        // The destination follows the same rule as the origin: placeholder and colour 91 when
        // empty, the name and the unselected colour otherwise.
        if (c.destName == "") {
            binding.zoom0Label.text = c.getString(R.string.route_search_destination)
            val b5 = binding.zoom0Label
            UiHelper.applyTextStyleDefaults(b5, R.dimen.font_size_little_large, 91, c, null, null, 112)
            destLabel = c.getString(R.string.route_search_destination)
        } else {
            binding.zoom0Label.text = c.destName
            val b4 = binding.zoom0Label
            UiHelper.applyTextStyleDefaults(b4, R.dimen.font_size_little_large, unselectedTextColor, c, null, null, 112)
        }
        (binding.zoomS3View as EditText).setText(c.originName)
        (binding.zoomC5View as EditText).setText(c.destName)
        // Each description is the shown label, then ", ", then the button word, for example
        // "Station, " followed by that word. The edit fields above receive the raw names, so they
        // are empty when no end is set.
        val b3 = binding.zoomS4View
        b3.setContentDescription(originLabel + ", " + c.getString(R.string.talkback_button))
        val b2 = binding.zoom0Label
        b2.setContentDescription(destLabel + ", " + c.getString(R.string.talkback_button))
    }

    /**
     * Shows the activity's current ends again after they were changed elsewhere: the typed text
     * is dropped, the fields lose focus and the labels and mode menu are redrawn.
     */
    fun reset() {
        (binding.zoomS3View as EditText).clearFocus()
        (binding.zoomC5View as EditText).clearFocus()
        // The order is labels first, then the via row, which shows only when viaName is not empty,
        // then the mode menu, which is restyled from travelMode.
        updateLabels()
        showIncludePoint(activity.viaName.isNotEmpty())
        refresh()
    }

    // region an end moved or cleared from a dialog (RedirectClickListener, ResetClickListener)
    /** The route search page this form is shown in: the page shown again once an end was moved or cleared. */
    fun currentPage(): View = activity.routeSearchView.createExpandView()
    /** The district of the end a search was redirected to (the answer's DISTRICT_ID). */
    var redirectDistrictId = 0
    fun setDistrictId(id: Int) {
        redirectDistrictId = id
    }
    /** The district picked for the next search; the redirect picks the district it moved the end to. */
    var selectedDistrictId = 0
    fun selectDistrict(id: Int) {
        selectedDistrictId = id
    }
    // endregion

    companion object
}
