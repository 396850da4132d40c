// Stand-in for HMS com.huawei.hms.push.RemoteMessage (not served): a push message's sender, id and data.
package com.huawei.hms.push

import org.json.JSONObject

class RemoteMessage(val from: String?, private val messageId: String?, private val dataOfMap: Map<String, String>) {
    fun getMessageId(): String? = messageId
    fun getDataOfMap(): Map<String, String> = dataOfMap
    /** The data as a JSON object text. */
    fun getData(): String = JSONObject(dataOfMap).toString()
}
