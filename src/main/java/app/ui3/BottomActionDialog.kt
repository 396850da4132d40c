/*
 * Holds references to a bottom action sheet's Dialog and its views. The views are either nullable
 * fields for a general sheet or lateinit fields for the park-and-ride layout. Callers fill these
 * references in and later read them. The only logic here is a theme call made when each instance
 * is constructed.
 */
package app.ui3

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity

class BottomActionDialog(context: MainActivity) {
    val activity:MainActivity = context
    /**
     * The display's logical density, read once at construction. Multiplying a dp value by it gives
     * pixels, so 16 dp becomes 32 px at density 2.0.
     */
    val density:Float = context.resources.displayMetrics.density
    /**
     * Must be assigned before first use. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog:Dialog
    /**
     * These view fields stay null until a caller looks the views up, so every access needs a null
     * check or `!!`.
     */
    var container:LinearLayout?=null
    var headerLayout:LinearLayout?=null
    var titleLabel: TextView?=null
    var addressLabel:TextView?=null
    var titleView: TextView?=null
    var addressLayout:LinearLayout?=null
    var actionLayout:LinearLayout?=null
    var closeLayout:LinearLayout?=null
    var menu1Layout:LinearLayout?=null
    var menu2Layout:LinearLayout?=null
    var menu1Label:TextView?=null
    var menu2Label:TextView?=null
    var menu3Label:TextView?=null
    var menu4Label:TextView?=null
    var actionLabel: TextView?=null
    var footerLayout:LinearLayout?=null
    init {
        // Runs once per instance, before any caller can touch the view fields, using whatever
        // theme and mode Main holds at that moment.
        UiHelper.themeColors(Main.currentTheme,Main.currentMode)
    }

    /** The park-and-ride sheet's views (park_n_ride_dialog), looked up once the sheet has its content. */
    lateinit var parkNRideDialogClose: LinearLayout
    lateinit var parkNRideDialogView: LinearLayout
    lateinit var parkNRideDialogTitle: TextView
    lateinit var parkNRideDialogSpaceTitle: TextView
    lateinit var parkNRideDialogSpace: TextView
    lateinit var parkNRideDialogFeeContentView: LinearLayout
    lateinit var parkNRideDialogFeeTitle: TextView
    lateinit var parkNRideDialogActionMenu1View: LinearLayout
    lateinit var parkNRideDialogActionMenu2View: LinearLayout
    lateinit var parkNRideDialogActionMenu3View: LinearLayout
    lateinit var parkNRideDialogActionMenu4View: LinearLayout
    lateinit var parkNRideDialogActionMenu1Label: TextView
    lateinit var parkNRideDialogActionMenu2Label: TextView
    lateinit var parkNRideDialogActionMenu3Label: TextView
    lateinit var parkNRideDialogActionMenu4Label: TextView
    lateinit var parkNRideDialogMain: LinearLayout
}
