/*
 * Runs one UI or maintenance action on the given MainActivity, chosen by taskId in run(). Most
 * branches switch navigator items, reselect stored state or refresh views. Task 8 does blocking
 * network and file I/O on the calling thread, and task 13 opens an app-store listing.
 * DialogClickListener posts task 13 to the main looper.
 */
package app.util2

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.beacon.BeaconScanner
import app.binding.DetailLayoutHolder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.File
import java.net.URL

class MainActivityTask(
        val activity: MainActivity,
        val taskId: Int
): Runnable {
    override fun run() {
        when (taskId) {
            // Tasks 0 to 3 share one pattern: select navigator item n+1, then post that same index
            // to its controller with no payload. Task 3 needs items to hold at least five entries.
            0 -> {
                activity.navigator().select(activity.navigator().items[1])
                activity.navigator().controller().post(1, null)
            }
            1 -> {
                activity.navigator().select(activity.navigator().items[2])
                activity.navigator().controller().post(2, null)
            }
            2 -> {
                activity.navigator().select(activity.navigator().items[3])
                activity.navigator().controller().post(3, null)
            }
            3 -> {
                activity.navigator().select(activity.navigator().items[4])
                activity.navigator().controller().post(4, null)
            }
            // Tasks 4 and 7 are identical: each reselects the value held in settings. Tasks 5 and
            // 6 reselect the current route or search entry.
            4 -> MainActivity.selectItem(activity, activity.settings().value())
            5 -> MainActivity.selectItem(activity, activity.routeStore().current())
            6 -> MainActivity.selectItem(activity, activity.searchStore().current())
            7 -> MainActivity.selectItem(activity, activity.settings().value())
            8 -> {
                try {
                    val newDbVersion = URL(Main.hkeServerUrl + "et/mapversion.php").readText()
                    // The server's version text is used only when it is non-empty and contains no
                    // "ERROR:" marker; otherwise nothing happens.
                    if (newDbVersion.indexOf("ERROR:") == -1 && newDbVersion.isNotEmpty()) {
                        val currentMapVersion = Helpers.getSharedPreferencesStr2(activity, "mapLastUpdateStr", "2014-08-18")!!
                        // This is lexicographic String comparison, so a newer version is detected
                        // only when the version format sorts character by character in order.
                        if (newDbVersion > currentMapVersion) {
                            Helpers.log("Check Map Version Update")
                            Helpers.setSharedPreferencesString(activity, "mapLastUpdateStr", newDbVersion)
                            // After the new version is stored, this deletes the cached directories
                            // named languageCode-1 through languageCode-20 for the current
                            // language only. For example, with code en it deletes en-1 to en-20,
                            // and caches for other languages stay.
                            for (k in 1..20) {
                                val dir = File(activity.context.getDir(Main.languageCode + "-" + k, Context.MODE_PRIVATE).absolutePath)
                                if (dir.exists() && dir.isDirectory) {
                                    dir.deleteRecursively()
                                }
                            }
                        } else {
                            Helpers.log("Check Map Version No Update")
                        }
                    }
                } catch (e: Exception) {
                    // Any network or file error is only logged. A failure before
                    // setSharedPreferencesString leaves the stored version unchanged.
                    Helpers.log("Check Map Version result error: " + e)
                }
            }
            9 -> {
                // androidx.core's ViewCompat (t0.z_2, a shrunk name in no jar): c(view) asks for the window insets again.
                androidx.core.view.ViewCompat.requestApplyInsets(activity.rootHolder().layout as LinearLayout)
            }
            10 -> {
                activity.isPending = false
            }
            11 -> {
                // Refreshes the transport menu only when the transport view's key is the page
                // currently shown.
                if (activity.currentPage() == activity.transportView().currentKey()) {
                    activity.transportView().menuController.refresh()
                }
            }
            12 -> {
                MainActivity.refreshUi(activity)
            }
            13 -> {
                // Prefer Google Play, then Huawei AppGallery, else let the user pick a store
                val packageManager = activity.context.packageManager
                // Play Store wins whenever it has a launch intent. AppGallery is used only when
                // Play has none and it has one. When neither does, the thrown
                // NameNotFoundException is caught and both flags end up false.
                var hasPlayStore = true
                var hasHuaweiStore = false
                try {
                    val playStoreIntent = packageManager.getLaunchIntentForPackage("com.android.vending")
                    val huaweiStoreIntent = packageManager.getLaunchIntentForPackage("com.huawei.appmarket")
                    if (playStoreIntent != null) {
                        hasHuaweiStore = false
                    } else {
                        if (huaweiStoreIntent == null) {
                            throw PackageManager.NameNotFoundException()
                        }
                        hasHuaweiStore = true
                        hasPlayStore = false
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    hasPlayStore = false
                    hasHuaweiStore = false
                }
                if (hasPlayStore) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.galbefen")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setPackage("com.android.vending")
                    activity.startActivity(intent)
                } else if (hasHuaweiStore) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.galbefen")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setPackage("com.huawei.appmarket")
                    activity.startActivity(intent)
                } else {
                    // The fallback sends the same market URI through a chooser with no package
                    // set, so any installed handler may open it.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.galbefen")
                    val chooser = Intent.createChooser(intent, null)
                    try {
                        activity.startActivity(chooser)
                    } catch (e: ActivityNotFoundException) {
                        // When no app handles the URI, a non-cancelable dialog titled with this
                        // text is shown, but only while the activity is still alive. Padding
                        // scales with density: density 2.0 gives 20 px on the sides and 60 px on
                        // top and bottom.
                        val view = TextView(activity)
                        view.text = "Download store can not be found"
                        view.textSize = Main.textScale * 18.0f
                        view.setPadding(
                            (Main.screenDensity * 10f).toInt(),
                            (Main.screenDensity * 30f).toInt(),
                            (10f * Main.screenDensity).toInt(),
                            (30f * Main.screenDensity).toInt()
                        )
                        val builder = AlertDialog.Builder(activity.context)
                        builder.setCancelable(false)
                        builder.setCustomTitle(view)
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            builder.show()
                        }
                    }
                }
            }
            14 -> {
                activity.sfvViewModel.sfvEventHandler.dispatch(7, true)
            }
            15 -> {
                Toast.makeText(activity.context, R.string.setting_other_pt_db_download_confirm, Toast.LENGTH_LONG).show()
                // A new BeaconScanner is assigned only when the public-transport database is not
                // ready. Scanning is then activated and refreshed in both cases.
                if (!activity.isPtDbReady()) {
                    activity.beaconScanner = BeaconScanner(activity)
                }
                activity.scanner().active = true
                activity.scanner().refreshScan(activity)
            }
            else -> {
                // Any other id shows the data version, which is the stored TROUTE_LASTUPDATE text
                // placed after the localized label and a space. includedLayout must be a
                // DetailLayoutHolder, or the cast throws.
                val bind = activity.detailHolder().includedLayout as DetailLayoutHolder
                val context = activity.context
                bind.titleText.text = context.getString(R.string.general_data_version) + " " + Helpers.getSharedPreferencesStr2(context, "TROUTE_LASTUPDATE", "")
            }
        }
    }


}
