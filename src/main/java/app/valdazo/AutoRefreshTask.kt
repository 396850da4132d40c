/*
 * Lets a suspending caller run the controller's autoRefresh.
 */
package app.valdazo

class AutoRefreshTask(private val owner: LiveTrafficPanelController) {
    suspend fun run() {
        owner.autoRefresh()
    }
}
