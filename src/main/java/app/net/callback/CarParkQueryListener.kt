/*
 * Filters the car park names as the user types. Non-empty text puts in a new adapter over
 * `filteredRef`'s list, which holds the names containing the text. Empty text puts back the
 * original adapter with its filter cleared. Submitting filters the original adapter when the query
 * is an exact name; any other query shows a toast.
 */
package app.net.callback

import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.SearchView
import android.widget.Toast
import com.galbefen.widget.WidgetCarParkList
import kotlin.jvm.internal.Ref

class CarParkQueryListener(
        names: ArrayList<String>,
        adapter: ArrayAdapter<String>,
        activity: WidgetCarParkList,
        filteredRef: Ref.ObjectRef<ArrayList<String>>,
        context: WidgetCarParkList,
        listView: ListView
    ) : SearchView.OnQueryTextListener {

        val names: ArrayList<String>;
        val adapter: ArrayAdapter<String>;
        val activity: WidgetCarParkList;
        val filteredRef: Ref.ObjectRef<ArrayList<String>>;
        val context: WidgetCarParkList;
        val listView: ListView;

        init {
            this.names = names;
            this.adapter = adapter;
            this.activity = activity;
            this.filteredRef = filteredRef;
            this.context = context;
            this.listView = listView;
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            // The shared list is cleared and refilled on every change, and each new adapter wraps
            // that same list object.
            filteredRef.element!!.clear()
            // A null text throws here.
            val textLength = newText!!.length
            if (textLength > 0) {
                for (name in names) {
                    // The match is a case-sensitive substring test, so "Park" does not match "car
                    // park".
                    if (name.indexOf(newText) != -1) {
                        filteredRef.element!!.add(name)
                    }
                }
                val adapter = ArrayAdapter(
                    context,
                    android.R.layout.simple_list_item_1,
                    filteredRef.element!!
                )
                listView.adapter = adapter
            } else {
                // Filtering with null restores the original adapter's full name list before it
                // goes back into the list view.
                adapter.filter.filter(null)
                listView.adapter = adapter
            }
            // Returning false leaves the `SearchView`'s default handling in place.
            return false
        }

        override fun onQueryTextSubmit(query: String?): Boolean {
            // `contains` needs a whole name with exact case, not a substring. Both branches return
            // false.
            return if (names.contains(query)) {
                adapter.filter.filter(query)
                false
            } else {
                Toast.makeText(
                    activity.applicationContext,
                    "Item mot found",
                    Toast.LENGTH_SHORT
                ).show()
                false
            }
        }
    }
