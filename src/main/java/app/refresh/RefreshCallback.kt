/*
 * Runs one image refresh when a coroutine job completes. It logs the URL and posts a
 * LayoutPopulator with the stored size, title and network type to the UI thread. It then reposts
 * the CarparkWebViewClient runnable on the main handler a minute later, whether or not the job
 * failed.
 */
package app.refresh

import android.widget.LinearLayout
import app.util2.UiHelper
import com.galbefen.MainActivity

class RefreshCallback(
    val imageUrl: String,
    val mainActivityRef: MainActivity,
    val myRunnable: CarparkWebViewClient,
    val mainLayout: LinearLayout,
    val title: String?,
    val width: Int,
    val height: Int,
    val netType: String,
    val bookmarkLayout: LinearLayout
) : Function1<Throwable?, Unit> {
    override fun invoke(th: Throwable?) {
        UiHelper.logDebug("[auto refresh] Callbacks | imgUrl: $imageUrl")
        mainActivityRef.runOnUiThread(
            LayoutPopulator(
                width,
                height,
                mainLayout,
                bookmarkLayout,
                mainActivityRef,
                title,
                imageUrl,
                netType
            )
        )
        // Schedule the next refresh in one minute
        TrafficDialogs.mainHandler.postDelayed(myRunnable, 60000L)
    }
}
