/*
 * Runnable that passes the stored activity, source view name and start and end coordinates to
 * UiHelper.openRouteDetailAtPosition.
 */
package app.util2

import com.galbefen.MainActivity

class ViewLaunchTask(
    private val activity: MainActivity,
    private val fromView: String,
    private val startX: Int,
    private val startY: Int,
    private val endX: Int,
    private val endY: Int
) : Runnable {
    override fun run() {
        UiHelper.openRouteDetailAtPosition(activity, fromView, startX, startY, endX, endY)
    }
}
