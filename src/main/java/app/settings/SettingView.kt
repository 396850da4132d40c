package app.settings

import android.view.View
import android.widget.LinearLayout
import app.binding.DetailLayoutHolder
import app.screens.ActivityHolder
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import com.galbefen.MainActivity

/**
 * The settings page as MainActivity holds it (settingView, made on first use). No class of the
 * tree plays that role; inferred from its callers: BackgroundTask 18 compares the view being shown
 * with the page's root (getView()); the settings sub pages refresh it when they close (refresh,
 * refreshList); the announcement toggles reload it while it is the page shown under viewName().
 * Its rows are the root's children.
 */
class SettingView(val activity: MainActivity) {
    private val rootView = android.view.LayoutInflater.from(activity).inflate(com.galbefen.R.layout.setting_view, null, false) as LinearLayout

    fun getView(): View = rootView

    // region the page's layout (setting_view) and its rows
    /** The page's views, as the settings rows and tasks read them (ActivityHolder.detailHolder). */
    val binding: DetailLayoutHolder = rootView.let { root ->
        DetailLayoutHolder(
            root.findViewById(R.id.setting_view_title_text),
            root.findViewById(R.id.setting_view_subtitle_text),
            root.findViewById(R.id.setting_view_header_layout),
            root.findViewById(R.id.setting_view_caption_text),
            root.findViewById(R.id.setting_view_enable_switch),
            root.findViewById(R.id.setting_view_content_layout),
            root.findViewById(R.id.setting_view_body_text),
            root.findViewById(R.id.setting_view_value_text),
            root.findViewById(R.id.setting_view_option_switch),
            root.findViewById(R.id.setting_view_option_layout),
            root.findViewById(R.id.setting_view_option_text),
            root.findViewById(R.id.setting_view_row_layout),
            root.findViewById(R.id.setting_view_row_text),
            root.findViewById(R.id.setting_view_group_layout),
            root.findViewById(R.id.setting_view_hint_text),
            root.findViewById(R.id.setting_view_summary_text),
            root.findViewById(R.id.setting_view_state_switch),
            root.findViewById(R.id.setting_view_state_layout),
            root.findViewById(R.id.setting_view_state_text),
            root.findViewById(R.id.setting_view_mode_switch),
            root.findViewById(R.id.setting_view_mode_layout),
            root.findViewById(R.id.setting_view_mode_text),
            root.findViewById(R.id.setting_view_item_layout),
            root.findViewById(R.id.setting_view_item_text),
            root.findViewById(R.id.setting_view_item_sub_text),
            root.findViewById(R.id.setting_view_detail_layout),
            root.findViewById(R.id.setting_view_detail_container),
            root.findViewById(R.id.setting_view_detail_text),
            root.findViewById(R.id.setting_view_detail_layout_two),
            root.findViewById(R.id.setting_view_extra_text),
            root.findViewById(R.id.setting_view_extra_layout),
            root.findViewById(R.id.setting_view_footer_text),
            root.findViewById(R.id.setting_view_footer_sub_text),
            root.findViewById(R.id.setting_view_footer_layout),
            root.findViewById(R.id.setting_view_icon_view),
            root.findViewById(R.id.setting_view_icon_layout),
            root.findViewById(R.id.setting_view_icon_text),
            root.findViewById(R.id.setting_view_badge_text),
            root.findViewById(R.id.setting_view_tag_text),
            root.findViewById(R.id.setting_view_note_text),
            root.findViewById(R.id.setting_view_note_layout),
            root.findViewById(R.id.setting_view_note_switch),
            root.findViewById(R.id.setting_view_scroll_layout),
            root.findViewById(R.id.setting_view_scroll_view),
            root.findViewById(R.id.setting_view_scroll_text),
            root.findViewById(R.id.setting_view_scroll_content_layout),
            root.findViewById(R.id.setting_view_action_text),
            root.findViewById(R.id.setting_view_action_sub_text),
            root.findViewById(R.id.setting_view_action_layout),
            root.findViewById(R.id.setting_view_action_container),
            root.findViewById(R.id.setting_view_action_row_layout),
            root.findViewById(R.id.setting_view_action_title_text),
            root.findViewById(R.id.setting_view_action_value_text),
            root.findViewById(R.id.setting_view_action_switch),
            root.findViewById(R.id.setting_view_action_body_layout),
            root.findViewById(R.id.setting_view_action_body_text),
            root.findViewById(R.id.setting_view_action_hint_text),
            root.findViewById(R.id.setting_view_action_hint_two_text),
            root.findViewById(R.id.setting_view_advanced_switch),
            root.findViewById(R.id.setting_view_advanced_layout),
            root.findViewById(R.id.setting_view_advanced_text),
            root.findViewById(R.id.setting_view_advanced_sub_text),
            root.findViewById(R.id.setting_view_advanced_row_layout),
            root.findViewById(R.id.setting_view_advanced_toggle),
            root.findViewById(R.id.setting_view_advanced_content_layout),
            root.findViewById(R.id.setting_view_advanced_content_text),
            root.findViewById(R.id.setting_view_privacy_layout),
            root.findViewById(R.id.setting_view_privacy_text),
            root.findViewById(R.id.setting_view_privacy_row_layout),
            root.findViewById(R.id.setting_view_privacy_title_text),
            root.findViewById(R.id.setting_view_privacy_sub_text),
            root.findViewById(R.id.setting_view_privacy_container),
            root.findViewById(R.id.setting_view_privacy_value_text),
            root.findViewById(R.id.setting_view_privacy_body_layout),
            root.findViewById(R.id.setting_view_privacy_body_text),
            root.findViewById(R.id.setting_view_privacy_switch),
            root.findViewById(R.id.setting_view_privacy_option_layout),
            root.findViewById(R.id.setting_view_privacy_option_text),
            root.findViewById(R.id.setting_view_privacy_option_sub_text),
            root.findViewById(R.id.setting_view_privacy_option_switch),
            root.findViewById(R.id.setting_view_privacy_footer_layout),
            root.findViewById(R.id.setting_view_privacy_footer_container),
            root.findViewById(R.id.setting_view_privacy_footer_text),
            root.findViewById(R.id.setting_view_privacy_footer_row_layout),
            root.findViewById(R.id.setting_view_privacy_footer_sub_text),
            root.findViewById(R.id.setting_view_privacy_footer_body_layout),
            root.findViewById(R.id.setting_view_privacy_footer_body_text),
            root.findViewById(R.id.setting_view_link_layout),
            root.findViewById(R.id.setting_view_link_text),
            root.findViewById(R.id.setting_view_link_sub_text),
            root.findViewById(R.id.setting_view_link_value_text),
            root.findViewById(R.id.setting_view_link_container),
            root.findViewById(R.id.setting_view_link_hint_text),
            root.findViewById(R.id.setting_view_link_switch),
            root.findViewById(R.id.setting_view_link_footer_layout)
        )
    }

    /** Each row's action of SettingClickListener3, on its switch for a setting turned on or off, else on the row. */
    private val rows = arrayOf(
            Triple(binding.enableSwitch, 3, true),
            Triple(binding.optionSwitch, 4, true),
            Triple(binding.stateSwitch, 5, true),
            Triple(binding.actionSwitch, 6, true),
            Triple(binding.privacySwitch, 27, true),
            Triple(binding.privacyOptionSwitch, 28, true),
            Triple(binding.rowLayout, 20, false),
            Triple(binding.groupLayout, 21, false),
            Triple(binding.modeSwitch, 23, true),
            Triple(binding.itemLayout, 24, false),
            Triple(binding.detailLayout, 25, false),
            Triple(binding.detailLayoutTwo, 26, false),
            Triple(binding.noteSwitch, 29, true),
            Triple(binding.actionBodyLayout, 11, false),
            Triple(binding.extraLayout, 7, false),
            Triple(binding.footerLayout, 9, false),
            Triple(binding.iconLayout, 8, false),
            Triple(binding.advancedToggle, 22, true),
            Triple(binding.actionLayout, 10, false),
            Triple(binding.advancedSwitch, 1, true),
            Triple(binding.privacyRowLayout, 12, false),
            Triple(binding.privacyBodyLayout, 15, false),
            Triple(binding.privacyFooterBodyLayout, 16, false),
            Triple(binding.linkLayout, 18, false),
            Triple(binding.advancedContentLayout, 13, false),
            Triple(binding.privacyLayout, 17, false),
            Triple(binding.linkFooterLayout, 19, false),
            Triple(binding.scrollLayout, 14, false),
            Triple(binding.privacyFooterRowLayout, 2, false)
    )

    /** The page's header, with the menu button (SettingClickListener3 0). */
    private val header = app.ui4.HeaderController(activity)

    /**
     * Gives the holder of the page (ActivityHolder kind 15, made by the home's settings button) the
     * page's views and puts a SettingClickListener3 of that holder on each row; once, on its first open.
     */
    fun attach(holder: ActivityHolder) {
        if (holder.detailHolder === binding) return
        holder.detailHolder = binding
        header.setLeftButton(SettingClickListener3(holder, 0), com.galbefen.R.drawable.menu_open, false, true, 81)
        header.setHeaderLabel(activity.getString(com.galbefen.R.string.setting_header))
        rootView.findViewById<LinearLayout>(com.galbefen.R.id.setting_view_header_container).apply {
            removeAllViews()
            addView(header.getHeaderView())
        }
        for ((view, action, _) in rows) view.setOnClickListener(SettingClickListener3(holder, action))
        for ((id, mode) in rows4) rootView.findViewById<View>(id).setOnClickListener(SettingClickListener4(holder, mode))
    }

    /** The switches show the settings' current values. */
    private fun showValues() {
        val on = mapOf(1 to Main.advEnable, 3 to Main.oblaLioOnOff, 4 to Main.newsOnOtherEnable, 5 to Main.busIncidentEnable,
            6 to Main.mtrIncidentEnable, 22 to Main.updateWiFiOnlyEnable, 23 to (Main.currentMode == 1), 27 to Main.oblaLioHeadlineEnable,
            28 to Main.oblaLioPreviewEnable, 29 to Main.logEnable)
        for ((view, action, isSwitch) in rows) if (isSwitch) (view as android.widget.Switch).isChecked = on[action] == true
        rootView.findViewById<android.widget.Switch>(R.id.setting_view_eta_switch).isChecked = Main.eTARefreshEnable
        rootView.findViewById<android.widget.Switch>(R.id.setting_view_eats_switch).isChecked = Main.eATSmodeEnable
        binding.titleText.text = activity.getString(com.galbefen.R.string.general_data_version) + " " + UiHelper.getSharedPreferencesStr2(activity, "TROUTE_LASTUPDATE", "")
    }
    // endregion

    // region the rows of SettingClickListener4: the log mode page, ETA auto-refresh and the eATS button;
    // the location log row (its switch is SettingClickListener3's) tells what the log is (MODE_DEFAULT)
    private val rows4 = arrayOf(R.id.setting_view_log_mode_layout to SettingClickListener4.MODE_LOG,
        R.id.setting_view_note_layout to SettingClickListener4.MODE_DEFAULT,
        R.id.setting_view_eta_switch to SettingClickListener4.MODE_ETA, R.id.setting_view_eats_switch to 3)
    // endregion

    /** The name the page is shown under (MainActivity.currentViewName). */
    fun viewName(): String = "settingView"

    /** The page takes the theme's background again. */
    fun refresh() {
        rootView.setBackgroundColor(UiHelper.getColorResource(activity, 3))
        showValues()
    }

    /** The rows are drawn again, so they show values changed elsewhere. */
    fun refreshList() {
        for (i in 0 until rootView.childCount) rootView.getChildAt(i).invalidate()
    }

    /** The page and its rows are refreshed in place (from: who asked, logged). */
    fun reload(from: String) {
        UiHelper.logDebug("[settings] reload from $from")
        refresh()
        refreshList()
    }
}
