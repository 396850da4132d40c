/*
 * Builds a themed dialog from the webcast_dialog layout once, then fills and shows it on each
 * showAbout call. The constructor checks that five required views exist, sets up the window, keeps
 * references to the views it later styles, and wires the close button. showAbout picks the about
 * text, sizes the panel to the screen width, applies text and background styles and shows the
 * dialog. Because the views are kept as fields, showAbout can be called again on the same
 * instance.
 */
package app.webcast

import android.app.Dialog
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui2.ActionClickListener
import app.util2.UiHelper
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

/** Dialog showing the "about" text of the webcast feature. */
class WebcastAboutDialog(context: MainActivity) {
    val activity: MainActivity
    val density: Float
    val dialog: Dialog
    val closeButton: LinearLayout
    val contentLabel: TextView
    val dialogView: LinearLayout
    val titleView: TextView
    val contentView: LinearLayout

    init {
        this.activity = context
        this.density = context.getResources().displayMetrics.density
        this.dialog = Dialog(context)
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        val inflated = context.getLayoutInflater().inflate(R.layout.webcast_dialog, null, false)
        // The layout must contain every view the dialog relies on
        val missingId = when {
            (ViewFinder.findChildViewById(inflated, R.id.traffic_sign_dialog_close) as LinearLayout?) == null -> R.id.traffic_sign_dialog_close
            (ViewFinder.findChildViewById(inflated, R.id.traffic_sign_dialog_close_img) as ImageView?) == null -> R.id.traffic_sign_dialog_close_img
            (ViewFinder.findChildViewById(inflated, R.id.webcast_about_content_label1) as TextView?) == null -> R.id.webcast_about_content_label1
            (ViewFinder.findChildViewById(inflated, R.id.webcast_about_dialog_content) as LinearLayout?) == null -> R.id.webcast_about_dialog_content
            (ViewFinder.findChildViewById(inflated, R.id.webcast_about_dialog_title) as TextView?) == null -> R.id.webcast_about_dialog_title
            else -> null
        }
        if (missingId != null) {
            val resourceName = inflated.getResources().getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        val layout = inflated as LinearLayout
        // The window background is made transparent, and feature 1, FEATURE_NO_TITLE, is requested
        // before setContentView, since Dialog only accepts window features before content is set.
        this.dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        this.dialog.requestWindowFeature(1)
        this.dialog.setCanceledOnTouchOutside(true)
        this.dialog.setContentView(layout)
        this.closeButton = this.dialog.findViewById<LinearLayout>(R.id.traffic_sign_dialog_close)!!
        this.contentLabel = this.dialog.findViewById<TextView>(R.id.webcast_about_content_label1)!!
        // traffic_sign_dialog_view is not among the ids checked above, so if it is absent the
        // non-null assertion here throws instead of the named-view error.
        this.dialogView = this.dialog.findViewById<LinearLayout>(R.id.traffic_sign_dialog_view)!!
        this.titleView = this.dialog.findViewById<TextView>(R.id.webcast_about_dialog_title)!!
        this.contentView = this.dialog.findViewById<LinearLayout>(R.id.webcast_about_dialog_content)!!
        this.dialog.setCancelable(true)
        this.closeButton.setOnClickListener(ActionClickListener(3, this))
    }

    fun showAbout(about: String) {
        // When Main.hasWebcastAbout is false, the about argument is ignored and the built-in
        // string resource is shown.
        if (Main.hasWebcastAbout) {
            this.contentLabel.setText(about)
        } else {
            this.contentLabel.setText(R.string.webcast_about_content)
        }
        // Width is the screen width minus 50 dp converted with density, and height -2 is
        // WRAP_CONTENT. For example, a 1080-pixel screen at density 3.0 gives 1080 - 150 = 930
        // pixels.
        val p = android.widget.FrameLayout.LayoutParams(((Main.screenWidth).toFloat() - 50.0f * density).toInt(), -2)
        this.dialogView.setLayoutParams(p)
        val theme1 = R.dimen.font_size_little_large
        UiHelper.applyTextStyleDefaults(this.contentLabel, theme1, 2, this.activity, null as TextView?, null as android.graphics.Typeface?, 112)
        this.titleView.setText(R.string.webcast_about)
        val theme2 = R.dimen.font_size_extra_large
        UiHelper.applyTextStyleDefaults(this.titleView, theme2, 18, this.activity, null as TextView?, null as android.graphics.Typeface?, 112)
        // Styles are reapplied on every call, so theme changes made between calls show up the next
        // time the dialog opens.
        UiHelper.applyBackgroundStyleOrDefault(this.contentView, 3, 0, 0, this.activity, null, 96)
        UiHelper.applyBackgroundStyleOrDefault(this.titleView, 26, 0, 0, this.activity, null, 96)
        this.dialog.show()
    }
}
