package androidx.fragment.app

import android.os.Handler
import com.galbefen.MainActivity

/**
 * In-tree task, one role per kind. Only kind 8 has a caller (androidx.window.layout.CallbackTask
 * 10, which has just switched the transport info page to the residents' services list in keyboard
 * search mode N): the text is put in that list's search field on [handler]'s thread, which reloads
 * the list for it (SearchFieldView.setQuery). Inferred from the caller; [flag] (false there) is not
 * read by kind 8, and other kinds have no caller and do nothing.
 */
class SearchQueryRunnable(
    val kind: Int,
    val activity: MainActivity,
    val text: String,
    val handler: Handler,
    val flag: Boolean
) : Runnable {
    override fun run() {
        when (kind) {
            8 -> handler.post { activity.transportInfoView().residentsSearchPanel.setQuery(text) }
        }
    }
}
