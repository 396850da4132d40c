/*
 * Parses a JSON array of category groups, writes every category of every group as a row of
 * poi_category, and remembers which group and position match the index prefix of excludedCategory.
 * From that match and the label stored in categoryMetadata under adTypeKey it builds a CodedName.
 * It then replaces the activity's PoiSubCategoryView, binds it, selects the tab held in
 * categoryIndex, requests its data and shows it. A JSONException at any step is logged and skips
 * the remaining steps.
 */
package app.util2

import app.util2.Helpers.logJsonException
import android.os.Build
import app.model2.CodedName
import app.poi.PoiSubCategoryView
import app.ui4.HorizontalTabBar
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PoiCategoryInsertLambda(
    private val excludedCategory: String,
    private val categoryMetadata: JSONObject,
    private val adTypeKey: String,
    private val mainActivity: MainActivity,
    private val categoryIndex: Ref.IntRef
) : (String) -> Unit {
    override operator fun invoke(rawJsonResponse: String) {
        try {
            val responseArray: JSONArray
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                responseArray = JSONArray(rawJsonResponse)
            } else {
                // Below Android 12 (S), every backslash is removed before parsing; from S on, the
                // text is parsed as received.
                val sanitizedResponse: String = rawJsonResponse.replace("\\", "")
                responseArray = JSONArray(sanitizedResponse)
            }
            var checkPoiLevel = 0
            var catName = ""
            // catIndex is the text before the first "|", so "12|Food" gives "12"; without a "|",
            // indexOf returns -1 and substring throws an exception that this catch does not
            // handle.
            val catIndex = excludedCategory.substring(0, excludedCategory.indexOf("|"))
            var ii = 0
            var j = responseArray.length()
            while (ii < j) {
                val jsonObject: JSONObject = responseArray.getJSONObject(ii)
                val groupTitle = jsonObject.getString("catGroupName")
                val jsonArray: JSONArray = jsonObject.getJSONArray("cat")
                var jj = 0
                var k = jsonArray.length()
                while (jj < k) {
                    val jsonObject2: JSONObject = jsonArray.getJSONObject(jj)
                    // When several entries match, the last one wins. checkPoiLevel is the 1-based
                    // position within its group, so the third entry gives 3. With no match,
                    // catName stays "" and the level stays 0.
                    if (jsonObject2.getString("index") == catIndex) {
                        catName = groupTitle
                        checkPoiLevel = jj + 1
                    }

                    val sql =
                        "INSERT INTO poi_category ( type, code, name , sequence )  VALUES (?, ?, ?, ?)"
                    // Each parameter map pairs a type tag with its value: 's' for the three
                    // strings and 'l' for the 1-based sequence, passed as text.
                    val hashMaps = arrayListOf(
                        hashMapOf('s' to groupTitle),
                        hashMapOf('s' to jsonObject2.getString("index")),
                        hashMapOf('s' to jsonObject2.getString("name")),
                        hashMapOf('l' to (jj + 1).toString()),
                    )
                    UiHelper.executeSql(sql, hashMaps)
                    jj++
                }
                ii++
            }
            val catName2 = categoryMetadata.getString(adTypeKey)
            val codedNameObj = CodedName("S", catName, catIndex, catName2, checkPoiLevel)
            // A fresh PoiSubCategoryView replaces any earlier one before it is bound.
            mainActivity.poiSubCategoryView = PoiSubCategoryView(mainActivity)
            mainActivity.getPoiSubCategory().bind(codedNameObj, "POICategoryView", catName2)
            // categoryIndex is read only now, so it holds whatever the caller last stored in the
            // shared IntRef.
            mainActivity.getPoiSubCategory().itemScroll.setSelectedIndex(categoryIndex.element)
            HorizontalTabBar.refreshTabs(mainActivity.getPoiSubCategory().itemScroll)
            mainActivity.getPoiSubCategory().callAPI2(catIndex, categoryIndex.element, true)
            mainActivity.getNavigator().show(mainActivity.getPoiSubCategory().contentView)
        } catch (e: JSONException) {
            logJsonException("Exception = ", e)
        }
    }
}
