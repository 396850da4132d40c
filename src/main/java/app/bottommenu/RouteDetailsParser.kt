package app.bottommenu

import android.os.Build
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.RouteDetailAdapter
import app.util2.Helpers
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException

/** Parses the route list result and shows it in the route details list */
class RouteDetailsParser(private val resultRef: Ref.ObjectRef<JSONArray?>, private val fragment: RouteDetailView) : (String) -> Unit {
    override fun invoke(result: String) {
        try {
            // From API 31 the text is parsed as is. Below that, every backslash is removed first,
            // including those in escape sequences.
            resultRef.element = if (Build.VERSION.SDK_INT >= 31) {
                JSONArray(result)
            } else {
                JSONArray(result.replace("\\", ""))
            }
            // Reached only after a successful parse. On JSONException, resultRef keeps its
            // previous value and the list keeps its old adapter.
            fragment.routeDetailAdapter = RouteDetailAdapter(fragment.activity, fragment.routeListData, resultRef.element!!, RouteListCallback(fragment, 1))
            val list = fragment.routeDetailsLayout.routeDetailRecyclerView as RecyclerView
            // The list scrolls its stops itself (route_detail_view): the new adapter and layout
            // manager keep the stop it was scrolled to, as the answer may come while a finger drags it.
            val scrolled = list.layoutManager?.onSaveInstanceState()
            list.adapter = fragment.routeDetailAdapter
            list.layoutManager = LinearLayoutManager(fragment.activity, LinearLayoutManager.VERTICAL, false)
            if (scrolled != null) list.layoutManager!!.onRestoreInstanceState(scrolled)
        } catch (e: JSONException) {
            Helpers.logJsonException("Exception = ", e)
        }
    }
}
