/*
 * Coroutine body that starts loading the cycle lines, with TabLoader kind 1 as the completion
 * action. It then fills in the district of each cycle POI bookmark whose district is empty or
 * NULL, using the view's nearest scene name for the row's coordinates.
 */
package app.cycling

import app.cycle.loadCycleLines
import app.util2.DispatchLambda
import app.util2.Helpers
import app.util2.UiHelper
import kotlinx.coroutines.CoroutineScope

class TracksLoader(private val owner: CyclingView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val b = owner
        UiHelper.logInfo("[cyc view] track")
        b.routeList.size
        UiHelper.logInfo("[cyc] getTracks initTab")
        loadCycleLines(b.activity, DispatchLambda(b, TabLoader(b, 1)))
        // Fill in the district of saved cycling POI bookmarks that have none
        val rs = UiHelper.executeSql("SELECT * FROM cycle_poi_bookmark WHERE district = '' OR district IS NULL", null)
        val count = rs.size
        // With no matching rows the loop does not run.
        for (i in 0..<count) {
            val lat = Helpers.getDouble(i, "lat", rs)
            val lon = Helpers.getDouble(i, "lon", rs)
            val id = UiHelper.getResultField(i, "id", rs)
            val ty = app.text.SharedHelpers.checkedResultField(i, id, "type", rs)
            val d = b.nearestSceneName(lat, lon)
            val p0 = hashMapOf('s' to d)
            val p1 = hashMapOf('s' to id)
            val p2 = hashMapOf('s' to ty)
            // Matching on both ID and TYPE updates only the row with that id and that type.
            UiHelper.executeSql("UPDATE cycle_poi_bookmark SET district = ? WHERE ID = ? AND TYPE = ?", arrayListOf(p0, p1, p2))
        }
    }
}
