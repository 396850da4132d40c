package app.grid

import app.util2.UiHelper

/**
 * The action a picture grid hands to an item's dialog, told the item's id. Kind 10 (the live
 * traffic speed panels) adds the panel to the user's own live traffic list.
 */
class GridItemAction(val kind: Int, val owner: Any) : (String) -> Unit {
    override fun invoke(id: String) {
        when (kind) {
            10 -> {
                // The bookmark copies the panel's row, so its name, picture and place come along.
                UiHelper.executeSql(
                    "INSERT OR REPLACE INTO bookmark_speed_map_panel (name, url, lat, lon, id) " +
                        "SELECT name, url, lat, lon, id FROM speed_map_panel WHERE id=?",
                    arrayListOf(hashMapOf('s' to id))
                )
                UiHelper.logDebug("speed panel $id added to my live traffic")
            }
        }
    }
}
