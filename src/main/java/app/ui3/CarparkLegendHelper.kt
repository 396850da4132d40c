/*
 * Builds legend rows for the car park map layer and closes the car park bottom sheet. Each row is
 * inflated from a map-layer row binding, given an icon and a label, and has its switch hidden. The
 * companion object holds static tables of [drawable, string] pairs and a map of radio buttons by
 * car park type; these are shared by every instance and are built once, the first time the class
 * is used. dismissDialog needs `dialog` to have been assigned first.
 */
package app.ui3

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import app.carpark3.NearbyCarParkView
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class CarparkLegendHelper(val activity: MainActivity) {
    /**
     * Pixels per dp for this activity's screen, read once at construction; used to convert the dp
     * sizes in createLegendRow.
     */
    val density = activity.resources.displayMetrics.density
    /**
     * Must be assigned before dismissDialog runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: com.google.android.material.bottomsheet.BottomSheetDialog

    // Legend layout views
    lateinit var vacancyLegendRow: LinearLayout
    lateinit var vacancyLegendLabel: TextView
    lateinit var entranceLegendRow: LinearLayout
    lateinit var exitLegendRow: LinearLayout
    lateinit var exitLegendLabel: TextView
    lateinit var combinedLegendRow: LinearLayout
    lateinit var combinedLegendLabelRow: LinearLayout
    lateinit var carparkLabel: TextView
    lateinit var fullLegendRow: LinearLayout
    lateinit var fullLegendLabel: TextView
    lateinit var closedLegendRow: LinearLayout
    lateinit var closedLegendLabel: LinearLayout

    /**
     * Builds a single legend row view from a [iconResId, textResId] pair,
     * optionally sizing the row container.
     */
    fun createLegendRow(spec: Array<Int>, heightDp: Int): LinearLayout {
        val binding = com.bumptech.glide.ViewRecord.inflateMapLayerRow(activity.layoutInflater)
        val rowContainer = binding.g as LinearLayout
        val iconView = binding.e as ImageView
        val labelView = binding.h as TextView
        val swit1 = binding.i_2 as Switch

        // A negative heightDp such as -1 keeps the inflated layout params, while 0 sizes the row
        // to zero height.
        if (heightDp > -1) {
            // The full density, fractions included, is used for scaling
            val densityFactor = density
            // For example, density 2.75 gives a width of 82 px, and heightDp 40
            // gives 110 px.
            val iconSizePx = (30 * densityFactor).toInt()
            val rowHeightPx = (heightDp * densityFactor).toInt()
            val rowLayoutParams = LinearLayout.LayoutParams(iconSizePx, rowHeightPx)
            rowContainer.layoutParams = rowLayoutParams
        }

        // spec must hold at least two resource IDs, with the drawable first and the string second,
        // as in vacancyLegendItems; a shorter array throws ArrayIndexOutOfBoundsException.
        iconView.setImageResource(spec[0])
        labelView.text = activity.getString(spec[1])
        UiHelper.applyFontStyle(labelView, R.dimen.font_size_little_large, 6, activity)

        // The shared row layout includes a switch, and legend rows remove it with GONE so it takes
        // no space.
        swit1.visibility = View.GONE

        // The returned view is binding.j, while the layout params set above are applied to
        // binding.g.
        return binding.j as LinearLayout
    }

    /**
     * The sheet is closed first; the nearby car park view is then refreshed and updated from the
     * main coordinates, in that order.
     */
    fun dismissDialog() {
        dialog.dismiss()
        activity.nearbyCarParkView.refresh()
        activity.nearbyCarParkView.updateFromMainCoords()
    }

    /**
     * Companion initializers run in the order written: lookupMap, radioButtons, the themeColors
     * call, and then the two legend tables.
     */
    companion object {
        val lookupMap = UiHelper.carparkTypeResources()
        /**
         * Buttons are registered by car park type string; syncRadioButtons reads this map, so only
         * buttons placed in it are ever synced.
         */
        val radioButtons = hashMapOf<String, RadioButton>()

        init {
            UiHelper.themeColors(
                Main.currentTheme,
                Main.currentMode
            )
        }

        /**
         * Each inner array is a [drawable, string] pair in the form createLegendRow expects.
         */
        val vacancyLegendItems = arrayOf(
            arrayOf(R.drawable.carpark_vacancy_legend2, R.string.driving_carpark_legend_with_vacancy),
            arrayOf(R.drawable.carpark_vacancy_legend, R.string.driving_carpark_legend_vacancy),
            arrayOf(R.drawable.carpark_full_legend, R.string.driving_carpark_legend_full),
            arrayOf(R.drawable.carpark_closed_legend, R.string.driving_carpark_legend_closed),
            arrayOf(R.drawable.cp_legend_ev, R.string.driving_carpark_legend_vacancy_ev),
            arrayOf(R.drawable.cp_legend_ev_off, R.string.driving_carpark_legend_vacancy_ev_off)
        )

        /**
         * The language is checked only once, when the companion initializes, so a later change to
         * Main.languageCode does not change these icons within the same process.
         */
        val entranceLegendItems = if (Main.languageCode == "EN") {
            arrayOf(
                arrayOf(R.drawable.cp_in_e, R.string.driving_carpark_legend_entrance),
                arrayOf(R.drawable.cp_out_e, R.string.driving_carpark_legend_exit),
                arrayOf(R.drawable.cp_in_out_e, R.string.driving_carpark_legend_entrance_exit)
            )
        } else {
            arrayOf(
                arrayOf(R.drawable.cp_in, R.string.driving_carpark_legend_entrance),
                arrayOf(R.drawable.cp_out, R.string.driving_carpark_legend_exit),
                arrayOf(R.drawable.cp_in_out, R.string.driving_carpark_legend_entrance_exit)
            )
        }

        /**
         * Checks only the button whose key equals Main.selectedCarParkType and unchecks all the
         * others; if no key matches, every button ends up unchecked.
         */
        fun syncRadioButtons() {
            for ((type, button) in radioButtons) {
                button.isChecked = type == Main.selectedCarParkType
            }
        }
    }
    // region the views of the car park filter sheet (bottom_filter_dialog) that CarParkClickListener builds
    lateinit var bottomFilterDialogTitleView: LinearLayout
    lateinit var bottomFilterDialogTitleLabel: TextView
    lateinit var bottomFilterDialogTitleCloseView: LinearLayout
    lateinit var bottomFilterDialogScrollContentView: LinearLayout
    lateinit var bottomFilterDialogScrollContentLabel: TextView
    lateinit var bottomFilterDialogScrollListView: LinearLayout
    lateinit var bottomFilterDialogLegendView: LinearLayout
    lateinit var bottomFilterDialogLegendLabel: TextView
    lateinit var bottomFilterDialogScrollLegendView: LinearLayout
    lateinit var bottomFilterDialogLegendView2: LinearLayout
    lateinit var bottomFilterDialogLegendLabel2: TextView
    lateinit var bottomFilterDialogScrollLegendView2: LinearLayout
    // endregion
}
