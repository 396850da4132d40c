/*
 * Starts each journey time refresh. run launches an empty job in TrafficDialogs.scope and attaches
 * an AutoRefreshCallback that receives this same starter. Each completed tick then fetches and
 * reposts the starter, so it loops about once a minute.
 */
package app.refresh

import android.widget.LinearLayout
import app.home.HomeView
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import transport.stop.RealTimeStop

class RefreshStarter : Runnable {
    /**
     * Held by reference, so a stop swapped in through the Ref is what the next tick logs and
     * fetches for.
     */
    val journey: Ref.ObjectRef<RealTimeStop>
    val mainActivityRef: MainActivity
    val mainLayout: LinearLayout
    val bookmarkLayout: LinearLayout
    val homeView: HomeView

    constructor(
        mainLayout: LinearLayout,
        bookmarkLayout: LinearLayout,
        mainActivityRef: MainActivity,
        journey: Ref.ObjectRef<RealTimeStop>,
        homeView: HomeView
    ) {
        this.journey = journey
        this.mainActivityRef = mainActivityRef
        this.mainLayout = mainLayout
        this.bookmarkLayout = bookmarkLayout
        this.homeView = homeView
    }

    override fun run() {
        // Start an empty coroutine and run the refresh once it has completed
        TrafficDialogs.scope.launch { }.invokeOnCompletion(
            AutoRefreshCallback(
                journey,
                mainActivityRef,
                this,
                mainLayout,
                bookmarkLayout,
                homeView
            )
        )
    }
}
