/*
 * Builds the language settings screen from an inflated layout, styles its widgets with theme
 * colors, and marks which of the three language rows (EN, TC, SC) is selected. currentLang and
 * pendingLang both start from the global Main.languageCode. applyLanguage is the entry point for a
 * change: with a stored push token it shows a loading dialog, switches the global code and hands
 * off to the token call with a SettingCallback; without a token it calls finishLanguageChange
 * directly. finishLanguageChange applies the locale, redraws the selection, reloads data and
 * rebuilds views and dialogs so they pick up the new strings.
 */
package app.settings

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.binding.SettingLangViewBinding
import app.cache.callbacks.RoadworkCache
import app.cctv.CctvMapHelper
import app.journeytime.JourneyTimes
import app.speedmap.SpeedMapPanels
import app.tasks3.TaskRunnable
import app.ui3.GeneralDialog
import app.ui4.HeaderController
import app.util2.Helpers
import app.util2.UiHelper as RenderHelpers
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class SettingLangView(val context: MainActivity) {
    val activity: MainActivity get() = context
    /**
     * The layout is inflated with no parent, so it has no layout params until getSettingLangView
     * sets them.
     */
    val binding = SettingLangViewBinding.bind(LayoutInflater.from(context).inflate(R.layout.setting_lang_view, null, false))
    val presenter = HeaderController(this.context)

    // State variables
    var currentLang = ""
    /**
     * Language chosen but not yet applied; finishLanguageChange copies it into currentLang.
     */
    var pendingLang = ""

    companion object {}

    init {
        // Theme colors come from the global theme and mode, ahead of any color lookup made through
        // scale.
        RenderHelpers.applyThemeColors(Main.currentTheme, Main.currentMode)

        currentLang = Main.languageCode
        pendingLang = currentLang
    }

    // Looks up a theme color by its index
    fun scale(baseColor: Int): Int {
        return RenderHelpers.getColorResource(this.context, baseColor)
    }

    fun getSettingLangView(): LinearLayout {
        // -1 is LayoutParams.MATCH_PARENT, so the root fills its container in both directions.
        this.binding.showEmeter.setLayoutParams(LinearLayout.LayoutParams(-1, -1))
        return this.binding.showEmeter
    }

    fun updateStyles() {
        presenter.applyBackgroundColors()
        // All three check marks use the same drawable with the same tint; updateLangState decides
        // which one is visible.
        this.binding.ohDay.setImageDrawable(RenderHelpers.getTintedDrawable(this.context, R.drawable.ok, scale(42)))
        this.binding.ohNight.setImageDrawable(RenderHelpers.getTintedDrawable(this.context, R.drawable.ok, scale(42)))
        this.binding.ohDayRemark.setImageDrawable(RenderHelpers.getTintedDrawable(this.context, R.drawable.ok, scale(42)))
        // Index 16 is used for the outer backgrounds and 51 for the three row backgrounds.
        this.binding.operatingPeriod.setBackgroundColor(scale(16))
        this.binding.context.setBackgroundColor(
            scale(
                51
            )
        )
        this.binding.meterStatus.setBackgroundColor(
            scale(
                51
            )
        )
        this.binding.meterType.setBackgroundColor(
            scale(
                51
            )
        )
        this.binding.showEmeter.setBackgroundColor(scale(16))
    }

    fun setupLabels() {
        RenderHelpers.setTextStyle(
            this.binding.ohNightRemark,
            R.dimen.font_size_little_large,
            6,
            context
        )
        // The three row labels share one size, and the last-upload line uses a smaller normal
        // size.
        RenderHelpers.setTextStyle(this.binding.feeStr, R.dimen.font_size_little_large, 6, context)
        RenderHelpers.setTextStyle(
            this.binding.markerColor,
            R.dimen.font_size_little_large,
            6,
            context
        )
        RenderHelpers.setTextStyle(
            this.binding.mainLayout,
            R.dimen.font_size_normal,
            6,
            context
        )
        val descriptionStr = this.context.getString(R.string.setting_lang)
        // The header text is fetched from resources here, so calling setupLabels again after a
        // locale change shows the translated title.
        presenter.setHeaderLabel(descriptionStr)
        presenter.applyFontSizes()
    }

    fun updateLangState() {
        // Every mark is hidden and every row description reset to its unselected form first, so at
        // most one row ends up marked; a code other than EN, SC or TC leaves none marked.
        this.binding.ohDay.setVisibility(View.GONE)
        this.binding.ohNight.setVisibility(View.GONE)
        this.binding.ohDayRemark.setVisibility(View.GONE)
        this.binding.context.setContentDescription(
            "${this.binding.ohNightRemark.getText()}${context.getString(R.string.talkback_button)}"
        )
        this.binding.meterStatus.setContentDescription(
            "${this.binding.feeStr.getText()}${
                context.getString(
                    R.string.talkback_button
                )
            }"
        )
        this.binding.meterType.setContentDescription(
            "${this.binding.markerColor.getText()}${
                context.getString(
                    R.string.talkback_button
                )
            }"
        )

        // Each code pairs a mark with a row: EN shows ohDay and prefixes context's description
        // with the selected text, TC uses ohNight with meterStatus, and SC uses ohDayRemark with
        // meterType.
        when (Main.languageCode) {
            "EN" -> {
                this.binding.ohDay.setVisibility(View.VISIBLE)
                this.binding.context.setContentDescription(
                    "${context.getString(R.string.talkback_selected)}${this.binding.ohNightRemark.getText()}${
                        context.getString(R.string.talkback_button)
                    }"
                )
            }
            "SC" -> {
                this.binding.ohDayRemark.setVisibility(View.VISIBLE)
                this.binding.meterType.setContentDescription(
                    "${context.getString(R.string.talkback_selected)}${this.binding.markerColor.getText()}${
                        context.getString(R.string.talkback_button)
                    }"
                )
            }
            "TC" -> {
                this.binding.ohNight.setVisibility(View.VISIBLE)
                this.binding.meterStatus.setContentDescription(
                    "${context.getString(R.string.talkback_selected)}${this.binding.feeStr.getText()}${
                        context.getString(R.string.talkback_button)
                    }"
                )
            }
        }
        // Language of the last token upload as stored in preferences; an empty or unknown value
        // produces an empty language name.
        val lastUploadLang = RenderHelpers.getSharedPreferencesStr2(context, "pushTokenUploadLang", "")
        val langStr = when(lastUploadLang) {
            "EN" -> {
                context.getString(R.string.setting_lang_en)
            }
            "SC" -> {
                context.getString(R.string.setting_lang_sc)
            }
            "TC" -> {
                context.getString(R.string.setting_lang_tc)
            }
            else -> ""
        }
        // The format string receives the stored upload time and the localized language name, in
        // that order.
        this.binding.mainLayout.setText(
            String.format(
                context.getString(R.string.setting_lang_last_upload),
                RenderHelpers.getSharedPreferencesStr2(context, "pushTokenUploadTime", ""),
                langStr
            )
        )
    }

    fun applyLanguage() {
        val pushToken = RenderHelpers.getSharedPreferencesStr2(context, "pushToken", "")
        // Only a non-empty token leads to the server call; otherwise the change is applied locally
        // at once.
        if (pushToken != null && pushToken != "") {
            Helpers.showLoadingDialog(
                context,
                R.string.general_loading,
                "context.getString(R.string.general_loading)",
                this.context.loadingDialog,
                false
            )
            // The global code changes before the token call, while currentLang keeps the old value
            // until finishLanguageChange runs.
            Main.languageCode = pendingLang
            RenderHelpers.enableToken(this.context, SettingCallback(this, 0))
        } else {
            finishLanguageChange()
        }
    }

    fun finishLanguageChange() {
        this.currentLang = this.pendingLang
        // updateLangState below marks rows from Main.languageCode, not from currentLang.
        RenderHelpers.applyLocale(this.context, this.currentLang)

        updateLangState()
        Helpers.showLoadingDialog(
            context,
            R.string.general_loading,
            "context.getString(R.string.general_loading)",
            this.context.loadingDialog,
            false
        )
        // Each data source is fetched again with a null callback, so that data can be fetched anew
        // under the new language.
        RoadworkCache.fetchRoadworks(context, null)
        SpeedMapPanels.fetchSpeedPanels(context, null)
        CctvMapHelper.fetchCctvSnapshots(context, null)
        CctvMapHelper.fetchDistrictSnapshots(context, null)
        JourneyTimes.fetch(context, null)
        // Labels and the header are restyled and re-read after the locale is applied.
        setupLabels()
        context.refreshCategory("INCIDENT")
        context.refreshCategory("NOTICE")
        context.homeView.reset()
        // run() executes the task on the calling thread; it does not start a new thread.
        Thread(TaskRunnable(20, this)).run()
        // Both dialogs are built again so their messages use strings from the new locale.
        this.context.ptGmbEnable = GeneralDialog(context).buildDialog(
            -1, context.getString(R.string.general_bookmark_added), -1,
            context.getString(R.string.general_confirm)
        )
        this.context.ptMtrEnable = GeneralDialog(context).buildDialog(
            -1, context.getString(R.string.general_bookmark_deleted), -1,
            context.getString(R.string.general_confirm)
        )
        this.context.refreshUi()
        this.context.mapCacheB()
        this.context.homeView.refresh()

        // One action is recorded per known code; any other code records nothing.
        when(Main.languageCode) {
            "EN" -> {
                RenderHelpers.recordAction("SETTING_LANG_EN")
            }
            "SC" -> {
                RenderHelpers.recordAction("SETTING_LANG_SC")
            }
            "TC" -> {
                RenderHelpers.recordAction("SETTING_LANG_TC")
            }
        }
    }
}
