package app.announcement

import android.view.View
import app.ui4.HeaderPanel
import com.galbefen.MainActivity
import ucs.remote.EventDispatcher

/**
 * The in-app video player page opened from a promotion (DispatchClickListener kind 2): its header,
 * the header's back listener, the page views and the page it was opened from.
 */
class AnnouncementViewBinding(
    var context: MainActivity? = null,
    var fromView: String = "",
    var leftListener: View.OnClickListener? = null,
    var mainLayout: EventDispatcher = EventDispatcher()
) {
    lateinit var headerView: HeaderPanel

    fun getView(): View = mainLayout.root
}
