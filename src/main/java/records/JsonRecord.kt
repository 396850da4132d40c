package records

import org.json.JSONObject

/** A record that has a JSON form. */
interface JsonRecord {
    fun toJson(): JSONObject
}
