/*
 * Builds a bottom-sheet dialog of radio-style rows for ride search settings: ordering, MTR
 * preference, transfer preference, mode, walk and walking mode. show() creates the dialog,
 * inflates its layout and calls bindViews() to look up the views. It then groups each section's
 * rows, check icons and labels into index-aligned lists, attaches a click listener to every row
 * and calls updateRadioStates() to mark the current choices. Those choices are read from string
 * fields on Main and parsed as integers; this class holds only view references, not selection
 * values. Every field is lateinit, so bindViews() and updateRadioStates() work only after show()
 * has set the dialog and the lists.
 */
package app.ui3

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * One instance can show the sheet more than once. Each show() builds a fresh BottomSheetDialog and
 * rebinds every view field to it, so a reference kept from an earlier show points at the old
 * sheet's views.
 */
class SetRideOptionDialog {

    /**
     * Assigned only in show(); reading it earlier, for example by calling bindViews() first,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: BottomSheetDialog
    /**
     * Serves as the dialog's context, the source of the spoken-description strings and the context
     * passed when tinting the check icons.
     */
    val activity: MainActivity

    lateinit var dialogView: LinearLayout
    lateinit var infoView: LinearLayout
    lateinit var closeView: LinearLayout
    lateinit var scrollView: NestedScrollView
    lateinit var closeImg: ImageView

    /**
     * Clickable row containers, numbered in on-screen order. A row's number minus one is its index
     * in its group's list, both in show() and in updateRadioStates().
     */
    lateinit var sortRadioView1: LinearLayout
    lateinit var sortRadioView2: LinearLayout
    lateinit var sortRadioView3: LinearLayout
    lateinit var modeRadioView1: LinearLayout
    lateinit var modeRadioView2: LinearLayout
    lateinit var modeRadioView3: LinearLayout
    lateinit var walkRadioView1: LinearLayout
    lateinit var walkRadioView2: LinearLayout
    /**
     * Check icons that switch between the select_1 and select_0 drawables to show which row of a
     * group is chosen.
     */
    lateinit var sortRadioImg1: ImageView
    lateinit var sortRadioImg2: ImageView
    lateinit var sortRadioImg3: ImageView
    lateinit var modeRadioImg1: ImageView
    lateinit var modeRadioImg2: ImageView
    lateinit var modeRadioImg3: ImageView
    lateinit var walkRadioImg1: ImageView
    lateinit var walkRadioImg2: ImageView

    lateinit var headerLabel: TextView
    lateinit var sortLabel: TextView
    lateinit var modeLabel: TextView
    lateinit var walkLabel: TextView
    /**
     * Row labels whose text is reused in the spoken description built for each row.
     */
    lateinit var sortLabel1: TextView
    lateinit var sortLabel2: TextView
    lateinit var sortLabel3: TextView
    lateinit var modeLabel1: TextView
    lateinit var modeLabel2: TextView
    lateinit var modeLabel3: TextView
    lateinit var walkLabel1: TextView
    lateinit var walkLabel2: TextView

    /**
     * Per-group lists filled in show(); entry i of a group's row, image and label lists belongs to
     * the same row. They are typed Any, so every use casts back to LinearLayout, ImageView or
     * TextView, and a list filled in another order fails with ClassCastException.
     */
    lateinit var sortArray: ArrayList<Any>
    lateinit var modeArray: ArrayList<Any>
    lateinit var walkArray: ArrayList<Any>
    lateinit var sortLabelArray: ArrayList<Any>
    lateinit var modeLabelArray: ArrayList<Any>
    lateinit var walkLabelArray: ArrayList<Any>
    lateinit var sortImgArray: ArrayList<Any>
    lateinit var modeImgArray: ArrayList<Any>
    lateinit var walkImgArray: ArrayList<Any>

    lateinit var headerView: LinearLayout
    lateinit var actionView: LinearLayout

    lateinit var mtrRouteLabel: TextView
    lateinit var mtrRouteRadioView1: LinearLayout
    lateinit var mtrRouteRadioView2: LinearLayout
    lateinit var mtrRouteRadioImg1: ImageView
    lateinit var mtrRouteRadioImg2: ImageView
    lateinit var mtrRouteRadioLabel1: TextView
    lateinit var mtrRouteRadioLabel2: TextView
    /**
     * The MTR lists hold two rows, matched to Main.mtrPrefer values 1 and 2.
     */
    lateinit var mtrArray: ArrayList<Any>
    lateinit var mtrImgArray: ArrayList<Any>
    lateinit var mtrLabelArray: ArrayList<Any>

    lateinit var transferLabel: TextView
    lateinit var transferRadioView: LinearLayout
    lateinit var transferRadioView1: LinearLayout
    lateinit var transferRadioView2: LinearLayout
    lateinit var transferRadioImg1: ImageView
    lateinit var transferRadioImg2: ImageView
    lateinit var transferLabel1: TextView
    lateinit var transferLabel2: TextView
    /**
     * The transfer lists hold two rows, matched to Main.transferPrefer values 1 and 2.
     */
    lateinit var transferArray: ArrayList<Any>
    lateinit var transferImgArray: ArrayList<Any>
    lateinit var transferLabelArray: ArrayList<Any>

    lateinit var walkingModeLabel: TextView
    lateinit var walkingModeRadioView1: LinearLayout
    lateinit var walkingModeRadioView2: LinearLayout
    lateinit var walkingModeRadioView3: LinearLayout
    lateinit var walkingModeRadioImg1: ImageView
    lateinit var walkingModeRadioImg2: ImageView
    lateinit var walkingModeRadioImg3: ImageView
    lateinit var walkingModeRadioLabel1: TextView
    lateinit var walkingModeRadioLabel2: TextView
    lateinit var walkingModeRadioLabel3: TextView
    /**
     * The walking-mode lists hold three rows, matched to Main.rideWalkingMode values 0 to 2.
     */
    lateinit var walkingModeArray: ArrayList<Any>
    lateinit var walkingModeImgArray: ArrayList<Any>
    lateinit var walkingModeLabelArray: ArrayList<Any>

    /**
     * Only stores the activity; no dialog or view exists until show() runs.
     */
    constructor(activity: MainActivity) {
        this.activity = activity
    }

    /**
     * Looks up every view by id inside the dialog's content, so it must run after setContentView.
     * Each lookup ends in !!, so an id absent from the layout throws NullPointerException at once
     * instead of leaving a null field.
     */
    fun bindViews() {
        dialogView = dialog.findViewById(R.id.set_ride_option_dialog)!!
        infoView = dialog.findViewById(R.id.set_ride_option_info_view)!!
        closeView = dialog.findViewById(R.id.set_ride_option_close_view)!!
        scrollView = dialog.findViewById(R.id.set_ride_option_scroll_view)!!
        closeImg = dialog.findViewById(R.id.set_ride_option_close_img)!!
        sortRadioView1 = dialog.findViewById(R.id.set_ride_option_sort_radio_view1)!!
        sortRadioView2 = dialog.findViewById(R.id.set_ride_option_sort_radio_view2)!!
        sortRadioView3 = dialog.findViewById(R.id.set_ride_option_sort_radio_view3)!!
        modeRadioView1 = dialog.findViewById(R.id.set_ride_option_mode_radio_view1)!!
        modeRadioView2 = dialog.findViewById(R.id.set_ride_option_mode_radio_view2)!!
        modeRadioView3 = dialog.findViewById(R.id.set_ride_option_mode_radio_view3)!!
        walkRadioView1 = dialog.findViewById(R.id.set_ride_option_walk_radio_view1)!!
        walkRadioView2 = dialog.findViewById(R.id.set_ride_option_walk_radio_view2)!!
        sortRadioImg1 = dialog.findViewById(R.id.set_ride_option_sort_radio_img1)!!
        sortRadioImg2 = dialog.findViewById(R.id.set_ride_option_sort_radio_img2)!!
        sortRadioImg3 = dialog.findViewById(R.id.set_ride_option_sort_radio_img3)!!
        modeRadioImg1 = dialog.findViewById(R.id.set_ride_option_mode_radio_img1)!!
        modeRadioImg2 = dialog.findViewById(R.id.set_ride_option_mode_radio_img2)!!
        modeRadioImg3 = dialog.findViewById(R.id.set_ride_option_mode_radio_img3)!!
        walkRadioImg1 = dialog.findViewById(R.id.set_ride_option_walk_radio_img1)!!
        walkRadioImg2 = dialog.findViewById(R.id.set_ride_option_walk_radio_img2)!!
        headerLabel = dialog.findViewById(R.id.set_ride_option__header_label)!!
        sortLabel = dialog.findViewById(R.id.set_ride_option_sort_label)!!
        modeLabel = dialog.findViewById(R.id.set_ride_option_mode_label)!!
        walkLabel = dialog.findViewById(R.id.set_ride_option_walk_label)!!
        sortLabel1 = dialog.findViewById(R.id.set_ride_option_sort_label_1)!!
        sortLabel2 = dialog.findViewById(R.id.set_ride_option_sort_label_2)!!
        sortLabel3 = dialog.findViewById(R.id.set_ride_option_sort_label_3)!!
        modeLabel1 = dialog.findViewById(R.id.set_ride_option_mode_label_1)!!
        modeLabel2 = dialog.findViewById(R.id.set_ride_option_mode_label_2)!!
        modeLabel3 = dialog.findViewById(R.id.set_ride_option_mode_label_3)!!
        walkLabel1 = dialog.findViewById(R.id.set_ride_option_walk_label_1)!!
        walkLabel2 = dialog.findViewById(R.id.set_ride_option_walk_label_2)!!

        headerView = dialog.findViewById(R.id.set_ride_option_header_view)!!
        actionView = dialog.findViewById(R.id.set_ride_option_action_view)!!

        mtrRouteLabel = dialog.findViewById(R.id.setRideOptionMtrRouteLabel)!!
        mtrRouteRadioView1 = dialog.findViewById(R.id.setRideOptionMtrRouteRadioView1)!!
        mtrRouteRadioView2 = dialog.findViewById(R.id.setRideOptionMtrRouteRadioView2)!!
        mtrRouteRadioImg1 = dialog.findViewById(R.id.setRideOptionMtrRouteRadioImg1)!!
        mtrRouteRadioImg2 = dialog.findViewById(R.id.setRideOptionMtrRouteRadioImg2)!!
        mtrRouteRadioLabel1 = dialog.findViewById(R.id.setRideOptionMtrRouteRadioLabel1)!!
        mtrRouteRadioLabel2 = dialog.findViewById(R.id.setRideOptionMtrRouteRadioLabel2)!!
        val mtrRouteRadioView: LinearLayout = dialog.findViewById(R.id.setRideOptionMtrRouteRadioView)!!
        transferLabel = dialog.findViewById(R.id.set_ride_option_transfer_label)!!
        transferRadioView1 = dialog.findViewById(R.id.set_ride_option_transfer_radio_view1)!!
        transferRadioView2 = dialog.findViewById(R.id.set_ride_option_transfer_radio_view2)!!
        transferRadioImg1 = dialog.findViewById(R.id.set_ride_option_transfer_radio_img1)!!
        transferRadioImg2 = dialog.findViewById(R.id.set_ride_option_transfer_radio_img2)!!
        transferLabel1 = dialog.findViewById(R.id.set_ride_option_transfer_label_1)!!
        transferLabel2 = dialog.findViewById(R.id.set_ride_option_transfer_label_2)!!
        transferRadioView = dialog.findViewById(R.id.set_ride_option_transfer_radio_view)!!

        walkingModeLabel = dialog.findViewById(R.id.setRideOptionWalkingModeLabel)!!
        val walkingModeRadioView: LinearLayout = dialog.findViewById(R.id.setRideOptionWalkingModeRadioView)!!
        walkingModeRadioView1 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioView1)!!
        walkingModeRadioView2 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioView2)!!
        walkingModeRadioView3 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioView3)!!

        walkingModeRadioImg1 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioImg1)!!
        walkingModeRadioImg2 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioImg2)!!
        walkingModeRadioImg3 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioImg3)!!
        walkingModeRadioLabel1 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioLabel1)!!
        walkingModeRadioLabel2 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioLabel2)!!
        walkingModeRadioLabel3 = dialog.findViewById(R.id.setRideOptionWalkingModeRadioLabel3)!!
    }

    /**
     * Redraws every group from the current values in Main. The row whose index matches the parsed
     * value gets the select_1 icon and a description made of the selected string, the label text
     * and the button string. Every other row gets select_0 and a description set by
     * SpecialEffectsUtils.setDescription from its label text and the button string. A value that
     * parses but matches no index leaves the whole group unmarked; a value that is not an integer
     * throws NumberFormatException.
     */
    fun updateRadioStates() {
        SpecialEffectsUtils.logConcat("SET RIDE ORDER RADIO>>> ", Main.rideOrder)
        SpecialEffectsUtils.logConcat("SET RIDE MTR RADIO>>> ", Main.mtrPrefer)
        SpecialEffectsUtils.logConcat("SET RIDE TRANSFER RADIO>>> ", Main.transferPrefer)
        SpecialEffectsUtils.logConcat("SET RIDE MODE RADIO>>> ", Main.rideMode)
        SpecialEffectsUtils.logConcat("SET RIDE WALK RADIO>>> ", Main.rideWalk)
        var i: Int
        val context = activity

        i = 0
        // The loop bound comes from the row list, but the image and label lists are indexed with
        // the same i, so a group's three lists must be the same length. Example: Main.rideOrder
        // "2" marks the third sort row.
        val lengthI = sortArray.size; while (i < lengthI) {
            // Integer.parseInt runs on every pass, so the stored string is parsed again for each
            // row.
            if (i == Integer.parseInt(Main.rideOrder)) {
                (sortImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_1, 26, 0, 0, null, 120))
                (sortLabelArray[i] as TextView).contentDescription = context.getString(R.string.talkback_selected) + (sortLabelArray[i] as TextView).text + context.getString(R.string.talkback_button)
            } else {
                (sortImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_0, 26, 0, 0, null, 120))
                SpecialEffectsUtils.setDescription((sortLabelArray[i] as TextView).text, context.getString(R.string.talkback_button), sortLabelArray[i] as TextView)
            }
            i++
        }

        // MTR and transfer preferences are stored 1-based
        i = 0
        val lengthI1 = mtrArray.size; while (i < lengthI1) {
            // Example: Main.mtrPrefer "1" matches i = 0, the first MTR row; "0" matches no row, so
            // neither MTR row is marked.
            if (i + 1 == Integer.parseInt(Main.mtrPrefer)) {
                (mtrImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_1, 26, 0, 0, null, 120))
                (mtrLabelArray[i] as TextView).contentDescription = context.getString(R.string.talkback_selected) + (mtrLabelArray[i] as TextView).text + context.getString(R.string.talkback_button)
            } else {
                (mtrImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_0, 26, 0, 0, null, 120))
                SpecialEffectsUtils.setDescription((mtrLabelArray[i] as TextView).text, context.getString(R.string.talkback_button), mtrLabelArray[i] as TextView)
            }
            i++
        }

        i = 0
        val lengthI2 = transferArray.size; while (i < lengthI2) {
            // Same 1-based match as MTR: Main.transferPrefer "2" marks the second transfer row, at
            // index 1.
            if (i + 1 == Integer.parseInt(Main.transferPrefer)) {
                (transferImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_1, 26, 0, 0, null, 120))
                (transferLabelArray[i] as TextView).contentDescription = context.getString(R.string.talkback_selected) + (transferLabelArray[i] as TextView).text + context.getString(R.string.talkback_button)
            } else {
                (transferImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_0, 26, 0, 0, null, 120))
                SpecialEffectsUtils.setDescription((transferLabelArray[i] as TextView).text, context.getString(R.string.talkback_button), transferLabelArray[i] as TextView)
            }
            i++
        }

        i = 0
        val lengthI3 = modeArray.size; while (i < lengthI3) {
            // Mode values are 0-based: Main.rideMode "0" marks the first of the three mode rows.
            if (i == Integer.parseInt(Main.rideMode)) {
                (modeImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_1, 26, 0, 0, null, 120))
                (modeLabelArray[i] as TextView).contentDescription = context.getString(R.string.talkback_selected) + (modeLabelArray[i] as TextView).text + context.getString(R.string.talkback_button)
            } else {
                (modeImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_0, 26, 0, 0, null, 120))
                SpecialEffectsUtils.setDescription((modeLabelArray[i] as TextView).text, context.getString(R.string.talkback_button), modeLabelArray[i] as TextView)
            }
            i++
        }

        i = 0
        val lengthI4 = walkArray.size; while (i < lengthI4) {
            // Walk has two rows, so only Main.rideWalk values "0" and "1" can mark one.
            if (i == Integer.parseInt(Main.rideWalk)) {
                (walkImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_1, 26, 0, 0, null, 120))
                (walkLabelArray[i] as TextView).contentDescription = context.getString(R.string.talkback_selected) + (walkLabelArray[i] as TextView).text + context.getString(R.string.talkback_button)
            } else {
                (walkImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_0, 26, 0, 0, null, 120))
                SpecialEffectsUtils.setDescription((walkLabelArray[i] as TextView).text, context.getString(R.string.talkback_button), walkLabelArray[i] as TextView)
            }
            i++
        }

        i = 0
        val lengthI5 = walkingModeArray.size; while (i < lengthI5) {
            // Walking-mode values are 0-based over three rows: Main.rideWalkingMode "2" marks the
            // last row.
            if (i == Integer.parseInt(Main.rideWalkingMode)) {
                (walkingModeImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_1, 26, 0, 0, null, 120))
                (walkingModeLabelArray[i] as TextView).contentDescription = context.getString(R.string.talkback_selected) + (walkingModeLabelArray[i] as TextView).text + context.getString(R.string.talkback_button)
            } else {
                (walkingModeImgArray[i] as ImageView).setImageDrawable(app.util2.UiHelper.tintDrawableWithDefaults(activity, R.drawable.select_0, 26, 0, 0, null, 120))
                SpecialEffectsUtils.setDescription((walkingModeLabelArray[i] as TextView).text, context.getString(R.string.talkback_button), walkingModeLabelArray[i] as TextView)
            }
            i++
        }
    }

    // region the sheet shown by the route page's ride option button (RouteSearchPanel.showRideOptions)
    /**
     * Shows the sheet with the stored choices marked. A row stores its choice (RadioOptionClickListener,
     * kinds 0 order, 1 MTR, 2 mode, 3 transfer, 4 walk, 5 walking mode); closing the sheet searches again
     * when a choice the search depends on changed (WalkingModeDismissListener).
     */
    fun show() {
        // Creates a new dialog on every call, themed with CustomBottomSheetDialogTheme, and
        // replaces whatever the dialog field held before.
        dialog = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(R.layout.set_ride_option_dialog)
        // Must follow setContentView, because bindViews() searches the content that was just set.
        bindViews()
        // The lists must be built before the listener loop and before updateRadioStates(), since
        // both read them.
        sortArray = arrayListOf(sortRadioView1, sortRadioView2, sortRadioView3)
        sortImgArray = arrayListOf(sortRadioImg1, sortRadioImg2, sortRadioImg3)
        sortLabelArray = arrayListOf(sortLabel1, sortLabel2, sortLabel3)
        modeArray = arrayListOf(modeRadioView1, modeRadioView2, modeRadioView3)
        modeImgArray = arrayListOf(modeRadioImg1, modeRadioImg2, modeRadioImg3)
        modeLabelArray = arrayListOf(modeLabel1, modeLabel2, modeLabel3)
        walkArray = arrayListOf(walkRadioView1, walkRadioView2)
        walkImgArray = arrayListOf(walkRadioImg1, walkRadioImg2)
        walkLabelArray = arrayListOf(walkLabel1, walkLabel2)
        mtrArray = arrayListOf(mtrRouteRadioView1, mtrRouteRadioView2)
        mtrImgArray = arrayListOf(mtrRouteRadioImg1, mtrRouteRadioImg2)
        mtrLabelArray = arrayListOf(mtrRouteRadioLabel1, mtrRouteRadioLabel2)
        transferArray = arrayListOf(transferRadioView1, transferRadioView2)
        transferImgArray = arrayListOf(transferRadioImg1, transferRadioImg2)
        transferLabelArray = arrayListOf(transferLabel1, transferLabel2)
        walkingModeArray = arrayListOf(walkingModeRadioView1, walkingModeRadioView2, walkingModeRadioView3)
        walkingModeImgArray = arrayListOf(walkingModeRadioImg1, walkingModeRadioImg2, walkingModeRadioImg3)
        walkingModeLabelArray = arrayListOf(walkingModeRadioLabel1, walkingModeRadioLabel2, walkingModeRadioLabel3)
        // Each list's position in this listOf becomes the kind number passed to its rows'
        // listener, so reordering the lists changes which setting a row click targets.
        for ((kind, rows) in listOf(sortArray, mtrArray, modeArray, transferArray, walkArray, walkingModeArray).withIndex()) {
            // index is the row's 0-based place within its group. One listener type serves every
            // group, and kind tells the groups apart.
            for ((index, row) in rows.withIndex()) (row as LinearLayout).setOnClickListener(RadioOptionClickListener(this, index, kind))
        }
        // The close row gets a DialogClickListener with code 0.
        closeView.setOnClickListener(DialogClickListener(this, 0))
        // The Main values are read here, before any row can be clicked, so the listener receives
        // the settings as they stood when the sheet opened.
        dialog.setOnDismissListener(WalkingModeDismissListener(this, Main.rideWalkingMode, Main.rideWalk, Main.mtrPrefer, Main.transferPrefer, Main.rideOrder, Main.rideMode))
        // Marks the stored choices before the sheet appears, so it opens with them already drawn.
        updateRadioStates()
        dialog.show()
    }
    // endregion

    companion object
}
