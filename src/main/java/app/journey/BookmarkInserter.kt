/*
 * Copies one journey-time location into the bookmark table by its id, then shows the activity's
 * bookmark notice.
 */
package app.journey

import app.util2.UiHelper
import com.galbefen.MainActivity

object BookmarkInserter {

    fun addBookmark(ctx: MainActivity, id: String) {
        // INSERT OR REPLACE ... SELECT copies the matching journey_time_location row. An id with
        // no match selects nothing, so no row is written, but the notice below still shows.
        val sql = "INSERT OR REPLACE INTO bookmark_journey_time (loc_id, lat, lon, en_name, tc_name, sc_name) SELECT loc_id, lat, lon, en_name, tc_name, sc_name FROM journey_time_location WHERE loc_id = ?"
        val params = arrayListOf<HashMap<Char, Any>>(hashMapOf('s' to id))
        UiHelper.executeSql(sql, params)
        ctx.getBookmarkNotice().show()
    }
}
