package app.marker

import app.tunnel.ActionRunnable
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

object HtmlLoader {
    @JvmField
    var lastHtml: String? = null

    /** The cross-harbour tunnel toll page or list last loaded, the same value as lastHtml. */
    var crossHarbourTunnelToll: String
        get() = lastHtml ?: ""
        set(value) {
            lastHtml = value
        }

    /** Asks for tunnel [id]'s tolls; [onLoaded] runs once they are stored (a crossing's marker: CallbackTask 6). */
    fun loadHtml(context: MainActivity, id: String, onLoaded: () -> Any? = {}) {
        lastHtml = ""
        val isGetHtml = if (Main.htmlMode) "Y" else "N"
        val map = JSONObject()
            .put("lang", Main.languageCode)
            .put("id", id)
            .put("isGetHtml", isGetHtml)
        Thread(ActionRunnable(4, context, map, id, onLoaded)).start()
    }
}
