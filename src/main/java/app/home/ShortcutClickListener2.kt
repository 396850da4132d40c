/*
 * Runs one of several actions on a tap, chosen by the integer type given at construction. Types 0,
 * 1, 5 and any other value call setters on the start-up mode view, while type 2 reads its mode and
 * etaRefresh back and stores them in shared preferences and the Main globals. Types 3 and 4 close
 * the MainActivity overlay, and type 4 then shows the news view.
 */
package app.home

import android.view.View

import app.startupmode.StartUpModeSettingView
import app.oblalio.OblaLioMyNewsView
import app.oblalio.OblaLioPage
import app.util2.UiHelper

import com.galbefen.Main
import com.galbefen.MainActivity

class ShortcutClickListener2(private val fragment: StartUpModeSettingView, private val type: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                fragment.setMode(0)
            }

            1 -> {
                fragment.setMode(1)
            }

            2 -> {
                // The cast throws ClassCastException when the view's context is not a
                // MainActivity; types 3 and 4 rely on the same cast.
                val activity = fragment.context as MainActivity

                // Save mode
                when (fragment.mode) {
                    // Mode 0 is stored as "regular" and 1 as "elderly"; any other mode writes
                    // neither the preference nor Main.currentMode, but the ETA refresh flag below
                    // is still saved.
                    0 -> {
                        UiHelper
                            .setSharedPreferencesString(activity, "currentMode", "regular")
                        Main.currentMode = 0
                    }
                    1 -> {
                        UiHelper
                            .setSharedPreferencesString(activity, "currentMode", "elderly")
                        Main.currentMode = 1
                    }
                }

                UiHelper
                    .setSharedPreferencesBoolean(activity, "eTARefresh", fragment.etaRefresh)
                Main.eTARefreshEnable = fragment.etaRefresh

                fragment.updateBluetoothVisibility(1)
            }
            3 -> {
                val mainActivity = fragment.context as MainActivity
                mainActivity.closeOverlayView()
            }
            4 -> {
                val mainActivity = fragment.context as MainActivity
                mainActivity.closeOverlayView()
                // The page and news view are created on first use only and reused on later taps,
                // so setupLayout and bindData run again on the same instances.
                if (!mainActivity.isOblaLioPageInitialized()) mainActivity.oblaLioPage = OblaLioPage(mainActivity)
                mainActivity.oblaLioPage.setupLayout("homeView")

                if (!mainActivity.isOblaLioMyNewsViewInitialized()) {
                    mainActivity.oblaLioMyNewsView = OblaLioMyNewsView(mainActivity)
                }
                mainActivity.oblaLioMyNewsView.bindData("homeView")
                MainActivity.showContentView(mainActivity, mainActivity.oblaLioMyNewsView.getRootView())
                mainActivity.oblaLioMyNewsView.currentMode = 1
                mainActivity.oblaLioMyNewsView.showTab(
                    1)
            }
            5 -> {
                fragment.setEtaRefresh(true)
            }
            else -> {
                // Every type outside 0 to 5 lands here and turns ETA refresh off.
                fragment.setEtaRefresh(false)
            }
        }
    }
}
