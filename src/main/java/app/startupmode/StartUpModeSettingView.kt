/*
 * Builds and drives a settings screen for choosing a start-up mode and an ETA refresh option. The
 * MainActivity constructor inflates the layout, finds every required child view, bundles them into
 * a TunnelDialog and stores the theme colour array; the other constructor only stores plain
 * values. setupViews then wires seven click listeners, picks which panel to show from the stored
 * "currentMode" preference, and applies text, accessibility and background styles. setMode and
 * setEtaRefresh restyle a pair of option views so that exactly one looks and reads as selected.
 * Every method casts the fields back to MainActivity, TunnelDialog and IntArray, so an instance
 * made by the String constructor throws ClassCastException in each of them.
 */
package app.startupmode

import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.binding.TunnelDialog
import app.home.ShortcutClickListener2
import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.Serializable
import app.text.SharedHelpers

/**
 * Holds the screen's views and its chosen options; after construction, setupViews sets the initial
 * styling and listeners, and setMode and setEtaRefresh change the selection later.
 */
class StartUpModeSettingView {

    /**
     * Either the passed String or the MainActivity, depending on the constructor; every method
     * casts it to MainActivity.
     */
    @JvmField
    val context: Any
    /**
     * Either a String or the TunnelDialog that holds every view looked up in the MainActivity
     * constructor.
     */
    @JvmField
    val layout: Any
    /**
     * Either a String or the IntArray from UiHelper.themeColors; the methods read indices 18 and
     * 56, so the array needs at least 57 entries.
     */
    @JvmField
    val dimens: Serializable
    /**
     * Last value given to setMode; only 0 and 1 restyle anything, but any value is stored.
     */
    @JvmField
    var mode: Int = 0
    /**
     * Set to true by the MainActivity constructor, which matches setupViews marking menu3View as
     * the selected ETA option.
     */
    @JvmField
    var etaRefresh: Boolean = false

    // 只保存傳入的數值
    constructor(mode: Int, context: String, etaRefresh: Boolean, layout: String, dimens: String) {
        // No views are created here, so layout and dimens stay Strings and none of the methods
        // below can run on this instance.
        this.mode = mode
        this.context = context
        this.etaRefresh = etaRefresh
        this.layout = layout
        this.dimens = dimens
    }

    /**
     * Inflates the screen and fails during construction if any expected child view is absent.
     */
    constructor(context: MainActivity) {
        this.context = context
        val view = SharedHelpers.inflateLayout(context, "from(context)", R.layout.start_up_mode_setting_view, null, false)

        // 找不到必要的子視圖時拋出例外
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup is cast to a nullable type and then falls back to missingView, so a missing
        // id throws NullPointerException naming the resource, while a view of the wrong class
        // throws ClassCastException from the cast.
        val confirmLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_confirm_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_confirm_label)
        val confirmView = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_confirm_view) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_confirm_view)
        val elderlyLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_elderly_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_elderly_label)
        val elderlyView = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_elderly_view) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_elderly_view)
        val etaLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_eta_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_eta_label)
        val etaOffLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_eta_off_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_eta_off_label)
        val etaOffView = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_eta_off_view) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_eta_off_view)
        val etaOnLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_eta_on_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_eta_on_label)
        val etaOnView = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_eta_on_view) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_eta_on_view)
        val etaRemark = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_eta_remark) as TextView?
            ?: missingView(R.id.start_up_mode_setting_eta_remark)
        val etaView = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_eta_view) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_eta_view)
        val laterLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_later_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_later_label)
        val laterView = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_later_view) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_later_view)
        val okLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_ok_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_ok_label)
        val okView = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_ok_view) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_ok_view)
        val regularLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_regular_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_regular_label)
        val regularView = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_regular_view) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_regular_view)
        // The root is cast with no null check; the inflated root must itself be a ScrollView.
        val rootView = view as ScrollView
        val view0 = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_view0) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_view0)
        val view1 = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_view1) as LinearLayout?
            ?: missingView(R.id.start_up_mode_setting_view1)
        val view1Label = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_view1_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_view1_label)
        val viewLabel = ViewFinder.findChildViewById(view, R.id.start_up_mode_setting_view_label) as TextView?
            ?: missingView(R.id.start_up_mode_setting_view_label)

        // The 22 views are passed by position, so this order must match TunnelDialog's parameter
        // order; the later code reaches them only through TunnelDialog's own property names.
        val layout = TunnelDialog(
            confirmLabel, confirmView, elderlyLabel, elderlyView, etaLabel, etaOffLabel,
            etaOffView, etaOnLabel, etaOnView, etaRemark, etaView, laterLabel, laterView,
            okLabel, okView, regularLabel, regularView, rootView, view0, view1, view1Label, viewLabel
        )
        this.layout = layout
        // Colours are read once, for the theme and mode current at construction; later changes to
        // Main.currentMode do not reach this array.
        dimens = UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        // Matches the initial styling in setupViews, where the ETA-on option is drawn as selected.
        this.etaRefresh = true
    }


    // ----------------------------------------------------
    // 設置ETA刷新設置
    // ----------------------------------------------------
    fun setEtaRefresh(enabled: Boolean) {
        // Stored before restyling, and the branch below reads the field rather than the parameter.
        this.etaRefresh = enabled
        val layout = this.layout as TunnelDialog
        val context = this.context as MainActivity
        val dimens = this.dimens as IntArray

        // Both views are restyled in each branch. With enabled true, menu3View gets (dimens[56],
        // dimens[18]) and the "selected" spoken prefix, and menu2View gets (dimens[56],
        // dimens[56]); with false the two swap.
        if (etaRefresh == true) {
            UiHelper.applyBackgroundStyle(dimens[56], dimens[18], 4, layout.menu3View)
            UiHelper.applyBackgroundStyle(dimens[56], dimens[56], 4, layout.menu2View)
            // The unselected view gets only its label and the button text; the selected one gets
            // three parts, with talkback_selected first.
            Helpers.setContentDescription(
                context.getString(R.string.setting_eta_refresh_off),
                context.getString(R.string.talkback_button),
                layout.menu2View
            )
            SharedHelpers.setJoinedDescription(
                context.getString(R.string.talkback_selected),
                context.getString(R.string.setting_eta_refresh_on),
                context.getString(R.string.talkback_button),
                layout.menu3View
            )
        } else {
            // Mirror of the branch above, with menu2View now drawn and announced as selected.
            UiHelper.applyBackgroundStyle(dimens[56], dimens[56], 4, layout.menu3View)
            UiHelper.applyBackgroundStyle(dimens[56], dimens[18], 4, layout.menu2View)
            SharedHelpers.setJoinedDescription(
                context.getString(R.string.talkback_selected),
                context.getString(R.string.setting_eta_refresh_off),
                context.getString(R.string.talkback_button),
                layout.menu2View
            )
            Helpers.setContentDescription(
                context.getString(R.string.setting_eta_refresh_on),
                context.getString(R.string.talkback_button),
                layout.menu3View
            )
        }
    }



    // ----------------------------------------------------
    // 設置模式
    // ----------------------------------------------------
    fun setMode(newMode: Int) {
        // Stored even for values other than 0 and 1; those match no branch below, so the views
        // keep their current look.
        this.mode = newMode
        val layout = this.layout as TunnelDialog
        val context = this.context as MainActivity
        val dimens = this.dimens as IntArray

        // 0 selects menu2Label and 1 selects menu1View, using the same colour pairing as
        // setEtaRefresh: the selected view gets dimens[18] as its second colour.
        when (newMode) {
            0 -> { // 切換到 Regular Mode
                UiHelper.applyBackgroundStyle(dimens[56], dimens[18], 4, layout.menu2Label)

                UiHelper.applyBackgroundStyle(dimens[56], dimens[56], 4, layout.menu1View)
                SharedHelpers.setJoinedDescription(
                    context.getString(R.string.talkback_selected),
                    context.getString(R.string.home_select_mode_regular),
                    context.getString(R.string.talkback_button),
                    layout.menu2Label as LinearLayout
                )
                Helpers.setContentDescription(
                    context.getString(R.string.home_select_mode_elderly),
                    context.getString(R.string.talkback_button),
                    layout.menu1View
                )
            }
            1 -> { // 切換到 Elderly Mode
                UiHelper.applyBackgroundStyle(dimens[56], dimens[56], 4, layout.menu2Label)

                UiHelper.applyBackgroundStyle(dimens[56], dimens[18], 4, layout.menu1View)
                // Built by plain concatenation, so the text is the regular-mode label followed
                // directly by the button text.
                layout.menu2Label.setContentDescription(
                    context.getString(R.string.home_select_mode_regular) +
                            context.getString(R.string.talkback_button))
                SharedHelpers.setJoinedDescription(
                    context.getString(R.string.talkback_selected),
                    context.getString(R.string.home_select_mode_elderly),
                    context.getString(R.string.talkback_button),
                    layout.menu1View
                )
            }
        }
    }


    // ----------------------------------------------------
    // 切換設定頁面，並在需要時請求藍牙權限
    // ----------------------------------------------------
    fun updateBluetoothVisibility(mode: Int) {
        // The parameter shadows the mode field and this method never writes to it.
        val layout = this.layout as TunnelDialog

        // 0 shows closeImage and hides headerView, 1 does the reverse, and any other value changes
        // neither.
        when (mode) {
            0 -> {
                layout.closeImage.visibility = View.VISIBLE
                layout.headerView.visibility = View.GONE
            }
            1 -> {
                layout.closeImage.visibility = View.GONE
                layout.headerView.visibility = View.VISIBLE

                // The permission request is made only on API level 31 and above; below that,
                // switching to panel 1 asks for nothing.
                if (Build.VERSION.SDK_INT >= 31) {
                    (context as MainActivity).requestBluetoothPermission()
                }
            }
        }
    }




    // ----------------------------------------------------
    // 設置視圖監聽和UI
    // ----------------------------------------------------
    fun setupViews() {
        // Requires an instance from the MainActivity constructor, because of this cast and the
        // TunnelDialog and IntArray casts below.
        val context = this.context as MainActivity
        val win = context.window
        UiHelper.setStatusBarStyle(win, true, null)

        val layout = this.layout as TunnelDialog

        // 1. 設置點擊監聽器
        layout.menu2Label.setOnClickListener(ShortcutClickListener2(this, 0))
        // Each listener gets this object and its own index, from 0 for menu2Label through 6 for
        // menu2View; the index is the only argument that differs among the seven.
        layout.menu1View.setOnClickListener(ShortcutClickListener2(this, 1))
        layout.menu1DistanceLabel.setOnClickListener(ShortcutClickListener2(this, 2))
        (layout.dialog as LinearLayout).setOnClickListener(ShortcutClickListener2(this, 3))
        (layout.activity as LinearLayout).setOnClickListener(ShortcutClickListener2(this, 4))
        layout.menu3View.setOnClickListener(ShortcutClickListener2(this, 5))
        layout.menu2View.setOnClickListener(ShortcutClickListener2(this, 6))

        // 2. 設置 UI 狀態與樣式
        // i. 根據已儲存的模式決定顯示的頁面
        val currentMode = UiHelper.getSharedPreferencesStr2(context, "currentMode", "")!!
        // An empty stored value shows panel 0 and leaves Main.currentMode as it is; any non-empty
        // value is logged, mapped to a mode, and shows panel 1.
        if (currentMode.length == 0) {
            this.updateBluetoothVisibility(0)
        } else {
            SpecialEffectsUtils.logConcat("ON INSTALL UPGRADE ",
                UiHelper.getSharedPreferencesStr2(context, "currentMode", ""))
            val storedStr = UiHelper.getSharedPreferencesStr2(context, "currentMode", "")
            // Only the exact string "regular" gives mode 0; any other non-empty value, including a
            // different letter case, gives 1.
            if (storedStr == "regular") {
                Main.currentMode = 0
            } else {
                Main.currentMode = 1
            }
            // dimens was read in the constructor, so the colours applied below still come from the
            // mode that held then, not from the value just set.
            this.updateBluetoothVisibility(1)
        }

        // ii. 字體與無障礙描述設置
        UiHelper.applyTextStyle(layout.menu1Label, R.dimen.font_size_extra_large, 18, context)
        UiHelper.applyTextStyle(layout.menu3TollLabel, R.dimen.font_size_large, 18, context)
        UiHelper.applyTextStyle(layout.menu2DistanceLabel, R.dimen.font_size_large, 18, context)
        UiHelper.applyTextStyle(layout.menu3DistanceLabel, R.dimen.font_size_extra_large, 18, context)
        UiHelper.applyTextStyle(layout.menu1TimeLabel, R.dimen.font_size_large, 18, context)
        UiHelper.applyTextStyle(layout.menu2TimeLabel, R.dimen.font_size_large, 18, context)
        UiHelper.applyTextStyle(layout.menu3TimeLabel, R.dimen.font_size_large, 18, context)
        UiHelper.applyTextStyle(layout.menu1DistanceLabel, R.dimen.font_size_large, 18, context)
        // Bold is set on this one label, after its text style is applied.
        layout.menu1DistanceLabel.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyle(layout.dialogLabel, R.dimen.font_size_extra_large, 18, context)
        // The only label here given 37 rather than 18 as the third argument.
        UiHelper.applyTextStyle(layout.menu2TollLabel, R.dimen.font_size_large, 37, context)
        UiHelper.applyTextStyle(layout.menu1TollLabel, R.dimen.font_size_large, 18, context)

        // The initial descriptions equal the result of setMode(0) and setEtaRefresh(true):
        // menu2Label and menu3View are announced as selected without either method being called.
        layout.menu2Label.setContentDescription(Helpers.concat3(
            context.getString(R.string.talkback_selected),
            context.getString(R.string.home_select_mode_regular),
            context.getString(R.string.talkback_button)))
        layout.menu1View.setContentDescription(
            context.getString(R.string.home_select_mode_elderly) +
                    context.getString(R.string.talkback_button))
        layout.menu2View.setContentDescription(
            context.getString(R.string.setting_eta_refresh_off) +
                    context.getString(R.string.talkback_button))
        SharedHelpers.setJoinedDescription(
            context.getString(R.string.talkback_selected),
            context.getString(R.string.setting_eta_refresh_on),
            context.getString(R.string.talkback_button),
            layout.menu3View)
        // The confirm view's spoken text is the confirm label followed by the button text.
        layout.closeView.setContentDescription(
            Helpers.concat2(
                context.getString(R.string.general_confirm),
                context.getString(R.string.talkback_button)))

        (layout.dialog as LinearLayout).setContentDescription(
            context.getString(R.string.intro_etraffic_setting_default) +
                    context.getString(R.string.talkback_button))
        Helpers.setContentDescription(
            context.getString(R.string.intro_etraffic_setting_go),
            context.getString(R.string.talkback_button),
            (layout.activity as LinearLayout))


        // iii. 主題樣式應用
        val dimens = this.dimens as IntArray
        // The same pairings as setMode(0) and setEtaRefresh(true), so the look agrees with the
        // descriptions above; closeView also gets the selected pairing, and the dialog view uses
        // dimens[18] for both colours.
        UiHelper.applyBackgroundStyle(dimens[56], dimens[18], 4, layout.menu2Label)

        UiHelper.applyBackgroundStyle(dimens[56], dimens[56], 4, layout.menu1View)
        UiHelper.applyBackgroundStyle(dimens[56], dimens[56], 4, layout.menu2View)
        UiHelper.applyBackgroundStyle(dimens[56], dimens[18], 4, layout.menu3View)
        UiHelper.applyBackgroundStyle(dimens[56], dimens[18], 4, layout.closeView)
        UiHelper.applyBackgroundStyle(dimens[18], dimens[18], 4, (layout.dialog as LinearLayout))

        // newDrawable().mutate() gives this view its own drawable state, so the tint does not
        // spread to other users of shape_round_20; the double-bang operators throw if the drawable
        // or its constant state is null.
        val padDrawable = context.getDrawable(R.drawable.shape_round_20)!!.constantState!!.newDrawable().mutate()
        UiHelper.setDrawableTint(padDrawable, dimens[18])
        // Runs after the applyBackgroundStyle call on the same view, so the tinted drawable is the
        // later of the two backgrounds set on it.
        UiHelper.setViewBackground(context, (layout.dialog as LinearLayout), padDrawable)

        // The go-to-setting view gets the unselected pairing, with dimens[56] for both colours.
        UiHelper.applyBackgroundStyle(dimens[56], dimens[56], 4, (layout.activity as LinearLayout))

        // iv. 顯示ETA設定區塊
        layout.actionView.visibility = View.VISIBLE
    }

}
