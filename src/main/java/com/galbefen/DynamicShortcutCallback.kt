/*
 * Takes a dynamic shortcut list as JSON and drops entries whose enabled is "N". It records removed
 * non-APP_SC ids in removedShortcutIds and rebuilds the shortcut table from the types it already
 * holds. It then refreshes the shortcuts and saves the filtered list to dynamicShortcut.txt.
 */
package com.galbefen

import app.util2.Utils
import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException

class DynamicShortcutCallback(private val activity: MainActivity) : (String) -> Unit {

  override fun invoke(it: String) {
    try {
      // This replaces the activity's list, and the filtering below edits this same array in place.
      this.activity.dynamicShortcuts = JSONArray(it)
      // s holds the stored rows' types in order: with two rows, s becomes [type0, type1].
      val s = arrayListOf<String>()
      // The types are read here because the table is emptied further down.
      val rows = Utils.execute("SELECT * FROM shortcut", null)
      for (i in rows.indices) {
        val cols = Utils.getDatabaseRowValue(rows, i, "type")
        Utils.getDatabaseRowValue(rows, i, "seq")
        s.add(i, cols!!)
      }
      var i = 0
      // The index advances only when an entry is kept, because remove shifts later entries down.
      // For [N, N, Y], both N entries are removed at index 0 and one entry remains.
      while (i != this.activity.dynamicShortcuts.length()) {
        val jsonObject = this.activity.dynamicShortcuts.getJSONObject(i)
        if (jsonObject.getString("enabled") == "N") {
          this.activity.dynamicShortcuts.remove(i)
          if (jsonObject.getString("type") != "APP_SC") {
            this.activity.removedShortcutIds.add(jsonObject.getString("id"))
            Utils.log("MainActivity", "Dynamic ShortCut removed id1 ${jsonObject.getString("id")}")
          }
        } else {
          i++
        }
      }
      // A custom shortcut other than APP_SC whose id is not among the kept dynamic shortcuts is
      // also recorded as removed.
      for (i2 in 0 until this.activity.customShortcuts.length()) {
        val oldDeleteId: String = this.activity.customShortcuts.getJSONObject(i2).getString("id")
        if (this.activity.customShortcuts.getJSONObject(i2).getString("type") != "APP_SC") {
          var oldDelete = true
          for (j in 0 until this.activity.dynamicShortcuts.length()) {
            val jsonObject2 = this.activity.dynamicShortcuts.getJSONObject(j)
            if (oldDeleteId == jsonObject2.getString("id")) {
              if (jsonObject2.getString("enabled") != "N") {
                oldDelete = false
              }
            }
          }
          if (oldDelete) {
            this.activity.removedShortcutIds.add(oldDeleteId)
            Utils.log("MainActivity", "Dynamic ShortCut removed id2 $oldDeleteId")
          }
        }
      }
      Utils.execute("DELETE FROM shortcut", null)
      // Rewrite the shortcut table with the collected types in order
      for (i3 in s.indices) {
        // The param is left empty and seq is the position, so types [a, b] become rows (a, 0) and
        // (b, 1).
        Utils.execute(
          "INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)",
          arrayListOf(hashMapOf('s' to s.get(i3)), hashMapOf('l' to i3.toString()))
        )
      }
      this.activity.shortcutEditor().refreshShortcuts()
      // The file goes in the app-private "databases" directory. An IO failure is only printed, and
      // the table rewrite stays.
      val data: File = this.activity.getDir("databases", Context.MODE_PRIVATE)
      try {
        FileOutputStream(File(data, "dynamicShortcut.txt")).apply {
          write(this@DynamicShortcutCallback.activity.dynamicShortcuts.toString().toByteArray())
          close()
        }
        Utils.log("MainActivity", "Dynamic ShortCut save to local Db ${this.activity.dynamicShortcuts}")
      } catch (e2: IOException) {
        e2.printStackTrace()
      }
    } catch (e3: JSONException) {
      Utils.log("MainActivity", "Exception = $e3")
    }
  }
}
