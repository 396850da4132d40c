/*
 * Pairs a bookmark type string with its JSON payload; both references are fixed at construction.
 */
package app.bookmark2

import org.json.JSONObject

class ItemData(val type: String, val data: JSONObject)
