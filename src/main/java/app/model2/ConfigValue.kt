package app.model2

import org.json.JSONObject

/**
 * One setting of the app config (getAppConfig): its CODEPARAM value and the EN/TC/SC texts, kept in
 * Main.routeCache by setting code.
 */
class ConfigValue(val value: String = "", val en: String = "", val tc: String = "", val sc: String = "") {
    /** A config object such as {"CODEPARAM": "Y", "EN": "...", "TC": "...", "SC": "..."}. */
    constructor(json: JSONObject) : this(
        json.optString("CODEPARAM"), json.optString("EN", json.optString("CODEPARAM")),
        json.optString("TC", json.optString("CODEPARAM")), json.optString("SC", json.optString("CODEPARAM"))
    )

    /** The value as text (lists of it are split by callers). */
    val string: String get() = value
}
