/*
 * Builds a map-layer panel of transport switches: it inflates one layout, collects the views it
 * needs into a binding, and later, in bind, loads switch states from flags held in Main and styles
 * the panel. The constructor does every lookup and fails at once if the layout lacks any listed
 * view. bind must run afterwards, because only it sets checked states, listeners, visibility,
 * accessibility text and styling. The fromView string fixed at construction decides which Main
 * flags and listener codes the switches get and whether the routing rows show, and getContainer
 * hands the inflated root to the host.
 */
package app.maplayer2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.binding.MapLayerRideViewBinding
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.maplayer.MapLayer
import util.ViewFinder

/**
 * The layer keeps the activity and the fromView string for its whole life. All views are bound
 * once in init, and bind reads them and may be called after that.
 */
class RideMapLayer(
    private val context: MainActivity,
    private val fromView: String
) : MapLayer {

    /**
     * Assigned once in init from views already checked to exist, so bind and getContainer can use
     * its members without null checks.
     */
    private val views: MapLayerRideViewBinding
    /**
     * Exposes the constructor's activity under a public name; it always returns that same
     * instance.
     */
    val activity: MainActivity get() = context
    /**
     * Containers that bind passes to UiHelper.applyBackgroundStyleOrDefault, one at a time.
     */
    private val groups: List<LinearLayout>
    /**
     * Headings that get the same text-style call as labels in bind, run as a separate pass before
     * the new-taxi title text is set.
     */
    private val titles: List<TextView>
    /**
     * Row labels styled in bind with the same size resource and arguments as titles.
     */
    private val labels: List<TextView>

    companion object {}

    init {
        val inflater = context.layoutInflater

        // Runs before inflation, so the layout is inflated only after the current theme and mode
        // have been passed to UiHelper.
        UiHelper.applyTheme(Main.currentTheme, Main.currentMode)
        // Inflating with a null parent and attachToRoot false leaves the root detached and ignores
        // its layout_* attributes. The host must add the view returned by getContainer to a parent
        // itself.
        val root = inflater.inflate(R.layout.map_layer_ride_view, null, false)

        // Looks up a child the layout must contain; the first missing one aborts with its resource name.
        fun <T : View> required(id: Int): T =
            ViewFinder.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Calls whose result is discarded still check that the view exists. A layout missing, say,
        // the resident bus image throws here at construction rather than failing later.
        required<ImageView>(R.id.map_layer_resident_bus_img)
        required<LinearLayout>(R.id.map_layer_ride_bus)
        required<ImageView>(R.id.map_layer_ride_bus_img)
        val busLabel = required<TextView>(R.id.map_layer_ride_bus_label)
        val busSwitch = required<Switch>(R.id.map_layer_ride_bus_switch)
        // The cast throws ClassCastException if the layout's root is not a LinearLayout. Because
        // it sits after the earlier lookups, a missing child among those is reported first.
        val rideView = root as LinearLayout
        required<ImageView>(R.id.map_layer_ride_dest_img)
        val destLabel = required<TextView>(R.id.map_layer_ride_dest_label)
        required<LinearLayout>(R.id.map_layer_ride_dest_view)
        required<LinearLayout>(R.id.map_layer_ride_ferry)
        required<ImageView>(R.id.map_layer_ride_ferry_img)
        val ferryLabel = required<TextView>(R.id.map_layer_ride_ferry_label)
        val ferrySwitch = required<Switch>(R.id.map_layer_ride_ferry_switch)
        val fleetTaxi = required<LinearLayout>(R.id.map_layer_ride_fleet_taxi)
        required<ImageView>(R.id.map_layer_ride_fleet_taxi_img)
        val fleetTaxiLabel = required<TextView>(R.id.map_layer_ride_fleet_taxi_label)
        val fleetTaxiSwitch = required<Switch>(R.id.map_layer_ride_fleet_taxi_switch)
        required<LinearLayout>(R.id.map_layer_ride_gmb)
        required<ImageView>(R.id.map_layer_ride_gmb_img)
        val gmbLabel = required<TextView>(R.id.map_layer_ride_gmb_label)
        val gmbSwitch = required<Switch>(R.id.map_layer_ride_gmb_switch)
        required<LinearLayout>(R.id.map_layer_ride_lantau_taxi)
        required<ImageView>(R.id.map_layer_ride_lantau_taxi_img)
        val lantauTaxiLabel = required<TextView>(R.id.map_layer_ride_lantau_taxi_label)
        val lantauTaxiSwitch = required<Switch>(R.id.map_layer_ride_lantau_taxi_switch)
        required<LinearLayout>(R.id.map_layer_ride_lrt)
        required<ImageView>(R.id.map_layer_ride_lrt_img)
        val lrtLabel = required<TextView>(R.id.map_layer_ride_lrt_label)
        val lrtSwitch = required<Switch>(R.id.map_layer_ride_lrt_switch)
        required<LinearLayout>(R.id.map_layer_ride_mtr)
        required<ImageView>(R.id.map_layer_ride_mtr_img)
        val mtrLabel = required<TextView>(R.id.map_layer_ride_mtr_label)
        val mtrSwitch = required<Switch>(R.id.map_layer_ride_mtr_switch)
        required<LinearLayout>(R.id.map_layer_ride_nt_taxi)
        required<ImageView>(R.id.map_layer_ride_nt_taxi_img)
        val ntTaxiLabel = required<TextView>(R.id.map_layer_ride_nt_taxi_label)
        val ntTaxiSwitch = required<Switch>(R.id.map_layer_ride_nt_taxi_switch)
        required<LinearLayout>(R.id.map_layer_ride_nt_urban_taxi)
        required<ImageView>(R.id.map_layer_ride_nt_urban_taxi_img)
        val ntUrbanTaxiLabel = required<TextView>(R.id.map_layer_ride_nt_urban_taxi_label)
        val ntUrbanTaxiSwitch = required<Switch>(R.id.map_layer_ride_nt_urban_taxi_switch)
        val oriDestView = required<LinearLayout>(R.id.map_layer_ride_ori_dest_view)
        required<ImageView>(R.id.map_layer_ride_ori_img)
        val oriLabel = required<TextView>(R.id.map_layer_ride_ori_label)
        required<LinearLayout>(R.id.map_layer_ride_ori_view)
        required<LinearLayout>(R.id.map_layer_ride_peak_tram)
        required<ImageView>(R.id.map_layer_ride_peak_tram_img)
        val peakTramLabel = required<TextView>(R.id.map_layer_ride_peak_tram_label)
        val peakTramSwitch = required<Switch>(R.id.map_layer_ride_peak_tram_switch)
        required<ImageView>(R.id.mapLayerRidePtiImg)
        val ptiLabel = required<TextView>(R.id.mapLayerRidePtiLabel)
        // Only the presence of this switch is checked. It is not kept, so bind never sets its
        // state or a listener.
        required<Switch>(R.id.mapLayerRidePtiSwitch)
        val ptiView = required<LinearLayout>(R.id.mapLayerRidePtiView)
        val routingTitle = required<TextView>(R.id.mapLayerRidePublicTransportRoutingTitle)
        val routingTitleGroup = required<LinearLayout>(R.id.mapLayerRidePublicTransportRoutingTitleSwitchGroup)
        val ptGroup = required<LinearLayout>(R.id.map_layer_ride_public_transport_switch_group)
        val ptGroupTitle = required<TextView>(R.id.map_layer_ride_public_transport_switch_group_title)
        required<LinearLayout>(R.id.map_layer_ride_resident_bus)
        val residentBusLabel = required<TextView>(R.id.map_layer_ride_resident_bus_label)
        val residentBusSwitch = required<Switch>(R.id.map_layer_ride_resident_bus_switch)
        required<LinearLayout>(R.id.mapLayerRideRoutingBus)
        required<ImageView>(R.id.mapLayerRideRoutingBusImg)
        val routingBusLabel = required<TextView>(R.id.mapLayerRideRoutingBusLabel)
        val routingBusSwitch = required<Switch>(R.id.mapLayerRideRoutingBusSwitch)
        required<LinearLayout>(R.id.mapLayerRideRoutingGmb)
        required<ImageView>(R.id.mapLayerRideRoutingGmbImg)
        val routingGmbLabel = required<TextView>(R.id.mapLayerRideRoutingGmbLabel)
        val routingGmbSwitch = required<Switch>(R.id.mapLayerRideRoutingGmbSwitch)
        val taxiStandGroup = required<LinearLayout>(R.id.map_layer_ride_taxi_stand_switch_group)
        val taxiStandGroupTitle = required<TextView>(R.id.map_layer_ride_taxi_stand_switch_group_title)
        required<LinearLayout>(R.id.map_layer_ride_tram)
        required<ImageView>(R.id.map_layer_ride_tram_img)
        val tramLabel = required<TextView>(R.id.map_layer_ride_tram_label)
        val tramSwitch = required<Switch>(R.id.map_layer_ride_tram_switch)
        required<LinearLayout>(R.id.map_layer_ride_urban_taxi)
        required<ImageView>(R.id.map_layer_ride_urban_taxi_img)
        val urbanTaxiLabel = required<TextView>(R.id.map_layer_ride_urban_taxi_label)
        val urbanTaxiSwitch = required<Switch>(R.id.map_layer_ride_urban_taxi_switch)
        val xhTaxi = required<LinearLayout>(R.id.map_layer_ride_xh_taxi)
        required<ImageView>(R.id.map_layer_ride_xh_taxi_img)
        // The older and newer cross-harbour rows are both required here. bind later shows one of
        // them, depending on Main.newTaxiEnable.
        required<ImageView>(R.id.map_layer_ride_xh_taxi_img_new)
        val xhTaxiLabel = required<TextView>(R.id.map_layer_ride_xh_taxi_label)
        val xhTaxiLabelNew = required<TextView>(R.id.map_layer_ride_xh_taxi_label_new)
        val xhTaxiNew = required<LinearLayout>(R.id.map_layer_ride_xh_taxi_new)
        val xhTaxiSwitch = required<Switch>(R.id.map_layer_ride_xh_taxi_switch)
        val xhTaxiSwitchNew = required<Switch>(R.id.map_layer_ride_xh_taxi_switch_new)

        // Arguments are positional, and many share a type (TextView, Switch, LinearLayout). A swap
        // in this list still compiles but wires the wrong view to a binding field, so the order
        // must follow the binding's constructor exactly.
        views = MapLayerRideViewBinding(
            busLabel,
            busSwitch,
            rideView,
            destLabel,
            ferryLabel,
            ferrySwitch,
            fleetTaxi,
            fleetTaxiLabel,
            fleetTaxiSwitch,
            gmbLabel,
            gmbSwitch,
            lantauTaxiLabel,
            lantauTaxiSwitch,
            lrtLabel,
            lrtSwitch,
            mtrLabel,
            mtrSwitch,
            ntTaxiLabel,
            ntTaxiSwitch,
            ntUrbanTaxiLabel,
            ntUrbanTaxiSwitch,
            oriDestView,
            oriLabel,
            peakTramLabel,
            peakTramSwitch,
            ptiLabel,
            ptiView,
            routingTitle,
            routingTitleGroup,
            ptGroup,
            ptGroupTitle,
            residentBusLabel,
            residentBusSwitch,
            routingBusLabel,
            routingBusSwitch,
            routingGmbLabel,
            routingGmbSwitch,
            taxiStandGroup,
            taxiStandGroupTitle,
            tramLabel,
            tramSwitch,
            urbanTaxiLabel,
            urbanTaxiSwitch,
            xhTaxi,
            xhTaxiLabel,
            xhTaxiLabelNew,
            xhTaxiNew,
            xhTaxiSwitch,
            xhTaxiSwitchNew
        )

        // mapLayerDestView is in this list as well as being shown or hidden in bind. It gets the
        // background style whatever its visibility.
        groups = listOf(
            views.mapLayerPTTitleGroup,
            views.mapLayerTaxiStandGroup,
            views.mapLayerDestView,
            views.mapLayerRidePTTitleGroup
        )

        titles = listOf(
            views.mapLayerPTTitle,
            views.mapLayerTaxiStandGroupTitle,
            views.mapLayerRidePTTitle
        )

        labels = listOf(
            views.mapLayerBusLabel,
            views.mapLayerGmbLabel,
            views.mapLayerMtrLabel,
            views.mapLayerlrtLabel,
            views.mapLayerFerryLabel,
            views.mapLayerTramLabel,
            views.mapLayerPeakTramLabel,
            views.mapLayerResidentBusLabel,
            views.mapLayerXhTaxiLabel,
            views.mapLayerUrbanTaxiLabel,
            views.mapLayerNtTaxiLabel,
            views.mapLayerLantauTaxiLabel,
            views.mapLayerXhTaxiLabelNew,
            views.mapLayerNtUrbanTaxiLabel,
            views.mapLayerFleetTaxiLabel,
            views.mapLayerOriLabel,
            views.mapLayerDestLabel,
            views.mapLayerRoutingBusLabel,
            views.mapLayerRoutingGmbLabel,
            views.mapLayerPtiLabel
        )
    }

    /**
     * The argument is ignored. The layer keeps branching on the fromView given at construction, so
     * a new source view needs a new instance.
     */
    override fun updateFromView(fromView: String) {}

    /**
     * Each call sets the checked state of every filter switch before attaching its listener. A
     * prior listener may still be attached when isChecked is set, and a state change notifies it.
     * Visibility, accessibility descriptions, text styles and background colours are then
     * reapplied, so calling bind again gives the same result for the same Main flags.
     */
    override fun bind() {
        // Exact string compare: only the flavor named "prod" hides the row; any other flavor name
        // shows it.
        views.mapLayerPTIView.visibility = if (Main.buildFlavor == "prod") View.GONE else View.VISIBLE

        // Case-sensitive equality. Only the exact value "TransportView" takes the transport
        // branch; "routeDetailView", for example, takes the first branch and then the routing
        // branch below.
        val isTransportView = fromView == "TransportView"

        // This branch reads the pt* flags. The else branch reads the transport* flags and passes
        // different integer codes for the same switches, so each switch's code depends on which
        // branch ran.
        if (!isTransportView) {
            // isChecked is set inside apply before the new listener is attached, so loading the
            // stored value does not notify the listener being created here.
            views.mapLayerBusSwitch.apply {
                isChecked = Main.ptBusEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 28))
            }
            views.mapLayerGmbSwitch.apply {
                isChecked = Main.ptGmbEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 29))
            }
            // In this branch MTR and LRT use RailToggleListener with codes 0 and 1, while the else
            // branch gives them FilterToggleListener with codes 14 and 17.
            views.mapLayerMtrSwitch.apply {
                isChecked = Main.ptMtrEnable
                setOnCheckedChangeListener(RailToggleListener(this@RideMapLayer, 0))
            }
            views.mapLayerLrtSwitch.apply {
                isChecked = Main.ptLrtEnable
                setOnCheckedChangeListener(RailToggleListener(this@RideMapLayer, 1))
            }
            views.mapLayerFerrySwitch.apply {
                isChecked = Main.ptFerryEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 1))
            }
            views.mapLayerTramSwitch.apply {
                isChecked = Main.ptTramEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 3))
            }
            views.mapLayerPeakTramSwitch.apply {
                isChecked = Main.ptPeakTramEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 4))
            }
            views.mapLayerResidentBusSwitch.apply {
                isChecked = Main.ptResidentsServiceEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 5))
            }
            // The older cross-harbour switch uses code 6 here. The newer one below reads the same
            // flag but uses code 9, so both rows start in the same state.
            views.mapLayerXhTaxiSwitch.apply {
                isChecked = Main.ptCrossHarborTaxiEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 6))
            }
            views.mapLayerUrbanTaxiSwitch.apply {
                isChecked = Main.ptTaxiUrbanEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 7))
            }
            views.mapLayerNtTaxiSwitch.apply {
                isChecked = Main.ptTaxiNtEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 8))
            }
            views.mapLayerXhTaxiSwitchNew.apply {
                isChecked = Main.ptCrossHarborTaxiEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 9))
            }
            views.mapLayerLantauTaxiSwitch.apply {
                isChecked = Main.ptTaxiLantauEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 10))
            }
            views.mapLayerNtUrbanTaxiSwitch.apply {
                isChecked = Main.ptTaxiNtUrbanEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 12))
            }
            views.mapLayerFleetTaxiSwitch.apply {
                isChecked = Main.ptTaxiFleetEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 13))
            }
        } else {
            // The listener codes here (0, 2, 14, 17 and so on) are not the ones the first branch
            // uses for the same switches. Changing one branch's codes leaves the other branch
            // unchanged.
            views.mapLayerBusSwitch.apply {
                isChecked = Main.transportBusEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 0))
            }
            views.mapLayerGmbSwitch.apply {
                isChecked = Main.transportGmbEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 2))
            }
            views.mapLayerMtrSwitch.apply {
                isChecked = Main.transportMtrEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 14))
            }
            views.mapLayerLrtSwitch.apply {
                isChecked = Main.transportLrtEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 17))
            }
            views.mapLayerFerrySwitch.apply {
                isChecked = Main.transportFerryEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 18))
            }
            views.mapLayerTramSwitch.apply {
                isChecked = Main.transportTramEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 19))
            }
            views.mapLayerPeakTramSwitch.apply {
                isChecked = Main.transportPeakTramEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 20))
            }
            views.mapLayerResidentBusSwitch.apply {
                isChecked = Main.transportResidentsServiceEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 21))
            }
            // Both cross-harbour switches read transportCrossHarborTaxiEnable here, with codes 23
            // and 22.
            views.mapLayerXhTaxiSwitch.apply {
                isChecked = Main.transportCrossHarborTaxiEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 23))
            }
            views.mapLayerUrbanTaxiSwitch.apply {
                isChecked = Main.transportTaxiUrbanEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 24))
            }
            views.mapLayerNtTaxiSwitch.apply {
                isChecked = Main.transportTaxiNtEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 11))
            }
            views.mapLayerXhTaxiSwitchNew.apply {
                isChecked = Main.transportCrossHarborTaxiEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 22))
            }
            views.mapLayerLantauTaxiSwitch.apply {
                isChecked = Main.transportTaxiLantauEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 25))
            }
            views.mapLayerNtUrbanTaxiSwitch.apply {
                isChecked = Main.transportTaxiNtUrbanEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 26))
            }
            views.mapLayerFleetTaxiSwitch.apply {
                isChecked = Main.transportTaxiFleetEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 27))
            }
        }

        UiHelper.logDebug("[from view] $fromView")

        // Only these two exact values show the destination view and routing group and load the
        // routing switches. For any other value the routing switches get neither a state from Main
        // nor a listener in this call, and the two containers are hidden.
        if (fromView == "routeDetailView" || fromView == "routeSearchP2PDetailView") {
            views.mapLayerDestView.visibility = View.VISIBLE
            views.mapLayerRidePTTitleGroup.visibility = View.VISIBLE

            views.mapLayerRoutingBusSwitch.apply {
                isChecked = Main.routingBusEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 15))
            }
            views.mapLayerRoutingGmbSwitch.apply {
                isChecked = Main.routingGmbEnable
                setOnCheckedChangeListener(FilterToggleListener(this@RideMapLayer, 16))
            }
        } else {
            views.mapLayerDestView.visibility = View.GONE
            views.mapLayerRidePTTitleGroup.visibility = View.GONE
        }

        // When the flag is on, the older cross-harbour row is hidden and the newer row and the
        // fleet row are shown. When it is off, only the newer and fleet rows are hidden.
        if (Main.newTaxiEnable) {
            views.mapLayerXhTaxi.visibility = View.GONE
            views.mapLayerXhTaxiNew.visibility = View.VISIBLE
            views.mapLayerFleetTaxi.visibility = View.VISIBLE
        } else {
            views.mapLayerXhTaxiNew.visibility = View.GONE
            views.mapLayerFleetTaxi.visibility = View.GONE
        }

        // activityRef is the constructor's activity, the same object that activity returns.
        val activityRef = context
        // contentDescription is the text accessibility services read for each switch. The older
        // and newer cross-harbour switches get the same string.
        views.mapLayerBusSwitch.contentDescription = activityRef.getString(R.string.transport_type_1)
        views.mapLayerGmbSwitch.contentDescription = activityRef.getString(R.string.transport_type_2)
        views.mapLayerMtrSwitch.contentDescription = activityRef.getString(R.string.transport_type_3)
        views.mapLayerLrtSwitch.contentDescription = activityRef.getString(R.string.transport_type_7)
        views.mapLayerFerrySwitch.contentDescription = activityRef.getString(R.string.transport_type_8)
        views.mapLayerTramSwitch.contentDescription = activityRef.getString(R.string.transport_type_5)
        views.mapLayerPeakTramSwitch.contentDescription = activityRef.getString(R.string.transport_type_6)
        views.mapLayerResidentBusSwitch.contentDescription = activityRef.getString(R.string.transport_type_11)
        views.mapLayerXhTaxiSwitch.contentDescription = activityRef.getString(R.string.transport_type_10)
        views.mapLayerUrbanTaxiSwitch.contentDescription = activityRef.getString(R.string.transport_type_taxi_urban)
        views.mapLayerNtTaxiSwitch.contentDescription = activityRef.getString(R.string.transport_type_taxi_nt)
        views.mapLayerXhTaxiSwitchNew.contentDescription = activityRef.getString(R.string.transport_type_10)
        views.mapLayerLantauTaxiSwitch.contentDescription = activityRef.getString(R.string.transport_type_taxi_lantau)
        views.mapLayerNtUrbanTaxiSwitch.contentDescription = activityRef.getString(R.string.transport_type_taxi_nt_urban)
        views.mapLayerFleetTaxiSwitch.contentDescription = activityRef.getString(R.string.transport_type_taxi_fleet)
        // The two strings are joined with no separator, so any spacing between them must come from
        // the string resources.
        views.mapLayerRoutingBusSwitch.contentDescription = activityRef.getString(R.string.map_layer_ride_franchised_bus) + activityRef.getString(R.string.talkback_route)
        views.mapLayerRoutingGmbSwitch.contentDescription = activityRef.getString(R.string.map_layer_ride_franchised_gmb) + activityRef.getString(R.string.talkback_route)

        // Titles and labels get identical arguments. Changing the size resource or the integer
        // here and not in the labels loop below gives headings and row labels different styles.
        titles.forEach {
            UiHelper.applyTextStyleDefaults(
                it,
                R.dimen.font_size_large,
                6,
                activityRef
            )
        }

        // Only overwritten when the flag is on. Otherwise the title keeps whatever text it already
        // holds.
        if (Main.newTaxiEnable) {
            views.mapLayerRidePTTitle.text = activityRef.getString(R.string.transport_type_taxi_show_new)
        }

        labels.forEach {
            UiHelper.applyTextStyleDefaults(
                it,
                R.dimen.font_size_large,
                6,
                activityRef
            )
        }

        // The colour is fetched through UiHelper by an integer code and applied to the root
        // container only; the groups below get their own background style after it.
        val bgColor = UiHelper.getColorResource(activityRef, 78)
        views.mapLayerRideView.setBackgroundColor(bgColor)

        // Every group, including the destination view and routing title group that may be hidden
        // above, gets the same style arguments.
        groups.forEach {
            UiHelper.applyBackgroundStyleOrDefault(
                it,
                3,
                0,
                0,
                activityRef
            )
        }
    }

    /**
     * Returns the root inflated in init, the same instance on every call. It has no parent until
     * the host attaches it.
     */
    override fun getContainer(): LinearLayout = views.mapLayerRideView
}
