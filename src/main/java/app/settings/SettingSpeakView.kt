/*
 * Builds the voiceover settings screen, which has on and off rows. The constructor inflates the
 * layout and binds eight views into ItemCardBinding. The apply methods style the icons and labels.
 * updateVoiceoverState shows the check icon that matches Main.voiceoverEnable, and
 * SettingVoiceoverClickListener calls it after each change.
 */
package app.settings

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.binding.ItemCardBinding
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import app.ui4.HeaderController
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder

class SettingSpeakView(owner: MainActivity) {

	val c = owner
	val activity: MainActivity get() = c

	val views: ItemCardBinding
	val binding: ItemCardBinding get() = views

	val header: HeaderController
	val toolbar: HeaderController get() = header

	init {
		val layoutView = SharedHelpers.inflateLayout(c, "from(context)", R.layout.setting_speak_view, null, false)
		// A missing child view aborts inflation, reporting its resource name
		fun requireView(id: Int): View = ViewFinder.findChild(layoutView, id)
			?: throw NullPointerException("Missing required view with ID: " + layoutView.resources.getResourceName(id))
		// The header view is fetched first because it is the first ItemCardBinding argument.
		val headerView = requireView(R.id.setting_speak_header_view) as LinearLayout
		// The scroll view is only required to exist
		requireView(R.id.setting_speak_main_scrollview) as ScrollView
		// Argument order must match the ItemCardBinding constructor, with the root layoutView
		// passed last.
		views = ItemCardBinding(
			headerView,
			requireView(R.id.setting_speak_off_img) as ImageView,
			requireView(R.id.setting_speak_off_label) as TextView,
			requireView(R.id.setting_speak_off_view) as LinearLayout,
			requireView(R.id.setting_speak_on_img) as ImageView,
			requireView(R.id.setting_speak_on_label) as TextView,
			requireView(R.id.setting_speak_on_view) as LinearLayout,
			layoutView as LinearLayout
		)
		header = HeaderController(c)
		UiHelper.themeColors(Main.currentTheme, Main.currentMode)
	}

	fun getMainLayout() : LinearLayout {
		// Passes -1 for width and height, the value of MATCH_PARENT, then returns views.actionRow
		// itself.
		SharedHelpers.setLinearLayoutSize(-1, -1, views.actionRow)
		return views.actionRow
	}

	fun applyIcons() {
		header.applyBackgroundColors()
		// Both check icons get the same tinted drawable, so only updateVoiceoverState's visibility
		// tells them apart.
		views.badgeIcon.setImageDrawable(UiHelper.getTintedDrawable(c, R.drawable.ok, UiHelper.getColorResource(c, 42)))
		views.iconView.setImageDrawable(UiHelper.getTintedDrawable(c, R.drawable.ok, UiHelper.getColorResource(c, 42)))
		// actionRow takes color index 16, and both option rows take index 51.
		views.actionRow.setBackgroundColor(UiHelper.getColorResource(c, 16))
		views.footerRow.setBackgroundColor(UiHelper.getColorResource(c, 51))
		views.rowTwo.setBackgroundColor(UiHelper.getColorResource(c, 51))
	}

	fun applyLabels() {
		UiHelper.applyTextStyleDefaults(views.badgeText, R.dimen.font_size_little_large, 6, c)
		UiHelper.applyTextStyleDefaults(views.titleView, R.dimen.font_size_little_large, 6, c)
		// The on and off texts are set here at runtime, with badgeText getting on and titleView
		// getting off.
		views.badgeText.text = c.getString(R.string.general_on)
		views.titleView.text = c.getString(R.string.general_off)
		val headerText = c.getString(R.string.setting_voiceover)
		header.setHeaderLabel(headerText)
		header.applyFontSizes()
	}

	/**
	 * Exactly one check icon ends up visible. The selected row is described through
	 * SharedHelpers.setJoinedDescription with talkback_selected, and the other through
	 * Helpers.setContentDescription, so each branch swaps the two calls. Rerun this whenever voiceoverEnable changes.
	 */
	fun updateVoiceoverState() {
		// footerRow is always described as on and rowTwo as off; only which of the two carries
		// talkback_selected changes between branches.
		if (Main.voiceoverEnable) {
			views.badgeIcon.visibility = View.VISIBLE
			views.iconView.visibility = View.GONE
			SharedHelpers.setJoinedDescription(c.getString(R.string.talkback_selected),c.getString(R.string.general_on),c.getString(R.string.talkback_button), views.footerRow)
			Helpers.setContentDescription(c.getString(R.string.general_off),c.getString(R.string.talkback_button), views.rowTwo)
		} else {
			views.badgeIcon.visibility = View.GONE
			views.iconView.visibility = View.VISIBLE
			Helpers.setContentDescription(c.getString(R.string.general_on),c.getString(R.string.talkback_button), views.footerRow)
			SharedHelpers.setJoinedDescription(c.getString(R.string.talkback_selected),c.getString(R.string.general_off),c.getString(R.string.talkback_button), views.rowTwo)
		}
	}

	companion object
}
