/*
 * Handles two events for a POI category dialog. Type 0 passes a tapped row to
 * PoiCategoryDialog2.loadCategory. Any other type parses the category JSON answer into header and
 * sub-category rows, appends them to the dialog's categoryData and shows them through a
 * ResultListAdapter whose tap handler is a new type-0 CategoryHandler. The loading dialog is
 * dismissed both on success and on a JSON failure.
 */
package app.poi

import androidx.recyclerview.widget.LinearLayoutManager
import app.model2.CodedName
import app.ui2.ResultListAdapter
import app.util2.Helpers
import org.json.JSONException
import org.json.JSONObject

class CategoryHandler (private val owner: PoiCategoryDialog2, private val type: Int) : Function1<Any?, Unit> {
  override fun invoke(p1: Any?) {
    when(type) {
      0 -> PoiCategoryDialog2.loadCategory(owner, p1 as CodedName)
      else -> {
        val data = p1 as String
        try {
          val trafficList = JSONObject(data).getJSONArray("data")
          var header = ""
          val trafficSize = trafficList.length()
          for(i in 0 until trafficSize) {
            val catGroupName = trafficList.getJSONObject(i).getString("catGroupName")
            // A header row is added only when the group name changes, so groups A, A, B give H(A),
            // A's rows, A's rows, H(B), B's rows.
            if (header != catGroupName) {
              owner.categoryData.add(CodedName("H", catGroupName, "", catGroupName, 0))
              header = catGroupName
            }
            val catList = trafficList.getJSONObject(i).getJSONArray("cat")
            val catSize = catList.length()
            for(j in 0 until catSize) {
              val index = catList.getJSONObject(j).getString("index")
              val name = catList.getJSONObject(j).getString("name")
              // Order is 1-based within each group, and the "H" header rows are ignored by
              // loadCategory.
              owner.categoryData.add(CodedName("S", header, index, name, (j + 1)))
            }
          }
          val categoryList = owner.categoryData
          val binding = owner.binding
          val activity = owner.activity
          val size = categoryList.size
          // Two rows means one header plus one sub-category, so that sub-category is loaded at
          // once; rows are appended, so earlier contents of categoryData count too.
          if(size == 2) {
            val dataItem = categoryList[1]
            PoiCategoryDialog2.loadCategory(owner, dataItem)
          }
          activity.loadingDialog.dismiss()
          val items = categoryList
          val context = activity
          val onEvent = CategoryHandler(owner, 0)
          val screen = 1
          binding.contentView.setAdapter(ResultListAdapter(context, items, onEvent, screen))
          binding.contentView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        } catch (e: JSONException) {
          Helpers.logJsonException("Exception = ", e)
          owner.activity.loadingDialog.dismiss()
        }
      }
    }
  }
}
