/*
 * Handles clicks on a transport view's controls, branching on the action code fixed at
 * construction. Action 0 builds a bottom-sheet filter dialog: it fills a NearbyTypeSheet with icon
 * and name maps and with type ids and taxi keys chosen by Main.useNewTaxiTypes, inflates and binds
 * the layout, then adds one switch row per type id and per taxi key. Each switch starts from a
 * Main flag and is wired to a FilterToggleListener with its own code. Action 1 opens a
 * MapLayerButtonDialog whose menu listener is a ViewUpdateTask, and any other action recenters the
 * map and reapplies filters. The sheet object is the state shared by every row and the close
 * button, so its fields are set before any row is built.
 */
package app.transport

import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.binding.LayoutBinder
import app.binding.SwitchRowBinding
import app.clicks.FilterToggleListener
import app.clicks.NearbyTypeSheet
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.maplayer.MapLayerButtonDialog
import app.ui2.ClickAction
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R

/**
 * One instance serves one control: the action passed in decides the whole click behaviour, and
 * owner supplies the activity, the map view and the filter reapplication used below.
 */
class TransportClickListener(
    val owner: TransportView,
    val action: Int
) : View.OnClickListener {

    /**
     * The clicked view v is not read; only action selects the branch.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // show filter options
                val context = owner.activity
                // The activity and dialog are set first because every later step reads
                // obj.activity for inflation, strings and styling, and obj.dialog for the view
                // lookups.
                val obj = NearbyTypeSheet().apply {
                    this.activity = context
                    dialog = BottomSheetDialog(context, R.style.CustomBottomSheetDialogTheme)
                }
                val inflater = LayoutInflater.from(context)
                obj.iconMap = UiHelper.getTransportIconMap()
                obj.nameMap = UiHelper.getTransportTypeNames()
                obj.taxiNameMap = UiHelper.getTransportTypeNames2()
                // In new mode the list has eight ids and drops 10; in old mode it has nine ending
                // with 10. In new mode the taxi list instead gains the keys "10" and "FLEET", so
                // the row driven by Main.showNearbyType10 moves from the type list to the taxi
                // list.
                obj.typeIds = if (Main.useNewTaxiTypes) {
                    arrayOf(1, 2, 3, 7, 8, 5, 6, 11)
                } else {
                    arrayOf(1, 2, 3, 7, 8, 5, 6, 11, 10)
                }
                obj.taxiKeys = if (Main.useNewTaxiTypes) {
                    arrayOf("URBAN", "NT", "10", "NT_URBAN", "LANTAU", "FLEET")
                } else {
                    arrayOf("URBAN", "NT", "NT_URBAN", "LANTAU")
                }
                UiHelper.themeColors(Main.currentTheme, Main.currentMode)
                val dialogContentView = LayoutBinder.inflateNearbyTypeView(inflater).root
                // Android requires window features to be requested before content is set, so this
                // call must stay ahead of setContentView.
                obj.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                obj.dialog.setContentView(dialogContentView)
                // Each lookup is forced with !!, so the inflated layout must contain every one of
                // these ids; a missing one throws a NullPointerException here, before the dialog
                // is shown.
                val nearbyTypeView = obj.dialog.findViewById<LinearLayout>(R.id.nearby_type_view)!!
                obj.nearbyTypeCloseView = obj.dialog.findViewById<LinearLayout>(R.id.nearby_type_close_view)!!
                obj.nearbyTypeShowList = obj.dialog.findViewById<LinearLayout>(R.id.nearby_type_show_list)!!
                obj.nearbyTaxiShowList = obj.dialog.findViewById<LinearLayout>(R.id.nearby_taxi_show_list)!!
                obj.nearbyTypeFilterLabel = obj.dialog.findViewById<TextView>(R.id.nearby_type_filter_label)!!
                obj.nearbyTypeShowLabel = obj.dialog.findViewById<TextView>(R.id.nearby_type_show_label)!!
                obj.nearbyTaxiShowLabel = obj.dialog.findViewById<TextView>(R.id.nearby_taxi_show_label)!!
                obj.nearbyTypeContentView = obj.dialog.findViewById<LinearLayout>(R.id.nearby_type_content_view)!!
                // The close view gets ClickAction code 15 carrying both a FilterRefreshLambda
                // bound to the owner and the sheet itself, so closing has access to the view and
                // to the sheet's state.
                obj.nearbyTypeCloseView.setOnClickListener(
                    ClickAction(
                        15,
                        FilterRefreshLambda(
                            owner
                        ),
                        obj
                    )
                )
                val nearbyTypeIconMap = obj.iconMap
                // Rows are built in array order, not numeric order, so types 7 and 8 appear after
                // 3 and before 5.
                for (i in obj.typeIds.indices) {
                    val typeId = obj.typeIds[i]
                    // Icons and names are keyed by the id as a string, for example 7 becomes "7".
                    // A missing icon yields 0 and hides the icon view, and a missing name yields
                    // an empty label.
                    val iconR = nearbyTypeIconMap.get(typeId.toString()) ?: 0
                    val labelText = obj.nameMap.get(typeId.toString())?.let { obj.activity.getString(it) } ?: ""
                    val labelList = obj.nearbyTypeShowList
                    // Each row is inflated fresh from the sheet activity's inflater and only
                    // attached to the list at the end of the iteration.
                    val menuLayoutBinding = SwitchRowBinding.inflate(obj.activity.layoutInflater)
                    val menuLayout = menuLayoutBinding.row
                    val iconView = menuLayoutBinding.icon
                    if (iconR != 0) {
                        iconView.setImageResource(iconR)
                    } else {
                        iconView.visibility = View.GONE
                    }
                    val titleView = menuLayoutBinding.label
                    titleView.text = labelText
                    UiHelper.applyTextStyleDefaults(titleView, R.dimen.font_size_little_large, 6, obj.activity)
                    val switch = menuLayoutBinding.toggle
                    // Each id reads its own Main flag for the initial switch state and gets a
                    // listener code that does not follow the id, for example 7 uses code 0 and 5
                    // uses code 2. An id with no branch still gets a row, but its switch keeps its
                    // default state and has no listener.
                    when (typeId) {
                        1 -> {
                            switch.isChecked = Main.showNearbyType1
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    12
                                )
                            )
                        }

                        2 -> {
                            switch.isChecked = Main.showNearbyType2
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    13
                                )
                            )
                        }

                        // Ids 3 and 9 share one flag and listener code 14.
                        3, 9 -> {
                            switch.isChecked = Main.showNearbyType3
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    14
                                )
                            )
                        }

                        5 -> {
                            switch.isChecked = Main.showNearbyType5
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    2
                                )
                            )
                        }

                        6 -> {
                            switch.isChecked = Main.showNearbyType6
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    3
                                )
                            )
                        }

                        7 -> {
                            switch.isChecked = Main.showNearbyType7
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    0
                                )
                            )
                        }

                        8 -> {
                            switch.isChecked = Main.showNearbyType8
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    1
                                )
                            )
                        }

                        10 -> {
                            switch.isChecked = Main.showNearbyType10
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    5
                                )
                            )
                        }

                        11 -> {
                            switch.isChecked = Main.showNearbyType11
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    4
                                )
                            )
                        }
                    }
                    // Appending here keeps the on-screen order equal to the loop order.
                    labelList.addView(menuLayout)
                }
                val nearbyTaxiShowKeys = obj.taxiKeys
                val nearbyTaxiShowMap = obj.taxiNameMap
                for (i in nearbyTaxiShowKeys.indices) {
                    // Taxi icons come from the same icon map as the type rows, looked up by the
                    // raw key, while names come from the separate taxi name map.
                    val typeIcon = nearbyTypeIconMap.get(nearbyTaxiShowKeys[i]) ?: 0
                    // the "10" taxi type is labelled through the "XH" key
                    val typeKey = if (nearbyTaxiShowKeys[i] == "10") {
                        "XH"
                    } else {
                        nearbyTaxiShowKeys[i]
                    }
                    val labelText = nearbyTaxiShowMap[typeKey]?.let { obj.activity.getString(it) } ?: ""
                    val labelList = obj.nearbyTaxiShowList
                    val menuLayoutBinding = SwitchRowBinding.inflate(obj.activity.layoutInflater)
                    val menuLayout = menuLayoutBinding.row
                    val iconView = menuLayoutBinding.icon
                    if (typeIcon != 0) {
                        iconView.setImageResource(typeIcon)
                    } else {
                        iconView.visibility = View.GONE
                    }
                    val titleView = menuLayoutBinding.label
                    titleView.text = labelText
                    UiHelper.applyTextStyleDefaults(titleView, R.dimen.font_size_little_large, 6, obj.activity)
                    val switch = menuLayoutBinding.toggle
                    // Listener codes 6 to 11 follow the key order URBAN, NT, NT_URBAN, LANTAU,
                    // "10", FLEET. The "10" row reads Main.showNearbyType10, the same flag the
                    // type-id 10 row uses, but passes code 10 instead of 5.
                    when (nearbyTaxiShowKeys[i]) {
                        "URBAN" -> {
                            switch.isChecked = Main.filterTaxiUrban
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    6
                                )
                            )
                        }

                        "NT" -> {
                            switch.isChecked = Main.filterTaxiNt
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    7
                                )
                            )
                        }

                        "NT_URBAN" -> {
                            switch.isChecked = Main.ntUrbanTaxiFilter
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    8
                                )
                            )
                        }

                        "LANTAU" -> {
                            switch.isChecked = Main.filterTaxiLantau
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    9
                                )
                            )
                        }

                        "10" -> {
                            switch.isChecked = Main.showNearbyType10
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    10
                                )
                            )
                        }

                        "FLEET" -> {
                            switch.isChecked = Main.filterTaxiFleet
                            switch.setOnClickListener(
                                FilterToggleListener(
                                    obj,
                                    11
                                )
                            )
                        }
                    }
                    labelList.addView(menuLayout)
                }
                // The three section labels get the larger font size, while the rows above use the
                // smaller one.
                UiHelper.applyTextStyleDefaults(obj.nearbyTypeFilterLabel, R.dimen.font_size_large, 6, obj.activity)
                UiHelper.applyTextStyleDefaults(obj.nearbyTypeShowLabel, R.dimen.font_size_large, 6, obj.activity)
                UiHelper.applyTextStyleDefaults(obj.nearbyTaxiShowLabel, R.dimen.font_size_large, 6, obj.activity)
                // Only new mode replaces the taxi section label; otherwise it keeps the text from
                // the layout.
                if (Main.useNewTaxiTypes) {
                    obj.nearbyTaxiShowLabel.text = context.getString(R.string.transport_type_taxi_show_new)
                }
                // The content view's background is styled after all rows are attached.
                UiHelper.applyBackgroundStyleOrDefault(obj.nearbyTypeContentView, 3, 0, 0, obj.activity)
                // The dialog is shown last, once both lists are fully populated and every switch
                // has its listener.
                obj.dialog.show()
            }

            1 -> {
                // show map layer button
                val layerDialog = MapLayerButtonDialog(owner.activity)
                // The ViewUpdateTask built with code 0 and the owner is attached as the layer menu
                // before show, so it is in place when the dialog opens; show receives the
                // "TransportView" tag.
                val listener = ViewUpdateTask(0, owner)
                layerDialog.layerMenu = listener
                layerDialog.show("TransportView")
            }

            else -> {
                // The map is recentered first, then the owner reapplies its filter settings, in
                // that order.
                owner.mapView.centerOnLocation()
                owner.applyFilterSettings()
            }
        }
    }
}
