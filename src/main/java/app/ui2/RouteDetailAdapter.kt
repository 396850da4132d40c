/*
 * Binds a list of RouteStopEta stops to route detail rows, drawing the route line, stop name,
 * selection state, ETA text or spinner, extra remarks and an optional PTI button. Each bind first
 * resets the row's ETA and remark views, because RecyclerView reuses holders, and then rebuilds
 * them from the stop. Extra remarks come from extraRemarkCache when present. Otherwise a
 * BackgroundTask2 thread is started for each extraData entry whose stopId matches the stop.
 * Colours are looked up by slot number through color().
 */
package app.ui2

import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model2.RouteStopEta
import app.ui.SpecialEffectsUtils
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONObject

class RouteDetailAdapter
    (
    val context: MainActivity,
    val data: ArrayList<RouteStopEta>, val extraData: JSONArray,
    val clickListener: (RouteStopEta) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    val activity: MainActivity get() = context
    // Keyed by the RouteStopEta itself, so lookups depend on its equals and hashCode. This class
    // only reads the map.
    val extraRemarkCache = HashMap<RouteStopEta, JSONArray>()

    init
    {
        // Runs once when the adapter is created, with the current theme and mode; the return value
        // is not kept.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, itemIndex: Int)
    {
        // onCreateViewHolder only creates RouteDetailViewHolder2, so this cast holds for holders
        // made by this adapter.
        val viewHolder = holder as RouteDetailViewHolder2
        val routeStop = data[itemIndex]
        val isSelected = routeStop.selected
        val hasEta = routeStop.checked

        // A new listener is made on each bind and captures this row's stop, so a recycled row
        // never reports the stop it showed before.
        viewHolder.itemView.setOnClickListener(ClickAction(clickListener, routeStop))

        val etaTextView = viewHolder.etaContainer
        // Reset ETA text, remarks and spinner before anything else, since a recycled holder still
        // carries the previous stop's state.
        etaTextView.visibility = GONE
        val extraRemarkContainer = viewHolder.extraRemarkView
        extraRemarkContainer.visibility = GONE
        extraRemarkContainer.removeAllViews()
        val etaProgressBar = viewHolder.etaProgressBar
        etaProgressBar.visibility = VISIBLE
        etaTextView.text = ""

        val stopNumberLabel = viewHolder.expandItemNoLabel
        stopNumberLabel.contentDescription = ""

        val cachedExtraRemarks = extraRemarkCache[routeStop]
        if (cachedExtraRemarks != null)
        {
            extraRemarkContainer.removeAllViews()
            UiHelper.addRouteRemarks(cachedExtraRemarks, context, extraRemarkContainer, "")
            extraRemarkContainer.visibility = VISIBLE
        }
        else
        {
            // Request the extra remarks in the background for every entry matching this stop
            for (j in 0 until extraData.length())
            {
                val extraRemarkItem = extraData.getJSONObject(j)
                // Compares the stop's routeSeq as text with the entry's stopId, so routeSeq 12
                // matches "12". getString throws JSONException if an entry has no stopId. A stop
                // with several matching entries starts one thread per entry.
                if (routeStop.routeSeq.toString() == extraRemarkItem.getString("stopId"))
                {
                    UiHelper.logDebug("pass stopid = " + routeStop.routeSeq + " , return stopId = " + extraRemarkItem.getString("stopId"))
                    val reqParams = JSONObject()
                    reqParams.put("routeId", routeStop.sortKey)
                    reqParams.put("routeSeq", routeStop.stopSeq)
                    reqParams.put("lang", Main.languageCode)
                    reqParams.put("stopId", extraRemarkItem.getString("stopId"))
                    // A new thread is started on every bind while the cache has no entry for this
                    // stop.
                    Thread(BackgroundTask2(this, reqParams, viewHolder, itemIndex, 0)).start()
                }
            }
        }

        val detailItemView = viewHolder.detailItem
        val circleImageView = viewHolder.circleImage

        // Selected rows show a numbered badge in place of the circle and go on to the ETA logic;
        // unselected rows skip it.
        if (isSelected)
        {
            detailItemView.setBackgroundColor(color(68))
            stopNumberLabel.visibility = VISIBLE
            etaProgressBar.visibility = VISIBLE
            circleImageView.visibility = GONE
            // Numbers are 1-based, so the first stop shows "1".
            stopNumberLabel.text = (itemIndex + 1).toString()
            stopNumberLabel.contentDescription = context.getString(R.string.talkback_selected)
            UiHelper.applyTextStyleDefaults(stopNumberLabel, R.dimen.font_size_large, 18, context)

            val remarkText = routeStop.remark
            val routeId = routeStop.sortKey.toString()
            val companyCode = routeStop.companyCode
            val routeNo = routeStop.routeName

            // When offline, the stored remark is shown as plain text in place of a live ETA.
            if (!UiHelper.isNetworkAvailable())
            {
                etaProgressBar.visibility = GONE
                etaTextView.visibility = VISIBLE
                UiHelper.applyTextStyleDefaults(etaTextView, R.dimen.font_size_normal, 72, context)
                etaTextView.text = routeStop.remark
            }
            else
            {
                // The return values are not used here. The routeName form is tried only when the
                // routeId check returns false.
                if (!MainActivity.matchesRoute("routeId", routeId))
                    MainActivity.matchesRoute("routeName", "${companyCode}_$routeNo")

                UiHelper.logDebug("route >>>>> [$remarkText]|$hasEta")

                // Only these four company codes are checked with the activity; any other code
                // counts as available.
                val etaServiceAvailable = when (companyCode)
                {
                    "FERRY" -> context.isEtaAvailable("FERRY", routeId)
                    "GMB" -> context.isEtaAvailable("GMB", routeId)
                    "PI" -> context.isEtaAvailable("PI", routeId)
                    "RS" -> context.isEtaAvailable("RS", routeId)
                    else -> true
                }

                if (etaServiceAvailable)
                {
                    // "noETA" just stops the spinner. An empty remark leaves the spinner running.
                    // Any other text replaces the spinner.
                    when (remarkText)
                    {
                        "noETA" ->
                        {
                            etaProgressBar.visibility = GONE
                        }

                        "" ->
                        {
                        }

                        else ->
                        {
                            etaProgressBar.visibility = GONE
                            etaTextView.text = remarkText
                            etaTextView.visibility = VISIBLE
                            UiHelper.applyTextStyleDefaults(etaTextView, R.dimen.font_size_normal, 72, context)
                        }
                    }
                }
                else
                {
                    etaTextView.visibility = GONE
                    etaProgressBar.visibility = GONE
                }

                // A stop not marked checked never keeps the spinner, whatever its remark.
                if (!hasEta)
                    etaProgressBar.visibility = GONE
            }

            // This check comes last, so for these companies both ETA views end up GONE, both
            // online and offline.
            if (MainActivity.hidesEta(companyCode))
            {
                etaProgressBar.visibility = GONE
                etaTextView.visibility = GONE
            }
        }
        else
        {
            // Unselected rows show only the circle, and the badge loses its spoken label.
            detailItemView.setBackgroundColor(color(3))
            etaTextView.visibility = GONE
            stopNumberLabel.visibility = GONE
            etaProgressBar.visibility = GONE
            circleImageView.visibility = VISIBLE
            stopNumberLabel.contentDescription = ""
        }

        val primaryColor = color(6)

        val stopNameLabel = viewHolder.itemLabel
        stopNameLabel.setTextColor(primaryColor)
        // The dimension is truncated to whole pixels, scaled by Main.fontAdjust and divided by
        // density. For example, 54 px at density 3 with fontAdjust 1 gives a text size of 18.
        val fontSize = (context.resources.getDimension(R.dimen.font_size_large).toInt()).toFloat()
        stopNameLabel.textSize = (fontSize * Main.fontAdjust) / context.resources.displayMetrics.density
        // Any <br> in a stop name becomes a space so the name fits on one label.
        stopNameLabel.text = routeStop.stopName.replace("<br>", " ")
        stopNameLabel.setTypeface(null, android.graphics.Typeface.BOLD)

        val topLineViewElement = viewHolder.topLineView
        topLineViewElement.setBackgroundColor(color(0))
        circleImageView.setColorFilter(color(0))

        val bottomLineViewElement = viewHolder.bottomLineView
        bottomLineViewElement.setBackgroundColor(color(0))

        val menuIconImage = viewHolder.itemMenuImage
        menuIconImage.setColorFilter(color(0))

        stopNumberLabel.setBackgroundColor(color(37))

        // INVISIBLE rather than GONE keeps the line's space, so the circle stays aligned on end
        // rows.
        if (routeStop.isStart)
            topLineViewElement.visibility = VISIBLE
        else
            topLineViewElement.visibility = INVISIBLE

        if (routeStop.isEnd)
            bottomLineViewElement.visibility = VISIBLE
        else
            bottomLineViewElement.visibility = INVISIBLE

        val menuButtonView = viewHolder.itemMenuView
        // This uses the constructor taking the adapter and row index; the PTI button below uses
        // the one taking a PTI id first.
        menuButtonView.setOnClickListener(RouteStopClickListener(this, itemIndex))

        val flavor = Main.buildFlavor
        val ptiButtonView = viewHolder.detailItemPti

        // The PTI button is only offered outside the prod and uat flavours
        if (flavor == "prod" || flavor == "uat")
        {
            ptiButtonView.visibility = GONE
        }
        else
        {
            val stopIdForPti = routeStop.routeSeq.toString()
            val ptiListId = UiHelper.findPtiIdByStopId(stopIdForPti)

            // Only a positive id shows the button; zero or below hides it.
            if (ptiListId > 0)
            {
                ptiButtonView.visibility = VISIBLE
                ptiButtonView.setOnClickListener(RouteStopClickListener(ptiListId, this))
            }
            else
            {
                ptiButtonView.visibility = GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val view = SpecialEffectsUtils.inflateLayout(parent, "parent", R.layout.route_detail_item, parent, false)
        return RouteDetailViewHolder2(view)
    }

    companion object
    {
    }

    // Maps a numeric colour slot to a colour for this context; every colour in onBindViewHolder
    // goes through it.
    fun color(colorId: Int): Int = UiHelper.getColorResource(context, colorId)
}
