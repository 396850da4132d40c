/*
 * Builds a bottom sheet where the user picks how far ahead to depart, from now up to 90 minutes in
 * 15-minute steps, or opens a separate day and time picker. The call to show must come first,
 * because it stores the activity, creates the dialog and binds every lateinit view. Calling
 * updateDepartTimeSelection or onRideSelected before that throws
 * UninitializedPropertyAccessException. The selection shown is read from the shared
 * Main.departMinutes, so the sheet reflects whatever offset was last stored there. Each row click
 * goes to a RefreshIntervalListener carrying the row index, and the day row's picker calls back
 * into onRideSelected.
 */
package app.ui3

import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.routesearch.RouteSearchPanel
import app.util2.UiHelper

class RouteSearchDepartTimeDialog {
    lateinit var activity: MainActivity
    /**
     * A new dialog is created on each call to show; onRideSelected and the close icon dismiss
     * whichever one was assigned last.
     */
    lateinit var dialog: BottomSheetDialog

    lateinit var titleLabel: TextView
    lateinit var closeIcon: ImageView

    lateinit var rideOptionView: LinearLayout
    lateinit var departTimeFrame: FrameLayout
    lateinit var directionOptionView: LinearLayout
    /**
     * The seven rows are in ascending offset order; show relies on this order when it hands each
     * row its index.
     */
    lateinit var routeSearchDepartTimeNowView: LinearLayout
    lateinit var routeSearchDepartTime15View: LinearLayout
    lateinit var routeSearchDepartTime30View: LinearLayout
    lateinit var routeSearchDepartTime45View: LinearLayout
    lateinit var routeSearchDepartTime60View: LinearLayout
    lateinit var routeSearchDepartTime75View: LinearLayout
    lateinit var routeSearchDepartTime90View: LinearLayout

    /**
     * Only the "now" label gets a fixed string resource; show writes the minute labels at runtime.
     */
    lateinit var routeSearchDepartTimeNowLabel: TextView
    lateinit var routeSearchDepartTime15Label: TextView
    lateinit var routeSearchDepartTime30Label: TextView
    lateinit var routeSearchDepartTime45Label: TextView
    lateinit var routeSearchDepartTime60Label: TextView
    lateinit var routeSearchDepartTime75Label: TextView
    lateinit var routeSearchDepartTime90Label: TextView

    /**
     * These images are the marker that updateDepartTimeSelection makes visible on the selected row
     * only.
     */
    lateinit var routeSearchDepartTimeNowImg: ImageView
    lateinit var routeSearchDepartTime15Img: ImageView
    lateinit var routeSearchDepartTime30Img: ImageView
    lateinit var routeSearchDepartTime45Img: ImageView
    lateinit var routeSearchDepartTime60Img: ImageView
    lateinit var routeSearchDepartTime75Img: ImageView
    lateinit var routeSearchDepartTime90Img: ImageView

    /**
     * This runs as the callback of the day and time picker. It restarts the route search, switches
     * the route view to the "RIDE" mode and then closes this sheet.
     */
    fun onRideSelected() {
        RouteSearchPanel.startRouteSearch(activity.routeSearchView.resultListController, false, 3)
        activity.routeSearchView.setViewMode("RIDE", true)
        dialog.dismiss()
    }

    // Resets every option, then highlights the one matching the current departure offset
    fun updateDepartTimeSelection() {
        // Every marker is hidden first so that at most one stays visible after the match below.
        routeSearchDepartTimeNowImg.visibility = View.GONE
        routeSearchDepartTime15Img.visibility = View.GONE
        routeSearchDepartTime30Img.visibility = View.GONE
        routeSearchDepartTime45Img.visibility = View.GONE
        routeSearchDepartTime60Img.visibility = View.GONE
        routeSearchDepartTime75Img.visibility = View.GONE
        routeSearchDepartTime90Img.visibility = View.GONE
        // The gray border is loaded as a mutable copy built from the resource's constant state, so
        // changing it leaves other users of the resource unaffected. The `!!` calls throw if the
        // drawable or its constant state is null.
        val bgDraw1 = activity.getDrawable(R.drawable.shape_round_10_border_gray)!!.constantState!!.newDrawable().mutate()
        UiHelper.setViewBackground(activity, routeSearchDepartTimeNowView, bgDraw1)
        UiHelper.setViewBackground(activity, routeSearchDepartTime15View, bgDraw1)
        UiHelper.setViewBackground(activity, routeSearchDepartTime30View, bgDraw1)
        UiHelper.setViewBackground(activity, routeSearchDepartTime45View, bgDraw1)
        UiHelper.setViewBackground(activity, routeSearchDepartTime60View, bgDraw1)
        UiHelper.setViewBackground(activity, routeSearchDepartTime75View, bgDraw1)
        UiHelper.setViewBackground(activity, routeSearchDepartTime90View, bgDraw1)
        // This selected border is applied only to the one row matched below.
        val bgDraw2 = activity.getDrawable(R.drawable.shape_round_10_border_selected)!!.constantState!!.newDrawable().mutate()
        // The offset must match exactly. A value outside 0, 15, 30, 45, 60, 75 and 90, such as 20,
        // matches no branch, so every row keeps the gray border with no marker shown.
        when (Main.departMinutes) {
            0 -> {
                routeSearchDepartTimeNowImg.visibility = View.VISIBLE
                UiHelper.setViewBackground(activity, routeSearchDepartTimeNowView, bgDraw2)
                routeSearchDepartTimeNowLabel.setTypeface(null, Typeface.BOLD)
                // The "now" description reuses the label's text because that label holds a string
                // resource rather than a number.
                routeSearchDepartTimeNowView.contentDescription = activity.getString(R.string.talkback_selected) + routeSearchDepartTimeNowLabel.text + activity.getString(R.string.talkback_button)
            }
            15 -> {
                routeSearchDepartTime15Img.visibility = View.VISIBLE
                UiHelper.setViewBackground(activity, routeSearchDepartTime15View, bgDraw2)
                routeSearchDepartTime15Label.setTypeface(null, Typeface.BOLD)
                // The spoken text is joined from parts with no separators added. For 15 it is the
                // selected string, then "15", then the minutes string, then the button string.
                routeSearchDepartTime15View.contentDescription = activity.getString(R.string.talkback_selected) + "15" + activity.getString(R.string.route_search_depart_mins) + activity.getString(R.string.talkback_button)
            }
            30 -> {
                routeSearchDepartTime30Img.visibility = View.VISIBLE
                UiHelper.setViewBackground(activity, routeSearchDepartTime30View, bgDraw2)
                routeSearchDepartTime30Label.setTypeface(null, Typeface.BOLD)
                routeSearchDepartTime30View.contentDescription = activity.getString(R.string.talkback_selected) + "30" + activity.getString(R.string.route_search_depart_mins) + activity.getString(R.string.talkback_button)
            }
            45 -> {
                routeSearchDepartTime45Img.visibility = View.VISIBLE
                UiHelper.setViewBackground(activity, routeSearchDepartTime45View, bgDraw2)
                routeSearchDepartTime45Label.setTypeface(null, Typeface.BOLD)
                routeSearchDepartTime45View.contentDescription = activity.getString(R.string.talkback_selected) + "45" + activity.getString(R.string.route_search_depart_mins) + activity.getString(R.string.talkback_button)
            }
            60 -> {
                routeSearchDepartTime60Img.visibility = View.VISIBLE
                UiHelper.setViewBackground(activity, routeSearchDepartTime60View, bgDraw2)
                routeSearchDepartTime60Label.setTypeface(null, Typeface.BOLD)
                routeSearchDepartTime60View.contentDescription = activity.getString(R.string.talkback_selected) + "60" + activity.getString(R.string.route_search_depart_mins) + activity.getString(R.string.talkback_button)
            }
            75 -> {
                routeSearchDepartTime75Img.visibility = View.VISIBLE
                UiHelper.setViewBackground(activity, routeSearchDepartTime75View, bgDraw2)
                routeSearchDepartTime75Label.setTypeface(null, Typeface.BOLD)
                routeSearchDepartTime75View.contentDescription = activity.getString(R.string.talkback_selected) + "75" + activity.getString(R.string.route_search_depart_mins) + activity.getString(R.string.talkback_button)
            }
            90 -> {
                routeSearchDepartTime90Img.visibility = View.VISIBLE
                UiHelper.setViewBackground(activity, routeSearchDepartTime90View, bgDraw2)
                routeSearchDepartTime90Label.setTypeface(null, Typeface.BOLD)
                routeSearchDepartTime90View.contentDescription = activity.getString(R.string.talkback_selected) + "90" + activity.getString(R.string.route_search_depart_mins) + activity.getString(R.string.talkback_button)
            }
        }
    }

    // region the sheet shown by a depart row (RouteSearchClickListener kind 3)
    /**
     * Shows the sheet on [activity] with the current departure offset marked; a row sets it and searches again
     * (RefreshIntervalListener). Its last row opens the day and time sheet (DateTimeSelector).
     */
    fun show(activity: MainActivity) {
        // The activity is stored before anything else because updateDepartTimeSelection and
        // onRideSelected read it.
        this.activity = activity
        dialog = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.route_search_depart_time_dialog)
        // Each lookup is force-unwrapped, so a layout missing any of these ids fails here with a
        // NullPointerException.
        titleLabel = dialog.findViewById(R.id.depart_time_title)!!
        closeIcon = dialog.findViewById(R.id.depart_time_close)!!
        closeIcon.setOnClickListener { dialog.dismiss() }
        routeSearchDepartTimeNowView = dialog.findViewById(R.id.depart_time_now_view)!!
        routeSearchDepartTime15View = dialog.findViewById(R.id.depart_time_15_view)!!
        routeSearchDepartTime30View = dialog.findViewById(R.id.depart_time_30_view)!!
        routeSearchDepartTime45View = dialog.findViewById(R.id.depart_time_45_view)!!
        routeSearchDepartTime60View = dialog.findViewById(R.id.depart_time_60_view)!!
        routeSearchDepartTime75View = dialog.findViewById(R.id.depart_time_75_view)!!
        routeSearchDepartTime90View = dialog.findViewById(R.id.depart_time_90_view)!!
        routeSearchDepartTimeNowLabel = dialog.findViewById(R.id.depart_time_now_label)!!
        routeSearchDepartTime15Label = dialog.findViewById(R.id.depart_time_15_label)!!
        routeSearchDepartTime30Label = dialog.findViewById(R.id.depart_time_30_label)!!
        routeSearchDepartTime45Label = dialog.findViewById(R.id.depart_time_45_label)!!
        routeSearchDepartTime60Label = dialog.findViewById(R.id.depart_time_60_label)!!
        routeSearchDepartTime75Label = dialog.findViewById(R.id.depart_time_75_label)!!
        routeSearchDepartTime90Label = dialog.findViewById(R.id.depart_time_90_label)!!
        routeSearchDepartTimeNowImg = dialog.findViewById(R.id.depart_time_now_img)!!
        routeSearchDepartTime15Img = dialog.findViewById(R.id.depart_time_15_img)!!
        routeSearchDepartTime30Img = dialog.findViewById(R.id.depart_time_30_img)!!
        routeSearchDepartTime45Img = dialog.findViewById(R.id.depart_time_45_img)!!
        routeSearchDepartTime60Img = dialog.findViewById(R.id.depart_time_60_img)!!
        routeSearchDepartTime75Img = dialog.findViewById(R.id.depart_time_75_img)!!
        routeSearchDepartTime90Img = dialog.findViewById(R.id.depart_time_90_img)!!
        // The rows as the depart row names the offset: now, then "15 mins" and on.
        routeSearchDepartTimeNowLabel.setText(R.string.route_search_depart_now)
        // The list position is the row index passed to the listener. Index 0 is now and index i is
        // i × 15 minutes, so index 4 is 60.
        val rows = listOf(routeSearchDepartTimeNowView, routeSearchDepartTime15View, routeSearchDepartTime30View, routeSearchDepartTime45View,
            routeSearchDepartTime60View, routeSearchDepartTime75View, routeSearchDepartTime90View)
        // This list leaves out the "now" label, so position i stands for (i + 1) × 15 minutes.
        val labels = listOf(routeSearchDepartTime15Label, routeSearchDepartTime30Label, routeSearchDepartTime45Label,
            routeSearchDepartTime60Label, routeSearchDepartTime75Label, routeSearchDepartTime90Label)
        // Each label gets its number, a space and the minutes string. Position 0 gives "15 " plus
        // the minutes string, and position 5 gives "90 " plus the minutes string.
        for ((i, label) in labels.withIndex()) label.text = "${(i + 1) * 15} " + activity.getString(R.string.route_search_depart_mins)
        // Each row gets its own listener holding this sheet and the row's index, so the listener
        // can reach the sheet's state when clicked.
        for ((i, row) in rows.withIndex()) row.setOnClickListener(RefreshIntervalListener(this, i))
        // Another weekday or time: chosen on the day and time sheet, searched for when it closes.
        dialog.findViewById<View>(R.id.depart_time_day_view)!!.setOnClickListener { DateTimeSelector(activity).show { onRideSelected() } }
        // The current offset is marked before the sheet appears, so the sheet never shows an
        // unmarked state.
        updateDepartTimeSelection()
        dialog.show()
    }
    // endregion
}
