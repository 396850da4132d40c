/*
 * Routes one callback value to one of five actions, chosen by the integer given at construction,
 * and casts both the value and the owner to the types that action expects. Type 0 empties the
 * owner's place list and sends a "getPoiCat" request for a category code. Type 1 forwards to an
 * error callback, type 2 opens a URI with a view intent, and type 3 bookmarks an id. Type 4 turns
 * a JSON array of incidents into map markers, and any other type decodes bytes as UTF-8 text for a
 * handler. A value or owner of the wrong type for the branch throws ClassCastException.
 */
package app.poi

import android.content.Intent
import android.net.Uri
import app.cctv2.CctvBookmarkHelper
import app.cctv2.SnapshotPanel
import app.cycling.CyclingView
import app.model.IncidentMarker
import app.model2.CodedName
import app.net.ApiCaller
import app.net.EtaResponseHandler
import app.oblalio.OblaLioView2
import app.util2.DispatchLambda
import app.util2.Helpers
import app.util2.UiHelper
import callback.ErrorCallback
import com.galbefen.Main
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CallbackDispatcher(private val type: Int, private val owner: Any) : Function1<Any, Unit>
{
  override fun invoke(p: Any) 
  {
      when(type) 
      {
        0 -> {
          val data = p as CodedName
          val newsView = owner as HelpPageController
            val newsList = newsView.places
            newsList.clear()
            val jsonBody = JSONObject()
            jsonBody.put("cat", data.code)
            jsonBody.put("lang", Main.languageCode)
            // Cached poi_category rows are deleted before the request goes out, so the table holds
            // no rows from an earlier category while this one loads.
            UiHelper.executeSql("DELETE FROM poi_category", null)
            val server = Main.hkeServerUrl
            val method = "getPoiCat"
            val activity1 = newsView.activity
            // The answer is routed to DispatchLambda type 6 with the help page and the category,
            // whereas PoiCategoryDialog2 sends the same request with type 5.
            val onResponse = DispatchLambda(6, newsView, data)
            ApiCaller.sendRequest(activity1, server, method, jsonBody, onResponse)
        }
        1 -> 
        {
          val e = p as Throwable
            val callback = owner as ErrorCallback
            callback.onError()
        }
        2 -> {
          val uri = p as Uri
          // The action string is the value of Intent.ACTION_VIEW, and startActivity throws
          // ActivityNotFoundException when no installed app can handle the URI.
          val intent = Intent("android.intent.action.VIEW")
          intent.setData(uri)
          val cv = owner as CyclingView
          cv.activity.startActivity(intent)
        }
        3 -> {
          val id = p as String
          val panel = owner as SnapshotPanel
          val activity = panel.activity
          CctvBookmarkHelper.addBookmark(activity, id)
        }
        4 -> 
        {
          val respData = p as String
          val newsView = owner as OblaLioView2
          try {
            val count = JSONArray(respData)
            val size = count.length()
            // When the array is empty this is 0..-1, so no marker is added, yet the layer below is
            // still handed over and made visible.
            val result = 0..(size - 1)
            for (i in result) 
            {
              val item = count.getJSONObject(i)
              val lat = item.getDouble("LAT")
              val lon = item.getDouble("LON")
              val incidentID = item.getString("I_ID")
              val loc = IncidentMarker(lat, lon, incidentID, "traffic Incident", "")
              // A missing LAT, LON or I_ID key throws JSONException and ends the loop, so markers
              // added before it stay on the list but the map update below is skipped.
              newsView.newsList!!.addMarker(loc)
            }
            // The whole accumulated list goes to the map in one call, and newsList!! throws
            // NullPointerException if the list was never set.
            newsView.map.addMarkerList(newsView.newsList!!)
            newsView.map.setLayerVisible(newsView.newsList!!.type, true)
          } catch (e: JSONException) {
            val tag = newsView.mapViewTag
            Helpers.logJsonException("Exception = ", e)
          }
        }
        else -> 
        {
          val data = p as ByteArray
          val handler = owner as EtaResponseHandler
          handler(String(data, Charsets.UTF_8))
        }
      }
  }
}
