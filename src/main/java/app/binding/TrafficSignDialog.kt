/*
 * Builds a borderless dialog with no title bar from the traffic_sign_dialog layout, then fills it
 * with the details of one traffic sign location and shows it. The constructor inflates the layout
 * and checks that each listed child view exists. It then installs the layout as the dialog's
 * content, stores the views it will write to, sets the card width and attaches the close handler.
 * bindData picks an image and a sign-type text from the location's type, shows or hides the
 * street-name row, styles the texts and backgrounds through UiHelper and then shows the dialog.
 * bindData needs the lateinit fields that only the constructor assigns.
 */
package app.binding

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.carpark3.ClickListener
import app.geo.NamedLocation
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class TrafficSignDialog(context: MainActivity) {
    var dialog: Dialog
    private lateinit var trafficSignDialogView: LinearLayout
    private lateinit var trafficSignDialogClose: LinearLayout

    private lateinit var trafficSignDialogContentImg: ImageView
    private lateinit var trafficSignDialogContent: LinearLayout

    private lateinit var trafficSignDialogStreetNameView: LinearLayout

    private lateinit var trafficSignDialogTitle: TextView
    private lateinit var trafficSignDialogCarTypeValue: TextView
    private lateinit var trafficSignDialogStreetNameValue: TextView
    private lateinit var trafficSignDialogStreetNameLabel: TextView
    private lateinit var trafficSignDialogCarTypeLabel: TextView

    private val activity: MainActivity

    init {
        this.activity = context
        val scale = context.resources.displayMetrics.density

        val emreqDialogBuilder = Dialog(context)

        this.dialog = emreqDialogBuilder

        UiHelper.themeColors(Main.currentTheme, Main.currentMode)

        val dialogV = context.layoutInflater.inflate(R.layout.traffic_sign_dialog, null, false)

        // The layout must contain every view below; the first one missing is reported by name
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + dialogV.resources.getResourceName(id))

        // These lookups only confirm that the views are present, and their results are discarded.
        // They run in this order, so if two views are missing, only the first one in this list is
        // named in the exception.
        dialogV.findViewById<TextView>(R.id.traffic_sign_dialog_car_type_label)
            ?: missingView(R.id.traffic_sign_dialog_car_type_label)
        dialogV.findViewById<TextView>(R.id.traffic_sign_dialog_car_type_value)
            ?: missingView(R.id.traffic_sign_dialog_car_type_value)
        dialogV.findViewById<LinearLayout>(R.id.traffic_sign_dialog_car_type_view)
            ?: missingView(R.id.traffic_sign_dialog_car_type_view)
        dialogV.findViewById<LinearLayout>(R.id.traffic_sign_dialog_close)
            ?: missingView(R.id.traffic_sign_dialog_close)
        dialogV.findViewById<ImageView>(R.id.traffic_sign_dialog_close_img)
            ?: missingView(R.id.traffic_sign_dialog_close_img)
        dialogV.findViewById<LinearLayout>(R.id.traffic_sign_dialog_content)
            ?: missingView(R.id.traffic_sign_dialog_content)
        dialogV.findViewById<ImageView>(R.id.traffic_sign_dialog_content_img)
            ?: missingView(R.id.traffic_sign_dialog_content_img)
        dialogV.findViewById<LinearLayout>(R.id.traffic_sign_dialog_content_img_view)
            ?: missingView(R.id.traffic_sign_dialog_content_img_view)
        dialogV.findViewById<TextView>(R.id.traffic_sign_dialog_street_name_label)
            ?: missingView(R.id.traffic_sign_dialog_street_name_label)
        dialogV.findViewById<TextView>(R.id.traffic_sign_dialog_street_name_value)
            ?: missingView(R.id.traffic_sign_dialog_street_name_value)
        dialogV.findViewById<LinearLayout>(R.id.traffic_sign_dialog_street_name_view)
            ?: missingView(R.id.traffic_sign_dialog_street_name_view)
        dialogV.findViewById<TextView>(R.id.traffic_sign_dialog_title)
            ?: missingView(R.id.traffic_sign_dialog_title)

        // This throws ClassCastException if the root element of the inflated layout is not a
        // LinearLayout.
        val root = dialogV as LinearLayout

        // The transparent window background means only the layout's own backgrounds are drawn
        // around the card.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setContentView(root)

        // From here on, views are found through the dialog's installed content, and each !! throws
        // if the id is absent.
        trafficSignDialogView = dialog.findViewById<LinearLayout>(R.id.traffic_sign_dialog_view)!!

        trafficSignDialogClose = dialog.findViewById<LinearLayout>(R.id.traffic_sign_dialog_close)!!

        trafficSignDialogContentImg = dialog.findViewById<ImageView>(R.id.traffic_sign_dialog_content_img)!!

        trafficSignDialogCarTypeValue = dialog.findViewById<TextView>(R.id.traffic_sign_dialog_car_type_value)!!

        trafficSignDialogStreetNameView = dialog.findViewById<LinearLayout>(R.id.traffic_sign_dialog_street_name_view)!!

        trafficSignDialogStreetNameValue = dialog.findViewById<TextView>(R.id.traffic_sign_dialog_street_name_value)!!

        trafficSignDialogTitle = dialog.findViewById<TextView>(R.id.traffic_sign_dialog_title)!!

        trafficSignDialogStreetNameLabel = dialog.findViewById<TextView>(R.id.traffic_sign_dialog_street_name_label)!!

        trafficSignDialogCarTypeLabel = dialog.findViewById<TextView>(R.id.traffic_sign_dialog_car_type_label)!!

        trafficSignDialogContent = dialog.findViewById<LinearLayout>(R.id.traffic_sign_dialog_content)!!

        // Together with setCanceledOnTouchOutside(false), this lets the Back key dismiss the
        // dialog while a touch outside it does not.
        dialog.setCancelable(true)
        // The width in pixels is Main.counterU minus 50 dp. For example, with density 2.0 and
        // counterU 1080, the width is 1080 − 100 = 980, and toInt drops any fraction.
        val ww = Main.counterU - 50 * scale

        val lp = FrameLayout.LayoutParams(
            ww.toInt(),
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        trafficSignDialogView.layoutParams = lp

        // Clicks on the close row go to a ClickListener built with 10 and this wrapper.
        trafficSignDialogClose.setOnClickListener(ClickListener(10, this))

    }

    /**
     * Fills the cached views from one location and shows the dialog. It can be called again on the
     * same instance, and each call rewrites the texts and styles.
     */
    fun bindData(data: NamedLocation) {

        val field = data.type
        // Only "SC" and "RLC" are matched. Any other type leaves the image and the sign-type text
        // as they were, which is either the layout default or the values from an earlier call.
        if (field == "SC"){
            trafficSignDialogContentImg.setImageResource(R.drawable.traffic_sign_sc)
            trafficSignDialogCarTypeValue.setText(activity.getString(R.string.traffic_sign_sc_title))

        }else if (field == "RLC"){
            trafficSignDialogContentImg.setImageResource(R.drawable.traffic_sign_rlc)
            trafficSignDialogCarTypeValue.setText(activity.getString(R.string.traffic_sign_rlc_title))

        }


        val describe = data.name

        // Only an empty name hides the whole street row. A name of " " is not empty, so the row is
        // shown with blank text.
        if (describe.isEmpty()){
            trafficSignDialogStreetNameView.visibility = View.GONE
        }else{
            trafficSignDialogStreetNameView.visibility = View.VISIBLE
            trafficSignDialogStreetNameValue.setText(describe)
        }

        // The fixed labels and title are set on every call, whatever the data contains.
        trafficSignDialogTitle.setText(R.string.traffic_sign_rlcsc_loc)
        trafficSignDialogStreetNameLabel.setText(R.string.traffic_sign_rlcsc_street_name)
        trafficSignDialogCarTypeLabel.setText(R.string.traffic_sign)

        val context = activity
        // Both labels use style 30 and both values use style 2, each with the large font size.
        // These codes are passed through to UiHelper unchanged.
        UiHelper.applyTextStyleDefaults(trafficSignDialogStreetNameLabel, R.dimen.font_size_large, 30, context)
        UiHelper.applyTextStyleDefaults(trafficSignDialogStreetNameValue, R.dimen.font_size_large, 2, context)

        UiHelper.applyTextStyleDefaults(trafficSignDialogCarTypeLabel, R.dimen.font_size_large, 30, context)
        UiHelper.applyTextStyleDefaults(trafficSignDialogCarTypeValue, R.dimen.font_size_large, 2, context)

        UiHelper.applyTextStyleDefaults(trafficSignDialogTitle, R.dimen.font_size_large, 18, context)

        UiHelper.applyBackgroundStyleOrDefault(trafficSignDialogContent, 3, 0, 0, context)
        UiHelper.applyBackgroundStyleOrDefault(trafficSignDialogTitle, 26, 0, 0, context)

        // The dialog is shown last, so it appears only after all the content and styles have been
        // applied.
        dialog.show()

    }
}
