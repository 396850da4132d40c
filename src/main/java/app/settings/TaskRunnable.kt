/*
 * Runs one of several deferred jobs chosen by mode, with two untyped payloads whose expected types
 * depend on that mode. Mode 0 scrolls a ScrollView to the y position of a detail layout. Mode 1
 * resolves or cancels a ResolvableFuture from a ResultTask, and any mode above 2 resets a
 * TipsActivity page indicator. Mode 2 turns pending notification flags into news rows and picks
 * the next activity. It then copies deep-link query values and the launch extras into that
 * activity's intent, finishes the splash screen and starts the chosen activity. The deep-link
 * blocks run in a fixed order on a single intent, so a later match overwrites an earlier
 * deeplink_mode extra.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import android.widget.ScrollView
import app.binding.DetailLayoutHolder
import app.deeplink.DeeplinkEvent
import app.futures.Cancellation
import androidx.concurrent.futures.ResolvableFuture
import app.screens.ActivityHolder
import com.google.firebase.crashlytics.setCustomKeys
import app.util2.Helpers
import app.util2.UiHelper
import app.work.ResultTask
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.activity.SplashScreenActivity
import com.galbefen.activity.StartActivity
import com.galbefen.activity.TipsActivity
import com.galbefen.activity.TipsPagerActivity
import androidx.appcompat.app.AppCompatDelegate

class TaskRunnable : Runnable {
    /**
     * Chooses the branch in run. Modes 0, 1 and 2 and all other values each read the payloads
     * differently.
     */
    @JvmField
    val mode: Int
    /**
     * ojb0 and ojb1 are cast in run according to mode. In mode 1, for example, ojb0 must be a
     * ResultTask and ojb1 a ResolvableFuture, or the cast throws ClassCastException.
     */
    @JvmField
    val ojb0: Any?
    @JvmField
    val ojb1: Any?

    constructor(mode: Int, ojb0: Any?, ojb1: Any?) {
        this.mode = mode
        this.ojb0 = ojb0
        this.ojb1 = ojb1
    }

    override fun run() {
        when (mode) {
            0 -> {
                var sv: ScrollView
                sv = ojb0 as ScrollView
                // getY is the position of the view relative to its parent, as a float, and toInt
                // truncates it. A value of 412.7 scrolls to 412, and x stays at 0.
                sv.scrollTo(0, ((ojb1 as ActivityHolder).detailHolder as DetailLayoutHolder).scrollLayout.getY().toInt())
            }
            1 -> {
                var asyncTask: ResultTask
                asyncTask = ojb0 as ResultTask
                val myTaskHolder = ojb1 as ResolvableFuture<Any?>?
                if (asyncTask.future.value !is Cancellation) {
                    myTaskHolder!!.set(asyncTask.source.compute())
                } else {
                    myTaskHolder!!.cancel(true)
                }
            }
            2 -> {
                var splashScreenActivity: SplashScreenActivity
                splashScreenActivity = ojb0 as SplashScreenActivity
                val mode = AppCompatDelegate.getDefaultNightMode()
                var i2: Intent? = null

                // pending notification switches become news entries
                val context: SplashScreenActivity = splashScreenActivity.activity
                // Each flag reads as N when it is absent. A Y adds one row with its own code and
                // then resets the flag to N, so each Y becomes exactly one news entry. Codes 0 to
                // 3 stand for the road, traffic, rail and other flags.
                if (UiHelper.getSharedPreferencesStr2(context, "notificationIncidentRoadOn", "N") == "Y") {
                    UiHelper.executeSql(
                        "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('NOTIFICATION', '0', '', '', '', 0)",
                        null
                    )
                    UiHelper.setSharedPreferencesString(context, "notificationIncidentRoadOn", "N")
                }
                if (UiHelper.getSharedPreferencesStr2(context, "notificationIncidentTrafficOn", "N") == "Y") {
                    UiHelper.executeSql(
                        "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('NOTIFICATION', '1', '', '', '', 0)",
                        null
                    )
                    UiHelper.setSharedPreferencesString(context, "notificationIncidentTrafficOn", "N")
                }
                if (UiHelper.getSharedPreferencesStr2(context, "notificationIncidentRailOn", "N") == "Y") {
                    UiHelper.executeSql(
                        "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('NOTIFICATION', '2', '', '', '', 0)",
                        null
                    )
                    UiHelper.setSharedPreferencesString(context, "notificationIncidentRailOn", "N")
                }
                if (UiHelper.getSharedPreferencesStr2(context, "notificationIncidentOtherOn", "N") == "Y") {
                    UiHelper.executeSql(
                        "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('NOTIFICATION', '3', '', '', '', 0)",
                        null
                    )
                    UiHelper.setSharedPreferencesString(context, "notificationIncidentOtherOn", "N")
                }
                // The event and roadwork flags share code 7. Either flag being Y inserts a single
                // row and resets both flags, so two Y flags still give only one entry.
                if (UiHelper.getSharedPreferencesStr2(context, "notificatiionStaEventOn", "N") == "Y" || UiHelper.getSharedPreferencesStr2(
                        context,
                        "notificatiionStaRoadworkOn",
                        "N"
                    ) == "Y"
                ) {
                    UiHelper.executeSql(
                        "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('NOTIFICATION', '7', '', '', '', 0)",
                        null
                    )
                    UiHelper.setSharedPreferencesString(context, "notificatiionStaEventOn", "N")
                    UiHelper.setSharedPreferencesString(context, "notificatiionStaRoadworkOn", "N")
                }
                // The default target is MainActivity, and the CLEAR_TASK flag is set only on this
                // intent. A replacement intent built below starts with no flags.
                i2 = Intent(
                    splashScreenActivity,
                    MainActivity::class.java
                )
                i2.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                // onInstall defaults to true, so a device with no stored value goes to
                // StartActivity. The tips check runs only when onInstall is false, and it reads
                // the key tipNotShowAgain_ followed by Main.tipsKey.
                if (UiHelper.getSharedPreferencesBoolean(context, "onInstall", true)) {
                    i2 = Intent(
                        splashScreenActivity,
                        StartActivity::class.java
                    )
                } else if (UiHelper.getSharedPreferencesStr2(context, "tipNotShowAgain_" + Main.tipsKey, "") != "Y") {
                    // the tips until their "don't show again" box is ticked; the pager opens home with these extras
                    i2 = Intent(
                        splashScreenActivity,
                        TipsPagerActivity::class.java
                    )
                }
                var intentData: Uri?
                intentData = i2!!.data
                var getIntentData: Uri? = splashScreenActivity.intent.data
                UiHelper.logDebug("INTENT URI Before addQcanQrExtra = $i2 , data = $intentData , getIntent data = $getIntentData")
                getIntentData = splashScreenActivity.intent.data
                // Before each parser block, settings receives a DeeplinkEvent with the launch URI,
                // the target intent and the block's own number. The numbers run 2, 3, 1, 9, 5, 4,
                // 0, 8, 6 and 7, in block order.
                val settings = splashScreenActivity.settings
                if (getIntentData != null) {
                    settings.setCustomKeys(DeeplinkEvent(getIntentData, i2, 2))
                    val mapSchemeName = getIntentData.scheme
                    val mapTypeHost = getIntentData.host
                    val mapTypePath = getIntentData.path
                    UiHelper.logDebug("INTENT URI QREXTRA SCHEME=" + mapSchemeName + "||HOST =" + mapTypeHost + "||PATH =" + mapTypePath)
                    UiHelper.logDebug("INTENT URI = $getIntentData")

                    // A QR-scan link needs the exact path /index.php and a qrscan parameter. For
                    // example, /index.php?qrscan=1&stopcode=AB12 adds four extras, and stopcode is
                    // stored as null when it is absent.
                    if ("/index.php" == getIntentData.path && getIntentData.getQueryParameter(
                            "qrscan"
                        ) != null
                    ) {
                        Helpers.logConcat(
                            "INTENT URI QREXTRA SCHEME=",
                            getIntentData.getQueryParameter("qrscan"),
                            "||",
                            getIntentData.getQueryParameter("stopcode")
                        )
                        i2.putExtra("deeplink_mode", "QRSCAN_RS")
                        i2.putExtra("action", "QRSCAN_RS_STOP")
                        i2.putExtra("qrscan", getIntentData.getQueryParameter("qrscan"))
                        i2.putExtra("stopcode", getIntentData.getQueryParameter("stopcode"))
                    }
                }


                // Each block reads intent.data again and works on i2 on its own, so any block can
                // add to extras from earlier blocks or replace them.
                getIntentData = splashScreenActivity.intent.data
                if (getIntentData != null) {
                    settings.setCustomKeys(DeeplinkEvent(getIntentData, i2, 3))
                    val screenPage: String
                    val mapSchemeName = getIntentData.scheme
                    val mapTypeHost = getIntentData.host
                    val mapTypePath = getIntentData.path
                    UiHelper.logDebug("addRouteSearchExtra INTENT URI QREXTRA SCHEME=" + mapSchemeName + "||HOST =" + mapTypeHost + "||PATH =" + mapTypePath)
                    // For action=walkability, the oid, did and type parameters are copied as
                    // strings. A missing parameter becomes a null extra.
                    if ("/index.php" == getIntentData.path) {
                        // A QR code link carries no action (as String.valueOf gives it, "null").
                        screenPage = getIntentData.getQueryParameter("action") ?: "null"
                        if ("walkability" == screenPage) {
                            i2.putExtra("deeplink_mode", "route-search")
                            i2.putExtra("oid", getIntentData.getQueryParameter("oid"))
                            i2.putExtra("did", getIntentData.getQueryParameter("did"))
                            i2.putExtra("type", getIntentData.getQueryParameter("type"))
                        }
                    }
                }

                getIntentData = splashScreenActivity.intent.data
                if (getIntentData != null) {
                    settings.setCustomKeys(DeeplinkEvent(getIntentData, i2, 1))
                    val screenPage: String?
                    val mapSchemeName = getIntentData.scheme
                    val mapTypeHost = getIntentData.host
                    val mapTypePath = getIntentData.path
                    UiHelper.logDebug("INTENT URI NearbyRoute SCHEME=" + mapSchemeName + "||HOST =" + mapTypeHost + "||PATH =" + mapTypePath)
                    UiHelper.logDebug("INTENT URI NearbyRoute = $getIntentData")
                    // Any /applink link sets deeplink_mode directly from its action parameter,
                    // which may be null. A later block can still replace that value.
                    if ("/applink" == getIntentData.path) {
                        screenPage = getIntentData.getQueryParameter("action")
                        i2.putExtra("deeplink_mode", screenPage)
                    }
                }

                getIntentData = splashScreenActivity.intent.data
                if (null != getIntentData) {
                    settings.setCustomKeys(DeeplinkEvent(getIntentData, i2, 9))
                    val screenPage: String
                    // From here on, the blocks follow one pattern: the path must be /index.php,
                    // action must be non-null, and action must match exactly before any extras are
                    // added.
                    if ("/index.php" == getIntentData.path) {
                        if (null != getIntentData.getQueryParameter("action")) {
                            screenPage = getIntentData.getQueryParameter("action").toString()
                            if ("wayfinder" == screenPage) {
                                i2.putExtra("deeplink_mode", screenPage)
                                i2.putExtra("sign", getIntentData.getQueryParameter("sign"))
                            }
                        }
                    }
                }


                getIntentData = splashScreenActivity.intent.data
                if (null != getIntentData) {
                    settings.setCustomKeys(DeeplinkEvent(getIntentData, i2, 5))
                    val screenPage: String
                    if ("/index.php" == getIntentData.path) {
                        if (null != getIntentData.getQueryParameter("action")) {
                            screenPage = getIntentData.getQueryParameter("action").toString()
                            if ("openOblaLioDetail" == screenPage) {
                                i2.putExtra("deeplink_mode", screenPage)
                                i2.putExtra("type", getIntentData.getQueryParameter("type"))
                                i2.putExtra("id", getIntentData.getQueryParameter("id"))
                                // Of all the deep-link actions, only this one also logs the
                                // DEEPLINK_TRAFFIC_NEWS event.
                                UiHelper.logEvent("DEEPLINK_TRAFFIC_NEWS")
                            }
                        }
                    }
                }


                getIntentData = splashScreenActivity.intent.data
                if (null != getIntentData) {
                    settings.setCustomKeys(DeeplinkEvent(getIntentData, i2, 4))
                    val screenPage: String
                    // also accepted on other paths when the query mentions ControlPoint
                    val byIosOrSmsOrThirdParty = getIntentData.query != null && getIntentData.query!!.indexOf(
                        "ControlPoint"
                    ) > 0
                    if ("/index.php" == getIntentData.path || byIosOrSmsOrThirdParty) {
                        if (null != getIntentData.getQueryParameter("action")) {
                            screenPage = getIntentData.getQueryParameter("action").toString()
                            if ("ControlPoint" == screenPage) {
                                i2.putExtra("deeplink_mode", screenPage)
                                // id is parsed as an Int and falls back to -1 when it is missing
                                // or not numeric, so id=12 gives 12 and id=x gives -1. mode falls
                                // back to A when it is absent.
                                if (null != getIntentData.getQueryParameter("id")) {
                                    i2.putExtra(
                                        "id",
                                        getIntentData.getQueryParameter("id").toString().toIntOrNull() ?: -1
                                    )
                                } else {
                                    i2.putExtra("id", -1)
                                }
                                if (null != getIntentData.getQueryParameter("mode")) {
                                    i2.putExtra("mode", getIntentData.getQueryParameter("mode").toString())
                                } else {
                                    i2.putExtra("mode", "A")
                                }
                            }
                        }
                    }
                }


                getIntentData = splashScreenActivity.intent.data
                if (null != getIntentData) {
                    settings.setCustomKeys(DeeplinkEvent(getIntentData, i2, 0))
                    val screenPage: String
                    val mapSchemeName = getIntentData.scheme
                    val mapTypeHost = getIntentData.host
                    val mapTypePath = getIntentData.path
                    UiHelper.logDebug("INTENT URI HKEMETER SCHEME=" + mapSchemeName + "||HOST =" + mapTypeHost + "||PATH =" + mapTypePath)
                    // For this custom scheme, the host is rebuilt as a query. For example, the
                    // host screenpage=map&a=1 becomes the query ?screenpage=map&a=1. deeplink_mode
                    // is set only when screenpage is map.
                    if ("hkemobility" == getIntentData.scheme) {
                        // the host part of such a link carries the query string
                        val incomingUri = Uri.parse("app://hkemobility/?" + getIntentData.getHost())
                        if (null != incomingUri.getQueryParameter("screenpage")) {
                            screenPage = incomingUri.getQueryParameter("screenpage").toString()
                            if ("map" == screenPage) {
                                i2.putExtra("deeplink_mode", "HKeMeter")
                            }
                        }
                        // Every parameter of the rebuilt URI, screenpage included, is copied as a
                        // String extra under its own name. A parameter named deeplink_mode would
                        // therefore replace the value set just above.
                        for (key in incomingUri.queryParameterNames) {
                            val value = incomingUri.getQueryParameter(key)
                            i2.putExtra(key, value)
                            Helpers.logConcat(
                                ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> key = ",
                                key,
                                ", ",
                                value
                            )
                        }
                    }
                }


                intentData = splashScreenActivity.intent.data
                if (null != intentData) {
                    settings.setCustomKeys(DeeplinkEvent(intentData, i2, 8))
                    // RoadHarbourCrossings sets only deeplink_mode and no other extra.
                    if ("/index.php" == intentData.path) {
                        if (null != intentData.getQueryParameter("action")) {
                            val screenPage = intentData.getQueryParameter("action").toString()
                            if ("RoadHarbourCrossings" == screenPage) {
                                i2.putExtra("deeplink_mode", screenPage)
                            }
                        }
                    }
                }


                intentData = splashScreenActivity.intent.data
                if (null != intentData) {
                    settings.setCustomKeys(DeeplinkEvent(intentData, i2, 6))
                    if ("/index.php" == intentData.path) {
                        if (null != intentData.getQueryParameter("action")) {
                            val screenPage = intentData.getQueryParameter("action").toString()
                            // For p2pPt, dlocname, dlat and dlon are copied as raw strings without
                            // being parsed.
                            if ("p2pPt" == screenPage) {
                                i2.putExtra("deeplink_mode", screenPage)
                                i2.putExtra("dlocname", intentData.getQueryParameter("dlocname"))
                                i2.putExtra("dlat", intentData.getQueryParameter("dlat"))
                                i2.putExtra("dlon", intentData.getQueryParameter("dlon"))
                            }
                        }
                    }
                }


                intentData = splashScreenActivity.intent.data
                if (null != intentData) {
                    settings.setCustomKeys(DeeplinkEvent(intentData, i2, 7))
                    if ("/index.php" == intentData.path) {
                        if (null != intentData.getQueryParameter("action")) {
                            val screenPage = intentData.getQueryParameter("action").toString()
                            // The URI parameter subcategory is stored under the key subCategory.
                            // The other five parameters keep their names as given.
                            if ("route-info-pt" == screenPage) {
                                i2.putExtra("deeplink_mode", screenPage)
                                i2.putExtra("category", intentData.getQueryParameter("category"))
                                i2.putExtra(
                                    "subCategory",
                                    intentData.getQueryParameter("subcategory")
                                )
                                i2.putExtra("route", intentData.getQueryParameter("route"))
                                i2.putExtra("stop", intentData.getQueryParameter("stop"))
                                i2.putExtra("exact", intentData.getQueryParameter("exact"))
                                i2.putExtra("numeric", intentData.getQueryParameter("numeric"))
                            }
                        }
                    }
                }


                // Whenever there is a launch URI, it is kept in full as the string extra
                // oriIntentData, whichever block matched.
                if (splashScreenActivity.intent.data != null) {
                    UiHelper.logDebug("[deeplink] oriIntentData: [" + splashScreenActivity.intent.data + "]")
                    i2.putExtra("oriIntentData", splashScreenActivity.intent.data.toString())
                }

                val extras = i2.extras
                if (extras != null) {
                    UiHelper.logDebug("INTENT HAVE EXTRA = " + i2.extras)
                    // This loop only logs. Calling getString on a non-String extra, such as the
                    // Int id, returns null, so such values show as null in the log.
                    for (key in extras.keySet()) {
                        Helpers.logConcat(
                            "INTENT HAVE EXTRA get(Key) = ",
                            key,
                            "=",
                            extras.getString(key)
                        )
                    }
                }
                // without a saved state, the extras of the launching intent are passed on
                var apiStopDataString: String? = null
                // Long.MIN_VALUE acts as a sentinel here. A key whose getLong result differs from
                // it is copied as a Long, for example a stored 42L. Every other key is copied
                // through getString, so a non-String value such as an Int arrives as null. These
                // copies run after the deep-link blocks, so a launch extra with the same key
                // replaces any value set earlier.
                if (ojb1 == null && splashScreenActivity.intent != null) {
                    val eBundle = splashScreenActivity.intent.extras
                    if (eBundle != null) {
                        for (key in eBundle.keySet()) {
                            if (eBundle.getLong(key, Long.MIN_VALUE) != Long.MIN_VALUE) {
                                i2.putExtra(key, eBundle.getLong(key))
                                apiStopDataString = "INTENT getIntent().extra, $key, " + eBundle.getLong(key)
                                UiHelper.logDebug(apiStopDataString)
                            } else {
                                i2.putExtra(key, eBundle.getString(key))
                                Helpers.logConcat(
                                    "INTENT getIntent().extra, ",
                                    key,
                                    ", ",
                                    eBundle.getString(key)
                                )
                            }
                        }
                    }
                }


                // finish only requests that the splash activity close, so it can still call
                // startActivity afterwards with the intent that is now complete.
                splashScreenActivity.finish()

                splashScreenActivity.startActivity(i2)
            }
            else -> {
                // ojb1 must be an Array<Int> and ojb0 a TipsActivity. The indicator is reset to
                // page 0 out of the array size, so five images give (0, 5).
                var length = TipsActivity.START_INDEX
                val pic = ojb1 as Array<Int>
                length = pic.size
                (ojb0 as TipsActivity).updatePageIndicator(0, length)
            }
        }
    }

}
