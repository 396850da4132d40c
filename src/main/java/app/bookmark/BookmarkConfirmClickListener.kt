/*
 * Asks the user to confirm a bookmark home update before it is applied. A click builds a
 * GeneralDialog on the adapter's activity showing the message held in messageRef, with cancel and
 * confirm buttons, and wires confirm to a HomeSearchClickListener that performs the update. The
 * constructor's variant chooses which HomeSearchClickListener variant, and so which bookmark
 * category, the confirm button uses. The message text and home value are read from their Ref
 * holders only when the click happens, so a value stored into them after this listener is built is
 * still used.
 */
package app.bookmark

import app.bookmark2.BookmarkAdapter
import app.binding.GeneralDialog
import app.ui3.DialogButtonClickListener
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class BookmarkConfirmClickListener(
    private val variant: Int,
    private val messageRef: Ref.ObjectRef<String>,
    private val homeRef: Ref.ObjectRef<String>,
    private val data: JSONObject,
    private val host: BookmarkAdapter
) : android.view.View.OnClickListener {
    /**
     * Variant maps to the confirm handler as 0→2, 1→1, 2→3 and anything else→0; per
     * HomeSearchClickListener that gives ROUTE_STOP for 0 and 1, CARPARK for 2 and ROUTE_SEARCH
     * otherwise. A new dialog is created on every click, so each click opens its own dialog.
     */
    override fun onClick(v: android.view.View?) {
        when (variant) {
            // Traced example: variant 0 passes 2 to HomeSearchClickListener, which falls in its
            // ROUTE_STOP branch rather than the one matching 0.
            0 -> {
                val dialog = GeneralDialog(host.activity)
                dialog.showDialog(
                    messageRef.element,
                    "",
                    host.activity.getString(R.string.general_cancel),
                    host.activity.getString(R.string.general_confirm),
                    DialogButtonClickListener(dialog, 6),
                    HomeSearchClickListener(2, dialog, homeRef, data, host),
                    false
                )
            }

            1 -> {
                val dialog = GeneralDialog(host.activity)
                dialog.showDialog(
                    messageRef.element,
                    "",
                    host.activity.getString(R.string.general_cancel),
                    host.activity.getString(R.string.general_confirm),
                    DialogButtonClickListener(dialog, 5),
                    HomeSearchClickListener(1, dialog, homeRef, data, host),
                    false
                )
            }

            // Variant 2 passes 3, which HomeSearchClickListener handles in its else branch, so the
            // update is filed under CARPARK.
            2 -> {
                val dialog = GeneralDialog(host.activity)
                dialog.showDialog(
                    messageRef.element,
                    "",
                    host.activity.getString(R.string.general_cancel),
                    host.activity.getString(R.string.general_confirm),
                    DialogButtonClickListener(dialog, 8),
                    HomeSearchClickListener(3, dialog, homeRef, data, host),
                    false
                )
            }

            else -> {
                val dialog = GeneralDialog(host.activity)
                dialog.showDialog(
                    messageRef.element,
                    "",
                    host.activity.getString(R.string.general_cancel),
                    host.activity.getString(R.string.general_confirm),
                    DialogButtonClickListener(dialog, 3),
                    HomeSearchClickListener(0, dialog, homeRef, data, host),
                    false
                )
            }
        }
    }
}
