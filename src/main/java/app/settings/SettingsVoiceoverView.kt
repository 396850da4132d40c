/*
 * Runs the voiceover settings screen over a SettingsBinding2 binding. activity, mainLayout and
 * toolbar are lateinit and must be set before any method is called, or an
 * UninitializedPropertyAccessException is thrown. show sets up the toolbar and moves its header
 * into firstRow. It then gives each of seven switches a ToggleClickListener with indexes 1 to 7,
 * and finally syncs the switch states from Main, sets the label text and applies colors. Each
 * ToggleClickListener writes the flag back to Main and then calls updateSwitches again.
 */
package app.settings

import android.widget.LinearLayout
import android.widget.Switch
import app.binding.SettingsBinding2
import app.ui4.HeaderController
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class SettingsVoiceoverView {
    lateinit var activity: MainActivity
    lateinit var mainLayout: SettingsBinding2
    lateinit var toolbar: HeaderController
    /**
     * Maps a theme color index to a color through UiHelper.getColorResource.
     */
    fun getColor(colorIndex: Int) = UiHelper.getColorResource(activity, colorIndex)

    fun getVoiceoverView(): LinearLayout {
        // Resizes the root on every call before returning it.
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.settingVoiceoverView)
        return mainLayout.settingVoiceoverView
    }


    fun applyColors() {
        val b = mainLayout
        with(b) {
            with(b) {
                // The root gets color index 16, and the dividers, rows and detail labels all get
                // 51; the toolbar is colored last.
                settingVoiceoverView.setBackgroundColor(getColor(16))
                thirteenthDivider.setBackgroundColor(getColor(51))
                sixthRow.setBackgroundColor(getColor(51))
                settingVoiceoverReadDetailsLabel0.setBackgroundColor(getColor(51))
                settingVoiceoverReadDetailsLabel1.setBackgroundColor(getColor(51))
                twelfthDivider.setBackgroundColor(getColor(51))
                secondRow.setBackgroundColor(getColor(51))
                fifthRow.setBackgroundColor(getColor(51))
                thirdRow.setBackgroundColor(getColor(51))
                fourthRow.setBackgroundColor(getColor(51))
                toolbar.applyBackgroundColors()
            }
        }
    }

    fun setLabels() {
        with(mainLayout) {
            // Sets the toolbar font sizes, then assigns each label's text, then styles the labels.
            // Main labels use font_size_little_large with style 6, and the two note labels use
            // font_size_little_small with style 5.
            toolbar.applyFontSizes()
            settingVoiceoverReadNewsSwitchLabel0.text = activity.getString(R.string.setting_voiceover_read_news)
            settingVoiceoverReadNewsSwitchLabel1.text = activity.getString(R.string.setting_voiceover_read_news_note2)
            settingVoiceoverReadDetailsLabel0.text = activity.getString(R.string.setting_voiceover_read_details)
            settingVoiceoverReadDetailsLabel1.text = activity.getString(R.string.setting_voiceover_read_details_note)
            settingVoiceoverRoadIncidentSwitchLabel.text = activity.getString(R.string.setting_voiceover_road_incident)
            settingVoiceoverHeavyTrafficSwitchLabel.text = activity.getString(R.string.setting_voiceover_heavy_traffic)
            // This label takes its text from a notification string resource, unlike the other
            // labels, which use voiceover strings.
            settingVoiceoverRailwayIncidentSwitchLabel.text =
                activity.getString(R.string.setting_notification_railway_incident_new)
            settingVoiceoverOtherNewsSwitchLabel.text = activity.getString(R.string.setting_voiceover_other_news)
            settingVoiceoverOtherWeatherSwitchLabel.text = activity.getString(R.string.setting_voiceover_weather)
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverReadNewsSwitchLabel0,
                R.dimen.font_size_little_large,
                6,
                activity
            )
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverReadNewsSwitchLabel1,
                R.dimen.font_size_little_small,
                5,
                activity
            )
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverReadDetailsLabel0,
                R.dimen.font_size_little_large,
                6,
                activity
            )
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverReadDetailsLabel1,
                R.dimen.font_size_little_small,
                5,
                activity
            )
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverRoadIncidentSwitchLabel,
                R.dimen.font_size_little_large,
                6,
                activity
            )
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverHeavyTrafficSwitchLabel,
                R.dimen.font_size_little_large,
                6,
                activity
            )
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverRailwayIncidentSwitchLabel,
                R.dimen.font_size_little_large,
                6,
                activity
            )
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverOtherNewsSwitchLabel,
                R.dimen.font_size_little_large,
                6,
                activity
            )
            UiHelper.applyTextStyleDefaults(
                settingVoiceoverOtherWeatherSwitchLabel,
                R.dimen.font_size_little_large,
                6,
                activity
            )
        }
    }

    fun updateSwitches() {
        // The binding names do not describe these views. fifthDivider, fourthDivider, fourthTitle,
        // firstDivider, secondDivider, fifthTitle and sixthTitle are cast to Switch and match
        // listener indexes 1 to 7 in show. Each cast throws ClassCastException if the layout puts
        // another view type there.
        with(mainLayout) {
            (fifthDivider as Switch).isChecked = Main.voiceoverEnable
            (fourthDivider as Switch).isChecked = Main.speakAutoMaster
            (fourthTitle as Switch).isChecked = Main.speakRoadIncident
            (firstDivider as Switch).isChecked = Main.speakHeavyTraffic
            (secondDivider as Switch).isChecked = Main.speakRailwayIncident
            (fifthTitle as Switch).isChecked = Main.speakOtherNews
            (sixthTitle as Switch).isChecked = Main.speakWeather
        }
    }

    fun show(fromView: String) {
        with(toolbar) {
            // The standard back button is hidden, and the left button with listener index 0 takes
            // its place by closing the subview.
            showBackButton(false)
            setLeftButton(ToggleClickListener(this@SettingsVoiceoverView, 0), R.drawable.back, false, true, 81)
            setLeftPanelVisibility(true, false)
            // Gives the toolbar a new, empty LinearLayout as its content each time the screen is
            // shown.
            setContentView(LinearLayout(activity))
            setHeaderLabel(activity.getString(R.string.setting_voiceover_read_news))
        }
        val b = mainLayout
        b.firstRow.removeAllViews()
        // Android throws IllegalStateException when a view that already has a parent is added
        // elsewhere. Clearing the old parent detaches the header, but it also removes every other
        // child of that parent.
        if (toolbar.getHeaderView().parent != null) {
            (toolbar.getHeaderView().parent as LinearLayout).removeAllViews()
        }
        b.firstRow.addView(toolbar.getHeaderView())

        // These indexes must match the branches in ToggleClickListener and the switch order in
        // updateSwitches, or a click would toggle the wrong flag.
        b.fifthDivider.setOnClickListener(ToggleClickListener(this, 1))
        b.fourthDivider.setOnClickListener(ToggleClickListener(this, 2))
        b.fourthTitle.setOnClickListener(ToggleClickListener(this, 3))
        b.firstDivider.setOnClickListener(ToggleClickListener(this, 4))
        b.secondDivider.setOnClickListener(ToggleClickListener(this, 5))
        b.fifthTitle.setOnClickListener(ToggleClickListener(this, 6))
        b.sixthTitle.setOnClickListener(ToggleClickListener(this, 7))

        // Switch states are synced from Main before the labels and colors are applied.
        updateSwitches()
        setLabels()
        applyColors()
    }

    companion object
}
