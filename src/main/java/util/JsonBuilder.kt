package util

import org.json.JSONObject

/** Small JSON objects built in one call. */
object JsonBuilder {
    @JvmStatic fun objectOf(key: String, value: String): JSONObject = JSONObject().put(key, value)
}
