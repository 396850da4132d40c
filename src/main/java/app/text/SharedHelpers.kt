/*
 * Stateless helpers: many build strings with StringBuilder or plus, some copy result fields from
 * UiHelper into a JSONObject after forcing them non-null, and others send text to
 * UiHelper.logDebug or Logger2. The Intrinsics checks fail fast on null, putting the given name in
 * the failure message. The object holds no fields, so calls need no particular order.
 */
package app.text

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.galbefen.MainActivity
import kotlin.jvm.internal.Intrinsics
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import app.routesearch.RouteSearchView
import app.util2.UiHelper

/**
 * Small helpers shared by many callers: string building, debug logging, result-field and JSON
 * copying, and view setup.
 */
object SharedHelpers {
    /**
     * Throws an index-out-of-bounds exception when index is outside 0 until s.length; otherwise
     * returns whatever transform yields for that char.
     */
    @JvmStatic
    fun transformCharAt(s: CharSequence, index: Int, transform: (Char) -> Any?): Any? =
        transform(s[index])

    /**
     * Replaces the whole params object, so any weight, gravity or margins set earlier are lost.
     */
    @JvmStatic
    fun setLinearLayoutSize(width: Int, height: Int, target: LinearLayout) {
        target.layoutParams = LinearLayout.LayoutParams(width, height)
    }

    @JvmStatic
    fun newRouteSearchView(activity: MainActivity, paramName: String): RouteSearchView {
        val panel = RouteSearchView(activity)
        // The check runs on a freshly constructed view; paramName only labels the failure message.
        Intrinsics.checkNotNullParameter(panel, paramName)
        return panel
    }

    @JvmStatic
    fun concat4(a: String, b: String, c: String, d: String): String = a + b + c + d

    /**
     * value is only null-checked; the returned text comes from fieldName, and getString throws
     * JSONException when that field is absent.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun checkedJsonString(value: String?, valueName: String, fieldName: String, resultName: String, obj: JSONObject): String {
        Intrinsics.checkNotNullExpressionValue(value, valueName)
        val string = obj.getString(fieldName)
        Intrinsics.checkNotNullExpressionValue(string, resultName)
        return string
    }

    @JvmStatic
    fun checkedResString(value: String?, valueName: String, activity: MainActivity, resId: Int, resultName: String): String {
        Intrinsics.checkNotNullExpressionValue(value, valueName)
        // getString throws Resources.NotFoundException for an unknown resId.
        val string = activity.getString(resId)
        Intrinsics.checkNotNullExpressionValue(string, resultName)
        return string
    }

    /**
     * The field must be non-null and parse as a double, e.g. "12.5"; null throws
     * NullPointerException and "abc" throws NumberFormatException before anything is put.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun putResultDouble(arr: ArrayList<*>, index: Int, field: String, dest: JSONObject, fieldDest: String) {
        dest.put(fieldDest, UiHelper.getResultField(index, field, arr)!!.toDouble())
    }

    /**
     * With attachToRoot true and a non-null container the container is returned, otherwise the
     * inflated view itself.
     */
    @JvmStatic
    fun inflateLayout(activity: MainActivity, name: String, layoutId: Int, container: ViewGroup?, attachToRoot: Boolean) =
        LayoutInflater.from(activity).also { Intrinsics.checkNotNullExpressionValue(it, name) }
            .inflate(layoutId, container, attachToRoot)

    @JvmStatic
    @Throws(JSONException::class)
    fun putResultField(arr: ArrayList<*>, index: Int, field: String, dest: JSONObject, fieldDest: String) {
        // Any existing fieldDest mapping in dest is overwritten, and a null field throws before
        // the put.
        dest.put(fieldDest, UiHelper.getResultField(index, field, arr)!!)
    }

    /**
     * Passes 1 through 4 back unchanged and throws NullPointerException for any other value, such
     * as 0 or 5.
     */
    @JvmStatic
    fun requireBracketToken(token: Int) = when (token) {
        1 -> 1
        2 -> 2
        3 -> 3
        4 -> 4
        else -> throw NullPointerException()
    }

    /**
     * Only null passes; any non-null value, of whatever type, throws ClassCastException.
     */
    @JvmStatic
    fun failCastUnlessNull(value: Any?) {
        if (value != null) {
            throw ClassCastException()
        }
    }

    /**
     * Decodes at the resource's own size first, then scales to width by height; filter turns on
     * bilinear filtering.
     */
    @JvmStatic
    fun decodeScaledBitmap(activity: MainActivity, resId: Int, width: Int, height: Int, filter: Boolean) =
        Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.resources, resId), width, height, filter)

    @JvmStatic
    fun checkedResultField(index: Int, value: String?, field: String, arr: ArrayList<*>): String {
        // A null value fails before the lookup; the returned string comes from the result field
        // alone.
        Intrinsics.checkNotNull(value)
        var value1 = UiHelper.getResultField(index, field, arr)!!
        return value1
    }

    @JvmStatic
    fun resultFieldInt(index: Int, field: String, arr: ArrayList<*>): Int {
        // Only integer text parses: "3" gives 3, while "3.0" throws NumberFormatException.
        return UiHelper.getResultField(index, field, arr)!!.toInt()
    }

    @JvmStatic
    fun checkedRouteSearchView(activity: MainActivity, value: String?, valueName: String): RouteSearchView {
        // The view is fetched before value is checked, so routeSearchView() runs even when the
        // check then throws.
        val panel: RouteSearchView = activity.routeSearchView()
        Intrinsics.checkNotNullParameter(value, valueName)
        return panel
    }

    /**
     * Returns the builder rather than a string, so callers can keep appending; "(", 1.5, ")" gives
     * "(1.5)".
     */
    @JvmStatic
    fun wrapDoubleBuilder(prefix: String, value: Double, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    @JvmStatic
    fun append4(
        sb: StringBuilder,
        s1: String?,
        s2: String?,
        s3: String?,
        s4: String?
    ) {
        // A null argument is appended as the text "null".
        sb.append(s1).append(s2).append(s3).append(s4)
    }

    @JvmStatic
    fun concat5(a: String, b: String, c: String, d: String, e: String) =
        StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    @JvmStatic
    fun logExceptionMessage(e: Exception, a: StringBuilder, msg: String) {
        // Mutates the caller's builder a; a null exception message appends "null".
        Logger2.log(msg, a.append(e.message).toString())
    }

    @JvmStatic
    fun prefixInt(value: Int, prefix: String): String = StringBuilder(prefix).append(value).toString()

    /**
     * Output order differs from parameter order: 1, "a", 2, "-" yields "a1-2".
     */
    @JvmStatic
    fun prefixIntPair(first: Int, prefix: String, second: Int, infix: String): String =
        StringBuilder(prefix).append(first).append(infix).append(second).toString()

    /**
     * 接頭辞、値、接尾辞を連結した文字列を返します。
     * @param v 挿入する値。
     * @param s1 戻り文字列接頭辞。
     * @param s2 値の後に付加する文字列。
     * @return 連結した文字列。
     */
    @JvmStatic
    fun wrapInt(
        v: Int,
        s1: String,
        s2: String
    ): String {
        return StringBuilder(s1).append(v).append(s2).toString()
    }

    /**
     * 連結した文字列をレイアウトのコンテンツ説明に設定します。
     * @param str1 最初の文字列。
     * @param str2 次の文字列。
     * @param str3 最後の文字列。
     * @param layout レイアウトオブジェクト。
     */
    @JvmStatic
    fun setJoinedDescription(
        str1: String,
        str2: String,
        str3: String,
        layout: LinearLayout,
    ) {
        layout.contentDescription = str1 + str2 + str3
    }

    @JvmStatic
    fun tokenName(token: Int) = when (token) {
        1 -> "BEGIN_ARRAY"
        2 -> "END_ARRAY"
        3 -> "BEGIN_OBJECT"
        4 -> "END_OBJECT"
        5 -> "NAME"
        6 -> "STRING"
        7 -> "NUMBER"
        8 -> "BOOLEAN"
        9 -> "NULL"
        10 -> "END_DOCUMENT"
        else -> "null"
    }

    @JvmStatic
    fun concatNullable5(name: String?, value1: String?, value2: String?, value3: String?, value4: String?) =
        name + value1 + value2 + value3 + value4

    @JvmStatic
    fun logIntPair(value: Int, prefix: String, second: Int, suffix: String) =
        UiHelper.logDebug(StringBuilder(prefix).append(value).append(suffix).append(second).toString())

    /**
     * The object is rendered with its compact toString text.
     */
    @JvmStatic
    fun logJson(prefix: String, json: JSONObject) = UiHelper.logDebug(StringBuilder(prefix).append(json).toString())

    @JvmStatic
    fun logInt(value: Int, prefix: String) = UiHelper.logDebug(StringBuilder(prefix).append(value).toString())
}
