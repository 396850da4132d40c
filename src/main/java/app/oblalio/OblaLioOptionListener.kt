/*
 * Handles clicks from MyNewsContentView by type. Type 0 opens the activity's OblaLioMyNewsView,
 * creating it only once. Types 1 and 2 switch tabIndex and refresh the tabs. Any other type
 * toggles the global oblaLioOnOff flag, persists it to shared preferences, refreshes visibility
 * and calls enableToken.
 */
package app.oblalio

import android.view.View
import com.galbefen.Main
import com.galbefen.MainActivity
import app.util2.UiHelper

class OblaLioOptionListener(private val owner : MyNewsContentView, private val type:Int) : View.OnClickListener {
    override fun onClick(view : View ) {
        when(type) {
            0 ->{
                val activity = owner.activity
                if (!activity.isOblaLioMyNewsViewInitialized()){
                    activity.oblaLioMyNewsView = OblaLioMyNewsView(activity)
                }
                activity.requireOblaLioMyNewsView().bindData("oblaLioView")
                MainActivity.showContentView(activity, activity.requireOblaLioMyNewsView().getRootView())
                // Mode 0 is set after bindData and showing, so bindData still sees whatever mode
                // the view had before.
                activity.requireOblaLioMyNewsView().currentMode = 0
            }
            1-> {
                owner.tabIndex = 0
                owner.updateTabVisibility()
            }
            2-> {
                owner.tabIndex = 1
                owner.updateTabVisibility()
            }
            else->{
                // The flag is flipped in Main first so that the stored preference and the
                // visibility refresh both use the new value.
                Main.oblaLioOnOff = !Main.oblaLioOnOff
                UiHelper.setSharedPreferencesBoolean(owner.activity, "oblaLioOnOff", Main.oblaLioOnOff)
                owner.updateOblaLioVisibility()
                UiHelper.enableToken(owner.activity, null)
            }
        }
    }
}
