/*
 * Handles the buttons of a two-button dialog, with one action chosen by the integer mode fixed at
 * construction. Mode 0 dismisses the dialog, then deletes the per-language cache directories,
 * empties the TCSS directory and clears three history tables. Mode 1 dismisses the dialog and asks
 * the activity to reload. Mode 2, which the two-argument constructor sets, closes the app. Any
 * other mode opens the system settings page for the app. Every branch casts the holder's activity
 * to MainActivity and needs both host and dialog to be non-null.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.binding.GeneralDialog as General2ButtonsDialog
import app.screens.ActivityHolder
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import java.io.File

class DialogClickListener : View.OnClickListener {
    @JvmField
    val mode: Int
    @JvmField
    val host: ActivityHolder?
    @JvmField
    val dialog: General2ButtonsDialog?


    constructor(host: ActivityHolder?, dialog: General2ButtonsDialog?) {
        this.mode = 2
        this.host = host
        this.dialog = dialog
    }

    constructor(dialog: General2ButtonsDialog?, host: ActivityHolder?, mode: Int) {
        this.mode = mode
        this.host = host
        this.dialog = dialog
    }

    override fun onClick(v: View?) {
        when (mode) {
            // clear cached folders and search history
            0 -> {
                (dialog)!!.dismiss()
                // Tries the suffixes 1 through 20 after the current language code, so code "en"
                // gives en-1 up to en-20. getDir creates a directory that is missing, so each of
                // the 20 passes the isDirectory check and is removed, even when it is empty.
                for (i in 1..20) {
                    val dir = (host!!.activity as MainActivity?)!!.getDir(
                        Main.languageCode + "-" + i,
                        Context.MODE_PRIVATE
                    )
                    if (dir.isDirectory()) {
                        dir.deleteRecursively()
                    }
                }
                val dir = (host!!.activity as MainActivity?)!!.getDir(
                    "TCSS",
                    Context.MODE_PRIVATE
                )
                if (dir.isDirectory()) {
                    // Only the entries directly inside TCSS are deleted here. The TCSS directory
                    // itself is kept.
                    val children = dir.list()
                    if (children != null) {
                        val length = children.size
                        for (index in 0..<length) {
                            val child = children[index]
                            File(dir, child).delete()
                        }
                    }
                }
                // These three statements clear the route search history and the keyword search
                // history.
                UiHelper.executeSql("DELETE FROM e_routeinfo_history", null)
                UiHelper.executeSql("DELETE FROM e_keywordsearch_selected_history", null)
                UiHelper.executeSql("DELETE FROM e_keywordsearch_history", null)
            }
            1 -> {
                (dialog)!!.dismiss()
                (host!!.activity as MainActivity?)!!.reloadApp(true, true)
            }
            // This is the mode that the two-argument constructor sets. The app is closed first,
            // and the dialog is dismissed after that.
            2 -> {
                (host!!.activity as MainActivity?)!!.closeApp()
                (dialog)!!.dismiss()
            }
            // open the app's system settings page
            else -> {
                (dialog)!!.dismiss()
                // The package: URI names this app, so the system opens the details page of this
                // app.
                val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                i.data = Uri.parse("package:" + (host!!.activity as MainActivity?)!!.packageName)
                (host!!.activity as MainActivity?)!!.startActivity(i)
            }
        }
    }
}
