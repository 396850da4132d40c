/*
 * Receives results for SettingLangView, with index choosing the handling: 0 takes the Boolean
 * outcome of a language change, and any other index takes a list of pinned announcements for the
 * activity's banner.
 */
package app.settings

import app.reference.ReferenceInfo
import app.ui3.GeneralDialog
import app.util2.UiHelper
import com.galbefen.R

class SettingCallback(private val owner: SettingLangView, private val index: Int) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        when (index) {
            0 -> {
                // A value that is not a Boolean throws ClassCastException here.
                val isSuccess = v as Boolean
                UiHelper.logDebug("enableTokenCallback $isSuccess")
                // The language change is finished on both outcomes; failure only adds an error
                // dialog.
                if (isSuccess) { owner.finishLanguageChange() } 
                else {
                    owner.finishLanguageChange()
                    GeneralDialog(owner.activity).buildDialog(-1, owner.activity.getString(R.string.setting_lang_fail_upload), -1, owner.activity.getString(R.string.general_confirm)).show()
                }
                UiHelper.logDebug("isSuccess $isSuccess")
                // Hidden after either outcome.
                owner.activity.flagP2.hide()
            }
            else -> {
                val pinnedAnno = v as ArrayList<*>
                // An empty list hides the banner container; a non-empty one shows it, using
                // setData while the banner is not yet loaded and updateData afterwards.
                if (pinnedAnno.size == 0) { owner.activity.getAnnouncementBanner().announcementViewContainer.visibility = android.view.View.GONE } 
                else {
                    owner.activity.getAnnouncementBanner().announcementViewContainer.visibility = android.view.View.VISIBLE
                    val banner = owner.activity.getAnnouncementBanner()
                    if (!banner.isLoaded) banner.setData(pinnedAnno as ArrayList<ReferenceInfo>) else banner.updateData(pinnedAnno as ArrayList<ReferenceInfo>)
                }
            }
        }
    }
}
