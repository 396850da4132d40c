/*
 * Builds the car-park setting screen. The constructor inflates a layout, looks up each required
 * child view and stores it in a GeneralDialog binding, and creates a HeaderController for the
 * header. Callers then take the screen through getRootView and refresh it with applyColors,
 * updateLabels and updateIcons, which read the binding's fields and cast them back to their view
 * types. updateIcons reflects the saved "shortTermParkPrivate" preference by showing exactly one
 * of the two images.
 */
package app.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.binding.GeneralDialog
import app.ui4.HeaderController
import app.util2.UiHelper
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers

class SettingCarparkView(val activity: MainActivity) {
    val toolbar: HeaderController
    val binding: app.binding.GeneralDialog

    init {
        // The view is inflated with no parent, so it gets no parent layout params, which is why
        // getRootView sets its size explicitly.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.setting_carpark_view, null, false)
        // Returns Nothing, so it can sit on the right of each elvis and leave every local
        // non-null. Its message names the missing view's resource.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        // Every child view is required; the first one missing aborts the binding
        val headerView = ViewFinder.findChildById(rootView, R.id.setting_carpark_header_view) as LinearLayout?
            ?: missing(R.id.setting_carpark_header_view)
        val scrollView = ViewFinder.findChildById(rootView, R.id.setting_carpark_main_scrollview) as ScrollView?
            ?: missing(R.id.setting_carpark_main_scrollview)
        val nonPrivateImage = ViewFinder.findChildById(rootView, R.id.setting_carpark_non_private_img) as ImageView?
            ?: missing(R.id.setting_carpark_non_private_img)
        val nonPrivateLabel = ViewFinder.findChildById(rootView, R.id.setting_carpark_non_private_label) as TextView?
            ?: missing(R.id.setting_carpark_non_private_label)
        val nonPrivateView = ViewFinder.findChildById(rootView, R.id.setting_carpark_non_private_view) as LinearLayout?
            ?: missing(R.id.setting_carpark_non_private_view)
        val privateImage = ViewFinder.findChildById(rootView, R.id.setting_carpark_private_img) as ImageView?
            ?: missing(R.id.setting_carpark_private_img)
        val privateLabel = ViewFinder.findChildById(rootView, R.id.setting_carpark_private_label) as TextView?
            ?: missing(R.id.setting_carpark_private_label)
        val privateView = ViewFinder.findChildById(rootView, R.id.setting_carpark_private_view) as LinearLayout?
            ?: missing(R.id.setting_carpark_private_view)
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        val rootLayout = rootView as LinearLayout
        // The binding's fields are filled one by one. Every method below casts them back, so each
        // must be assigned here.
        val views = GeneralDialog()
        views.headerView = headerView
        views.scrollView = scrollView
        views.nonPrivateImage = nonPrivateImage
        views.nonPrivateLabel = nonPrivateLabel
        views.nonPrivateView = nonPrivateView
        views.privateImage = privateImage
        views.privateLabel = privateLabel
        views.privateView = privateView
        views.rootLayout = rootLayout
        binding = views
        // The header controller is built from the activity alone, and the binding's headerView is
        // not handed to it here.
        toolbar = HeaderController(activity)
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    /**
     * Sets both dimensions to MATCH_PARENT on every call before returning, so the layout fills
     * whatever container it is added to.
     */
    fun getRootView(): LinearLayout {
        SharedHelpers.setLinearLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, binding.rootLayout as LinearLayout)
        return binding.rootLayout as LinearLayout
    }

    /**
     * The toolbar is coloured first. Both option rows get the same colour index, so they match
     * each other while the scroll area uses its own.
     */
    fun applyColors() {
        toolbar.applyBackgroundColors()
        (binding.scrollView as ScrollView).setBackgroundColor(UiHelper.getColorResource(activity, 3))
        (binding.nonPrivateView as LinearLayout).setBackgroundColor(UiHelper.getColorResource(activity, 51))
        (binding.privateView as LinearLayout).setBackgroundColor(UiHelper.getColorResource(activity, 51))
    }

    /**
     * Both option labels get the same size and style arguments. The header text is set before
     * applyFontSizes, so the new label is sized too.
     */
    fun updateLabels() {
        UiHelper.applyTextStyleDefaults(binding.privateLabel as TextView, R.dimen.font_size_little_large, 6, activity)
        UiHelper.applyTextStyleDefaults(binding.nonPrivateLabel as TextView, R.dimen.font_size_little_large, 6, activity)
        toolbar.setHeaderLabel(activity.getString(R.string.setting_short_park))
        toolbar.applyFontSizes()
    }

    /**
     * Both images are hidden first so that exactly one ends up visible. The preference defaults to
     * true, so the private image shows while it is unset. For example, with the stored value
     * false, nonPrivateImage is VISIBLE and privateImage stays GONE.
     */
    fun updateIcons() {
        (binding.privateImage as ImageView).visibility = View.GONE
        (binding.nonPrivateImage as ImageView).visibility = View.GONE
        if (UiHelper.getSharedPreferencesBoolean(activity, "shortTermParkPrivate", true)) {
            (binding.privateImage as ImageView).visibility = View.VISIBLE
        } else {
            (binding.nonPrivateImage as ImageView).visibility = View.VISIBLE
        }
    }

    companion object
}
