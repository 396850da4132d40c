/*
 * Handles a version-check response: it parses JSON flags and decides, through the caller's shared
 * BooleanRef, whether to warn. When it warns, it records the warning time and shows a
 * non-cancelable AlertDialog whose update button opens the store listing for com.galbefen. A
 * forced update always warns and offers only the update button; an optional one warns when the
 * server interval differs from intervalMinutes or when that many minutes have passed since the
 * last warning. If no store app is found, openAppStore falls back to a system chooser and shows an
 * error dialog if even that cannot start.
 */
package com.galbefen

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

internal class VersionCheckCallback(
    private val shouldShowPopup: Ref.BooleanRef,
    private val activity: MainActivity,
    private val intervalMinutes: Int
) : (String) -> Unit {
    override fun invoke(body: String) {
        try {
            // A blank body or one that is not valid JSON is ignored, with no preference or flag
            // change.
            val rec_branch = body.trim()
            AppHelper.log("MainActivity", "check Version RESULT >>>>  $rec_branch")
            if (rec_branch.isNotEmpty() && AppHelper.isValidJson(rec_branch)) {
                val _banner_json_arr = JSONObject(rec_branch)
                // All seven fields are read before any decision, so a missing one throws to the
                // catch before any state changes.
                val isShowPopup = _banner_json_arr.getString("isShowPopup")
                val isForceUpdate = _banner_json_arr.getString("isForceUpdate")
                val popupTitle = _banner_json_arr.getString("popupTitle")
                val popupMsg = _banner_json_arr.getString("popupMsg")
                val showPopupInterval = _banner_json_arr.getInt("showPopupInterval")
                val popupBtnContStr = _banner_json_arr.getString("popupBtnContStr")
                val popupBtnUpdateStr = _banner_json_arr.getString("popupBtnUpdateStr")
                // Flag combinations not matched here, such as isShowPopup "false", leave
                // shouldShowPopup as the caller set it.
                when {
                    // The force check is an exact string compare with "true", and it stores "0" as
                    // the last interval.
                    isForceUpdate == "true" -> {
                        AppHelper.log("MainActivity", "check Version force update >>>>  $isForceUpdate")
                        shouldShowPopup.element = true
                        AppHelper.savePreference(
                            activity.getContext(),
                            "lastVersionControlInterval",
                            "0"
                        )
                    }
                    isForceUpdate == "false" && isShowPopup == "true" -> when {
                        // A new server interval warns at once and stores it. For example, with
                        // intervalMinutes 60 and a server value of 30, the popup shows and "30" is
                        // saved.
                        showPopupInterval != intervalMinutes -> {
                            shouldShowPopup.element = true
                            AppHelper.savePreference(
                                activity.getContext(),
                                "lastVersionControlInterval",
                                showPopupInterval.toString()
                            )
                        }
                        else -> {
                            // Minutes to milliseconds: 60 gives 3,600,000.
                            val maxInterval = intervalMinutes * 60 * 1000
                            val now = System.currentTimeMillis()
                            // With 60 minutes and a last warning 10 minutes ago (600,000 ms), the
                            // difference is under the limit and the popup is suppressed.
                            if (now - MainActivity.getLastVersionControlWarningTime() < maxInterval) {
                                shouldShowPopup.element = false
                                AppHelper.log("MainActivity", "check Version Interval Time $maxInterval min exceed")
                            } else {
                                shouldShowPopup.element = true
                            }
                        }
                    }
                }
                // The warning time is updated in memory and in the preference before the dialog is
                // built, so it is recorded even if the activity is finishing and no dialog
                // appears.
                if (shouldShowPopup.element) {
                    MainActivity.setLastVersionControlWarningTime(System.currentTimeMillis())
                    AppHelper.savePreference(
                        activity.getContext(),
                        "lastVersionControlWarningTime",
                        MainActivity.getLastVersionControlWarningTime().toString()
                    )
                    val title = TextView(activity)
                    title.text = popupMsg
                    // Text size follows Main's text scale, and the 10-unit padding is converted to
                    // pixels with Main's density.
                    title.textSize = 18f * Main.getTextScale()
                    title.setPadding(
                        (10f * Main.getDensity()).toInt(), (10f * Main.getDensity()).toInt(),
                        (10f * Main.getDensity()).toInt(), (10f * Main.getDensity()).toInt()
                    )
                    val builder = AlertDialog.Builder(activity.getContext())
                    // Not cancelable, so only a button can close it; under a forced update only
                    // the update button exists.
                    builder.setCancelable(false)
                    builder.setCustomTitle(title)
                    // The continue button is added only for an exact "false". Its empty listener
                    // still closes the dialog, because AlertDialog buttons dismiss it by default.
                    if (isForceUpdate == "false") {
                        builder.setPositiveButton(
                            popupBtnContStr
                        ) { dialog, id ->
                        }
                    }
                    // Cancels the dialog, then posts the store launch to the main looper, so it
                    // runs after the click handling returns.
                    builder.setNegativeButton(
                        popupBtnUpdateStr
                    ) { dialog, id ->
                        dialog.cancel()
                        val handler = Handler(Looper.getMainLooper())
                        handler.post { openAppStore(activity) }
                    }
                    // Showing a dialog on a finishing or destroyed activity would fail on its
                    // window, so in that case nothing is shown.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        val alert11 = builder.create()
                        alert11.show()
                    }
                }
            }
        } catch (err: JSONException) {
            // Only JSON errors are caught; exceptions from building or showing the dialog are not
            // caught here.
            AppHelper.log("MainActivity", "Exception = $err")
        }
    }

    companion object {
        // Prefers Google Play, then Huawei AppGallery, otherwise lets the user pick a store
        private fun openAppStore(activity: MainActivity) {
            val packageManager = activity.getContext().packageManager
            var isGooglePlayInstalled = false
            var isHuaweiAppGalleryInstalled = false
            try {
                // Despite the variable names, intentHuawei checks the Google Play package and
                // intent checks the Huawei one; getLaunchIntentForPackage returns null when the
                // package has no launch entry.
                val intentHuawei = packageManager.getLaunchIntentForPackage(
                    "com.android.vending"
                )
                val intent = packageManager.getLaunchIntentForPackage(
                    "com.huawei.appmarket"
                )
                isGooglePlayInstalled = true
                // Google Play wins when both stores are present, because its branch is tested
                // first.
                if (intentHuawei != null) {
                    isHuaweiAppGalleryInstalled = false
                    isGooglePlayInstalled = true
                } else if (intent != null) {
                    isHuaweiAppGalleryInstalled = true
                    isGooglePlayInstalled = false
                } else {
                    // When neither store is found, the throw lands in the catch below, which
                    // clears both flags so the chooser branch runs.
                    throw PackageManager.NameNotFoundException()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                isHuaweiAppGalleryInstalled = false
                isGooglePlayInstalled = false
            }
            if (isGooglePlayInstalled) {
                val marketLaunch = Intent(Intent.ACTION_VIEW)
                marketLaunch.data =
                    Uri.parse("market://details?id=" + "com.galbefen")
                marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                marketLaunch.setPackage("com.android.vending")
                activity.startActivity(marketLaunch)
            } else {
                if (isHuaweiAppGalleryInstalled) {
                    val marketLaunch = Intent(Intent.ACTION_VIEW)
                    marketLaunch.data =
                        Uri.parse("market://details?id=" + "com.galbefen")
                    marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    marketLaunch.setPackage("com.huawei.appmarket")
                    activity.startActivity(marketLaunch)
                } else {
                    var link = "market://details?id=" + "com.galbefen"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(link)
                    // A null title uses the system's default chooser title.
                    val chooser_intent = Intent.createChooser(intent, null)
                    try {
                        activity.startActivity(chooser_intent)
                    } catch (e: ActivityNotFoundException) {
                        val exception_title = TextView(activity)
                        exception_title.text = "Download store can not be found"
                        exception_title.textSize = 18f * Main.getTextScale()
                        exception_title.setPadding(
                            (10f * Main.getDensity()).toInt(), (30f * Main.getDensity()).toInt(),
                            (10f * Main.getDensity()).toInt(), (30f * Main.getDensity()).toInt()
                        )
                        val error_alert_builder =
                            AlertDialog.Builder(activity.getContext())
                        error_alert_builder.setCancelable(false)
                        error_alert_builder.setCustomTitle(exception_title)
                        // The same finishing and destroyed check as the main dialog, because this
                        // code runs later from a posted callback.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            val alert11 = error_alert_builder.create()
                            alert11.show()
                        }
                    }
                }
            }
        }
    }
}
