package clicks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.map2.MapOverlayController
import kotlin.jvm.internal.Ref

/**
 * Click listener of the map's own buttons, chosen by kind: the centre button (1) moves the map to
 * the current location, the weather badge (2) opens the weather page its link holds, once one is
 * set. Other kinds do nothing.
 */
class ViewClickListener(private val kind: Int, private val value: Any?, private val owner: Any) : View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        when (kind) {
            1 -> (owner as MapOverlayController).moveToMyLocation()
            2 -> {
                val link = (value as Ref.ObjectRef<String>).element
                if (!link.isNullOrEmpty()) {
                    (owner as Context).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            }
        }
    }
}
