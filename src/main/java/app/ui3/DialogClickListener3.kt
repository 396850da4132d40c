/*
 * For code 0 a click dismisses the holder's dialog field; any other code calls the holder's own
 * dismiss instead.
 */
package app.ui3

import android.view.View
import app.startup.BaseRequestHolder

class DialogClickListener3(private val baseUrl: BaseRequestHolder, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (code) {
            0 -> baseUrl.dialog.dismiss()
            else -> baseUrl.dismiss()
        }
    }
}
