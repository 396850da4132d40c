/*
 * Handles a tap on a nearby-stop search result. It packs the tapped StopEta's name, coordinates,
 * remark and fare text into a JSONObject and shows the bottom action dialog with a list of action
 * names. Mode 0 offers bookmark and street view actions. Any other mode adds route search and set
 * origin, picks the marker type from the entry's minutes field, then closes the search panel and
 * moves the map camera to the stop.
 */
package app.ui2

import android.view.View

import org.json.JSONObject
import app.util2.Helpers
import app.model2.StopEta

/**
 * The position is captured when the listener is created and is indexed into owner.data at click
 * time; an entry that is not a StopEta fails the cast.
 */
class SearchResultClickListener(val owner: NearbyStopAdapter, val position: Int, val mode: Int): View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Keyword Result Item Click
                val listeners = arrayListOf<String>(
                    "BOOKMARK",
                    "BOOKMARK_HOME",
                    "STREET_VIEW")
                owner.let {
                    // Send event
                    val mainObject = Helpers.newJsonObject("TYPE", "KEYWORD_SEARCH")
                    mainObject.put("DISPLAY_NAME", (it.data[position] as StopEta).label)
                    mainObject.put("LAT", (it.data[position] as StopEta).lat)
                    mainObject.put("LON", (it.data[position] as StopEta).lng)
                    mainObject.put("address", (it.data[position] as StopEta).remark)
                    mainObject.put("ft", (it.data[position] as StopEta).fareText)
                    it.context.bottomActionDialog.show(
                        it.logTag,
                        listeners, mainObject)
                }
            }
            else -> {
                val listeners = arrayListOf<String>(
                    "ROUTE_SEARCH",
                    "SET_ORIGIN",
                    "BOOKMARK",
                    "STREET_VIEW")
                owner.let {
                    val mainObject = JSONObject()
                    mainObject.put("DISPLAY_NAME", (it.data[position] as StopEta).label)
                    mainObject.put("LAT", (it.data[position] as StopEta).lat)
                    mainObject.put("LON", (it.data[position] as StopEta).lng)
                    mainObject.put("address", (it.data[position] as StopEta).remark)
                    mainObject.put("ft", (it.data[position] as StopEta).fareText)
                    val id = (it.data[position] as StopEta).minutes
                    val ctxt = it.context
                    // When minutes equals 2, the event is typed CYCLING_MARKER and shown under the
                    // CyclingView tag. Any other value, for example 5, is typed KEYWORD_SEARCH and
                    // shown under the adapter's log tag.
                    when (id) {
                        2 -> {
                            // set the correct marker id
                            mainObject.put("TYPE", "CYCLING_MARKER")
                            // Publish the event
                            ctxt.bottomActionDialog.show("CyclingView", listeners, mainObject)
                        }
                        else -> {
                            mainObject.put("TYPE", "KEYWORD_SEARCH")
                            // Publish the event
                            ctxt.bottomActionDialog.show(it.logTag, listeners, mainObject)
                        }
                    }
                    // Runs for both marker types, after the event is published: the search panel
                    // closes back to the map page it was opened from.
                    ctxt.closeSearchPanel()
                    // The zoom argument 20 is passed along with the stop's lat and lng. Mode 0
                    // neither moves the camera nor closes the panel.
                    ctxt.mapView().moveCamera((it.data[position] as StopEta).lat, (it.data[position] as StopEta).lng, 20)
                }
            }
        }
    }
}
