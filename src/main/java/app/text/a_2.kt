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
 * 再編成で使われたヘルパー関数
 */
object a_2 {
    /**
     * Throws IndexOutOfBoundsException when index is outside s; transform is never called then.
     */
    @JvmStatic
    fun e(s: CharSequence, index: Int, transform: (Char) -> Any?): Any? =
        transform(s[index])

    @JvmStatic
    fun q(width: Int, height: Int, target: LinearLayout) {
        // Replaces the whole params object, so any margins or weight set earlier on target are
        // dropped.
        target.layoutParams = LinearLayout.LayoutParams(width, height)
    }

    @JvmStatic
    fun o(activity: MainActivity, paramName: String): RouteSearchView {
        val panel = RouteSearchView(activity)
        Intrinsics.checkNotNullParameter(panel, paramName)
        return panel
    }

    @JvmStatic
    fun k(a: String, b: String, c: String, d: String): String = a + b + c + d

    @JvmStatic
    @Throws(JSONException::class)
    fun m(value: String?, valueName: String, fieldName: String, resultName: String, obj: JSONObject): String {
        // value is checked before the lookup, so a null value fails even when the field exists; a
        // missing field makes getString throw JSONException.
        Intrinsics.checkNotNullExpressionValue(value, valueName)
        val string = obj.getString(fieldName)
        Intrinsics.checkNotNullExpressionValue(string, resultName)
        return string
    }

    @JvmStatic
    fun j(value: String?, valueName: String, activity: MainActivity, resId: Int, resultName: String): String {
        // value is checked before the resource lookup, so a null value fails first.
        Intrinsics.checkNotNullExpressionValue(value, valueName)
        val string = activity.getString(resId)
        Intrinsics.checkNotNullExpressionValue(string, resultName)
        return string
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun A(arr: ArrayList<*>, index: Int, field: String, dest: JSONObject, fieldDest: String) {
        // A null field throws NullPointerException, and a non-numeric one throws
        // NumberFormatException before dest is touched.
        dest.put(fieldDest, UiHelper.getResultField(index, field, arr)!!.toDouble())
    }

    /**
     * With attachToRoot true, inflate returns container rather than the new view.
     */
    @JvmStatic
    fun d(activity: MainActivity, name: String, layoutId: Int, container: ViewGroup?, attachToRoot: Boolean) =
        LayoutInflater.from(activity).also { Intrinsics.checkNotNullExpressionValue(it, name) }
            .inflate(layoutId, container, attachToRoot)

    @JvmStatic
    @Throws(JSONException::class)
    fun y(arr: ArrayList<*>, index: Int, field: String, dest: JSONObject, fieldDest: String) {
        // A null field throws here, so dest never gets a null entry.
        dest.put(fieldDest, UiHelper.getResultField(index, field, arr)!!)
    }

    @JvmStatic
    fun a(token: Int) = when (token) {
        1 -> 1
        2 -> 2
        3 -> 3
        4 -> 4
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun u(value: Any?) {
        if (value != null) {
            throw ClassCastException()
        }
    }

    @JvmStatic
    fun c(activity: MainActivity, resId: Int, width: Int, height: Int, filter: Boolean) =
        Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.resources, resId), width, height, filter)

    @JvmStatic
    fun i(index: Int, value: String?, field: String, arr: ArrayList<*>): String {
        Intrinsics.checkNotNull(value)
        var value1 = UiHelper.getResultField(index, field, arr)!!
        return value1
    }

    @JvmStatic
    fun b(index: Int, field: String, arr: ArrayList<*>): Int {
        return UiHelper.getResultField(index, field, arr)!!.toInt()
    }

    @JvmStatic
    fun p(activity: MainActivity, value: String?, valueName: String): RouteSearchView {
        val panel: RouteSearchView = activity.routeSearchView()
        Intrinsics.checkNotNullParameter(value, valueName)
        return panel
    }

    @JvmStatic
    fun n(prefix: String, value: Double, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    @JvmStatic
    fun x(
        sb: StringBuilder,
        s1: String?,
        s2: String?,
        s3: String?,
        s4: String?
    ) {
        // Appends in place to sb; nothing is returned.
        sb.append(s1).append(s2).append(s3).append(s4)
    }

    @JvmStatic
    fun l(a: String, b: String, c: String, d: String, e: String) =
        StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    @JvmStatic
    fun t(e: Exception, a: StringBuilder, msg: String) {
        // Mutates a; a null exception message appends the text "null".
        Logger2.log(msg, a.append(e.message).toString())
    }

    @JvmStatic
    fun f(value: Int, prefix: String): String = StringBuilder(prefix).append(value).toString()

    @JvmStatic
    fun g(first: Int, prefix: String, second: Int, infix: String): String =
        StringBuilder(prefix).append(first).append(infix).append(second).toString()

    /**
     * 接頭辞、値、接尾辞を連結した文字列を返します。
     * @param v 挿入する値。
     * @param s1 戻り文字列接頭辞。
     * @param s2 値の後に付加する文字列。
     * @return 連結した文字列。
     */
    @JvmStatic
    fun h(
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
    fun v(
        str1: String,
        str2: String,
        str3: String,
        layout: LinearLayout,
    ) {
        layout.contentDescription = str1 + str2 + str3
    }

    @JvmStatic
    fun B(token: Int) = when (token) {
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
    fun z(name: String?, value1: String?, value2: String?, value3: String?, value4: String?) =
        name + value1 + value2 + value3 + value4

    @JvmStatic
    fun s(value: Int, prefix: String, second: Int, suffix: String) =
        UiHelper.logDebug(StringBuilder(prefix).append(value).append(suffix).append(second).toString())

    @JvmStatic
    fun w(prefix: String, json: JSONObject) = UiHelper.logDebug(StringBuilder(prefix).append(json).toString())

    @JvmStatic
    fun r(value: Int, prefix: String) = UiHelper.logDebug(StringBuilder(prefix).append(value).toString())
}
