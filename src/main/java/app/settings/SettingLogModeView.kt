/*
 * Builds the log-mode settings screen. The constructor inflates the layout, binds fifteen views
 * into a BlockDecoderState and creates the header. The apply methods then color, style and select
 * through those fields, so none may run before construction finishes. applySelection reads the
 * shared Main.logMode when it is called, so it shows the check icon only for the value set at that
 * moment.
 */
package app.settings

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.binding.BlockDecoderState
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import app.ui4.HeaderController
import app.util2.UiHelper
import util.ViewFinder

class SettingLogModeView(owner: MainActivity) {

	val c = owner
	val activity: MainActivity get() = c

	val views: BlockDecoderState
	val binding: BlockDecoderState get() = views

	val header: HeaderController

	init {
		// The layout is inflated with no parent and is not attached; getMainLayout hands out the
		// view to place.
		val layoutView = SharedHelpers.inflateLayout(c, "from(context)", R.layout.setting_log_mode_view, null, false)
		// A missing child view aborts inflation, reporting its resource name
		fun requireView(id: Int): View = ViewFinder.findChild(layoutView, id)
			?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(id))
		// Arguments must follow the BlockDecoderState constructor's parameter order, with the root
		// layoutView twelfth; any cast to the wrong widget type throws ClassCastException here.
		views = BlockDecoderState(
			requireView(R.id.setting_log_mode_general_img) as ImageView,
			requireView(R.id.setting_log_mode_general_label) as TextView,
			requireView(R.id.setting_log_mode_general_view) as LinearLayout,
			requireView(R.id.setting_log_mode_header_view) as LinearLayout,
			requireView(R.id.setting_log_mode_main_scrollview) as ScrollView,
			requireView(R.id.setting_log_mode_mobility_img) as ImageView,
			requireView(R.id.setting_log_mode_mobility_label) as TextView,
			requireView(R.id.setting_log_mode_mobility_view) as LinearLayout,
			requireView(R.id.setting_log_mode_special_img) as ImageView,
			requireView(R.id.setting_log_mode_special_label) as TextView,
			requireView(R.id.setting_log_mode_special_view) as LinearLayout,
			layoutView as LinearLayout,
			requireView(R.id.setting_log_mode_visual_img) as ImageView,
			requireView(R.id.setting_log_mode_visual_label) as TextView,
			requireView(R.id.setting_log_mode_visual_view) as LinearLayout
		)
		header = HeaderController(c)
		// Called with the current theme and mode at construction, after the views and header
		// exist.
		UiHelper.themeColors(Main.currentTheme, Main.currentMode)
	}

	/**
	 * Looks up a color by index through UiHelper.getColorResource; this class uses indices 42, 16
	 * and 51.
	 */
	fun scale(i: Int) = UiHelper.getColorResource(c, i)

	fun getMainLayout(): LinearLayout {
		// Passes -1 for both sizes, the value of MATCH_PARENT, and reapplies it on every call
		// before returning the same view.
		SharedHelpers.setLinearLayoutSize(-1, -1, views.unseqToSeq as LinearLayout)
		return views.unseqToSeq as LinearLayout
	}

	fun applyIcons() {
		// Header colors go first. All four ImageViews get the same tinted ok drawable, so
		// applySelection's visibility alone tells them apart.
		header.applyBackgroundColors()
		(views.usedFlags as ImageView).setImageDrawable(UiHelper.getTintedDrawable(c, R.drawable.ok, scale(42)))
		(views.currentState as ImageView).setImageDrawable(UiHelper.getTintedDrawable(c, R.drawable.ok, scale(42)))
		(views.blockBuffer as ImageView).setImageDrawable(UiHelper.getTintedDrawable(c, R.drawable.ok, scale(42)))
		(views.seqToUnseq as ImageView).setImageDrawable(UiHelper.getTintedDrawable(c, R.drawable.ok, scale(42)))
		(views.selectorList as ScrollView).setBackgroundColor(scale(16))
		(views.base as LinearLayout).setBackgroundColor(scale(51))
		(views.cumulative as LinearLayout).setBackgroundColor(scale(51))
		(views.codeLengths as LinearLayout).setBackgroundColor(scale(51))
		(views.minLens as LinearLayout).setBackgroundColor(scale(51))
	}

	fun applyLabels() {
		// All four labels get the same font size resource and style argument 6.
		UiHelper.applyTextStyleDefaults(views.blockBytes as TextView, R.dimen.font_size_little_large, 6, c)
		UiHelper.applyTextStyleDefaults(views.byteCounts as TextView, R.dimen.font_size_little_large, 6, c)
		UiHelper.applyTextStyleDefaults(views.limit as TextView, R.dimen.font_size_little_large, 6, c)
		UiHelper.applyTextStyleDefaults(views.tempBytes as TextView, R.dimen.font_size_little_large, 6, c)
		// The header label comes from a string resource and is set before the header font sizes
		// are applied.
		val headerText = c.getString(R.string.setting_log_mode_header)
		header.setHeaderLabel(headerText)
		header.applyFontSizes()
	}

	/**
	 * Hiding all four icons first means at most one shows; a logMode outside the four cases leaves
	 * none visible.
	 */
	fun applySelection() {
		(views.usedFlags as ImageView).visibility = View.GONE
		(views.currentState as ImageView).visibility = View.GONE
		(views.blockBuffer as ImageView).visibility = View.GONE
		(views.seqToUnseq as ImageView).visibility = View.GONE
		// Matching is exact and case-sensitive: "general" shows usedFlags, "special" currentState,
		// "visual" blockBuffer and "mobility" seqToUnseq.
		when (Main.logMode) {
			"special" -> (views.currentState as ImageView).visibility = View.VISIBLE
			"visual" -> (views.blockBuffer as ImageView).visibility = View.VISIBLE
			"mobility" -> (views.seqToUnseq as ImageView).visibility = View.VISIBLE
			"general" -> (views.usedFlags as ImageView).visibility = View.VISIBLE
		}
	}

	companion object
}
