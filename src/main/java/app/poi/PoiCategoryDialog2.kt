/*
 * Holds the state of a POI category dialog and, in its companion, starts loading the places of a
 * tapped category. loadCategory acts only on "S" rows: it shows the loading dialog, clears cached
 * poi_category rows and sends "getPoiCat" with the code and language, routing the answer to
 * DispatchLambda type 5 with this dialog. The lateinit fields must be assigned before loadCategory
 * or the accessors read them, or UninitializedPropertyAccessException is thrown.
 */
package app.poi

import android.widget.LinearLayout
import app.binding.RecyclerViewBinding
import app.model2.CodedName
import app.net.ApiCaller
import app.ui3.LoadingDialog
import app.ui4.HeaderController
import app.util2.DispatchLambda
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONObject

class PoiCategoryDialog2 {
  companion object {
    fun loadCategory(dialog: PoiCategoryDialog2, data: CodedName) {
      // Header rows ("H") and any other type do nothing, so tapping a group title sends no
      // request.
      if (data.type == "S") {
        val activity = dialog.activity
        val loadingDialog = activity.loadingDialog
        val str = activity.getString(R.string.general_loading)
        LoadingDialog.show(loadingDialog, str, true)
        val jsonBody = JSONObject()
        jsonBody.put("cat", data.code)
        jsonBody.put("lang", Main.languageCode)
        UiHelper.executeSql("DELETE FROM poi_category", null)
        val server = Main.hkeServerUrl
        val method = "getPoiCat"
        val onResponse = DispatchLambda(5, dialog, data)
        ApiCaller.sendRequest(dialog.activity, server, method, jsonBody, onResponse)
      }
    }
  }
  public lateinit var activity: MainActivity
  private lateinit var title: String
  public lateinit var scroller: HeaderController
  public lateinit var binding: RecyclerViewBinding 
    private var items: ArrayList<Any?>? = null
    private var groups: ArrayList<Any?>? = null
    public lateinit var categoryData: ArrayList<CodedName>
    public val titleView: String get() = title
  public val contentView: LinearLayout get() {
    // -1 is MATCH_PARENT for both width and height, and the params are reset on every read.
    binding.rootLayout.layoutParams = LinearLayout.LayoutParams(-1, -1)
    return binding.rootLayout }
  /** The places of an "ITEM" answer and the rows of a sub-category answer (DispatchLambda 5). */
  val placeItems = ArrayList<app.model2.Place>()
  val subCategoryItems = ArrayList<CodedName>()
  /** A tapped sub-category loads its places, as a tapped category does. */
  val itemClickListener: (CodedName) -> Unit get() = CategoryHandler(this, 0)
}
