package app.screen

import app.binding.RecyclerViewBinding
import app.ui2.TransportListAdapter

/** A page listing PTI locations: its activity, the list's adapter and its header/list views. */
interface AnnouncementViewBinding {
    val mainActivity: Any
    var ptiLocationAdapter: TransportListAdapter?
    val mainLayout: RecyclerViewBinding
}
