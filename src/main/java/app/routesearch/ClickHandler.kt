/*
 * Handles one view click by dispatching on an integer type code and casting the two untyped
 * payloads to whatever that code expects. Codes 0 and 2 open a link, 1 shows route CCTV, 3
 * forwards a location item, 4 saves a log mode ID, 5 requests a news share link, and any other
 * code runs a snackbar action. A payload of the wrong class for its code throws ClassCastException
 * when clicked.
 */
package app.routesearch

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import app.binding.GeneralDialog
import app.bottommenu.RouteCctvController
import app.cycling.CyclingView
import app.location.LocationItem
import app.net.ApiCaller
import app.pti.PtiLocationHandler
import app.settings.SettingLogModeView
import com.google.android.material.snackbar.Snackbar
import app.oblalio.ShareNewsHandler
import app.oblalio.OblaLioView
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class ClickHandler(val type: Int, val first: Any?, val second: Any?) : View.OnClickListener {

    /**
     * Same fields as the primary constructor with the first and third arguments swapped; the
     * Boolean only gives this overload a distinct signature and is never read.
     */
    constructor(second: Any?, first: Any?, type: Int, unused: Boolean) : this(type, first, second)

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                // Code 0: first is the link and second the detail presenter whose activity
                // launches the view intent.
                val fragment = second as RouteSearchP2PDetailPresenter
                val url = first as String
                val viewIntent = Intent("android.intent.action.VIEW")
                viewIntent.data = Uri.parse(url)
                fragment.activity.startActivity(viewIntent)
            }
            1 -> {
                val fragment = second as RouteSearchP2PDetailPresenter
                val cctvArray = first as JSONArray
                // The controller is created and its CCTV view shown only on the first click; later
                // clicks reuse it and only reload the data.
                val isInitialized = fragment.activity.isRouteCctvControllerInitialized()
                if (!isInitialized) {
                    fragment.activity.routeCctvController = RouteCctvController(fragment.activity)
                    fragment.activity.routeCctvController.showCctvView("routeSearchP2PDetailView")
                }
                // Data is reloaded on every click, including the first, with the current origin
                // and destination names and this click's CCTV array.
                fragment.activity.routeCctvController.loadCctvData("routeSearchP2PDetailView", fragment.activity.p2pOriginName, fragment.activity.p2pDestinationName, cctvArray)
                fragment.activity.showView(fragment.activity.routeCctvController.getRouteCctvView())
            }

            2 -> {
                val content = first as String
                val cyclingView = second as CyclingView
                val viewIntent = Intent("android.intent.action.VIEW")
                viewIntent.data = Uri.parse(content)
                cyclingView.activity.startActivity(viewIntent)
            }
            3 -> {
                val clickListener = first as PtiLocationHandler
                val data = second as LocationItem
                // Code 3 only passes the location item on to the handler.
                clickListener.invoke(data)
            }
            4 -> {
                val fieldDialog = first as GeneralDialog
                val logModeView = second as SettingLogModeView
                // Long-press is turned off on the input field each time the confirm button is
                // clicked, before its text is read.
                val editText = fieldDialog.general2ButtonsWithFieldDialogField as EditText
                editText.isLongClickable = false
                var value = (fieldDialog.general2ButtonsWithFieldDialogField as EditText).text.toString()
                // An empty entry saves nothing and leaves the dialog open; a non-empty one
                // switches logging to "special" with that ID.
                if (value.length > 0) {
                    Main.logMode = "special"
                    // Each value is written both to the in-memory Main field and to shared
                    // preferences under the same key, so it applies now and is kept.
                    UiHelper.setSharedPreferencesString(logModeView.activity, "logMode", "special")
                    Main.logModeID = value
                    UiHelper.setSharedPreferencesString(logModeView.activity, "logModeID", value)
                    logModeView.applySelection()
                    val popupWindow = fieldDialog.dialog as Dialog
                    popupWindow.dismiss()
                }
            }
            5 -> {
                val newsView = second as OblaLioView
                val id = first as String
                // The type code is held in a Ref so the share handler receives the same holder as
                // this method.
                val oblaLioType = Ref.ObjectRef<String>()
                oblaLioType.element = ""
                Helpers.logConcat("SHARE DATA ", newsView.newsType, "||", id)
                // Only "incident" maps to "i" and "notice" to "n"; any other news type leaves the
                // code empty and no request is sent.
                if (newsView.newsType == "incident") {
                    oblaLioType.element = "i"
                }
                if (newsView.newsType == "notice") {
                    oblaLioType.element = "n"
                }
                if (oblaLioType.element != "") {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("lang", Main.languageCode)
                        jsonObject.put("id", id)
                        jsonObject.put("type", oblaLioType.element)
                        jsonObject.put("showTitle", true)
                        var shareNewsHandler = ShareNewsHandler(oblaLioType, id, newsView)
                        ApiCaller.sendRequest(
                            newsView.activity,
                            Main.hkeServerUrl,
                            "etraffic_api_sharing",
                            jsonObject,
                            shareNewsHandler
                        )
                    } catch (exception: Exception) {
                        // Sharing is skipped when the request cannot be built
                    }
                }
            }
            else -> {
                // Any type other than 0 to 5 lands here, so first must be a OblaLioView and
                // second a Snackbar.
                val newsView = first as OblaLioView
                val snackbar = second as Snackbar
                // The activity's snackbar action runs before the snackbar is dismissed.
                newsView.activity.onOblaLioSnackbarAction()
                snackbar.dismiss()
            }
        }
    }
}
