package clicks

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.activity.StartActivity

/**
 * Start (notice) page buttons. Kind 0, the start button: the notice is accepted ("onInstall" is
 * cleared) and the home screen opens, on the start-up mode page, with the deep link's extras the splash gave the notice. Kind 1, the header's back image:
 * the notice layout closes and the start footer shows again, as the back key does. Kind 2, the font
 * size image: the zoom choices show or hide.
 */
class AdvertisingHelper(private val activity: StartActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                UiHelper.setSharedPreferencesBoolean(activity, "onInstall", false)
                activity.startActivity(Intent(activity, MainActivity::class.java).putExtras(activity.intent).putExtra("onInstall", true))
                activity.finish()
            }
            1 -> {
                activity.mainLayout.bodyRow.visibility = View.GONE
                (activity.mainLayout.dividerOne as RelativeLayout).visibility = View.GONE
                activity.mainLayout.footerRow.visibility = View.VISIBLE
            }
            else -> activity.toggleCircleIndicators()
        }
    }
}
