/*
 * Runs one auto-refresh pass by logging and re-fetching the panel's data.
 */
package app.cctv2

import app.util2.UiHelper

class AutoRefreshCoroutine(val panel: SnapshotPanel) {
    fun run() {
        UiHelper.log("Auto refresh")
        panel.fetchData2()
    }
}
