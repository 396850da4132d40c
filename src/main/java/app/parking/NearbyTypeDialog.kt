/*
 * Builds a full-screen filter dialog for cycling map layers. It holds a tab bar, rows of cycling
 * facilities, car park vehicle-type radios with two legends, and on-street parking switches with a
 * legend. createDialog must run first: it inflates the layout, binds the lateinit view fields,
 * sets the controls from Main's shared flags or a shared preference, and attaches listener objects
 * that receive this instance. createOptionRow and createLegendRow each inflate one row from the
 * same map-layer row layout and return its root. applyTextStyles restyles the bound labels once
 * they all exist. The currentView string, stored at the start of createDialog, decides whether
 * facility rows get a switch or on/along/off radio choices.
 */
package app.parking

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import app.graphics.BitmapUtils
import app.bottommenu.DispatchHolder
import app.click.SwitchClickListener
import com.bumptech.glide.ViewRecord
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.ui.SpecialEffectsUtils
import app.graphics.DrawableLoader
import app.binding.LayoutBinder
import app.ui3.SettingClickListener
import app.ui4.HorizontalTabBar
import app.util2.Helpers
import app.util2.UiHelper

/**
 * The activity supplies the inflater, strings, colours, drawables and shared preferences used
 * throughout. It is also the context of every view created here.
 */
class NearbyTypeDialog(val activity: MainActivity) {
    /**
     * The lateinit view fields below are assigned only inside createDialog. Reading any of them
     * before that call throws UninitializedPropertyAccessException. Calling createDialog again
     * rebinds all of them to the new dialog's views.
     */
    lateinit var dialog: Dialog
    lateinit var typeShowLabel: TextView
    lateinit var typeShowList: LinearLayout
    lateinit var taxiShowLabel: TextView
    lateinit var typeCloseView: LinearLayout
    lateinit var typeFilterLabel: TextView
    lateinit var taxiShowList: LinearLayout
    lateinit var driveCarparkFilterScroll: ScrollView
    lateinit var onStreetFilterScroll: ScrollView
    lateinit var cyclingFilterView: ScrollView
    lateinit var cyclingLayerView: LinearLayout
    lateinit var carCarRadio: RadioButton
    lateinit var lgvRadio: RadioButton
    lateinit var hgvRadio: RadioButton
    lateinit var truckRadio: RadioButton
    lateinit var miniBusRadio: RadioButton
    lateinit var coachRadio: RadioButton
    lateinit var motorcycleRadio: RadioButton
    lateinit var carOthersRadio: RadioButton
    lateinit var driveCarparkSwitch: Switch
    lateinit var legendLabel: TextView
    lateinit var legendView: LinearLayout
    lateinit var legendSecondLabel: TextView
    lateinit var legendSecondView: LinearLayout
    lateinit var meteredSwitch: Switch
    lateinit var meteredSpacesSwitch: Switch
    lateinit var meteredLightVehicleSwitch: Switch
    lateinit var meteredGoodsVehicleSwitch: Switch
    lateinit var meteredBusSwitch: Switch
    lateinit var nonMeteredSwitch: Switch
    lateinit var nonMeteredSpacesSwitch: Switch
    lateinit var nonMeteredLightVehicleSwitch: Switch
    lateinit var nonMeteredGoodsVehicleSwitch: Switch
    lateinit var nonMeteredBusSwitch: Switch
    lateinit var nonMeteredMotorCyclesSwitch: Switch
    lateinit var nonMeteredDisableSwitch: Switch
    lateinit var onStreetLegendView: LinearLayout
    lateinit var driveCarparkTitle: TextView
    lateinit var driveOnStreetTitle: TextView
    lateinit var meteredLabel: TextView
    lateinit var meteredSpacesLabel: TextView
    lateinit var meteredLightVehicleLabel: TextView
    lateinit var meteredGoodsVehicleLabel: TextView
    lateinit var meteredBusLabel: TextView
    lateinit var nonMeteredLabel: TextView
    lateinit var nonMeteredMotorCyclesLabel: TextView
    lateinit var nonMeteredDisableLabel: TextView
    lateinit var nonMeteredSpacesLabel: TextView
    lateinit var nonMeteredLightVehicleLabel: TextView
    lateinit var nonMeteredGoodsVehicleLabel: TextView
    lateinit var nonMeteredBusLabel: TextView
    lateinit var onStreetLegendTitle: TextView
    lateinit var driveCarparkLabel: TextView
    lateinit var driveCarparkOptionsLabel: TextView
    lateinit var contentView: LinearLayout
    lateinit var driveCarparkFilterView: LinearLayout
    lateinit var onStreetFilterView: LinearLayout
    lateinit var horizontalScrollView: HorizontalScrollView
    lateinit var tabSelector: HorizontalTabBar
    /**
     * Each entry is (preference-style type key, label string, row icon). Rows are added in this
     * array order. createOptionRow branches on the key string, so a key must match one of its when
     * cases exactly to get a control wired up.
     */
    val cyclingOptions = arrayOf(
        Triple("is_cycling_track", R.string.cycling_track_1, R.drawable.cycle_track_blue),
        Triple("is_cycling_track_other", R.string.cycling_track_2, R.drawable.cycle_track_red),
        Triple("is_cycling_parking_space", R.string.cycling_parking_space, R.drawable.map_layer_cycle_parking),
        Triple("is_cycling_hub", R.string.cycling_hub, R.drawable.map_layer_cycle_hub),
        Triple("is_cycling_scene", R.string.cycling_scene, R.drawable.map_layer_scenery),
        Triple("is_cycling_toilet", R.string.cycling_toilet, R.drawable.map_layer_toilet))
    /**
     * Each entry is (icon drawable, label string), the two-element shape createLegendRow expects.
     * These rows are drawn 30 by 36 dp, taller than the entrance and exit legends.
     */
    val driveLegends = arrayOf(
        arrayOf(R.drawable.carpark_vacancy_legend2, R.string.driving_carpark_legend_with_vacancy),
        arrayOf(R.drawable.carpark_vacancy_legend, R.string.driving_carpark_legend_vacancy),
        arrayOf(R.drawable.carpark_full_legend, R.string.driving_carpark_legend_full),
        arrayOf(R.drawable.carpark_closed_legend, R.string.driving_carpark_legend_closed),
        arrayOf(R.drawable.cp_legend_ev, R.string.driving_carpark_legend_vacancy_ev),
        arrayOf(R.drawable.cp_legend_ev_off, R.string.driving_carpark_legend_vacancy_ev_off)
    )
    /**
     * Main.language is read once, when this object is constructed. A language change after that
     * does not swap these icons until a new instance is made. Only the exact value "EN" picks the
     * "_e" icon set; any other value, including an empty one, picks the default set.
     */
    val entranceExitLegends = if (Main.language == "EN") {
        arrayOf(
            arrayOf(R.drawable.cp_in_e, R.string.driving_carpark_legend_entrance),
            arrayOf(R.drawable.cp_out_e, R.string.driving_carpark_legend_exit),
            arrayOf(R.drawable.cp_in_out_e, R.string.driving_carpark_legend_entrance_exit))
    } else {
        arrayOf(
            arrayOf(R.drawable.cp_in, R.string.driving_carpark_legend_entrance),
            arrayOf(R.drawable.cp_out, R.string.driving_carpark_legend_exit),
            arrayOf(R.drawable.cp_in_out, R.string.driving_carpark_legend_entrance_exit))
    }
    /**
     * Logical density for the current screen size, taken once at construction. The note padding
     * and legend bitmap sizes below multiply dp values by it.
     */
    val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.screenWidth, Main.screenHeight, activity).density
    /**
     * Empty until createDialog stores fromView here. createOptionRow compares it with
     * "RouteSearchView" and "CyclingView", so it must be set before the option rows are built.
     */
    var currentView = ""
    /**
     * Builds and returns the dialog but does not show it; the caller must call show(). The
     * function argument is handed to the close view's click listener. Steps run in this order:
     * bind views, configure the window, fill rows, seed controls before attaching their listeners,
     * then apply text and background styles.
     */
    fun createDialog(fromView: String, function: () -> Unit): Dialog {
        dialog = Dialog(activity)
        currentView = fromView
        val inflater = activity.layoutInflater
        // The binding's root becomes the dialog content. Every lookup below goes through
        // dialog.findViewById with !!, so a missing id throws NullPointerException at that line,
        // and the remaining fields stay unset.
        val binding = LayoutBinder.inflateNearbyTypeView(inflater)
        dialog.setContentView(binding.root)
        typeShowLabel = dialog.findViewById<TextView>(R.id.nearby_type_show_label)!!
        typeShowList = dialog.findViewById<LinearLayout>(R.id.nearby_type_show_list)!!
        taxiShowLabel = dialog.findViewById<TextView>(R.id.nearby_taxi_show_label)!!
        typeCloseView = dialog.findViewById<LinearLayout>(R.id.nearby_type_close_view)!!
        typeFilterLabel = dialog.findViewById<TextView>(R.id.nearby_type_filter_label)!!
        taxiShowList = dialog.findViewById<LinearLayout>(R.id.nearby_taxi_show_list)!!
        driveCarparkFilterScroll = dialog.findViewById<ScrollView>(R.id.nearby_type_drive_carpark_filter_scroll)!!
        onStreetFilterScroll = dialog.findViewById<ScrollView>(R.id.nearby_type_drive_on_street_parking_filter_scroll)!!
        cyclingFilterView = dialog.findViewById<ScrollView>(R.id.nearby_type_cycling_filter_view)!!
        cyclingLayerView = dialog.findViewById<LinearLayout>(R.id.nearby_type_cycling_layer_view)!!
        carCarRadio = dialog.findViewById<RadioButton>(R.id.cycle_filter_drive_car_park_option_car_radio)!!
        lgvRadio = dialog.findViewById<RadioButton>(R.id.cycle_filter_drive_car_park_option_lgv_radio)!!
        hgvRadio = dialog.findViewById<RadioButton>(R.id.cycle_filter_drive_car_park_option_hgv_radio)!!
        truckRadio = dialog.findViewById<RadioButton>(R.id.cycle_filter_drive_car_park_option_truck_radio)!!
        miniBusRadio = dialog.findViewById<RadioButton>(R.id.cycle_filter_drive_car_park_option_mini_bus_radio)!!
        coachRadio = dialog.findViewById<RadioButton>(R.id.cycle_filter_drive_car_park_option_coach_radio)!!
        motorcycleRadio = dialog.findViewById<RadioButton>(R.id.cycle_filter_drive_car_park_option_motorcycle_radio)!!
        carOthersRadio = dialog.findViewById<RadioButton>(R.id.cycle_filter_car_park_option_others_radio)!!
        driveCarparkSwitch = dialog.findViewById<Switch>(R.id.nearby_type_drive_carpark_switch)!!
        legendLabel = dialog.findViewById<TextView>(R.id.bottom_filter_dialog_legend_label)!!
        legendView = dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_legend_view)!!
        legendSecondLabel = dialog.findViewById<TextView>(R.id.bottom_filter_dialog_legend_label2)!!
        legendSecondView = dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_legend_view2)!!
        meteredSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_metered_parking_dialog_switch)!!
        meteredSpacesSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_metered_parking_dialog_spaces_switch)!!
        meteredLightVehicleSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_metered_parking_dialog_light_vehicle_switch)!!
        meteredGoodsVehicleSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_metered_parking_dialog_goods_vehicle_switch)!!
        meteredBusSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_metered_parking_dialog_bus_switch)!!
        nonMeteredSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_non_metered_parking_dialog_switch)!!
        nonMeteredSpacesSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_non_metered_parking_dialog_spaces_switch)!!
        nonMeteredLightVehicleSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_non_metered_parking_dialog_light_vehicle_switch)!!
        nonMeteredGoodsVehicleSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_non_metered_parking_dialog_goods_vehicle_switch)!!
        nonMeteredBusSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_non_metered_parking_dialog_bus_switch)!!
        nonMeteredMotorCyclesSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_non_metered_parking_dialog_motor_cycles_switch)!!
        nonMeteredDisableSwitch = dialog.findViewById<Switch>(R.id.cycle_osp_non_metered_parking_dialog_disable_switch)!!
        onStreetLegendView = dialog.findViewById<LinearLayout>(R.id.nearby_type_on_street_parking_legend_view)!!
        driveCarparkTitle = dialog.findViewById<TextView>(R.id.nearby_type_drive_carpark_title)!!
        driveOnStreetTitle = dialog.findViewById<TextView>(R.id.nearby_type_drive_on_street_parking_title)!!
        meteredLabel = dialog.findViewById<TextView>(R.id.cycle_osp_metered_parking_dialog_label)!!
        meteredSpacesLabel = dialog.findViewById<TextView>(R.id.cycle_osp_metered_parking_dialog_spaces_label)!!
        meteredLightVehicleLabel = dialog.findViewById<TextView>(R.id.cycle_osp_metered_parking_dialog_light_vehicle_label)!!
        meteredGoodsVehicleLabel = dialog.findViewById<TextView>(R.id.cycle_osp_metered_parking_dialog_goods_vehicle_label)!!
        meteredBusLabel = dialog.findViewById<TextView>(R.id.cycle_osp_metered_parking_dialog_bus_label)!!
        nonMeteredLabel = dialog.findViewById<TextView>(R.id.cycle_osp_non_metered_parking_dialog_label)!!
        nonMeteredMotorCyclesLabel = dialog.findViewById<TextView>(R.id.cycle_osp_non_metered_parking_dialog_motor_cycles_label)!!
        nonMeteredDisableLabel = dialog.findViewById<TextView>(R.id.cycle_osp_non_metered_parking_dialog_disable_label)!!
        nonMeteredSpacesLabel = dialog.findViewById<TextView>(R.id.cycle_osp_non_metered_parking_dialog_spaces_label)!!
        nonMeteredLightVehicleLabel = dialog.findViewById<TextView>(R.id.cycle_osp_non_metered_parking_dialog_light_vehicle_label)!!
        nonMeteredGoodsVehicleLabel = dialog.findViewById<TextView>(R.id.cycle_osp_non_metered_parking_dialog_goods_vehicle_label)!!
        nonMeteredBusLabel = dialog.findViewById<TextView>(R.id.cycle_osp_non_metered_parking_dialog_bus_label)!!
        onStreetLegendTitle = dialog.findViewById<TextView>(R.id.nearby_type_on_street_park_legend_title)!!
        driveCarparkLabel = dialog.findViewById<TextView>(R.id.nearby_type_drive_carpark_label)!!
        driveCarparkOptionsLabel = dialog.findViewById<TextView>(R.id.nearby_type_drive_carpark_options_label)!!
        contentView = dialog.findViewById<LinearLayout>(R.id.nearby_type_content_view)!!
        driveCarparkFilterView = dialog.findViewById<LinearLayout>(R.id.nearby_type_drive_carpark_filter_view)!!
        onStreetFilterView = dialog.findViewById<LinearLayout>(R.id.nearby_type_drive_on_street_parking_filter_view)!!
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        dialog.window!!.setLayout(-1, -1)
        Helpers.setDialogBackground(dialog, android.R.color.transparent)
        val layoutParams = dialog.window!!.attributes
        // With dimAmount 0 the content behind the dialog is not darkened. Together with the
        // transparent background, the map stays fully visible around the layout.
        layoutParams.dimAmount = 0f
        dialog.window!!.attributes = layoutParams
        // Back presses and outside taps do not dismiss the dialog. Closing is wired through
        // typeCloseView's listener, which also receives the caller's function.
        dialog.setCancelable(false)
        // The type label, type list and taxi label are hidden. taxiShowList itself stays in use:
        // the cycling note and facility rows are added to it below.
        typeShowLabel.visibility = View.GONE
        typeShowList.visibility = View.GONE
        taxiShowLabel.visibility = View.GONE
        typeCloseView.setOnClickListener(SwitchClickListener(function, this))
        // The combined title is set here, but the label is hidden again once the tab bar is built.
        // Only its styling in applyTextStyles still touches it.
        typeFilterLabel.text = activity.getString(R.string.transport_type_filter) + " - " + activity.getString(R.string.cycling_facilities)
        var cyclingNote = TextView(activity)
        cyclingNote.text = activity.getString(R.string.cycling_note)
        // density is multiplied before truncating. At density 2.75 this gives 13 px.
        var cyclingNoteMargin = (density * 5).toInt()
        // The padding is applied above and below only, with none at the sides.
        cyclingNote.setPadding(0, cyclingNoteMargin, 0, cyclingNoteMargin)
        UiHelper.applyTextStyleDefaults(cyclingNote, R.dimen.font_size_large, 6, activity, null, null, 112)
        taxiShowList.addView(cyclingNote)
        // Rows are built in cyclingOptions order. Each call reads currentView, which was set at
        // the top of this method, to choose between switch and radio controls.
        for (i in cyclingOptions.indices) {
            val option = cyclingOptions[i]
            val typeKey = option.first
            val label = activity.getString(option.second)
            val view = createOptionRow(option.third, typeKey, label)
            taxiShowList.addView(view)
        }
        // The tab bar is given its own new HorizontalScrollView, and that scroll view is what gets
        // added to cyclingLayerView.
        horizontalScrollView = HorizontalScrollView(activity)
        tabSelector = HorizontalTabBar(activity, horizontalScrollView)
        // The tab-selection listener is attached before the tabs are rendered. Any selection event
        // raised during rendering can therefore reach it.
        tabSelector.setTabSelectionListener(DispatchHolder(15, this))
        cyclingLayerView.addView(horizontalScrollView)
        var tabList = ArrayList<String>()
        tabList.add(activity.getString(R.string.cycle_layer_facility_filter))
        tabList.add(activity.getString(R.string.cycle_layer_carpark_filter))
        tabList.add(activity.getString(R.string.cycle_layer_on_street_parking_filter))
        // selectedIndex is assigned before renderTabs, so the render sees index 0. In tabList
        // order that is the facility filter tab.
        tabSelector.selectedIndex = 0
        tabSelector.renderTabs(tabList.toTypedArray())
        cyclingLayerView.visibility = View.VISIBLE
        typeFilterLabel.visibility = View.GONE
        // Maps each vehicle-type code to its radio button. The codes are compared with
        // Main.cyclingCarParkVehicleType and passed to each button's click listener. At most one
        // button starts checked: the one whose key equals the stored type. If the stored type
        // matches no key, none is checked.
        val carParkNameMap = mapOf(
            "P"    to carCarRadio,
            "L"    to lgvRadio,
            "H"  to hgvRadio,
            "T"  to truckRadio,
            "B"    to miniBusRadio,
            "C"  to coachRadio,
            "M" to motorcycleRadio,
            "O"   to carOthersRadio)
        // The switch state is set before its change listener is attached. This initial assignment
        // therefore does not fire RadioButtonEnableListener. The preference defaults to false when
        // it is absent.
        driveCarparkSwitch.isChecked = UiHelper.getSharedPreferencesBoolean(activity, "cyclingCarParkEnable", false)
        driveCarparkSwitch.setOnCheckedChangeListener(RadioButtonEnableListener(carParkNameMap, this))
        for ((carParkType, radioButton) in carParkNameMap) {
            // The radios start enabled or disabled from the same preference and default as the
            // switch above. This keeps their first state in step with the switch before any user
            // change.
            radioButton.isEnabled = UiHelper.getSharedPreferencesBoolean(activity, "cyclingCarParkEnable", false)
            radioButton.isChecked = (carParkType == Main.cyclingCarParkVehicleType)
            // Each radio gets its own listener carrying its vehicle-type code and the constant 5.
            radioButton.setOnClickListener(CarParkClickListener(this, carParkType, 5))
            UiHelper.applyTextStyleDefaults(radioButton, R.dimen.font_size_large, 6, activity, null, null, 112)
            // Disabled and enabled states (android.R.attr.state_enabled) get their own tint
            radioButton.buttonTintList = ColorStateList(
                arrayOf(intArrayOf(-16842910), intArrayOf(16842910)),
                intArrayOf(
                    UiHelper.getColorResource(activity, 61),
                    UiHelper.getColorResource(activity, 26)))
        }
        legendLabel.text = activity.getString(R.string.driving_carpark_legend_title1)
        // Clearing first means the legend holds only the rows built from driveLegends, whatever
        // the layout already contained.
        legendView.removeAllViews()
        for (legend in driveLegends) {
            // Drive legend icons are scaled to 30 by 36 dp. At density 2.75 that is 82 by 99 px
            // after truncation.
            val row = createLegendRow(legend, 30, 36)
            legendView.addView(row)
        }
        legendSecondLabel.text = activity.getString(R.string.driving_carpark_legend_title2)
        // Cleared for the same reason as the first legend, then filled from the language-dependent
        // entrance and exit set.
        legendSecondView.removeAllViews()
        for (legend in entranceExitLegends) {
            val row = createLegendRow(legend, 30, 30)
            legendSecondView.addView(row)
        }
        // All twelve on-street switches are set from Main flags before any listener is attached.
        // Switches 266 and 271 use change listeners, which would otherwise fire during this
        // seeding. Click listeners fire only on user taps, not on setChecked.
        meteredSwitch.isChecked = Main.ospMeteredShown
        meteredSpacesSwitch.isChecked = Main.ospMeteredSpacesShown
        meteredLightVehicleSwitch.isChecked = Main.ospMeteredLightVehicleShown
        meteredGoodsVehicleSwitch.isChecked = Main.ospMeteredGoodsVehicleShown
        meteredBusSwitch.isChecked = Main.ospMeteredBusShown
        nonMeteredSwitch.isChecked = Main.ospNonMeteredShown
        nonMeteredSpacesSwitch.isChecked = Main.ospNonMeteredSpacesShown
        nonMeteredLightVehicleSwitch.isChecked = Main.ospNonMeteredLightVehicleShown
        nonMeteredGoodsVehicleSwitch.isChecked = Main.ospNonMeteredGoodsVehicleShown
        nonMeteredBusSwitch.isChecked = Main.ospNonMeteredBusShown
        nonMeteredMotorCyclesSwitch.isChecked = Main.ospNonMeteredMotorCyclesShown
        nonMeteredDisableSwitch.isChecked = Main.ospNonMeteredDisableShown
        // Each click listener gets a distinct constant (0 to 9) identifying its switch. The two
        // spaces switches instead get change listeners with their own 1 and 0. Reusing or swapping
        // a constant would route one switch's taps to another's handling.
        meteredSwitch.setOnClickListener(ParkingToggleClickListener(this, 9))
        meteredSpacesSwitch.setOnCheckedChangeListener(ParkingCheckedChangeListener(this,1))
        meteredLightVehicleSwitch.setOnClickListener(ParkingToggleClickListener(this, 0))
        meteredGoodsVehicleSwitch.setOnClickListener(ParkingToggleClickListener(this, 1))
        meteredBusSwitch.setOnClickListener(ParkingToggleClickListener(this, 2))
        nonMeteredSwitch.setOnClickListener(ParkingToggleClickListener(this, 3))
        nonMeteredSpacesSwitch.setOnCheckedChangeListener(ParkingCheckedChangeListener(this,0))
        nonMeteredLightVehicleSwitch.setOnClickListener(ParkingToggleClickListener(this, 4))
        nonMeteredGoodsVehicleSwitch.setOnClickListener(ParkingToggleClickListener(this, 5))
        nonMeteredBusSwitch.setOnClickListener(ParkingToggleClickListener(this, 6))
        nonMeteredMotorCyclesSwitch.setOnClickListener(ParkingToggleClickListener(this, 7))
        nonMeteredDisableSwitch.setOnClickListener(ParkingToggleClickListener(this, 8))
        // Entries come in two shapes. Two-element entries are (marker, label). Three-element
        // entries are (marker, second icon, label), and createLegendRow shows the second icon as
        // well.
        val onStreetLegends = arrayOf(
            arrayOf(R.drawable.on_street_p_blue_marker, R.string.on_street_legend_metered),
            arrayOf(R.drawable.on_street_district_marker, R.string.on_street_legend_non_metered),
            arrayOf(R.drawable.on_street_p_green_marker, R.drawable.osp_pc_nm_green, R.string.on_street_legend_vacant),
            arrayOf(R.drawable.on_street_p_red_marker, R.drawable.osp_pc_nm_red, R.string.on_street_legend_occupied),
            arrayOf(R.drawable.on_street_p_gray_marker, R.drawable.osp_pc_nm_gray, R.string.on_street_legend_not_available))
        // The bound is the fixed count 5, the number of entries in onStreetLegends. These rows are
        // appended without clearing onStreetLegendView first.
        for (i in 0 until 5) {
            val legend = onStreetLegends[i]
            val row = createLegendRow(legend, 30, 30)
            onStreetLegendView.addView(row)
        }
        // Must run after every findViewById above, because it writes to many lateinit label
        // fields.
        applyTextStyles()
        // The content panel gets background style 3. The five filter and legend panels below share
        // style 61.
        UiHelper.applyBackgroundStyleOrDefault(contentView, 3, 0, 0, activity, null, 96)
        UiHelper.applyBackgroundStyleOrDefault(driveCarparkFilterView, 61, 0, 0, activity, null, 96)
        UiHelper.applyBackgroundStyleOrDefault(onStreetFilterView, 61, 0, 0, activity, null, 96)
        UiHelper.applyBackgroundStyleOrDefault(legendSecondView, 61, 0, 0, activity, null, 96)
        UiHelper.applyBackgroundStyleOrDefault(legendView, 61, 0, 0, activity, null, 96)
        UiHelper.applyBackgroundStyleOrDefault(onStreetLegendView, 61, 0, 0, activity, null, 96)
        return dialog
    }
    /**
     * Builds one facility row. Visibility of the switch versus the radio group is decided first.
     * The when block then sets the state and listeners for the chosen type. Returns the row's root
     * layout for the caller to add.
     */
    fun createOptionRow(iconRes: Int, typeKey: String, labelText: String): LinearLayout {
        val binding = ViewRecord.inflateMapLayerRow(activity.layoutInflater)
        val isTrack = typeKey == "is_cycling_track"
        val radioGroup = binding.d as RadioGroup
        val rbOff = binding.c as RadioButton
        val rbOn = binding.a as RadioButton
        val rbAlong = binding.b as RadioButton
        val switch = binding.i_2 as Switch
        // Route search shows on/along/off choices for facilities; everything else uses a switch
        if (isTrack || typeKey == "is_cycling_track_other" || currentView != "RouteSearchView") {
            switch.visibility = View.VISIBLE
            radioGroup.visibility = View.GONE
        } else {
            switch.visibility = View.GONE
            radioGroup.visibility = View.VISIBLE
            rbOn.text = activity.getString(R.string.cycling_route_search_radio_on)
            // Only the parking-space row relabels the middle choice with the destination string.
            // Hub, toilet and scenery rows use the "along" wording.
            if (typeKey != "is_cycling_parking_space") {
                rbAlong.text = activity.getString(R.string.cycling_route_search_radio_along)
            } else {
                rbAlong.text = activity.getString(R.string.general_destination)
            }
            rbOff.text = activity.getString(R.string.cycling_route_search_radio_off)
            rbOn.setTextColor(UiHelper.getColorResource(activity, 2))
            // getDimension returns pixels, truncated by toInt, then scaled by Main.fontScale and
            // divided by density. setTextSize(float) reads that as sp. Example: 14 dp at density 3
            // gives 42 px, times 1.2 is 50.4, and divided by 3 sets 16.8 sp.
            rbOn.setTextSize(activity.resources.getDimension(R.dimen.font_size_normal).toInt() * Main.fontScale / activity.resources.displayMetrics.density)
            rbAlong.setTextColor(UiHelper.getColorResource(activity, 2))
            rbAlong.setTextSize(activity.resources.getDimension(R.dimen.font_size_normal).toInt() * Main.fontScale / activity.resources.displayMetrics.density)
            rbOff.setTextColor(UiHelper.getColorResource(activity, 2))
            rbOff.setTextSize(activity.resources.getDimension(R.dimen.font_size_normal).toInt() * Main.fontScale / activity.resources.displayMetrics.density)
        }
        (binding.e as ImageView).setImageResource(iconRes)
        // The label gets the same style defaults used for the legend labels.
        val labelView = binding.h as TextView
        labelView.text = labelText
        UiHelper.applyTextStyleDefaults(labelView, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        // The track key is the only one whose switch is both checked and wired regardless of
        // currentView. For the other facility keys, the test below is whether currentView equals
        // "CyclingView". That differs from the "RouteSearchView" test that set visibility above.
        when (typeKey) {
            "is_cycling_track" -> {
                switch.setChecked(Main.cyclingTrackShown)
                switch.setOnClickListener(CarParkClickListener(this, typeKey, 0))
            }
            "is_cycling_track_other" -> {
                // This row keeps only its icon and label. The switch is hidden here, and the radio
                // group was already hidden by the first branch.
                switch.visibility = View.GONE
            }
            "is_cycling_parking_space" -> {
                if (currentView == "CyclingView") {
                    switch.setChecked(Main.cyclingParkingSpaceShown)
                    switch.setOnClickListener(CarParkClickListener(this, typeKey, 2))
                } else {
                    // Exactly one radio is checked for "on", "along" or "off". Any other mode
                    // string, including an empty one, leaves all three unchecked.
                    if (Main.routeParkingSpaceMode == "on") {
                        rbOn.setChecked(true)
                    } else if (Main.routeParkingSpaceMode == "along") {
                        rbAlong.setChecked(true)
                    } else if (Main.routeParkingSpaceMode == "off") {
                        rbOff.setChecked(true)
                    }
                    // Each radio choice gets its own SettingClickListener constant: 11 to 13 here,
                    // 14 to 16 for hubs, 8 to 10 for toilets, 5 to 7 for scenery.
                    rbOn.setOnClickListener(SettingClickListener(11))
                    rbAlong.setOnClickListener(SettingClickListener(12))
                    rbOff.setOnClickListener(SettingClickListener(13))
                }
            }
            "is_cycling_hub" -> {
                if (currentView == "CyclingView") {
                    switch.setChecked(Main.cyclingHubShown)
                    switch.setOnClickListener(CarParkClickListener(this, typeKey, 3))
                } else {
                    if (Main.routeHubMode == "on") {
                        rbOn.setChecked(true)
                    } else if (Main.routeHubMode == "along") {
                        rbAlong.setChecked(true)
                    } else if (Main.routeHubMode == "off") {
                        rbOff.setChecked(true)
                    }
                    rbOn.setOnClickListener(SettingClickListener(14))
                    rbAlong.setOnClickListener(SettingClickListener(15))
                    rbOff.setOnClickListener(SettingClickListener(16))
                }
            }
            "is_cycling_toilet" -> {
                if (currentView == "CyclingView") {
                    switch.setChecked(Main.cyclingToiletShown)
                    switch.setOnClickListener(CarParkClickListener(this,typeKey, 1))
                } else {
                    if (Main.routeToiletMode == "on") {
                        rbOn.setChecked(true)
                    } else if (Main.routeToiletMode == "along") {
                        rbAlong.setChecked(true)
                    } else if (Main.routeToiletMode == "off") {
                        rbOff.setChecked(true)
                    }
                    rbOn.setOnClickListener(SettingClickListener(8))
                    rbAlong.setOnClickListener(SettingClickListener(9))
                    rbOff.setOnClickListener(SettingClickListener(10))
                }
            }
            "is_cycling_scene" -> {
                if (currentView == "CyclingView") {
                    switch.setChecked(Main.cyclingSceneShown)
                    switch.setOnClickListener(CarParkClickListener(this, typeKey, 4))
                } else {
                    if (Main.routeSceneMode == "on") {
                        rbOn.setChecked(true)
                    } else if (Main.routeSceneMode == "along") {
                        rbAlong.setChecked(true)
                    } else if (Main.routeSceneMode == "off") {
                        rbOff.setChecked(true)
                    }
                    rbOn.setOnClickListener(SettingClickListener(5))
                    rbAlong.setOnClickListener(SettingClickListener(6))
                    rbOff.setOnClickListener(SettingClickListener(7))
                }
            }
        }
        // The same row root is returned whichever control was made visible.
        return binding.j as LinearLayout
    }
    /**
     * Builds one legend row from an entry of two or three ints. Index 0 is always the icon
     * drawable and the last index is always the label string. width and height are dp values that
     * are scaled by density into pixels for the icon bitmap.
     */
    fun createLegendRow(integers: Array<Int>, width: Int, height: Int): LinearLayout {
        val binding = ViewRecord.inflateMapLayerRow(activity.layoutInflater)
        // The !! throws NullPointerException if the loader returns no drawable for the id.
        var drawable = DrawableLoader.load(activity, integers[0])!!
        // The drawable is rasterised at the pixel size. Example: 30 dp at density 2.75 gives 82.5,
        // truncated to 82 px.
        var bitmap = BitmapUtils.createScaledBitmap(drawable, (width * density).toInt(), (height * density).toInt(), 4)
        val icon = binding.e as ImageView
        icon.setImageBitmap(bitmap)
        val labelView = binding.h as TextView
        val secondIcon = binding.f as ImageView
        // Three-value entries carry a second icon before the label text
        if (integers.size == 3) {
            secondIcon.visibility = View.VISIBLE
            icon.setImageBitmap(bitmap)
            // The second icon is set straight from its resource and is not scaled like the first
            // icon.
            secondIcon.setImageResource(integers[1])
            labelView.text = activity.getString(integers[2])
        } else {
            secondIcon.visibility = View.GONE
            icon.setImageBitmap(bitmap)
            // Two-element entries take their label from index 1 and keep the second icon hidden.
            labelView.text = activity.getString(integers[1])
        }
        UiHelper.applyTextStyleDefaults(labelView, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        (binding.i_2 as Switch).visibility = View.GONE
        // The row's switch is hidden above, so legend rows show only icons and text.
        return binding.j as LinearLayout
    }
    /**
     * Applies the size and style defaults to the labels bound in createDialog. It requires
     * createDialog to have assigned every field it touches, and it also sets the fixed title
     * texts.
     */
    fun applyTextStyles() {
        UiHelper.applyTextStyleDefaults(typeFilterLabel, R.dimen.font_size_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(typeShowLabel, R.dimen.font_size_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(taxiShowLabel, R.dimen.font_size_large, 6, activity, null, null, 112)
        // The taxi label text is replaced only when the flag is set. Otherwise the label keeps
        // whatever text it already has.
        if (Main.showNewTaxiLabel) {
            taxiShowLabel.text = activity.getString(R.string.transport_type_taxi_show_new)
        }
        driveCarparkTitle.text = activity.getString(R.string.carpark)
        UiHelper.applyTextStyleDefaults(driveCarparkTitle, R.dimen.font_size_larger, 6, activity, null, null, 112)
        // Bold is set after the style call, so it is the last typeface applied to the title.
        driveCarparkTitle.setTypeface(null, Typeface.BOLD)
        driveOnStreetTitle.text = activity.getString(R.string.map_layer_drive_on_street)
        UiHelper.applyTextStyleDefaults(driveOnStreetTitle, R.dimen.font_size_larger, 6, activity, null, null, 112)
        driveOnStreetTitle.setTypeface(null, Typeface.BOLD)
        UiHelper.applyTextStyleDefaults(meteredLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(meteredSpacesLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(meteredLightVehicleLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(meteredGoodsVehicleLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(meteredBusLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(nonMeteredLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(nonMeteredMotorCyclesLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(nonMeteredDisableLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(nonMeteredSpacesLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(nonMeteredLightVehicleLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(nonMeteredGoodsVehicleLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(nonMeteredBusLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        onStreetLegendTitle.text = activity.getString(R.string.on_street_legend_title)
        UiHelper.applyTextStyleDefaults(onStreetLegendTitle, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(legendLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(legendSecondLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        // The car park label uses the larger size, matching the two section titles, while its
        // options label uses the smaller one.
        UiHelper.applyTextStyleDefaults(driveCarparkLabel, R.dimen.font_size_larger, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(driveCarparkOptionsLabel, R.dimen.font_size_little_large, 6, activity, null, null, 112)
    }

    companion object
}
