/*
 * Handles taps in the promotion dialog: action 0 sends the activity back through goBack, and every
 * other action value, including the 1 and 2 that the response handler passes, dismisses the
 * dialog.
 */
package advertising

import android.view.View
import app.dialog.NonCloseableDialogHelper
import com.galbefen.MainActivity
import mtr.view.RouteViewHolder

class PromoClickListener(val routeView: RouteViewHolder, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (action == 1) {
            (routeView.dialogHelper as NonCloseableDialogHelper).dialog.dismiss()
        } else {
            if (action == 0) {
                (routeView.activity as MainActivity).goBack()
            } else {
                (routeView.dialogHelper as NonCloseableDialogHelper).dialog.dismiss()
            }
        }
    }

}
