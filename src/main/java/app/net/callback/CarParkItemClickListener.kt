/*
 * When the user picks a car park in the widget's list, this finds the tapped name's index and
 * splits the matching id entry into id, latitude and longitude. It puts these and the name into
 * the activity's intent, returns that intent with `RESULT_FIRST_USER` and finishes the activity.
 */
package app.net.callback

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import com.galbefen.widget.WidgetCarParkList

class CarParkItemClickListener(
        val names: ArrayList<String>,
        val ids: ArrayList<String>,
        val carParkList: WidgetCarParkList
    ) : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long
        ) {
            // The name is taken from the adapter, not the position, because a filtered adapter
            // shows names at other positions. The loop keeps the last match, and a name that is
            // not found falls back to index 0.
            val carParkName = parent.getItemAtPosition(position)
            var nameIndex = 0
            for (i in names.indices) {
                if (names[i] == carParkName) {
                    nameIndex = i
                }
            }
            // Each id entry holds '|'-separated fields: car park id, latitude and longitude
            val idStartIndex = ids[nameIndex].indexOf('|')
            val idEndIndex = ids[nameIndex].indexOf('|', idStartIndex + 1)
            val carParkId = ids[nameIndex].substring(idStartIndex + 1, idEndIndex)
            val latStartIndex = ids[nameIndex].indexOf('|', idEndIndex + 1)
            val latEndIndex = ids[nameIndex].indexOf('|', latStartIndex + 1)
            val lat = ids[nameIndex].substring(latStartIndex + 1, latEndIndex)
            val lon = ids[nameIndex].substring(latEndIndex + 1, ids[nameIndex].length)

            carParkList.intent.putExtra("carParkId", carParkId)
            carParkList.intent.putExtra("carParkName", names[nameIndex])
            carParkList.intent.putExtra("lat", lat)
            carParkList.intent.putExtra("lon", lon)
            // The activity's own launch intent, now carrying the extras, is the result data.
            carParkList.setResult(Activity.RESULT_FIRST_USER, carParkList.intent)
            carParkList.finish()
        }
    }
