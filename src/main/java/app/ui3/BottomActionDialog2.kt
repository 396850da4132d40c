/*
 * Builds and shows a bottom-sheet dialog for a chosen map location: show inflates and checks the
 * layout, binds its views, fills the title from the data's TYPE and then adds one action row per
 * menu key through addMenuItems. The JSONObject passed to show is kept and changed in place,
 * gaining keys such as LOC_NAME, DISPLAY_NAME and REMARK that the click handlers receive through
 * this dialog. For CLICK_HOME_MAP, show only sends a lookup with a PoiCallback holding this
 * dialog; the title and rows are filled here only if sending throws. show must run before dismiss
 * or addMenuItems, which read fields that only show sets.
 */
package app.ui3

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import app.net.ApiCaller
import app.startup.BaseRequestHolder
import app.ui2.ActionClickListener
import app.ui2.ClickAction
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.text.SharedHelpers
import org.json.JSONException
import org.json.JSONObject

class BottomActionDialog2 (context: MainActivity) {

  val activity = context
  private val inflater = context.layoutInflater

  /**
   * Set only on the CLICK_HOME_MAP fallback path, as "lat, lon".
   */
  var coordinates = ""
  var title = ""
  var remark = ""
  var latitude = 0.0
  var longitude = 0.0


  /**
   * Stored by show; in this class it is only logged.
   */
  var fromView = ""

  private lateinit var dialog: BottomSheetDialog
  private lateinit var bottomActionDialog: LinearLayout
  private lateinit var bottomActionDialogCloseView: LinearLayout
  lateinit var bottomActionDialogTitleLabel: TextView
  private lateinit var bottomActionDialogAddressLabel: TextView
  private lateinit var bottomActionDialogAddressView: LinearLayout
  private lateinit var bottomActionDialogActionView: LinearLayout
  private lateinit var bottomActionDialogTitleView: LinearLayout


  /**
   * Entry 0 is the tint applied to menu icons whose flag in menuItems is 0.
   */
  private val colors = UiHelper.themeColors(Main.currentTheme, Main.currentMode)


  // Menu key -> icon, label, and 1 to keep the icon's own colours (0 tints it with the theme colour)
  private val menuItems = hashMapOf(
      "ROUTE_SEARCH" to arrayOf(R.drawable.go_to_3x, R.string.long_press_dialog_set_dest, 0),
      "SET_ORIGIN" to arrayOf(R.drawable.direction_ori_3x, R.string.long_press_dialog_set_origin, 1),
      "BOOKMARK" to arrayOf(R.drawable.bookmark_svg, R.string.general_add_bookmark, 0),
      "BOOKMARK_CYCLING" to arrayOf(R.drawable.bookmark, R.string.general_add_bookmark_cycling, 0),
      "STREET_VIEW" to arrayOf(R.drawable.street_view, R.string.general_street_view, 0),
      "SET_DESTINATION" to arrayOf(R.drawable.direction_dest_2x, R.string.long_press_dialog_set_dest, 1),
      "OTHERS" to arrayOf(R.drawable.direction_ori_3x, R.string.poi_dialog_other_loc_tv, 0),
      "INCLUDE_POINT" to arrayOf(R.drawable.include_point, R.string.route_search_drive_include_point, 1),
      "DELETE_HISTORY" to arrayOf(R.drawable.delete_svg, R.string.general_delete, 0),
      "DETAIL" to arrayOf(R.drawable.detail, R.string.general_details, 0),
      "COPY" to arrayOf(R.drawable.copy, R.string.poi_location_dialog_copy, 0))



  /**
   * Row order in the dialog follows the order of keys in this list.
   */
  lateinit var menuArray: ArrayList<String>
  lateinit var data: JSONObject



  /**
   * Throws JSONException when a key read for the given TYPE is missing, so data must carry TYPE
   * plus that type's name keys. A TYPE not listed below still shows the dialog, but with no title
   * and no action rows.
   */
  @Throws(JSONException::class)
  fun show(fromView: String, menuArray: ArrayList<String>, data: JSONObject) {

    this.fromView = fromView
    this.menuArray = menuArray
    this.data = data

    UiHelper.logDebug("[sld] BUILDDIALOG IN SET LOCATION FROM VIEW =${this.fromView}||MENU =${this.menuArray}||DATA =${this.data}")


    // The layout is inflated with no parent, so it is attached only when it is set as the dialog's
    // content.
    val buildView : LinearLayout = inflater.inflate(R.layout.bottom_action_dialog, null, false) as LinearLayout

    // The layout must contain all of these; the first missing one is reported by its resource name
    val requiredViewIds = listOf(
        R.id.bottom_action_dialog_action_view,
        R.id.bottom_action_dialog_address_img,
        R.id.bottom_action_dialog_address_label,
        R.id.bottom_action_dialog_address_view,
        R.id.bottom_action_dialog_close_img,
        R.id.bottom_action_dialog_close_view,
        R.id.bottom_action_dialog_separate_view,
        R.id.bottom_action_dialog_title_label,
        R.id.bottom_action_dialog_title_view
    )

    // Runs before the dialog exists, so a layout missing an ID fails here with the resource name
    // instead of at a bare !! later.
    requiredViewIds.forEach { viewId ->
      if (buildView.findViewById<View>(viewId) == null) {
        val errorIdName = buildView.resources.getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: $errorIdName")
      }
    }

    dialog = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
    // Window features must be requested before setContentView, so this order is required.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(buildView)

    // These lookups search the content set just above; !! throws if a view is absent, and
    // bottom_action_dialog is not among the IDs checked earlier.
    bottomActionDialog = dialog.findViewById(R.id.bottom_action_dialog)!!
    bottomActionDialogCloseView = dialog.findViewById(R.id.bottom_action_dialog_close_view)!!
    bottomActionDialogTitleLabel = dialog.findViewById(R.id.bottom_action_dialog_title_label)!!
    bottomActionDialogAddressLabel =  dialog.findViewById(R.id.bottom_action_dialog_address_label)!!
    bottomActionDialogAddressView = dialog.findViewById(R.id.bottom_action_dialog_address_view)!!
    bottomActionDialogActionView = dialog.findViewById(R.id.bottom_action_dialog_action_view)!!
    bottomActionDialogTitleView = dialog.findViewById(R.id.bottom_action_dialog_title_view)!!

    bottomActionDialog.setBackgroundColor(Color.TRANSPARENT)

    // The navigation bar colour is applied only on API 27 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      UiHelper.applyNavigationBarColor(activity, dialog, UiHelper.getColorResource(activity, 40))
    }

    bottomActionDialogCloseView.setOnClickListener(ActionClickListener(24, this))

    val type = data.getString("TYPE")
    UiHelper.logDebug("[sld] type: $type")
    UiHelper.logDebug("[sld] data: $data")
    when (type) {

      "ROUTE_SEARCH_P2P",
      "LOCATION",
      "ROUTE_SEARCH",
      "KEYWORD_SEARCH" ,
      "QUICK_SEARCH_DIALOG" -> { showGeneral() }

      "MARKER" -> {
        // MARKER copies LOC_NAME into DISPLAY_NAME so later readers of either key see the same
        // name.
        bottomActionDialogTitleLabel.text = data.getString("LOC_NAME")
        data.put("DISPLAY_NAME", data.getString("LOC_NAME"))

        data.put("REMARK", "")
        addMenuItems()
      }

      "BOOKMARK" -> {
        // Only the exact sequence "/<br/>" becomes a line break, e.g. "Tower A/<br/>Gate 2"
        // becomes two lines; a bare "<br/>" is left as it is.
        val newName = data.getString("CHANGED_NAME").replace("/<br/>", "\n")
        val lat = data.getDouble("LAT")
        val lon = data.getDouble("LON")
        // The shown title comes from the name and coordinates, and LOC_NAME is overwritten with
        // it.
        val updatedName= UiHelper.getRouteDisplayName(activity, newName, lat, lon)
        bottomActionDialogTitleLabel.text = updatedName
        data.put("LOC_NAME", updatedName)
        addMenuItems()
      }

      "CYCLING_ROUTE_MARKER",
      "CYCLING_MARKER" -> { cyclingBlock() }

      "CLICK_HOME_MAP" -> {
        // Sent as {"lang": ..., "m": "pt", "loc": {"lat": ..., "lon": ...}} to getPoiByLoc.
        val param = JSONObject()

        param.put("lang", Main.languageCode)
        param.put("m", "pt")

        val loc = JSONObject()
        loc.put("lat", data.getDouble("LAT"))
        loc.put("lon", data.getDouble("LON"))

        param.put("loc", loc)

        UiHelper.logDebug("GET POI BY LOC RESULT >>>> Param  >>>$param")

        val callback = PoiCallback(this, 0)
        // Only an exception thrown while sending reaches the catch; a reply is handled by the
        // callback, not here.
        try {
          ApiCaller.sendRequest(activity, Main.apiServerUrl, "getPoiByLoc", param, callback)
        } catch (e: Exception) {
          // Without a POI lookup the raw coordinates serve as the name
          latitude = data.getDouble("LAT")
          // For LAT 22.3 and LON 114.2 the name becomes "22.3, 114.2" and is written to all three
          // name keys.
          coordinates = "$latitude, ${data.getDouble("LON")}"
          longitude = data.getDouble("LON")
          data.put("LAT", latitude)
          data.put("LON", longitude)
          data.put("DISPLAY_NAME", coordinates)
          data.put("CHANGED_NAME", coordinates)
          data.put("LOC_NAME", coordinates)
          data.put("REMARK", "")
          bottomActionDialogTitleLabel.setText(coordinates)
          addMenuItems()
        }
      }

      "MTR_LRT_ETA" -> {
        val stopName = data.getString("STOP_NAME").replace("/<br/>", "\n")
        this.bottomActionDialogTitleLabel.text = stopName
        data.put("LOC_NAME", stopName)
        addMenuItems()
      }

      "CARPARK" -> {
        // Unlike the other stop types, CARPARK shows NAME but does not write LOC_NAME.
        val stopName = data.getString("NAME").replace("/<br/>", "\n")
        this.bottomActionDialogTitleLabel.text = stopName
        addMenuItems()
      }

      "ROUTE_STOP" -> {
        val stopName = data.getString("STOP_NAME").replace("/<br/>", "\n")
        bottomActionDialogTitleLabel.text = stopName
        data.put("LOC_NAME", stopName)
        addMenuItems()
      }
    }

    // Styling runs after the type switch for every TYPE, so for CLICK_HOME_MAP it is applied
    // before any text from the lookup arrives.
    UiHelper.applyTextStyleDefaults(bottomActionDialogTitleLabel, R.dimen.font_size_large, 6, activity)
    UiHelper.applyTextStyleDefaults(bottomActionDialogAddressLabel, R.dimen.font_size_little_large, 6, activity)
    UiHelper.applyBackgroundStyleOrDefault(bottomActionDialogTitleView, 3, 0, 0, activity)
    bottomActionDialogActionView.setBackgroundColor(UiHelper.getColorResource(activity, 3))
    dialog.show()
  }


  /**
   * Needs DISPLAY_NAME and address; with an empty address the address row keeps the visibility it
   * has in the layout.
   */
  private fun showGeneral() {
    val displayName = data.getString("DISPLAY_NAME").replace("/<br/>", "\n")
    val address = data.getString("address")

    if (address.isNotEmpty()) {
      bottomActionDialogAddressLabel.text = data.getString("address")
      bottomActionDialogAddressView.visibility = View.VISIBLE
    }

    bottomActionDialogTitleLabel.text = displayName
    data.put("LOC_NAME", displayName)
    data.put("REMARK", "")
    addMenuItems()
  }

  private fun cyclingBlock() {

    val param = JSONObject().apply {
      put("lang", Main.languageCode)
      put("m", "pt")
    }

    val lat = data.getDouble("LAT")
    val lon = data.getDouble("LON")
    param.put("loc", JSONObject().apply {
      put("lat", lat)
      put("lon", lon)
    })

    UiHelper.logDebug("GET POI BY LOC RESULT >>>> Param  >>>$param")


    SharedHelpers.logJson("[sld] cyc data", data)
    // With TITLE, all three name keys take it. Without it, DISPLAY_NAME is kept, CHANGED_NAME
    // copies it, LOC_NAME comes from address, and the coordinates become the selected point that
    // the map moves to.
    if (data.has("TITLE")) {

      data.put("DISPLAY_NAME", data.getString("TITLE"))
      data.put("CHANGED_NAME",data.getString("TITLE"))
      data.put("LOC_NAME", data.getString("TITLE"))
      data.put("REMARK", "")

      bottomActionDialogTitleLabel.text = data.getString("TITLE")

    } else {
      // Writes DISPLAY_NAME back unchanged; its only effect is that getString throws if the key is
      // missing.
      data.put("DISPLAY_NAME", data.getString("DISPLAY_NAME"))
      data.put("CHANGED_NAME", data.getString("DISPLAY_NAME"))
      data.put("LOC_NAME", data.getString("address"))
      data.put("REMARK", "")

      bottomActionDialogTitleLabel.text = data.getString("DISPLAY_NAME")
      MainActivity.selectedLat = lat
      MainActivity.selectedLon = lon
      activity.mapController().moveTo(lat, lon)
    }

    addMenuItems()
  }


  /**
   * Fails with an uninitialized-property error if show has not run.
   */
  fun dismiss() {
    dialog.dismiss()
  }

  /**
   * Appends rows to the action view without clearing it, so each extra call adds the rows again.
   * For each key, STREET_VIEW is skipped, and a BOOKMARK_HOME key can be skipped by the check
   * below. Any other key gets an inflated item, but that item joins the dialog only if the key is
   * in menuItems.
   */
  @Throws(JSONException::class)
  fun addMenuItems() {
    UiHelper.logDebug("ITEM MENU =$menuArray")
    menuArray.forEach { menuKey ->
      when (menuKey) {
        "STREET_VIEW" -> return@forEach
        "BOOKMARK_HOME" -> {
          if (data.getString("TYPE") in listOf(
                  "ROUTE_SEARCH_P2P", "MARKER",  "LOCATION", "CLICK_HOME_MAP",
                  "QUICK_SEARCH_DIALOG", "MTR_LRT_ETA", "ROUTE_SEARCH","KEYWORD_SEARCH")) {
            // For the listed types the row is dropped once the LOCATION bookmark count reaches
            // Main.maxRetry, e.g. a count of 5 against a limit of 5 drops it.
            if (UiHelper.countHomeBookmarks("LOCATION") >= Main.maxRetry) {
              return@forEach
            }
          }
        }
      }
      val customView = BaseRequestHolder.inflateGeneralItem(inflater)
      // Keys missing from menuItems add nothing to the dialog; the three hide calls below then act
      // on an item that is never shown.
      if (menuItems.containsKey(menuKey)) {
        val menuItem = menuItems[menuKey]!!
        val imgId = menuItem[0]
        (customView.heads as android.widget.ImageView).apply {
          setImageResource(imgId)
          // A flag of 0 tints the icon with colors[0]; a flag of 1 keeps the icon's own colours.
          if (menuItems[menuKey]!![2] == 0) {
            setColorFilter(colors[0])
          }
        }
        val infoId = menuItems[menuKey]!![1]
        val infoText = activity.getString(infoId)
        (customView.path as TextView).apply {
          text = infoText
          UiHelper.applyTextStyleDefaults(this, R.dimen.font_size_little_large, 6, activity)
        }
        // The menu key goes with the click so the handler can tell which action was chosen.
        val clickListener = ClickAction(27, this, menuKey)
        (customView.method as LinearLayout).apply {
          setOnClickListener(clickListener)
          bottomActionDialogActionView.addView(this)
        }
      }
      (customView.queries as View).visibility = View.GONE
      (customView.body as View).visibility = View.GONE
      (customView.baseUrl as View).visibility = View.GONE
    }
  }

  companion object {

  }

}
