package app.model

import org.json.JSONObject

/**
 * One way-finder category: the first "cat" entry of a "getPoiCat" group. wayfinderInfo holds the
 * map bounds and start point when the category has a map, else null.
 */
data class CategoryItem(
    val groupName: String,
    val action: String,
    val group: String,
    val index: String,
    val name: String,
    val wayfinderInfo: JSONObject?
)
