package app.base

import android.util.Log
import java.text.MessageFormat

/** Tagged log lines; messages may hold {0}-style places filled from the arguments. */
object AppLogger {
    @JvmStatic fun formatTag(tag: String?): String = "App-" + (tag ?: "")
    @JvmStatic fun formatMessage(tag: String?, message: String?): String = "[${tag ?: ""}] ${message ?: ""}"
    private fun fill(message: String?, args: Array<out Any?>): String {
        val list = (args.singleOrNull() as? Array<*>)?.toList() ?: args.toList()
        return if (list.isEmpty()) message ?: "" else MessageFormat.format(message ?: "", *list.toTypedArray())
    }

    @JvmStatic fun info(tag: String?, message: String?, vararg args: Any?) { Log.i(formatTag(tag), fill(message, args)) }
    @JvmStatic fun e(tag: String?, message: String?) { Log.e(formatTag(tag), message ?: "") }
    @JvmStatic fun error(tag: String?, message: String?, vararg args: Any?) { Log.e(formatTag(tag), fill(message, args)) }
    @JvmStatic fun log(tag: String?, message: String?) { Log.d(formatTag(tag), message ?: "") }

    // --- where the credential kit's log lines go when one is set (dropped when null) ---
    @JvmField var sink: wh.LogSink? = null
}
