/*
 * Runs one of three recurring jobs for MainActivity, picked by taskType each time the Runnable
 * executes. Type 0 polls once a second on the main looper while MainActivity.oblaLioOnOff is set.
 * On each tick it either shows the network dialog when offline or calls refreshStatus. Type 1
 * reposts itself on the activity's handler every minute and, when logging is enabled, packs the
 * loclog rows into one delimited string and posts it to the server. Any other type launches
 * fetchAnnouncements in the activity's lifecycleScope and passes completion to an AnalyticsEvent
 * built with this same task.
 */
package app.util2

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.net.ApiCaller
import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import app.ui3.OsmLogResultHandler

class PeriodicTask(
    val activity: MainActivity,
    val taskType: Int
) : Runnable {
    override fun run() {
        // taskType is fixed at construction, so an instance always takes the same branch, and
        // every value other than 0 and 1 lands in the announcement branch.
        when (taskType) {
            0 -> {
            // When the screen is not in the foreground, nothing is reposted and the polling loop stops.
            if (MainActivity.oblaLioOnOff) {
                // When offline but the dialog was shown less than an hour ago, for example
                // 1,800,000 ms earlier, the hour test fails and the else branch still calls
                // refreshStatus. With the stored default "0" the first offline tick always passes.
                // The stored value must parse as a Long, or toLong throws.
                val isNetworkAvailable = UiHelper.isNetworkAvailable()
                // While offline, the network dialog is shown at most once an hour
                if (!isNetworkAvailable && System.currentTimeMillis() - UiHelper.getSharedPreferencesStr2(
                        activity,
                        "lastCheckNetwork",
                        "0"
                    )!!.toLong() > 3600000L
                ) {
                    // If the dialog is already showing, nothing is stored, so the same test
                    // repeats on the next tick.
                    if (!activity.networkDialog().isShowing() && MainActivity.oblaLioOnOff) {
                        // The loading dialog is dismissed first so the two dialogs are not shown
                        // together.
                        if (activity.loadingDialog.isActive) {
                            activity.loadingDialog.dismiss()
                        }
                        if (!activity.networkDialog().isShowing()) {
                            activity.networkDialog().show()
                        } else {
                            activity.networkDialog().dismiss()
                            activity.networkDialog().show()
                        }
                        // The time is written only after the dialog is shown, and that starts the
                        // one-hour quiet period.
                        UiHelper.setSharedPreferencesString(
                            activity,
                            "lastCheckNetwork",
                            System.currentTimeMillis().toString()
                        )
                    }
                } else {
                    if (!MainActivity.categoryVisibility) {
                        UiHelper.isNetworkAvailable()
                    }
                    activity.refreshStatus()
                }
                // The same instance is posted again, so the loop keeps a one-second rhythm until a
                // run starts with oblaLioOnOff false.
                Handler(Looper.getMainLooper()).postDelayed(
                    this,
                    1000L
                )
            }
                return
        }
        1 -> {
        val handler = activity.handler!!
        // Reposting comes before the upload check, so the task ticks every 60,000 ms whether or
        // not anything is sent. Against the strict 600,000 ms test, the next upload can come on
        // the eleventh tick after the last one, not the tenth.
        handler.postDelayed(this, 60000L)
        // Upload the stored location log at most every ten minutes when logging is enabled
        if (System.currentTimeMillis() - MainActivity.newsContentZoom > 600000L && UiHelper.getSharedPreferencesBoolean(activity.applicationContext, "logEnable", false)
        ) {
            // The time is stamped before querying, so an empty table or a failed lookup still
            // waits another ten minutes.
            MainActivity.newsContentZoom = System.currentTimeMillis()
            val state = activity
            // Reading MAX(id) first fixes an upper bound, so rows added after this query wait for
            // a later upload. The same id is handed to OsmLogResultHandler.
            val list = UiHelper.executeSql(
                "SELECT MAX(id) AS mid FROM loclog",
                null
            )
            val resultField = UiHelper.getResultField(0, "mid", list)
            UiHelper.logDebug(" >>> maxId : $resultField")
            // If the lookup yields null or an empty string, as it can for an empty loclog, nothing
            // is sent this round.
            if (resultField != "" && resultField != null) {
                // The max id is bound as the query's single argument.
                val list2 = arrayListOf(
                    hashMapOf('l' to resultField)
                )
                val executeSql2 = UiHelper.executeSql(
                    "SELECT * FROM loclog WHERE id <= ?",
                    list2
                )
                val size = executeSql2.size
                var str = ""
                // Each row adds six fields split by "||" and closed by "|-|". For example, uid a,
                // lat 1, lon 2, accuracy 5, timestamp 9 and isbackground 0 add
                // a||1||2||5||9||0|-|. The result goes back into str, which is fed into the next
                // row's builder.
                for (i in 0 until size) {
                    val uid = UiHelper.getResultField(i, "uid", executeSql2)
                    val lat = UiHelper.getResultField(i, "lat", executeSql2)
                    val lon = UiHelper.getResultField(i, "lon", executeSql2)
                    val accuracy = UiHelper.getResultField(i, "accuracy", executeSql2)
                    val timestamp = UiHelper.getResultField(i, "timestamp", executeSql2)
                    val isBackground = UiHelper.getResultField(i, "isbackground", executeSql2)
                    val builder = SpecialEffectsUtils.buildFive(
                        str,
                        uid,
                        "||",
                        lat,
                        "||"
                    )
                    app.text.SharedHelpers.append4(builder, lon, "||", accuracy, "||")
                    str = builder.append(timestamp).append("||").append(isBackground).append("|-|").toString()
                }
                val httpPayload = Helpers.newJsonObject("log", str)
                // An empty string is sent when no push token is stored.
                httpPayload.put("pushtoken", UiHelper.getSharedPreferencesStr2(state, "pushToken", ""))
                ApiCaller.sendRequest(
                    state,
                    if (Main.buildFlavor == "dev") Main.hkeServerUrl else Main.testingUrl,
                    "postLocLog",
                    httpPayload,
                    OsmLogResultHandler(resultField, 2)
                )
            }
        }
    }
    else -> {
        // lifecycleScope cancels the job when the activity is destroyed, and invokeOnCompletion
        // fires on normal end, failure or cancellation alike.
        activity.lifecycleScope.launch(
            block = { fetchAnnouncements(activity) }
        ).invokeOnCompletion(AnalyticsEvent(3, activity, this))
    }
}
}
    // The periodic job ended (DispatchLambda 7): the task is queued again, as AnalyticsEvent
    // does when the announcement job ends.
    fun onComplete(result: Any?) {
        // The result is ignored; only the code 11, the activity and this task are passed on.
        androidx.window.layout.CallbackTask(11, activity, this).invoke()
    }
}
