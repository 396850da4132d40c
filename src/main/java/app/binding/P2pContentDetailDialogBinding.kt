package app.binding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.galbefen.R

/**
 * The p2p_content_detail_dialog layout (the sheet that picks one operator's link of a joint
 * route); p2pContentDetailDialog is its root, whose children the sheet finds by id.
 */
class P2pContentDetailDialogBinding(val p2pContentDetailDialog: LinearLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): P2pContentDetailDialogBinding =
            P2pContentDetailDialogBinding(inflater.inflate(R.layout.p2p_content_detail_dialog, null, false) as LinearLayout)
    }
}
