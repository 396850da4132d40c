/*
 * Moves the result of a journey time fetch onto the UI thread: on invoke, it wraps the same
 * layouts, stop reference and home view in an ActivityTask and posts it with runOnUiThread.
 */
package app.refresh

import android.widget.LinearLayout
import app.home.HomeView
import app.nearby2.ActivityTask
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import transport.stop.RealTimeStop

class PostToUiAction(
    val mainLayout: LinearLayout,
    val bookmarkLayout: LinearLayout,
    val mainActivityRef: MainActivity,
    val journeyTimeRef: Ref.ObjectRef<RealTimeStop>,
    val homeView: HomeView
) : Function0<Unit> {
    override fun invoke() {
        mainActivityRef.runOnUiThread(
            ActivityTask(
                mainLayout,
                bookmarkLayout,
                mainActivityRef,
                journeyTimeRef,
                homeView
            )
        )
    }
}
