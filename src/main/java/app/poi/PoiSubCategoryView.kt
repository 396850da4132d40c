/*
 * Builds and drives a POI sub-category panel. bind reads the tabs for a category group from the
 * poi_category table, sets up a header tab bar and a four-button region bar, then requests the
 * current category through callAPI2. callAPI2 may show the loading dialog and posts a WebViewTask
 * on the activity's handler 100 ms later. showSubCategories reads poi_sub_category rows for all
 * regions or one, turns each into a Place for the list and a Marker for the overlay, and installs
 * a one-column adapter. The layout is inflated at construction, so a missing child view makes
 * construction fail.
 */
package app.poi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.bottommenu.DispatchHolder
import app.bottommenu.TypedHandler
import app.model2.CodedName
import app.model2.Place
import app.map.marker.Marker
import app.map.marker.Overlay
import app.ui2.MultiItemAdapter
import app.ui3.LoadingDialog
import app.ui4.HorizontalTabBar
import app.util2.UiHelper
import webcast.ResponseHandler
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.view.webview.WebViewTask
import app.recycler.RecyclerViewUtils

class PoiSubCategoryView(context: MainActivity) 
{
  companion object {
  }

  /**
   * Parallel to categoryCodeMap: index i of each holds the name and the code of the same database
   * row, in sequence order.
   */
  lateinit var tabHeaderValue: Array<String>
  private lateinit var tabItemValue: Array<String>
  lateinit var headerScroll: HorizontalTabBar
  public lateinit var itemScroll: HorizontalTabBar
  lateinit var categoryCodeMap: Array<String>

  lateinit var selectedCategoryCode: String
  /**
   * Passed on by bind, this field starts at 0, which showSubCategories treats as all regions.
   */
  var regionIndex: Int = 0
  val activity: MainActivity = context
  var fromView: String = ""
  var category: String = ""
  public val mainLayout: PoiSubCategoryDialogBinding = run {
    val view = LayoutInflater.from(context).inflate(R.layout.poi_sub_category_dialog_layout, null, false)
    // Binds the child views; on a missing one, the id reported is the one that failed
    var missingId = R.id.poi_sub_category_dialog_list
    val dialogList = view.findViewById<RecyclerView>(R.id.poi_sub_category_dialog_list)
    if (dialogList != null) {
      missingId = R.id.poi_sub_category_header_scroll
      val headerScrollView = view.findViewById<HorizontalScrollView>(R.id.poi_sub_category_header_scroll)
      if (headerScrollView != null) {
        missingId = R.id.poi_sub_category_item_background
        val itemBackground = view.findViewById<LinearLayout>(R.id.poi_sub_category_item_background)
        if (itemBackground != null) {
          missingId = R.id.poi_sub_category_item_scroll
          val itemScrollView = view.findViewById<HorizontalScrollView>(R.id.poi_sub_category_item_scroll)
          if (itemScrollView != null) {
            // The root view is cast to LinearLayout, which throws ClassCastException if the
            // layout's root is another type.
            val rootLayout = view as LinearLayout
            return@run PoiSubCategoryDialogBinding(dialogList, headerScrollView, itemBackground, itemScrollView, rootLayout)
          }
        }
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }
  public val poiList = ArrayList<Place>()
  /**
   * The destination icon is decoded and scaled to 80x80 pixels once per view and shared by every
   * marker in the overlay.
   */
  public val locMarkerList: Overlay = Overlay("POILocation", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.direction_dest_2x), 80, 80, true), arrayListOf<Marker>())

  public fun callAPI2(categoryIndex: String, regionIndex: Int, showLoading: Boolean) 
  {
    UiHelper.logDebug(">>>>>> categoryIndex : " + categoryIndex + " , regionIndex : " + regionIndex)
    val mainActivity = activity
    if (showLoading)
      LoadingDialog.show(mainActivity.loadingDialog, mainActivity.getString(R.string.general_loading), true)
    // The WebViewTask is built with type 4, the category, this view and the region; when
    // showLoading is false no dialog is shown before it runs.
    mainActivity.handler.postDelayed(WebViewTask(categoryIndex, this, regionIndex, 4), 100L)
  }

  public fun showSubCategories(region: Int, categoryIndex: String) 
  {
    UiHelper.logDebug(">>>>>> categoryIndex : " + categoryIndex + " , regionIndex : " + region)
    // The list and markers are cleared first, so each call shows only the rows of the region asked
    // for.
    this.poiList.clear()
    this.locMarkerList.clearMarkers()
    val databaseAll = "SELECT * FROM poi_sub_category"
    // Region 0 or a negative region reads every row, and a positive one filters by rid; for
    // example, region 2 gives "... WHERE rid = 2".
    val sql = if (region == 0) databaseAll else if (region > 0) "SELECT * FROM poi_sub_category WHERE rid = " + region.toString() else databaseAll
    val data = UiHelper.executeSql(sql, null)
    val count = data.size
    val indices = 0 until count
    for (i in indices) 
    {
      val regionId = UiHelper.getResultField(i, "rid", data)
      val did = UiHelper.getResultField(i, "did", data)
      val name = UiHelper.getResultField(i, "name", data)
      val address = UiHelper.getResultField(i, "address", data)
      val lat = UiHelper.getResultField(i, "lat", data)
      val lon = UiHelper.getResultField(i, "lon", data)
      UiHelper.logDebug("DB >>>> " + regionId + " , " + did + " , " + name + " , " + address + ", " + lat + ", " + lon)
      // A non-numeric rid, did, lat or lon throws NumberFormatException, which stops the loop
      // before the adapter is set, while rows already added remain.
      val regionIndex = Integer.parseInt(regionId)
      val didIndex = Integer.parseInt(did)
      val latDouble = java.lang.Double.parseDouble(lat)
      val lonDouble = java.lang.Double.parseDouble(lon)
      // name!! and address!! throw NullPointerException when the column value is null.
      val poi = Place(didIndex, name!!, address!!, latDouble, lonDouble)
      this.poiList.add(poi)
      val latitude = java.lang.Double.parseDouble(lat)
      val longitude = java.lang.Double.parseDouble(lon)
      val id = did
      val loc = Marker(latitude, longitude, id!!)
      // The marker text joins name and address with "|*|", for example "Park|*|1 Road".
      loc.text = name + "|*|" + address
      this.locMarkerList.addMarker(loc)
    }
    val rv = this.mainLayout.poiSubCategoryDialogList as RecyclerView
    val onResponse = ResponseHandler(28, this)
    val items = this.poiList as ArrayList<Any>
    val id = 2
    val context = this.activity
    // Taps on list items go to ResponseHandler type 28, and the adapter is given layout id 2.
    val adapter = MultiItemAdapter(context, items, onResponse::invoke, id)
    rv.setAdapter(adapter)
    RecyclerViewUtils.setSpanCount(this.mainLayout.poiSubCategoryDialogList as RecyclerView, 1)
  }

  public val contentView: LinearLayout get() {
    (this.mainLayout.poiSubCategoryView as LinearLayout).layoutParams = LinearLayout.LayoutParams(-1, -1)
    return this.mainLayout.poiSubCategoryView as LinearLayout
  }

  public fun bind(data: CodedName, fromView: String, category: String) 
  {
    val context = activity
    this.fromView = fromView
    this.category = category
    (this.mainLayout.poiSubCategoryView as LinearLayout).setBackgroundColor(UiHelper.getColorResource(context, 3))
    (this.mainLayout.poiSubCategoryItemBackground as LinearLayout).setBackgroundColor(UiHelper.getColorResource(context, 3))
    val type1 = data.group
    UiHelper.logDebug("data.type >>>>> " + type1)
    // The '?' is bound to the group of the passed row, and the rows come back ordered by sequence,
    // which fixes the tab order.
    val dbResult = UiHelper.executeSql("SELECT * FROM poi_category WHERE type = ? ORDER BY sequence", arrayListOf<HashMap<Char, String>>(hashMapOf('s' to type1)))
    val count = dbResult.size
    tabHeaderValue = Array(count) { "" }
    categoryCodeMap = Array(count) { "" }
    var count2 = dbResult.size
    for (i in 0 until count2) 
    {
      val type = UiHelper.getResultField(i, "type", dbResult)
      val code = UiHelper.getResultField(i, "code", dbResult)
      val name = UiHelper.getResultField(i, "name", dbResult)!!
      UiHelper.logDebug("DB >>>> $type , $code , $name")
      tabHeaderValue[i] = name
      categoryCodeMap[i] = code!!
    }
    headerScroll = HorizontalTabBar(context, this.mainLayout.poiSubCategoryHeaderScroll as HorizontalScrollView)
    // data.order is 1-based, as CategoryHandler numbers rows j + 1, so order 3 selects tab index
    // 2.
    headerScroll.selectedIndex = data.order - 1
    headerScroll.renderTabs(tabHeaderValue)
    headerScroll.tabSelectionListener = TypedHandler(21, this)
    // Button index 0 means all regions, and indices 1 to 3 follow the order of the three region
    // strings.
    tabItemValue = Array(4) { "" }
    tabItemValue[0] = context.getString(R.string.poi_sub_category_dialog_all)
    tabItemValue[1] = context.getString(R.string.poi_sub_category_dialog_hk)
    tabItemValue[2] = context.getString(R.string.poi_sub_category_dialog_kw)
    tabItemValue[3] = context.getString(R.string.poi_sub_category_dialog_nt)
    itemScroll = HorizontalTabBar(context, this.mainLayout.poiSubCategoryItemScroll as HorizontalScrollView)
    itemScroll.layoutType = "BUTTON"
    itemScroll.renderTabs(tabItemValue)
    // Region button taps go to DispatchHolder type 17, while header tab taps go to TypedHandler
    // type 21.
    itemScroll.tabSelectionListener = DispatchHolder(17, this)
    selectedCategoryCode = data.code
    // The first load uses the current regionIndex field and shows no loading dialog.
    callAPI2(selectedCategoryCode, regionIndex, false)
  }
}
