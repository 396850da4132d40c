/*
 * Keeps the notice list and the last raw reply, and mirrors the list into etraffic_notice.
 * fetchNotices requests the list with a type-1 ApiResultHandler, which refills notices and calls
 * updateDb only on a changed reply.
 */
package app.cache.callbacks

import app.beacon.ActivityAction
import app.model.Notice
import app.net.ApiCaller
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

object NoticeCache {
    // notice
    var lastResult = ""
    val notices = ArrayList<Notice>()

    /**
     * Deletes every notice row, then inserts one row per notice in list order with the type column
     * fixed to "notice"; ActivityAction 2 runs 500 ms later.
     */
    fun updateDb(activity: MainActivity) {
        UiHelper.executeSql("DELETE FROM etraffic_notice", null)

        notices.forEach { notice ->
            val params = arrayListOf(
                hashMapOf('s' to notice.id),
                hashMapOf('s' to notice.title),
                hashMapOf('s' to "notice"),
                hashMapOf('s' to notice.date),
                hashMapOf('s' to notice.period),
                hashMapOf('s' to notice.region)
            )
            UiHelper.executeSql(
                "INSERT INTO etraffic_notice (noticeId, title, type, date, period, region) VALUES (?, ?, ?, ?, ?, ?)",
                params
            )
        }

        activity.runDelayed(500L, ActivityAction(activity, 2))
    }

    /**
     * Sends only the language code, and the reply goes to handler type 1.
     */
    fun fetchNotices(context: MainActivity, function: (Boolean) -> Unit) {
        val arrayList = JSONObject().put("lang", Main.languageCode)

        ApiCaller.sendRequest(context, Main.productionUrlC, "etraffic_api_get_notices_list", arrayList, ApiResultHandler(function, context, 1))
    }
}
