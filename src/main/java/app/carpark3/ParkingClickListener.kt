/*
 * Handles taps on the on-street parking screen, with one listener instance per action code fixed
 * at construction. Code 0 navigates home, code 2 opens the map layer dialog, and every other code
 * except 1 opens the host's incidents panel. Code 1 builds a bottom-sheet legend from scratch: it
 * inflates the layout, checks that every expected view exists, stores views on a new
 * OnStreetLegendDialog, fills legend rows, presets switch states from flags held on Main, attaches
 * listeners and shows the sheet. The order matters: the window feature is requested before content
 * is set, switch states are set before change listeners are attached, and the sheet is shown last.
 */
package app.carpark3

import android.os.Build
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.clicks.DismissListener
import app.maplayer.MapLayerButtonDialog
import app.transport.ViewUpdateTask
import app.ui2.DialogViewHelper
import app.ui3.DialogClickListener2
import app.ui3.OnStreetLegendDialog
import app.ui3.ParkingSpaceSwitchListener
import app.util2.UiHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.R

/**
 * Holds only the host screen and an action code. Both are read on each tap, so one class serves
 * several buttons, and the caller decides which branch a button runs by the code it passes in.
 */
class ParkingClickListener(
    private val host: OnStreetParkingView,
    private val action: Int
) : View.OnClickListener {

    /**
     * Runs on the main thread as a standard View click callback. The tapped view v is never read;
     * only the stored action code picks the branch.
     */
    override fun onClick(v: View) {
        // Codes 0, 1 and 2 have their own branches, and any other value, such as 3 or -1, falls
        // through to the incidents panel in the else branch.
        when (action) {
            0 -> {
                // Navigation goes through the host's activity. Nothing else on this listener or
                // the host changes here.
                host.activity.openPage("HOME", "")
            }
            1 -> {
                val activity = host.activity
                // A fresh legend dialog object is created on every tap. Apart from the flags read
                // from Main below, nothing carries over from an earlier opening, so each field
                // assigned later starts unset.
                val legendDialog = OnStreetLegendDialog(activity)
                // The sheet dialog must be assigned before the next lines, which read its
                // behavior. The custom theme is applied when the dialog is created, not
                // afterwards.
                legendDialog.dialog = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
                legendDialog.dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // Opening expanded with skipCollapsed set means the sheet never rests half-open:
                // dragging it down from expanded hides it instead of collapsing it.
                legendDialog.dialog.behavior.skipCollapsed = true
                // The view is inflated with no parent and is not attached, so the root's layout
                // params are not resolved against a container here. It is handed to the dialog
                // later by setContentView.
                val view = activity.layoutInflater.inflate(R.layout.on_street_park_type_dialog, null, false)
                // Every view the layout declares must be present
                val requiredIds = intArrayOf(
                    R.id.onStreetDriveOSPRemarkTv,
                    R.id.onStreetDriveOSPRemarkView,
                    R.id.on_street_metered_parking_dialog_bus_img_view,
                    R.id.on_street_metered_parking_dialog_bus_img_view_prod,
                    R.id.on_street_metered_parking_dialog_bus_label,
                    R.id.on_street_metered_parking_dialog_bus_label_prod,
                    R.id.on_street_metered_parking_dialog_bus_switch,
                    R.id.on_street_metered_parking_dialog_bus_switch_img,
                    R.id.on_street_metered_parking_dialog_bus_switch_img_prod,
                    R.id.on_street_metered_parking_dialog_bus_switch_prod,
                    R.id.on_street_metered_parking_dialog_bus_view,
                    R.id.on_street_metered_parking_dialog_bus_view_prod,
                    R.id.on_street_metered_parking_dialog_disable_img_view_prod,
                    R.id.on_street_metered_parking_dialog_disable_label_prod,
                    R.id.on_street_metered_parking_dialog_disable_switch_img_prod,
                    R.id.on_street_metered_parking_dialog_disable_switch_prod,
                    R.id.on_street_metered_parking_dialog_disable_view_prod,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_img_view,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_img_view_prod,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_label,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_label_prod,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_switch,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_switch_img,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_switch_img_prod,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_switch_prod,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_view,
                    R.id.on_street_metered_parking_dialog_goods_vehicle_view_prod,
                    R.id.on_street_metered_parking_dialog_img,
                    R.id.on_street_metered_parking_dialog_img_view,
                    R.id.on_street_metered_parking_dialog_label,
                    R.id.on_street_metered_parking_dialog_light_vehicle_img_view,
                    R.id.on_street_metered_parking_dialog_light_vehicle_img_view_prod,
                    R.id.on_street_metered_parking_dialog_light_vehicle_label,
                    R.id.on_street_metered_parking_dialog_light_vehicle_label_prod,
                    R.id.on_street_metered_parking_dialog_light_vehicle_switch,
                    R.id.on_street_metered_parking_dialog_light_vehicle_switch_img,
                    R.id.on_street_metered_parking_dialog_light_vehicle_switch_img_prod,
                    R.id.on_street_metered_parking_dialog_light_vehicle_switch_prod,
                    R.id.on_street_metered_parking_dialog_light_vehicle_view,
                    R.id.on_street_metered_parking_dialog_light_vehicle_view_prod,
                    R.id.on_street_metered_parking_dialog_motor_cycles_img_view_prod,
                    R.id.on_street_metered_parking_dialog_motor_cycles_label_prod,
                    R.id.on_street_metered_parking_dialog_motor_cycles_switch_img_prod,
                    R.id.on_street_metered_parking_dialog_motor_cycles_switch_prod,
                    R.id.on_street_metered_parking_dialog_motor_cycles_view_prod,
                    R.id.on_street_metered_parking_dialog_spaces_img_view,
                    R.id.on_street_metered_parking_dialog_spaces_img_view_prod,
                    R.id.on_street_metered_parking_dialog_spaces_label,
                    R.id.on_street_metered_parking_dialog_spaces_label_prod,
                    R.id.on_street_metered_parking_dialog_spaces_switch,
                    R.id.on_street_metered_parking_dialog_spaces_switch_img,
                    R.id.on_street_metered_parking_dialog_spaces_switch_img_prod,
                    R.id.on_street_metered_parking_dialog_spaces_switch_prod,
                    R.id.on_street_metered_parking_dialog_spaces_view,
                    R.id.on_street_metered_parking_dialog_spaces_view_prod,
                    R.id.on_street_metered_parking_dialog_switch,
                    R.id.on_street_metered_parking_dialog_switch_img,
                    R.id.on_street_metered_parking_dialog_view,
                    R.id.on_street_non_metered_parking_dialog_bus_img_view,
                    R.id.on_street_non_metered_parking_dialog_bus_label,
                    R.id.on_street_non_metered_parking_dialog_bus_switch,
                    R.id.on_street_non_metered_parking_dialog_bus_switch_img,
                    R.id.on_street_non_metered_parking_dialog_bus_view,
                    R.id.on_street_non_metered_parking_dialog_disable_img_view,
                    R.id.on_street_non_metered_parking_dialog_disable_label,
                    R.id.on_street_non_metered_parking_dialog_disable_switch,
                    R.id.on_street_non_metered_parking_dialog_disable_switch_img,
                    R.id.on_street_non_metered_parking_dialog_disable_view,
                    R.id.on_street_non_metered_parking_dialog_goods_vehicle_img_view,
                    R.id.on_street_non_metered_parking_dialog_goods_vehicle_label,
                    R.id.on_street_non_metered_parking_dialog_goods_vehicle_switch,
                    R.id.on_street_non_metered_parking_dialog_goods_vehicle_switch_img,
                    R.id.on_street_non_metered_parking_dialog_goods_vehicle_view,
                    R.id.on_street_non_metered_parking_dialog_img_view,
                    R.id.on_street_non_metered_parking_dialog_label,
                    R.id.on_street_non_metered_parking_dialog_light_vehicle_img_view,
                    R.id.on_street_non_metered_parking_dialog_light_vehicle_label,
                    R.id.on_street_non_metered_parking_dialog_light_vehicle_switch,
                    R.id.on_street_non_metered_parking_dialog_light_vehicle_view,
                    R.id.on_street_non_metered_parking_dialog_motor_cycles_img_view,
                    R.id.on_street_non_metered_parking_dialog_motor_cycles_label,
                    R.id.on_street_non_metered_parking_dialog_motor_cycles_switch,
                    R.id.on_street_non_metered_parking_dialog_motor_cycles_switch_img,
                    R.id.on_street_non_metered_parking_dialog_motor_cycles_view,
                    R.id.on_street_non_metered_parking_dialog_no_vacancy_img_view,
                    R.id.on_street_non_metered_parking_dialog_no_vacancy_label,
                    R.id.on_street_non_metered_parking_dialog_no_vacancy_switch,
                    R.id.on_street_non_metered_parking_dialog_no_vacancy_switch_img,
                    R.id.on_street_non_metered_parking_dialog_no_vacancy_view,
                    R.id.on_street_non_metered_parking_dialog_spaces_img_view,
                    R.id.on_street_non_metered_parking_dialog_spaces_label,
                    R.id.on_street_non_metered_parking_dialog_spaces_switch,
                    R.id.on_street_non_metered_parking_dialog_spaces_switch_img,
                    R.id.on_street_non_metered_parking_dialog_spaces_view,
                    R.id.on_street_non_metered_parking_dialog_switch,
                    R.id.on_street_non_metered_parking_dialog_switch_img,
                    R.id.on_street_non_metered_parking_dialog_view,
                    R.id.on_street_park_type_dialog_close_img,
                    R.id.on_street_park_type_dialog_close_view,
                    R.id.on_street_park_type_dialog_legend_label,
                    R.id.on_street_park_type_dialog_legend_label2,
                    R.id.on_street_park_type_dialog_legend_view,
                    R.id.on_street_park_type_dialog_legend_view2,
                    R.id.on_street_park_type_dialog_scroll_content_label,
                    R.id.on_street_park_type_dialog_scroll_content_view,
                    R.id.on_street_park_type_dialog_scroll_legend_view,
                    R.id.on_street_park_type_dialog_scroll_legend_view2,
                    R.id.on_street_park_type_dialog_scroll_list_view,
                    R.id.on_street_park_type_dialog_title_label,
                    R.id.on_street_park_type_dialog_title_view,
                    R.id.on_street_park_type_metered_dialog_scroll_list_view_prod,
                    R.id.on_street_park_type_non_metered_dialog_scroll_list_view
                )
                // All listed IDs are checked before the dialog is touched. If one is missing, the
                // tap fails here with the resource name in the message rather than at a later
                // lookup, and nothing is shown.
                for (id in requiredIds) {
                    // The search runs under the inflated root view, not the dialog window, because
                    // the content has not been set yet.
                    val child: View? = ViewFinder.findChildViewById(view, id)
                    if (child == null) {
                        // The exception carries the full resource name of the first missing ID.
                        // Later IDs in the list are not checked once one fails.
                        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
                    }
                }
                // The inflated root must be a LinearLayout; any other root type throws
                // ClassCastException here, after validation has passed.
                val root = view as LinearLayout
                // Android requires window features to be requested before content is added, so
                // this call has to stay ahead of setContentView or it throws at runtime.
                legendDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // From here on, lookups go through the dialog, whose findViewById searches the
                // window content just set. Calling them before this line would return null.
                legendDialog.dialog.setContentView(root)
                // Each lookup uses !! so a missing or mistyped view throws NullPointerException at
                // once. The results are kept on the legend dialog object, which the listeners
                // attached below also receive.
                legendDialog.onStreetParkTypeDialog = legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_park_type_dialog)!!
                legendDialog.onStreetParkTypeDialogCloseView = legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_park_type_dialog_close_view)!!
                legendDialog.onStreetParkTypeDialogScrollContentLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_park_type_dialog_scroll_content_label)!!
                legendDialog.onStreetParkTypeDialogLegendView = legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_park_type_dialog_legend_view)!!
                legendDialog.onStreetParkTypeDialogLegendLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_park_type_dialog_legend_label)!!
                legendDialog.onStreetParkTypeDialogScrollLegendView = legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_park_type_dialog_scroll_legend_view)!!
                legendDialog.onStreetParkTypeDialogTitleLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_park_type_dialog_title_label)!!
                legendDialog.onStreetMeteredParkingDialogLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_label)!!
                legendDialog.onStreetMeteredParkingDialogSpacesLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_spaces_label)!!
                legendDialog.onStreetMeteredParkingDialogLightVehicleLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_light_vehicle_label)!!
                legendDialog.onStreetMeteredParkingDialogGoodsVehicleLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_goods_vehicle_label)!!
                legendDialog.onStreetMeteredParkingDialogBusLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_bus_label)!!
                legendDialog.onStreetNonMeteredParkingDialogLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_non_metered_parking_dialog_label)!!
                legendDialog.onStreetNonMeteredParkingDialogSpacesLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_non_metered_parking_dialog_spaces_label)!!
                legendDialog.onStreetNonMeteredParkingDialogLightVehicleLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_non_metered_parking_dialog_light_vehicle_label)!!
                legendDialog.onStreetNonMeteredParkingDialogGoodsVehicleLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_non_metered_parking_dialog_goods_vehicle_label)!!
                legendDialog.onStreetNonMeteredParkingDialogBusLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_non_metered_parking_dialog_bus_label)!!
                legendDialog.onStreetNonMeteredParkingDialogMotorCyclesLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_non_metered_parking_dialog_motor_cycles_label)!!
                legendDialog.onStreetNonMeteredParkingDialogDisableLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_non_metered_parking_dialog_disable_label)!!
                // The prod label set is looked up by separate IDs from the plain metered labels
                // above. Motor cycle and disabled labels exist only in this prod set for the
                // metered section.
                legendDialog.onStreetMeteredParkingDialogSpacesLabelProd = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_spaces_label_prod)!!
                legendDialog.onStreetMeteredParkingDialogLightVehicleLabelProd = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_light_vehicle_label_prod)!!
                legendDialog.onStreetMeteredParkingDialogGoodsVehicleLabelProd = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_goods_vehicle_label_prod)!!
                legendDialog.onStreetMeteredParkingDialogBusLabelProd = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_bus_label_prod)!!
                legendDialog.onStreetMeteredParkingDialogMotorCyclesLabelProd = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_motor_cycles_label_prod)!!
                legendDialog.onStreetMeteredParkingDialogDisableLabelProd = legendDialog.dialog.findViewById<TextView>(R.id.on_street_metered_parking_dialog_disable_label_prod)!!
                legendDialog.onStreetParkTypeNonMeteredDialogScrollListView = legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_park_type_non_metered_dialog_scroll_list_view)!!
                legendDialog.onStreetParkTypeDialogScrollListView = legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_park_type_dialog_scroll_list_view)!!
                // Metered switches are looked up first, then the non-metered ones. The same pairs
                // are wired to listeners further down, so adding a switch means updating the
                // lookup, the preset and the listener lines together.
                legendDialog.onStreetMeteredParkingDialogSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_metered_parking_dialog_switch)!!
                legendDialog.onStreetMeteredParkingDialogSpacesSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_metered_parking_dialog_spaces_switch)!!
                legendDialog.onStreetMeteredParkingDialogLightVehicleSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_metered_parking_dialog_light_vehicle_switch)!!
                legendDialog.onStreetMeteredParkingDialogGoodsVehicleSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_metered_parking_dialog_goods_vehicle_switch)!!
                legendDialog.onStreetMeteredParkingDialogBusSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_metered_parking_dialog_bus_switch)!!
                legendDialog.onStreetNonMeteredParkingDialogSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_non_metered_parking_dialog_switch)!!
                legendDialog.onStreetNonMeteredParkingDialogSpacesSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_non_metered_parking_dialog_spaces_switch)!!
                legendDialog.onStreetNonMeteredParkingDialogLightVehicleSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_non_metered_parking_dialog_light_vehicle_switch)!!
                legendDialog.onStreetNonMeteredParkingDialogGoodsVehicleSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_non_metered_parking_dialog_goods_vehicle_switch)!!
                legendDialog.onStreetNonMeteredParkingDialogBusSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_non_metered_parking_dialog_bus_switch)!!
                legendDialog.onStreetNonMeteredParkingDialogMotorCyclesSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_non_metered_parking_dialog_motor_cycles_switch)!!
                legendDialog.onStreetNonMeteredParkingDialogDisableSwitch = legendDialog.dialog.findViewById<Switch>(R.id.on_street_non_metered_parking_dialog_disable_switch)!!
                // The title and scroll content views are stored so that the theme backgrounds near
                // the end can be applied to them.
                legendDialog.onStreetParkTypeDialogTitleView = legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_park_type_dialog_title_view)!!
                legendDialog.onStreetParkTypeDialogScrollContentView = legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_park_type_dialog_scroll_content_view)!!
                // Looked up but not kept
                legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_non_metered_parking_dialog_no_vacancy_view)!!
                // These lookups still fail with NullPointerException when the view is absent, even
                // though their results are dropped.
                legendDialog.dialog.findViewById<LinearLayout>(R.id.on_street_non_metered_parking_dialog_no_vacancy_img_view)!!
                legendDialog.dialog.findViewById<ImageView>(R.id.on_street_non_metered_parking_dialog_no_vacancy_switch_img)!!
                // Of the no-vacancy views, only the label is stored on the dialog object.
                legendDialog.onStreetNonMeteredParkingDialogNoVacancyLabel = legendDialog.dialog.findViewById<TextView>(R.id.on_street_non_metered_parking_dialog_no_vacancy_label)!!
                legendDialog.dialog.findViewById<Switch>(R.id.on_street_non_metered_parking_dialog_no_vacancy_switch)!!
                legendDialog.dialog.findViewById<LinearLayout>(R.id.onStreetDriveOSPRemarkView)!!
                // The remark text view is stored, while its container view on the previous line is
                // only checked for presence.
                legendDialog.onStreetDriveOSPRemarkTv = legendDialog.dialog.findViewById<TextView>(R.id.onStreetDriveOSPRemarkTv)!!
                // The API 29 settings are applied only on Android 10 (Q) and later. On older
                // versions this step is skipped and the sheet keeps its default setup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    DialogViewHelper.applyApi29Settings(legendDialog.onStreetParkTypeDialog)
                }
                // The close view gets code 0, which no switch below uses.
                legendDialog.onStreetParkTypeDialogCloseView.setOnClickListener(DialogClickListener2(legendDialog, 0))
                // The header text comes from string resources on each opening, so it follows the
                // current locale.
                legendDialog.onStreetParkTypeDialogScrollContentLabel.text = activity.getString(R.string.shortcut_ON_STREET_PARKING)
                legendDialog.onStreetParkTypeDialogLegendView.visibility = View.VISIBLE
                legendDialog.onStreetParkTypeDialogLegendLabel.text = activity.getString(R.string.on_street_legend_title)
                // The legend container is cleared first, so only the rows built in the loop below
                // appear, whatever children the layout itself declares there.
                legendDialog.onStreetParkTypeDialogScrollLegendView.removeAllViews()
                // Each entry of the shared legendIcons list yields exactly one row, appended in
                // list order, so reordering that list reorders the legend.
                for (icons in OnStreetLegendDialog.legendIcons) {
                    val row = legendDialog.onStreetParkTypeDialogScrollLegendView
                    val linearLayout = com.bumptech.glide.ViewRecord.inflateMapLayerRow(activity.layoutInflater)
                    // Density is applied before truncation, so fractional densities scale the
                    // rows in full. At density 2.75 each row is 165 x 82 px.
                    val size = legendDialog.density
                    // Both sides scale by the same density, so every row keeps a 2:1
                    // width-to-height ratio; toInt truncates any fraction of a pixel.
                    val layoutParams = LinearLayout.LayoutParams((size * 60).toInt(), (size * 30).toInt())
                    (linearLayout.g as LinearLayout).layoutParams = layoutParams
                    // The row's parts are taken by casting its fields to the needed view types. A
                    // wrong type throws ClassCastException at the cast.
                    val label = linearLayout.h as TextView
                    val firstIcon = linearLayout.e as ImageView
                    val secondIcon = linearLayout.f as ImageView
                    // A three-element entry means two icon drawables followed by a string
                    // resource. For example, [iconA, iconB, textId] shows both icons. Any other
                    // length takes the else branch, which reads only indexes 0 and 1, so every
                    // entry needs at least two elements.
                    if (icons.size == 3) {
                        secondIcon.visibility = View.VISIBLE
                        firstIcon.setImageResource(icons[0])
                        secondIcon.setImageResource(icons[1])
                        label.text = activity.getString(icons[2])
                    } else {
                        // A single-icon row hides the second image with GONE, not INVISIBLE, so
                        // the image takes no space and the label moves up beside the first icon.
                        secondIcon.visibility = View.GONE
                        firstIcon.setImageResource(icons[0])
                        label.text = activity.getString(icons[1])
                    }
                    // The label style is applied after the text is set, using the dialog's own
                    // context.
                    UiHelper.applyTextStyleDefaults(label, R.dimen.font_size_little_large, 6, legendDialog.context)
                    (linearLayout.i_2 as Switch).visibility = View.GONE
                    // The row is appended to the legend container taken at the top of the loop.
                    // The cast requires that view to be a LinearLayout.
                    row.addView(linearLayout.j as LinearLayout)
                }
                // Both list sections are forced visible, whatever visibility the layout declares.
                legendDialog.onStreetParkTypeNonMeteredDialogScrollListView.visibility = View.VISIBLE
                legendDialog.onStreetParkTypeDialogScrollListView.visibility = View.VISIBLE
                // The switch states are copied from the flags on Main before any listener is
                // attached. Setting isChecked on the two spaces switches therefore cannot fire
                // their change listeners during setup.
                legendDialog.onStreetMeteredParkingDialogSwitch.isChecked = Main.nearbyOnStreetParkingEnable
                legendDialog.onStreetMeteredParkingDialogSpacesSwitch.isChecked = Main.nearbyOnStreetParkingSpaceEnable
                legendDialog.onStreetMeteredParkingDialogLightVehicleSwitch.isChecked = Main.nearbyOnStreetParkingCarEnable
                legendDialog.onStreetMeteredParkingDialogGoodsVehicleSwitch.isChecked = Main.nearbyOnStreetParkingVanEnable
                legendDialog.onStreetMeteredParkingDialogBusSwitch.isChecked = Main.nearbyOnStreetParkingBusEnable
                legendDialog.onStreetNonMeteredParkingDialogSwitch.isChecked = Main.nonNearbyOnStreetParkingEnable
                legendDialog.onStreetNonMeteredParkingDialogSpacesSwitch.isChecked = Main.nonNearbyOnStreetParkingSpaceEnable
                legendDialog.onStreetNonMeteredParkingDialogLightVehicleSwitch.isChecked = Main.nonNearbyOnStreetParkingCarEnable
                legendDialog.onStreetNonMeteredParkingDialogGoodsVehicleSwitch.isChecked = Main.nonNearbyOnStreetParkingVanEnable
                legendDialog.onStreetNonMeteredParkingDialogBusSwitch.isChecked = Main.nonNearbyOnStreetParkingBusEnable
                legendDialog.onStreetNonMeteredParkingDialogMotorCyclesSwitch.isChecked = Main.nonNearbyOnStreetParkingMotorEnable
                legendDialog.onStreetNonMeteredParkingDialogDisableSwitch.isChecked = Main.nonNearbyOnStreetParkingDisableEnable
                // Most switches take click listeners, which fire only on user taps. The metered
                // codes are 4, 7, 8 and 9, and the non-metered codes are 10, 1, 2, 3, 5 and 6.
                legendDialog.onStreetMeteredParkingDialogSwitch.setOnClickListener(DialogClickListener2(legendDialog, 4))
                // The spaces switches instead take checked-change listeners, with 1 for metered
                // and 0 for non-metered. These fire on any change of the checked state, including
                // one made from code after this point.
                legendDialog.onStreetMeteredParkingDialogSpacesSwitch.setOnCheckedChangeListener(ParkingSpaceSwitchListener(legendDialog, 1))
                legendDialog.onStreetMeteredParkingDialogLightVehicleSwitch.setOnClickListener(DialogClickListener2(legendDialog, 7))
                legendDialog.onStreetMeteredParkingDialogGoodsVehicleSwitch.setOnClickListener(DialogClickListener2(legendDialog, 8))
                legendDialog.onStreetMeteredParkingDialogBusSwitch.setOnClickListener(DialogClickListener2(legendDialog, 9))
                legendDialog.onStreetNonMeteredParkingDialogSwitch.setOnClickListener(DialogClickListener2(legendDialog, 10))
                legendDialog.onStreetNonMeteredParkingDialogSpacesSwitch.setOnCheckedChangeListener(ParkingSpaceSwitchListener(legendDialog, 0))
                legendDialog.onStreetNonMeteredParkingDialogLightVehicleSwitch.setOnClickListener(DialogClickListener2(legendDialog, 1))
                legendDialog.onStreetNonMeteredParkingDialogGoodsVehicleSwitch.setOnClickListener(DialogClickListener2(legendDialog, 2))
                legendDialog.onStreetNonMeteredParkingDialogBusSwitch.setOnClickListener(DialogClickListener2(legendDialog, 3))
                legendDialog.onStreetNonMeteredParkingDialogMotorCyclesSwitch.setOnClickListener(DialogClickListener2(legendDialog, 5))
                legendDialog.onStreetNonMeteredParkingDialogDisableSwitch.setOnClickListener(DialogClickListener2(legendDialog, 6))
                // The dismiss listener is attached before show, so every dismissal path, including
                // dragging the sheet away, reaches it with code 8.
                legendDialog.dialog.setOnDismissListener(DismissListener(8, legendDialog))
                // Font sizes are applied only after every view field above has been assigned and
                // the texts and legend rows are in place.
                legendDialog.applyFontSizes()
                // All three background calls pass the same theme code 3, so the title, the sheet
                // body and the scroll content use one theme.
                UiHelper.setThemedBackground(legendDialog.onStreetParkTypeDialogTitleView, 3, 0, 0, legendDialog.context)
                UiHelper.setThemedDialogBackground(legendDialog.onStreetParkTypeDialog, 3, legendDialog.context)
                legendDialog.onStreetParkTypeDialogScrollContentView.setBackgroundColor(UiHelper.getThemeColor(activity, 3))
                // The sheet is shown only after the content, listeners and theming are all set up.
                // Any exception earlier in this branch leaves nothing on screen.
                legendDialog.dialog.show()
            }
            2 -> {
                // A new map layer dialog is built on every tap. Its layerMenu is set before show,
                // and the task created for it carries code 2 and the host.
                val mapLayerButtonDialog = MapLayerButtonDialog(host.activity)
                mapLayerButtonDialog.layerMenu = ViewUpdateTask(2, host)
                // The string passed to show names the on-street parking view as the caller.
                mapLayerButtonDialog.show("OnStreetParkingView")
            }
            else -> {
                // The else branch runs for every code other than 0, 1 and 2. The incidents panel
                // gets the on-street view name and the ONSTREET key.
                host.incidentsPanel.showDialog("onStreetParkingView", "ONSTREET")
            }
        }
    }
}
