/*
 * Reacts to a page change in the announcement pager by resetting the shown item's marquee scroll
 * and refreshing the shared state in AnnouncementView.stateMap. It then either starts speech for
 * the item or marks it as spoken. Speech completion calls nextAnnouncement, so auto-speak moves
 * through the pages one after another.
 */
package app.announcement

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.reference.ReferenceInfo
import com.galbefen.Main
import com.galbefen.ui_control.TextViewMarquee
import app.util2.UiHelper

class AnnouncementPageCallback(
    val items: ArrayList<ReferenceInfo>,
    val pager: ViewPager2,
    val owner: AnnouncementView
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        var p = position
        // An out-of-range position wraps to 0; the empty check comes after, so an empty list
        // returns before anything is read.
        if (p >= items.size) p = 0
        if (items.size == 0) return
        // The pager's first child is its internal RecyclerView; the holder is null when the page
        // is not laid out, which skips only the marquee reset and the state refresh.
        val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(p)
        if (holder != null) {
            UiHelper.logDebug("holder != null")
            (holder.itemView as TextViewMarquee).setXOffset(0.0f)
            AnnouncementState.refreshVoiceState(items[p].code.toString())
        }
        val item = items[p]
        AnnouncementView.stateMap["id"] = item.code.toString()
        // True when this item's row for the current language is already marked voiceCompleted =
        // 'Y'.
        val voiceCompleted = UiHelper.executeSql(
            "SELECT 1 FROM em_announcement WHERE id = ? AND lang = ? AND voiceCompleted = 'Y'",
            arrayListOf(
                hashMapOf('s' to item.code.toString()),
                hashMapOf('s' to Main.languageCode)
            )
        ).size != 0
        // Speech starts only if the device check has not passed, auto-speak is on and the item was
        // never spoken.
        if (!Main.isDeviceChecked && Main.speakAutoMaster && !voiceCompleted)
            owner.openAnnouncement(item) {
                UiHelper.logDebug("Finished TTS: state: ${AnnouncementView.stateMap}")
                owner.nextAnnouncement()
            }
        else {
            AnnouncementView.stateMap["voiceCompleted"] = true
            UiHelper.logDebug("Spoken: state: ${AnnouncementView.stateMap}")
        }
    }
}
