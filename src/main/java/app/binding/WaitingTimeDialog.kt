/*
 * Builds a dialog that explains the waiting-time levels for residents and visitors, and fills it
 * in. The MainActivity constructor inflates the layout, checks that every required child ID
 * exists, and prepares a Dialog with no title bar. bind() must then run: it sets the content view,
 * finds the views and stores them in the lateinit fields, sizes the window, and fills each legend
 * row's texts, styles and status colours. It also decides which rows are visible. The lateinit
 * fields stay unset until bind() runs (or the second constructor fills them), so reading them
 * earlier throws UninitializedPropertyAccessException.
 */
package app.binding

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.UiJobRunnable
import com.google.android.flexbox.FlexboxLayout
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import legend.XbiWaitingTimeLegendItemBinding
import app.ui2.ActionClickListener
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder

class WaitingTimeDialog {
    /**
     * The inflated root view. Either constructor sets it once, and bind() hands it to the dialog
     * as its content view.
     */
    val rootLayout: LinearLayout
    lateinit var legendType: LinearLayout
    lateinit var cancelButton: LinearLayout
    /**
     * Typed as KeyEvent.Callback because Activity, Dialog and View all implement that interface,
     * so both constructors can store their different arguments here; bind() casts it back to
     * MainActivity.
     */
    val activity: KeyEvent.Callback
    /**
     * Holds the Dialog from the first constructor or a Button from the second; bind() casts it to
     * Dialog before using it.
     */
    val dialog: KeyEvent.Callback
    lateinit var bgContainer: LinearLayout
    lateinit var header: View
    lateinit var titleTv: TextView
    lateinit var openingHourTv: TextView
    lateinit var openingHourTitleTv: TextView
    lateinit var dataRemarkTv: TextView
    lateinit var legendVeryBusy: View
    /**
     * legendBusy and legendNormal are typed ViewGroup and the other rows View; bind() only calls
     * findViewById and setVisibility on the rows, and plain View already offers both.
     */
    lateinit var legendBusy: ViewGroup
    lateinit var legendNormal: ViewGroup
    lateinit var legendClosed: View
    lateinit var legendNoInfo: View

    /**
     * Inflates the layout and checks it up front, so a missing view fails here with its resource
     * name rather than later inside bind(). No lateinit field is assigned in this constructor.
     */
    constructor(activity: MainActivity) {
        this.activity = activity
        // The inflater comes from the activity, so the inflated views resolve their theme and
        // resources through that activity.
        val _binding_layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val _binding_local_dialog = Dialog(activity)
        // Inflated with no parent and attachToRoot false, so no parent supplies layout params for
        // the root; the window size set in bind() fixes the dialog's width instead.
        val _binding_itemView: View = _binding_layoutInflater.inflate(R.layout.xbi_waiting_time_dialog_new, null, false)
        // Every required child view of the layout must be present
        val _binding_id_direction_scrollview = com.galbefen.R.id.direction_scrollview
        // The nullable cast lets an absent view through as null, which reaches the throw below; a
        // view of the wrong type fails at once with ClassCastException.
        val _binding_tmp_direction_scrollview: ScrollView? = ViewFinder.findChildView(_binding_itemView, _binding_id_direction_scrollview) as ScrollView?
        if (_binding_tmp_direction_scrollview == null) {
            // getResourceName gives "package:type/entry", so the message reads like "Missing
            // required view with ID: com.galbefen:id/direction_scrollview".
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_direction_scrollview))))
        }
        // The cast is unchecked: the layout's root must be a LinearLayout, or construction ends
        // with ClassCastException.
        val _binding_tmp_rootLayout: LinearLayout = _binding_itemView as LinearLayout
        val _binding_id_xbi_waiting_time_dialog_bg_container = com.galbefen.R.id.xbi_waiting_time_dialog_bg_container
        val _binding_tmp_bgContainer: LinearLayout? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_bg_container) as LinearLayout?
        if (_binding_tmp_bgContainer == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_bg_container))))
        }
        val _binding_id_xbi_waiting_time_dialog_cancel_button = com.galbefen.R.id.xbi_waiting_time_dialog_cancel_button
        val _binding_tmp_cancelButton: LinearLayout? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_cancel_button) as LinearLayout?
        if (_binding_tmp_cancelButton == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_cancel_button))))
        }
        val _binding_id_xbi_waiting_time_dialog_cancel_button_img = com.galbefen.R.id.xbi_waiting_time_dialog_cancel_button_img
        val _binding_tmp_cancelButtonImg: ImageView? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_cancel_button_img) as ImageView?
        if (_binding_tmp_cancelButtonImg == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_cancel_button_img))))
        }
        val _binding_id_xbi_waiting_time_dialog_container = com.galbefen.R.id.xbi_waiting_time_dialog_container
        val _binding_tmp_container: LinearLayout? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_container) as LinearLayout?
        if (_binding_tmp_container == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_container))))
        }
        val _binding_id_xbi_waiting_time_dialog_data_remark_tv = com.galbefen.R.id.xbi_waiting_time_dialog_data_remark_tv
        val _binding_tmp_dataRemarkTv: TextView? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_data_remark_tv) as TextView?
        if (_binding_tmp_dataRemarkTv == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_data_remark_tv))))
        }
        val _binding_id_xbi_waiting_time_dialog_header = com.galbefen.R.id.xbi_waiting_time_dialog_header
        val _binding_tmp_header: LinearLayout? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_header) as LinearLayout?
        if (_binding_tmp_header == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_header))))
        }
        val _binding_id_xbi_waiting_time_dialog_legend_busy = com.galbefen.R.id.xbi_waiting_time_dialog_legend_busy
        // Legend rows are looked up as plain View, so any root type is accepted for them.
        val _binding_tmp_legendBusy: View? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_legend_busy)
        if (_binding_tmp_legendBusy == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_legend_busy))))
        }
        // The returned binding is not kept. bind() finds the row's children again by ID through
        // the stored row views.
        XbiWaitingTimeLegendItemBinding.bind(_binding_tmp_legendBusy)
        val _binding_id_xbi_waiting_time_dialog_legend_closed = com.galbefen.R.id.xbi_waiting_time_dialog_legend_closed
        val _binding_tmp_legendClosed: View? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_legend_closed)
        if (_binding_tmp_legendClosed == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_legend_closed))))
        }
        XbiWaitingTimeLegendItemBinding.bind(_binding_tmp_legendClosed)
        val _binding_id_xbi_waiting_time_dialog_legend_noInfo = com.galbefen.R.id.xbi_waiting_time_dialog_legend_noInfo
        val _binding_tmp_legendNoInfo: View? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_legend_noInfo)
        if (_binding_tmp_legendNoInfo == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_legend_noInfo))))
        }
        XbiWaitingTimeLegendItemBinding.bind(_binding_tmp_legendNoInfo)
        val _binding_id_xbi_waiting_time_dialog_legend_normal = com.galbefen.R.id.xbi_waiting_time_dialog_legend_normal
        val _binding_tmp_legendNormal: View? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_legend_normal)
        if (_binding_tmp_legendNormal == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_legend_normal))))
        }
        XbiWaitingTimeLegendItemBinding.bind(_binding_tmp_legendNormal)
        val _binding_id_xbi_waiting_time_dialog_legend_type = com.galbefen.R.id.xbi_waiting_time_dialog_legend_type
        val _binding_tmp_legendType: View? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_legend_type)
        if (_binding_tmp_legendType == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_legend_type))))
        }
        // The type row goes through the same item binding as the status rows. That is why bind()
        // can reach its title, resident and visitor texts with the legend item IDs.
        XbiWaitingTimeLegendItemBinding.bind(_binding_tmp_legendType)
        val _binding_id_xbi_waiting_time_dialog_legend_veryBusy = com.galbefen.R.id.xbi_waiting_time_dialog_legend_veryBusy
        val _binding_tmp_legendVeryBusy: View? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_legend_veryBusy)
        if (_binding_tmp_legendVeryBusy == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_legend_veryBusy))))
        }
        XbiWaitingTimeLegendItemBinding.bind(_binding_tmp_legendVeryBusy)
        val _binding_id_xbi_waiting_time_dialog_opening_hour_title_tv = com.galbefen.R.id.xbi_waiting_time_dialog_opening_hour_title_tv
        val _binding_tmp_openingHourTitleTv: TextView? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_opening_hour_title_tv) as TextView?
        if (_binding_tmp_openingHourTitleTv == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_opening_hour_title_tv))))
        }
        val _binding_id_xbi_waiting_time_dialog_opening_hour_tv = com.galbefen.R.id.xbi_waiting_time_dialog_opening_hour_tv
        val _binding_tmp_openingHourTv: TextView? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_opening_hour_tv) as TextView?
        if (_binding_tmp_openingHourTv == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_opening_hour_tv))))
        }
        val _binding_id_xbi_waiting_time_dialog_title_tv = com.galbefen.R.id.xbi_waiting_time_dialog_title_tv
        val _binding_tmp_titleTv: TextView? = ViewFinder.findChildView(_binding_itemView, _binding_id_xbi_waiting_time_dialog_title_tv) as TextView?
        if (_binding_tmp_titleTv == null) {
            throw NullPointerException((("Missing required view with ID: ") + (_binding_itemView.getResources().getResourceName(_binding_id_xbi_waiting_time_dialog_title_tv))))
        }
        // The fields are assigned only after every check has passed. If any check throws, the
        // constructor does not complete.
        rootLayout = _binding_tmp_rootLayout
        dialog = _binding_local_dialog
        // This must run before bind() calls setContentView, because Android rejects window feature
        // requests once content has been added to the window.
        _binding_local_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Fills the dialog made by the first constructor. It needs activity to be a MainActivity and
     * dialog to be a Dialog; with the second constructor's Buttons, the casts at its start throw
     * ClassCastException. It does not show the dialog itself.
     */
    fun bind() {
        val _context = activity as MainActivity
        // The loading indicator is started through the activity's loadingContainer before any work
        // on the dialog.
        Helpers.showLoadingDialog(_context, com.galbefen.R.string.general_loading, "context.getString(R.string.general_loading)", _context.loadingContainer, true)
        val dialogLocal = dialog
        (dialogLocal as Dialog).setContentView(rootLayout)
        // The constructor already checked these IDs against this same root, so the !! lookups
        // succeed as long as the view tree is unchanged between construction and bind().
        this.cancelButton = dialogLocal.findViewById(com.galbefen.R.id.xbi_waiting_time_dialog_cancel_button)!!
        val imgCancel: ImageView = dialogLocal.findViewById<ImageView>(com.galbefen.R.id.xbi_waiting_time_dialog_cancel_button_img)!!
        this.dataRemarkTv = dialogLocal.findViewById(com.galbefen.R.id.xbi_waiting_time_dialog_data_remark_tv)!!
        this.openingHourTv = dialogLocal.findViewById(com.galbefen.R.id.xbi_waiting_time_dialog_opening_hour_tv)!!
        this.titleTv = dialogLocal.findViewById(com.galbefen.R.id.xbi_waiting_time_dialog_title_tv)!!
        this.bgContainer = dialogLocal.findViewById(com.galbefen.R.id.xbi_waiting_time_dialog_bg_container)!!
        this.legendType = dialogLocal.findViewById(com.galbefen.R.id.xbi_waiting_time_dialog_legend_type)!!
        this.legendVeryBusy = dialogLocal.findViewById<LinearLayout>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_veryBusy)!!
        this.legendBusy = dialogLocal.findViewById<LinearLayout>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_busy)!!
        this.legendNormal = dialogLocal.findViewById<LinearLayout>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_normal)!!
        this.legendClosed = dialogLocal.findViewById<LinearLayout>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_closed)!!
        this.legendNoInfo = dialogLocal.findViewById<LinearLayout>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_noInfo)!!
        this.openingHourTitleTv = dialogLocal.findViewById(com.galbefen.R.id.xbi_waiting_time_dialog_opening_hour_title_tv)!!
        this.header = dialogLocal.findViewById<LinearLayout>(com.galbefen.R.id.xbi_waiting_time_dialog_header)!!
        // Clears the default window background, so only the layout's own backgrounds are drawn.
        dialogLocal.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The width is 90% of Main.screenWidth, truncated by toInt(): 1080 gives 972, and 1081
        // also gives 972 (972.9 cut down). The -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the
        // height follows the content.
        dialogLocal.getWindow()!!.setLayout((Main.screenWidth * .90).toInt(), -2)
        cancelButton.setOnClickListener(ActionClickListener(26, this))
        // The remark comes from shared state in Main, so it shows whatever value Main holds at the
        // moment bind() runs.
        dataRemarkTv.setText(Main.dataRemarkText)
        // Cleared here, then hidden near the end of bind().
        openingHourTv.setText("")
        titleTv.setTypeface(null, Typeface.BOLD)
        UiHelper.applyTextStyle(titleTv, R.dimen.font_size_large, 18, _context, "Always_White", "title", 2)
        // Every legend row repeats the same three child IDs, so findViewById is called on the row,
        // not the dialog. A dialog-wide lookup would return only the first matching view in the
        // tree.
        legendVeryBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv)!!.setText(_context.getString(R.string.xbi_open_hour_vistor_status_very_busy))
        legendBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv)!!.setText(_context.getString(R.string.xbi_open_hour_vistor_status_busy))
        legendNormal.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv)!!.setText(_context.getString(R.string.xbi_open_hour_vistor_status_normal))
        legendClosed.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv)!!.setText(_context.getString(R.string.xbi_open_hour_vistor_status_closed))
        legendNoInfo.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv)!!.setText(_context.getString(R.string.xbi_open_hour_vistor_status_no_info))
        legendVeryBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_resident_waiting_time_very_busy))
        legendBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_resident_waiting_time_busy))
        legendNormal.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_resident_waiting_time_normal))
        // The closed and no-info rows share the no-service strings in both the resident and
        // visitor columns; only their titles and colours differ.
        legendClosed.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_resident_waiting_time_no_service))
        legendNoInfo.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_resident_waiting_time_no_service))
        legendVeryBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_visitor_waiting_time_very_busy))
        legendBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_visitor_waiting_time_busy))
        legendNormal.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_visitor_waiting_time_normal))
        legendClosed.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_visitor_waiting_time_no_service))
        legendNoInfo.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_visitor_waiting_time_no_service))
        // INVISIBLE rather than GONE keeps the empty title's space. The header row's resident and
        // visitor labels therefore line up with the columns of the status rows below.
        legendType.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv)!!.visibility = View.INVISIBLE
        // replace removes every colon, not just a trailing one; a label such as "Resident:"
        // becomes "Resident".
        legendType.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_resident).replace(":", ""))
        legendType.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv)!!.setText(_context.getString(R.string.xbi_open_hour_visitor).replace(":", ""))
        // The header labels get the extra-small size and the primary surface text colour key,
        // unlike the dark grey descriptions of the status rows.
        UiHelper.applyTextStyle(legendType.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv), R.dimen.FONT_SIZE_XS_ORI, 6, _context, "COLOR_TD_SURFACE_TEXT_PRI", "title", 2)
        UiHelper.applyTextStyle(legendType.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv), R.dimen.FONT_SIZE_XS_ORI, 6, _context, "COLOR_TD_SURFACE_TEXT_PRI", "title", 2)
        // openingHourTv is styled even though it is hidden near the end of bind(). The style is
        // therefore already in place if anything makes the view visible later.
        UiHelper.applyTextAppearance(openingHourTv, R.dimen.font_size_little_large, 80, _context, null, null, 112)
        // For each status row, the title gets the tiny_large size and the "Always_White" colour
        // key, since it sits on the status colour set further down. Both descriptions get the
        // normal size with "Text_Dark_Grey".
        UiHelper.applyTextStyle(legendVeryBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv), R.dimen.font_size_tiny_large, 6, _context, "Always_White", "title", 2)
        UiHelper.applyTextAppearance(legendVeryBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextAppearance(legendVeryBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextStyle(legendBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv), R.dimen.font_size_tiny_large, 6, _context, "Always_White", "title", 2)
        UiHelper.applyTextAppearance(legendBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextAppearance(legendBusy.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextStyle(legendNormal.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv), R.dimen.font_size_tiny_large, 6, _context, "Always_White", "title", 2)
        UiHelper.applyTextAppearance(legendNormal.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextAppearance(legendNormal.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextStyle(legendClosed.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv), R.dimen.font_size_tiny_large, 6, _context, "Always_White", "title", 2)
        UiHelper.applyTextAppearance(legendClosed.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextAppearance(legendClosed.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextStyle(legendNoInfo.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv), R.dimen.font_size_tiny_large, 6, _context, "Always_White", "title", 2)
        UiHelper.applyTextAppearance(legendNoInfo.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        UiHelper.applyTextAppearance(legendNoInfo.findViewById<TextView>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv), R.dimen.font_size_normal, 6, _context, "Text_Dark_Grey", null, 96)
        openingHourTitleTv.setText(_context.getString(R.string.xbi_open_dialog_open_hour_title))
        UiHelper.applyTextAppearance(openingHourTitleTv, R.dimen.font_size_little_large, 6, _context, null, null, 112)
        UiHelper.applyTextAppearance(dataRemarkTv, R.dimen.FONT_SIZE_XXS_ORI, 5, _context, "Text_Grey", null, 96)
        // The constructor checked this ID as a LinearLayout, so this cast holds for dialogs built
        // that way. The header and bgContainer get the same kind of background with different
        // second values, 37 and 73.
        UiHelper.applyRoundedBackground(header as LinearLayout, 73, 37, 0, _context, "Background_Green", 64)
        UiHelper.applyRoundedBackground(bgContainer, 73, 73, 0, _context, null, 96)
        // The status index passed for each row is: very busy 2, busy 1, normal 0, closed 3, no
        // info 4. Each resulting colour is passed twice to applyBackgroundStyle and applied to
        // that row's title view.
        val veryBusyColor = UiHelper.statusColor(_context, 2)
        UiHelper.applyBackgroundStyle(veryBusyColor, veryBusyColor, 1, legendVeryBusy.findViewById<View>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv))
        val busyColor = UiHelper.statusColor(_context, 1)
        UiHelper.applyBackgroundStyle(busyColor, busyColor, 1, legendBusy.findViewById<View>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv))
        val normalColor = UiHelper.statusColor(_context, 0)
        UiHelper.applyBackgroundStyle(normalColor, normalColor, 1, legendNormal.findViewById<View>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv))
        val closedColor = UiHelper.statusColor(_context, 3)
        UiHelper.applyBackgroundStyle(closedColor, closedColor, 1, legendClosed.findViewById<View>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv))
        val noInfoColor = UiHelper.statusColor(_context, 4)
        UiHelper.applyBackgroundStyle(noInfoColor, noInfoColor, 1, legendNoInfo.findViewById<View>(com.galbefen.R.id.xbi_waiting_time_dialog_legend_item_title_tv))
        // Activity.runOnUiThread runs the job at once when bind() is already on the UI thread, and
        // posts it otherwise. In the first case it runs before the visibility settings that
        // follow, so those settings decide the final state of any views they share with it.
        _context.runOnUiThread(UiJobRunnable(24, this))
        // Only the very busy, busy and normal rows stay visible. The closed and no-info rows are
        // filled and coloured above but hidden here.
        legendClosed.setVisibility(View.GONE)
        legendNoInfo.setVisibility(View.GONE)
        // getText keeps any styling spans in the string resource, which getString would drop.
        titleTv.text = _context.getText(R.string.xbi_waiting_time_title)
        // The opening-hour title and value are hidden, leaving the title, the legend and the data
        // remark on view.
        openingHourTitleTv.visibility = View.GONE
        openingHourTv.visibility = View.GONE
        dataRemarkTv.visibility = View.VISIBLE
        legendType.visibility = View.VISIBLE
        legendVeryBusy.visibility = View.VISIBLE
        legendBusy.visibility = View.VISIBLE
        legendNormal.visibility = View.VISIBLE
    }

    /**
     * Sets every field, the lateinit ones included, so they can be read at once without calling
     * bind(). The arguments only need to fit the field types; for example, legendClosed may be a
     * TextView and legendBusy a FlexboxLayout.
     */
    constructor(activity: Button, dialog: Button, legendVeryBusy: Button, rootLayout: LinearLayout,
            cancelButton: LinearLayout, legendBusy: FlexboxLayout, legendNormal: FlexboxLayout,
            bgContainer: LinearLayout, dataRemarkTv: TextView, openingHourTv: TextView, titleTv: TextView,
            openingHourTitleTv: TextView, legendClosed: TextView, legendNoInfo: TextView, header: TextView,
            legendType: LinearLayout) {
        this.activity = activity
        this.dialog = dialog
        this.legendVeryBusy = legendVeryBusy
        this.rootLayout = rootLayout
        this.cancelButton = cancelButton
        this.legendBusy = legendBusy
        this.legendNormal = legendNormal
        this.bgContainer = bgContainer
        this.dataRemarkTv = dataRemarkTv
        this.openingHourTv = openingHourTv
        this.titleTv = titleTv
        this.openingHourTitleTv = openingHourTitleTv
        this.legendClosed = legendClosed
        this.legendNoInfo = legendNoInfo
        this.header = header
        this.legendType = legendType
    }
}
