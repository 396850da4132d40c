/*
 * Handles clicks on the font setting screen: type 0 goes back, type 1 sets 'L', type 2 sets 'N',
 * and any other value sets 'S'. Each font change is followed by screen.refresh().
 */
package app.settings

import android.view.View
import app.util2.UiHelper

class SettingClickListener(private val screen: FontSettingView, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> screen.activity.goBack()
            1 -> {
                UiHelper.setFontSize('L', screen.activity)
                screen.refresh()
            }
            2 -> {
                UiHelper.setFontSize('N', screen.activity)
                screen.refresh()
            }
            else -> {
                UiHelper.setFontSize('S', screen.activity)
                screen.refresh()
            }
        }
    }
}
