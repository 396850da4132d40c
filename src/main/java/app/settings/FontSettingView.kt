/*
 * Builds the font-size settings screen. The constructor inflates the layout, checks every required
 * view and packs them into a QuickSearchDialogs binding, with a HeaderController for the header.
 * The host then calls getRootView to place the screen, applyStyles for colors and tinted check
 * icons, and refresh to fill in text. refresh runs updateLabels before updateSelection because the
 * selection step builds accessibility descriptions from the label text. The stored font preference
 * decides which of three rows (large, normal, small) shows its check icon and is announced as
 * selected.
 */
package app.settings

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.quicksearch.QuickSearchDialogs
import app.ui3.GeneralDialog
import app.ui4.HeaderController
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers

class FontSettingView(private val context: MainActivity) {
    val activity: MainActivity get() = context
    companion object

    /**
     * Holds the eleven views found in init; the methods cast its members back to ImageView,
     * TextView or LinearLayout to use them.
     */
    val binding: QuickSearchDialogs
    val tracker: HeaderController

    init {
        // Inflated with no parent; getRootView calls setLinearLayoutSize on this root before
        // handing it out.
        val rootView = LayoutInflater.from(context).inflate(R.layout.setting_font_view, null, false)
        // Each lookup fails fast with a NullPointerException naming the missing resource, so a
        // layout lacking one of these IDs stops construction instead of leaving a null in the
        // binding.
        val headerView = rootView.findViewById<LinearLayout>(R.id.setting_font_header_view) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_header_view)}")
        val dialogView = rootView.findViewById<ImageView>(R.id.setting_font_large_img) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_large_img)}")
        val dialogRef = rootView.findViewById<TextView>(R.id.setting_font_large_label) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_large_label)}")
        val cancelButton = rootView.findViewById<LinearLayout>(R.id.setting_font_large_view) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_large_view)}")
        // The scroll view is required by the layout but not kept in the binding
        rootView.findViewById<ScrollView>(R.id.setting_font_main_scrollview) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_main_scrollview)}")
        val titleFrame = rootView.findViewById<ImageView>(R.id.setting_font_normal_img) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_normal_img)}")
        val remarkView = rootView.findViewById<TextView>(R.id.setting_font_normal_label) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_normal_label)}")
        val titleView = rootView.findViewById<LinearLayout>(R.id.setting_font_normal_view) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_normal_view)}")
        val buttonView = rootView.findViewById<ImageView>(R.id.setting_font_small_img) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_small_img)}")
        val detailContentView = rootView.findViewById<TextView>(R.id.setting_font_small_label) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_small_label)}")
        val contentViewPt = rootView.findViewById<LinearLayout>(R.id.setting_font_small_view) ?: throw NullPointerException("Missing required view with ID: ${rootView.getResources().getResourceName(R.id.setting_font_small_view)}")
        // The root is cast to LinearLayout, so a layout whose root is another view type throws
        // ClassCastException here.
        this.binding = QuickSearchDialogs(headerView, dialogView, dialogRef, cancelButton, titleFrame, remarkView, titleView, buttonView, detailContentView, contentViewPt, rootView as LinearLayout)
        this.tracker = HeaderController(context)
        // Runs only after the binding and tracker are assigned, passing the current theme and mode
        // from Main.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    /**
     * Passes the number unchanged to UiHelper.getColorResource with the activity; applyStyles uses
     * the result as a color, both for backgrounds and for icon tints.
     */
    fun dpToPx(dp: Int): Int {
        return UiHelper.getColorResource(context, dp)
    }

    fun getRootView(): LinearLayout {
        // Applies the size (-1, -1) through SharedHelpers on every call, then returns the same
        // root view each time.
        SharedHelpers.setLinearLayoutSize(-1, -1, binding.mtrStopList as LinearLayout)
        return binding.mtrStopList as LinearLayout
    }

    fun applyStyles() {
        // Header colors are applied first; all three check icons are then tinted with the same
        // value from dpToPx(42).
        tracker.applyBackgroundColors()
        (binding.routeSeq as ImageView).setImageDrawable(UiHelper.getTintedDrawable(context, R.drawable.ok, dpToPx(42)))
        (binding.companyCode as ImageView).setImageDrawable(UiHelper.getTintedDrawable(context, R.drawable.ok, dpToPx(42)))
        (binding.fromMtrStopId as ImageView).setImageDrawable(UiHelper.getTintedDrawable(context, R.drawable.ok, dpToPx(42)))
        // The root background uses value 16, while the three option rows share value 51.
        val bgColor = dpToPx(16)
        (binding.mtrStopList as LinearLayout).setBackgroundColor(bgColor)
        (binding.callFrom as LinearLayout).setBackgroundColor(dpToPx(51))
        (binding.toStopId as LinearLayout).setBackgroundColor(dpToPx(51))
        (binding.dialog as LinearLayout).setBackgroundColor(dpToPx(51))
    }

    fun updateLabels() {
        // All three labels get the same dimension and style argument 6, so the rows differ only by
        // their text.
        UiHelper.applyTextStyleDefaults(binding.fromStopSeq as TextView, R.dimen.font_size_little_large, 6, context)
        UiHelper.applyTextStyleDefaults(binding.fromStopId as TextView, R.dimen.font_size_little_large, 6, context)
        UiHelper.applyTextStyleDefaults(binding.toMtrStopId as TextView, R.dimen.font_size_little_large, 6, context)
        (binding.fromStopSeq as TextView).setText(context.getString(R.string.setting_font_large))
        (binding.fromStopId as TextView).setText(context.getString(R.string.setting_font_normal))
        (binding.toMtrStopId as TextView).setText(context.getString(R.string.setting_font_small))
        // The header label comes from setting_font and is set before the tracker applies its font
        // sizes.
        val title = context.getString(R.string.setting_font)
        tracker.setHeaderLabel(title)
        tracker.applyFontSizes()
    }

    /**
     * Resets every icon to hidden and every row to an unselected description first, then marks
     * only the row matching the preference, so at most one row ever appears selected.
     */
    fun updateSelection() {
        (binding.routeSeq as ImageView).visibility = View.GONE
        (binding.companyCode as ImageView).visibility = View.GONE
        (binding.fromMtrStopId as ImageView).visibility = View.GONE
        (binding.dialog as LinearLayout).contentDescription = (binding.fromStopSeq as TextView).text.toString() + context.getString(R.string.talkback_button)
        (binding.toStopId as LinearLayout).contentDescription = (binding.fromStopId as TextView).text.toString() + context.getString(R.string.talkback_button)
        (binding.callFrom as LinearLayout).contentDescription = (binding.toMtrStopId as TextView).text.toString() + context.getString(R.string.talkback_button)
        // Mode 1 reads e_fontSize with default large; any other mode reads r_fontSize with default
        // normal. The !! throws if the helper returns null.
        val fontSize = if (Main.currentMode == 1) UiHelper.getSharedPreferencesStr2(context, "e_fontSize", "large")!! else UiHelper.getSharedPreferencesStr2(context, "r_fontSize", "normal")!!
        // A stored value other than large, normal or small matches no branch, leaving every icon
        // hidden and no row announced as selected. Example: in mode 1 with nothing saved, large
        // applies, so routeSeq becomes visible and the dialog row's description gains the
        // talkback_selected prefix.
        when (fontSize) {
            "large" -> {
                (binding.routeSeq as ImageView).visibility = View.VISIBLE
                (binding.dialog as LinearLayout).contentDescription = context.getString(R.string.talkback_selected) + (binding.fromStopSeq as TextView).text.toString() + context.getString(R.string.talkback_button)
            }
            "normal" -> {
                (binding.companyCode as ImageView).visibility = View.VISIBLE
                (binding.toStopId as LinearLayout).contentDescription = context.getString(R.string.talkback_selected) + (binding.fromStopId as TextView).text.toString() + context.getString(R.string.talkback_button)
            }
            "small" -> {
                (binding.fromMtrStopId as ImageView).visibility = View.VISIBLE
                (binding.callFrom as LinearLayout).contentDescription = context.getString(R.string.talkback_selected) + (binding.toMtrStopId as TextView).text.toString() + context.getString(R.string.talkback_button)
            }
        }
    }

    fun refresh() {
        updateLabels()
        updateSelection()

        // The adapter is notified only once the banner reports isLoaded; an unloaded banner gets
        // its first data through setData in SettingCallback.
        if (context.getAnnouncementBanner().isLoaded) {
            context.getAnnouncementBanner().adapter.notifyDataSetChanged()
        }

        // Both confirmation dialogs are rebuilt on every refresh and stored on the activity, so
        // their message and button text come from strings resolved at this moment.
        context.ptGmbEnable = GeneralDialog(context).buildDialog(-1, context.getString(R.string.general_bookmark_added), -1, context.getString(R.string.general_confirm))
        context.ptMtrEnable = GeneralDialog(context).buildDialog(-1, context.getString(R.string.general_bookmark_deleted), -1, context.getString(R.string.general_confirm))
    }
}
