package app.refresh

import android.widget.LinearLayout
import com.galbefen.MainActivity
import kotlinx.coroutines.launch

/**
 * The auto refresh of an image dialog: each run starts a job on the dialogs' scope whose
 * completion redraws the dialog's layout and reposts this runnable a minute later
 * (RefreshCallback).
 */
class CarparkWebViewClient(
    val width: Int,
    val height: Int,
    val mainLayout: LinearLayout,
    val bookmarkLayout: LinearLayout,
    val mainActivityRef: MainActivity,
    val imageUrl: String,
    val title: String?,
    val netType: String
) : Runnable {
    override fun run() {
        TrafficDialogs.scope.launch { }.invokeOnCompletion(
            RefreshCallback(
                imageUrl,
                mainActivityRef,
                this,
                mainLayout,
                title,
                width,
                height,
                netType,
                bookmarkLayout
            )
        )
    }
}
