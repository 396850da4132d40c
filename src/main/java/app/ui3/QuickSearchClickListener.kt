package app.ui3

import android.view.View
import app.util2.Helpers
import kotlin.jvm.internal.Ref

/**
 * Opens the quick search dialog for the location shown in a [QuickSearchDialog],
 * passing the resolved [location] name and the dialog's coordinates.
 *
 * The [mode] parameter only selects between identical click actions.
 */
class QuickSearchClickListener(
    private val location: Ref.ObjectRef<String>,
    private val owner: QuickSearchDialog,
    @Suppress("UNUSED_PARAMETER") mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val recentList = java.util.ArrayList<String>()
        recentList.add("BOOKMARK")
        recentList.add("BOOKMARK_HOME")
        recentList.add("STREET_VIEW")
        // Only TYPE is set here; the remaining keys are added below.
        val paramObj = Helpers.newJsonObject(
            "TYPE",
            "QUICK_SEARCH_DIALOG"
        )
        // The shared ref is read when the click happens, so a name stored in it after the listener
        // was created is the one sent.
        paramObj.put("DISPLAY_NAME", location.element)
        paramObj.put("address", "")
        paramObj.put("LAT", owner.latitude)
        paramObj.put("LON", owner.longitude)
        owner.activity.locationActionSheet().show(
            "quickSearchDialog",
            recentList,
            paramObj
        )
    }
}
