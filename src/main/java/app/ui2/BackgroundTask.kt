/*
 * Packs one of several deferred UI jobs into a Runnable: the type code picks a branch in run, and
 * four untyped slots plus a position carry that branch's arguments. Types 0 and 2 start an image
 * download into "advertisingImg" for an advert holder. Type 1 parses a route remark JSON array
 * into a nearby-route row and records it in the adapter's caches. Every other type sends a
 * "getEta" request through ApiCaller. Each constructor fixes which object sits in which slot and
 * run casts them back, so a slot of the wrong type throws ClassCastException only when the task
 * runs.
 */
package app.ui2

import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.advert.AdViewHolder
import app.advert.AdvertisingPagerAdapter
import app.nearby.NearbyRouteAdapter
import app.nearby.NearbyRouteViewHolder
import app.net.ApiCaller
import app.net.HttpRequest
import app.torrovio.ApiCallbackHandler
import app.util2.UiHelper
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class BackgroundTask : Runnable {
    /**
     * Selects the run branch; only 0, 1 and 2 have their own branches, and any other value takes
     * the getEta path.
     */
    private var type: Int = 0
    private var p1: Any? = null
    private var p2: Any? = null
    private var p3: Any? = null
    private var p4: Any? = null
    private var position: Int = 0

    /**
     * Used by the download branches; the caller supplies the type and the slots are filled in
     * parameter order.
     */
    constructor(p1: String, p2: RecyclerView.Adapter<*>, p3: String, position: Int, p4: RecyclerView.ViewHolder, type: Int) {
        this.type = type
        this.p1 = p1
        this.p2 = p2
        this.p3 = p3
        this.p4 = p4
        this.position = position
    }

    /**
     * Fixes type 1 and goes through the private constructor, whose order places position between
     * the second and third slots, so p3 becomes the adapter and p4 the key.
     */
    constructor(viewHolder: NearbyRouteViewHolder, remark: String, adapter: NearbyRouteAdapter, position: Int, key: String) : this(1, viewHolder, remark, position, adapter, key)

    /**
     * Fixes type 3, so run takes the else branch; the url stays wrapped in a Ref and is read only
     * in run, so its element can still change before the task executes.
     */
    constructor(p1: MainActivity, p2: Ref.ObjectRef<String>, p3: JSONObject?, position: Int, callback: Function1<*, *>?) : this(3, p1, p2, position, p3, callback)

    private constructor(type: Int, p1: Any?, p2: Any?, position: Int, p3: Any?, p4: Any?) {
        this.type = type
        this.p1 = p1
        this.p2 = p2
        this.p3 = p3
        this.p4 = p4
        this.position = position
    }

    override fun run() {
        when (type) {
            0 -> {
                val url = p1 as String
                val adapter = p2 as TransportListAdapter
                val fileName = p3 as String
                val holder = p4 as HomeAdvertisingViewHolder
                val imageRequest = HttpRequest(url)
                imageRequest.download(adapter.context, "advertisingImg", fileName, RouteSearchHandler(position, holder, 0))
            }
            1 -> {
                val holder = p1 as NearbyRouteViewHolder
                val remark = p2 as String
                val adapter = p3 as NearbyRouteAdapter
                val key = p4 as String

                val main = adapter.activity
                holder.extraRemark.visibility = View.VISIBLE

                var jsonArray = JSONArray()
                // From API S on, the remark is parsed as given; on older versions every backslash
                // is removed first. Malformed JSON throws JSONException out of run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    jsonArray = JSONArray(remark)
                } else {
                    jsonArray = JSONArray(remark.replace("\\", ""))
                }

                // Cleared before the empty check, so an empty remark array leaves the container
                // visible but empty.
                holder.extraRemark.removeAllViews()
                if (jsonArray.toString() != "[]") {
                    UiHelper.addRouteRemarks(jsonArray, main, holder.extraRemark, "")

                    // The two id caches are indexed by row position, while remarkViews is keyed by
                    // the supplied key.
                    adapter.cachedRouteIds[position] = adapter.routes[position].minutesA.toString()
                    adapter.cachedStopIds[position] = adapter.routes[position].minutesB.toString()
                    adapter.addedViews.add(jsonArray)
                    adapter.remarkViews[key] = jsonArray

                    UiHelper.mainLog("[extra remark] near by>>>>> extra remark-else|" + adapter.routes[position].minutesC + "|" + jsonArray)
                }
            }
            2 -> {
                val url = p1 as String
                val adapter = p2 as AdvertisingPagerAdapter
                val fileName = p3 as String
                val holder = p4 as AdViewHolder
                val bitmapRequest = HttpRequest(url)
                bitmapRequest.download(adapter.activity, "advertisingImg", fileName, RouteSearchHandler(position, holder, 2))
            }
            else -> {
                val main = p1 as MainActivity
                @Suppress("UNCHECKED_CAST")
                val url = p2 as Ref.ObjectRef<String>
                val request = p3 as JSONObject
                val callback = p4 as Function1<*, *>
                ApiCaller.sendRequestWithTimeout(main, url.element, "getEta", request, true, position, ApiCallbackHandler(3, callback))
            }
        }
    }
}
