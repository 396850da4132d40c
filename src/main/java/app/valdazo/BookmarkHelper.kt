package app.valdazo

import app.util2.UiHelper
import com.galbefen.MainActivity

object BookmarkHelper {
    /**
     * Copies a speed map panel into the bookmarks and shows the confirmation
     * @param context The main activity instance
     * @param panelId The id of the speed map panel
     */
    @JvmStatic
    fun addSpeedMapBookmark(context: MainActivity, panelId: String){
        val arg = arrayListOf(
            hashMapOf('s' to panelId),
        )
        // OR REPLACE overwrites any bookmark with the same id. If no panel matches, nothing is
        // inserted, but the notice still shows.
        UiHelper.executeSql("INSERT OR REPLACE INTO bookmark_speed_map_panel (id, url, name, lat, lon) " +
                " SELECT id, url, name, lat, lon FROM speed_map_panel WHERE id = ?", arg)
        context.getBookmarkNotice().show()
    }
}
