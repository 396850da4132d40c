/*
 * Serves two callbacks in one class, chosen by kind. Any kind other than 0 parses a JSON array of
 * category groups. Each group becomes a header row followed by its category rows in the dialog's
 * shared categories list, and each category is also inserted into the poi_category table. That
 * branch then installs a ResultListAdapter whose click callback is a kind-0 instance. Kind 0
 * handles those clicks by opening a PoiSubCategoryView for the tapped category, passing on the
 * screen the dialog was opened from.
 */
package app.poi

import android.os.Build
import androidx.recyclerview.widget.LinearLayoutManager
import app.model2.CodedName
import app.ui2.ResultListAdapter
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONException

/**
 * p1 must be a CodedName for kind 0 and a String for any other kind, or the cast throws
 * ClassCastException.
 */
class PoiCategoryCallback(val dialog: PoiCategoryDialog, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val category = p1 as CodedName
                // Only items whose type is "S" react; the group headers built in the parse branch
                // use "H" and are ignored.
                if (category.type == "S") {
                    val activity = dialog.activity

                    // A new PoiSubCategoryView is made on each tap and replaces the one stored on
                    // the activity.
                    activity.poiSubCategoryView = PoiSubCategoryView(activity)

                    // The three named origins are passed through unchanged; any other fromView,
                    // including the empty default, becomes "POICategoryView".
                    when (dialog.fromView) {
                        "xbiContentView" -> activity.poiSubCategoryView.bind(
                            category,
                            "xbiContentView",
                            category.group
                        )

                        "xbi2ContentView" -> activity.poiSubCategoryView.bind(
                            category,
                            "xbi2ContentView",
                            category.group
                        )
                        "CyclingView" -> activity.poiSubCategoryView.bind(
                            category,
                            "CyclingView",
                            category.group
                        )

                        else -> activity.poiSubCategoryView.bind(
                            category,
                            "POICategoryView",
                            category.group
                        )
                    }

                    activity.showView(activity.poiSubCategoryView.contentView)

                    UiHelper.logDebug("POICategoryView::itemClicked(): Show")
                    // The loading dialog goes up after the sub-category view is shown.
                    activity.loadingDialog.show(
                        activity.getString(R.string.general_loading),
                        true
                    )
                }
            }

            else -> {
                val response = p1 as String
                val binding = dialog.binding

                try {
                    // From API 31 on the text is parsed as is; on older versions every backslash
                    // is removed first, so an escaped body such as [{\"cat\":...}] becomes plain
                    // JSON.
                    val jsonObj = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        JSONArray(response)
                    } else {
                        JSONArray(response.replace("\\", ""))
                    }

                    val myMaps = jsonObj

                    val size = myMaps.length()
                    // Each element must have catGroupName and a cat array; a missing key throws
                    // JSONException, which the catch below handles.
                    for (i in 0 until size) {
                        val item = myMaps.getJSONObject(i)
                        val groupTitle = item.getString("catGroupName")
                        val category = item.getJSONArray("cat")

                        UiHelper.logDebug("groupTitle $i >>>> $groupTitle")
                        // The group is added first as an "H" row with sequence 0, so it sits above
                        // its categories.
                        dialog.categories.add(CodedName("H", groupTitle, "", groupTitle, 0))

                        // Sequence restarts at 1 in each group: a group with three categories
                        // gives them 1, 2 and 3.
                        var nowAt = 1
                        category.let { category ->
                            for (j in 0 until category.length()) {
                                val subItem = category.getJSONObject(j)

                                UiHelper.logDebug("category name $j >>>> ${subItem.getString("name")}")

                                dialog.categories.add(
                                    CodedName(
                                        "S",
                                        groupTitle,
                                        subItem.getString("index"),
                                        subItem.getString("name"),
                                        nowAt
                                    )
                                )

                                // Each placeholder is bound by a one-entry map, in column order;
                                // nothing here removes earlier rows, so handling the same response
                                // again inserts them again.
                                UiHelper.executeSql(
                                    "INSERT INTO poi_category ( type, code, name , sequence )  VALUES (?, ?, ?, ?)",
                                    arrayListOf(
                                        hashMapOf(
                                            's' to groupTitle
                                        ),
                                        hashMapOf(
                                            's' to subItem.getString("index")
                                        ),
                                        hashMapOf(
                                            's' to subItem.getString("name")
                                        ),
                                        hashMapOf(
                                            'l' to nowAt.toString()
                                        )

                                    )
                                )

                                nowAt++
                            }
                        }
                    }
                } catch (e: JSONException) {
                    Helpers.logException("Exception = ", e)
                    dialog.activity.loadingDialog.dismiss()
                    return
                }

                try {
                    // The adapter shows the same categories list, and taps on its items come back
                    // to this class as kind 0.
                    binding.contentView.adapter =
                        ResultListAdapter(
                            dialog.activity,
                            dialog.categories,
                            PoiCategoryCallback(dialog, 0),
                            1
                        )

                    binding.contentView.layoutManager =
                        LinearLayoutManager(dialog.activity, LinearLayoutManager.VERTICAL, false)

                    // The loading dialog is dismissed only after the list has its adapter and
                    // layout manager.
                    dialog.activity.loadingDialog.dismiss()

                } catch (e: JSONException) {
                    Helpers.logException("Exception = ", e)
                }
            }
        }
    }
}
