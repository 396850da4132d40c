package app.oblalio

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import com.galbefen.MainActivity
import com.galbefen.R
import databinding.TrafficNewsViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** The traffic news pager. */
class OblaLioPage(val activity: MainActivity) {
    // --- g5: the page's layout and its refresh state (LayoutAdjuster, SwitchRunnable) ---
    /** The page's views, inflated from traffic_news_view. */
    val mainLayout: TrafficNewsViewBinding =
        TrafficNewsViewBinding.bind(LayoutInflater.from(activity).inflate(R.layout.traffic_news_view, null))

    /** The content sections that sit above the bottom menu. */
    val viewArray: Array<View> = arrayOf(
        mainLayout.incidentView,
        mainLayout.roadworkView,
        mainLayout.arrangementView,
        mainLayout.myNewsView,
    )

    /** The one-off listener that sizes the sections once the menu is laid out. */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /** The news type shown: "incident", "roadworks" or "notice". */
    var newsType: String = "incident"

    /** Milliseconds between automatic refreshes of the shown news. */
    var refreshInterval: Int = 10000

    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    val handler: Handler = Handler(Looper.getMainLooper())
}
