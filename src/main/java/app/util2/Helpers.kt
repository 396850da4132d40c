/*
 * Gathers static helpers that Java code can call without an instance. They join strings onto views
 * and into log lines, read query-result fields and preferences through UiHelper, build and read
 * JSON, and map small integer codes to sides or alignment names. The object keeps no state, and
 * most members are one-line pass-throughs to UiHelper, often with a `!!` that turns a null result
 * into a NullPointerException. parseApiResult sorts a raw server reply into success or a logged,
 * optionally toasted error, and saveToDatabaseDir writes a text file into a private app directory.
 */
package app.util2

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ui3.LoadingDialog
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONException
import org.json.JSONObject

object Helpers {
    /**
     * Throws NullPointerException both when the key is absent and when it maps to null, so callers
     * get a non-null value or an exception.
     */
    @JvmStatic
    fun getRequired(key: Int, map: Map<Int, Any?>): Any =
        map[key]!!

    /**
     * For example, "ab" and "c" give "abc".
     */
    @JvmStatic
    fun concat(first: String, second: String): String =
        first.plus(second)

    @JvmStatic
    fun concat(first: String, second: String, third: String): String =
        first.plus(second).plus(third)

    /** Shows first, separator and second joined on the label. */
    @JvmStatic
    fun setJoinedText(first: String?, separator: String, second: String?, label: TextView) {
        // Kotlin's String?.plus writes a null part as "null", so (null, " - ", "x") shows "null -
        // x".
        label.text = first.plus(separator).plus(second)
    }

    /**
     * The column name is built first and then looked up, so "name" with "_a" reads field "name_a"
     * of the given row; a null field throws NullPointerException.
     */
    @JvmStatic
    fun queryConcat(row: Int, column: String, transportClause: String, cursor: List<*>): String =
        UiHelper.getResultField(row, column.plus(transportClause), cursor)!!

    /**
     * Reads through the passed UiHelper instance with the application context, so an Activity is
     * not needed; a null result throws.
     */
    @JvmStatic
    fun getPrefString(main: Main, expressionName: String, uiHelper: UiHelper, key: String, defaultValue: String): String =
        uiHelper.getSharedPreferencesStr2(main.applicationContext, key, defaultValue)!!

    @JvmStatic
    fun getBooleanPref(main: Main, expressionName: String, uiHelper: UiHelper, key: String, defaultValue: Boolean): Boolean =
        uiHelper.getSharedPreferencesBoolean(main.applicationContext, key, defaultValue)

    /**
     * The string resource is resolved through the activity before LoadingDialog.showMessage gets
     * the text and the show flag.
     */
    @JvmStatic
    fun showLoadingDialog(activity: MainActivity, message: Int, expressionName: String, loadingDialog: LoadingDialog, show: Boolean) {
        LoadingDialog.showMessage(loadingDialog, activity.getString(message), show)
    }

    @JvmStatic
    fun setContentDescription(
        description: String,
        suffix: String,
        layout: LinearLayout
    ) {
        // The description and suffix are joined into one string, for example "Save" and " button"
        // give "Save button".
        layout.contentDescription =
            description
                .plus(suffix)
    }

    @JvmStatic
    fun setConcatText(first: String, second: String, third: String, view: TextView) {
        view.text = first.plus(second).plus(third)
    }

    /**
     * getString throws JSONException when the key is missing, and every occurrence is replaced, so
     * "a-b-c" with "-" to "/" gives "a/b/c".
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun getJsonStringReplaced(key: String, expressionName: String, oldValue: String, newValue: String, response: JSONObject): String =
        response.getString(key).replace(oldValue, newValue)

    @JvmStatic
    fun appendDouble(builder: StringBuilder, prefix: String, value: Double, suffix: String) {
        // Nothing is returned; the three appends land in this order, and the double uses
        // StringBuilder's formatting, so 2.0 is written as "2.0".
        builder.append(prefix)
        builder.append(value)
        builder.append(suffix)
    }

    /**
     * Returns the builder's whole content, not only the two new parts: a builder holding "x" plus
     * "y" and "z" gives "xyz", and the builder keeps the appended text.
     */
    @JvmStatic
    fun appendTwoStrings(builder: StringBuilder, value: String, suffix: String): String =
        builder
            .append(value)
            .append(suffix).toString()

    @JvmStatic
    fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String): String =
        builder
            .append(value)
            .append(suffix).toString()

    @JvmStatic
    fun appendAndLog(builder: StringBuilder, value: String) {
        // The whole accumulated builder is logged after the append, not only the new value.
        builder.append(value)
        UiHelper.logDebug(builder.toString())
    }

    /**
     * Null parts are logged as "null".
     */
    @JvmStatic
    fun logConcat(part1: String?, part2: String?, part3: String?, part4: String?) = UiHelper.logDebug(part1.plus(part2).plus(part3).plus(part4))

    /**
     * The exception is added through its toString, so the log shows its class and message, not a
     * stack trace.
     */
    @JvmStatic
    fun logException(message: String, e: Exception) = UiHelper.logDebug(message.plus(e))

    @JvmStatic
    fun logJsonException(message: String, e: JSONException) = UiHelper.logDebug(message.plus(e))

    @JvmStatic
    fun isTrailingSide(side: Int): Boolean =
        when (side) {
            // Codes 1 to 3 give false, 4 and 5 give true, and any other code throws
            // NullPointerException.
            1, 2, 3 -> {
                false
            }
            4, 5 -> {
                true
            }
            else -> {
                throw NullPointerException()
            }
        }

    @JvmStatic
    fun getResultDouble(row: Int, column: String, cursor: List<*>): Double =
        UiHelper.getResultField(row, column, cursor)!!.toDouble()

    /**
     * The key may be null, but the field must not be.
     */
    @JvmStatic
    fun toPair(cursor: List<*>, row: Int, column: String, key: Char?): Pair<Char?, String> =
        key to UiHelper.getResultField(row, column, cursor)!!

    @JvmStatic
    @Throws(JSONException::class)
    fun newJsonObject(valueField: String, value: String): JSONObject =
        JSONObject()
            .apply {
                put(valueField, value)
            }

    /**
     * The copy happens before the second read, so if returnKey is missing the target has already
     * been changed, while a missing sourceKey leaves the target untouched.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun copyJsonField(source: JSONObject, sourceKey: String, target: JSONObject, targetKey: String, returnKey: String): String {
        target.put(targetKey, source.getString(sourceKey))
        return source.getString(returnKey)
    }

    @JvmStatic
    fun setDialogBackground(dialog: Dialog, resId: Int) {
        // A dialog without a window throws NullPointerException here.
        dialog.window!!.setBackgroundDrawableResource(resId)
    }

    /**
     * Codes 1 to 9 map to names in this order, for example 4 gives "RIGHT", and any other code
     * throws NullPointerException.
     */
    @JvmStatic
    fun toAlignName(type: Int): String =
        when (type) {
            1 -> {
                "NONE"
            }
            2 -> {
                "LEFT"
            }
            3 -> {
                "TOP"
            }
            4 -> {
                "RIGHT"
            }
            5 -> {
                "BOTTOM"
            }
            6 -> {
                "BASELINE"
            }
            7 -> {
                "CENTER"
            }
            8 -> {
                "CENTER_X"
            }
            9 -> {
                "CENTER_Y"
            }
            else -> {
                throw NullPointerException()
            }
        }

    // Short forms of UiHelper's logging, preference, query and text helpers.
    @JvmStatic fun logDebug(message: Any?) = UiHelper.logDebug(message)
    /**
     * Goes to UiHelper.log, unlike the neighbouring helpers, which all use UiHelper.logDebug.
     */
    @JvmStatic fun log(message: Any?) = UiHelper.log(message)
    @JvmStatic fun debugLog(message: Any?) = UiHelper.logDebug(message)
    @JvmStatic fun printLog(message: Any?) = UiHelper.logDebug(message)
    @JvmStatic fun logError(message: String, e: Throwable) = UiHelper.logDebug(message.plus(e))
    /**
     * Nulls become "null", so (null, "b") gives "nullb".
     */
    @JvmStatic fun concat2(first: String?, second: String?): String = first.plus(second)
    @JvmStatic fun concat3(first: String?, second: String?, third: String?): String = first.plus(second).plus(third)
    @JvmStatic fun getSharedPreferencesStr2(context: Context?, key: String, defaultValue: String?): String =
        UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun setSharedPreferencesString(context: Context?, key: String, value: Any?) =
        UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun executeSql(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun querySql(sql: String, params: List<Map<*, *>?>?, db: EtDatabaseHelper?) = UiHelper.querySql(sql, params, db)
    @JvmStatic fun getResultField(row: Int, column: String, result: List<*>?): String? = UiHelper.getResultField(row, column, result)

    /** The field of a query row read as a number; a missing or non-numeric field throws. */
    @JvmStatic fun getDouble(row: Int, column: String, result: List<*>?): Double =
        UiHelper.getResultField(row, column, result)!!.toDouble()

    /** Shows first, separator and second joined on the label. */
    @JvmStatic fun setTextConcat(first: String?, separator: String, second: String?, label: TextView) {
        // Same result as setJoinedText, including "null" for a null part.
        label.text = first.plus(separator).plus(second)
    }

    /** Gives the view text and suffix (the control's role) as its spoken description. */
    @JvmStatic fun setAccessibilityLabel(text: String?, suffix: String?, view: View) {
        view.contentDescription = text.plus(suffix)
    }
    // region log, preference, JSON and file helpers
    @JvmStatic fun logConcat(part1: String?, part2: String?) = UiHelper.logDebug(part1.plus(part2))
    /**
     * Passes a possibly null context straight through to UiHelper.
     */
    @JvmStatic fun getSharedPreferencesBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean =
        UiHelper.getSharedPreferencesBoolean(context, key, defaultValue)
    @JvmStatic fun isValidJson(text: String?): Boolean = UiHelper.isValidJson(text)

    /**
     * Reads an API answer: the server refuses a request with "ERROR:<message>" or a JSON object
     * {"error": message}; anything else that is JSON is a result. Gives (success, message); a
     * refusal is logged under the API's name, and shown as a toast when showError is set.
     */
    @JvmStatic fun parseApiResult(context: Context, response: String?, apiName: String, showError: Boolean): Pair<Boolean, String> {
        // A null reply is treated as empty text, and surrounding whitespace is removed before any
        // check.
        val text = response?.trim() ?: ""
        // The order of the checks matters: the "ERROR:" prefix is tested before JSON validity, so
        // "ERROR:timeout" gives "timeout" even though it is not JSON.
        val message: String? = when {
            text.startsWith("ERROR:") -> text.substring("ERROR:".length)
            !UiHelper.isValidJson(text) -> "invalid response"
            // Only object replies are searched for "error": {"error":"denied"} gives (false,
            // "denied"), while {"data":1} or a JSON array counts as success.
            text.startsWith("{") && JSONObject(text).has("error") -> JSONObject(text).optString("error")
            else -> null
        }
        // Success always carries an empty message.
        if (message == null) return Pair(true, "")
        UiHelper.logDebug("$apiName failed: $message")
        if (showError) {
            // Toast.makeText needs a thread with a Looper, normally the main thread.
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
        }
        return Pair(false, message)
    }

    /** Writes text to the file name in the app's databases folder, where it is read at the next start. */
    @JvmStatic fun saveToDatabaseDir(context: Context, name: String, text: String) {
        try {
            // getDir creates the directory if needed, and writeText replaces any existing file of
            // that name, using UTF-8.
            java.io.File(context.getDir("databases", Context.MODE_PRIVATE), name).writeText(text)
        } catch (e: java.io.IOException) {
            // Only IOException is caught; the failure is logged and the caller is not told.
            UiHelper.logDebug("saveToDatabaseDir $name: $e")
        }
    }
    // endregion
}
