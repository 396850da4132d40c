/*
 * Rebuilds the main layout on the UI thread after an image refresh. It clears the layout, then
 * adds an optional title message, the image view from TrafficDialogs, the bookmark layout and an
 * update view built from TimeFormatter's output, in that order.
 */
package app.refresh

import android.widget.LinearLayout
import app.time.TimeFormatter
import com.galbefen.MainActivity

class LayoutPopulator(
    val width: Int,
    val height: Int,
    val mainLayout: LinearLayout,
    val bookmarkLayout: LinearLayout,
    val mainActivityRef: MainActivity,
    val title: String?,
    val imageUrl: String,
    val netType: String
) : Runnable {
    override fun run() {
        // Clearing first also detaches bookmarkLayout from a previous pass, since addView throws
        // if the child still has a parent.
        mainLayout.removeAllViews()
        if (title != null) {
            mainLayout.addView(TrafficDialogs.createMessageView(mainActivityRef, title, null))
        }
        mainLayout.addView(
            TrafficDialogs.createImageView(
                mainActivityRef,
                imageUrl,
                mainLayout,
                width,
                height,
                netType
            )
        )
        mainLayout.addView(bookmarkLayout)
        mainLayout.addView(
            TrafficDialogs.createUpdateView(
                mainActivityRef,
                TimeFormatter.format(false)
            )
        )
    }
}
