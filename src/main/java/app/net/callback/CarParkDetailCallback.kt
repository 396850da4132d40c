/*
 * Handles the car park list response on the widget's car park list screen. A body other than the
 * no-result sentinel is first passed to the function in `callbackRef`. If it is a JSON array, it
 * is then split into parallel name and id lists. The names are shown in the list view, and a
 * search listener and a click listener are installed that share those lists.
 */
package app.net.callback

import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.SearchView
import com.galbefen.widget.WidgetCarParkList
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import app.util2.UiHelper

/**
 * `callbackRef` is read when each response arrives, so its function can be set after this callback
 * is built; a null element means nothing is forwarded.
 */
class CarParkDetailCallback(
        val callbackRef: Ref.ObjectRef<((String) -> Unit)?>,
        val activity: WidgetCarParkList,
        val listView: ListView,
        val searchView: SearchView,
        val context: WidgetCarParkList
    ) : Function1<String?, Unit> {
        override fun invoke(response: String?) {
            val result = response!!
            try {
                // The sentinel returns before the log line and the list building, so the list view
                // keeps its current adapter.
                if (result == "ERROR:No Result") {
                    // nothing to list
                    return
                } else {
                    callbackRef.element?.invoke(result)
                }
            } catch (e: JSONException) {
                UiHelper.logDebug("result: $result, error: $e")
            }
            UiHelper.logDebug("[widget] GET DETAIL = $result")
            run {
                // Only bodies that start with "[" after trimming are turned into lists; other
                // bodies are only logged. A malformed array makes `JSONArray` throw outside any
                // catch.
                if (result.trim().startsWith("[")) {
                    val jsonresult = JSONArray(result)
                    val arrayNameList = ArrayList<String>()
                    // Entry i of both lists comes from array object i, so a name's index also
                    // finds its id.
                    val arrayIDList = ArrayList<String>()
                    var lenghtResult = jsonresult.length()
                    for (i in 0 until lenghtResult) {
                        arrayNameList.add(jsonresult.getJSONObject(i).getString("name"))
                        arrayIDList.add(jsonresult.getJSONObject(i).getString("id"))
                    }

                    val adapter = ArrayAdapter(
                        activity,
                        android.R.layout.simple_list_item_1,
                        arrayNameList
                    )
                    listView.adapter = adapter
                    // This starts as an empty list that the query listener clears and refills on
                    // each text change.
                    val filteredRef = Ref.ObjectRef<ArrayList<String>>()
                    filteredRef.element = ArrayList()
                    val queryListener: SearchView.OnQueryTextListener = CarParkQueryListener(
                        arrayNameList,
                        adapter,
                        activity,
                        filteredRef,
                        context,
                        listView
                    )
                    searchView.setOnQueryTextListener(queryListener)
                    // The click listener gets the same lists, so it can map a shown name back to
                    // its id entry.
                    listView.onItemClickListener =
                        CarParkItemClickListener(arrayNameList, arrayIDList, activity)
                }
            }
        }
    }
