package app.info

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.bottommenu.InfoResponseHandler
import app.ui2.MultiItemAdapter
import com.galbefen.MainActivity

/**
 * The other-info list (API getOtherInfo): its items (OtherInfoMessage), the adapter that shows them
 * and the host activity. Inferred from its callers only: app.tasks3.TaskRunnable kind 12 requests
 * the list for it; InfoResponseHandler appends to infoItems, refreshes infoAdapter and opens an
 * item's link from context. The adapter is MultiItemAdapter's other-info rows (view type 0), a row
 * tapped going to InfoResponseHandler's link branch.
 */
class HeaderScrollBinding(val activity: Activity) {
    val infoItems = ArrayList<Any>()
    val context: MainActivity get() = activity as MainActivity
    val infoAdapter: RecyclerView.Adapter<*> = MultiItemAdapter(context, infoItems, InfoResponseHandler(this, 1), 0)
}
