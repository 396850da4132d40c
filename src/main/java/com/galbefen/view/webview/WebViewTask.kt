/*
 * Packs unrelated UI and result jobs into one Runnable, with the branch chosen by kind. Kind 0
 * sets a map or list header button on a WebViewController, kinds 1 and 2 deliver a result or a
 * send-intent failure to an ActivityResultRegistry, kind 3 passes a result to a ResultHolder's
 * listener, kind 4 clears poi_sub_category and requests a category list, and the else branch fills
 * arrival times for up to three route legs. The first two constructors take kind from the caller,
 * while the last two fix it at 3 and 5. target and data are untyped and cast in run, so each kind
 * needs matching argument types or a ClassCastException follows.
 */
package com.galbefen.view.webview

import android.content.Intent
import android.content.IntentSender
import android.view.View
import app.data.ResultHolder
import app.net.ApiCaller
import app.poi.PoiSubCategoryView
import app.ui2.ResponseCallback
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import java.io.Serializable
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import app.routesearch.RouteSearchP2pDetailView

class WebViewTask : Runnable {

    /**
     * Picks the branch in run. Kind 5, and any value not matched earlier, falls to the leg-time
     * branch.
     */
    val kind: Int
    /**
     * Its meaning depends on kind: the header-button number for 0, the request code for 1 and 2,
     * the listener's first argument for 3, a value handed to ResponseCallback for 4, and the leg
     * count for 5.
     */
    val index: Int
    val target: Any
    val data: Any

    /**
     * Used for kinds 1 and 2, where data is a SynchronousResult or a SendIntentException.
     */
    constructor(registry: ActivityResultRegistry, row: Int, data: Any, kind: Int) {
        this.kind = kind
        this.index = row
        this.target = registry
        this.data = data
    }

    /**
     * Used for kind 0 (an ObjectRef holding the title, plus the controller) and kind 4 (the
     * category string, plus a PoiSubCategoryView).
     */
    constructor(target: Serializable, data: Any, row: Int, kind: Int) {
        this.kind = kind
        this.index = row
        this.target = target
        this.data = data
    }

    /**
     * Always kind 3.
     */
    constructor(target: ResultHolder, row: Int, data: Serializable) {
        this.kind = 3
        this.index = row
        this.target = target
        this.data = data
    }

    /**
     * Always kind 5, with data holding one map per leg.
     */
    constructor(row: Int, target: RouteSearchP2pDetailView, data: ArrayList<*>) {
        this.kind = 5
        this.index = row
        this.target = target
        this.data = data
    }

    override fun run() {
        when (this.kind) {

            0 -> {
                val data = this.target as Ref.ObjectRef<*>
                val handler = this.data as WebViewController
                val idx = this.index
                // A title of MAP or LIST chooses the icon, label and click handler, kind 0 to open
                // the map or kind 1 to close it. Any other title, including null, does nothing.
                // The slot is 3 minus index, so button 0 lands in slot 3 and button 2 in slot 1.
                val title = data.element as String?
                if (title == "MAP") {
                    handler.webView.setHeaderButton(3 - idx, R.drawable.map,
                        handler.context.getString(R.string.web_view_open_map), WebViewClickHandler(handler, 0))
                    return
                }
                if (title == "LIST") {
                    handler.webView.setHeaderButton(3 - idx, R.drawable.list_btn_icon,
                        handler.context.getString(R.string.web_view_open_list), WebViewClickHandler(handler, 1))
                    return
                }
            }


            1 -> {
                val registry = this.target as ActivityResultRegistry
                val result = this.data as ActivityResultContract.SynchronousResult<*>
                // The result a contract gives at once goes to the registry's callback of this
                // request code, or waits for it under its key.
                registry.dispatchResult(this.index, result.value)
            }
            2 -> {
                val registry = this.target as ActivityResultRegistry
                // A failed IntentSender launch becomes result code 0 (RESULT_CANCELED) with an
                // Intent carrying the exception under the AndroidX extra key, so the waiting
                // contract can read it.
                val e = this.data as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e)
                registry.dispatchResult(this.index, 0, intent)
            }
            3 -> {
                val handler = this.target as ResultHolder
                val serializable = this.data as Serializable
                // Hands index and the result to the holder's resultListener.
                handler.resultListener.onResult(this.index, serializable)
            }
            4 -> {
                // === Network fetch + caching ===
                val categoryIndex = this.target as String
                val container = this.data as PoiSubCategoryView
                val json = JSONObject()
                json.put("lang", Main.languageCode)
                json.put("mode", "selectedCategoryList")
                json.put("subCat", categoryIndex)
                json.put("elderly", Main.defaultYesNo)
                // The table is emptied before the request is sent, so the old rows are gone
                // whether or not a response arrives.
                UiHelper.executeSql("DELETE FROM poi_sub_category", null)
                // The response goes to ResponseCallback kind 2, together with the container, the
                // category and index.
                ApiCaller.sendRequest(
                    container.activity,
                    Main.serverUrl,
                    "getCategory",
                    json,
                    ResponseCallback(container, categoryIndex, this.index, 2)
                )

            }
            else -> {
                // === UI Updates: arrival times for up to three legs ===
                val view = this.target as RouteSearchP2pDetailView
                val legInfoList = this.data as ArrayList<*>

                // index is the number of legs shown, and legInfoList needs at least that many
                // maps, each with a String under Time. An index outside 1 to 3 changes nothing.
                when (this.index) {

                    1 -> {
                        // Each leg first shows its progress bar. A non-empty Time then shows the
                        // label with that text and hides the bar, so a Time of 5 min appears as 5
                        // min. An empty Time hides both.
                        view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.GONE)
                        view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.VISIBLE)

                        // A missing Time key yields null and the cast to String throws, and a list
                        // shorter than index throws at the lookup.
                        val t1 = (legInfoList[0] as HashMap<*, *>)["Time"] as String
                        if (t1.length > 0) {
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setText(t1)
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.VISIBLE)
                            view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.GONE)
                        } else {
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.GONE)
                            view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.GONE)
                        }
                    }

                    // Two legs: leg 1 as above, then leg 2 from legInfoList[1].
                    2 -> {
                        view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.GONE)
                        view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.VISIBLE)

                        val t1 = (legInfoList[0] as HashMap<*, *>)["Time"] as String
                        if (t1.length > 0) {
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setText(t1)
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.VISIBLE)
                            view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.GONE)
                        } else {
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.GONE)
                            view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.GONE)
                        }

                        view.binding.routeSearchP2pDetailInfoLeg2EtaLabel.setVisibility(View.GONE)
                        view.binding.routeSearchP2pDetailInfoLeg2ProgressBar.setVisibility(View.VISIBLE)

                        val t2 = (legInfoList[1] as HashMap<*, *>)["Time"] as String
                        if (t2.length > 0) {
                            view.binding.routeSearchP2pDetailInfoLeg2EtaLabel.setText(t2)
                            view.binding.routeSearchP2pDetailInfoLeg2EtaLabel.setVisibility(View.VISIBLE)
                            view.binding.routeSearchP2pDetailInfoLeg2ProgressBar.setVisibility(View.GONE)
                        } else {
                            view.binding.routeSearchP2pDetailInfoLeg2EtaLabel.setVisibility(View.GONE)
                            view.binding.routeSearchP2pDetailInfoLeg2ProgressBar.setVisibility(View.GONE)
                        }
                    }

                    // Three legs: legs 1 and 2 as above, then leg 3 from legInfoList[2].
                    3 -> {
                        view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.GONE)
                        view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.VISIBLE)

                        val t1 = (legInfoList[0] as HashMap<*, *>)["Time"] as String
                        if (t1.length > 0) {
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setText(t1)
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.VISIBLE)
                            view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.GONE)
                        } else {
                            view.binding.routeSearchP2pDetailInfoLeg1EtaLabel.setVisibility(View.GONE)
                            view.binding.routeSearchP2pDetailInfoLeg1ProgressBar.setVisibility(View.GONE)
                        }

                        view.binding.routeSearchP2pDetailInfoLeg2EtaLabel.setVisibility(View.GONE)
                        view.binding.routeSearchP2pDetailInfoLeg2ProgressBar.setVisibility(View.VISIBLE)

                        val t2 = (legInfoList[1] as HashMap<*, *>)["Time"] as String
                        if (t2.length > 0) {
                            view.binding.routeSearchP2pDetailInfoLeg2EtaLabel.setText(t2)
                            view.binding.routeSearchP2pDetailInfoLeg2EtaLabel.setVisibility(View.VISIBLE)
                            view.binding.routeSearchP2pDetailInfoLeg2ProgressBar.setVisibility(View.GONE)
                        } else {
                            view.binding.routeSearchP2pDetailInfoLeg2EtaLabel.setVisibility(View.GONE)
                            view.binding.routeSearchP2pDetailInfoLeg2ProgressBar.setVisibility(View.GONE)
                        }

                        view.binding.routeSearchP2pDetailInfoLeg3ProgressBar.setVisibility(View.VISIBLE)

                        // Leg 3 ends in the same two states: the label shown with its text, or
                        // both views hidden.
                        val t3 = (legInfoList[2] as HashMap<*, *>)["Time"] as String
                        if (t3.length > 0) {
                            view.binding.routeSearchP2pDetailInfoLeg3EtaLabel.setText(t3)
                            view.binding.routeSearchP2pDetailInfoLeg3EtaLabel.setVisibility(View.VISIBLE)
                            view.binding.routeSearchP2pDetailInfoLeg3ProgressBar.setVisibility(View.GONE)
                        } else {
                            view.binding.routeSearchP2pDetailInfoLeg3EtaLabel.setVisibility(View.GONE)
                            view.binding.routeSearchP2pDetailInfoLeg3ProgressBar.setVisibility(View.GONE)
                        }
                    }
                }
            }
        }
    }
}
