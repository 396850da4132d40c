/*
 * Builds the view for one RealTimeStop marker: a title TextView stacked above a horizontal row.
 * When the marker's realTimeData array has entries, each entry becomes an equal-width card with a
 * destination, optional tunnel icons, and either a duration with a colour bar (journey_type "1")
 * or a status image (journey_type "2"). When the array is empty, the row instead holds one image
 * loaded from marker.text as a URL. The mode value "dialog" changes the title styling. For marker
 * SJ4 in that mode, the image is sized to fractions of the screen and a LayoutFitListener is
 * attached.
 */
package app.journey

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.compat.ViewApi29
import app.net.HttpRequest
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import kotlin.math.roundToInt
import org.json.JSONObject
import transport.stop.RealTimeStop

class MarkerViewBuilder(val context: Context) {

    /**
     * Assigned only in the SJ4 dialog branch of buildMarkerView, and replaced on each such call.
     * As a lateinit, reading it before that branch has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layoutListener: LayoutFitListener

    companion object {
        /**
         * Maps the codes found in destination_id and img to drawables. Every lookup below uses !!,
         * so any code other than CH, EH or WH throws NullPointerException while the view is being
         * built.
         */
        @JvmField
        val tunnelIcons = mapOf(
            "CH" to R.drawable.cht,
            "EH" to R.drawable.eht,
            "WH" to R.drawable.wht
        )
    }

    /**
     * Runs at construction, so the theme update comes before any view this instance builds.
     */
    init {
        UiHelper.updateTheme(Main.themeMode, Main.themeStyle)
    }

    /**
     * Passes the numeric id straight to UiHelper.getColorResource; the ids used below are kept as
     * they stand.
     */
    fun themeColor(id: Int) = UiHelper.getColorResource(context, id)

    /**
     * Returns a vertical layout holding the title first and the icon row second. Any mode other
     * than "dialog" gets the plain small-title styling.
     */
    fun buildMarkerView(marker: RealTimeStop, mode: String): LinearLayout {
        // Converts dp to px throughout this method. For example, density 2.0 gives paddingPx = 16
        // and a 60dp icon = 120 px.
        val density = context.resources.displayMetrics.density

        val markerLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Width is 95% of Main.counterU, truncated by toInt. For example, 1080 gives 1026 px.
            layoutParams = ViewGroup.LayoutParams(
                (Main.counterU * 0.95).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        val paddingPx = (8 * density).roundToInt()

        val title = TextView(context).apply {
            text = marker.name
            isSingleLine = false
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (mode == "dialog" ) {
                // The shared drawable is copied and mutated so that setColor tints only this
                // title, not other views using the same resource.
                background = context.getDrawable(R.drawable.shape_round_10_top)!!.constantState!!.newDrawable().mutate().apply {
                    (this as GradientDrawable).setColor(themeColor(37))
                }
                UiHelper.applyTextStyleDefaults(this, R.dimen.font_size_larger, 18, this@MarkerViewBuilder.context)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            } else {
                // getDimension returns px. Dividing by density yields the unit-less value
                // setTextSize expects, scaled by Main.fontAdjust. For example, 24 px at density 2
                // with fontAdjust 1.25 gives 15.
                textSize = context.resources.getDimension(R.dimen.font_size_tiny_large) *
                        Main.fontAdjust / context.resources.displayMetrics.density
                setTextColor(themeColor(6))
            }
            // The title has no right padding, so long names run to the edge before wrapping.
            setPadding(paddingPx, paddingPx, 0, paddingPx)
        }

        val realTimeData = marker.realTimeData
        val sequence = marker.sequence

        val icons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            gravity = Gravity.BOTTOM
            setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ViewApi29.configure(this)
        }

        // A non-empty array builds one card per entry. An empty array falls to the URL image
        // branch.
        if (realTimeData.length() > 0) {
            // Each card gets weight 1, so weightSum equals the entry count. With 3 entries, each
            // card takes a third of the row.
            icons.weightSum = realTimeData.length().toFloat()

            val viewItems = mutableListOf<LinearLayout>()

            for (i in 0 until realTimeData.length()) {
                val item = realTimeData[i] as JSONObject

                val destId = item.getString("destination_id")
                val img = item.getString("img")
                // The chained replace calls turn a literal n that follows 經 or 经 into a line
                // break.
                val destName = Helpers.getJsonStringReplaced("destination_name", "tempDest", "vian", "via\n", item).replace("經n", "經\n").replace("经n", "经\n")
                val journeyType = item.getString("journey_type")
                val journeyData = item.getString("journey_data")
                val journeyColor = item.getString("color_hex")

                UiHelper.log("JOURNEY TIME ITEM DATA =${item}")
                UiHelper.log("JOURNEY TIME =${journeyType}||${journeyData}")

                // Kept as a float of 4dp and rounded at each use.
                val marginPx = (4 * density)

                val jtLlItem = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                    // A zero width with weight 1 lets the card take its equal share of the row's
                    // weightSum.
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    val padPx = (2 * density).roundToInt()
                    setPadding(padPx, padPx, padPx, padPx)
                    background = context.getDrawable(R.drawable.shape_round_10)!!.constantState!!.newDrawable().mutate().apply {
                        (this as GradientDrawable).setColor(themeColor(71))
                    }
                    // The params set just above are re-read and cast to add 4dp side margins. The
                    // cast holds because they were created as LinearLayout.LayoutParams.
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        setMargins(
                            marginPx.roundToInt(), 0, marginPx.roundToInt(), 0
                        )
                    }
                }

                val imageView = ImageView(context)

                // Equivalent to sequence != 3. Every sequence except 3 shows a top icon chosen by
                // destination_id; sequence 3 uses the img icon inside the destination box instead.
                if (sequence == null || sequence != 3) {
                    UiHelper.log("JourneyTimeItem >>>>$destId")
                    imageView.setImageResource(tunnelIcons[destId]!!)
                    imageView.layoutParams = LinearLayout.LayoutParams(
                        (60 * density).roundToInt(),
                        (40 * density).roundToInt()
                    ).apply {
                        // A raw 10 px, not scaled by density, unlike the other sizes here.
                        topMargin = 10
                    }
                }

                val jtLlDest = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    // A zero height with weight 1 makes the destination box fill the vertical
                    // space left in its column.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 1f
                    ).apply {
                        setMargins(
                            marginPx.roundToInt(), marginPx.roundToInt(),
                            marginPx.roundToInt(), 0
                        )
                    }
                    setPadding(
                        marginPx.roundToInt(), marginPx.roundToInt(),
                        marginPx.roundToInt(), marginPx.roundToInt(),
                    )
                }

                val jtTvDest = TextView(context)
                val jtImgDest = ImageView(context)


                if (sequence == null || sequence != 3) {
                    jtTvDest.setTextColor(themeColor(6))
                } else {
                    // For sequence 3, the destination box gets its own rounded #0B328D background,
                    // and the text switches to theme colour 18.
                    jtLlDest.background = context.getDrawable(R.drawable.shape_round_10)!!.constantState!!.newDrawable().mutate().apply {
                        (this as GradientDrawable).setColor(Color.parseColor("#0B328D"))
                    }
                    jtTvDest.setTextColor(themeColor(18))

                    // An empty img leaves the box with text only. Otherwise the icon is added
                    // before the text, so it sits above it.
                    if (img.isNotEmpty()) {
                        jtImgDest.setImageResource(tunnelIcons[img]!!)
                        jtImgDest.layoutParams = LinearLayout.LayoutParams(
                            (60 * density).roundToInt(),
                            (40 * density).roundToInt()
                        ).apply {
                            topMargin = 10
                        }
                        jtTvDest.setPadding(0, 0, 0, (5 * density).roundToInt())
                        jtLlDest.addView(jtImgDest)
                    }
                }

                jtTvDest.text = destName
                jtTvDest.gravity = Gravity.CENTER
                jtTvDest.textSize = context.resources.getDimension(R.dimen.font_size_tiny_small) * Main.fontAdjust /
                        context.resources.displayMetrics.density
                jtTvDest.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                jtTvDest.setPadding(0, (5 * density).roundToInt(), 0, (5 * density).roundToInt())

                jtLlDest.addView(jtTvDest)

                // Only the exact string "-1" counts as unavailable. Any other value, such as "12",
                // becomes "12" plus a space and the minutes string.
                val destTime = if (item.getString("journey_data") == "-1")
                    context.getString(R.string.live_traffic_journey_time_unavailable)
                else
                    "$journeyData ${context.getString(R.string.general_mins)}"

                val jtTvDuration = TextView(context).apply {
                    text = destTime
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    textSize = context.resources.getDimension(R.dimen.font_size_large) * Main.fontAdjust / context.resources.displayMetrics.density
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(themeColor(6))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = (10 * density).roundToInt()
                    }
                }

                val jtLlTime1 = View(context).apply {
                    // parseColor needs color_hex to be 6 or 8 hex digits without the '#'; anything
                    // else throws IllegalArgumentException. INVISIBLE, rather than GONE, keeps the
                    // bar's space when the time is unavailable.
                    setBackgroundColor(Color.parseColor("#${journeyColor}"))
                    if (item.getString("journey_data") == "-1") visibility = View.INVISIBLE
                    val widthPx = (80 * density).roundToInt()
                    // The bar is 80dp wide and paddingPx (8dp) tall.
                    layoutParams = LinearLayout.LayoutParams(widthPx, paddingPx).apply {
                        leftMargin = paddingPx
                        rightMargin = paddingPx
                        topMargin = marginPx.roundToInt()
                        bottomMargin = marginPx.roundToInt()
                    }
                }

                val jtImgTime2 = ImageView(context)
                // journey_data values 1 to 3 pick an image. Any other value leaves the ImageView
                // empty but still 40dp square.
                if (journeyType == "2") {
                    when (journeyData) {
                        "1" -> jtImgTime2.setImageResource(R.drawable.jti_1)
                        "2" -> jtImgTime2.setImageResource(R.drawable.jti_2)
                        "3" -> jtImgTime2.setImageResource(R.drawable.jti_3)
                    }
                    jtImgTime2.layoutParams = ViewGroup.LayoutParams(
                        (40 * density).roundToInt(),
                        (40 * density).roundToInt()
                    )
                }

                // The child views are hidden from accessibility so that the card is read once
                // through the combined description set below.
                jtLlTime1.contentDescription = null
                imageView.contentDescription = null
                jtTvDest.contentDescription = null
                jtTvDuration.contentDescription = null
                jtImgTime2.contentDescription = null

                jtLlTime1.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                imageView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                jtTvDest.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                jtTvDuration.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                jtImgTime2.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

                // The template's {DURATION} and {HIGHWAY} placeholders are filled with the same
                // duration text and destination name shown on screen.
                jtLlItem.contentDescription = context.getString(R.string.journey_time_item_content_description)
                    .replace("{DURATION}", destTime)
                    .replace("{HIGHWAY}", destName)

                // Column holding the top icon, which stays empty for sequence 3, above the
                // destination box.
                val video = LinearLayout(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                }

                video.addView(imageView)
                video.addView(jtLlDest)

                jtLlItem.addView(video)

                // Bottom-aligned column for the journey figure, so durations line up under
                // destinations of different heights.
                val jaLlItem = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                    setVerticalGravity(Gravity.BOTTOM)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                }

                UiHelper.log("innnnnnnnn journeyType $journeyType, $sequence")
                // Type "1" shows the duration text over the colour bar. Type "2" shows an
                // invisible 1dp spacer over the status image. Any other type leaves this column
                // empty, and the duration is not shown.
                if (journeyType == "1") {

                    jaLlItem.addView(jtTvDuration)
                    jaLlItem.addView(jtLlTime1)
                } else if (journeyType == "2") {

                    val jtLlTime2 = View(context).apply {
                        setBackgroundColor(Color.parseColor("#${journeyColor}"))
                        val heightPx = (1 * density).roundToInt()
                        val widthPx = (80 * density).roundToInt()
                        layoutParams = LinearLayout.LayoutParams(widthPx, heightPx).apply {
                            leftMargin = paddingPx
                            rightMargin = paddingPx
                            topMargin = (1 * density).roundToInt()
                            bottomMargin = (1 * density).roundToInt()
                        }
                        visibility = View.INVISIBLE
                    }

                    jaLlItem.addView(jtLlTime2)
                    jaLlItem.addView(jtImgTime2)

                }
                jtLlItem.addView(jaLlItem)

                // A generated id gives each card a unique id in the hierarchy.
                jtLlItem.id = View.generateViewId()

                viewItems.add(jtLlItem)
                icons.addView(jtLlItem)


            }

            // Ids and weights of the items, collected but not used further
            val itemIds = ArrayList<Int>()
            val itemWeights = ArrayList<Float>()
            for (jtLlItem in viewItems) {
                itemIds.add(jtLlItem.id)
                itemWeights.add(1.0f)
            }

            // Only the first entry's img decides whether a route image is appended after all the
            // cards.
            val img = realTimeData.getJSONObject(0).getString("img")

            if ( img.isNotEmpty()) {
                val routeImg = ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The img is looked up again here; a code not in tunnelIcons throws.
                    setImageDrawable(context.getDrawable(tunnelIcons[realTimeData.getJSONObject(0).getString("img")]!!))
                }
                icons.addView(routeImg)
            }



        } else {
            // A null marker.text adds nothing, leaving the row empty under the title.
            val imageUrl = marker.text
            imageUrl?.let {
                val imageView = ImageView(context)

                if (mode == "dialog" && marker.id == "SJ4") {
                    // For example, a 1080×2340 screen gives a 972×1404 image.
                    val targetWidth = (context.resources.displayMetrics.widthPixels * 0.9).roundToInt()
                    val targetHeight = (context.resources.displayMetrics.heightPixels * 0.6).roundToInt()
                    imageView.layoutParams = LinearLayout.LayoutParams(targetWidth, targetHeight)

                    // The listener is given the layout, the image, the target height and this
                    // builder, and is registered on markerLayout's tree observer, so it runs on
                    // that layout's global layout passes.
                    layoutListener = LayoutFitListener(markerLayout, imageView, targetHeight,this@MarkerViewBuilder)
                    markerLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener)
                } else {
                    imageView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                val httpReq = HttpRequest(it)
                // The loaded image fills the ImageView once the request completes; the flags are
                // passed as they stand.
                httpReq.loadImage(context, imageView, true, false)

                icons.addView(imageView)
            }
        }



        icons.contentDescription = null

        // The title is added before the row so it renders on top.
        markerLayout.addView(title)
        markerLayout.addView(icons)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ViewApi29.configure(markerLayout)

        return markerLayout
    }
}
