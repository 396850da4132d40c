package listener

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Rows of the splash error page (shown when the app's name is not the official one): kind 0, 1 and
 * 2 are the English, Simplified and Traditional Chinese rows, each showing the web address to get
 * the official app from. A tap opens that address.
 */
class SplashClickListener(private val activity: AppCompatActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val address = (v as? TextView)?.text?.toString()?.trim().orEmpty()
        if (address.startsWith("http://") || address.startsWith("https://")) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
        }
    }
}
