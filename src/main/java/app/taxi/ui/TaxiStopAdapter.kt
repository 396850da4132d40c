/*
 * Binds a list of taxi stops to rows of the xbi2_taxi_item layout. Each row gets a click handler
 * plus an icon and label looked up by stop id. Unless Main.isWalkingInfoHidden is set, it also
 * gets a walking section with styled texts, a tinted walking icon and the eta. Theme colors are
 * applied in init before the two lookup maps are fetched, because Kotlin runs init blocks and
 * property initializers in declaration order.
 */
package app.taxi.ui

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.nearby.RouteClickListener
import app.transport.model.TaxiStop
import app.util2.Helpers
import app.util2.UiHelper

class TaxiStopAdapter(
    private val context: MainActivity,
    private val data: ArrayList<TaxiStop>,
    private val clickListener: (TaxiStop) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    /**
     * Both maps are fetched once per adapter and keyed by id strings; icon keys may also carry a "
     * clock" suffix.
     */
    private val stringResIds = UiHelper.getTransportTypeNames()
    private val drawableResIds = UiHelper.getTransportIconMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.xbi2_taxi_item, parent, false)
        return (TaxiStopViewHolder(view))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as TaxiStopViewHolder
        val nearbyRoute = data[position]
        // A new RouteClickListener is made on each bind, so a recycled row reports the stop at its
        // current position.
        val clickListener = RouteClickListener(clickListener, nearbyRoute, 1)
        holder.itemView.setOnClickListener(clickListener)
        var stopType = nearbyRoute.id.toString()
        val stopName = nearbyRoute.stopName

        if (nearbyRoute.selected) {
            // use clock icon
            stopType += " clock"
        }

        // When the icon key is missing, the image is set to GONE so it takes no space. For
        // example, a selected stop with id 7 needs the key "7 clock".
        if (drawableResIds.containsKey(stopType)) {
            holder.taxiStopImg.setVisibility(View.VISIBLE)
            holder.taxiStopImg.setImageDrawable(context.getDrawable(drawableResIds[stopType]!!))
        } else {
            holder.taxiStopImg.setVisibility(View.GONE)
        }
        // the label is looked up without the " clock" suffix
        val stopId = nearbyRoute.id.toString()
        // An unknown id leaves the label empty instead of failing.
        val str = if (stringResIds.containsKey(stopId))
            context.getString(stringResIds[stopId]!!)
        else
            ""

        holder.taxiStopLabel.text = str

        UiHelper.applyTextStyle(
            holder.taxiStopLabel,
            R.dimen.FONT_SIZE_SM_ORI,
            6,
            context,
            "COLOR_TD_SURFACE_TEXT_PRI",
            "body",
            1
        )

        val bgColor = UiHelper.getColorByName(context, "COLOR_TD_BTN_BORDER_MIN")
        holder.taxiLineView.setBackgroundColor(bgColor)

        Helpers.logConcat("stopName = ", stopName, " stopType = ", stopType)
        holder.taxiStopName.setVisibility(View.GONE)
        // When walking info is hidden, the walking views keep whatever the layout or an earlier
        // bind gave them.
        if (Main.isWalkingInfoHidden) return

        holder.taxiWalkToStopLabel.text =
            context.getString(R.string.xbi_lobby_to_stop)
        UiHelper.applyTextStyleDefaults(
            holder.taxiWalkToStopLabel,
            R.dimen.font_size_little_small,
            6,
            context,
            null,
            null,
            112
        )

        UiHelper.tintDrawable(
            context,
            R.drawable.walking_3x,
            37,
            0,
            0,
            null,
            120
        ).also {
            holder.taxiWalkingImg.setImageDrawable(it)
        }

        // The eta "-999" is shown as "-", and any other value is shown as given.
        val time = if (nearbyRoute.eta != "-999")
            nearbyRoute.eta
        else "-"

        holder.taxiWalkingTimeLabel.text = time.toString()

        UiHelper.applyTextStyleDefaults(
            holder.taxiWalkingTimeLabel,
            R.dimen.font_size_little_large,
            39,
            context,
            null,
            null,
            112
        )
        holder.taxiWalkingTimeLabel.setTypeface(null, Typeface.BOLD)
        holder.taxiWalkingMinLabel.text =
            context.getString(R.string.minutes)
        UiHelper.applyTextStyleDefaults(
            holder.taxiWalkingMinLabel,
            R.dimen.font_size_little_small,
            6,
            context,
            null,
            null,
            112
        )
    }

    /**
     * The row count follows the list passed in, so changes to that list appear only after the
     * adapter is notified.
     */
    override fun getItemCount(): Int {
        return data.size
    }
}
