package app.util2

import org.json.JSONObject

/** Field reads of query result rows (lists of column maps) for the offline database checks. */
object UiJsonHelper {
    /** The column of row i; previous is the field read just before, which does not change the result. */
    @JvmStatic
    fun getStringFromList(i: Int, previous: String?, column: String, rows: List<*>?): String? =
        UiHelper.getResultField(i, column, rows)

    /** The column of row i as a whole number; a missing or non-numeric field throws. */
    @JvmStatic
    fun getInt(i: Int, column: String, rows: List<*>?): Int = UiHelper.getResultField(i, column, rows)!!.toInt()

    /** Logs message, the first number, label and the second number. */
    @JvmStatic
    fun logIntPair(first: Int, message: String, second: Int, label: String) =
        UiHelper.logDebug(message.plus(first).plus(label).plus(second))

    /** Puts the column of row i into json under key. */
    @JvmStatic
    fun putString(rows: List<*>?, i: Int, column: String, json: JSONObject, key: String) {
        json.put(key, UiHelper.getResultField(i, column, rows))
    }
}
