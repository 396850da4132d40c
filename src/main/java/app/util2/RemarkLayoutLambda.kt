/*
 * Fills a remark panel from a JSON array of stop entries. For each entry it reads the first remark
 * and, if there is one, the second, and picks their text and deeplink fields for the current
 * language. It writes the text into the views of binding, and for a nonempty deeplink it shows an
 * icon and makes the row clickable. Finally it clears the container and adds binding.c. An input
 * of exactly "[]" returns before any view is touched. A JSONException is logged and leaves the
 * container as it was.
 */
package app.util2

import app.util2.Helpers.logJsonException
import android.content.Context
import android.os.Build
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SlotHolder
import app.click.SwitchClickListener
import com.galbefen.Main
import com.galbefen.R
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException

class RemarkLayoutLambda(
    private val binding: SlotHolder,
    private val context: Context,
    private val container: LinearLayout,
) : (String) -> Unit {
    override fun invoke(value: String) {
        if (value == "[]") {
            return
        }
        try {
            var responseArray: JSONArray
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                responseArray = JSONArray(value)
            } else {
                val sanitizedRemark = value.replace("\\", "")
                responseArray = JSONArray(sanitizedRemark)
            }
            val emptiedStringStopId = ""
            val remarkPtRouteExtra = "getPtRouteExtraRemark"
            var i = 0
            val jsonLength = responseArray.length()
            while (i < jsonLength) {
                val jsonObject = responseArray.getJSONObject(i)
                if (emptiedStringStopId != "" && emptiedStringStopId != jsonObject.getString("stopId")) {
                    ++i
                    continue
                }
                if (remarkPtRouteExtra != "getPtRouteExtraRemark") {
                    ++i
                    continue
                }
                val remarkArray = jsonObject.getJSONArray("remarks")
                // An empty remarks array makes getJSONObject(0) throw, which the catch below logs.
                val remarkJsonObject = remarkArray.getJSONObject(0)
                // Locale.ROOT keeps the lowercasing independent of the device locale, so a
                // language code "EN" gives "text_en" and "deeplink_en".
                val key = ("text_" + Main.languageCode).lowercase(Locale.ROOT)
                val deeplinkKey = ("deeplink_" + Main.languageCode).lowercase(Locale.ROOT)
                // An empty first remark skips the entry. Otherwise getString throws if the
                // language key is missing, and the text has each "<br>" turned into a line break.
                if (remarkJsonObject.length() > 0) {
                    val content = remarkJsonObject.getString(key)
                    // The first deeplink reaches UrlClickListener inside an ObjectRef; the second
                    // one is passed to SwitchClickListener as a plain string.
                    val deeplinkRef = Ref.ObjectRef<String?>()
                    val deeplink = remarkJsonObject.getString(deeplinkKey)
                    deeplinkRef.element = deeplink
                    if (deeplink.isNotEmpty()) {
                        (binding.g as ImageView).visibility = 0
                        (binding.e as LinearLayout).setOnClickListener(
                            UrlClickListener(
                                context,
                                deeplinkRef,
                                2
                            )
                        )
                    }
                    (binding.d as TextView).text = content.replace("<br>", "\r\n")
                    UiHelper.applyTextStyle(
                        (binding.d as TextView),
                        R.dimen.font_size_normal,
                        38 or 1,
                        context
                    )
                    (binding.e as LinearLayout).visibility = 0
                    // Every entry writes into the same binding views, so when several entries
                    // carry remarks, the last one's text and listeners remain.
                    if (remarkArray.length() > 1) {
                        val remarkJsonObject2 = remarkArray.getJSONObject(1)
                        val content2 = remarkJsonObject2.getString(key)
                        val deeplink2 = remarkJsonObject2.getString(deeplinkKey)
                        if (deeplink2.isNotEmpty()) {
                            (binding.h as ImageView).visibility = 0
                            (binding.f as LinearLayout).setOnClickListener(
                                SwitchClickListener(16, context, deeplink2)
                            )
                        }
                        (binding.b as TextView).text = content2.replace("<br>", "\r\n")
                        UiHelper.applyTextStyle(
                            (binding.b as TextView),
                            R.dimen.font_size_normal,
                            38 or 1,
                            context
                        )
                        (binding.f as LinearLayout).visibility = 0
                        ++i
                    } else {
                        ++i
                    }
                } else {
                    // Each branch advances i exactly once, which keeps the loop moving past
                    // skipped and handled entries alike.
                    ++i
                }
            }
            // The container is reset and the panel added only once, after the loop, so it shows
            // the final state of the views.
            container.removeAllViews()
            container.addView((binding.c as LinearLayout))
        } catch (je: JSONException) {
            logJsonException("Exception = ", je)
        }
    }
}
