/*
 * Builds a dialog that shows the parking details of one on-street map marker, then fills it in for
 * each marker. The constructor inflates the layout into one Dialog, looks up the row, label and
 * value views by id into lateinit fields, sizes the root from the screen width and wires the close
 * buttons. showDetails reads the marker's info and picks a title and an image from meterType,
 * vehicleType and markerColor. It then hides every detail row and shows again only the rows whose
 * text is non-empty, styles text and backgrounds through UiHelper, and shows the dialog.
 * showDetails relies on every field the constructor assigns.
 */
package app.ui3

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.map.marker.MapMarker
import app.ui2.ClickAction
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.OnStreetParkDialogBinding
import app.util2.Helpers
import app.util2.UiHelper

/**
 * Holds one Dialog per instance; each showDetails call refills and shows that same dialog rather
 * than creating a new one.
 */
class OnStreetParkDialog(val activity: MainActivity) {
    /**
     * Created from the activity so the dialog attaches to that activity's window; the init block
     * configures it and later calls only refill and show it.
     */
    var dialog : Dialog = Dialog(activity)
    lateinit var closeButton:LinearLayout
    lateinit var viewRoot: LinearLayout
    lateinit var header: LinearLayout
    lateinit var titleView: TextView
    lateinit var closeNewButton:LinearLayout
    lateinit var closeNewImage:ImageView
    lateinit var contentImage: ImageView
    /**
     * Each detail row has three views: a *View container whose visibility showDetails toggles, a
     * *Label that gets a fixed string resource, and a *Value that gets the marker's text.
     */
    lateinit var streetNameView: LinearLayout
    lateinit var carTypeView: LinearLayout
    lateinit var periodView: LinearLayout
    lateinit var feeView: LinearLayout
    lateinit var meterStatusView: LinearLayout
    lateinit var remarkView: LinearLayout
    lateinit var ohDayView: LinearLayout
    lateinit var ohDayRemarkView: LinearLayout
    lateinit var ohNightView: LinearLayout
    lateinit var ohNightRemarkView: LinearLayout
    lateinit var  streetNameValue: TextView
    lateinit var streetNameLabel: TextView
    lateinit var carTypeValue: TextView
    lateinit var carTypeLabel: TextView
    lateinit var periodValue: TextView
    lateinit var periodLabel: TextView
    lateinit var feeValue: TextView
    lateinit var feeLabel: TextView
    lateinit var meterStatusValue: TextView
    lateinit var meterStatusLabel: TextView
    lateinit var remarkValue: TextView
    lateinit var remarkLabel: TextView
    lateinit var ohDayValue: TextView
    lateinit var ohDayLabel: TextView
    lateinit var ohDayRemarkValue: TextView
    lateinit var ohDayRemarkLabel: TextView
    lateinit var ohNightValue: TextView
    lateinit var ohNightLabel: TextView
    lateinit var ohNightRemarkValue: TextView
    lateinit var ohNightRemarkLabel: TextView
    /**
     * The row that leads to the hkemeter action; showDetails makes it visible and clickable only
     * under the flag and availability check.
     */
    lateinit var streetButtonView: LinearLayout
    lateinit var streetHkemeterLabel: TextView
    lateinit var streetHkemeterRemarksLabel: TextView
    lateinit var streetBookmarkLabel: TextView
    lateinit var contentLayout: LinearLayout
    init{

        // Density is used below to turn the 50-unit side margin into pixels for the dialog width.
        val density  = activity.resources.displayMetrics.density

        // Called before inflating, so it runs ahead of any view lookup or styling in this class.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)

        val layoutInflater = activity.layoutInflater
        val view = OnStreetParkDialogBinding.inflate(layoutInflater).onStreetParkDialogView

        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame; window is non-null for a Dialog built from a context, so
        // the !! holds here.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // requestWindowFeature must come before setContentView; Android rejects window features
        // requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)

        // Each lookup uses !!, so an id missing from the inflated layout throws here during
        // construction instead of failing later in showDetails.
        viewRoot = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_view)!!
        closeButton = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_close)!!
        header = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_header)!!
        titleView = dialog.findViewById<TextView>(R.id.on_street_park_dialog_title)!!
        closeNewButton = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_close_new)!!
        closeNewImage = dialog.findViewById<ImageView>(R.id.on_street_park_dialog_close_img_new)!!
        contentImage = dialog.findViewById<ImageView>(R.id.on_street_park_dialog_content_img)!!
        streetNameView = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_street_name_view)!!
        carTypeView =  dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_car_type_view)!!
        periodView = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_period_view)!!
        feeView = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_fee_view)!!
        meterStatusView = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_meter_status_view)!!
        remarkView = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_remark_view)!!
        ohDayView = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_oh_day_view)!!
        ohDayRemarkView = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_oh_day_remark_view)!!
        ohNightView = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_oh_night_view)!!
        ohNightRemarkView  = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_oh_night_remark_view)!!
        streetNameValue = dialog.findViewById<TextView>(R.id.on_street_park_dialog_street_name_value)!!
        streetNameLabel = dialog.findViewById<TextView>(R.id.on_street_park_dialog_street_name_label)!!
        carTypeValue = dialog.findViewById<TextView>(R.id.on_street_park_dialog_car_type_value)!!
        carTypeLabel = dialog.findViewById<TextView>(R.id.on_street_park_dialog_car_type_label)!!
        periodValue = dialog.findViewById<TextView>(R.id.on_street_park_dialog_period_value)!!
        periodLabel =  dialog.findViewById<TextView>(R.id.on_street_park_dialog_period_label)!!
        feeValue = dialog.findViewById<TextView>(R.id.on_street_park_dialog_fee_value)!!
        feeLabel = dialog.findViewById<TextView>(R.id.on_street_park_dialog_fee_label)!!
        meterStatusValue = dialog.findViewById<TextView>(R.id.on_street_park_dialog_meter_status_value)!!
        meterStatusLabel = dialog.findViewById<TextView>(R.id.on_street_park_dialog_meter_status_label)!!
        remarkValue = dialog.findViewById<TextView>(R.id.on_street_park_dialog_remark_value)!!
        remarkLabel = dialog.findViewById<TextView>(R.id.on_street_park_dialog_remark_label)!!
        ohDayValue =  dialog.findViewById<TextView>(R.id.on_street_park_dialog_oh_day_value)!!
        ohDayLabel = dialog.findViewById<TextView>(R.id.on_street_park_dialog_oh_day_label)!!
        ohDayRemarkValue  = dialog.findViewById<TextView>(R.id.on_street_park_dialog_oh_day_remark_value)!!
        ohDayRemarkLabel  = dialog.findViewById<TextView>(R.id.on_street_park_dialog_oh_day_remark_label)!!
        ohNightValue = dialog.findViewById<TextView>(R.id.on_street_park_dialog_oh_night_value)!!
        ohNightLabel = dialog.findViewById<TextView>(R.id.on_street_park_dialog_oh_night_label)!!
        ohNightRemarkValue = dialog.findViewById<TextView>(R.id.on_street_park_dialog_oh_night_remark_value)!!
        ohNightRemarkLabel  = dialog.findViewById<TextView>(R.id.on_street_park_dialog_oh_night_remark_label)!!
        streetButtonView  = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_street_button_view)!!
        streetHkemeterLabel  = dialog.findViewById<TextView>(R.id.on_street_park_dialog_street_hkemeter_label)!!
        streetHkemeterRemarksLabel  = dialog.findViewById<TextView>(R.id.on_street_park_dialog_street_hkemeter_remarks_label)!!
        streetBookmarkLabel  = dialog.findViewById<TextView>(R.id.on_street_park_dialog_street_bookmark_label)!!
        contentLayout   = dialog.findViewById<LinearLayout>(R.id.on_street_park_dialog_content)!!

        // With setCanceledOnTouchOutside above, this lets both the back action and a tap outside
        // the dialog dismiss it.
        dialog.setCancelable(true)

        // Width is the screen width minus 50 times density, truncated toward zero: for example
        // 1080 - 50 * 2.75 = 942.5, which becomes 942.
        val dialogWidth = (Main.screenWidth - 50 * density).toInt()

        // FrameLayout params match the FrameLayout container that Dialog.setContentView places the
        // content view in; the height follows the content.
        val  relativeLayoutParams = FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewRoot.layoutParams = relativeLayoutParams

        // The original close button always dismisses, even when it is hidden below.
        closeButton.setOnClickListener{dialog.dismiss()}
        val close =  activity.getString(R.string.dialog_close)
        val talkBackButton =  activity.getString(R.string.talkback_button)
        // Gives the close button a spoken label built from the close text and the button role, so
        // accessibility services announce it as a close button.
        Helpers.setContentDescription(close,talkBackButton, closeButton)


        // With the new close style, the old button is hidden and the new image shown; only
        // closeNewImage's visibility is changed here, so closeNewButton's own visibility comes
        // from the layout. The new button gets the same dismiss and description as the old one.
        if (Main.useNewCloseButton) {
            closeButton.visibility = View.GONE
            closeNewImage.visibility = View.VISIBLE
            closeNewButton.setOnClickListener{dialog.dismiss()}
            Helpers.setContentDescription(close,talkBackButton, closeNewButton)
        }
    }

    /**
     * Fills every view from data.info and shows the dialog. It can be called repeatedly on one
     * instance, which is why every row is reset before being filled again.
     */
    fun showDetails(data: MapMarker,fromView:String){
        UiHelper.logDebug("Click On onStreetPark Dialog " +data.id)
        UiHelper.recordAction("OSP_POPUP")
        // details and data.info refer to the same object; later lines use both names
        // interchangeably.
        val details = data.info

        // Only meterType "M" gives the metered title; "N", an empty string or any other value
        // gives the non-metered title.
        if (details.meterType == "M") {
            titleView.text =activity.getString(R.string.on_street_park_metered_space)
        } else {
            titleView.text = activity.getString(R.string.on_street_park_non_metered_space)
        }

        // The image depends on vehicleType first, then, for C, G and P, on meterType "N" versus
        // anything else, and last on markerColor. For example, vehicleType "G", meterType "N" and
        // markerColor "GRAY" select osp_g_nm_gray.
        when (data.info.vehicleType) {
            "C" -> {
                if (data.info.meterType == "N") {
                    // For C with meterType "N", this default is set first, so a color outside the
                    // four listed keeps the non-metered C image.
                    contentImage.setImageResource(R.drawable.on_street_c_non_marker)
                    when (data.info.markerColor) {
                        "RED" -> {   contentImage.setImageResource(R.drawable.osp_c_nm_red)}
                        "BLUE" -> {contentImage.setImageResource(R.drawable.on_street_c_non_marker) }
                        "GRAY" -> {contentImage.setImageResource(R.drawable.osp_c_nm_gray)}
                        "GREEN" -> {contentImage.setImageResource(R.drawable.osp_c_nm_green)}
                    }

                } else {
                    // In this branch and the other color matches without a default, an unlisted
                    // markerColor sets no image, so contentImage keeps whatever it showed before.
                    when (data.info.markerColor) {
                        "RED" -> {contentImage.setImageResource(R.drawable.on_street_c_red_marker)}
                        "BLUE" -> {contentImage.setImageResource(R.drawable.on_street_c_blue_marker)}
                        "GRAY" -> {contentImage.setImageResource(R.drawable.on_street_c_gray_marker)}
                        "GREEN" -> {contentImage.setImageResource(R.drawable.on_street_c_green_marker)}
                    }
                }
            }
            "D" -> {
                // For D the image depends only on markerColor; meterType is not checked.
                when (data.info.markerColor) {
                    "RED" -> {contentImage.setImageResource(R.drawable.osp_d_nm_red)}
                    "BLUE" -> {contentImage.setImageResource(R.drawable.osp_d_nm_blue)}
                    "GRAY" -> {contentImage.setImageResource(R.drawable.osp_d_nm_grey)}
                    "GREEN" -> {contentImage.setImageResource(R.drawable.osp_d_nm_green)}
                }
            }
            "G" -> {
                if (data.info.meterType == "N") {
                    when (data.info.markerColor) {
                        "RED" -> {contentImage.setImageResource(R.drawable.osp_g_nm_red)}
                        "BLUE" -> {contentImage.setImageResource(R.drawable.on_street_g_non_marker)}
                        "GRAY" -> {contentImage.setImageResource(R.drawable.osp_g_nm_gray)}
                        "GREEN" -> {contentImage.setImageResource(R.drawable.osp_g_nm_green)}
                    }
                } else {
                    when (data.info.markerColor) {
                        "RED" -> {contentImage.setImageResource(R.drawable.on_street_g_red_marker)}
                        "BLUE" -> {contentImage.setImageResource(R.drawable.on_street_g_blue_marker)}

                        "GRAY" -> {contentImage.setImageResource(R.drawable.on_street_g_gray_marker)}
                        "GREEN" -> {contentImage.setImageResource(R.drawable.on_street_g_green_marker)}
                    }
                }
            }
            "M" -> {
                // For M a single image is used whatever meterType and markerColor are.
                contentImage.setImageResource(R.drawable.on_street_m_blue_marker)
            }
            "P" -> {
                if (data.info.meterType == "N") {
                    when (data.info.markerColor) {
                        "RED" -> {contentImage.setImageResource(R.drawable.osp_pc_nm_red)}
                        "BLUE" -> {contentImage.setImageResource(R.drawable.on_street_district_marker)}
                        "GRAY" -> {contentImage.setImageResource(R.drawable.osp_pc_nm_gray)}
                        "GREEN" -> {contentImage.setImageResource(R.drawable.osp_pc_nm_green)}
                    }
                } else {
                    when (data.info.markerColor) {
                        "RED" -> {contentImage.setImageResource(R.drawable.on_street_p_red_marker)}
                        "BLUE" -> {contentImage.setImageResource(R.drawable.on_street_p_blue_marker)}
                        "GRAY" -> {contentImage.setImageResource(R.drawable.on_street_p_gray_marker)}
                        "GREEN" -> {contentImage.setImageResource(R.drawable.on_street_p_green_marker)}
                    }
                }
            }
            else -> {
                // Any vehicleType other than C, D, G, M or P, including an empty one, gets the
                // district marker image.
                contentImage.setImageResource(R.drawable.on_street_district_marker)
            }
        }

        // Every row is hidden first so that rows filled for a previous marker do not stay visible
        // when this marker lacks that field; the checks below turn on only the rows that have
        // data.
        streetNameView.visibility = View.GONE
        carTypeView.visibility = View.GONE
        periodView.visibility = View.GONE
        feeView.visibility = View.GONE
        meterStatusView.visibility = View.GONE
        remarkView.visibility = View.GONE
        ohDayView.visibility = View.GONE
        ohDayRemarkView.visibility = View.GONE
        ohNightView.visibility = View.GONE
        ohNightRemarkView.visibility = View.GONE

        if(details.streetName.isNotEmpty()){
            streetNameValue.text = details.streetName
            streetNameView.visibility = View.VISIBLE
            streetNameLabel.setText(R.string.on_street_park_street_name)
        }

        // A non-empty vehicleType outside the five listed codes leaves carType empty, and the row
        // is still shown with a blank value.
        if(details.vehicleType.isNotEmpty()){
            var carType=""

            when (details.vehicleType) {
                "P" -> carType = activity.getString(R.string.map_layer_drive_on_street_cars)
                "M" -> carType = activity.getString(R.string.map_layer_drive_on_street_motor)
                "D" -> carType = activity.getString(R.string.map_layer_drive_on_street_disable)
                "G" -> carType = activity.getString(R.string.map_layer_drive_on_street_van)
                "C" -> carType = activity.getString(R.string.map_layer_drive_on_street_bus)
            }
            carTypeValue.text = carType
            carTypeView.visibility = View.VISIBLE
            carTypeLabel.setText(R.string.on_street_park_car_type)
        }

        if(details.period.isNotEmpty()){
            periodValue.text = details.period
            periodView.visibility = View.VISIBLE
            periodLabel.setText(R.string.on_street_park_period)
        }

        if(details.fee.isNotEmpty()){
            feeValue.text = details.fee
            feeView.visibility = View.VISIBLE
            feeLabel.setText(R.string.on_street_park_fee)
        }

        // The cast requires meterStatus to hold a String at runtime; a null or any other type
        // throws here instead of hiding the row. The same applies to the oh* casts below.
        if((details.meterStatus as String).isNotEmpty()){
            meterStatusValue.text = (details.meterStatus as String)
            meterStatusView.visibility = View.VISIBLE
            meterStatusLabel.setText(R.string.on_street_park_meter_status)
        }

        // The remark row appears only for metered spaces, even when a non-metered marker has
        // remark text.
        if(details.remark.isNotEmpty() && details.meterType == "M"){
            remarkValue.text  = details.remark
            remarkView.visibility = View.VISIBLE
            remarkLabel.setText(R.string.on_street_park_remark)
        }

        // The four oh* rows appear only when meterType is exactly "N"; a meterType that is neither
        // "M" nor "N" shows neither these rows nor the remark row, even though its title reads
        // non-metered.
        if(details.meterType == "N"){
            if((details.ohDay as String).isNotEmpty()){
                ohDayValue.text  = (details.ohDay as String)
                ohDayView.visibility = View.VISIBLE
                ohDayLabel.setText(R.string.on_street_park_oh_day)
            }

            if((details.ohDayRemark as String).isNotEmpty()){
                ohDayRemarkValue.text  = (details.ohDayRemark as String)
                ohDayRemarkView.visibility = View.VISIBLE
                ohDayRemarkLabel.setText(R.string.on_street_park_oh_day_remark)
            }

            if((details.ohNight as String).isNotEmpty()){
                ohNightValue.text  = (details.ohNight as String)
                ohNightView.visibility = View.VISIBLE
                ohNightLabel.setText(R.string.on_street_park_oh_night)
            }

            if((details.ohNightRemark as String).isNotEmpty()){
                ohNightRemarkValue.text  = (details.ohNightRemark as String)
                ohNightRemarkView.visibility = View.VISIBLE
                ohNightRemarkLabel.setText(R.string.on_street_park_oh_night_remark)
            }
        }

        // The button needs both hkemeterFlag "Y" and a true result from isGmsAvailableInActivity;
        // if either fails, the row is hidden and no new listener is set.
        if(details.hkemeterFlag == "Y" && UiHelper.isGmsAvailableInActivity(activity)){
            streetButtonView.visibility = View.VISIBLE
            streetHkemeterLabel.setText(R.string.on_street_park_to_hkemeter)
            streetHkemeterRemarksLabel.setText(R.string.on_street_park_to_hkemeter_remarks)
            // ClickAction receives this dialog and the marker, so the handler can reach both when
            // the row is tapped.
            streetButtonView.setOnClickListener(ClickAction(24,this,data))
        }else{
            // Hiding the row here also covers a row left visible by an earlier call for another
            // marker.
            streetButtonView.visibility = View.GONE
        }

        // Styling runs on every call after the texts are set; value views share one style code,
        // labels another and the title a third.
        UiHelper.applyTextStyleDefaults(streetNameValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(carTypeValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(periodValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(feeValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(meterStatusValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(remarkValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(ohDayValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(ohDayRemarkValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(ohNightValue, R.dimen.font_size_large,2,activity)
        UiHelper.applyTextStyleDefaults(ohNightRemarkValue, R.dimen.font_size_large,2,activity)

        UiHelper.applyTextStyleDefaults(streetNameLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(carTypeLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(periodLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(feeLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(meterStatusLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(remarkLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(ohDayLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(ohDayRemarkLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(ohNightLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(ohNightRemarkLabel, R.dimen.font_size_large, 30, activity)
        // The bookmark label and hkemeter labels are styled even when their row is hidden, so they
        // are ready whenever the row is shown.
        UiHelper.applyTextStyleDefaults(streetBookmarkLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(streetHkemeterLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(streetHkemeterRemarksLabel, R.dimen.font_size_large, 30, activity)
        UiHelper.applyTextStyleDefaults(titleView, R.dimen.font_size_large, 18, activity)

        // The content area and the header get separate background style codes, applied on each
        // call along with the text styles.
        UiHelper.applyBackgroundStyleOrDefault(
            contentLayout,
            3, 0, 0
            ,  activity)

        UiHelper.applyBackgroundStyleOrDefault(
            header,
            26, 0, 0
            ,  activity)


        // Showing comes last, so the dialog first appears with this marker's title, image, rows
        // and styles already in place.
        dialog.show()
    }

}
