/*
 * Owns the live traffic tab's views and refreshes its speed panels when the user pulls to refresh
 * or when a timer fires. The timer uses the shared nextAPITaskRunnable posted on a main-looper
 * handler: startCallbacks cancels any pending post, then either creates and runs the runnable or
 * refreshes at once and posts it again a minute later. showSpeedPanel fills the grid from a list
 * of panel maps.
 */
package app.valdazo

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.ScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.lifecycle.JobLambda
import app.grid.GridItemAction
import app.speedmap.SpeedMapPanels
import app.ui2.TaskRunnable
import app.util2.UiHelper
import app.util3.ScreenHolder
import com.galbefen.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ui.routegrid.RouteGrid

class LiveTrafficPanelController(val context: MainActivity) {
    lateinit var mainLayout: ScreenHolder
    /**
     * This is set only in startCallbacks; every other use first checks isInitialized.
     */
    lateinit var nextAPITaskRunnable: TaskRunnable

    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Runnables posted here run on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    init {
        // The speed panel tab's views: the grid of panels, refreshed on a pull.
        mainLayout = ScreenHolder.inflateLiveTrafficView(LayoutInflater.from(context))
        (mainLayout.secondary as SwipeRefreshLayout).setOnRefreshListener { autoRefresh() }
    }

    fun autoRefresh() {
        // Each call creates a new JobLambda, which is invoked once the panel fetch calls back.
        val callback1 = JobLambda(18, this)
            SpeedMapPanels.fetchSpeedPanels(this.context) { callback1() }
    }

    fun cancelApiTask() {
        // Without this guard, reading the unset lateinit property would throw
        // UninitializedPropertyAccessException.
        if (this::nextAPITaskRunnable.isInitialized) {
            mainHandler.removeCallbacks(nextAPITaskRunnable)
        }
    }

    fun showSpeedPanel(speedPanel: ArrayList<HashMap<String, String>>) {
        UiHelper.logDebug("speedPanel.size " + speedPanel.size.toString())
        val rg = RouteGrid(this.context)
        val hidden = intArrayOf(2)
        var aspectRatio: Double = 0.828125

        // The primary view must be a ScrollView or the cast throws; the grid is built inside it.
        rg.populateGrid(this.mainLayout.primary as ScrollView, speedPanel, 2, hidden, aspectRatio, "", GridItemAction(10, this))
    }

    /**
     * Cancels any pending refresh, then either runs the refresh task for the first time
     * or refreshes now and schedules the next run a minute later
     */
    fun startCallbacks() {
        this.cancelApiTask()

        if(!this::nextAPITaskRunnable.isInitialized) {
            this.nextAPITaskRunnable = TaskRunnable( 23, this)
            this.nextAPITaskRunnable.run()
        } else {
            this.autoRefresh()
            this.mainHandler.postDelayed(this.nextAPITaskRunnable, 60000L)
        }
    }

    companion object {
    }
}
