package app.bottommenu

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONException

/**
 * Renders a JSON array of link entries into the tenth row of the bottom menu.
 *
 * The `JsonResultRenderer` class implements `(String) -> Unit`. Each entry of the array becomes a
 * `TextView` showing `text`, coloured with `bgColor` and `textColor`, and opening `url` through
 * [UrlClickListener] when clicked. An empty string hides the row.
 *
 * ### Features:
 * - Dynamically styles the `TextView` elements with background and text color, padding, and font size.
 * - Supports JSON string preprocessing for Android versions below API 31 (escape character handling).
 *
 * @property owner The menu controller whose layout receives the views.
 * @property density The device's display density, used for calculating dimensions.
 */
class JsonResultRenderer(
    private val owner: BottomMenuController,
    private val density: Float,
) : (String) -> Unit {

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n", "RestrictedApi")
    override fun invoke(jsonString: String) {
        try {
            // Log the input JSON string
            UiHelper.logDebug("result = $jsonString")

            val layout = owner.mainLayout
            val mainActivity = owner.activity

            // Clear existing views
            layout.tenthRow.removeAllViews()

            // The row has already been cleared above, so an empty string leaves it empty and
            // hidden.
            if (jsonString.isNotEmpty()) {
                // Parse JSON string into JSONArray
                val jsonArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    JSONArray(jsonString)
                } else {
                    // Below API 31 every backslash is stripped before parsing. For example,
                    // [{\"text\":\"A\"}] becomes [{"text":"A"}]. Escapes inside values are lost as
                    // well.
                    JSONArray(jsonString.replace("\\", ""))
                }

                val arrayLength = jsonArray.length()

                // Create and render TextView for each JSON object
                for (index in 0 until arrayLength) {
                    val textView = TextView(mainActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // At density 2.0 this gives a 10 px gap below each entry, and the next
                            // line gives 20 px of left padding.
                            setMargins(0, 0, 0, (5 * density).toInt())
                        }
                        setPadding((10 * density).toInt(), 0, 0, 0)
                        text = jsonArray.getJSONObject(index).getString("text")
                        // Colours are stored without '#', so "FF0000" becomes "#FF0000".
                        // Color.parseColor throws IllegalArgumentException on bad input, and the
                        // handler below does not catch that.
                        setBackgroundColor(Color.parseColor("#" + jsonArray.getJSONObject(index).getString("bgColor")))
                        setTextColor(Color.parseColor("#" + jsonArray.getJSONObject(index).getString("textColor")))
                        // getDimension returns pixels and textSize is read as sp. For example, 28
                        // px at density 2 with fontAdjust 1 gives 14.
                        textSize = mainActivity.resources.getDimension(R.dimen.font_size_tiny_large).toInt() * Main.fontAdjust / mainActivity.resources.displayMetrics.density

                        val url = jsonArray.getJSONObject(index).getString("url")
                        setOnClickListener(UrlClickListener(url, owner))
                    }

                    // Add TextView to the layout
                    owner.mainLayout.tenthRow.addView(textView)
                }

                // Set tenthRow visibility to visible
                owner.mainLayout.tenthRow.visibility = View.VISIBLE
            } else {
                // Set tenthRow visibility to gone
                owner.mainLayout.tenthRow.visibility = View.GONE
            }
        } catch (e: JSONException) {
            // A failure part way through leaves the entries already added in place and the row
            // visibility unchanged.
            Helpers.logJsonException(
                "Exception = ",
                e
            )
        }
    }
}
