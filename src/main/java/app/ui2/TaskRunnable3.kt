package app.ui2

import app.settings.SettingContentView
import app.util2.UiHelper
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.net.URL

/**
 * A background job chosen by kind; each kind casts the three values to its own types.
 */
class TaskRunnable3(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            23 -> {
                // Reads the option list and shows the page whose address it holds under the
                // language's key (URL_EN, URL_SC or URL_TC) in the settings web view.
                val url = (first as Ref.ObjectRef<*>).element as String
                val view = second as SettingContentView
                val key = (third as Ref.ObjectRef<*>).element as String
                try {
                    val result = String(URL(url).readBytes(), Charsets.UTF_8)
                    UiHelper.logDebug("URL >>>> $url ||Result $result")
                    val pageUrl = JSONObject(result).optString(key)
                    view.activity.runOnUiThread { UiHelper.loadUrlInWebView(view.binding.webView, pageUrl) }
                } catch (e: Exception) {
                    UiHelper.logDebug("option list not read: $e")
                }
            }
        }
    }
}
