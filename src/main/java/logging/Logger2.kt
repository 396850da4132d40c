package logging

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import app.util2.UiHelper

/** Tagged log lines (debug, info, warning, error) and recorded actions. */
object Logger2 {
    @JvmStatic fun log() = UiHelper.logDebug("log")
    @JvmStatic fun log(tag: String, message: String) = UiHelper.logDebug("[$tag] $message")
    @JvmStatic fun d(tag: String, message: String) = log(tag, message)
    @JvmStatic fun info(tag: String, message: String) { Log.i(tag, message) }
    @JvmStatic fun w(tag: String, message: String) { Log.w(tag, message) }
    @JvmStatic fun error(tag: String, message: String) { Log.e(tag, message) }
    @JvmStatic fun logAction(prefix: String, value: String) = UiHelper.recordAction(prefix + value)
    /** The screen metrics of the context (the scales are those already applied to it). */
    @JvmStatic fun displayMetrics(scale: Float, fontScale: Float, context: Context): DisplayMetrics = context.resources.displayMetrics
}
