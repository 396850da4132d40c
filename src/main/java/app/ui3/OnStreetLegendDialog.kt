/*
 * Holds the views of an on-street parking legend bottom sheet as lateinit properties that this
 * class never assigns, so each must be set before dismissDialog or applyFontSizes reads it.
 * dismissDialog closes the sheet and then re-adds and redraws the on-street markers on the
 * activity's map. applyFontSizes styles every TextView property and fills in the remark text. The
 * companion holds two lookup tables: legendIcons rows carry one or two drawables with the label
 * string always last, so a reader must take the final index, and layerIcons is a linked map whose
 * iteration keeps the order P, G, C, M, D.
 */
package app.ui3

import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The activity is read for resources and the theme at construction, and for onStreetParkingView
 * and strings later.
 */
class OnStreetLegendDialog(val context: MainActivity) {

	/**
	 * Pixels per dp for the activity's display, read once at construction; multiplying a dp size
	 * by it gives pixels, so 8 dp at a density of 2.5 is 20 px.
	 */
	val density = context.resources.displayMetrics.density

	/**
	 * dismissDialog calls dismiss on it, so it must be assigned before the first dismiss or Kotlin
	 * throws UninitializedPropertyAccessException.
	 */
	lateinit var dialog: BottomSheetDialog
	/**
	 * Every lateinit view below follows the same rule, and applyFontSizes reads all the TextViews
	 * in one pass, so a single unset label stops the call partway with the earlier labels already
	 * styled.
	 */
	lateinit var onStreetParkTypeDialog: LinearLayout
	lateinit var onStreetParkTypeDialogScrollContentView: LinearLayout
	lateinit var onStreetParkTypeDialogScrollContentLabel: TextView
	lateinit var onStreetParkTypeDialogLegendView: LinearLayout
	lateinit var onStreetParkTypeDialogLegendLabel: TextView
	lateinit var onStreetParkTypeDialogTitleView: LinearLayout
	lateinit var onStreetParkTypeDialogTitleLabel: TextView
	lateinit var onStreetMeteredParkingDialogLabel: TextView
	lateinit var onStreetMeteredParkingDialogSpacesLabel: TextView
	lateinit var onStreetMeteredParkingDialogLightVehicleLabel: TextView
	lateinit var onStreetMeteredParkingDialogGoodsVehicleLabel: TextView
	lateinit var onStreetMeteredParkingDialogBusLabel: TextView
	lateinit var onStreetNonMeteredParkingDialogLabel: TextView
	lateinit var onStreetNonMeteredParkingDialogSpacesLabel: TextView
	lateinit var onStreetNonMeteredParkingDialogLightVehicleLabel: TextView
	lateinit var onStreetNonMeteredParkingDialogGoodsVehicleLabel: TextView
	lateinit var onStreetNonMeteredParkingDialogBusLabel: TextView
	lateinit var onStreetNonMeteredParkingDialogMotorCyclesLabel: TextView
	lateinit var onStreetNonMeteredParkingDialogDisableLabel: TextView
	lateinit var onStreetMeteredParkingDialogSpacesLabelProd: TextView
	lateinit var onStreetMeteredParkingDialogLightVehicleLabelProd: TextView
	lateinit var onStreetMeteredParkingDialogGoodsVehicleLabelProd: TextView
	lateinit var onStreetMeteredParkingDialogBusLabelProd: TextView
	lateinit var onStreetMeteredParkingDialogMotorCyclesLabelProd: TextView
	lateinit var onStreetMeteredParkingDialogDisableLabelProd: TextView
	lateinit var onStreetMeteredParkingDialogProdLayout: LinearLayout
	lateinit var onStreetMeteredParkingDialogLayout: LinearLayout
	/**
	 * Six switches for the metered section and six for the non-metered one, paired by name suffix;
	 * this class only declares them and never reads their checked state.
	 */
	lateinit var onStreetMeteredParkingDialogSpacesSwitch: Switch
	lateinit var onStreetMeteredParkingDialogLightVehicleSwitch: Switch
	lateinit var onStreetMeteredParkingDialogGoodsVehicleSwitch: Switch
	lateinit var onStreetMeteredParkingDialogBusSwitch: Switch
	lateinit var onStreetMeteredParkingDialogMotorCyclesSwitch: Switch
	lateinit var onStreetMeteredParkingDialogDisableSwitch: Switch
	lateinit var onStreetNonMeteredParkingDialogSpacesSwitch: Switch
	lateinit var onStreetNonMeteredParkingDialogLightVehicleSwitch: Switch
	lateinit var onStreetNonMeteredParkingDialogGoodsVehicleSwitch: Switch
	lateinit var onStreetNonMeteredParkingDialogBusSwitch: Switch
	lateinit var onStreetNonMeteredParkingDialogMotorCyclesSwitch: Switch
	lateinit var onStreetNonMeteredParkingDialogDisableSwitch: Switch
	lateinit var onStreetNonMeteredParkingDialogLayout: LinearLayout
	lateinit var onStreetNonMeteredParkingDialogNoVacancyLayout: LinearLayout
	lateinit var onStreetNonMeteredParkingDialogNoVacancyLabel: TextView
	lateinit var onStreetDriveOSPRemarkTv: TextView

	/**
	 * Runs once per instance, so the theme colors are taken from Main.currentTheme and
	 * Main.appThemeMode as they stand at construction; nothing in the class repeats the call
	 * later.
	 */
	init {
		val inflater = context.layoutInflater
		UiHelper.themeColors(Main.currentTheme, Main.appThemeMode)
	}

	// region -- Dismiss ----------------------------------------------------------------------------

	fun dismissDialog() {
		// The marker refresh is tied to closes that go through this method; a sheet dismissed any
		// other way skips the two map calls below.
		dialog.dismiss()
		// The map is passed to its own addOnStreetParkMarkers, and invalidateMap comes after it so
		// the markers are re-added before the redraw is requested.
		context.onStreetParkingView.map.addOnStreetParkMarkers(context.onStreetParkingView.map)
		context.onStreetParkingView.map.invalidateMap()
	}

	// endregion

	// region -- Font sizes ----------------------------------------------------------------------

	fun applyFontSizes() {
		val mainActivity = context
		// Only the title gets font_size_large; the other 22 labels use font_size_little_large, and
		// all 23 calls pass the same 6 and the activity.
		UiHelper.applyTextStyleDefaults(onStreetParkTypeDialogTitleLabel, R.dimen.font_size_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetParkTypeDialogScrollContentLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetParkTypeDialogLegendLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogSpacesLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogLightVehicleLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogGoodsVehicleLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogBusLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetNonMeteredParkingDialogLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetNonMeteredParkingDialogSpacesLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetNonMeteredParkingDialogLightVehicleLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetNonMeteredParkingDialogGoodsVehicleLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetNonMeteredParkingDialogBusLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetNonMeteredParkingDialogMotorCyclesLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetNonMeteredParkingDialogDisableLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogSpacesLabelProd, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogLightVehicleLabelProd, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogGoodsVehicleLabelProd, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogBusLabelProd, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogMotorCyclesLabelProd, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetMeteredParkingDialogDisableLabelProd, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetNonMeteredParkingDialogNoVacancyLabel, R.dimen.font_size_little_large, 6, mainActivity)
		UiHelper.applyTextStyleDefaults(onStreetDriveOSPRemarkTv, R.dimen.font_size_little_large, 6, mainActivity)
		// The remark text is set after styling and on every call, so any text given to
		// onStreetDriveOSPRemarkTv beforehand is replaced by R.string.osp_remark.
		onStreetDriveOSPRemarkTv.text = mainActivity.getString(R.string.osp_remark)
	}

	// endregion

	companion object {

		/** Legend rows: marker drawables followed by the label string. */
		val legendIcons = arrayOf(
			arrayOf(R.drawable.on_street_p_blue_marker, R.string.on_street_legend_metered),
			arrayOf(R.drawable.on_street_district_marker, R.string.on_street_legend_non_metered),
			arrayOf(R.drawable.on_street_p_green_marker, R.drawable.osp_pc_nm_green, R.string.on_street_legend_vacant),
			arrayOf(R.drawable.on_street_p_red_marker, R.drawable.osp_pc_nm_red, R.string.on_street_legend_occupied),
			arrayOf(R.drawable.on_street_p_gray_marker, R.drawable.osp_pc_nm_gray, R.string.on_street_legend_not_available),
		)

		// region -- Layer icons ------------------------------------------------------------------

		/** Maps layer key to [markerRes, stringRes]. */
		val layerIcons: Map<String, Array<Int>> = linkedMapOf(
			"P" to arrayOf(R.drawable.on_street_p_blue_all_marker, R.string.map_layer_drive_on_street_cars),
			"G" to arrayOf(R.drawable.on_street_g_blue_all_marker, R.string.map_layer_drive_on_street_van),
			"C" to arrayOf(R.drawable.on_street_c_blue_all_marker, R.string.map_layer_drive_on_street_bus),
			"M" to arrayOf(R.drawable.on_street_m_blue_marker, R.string.map_layer_drive_on_street_motor),
			"D" to arrayOf(R.drawable.on_street_d_blue_marker, R.string.map_layer_drive_on_street_disable),
		)

		// endregion
	}

	// region the lists and switches the legend's builder (ParkingClickListener) looks up
	lateinit var onStreetParkTypeDialogCloseView: LinearLayout
	lateinit var onStreetParkTypeDialogScrollLegendView: LinearLayout
	lateinit var onStreetParkTypeDialogScrollListView: LinearLayout
	lateinit var onStreetParkTypeNonMeteredDialogScrollListView: LinearLayout
	/**
	 * Section-level switches for metered and non-metered parking, separate from the per-type
	 * switches declared earlier and, like them, lateinit with no assignment in this class.
	 */
	lateinit var onStreetMeteredParkingDialogSwitch: Switch
	lateinit var onStreetNonMeteredParkingDialogSwitch: Switch
	// endregion
}
