/*
 * Binds MapMarker stops to RecyclerView rows that draw a vertical route diagram, each row with top
 * and bottom line segments, a stop badge or leg circle, a name, an optional ETA and remark chips.
 * onBindViewHolder first hides the diagram parts, then chooses a layout from the marker's label
 * character and whether its type is "MTR", colouring segments from hex colour fields or a dotted
 * drawable where a field holds "DOT". Rows with a stop id may also request extra remarks from the
 * server through a MultiCallback that receives the holder.
 */
package app.ui2

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model2.MapMarker
import app.net.ApiCaller
import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * The data list and mode are read on each bind; mode "expand" requests remarks for every row with
 * a stop id, "shrink" only for positions 0 and 2, and any other value for none.
 */
class RouteStopAdapter(
    val context: MainActivity,
    val data: ArrayList<MapMarker>,
    val routeId: String,
    val routeSeq: String,
    extraData: JSONArray,
    val leg: String,
    val mode: String,
    val clickListener: ((MapMarker?) -> Unit)
) : RecyclerView.Adapter<RouteStopViewHolder>() {

    /**
     * Screen density used to turn dp sizes into pixels for the remark chips, e.g. at density 2.0
     * the 15dp horizontal padding becomes 30px.
     */
    val density: Float = SpecialEffectsUtils.getDisplayMetricsFor(Main.screenDisplay, Main.screenMetrics, context).density
    /**
     * Theme colour index for the stop name text; the stop label passes the same index directly.
     */
    val colorIndex = 6

    init {
        HashMap<String, Any>()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteStopViewHolder {
        val layoutInflater = SpecialEffectsUtils.inflateLayout(parent, "parent", R.layout.route_stop_item, parent, false)
        return RouteStopViewHolder(layoutInflater)
    }

    // get listSize
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Resolves a theme colour by index through UiHelper; this adapter uses 3 for badge and chip
     * outlines and 6 for text.
     */
    fun themeColor(index: Int): Int {
        return UiHelper.getColorResource(context, index)
    }

    override fun onBindViewHolder(holder: RouteStopViewHolder, position: Int) {
        // A new ClickAction is set on every bind, so a recycled row reports the marker now at its
        // position rather than the one it showed before.
        val clickAction = app.ui2.ClickAction(clickListener, data[position])
        holder.itemView.setOnClickListener(clickAction)

        val stopHeaderType = data[position].type
        // Recycled holders keep the last row's visibility, so every diagram part is hidden first
        // and each label branch shows only what it needs; a label outside O, D, C, S and W leaves
        // the row with no line or badge.
        holder.topLineView.setVisibility(View.INVISIBLE)
        holder.bottomLineView.setVisibility(View.INVISIBLE)
        holder.stopView.setVisibility(View.INVISIBLE)
        holder.stopImg.setVisibility(View.INVISIBLE)
        // Debug trace of name, eta, type, index and stop id for each bound row.
        Helpers.appendAndLog(
            SpecialEffectsUtils.buildFive(
                "Route Search Stop Adapter Testing = ", data[position].name, " , ",
                data[position].eta, " , "
            ).append(data[position].type).append(" , ").append(data[position].index).append(","),
            data[position].stopId
        )
        val etaLabel = holder.etaLabel
        // ETA text stays hidden except in the interchange branch when eta is non-empty.
        etaLabel.setVisibility(View.GONE)
        // 'O' boarding, 'D' alighting, 'C' interchange, 'S' intermediate stop
        if (data[position].label.equals('O')) {
            // Boarding row: the bottom segment is always visible, the top one only for an MTR stop
            // whose topColor is "DOT".
            holder.bottomLineView.setVisibility(View.VISIBLE)
            // MTR stops get solid coloured segments and a text badge; other types get dotted
            // segments and a leg circle instead.
            if (stopHeaderType.equals("MTR")) {
                if (data[position].topColor.equals("DOT")) {
                    holder.topLineView.setVisibility(View.VISIBLE)
                    holder.topLineView.setBackgroundResource(R.drawable.dotted_vertical)
                    // Colour fields hold hex without the '#', e.g. "00A040" becomes "#00A040"; a
                    // value Color.parseColor cannot read throws IllegalArgumentException and fails
                    // the bind.
                    holder.bottomLineView.setBackgroundColor(
                            Color.parseColor(
                                    "#" + data[position].bottomColor
                            )
                    )
                } else {
                    holder.bottomLineView.setBackgroundColor(
                            Color.parseColor(
                                    "#" + data[position].bottomColor
                            )
                    )
                }
                holder.stopView.setVisibility(View.VISIBLE)
                holder.stopLabel.setText(context.getString(R.string.route_search_stop_on))
                val lineColor: Int = themeColor(3)

                val parseColor: Int = Color.parseColor("#" + data[position].bottomColor)

                // Badge styled with theme colour 3, the segment colour and a width of 1.5 ×
                // Main.lineWidth truncated to Int, e.g. a lineWidth of 3 gives 4.
                UiHelper.applyBackgroundStyle(lineColor, parseColor, (1.5 * Main.lineWidth).toInt(), holder.stopView)
                holder.stopImg.setVisibility(View.GONE)
            } else {
                // The top drawable is set but the top segment stays invisible, so only a dotted
                // line leaving downward shows.
                holder.topLineView.setBackgroundResource(R.drawable.dotted_vertical)
                holder.bottomLineView.setBackgroundResource(R.drawable.dotted_vertical)
                holder.stopView.setVisibility(View.GONE)
                // The leg passed to the adapter picks the circle drawable, and the same leg is
                // used for every row.
                when (leg) {
                    "leg1" -> holder.stopImg.setImageResource(R.drawable.leg1_circle)
                    "leg2" -> holder.stopImg.setImageResource(R.drawable.leg2_circle)
                    "leg3" -> holder.stopImg.setImageResource(R.drawable.leg3_circle)
                }
                holder.stopImg.setVisibility(View.VISIBLE)
            }
        } else if (data[position].label.equals('D')) {
            // Alighting row: the top segment is always visible; which bottom and badge parts
            // appear depends on whether topColor or bottomColor is "DOT".
            holder.topLineView.setVisibility(View.VISIBLE)
            if (stopHeaderType.equals("MTR")) {
                if (data[position].topColor.equals("DOT")) {
                    // A dotted arrival shows no badge text, and a badge filled with #979797
                    // appears only on the last row, e.g. position 4 when the list has 5 markers.
                    holder.stopLabel.setText("")
                    holder.topLineView.setBackgroundResource(R.drawable.dotted_vertical)
                    holder.stopImg.setVisibility(View.GONE)
                    if (position == data.size - 1) {
                        holder.stopView.setVisibility(View.VISIBLE)
                        val lineColor: Int = themeColor(3)

                        val parseColor: Int = Color.parseColor("#979797")

                        UiHelper.applyBackgroundStyle(
                                lineColor,
                                parseColor,
                                (1.5 * Main.lineWidth).toInt(),
                                holder.stopView
                        )
                    }
                } else if (data[position].bottomColor.equals("DOT")) {
                    // A dotted bottomColor shows a dotted segment below, while the segment above
                    // and the stop-off badge take topColor.
                    holder.bottomLineView.setVisibility(View.VISIBLE)
                    holder.topLineView.setBackgroundColor(
                            Color.parseColor(
                                    "#" + data[position].topColor
                            )
                    )
                    holder.bottomLineView.setBackgroundResource(R.drawable.dotted_vertical)
                    holder.stopLabel.setText(context.getString(R.string.route_search_stop_off))
                    holder.stopView.setVisibility(View.VISIBLE)
                    val lineColor: Int = themeColor(3)

                    val parseColor: Int = Color.parseColor("#" + data[position].topColor)

                    UiHelper.applyBackgroundStyle(
                            lineColor,
                            parseColor,
                            (1.5 * Main.lineWidth).toInt(),
                            holder.stopView
                    )
                } else {
                    // Both colours solid: only the top segment is shown, since bottomLineView
                    // stays invisible, and the badge takes topColor.
                    holder.topLineView.setBackgroundColor(
                            Color.parseColor(
                                    "#" + data[position].topColor
                            )
                    )
                    holder.stopLabel.setText(context.getString(R.string.route_search_stop_off))
                    holder.stopView.setVisibility(View.VISIBLE)
                    val lineColor: Int = themeColor(3)

                    val parseColor: Int = Color.parseColor("#" + data[position].topColor)

                    UiHelper.applyBackgroundStyle(
                            lineColor,
                            parseColor,
                            (1.5 * Main.lineWidth).toInt(),
                            holder.stopView
                    )
                }
            } else {
                // Non-MTR alighting draws a dotted line arriving from above and the leg circle,
                // with no badge.
                holder.topLineView.setBackgroundResource(R.drawable.dotted_vertical)
                holder.stopView.setVisibility(View.GONE)
                when (leg) {
                    "leg1" -> holder.stopImg.setImageResource(R.drawable.leg1_circle)
                    "leg2" -> holder.stopImg.setImageResource(R.drawable.leg2_circle)
                    "leg3" -> holder.stopImg.setImageResource(R.drawable.leg3_circle)
                }
                holder.stopImg.setVisibility(View.VISIBLE)
            }
        } else if (data[position].label.equals('C')) {
            // Interchange row: both segments visible; on MTR the top takes topColor while the
            // bottom and the badge take bottomColor, so the badge matches the segment below.
            holder.topLineView.setVisibility(View.VISIBLE)
            holder.bottomLineView.setVisibility(View.VISIBLE)
            if (stopHeaderType.equals("MTR")) {
                holder.topLineView.setBackgroundColor(
                        Color.parseColor(
                                "#" + data[position].topColor
                        )
                )
                holder.bottomLineView.setBackgroundColor(
                        Color.parseColor(
                                "#" + data[position].bottomColor
                        )
                )
                holder.stopView.setVisibility(View.VISIBLE)
                holder.stopLabel.setText(context.getString(R.string.route_search_stop_change))

                val lineColor: Int = themeColor(3)

                val parseColor: Int = Color.parseColor("#" + data[position].bottomColor)

                UiHelper.applyBackgroundStyle(lineColor, parseColor, (1.5 * Main.lineWidth).toInt(), holder.stopView)
            } else {
                // Non-MTR interchange: both segments dotted and no badge, since stopView was
                // hidden above.
                holder.topLineView.setBackgroundResource(R.drawable.dotted_vertical)
                holder.bottomLineView.setBackgroundResource(R.drawable.dotted_vertical)
            }
            if (data[position].eta.length > 0) {
                // Built as the general_ETA string, ": " and the eta, e.g. an eta of "5 min" gives
                // that label followed by ": 5 min".
                val etaLabelString =
                context.getString(R.string.general_ETA) +
                ": " + data[position].eta
                etaLabel.text = etaLabelString

                UiHelper.applyTextStyle(
                        etaLabel,
                        R.dimen.font_size_normal,
                        0,
                        context
                )
                etaLabel.setVisibility(View.VISIBLE)
            }
        } else if (data[position].label.equals('S')) {
            holder.topLineView.setVisibility(View.VISIBLE)
            holder.bottomLineView.setVisibility(View.VISIBLE)
            UiHelper.logDebug("midstop adapter " + stopHeaderType)
            if (stopHeaderType.equals("MTR")) {
                if (data[position].topColor.equals("DOT")) {
                    holder.topLineView.setBackgroundResource(R.drawable.dotted_vertical)
                } else {
                    holder.topLineView.setBackgroundColor(
                            Color.parseColor(
                                    "#" + data[position].topColor
                            )
                    )
                }
                if (data[position].bottomColor.equals("DOT")) {
                    holder.bottomLineView.setBackgroundResource(R.drawable.dotted_vertical)
                } else {
                    holder.bottomLineView.setBackgroundColor(
                            Color.parseColor(
                                    "#" + data[position].bottomColor
                            )
                    )
                }
                if (data[position].topColor.equals("DOT") && data[position].bottomColor.equals(
                                "DOT"
                        )
                ) {
                    holder.stopImg.setVisibility(View.GONE)
                } else {
                    holder.stopImg.setVisibility(View.GONE)
                }
            } else {
                holder.topLineView.setBackgroundResource(R.drawable.dotted_vertical)
                holder.bottomLineView.setBackgroundResource(R.drawable.dotted_vertical)
                holder.stopImg.setVisibility(View.GONE)
            }
        } else if (data[position].label.equals('W')) {
            holder.topLineView.setVisibility(View.VISIBLE)
            holder.bottomLineView.setVisibility(View.VISIBLE)
            if (data[position].bottomColor.equals("DOT")) {
                if (data[position].topColor.equals("")) {
                    holder.topLineView.setVisibility(View.INVISIBLE)
                    holder.bottomLineView.setBackgroundResource(R.drawable.dotted_vertical)
                    holder.stopLabel.setText("")
                } else {
                    holder.topLineView.setBackgroundColor(
                            Color.parseColor(
                                    "#" + data[position].topColor
                            )
                    )
                    holder.bottomLineView.setBackgroundResource(R.drawable.dotted_vertical)
                    holder.stopLabel.setText(context.getString(R.string.route_search_stop_off))
                    holder.stopView.setVisibility(View.VISIBLE)
                    val lineColor: Int = themeColor(3)

                    val parseColor: Int = Color.parseColor("#" + data[position].topColor)

                    UiHelper.applyBackgroundStyle(
                        lineColor,
                        parseColor,
                        (1.5 * Main.lineWidth).toInt(),
                        holder.stopView
                    )
                }
            }
        }
        // On API 29 and later both segments get the extra style from DialogViewHelper after every
        // branch has set them.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            DialogViewHelper.applyApi29Style(holder.topLineView)
            DialogViewHelper.applyApi29Style(holder.bottomLineView)
        }

        holder.stopLabel.setTextColor(themeColor(6))
        // setTextSize takes sp, so the dimension in pixels is truncated, scaled by Main.fontScale
        // and divided by density; e.g. 36px at density 2 and font scale 1 gives 18.
        holder.stopLabel.setTextSize(
                (
                        1f * context.getResources().getDimension(R.dimen.font_size_large)
                                .toInt()
                        ) * Main.fontScale / context.getResources().getDisplayMetrics().density
        )
        val label = data[position].name
        val nameLabel = holder.stopNameLabel
        nameLabel.setText(label)
        nameLabel.setTextColor(themeColor(colorIndex))

        nameLabel.setTextSize(
                (
                        1f * context.getResources().getDimension(R.dimen.font_size_little_large)
                                .toInt()
                        ) * Main.fontScale / context.getResources().getDisplayMetrics().density
        )

        // An empty stop id skips the remark request; extraRemarkView is hidden first on every
        // bind.
        val id = data[position].stopId
        holder.extraRemarkView.setVisibility(View.GONE)
        if (!id.equals("")) {
            // In "shrink" mode only positions 0 and 2 query remarks, e.g. in a 3-row list the
            // first and last rows.
            if (mode.equals("expand") || (mode.equals("shrink") && (position == 0 || position == 2))) {
                val jsonObj = JSONObject()
                jsonObj.put("stopId", id)
                jsonObj.put("routeId", this.routeId)
                jsonObj.put("routeSeq", this.routeSeq)
                jsonObj.put("lang", Main.lang)
                // A request is sent on every bind that passes these checks, including rebinds
                // after scrolling; MultiCallback receives mode 0, this adapter and the holder
                // being bound.
                ApiCaller.sendAsync(
                        context,
                        Main.hkeServerUrl,
                        "getPtStopExtraRemark",
                        jsonObj,
                        false,
                        MultiCallback(0,this@RouteStopAdapter,holder)
                )

            }

        }

        // Cleared on every bind so that a recycled row neither stacks chips from earlier binds nor
        // keeps another stop's chips when this stop has none.
        holder.warningView.removeAllViews()
        // Each remark entry must hold COLOR, DESC and URL strings or getString throws
        // JSONException; unlike the stop fields, COLOR gets no '#' added, so it must already be a
        // form Color.parseColor reads, e.g. "#FF8800".
        if (data[position].remarkData.length() > 0) {
            val remarkLen = data[position].remarkData.length()

            run {
                var k = 0
                while (k < remarkLen) {
                    val remarkObj = data[position].remarkData.getJSONObject(k)
                    var remarkColor = remarkObj.getString("COLOR")
                    var remarkDesc = remarkObj.getString("DESC")
                    var remarkURL = remarkObj.getString("URL")
                    val textView = TextView(context)
                    // Chips get a 5dp top gap and 15dp by 5dp padding, converted with density,
                    // e.g. 10px and 30px by 10px at density 2.
                    textView.setLayoutParams(
                            LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                setMargins(0, (5 * density).toInt(), 0, 0)
                            }
                    )
                    textView.setPadding(
                            (15 * density).toInt(),
                            (5 * density).toInt(),
                            (15 * density).toInt(),
                            (5 * density).toInt()
                    )
                    textView.setText(remarkDesc)
                    textView.setBackgroundResource(R.drawable.shape_round_5)
                    val lineColor: Int = themeColor(3)

                    val parseColor: Int = Color.parseColor(remarkColor)

                    // Styled like the stop badge but with width 2 × Main.lineWidth; the text also
                    // takes the remark colour.
                    UiHelper.applyBackgroundStyle(
                            lineColor,
                            parseColor,
                            (2 * Main.lineWidth).toInt(),
                            textView
                    )
                    textView.setTextColor(Color.parseColor(remarkColor))
                    // Tapping a chip passes its URL to ClickAction with mode 7.
                    textView.setOnClickListener(
                            app.ui2.ClickAction(7,remarkURL,this@RouteStopAdapter)
                    )
                    holder.warningView.addView(textView)
                    ++k
                }
            }
        }
    }
}
