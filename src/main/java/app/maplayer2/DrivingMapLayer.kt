/*
 * Builds and refreshes the driving options panel of the map layers screen, which holds facility
 * switches, car park vehicle-type radios, on-street parking switches, restriction options and
 * several legends. The constructor inflates one layout and requires every child it needs to exist.
 * It wraps those children in a MapLayerDriveViewBinding and sorts them into lists by the styling
 * they receive. setSourceView records which map screen opened the panel and then calls
 * refreshView. refreshView re-derives visibility, checked states, listeners, legend rows, fonts
 * and tints from shared preferences and the flags on Main, using createLegendItem to build each
 * legend row.
 */
package app.maplayer2

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import databinding.MapLayerDriveViewBinding
import app.maplayer.MapLayer
import app.ui.SpecialEffectsUtils
import com.galbefen.AppUtils
import util.ViewFinder as ViewLookup

/**
 * A MapLayer for driving. Apart from the views themselves, the only state this class changes after
 * construction is currentView, so every refreshView call recomputes the panel from currentView,
 * shared preferences and the values on Main.
 */
class DrivingMapLayer : MapLayer {
    val activity: MainActivity
    val binding: MapLayerDriveViewBinding
    /**
     * Int read once at construction through AppUtils.getColorResource. refreshView passes it
     * unchanged to the container's setBackgroundColor on every refresh.
     */
    private val carParkIconSize: Int
    /**
     * Tint for enabled radio buttons, used in the colour state lists of both the car park radios
     * and the restriction radios.
     */
    private val checkedTint: Int
    /**
     * Name of the screen that opened the panel. It starts empty, so a refreshView call made before
     * setSourceView falls into the default branch of the visibility switch and of the on-street
     * switch binding.
     */
    private var currentView: String
    /**
     * Display density for the current theme and mode, captured once. createLegendItem multiplies
     * dp sizes by it to get pixels, so a later change of theme is not picked up by this instance.
     */
    private val density: Float
    /**
     * Section containers that receive the shared background style at the end of every refreshView.
     */
    private val groupLayouts: List<LinearLayout>
    /**
     * Constant 3, passed as the first numeric argument of applyBackgroundStyleOrDefault for every
     * group and legend layout.
     */
    private val groupPadding: Int
    /**
     * Switch and row labels that get the large font size on each refresh.
     */
    private val labelViews: List<TextView>
    /**
     * The three legend containers; refreshView clears them and refills them, then gives them the
     * same background treatment as groupLayouts.
     */
    private val legendGroups: List<LinearLayout>
    /**
     * Labels styled with the little-large font size, currently only the car park options label.
     */
    private val littleLargeLabels: List<TextView>
    /**
     * Legend and origin/destination labels styled with the normal font size.
     */
    private val normalLabels: List<TextView>
    /**
     * Legend headings styled with the normal font size, unlike titleViews, which use the large
     * size.
     */
    private val normalTitles: List<TextView>
    /**
     * Car park vehicle-type radios, in the same order as carParkOptionCodes. refreshView enables,
     * checks, styles and tints each of them.
     */
    val radioButtons: List<RadioButton>
    /**
     * Restriction radios, styled with the normal font size and tinted with tintColor when
     * disabled.
     */
    private val restrictionRadioButtons: List<RadioButton>
    /**
     * Switches visited by the preference loop in refreshView. Entries whose ID is a key of
     * switchPreferenceKeys are skipped there, because their state comes from Main flags instead.
     */
    private val switches: List<Switch>
    /**
     * Group and legend headings styled with the large font size.
     */
    private val titleViews: List<TextView>
    /**
     * Disabled-state tint for the restriction radios, read once at construction.
     */
    private val tintColor: Int

    companion object {
        /**
         * Maps each car park option radio ID to a one-letter code. refreshView compares each value
         * with Main.selectedCarParkType to find which radio to check. Eight entries, one for each
         * element of radioButtons.
         */
        val carParkOptionCodes: Map<Int, String> = mapOf(
                R.id.map_layer_drive_car_park_option_car_radio to "P",
                R.id.map_layer_drive_car_park_option_lgv_radio to "L",
                R.id.map_layer_drive_car_park_option_hgv_radio to "H",
                R.id.map_layer_drive_car_park_option_truck_radio to "T",
                R.id.map_layer_drive_car_park_option_mini_bus_radio to "B",
                R.id.map_layer_drive_car_park_option_coach_radio to "C",
                R.id.map_layer_drive_car_park_option_motorcycle_radio to "M",
                R.id.map_layer_drive_car_park_option_others_radio to "O"
        )
        /**
         * Maps the restriction radio IDs to "V" and "TZ". These are the two values of
         * Main.selectedNSRType that refreshView recognises when it chooses between the
         * vehicle-type view and the time view.
         */
        val restrictionCodes: Map<Int, String> = mapOf(
                R.id.map_layer_drive_restriction_vtype_radio to "V",
                R.id.map_layer_drive_restriction_time_radio to "TZ"
        )
        /**
         * Eighteen switch IDs paired with preference names that match flag names on Main. In this
         * file only the keys are read, to keep those switches out of the generic per-ID preference
         * loop in refreshView. A new on-street switch driven by a Main flag must be added here, or
         * that loop will also load it from a preference keyed by its ID.
         */
        private val switchPreferenceKeys: Map<Int, String> = mapOf(
                R.id.map_layer_drive_on_street_park_lot_switch to "nearbyOnStreetParkingEnable",
                R.id.map_layer_drive_parking_spaces_lot_switch to "nearbyOnStreetParkingSpaceEnable",
                R.id.map_layer_drive_light_vehicle_lot_switch to "nearbyOnStreetParkingCarEnable",
                R.id.map_layer_drive_goods_vehicle_lot_switch to "nearbyOnStreetParkingVanEnable",
                R.id.map_layer_drive_bus_lot_switch to "nearbyOnStreetParkingBusEnable",
                R.id.map_layer_drive_on_street_park_spaces_switch_prod to "nearbyOnStreetSpaceEnable",
                R.id.map_layer_drive_on_street_park_light_vehicle_switch_prod to "nearbyOnStreetCarEnable",
                R.id.map_layer_drive_on_street_park_goods_vehicle_switch_prod to "nearbyOnStreetVanEnable",
                R.id.map_layer_drive_on_street_park_bus_switch_prod to "nearbyOnStreetBusEnable",
                R.id.map_layer_drive_on_street_park_motor_cycles_switch_prod to "nearbyOnStreetMotorEnable",
                R.id.map_layer_drive_on_street_park_disable_switch_prod to "nearbyOnStreetDisableEnable",
                R.id.map_layer_drive_on_street_park_non_lot_switch to "nonNearbyOnStreetParkingEnable",
                R.id.map_layer_drive_parking_spaces_non_lot_switch to "nonNearbyOnStreetParkingSpaceEnable",
                R.id.map_layer_drive_light_vehicle_non_lot_switch to "nonNearbyOnStreetParkingCarEnable",
                R.id.map_layer_drive_goods_vehicle_non_lot_switch to "nonNearbyOnStreetParkingVanEnable",
                R.id.map_layer_drive_bus_non_lot_switch to "nonNearbyOnStreetParkingBusEnable",
                R.id.map_layer_drive_motor_cycles_non_lot_switch to "nonNearbyOnStreetParkingMotorEnable",
                R.id.map_layer_drive_disable_non_lot_switch to "nonNearbyOnStreetParkingDisableEnable"
        )
        /**
         * Legend rows as [drawable, string] pairs; createLegendItem reads a two-entry array as one
         * icon plus a label. Six rows, added in this order on every refresh.
         */
        private val carParkLegendItems: Array<Array<Int>> = arrayOf(
                arrayOf(R.drawable.carpark_vacancy_legend2, R.string.driving_carpark_legend_with_vacancy),
                arrayOf(R.drawable.carpark_vacancy_legend, R.string.driving_carpark_legend_vacancy),
                arrayOf(R.drawable.carpark_full_legend, R.string.driving_carpark_legend_full),
                arrayOf(R.drawable.carpark_closed_legend, R.string.driving_carpark_legend_closed),
                arrayOf(R.drawable.cp_legend_ev, R.string.driving_carpark_legend_vacancy_ev),
                arrayOf(R.drawable.cp_legend_ev_off, R.string.driving_carpark_legend_vacancy_ev_off)
        )
        /**
         * Three [drawable, string] legend rows added in order under the entrance legend.
         */
        private val entranceLegendItems: Array<Array<Int>> = arrayOf(
                arrayOf(R.drawable.cp_in, R.string.driving_carpark_legend_entrance),
                arrayOf(R.drawable.cp_out, R.string.driving_carpark_legend_exit),
                arrayOf(R.drawable.cp_in_out, R.string.driving_carpark_legend_entrance_exit)
        )
        /**
         * The first two rows have two entries and the last three have three entries ([first icon,
         * second icon, string]). createLegendItem tells them apart only by array length, so keep
         * the string resource last in every row.
         */
        private val onStreetLegendItems: Array<Array<Int>> = arrayOf(
                arrayOf(R.drawable.on_street_p_blue_marker, R.string.on_street_legend_metered),
                arrayOf(R.drawable.on_street_district_marker, R.string.on_street_legend_non_metered),
                arrayOf(R.drawable.on_street_p_green_marker, R.drawable.osp_pc_nm_green, R.string.on_street_legend_vacant),
                arrayOf(R.drawable.on_street_p_red_marker, R.drawable.osp_pc_nm_red, R.string.on_street_legend_occupied),
                arrayOf(R.drawable.on_street_p_gray_marker, R.drawable.osp_pc_nm_gray, R.string.on_street_legend_not_available)
        )
    }

    /**
     * Inflates the panel, checks that the layout contains every expected view, builds the binding
     * from the views it found, and then groups views into the styling lists. Nothing is styled or
     * bound to state here; that waits for the first refreshView.
     */
    constructor(activity: MainActivity) {
        this.activity = activity
        val inflater = activity.layoutInflater
        // Density comes from metrics chosen by Main's current theme and mode, not directly from
        // the activity's resources.
        this.density = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, activity).density
        // Three Int values are fetched by number through AppUtils.getColorResource and kept for
        // the lifetime of the instance.
        this.carParkIconSize = AppUtils.getColorResource(activity, 78)
        this.groupPadding = 3
        this.tintColor = AppUtils.getColorResource(activity, 41)
        this.checkedTint = AppUtils.getColorResource(activity, 26)
        // Empty string, so that refreshView takes its default branch until setSourceView names a
        // screen.
        this.currentView = ""
        // Inflated with no parent and without attaching, so the root is detached until whoever
        // calls getMainContainer adds it somewhere. Without a parent, the root's layout_
        // attributes are not resolved.
        val root = inflater.inflate(R.layout.map_layer_drive_view, null, false)

        // Every view of the layout is required; a missing one fails with its resource name
        fun missing(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // The result is discarded. The lookup only proves the view exists, so a layout lacking it
        // fails here with its resource name instead of later. The other discarded lookups below
        // work the same way.
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_bus_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_bus_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_bus_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_bus_lot_img)
        // Kept lookups become constructor arguments of the binding and, in some cases, members of
        // the styling lists.
        val busLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_bus_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_bus_lot_label)
        val busLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_bus_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_bus_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_bus_non_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_bus_non_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_bus_non_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_bus_non_lot_img)
        val busNonLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_bus_non_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_bus_non_lot_label)
        val busNonLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_bus_non_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_bus_non_lot_switch)
        val carPark = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park) as LinearLayout?
                ?: missing(R.id.map_layer_drive_car_park)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_img) as ImageView?
                ?: missing(R.id.map_layer_drive_car_park_img)
        val carParkLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_label) as TextView?
                ?: missing(R.id.map_layer_drive_car_park_label)
        val carRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_option_car_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_car_park_option_car_radio)
        val coachRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_option_coach_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_car_park_option_coach_radio)
        val hgvRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_option_hgv_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_car_park_option_hgv_radio)
        val lgvRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_option_lgv_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_car_park_option_lgv_radio)
        val miniBusRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_option_mini_bus_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_car_park_option_mini_bus_radio)
        val motorcycleRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_option_motorcycle_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_car_park_option_motorcycle_radio)
        val othersRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_option_others_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_car_park_option_others_radio)
        val truckRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_option_truck_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_car_park_option_truck_radio)
        val carParkOptions = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_options) as RadioGroup?
                ?: missing(R.id.map_layer_drive_car_park_options)
        val carParkOptionsLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_options_label) as TextView?
                ?: missing(R.id.map_layer_drive_car_park_options_label)
        val carParkSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_switch) as Switch?
                ?: missing(R.id.map_layer_drive_car_park_switch)
        val carParkSwitchGroup = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_switch_group) as LinearLayout?
                ?: missing(R.id.map_layer_drive_car_park_switch_group)
        val carParkSwitchGroupTitle = ViewLookup.findChildViewById(root, R.id.map_layer_drive_car_park_switch_group_title) as TextView?
                ?: missing(R.id.map_layer_drive_car_park_switch_group_title)
        val carparkLegendContainer = ViewLookup.findChildViewById(root, R.id.mapLayerDriveCarparkLegendContainer) as LinearLayout?
                ?: missing(R.id.mapLayerDriveCarparkLegendContainer)
        val carparkLegendTitle = ViewLookup.findChildViewById(root, R.id.map_layer_drive_carpark_legend_title) as TextView?
                ?: missing(R.id.map_layer_drive_carpark_legend_title)
        val carparkLegendView = ViewLookup.findChildViewById(root, R.id.map_layer_drive_carpark_legend_view) as LinearLayout?
                ?: missing(R.id.map_layer_drive_carpark_legend_view)
        val chargingStation = ViewLookup.findChildViewById(root, R.id.map_layer_drive_charging_station) as LinearLayout?
                ?: missing(R.id.map_layer_drive_charging_station)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_charging_station_img) as ImageView?
                ?: missing(R.id.map_layer_drive_charging_station_img)
        val chargingStationLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_charging_station_label) as TextView?
                ?: missing(R.id.map_layer_drive_charging_station_label)
        val chargingStationSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_charging_station_switch) as Switch?
                ?: missing(R.id.map_layer_drive_charging_station_switch)
        // The root itself must be a LinearLayout, otherwise this cast throws ClassCastException.
        // It is the view returned by getMainContainer.
        val container = root as LinearLayout
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_dest_img) as ImageView?
                ?: missing(R.id.map_layer_drive_dest_img)
        val destLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_dest_label) as TextView?
                ?: missing(R.id.map_layer_drive_dest_label)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_dest_view) as LinearLayout?
                ?: missing(R.id.map_layer_drive_dest_view)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_disable_non_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_disable_non_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_disable_non_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_disable_non_lot_img)
        val disableNonLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_disable_non_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_disable_non_lot_label)
        val disableNonLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_disable_non_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_disable_non_lot_switch)
        val entranceLegendContainer = ViewLookup.findChildViewById(root, R.id.mapLayerDriveEntranceLegendContainer) as LinearLayout?
                ?: missing(R.id.mapLayerDriveEntranceLegendContainer)
        val entranceLegendTitle = ViewLookup.findChildViewById(root, R.id.map_layer_drive_entrance_legend_title) as TextView?
                ?: missing(R.id.map_layer_drive_entrance_legend_title)
        val entranceLegendView = ViewLookup.findChildViewById(root, R.id.map_layer_drive_entrance_legend_view) as LinearLayout?
                ?: missing(R.id.map_layer_drive_entrance_legend_view)
        val facilitySwitchGroup = ViewLookup.findChildViewById(root, R.id.map_layer_drive_facility_switch_group) as LinearLayout?
                ?: missing(R.id.map_layer_drive_facility_switch_group)
        val facilitySwitchGroupTitle = ViewLookup.findChildViewById(root, R.id.map_layer_drive_facility_switch_group_title) as TextView?
                ?: missing(R.id.map_layer_drive_facility_switch_group_title)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_goods_vehicle_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_goods_vehicle_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_goods_vehicle_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_goods_vehicle_lot_img)
        val goodsVehicleLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_goods_vehicle_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_goods_vehicle_lot_label)
        val goodsVehicleLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_goods_vehicle_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_goods_vehicle_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_goods_vehicle_non_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_goods_vehicle_non_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_goods_vehicle_non_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_goods_vehicle_non_lot_img)
        val goodsVehicleNonLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_goods_vehicle_non_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_goods_vehicle_non_lot_label)
        val goodsVehicleNonLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_goods_vehicle_non_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_goods_vehicle_non_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_light_vehicle_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_light_vehicle_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_light_vehicle_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_light_vehicle_lot_img)
        val lightVehicleLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_light_vehicle_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_light_vehicle_lot_label)
        val lightVehicleLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_light_vehicle_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_light_vehicle_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_light_vehicle_non_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_light_vehicle_non_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_light_vehicle_non_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_light_vehicle_non_lot_img)
        val lightVehicleNonLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_light_vehicle_non_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_light_vehicle_non_lot_label)
        val lightVehicleNonLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_light_vehicle_non_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_light_vehicle_non_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_lpg_station) as LinearLayout?
                ?: missing(R.id.map_layer_drive_lpg_station)
        val lpgStationImg = ViewLookup.findChildViewById(root, R.id.map_layer_drive_lpg_station_img) as ImageView?
                ?: missing(R.id.map_layer_drive_lpg_station_img)
        val lpgStationLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_lpg_station_label) as TextView?
                ?: missing(R.id.map_layer_drive_lpg_station_label)
        val lpgStationSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_lpg_station_switch) as Switch?
                ?: missing(R.id.map_layer_drive_lpg_station_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_motor_cycles_non_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_motor_cycles_non_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_motor_cycles_non_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_motor_cycles_non_lot_img)
        val motorCyclesNonLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_motor_cycles_non_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_motor_cycles_non_lot_label)
        val motorCyclesNonLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_motor_cycles_non_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_motor_cycles_non_lot_switch)
        val ospRemarkTv = ViewLookup.findChildViewById(root, R.id.mapLayerDriveOSPRemarkTv) as TextView?
                ?: missing(R.id.mapLayerDriveOSPRemarkTv)
        ViewLookup.findChildViewById(root, R.id.mapLayerDriveOSPRemarkView) as LinearLayout?
                ?: missing(R.id.mapLayerDriveOSPRemarkView)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_bus_img_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_bus_img_view_prod)
        val busLabelProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_bus_label_prod) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_bus_label_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_bus_switch_img_prod) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_bus_switch_img_prod)
        val busSwitchProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_bus_switch_prod) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_bus_switch_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_bus_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_bus_view_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_disable_img_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_disable_img_view_prod)
        val disableLabelProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_disable_label_prod) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_disable_label_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_disable_switch_img_prod) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_disable_switch_img_prod)
        val disableSwitchProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_disable_switch_prod) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_disable_switch_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_disable_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_disable_view_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_goods_vehicle_img_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_goods_vehicle_img_view_prod)
        val goodsVehicleLabelProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_goods_vehicle_label_prod) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_goods_vehicle_label_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_goods_vehicle_switch_img_prod) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_goods_vehicle_switch_img_prod)
        val goodsVehicleSwitchProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_goods_vehicle_switch_prod) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_goods_vehicle_switch_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_goods_vehicle_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_goods_vehicle_view_prod)
        val onStreetParkLegendTitle = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_legend_title) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_legend_title)
        val onStreetParkLegendView = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_legend_view) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_legend_view)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_light_vehicle_img_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_light_vehicle_img_view_prod)
        val lightVehicleLabelProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_light_vehicle_label_prod) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_light_vehicle_label_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_light_vehicle_switch_img_prod) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_light_vehicle_switch_img_prod)
        val lightVehicleSwitchProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_light_vehicle_switch_prod) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_light_vehicle_switch_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_light_vehicle_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_light_vehicle_view_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_lot_img)
        val onStreetParkLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_lot_label)
        val onStreetParkLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_motor_cycles_img_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_motor_cycles_img_view_prod)
        val motorCyclesLabelProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_motor_cycles_label_prod) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_motor_cycles_label_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_motor_cycles_switch_img_prod) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_motor_cycles_switch_img_prod)
        val motorCyclesSwitchProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_motor_cycles_switch_prod) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_motor_cycles_switch_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_motor_cycles_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_motor_cycles_view_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_non_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_non_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_non_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_non_lot_img)
        val onStreetParkNonLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_non_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_non_lot_label)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_non_lot_no_vacancy) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_non_lot_no_vacancy)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_non_lot_no_vacancy_img) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_non_lot_no_vacancy_img)
        val noVacancyLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_non_lot_no_vacancy_label) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_non_lot_no_vacancy_label)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_non_lot_no_vacancy_switch) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_non_lot_no_vacancy_switch)
        val onStreetParkNonLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_non_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_non_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_spaces_img_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_spaces_img_view_prod)
        val spacesLabelProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_spaces_label_prod) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_park_spaces_label_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_spaces_switch_img_prod) as ImageView?
                ?: missing(R.id.map_layer_drive_on_street_park_spaces_switch_img_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_spaces_switch_prod) as Switch?
                ?: missing(R.id.map_layer_drive_on_street_park_spaces_switch_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_spaces_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_spaces_view_prod)
        val onStreetParkViewProd = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_park_view_prod) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_park_view_prod)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_parking_non_metered_switch_group) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_parking_non_metered_switch_group)
        val onStreetParkingSwitchGroup = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_parking_switch_group) as LinearLayout?
                ?: missing(R.id.map_layer_drive_on_street_parking_switch_group)
        val onStreetParkingSwitchGroupTitle = ViewLookup.findChildViewById(root, R.id.map_layer_drive_on_street_parking_switch_group_title) as TextView?
                ?: missing(R.id.map_layer_drive_on_street_parking_switch_group_title)
        val oriDestView = ViewLookup.findChildViewById(root, R.id.map_layer_drive_ori_dest_view) as LinearLayout?
                ?: missing(R.id.map_layer_drive_ori_dest_view)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_ori_img) as ImageView?
                ?: missing(R.id.map_layer_drive_ori_img)
        val oriLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_ori_label) as TextView?
                ?: missing(R.id.map_layer_drive_ori_label)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_ori_view) as LinearLayout?
                ?: missing(R.id.map_layer_drive_ori_view)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_parking_spaces_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_parking_spaces_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_parking_spaces_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_parking_spaces_lot_img)
        val parkingSpacesLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_parking_spaces_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_parking_spaces_lot_label)
        val parkingSpacesLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_parking_spaces_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_parking_spaces_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_parking_spaces_non_lot) as LinearLayout?
                ?: missing(R.id.map_layer_drive_parking_spaces_non_lot)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_parking_spaces_non_lot_img) as ImageView?
                ?: missing(R.id.map_layer_drive_parking_spaces_non_lot_img)
        val parkingSpacesNonLotLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_parking_spaces_non_lot_label) as TextView?
                ?: missing(R.id.map_layer_drive_parking_spaces_non_lot_label)
        val parkingSpacesNonLotSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_parking_spaces_non_lot_switch) as Switch?
                ?: missing(R.id.map_layer_drive_parking_spaces_non_lot_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_petrol_station) as LinearLayout?
                ?: missing(R.id.map_layer_drive_petrol_station)
        val petrolStationImg = ViewLookup.findChildViewById(root, R.id.map_layer_drive_petrol_station_img) as ImageView?
                ?: missing(R.id.map_layer_drive_petrol_station_img)
        val petrolStationLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_petrol_station_label) as TextView?
                ?: missing(R.id.map_layer_drive_petrol_station_label)
        val petrolStationSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_petrol_station_switch) as Switch?
                ?: missing(R.id.map_layer_drive_petrol_station_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction) as LinearLayout?
                ?: missing(R.id.map_layer_drive_restriction)
        val allVehiclesLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_all_vehicles_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_all_vehicles_label)
        val goodVehiclesLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_good_vehicles_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_good_vehicles_label)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_img) as ImageView?
                ?: missing(R.id.map_layer_drive_restriction_img)
        val restrictionLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_label)
        val legend24HoursLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_legend_24_hours_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_legend_24_hours_label)
        val legend7To7Label = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_legend_7_to_7_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_legend_7_to_7_label)
        val legend7ToMidnightLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_legend_7_to_midnight_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_legend_7_to_midnight_label)
        val restrictionLegendLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_legend_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_legend_label)
        val othersCarsLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_legend_others_cars_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_legend_others_cars_label)
        val othersLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_legend_others_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_legend_others_label)
        val peakHourLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_legend_peak_hour_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_legend_peak_hour_label)
        val restrictionOptions = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_options) as RadioGroup?
                ?: missing(R.id.map_layer_drive_restriction_options)
        val plbsLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_plbs_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_plbs_label)
        val restrictionSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_switch) as Switch?
                ?: missing(R.id.map_layer_drive_restriction_switch)
        val restrictionSwitchGroup = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_switch_group) as LinearLayout?
                ?: missing(R.id.map_layer_drive_restriction_switch_group)
        val restrictionSwitchGroupTitle = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_switch_group_title) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_switch_group_title)
        val taxisLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_taxis_label) as TextView?
                ?: missing(R.id.map_layer_drive_restriction_taxis_label)
        val timeRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_time_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_restriction_time_radio)
        val vtypeRadio = ViewLookup.findChildViewById(root, R.id.map_layer_drive_restriction_vtype_radio) as RadioButton?
                ?: missing(R.id.map_layer_drive_restriction_vtype_radio)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_img1) as ImageView?
                ?: missing(R.id.map_layer_drive_traffic_sign_img1)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_img2) as ImageView?
                ?: missing(R.id.map_layer_drive_traffic_sign_img2)
        val trafficSignLabel1 = ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_label1) as TextView?
                ?: missing(R.id.map_layer_drive_traffic_sign_label1)
        val trafficSignLabel2 = ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_label2) as TextView?
                ?: missing(R.id.map_layer_drive_traffic_sign_label2)
        val trafficSignLegendLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_legend_label) as TextView?
                ?: missing(R.id.map_layer_drive_traffic_sign_legend_label)
        val trafficSignLegendTitle = ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_legend_title) as TextView?
                ?: missing(R.id.map_layer_drive_traffic_sign_legend_title)
        val trafficSignLegendView = ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_legend_view) as LinearLayout?
                ?: missing(R.id.map_layer_drive_traffic_sign_legend_view)
        val trafficSignSwitch = ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_switch) as Switch?
                ?: missing(R.id.map_layer_drive_traffic_sign_switch)
        ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_switch_img) as ImageView?
                ?: missing(R.id.map_layer_drive_traffic_sign_switch_img)
        val trafficSignSwitchLabel = ViewLookup.findChildViewById(root, R.id.map_layer_drive_traffic_sign_switch_label) as TextView?
                ?: missing(R.id.map_layer_drive_traffic_sign_switch_label)
        val restrictionTime = ViewLookup.findChildViewById(root, R.id.map_layer_restriction_time) as LinearLayout?
                ?: missing(R.id.map_layer_restriction_time)
        val restrictionVtype = ViewLookup.findChildViewById(root, R.id.map_layer_restriction_vtype) as LinearLayout?
                ?: missing(R.id.map_layer_restriction_vtype)
        // The binding's arguments are positional, so their order must match the
        // MapLayerDriveViewBinding constructor exactly. Swapping two views of the same type still
        // compiles but wires each binding property to the wrong view.
        binding = MapLayerDriveViewBinding(
                busLotLabel, busLotSwitch, busNonLotLabel, busNonLotSwitch,
                carPark, carParkLabel, carRadio, coachRadio, hgvRadio,
                lgvRadio, miniBusRadio, motorcycleRadio, othersRadio,
                truckRadio, carParkOptions, carParkOptionsLabel, carParkSwitch, carParkSwitchGroup,
                carParkSwitchGroupTitle, carparkLegendContainer, carparkLegendTitle, carparkLegendView, chargingStation,
                chargingStationLabel, chargingStationSwitch, container, destLabel, disableNonLotLabel, disableNonLotSwitch,
                entranceLegendContainer, entranceLegendTitle, entranceLegendView, facilitySwitchGroup,
                facilitySwitchGroupTitle, goodsVehicleLotLabel, goodsVehicleLotSwitch, goodsVehicleNonLotLabel,
                goodsVehicleNonLotSwitch, lightVehicleLotLabel, lightVehicleLotSwitch, lightVehicleNonLotLabel,
                lightVehicleNonLotSwitch, lpgStationImg, lpgStationLabel, lpgStationSwitch,
                motorCyclesNonLotLabel, motorCyclesNonLotSwitch, ospRemarkTv, busLabelProd, busSwitchProd,
                disableLabelProd, disableSwitchProd, goodsVehicleLabelProd, goodsVehicleSwitchProd, onStreetParkLegendTitle,
                onStreetParkLegendView, lightVehicleLabelProd, lightVehicleSwitchProd, onStreetParkLotLabel,
                onStreetParkLotSwitch, motorCyclesLabelProd, motorCyclesSwitchProd, onStreetParkNonLotLabel, noVacancyLabel,
                onStreetParkNonLotSwitch, spacesLabelProd, onStreetParkViewProd, onStreetParkingSwitchGroup,
                onStreetParkingSwitchGroupTitle, oriDestView, oriLabel, parkingSpacesLotLabel, parkingSpacesLotSwitch,
                parkingSpacesNonLotLabel, parkingSpacesNonLotSwitch, petrolStationImg, petrolStationLabel,
                petrolStationSwitch, allVehiclesLabel, goodVehiclesLabel, restrictionLabel, legend24HoursLabel,
                legend7To7Label, legend7ToMidnightLabel, restrictionLegendLabel, othersCarsLabel, othersLabel,
                peakHourLabel, restrictionOptions, plbsLabel, restrictionSwitch, restrictionSwitchGroup,
                restrictionSwitchGroupTitle, taxisLabel, timeRadio, vtypeRadio, trafficSignLabel1, trafficSignLabel2,
                trafficSignLegendLabel, trafficSignLegendTitle, trafficSignLegendView, trafficSignSwitch,
                trafficSignSwitchLabel, restrictionTime, restrictionVtype
        )
        // These lists must be built after binding, because some of their entries are read through
        // binding properties rather than local values.
        groupLayouts = listOf(
                facilitySwitchGroup, onStreetParkViewProd, onStreetParkingSwitchGroup,
                restrictionSwitchGroup, binding.mapLayerDriveCarParkSwitchGroup, oriDestView,
                trafficSignLegendView
        )
        // Headings for the facility, on-street, restriction and car park groups plus the three
        // parking legends and the traffic sign legend; all get the large font.
        titleViews = listOf(
                binding.mapLayerDriveFacilitySwitchGroupTitle, onStreetParkingSwitchGroupTitle, restrictionSwitchGroupTitle,
                binding.mapLayerDriveCarParkSwitchGroupTitle, binding.mapLayerDriveCarparkLegendTitle,
                binding.mapLayerDriveEntranceLegendTitle, onStreetParkLegendTitle, trafficSignLegendTitle
        )
        // Labels of every switch row, whether lot, non-lot or the rows ending in Prod, plus the
        // traffic sign labels.
        labelViews = listOf(
                binding.mapLayerDriveChargingStationLabel, petrolStationLabel, lpgStationLabel,
                spacesLabelProd, lightVehicleLabelProd, goodsVehicleLabelProd,
                busLabelProd, motorCyclesLabelProd, disableLabelProd,
                onStreetParkLotLabel, parkingSpacesLotLabel, lightVehicleLotLabel,
                binding.mapLayerDriveGoodsVehicleLotLabel, binding.mapLayerDriveBusLotLabel, onStreetParkNonLotLabel,
                noVacancyLabel, parkingSpacesNonLotLabel, lightVehicleNonLotLabel,
                goodsVehicleNonLotLabel, binding.mapLayerDriveBusNonLotLabel, motorCyclesNonLotLabel,
                binding.mapLayerDriveDisableNonLotLabel, restrictionLabel, binding.mapLayerDriveCarParkLabel,
                trafficSignSwitchLabel, trafficSignLabel1, trafficSignLabel2
        )
        // The car park switch appears twice, so the preference loop in refreshView processes it
        // twice, reading the same preference and attaching an equivalent listener. Only the
        // charging, petrol, LPG, car park, restriction and traffic sign switches are not keys of
        // switchPreferenceKeys.
        switches = listOf(
                binding.mapLayerDriveChargingStationSwitch, petrolStationSwitch, lpgStationSwitch,
                lightVehicleSwitchProd, goodsVehicleSwitchProd, busSwitchProd,
                motorCyclesSwitchProd, disableSwitchProd, binding.mapLayerDriveCarParkSwitch,
                onStreetParkLotSwitch, parkingSpacesLotSwitch, lightVehicleLotSwitch,
                binding.mapLayerDriveGoodsVehicleLotSwitch, binding.mapLayerDriveBusLotSwitch, onStreetParkNonLotSwitch,
                parkingSpacesNonLotSwitch, lightVehicleNonLotSwitch, goodsVehicleNonLotSwitch,
                binding.mapLayerDriveBusNonLotSwitch, motorCyclesNonLotSwitch, binding.mapLayerDriveDisableNonLotSwitch,
                restrictionSwitch, binding.mapLayerDriveCarParkSwitch, trafficSignSwitch
        )
        // Containers that refreshView empties with removeAllViews and refills with legend rows.
        legendGroups = listOf(
                binding.mapLayerDriveCarparkLegendView,
                binding.mapLayerDriveEntranceLegendView,
                onStreetParkLegendView
        )
        // Legend headings that take the normal font size rather than the large one.
        normalTitles = listOf(
                restrictionLegendLabel,
                trafficSignLegendLabel
        )
        // Time-band, vehicle-class and origin/destination labels, all styled with the normal font
        // size.
        normalLabels = listOf(
                legend24HoursLabel,
                peakHourLabel,
                legend7To7Label,
                legend7ToMidnightLabel,
                othersLabel,
                oriLabel,
                binding.mapLayerDriveDestLabel,
                allVehiclesLabel,
                taxisLabel,
                plbsLabel,
                goodVehiclesLabel,
                othersCarsLabel
        )
        littleLargeLabels = listOf(
                binding.mapLayerDriveCarParkOptionsLabel
        )
        // Same order as carParkOptionCodes: car, LGV, HGV, truck, mini bus, coach, motorcycle,
        // others.
        radioButtons = listOf(
                binding.mapLayerDriveCarParkOptionCarRadio,
                binding.mapLayerDriveCarParkOptionLgvRadio,
                binding.mapLayerDriveCarParkOptionHgvRadio,
                binding.mapLayerDriveCarParkOptionTruckRadio,
                binding.mapLayerDriveCarParkOptionMiniBusRadio,
                binding.mapLayerDriveCarParkOptionCoachRadio,
                binding.mapLayerDriveCarParkOptionMotorcycleRadio,
                binding.mapLayerDriveCarParkOptionOthersRadio
        )
        // The time radio and the vehicle-type radio of the restriction group, checked from
        // Main.selectedNSRType in refreshView.
        restrictionRadioButtons = listOf(
                timeRadio,
                vtypeRadio
        )
    }

    /**
     * Returns the inflated root, the only view callers need to place the panel.
     */
    override fun getMainContainer(): LinearLayout = binding.mapLayerDriveContainer

    /**
     * Records the opening screen and immediately rebuilds the panel for it. refreshView recognises
     * the names "NearbyCarParkView" and "OnStreetParkingView"; any other value, including the
     * initial empty string, gets the default layout.
     */
    override fun setSourceView(fromView: String) {
        SpecialEffectsUtils.logConcat("fromView = ", fromView)
        // Must be stored before refreshView, which reads currentView in several places.
        currentView = fromView
        refreshView()
    }

    /**
     * Rebuilds the whole panel in a fixed order: facility rows, section visibility, the car park
     * selection, switch states and listeners, radio states and listeners, legend rows,
     * accessibility text, fonts, backgrounds and tints. The nearby-screen rules at the end run
     * after the legends are rebuilt, so the rows are created even when their section ends up
     * hidden.
     */
    override fun refreshView() {
        val ctx = activity
        // The charging station row exists only when Main.newFacilityStyle is set; the icon, label
        // and heading choices below follow the same flag.
        binding.mapLayerDriveChargingStation.visibility = if (Main.newFacilityStyle) View.VISIBLE else View.GONE
        val petrolImage = binding.mapLayerDrivePetrolStationImg
        // Petrol icon chosen by the same style flag; the label and the accessibility text use
        // matching strings further down.
        val petrolIcon = when (Main.newFacilityStyle) {
            true -> R.drawable.station_petrol
            else -> R.drawable.map_layer_drive_petrol
        }
        petrolImage.setImageDrawable(ctx.getDrawable(petrolIcon))
        val lpgIcon = binding.mapLayerDriveLpgStationImg
        // LPG icon chosen the same way as the petrol icon.
        val lpgImage = when (Main.newFacilityStyle) {
            true -> R.drawable.station_lpg
            else -> R.drawable.map_layer_drive_lpg
        }
        lpgIcon.setImageDrawable(ctx.getDrawable(lpgImage))
        val petrolText = binding.mapLayerDrivePetrolStationLabel
        // Label strings are swapped together with the icons, so both stay in the same style.
        val petrolStr = when (Main.newFacilityStyle) {
            true -> ctx.getString(R.string.map_layer_drive_petrol_new)
            else -> ctx.getString(R.string.map_layer_drive_petrol)
        }
        petrolText.text = petrolStr
        val lpgText = binding.mapLayerDriveLpgStationLabel
        val lpgStr = when (Main.newFacilityStyle) {
            true -> ctx.getString(R.string.map_layer_drive_lpg_new)
            else -> ctx.getString(R.string.map_layer_drive_lpg)
        }
        lpgText.text = lpgStr
        // The facility heading also has a new-style and an old-style string.
        binding.mapLayerDriveFacilitySwitchGroupTitle.text = ctx.getString(if (Main.newFacilityStyle) R.string.map_layer_drive_facility_new else R.string.map_layer_drive_facility)
        // These groups are hidden first, and the rows a branch below may hide are shown again, so
        // each branch only sets what its view needs.
        binding.mapLayerDriveCarParkSwitchGroup.visibility = View.GONE
        binding.mapLayerDriveOnStreetParkViewProd.visibility = View.GONE
        binding.mapLayerDriveCarParkSwitchGroupTitle.visibility = View.GONE
        binding.mapLayerDriveCarparkLegendContainer.visibility = View.VISIBLE
        binding.mapLayerDriveEntranceLegendContainer.visibility = View.VISIBLE
        binding.mapLayerDriveCarPark.visibility = View.VISIBLE
        binding.mapLayerDriveCarParkOptionsLabel.visibility = View.VISIBLE
        binding.mapLayerDriveOnStreetParkLegendTitle.visibility = View.VISIBLE
        binding.mapLayerDriveOnStreetParkLegendView.visibility = View.VISIBLE
        binding.mapLayerDriveOnStreetParkingSwitchGroup.visibility = View.VISIBLE
        binding.mapLayerDriveOnStreetParkingSwitchGroupTitle.visibility = View.VISIBLE
        val oriDestView = binding.mapLayerDriveOriDestView
        oriDestView.visibility = View.VISIBLE
        // Branch on the opening screen. Each case only overrides the defaults set just above it,
        // so a section not mentioned in a case keeps its default visibility.
        when (currentView) {
            "NearbyCarParkView" -> {
                binding.mapLayerDriveCarParkSwitchGroup.visibility = View.VISIBLE
                binding.mapLayerDriveCarParkSwitchGroupTitle.visibility = View.VISIBLE
                binding.mapLayerDriveCarPark.visibility = View.GONE
                binding.mapLayerDriveCarParkOptionsLabel.visibility = View.GONE
            }
            "OnStreetParkingView" -> {
                binding.mapLayerDriveOnStreetParkViewProd.visibility = View.VISIBLE
                binding.mapLayerDriveCarparkLegendContainer.visibility = View.GONE
                binding.mapLayerDriveEntranceLegendContainer.visibility = View.GONE
                oriDestView.visibility = View.GONE
            }
            else -> {
                binding.mapLayerDriveCarParkSwitchGroup.visibility = View.VISIBLE
                binding.mapLayerDriveOnStreetParkViewProd.visibility = View.VISIBLE
                binding.mapLayerDriveCarParkSwitchGroupTitle.visibility = View.VISIBLE
            }
        }
        binding.mapLayerDriveOnStreetParkViewProd.visibility = View.GONE
        // Preference value, a radio ID as a decimal string, that decides which car park radio is
        // checked. With no stored value it is "-99", which matches no radio ID.
        var carParkId = AppUtils.getSharedPreferencesStr2(ctx, "Map Layer Driving Car Park", "-99")
        // Overrides the stored choice with the radio whose code equals Main.selectedCarParkType.
        // Example: if the selected type is "H", carParkId becomes the HGV radio's ID. If no code
        // matches, the stored value or "-99" is kept.
        carParkOptionCodes.forEach { option ->
            val radioId = option.key
            val code = option.value
            // Logs each radio ID that is examined, whether or not it matches.
            app.text.SharedHelpers.logInt(radioId, "SELECTED CARPARK = ")
            if (code == Main.selectedCarParkType) {
                carParkId = radioId.toString()
            }
            // Writes carParkId back on every iteration, so when the loop ends the preference holds
            // either the matched radio's ID or the value read at the start.
            AppUtils.setSharedPreferencesString(ctx, "Map Layer Driving Car Park", carParkId.toString())
        }
        // Generic switch binding: a switch not driven by a Main flag has its checked state read
        // from a preference whose key is its resource ID as a decimal string, defaulting to false.
        val parkingSwitches2 = switches
        parkingSwitches2.forEach { switch ->
            val switchId = switch.id
            // Switches named in switchPreferenceKeys are left to the branch code below, which
            // binds them to Main flags.
            if (switchPreferenceKeys.containsKey(switchId)) {
                return@forEach
            }
            // The checked state is set before the new listener is attached, but on later refreshes
            // the listener from the previous call is still in place when this assignment happens.
            switch.isChecked = AppUtils.getSharedPreferencesBoolean(ctx, switch.id.toString(), false)
            // Every generic switch shares the code 0; the listener gets this layer and that code.
            switch.setOnCheckedChangeListener(ParkingCheckListener(this, 0))
        }
        // On the nearby screen, the on-street switch binding below is skipped entirely, and those
        // switches keep whatever state and listeners they already had.
        val isNearbyView = currentView == "NearbyCarParkView"
        // The twelve lot and non-lot on-street switches, named by local values that are used as
        // they stand. Each branch below sets a checked state and then a listener on each of them.
        val dataSubSwitch = binding.mapLayerDriveDisableNonLotSwitch
        val dateSubEvSwitch = binding.mapLayerDriveMotorCyclesNonLotSwitch
        val socSubSwitch = binding.mapLayerDriveBusNonLotSwitch
        val socSubText = binding.mapLayerDriveGoodsVehicleNonLotSwitch
        val socSubHint = binding.mapLayerDriveLightVehicleNonLotSwitch
        val chargerSubSwitch = binding.mapLayerDriveParkingSpacesNonLotSwitch
        val nearbyEvSubSwitch = binding.mapLayerDriveOnStreetParkNonLotSwitch
        val nearbyEvSubText = binding.mapLayerDriveBusLotSwitch
        val nearbyEvSubHint = binding.mapLayerDriveGoodsVehicleLotSwitch
        val evSubSwitch = binding.mapLayerDriveLightVehicleLotSwitch
        val evSubSwitchSub = binding.mapLayerDriveParkingSpacesLotSwitch
        val parkingEvSubSwitch = binding.mapLayerDriveOnStreetParkLotSwitch
        if (!isNearbyView) {
            // The on-street screen binds the switches to Main's ...OnStreetParking... flags; every
            // other non-nearby screen binds the same switches to Main's ...OnStreet... flags.
            // Across the two branches and the generic loop, listener codes 0 to 24 are used, and
            // each code from 1 to 24 belongs to exactly one switch in one branch.
            if (currentView == "OnStreetParkingView") {
                // The metered lot switch is hidden in both branches, even though its state and
                // listener are still set.
                parkingEvSubSwitch.visibility = View.GONE
                parkingEvSubSwitch.isChecked = Main.nearbyOnStreetParkingEnable
                parkingEvSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 2))
                evSubSwitchSub.isChecked = Main.nearbyOnStreetParkingSpaceEnable
                evSubSwitchSub.setOnCheckedChangeListener(ParkingCheckListener(this, 8))
                evSubSwitch.isChecked = Main.nearbyOnStreetParkingCarEnable
                evSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 10))
                nearbyEvSubHint.isChecked = Main.nearbyOnStreetParkingVanEnable
                nearbyEvSubHint.setOnCheckedChangeListener(ParkingCheckListener(this, 11))
                nearbyEvSubText.isChecked = Main.nearbyOnStreetParkingBusEnable
                nearbyEvSubText.setOnCheckedChangeListener(ParkingCheckListener(this, 12))
                nearbyEvSubSwitch.isChecked = Main.nonNearbyOnStreetParkingEnable
                nearbyEvSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 13))
                chargerSubSwitch.isChecked = Main.nonNearbyOnStreetParkingSpaceEnable
                chargerSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 14))
                socSubHint.isChecked = Main.nonNearbyOnStreetParkingCarEnable
                socSubHint.setOnCheckedChangeListener(ParkingCheckListener(this, 15))
                socSubText.isChecked = Main.nonNearbyOnStreetParkingVanEnable
                socSubText.setOnCheckedChangeListener(ParkingCheckListener(this, 16))
                socSubSwitch.isChecked = Main.nonNearbyOnStreetParkingBusEnable
                // Code 9 is placed here, between 16 and 17, so the codes are not sequential in the
                // order the switches are listed.
                socSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 9))
                dateSubEvSwitch.isChecked = Main.nonNearbyOnStreetParkingMotorEnable
                dateSubEvSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 17))
                dataSubSwitch.isChecked = Main.nonNearbyOnStreetParkingDisableEnable
                dataSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 18))
            } else {
                // Same switches as the branch above, bound to the other set of Main flags and to
                // codes 19 to 24 and 1 to 7.
                parkingEvSubSwitch.visibility = View.GONE
                parkingEvSubSwitch.isChecked = Main.nearbyOnStreetEnable
                parkingEvSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 19))
                evSubSwitchSub.isChecked = Main.nearbyParkingSpaceEnable
                evSubSwitchSub.setOnCheckedChangeListener(ParkingCheckListener(this, 20))
                evSubSwitch.isChecked = Main.nearbyOnStreetCarEnable
                evSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 21))
                nearbyEvSubHint.isChecked = Main.nearbyOnStreetVanEnable
                nearbyEvSubHint.setOnCheckedChangeListener(ParkingCheckListener(this, 22))
                nearbyEvSubText.isChecked = Main.nearbyOnStreetBusEnable
                nearbyEvSubText.setOnCheckedChangeListener(ParkingCheckListener(this, 23))
                nearbyEvSubSwitch.isChecked = Main.nonNearbyOnStreetEnable
                nearbyEvSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 24))
                chargerSubSwitch.isChecked = Main.nonNearbyOnStreetSpaceEnable
                // Code 1 belongs to this non-lot switch, while the metered lot switch above took
                // 19.
                chargerSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 1))
                socSubHint.isChecked = Main.nonNearbyOnStreetCarEnable
                socSubHint.setOnCheckedChangeListener(ParkingCheckListener(this, 3))
                socSubText.isChecked = Main.nonNearbyOnStreetVanEnable
                socSubText.setOnCheckedChangeListener(ParkingCheckListener(this, 4))
                socSubSwitch.isChecked = Main.nonNearbyOnStreetBusEnable
                socSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 5))
                dateSubEvSwitch.isChecked = Main.nonNearbyOnStreetMotorEnable
                dateSubEvSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 6))
                dataSubSwitch.isChecked = Main.nonNearbyOnStreetDisableEnable
                dataSubSwitch.setOnCheckedChangeListener(ParkingCheckListener(this, 7))
            }
        }
        // Because the preference loop has already set the car park switch, its stored state is
        // read here and not an earlier value.
        val carparkSwitch = binding.mapLayerDriveCarParkSwitch
        // Car park radios are enabled when the car park switch is on, and always on the nearby car
        // park screen, whatever the switch state.
        val selectedParKRadio = carparkSwitch.isChecked || currentView == "NearbyCarParkView"
        val carParkOptions = radioButtons
        carParkOptions.forEach { radioButton ->
            val radioButtonId = radioButton.id
            radioButton.isEnabled = selectedParKRadio
            // Exactly the radio whose ID string equals carParkId is checked. With "-99" none is
            // checked.
            radioButton.isChecked = (radioButtonId.toString() == carParkId)
        }
        // The car park group gets code 0 and the restriction group code 1. Both are attached after
        // the radios have been set above; on later refreshes the listeners from the previous call
        // are still in place while those radios change.
        binding.mapLayerDriveCarParkOptions.setOnCheckedChangeListener(ParkingRadioListener(0, this))
        binding.mapLayerDriveRestrictionOptions.setOnCheckedChangeListener(ParkingRadioListener(1, this))
        // "TZ" selects the time restriction view and "V" the vehicle-type view, matching the
        // values in restrictionCodes.
        val nsrSelected = Main.selectedNSRType == "TZ"
        val vtypeRb = binding.mapLayerDriveRestrictionVtypeRadio
        val timeRb = binding.mapLayerDriveRestrictionTimeRadio
        val timeCb = binding.mapLayerRestrictionTime
        val vtypeCb = binding.mapLayerRestrictionVtype
        // Time mode checks the time radio and shows only the time container.
        if (nsrSelected) {
            timeRb.isChecked = true
            vtypeRb.isChecked = false
            timeCb.visibility = View.VISIBLE
            vtypeCb.visibility = View.GONE
        } else {
            val nsrSelected2 = Main.selectedNSRType
            // Any value other than "TZ" or "V" leaves both radios and both containers as they
            // already were.
            if (nsrSelected2 == "V") {
                timeRb.isChecked = false
                vtypeRb.isChecked = true
                timeCb.visibility = View.GONE
                vtypeCb.visibility = View.VISIBLE
            }
        }
        // Cleared first so that repeated refreshes do not keep adding duplicate legend rows.
        binding.mapLayerDriveCarparkLegendView.removeAllViews()
        val carParkLegendItems2 = carParkLegendItems
        carParkLegendItems2.forEach { item ->
            val displayParameter = createLegendItem(item, 30, 30)
            binding.mapLayerDriveCarparkLegendView.addView(displayParameter)
        }
        binding.mapLayerDriveEntranceLegendView.removeAllViews()
        val entranceLegendItems2 = entranceLegendItems
        entranceLegendItems2.forEach { item ->
            val displayParameters = createLegendItem(item, 30, 30)
            binding.mapLayerDriveEntranceLegendView.addView(displayParameters)
        }
        val onStreetLegendView = binding.mapLayerDriveOnStreetParkLegendView
        // The on-street legend is rebuilt the same way, including its three-entry rows that show
        // two icons.
        onStreetLegendView.removeAllViews()
        val showLocation = onStreetLegendItems
        showLocation.forEach { item ->
            val displayParameters2 = createLegendItem(item, 30, 30)
            onStreetLegendView.addView(displayParameters2)
        }
        // The nearby screen also hides the origin/destination row and every on-street section,
        // overriding the VISIBLE defaults set at the top of this method.
        if (currentView == "NearbyCarParkView") {
            oriDestView.visibility = View.GONE
            binding.mapLayerDriveOnStreetParkLegendTitle.visibility = View.GONE
            onStreetLegendView.visibility = View.GONE
            binding.mapLayerDriveOnStreetParkingSwitchGroup.visibility = View.GONE
            binding.mapLayerDriveOnStreetParkingSwitchGroupTitle.visibility = View.GONE
        }
        // Accessibility text for the facility switches; the petrol and LPG text follow
        // Main.newFacilityStyle like their labels do.
        binding.mapLayerDriveChargingStationSwitch.contentDescription = ctx.getString(R.string.map_layer_drive_charger)
        binding.mapLayerDrivePetrolStationSwitch.contentDescription = if (Main.newFacilityStyle) ctx.getString(R.string.map_layer_drive_petrol_new) else ctx.getString(R.string.map_layer_drive_petrol)
        binding.mapLayerDriveLpgStationSwitch.contentDescription = if (Main.newFacilityStyle) ctx.getString(R.string.map_layer_drive_lpg_new) else ctx.getString(R.string.map_layer_drive_lpg)
        // On-street labels in the rows ending in Prod get vehicle-type descriptions.
        binding.mapLayerDriveOnStreetParkLightVehicleLabelProd.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_cars)
        binding.mapLayerDriveOnStreetParkGoodsVehicleLabelProd.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_van)
        binding.mapLayerDriveOnStreetParkBusLabelProd.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_bus)
        binding.mapLayerDriveOnStreetParkMotorCyclesLabelProd.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_motor)
        binding.mapLayerDriveOnStreetParkDisableLabelProd.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_disable)
        carparkSwitch.contentDescription = ctx.getString(R.string.map_layer_drive_carpark)
        // The metered and non-metered lot switches are described as metered and non-metered
        // spaces. The vehicle-type switches of the lot and non-lot sets share the same
        // vehicle-type strings.
        parkingEvSubSwitch.contentDescription = ctx.getString(R.string.on_street_park_metered_space)
        evSubSwitchSub.contentDescription = ctx.getString(R.string.map_layer_driver_parking_spaces)
        evSubSwitch.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_cars)
        nearbyEvSubHint.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_van)
        nearbyEvSubText.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_bus)
        nearbyEvSubSwitch.contentDescription = ctx.getString(R.string.on_street_park_non_metered_space)
        chargerSubSwitch.contentDescription = ctx.getString(R.string.map_layer_driver_parking_spaces)
        socSubHint.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_cars)
        socSubText.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_van)
        socSubSwitch.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_bus)
        dateSubEvSwitch.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_motor)
        dataSubSwitch.contentDescription = ctx.getString(R.string.map_layer_drive_on_street_disable)
        binding.mapLayerDriveRestrictionSwitch.contentDescription = ctx.getString(R.string.map_layer_drive_restriction)
        binding.mapLayerDriveTrafficSignSwitch.contentDescription = ctx.getString(R.string.traffic_sign_rlcsc_onoff_title)
        val titleViews2 = titleViews
        // Titles and switch labels get the large size; the other arguments are the same for every
        // text view styled in this method.
        titleViews2.forEach { title ->
            AppUtils.applyTextStyleDefaults(title, R.dimen.font_size_large, 6, activity, null, null, 112)
        }
        val labelViews2 = labelViews
        labelViews2.forEach { label ->
            AppUtils.applyTextStyleDefaults(label, R.dimen.font_size_large, 6, activity, null, null, 112)
        }
        val normalTitles2 = normalTitles
        // Legend headings and legend labels use the normal size.
        normalTitles2.forEach { title ->
            AppUtils.applyTextStyleDefaults(title, R.dimen.font_size_normal, 6, activity, null, null, 112)
        }
        val normalLabels2 = normalLabels
        normalLabels2.forEach { label ->
            AppUtils.applyTextStyleDefaults(label, R.dimen.font_size_normal, 6, activity, null, null, 112)
        }
        val littleLargeLabels2 = littleLargeLabels
        // The options label, the car park radios and the on-street remark use the little-large
        // size, while the restriction radios use the normal size.
        littleLargeLabels2.forEach { label ->
            AppUtils.applyTextStyleDefaults(label, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        }
        val radioButtons2 = radioButtons
        radioButtons2.forEach { radioButton ->
            AppUtils.applyTextStyleDefaults(radioButton, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        }
        val restrictionRadioButtons2 = restrictionRadioButtons
        restrictionRadioButtons2.forEach { radioButton ->
            AppUtils.applyTextStyleDefaults(radioButton, R.dimen.font_size_normal, 6, activity, null, null, 112)
        }
        AppUtils.applyTextStyleDefaults(binding.mapLayerDriveOSPRemarkTv, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        // The on-street remark text is set again on each refresh along with its style.
        binding.mapLayerDriveOSPRemarkTv.text = ctx.getString(R.string.osp_remark)
        binding.mapLayerDriveContainer.setBackgroundColor(carParkIconSize)
        // Group sections and legend containers all get the same background call, with groupPadding
        // as its first numeric argument.
        groupLayouts.forEach { layout ->
            AppUtils.applyBackgroundStyleOrDefault(layout, groupPadding, 0, 0, activity, null, 96)
        }
        legendGroups.forEach { layout ->
            AppUtils.applyBackgroundStyleOrDefault(layout, groupPadding, 0, 0, activity, null, 96)
        }
        val radioButtons3 = radioButtons
        // The first state set, not-enabled, matches disabled radios, and the second matches
        // enabled ones, because a ColorStateList picks the first matching set. Example: with the
        // car park switch off outside the nearby screen, every car park radio is disabled and
        // takes the first colour.
        radioButtons3.forEach { radioButton ->
            val colorStates = arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_enabled)
            )
            val colors = intArrayOf(
                    AppUtils.getColorResource(ctx, groupPadding),
                    checkedTint
            )
            radioButton.buttonTintList = ColorStateList(colorStates, colors)
        }
        val restrictionRadioButtons3 = restrictionRadioButtons
        // Restriction radios follow the same two-state scheme, with tintColor for disabled and
        // checkedTint for enabled.
        restrictionRadioButtons3.forEach { radioButton ->
            val colorStates2 = arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_enabled)
            )
            val colors2 = intArrayOf(
                    tintColor,
                    checkedTint
            )
            radioButton.buttonTintList = ColorStateList(colorStates2, colors2)
        }
    }

    /**
     * Builds one legend row from a resource array: [icon, string] or [first icon, second icon,
     * string]. Sizes are in dp, and a negative width or height keeps the inflated size. The caller
     * adds the returned layout to a legend container.
     */
    fun createLegendItem(item: Array<Int>, widthDp: Int, heightDp: Int): LinearLayout {
        val ctx = activity
        val layoutInflater = ctx.layoutInflater
        // A new row is inflated on every call, so each legend entry has its own views.
        val view = com.bumptech.glide.ViewRecord.inflateMapLayerRow(layoutInflater)
        // Both sizes must be zero or more for the size to be applied. Zero gives a 0 px layout,
        // while -1 skips resizing altogether.
        if (widthDp > -1 && heightDp > -1) {
            // Density is applied before truncating to Int. With density 2.75, 30 dp becomes
            // 82 px.
            val px = (density * widthDp).toInt()
            // Height follows the same rule as width; with density 3.0, 30 dp becomes 90 px.
            val px2 = (density * heightDp).toInt()
            val chargerParams = LinearLayout.LayoutParams(px, px2)
            (view.g as LinearLayout).layoutParams = chargerParams
        }
        val legendItems3 = item
        val itemCount = legendItems3.size
        val label = view.h as TextView
        val secondIcon = view.f as ImageView
        val firstIcon = view.e as ImageView
        // Only an array length of exactly 3 shows the second icon. Any other length is read as
        // [icon, string], so an array with one entry throws on the label lookup.
        if (itemCount == 3) {
            secondIcon.visibility = View.VISIBLE
            firstIcon.setImageResource(legendItems3[0])
            secondIcon.setImageResource(legendItems3[1])
            label.text = ctx.getString(legendItems3[2])
        } else {
            // The second icon is hidden explicitly for two-entry rows.
            secondIcon.visibility = View.GONE
            firstIcon.setImageResource(legendItems3[0])
            label.text = ctx.getString(legendItems3[1])
        }
        // Legend labels use the little-large size, the same as the options label.
        AppUtils.applyTextStyleDefaults(label, R.dimen.font_size_little_large, 6, activity, null, null, 112)
        (view.i_2 as Switch).visibility = View.GONE
        return view.j as LinearLayout
    }
}
