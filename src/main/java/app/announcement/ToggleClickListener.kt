/*
 * Click handler for two announcement toggles, chosen by kind. Kind 0 flips the auto-speak setting,
 * saves it to shared preferences and tints the speaker button to match. It also reloads the
 * settings page when that page is the one shown, so both places show the same value. Any other
 * kind turns other-news speech off, saves that and refreshes the news.
 */
package app.announcement

import android.view.View
import android.widget.ImageButton
import com.galbefen.Main
import app.util2.UiHelper

class ToggleClickListener(private val owner: AnnouncementView, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Palette entry 5 tints the button when auto-speak is off, entry 26 when it is on.
                if (Main.speakAutoMaster) {
                    Main.speakAutoMaster = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "speakAutoMaster", Main.speakAutoMaster)
                    (owner.mainLayout.announcementViewSpeakerButton as ImageButton).drawable.setTint(owner.getColor(5))
                } else {
                    Main.speakAutoMaster = true
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "speakAutoMaster", Main.speakAutoMaster)
                    (owner.mainLayout.announcementViewSpeakerButton as ImageButton).drawable.setTint(owner.getColor(26))
                }
                // refresh the settings page if it is the one currently shown
                if (owner.activity.settingView != null && owner.activity.currentViewName() == owner.activity.requireSettingView().viewName()) {
                    owner.activity.requireSettingView()
                        .reload("settingView")
                }
            }
            else -> {
                // This branch only turns the setting off; it never switches it back on.
                Main.newsOnOtherEnable = false
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "newsOnOtherEnable",
                    Main.newsOnOtherEnable
                )
                owner.activity.refreshNews()
            }
        }
    }
}
