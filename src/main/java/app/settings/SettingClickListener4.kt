/*
 * Handles taps on settings rows, with the action chosen by the mode passed at construction.
 * MODE_DEFAULT shows an information dialog with the title and detail strings of the log setting.
 * MODE_LOG creates the activity's SettingLogModeView or reuses it. It then wires the header and
 * four option rows, applies labels, icons and selection, and registers the layout with the
 * activity. MODE_ETA and every unnamed mode each flip a flag held on Main and save the new value
 * in shared preferences. Every branch needs the owner's activity to be a MainActivity.
 */
package app.settings

import android.view.View
import android.widget.LinearLayout
import app.screens.ActivityHolder
import app.ui3.GeneralDialog
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class SettingClickListener4 : View.OnClickListener {
    @JvmField
    val owner: ActivityHolder?
    @JvmField
    val mode: Int

    constructor(context: ActivityHolder?, mode: Int) {
        this.owner = context
        this.mode = mode
    }

    override fun onClick(v: View?) {
        var context: MainActivity?
        var res: String? = null
        var generalDialog: GeneralDialog? = null
        when (mode) {
            MODE_DEFAULT -> {
                generalDialog = GeneralDialog(owner!!.activity as MainActivity)
                context = owner!!.activity as MainActivity?
                res = context!!.getString(R.string.setting_log)
                // The title and detail strings go to buildDialog along with two -1 arguments. The
                // detail text comes from SharedHelpers.checkedResString, given the title, the
                // activity and the detail resource id.
                generalDialog
                    .buildDialog(
                        -1,
                        res,
                        -1,
                        app.text.SharedHelpers.checkedResString(
                            res, "context.getString(R.string.setting_log)",
                            context,
                            R.string.setting_log_detail, "context.getString(R.string.setting_log_detail)"
                        )
                    )
                    .show()
            }

            MODE_LOG -> {
                context = owner!!.activity as MainActivity?
                if (context!!.settingLogModeView == null) {
                    context.settingLogModeView = SettingLogModeView(context)
                }
                val mapView = context.requireSettingLogModeView()
                val logModeLayout = mapView
                mapView.header!!.showBackButton()
                // The back button gets a LogModeClickListener with code 0, and the four option
                // rows below get codes 1 to 4, all on the same view.
                logModeLayout.header!!.setLeftButton(
                    LogModeClickListener(
                        mapView,
                        0
                    ), R.drawable.back, false, true, 81
                )
                logModeLayout.header!!.setLeftPanelVisibility(true, false)
                logModeLayout.header!!.setContentView(LinearLayout(logModeLayout.activity))
                (logModeLayout.binding.perm as LinearLayout?)!!.removeAllViews()
                val headerLayout = logModeLayout.header!!.getHeaderView()
                (logModeLayout.binding.perm as LinearLayout?)!!.addView(headerLayout)

                (logModeLayout.binding.base as LinearLayout?)!!
                    .setOnClickListener(LogModeClickListener(mapView, 1))

                (logModeLayout.binding.cumulative as LinearLayout?)!!
                    .setOnClickListener(LogModeClickListener(mapView, 2))

                (logModeLayout.binding.codeLengths as LinearLayout?)!!
                    .setOnClickListener(LogModeClickListener(mapView, 3))

                (logModeLayout.binding.minLens as LinearLayout?)!!
                    .setOnClickListener(LogModeClickListener(mapView, 4))

                // Labels, icons and selection are applied after every listener is attached and
                // before the layout is handed to the activity.
                logModeLayout.applyLabels()
                logModeLayout.applyIcons()
                logModeLayout.applySelection()
                // Hands the main layout to the activity under the name SettingLogModeView.
                context.register(context.requireSettingLogModeView().getMainLayout(), "SettingLogModeView", "", false)
            }

            MODE_ETA -> {
                // Flips the ETA refresh flag held on Main, so true becomes false and false becomes
                // true. The new value is then stored under the key eTARefresh.
                if (Main.eTARefreshEnable) {
                    Main.eTARefreshEnable = false
                } else {
                    Main.eTARefreshEnable = true
                }
                UiHelper
                    .setSharedPreferences(owner!!.activity as MainActivity?, "eTARefresh", Main.eTARefreshEnable)
            }

            else -> {
                // Any mode other than 0, 1 or 2 reaches this branch. It toggles eATSmodeEnable the
                // same way and stores the result under the key eATSmode.
                if (Main.eATSmodeEnable) {
                    Main.eATSmodeEnable = false
                } else {
                    Main.eATSmodeEnable = true
                }
                UiHelper
                    .setSharedPreferences(owner!!.activity as MainActivity?, "eATSmode", Main.eATSmodeEnable)
            }
        }
    }

    /**
     * These are the mode codes for the constructor. The fourth behaviour has no constant and is
     * reached by any other value.
     */
    companion object {
        const val MODE_DEFAULT: Int = 0
        const val MODE_LOG: Int = 1
        const val MODE_ETA: Int = 2
    }
}
