package app.panel

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.RecyclerViewBinding
import app.cycling.CycleCallback
import app.cyclepoi.BookmarkItem
import app.melvoza.CyclingBookmarkAdapter
import app.shared.ObjectHolder
import app.ui4.HeaderController
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * The cycling page's bookmarks ([kind] 17): the cycling points saved in cycle_poi_bookmark, the
 * latest edited first, under a header with a back button. A tapped point is shown on the cycling
 * map (CycleCallback 0); a row's delete button asks before removing it (CyclingBookmarkAdapter).
 * The activity is the holder's target, which the map task (BackgroundTask 28) reads.
 */
class PanelController(val activity: MainActivity, val kind: Int) : ObjectHolder(activity) {
    val mainActivity: MainActivity get() = activity
    val binding: RecyclerViewBinding = RecyclerViewBinding.inflate(LayoutInflater.from(activity))
    val header = HeaderController(activity)
    val items = ArrayList<BookmarkItem>()
    val adapter = CyclingBookmarkAdapter(activity, items, CycleCallback(this, 0))

    /** The page's view, set by setCurrentView. */
    lateinit var currentView: View

    /** Empties the list. */
    fun clear() {
        items.clear()
        adapter.notifyDataSetChanged()
    }

    /** Fills the header and the list from the saved cycling points. */
    fun initPanel() {
        header.showBackButton()
        header.setLeftButton(View.OnClickListener { activity.goBack() }, R.drawable.back, false, true, 81)
        header.setHeaderLabel(activity.getString(R.string.cycling_bookmark))
        header.applyBackgroundColors()
        binding.headerLayout.removeAllViews()
        binding.headerLayout.addView(header.getHeaderView())

        val rows = UiHelper.executeSql("SELECT * FROM cycle_poi_bookmark ORDER BY edit_date DESC", null)
        for (i in rows.indices) {
            val row = rows[i]
            items.add(
                BookmarkItem(
                    row["id"] ?: "", row["type"] ?: "", row["name"] ?: "", row["remarks"] ?: "",
                    row["lat"]?.toDoubleOrNull() ?: 0.0, row["lon"]?.toDoubleOrNull() ?: 0.0,
                    row["district"] ?: "", row["edit_date"] ?: ""
                )
            )
        }
        binding.contentView.layoutManager = LinearLayoutManager(activity)
        binding.contentView.adapter = adapter
        binding.rootLayout.setBackgroundColor(UiHelper.getColorResource(activity, 3))
    }

    /** The page's view becomes the one shown. */
    fun setCurrentView() {
        currentView = binding.rootLayout
    }
}
