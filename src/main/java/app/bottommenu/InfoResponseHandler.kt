package app.bottommenu

import android.content.Intent
import android.net.Uri
import android.os.Build
import app.info.HeaderScrollBinding
import app.model2.OtherInfoMessage
import app.util2.UiHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Combined handler for the other-info list that handles both the response
 * callback and the info item click callback.
 *
 * mode=0: parse the JSON response items into the list
 * otherwise: open the link of the clicked item via ACTION_VIEW
 *
 * @param screen the [HeaderScrollBinding] holding the list, adapter, and host activity
 * @param mode   0 = response handler, otherwise item click handler
 */
class InfoResponseHandler(
    val screen: HeaderScrollBinding,
    val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val response = p1 as String
                try {
                    UiHelper.log("OTHER INFO RESULT =" + response)

                    // From API 31 the response is parsed as is; older versions strip every
                    // backslash first, including escapes inside string values.
                    val array = if (Build.VERSION.SDK_INT >= 31) {
                        JSONArray(response)
                    } else {
                        JSONArray(response.replace("\\", ""))
                    }
                    val dataLength = array.length()
                    // Items are appended to screen.infoItems, which is not cleared here.
                    for (i in 0 until dataLength) {
                        val item = array.getJSONObject(i)
                        val info = JSONObject()
                        info.put("TITLE", item.getString("TITLE"))
                        info.put("URL", item.getString("LINK"))

                        screen.infoItems.add(OtherInfoMessage(info))

                        UiHelper.log("OTHER INFO DATA =" + info)
                    }
                    screen.infoAdapter.notifyDataSetChanged()
                    screen.context.pagerController.refresh()
                } catch (e: JSONException) {
                    UiHelper.log("Exception = " + e)
                }
            }
            else -> {
                // LINK was stored under the URL key when the response was parsed.
                val otherInfoMessage = p1 as OtherInfoMessage
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse(otherInfoMessage.data.getString("URL"))
                screen.context.startActivity(intent)
            }
        }
    }
}
