/*
 * Handles a click in one of three ways chosen by kind, casting target, arg1 and arg2 to the types
 * that branch needs. Kind 0 opens a location action sheet for a route search exit. Kind 1 deletes
 * a bookmark, clears its push reminder when it has one, then dismisses the dialog. Any other kind
 * toggles a stop in a selection list and restyles its button. A wrong argument type throws
 * ClassCastException when the view is clicked, not when the listener is built.
 */
package app.ui2

import android.os.Build
import android.view.View
import app.binding.GeneralDialog
import app.bookmark2.BookmarkAdapter
import app.bookmark2.ItemData
import app.bookmark3.RouteStopPushSettingView
import app.model2.ExitInfo
import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONObject

class ClickDispatcher(val index: Int, val kind: Int, val target: Any, val arg1: Any,
    val arg2: Any): View.OnClickListener {
  override fun onClick(v: View?) {
    when (kind) {
      0 -> {
        val adapter = target as RouteSearchDriveAdapter
        // The coordinates arrive as mutable refs and are read only at click time, so the latest
        // values are sent.
        val fStartLat = arg1 as kotlin.jvm.internal.Ref.DoubleRef
        val fStartLng = arg2 as kotlin.jvm.internal.Ref.DoubleRef

        val menuList = arrayListOf(
          "BOOKMARK",
          "BOOKMARK_HOME",
          "STREET_VIEW"
        )
        val placeInfo = Helpers.newJsonObject("TYPE", "ROUTE_SEARCH")
        placeInfo.put("DISPLAY_NAME", (adapter.items[index] as ExitInfo).desc)
        placeInfo.put("LAT", fStartLat.element)
        placeInfo.put("LON", fStartLng.element)
        placeInfo.put("address", "")
        adapter.context.locationActionSheet().show(adapter.tag, menuList, placeInfo)
      }

      1 -> {
        val adapter = target as BookmarkAdapter
        val dataBookmark = arg1 as JSONObject
        val appDialog = arg2 as GeneralDialog
        val adapterName = adapter.adapterName
        UiHelper.logDebug("DELETE BOOKMARK LISTENER=" + (adapter.items[index] as ItemData).type)
        UiHelper.updateBookmark(
          adapter.activity, adapter.lastItemType,
          dataBookmark.getString("ID"), "DELETE", ""
        )
        if (dataBookmark.has("PUSHAUX") && adapter.lastItemType == "ROUTE_STOP") {
          // The reminder is cleared only when its id is not -1 and the device runs Android 8.0
          // (API 26) or later.
          if (dataBookmark.getInt("PUSHAUX") != -1
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
          ) {
            UiHelper.clearEtaNews(adapter.activity, dataBookmark.getInt("PUSHAUX"))
          }
        }
        appDialog.dismissDialog()
      }

      else -> {
        val adapter = target as RouteStopPushSettingView
        val stopList = arg1 as java.util.ArrayList<Int>
        val stopBtn = arg2 as android.widget.TextView
        UiHelper.logDebug("Click on >>> " + index)
        if (stopList.contains(index)) {
          UiHelper.applyBackgroundStyleOrDefault(
            stopBtn,
            3, 33,
            2, adapter.activity
          )
          stopBtn.setTextColor(adapter.getColor(6))
          // Kotlin's remove on this Int list removes the value index, not the entry at that
          // position, so it undoes the add in the other branch.
          stopList.remove(index)
        } else {
          UiHelper.applyBackgroundStyleOrDefault(
            stopBtn,
            33, 33,
            2, adapter.activity
          )
          stopBtn.setTextColor(adapter.getColor(18))
          stopList.add(index)
        }
        adapter.updateButtonState()
      }
    }
  }
}
