/*
 * Turns a news response string into HTML shown in the owner's webView, and index picks the parsing
 * path. Index 0 handles an incident detail that must carry both an html string and a location
 * object, while any other index needs only html. In both paths a JSONException stops the code
 * before anything is loaded. Instead it raises a snackbar anchored to the main layout, whose
 * action is wired to ClickHandler with the same owner and snackbar.
 */
package app.oblalio

import android.view.View
import android.widget.LinearLayout
import app.routesearch.ClickHandler
import app.ui.SpecialEffectsUtils
import app.util2.UiHelper
import com.google.android.material.snackbar.Snackbar
import com.galbefen.R
import org.json.JSONException
import org.json.JSONObject

class NewsContentHandler(
    private val owner: OblaLioView,
    private val index: Int
) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        when (index) {
            0 -> {
                // Unlike the other branch, this one logs the raw JSON before parsing, so even a
                // malformed detail response shows up in the log.
                val detailJson = response as String
                SpecialEffectsUtils.logConcat(
                    "etraffic_Incident Detail >>>> ",
                    detailJson
                )
                try {
                    val jsonObject = JSONObject(detailJson)
                    val htmlContent = jsonObject.getString("html")

                    // A detail without a location object is treated as an error
                    jsonObject.getJSONObject("location")

                    UiHelper.logDebug(
                        "NEWS CONTENT $htmlContent"
                    )
                    // Loading happens only after both required keys were read, passing null base
                    // and history URLs with the content typed as text/html in UTF-8.
                    owner.webView.loadDataWithBaseURL(
                        null,
                        htmlContent,
                        "text/html",
                        "UTF-8",
                        null
                    )
                } catch (e: JSONException) {
                    showConnectionError()
                }
            }

            else -> {
                // Malformed JSON or a missing html key shows the connection error snackbar.
                val resultJson = response as String
                try {
                    val htmlContent = JSONObject(resultJson)
                        .getString("html")
                    SpecialEffectsUtils.logConcat(
                        "NEWS CONTENT ",
                        htmlContent
                    )
                    owner.webView.loadDataWithBaseURL(
                        null,
                        htmlContent,
                        "text/html",
                        "UTF-8",
                        null
                    )
                } catch (e: JSONException) {
                    showConnectionError()
                }
            }
        }
    }

    private fun showConnectionError() {
        // rootLayout is cast to LinearLayout but handed on as a plain View, which is all
        // Snackbar.make needs as its anchor.
        val anchorView: View = owner.activity.mainBinding().rootLayout as LinearLayout
        val snackbar = Snackbar.make(
            anchorView,
            R.string.general_connection_error,
            -2
        )
        snackbar.setAction(
            R.string.general_back_to_previous,
            ClickHandler(6, owner, snackbar)
        )
        snackbar.show()
    }
}
