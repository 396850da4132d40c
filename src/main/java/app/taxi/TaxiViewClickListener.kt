/*
 * Runs one of four click actions chosen by the constructor's clickType. It can flip the
 * full-screen map state, go back, build a taxi-type filter dialog, or open an external web page
 * for the current language. The dialog branch fills a NearbyTypeSheet with icon and name maps and
 * inflates its layout into a new Dialog. It then binds views by id and adds one switch row per
 * taxi type. The type list, its order and the list label text all depend on
 * Main.newTaxiTypesEnabled.
 */
package app.taxi

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.binding.LayoutBinder
import app.dialog.listener.DialogClickListener
import app.clicks.NearbyTypeSheet
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import java.util.Locale

/** Shared click handler for TaxiView actions.
 *
 * Class: TaxiViewClickListener
 *
 * Handles, by click type:
 * - 0: full-screen map toggle
 * - 1: left header button
 * - 2: taxi type filter dialog
 * - otherwise: taxi information page
 */

class TaxiViewClickListener(
    private val taxiView: TaxiView,
    private val clickType: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (clickType) {
            0 -> {
                // taxiView.loaded is the toggle flag. Example: when false, the code sets expand
                // state 0 and the exit icon, and loaded becomes true; the next click sets state 1
                // and the full-screen icon, and loaded becomes false.
                val hasRoute = taxiView.loaded
                val iconView = taxiView.mapButtonIcon

                if (hasRoute) {
                    taxiView.setExpandState(1)
                    iconView.setImageResource(R.drawable.full_screen_map_btn)
                } else {
                    taxiView.setExpandState(0)
                    iconView.setImageResource(R.drawable.exit_full_screen_map_btn)
                }

                // Flipping after the branch makes clicks alternate; without it every click would
                // repeat the same branch.
                taxiView.loaded = !taxiView.loaded
            }

            1 -> {
                taxiView.activity.goBack()
            }

            2 -> {

                val activity = taxiView.activity
                // activity must be set here because the Dialog, the inflaters and getString below
                // all go through ui.activity. The two maps are read per row in the loop.
                val ui = NearbyTypeSheet().apply {
                    this.activity = activity
                    iconMap = UiHelper.getTransportIconMap()
                    taxiALLArray = UiHelper.getTransportTypeNames2()
                }

                // Rows are added in array order, so this also fixes the on-screen order. The
                // enabled list has six types starting with URBAN and adds FLEET; the other list
                // has five types with "10" first.
                val taxiArray = if (Main.newTaxiTypesEnabled) {
                    arrayOf("URBAN", "NT", "10", "NT_URBAN", "LANTAU", "FLEET")
                } else {
                    arrayOf("10", "URBAN", "NT", "NT_URBAN", "LANTAU")
                }

                UiHelper.themeColors(Main.currentTheme, Main.currentMode)

                taxiView.activity.currentView()

                // A new Dialog is built on every click and replaces whatever ui.dialog held.
                ui.dialog = Dialog(ui.activity)
                ui.dialog.apply {
                    val dialogView = LayoutBinder.inflateNearbyTypeView(ui.activity.layoutInflater).root

                    // The content view must be set before the findViewById calls below, or they
                    // find nothing.
                    setContentView(dialogView)

                    // Each !! throws NullPointerException if the inflated layout lacks that id.
                    ui.nearbyTypeShowLabel = findViewById<TextView>(R.id.nearby_type_show_label)!!
                    ui.nearbyTypeShowList = findViewById<LinearLayout>(R.id.nearby_type_show_list)!!
                    ui.nearbyTaxiShowLabel = findViewById<TextView>(R.id.nearby_taxi_show_label)!!
                    ui.nearbyTypeCloseView = findViewById<LinearLayout>(R.id.nearby_type_close_view)!!
                    ui.nearbyTaxiShowList = findViewById<LinearLayout>(R.id.nearby_taxi_show_list)!!
                    ui.nearbyTypeFilterLabel = findViewById<TextView>(R.id.nearby_type_filter_label)!!
                    ui.nearbyTypeContentView = findViewById<LinearLayout>(R.id.nearby_type_content_view)!!

                    // Together with the transparent background and zero dim, this makes the dialog
                    // cover the whole window without darkening what is behind it.
                    window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    Helpers.setDialogBackground(this, android.R.color.transparent)

                    // The attributes are read, changed and assigned back so the dim change takes
                    // effect on the window.
                    val params = window!!.attributes
                    params.dimAmount = 0.0f
                    window!!.attributes = params

                    // The back key does not cancel the dialog; the close view below is wired with
                    // DialogClickListener code 0.
                    setCancelable(false)

                    // Only the taxi section stays visible; the type label and list are hidden.
                    ui.nearbyTypeShowLabel.visibility = View.GONE
                    ui.nearbyTypeShowList.visibility = View.GONE

                    ui.nearbyTypeCloseView.setOnClickListener(
                        DialogClickListener(ui, 0)
                    )

                    for (i in taxiArray.indices) {
                        // A type with no icon entry gets 0, which later hides the row's icon.
                        val imageId =
                            if (taxiArray[i] in ui.iconMap) ui.iconMap[taxiArray[i]]!! else 0

                        // Only the name lookup maps "10" to "XH"; the icon lookup and the switch
                        // branch use "10" itself. Example: "10" takes its icon under "10" and its
                        // name under "XH".
                        val taxiKey = if (taxiArray[i] == "10") {
                            "XH"
                        } else {
                            taxiArray[i]
                        }

                        // Throws NullPointerException if the name map has no entry for the key.
                        val stringId = ui.taxiALLArray[taxiKey]!!
                        val taxiText = ui.activity.getString(stringId)

                        // A fresh row is inflated per type, and only the view read as menuView is
                        // added to the list.
                        val itemView = com.bumptech.glide.ViewRecord.inflateMapLayerRow(ui.activity.layoutInflater)
                        val menuSwitch = itemView.i_2 as Switch
                        val menuIcon = itemView.e as ImageView
                        val menuName = itemView.h as TextView
                        val menuView = itemView.j as LinearLayout

                        if (imageId != 0) { menuIcon.setImageResource(imageId)
                        } else { menuIcon.visibility = View.GONE }

                        menuName.text = taxiText

                        UiHelper.applyTextStyleDefaults(
                            menuName,
                            R.dimen.font_size_little_large,
                            6,
                            ui.activity
                        )

                        // Set switch states and click listeners per taxi
                        when (taxiArray[i]) {
                            "URBAN" -> { menuSwitch.isChecked = Main.showTaxiUrban
                                // Each switch starts from its Main flag and gets its own listener
                                // code: URBAN 2, NT 3, "10" 1, NT_URBAN 4, LANTAU 5, FLEET 6.
                                // Every value in both arrays has a branch.
                                menuSwitch.setOnClickListener(
                                    DialogClickListener(ui, 2)) }

                            "NT" -> {
                                menuSwitch.isChecked = Main.showTaxiNt
                                menuSwitch.setOnClickListener(
                                    DialogClickListener(
                                        ui,
                                        3
                                    )
                                )
                            }

                            "10" -> {
                                menuSwitch.isChecked = Main.showTaxiXh
                                menuSwitch.setOnClickListener(
                                    DialogClickListener(
                                        ui,
                                        1
                                    )
                                )
                            }

                            "NT_URBAN" -> {
                                menuSwitch.isChecked = Main.showTaxiNtUrban
                                menuSwitch.setOnClickListener(
                                    DialogClickListener(
                                        ui,
                                        4
                                    )
                                )
                            }

                            "LANTAU" -> {
                                menuSwitch.isChecked = Main.showTaxiLantau
                                menuSwitch.setOnClickListener(
                                    DialogClickListener(
                                        ui,
                                        5
                                    )
                                )
                            }

                            "FLEET" -> { menuSwitch.isChecked = Main.showTaxiFleet
                                menuSwitch.setOnClickListener(
                                    DialogClickListener(
                                        ui,
                                        6
                                    )
                                ) }
                        }

                        ui.nearbyTaxiShowList.addView(menuView)

                    }

                    // Apply font styles
                    UiHelper.applyTextStyleDefaults(
                        ui.nearbyTypeFilterLabel,
                        R.dimen.font_size_large,
                        6,
                        ui.activity
                    )
                    // The hidden type label is still styled, so it is ready if it is shown later.
                    UiHelper.applyTextStyleDefaults(
                        ui.nearbyTypeShowLabel,
                        R.dimen.font_size_large,
                        6,
                        ui.activity
                    )
                    UiHelper.applyTextStyleDefaults(
                        ui.nearbyTaxiShowLabel,
                        R.dimen.font_size_large,
                        6,
                        ui.activity
                    )

                    // Update label if the new taxi types are enabled
                    if (Main.newTaxiTypesEnabled) {
                        // Without the new types, the label keeps the text from the layout.
                        ui.nearbyTaxiShowLabel.text =  ui.activity.getString(R.string.transport_type_taxi_show_new)
                    }

                    UiHelper.applyBackgroundStyleOrDefault(
                        ui.nearbyTypeContentView,
                        3, 0, 0,
                        ui.activity
                    )

                    // Called last, after every row, style and listener is in place.
                    show()
                }
            }

            else -> {
                // Locale.ROOT keeps the lowercasing independent of the device locale. Example:
                // "EN" becomes "en".
                val code = Main.languageCode.lowercase(Locale.ROOT)
                // The lowercased code is placed as a path segment of the page address.
                val url = "https://www.td.gov.hk/$code/transport_in_hong_kong/public_transport/taxi/tfli2024/index.html"
                UiHelper.openUrlExternally(taxiView.activity, url)
            }
        }
    }


}
