// Kinds 4 to 7 run material's package-private date picker and text field end icon code (MaterialDatePicker, ClearText, Dropdown and PasswordToggle end icon delegates),
// private or package-private to the library: reached by reflection (field() and call()).

package app.ui2

import android.app.Dialog
import android.content.res.ColorStateList
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.SlotHolder

import app.binding.BottomFilterDialogBinding
import app.binding.WaitingTimeDialog
import app.clicks.DismissListener
import app.carpark3.CarparkDetailsView
import app.journey.JourneyTimeView
import app.popup.PopupMenuHolder
import app.quicksearch.QuickSearchDialogs
import app.radio.GeneralRadioBinding
import app.ui3.BookmarkDialog
import app.ui3.BottomActionDialog
import app.ui3.BottomActionDialog2
import app.ui3.CarparkLegendHelper
import app.ui3.DialogController
import app.ui3.EvChargingEasyDialog
import app.ui3.GeneralRecyclerDialog
import webdialog.GeneralWebViewDialog
import app.ui3.LanguageSelectDialog
import app.ui3.ParkNRideDialog
import app.util2.Helpers
import app.util2.UiHelper
import app.webcast.WebcastAboutDialog
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.widget.WidgetCarParkList
import com.google.android.material.bottomsheet.BottomSheetDialog
import mtr.view.RouteViewHolder
import app.routesearch.UrlInvokeLambda

/**
 * Maps an integer action code to one click behavior on target, which is cast to the type that code
 * expects. A target of the wrong type throws ClassCastException when the view is clicked, not when
 * the listener is built. Codes with no case of their own, including negative ones, fall through to
 * else and send a CarparkDetailsView's activity back, so the caller must pair each code with the
 * right target.
 */
class ActionClickListener(val action: Int, val target: Any) : View.OnClickListener {
    // Private or package-private to the library: by reflection.
    private fun field(cls: String, name: String): java.lang.reflect.Field =
        Class.forName(cls).getDeclaredField(name).apply { isAccessible = true }

    /**
     * Invokes the no-argument method name declared by cls, with target as the receiver, so target
     * must be an instance of cls or a subclass or invoke throws IllegalArgumentException. A
     * renamed class or method throws at click time. The result is returned, but every case here
     * ignores it.
     */
    private fun call(cls: String, name: String): Any? =
        Class.forName(cls).getDeclaredMethod(name).apply { isAccessible = true }.invoke(target)

    override fun onClick(v: View) {
        when(action){
            // Only logs the adapter's logTag at debug level; nothing on screen changes.
            0->{
                target as RouteSearchAdapter
                UiHelper.logDebug(target.logTag)
            }
            1->{
                // Result code 0 is Activity.RESULT_CANCELED, and the activity's own launching
                // intent is handed back as the result data before the activity closes.
                val ACTIVITY:WidgetCarParkList = target as WidgetCarParkList
                ACTIVITY.setResult(0, ACTIVITY.getIntent())
                ACTIVITY.finish()
            }
            2->{
                // mainLayout is cast to Dialog, so the holder must have been given a dialog in
                // that property; anything else throws ClassCastException.
                val dialog = (target as RouteViewHolder).mainLayout as Dialog
                dialog.dismiss()
            }
            3->{
                (target as WebcastAboutDialog).dialog.dismiss()
            }
            4->{
                // Switches the picker between its two input modes by redoing its header toggle
                // steps by hand: the confirm button is enabled only when the selection is
                // complete, the toggle button flips, inputMode flips between 0 and 1, the toggle
                // description is updated, and then the picker fragment restarts.
                val picker = "com.google.android.material.datepicker.MaterialDatePicker"
                with(target as com.google.android.material.datepicker.MaterialDatePicker<*>){
                    val headerToggleButton = field(picker, "headerToggleButton").get(this) as com.google.android.material.internal.CheckableImageButton
                    (field(picker, "confirmButton").get(this) as android.widget.Button).isEnabled=(field(picker, "dateSelector").get(this) as com.google.android.material.datepicker.DateSelector<*>).isSelectionComplete()
                    headerToggleButton.toggle()
                    // inputMode is a private field with a public getter only: it is set by reflection.
                    field(picker, "inputMode").setInt(this, if(inputMode==1) 0 else 1)
                    // This method takes the button as a parameter, so it is looked up with that
                    // parameter type here instead of through the no-argument call() helper.
                    Class.forName(picker).getDeclaredMethod("updateToggleContentDescription", com.google.android.material.internal.CheckableImageButton::class.java).apply { isAccessible = true }.invoke(this, headerToggleButton)
                    // Runs last, so the fragment restarts after inputMode already holds its new
                    // value; for example, inputMode 1 on entry has been set to 0 by this point.
                    call(picker, "startPickerFragment")
                }
            }
            5->{
                // Clears the field's text
                target.also{
                    // The editText field is read through ClearTextEndIconDelegate's own
                    // declaration, so target must be that delegate; a null field means no field is
                    // attached and the click does nothing.
                    val editText = field("com.google.android.material.textfield.ClearTextEndIconDelegate", "editText").get(it) as android.widget.EditText?
                    if(editText!=null){
                        // text can be null, so clear runs only on an existing Editable.
                        editText.text?.clear()
                        // refreshIconState is looked up on EndIconDelegate, the class that
                        // declares it, and invoked on the delegate after the text has changed.
                        call("com.google.android.material.textfield.EndIconDelegate", "refreshIconState")
                    }
                }
            }
            6->{
                // Runs the delegate's no-argument showHideDropdown on target; this click does
                // nothing else.
                call("com.google.android.material.textfield.DropdownMenuEndIconDelegate", "showHideDropdown")
            }
            7->{
                (field("com.google.android.material.textfield.PasswordToggleEndIconDelegate", "editText").get(target) as android.widget.EditText?).let{ editText ->
                    if(editText!=null){
                        // The cursor end is saved first because replacing the transformation
                        // method can move the selection; -1, meaning no selection, is not
                        // restored.
                        val selectionEnd = editText.selectionEnd
                        // A password mask is removed to show the text; any other state, including
                        // none, gets the mask, so repeated clicks alternate between hidden and
                        // shown.
                        if(editText!=null && editText.transformationMethod is PasswordTransformationMethod){
                            editText.transformationMethod=null
                        }else editText.setTransformationMethod(
                            PasswordTransformationMethod.getInstance())
                        if(selectionEnd>=0){
                            editText.setSelection(selectionEnd)
                        }
                        // Called after the switch, so the icon is refreshed against the new
                        // transformation.
                        call("com.google.android.material.textfield.EndIconDelegate", "refreshIconState")
                    }
                }
            }
            // The request's activity must be a MainActivity, whose dev file dialog is then shown.
            8->{
                (target as androidx.appcompat.widget.CarParkCctvRequest).let{
                    (it.activity as MainActivity).showDevFileDialog()
                }
            }
            9->{
                // Builds and shows an expanded bottom sheet of radio rows: one ALL row plus one
                // per entry of Main.recentSearchMap, and the row whose key equals
                // Main.journeyTimeMode is announced as selected. The LanguageSelectDialog object
                // holds the sheet's views and its three key maps, which are cleared before they
                // are filled.
                val journeyTimeView = target as JourneyTimeView
                val activity = journeyTimeView.getActivity()
                val filterDialog = LanguageSelectDialog(activity)
                filterDialog.journeyTimeView = journeyTimeView
                val labelsByKey = filterDialog.labelsByKey
                labelsByKey.clear()
                filterDialog.dialog = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
                // State 3 is BottomSheetBehavior.STATE_EXPANDED; together with skipCollapsed, a
                // sheet dragged down is hidden instead of stopping at the collapsed height.
                filterDialog.dialog.behavior.state = 3
                filterDialog.dialog.behavior.skipCollapsed = true
                val bottomFilterDialog = BottomFilterDialogBinding.inflate(activity.layoutInflater).rootView
                // requestWindowFeature must run before setContentView, as the platform requires
                // for window features.
                filterDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                filterDialog.dialog.setContentView(bottomFilterDialog)
                // Each lookup uses !!, so an id missing from the inflated layout throws
                // NullPointerException while the sheet is being built.
                filterDialog.closeView =
                    filterDialog.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_title_close_view)!!
                filterDialog.closeImage =
                    filterDialog.dialog.findViewById<ImageView>(R.id.bottom_filter_dialog_title_close_img)!!
                filterDialog.headerLabel =
                    filterDialog.dialog.findViewById<TextView>(R.id.bottom_filter_dialog_scroll_content_label)!!
                filterDialog.footerContainer =
                    filterDialog.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_scroll_list_view)!!
                filterDialog.legendContainer =
                    filterDialog.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_scroll_legend_view)!!
                filterDialog.firstLabel =
                    filterDialog.dialog.findViewById<TextView>(R.id.bottom_filter_dialog_title_label)!!
                filterDialog.secondLabel =
                    filterDialog.dialog.findViewById<TextView>(R.id.bottom_filter_dialog_legend_label)!!
                filterDialog.leftContainer =
                    filterDialog.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_title_view)!!
                filterDialog.rightContainer =
                    filterDialog.dialog.findViewById<LinearLayout>(R.id.bottom_filter_dialog_scroll_content_view)!!
                // Code 14 of this listener calls dismissDialog on filterDialog.
                filterDialog.closeView.setOnClickListener(ActionClickListener(14, filterDialog))
                Helpers.setAccessibilityLabel(
                    activity.getString(R.string.general_close),
                    activity.getString(R.string.talkback_button),
                    filterDialog.closeView
                )
                filterDialog.closeImage.setImageDrawable(
                    UiHelper.getColoredDrawable(activity, R.drawable.close, 8, colorKey = "COLOR_BTN_GREY")
                )
                filterDialog.headerLabel.text = activity.getString(R.string.shortcut_ON_STREET_PARKING)
                // Both containers are emptied, but rows are added only to footerContainer below,
                // so the legend area stays empty.
                filterDialog.footerContainer.removeAllViews()
                val journeyTimeMap = Main.recentSearchMap
                UiHelper.logDebug("JOURNEY TIME HASHMAP =$journeyTimeMap")
                filterDialog.legendContainer.removeAllViews()
                // ALL is put in before the copied entries, so a recentSearchMap key named ALL
                // would replace this label instead of adding a second row.
                labelsByKey["ALL"] = activity.getString(R.string.general_all)
                for ((key, value) in journeyTimeMap) {
                    labelsByKey[key] = value
                }
                val rowsByKey = filterDialog.rowsByKey
                rowsByKey.clear()
                // Each pass inflates one row, registers its RadioButton in radioButtonsByKey and
                // its row view in rowsByKey under the same key, and appends the row to
                // footerContainer in the order labelsByKey is iterated.
                for ((key, label) in labelsByKey) {
                    // Kept in a var so the selected row can receive the talkback suffix below.
                    var value = label
                    val listContainer = filterDialog.footerContainer
                    val row = GeneralRadioBinding.inflate(activity.layoutInflater)
                    (row.generalRadioExtraView as LinearLayout).visibility = View.GONE
                    val radioLabel = row.generalRadioLabel as TextView
                    radioLabel.text = value
                    // The label and the radio are hidden from accessibility, so the row's
                    // contentDescription is the only text that is spoken for the row.
                    radioLabel.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    val radio = row.generalRadio as RadioButton
                    radio.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    UiHelper.applyTextStyleDefaults(
                        radioLabel,
                        R.dimen.font_size_little_large,
                        6,
                        filterDialog.activity
                    )
                    val radioButtonsByKey = filterDialog.radioButtonsByKey
                    radioButtonsByKey[key] = radio
                    // The disabled state (-state_enabled) comes first because a ColorStateList
                    // uses the first state set that matches; disabled radios take
                    // disabledColorIndex and enabled ones take enabledColorIndex.
                    radioButtonsByKey[key]!!.buttonTintList = ColorStateList(
                        arrayOf(
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf(android.R.attr.state_enabled)
                        ),
                        intArrayOf(
                            UiHelper.getColorResource(
                                filterDialog.activity,
                                filterDialog.disabledColorIndex
                            ),
                            UiHelper.getColorResource(
                                filterDialog.activity,
                                filterDialog.enabledColorIndex
                            )
                        )
                    )
                    val radioView = row.generalRadioView as LinearLayout
                    // The row carries the key in its ClickAction, and the radio is made
                    // non-clickable, so taps are handled by the row rather than by the button.
                    radioView.setOnClickListener(ClickAction(23, key, filterDialog))
                    radio.isClickable = false
                    // Example: on the row whose key equals journeyTimeMode, the description
                    // becomes the label combined with the talkback selected string; every other
                    // row is described only by its label.
                    if (key == Main.journeyTimeMode) {
                        value = Helpers.concat2(value.toString(), activity.getString(R.string.talkback_selected))
                    }
                    radioView.contentDescription = value
                    rowsByKey[key] = radioView
                    listContainer.addView(radioView)
                }
                // Runs after the loop, once radioButtonsByKey and rowsByKey hold every row.
                filterDialog.updateAccessibilityLabels()
                filterDialog.dialog.setOnDismissListener(DismissListener(6, filterDialog))
                // The header label's text set earlier stays, but it is hidden; firstLabel carries
                // the visible title.
                filterDialog.headerLabel.visibility = View.GONE
                filterDialog.firstLabel.text =
                    activity.getString(R.string.live_traffic_journey_time_title)
                UiHelper.applyTextStyleDefaults(
                    filterDialog.firstLabel,
                    R.dimen.font_size_large,
                    6,
                    filterDialog.activity
                )
                UiHelper.applyTextStyleDefaults(
                    filterDialog.headerLabel,
                    R.dimen.font_size_little_large,
                    6,
                    filterDialog.activity
                )
                UiHelper.applyTextStyleDefaults(
                    filterDialog.secondLabel,
                    R.dimen.font_size_little_large,
                    6,
                    filterDialog.activity
                )
                UiHelper.applyBackgroundStyleOrDefault(
                    filterDialog.leftContainer,
                    3,
                    0,
                    0,
                    filterDialog.activity
                )
                filterDialog.rightContainer.setBackgroundColor(
                    UiHelper.getColorResource(
                        filterDialog.activity,
                        3
                    )
                )
                // Shown only after all rows, listeners and styles are in place.
                filterDialog.dialog.show()
            }
            10->{
                with(target as CarparkLegendHelper){
                    // Closing is left to the helper's own dismissDialog.
                    dismissDialog()
                }
            }
            11->{
                (target as EvChargingEasyDialog).dialog.dismiss()
            }
            12->{
                (target as GeneralRecyclerDialog).dialog.dismiss()
            }
            13->{
                (target as GeneralWebViewDialog).dialog.dismiss()
            }
            // Also wired to the close view of the sheet built in case 9.
            14 ->(target
                    as LanguageSelectDialog).dismissDialog()
            15->{
                with(target as QuickSearchDialogs){
                    (dialog as Dialog).dismiss()
                }
            }
            16->{
                with(target as BottomActionDialog){
                    // dialog is nullable here; !! throws if no dialog has been assigned yet.
                    dialog!!.dismiss()
                }
            }
            17->{
                with(target as ParkNRideDialog){
                    dialog.dismiss()
                }
            }
            18->{
                with(target as PopupMenuHolder){
                   (dialog as Dialog).dismiss()
                }
            }
            19 -> {
                (target as app.transport.ResidentsOptionDialog).dialog.dismiss()
            }
            20 -> {
                // Property a must hold a BottomSheetDialog for this cast to succeed.
                with(target as com.bumptech.glide.ViewRecord){
                    (a as BottomSheetDialog).dismiss()
                }
            }
            21->{
                (target as UrlInvokeLambda).invoke()
            }
            22->{
                (target as UrlInvokeLambda).invoke()
            }
            23->{
                with(target as SlotHolder){
                    (c as Dialog).dismiss()
                }
            }
            24->{
                (target as BottomActionDialog2).dismiss()
            }
            25->{
                (target as DialogController).close()
            }
            26->{
                ((target as WaitingTimeDialog).dialog as Dialog).dismiss()
            }
            27 -> {
                (target as BookmarkDialog).dialog.dismiss()
            }
            // Same ViewRecord type as code 20, but this code dismisses property b as a plain
            // Dialog.
            28-> {
                ((target as com.bumptech.glide.ViewRecord).b as Dialog).dismiss()
            }
            else->{
                // Reached by every code without its own case.
                with(target as CarparkDetailsView){
                    activity.goBack()
                }
            }
        }
    }
}
