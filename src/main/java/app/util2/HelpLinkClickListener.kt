/*
 * A click does one of three things, chosen by the variant. Variants 0, 2 and 3 open the portal web
 * page in a different language through a VIEW intent, variant 1 stops the activity's speech, and
 * any other value dismisses the home search's promotion dialog.
 */
package app.util2

import android.content.Intent
import android.net.Uri
import android.view.View
import com.galbefen.MainActivity

/**
 * Opens the web site in the chosen language, stops the announcement speech or dismisses the dialog.
 */
class HelpLinkClickListener(private val activity: MainActivity, private val t: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Negative values and anything above 3 reach the else branch.
        when (t) {
            0 -> {
                var androidIntent = Intent("android.intent.action.VIEW")
                androidIntent.data = Uri.parse("https://www.transit-portal.example/en")
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // a VIEW intent for this address.
                activity.hostContext.startActivity(androidIntent)
            }
            1 -> {
                activity.stopSpeaking()
            }
            2 -> {
                var androidIntent = Intent("android.intent.action.VIEW")
                androidIntent.data = Uri.parse("https://www.transit-portal.example/tc")
                activity.hostContext.startActivity(androidIntent)
            }
            3 -> {
                var androidIntent = Intent("android.intent.action.VIEW")
                androidIntent.data = Uri.parse("https://www.transit-portal.example/sc")
                activity.hostContext.startActivity(androidIntent)
            }
            else -> {
                // The pop-up advert's dialog (ActivityCallback 5).
                activity.homeView.homeSearch.promotionDialog.dialog.dismiss()
            }
        }
    }
}
