/*
 * Handles clicks on NearbyCarParkView controls, choosing the action by the integer kind fixed at
 * construction: kind 0 shows the EV charging dialog, kind 1 opens the car park search on the host
 * activity, kind 2 builds and shows the car park filter bottom sheet, and any other value opens
 * the map layer dialog. For kind 2 the sheet's views are looked up once and stored on a fresh
 * CarparkLegendHelper. Each filter radio button is registered in the shared
 * CarparkLegendHelper.radioButtons map under its lookupMap key. The dialog is shown only after
 * every row, legend and listener is in place.
 */
package app.carpark3

import android.content.res.ColorStateList
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import app.binding.BottomFilterDialogBinding
import app.graphics.BitmapUtils
import app.clicks.DismissListener
import app.maplayer.MapLayerButtonDialog
import app.graphics.DrawableLoader
import app.transport.ViewUpdateTask
import app.ui2.ActionClickListener
import app.ui2.KeyedClickListener
import app.ui3.CarparkLegendHelper
import app.ui3.EvChargingEasyDialog
import app.util2.UiHelper
import app.widgetbinding.GeneralRadioViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galbefen.R

/**
 * The kind is read on every click, so a given instance always performs the same action.
 */
class CarParkClickListener(
    private val host: NearbyCarParkView,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val b = host
        when (kind) {
            0 -> EvChargingEasyDialog(b.activity).show("", "MAP_EPD_EV_APP")
            1 -> b.activity.openCarParkSearch()
            // A new helper and dialog are built on every click, so no views from an earlier sheet
            // are reused. The helper holds the dialog and every view reference that the listeners
            // below act on.
            2 -> {
                // Bottom sheet with the car park type filter and the legends
                val activity = b.activity
                val legendHelper = CarparkLegendHelper(activity)
                val helperActivity = legendHelper.activity
                legendHelper.dialog = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
                // Starting expanded with skipCollapsed set makes the sheet open at full height
                // and, when dragged down, hide instead of stopping at the collapsed peek height.
                legendHelper.dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                legendHelper.dialog.behavior.skipCollapsed = true
                val dialogView = BottomFilterDialogBinding.inflate(activity.layoutInflater).rootView
                // Window features must be requested before content is added to the window, so this
                // call has to stay ahead of setContentView.
                legendHelper.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                legendHelper.dialog.setContentView(dialogView)
                // Lookups run after setContentView because the dialog searches its own content;
                // each !! throws at once if the layout lacks that ID, rather than failing later on
                // first use.
                legendHelper.bottomFilterDialogTitleCloseView =
                    legendHelper.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_title_close_view)!!
                legendHelper.bottomFilterDialogScrollContentLabel =
                    legendHelper.dialog.findViewById<TextView>(R.id.bottom_filter_dialog_scroll_content_label)!!
                legendHelper.bottomFilterDialogScrollListView =
                    legendHelper.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_scroll_list_view)!!
                legendHelper.bottomFilterDialogLegendView =
                    legendHelper.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_legend_view)!!
                legendHelper.bottomFilterDialogLegendLabel =
                    legendHelper.dialog.findViewById<TextView>(R.id.bottom_filter_dialog_legend_label)!!
                legendHelper.bottomFilterDialogScrollLegendView =
                    legendHelper.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_scroll_legend_view)!!
                legendHelper.bottomFilterDialogLegendView2 =
                    legendHelper.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_legend_view2)!!
                legendHelper.bottomFilterDialogLegendLabel2 =
                    legendHelper.dialog.findViewById<TextView>(R.id.bottom_filter_dialog_legend_label2)!!
                legendHelper.bottomFilterDialogScrollLegendView2 =
                    legendHelper.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_scroll_legend_view2)!!
                legendHelper.bottomFilterDialogTitleLabel =
                    legendHelper.dialog.findViewById<TextView>(R.id.bottom_filter_dialog_title_label)!!
                legendHelper.bottomFilterDialogTitleView =
                    legendHelper.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_title_view)!!
                legendHelper.bottomFilterDialogScrollContentView =
                    legendHelper.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_scroll_content_view)!!
                legendHelper.bottomFilterDialogTitleCloseView.setOnClickListener(ActionClickListener(10, legendHelper))
                legendHelper.bottomFilterDialogScrollContentLabel.text = activity.getString(R.string.shortcut_CARPARK)
                // Clears the container so it holds only the rows added by the loop below.
                legendHelper.bottomFilterDialogScrollListView.removeAllViews()
                // Adds one radio row per lookupMap entry, in the map's iteration order; value[0]
                // is the icon drawable resource and value[1] the label string resource.
                for ((key, value) in CarparkLegendHelper.lookupMap) {
                    val listView = legendHelper.bottomFilterDialogScrollListView
                    val iconRes = value[0]
                    val label = activity.getString(value[1])
                    val item = GeneralRadioViewBinding.inflate(activity.layoutInflater)
                    val drawable = DrawableLoader.getDrawable(activity, iconRes)!!
                    val density = legendHelper.density
                    // The icon size is 30 by 36 density units converted to pixels and truncated;
                    // for example, density 2.0 gives 60 by 72 and density 2.625 gives 78 by 94.
                    val bitmap = BitmapUtils.toBitmap(drawable, (30 * density).toInt(), (36 * density).toInt())
                    (item.generalRadioIcon as ImageView).setImageBitmap(bitmap)
                    val labelView = item.generalRadioLabel as TextView
                    labelView.text = label
                    UiHelper.applyFontSize(labelView, R.dimen.font_size_little_large, 6, legendHelper.activity)
                    val radioButtons = CarparkLegendHelper.radioButtons
                    val radio = item.generalRadio as RadioButton
                    // The map is shared static state: storing under the row's key replaces any
                    // button left there by an earlier sheet, so later lookups by key reach this
                    // dialog's buttons.
                    radioButtons[key] = radio
                    // A ColorStateList uses the first state set that matches, so a disabled button
                    // takes the first theme color and an enabled one the second.
                    radioButtons[key]!!.buttonTintList = ColorStateList(
                        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled)),
                        intArrayOf(UiHelper.getThemeColor(helperActivity, 41), UiHelper.getThemeColor(helperActivity, 26))
                    )
                    radio.setOnClickListener(KeyedClickListener(19, key, legendHelper))
                    listView.addView(item.generalRadioView as LinearLayout)
                }
                // Runs only after the loop, once the shared map holds a button for every lookupMap
                // key of this sheet.
                CarparkLegendHelper.syncRadioButtons()
                legendHelper.bottomFilterDialogLegendView.visibility = View.VISIBLE
                legendHelper.bottomFilterDialogLegendLabel.text = activity.getString(R.string.driving_carpark_legend_title1)
                legendHelper.bottomFilterDialogScrollLegendView.removeAllViews()
                // The first legend lists vacancyLegendItems with 36 as the row argument, while the
                // second below uses entranceLegendItems with 30.
                val legendItems = CarparkLegendHelper.vacancyLegendItems
                for (i in legendItems.indices) {
                    legendHelper.bottomFilterDialogScrollLegendView.addView(legendHelper.createLegendRow(legendItems[i], 36))
                }
                legendHelper.bottomFilterDialogLegendView2.visibility = View.VISIBLE
                legendHelper.bottomFilterDialogLegendLabel2.text = activity.getString(R.string.driving_carpark_legend_title2)
                legendHelper.bottomFilterDialogScrollLegendView2.removeAllViews()
                val legendItems2 = CarparkLegendHelper.entranceLegendItems
                for (i in legendItems2.indices) {
                    legendHelper.bottomFilterDialogScrollLegendView2.addView(legendHelper.createLegendRow(legendItems2[i], 30))
                }
                // Registered before show() so the helper is told of a dismissal from the sheet's
                // first display.
                legendHelper.dialog.setOnDismissListener(DismissListener(1, legendHelper))
                UiHelper.applyFontSize(legendHelper.bottomFilterDialogTitleLabel, R.dimen.font_size_large, 6, legendHelper.activity)
                UiHelper.applyFontSize(legendHelper.bottomFilterDialogScrollContentLabel, R.dimen.font_size_little_large, 6, legendHelper.activity)
                UiHelper.applyFontSize(legendHelper.bottomFilterDialogLegendLabel, R.dimen.font_size_little_large, 6, legendHelper.activity)
                UiHelper.applyFontSize(legendHelper.bottomFilterDialogLegendLabel2, R.dimen.font_size_little_large, 6, legendHelper.activity)
                UiHelper.applyBackground(legendHelper.bottomFilterDialogTitleView, 3, 0, 0, legendHelper.activity)
                legendHelper.bottomFilterDialogScrollContentView.setBackgroundColor(UiHelper.getThemeColor(helperActivity, 3))
                // Shown last, after all content, fonts, backgrounds and listeners are set.
                legendHelper.dialog.show()
            }
            else -> MapLayerButtonDialog(b.activity).run {
                // layerMenu is set before show() so the dialog has it from its first display.
                layerMenu = ViewUpdateTask(1, b)
                show("NearbyCarParkView")
            }
        }
    }
}
