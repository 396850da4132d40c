package app.info

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.MainActivity

/**
 * The other-info list (API getOtherInfo): its items (OtherInfoMessage), the adapter that shows them
 * and the host activity. Inferred from its callers only: app.tasks3.TaskRunnable kind 12 requests
 * the list for it; InfoResponseHandler appends to infoItems, refreshes infoAdapter and opens an
 * item's link from context.
 */
class HeaderScrollBinding(val activity: Activity, val infoAdapter: RecyclerView.Adapter<*>) {
    val infoItems = ArrayList<Any>()
    val context: MainActivity get() = activity as MainActivity
}
