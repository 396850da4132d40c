/*
 * Acts as one callback type with two roles chosen by kind. With kind 0 the argument is a clicked
 * LocationItem, and the handler opens BramerelMapActivity with its name and id. With any other
 * kind the argument is a JSON array string. Each entry's NAME and ID become a LocationItem, and
 * the list is shown in the fragment's content view through a TransportListAdapter. That adapter's
 * click callback is a new kind 0 handler, so taps on the list come back to this class.
 */
package app.pti

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import app.location.LocationItem
import app.screen.AnnouncementViewBinding
import app.ui2.TransportListAdapter
import com.galbefen.MainActivity
import com.galbefen.activity.BramerelMapActivity
import org.json.JSONArray
import org.json.JSONException
import app.util2.UiHelper

class PtiLocationHandler(val fragment: AnnouncementViewBinding, val kind: Int) : (Any?) -> Unit {
    override fun invoke(locationName: Any?) {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if kind 0 receives anything other than a
                // LocationItem.
                val location = locationName as LocationItem
                val id = location.id
                UiHelper.logDebug("onclick: ${location.name} | id: $id")
                val ctx = fragment.mainActivity as MainActivity
                val intent = Intent(ctx, BramerelMapActivity::class.java).apply {
                    putExtra("name", location.name)
                    putExtra("id", id)
                    putExtra("backToHome", false)
                }
                ctx.startActivity(intent)
            }
            else -> {
                val json = locationName as String
                try {
                    // An empty string leaves the current adapter in place; a malformed array or an
                    // entry missing NAME or ID throws JSONException, which is only logged, so no
                    // partial list is shown.
                    if (json.isNotEmpty()) {
                        val output = JSONArray(json)
                        val locations = ArrayList<Any>()
                        val n = output.length()
                        for (i in 0 until n) {
                            val obj = output.getJSONObject(i)
                            val name = obj.getString("NAME")
                            val id = obj.getString("ID")
                            UiHelper.logDebug("[pti] name: $name | id: $id")
                            locations.add(LocationItem(name, id))
                        }
                        val ctx = fragment.mainActivity as MainActivity
                        val onLocationClick = PtiLocationHandler(fragment, 0)
                        fragment.ptiLocationAdapter = TransportListAdapter(ctx, locations, onLocationClick)
                        fragment.mainLayout.contentView.setAdapter(fragment.ptiLocationAdapter)
                        fragment.mainLayout.contentView.setLayoutManager(LinearLayoutManager(ctx))
                    }
                } catch (e: JSONException) {
                    UiHelper.logDebug("Exception = $e")
                }
            }
        }
    }
}
