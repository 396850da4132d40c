package app.clicks

import android.app.Dialog
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.nearby.NearbyRouteAdapter
import app.transport.model.TaxiStationMarker
import app.transport.model.TaxiStop
import app.util2.UiHelper
import app.eta.EtaRequest
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * The dialog of a stop tapped on the nearby map or list: the stop's name, its arrival-times button
 * (MTR and light rail stops), a map link, and the routes that call there. A tapped route opens its
 * stop list at this stop.
 */
class NearbyStopDialog(val activity: MainActivity) {
    /** The routes at the stop, filled by the caller before setupRouteAdapter. */
    val stops = ArrayList<TaxiStop>()
    lateinit var routeAdapter: NearbyRouteAdapter
    val dialog = Dialog(activity)
    /** The arrival-times button; hidden unless the stop has arrival times. */
    val nearbyStopEtaTimeView = TextView(activity)
    private val titleLabel = TextView(activity)
    private val mapLinkView = TextView(activity)
    private val routeList = RecyclerView(activity)

    init {
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        content.setBackgroundColor(UiHelper.getColorResource(activity, 3))
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        content.addView(titleLabel, LinearLayout.LayoutParams(match, wrap))
        content.addView(nearbyStopEtaTimeView, LinearLayout.LayoutParams(match, wrap))
        content.addView(mapLinkView, LinearLayout.LayoutParams(match, wrap))
        content.addView(routeList, LinearLayout.LayoutParams(match, 0, 1f))
        titleLabel.setTypeface(null, Typeface.BOLD)
        UiHelper.applyTextStyleDefaults(titleLabel, R.dimen.font_size_large, 6, activity)
        nearbyStopEtaTimeView.text = activity.getString(R.string.transport_mtr_eta_arrival)
        UiHelper.applyTextStyleDefaults(nearbyStopEtaTimeView, R.dimen.font_size_normal, 6, activity)
        mapLinkView.text = activity.getString(R.string.general_street_view)
        UiHelper.applyTextStyleDefaults(mapLinkView, R.dimen.font_size_normal, 6, activity)
        routeList.layoutManager = LinearLayoutManager(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(content)
        dialog.window?.setLayout(match, match)
    }

    /**
     * Lists stops in the dialog; a tapped row goes to onStopItemClick with label. The rows ask for
     * their ETA through the nearby transport view's requests, one per row key, as its list's do.
     */
    fun setupRouteAdapter(label: String) {
        if (Main.etaRequestEnabled) for (s in stops) activity.realtimeController.cache.getOrPut("" + s.minutesA + s.minutesB + s.minutesC + s.minutesD) { EtaRequest(activity, "NearbyTransportView") }
        routeAdapter = NearbyRouteAdapter(activity, stops, "transportView", RouteListCallback(this, label, 0))
        routeList.adapter = routeAdapter
    }

    /**
     * Fills the dialog for one stop. A map URL longer than 20 characters is opened by the map link,
     * otherwise the link shows the street view of the point.
     */
    fun buildDialogView(lat: Double, lng: Double, stopName: String, type: String, stopId: String, stopCode: String, mapUrl: String) {
        titleLabel.text = stopName
        titleLabel.contentDescription = stopName
        UiHelper.logDebug("[nearby stop] $stopName type $type id $stopId code $stopCode")
        val mapLink = MapLinkHandler(lat, lng, this)
        mapLinkView.setOnClickListener { mapLink.invoke(mapUrl) }
    }

    /** A route of the list was tapped: its stop list opens at this stop. */
    fun onStopItemClick(stop: TaxiStop, label: String) {
        UiHelper.logDebug("[nearby stop] route ${stop.routeName} $label")
        dialog.dismiss()
        UiHelper.openRouteDetailAtPosition(activity, "nearbyStopDialog", stop.minutesA, stop.minutesB, stop.minutesC, stop.minutesD)
    }

    /** Fills the dialog with the routes calling at a map stop and returns it, ready to show. */
    fun showStopDetail(stop: TaxiStationMarker, label: String): Dialog {
        stops.clear()
        stops.addAll(UiHelper.findRoutesForStop(stop, true, true))
        setupRouteAdapter(label)
        buildDialogView(stop.latitude, stop.longitude, stop.name, stop.type, stop.id.toString(), stop.id.toString(), "")
        nearbyStopEtaTimeView.visibility = View.GONE
        routeAdapter.notifyDataSetChanged()
        activity.currentDialog = dialog
        return dialog
    }
}
