/*
 * Stateless helpers: string builders and loggers that append to a caller's StringBuilder, name and
 * number mappings for operations, view states and key stores, and view-visibility changes. The
 * view-state helpers share one numbering. mapVisibilityToState and getViewState produce 2, 3 and
 * 4, which stateName renders as VISIBLE, GONE and INVISIBLE. applyVisibilityState changes or
 * detaches a view according to the index TextFormatter.ordinal gives for a state. No state is kept
 * between calls, and every member is @JvmStatic so Java callers reach it without going through
 * INSTANCE.
 */
package app.ui

import android.os.Parcel
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.a5_2
import com.google.android.gms.internal.measurement.WireFormatSizes
import com.google.android.gms.internal.measurement.z5
import com.galbefen.MainActivity
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.api.location.common.HMSLocationLog
import com.huawei.hms.support.log.HMSLog
import format.TextFormatter
import logging.Logger2
import org.json.JSONObject
import parcel.ParcelHelper
import app.util2.UiHelper

object SpecialEffectsUtils {

    @JvmStatic
    fun setDescription(prefix: CharSequence, suffix: String, view: TextView) {
        // Joins prefix and suffix into the accessibility description only; prefix goes through
        // toString, so any spans it carries are dropped, and the visible text is unchanged.
        view.contentDescription = prefix.toString() + suffix
    }

    @JvmStatic
    fun logExceptionTo(e: Exception, content: StringBuilder, logTag: String) {
        // The caller's builder is changed in place and still holds the appended message after
        // return; a null message appends the text "null".
        content.append(e.message)
        HMSLog.e(logTag, content.toString())
    }

    @JvmStatic
    fun logConcat(first: String, second: String) {
        UiHelper.logDebug(StringBuilder(first).append(second).toString())
    }

    @JvmStatic
    fun logThrowableTo(e: Throwable, content: StringBuilder, logTag: String) {
        // Same append-then-log flow as logExceptionTo, but it accepts any Throwable and writes
        // through Logger2.error.
        content.append(e.message)
        Logger2.error(logTag, content.toString())
    }

    @JvmStatic
    fun concatFive(first: String, second: String, third: String, fourth: String, fifth: String): StringBuilder {
        return StringBuilder(first).append(second).append(third).append(fourth).append(fifth)
    }

    @JvmStatic
    fun operationName(operation: Int): String {
        return when (operation) {
            // Unknown codes, including 0, return the four-letter text "null", not a null
            // reference.
            1 -> "NONE"
            2 -> "ADDING"
            3 -> "REMOVING"
            else -> "null"
        }
    }

    @JvmStatic
    fun stateName(state: Int): String {
        return when (state) {
            // Codes 2, 3 and 4 are the ones mapVisibilityToState and getViewState return; REMOVED
            // (1) is never produced by those two.
            1 -> "REMOVED"
            2 -> "VISIBLE"
            3 -> "GONE"
            4 -> "INVISIBLE"
            else -> "null"
        }
    }

    @JvmStatic
    fun applyVisibilityState(view: View, state: Int) {

        // The branch follows the index TextFormatter.ordinal returns for state, not state itself;
        // an index outside 0 to 3 leaves the view untouched.
        when (TextFormatter.ordinal(state)) {
            0 -> {
                // Removal needs a parent, so a view that is already detached is skipped without
                // logging.
                val parent = view.getParent() as ViewGroup?
                if (parent != null) {
                    // The isLoggable check keeps the message string from being built when verbose
                    // logging is off.
                    if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view $view from container $parent")
                    }
                    parent.removeView(view)
                }
            }
            1 -> {
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view $view to VISIBLE")
                }
                view.visibility = View.VISIBLE
            }
            2 -> {
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view $view to GONE")
                }
                view.visibility = View.GONE
            }
            3 -> {
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view $view to INVISIBLE")
                }
                view.visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }

    @JvmStatic
    fun mapVisibilityToState(visibility: Int): Int {
        // Maps View.VISIBLE (0), INVISIBLE (4) and GONE (8) to the codes stateName names, so 8
        // gives 3 (GONE). Any other value throws IllegalArgumentException with a message built by
        // SharedHelpers.prefixInt.
        return when (visibility) {
            0 -> 2
            4 -> 4
            8 -> 3
            else -> throw IllegalArgumentException(app.text.SharedHelpers.prefixInt(visibility, "Unknown visibility "))
        }
    }

    @JvmStatic
    fun getViewState(view: View): Int {
        // A fully transparent view that is still VISIBLE counts as 4 (INVISIBLE). Otherwise the
        // real visibility decides, so alpha 0 with GONE still gives 3.
        return if (view.getAlpha() == 0x0.toFloat() && view.getVisibility() == View.VISIBLE) {
            4
        } else mapVisibilityToState(view.getVisibility())
    }

    @JvmStatic
    fun keyStoreName(type: Int): String {
        // Type 1 gives the same name here and in keyStoreProviderName, but type 2 differs between
        // the two, so callers must pick the matching function. Other types throw
        // NullPointerException.
        return when (type) {
            1 -> "AndroidKeyStore"
            2 -> "HwKeystore"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun keyStoreProviderName(type: Int): String {
        return when (type) {
            1 -> "AndroidKeyStore"
            2 -> "HwUniversalKeyStoreProvider"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun mapKeyType(type: Int): Int {
        // Only 1, 2 and 3 are accepted; any other type throws NullPointerException rather than
        // returning a default.
        return when (type) {
            1 -> 3
            2 -> 12
            3 -> 15
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun scaledOptDouble(json: JSONObject, key: String, fallback: Double, divisor: Double, factor: Double): Double {
        // optDouble returns fallback when the key is missing or not numeric, and the value is
        // divided before it is multiplied. {"speed": 50} with divisor 100 and factor 2 gives 1.0,
        // and a missing key with fallback 10 gives 0.2. A divisor of 0 yields infinity or NaN, not
        // an exception.
        return json.optDouble(key, fallback) / divisor * factor
    }

    @JvmStatic
    fun sumWithOffset(value: Int, first: Int, second: Int): Int {
        // Adds both ints to the size WireFormatSizes.varintSize reports for value; sumWithOffsets
        // does the same with a third addend.
        return WireFormatSizes.varintSize(value) + first + second
    }

    @JvmStatic
    fun sumWithOffsets(value: Int, first: Int, second: Int, third: Int): Int {
        return WireFormatSizes.varintSize(value) + first + second + third
    }

    @JvmStatic
    fun getDisplayMetricsFor(first: Int, second: Int, activity: MainActivity): DisplayMetrics {
        // Runs UiHelper.themeColors with the two ints before reading the metrics; the returned
        // metrics come only from the activity's resources.
        UiHelper.themeColors(first, second)
        return activity.resources.displayMetrics
    }

    @JvmStatic
    fun inflateLayout(parent: ViewGroup, paramName: String, layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View {
        // The inflater comes from parent's context, but the view is attached only when root is
        // non-null and attachToRoot is true. In that case the returned view is root itself.
        return LayoutInflater.from(parent.context).inflate(layoutId, root, attachToRoot)
    }

    @JvmStatic
    fun appendRecyclerInfo(recyclerView: RecyclerView, content: StringBuilder): String {
        // The list's label is package-private to the library: by reflection.
        content.append(RecyclerView::class.java.getDeclaredMethod("exceptionLabel").apply { isAccessible = true }.invoke(recyclerView))
        // Returns the whole builder text, including anything the caller placed before the label.
        return content.toString()
    }

    @JvmStatic
    fun setTextAndGetString(activity: MainActivity, textId: Int, targetView: TextView, resultId: Int): String {
        // Both ids are string resources of the activity: the first is shown in targetView, and
        // only the second is returned.
        targetView.text = activity.getString(textId)
        return activity.getString(resultId)
    }

    @JvmStatic
    fun appendExceptionMessage(e: Exception, content: StringBuilder): String {
        content.append(e.message)
        return content.toString()
    }

    @JvmStatic
    fun concatWithClass(prefix: String, cls: Class<*>, suffix: String): String {
        // Appending a Class uses its toString, so String::class.java puts "class java.lang.String"
        // between prefix and suffix.
        return StringBuilder(prefix).append(cls).append(suffix).toString()
    }

    @JvmStatic
    fun concatTwo(first: String, second: String): String {
        return StringBuilder(first).append(second).toString()
    }

    @JvmStatic
    fun concatFour(first: String, second: String, third: String, fourth: String): String {
        return first + second + third + fourth
    }

    @JvmStatic
    fun appendIntAndChar(content: StringBuilder, number: Int, suffix: Char): String {
        // content is changed in place: if it already holds "x=", then 5 and ';' make both the
        // builder and the result "x=5;".
        content.append(number)
        content.append(suffix)
        return content.toString()
    }

    @JvmStatic
    fun buildWithInt(number: Int, prefix: String, suffix: String): StringBuilder {
        // Returns the builder so callers can keep appending: 3, "(" and ")" give "(3)".
        return StringBuilder(prefix).append(number).append(suffix)
    }

    @JvmStatic
    fun buildWithInts(prefix: String, first: Int, second: Int, middle: String, suffix: String): StringBuilder {
        // second follows middle, so "[", 1, 2, ".." and "]" build "[1..2]".
        return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix)
    }

    @JvmStatic
    fun buildFive(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder {
        // Each null argument is appended as the text "null", so ("a", null, "b", null, null)
        // builds "anullbnullnull".
        return StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)
    }

    @JvmStatic
    fun unsupportedOperation(source: Parcel): UnsupportedOperationException {
        // ParcelHelper.check runs on the parcel first; the exception is returned, not thrown, so
        // the caller must throw it.
        ParcelHelper.check(source)
        return UnsupportedOperationException()
    }

    @JvmStatic
    fun logInt(number: Int, prefix: String, logTag: String) {
        HMSLog.i(logTag, StringBuilder(prefix).append(number).toString())
    }

    @JvmStatic
    fun requireNullA5(value: a5_2?) {
        // Only null passes; any a5_2 instance makes the call throw ClassCastException, and
        // requireNullZ5 applies the same rule to z5.
        if (value != null) {
            throw ClassCastException()
        }
    }

    @JvmStatic
    fun requireNullZ5(value: z5?) {
        if (value != null) {
            throw ClassCastException()
        }
    }

    @JvmStatic
    fun logApiException(e: ApiException, content: StringBuilder, moduleName: String, logTag: String) {
        // Appends the message to the caller's builder, then logs it under both moduleName and
        // logTag.
        content.append(e.message)
        HMSLocationLog.e(moduleName, logTag, content.toString())
    }
}
