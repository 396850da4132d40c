/*
 * Handles a version-check response by deciding whether to show an update popup, recording the
 * interval and warning time in shared preferences, and showing a dialog that cannot be cancelled.
 * A forced update always shows it. An optional popup shows when the server interval differs from
 * lastInterval, or when lastInterval minutes have passed since the last popup. The decision goes
 * into shouldShowPopup, which the caller shares. Empty or invalid text does nothing, and a missing
 * field throws a JSONException that is logged.
 */
package app.util2

import app.util2.Helpers.logJsonException
import android.app.AlertDialog
import android.widget.TextView
import com.galbefen.Main
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

class VersionCheckLambda(
    private val shouldShowPopup: Ref.BooleanRef,
    private val activity: MainActivity,
    private val lastInterval: Int
) : (String) -> Unit {
    override operator fun invoke(rawJson: String) {
        try {
            val result = rawJson.trim()
            UiHelper.logDebug("check Version RESULT >>>>  $result")

            if (result.isNotEmpty() && UiHelper.isValidJson(result)) {
                val json = JSONObject(result)
                // All seven fields are read before any decision, so one missing field aborts the
                // whole check even if it would not be used.
                val isShowPopup = json.getString("isShowPopup")
                val isForceUpdate = json.getString("isForceUpdate")
                val popupTitle = json.getString("popupTitle")
                val popupMsg = json.getString("popupMsg")
                val showPopupInterval = json.getInt("showPopupInterval")
                val popupBtnContStr = json.getString("popupBtnContStr")
                val popupBtnUpdateStr = json.getString("popupBtnUpdateStr")

                // The flags are compared as the strings "true" and "false". Any other
                // isForceUpdate value, or isShowPopup other than "true", leaves shouldShowPopup as
                // the caller set it.
                if ((isForceUpdate == "true")) {
                    UiHelper.logDebug("check Version force update >>>>  $isForceUpdate")
                    shouldShowPopup.element = true
                    // A forced update stores "0" as the last interval, so a later optional popup
                    // compares against 0.
                    UiHelper.setSharedPreferencesString(
                        activity.getAppContext(),
                        "lastVersionControlInterval", "0"
                    )
                } else if (isForceUpdate == "false" && isShowPopup == "true") {
                    // A changed interval shows the popup at once and stores the new value: a
                    // server value of 30 against a stored 15 shows it and saves "30".
                    if (showPopupInterval != lastInterval) {
                        shouldShowPopup.element = true
                        UiHelper.setSharedPreferencesString(
                            activity.getAppContext(),
                            "lastVersionControlInterval",
                            showPopupInterval.toString()
                        )
                    } else {
                        // Converts minutes to milliseconds: 15 gives 15*1000*60 = 900000. This is
                        // Int arithmetic, so intervals above 35791 minutes overflow.
                        val VersionCheckIntervalTime = lastInterval * 1000 * 60
                        val currentTime = System.currentTimeMillis()
                        if ((currentTime - MainActivity.lastVersionCheckTime >= VersionCheckIntervalTime)) {
                            shouldShowPopup.element = true
                        } else {
                            shouldShowPopup.element = false
                            UiHelper.logDebug("check Version Interval Time " + VersionCheckIntervalTime + " min exceed")
                        }
                    }
                }

                if (shouldShowPopup.element) {
                    val currentTime = System.currentTimeMillis()
                    // The time is saved in memory and in preferences before the dialog is built,
                    // even when the activity checks below stop it from showing.
                    MainActivity.lastVersionCheckTime = currentTime
                    UiHelper.setSharedPreferencesString(
                        activity.getAppContext(),
                        "lastVersionControlWarningTime",
                        currentTime.toString()
                    )

                    val titleView = TextView(activity)
                    titleView.setText(popupMsg)
                    titleView.setTextSize(18 * Main.fontAdjust)
                    val paddingPx = (10 * Main.defaultFontScale).toInt()
                    titleView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                    // A dialog needs the activity's window (the application context has none).
                    val builder2 = AlertDialog.Builder(activity)
                    builder2.setCancelable(false)
                    builder2.setCustomTitle(titleView)

                    // The continue button is added only for optional popups, so a forced update
                    // offers just the update button, and setCancelable(false) also blocks
                    // dismissal by back press.
                    if (isForceUpdate == "false") {
                        builder2.setPositiveButton(
                            popupBtnContStr,
                            DialogClickListener2(1)
                        )
                    }
                    builder2.setNegativeButton(
                        popupBtnUpdateStr,
                        DialogClickListener(3, activity)
                    )
                    // The dialog is shown only while the activity is neither finishing nor
                    // destroyed, which avoids attaching it to a window that is going away.
                    if (!activity.isFinishing()) {
                        if (!(activity.isDestroyed())) {
                            builder2.show()
                        }
                    }
                }
            }
        } catch (ex: JSONException) {
            logJsonException("Exception = ", ex)
        }
    }
}
